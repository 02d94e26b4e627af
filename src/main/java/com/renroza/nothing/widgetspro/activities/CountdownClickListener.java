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
        WidgetConfigActivityEventCountDown a = this.activity;
        if (this.kind == 0) {
            new DatePickerDialog(a, (picker, year, month, day) -> {
                a.calendar.set(year, month, day);
                a.dateEdit.setText(a.dateFormat.format(a.calendar.getTime()));
            }, a.calendar.get(Calendar.YEAR), a.calendar.get(Calendar.MONTH), a.calendar.get(Calendar.DAY_OF_MONTH)).show();
            return;
        }
        a.getSharedPreferences("CountdownWidgetPrefs", Context.MODE_PRIVATE).edit()
                .putLong("widget_date_" + a.appWidgetId, a.calendar.getTimeInMillis())
                .putString("widget_title_" + a.appWidgetId, a.titleEdit.getText().toString())
                .apply();
        AppWidgetManager manager = AppWidgetManager.getInstance(a);
        EventWidget2.updateCountdownWidget(a, manager, a.appWidgetId, manager.getAppWidgetOptions(a.appWidgetId));
        a.setResult(Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, a.appWidgetId));
        a.finish();
    }
}
