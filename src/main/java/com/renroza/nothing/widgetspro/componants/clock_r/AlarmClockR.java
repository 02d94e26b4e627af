package com.renroza.nothing.widgetspro.componants.clock_r;

import calendarwidgets.ClockTickReceiver;

import helpers.PrefsHelper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ClockIntentHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Provider that shows the next system alarm's time plus AM/PM and weekday, drawn as bitmaps sized
 * from the widget.
 */
public class AlarmClockR extends AppWidgetProvider {

    /**
     * Shared across instances; null means the tick/alarm receiver is not registered in this
     * process.
     */
    public static ClockTickReceiver receiver;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // One-time start of ThemeCheckerService for this provider, guarded by a flag in
        // "WidgetPrefs".
        if (!prefs.getBoolean("AlarmClockR", false)){
            Intent intent = WidgetUtils.createIntent(context, ThemeCheckerService.class, "class_to", "AlarmClockR");
            WidgetUtils.putClassAndStart(AlarmClockR.class, intent, "class_toup", context, intent);
            PrefsHelper.putBoolean(prefs, "AlarmClockR", true);
        }
        // Re-registers after process death, since the static field does not survive it.
        if (receiver == null) {
            registerReceiver3(context);
        }
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }

    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerReceiver3(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // An unregister failure is ignored; the field is then left non-null.
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
            }
        }

    }
    /**
     * Unlike the date widget, this listens to ACTION_TIME_TICK and
     * ACTION_NEXT_ALARM_CLOCK_CHANGED, so it refreshes every minute and when the alarm changes.
     */
    public static void registerReceiver3(Context context) {
        if (receiver == null) {
            receiver = new ClockTickReceiver(5);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED);

            // API 33 and later require an explicit export flag; the receiver is kept app-private.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, filter);
            }
        }
    }
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Builds and pushes one widget's view; without options only the base layout and clock click
     * intent are sent.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {

        RemoteViews views;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean sharedPreferenceaaa = sharedPreferences.getBoolean("AlarmClockR", false);
        // Define a threshold to decide between custom and default mode

        int SIZE_THRESHOLD = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int MAX_SIZE = sharedPreferences.getInt("widget_max_width_for_scaling", 200);


        // Same gate as the other widgets: a false flag shows the store-link layout instead of the
        // alarm.
        if (!sharedPreferenceaaa) {
            views = new RemoteViews(context.getPackageName(), R.layout.google_bar);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.appendPackageAndSetData(context, new StringBuilder("market://details?id="), intent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.update_button, pendingIntent);
        } else {
            SharedPreferences themePrefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isMaterialYouEnabled = themePrefs.getBoolean("material_you", false);
            if (isMaterialYouEnabled) {
                views = new RemoteViews(context.getPackageName(), R.layout.alarm_clock_r_m);
                // Setup clock intent for the small widget
                ClockIntentHelper.setupClockIntent(context, views, R.id.close_btn);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.alarm_clock_r);
                // Setup clock intent for the small widget
                ClockIntentHelper.setupClockIntent(context, views, R.id.close_btn);
            }

        }

        // Short widgets (below the height threshold) scale by width capped at MAX_SIZE; taller
        // ones by the smaller side.
        if (options != null) {

            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int size;

            // Choose size based on threshold
            if (minHeight < SIZE_THRESHOLD) {
                // Custom mode: Use min(minWidth, MAX_SIZE)
                size = Math.min(minWidth, MAX_SIZE);
            } else {
                // Default mode: Use min(minWidth, minHeight)
                size = Math.min(minWidth, minHeight);
            }

            boolean is24HourFormat = sharedPreferences.getBoolean("enable_24_hour_clock", false);

            String currentTime;
            if (is24HourFormat) {
                currentTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
            } else {
                currentTime = new SimpleDateFormat("hh:mm", Locale.getDefault()).format(new Date());
            }

            // A size of 0 can come from empty options, so fixed fallbacks are used: 60 for the
            // time, 24 for the labels; at size 200 they are 58 and 14.8.
            float timeTextSize = size > 0 ? size * 0.290f : 60f;

            float labelTextSize = size > 0 ? size * 0.074f : 24f;

            Bitmap nextAlarmBitmap = TextBitmapCreator.createTextBitmap(context, "NEXT ALARM", size > 0 ? size * 0.074f : 24f, 1, 3, false);
            views.setImageViewBitmap(R.id.next_alarm, nextAlarmBitmap);
// Get the next alarm time
            String alarmTime = "";
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // getNextAlarmClock returns null when no alarm clock is set, which leads to the "NO
            // ALARM" text.
            AlarmManager.AlarmClockInfo alarmClockInfo = alarmManager.getNextAlarmClock();

            // The time follows the user's 24-hour preference, not the system setting; the 12-hour
            // form drops AM/PM, shown separately below.
            if (alarmClockInfo != null) {
                Calendar alarmCalendar = Calendar.getInstance();
                alarmCalendar.setTimeInMillis(alarmClockInfo.getTriggerTime());
                SimpleDateFormat dayNameFormat = new SimpleDateFormat("EEE", Locale.getDefault());

                SimpleDateFormat timeFormat;
                if (is24HourFormat) {
                    timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else {
                    timeFormat = new SimpleDateFormat("hh:mm", Locale.getDefault());
                }
                alarmTime = WidgetUtils.formatCalendar(alarmCalendar, timeFormat);

            }



// Convert the alarm time to a bitmap
            if (alarmTime != null && !alarmTime.isEmpty()) {
                Bitmap alarmBitmap = TextBitmapCreator.createTextBitmap(context, alarmTime, timeTextSize, 21, 2, false);
                views.setImageViewBitmap(R.id.next_alarm_time, alarmBitmap);
                views.setViewVisibility(R.id.next_alarm_time, View.VISIBLE);
            } else {
                Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, "NO ALARM", size > 0 ? size * 0.13f : 60f, 21, 2, false);
                views.setImageViewBitmap(R.id.next_alarm_time, textBitmap);
                views.setViewVisibility(R.id.next_alarm_time, View.VISIBLE);
            }


            // Get the next alarm date (if you want to show the date too)
            String alarmDate = "";
            AlarmManager dateAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The next alarm is queried a second time; it may differ from the first result if it
            // changes between the calls.
            AlarmManager.AlarmClockInfo dateAlarmInfo = dateAlarmManager.getNextAlarmClock();

            if (dateAlarmInfo != null) {
                Calendar alarmCalendar = Calendar.getInstance();
                alarmCalendar.setTimeInMillis(dateAlarmInfo.getTriggerTime());
                SimpleDateFormat dayNameFormat = new SimpleDateFormat("EEEE", Locale.getDefault());

                // Get the time of day (AM/PM) for the alarm
                SimpleDateFormat amPmFormat;
                if (is24HourFormat) {
                    amPmFormat = new SimpleDateFormat("a", Locale.getDefault());
                } else {
                    amPmFormat = new SimpleDateFormat("a", Locale.getDefault());
                }
                // The AM/PM marker is shown even in 24-hour mode; text reads e.g. "AM | MONDAY".
                String amPm = amPmFormat.format(alarmCalendar.getTime()).toUpperCase();


                // Get the day of the week for the alarm
                String dayName = dayNameFormat.format(alarmCalendar.getTime()).toUpperCase();

                // Append the day name to the AM/PM text
                alarmDate = amPm + " | " + dayName;
            }

// Convert the alarm date (AM/PM and day name) to a bitmap
            if (alarmTime != null && !alarmDate.isEmpty()) {
                Bitmap dateBitmap = TextBitmapCreator.createTextBitmap(context, alarmDate, labelTextSize, 1, 3, false);
                views.setImageViewBitmap(R.id.next_alarm_day, dateBitmap);
                views.setViewVisibility(R.id.next_alarm_day, View.VISIBLE);
            } else {
                Bitmap bitmap = TextBitmapCreator.createTextBitmap(context, " ", labelTextSize, 1, 3, true);
                views.setImageViewBitmap(R.id.next_alarm_day, bitmap);
                views.setViewVisibility(R.id.next_alarm_day, View.VISIBLE);
            }


            views.setViewLayoutMargin(R.id.next_alarm, RemoteViews.MARGIN_TOP, size * 0.05f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.next_alarm_day, RemoteViews.MARGIN_BOTTOM, size * 0.04f, TypedValue.COMPLEX_UNIT_DIP);


            // Setup any other intents
            PackageManager pm = context.getPackageManager();
            Intent clockIntent = PrefsHelper.intentWithCategory(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);

            // List of possible clock applications
            String[][] clockApps = {
                    {"HTC Alarm Clock", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"},
                    {"Standar Alarm Clock", "com.android.deskclock", "com.android.deskclock.AlarmClock"},
                    {"Froyo Nexus Alarm Clock", "com.google.android.deskclock", "com.android.deskclock.DeskClock"},
                    {"Moto Blur Alarm Clock", "com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"},
                    {"Samsung Galaxy Clock", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"},
                    {"Sony Ericsson Xperia Z", "com.asus.deskclock", "com.asus.deskclock.DeskClock"}
            };

            // Select first valid clock app
            boolean clockAppFound = false;
            // Picks the first listed clock activity that is installed; getActivityInfo throws
            // NameNotFoundException when it is absent.
            for (String[] app : clockApps) {
                try {
                    ComponentName cn = new ComponentName(app[1], app[2]);
                    pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
                    // clockIntent is only prepared here; no click intent is set from it in this
                    // method.
                    clockIntent.setComponent(cn);
                    clockAppFound = true;
                    break; // Stop after finding the first valid app
                } catch (PackageManager.NameNotFoundException ignored) {
                    // Try the next app in the list
                }
            }
            // Fallback logic if no clock app found
            if (!clockAppFound) {
                // The fallback intent only has its package chosen and is not attached to any view.
                Intent fallbackIntent = new Intent(Intent.ACTION_MAIN);
                fallbackIntent.setPackage("com.google.android.deskclock");
                if (fallbackIntent.resolveActivity(context.getPackageManager()) == null) {
                    fallbackIntent.setPackage("com.sec.android.app.clockpackage");
                }
                if (fallbackIntent.resolveActivity(context.getPackageManager()) == null) {
                    Intent settingsIntent = new Intent(Settings.ACTION_DATE_SETTINGS);

                }
            }
        }
            // Pushed in every case, replacing the widget's whole view tree.
            appWidgetManager.updateAppWidget(appWidgetId, views);
    }



}
