package com.renroza.nothing.widgetspro.activities;

import android.content.Intent;
import android.view.View;

/**
 * Each instance opens one settings screen chosen by mode; unknown modes fall to the last screen.
 */
public final class TapActionNavClickListener
        implements View.OnClickListener {

    public final int mode;
    public final TapActionConfigurationsActivity activity;

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                int ignored = TapActionConfigurationsActivity.DEFAULT_VALUE;
                activity.startActivity(new Intent(activity, CalendarSelectActivity.class));
                return;
            case 1:
                int ignored1 = TapActionConfigurationsActivity.DEFAULT_VALUE;
                activity.startActivity(new Intent(activity, GallerySelectActivity.class));
                return;
            case 2:
                int ignored2 = TapActionConfigurationsActivity.DEFAULT_VALUE;
                activity.startActivity(new Intent(activity, AppSelectActivity.class));
                return;
            case 3:
                int ignored3 = TapActionConfigurationsActivity.DEFAULT_VALUE;
                activity.startActivity(new Intent(activity, WeatherSettingsActivity.class));
                return;
            case 4:
                int ignored4 = TapActionConfigurationsActivity.DEFAULT_VALUE;
                activity.startActivity(new Intent(activity, CalcSelectActivity.class));
                return;
            case 5:
                int ignored5 = TapActionConfigurationsActivity.DEFAULT_VALUE;
                // Mode 5 leaves the screen instead of opening another one.
                activity.onBackPressed();
                return;
            // Any mode other than 0 to 5 lands here, so a wrong mode silently opens this screen.
            default:
                int ignored6 = TapActionConfigurationsActivity.DEFAULT_VALUE;
                activity.startActivity(new Intent(activity, TikTokSelectActivity.class));
        }
    }

    public TapActionNavClickListener(TapActionConfigurationsActivity tapActionConfigurationsActivity,
                              int i) {
        mode = i;
        activity = tapActionConfigurationsActivity;
    }
}
