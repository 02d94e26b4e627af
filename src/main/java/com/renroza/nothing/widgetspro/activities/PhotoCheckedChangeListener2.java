package com.renroza.nothing.widgetspro.activities;

import android.widget.CompoundButton;

import com.renroza.nothing.widgetspro.R;
/**
 * Mode 0 sets circle shape, 1 sets the rotation flag, anything else toggles padding.
 */
public final class PhotoCheckedChangeListener2 implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final PhotoActivityCircleDuplicate activity;

    public PhotoCheckedChangeListener2(PhotoActivityCircleDuplicate photoActivityCircleDuplicate, int mode) {
        this.mode = mode;
        this.activity = photoActivityCircleDuplicate;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.mode) {
            case 0:
                PhotoActivityCircleDuplicate photoActivityCircleDuplicate = this.activity;
                // Stores the flag before reshaping so later image swaps reuse it.
                photoActivityCircleDuplicate.circleMode = isChecked;
                photoActivityCircleDuplicate.updateShape(isChecked);
                return;
            case 1:
                // Only the flag changes here; the view is not redrawn.
                this.activity.rotated = isChecked;
                return;
            default:
                activity.paddingEnabled = isChecked;
                // Padding is 10 raw pixels, not dp, so it looks smaller on dense screens.
                int i = isChecked ? 10 : 0;
                activity.imageView.setPadding(i, i, i, i);
                // The background color is set both on and off, so it does not depend on the
                // toggle.
                activity.container.setBackgroundColor(activity.getResources().getColor(R.color.bg_color));
                return;
        }
    }
}
