package com.renroza.nothing.widgetspro.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

/**
 * Runs one of two UI outcomes on the activity, chosen by action: 0 completes widget configuration,
 * any other value reports a failed address lookup.
 */
public final class WeatherConfigTask implements Runnable {
    public final int action;
    public final WeatherConfigActivity activity;

    public WeatherConfigTask(WeatherConfigActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        WeatherConfigActivity activity = this.activity;
        switch (this.action) {
            case 0: {
                // Hand the configured widget id back and close the screen
                Intent intent = new Intent();
                // The widget host matches the result to its widget through this id, so it has to
                // be set before the result is returned.
                intent.putExtra("appWidgetId", activity.appWidgetId);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                return;
            }
            default:
                // Hides the spinner before the toast so the screen stops looking busy once the
                // lookup has failed.
                activity.loadingIndicator.setVisibility(View.GONE);
                Toast.makeText(activity, "No address found", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
