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
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.MainActivity;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.StepSettingsActivity4;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.services.MidnightResetReceiver;
import com.renroza.nothing.widgetspro.services.StepCounterServiceOval;

import androidx.core.content.ContextCompat;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Home-screen widget provider that draws today's step count as a ring sized to the widget, and
 * starts or stops the shared step counter service as widgets of any step counter provider come and
 * go.
 */
public class StepCounterWidget4 extends AppWidgetProvider {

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
            Log.d("StepCounterWidget4", "Starting step counter service");

        } else {
            Log.d("StepCounterWidget4", "Step counter service already running");
        }
    }


    /**
     * Rebuilds the whole widget from stored state. With null options only the layout choice is
     * pushed, so no sizing, text, progress or click target on the container is set.
     */
    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        int stepsToday;
        SharedPreferences sharedPreferences = context.getSharedPreferences("StepDataTestR",
                Context.MODE_PRIVATE);
        // Reads the same store and key as the other step widgets, so every variant shows one
        // shared count; it is 0 until something writes it.
        stepsToday = sharedPreferences.getInt("stepstestR", 0);

        // Get thresholds for determining if widget can grow
        SharedPreferences widgetPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = widgetPrefs.getInt("widget_min_height_threshold", 145); // Default threshold
        int maxWidthForScaling = widgetPrefs.getInt("widget_max_width_for_scaling", 200);

        boolean target = widgetPrefs.getBoolean("target_enabled_4", false);
        int targetSteps = widgetPrefs.getInt("target_steps_4", 10000);

        RemoteViews views;

        // The flag keyed by this class name selects the real layout; when it is unset the widget
        // shows the store-listing layout in its place.
        if (!PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("StepCounterWidget4", false)) {

            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            // Tapping the unlicensed layout opens the store listing
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(android.net.Uri.parse("market://details?id=" + context.getPackageName()));
            // Request code 0 is shared by every widget, so all unlicensed widgets reuse one
            // PendingIntent; that works because the intent carries no per-widget data.
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        } else if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.step_counter_widget4_you);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.step_counter_widget4);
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
            // Make the widget container match the smallest dimension
            views.setViewLayoutHeight(R.id.widget_container,
                    size, TypedValue.COMPLEX_UNIT_DIP);
            // Width and height are set to the same value so the container stays square, which the
            // ring and the rotated views rely on.
            views.setViewLayoutWidth(R.id.widget_container,
                    size, TypedValue.COMPLEX_UNIT_DIP);

            float containerSize = size;
            views.setViewLayoutWidth(R.id.phone, containerSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.phone, containerSize, TypedValue.COMPLEX_UNIT_DIP);

            float paddingFactor = 0.15f; // Percent padding
            // Margin is 15% of the side on each edge, so a 160 dp widget gets 24 dp around the
            // count text.
            float paddingSize = containerSize * paddingFactor;
            views.setViewLayoutMargin(R.id.stepCountText,
                    RemoteViews.MARGIN_LEFT, paddingSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.stepCountText,
                    RemoteViews.MARGIN_TOP, paddingSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.stepCountText,
                    RemoteViews.MARGIN_RIGHT, paddingSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.stepCountText,
                    RemoteViews.MARGIN_BOTTOM, paddingSize, TypedValue.COMPLEX_UNIT_DIP);

            // The ring, its rounded overlay and the rotating marker share one size so they stay
            // lined up; 160 dp gives 118.4 dp.
            float progressSize = containerSize * 0.74f;
            views.setViewLayoutHeight(R.id.circularProgressBar,  progressSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.circularProgressBar, progressSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.rounded_this1,  progressSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.rounded_this1, progressSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.rotate_this,  progressSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.rotate_this, progressSize, TypedValue.COMPLEX_UNIT_DIP);

            // Checked on every refresh, so granting the permission later switches the widget to
            // the progress view on its next update.
            boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;

            if (hasPermission) {
                // Permission granted - show progress
                NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);

                String stepsText;
                int progress;

                if (target) {
                    stepsText = formatter.format(stepsToday);
                    formatter.format(targetSteps);
                    // A target of 0 would throw ArithmeticException here. The product is also done
                    // in int, so above about 21.4 million steps it overflows, and past the target
                    // the value goes over 100. For example, 4200 steps against 10000 gives 42.
                    progress = (stepsToday * 100) / targetSteps;
                } else {
                    stepsText = formatter.format(stepsToday);
                    // With no target the ring is measured against 7000 steps: 3500 steps gives 50.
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

                // Progress is a whole percent turned into degrees, so 42 gives 151.2; a value over
                // 100 turns the marker past a full turn.
                views.setFloat(R.id.rotate_this, "setRotation",
                        (progress / 100.0f) * 360f);
                views.setProgressBar(R.id.circularProgressBar, 100, progress, false);
                views.setViewVisibility(R.id.show_if_permission_not_granted, View.GONE);

            } else {
                // Permission not granted - show clickable message
                views.setImageViewBitmap(R.id.stepCountText,
                        TextBitmapCreator.createTextBitmap(context, "Tap to grant permission",
                                size * 0.06f, 15, 17, false));
                // This writes to progressBar, not circularProgressBar, so a ring left over from an
                // earlier granted state is not reset by this branch.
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
                // CLEAR_TASK removes any existing app task, so the permission prompt opens from a
                // fresh start.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                intent = new Intent(context, StepSettingsActivity4.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            }

            // The widget id is used as the request code so each widget keeps its own
            // PendingIntent; FLAG_UPDATE_CURRENT replaces its intent when permission state
            // changes.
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
        // Resizing redraws at once using the new bounds, without waiting for a periodic update.
        updateWidgetViews(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Ensures the shared service is running each time the system updates this widget, then redraws
     * each id with its own stored options.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start the background service to keep step counter running
        startStepCounterServiceIfNotRunning(context);
        // Start the centralized theme checker service
        ServiceHelper.startServiceIfNotStarted(context, StepCounterWidget4.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            // Get options for this specific widget
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidgetViews(context, appWidgetManager, appWidgetId, options);
        }
    }


    /**
     * Stops the shared service only when no widget of any of the nine step counter providers is
     * left, because they all read the same service's data.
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
            // The service is stopped by stopService, so the STOP_SERVICE action is not delivered
            // to onStartCommand.
            context.stopService(stopIntent);
            Log.d("StepCounterWidget4", "All widgets of both types removed, stopping service");

        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        startStepCounterServiceIfNotRunning(context);

        // Schedule centralized midnight reset alarm
        MidnightResetReceiver.scheduleMidnightAlarm(context);
        Log.d("StepCounterWidget4", "Widget enabled, centralized alarm scheduled");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // onDisabled runs after the last widget of this provider is removed. Widgets of other
        // providers can still exist, so both the service stop and the alarm cancel check all
        // providers first.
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
                Log.w("StepCounterWidget4", "Error checking: " + e.getMessage());
            }
        }
        if (!anyWidgetExists) {
            MidnightResetReceiver.cancelMidnightAlarm(context);
            Log.d("StepCounterWidget4", "All widgets removed, alarm cancelled");
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Runs on every removal, not only the last, so the service stops as soon as the final step
        // widget of any kind is gone.
        stopStepCounterServiceIfNoWidgets(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        String action = intent.getAction();
        // Refreshes every instance of this provider on any update broadcast, including ones that
        // name no widget ids. Because super.onReceive already dispatched to onUpdate, a normal
        // update draws each widget twice.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            Class<?> widgetClass = StepCounterWidget4.class;
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, widgetClass));

            for (int appWidgetId : appWidgetIds) {
                // Get options for this specific widget
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidgetViews(context, appWidgetManager, appWidgetId, options);
            }

        }
    }
}
