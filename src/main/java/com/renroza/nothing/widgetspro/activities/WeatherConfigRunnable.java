package com.renroza.nothing.widgetspro.activities;

import android.content.Intent;
import android.widget.Toast;

/**
 * mode 0 returns RESULT_OK with the widget id and finishes, and any other value reports a failed
 * address lookup.
 */
public final class WeatherConfigRunnable implements Runnable {

    public final int mode;
    public final WeatherConfigActivityR activity;

    public WeatherConfigRunnable(WeatherConfigActivityR activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Intent resultValue1 = new Intent();
                resultValue1.putExtra("appWidgetId", activity.appWidgetId);
                activity.setResult(-1, resultValue1);
                activity.finish();
                return;
            default:
                // 8 is View.GONE, which hides the spinner after the lookup.
                activity.progressBar.setVisibility(8);
                Toast.makeText(activity, "No address found", 0).show();
                return;
        }
    }
}
