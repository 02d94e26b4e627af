package com.renroza.nothing.widgetspro.componants.clock_r;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.helper.ClockIntentHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import receivers.TimeChangeReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import widgetids.WidgetUtils;

/**
 * Oval alarm widget: its height is capped by a preference and every inner size is a fraction of
 * that height.
 */
public class AlarmClockOvalR extends AppWidgetProvider {

    /**
     * One static receiver shared by all instances; it exists only while registered.
     */
    public static TimeChangeReceiver timeReceiver;

    /**
     * The null check makes repeated calls from onEnabled and onUpdate register at most one
     * receiver.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new TimeChangeReceiver(0);

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13 and later requires the export flag; NOT_EXPORTED keeps it to system
                // and in-app broadcasts.
                context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }

    /**
     * Rebuilds and pushes one instance; when options are null only the layout and its click intent
     * are applied.
     */
    public static void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Initialize RemoteViews object

        RemoteViews views;
        // The unlock flag lives in the default preferences, separate from the "WidgetPrefs" file
        // written in onUpdate.
        boolean isUltimateUnlocked = sharedPreferences.getBoolean("AlarmClockOvalR", false);
        if (!isUltimateUnlocked) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else {
            boolean materialyYou = sharedPreferences.getBoolean("material_you", false);
            if(materialyYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.alarm_clock_oval_r_you);
                ClockIntentHelper.setupClockIntent(context, views, R.id.widget_root);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.alarm_clock_oval_r);
                ClockIntentHelper.setupClockIntent(context, views, R.id.widget_root);
            }

        }

        if (newOptions != null) {
            // Get width and height of the widget in dp

            int selectedHeight = WidgetUtils.getMinSize(
                    newOptions,
                    AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH,
                    AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT,
                    AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT
            );

            int prefMax = sharedPreferences.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(prefMax));

            // The selected height never exceeds the preference, 72 dp by default, so a taller
            // widget still draws at 72 dp.
            if (selectedHeight > prefMax) {
                selectedHeight = prefMax;
            }

            views.setViewLayoutHeight(R.id.widget_root, selectedHeight, TypedValue.COMPLEX_UNIT_DIP);

            // Check user's 24-hour format preference
            boolean is24HourFormat = sharedPreferences.getBoolean("enable_24_hour_clock", false);
            SimpleDateFormat timeFormat;

            if (is24HourFormat) {
                timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            } else {
                timeFormat = new SimpleDateFormat("hh:mm", Locale.getDefault());
            }
            String currentTime = timeFormat.format(new Date());

            int alarmIconSize = selectedHeight; // Set height size
            int alarmIconHeight = alarmIconSize;
            // The icon keeps a 2.2 to 1 ratio: a 72 dp height gives a 158.4 dp width.
            float alarmIconWidth = 2.2f * alarmIconSize; // Width = 2.2x height

            views.setViewLayoutHeight(R.id.alarm_icon, alarmIconHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.alarm_icon, alarmIconWidth, TypedValue.COMPLEX_UNIT_DIP);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            AlarmManager.AlarmClockInfo alarmClockInfo = alarmManager.getNextAlarmClock();

            String nextAlarmTime = ""; // Default if no alarm is set
            if (alarmClockInfo != null) {
                long alarmTime = alarmClockInfo.getTriggerTime();
                Calendar alarmCalendar = Calendar.getInstance();
                alarmCalendar.setTimeInMillis(alarmTime);

                SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
                SimpleDateFormat alarmTimeFormat = is24HourFormat
                        ? new SimpleDateFormat("HH:mm", Locale.getDefault())
                        : new SimpleDateFormat("hh:mm", Locale.getDefault());

                nextAlarmTime = WidgetUtils.formatCalendar(alarmCalendar, alarmTimeFormat);
            }

            if (nextAlarmTime != null && !nextAlarmTime.isEmpty()) {
                // Alarm text is about a quarter of the height (17.8 dp at 72 dp) and starts 0.87
                // of the height from the edge so it clears the icon.
                Bitmap nextAlarmBitmap = TextBitmapCreator.createTextBitmap(context, nextAlarmTime, selectedHeight * 0.247f, 4, 3, false);
                views.setImageViewBitmap(R.id.next_alarm, nextAlarmBitmap);
                views.setViewVisibility(R.id.next_alarm, View.VISIBLE);
                float x = selectedHeight * 0.87f;
                views.setViewLayoutMargin(R.id.next_alarm, RemoteViews.MARGIN_START, x, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.next_alarm, RemoteViews.MARGIN_BOTTOM, selectedHeight * 0.19f, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                // The placeholder is drawn smaller and without the bottom margin; a margin set
                // earlier on the same views instance is not cleared here.
                nextAlarmTime = "NO ALARM";
                Bitmap nextAlarmBitmap = TextBitmapCreator.createTextBitmap(context, nextAlarmTime, selectedHeight * 0.2f, 4, 3, false);
                views.setImageViewBitmap(R.id.next_alarm, nextAlarmBitmap);
                views.setViewVisibility(R.id.next_alarm, View.VISIBLE);
                float x = selectedHeight * 0.87f;
                views.setViewLayoutMargin(R.id.next_alarm, RemoteViews.MARGIN_START, x, TypedValue.COMPLEX_UNIT_DIP);

            }

            AlarmManager amPmAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            AlarmManager.AlarmClockInfo amPmAlarmInfo = amPmAlarmManager.getNextAlarmClock();

            String nextAlarmDay = ""; // Default if no alarm is set
            if (amPmAlarmInfo != null) {
                long alarmTime = amPmAlarmInfo.getTriggerTime();
                Calendar alarmCalendar = Calendar.getInstance();
                alarmCalendar.setTimeInMillis(alarmTime);

                SimpleDateFormat fullDayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
                // Both branches use the same pattern, so this view always shows only the AM/PM
                // marker, even in 24-hour mode.
                SimpleDateFormat amPmFormat = is24HourFormat
                        ? new SimpleDateFormat("a", Locale.getDefault())
                        : new SimpleDateFormat("a", Locale.getDefault());

                nextAlarmDay = WidgetUtils.formatCalendar(alarmCalendar, amPmFormat);
            }

            // The condition depends on nextAlarmDay being non-empty, since nextAlarmTime is never
            // null at this point.
            if (nextAlarmTime != null && !nextAlarmDay.isEmpty()) {
                Bitmap amPmBitmap = TextBitmapCreator.createTextBitmap(context, nextAlarmDay, selectedHeight * 0.18f, 4, 3, false);
                views.setImageViewBitmap(R.id.am_pm, amPmBitmap);
                views.setViewVisibility(R.id.am_pm, View.VISIBLE);
                float x = selectedHeight * 0.87f;
                views.setViewLayoutMargin(R.id.am_pm, RemoteViews.MARGIN_START, x, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.am_pm, RemoteViews.MARGIN_TOP, selectedHeight * 0.33f, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                // A single space rather than an empty string keeps a drawable bitmap in the view
                // when no alarm exists.
                nextAlarmDay = " ";
                Bitmap amPmBitmap = TextBitmapCreator.createTextBitmap(context, nextAlarmDay, selectedHeight * 0.18f, 4, 3, false);
                views.setImageViewBitmap(R.id.am_pm, amPmBitmap);
                views.setViewVisibility(R.id.am_pm, View.VISIBLE);
            }

            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

            String[][] alarmApps = {
                    {"HTC Alarm Clock", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"},
                    {"Standar Alarm Clock", "com.android.deskclock", "com.android.deskclock.AlarmClock"},
                    {"Froyo Nexus Alarm Clock", "com.google.android.deskclock", "com.android.deskclock.DeskClock"},
                    {"Moto Blur Alarm Clock", "com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"},
                    {"Samsung Galaxy Clock", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"},
                    {"Sony Ericsson Xperia Z", "com.asus.deskclock", "com.asus.deskclock.DeskClock"}
            };

            boolean found = false;
            // The first listed clock activity that resolves is chosen; a missing one throws
            // NameNotFoundException and the loop tries the next.
            for (String[] app : alarmApps) {
                String appName = app[0];
                String packageName = app[1];
                String className = app[2];

                try {
                    ComponentName cn = new ComponentName(packageName, className);
                    ActivityInfo aInfo = packageManager.getActivityInfo(cn, PackageManager.GET_META_DATA);
                    intent.setComponent(cn);
                    found = true;
                    break;
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }

            // Fall back to a known clock package only when none of the listed apps is installed
            if (!found) {
                // The fallback tries the Google clock package, then the Samsung one, then the
                // system date settings screen.
                Intent finalIntent = WidgetUtils.createLaunchIntent(Intent.ACTION_MAIN, "com.google.android.deskclock");

                if (finalIntent.resolveActivity(context.getPackageManager()) != null) {
                } else {
                    finalIntent.setPackage("com.sec.android.app.clockpackage");
                }

                if (finalIntent.resolveActivity(context.getPackageManager()) != null) {
                } else {
                    finalIntent = new Intent(Settings.ACTION_DATE_SETTINGS);
                }
            }

        }

        // Apply changes to the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Resizing reruns the full rebuild with the new size bundle.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Handle the logic for when widget options change (resize)
        refreshWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Register this widget with the theme checker once
        SharedPreferences sharedPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // Registration with the theme checker happens once; the flag is never reset in this class.
        if (!sharedPrefs.getBoolean("AlarmClockOvalR", false)) {
            Intent intent = WidgetUtils.createIntent(context, ThemeCheckerService.class, "class_to", "AlarmClockOvalR");
            WidgetUtils.dispatchIntent(AlarmClockOvalR.class, intent, "class_toup", context, intent);
            WidgetPrefs.setFlag(sharedPrefs, "AlarmClockOvalR", true);
        }

        // The static receiver disappears with the process, so each update re-registers it when
        // absent.
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            refreshWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }


    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The field is nulled only after a successful unregister, so onEnabled can register again
        // later.
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver was already unregistered
            }
        }
    }
}
