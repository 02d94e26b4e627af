package com.renroza.nothing.widgetspro.componants.pedometer;

import android.Manifest;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.MainActivity;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.StepSettingsActivity2R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.services.MidnightResetReceiver;
import com.renroza.nothing.widgetspro.services.StepCounterServiceOval;

import androidx.core.content.ContextCompat;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Home screen provider for this step counter style. It shares one StepCounterServiceOval and one
 * midnight reset alarm with the other step counter providers, so start and stop decisions look at
 * all of them.
 */
public class StepCounterWidget2R extends AppWidgetProvider {
    // Divisor for the progress bar when no user target is enabled
    private static final int TARGET_STEPS = 7000;
    private static final int ACTIVE_COLOR = Color.parseColor("#f5ca00");

    /**
     * Runs when the first instance of this provider is placed. It starts the shared service and
     * schedules the reset alarm.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);

        ensureStepServiceRunning(context);

        // Schedule the shared midnight reset alarm
        MidnightResetReceiver.scheduleMidnightAlarm(context);
        Log.d("StepCounterWidget2R", "Widget enabled, centralized alarm scheduled");
    }

    /**
     * Starts the shared service only if no running service matches its full class name, so
     * repeated updates do not start a second one.
     */
    public static void ensureStepServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (StepCounterServiceOval.class.getName().equals(service.service.getClassName())) {
                Log.d("StepCounterWidget2R", "Step counter service already running");
                return;
            }
        }
        // A service started with startForegroundService must call startForeground soon after, or
        // the system stops the app.
        context.startForegroundService(new Intent(context, StepCounterServiceOval.class));
        Log.d("StepCounterWidget2R", "Starting step counter service");
    }

    // Checks every step counter widget provider before stopping the shared service
    public static void stopServiceIfNoWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // Check ALL widget providers to see if any are still active
        ComponentName oval1 = new ComponentName(context, StepCounterWidgetR.class);
        ComponentName oval2 = new ComponentName(context, StepCounterOvalR.class);
        ComponentName square = new ComponentName(context, StepCounterWidget2R.class);
        ComponentName orange = new ComponentName(context, StepCounterWidget3R.class);

        ComponentName nt1 = new ComponentName(context, StepCounterWidget.class);
        ComponentName nt2 = new ComponentName(context, StepCounterWidget2.class);
        ComponentName nt3 = new ComponentName(context, StepCounterWidget3.class);
        ComponentName nt4 = new ComponentName(context, StepCounterWidget4.class);
        ComponentName nt5 = new ComponentName(context, StepCounterWidget5.class);

        // The service stays up while any of these arrays is non-empty. A null array counts as
        // empty.
        int[] widgetRIds = appWidgetManager.getAppWidgetIds(oval1);
        int[] ovalRIds = appWidgetManager.getAppWidgetIds(oval2);
        int[] widget2RIds = appWidgetManager.getAppWidgetIds(square);
        int[] widget3RIds = appWidgetManager.getAppWidgetIds(orange);

        int[] widget1Ids = appWidgetManager.getAppWidgetIds(nt1);
        int[] widget2Ids = appWidgetManager.getAppWidgetIds(nt2);
        int[] widget3Ids = appWidgetManager.getAppWidgetIds(nt3);
        int[] widget4Ids = appWidgetManager.getAppWidgetIds(nt4);
        int[] widget5Ids = appWidgetManager.getAppWidgetIds(nt5);

        // Check that we actually got valid arrays before checking lengths
        boolean hasOvalWidgets = (widgetRIds != null && widgetRIds.length > 0) || (ovalRIds != null && ovalRIds.length > 0);
        boolean hasSquareWidgets = (widget2RIds != null && widget2RIds.length > 0);
        boolean hasOrangeWidgets = (widget3RIds != null && widget3RIds.length > 0);
        boolean hasNT1Widgets = (widget1Ids != null && widget1Ids.length > 0);
        boolean hasNT2Widgets = (widget2Ids != null && widget2Ids.length > 0);
        boolean hasNT3Widgets = (widget3Ids != null && widget3Ids.length > 0);
        boolean hasNT4Widgets = (widget4Ids != null && widget4Ids.length > 0);
        boolean hasNT5Widgets = (widget5Ids != null && widget5Ids.length > 0);

        // If no widgets of ANY type remain, stop the service
        if (!hasOvalWidgets && !hasSquareWidgets && !hasOrangeWidgets &&
            !hasNT1Widgets && !hasNT2Widgets && !hasNT3Widgets && !hasNT4Widgets && !hasNT5Widgets) {
            // stopService stops the service whatever action the intent carries.
            Intent stepServiceIntent = new Intent(context, StepCounterServiceOval.class);
            stepServiceIntent.setAction("STOP_SERVICE");
            context.stopService(stepServiceIntent);
            Log.d("StepCounterWidget2R", "All widgets of both types removed, stopping service");
        }
    }

    /**
     * Rebuilds one instance. The step count comes from "StepDataTestR"/"stepstestR", the same
     * source StepCounterWidget2 uses. When options is null, only the base layout is pushed.
     */
    public static void updateWidgetView(Context context, AppWidgetManager appWidgetManager,
                                         int appWidgetId, Bundle options) {
        int stepCount = context.getSharedPreferences("StepDataTestR", Context.MODE_PRIVATE)
                .getInt("stepstestR", 0);
        RemoteViews views;
        boolean isUnlicensed = false;
        SharedPreferences sharedPreferences;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
        // These target keys use the "_2r" suffix, so this widget's target is stored apart from
        // StepCounterWidget2's "_2" target.
        boolean targetEnabled = sharedPreferences.getBoolean("target_enabled_2r", false);
        int targetSteps = sharedPreferences.getInt("target_steps_2r", 10000);

        // First check if widget is licensed
        boolean isLicensed = sharedPreferences.getBoolean(StepCounterWidget2R.class.getSimpleName(), false);

        if (!isLicensed) {
            // Show unlicensed layout for unlicensed widgets
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            // Add click listener to open Play Store
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            // Request code 0 is shared by all unlicensed instances. They all carry the same store
            // intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else {
            // Widget is licensed, check for material you setting
            if (sharedPreferences.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.step_counter_widget2_r_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.step_counter_widget2_r);
            }
        }

        int width = 0;
        if (options != null) {
            // Despite the names, these are the widget's minimum width and height. Example: minimum
            // width 250 and height 180 gives a side of 180. A height of 120, below the 145
            // default, gives min(250, 200) = 200.
            int maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            width = Math.min(maxWidth, maxHeight);
            if (maxHeight < minHeightThreshold) {
                width = Math.min(maxWidth, maxWidthForScaling);
            }

            // All sizes below are fractions of this side length in dp.
            float SCALE_FACTOR = width;

            // The stored value is a percentage of the side, defaulting to 0. Example: 10 with a
            // side of 180 gives 18 dp top and bottom margins on the container. Float division
            // keeps fractional percentages of the side.
            float widget1Margindp = sharedPreferences.getInt("widget1_margin_scale", 0);
            float widget1margin = widget1Margindp/100;
            float widget1Margin = widget1margin * SCALE_FACTOR;

            // Apply dynamic margin to widget container
            views.setViewLayoutMargin(R.id.widget_container,
                    RemoteViews.MARGIN_TOP, widget1Margin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_container,
                    RemoteViews.MARGIN_BOTTOM, widget1Margin, TypedValue.COMPLEX_UNIT_DIP);
            // Only the foot image is sized to the side here. The container's own width and height
            // are left to the layout.
            views.setViewLayoutHeight(R.id.foot, SCALE_FACTOR, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.foot, SCALE_FACTOR, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.stepCountText, RemoteViews.MARGIN_START,
                    SCALE_FACTOR * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.stepCountText, RemoteViews.MARGIN_BOTTOM,
                    SCALE_FACTOR * 0.105f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.stepCountLabel, RemoteViews.MARGIN_START,
                    SCALE_FACTOR * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.stepCountLabel, RemoteViews.MARGIN_BOTTOM,
                    SCALE_FACTOR * 0.01f, TypedValue.COMPLEX_UNIT_DIP);

            boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION)
                    == PackageManager.PERMISSION_GRANTED;

            if (hasPermission) {
                NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
                String stepsText;
                int progress;

                if (targetEnabled) {
                    // Progress is measured against the user's target; only the step count is shown
                    stepsText = formatter.format(stepCount);
                    String targetText = formatter.format(targetSteps);
                    // Integer percentage, truncated. Example: 3,500 of 10,000 gives 35.
                    progress = (stepCount * 100) / targetSteps;
                } else {
                    // Show only step count when target is disabled
                    stepsText = formatter.format(stepCount);
                    // Example: 3,500 of the 7,000 default gives 50.
                    progress = (stepCount * 100) / TARGET_STEPS;
                }

                // Text size is 11.8% of the side for the number and 6% for the label. Example: a
                // side of 180 gives about 21.2 and 10.8.
                Bitmap digitBitmap = TextBitmapCreator.createTextBitmap(
                        context, stepsText, SCALE_FACTOR * 0.118f, 4, 3, isUnlicensed);
                Bitmap textBitmap = TextBitmapCreator.createTextBitmap(
                        context, "TOTAL STEPS TODAY", SCALE_FACTOR * 0.06f, 26, 3, isUnlicensed);

                views.setImageViewBitmap(R.id.stepCountText, digitBitmap);
                views.setImageViewBitmap(R.id.stepCountLabel, textBitmap);
                views.setProgressBar(R.id.progressBar, 100, progress, false);
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
            } else {
                String permissionText = "Tap to grant permission";
                Bitmap digitBitmap = TextBitmapCreator.createTextBitmap(
                        context, permissionText, SCALE_FACTOR * 0.06f, 15, 17, isUnlicensed);
                views.setImageViewBitmap(R.id.stepCountText, digitBitmap);
                // Progress is cleared so the bar does not keep an earlier value while permission
                // is missing.
                views.setProgressBar(R.id.progressBar, 100, 0, false);
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
            }

            // Without permission, a tap routes to MainActivity with extras asking it to request
            // ACTIVITY_RECOGNITION. Otherwise it opens this widget's settings.
            Intent clickIntent;
            if (!hasPermission) {
                clickIntent = new Intent(context, MainActivity.class);
                clickIntent.putExtra("request_permission", true);
                clickIntent.putExtra("permission_type", "ACTIVITY_RECOGNITION");
                clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                clickIntent = new Intent(context, StepSettingsActivity2R.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            }
            // appWidgetId as the request code gives each instance its own PendingIntent.
            // FLAG_UPDATE_CURRENT refreshes the extras when the target activity changes.
            views.setOnClickPendingIntent(R.id.widget_container,
                    PendingIntent.getActivity(context, appWidgetId, clickIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ensure service is running when widget is updated (placed on screen)
        ensureStepServiceRunning(context);
        // Also keeps ThemeCheckerService running for this provider.
        ServiceHelper.startServiceIfNotStarted(context, StepCounterWidget2R.class, ThemeCheckerService.class);

        // Each instance is sized from its own current options.
        for (int appWidgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidgetView(context, appWidgetManager, appWidgetId, newOptions);
        }
    }

    /**
     * Runs after instances are removed. The shared service is stopped only if no step counter
     * provider has an instance left.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Stop service when widget is removed from screen
        stopServiceIfNoWidgets(context);
    }

    /**
     * Runs when this provider's last instance is gone. Other providers may remain, so the alarm is
     * only cancelled after checking all nine.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);

        // When ALL widgets are removed, delete alarm and clean up
        stopServiceIfNoWidgets(context);

        // Check if any widgets remain (any type, all prefixes)
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        boolean hasAnyWidgets = false;

        ComponentName[] allWidgets = {
            new ComponentName(context, StepCounterWidget.class),
            new ComponentName(context, StepCounterWidgetR.class),
            new ComponentName(context, StepCounterWidget2R.class),
            new ComponentName(context, StepCounterWidget3R.class),
            new ComponentName(context, StepCounterWidget2.class),
            new ComponentName(context, StepCounterWidget3.class),
            new ComponentName(context, StepCounterWidget4.class),
            new ComponentName(context, StepCounterWidget5.class),
            new ComponentName(context, StepCounterOvalR.class)
        };

        // A provider whose lookup throws is logged and counted as empty. The loop stops at the
        // first provider that still has instances.
        for (ComponentName widget : allWidgets) {
            try {
                int[] ids = appWidgetManager.getAppWidgetIds(widget);
                if (ids != null && ids.length > 0) {
                    hasAnyWidgets = true;
                    break;
                }
            } catch (Exception e) {
                Log.w("StepCounterWidget2R", "Error checking: " + e.getMessage());
            }
        }

        if (!hasAnyWidgets) {
            MidnightResetReceiver.cancelMidnightAlarm(context);
            Log.d("StepCounterWidget2R", "All widgets removed, alarm cancelled");
        }
    }

    /**
     * On an update broadcast, every instance of this provider is refreshed, not only the ids
     * listed in the intent.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, StepCounterWidget2R.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidgetView(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    /**
     * A resize changes the side length, so the full view is rebuilt from the new options.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgetView(context, appWidgetManager, appWidgetId, newOptions);
    }
}
