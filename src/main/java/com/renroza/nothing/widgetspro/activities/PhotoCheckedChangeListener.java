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
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        switch (mode) {
            case 0:
                PhotoActivityCircle photoActivitycircle = activity;
                photoActivitycircle.toggleEnabled = flag;
                photoActivitycircle.applyToggle(flag);
                return;

            default:
                activity.secondToggleEnabled = flag;
                break;
        }
    }

    public PhotoCheckedChangeListener(PhotoActivityCircle activityCircle, int i) {
        mode = i;
        activity = activityCircle;
    }
}
