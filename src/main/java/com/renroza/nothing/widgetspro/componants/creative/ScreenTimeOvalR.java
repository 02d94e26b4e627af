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
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.TimePickerActivityOval;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.helper.AppUsageUtil;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.helper.TimeFormatter;
import com.renroza.nothing.widgetspro.services.ResetReceiver;

import graphics.PaintFactory;

import model.ScreenTimeData;

import java.util.Map;

import widgetids.WidgetUtils;

public class ScreenTimeOvalR extends AppWidgetProvider {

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
            Log.d("ScreenTimeOvalR", "Permission check result: " + hasPermission);
            return hasPermission;
        } catch (Exception e) {
            WidgetUtils.logError(e, new StringBuilder("Error checking permission: "), "ScreenTimeOvalR");
            return false;
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager nothingWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, nothingWidgetManager, appWidgetIds);
        SharedPreferences    widgetPrefs    = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // Start the theme service only once, and record that in "WidgetPrefs" so later updates
        // skip it. This file is separate from the default preferences that pick the layout below.
        if (!widgetPrefs.getBoolean("ScreenTimeOvalR", false)){
            Intent themeIntent = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class,"class_to","ScreenTimeOvalR");
            WidgetUtils.startWithClassExtra(ScreenTimeOvalR.class,themeIntent,"class_toup",context,themeIntent);
            WidgetPrefs.putBoolean(widgetPrefs,"ScreenTimeOvalR",true);
        }
        Log.d("ScreenTimeOvalR", "onUpdate called");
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
            // The update alarm is one-shot, so every update broadcast, including the one the alarm
            // itself sends, schedules the next one 30 minutes ahead and keeps the chain going.
            scheduleUpdateAlarm(context);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // Reset the usage counter at the next midnight
                Intent resetIntent = new Intent(context, ResetReceiver.class);
                // Request code 1 keeps this alarm apart from the periodic update alarm, which uses
                // request code 0. onDisabled rebuilds the same intent and code to cancel it, so
                // both places must stay in step.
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
                // Exact alarms may be refused by the system. In that case fall back to an inexact
                // alarm that can still run while the device is idle.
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
            int[] thisWidget = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeOvalR.class);
            // Refresh every placed instance of this provider, not only the ids carried by the
            // broadcast.
            onUpdate(context, appWidgetManager, thisWidget);
        } else if ("com.demo.ioswidgets.TOGGLE_DEFAULT_IG".equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, ScreenTimeOvalR.class);
            for (int appWidgetId : appWidgetIds) {
                RemoteViews views = null;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                if (!prefs.getBoolean("ScreenTimeOvalR", false)){
                    views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                    Intent intentMarket = new Intent(Intent.ACTION_VIEW);
                    WidgetUtils.setPackageData(context, new StringBuilder("market://details?id="), intentMarket);
                    views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, intentMarket, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                }
                else {
                    if (prefs.getBoolean("material_you", false)) {
                        views = new RemoteViews(context.getPackageName(), R.layout.screen_time_oval_r_you);
                    } else {
                        views = new RemoteViews(context.getPackageName(), R.layout.screen_time_oval_r);
                    }
                }
                // Hide default_ig with a partial update, so the state set by updateWidget is kept.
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
        // Without the "ScreenTimeOvalR" flag in the default preferences, the material_you_for_2
        // layout is shown instead of the oval layouts.
        if (!prefs.getBoolean("ScreenTimeOvalR", false)){
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
        }
        else {
            if (prefs.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.screen_time_oval_r_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.screen_time_oval_r);
            }
        }
        boolean hasPermission = hasUsagePermission(context);
        ScreenTimeData data = getScreenTimeData(context);
        SharedPreferences sizePrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = sizePrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sizePrefs.getInt("widget_max_width_for_scaling", 200);
        // With null options, the chosen layout is pushed unchanged: no sizing, text, visibility or
        // click handlers are set.
        if (options != null) {
            int widgetSize = WidgetUtils.getIntOption(options, AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH,
                    AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            int max_size = sizePrefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value",String.valueOf(max_size));
            float r;
            // Clamp the widget size to the stored maximum. For example, a size of 100 with a max
            // of 72 gives r = 72. The phone is then 158.4 wide, the top margin is 10.8, and the
            // text size is 11.52.
            if (widgetSize > max_size) {
                r = max_size;
            } else {
                r = widgetSize;
            }
            // The unit is dip, so r is treated as density-independent pixels.
            views.setViewLayoutHeight(R.id.app_screen_time, r, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.phone, r * 2.2f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.phone, r, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.main_rt, RemoteViews.MARGIN_START, r * 0.15f, TypedValue.COMPLEX_UNIT_DIP);
            if (hasPermission) {
                views.setViewVisibility(R.id.widget_screen_time, android.view.View.VISIBLE);
                views.setViewVisibility(R.id.default_ig, android.view.View.VISIBLE);
                views.setViewVisibility(R.id.show_if_permission_not_granted, android.view.View.GONE);
                // totalMillis is 0 when permission is missing, but this branch runs only when
                // permission was granted.
                views.setTextViewText(R.id.widget_screen_time, TimeFormatter.formatTime(data.totalMillis).toLowerCase());
                float textSize = r * 0.16f;
                views.setTextViewTextSize(R.id.widget_screen_time, TypedValue.COMPLEX_UNIT_DIP, textSize);
                views.setTextViewTextSize(R.id.widget_screen_time_label, TypedValue.COMPLEX_UNIT_DIP, textSize);
                Intent appIntent = new Intent(context, TimePickerActivityOval.class);
                PendingIntent appPendingIntent = android.app.PendingIntent.getActivity(
                        context, 0, appIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.app_screen_time, appPendingIntent);
            }
            else {
                views.setViewVisibility(R.id.widget_screen_time, android.view.View.GONE);
                views.setViewVisibility(R.id.default_ig, android.view.View.GONE);
                views.setViewVisibility(R.id.show_if_permission_not_granted, android.view.View.VISIBLE);

                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), "com.renroza.nothing.widgetspro.MainActivity");
                intent.putExtra("widget_class", ScreenTimeOvalR.class.getName());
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
            Intent updateIntent = PaintFactory.createIntent(context, ScreenTimeOvalR.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE);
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
        Log.d("ScreenTimeOvalR", "Widget disabled - alarms cancelled");
    }

    private static ScreenTimeData getScreenTimeData(Context context) {
        // Without usage access, report zero screen time instead of querying usage stats.
        if (!hasUsagePermission(context)) {
            Log.w("ScreenTimeOvalR", "Usage stats permission not granted");
            return new ScreenTimeData(0);
        }

        Map<String, Long> appUsageMap = AppUsageUtil.getAppUsageStatsSinceReset(context);

        long totalMillis = 0;
        // An empty usage map leaves the total at 0.
        for (Long usage : appUsageMap.values()) {
            totalMillis += usage;
        }

        Log.d("ScreenTimeOvalR", "Total screen time: " + (totalMillis / 1000 / 60) + " minutes");
        Log.d("ScreenTimeOvalR", "Apps tracked: " + appUsageMap.size());

        int timeLimitMins = context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE)
                .getInt("timeLimit", 120);

        long usageMillis = totalMillis;
        // Minutes to milliseconds. The default 120 minutes gives 7,200,000 ms.
        long limitMillis = timeLimitMins * 60 * 1000L;
        // Keeps the divisor at least 1, so a limit of 0 cannot divide by zero.
        long usedTime = Math.max(limitMillis, 1);
        // Percent of the limit used, capped at 100. For example, 90 minutes used against 120 gives
        // 5,400,000 * 100 / 7,200,000 = 75.
        int progress = (int) Math.min(usageMillis * 100 / usedTime, 100);

        Log.d("ScreenTimeOvalR", "Progress: " + progress + "% (Limit: " + timeLimitMins + " mins)");

        return new ScreenTimeData(totalMillis);
    }

    public static void scheduleUpdateAlarm(Context context) {
        Log.d("ScreenTimeOvalR", "Scheduling update alarm");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;

        // Built the same way as in onDisabled so the two PendingIntents match and the alarm can be
        // cancelled.
        Intent updateIntent = PaintFactory.createIntent(context, ScreenTimeOvalR.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE);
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
