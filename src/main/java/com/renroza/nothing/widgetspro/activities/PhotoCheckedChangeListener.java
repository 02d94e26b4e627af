package com.renroza.nothing.widgetspro.activities;

import android.widget.CompoundButton;

/**
 * Mode 0 stores the first toggle and applies it at once; other modes only store the second toggle.
 */
public final class PhotoCheckedChangeListener
        implements CompoundButton.OnCheckedChangeListener {

    public final int mode;
    public final PhotoActivityCircle activity;

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (mode) {
            case 0:
                PhotoActivityCircle circleActivity = activity;
                circleActivity.toggleEnabled = isChecked;
                circleActivity.applyToggle(isChecked);
                return;

            default:
                activity.secondToggleEnabled = isChecked;
                break;
        }
    }

    public PhotoCheckedChangeListener(PhotoActivityCircle activityCircle, int mode) {
        this.mode = mode;
        activity = activityCircle;
    }
}
