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
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.MainActivity;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.StepSettingsActivity5;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.services.MidnightResetReceiver;
import com.renroza.nothing.widgetspro.services.StepCounterServiceOval;

import androidx.core.content.ContextCompat;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Second size variant of the step ring widget. It uses the same shared service and counters as the
 * others, with its own target settings and layouts, and it does not resize any views.
 */
public class StepCounterWidget5 extends AppWidgetProvider {

    private static final int COLOR_NEUTRAL_BLACK = Color.parseColor("#f5ca00");


    public static void startStepCounterServiceIfNotRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isServiceRunning = false;

        // Check if service is already running
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (StepCounterServiceOval.class.getName().equals(service.service.getClassName())) {
                isServiceRunning = true;
                break;
            }
        }

        // Only start service if it's not already running
        if (!isServiceRunning) {
            Intent intent = new Intent(context, StepCounterServiceOval.class);
            context.startForegroundService(intent);
            Log.d("StepCounterWidget5", "Starting step counter service");

        } else {
            Log.d("StepCounterWidget5", "Step counter service already running");
        }
    }


    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        int stepsToday;
        SharedPreferences sharedPreferences = context.getSharedPreferences("StepDataTestR",
                Context.MODE_PRIVATE);
        // Shares the count with every step widget variant; the value is 0 when nothing has been
        // stored yet.
        stepsToday = sharedPreferences.getInt("stepstestR", 0);

        // Get thresholds for determining if widget can grow
        SharedPreferences widgetPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = widgetPrefs.getInt("widget_min_height_threshold", 145); // Default threshold
        int maxWidthForScaling = widgetPrefs.getInt("widget_max_width_for_scaling", 200);

        // Target keys end in _5 so this widget's goal is kept apart from the other variants.
        boolean target = widgetPrefs.getBoolean("target_enabled_5", false);
        int targetSteps = widgetPrefs.getInt("target_steps_5", 10000);

        RemoteViews views;

        // Shows the store-listing layout unless the flag named after this class is set.
        if (!PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("StepCounterWidget5", false)) {

            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            // Tapping the unlicensed layout opens the store listing
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(android.net.Uri.parse("market://details?id=" + context.getPackageName()));
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        } else if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.step_counter_widget5_you);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.step_counter_widget5);
        }

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Use the smaller of width and height (to maintain square aspect ratio)
            int size;

            // Check if the widget has been constrained
            if (minHeight < minHeightThreshold) {
                // If height is small, the widget is constrained, so use width instead
                size = Math.min(minWidth, maxWidthForScaling);
            } else {
                // If height is normal, use smaller of width/height
                size = Math.min(minWidth, minHeight);
            }

            // Rechecked on every redraw, so a permission granted later shows up on the next
            // update.
            boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;

            if (hasPermission) {
                // Permission granted - show progress
                NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);

                String stepsText;
                int progress;

                if (target) {
                    stepsText = formatter.format(stepsToday);
                    formatter.format(targetSteps);
                    // A target of 0 throws ArithmeticException. Going past the target gives more
                    // than 100, for example 15000 of 10000 gives 150.
                    progress = (stepsToday * 100) / targetSteps;
                } else {
                    stepsText = formatter.format(stepsToday);
                    // The default goal is 7000 steps, so 7000 steps fills the ring.
                    progress = (stepsToday * 100) / 7000;
                }

                // Calculate the size of the text based on widget size
                float sizeFactor = size * 0.075f;

                views.setImageViewBitmap(R.id.stepCountText,
                        TextBitmapCreator.createTextBitmap(context, stepsText, sizeFactor, // Main text size
                                4, 3, false));

                views.setImageViewBitmap(R.id.stepCountLabel,
                        TextBitmapCreator.createTextBitmap(context, "Total Steps Today",
                                size * 0.077f, 26, 1, false));

                // Percent is mapped to degrees, so 25 gives 90 degrees.
                views.setFloat(R.id.rotate_this, "setRotation",
                        (progress / 100.0f) * 360f);
                views.setProgressBar(R.id.circularProgressBar, 100, progress, false);
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);

            } else {
                // Permission not granted - show clickable message
                views.setImageViewBitmap(R.id.stepCountText,
                        TextBitmapCreator.createTextBitmap(context, "Tap to grant permission",
                                size * 0.06f, 15, 17, false));
                // This targets progressBar, so a ring that was drawn earlier stays as it was in
                // this branch.
                views.setProgressBar(R.id.progressBar, 100,  0, false);
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.VISIBLE);
            }

            // Set different click actions based on permission status
            Intent intent;
            if (!hasPermission) {
                intent = new Intent(context, MainActivity.class);
                // Add extra to indicate permission request
                intent.putExtra("request_permission", true);
                intent.putExtra("permission_type", "ACTIVITY_RECOGNITION");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                intent = new Intent(context, StepSettingsActivity5.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            }

            // The widget id is used as the request code so each widget's tap action stays
            // separate.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    appWidgetId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgetViews(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start the background service to keep step counter running
        startStepCounterServiceIfNotRunning(context);
        // Start the centralized theme checker service
        ServiceHelper.startServiceIfNotStarted(context, StepCounterWidget5.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            // Get options for this specific widget
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidgetViews(context, appWidgetManager, appWidgetId, options);
        }
    }


    /**
     * Stops the shared service only when all nine step providers have no widgets left.
     */
    public static void stopStepCounterServiceIfNoWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // Get all widget IDs
        ComponentName widgetRComponent = new ComponentName(context, StepCounterWidgetR.class);
        ComponentName ovalRComponent = new ComponentName(context, StepCounterOvalR.class);
        ComponentName widget2RComponent = new ComponentName(context, StepCounterWidget2R.class);
        ComponentName widget3RComponent = new ComponentName(context, StepCounterWidget3R.class);
        ComponentName widgetComponent = new ComponentName(context, StepCounterWidget.class);
        ComponentName widget2Component = new ComponentName(context, StepCounterWidget2.class);
        ComponentName widget3Component = new ComponentName(context, StepCounterWidget3.class);
        ComponentName widget4Component = new ComponentName(context, StepCounterWidget4.class);
        ComponentName widget5Component = new ComponentName(context, StepCounterWidget5.class);

        int[] widgetRIds = appWidgetManager.getAppWidgetIds(widgetRComponent);
        int[] ovalRIds = appWidgetManager.getAppWidgetIds(ovalRComponent);
        int[] widget2RIds = appWidgetManager.getAppWidgetIds(widget2RComponent);
        int[] widget3RIds = appWidgetManager.getAppWidgetIds(widget3RComponent);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);
        int[] widget2Ids = appWidgetManager.getAppWidgetIds(widget2Component);
        int[] widget3Ids = appWidgetManager.getAppWidgetIds(widget3Component);
        int[] widget4Ids = appWidgetManager.getAppWidgetIds(widget4Component);
        int[] widget5Ids = appWidgetManager.getAppWidgetIds(widget5Component);

        // If no step counter widgets of any type remain, stop the service
        if ((widgetRIds == null || widgetRIds.length == 0)
                && (ovalRIds == null || ovalRIds.length == 0)
                && (widget3RIds == null || widget3RIds.length == 0)
                && (widgetIds == null || widgetIds.length == 0)
                && (widget2Ids == null || widget2Ids.length == 0)
                && (widget3Ids == null || widget3Ids.length == 0)
                && (widget4Ids == null || widget4Ids.length == 0)
                && (widget5Ids == null || widget5Ids.length == 0)
                && (widget2RIds == null || widget2RIds.length == 0)) {

            Intent stopIntent = new Intent(context, StepCounterServiceOval.class);
            stopIntent.setAction("STOP_SERVICE");
            context.stopService(stopIntent);
            Log.d("StepCounterWidget5", "All widgets of both types removed, stopping service");

        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        startStepCounterServiceIfNotRunning(context);

        // Schedule centralized midnight reset alarm
        MidnightResetReceiver.scheduleMidnightAlarm(context);
        Log.d("StepCounterWidget5", "Widget enabled, centralized alarm scheduled");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Alarm cancelling, like service stopping, waits until every step provider has no widgets
        // left.
        stopStepCounterServiceIfNoWidgets(context);

        // Check if ALL widgets across ALL step counter providers are removed
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // Check all step counter variants
        ComponentName[] allProviders = {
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
        for (ComponentName provider : allProviders) {
            try {
                int[] widgets = appWidgetManager.getAppWidgetIds(provider);
                if (widgets != null && widgets.length > 0) {
                    anyWidgetExists = true;
                    break;
                }
            } catch (Exception e) {
                Log.w("StepCounterWidget5", "Error checking: " + e.getMessage());
            }
        }
        if (!anyWidgetExists) {
            MidnightResetReceiver.cancelMidnightAlarm(context);
            Log.d("StepCounterWidget5", "All widgets removed, alarm cancelled");
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        stopStepCounterServiceIfNoWidgets(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        String action = intent.getAction();
        // Redraws all instances on every update broadcast. super.onReceive has already run
        // onUpdate for the same broadcast, so each widget is drawn twice.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            Class<?> widgetClass = StepCounterWidget5.class;
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, widgetClass));

            for (int appWidgetId : appWidgetIds) {
                // Get options for this specific widget
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidgetViews(context, appWidgetManager, appWidgetId, options);
            }

        }
    }
}
