package com.renroza.nothing.widgetspro.componants.pedometer;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import com.renroza.nothing.widgetspro.MainActivity;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.StepSettingsActivity3;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.services.MidnightResetReceiver;
import com.renroza.nothing.widgetspro.services.StepCounterServiceOval;

import androidx.core.content.ContextCompat;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * App widget provider for the step counter. It draws the ring and the step count from stored data
 * and shares one foreground counting service and one midnight alarm with the other step counter
 * widget providers.
 */
public class StepCounterWidget3 extends AppWidgetProvider {
    private static final int DEFAULT_MIN_HEIGHT_THRESHOLD = 145;
    private static final int DEFAULT_MAX_WIDTH = 200;
    private static final int DEFAULT_TARGET_STEPS = 7000;

    static {
        Color.parseColor("#f5ca00");
    }

    /**
     * Rebuilds the whole RemoteViews for one widget and pushes it, so every call must set every
     * view again. If options is null, the layout is pushed with no sizing, text or click handler
     * on widget_container.
     */
    @SuppressLint("RemoteViewLayout")
    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // Load step count from SharedPreferences
        SharedPreferences prefs = context.getSharedPreferences("StepDataTestR", Context.MODE_PRIVATE);
        // This store and key are shared with StepCounterWidget3R, so both widgets always show the
        // same count.
        int stepCount = prefs.getInt("stepstestR", 0);

        // Load settings from SharedPreferences
        SharedPreferences settingsPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = settingsPrefs.getInt("widget_min_height_threshold", DEFAULT_MIN_HEIGHT_THRESHOLD);
        int maxWidthForScaling = settingsPrefs.getInt("widget_max_width_for_scaling", DEFAULT_MAX_WIDTH);

        // Load target step settings
        boolean targetEnabled = settingsPrefs.getBoolean("target_enabled_3", false);
        // Step target keys carry the "_3" suffix, so this widget's target is kept apart from the
        // other widget types.
        int targetSteps = settingsPrefs.getInt("target_steps_3", 10000);

        RemoteViews views;
        // Without the flag stored under this class name, the widget shows only the locked layout,
        // and a tap opens the store page for this package.
        boolean isPro = settingsPrefs.getBoolean("StepCounterWidget3", false);
        if (!isPro) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=" + context.getPackageName() + ""));
            // Request code 0 is shared by every locked widget. With FLAG_UPDATE_CURRENT they all
            // point at the same market PendingIntent, which is fine because its target never
            // differs.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else {
            boolean materialYou = settingsPrefs.getBoolean("material_you", false);

