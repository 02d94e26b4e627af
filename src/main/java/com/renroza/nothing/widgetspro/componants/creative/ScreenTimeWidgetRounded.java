package com.renroza.nothing.widgetspro.componants.creative;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.TimePickerActivityRounded;
import com.renroza.nothing.widgetspro.helper.AppUsageUtil;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.helper.TimeFormatter;
import com.renroza.nothing.widgetspro.services.ResetReceiver;

import model.ScreenTimeProgress;

import java.util.Map;

/**
 * App widget that shows the total app usage time since the last reset against a daily limit, as
 * text and as a rounded circular progress ring.
 */
public class ScreenTimeWidgetRounded extends AppWidgetProvider {

    /**
     * Reports whether this package holds the usage-stats app op; any failure during the check
     * counts as not granted, so callers fall back to the no-permission view.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), context.getPackageName());
            boolean granted = mode == AppOpsManager.MODE_ALLOWED;
            Log.d("ScreenTimeWidgetRounded", "Permission check result: " + granted);
            return granted;
        } catch (Exception e) {
            Log.e("ScreenTimeWidgetRounded", "Error checking permission: " + e.getMessage());
            return false;
        }
    }

    /**
     * Reschedules a single broadcast 30 minutes ahead rather than a repeating alarm; the chain
     * only continues because onReceive calls this again on each update broadcast.
     */
    public static void scheduleUpdateAlarm(Context context) {
        Log.d("ScreenTimeWidgetRounded", "Scheduling update alarm");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;

        Intent intent = new Intent(context, ScreenTimeWidgetRounded.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Request code 0 with this same intent must match the one built in onDisabled, or cancel
        // there would not find this alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        long updateTime = System.currentTimeMillis() + 30 * 60 * 1000; // Update every 30 mins
        // Exact alarms need the exact-alarm permission; without it the inexact fallback may fire
        // later than 30 minutes.
        if (alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, updateTime, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, updateTime, pendingIntent); // Fallback to inexact alarm
            Log.w("ScreenTimeWidgetRounded", "SCHEDULE_EXACT_ALARM not granted, using inexact alarm.");
        }
    }

