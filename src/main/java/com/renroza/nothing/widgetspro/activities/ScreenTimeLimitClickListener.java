package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;
import com.renroza.nothing.widgetspro.componants.creative.ScreenTimeOvalR;
import com.renroza.nothing.widgetspro.componants.creative.ScreenTimeWidgetMini;
import com.renroza.nothing.widgetspro.componants.creative.ScreenTimeWidgetRounded;

/**
 * The "select time" button of a screen-time limit screen (kind 18: TimePickerActivityMini, 19:
 * TimePickerActivityOval, 22: TimePickerActivityRounded, 20: TimePickerActivityOval2,
 * which no widget opens, so no widget is redrawn for it): a 24-hour picker whose hours and minutes
 * become the daily limit in minutes ("timeLimit" in "ScreenTimePrefs"), as TimePickerFaceActivity
 * does; the screen shows the new limit and its widget is redrawn.
 */
public final class ScreenTimeLimitClickListener implements View.OnClickListener {
    public final int kind;
    public final AppCompatActivity screen;

    public ScreenTimeLimitClickListener(int kind, AppCompatActivity screen) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        // The picker always opens at 12:00, not at the stored limit.
        MaterialTimePicker timePicker = new MaterialTimePicker.Builder()
                .setTimeFormat(TimeFormat.CLOCK_24H)
                .setHour(12)
                .setMinute(0)
                .setTitleText("Set Screen Time Limit")
                .build();
        // Only the positive button saves; dismissing the picker leaves the stored limit as it was.
        timePicker.addOnPositiveButtonClickListener(v -> setLimit(timePicker.getHour(), timePicker.getMinute()));
        timePicker.show(screen.getSupportFragmentManager(), "time_picker");
    }

    public final void setLimit(int hour, int minute) {
        // Hours and minutes become minutes, e.g. 1:15 gives 75 and 23:59 gives 1439. Choosing 0:00
        // stores 0, which the limit screens show as "Not set".
        int totalLimitMinutes = hour * 60 + minute;
        screen.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE).edit().putInt("timeLimit", totalLimitMinutes).apply();
        // Only the minute is padded, e.g. 9:05; the hour is shown as is.
        Toast.makeText(screen, "Time limit set to " + hour + ":" + (minute < 10 ? "0" + minute : minute), Toast.LENGTH_SHORT).show();
        Class<?> widget;
        // The cast must match kind. Any kind other than 18, 19 or 20 is treated as
        // TimePickerActivityRounded, and any other screen then throws ClassCastException.
        switch (this.kind) {
            case 18:
                ((TimePickerActivityMini) screen).showCurrentLimit();
                widget = ScreenTimeWidgetMini.class;
                break;
            case 19:
                ((TimePickerActivityOval) screen).showCurrentLimit();
                widget = ScreenTimeOvalR.class;
                break;
            case 20:
                ((TimePickerActivityOval2) screen).updateLimitText();
                // Kind 20 returns here, before the broadcast, so no widget is redrawn for it.
                return;
            default:
                ((TimePickerActivityRounded) screen).updateLimitText();
                widget = ScreenTimeWidgetRounded.class;
        }
        // The broadcast names the provider class, so only that widget's placed instances redraw.
        int[] ids = AppWidgetManager.getInstance(screen).getAppWidgetIds(new ComponentName(screen, widget));
        screen.sendBroadcast(new Intent(screen, widget).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
    }
}
