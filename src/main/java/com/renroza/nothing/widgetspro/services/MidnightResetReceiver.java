package com.renroza.nothing.widgetspro.services;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renroza.nothing.widgetspro.componants.pedometer.StepCounterOvalR;
import com.renroza.nothing.widgetspro.componants.pedometer.StepCounterWidget;
import com.renroza.nothing.widgetspro.componants.pedometer.StepCounterWidget2;
import com.renroza.nothing.widgetspro.componants.pedometer.StepCounterWidget2R;
import com.renroza.nothing.widgetspro.componants.pedometer.StepCounterWidget3;
import com.renroza.nothing.widgetspro.componants.pedometer.StepCounterWidget3R;
import com.renroza.nothing.widgetspro.componants.pedometer.StepCounterWidget4;
import com.renroza.nothing.widgetspro.componants.pedometer.StepCounterWidget5;
import com.renroza.nothing.widgetspro.componants.pedometer.StepCounterWidgetR;

import app.widget4.StepCounterOvalWidget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The one midnight alarm shared by all step widgets (scheduled when the first one is placed,
 * cancelled when none is left). At midnight it clears the day's count "stepstestR" in
 * "StepDataTestR", marks the day as reset (as StepCounterServiceOval does), redraws every step
 * widget, keeps the service counting, and sets the alarm for the next midnight.
 */
public class MidnightResetReceiver extends BroadcastReceiver {

    public static final String ACTION_MIDNIGHT_RESET = "com.renroza.nothing.widgetspro.MIDNIGHT_RESET";

    private static final Class<?>[] STEP_WIDGETS = {StepCounterWidget.class, StepCounterWidgetR.class,
            StepCounterWidget2.class, StepCounterWidget2R.class, StepCounterWidget3.class, StepCounterWidget3R.class,
            StepCounterWidget4.class, StepCounterWidget5.class, StepCounterOvalR.class, StepCounterOvalWidget.class};

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_MIDNIGHT_RESET.equals(intent.getAction())) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("StepDataTestR", Context.MODE_PRIVATE);
        prefs.edit()
                .putInt("stepstestR", 0)
                .putString("last_reset_date", new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()))
                .apply();
        // the service redraws only on a day it has not marked: the widgets are told here
        for (Class<?> widget : STEP_WIDGETS) {
            context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, widget));
        }
        try {
            context.startForegroundService(new Intent(context, StepCounterServiceOval.class));
        } catch (Exception e) {
            // the service may not be started from the background; the widgets redraw at the next step
        }
        scheduleMidnightAlarm(context);
    }

    public static void scheduleMidnightAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        alarmManager.set(AlarmManager.RTC_WAKEUP, midnight.getTimeInMillis(), pendingIntent(context));
    }

    public static void cancelMidnightAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent(context));
        }
    }

    private static PendingIntent pendingIntent(Context context) {
        Intent intent = new Intent(context, MidnightResetReceiver.class).setAction(ACTION_MIDNIGHT_RESET);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
