package com.renroza.nothing.widgetspro.activities;

import android.widget.CompoundButton;

/**
 * Checked-change listener shared by two toggles of PhotoActivityCircleR; mode 0 drives the effect
 * toggle, any other mode only records the option flag.
 */
public final class ToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final PhotoActivityCircleR activity;

    public ToggleListener(PhotoActivityCircleR activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.mode) {
            case 0:
                // The flag is stored before applyEffect so later image loads reapply the same
                // state.
                this.activity.effectEnabled = isChecked;
                this.activity.applyEffect(isChecked);
                return;
            default:
                this.activity.optionEnabled = isChecked;
                return;
        }
    }
}
