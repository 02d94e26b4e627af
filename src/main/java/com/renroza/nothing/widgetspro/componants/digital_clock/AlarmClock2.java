package com.renroza.nothing.widgetspro.componants.digital_clock;

import prefs.PrefsAccess;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.componants.personalization.PathHelper;
import com.renroza.nothing.widgetspro.helper.ClockIntentHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import receiver.ClockReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import widgetids.WidgetUtils;


/**
 * Home-screen widget that shows the next alarm time and marks the weekdays that have an alarm set,
 * redrawn on every time, date, timezone and next-alarm broadcast.
 */
public class AlarmClock2 extends AppWidgetProvider {

    /**
     * Shared by every instance of this widget; null means no receiver is registered in this
     * process.
     */
    public static ClockReceiver clockReceiver;

    /**
     * Registers at most once per process, against the application context so the registration is
     * not tied to the short-lived context a broadcast hands in.
     */
    public static void registerClockReceiver(Context context) {
        if (clockReceiver == null) {
            clockReceiver = new ClockReceiver(5);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            // Unlike the other clocks, this one also listens for next-alarm changes, so the alarm
            // text and day marks refresh without waiting for the next minute tick.
            intentFilter.addAction("android.app.action.NEXT_ALARM_CLOCK_CHANGED");  // Added for alarm changes

            // From Android 13 a runtime receiver has to declare whether it is exported; these are
            // system broadcasts, so a non-exported receiver still gets them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(clockReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(clockReceiver, intentFilter);
            }
        }
    }

    /**
     * Builds the whole widget and pushes it; with a null options bundle only the chosen layout is
     * pushed, with no sizing, time text or day marks.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        // The unlock flag is stored under the class name; while it is false, the locked layout
        // that opens the store listing is shown in place of the clock.
        boolean isPremium = sharedPreferences.getBoolean("AlarmClock2", false);

        if (!isPremium) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent remoteIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), remoteIntent);
            PendingIntent remotePendingIntent = PendingIntent.getActivity(
                    context, 0, remoteIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, remotePendingIntent);
        } else {
            if (sharedPreferences.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.alarm_clock2_r_you);
                ClockIntentHelper.setupClockIntent(context, views, R.id.widget_root);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.alarm_clock2_r);
                ClockIntentHelper.setupClockIntent(context, views, R.id.widget_root);
            }
        }

        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // A short widget sizes from its width capped at maxWidthForScaling, a tall one from
            // its smaller side. Example: 250x120 with threshold 145 gives min(250, 200) = 200;
            // 250x180 gives min(250, 180) = 180.
            int effectiveMinDimension = minHeight < minHeightThreshold ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);

            String msg;
            String day;
            String per;

            boolean is24HourFormat = sharedPreferences.getBoolean("enable_24_hour_clock", false);

            if (is24HourFormat) {
                SimpleDateFormat hourFormat24 = new SimpleDateFormat("HH:", Locale.getDefault());  // 24-hour format
                // The formatted hour is not kept; only the weekday, minutes and date below are
                // stored in locals.
                PrefsAccess.formatNow(hourFormat24);

            } else {
                SimpleDateFormat hourFormat12 = new SimpleDateFormat("hh:", Locale.getDefault());  // 12-hour format
                PrefsAccess.formatNow(hourFormat12);

            }
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
            day = dayFormat.format(new Date());

            SimpleDateFormat minutesFormat = new SimpleDateFormat("mm", Locale.getDefault());
            per = minutesFormat.format(new Date());

            SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM", Locale.getDefault());
            msg = PrefsAccess.formatNow(dateFormat);

            // Scale based on the appropriate dimension
            views.setViewLayoutWidth(R.id.widget_root, effectiveMinDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.widget_root, effectiveMinDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_sun, effectiveMinDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_sun, effectiveMinDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_mon, effectiveMinDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_mon, effectiveMinDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_tue, effectiveMinDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_tue, effectiveMinDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_wed, effectiveMinDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_wed, effectiveMinDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_thu, effectiveMinDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_thu, effectiveMinDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_fri, effectiveMinDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_fri, effectiveMinDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_sat, effectiveMinDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_sat, effectiveMinDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_bg, effectiveMinDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_bg, effectiveMinDimension, TypedValue.COMPLEX_UNIT_DIP);

            // Get alarm info
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Returns null when no alarm clock is set, which leads to the "No Alarm" text.
            AlarmManager.AlarmClockInfo alarmClockInfo = alarmManager.getNextAlarmClock();

            // Format the time of the next alarm
            String nextAlarm;
            if (alarmClockInfo != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(alarmClockInfo.getTriggerTime());

                SimpleDateFormat calendarFormat = new SimpleDateFormat("EEE", Locale.getDefault());

                // The 24-hour pattern keeps the "a" marker, so AM/PM is shown in both modes.
                SimpleDateFormat timeFormat = is24HourFormat ?
                        new SimpleDateFormat("HH:mm a", Locale.getDefault()) :  // 24-hour format
                        new SimpleDateFormat("hh:mm a", Locale.getDefault());   // 12-hour format

                nextAlarm = WidgetUtils.formatCalendar(calendar, timeFormat);
            } else {
                nextAlarm = "";
            }

            // Both branches draw with the same size and margin, so switching between an alarm time
            // and "No Alarm" does not move the layout. Example: a dimension of 200 gives text 21.8
            // and top margin 9.
            if (nextAlarm != null && !nextAlarm.isEmpty()) {
                Bitmap alarm = TextBitmapCreator.createTextBitmap(context, nextAlarm, effectiveMinDimension*0.109f, 4, 3, false);

                views.setImageViewBitmap(R.id.next_alarm, alarm);
                views.setViewVisibility(R.id.next_alarm, View.VISIBLE);
                float margin = 0.045f * effectiveMinDimension;
                views.setViewLayoutMargin(R.id.next_alarm, RemoteViews.MARGIN_TOP, margin, TypedValue.COMPLEX_UNIT_DIP);

            } else {
                String sanitizedTime = "No Alarm".toUpperCase();
                Bitmap alarm = TextBitmapCreator.createTextBitmap(context, sanitizedTime ,effectiveMinDimension*0.109f, 4, 3,   false);


                views.setImageViewBitmap(R.id.next_alarm, alarm);
                views.setViewVisibility(R.id.next_alarm, View.VISIBLE);
                float margin = 0.045f * effectiveMinDimension;
                views.setViewLayoutMargin(R.id.next_alarm, RemoteViews.MARGIN_TOP, margin, TypedValue.COMPLEX_UNIT_DIP);
            }

            // Get alarm days
            Set<Integer> alarmDays = new HashSet<>();

            // Try several common alarm providers
            String[] possibleUris = {
                    "content://com.android.deskclock/alarm",
                    "content://com.google.android.deskclock/alarm",
                    "content://com.android.alarmclock/alarm"
            };

            // Providers are tried in order and the search stops at the first one that yields at
            // least one day; a provider that is missing or refuses access only logs an error and
            // the next one is tried.
            for (String uriString : possibleUris) {
                Cursor cursor = null;
                try {
                    Uri uri = Uri.parse(uriString);
                    cursor = context.getContentResolver().query(uri, null, null, null, null);

                    if (cursor != null && cursor.getCount() > 0) {
                        int daysOfWeekIndex = cursor.getColumnIndex("daysofweek");
                        int enabledIndex = cursor.getColumnIndex("enabled");

                        while (cursor.moveToNext()) {
                            // Check if alarm is enabled
                            boolean enabled = (enabledIndex == -1 || cursor.getInt(enabledIndex) == 1);

                            if (enabled && daysOfWeekIndex != -1) {
                                int daysOfWeek = cursor.getInt(daysOfWeekIndex);

                                if (daysOfWeek > 0) {
                                    // First check for normal day flags
                                    for (int i = 0; i < 7; i++) {
                                        // Bits are Monday first, so bit 0 is Monday and bit 6 is Sunday.
                                        // Example: 0b0000011 marks Monday and Tuesday.
                                        if ((daysOfWeek & (1 << i)) != 0) {
                                            alarmDays.add(i == 6 ? 1 : i + 2); // Calendar.DAY_OF_WEEK is 1-based (1 = Sunday)
                                        }
                                    }

                                    // Fall back to a Monday-first bit layout
                                    if (alarmDays.isEmpty()) {
                                        for (int i = 0; i < 7; i++) {
                                            if ((daysOfWeek & (1 << i)) != 0) {
                                                alarmDays.add(i == 6 ? 1 : i + 2); // Map bit 0 to Monday, bit 6 to Sunday
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if (!alarmDays.isEmpty()) {
                            break; // Found valid alarms, no need to try other URIs
                        }
                    }
                } catch (Exception e) {
                    WidgetUtils.logError(e, PathHelper.concat("Error reading from ", uriString, ": "), "AlarmWidget");
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            Log.d("AlarmWidget", "Found alarm days: " + alarmDays.toString());

            // If we couldn't read alarm days, try to determine from next alarm
            if (alarmDays.isEmpty()) {
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (am != null) {
                    AlarmManager.AlarmClockInfo nextAlarmClock = am.getNextAlarmClock();
                    if (nextAlarmClock != null) {
                        // Calculate which day the next alarm is for
                        Calendar alarmCal = Calendar.getInstance();
                        alarmCal.setTimeInMillis(nextAlarmClock.getTriggerTime());
                        int dayOfWeek = alarmCal.get(Calendar.DAY_OF_WEEK);
                        alarmDays.add(dayOfWeek);
                        Log.d("AlarmWidget", "Using next alarm day: " + dayOfWeek);
                    }
                }
            }

            // These three arrays are indexed by weekday from Sunday (index 0 is Calendar day 1),
            // so they must keep the same order.
            int[] dayViews = {
                    R.id.day_sun, R.id.day_mon, R.id.day_tue, R.id.day_wed, R.id.day_thu,
                    R.id.day_fri, R.id.day_sat
            };

            int[] normalResIds = {
                    R.drawable.s_normal, R.drawable.s_normal, R.drawable.s_normal,
                    R.drawable.s_normal, R.drawable.s_normal, R.drawable.s_normal,
                    R.drawable.s_normal
            };

            int[] alarmResIds = {
                    R.drawable.sunday_red, R.drawable.monday_red, R.drawable.tuesday_red,
                    R.drawable.wednesday_red, R.drawable.thursday_red, R.drawable.friday_red,
                    R.drawable.saturday_red
            };

            // Set specific images based on the day of the week
            for (int i = 0; i < 7; i++) {
                int dayOfWeek = i + 1;
                // Unmarked days all share one neutral drawable.
                int resId = alarmDays.contains(dayOfWeek) ? alarmResIds[i] : normalResIds[i];
                views.setImageViewResource(dayViews[i], resId);
                views.setViewVisibility(dayViews[i], View.VISIBLE);
            }
        }

        // Replaces the widget's full view, so anything not set in this pass goes back to the
        // layout's defaults.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Runs when the last instance is removed. The field is cleared only after unregistering
     * succeeds; a failed unregister leaves it set.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (clockReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(clockReceiver);
                clockReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver was not registered
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerClockReceiver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget actions, which keeps onUpdate and the
        // other callbacks working next to the time broadcasts handled here.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (Intent.ACTION_TIME_CHANGED.equals(action) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(action) ||
                Intent.ACTION_DATE_CHANGED.equals(action) ||
                Intent.ACTION_TIME_TICK.equals(action) ||
                "android.app.action.NEXT_ALARM_CLOCK_CHANGED".equals(action)) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Every instance is redrawn with its stored options, so each keeps its own size.
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, AlarmClock2.class);

            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // This is a separate file from the default preferences that hold the unlock flag.
        SharedPreferences internalStore = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        // Sends the theme-checker broadcast only the first time this widget updates; the stored
        // flag stops it from running again.
        if (!internalStore.getBoolean("AlarmClock2", false)) {
            Intent classIntent = WidgetUtils.createClassIntent(
                    context, ThemeCheckerService.class, "class_to", "AlarmClock2"
            );
            WidgetUtils.sendClassBroadcast(AlarmClock2.class,
                    classIntent,
                    "class_toup", context,
                    classIntent
            );
            WidgetPrefs.putBoolean(internalStore, "AlarmClock2", true);
        }

        // The receiver is registered again here because the process may have been restarted after
        // onEnabled, which leaves the static field null.
        if (clockReceiver == null) {
            registerClockReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
}
