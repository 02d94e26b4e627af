package com.renroza.nothing.widgetspro.activities;

import android.widget.CompoundButton;

public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final PhotoActivityCircleRounded target;

    public CheckedChangeHandler(PhotoActivityCircleRounded photoActivityCircleRounded, int kind) {
        this.kind = kind;
        this.target = photoActivityCircleRounded;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
            case 0:
                PhotoActivityCircleRounded photoActivityCircleRounded = this.target;
                photoActivityCircleRounded.firstOptionEnabled = isChecked;
                photoActivityCircleRounded.updateFirstOption(isChecked);
                return;
            default:
                this.target.secondOptionEnabled = isChecked;
                return;
        }
    }
}
