/*
 * Serves the date and save buttons of the countdown config screen, which share the activity's
 * calendar, date field and title field. The date button opens a picker that starts on the
 * calendar's current day and writes the chosen day back into that calendar. The save button later
 * reads the same calendar. The stored date is therefore the one the picker last set, or the
 * calendar's starting value if the picker was never used.
 */
package com.renroza.nothing.widgetspro.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.renroza.nothing.widgetspro.componants.creative.EventWidget2;

import java.util.Calendar;

/**
 * Clicks of the countdown config screen: kind 0 picks the event date, any other kind saves the
 * date and title for the widget, redraws it and closes the screen.
 */
public final class CountdownClickListener implements View.OnClickListener {
    public final WidgetConfigActivityEventCountDown activity;
    public final int kind;

    public CountdownClickListener(WidgetConfigActivityEventCountDown activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        WidgetConfigActivityEventCountDown activity = this.activity;
        if (this.kind == 0) {
            new DatePickerDialog(activity, (picker, year, month, day) -> {
                // Only year, month and day change, and the calendar keeps its time of day; month
                // is zero-based, as DatePickerDialog passes it.
                activity.calendar.set(year, month, day);
                activity.dateEdit.setText(activity.dateFormat.format(activity.calendar.getTime()));
            }, activity.calendar.get(Calendar.YEAR), activity.calendar.get(Calendar.MONTH), activity.calendar.get(Calendar.DAY_OF_MONTH)).show();
            return;
        }
        activity.getSharedPreferences("CountdownWidgetPrefs", Context.MODE_PRIVATE).edit()
                .putLong("widget_date_" + activity.appWidgetId, activity.calendar.getTimeInMillis())
                .putString("widget_title_" + activity.appWidgetId, activity.titleEdit.getText().toString())
                .apply();
        AppWidgetManager manager = AppWidgetManager.getInstance(activity);
        // apply has already updated the in-memory preferences, so this redraw sees the new date
        // and title.
        EventWidget2.updateCountdownWidget(activity, manager, activity.appWidgetId, manager.getAppWidgetOptions(activity.appWidgetId));
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId));
        activity.finish();
    }
}
