package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * WorldClockConfigActivity's buttons: kind 0 and 1 look up the device position for the first or
 * second field; kind 2 saves both places (blank input falls back to the defaults the screen shows
 * when nothing is saved) and closes the screen with RESULT_OK for its widget.
 */
public final class ClickListener implements View.OnClickListener {
    public final WorldClockConfigActivity screen;
    public final int kind;

    public ClickListener(WorldClockConfigActivity screen, int kind) {
        this.screen = screen;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // activeField tells the location result which field to fill (1 first, 2 second).
                // It is set before the request so the answer lands in the right field.
                screen.activeField = 1;
                screen.requestCurrentLocation();
                return;
            case 1:
                screen.activeField = 2;
                screen.requestCurrentLocation();
                return;
            default: {
                String enteredLocation1 = screen.location1Edit.getText().toString().trim();
                String enteredLocation2 = screen.location2Edit.getText().toString().trim();
                // The input is trimmed first, so spaces-only input also falls back to the default.
                String selectedLocation1 = enteredLocation1.isEmpty() ? "London, England, United Kingdom" : enteredLocation1;
                String selectedLocation2 = enteredLocation2.isEmpty() ? "New York, New York, United States" : enteredLocation2;
                // The keys are fixed and don't include appWidgetId, so every world clock widget
                // shares these two places.
                PreferenceManager.getDefaultSharedPreferences(screen).edit()
                        .putString("world_clock_location1_full", selectedLocation1)
                        .putString("world_clock_location2_full", selectedLocation2)
                        .apply();
                Intent resultIntent = new Intent();
                resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, screen.appWidgetId);
                // RESULT_OK with the widget id lets the host place the widget.
                screen.setResult(WorldClockConfigActivity.RESULT_OK, resultIntent);
                screen.finish();
            }
        }
    }
}