            if (materialYou){
                views = new RemoteViews(context.getPackageName(), R.layout.step_counter_widget3_r_you);
            }else {
                views = new RemoteViews(context.getPackageName(), R.layout.step_counter_widget3_r);
            }
        }

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Short widgets scale by width capped at maxWidthForScaling, and others by their
            // smaller side. For example, 250x120 dp with the threshold at 145 gives min(250, 200)
            // = 200. A 180x160 widget gives 160.
            int sizeForScaling = (minHeight < minHeightThreshold) ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);

            views.setViewLayoutHeight(R.id.widget_container, sizeForScaling, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, sizeForScaling, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.bat_bg, sizeForScaling, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.bat_bg, sizeForScaling, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.phone, sizeForScaling, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.phone, sizeForScaling, TypedValue.COMPLEX_UNIT_DIP);

            // All child sizes below are fractions of sizeForScaling, so the layout keeps its
            // proportions as the widget is resized.
            views.setViewLayoutMargin(R.id.stepCountText, RemoteViews.MARGIN_BOTTOM, sizeForScaling * 0.001f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.stepCountLabel, RemoteViews.MARGIN_TOP, sizeForScaling * 0.01f, TypedValue.COMPLEX_UNIT_DIP);


            // The progress ring and the rotating marker must stay the same size (0.48 of the
            // scale) so the marker lines up with the ring.
            views.setViewLayoutHeight(R.id.circularProgressBar, sizeForScaling * 0.48f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.circularProgressBar, sizeForScaling * 0.48f, TypedValue.COMPLEX_UNIT_DIP);



            views.setViewLayoutHeight(R.id.rotate_this, sizeForScaling * 0.48f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.rotate_this, sizeForScaling * 0.48f, TypedValue.COMPLEX_UNIT_DIP);





            boolean hasPermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;

            if (hasPermission)

            {

                // Format step count with comma
                NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
                String formattedStepCount;
                String formattedTargetSteps;

                int progress;

                // progress is a whole-number percent from integer division, and it is not clamped.
                // For example, 3500 of 7000 gives 50, and 14000 of 7000 gives 200.
                if (targetEnabled) {
                    formattedStepCount = numberFormat.format(stepCount);
                    formattedTargetSteps = numberFormat.format(targetSteps);
                    progress = (stepCount * 100) / targetSteps;
                } else {
                    formattedStepCount = numberFormat.format(stepCount);
                    progress = (stepCount * 100) / DEFAULT_TARGET_STEPS;
                }

                views.setImageViewBitmap(R.id.stepCountText, TextBitmapCreator.createTextBitmap(context, formattedStepCount, sizeForScaling * 0.108f, 26, 3, false));
                views.setImageViewBitmap(R.id.stepCountLabel, TextBitmapCreator.createTextBitmap(context, "Total Steps Today", sizeForScaling * 0.077f, 26, 1, false));
                // Maps the percent to degrees, so 50 gives 180 degrees. Values above 100 wrap past
                // a full turn.
                views.setFloat(R.id.rotate_this, "setRotation", (progress / 100f) * 360f);

                views.setProgressBar(R.id.circularProgressBar, 100, progress, false);
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);
            } else

            {

                views.setImageViewBitmap(R.id.stepCountText, TextBitmapCreator.createTextBitmap(context, "Tap to grant permission", sizeForScaling * 0.06f, 15, 17, false));

                // This sets progressBar, not circularProgressBar, so the ring keeps whatever
                // progress the layout defines.
                views.setProgressBar(R.id.progressBar, 100, 0, false);
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
            }

            // Create intent for clicking the widget

            Intent intent;
            // A tap asks for the permission through MainActivity while it is missing. Once
            // granted, a tap opens this widget's settings screen instead.
            if (!hasPermission) {

                intent = new Intent(context, MainActivity.class);
                intent.putExtra("request_permission", true);
                intent.putExtra("permission_type", "ACTIVITY_RECOGNITION");
                // CLEAR_TASK drops any existing task so MainActivity starts fresh and reads the
                // permission extras.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            } else {

                intent = new Intent(context, StepSettingsActivity3.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            }
            // Using appWidgetId as the request code keeps one PendingIntent per widget. Without
            // it, FLAG_UPDATE_CURRENT would let the last widget's intent replace the others.
            PendingIntent mainPendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_container, mainPendingIntent);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ensures the counting service runs before the views read its stored count.
        startStepCounterService(context);
        com.renroza.nothing.widgetspro.helper.ServiceHelper.startServiceIfNotStarted(context, StepCounterWidget3.class, com.renroza.nothing.widgetspro.helper.ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidgetViews(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Rebuilds with the new size bundle so the scaling follows a resize right away.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgetViews(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Starts the shared counting service only if it is not already running. The platform reports
     * only this app's own services here, which is enough for the check.
     */
    public static void startStepCounterService(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (StepCounterServiceOval.class.getName().equals(service.service.getClassName())) {
                Log.d("StepCounterWidget3", "Step counter service already running");
                return;
            }
        }
        Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);
        context.startForegroundService(serviceIntent);
        Log.d("StepCounterWidget3", "Starting step counter service");
    }

    /**
     * Stops the shared service only when no step widget of any of the nine provider types is
     * placed. A new step widget type must be added both here and in onDisabled.
     */
    public static void stopStepCounterServiceIfUnused(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        
        // Check every step counter widget type before stopping the service
        int[] rectWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, StepCounterWidgetR.class));
        int[] ovalWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, StepCounterOvalR.class));

        int[] widget2RIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, StepCounterWidget2R.class));

        int[] widget3RIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, StepCounterWidget3R.class));
        int[] widget1Ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, StepCounterWidget.class));
        int[] widget2Ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, StepCounterWidget2.class));
        int[] widget3Ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, StepCounterWidget3.class));
        int[] widget4Ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, StepCounterWidget4.class));
        int[] widget5Ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, StepCounterWidget5.class));
        if ((rectWidgetIds == null || rectWidgetIds.length == 0) && 
            (ovalWidgetIds == null || ovalWidgetIds.length == 0) && (widget3RIds == null || widget3RIds.length == 0) && (widget1Ids == null || widget1Ids.length == 0) && (widget2Ids == null || widget2Ids.length == 0) && (widget3Ids == null || widget3Ids.length == 0) && (widget4Ids == null || widget4Ids.length == 0) && (widget5Ids == null || widget5Ids.length == 0) && (widget2RIds == null || widget2RIds.length == 0)) {
            
            Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);
            serviceIntent.setAction("STOP_SERVICE");
            context.stopService(serviceIntent);
            Log.d("StepCounterWidget3", "All widgets of both types removed, stopping service");
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        stopStepCounterServiceIfUnused(context);
        
        // Check if ALL widget types are removed before cancelling alarm
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The same nine providers as in stopStepCounterServiceIfUnused. The midnight alarm is
        // shared, so removing one type must not cancel it while another type is still placed.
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
        
        boolean anyWidgetExists = false;
        for (ComponentName widget : allWidgets) {
            try {
                int[] widgetIds = appWidgetManager.getAppWidgetIds(widget);
                if (widgetIds != null && widgetIds.length > 0) {
                    anyWidgetExists = true;
                    break;
                }
            } catch (Exception e) {
                Log.w("StepCounterWidget3", "Error checking: " + e.getMessage());
            }
        }
        
        if (!anyWidgetExists) {
            MidnightResetReceiver.cancelMidnightAlarm(context);
            Log.d("StepCounterWidget3", "All widgets removed, alarm cancelled");
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        startStepCounterService(context);
        
        // Schedule the centralized alarm for midnight reset
        MidnightResetReceiver.scheduleMidnightAlarm(context);
        Log.d("StepCounterWidget3", "Widget enabled, centralized alarm scheduled");
    }

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        super.onReceive(context, intent);
        // super already sends this action to onUpdate for the IDs in the intent. This loop then
        // rebuilds every instance of this provider, even when the broadcast carries no IDs.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, StepCounterWidget3.class));
            for (int appWidgetId : appWidgetIds) {
                updateWidgetViews(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Run on every removal, not just the last, so the service stops as soon as no step widget
        // of any type remains.
        stopStepCounterServiceIfUnused(context);
    }
}
