package com.renroza.nothing.widgetspro.componants.clock_r;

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

import receivers.TimeChangeReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import widgetids.WidgetUtils;

/**
 * App widget provider for the alarm bar. It draws the next alarm time and marks the weekdays that
 * have enabled repeating alarms.
 */
public class AlarmClockWidgetBarR extends AppWidgetProvider {

    /**
     * Static so one receiver is shared by every instance in the process. Null means nothing is
     * registered yet, or it was removed in onDisabled.
     */
    public static TimeChangeReceiver tickReceiver;

    /**
     * Registers the tick receiver at most once per process. It uses the application context so the
     * registration outlives the short-lived provider context. ACTION_TIME_TICK only reaches
     * receivers registered at runtime, so it cannot come through the manifest.
     */
    public static void registerTickReceiver(Context context) {
        if (tickReceiver == null) {
            tickReceiver = new TimeChangeReceiver(2);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            // Listening for next-alarm changes lets the bar redraw as soon as an alarm is set,
            // changed or removed.
            filter.addAction(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED);
            // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps
            // cannot send to it. Older versions have no such flag.
            if (Build.VERSION.SDK_INT >= 33) {
                context.getApplicationContext().registerReceiver(tickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(tickReceiver, filter);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // This flag, stored under the class name, makes the theme service start only on the first
        // update ever. Later updates skip it until the flag is cleared.
        SharedPreferences widgetStates = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        String widgetKey = "AlarmClockWidgetBarR";
        if (!widgetStates.getBoolean(widgetKey, false)) {
            Intent intent = WidgetUtils.createServiceIntent(context, ThemeCheckerService.class, "class_to", "AlarmClockWidgetBarR");
            WidgetUtils.startWithClassExtra(AlarmClockWidgetBarR.class, intent, "class_toup", context, intent);
            WidgetPrefs.putBoolean(widgetStates, widgetKey, true);
        }

        // Register the tick receiver if it hasn't been registered yet
        if (tickReceiver == null) {
            // Registration is repeated here because the process may have been restarted since
            // onEnabled, which leaves the static field null again.
            registerTickReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize brings new size options, so the widget is redrawn with them right away instead
        // of waiting for the next tick.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Register the tick receiver when the first widget is added
        registerTickReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        // The field is cleared only when unregistering succeeds. The catch covers a process
        // restart where this instance never registered.
        super.onDisabled(context);
        // Unregister the tick receiver when the last widget is removed
        if (tickReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(tickReceiver);
                tickReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver was not registered
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // The same time and alarm broadcasts may also reach the provider itself. Every placed
        // instance of this widget is then redrawn, not just one id.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction()) ||
                AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED.equals(intent.getAction())) {
            
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, AlarmClockWidgetBarR.class);

            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    /**
     * Builds and pushes the full view for one widget id. With null options only the base layout
     * and its click intent are sent, and no sizing or alarm data is added.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;

        // A boolean preference named after the class picks between the placeholder layout, which
        // opens the store page, and the real clock layouts.
        boolean isLicensed = prefs.getBoolean("AlarmClockWidgetBarR", false);
        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent mainClick = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setStoreUri(context, new StringBuilder("market://details?id="), mainClick);
            PendingIntent mainPending = PendingIntent.getActivity(context, 0, mainClick, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, mainPending);
        } else {
            if (prefs.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.alarm_clock_widget_bar_r_you);
                ClockIntentHelper.setupClockIntent(context , views,R.id.digi_oval);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.alarm_clock_widget_bar_r);
                ClockIntentHelper.setupClockIntent(context , views,R.id.digi_oval);
            }
        }

        if ((options != null)) {
            // Every size below scales from this one value. It is capped by the preference, which
            // defaults to 72 dp. For example, a reported 110 becomes 72.
            int minWidth = WidgetUtils.getWidgetSize(options, AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            int maxHeightPref = prefs.getInt("pref_oval_max_height", 72);

            Log.d("Check value" , String.valueOf(maxHeightPref));
            if(minWidth > maxHeightPref){
                minWidth = maxHeightPref;
            }

            // Check if 24-hour format is enabled
            boolean is24HourFormat = prefs.getBoolean("enable_24_hour_clock", false);
            if (is24HourFormat) {
                WidgetUtils.formatNow(new SimpleDateFormat("HH:", Locale.getDefault()));
            } else {
                WidgetUtils.formatNow(new SimpleDateFormat("hh:", Locale.getDefault()));
            }

            new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date());
            new SimpleDateFormat("mm", Locale.getDefault()).format(new Date());
            WidgetUtils.formatNow(new SimpleDateFormat("d MMMM", Locale.getDefault()));

            // All the following dimensions are multiples of minWidth. With 72, each day image is
            // 72 × 1.665 ≈ 119.9 dp wide and 72 dp tall.
            views.setViewLayoutHeight(R.id.digi_oval, minWidth, TypedValue.COMPLEX_UNIT_DIP);

            // Adjust icon size based on minWidth
            views.setViewLayoutWidth(R.id.alarm_icon, minWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.alarm_icon, minWidth, TypedValue.COMPLEX_UNIT_DIP);

            // Adjust IDs for the seven images
            views.setViewLayoutWidth(R.id.day_sun, minWidth * 1.665f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_sun, minWidth, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.day_mon, minWidth * 1.665f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_mon, minWidth, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.day_tue, minWidth * 1.665f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_tue, minWidth, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.day_wed, minWidth * 1.665f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_wed, minWidth, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.day_thu, minWidth * 1.665f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_thu, minWidth, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.day_fri, minWidth * 1.665f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_fri, minWidth, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.day_sat, minWidth * 1.665f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_sat, minWidth, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.day_bg, minWidth * 1.665f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_bg, minWidth, TypedValue.COMPLEX_UNIT_DIP);

            // Get the next alarm time
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            AlarmManager.AlarmClockInfo nextAlarmClock = alarmManager.getNextAlarmClock();
            String alarmText = "";
            String formattedDate = "No Alarm"; // Initialize with default value

            if (nextAlarmClock != null) {
                Calendar alarmCalendar = Calendar.getInstance();
                alarmCalendar.setTimeInMillis(nextAlarmClock.getTriggerTime());
                new SimpleDateFormat("EEE", Locale.getDefault());

                // Format the alarm time
                formattedDate = WidgetUtils.formatCalendar(alarmCalendar, is24HourFormat ? new SimpleDateFormat("HH:mm a", Locale.getDefault()) : new SimpleDateFormat("hh:mm a", Locale.getDefault()));
                alarmText = formattedDate;
            }

            // Determine the text to be displayed
            String displayText = (alarmText == null || alarmText.isEmpty()) ? "No Alarm" : alarmText;

            // Create the bitmap for the next alarm text
            float textSize = minWidth * 0.270f;
            // The text is drawn as a bitmap in an ImageView rather than set as TextView text.
            Bitmap alarmBitmap = TextBitmapCreator.createTextBitmap(context, displayText, textSize, 4, 3, false);

            // Show the text in the next_alarm ImageView
            views.setImageViewBitmap(R.id.next_alarm, alarmBitmap);
            views.setViewVisibility(R.id.next_alarm, View.VISIBLE);
            views.setViewLayoutMargin(R.id.next_alarm, RemoteViews.MARGIN_START, minWidth * 0.87f , TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.next_alarm, RemoteViews.MARGIN_TOP, minWidth * 0.03f , TypedValue.COMPLEX_UNIT_DIP);

            // Arrays to hold the IDs of the ImageViews
            int[] imageViewIds = new int[]{
                R.id.day_sun,
                R.id.day_mon,
                R.id.day_tue,
                R.id.day_wed,
                R.id.day_thu,
                R.id.day_fri,
                R.id.day_sat
            };

            // Arrays to hold the drawable IDs for each day
            int[] defaultDrawableIds = new int[]{
                R.drawable.s_normal,
                R.drawable.s_normal,
                R.drawable.s_normal,
                R.drawable.s_normal,
                R.drawable.s_normal,
                R.drawable.s_normal,
                R.drawable.s_normal
            };

            // Index i in these arrays is the weekday Calendar.DAY_OF_WEEK − 1, so 0 is Sunday. The
            // order must match imageViewIds.
            int[] fancyDrawableIds = new int[]{
                R.drawable.sunday_dot3,
                R.drawable.monday_dot3,
                R.drawable.tuesday_dot3,
                R.drawable.wednesday_dot3,
                R.drawable.thursday_dot3,
                R.drawable.friday_dot3,
                R.drawable.saturday_dot3
            };

            // Find active alarm days by reading directly from the alarms database
            java.util.Set<Integer> activeAlarmDays = new HashSet<>();

            // Try multiple possible alarm URIs for different devices/apps
            Uri[] possibleUris = {
                Uri.parse("content://com.android.deskclock/alarm"),
                Uri.parse("content://com.google.android.deskclock/alarm"),
                Uri.parse("content://com.android.alarmclock/alarm")
            };

            // Providers are tried in order. The first one that yields at least one active day
            // wins, and any failure such as a missing provider or a denied permission is logged
            // before moving on to the next.
            for (Uri alarmUri : possibleUris) {
                Cursor alarmCursor = null;
                try {
                    alarmCursor = context.getContentResolver().query(
                        alarmUri,
                        null,
                        null,
                        null,
                        null
                    );

                    // An empty or null cursor counts as no data and falls through to the next URI.
                    if (alarmCursor != null && alarmCursor.getCount() > 0) {
                        int daysOfWeekIndex = alarmCursor.getColumnIndex("daysofweek");
                        int enabledIndex = alarmCursor.getColumnIndex("enabled");

                        while (alarmCursor.moveToNext()) {
                            // Without an "enabled" column, every row is treated as enabled.
                            boolean isEnabled = true;
                            if (enabledIndex != -1) {
                                isEnabled = alarmCursor.getInt(enabledIndex) == 1;
                            }

                            if (isEnabled && daysOfWeekIndex != -1) {
                                int daysOfWeek = alarmCursor.getInt(daysOfWeekIndex);
                                // A zero mask means a one-off alarm, which contributes no weekday
                                // here.
                                if (daysOfWeek > 0) {
                                    // Method 1: bit 0 is Calendar.MONDAY (2) up to bit 6 as Calendar.SUNDAY (1)
                                    for (int i = 0; i < 7; i++) {
                                        // Bit i maps to Calendar day i + 2, and bit 6 to Sunday (1). For example,
                                        // mask 3 (bits 0 and 1) gives Monday (2) and Tuesday (3).
                                        if ((daysOfWeek & (1 << i)) != 0) {
                                            int calendarDay = i == 6 ? 1 : i + 2; // Convert to Calendar.DAY_OF_WEEK format
                                            activeAlarmDays.add(calendarDay);
                                        }
                                    }

                                    // Method 2 (alternative): Check if any days were found,
                                    // if not, try the alternative mapping
                                    if (activeAlarmDays.isEmpty()) {
                                        // This runs only while the set is still empty. Once any
                                        // row has added days, later rows use the first mapping
                                        // only.
                                        for (int i = 0; i < 7; i++) {
                                            if ((daysOfWeek & (1 << i)) != 0) {
                                                // Map Monday (bit 0) to Calendar.MONDAY (2), Tuesday (bit 1) to Calendar.TUESDAY (3), etc.
                                                int calendarDay = i == 6 ? 1 : i + 2; // Sunday (bit 6) -> Calendar.SUNDAY (1)
                                                activeAlarmDays.add(calendarDay);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // If we found alarm days, break out of the URI loop
                        if (!activeAlarmDays.isEmpty()) {
                            // Days are gathered across all rows of one provider, but never merged
                            // across providers.
                            break;
                        }
                    }
                } catch (Exception uriException) {
                    WidgetUtils.logError(uriException, PathHelper.buildMessage("Error reading from ", alarmUri.toString(), ": "), "AlarmWidget");
                } finally {
                    if (alarmCursor != null) {
                        alarmCursor.close();
                    }
                }
            }

            Log.d("AlarmWidget", "Found alarm days: " + activeAlarmDays.toString()); // Debug logging

            // If no alarm days were found, use the day of the next alarm
            if (activeAlarmDays.isEmpty()) {
                // Fallback: with no repeating days found, only the weekday of the next scheduled
                // alarm is marked, if there is one.
                AlarmManager fallbackAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (fallbackAlarmManager != null) {
                    AlarmManager.AlarmClockInfo fallbackAlarmClock = fallbackAlarmManager.getNextAlarmClock();
                    if (fallbackAlarmClock != null) {
                        Calendar alarmCalendar = Calendar.getInstance();
                        alarmCalendar.setTimeInMillis(fallbackAlarmClock.getTriggerTime());
                        int alarmDay = alarmCalendar.get(Calendar.DAY_OF_WEEK);
                        activeAlarmDays.add(alarmDay);
                        Log.d("AlarmWidget", "Using next alarm day: " + alarmDay); // Debug logging
                    }
                }
            }

            // Set visibility and source based on the active alarm days
            for (int i = 0; i < imageViewIds.length; i++) {
                // i + 1 turns the array index into Calendar.DAY_OF_WEEK, where SUNDAY is 1, to
                // test membership.
                int drawableId = activeAlarmDays.contains(i + 1) ? fancyDrawableIds[i] : defaultDrawableIds[i];
                views.setImageViewResource(imageViewIds[i], drawableId);
                views.setViewVisibility(imageViewIds[i], View.VISIBLE);
            }
        }

        // Update the widget layout
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
