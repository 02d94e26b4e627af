package com.renroza.nothing.widgetspro.componants.creative;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.TimePickerActivityMini;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.helper.AppUsageUtil;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.helper.TimeFormatter;
import com.renroza.nothing.widgetspro.services.ResetReceiver;

import graphics.PaintFactory;

import model.ScreenTimeProgress;

import java.util.Map;

import widgetids.WidgetUtils;

public class ScreenTimeWidgetMini extends AppWidgetProvider {


    /**
     * Usage access is an app op rather than a runtime permission, so it is read through
     * AppOpsManager. Any exception counts as not granted.
     */
    public static boolean hasUsagePermission(Context context) {
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(
                    "android:get_usage_stats",
                    android.os.Process.myUid(),
                    context.getPackageName()
            );
            boolean hasPermission = mode == AppOpsManager.MODE_ALLOWED;
            Log.d("ScreenTimeWidgetMini", "Permission check result: " + hasPermission);
            return hasPermission;
        } catch (Exception e) {
            WidgetUtils.logError(e, new StringBuilder("Error checking permission: "), "ScreenTimeWidgetMini");
            return false;
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager nothingWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, nothingWidgetManager, appWidgetIds);
        SharedPreferences    widgetPrefs    = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // Start the theme service only once, and record that in "WidgetPrefs" so later updates
        // skip it. This file is separate from the default preferences that pick the layout below.
        if (!widgetPrefs.getBoolean("ScreenTimeWidgetMini", false)){
            Intent themeIntent = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class,"class_to","ScreenTimeWidgetMini");
            WidgetUtils.startWithClassExtra(ScreenTimeWidgetMini.class,themeIntent,"class_toup",context,themeIntent);
            WidgetPrefs.putBoolean(widgetPrefs,"ScreenTimeWidgetMini",true);
        }
        Log.d("ScreenTimeWidgetMini", "onUpdate called");
        for (int appWidgetId : appWidgetIds) {
            Bundle options = nothingWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, nothingWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            // The update alarm is one-shot, so each update broadcast schedules the next one 30
            // minutes out to keep the refresh chain going.
            scheduleUpdateAlarm(context);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // Reset the usage counter at the next midnight
                Intent resetIntent = new Intent(context, ResetReceiver.class);
                // Request code 1 keeps this alarm apart from the periodic update alarm, which uses
                // request code 0. onDisabled rebuilds the same intent and code to cancel it.
                PendingIntent resetPendingIntent = PendingIntent.getBroadcast(
                        context,
                        1, // Unique request code
                        resetIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                long midnight = AppUsageUtil.getMidnightTime(System.currentTimeMillis());
                // If the computed midnight has already passed, move it forward one day so the
                // reset alarm does not fire at once.
                if (System.currentTimeMillis() > midnight) {
                    midnight += AlarmManager.INTERVAL_DAY;
                }
                // Exact alarms may be refused. Fall back to an inexact alarm that can still run
                // while the device is idle.
                if (alarmManager.canScheduleExactAlarms()) {
                    alarmManager.setExactAndAllowWhileIdle(
                            AlarmManager.RTC_WAKEUP,
                            midnight,
                            resetPendingIntent);
                } else {
                    alarmManager.setAndAllowWhileIdle(
                            AlarmManager.RTC_WAKEUP,
                            midnight,
                            resetPendingIntent);
                }
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] thisWidget = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeWidgetMini.class);
            // Refresh every placed instance of this provider, not only the ids carried by the
            // broadcast.
            onUpdate(context, appWidgetManager, thisWidget);
        } else if ("com.demo.ioswidgets.TOGGLE_DEFAULT_IG".equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeWidgetMini.class);
            for (int appWidgetId : appWidgetIds) {
                RemoteViews views = null;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                if (!prefs.getBoolean("ScreenTimeWidgetMini", false)){
                    views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                    Intent intentMarket = new Intent(Intent.ACTION_VIEW);
                    WidgetUtils.setPackageData(context, new StringBuilder("market://details?id="), intentMarket);
                    views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, intentMarket, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                }
                else {
                    if (prefs.getBoolean("material_you", false)) {
                        views = new RemoteViews(context.getPackageName(), R.layout.screen_time_widget_mini_you);
                    } else {
                        views = new RemoteViews(context.getPackageName(), R.layout.screen_time_widget_mini);
                    }
                }
                // Hide default_ig with a partial update, so the progress, rotation and click
                // handlers set by updateWidget are kept.
                views.setViewVisibility(R.id.default_ig, View.GONE);
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    public static void updateWidget(Context context, AppWidgetManager nothingWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views = null;
        // Without the "ScreenTimeWidgetMini" flag in the default preferences, the
        // material_you_for_2 layout is shown instead of the mini layouts.
        if (!prefs.getBoolean("ScreenTimeWidgetMini", false)){
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
        }
        else {
            if (prefs.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.screen_time_widget_mini_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.screen_time_widget_mini);
            }
        }
        boolean hasPermission = hasUsagePermission(context);
        ScreenTimeProgress data = getScreenTimeProgress(context);
        SharedPreferences sizePrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = sizePrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sizePrefs.getInt("widget_max_width_for_scaling", 200);
        // With null options, the chosen layout is pushed unchanged: no progress, visibility or
        // click handlers are set.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int textHtml;
            if (minHeight < minHeightThreshold) {
                textHtml = Math.min(minWidth, maxWidthForScaling);
            } else {
                textHtml = Math.min(minWidth, minHeight);
            }
            if (hasPermission) {
                views.setViewVisibility(R.id.widget_screen_time, android.view.View.VISIBLE);
                views.setViewVisibility(R.id.circularProgressBar, android.view.View.VISIBLE);
                views.setViewVisibility(R.id.rounded_this1, android.view.View.VISIBLE);
                views.setViewVisibility(R.id.rotate_this, android.view.View.VISIBLE);
                views.setViewVisibility(R.id.default_ig, android.view.View.VISIBLE);
                views.setViewVisibility(R.id.show_if_permission_not_granted, android.view.View.GONE);
                String formattedTime = TimeFormatter.formatTime(data.screenTime);
                views.setTextViewText(R.id.widget_screen_time, formattedTime);
                int progressPercent = data.progress;
                // Progress is capped at 0 to 100, so the indicator turns at most one full circle.
                // For example, 75 percent gives 270 degrees.
                float rotation = (progressPercent / 100f) * 360f;
                views.setFloat(R.id.rotate_this, "setRotation", rotation);
                // The bar maximum of 100 matches the percent scale from getScreenTimeProgress.
                views.setProgressBar(R.id.circularProgressBar, 100, progressPercent, false);
                Intent appIntent = new Intent(context, TimePickerActivityMini.class);
                PendingIntent appPendingIntent = android.app.PendingIntent.getActivity(
                        context, 0, appIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.app_screen_time, appPendingIntent);
            }
            else {
                views.setViewVisibility(R.id.widget_screen_time, android.view.View.GONE);
                views.setViewVisibility(R.id.circularProgressBar, android.view.View.GONE);
                views.setViewVisibility(R.id.rounded_this1, android.view.View.GONE);
                views.setViewVisibility(R.id.rotate_this, android.view.View.GONE);
                views.setViewVisibility(R.id.default_ig, android.view.View.GONE);
                views.setViewVisibility(R.id.show_if_permission_not_granted, android.view.View.VISIBLE);
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), "com.renroza.nothing.widgetspro.MainActivity");
                intent.putExtra("widget_class", ScreenTimeWidgetMini.class.getName());
                intent.putExtra("request_permission", true);
                intent.putExtra("permission_type", "USAGE_STATS");
                // The activity is started from a widget click outside any task, so NEW_TASK is
                // required. CLEAR_TASK makes the permission screen open in a fresh task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Using appWidgetId as the request code gives each widget instance its own
                // PendingIntent.
                PendingIntent permissionPendingIntent = android.app.PendingIntent.getActivity(
                        context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.show_if_permission_not_granted, permissionPendingIntent);
            }
        }
        nothingWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            Intent updateIntent = PaintFactory.createIntent(context, ScreenTimeWidgetMini.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            PendingIntent updatePendingIntent = PendingIntent.getBroadcast(
                    context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // This PendingIntent must match the one from scheduleUpdateAlarm (same intent and
            // request code 0) for the cancel to take effect.
            alarmManager.cancel(updatePendingIntent);

            Intent resetIntent = new Intent(context, ResetReceiver.class);
            PendingIntent resetPendingIntent = PendingIntent.getBroadcast(
                    context, 1, resetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(resetPendingIntent);
        }
        SharedPreferences prefs = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
        // Clearing this file drops the saved time limit, so the next use falls back to the 120
        // minute default; the file is shared, so only once no screen-time widget is left.
        if (!ResetReceiver.anyPlaced(context)) {
            prefs.edit().clear().apply();
        }
        Log.d("ScreenTimeWidgetMini", "Widget disabled - alarms cancelled");
    }

    private static ScreenTimeProgress getScreenTimeProgress(Context context) {
        // Without usage access, report zero progress and zero time instead of querying usage
        // stats.
        if (!hasUsagePermission(context)) {
            Log.w("ScreenTimeWidgetMini", "Usage stats permission not granted");
            return new ScreenTimeProgress(0, 0);
        }
        Map<String, Long> appUsageMap = AppUsageUtil.getAppUsageStatsSinceReset(context);

        long totalMillis = 0;
        // An empty usage map leaves the total at 0, which gives 0 progress.
        for (Long usage : appUsageMap.values()) {
            totalMillis += usage;
        }

        Log.d("ScreenTimeWidgetMini", "Total screen time: " + (totalMillis / 1000 / 60) + " minutes");
        Log.d("ScreenTimeWidgetMini", "Apps tracked: " + appUsageMap.size());

        int timeLimitMins = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE)
                .getInt("timeLimit", 120);

        long usageMillis = totalMillis;
        // Minutes to milliseconds. The default 120 minutes gives 7,200,000 ms.
        long limitMillis = timeLimitMins * 60 * 1000L;
        // Keeps the divisor at least 1, so a limit of 0 cannot divide by zero.
        long usedTime = Math.max(limitMillis, 1);
        // Percent of the limit used, capped at 100 so the ring never overfills. For example, 90
        // minutes used against 120 gives 75, and 150 minutes used gives 125, which is capped to
        // 100.
        int progress = (int) Math.min(usageMillis * 100 / usedTime, 100);

        Log.d("ScreenTimeWidgetMini", "Progress: " + progress + "% (Limit: " + timeLimitMins + " mins)");

        return new ScreenTimeProgress(progress, totalMillis);
    }

    public static void scheduleUpdateAlarm(Context context) {
        Log.d("ScreenTimeWidgetMini", "Scheduling update alarm");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;

        // Built the same way as in onDisabled so the two PendingIntents match and the alarm can be
        // cancelled.
        Intent updateIntent = PaintFactory.createIntent(context, ScreenTimeWidgetMini.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        PendingIntent updatePendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                updateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // 30 minutes is 1,800,000 ms, which fits in an int before it is widened to long.
        long interval = 30 * 60 * 1000; // Update every 30 minutes
        long triggerTime = System.currentTimeMillis() + interval;

        // Exact alarms may be refused. Fall back to an inexact alarm that can still run while the
        // device is idle.
        if (alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerTime,
                    updatePendingIntent
            );
        } else {
            alarmManager.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerTime,
                    updatePendingIntent
            );
        }
    }
}
