package com.renroza.nothing.widgetspro.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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
                activity.setResult(Activity.RESULT_OK, resultValue1);
                activity.finish();
                return;
            default:
                // Hides the spinner after the lookup.
                activity.progressBar.setVisibility(View.GONE);
                Toast.makeText(activity, "No address found", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