    /**
     * Builds and pushes the widget views for one id; when options is null only the layout is
     * pushed, with no sizing, content or click handlers applied.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        // Without the "ScreenTimeWidgetRounded" flag in default preferences, the placeholder
        // layout is used; the view ids set further down are still applied to it.
        if (!preferences.getBoolean("ScreenTimeWidgetRounded", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            
        } else {
            if (preferences.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.screen_time_widget_rounded_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.screen_time_widget_rounded);
            }

        }

        // This result decides which views are shown; a second check below decides which numbers
        // are computed, so both must agree for the ring and text to match.
        boolean hasPermission = hasUsageStatsPermission(context);

        ScreenTimeProgress progressAndTime = null;
        if (!hasUsageStatsPermission(context)) {
            Log.w("ScreenTimeWidgetRounded", "Usage stats permission not granted");
            // Without permission, zero progress and zero time are stored so later code never sees
            // a null progress object.
            progressAndTime = new ScreenTimeProgress(0, 0);
        } else {
            // A null value in the returned map would throw on unboxing here; an empty map yields a
            // total of 0.
            Map<String, Long> appUsageStats = AppUsageUtil.getAppUsageStatsSinceReset(context);
            long totalScreenTime = 0;
            for (Long time : appUsageStats.values()) {
                totalScreenTime += time;
            }

            Log.d("ScreenTimeWidgetRounded", "Total screen time: " + totalScreenTime / 1000 / 60 + " minutes");
            Log.d("ScreenTimeWidgetRounded", "Apps tracked: " + appUsageStats.size());

            // --- Read Time Limit ---
            SharedPreferences timePrefs = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
            int timeLimitMinutes = timePrefs.getInt("timeLimit", 120); // Default to 120 if not set
            // The L suffix keeps the product in long arithmetic; for example 120 minutes gives
            // 7,200,000 ms.
            long timeLimitMilliseconds = timeLimitMinutes * 60 * 1000L;
            // --- End Read Time Limit ---

            // --- Calculate Progress Dynamically ---
            int progress = (int) Math.min(100, (totalScreenTime * 100) / Math.max(timeLimitMilliseconds, 1)); // Max 100%, handle limit=0
            Log.d("ScreenTimeWidgetRounded", "Progress: " + progress + "% (Limit: " + timeLimitMinutes + " mins)");
            // --- End Calculate Progress ---

            progressAndTime = new ScreenTimeProgress(progress, totalScreenTime); // Pass dynamic progress
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Below this height threshold in dp, the square side follows the width capped at
        // MAX_W_FOR_SCALING; otherwise it is the smaller of width and height, so the widget stays
        // square.
        int MIN_W_H_THRESHOLD = prefs.getInt("widget_min_height_threshold", 145);
        int MAX_W_FOR_SCALING = prefs.getInt("widget_max_width_for_scaling", 200);

        if(options != null){
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Example: a 250 by 110 dp widget is under 145 high, so size is min(250, 200) = 200; a
            // 180 by 180 widget gives 180.
            float size = minHeight < MIN_W_H_THRESHOLD ? Math.min(minWidth, MAX_W_FOR_SCALING) : Math.min(minWidth, minHeight);

            views.setViewLayoutHeight(R.id.app_screen_time, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.app_screen_time, size, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.phone, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.phone, size, TypedValue.COMPLEX_UNIT_DIP);

            float widget_screen_time_margin = size * 0.15f;
            views.setViewLayoutMargin(R.id.widget_screen_time, RemoteViews.MARGIN_TOP, widget_screen_time_margin, TypedValue.COMPLEX_UNIT_DIP);

            // Ring, mask and rotating indicator all share 74% of the side so they overlay exactly;
            // at size 200 this is 148 dp.
            float progressBarSize = size * 0.74f;
            views.setViewLayoutHeight(R.id.circularProgressBar, progressBarSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.circularProgressBar, progressBarSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.rounded_this1, progressBarSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.rounded_this1, progressBarSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.rotate_this, progressBarSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.rotate_this, progressBarSize, TypedValue.COMPLEX_UNIT_DIP);

            if (hasPermission) {
                views.setViewVisibility(R.id.widget_screen_time, View.VISIBLE);
                views.setViewVisibility(R.id.circularProgressBar, View.VISIBLE);
                views.setViewVisibility(R.id.rounded_this1, View.VISIBLE);
                views.setViewVisibility(R.id.rotate_this, View.VISIBLE);
                views.setViewVisibility(R.id.default_ig, View.VISIBLE);
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);

                // These fractions place the background image relative to the side; at size 200 its
                // height is about 28.7 dp with a top margin of about 20.3 dp.
                float bgPhotoHeight = size * 0.1437f;
                float bgPhotoMarginTop = size * 0.1017f;
                float bgPhotoMargin = size * 0.0958f;
                float bgPhotoMarginBottom = size * 0.0119f;
                views.setViewLayoutHeight(R.id.bgphoto, bgPhotoHeight, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.bgphoto, RemoteViews.MARGIN_TOP, bgPhotoMarginTop, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.bgphoto, RemoteViews.MARGIN_START, bgPhotoMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.bgphoto, RemoteViews.MARGIN_END, bgPhotoMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.bgphoto, RemoteViews.MARGIN_BOTTOM, bgPhotoMarginBottom, TypedValue.COMPLEX_UNIT_DIP);

                Bitmap screenTimeBitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        TimeFormatter.formatTime(progressAndTime.screenTime).toLowerCase(),
                        size * 0.075f,
                        4,
                        3,
                        false
                );
                views.setImageViewBitmap(R.id.widget_screen_time, screenTimeBitmap);

                // Turns the percentage into degrees for the indicator; 75% gives 270 degrees.
                views.setFloat(R.id.rotate_this, "setRotation",
                        (progressAndTime.progress / 100f) * 360f);

                views.setProgressBar(R.id.circularProgressBar, 100, progressAndTime.progress, false);

                Intent mainAppIntent = new Intent(context, TimePickerActivityRounded.class);
                // Request code 0 is shared across all widget ids, since every instance opens the
                // same activity.
                PendingIntent mainAppPendingIntent = PendingIntent.getActivity(
                        context, 0, mainAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.app_screen_time, mainAppPendingIntent);

            } else {
                views.setViewVisibility(R.id.widget_screen_time, View.GONE);
                views.setViewVisibility(R.id.circularProgressBar, View.GONE);
                views.setViewVisibility(R.id.rounded_this1, View.GONE);
                views.setViewVisibility(R.id.rotate_this, View.GONE);
                views.setViewVisibility(R.id.default_ig, View.GONE);
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);

                Intent permissionIntent = new Intent();
                // The activity is named as a string; renaming that class silently breaks this tap
                // target.
                permissionIntent.setClassName(context.getPackageName(), "com.renroza.nothing.widgetspro.MainActivity");
                permissionIntent.putExtra("widget_class", ScreenTimeWidgetRounded.class.getName());
                permissionIntent.putExtra("request_permission", true);
                permissionIntent.putExtra("permission_type", "USAGE_STATS");
                permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The widget id is used as the request code so each instance keeps a distinct
                // pending intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context, appWidgetId, permissionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.show_if_permission_not_granted, pendingIntent);
            }

        }
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            Intent intent = new Intent(context, ScreenTimeWidgetRounded.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);

            // Cancel reset alarm
            Intent resetIntent = new Intent(context, ResetReceiver.class);
            // The request code 1 and the ResetReceiver target must match the alarm set in
            // onReceive for this cancel to take effect.
            PendingIntent resetPendingIntent = PendingIntent.getBroadcast(
                    context,
                    1, // Same request code as the midnight reset alarm in onReceive()
                    resetIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(resetPendingIntent);
        }
        SharedPreferences prefs = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
        // Clearing these preferences also discards the user's time limit, so a re-added widget
        // starts at the 120 minute default. The file is shared, so it is cleared only once no
        // screen-time widget is left.
        if (!ResetReceiver.anyPlaced(context)) {
            prefs.edit().clear().apply();
        }
        Log.d("ScreenTimeWidgetRounded", "Widget disabled - alarms cancelled");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            // Every update broadcast, including the one sent by the alarm itself, reschedules the
            // next 30 minute alarm.
            scheduleUpdateAlarm(context);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                Intent resetIntent = new Intent(context, ResetReceiver.class);
                PendingIntent resetPendingIntent = PendingIntent.getBroadcast(
                        context,
                        1,
                        resetIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                long midnight = AppUsageUtil.getMidnightTime(System.currentTimeMillis());
                // If midnight for today has already passed, one day (86,400,000 ms) is added to
                // target the next midnight; re-arming with the same request code replaces the
                // earlier reset alarm.
                if (System.currentTimeMillis() > midnight) midnight += 86400000; // Next midnight

                if (alarmManager.canScheduleExactAlarms()) {
                    alarmManager.setExactAndAllowWhileIdle(
                            AlarmManager.RTC_WAKEUP,
                            midnight,
                            resetPendingIntent);
                } else {
                    alarmManager.set( // Fallback
                            AlarmManager.RTC_WAKEUP,
                            midnight,
                            resetPendingIntent);
                    Log.w("ScreenTimeWidgetRounded", "SCHEDULE_EXACT_ALARM not granted for midnight reset, using inexact.");
                }
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, ScreenTimeWidgetRounded.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            onUpdate(context, appWidgetManager, appWidgetIds);

        }else if ("com.demo.ioswidgets.TOGGLE_DEFAULT_IG".equals(action)) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, ScreenTimeWidgetRounded.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            for (int appWidgetId : appWidgetIds) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                RemoteViews views;

                if (!preferences.getBoolean("ScreenTimeWidgetRounded", false)) {
                    views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                    
                    Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
                    playStoreIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                    views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, playStoreIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                } else {
                    if (preferences.getBoolean("material_you", false)) {
                        views = new RemoteViews(context.getPackageName(), R.layout.screen_time_widget_rounded_you);
                    } else {
                        views = new RemoteViews(context.getPackageName(), R.layout.screen_time_widget_rounded);
                    }

                }

                // Only default_ig is hidden, with a partial update, so the sizes and content set in
                // updateWidget are kept.
                views.setViewVisibility(R.id.default_ig, View.GONE);
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        SharedPreferences preferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // This flag lives in "WidgetPrefs", not in the default preferences that updateWidget
        // reads, so the theme service starts only on the first update.
        if (!preferences.getBoolean("ScreenTimeWidgetRounded", false)) {

            Intent themeCheckerIntent = new Intent(context, ThemeCheckerService.class);
            themeCheckerIntent.putExtra("class_to", "ScreenTimeWidgetRounded");
            themeCheckerIntent.putExtra("class_toup", ScreenTimeWidgetRounded.class.getName());
            try {
                context.startService(themeCheckerIntent);
                preferences.edit().putBoolean("ScreenTimeWidgetRounded", true).apply();
            } catch (IllegalStateException ignored) {
                // Background start not allowed right now; try again on a later update.
            }
        }
        Log.d("ScreenTimeWidgetRounded", "onUpdate called");

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
}
