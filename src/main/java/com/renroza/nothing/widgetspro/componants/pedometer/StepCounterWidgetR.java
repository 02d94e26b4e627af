package com.renroza.nothing.widgetspro.componants.pedometer;

import androidx.core.content.ContextCompat;

import helpers.PrefsHelper;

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
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.MainActivity;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.services.MidnightResetReceiver;
import com.renroza.nothing.widgetspro.services.StepCounterServiceOval;

import app.widget4.StepCounterOvalWidget;

import widgetids.WidgetUtils;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Variant of StepCounterWidget with the _r layouts and drawables. The image view is sized instead
 * of the background, and the gate flag is read under its own key, "StepCounterWidgetR".
 */
public class StepCounterWidgetR extends AppWidgetProvider {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The manual redraw covers this provider's ids, then super.onReceive dispatches the
        // framework callbacks, which can draw again through onUpdate.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            
            for (int id : WidgetUtils.getWidgetIds(mgr, context, StepCounterWidgetR.class)) {
                Bundle options = mgr.getAppWidgetOptions(id);
                updateWidget(context, mgr, id, options);
            }
        }
        super.onReceive(context, intent);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The service is started before drawing, so the step count in prefs keeps updating while
        // widgets exist.
        ensureServiceRunning(context);
        
        ServiceHelper.startServiceIfNotStarted(
            context, 
            StepCounterWidgetR.class,  // Specify this widget
            ThemeCheckerService.class       // Specify the service to start
        );
        
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                         int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // The midnight alarm is shared by every step widget type. Scheduling it again from each
        // provider relies on MidnightResetReceiver keeping a single alarm.
        ensureServiceRunning(context);
        
        // CENTRALIZED: Schedule single midnight alarm for all widget types
        MidnightResetReceiver.scheduleMidnightAlarm(context);
        Log.d("StepCounterWidget", "Widget enabled, centralized midnight alarm scheduled");
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The service check here looks at this class and StepCounterOvalR only. The alarm check
        // below looks at four providers.
        stopServiceIfNoWidgets(context);
        
        // CENTRALIZED: Only cancel midnight alarm if NO step widgets exist
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        boolean hasAnyStepWidgets = false;
        
        // Check regular and R widgets
        ComponentName[] regularWidgets = {
            new ComponentName(context, StepCounterWidget.class),
            new ComponentName(context, StepCounterWidgetR.class),
            new ComponentName(context, StepCounterOvalR.class)
        };
        
        // A provider whose lookup throws counts as empty, so the alarm can be cancelled after a
        // failed lookup.
        for (ComponentName widget : regularWidgets) {
            try {
                int[] ids = mgr.getAppWidgetIds(widget);
                if (ids != null && ids.length > 0) {
                    hasAnyStepWidgets = true;
                    break;
                }
            } catch (Exception e) {
                Log.w("StepCounterWidget", "Error checking widget: " + e.getMessage());
            }
        }
        
        // Check oval widgets
        if (!hasAnyStepWidgets) {
            try {
                ComponentName ovalWidget = new ComponentName(context, StepCounterOvalWidget.class);
                int[] ids = mgr.getAppWidgetIds(ovalWidget);
                if (ids != null && ids.length > 0) {
                    hasAnyStepWidgets = true;
                }
            } catch (Exception e) {
                // Treated as no oval widgets
            }
        }
        
        // Only cancel midnight alarm if no step widgets remain
        if (!hasAnyStepWidgets) {
            MidnightResetReceiver.cancelMidnightAlarm(context);
            Log.d("StepCounterWidget", "All widgets removed, midnight alarm cancelled");
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        stopServiceIfNoWidgets(context);
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle options) {
        SharedPreferences prefs = context.getSharedPreferences("StepDataTestR", Context.MODE_PRIVATE);
        int todayStepCount = prefs.getInt("stepstestR", 0);

        RemoteViews views;

        // Get widget configuration from centralized settings
        SharedPreferences themePrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = themePrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = themePrefs.getInt("widget_max_width_for_scaling", 200);
        boolean isTargetEnabled = themePrefs.getBoolean("target_enabled", false);
        int stepTarget = themePrefs.getInt("target_steps", 7000);

        // The gate flag is keyed by this class's simple name. When it is false, the trial-ended
        // layout is shown.
        boolean isTrialEnded = themePrefs.getBoolean("StepCounterWidgetR", false);

        if (!isTrialEnded) {
            views = new RemoteViews(context.getPackageName(), R.layout.activity_main_trial_ended);
            Intent nIntent = new Intent(Intent.ACTION_VIEW);
            // Request code 0 is fixed, so every widget instance shares one store PendingIntent.
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), nIntent);
            views.setOnClickPendingIntent(R.id.get_pro_button,
                    PendingIntent.getActivity(context, 0, nIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            boolean isDynamicEnabled = themePrefs.getBoolean("material_you", false);

            int layoutResId = isDynamicEnabled ? R.layout.activity_main_dynamic_r : R.layout.activity_main_r;
            views = new RemoteViews(context.getPackageName(), layoutResId);
        }

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Use configurable threshold from settings
            int dimension = (minHeight < minHeightThreshold) ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);

            // Integer division happens before Math.round, so row and column are truncated. For
            // example, 149/75 gives 1, and the round has no effect. These values are only logged.
            int row = Math.round(minHeight / 75);
            int column = Math.round(minWidth / 75);

            // size is at least 1. For example, dimension 200 gives 20 and dimension 5 gives 1.
            int size = Math.max(1, (int) (0.1f * dimension));

            Log.d("StepCounterWidget", "DIMENSION " + minHeight + "x" + minWidth);
            Log.d("StepCounterWidget", "ROW_COLUMN " + row + "x" + column);

            views.setViewLayoutMargin(R.id.step_text, RemoteViews.MARGIN_START, 0.07f * dimension, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.step_text, RemoteViews.MARGIN_BOTTOM, 0.113f * dimension, TypedValue.COMPLEX_UNIT_DIP);

            // Unlike StepCounterWidget, this variant makes the level image square at dimension dp.
            views.setViewLayoutWidth(R.id.steps_image, dimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.steps_image, dimension, TypedValue.COMPLEX_UNIT_DIP);
            // For dimension 200 this margin is 38 dp.
            views.setViewLayoutMargin(R.id.steps_image, RemoteViews.MARGIN_BOTTOM, 0.19f * dimension, TypedValue.COMPLEX_UNIT_DIP);

            views.setTextViewTextSize(R.id.steps_text, TypedValue.COMPLEX_UNIT_DIP, 0.071f * dimension);
            views.setViewLayoutMargin(R.id.steps_text, RemoteViews.MARGIN_START, 0.101f * dimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.steps_text, RemoteViews.MARGIN_BOTTOM, 0.083f * dimension, TypedValue.COMPLEX_UNIT_DIP);

            boolean isPermissionGranted = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;

            if (isPermissionGranted) {
                // Locale.US always gives comma grouping, such as 12,345, whatever the device
                // locale.
                NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);

                String displayText;
                String subtitleText;
                int imageLevel = 1; // Default level

                if (isTargetEnabled) {
                    String currentSteps = numberFormat.format(todayStepCount);
                    String targetSteps = numberFormat.format(stepTarget);
                    displayText = currentSteps + " / " + targetSteps;
                    subtitleText = "STEPS / TARGET";

                    // Map progress towards the target to levels 1-7
                    imageLevel = Math.max(1, Math.min(7, (int) Math.ceil((double) todayStepCount / stepTarget * 7.0)));
                } else {
                    displayText = numberFormat.format(todayStepCount);
                    subtitleText = "TOTAL STEPS TODAY";

                    // Fixed-level logic for non-target mode
                    if (todayStepCount >= 1000 && todayStepCount < 2000) {
                        imageLevel = 2;
                    } else if (todayStepCount >= 2000 && todayStepCount < 3000) {
                        imageLevel = 3;
                    } else if (todayStepCount >= 3000 && todayStepCount < 4000) {
                        imageLevel = 4;
                    } else if (todayStepCount >= 4000 && todayStepCount < 5000) {
                        imageLevel = 5;
                    } else if (todayStepCount >= 5000 && todayStepCount < 6000) {
                        imageLevel = 6;
                    } else if (todayStepCount >= 6000) {
                        imageLevel = 7;
                    }
                }

                float textSize = 0.119f * dimension;

                Bitmap bitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        displayText,
                        textSize,
                        4,
                        3,
                        false
                );

                views.setImageViewBitmap(R.id.step_text, bitmap);
                views.setTextViewText(R.id.steps_text, subtitleText);
                views.setViewVisibility(R.id.click_for_permission, View.GONE);

                // The drawable name uses the _r suffix. If there is no match, getIdentifier
                // returns 0.
                int imageResId = context.getResources().getIdentifier(
                        PrefsHelper.buildDrawableName(imageLevel, "step_", "_r"),
                        "drawable",
                        context.getPackageName()
                );
                views.setImageViewResource(R.id.steps_image, imageResId);

                // Opens StepSettingsActivity; the other variant opens StepSettingsActivityR. Using
                // the widget id as the request code keeps each instance's intent separate.
                Intent settingsIntent = new Intent(context, StepSettingsActivity.class);
                PendingIntent pendingSettingsIntent = PendingIntent.getActivity(
                        context, appWidgetId, settingsIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.back_background, pendingSettingsIntent);

            } else {
                // Scale text for missing permission as well
                float textSize = dimension * 0.06f;

                Bitmap missingPermissionBitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        "Tap to grant permission",
                        textSize,
                        15,
                        5,
                        false
                );
                views.setImageViewBitmap(R.id.step_text, missingPermissionBitmap);

                views.setTextViewText(R.id.steps_text, "");
                views.setImageViewResource(R.id.steps_image, R.drawable.step_not_granted_r);
                views.setViewVisibility(R.id.click_for_permission, View.VISIBLE);

                Intent openAppIntent = new Intent(context, MainActivity.class);
                openAppIntent.putExtra("request_permission", true);
                openAppIntent.putExtra("permission_type", "ACTIVITY_RECOGNITION");
                // A fresh task for MainActivity, with extras that ask it to request
                // ACTIVITY_RECOGNITION.
                openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingPermissionIntent = PendingIntent.getActivity(
                        context, appWidgetId, openAppIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.back_background, pendingPermissionIntent);
            }
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public static void ensureServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isServiceRunning = false;

        // The service is matched by class name among running services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (StepCounterServiceOval.class.getName().equals(service.service.getClassName())) {
                isServiceRunning = true;
                break;
            }
        }

        if (!isServiceRunning) {
            Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);
            try {
                // startForegroundService needs API 26 or higher. Failures are logged and not
                // rethrown, so widget updates still continue.
                context.startForegroundService(serviceIntent);
                Log.d("StepCounterWidget", "Starting step counter service");
            } catch (Exception e) {
                WidgetUtils.logError(e, new StringBuilder("Error starting service: "), "StepCounterWidget");
            }
        } else {
            Log.d("StepCounterWidget", "Step counter service already running");
        }
    }

    /**
     * Checks this class and StepCounterOvalR before stopping the service, not the providers
     * checked in StepCounterWidget.
     */
    public static void stopServiceIfNoWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName widget = new ComponentName(context, StepCounterWidgetR.class);
        ComponentName ovalWidget = new ComponentName(context, StepCounterOvalR.class);
        
        int[] widgetIds = mgr.getAppWidgetIds(widget);
        int[] ovalWidgetIds = mgr.getAppWidgetIds(ovalWidget);

        // Check both regular and oval widgets before stopping service
        if ((widgetIds == null || widgetIds.length == 0) && 
            (ovalWidgetIds == null || ovalWidgetIds.length == 0)) {
            Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);
            serviceIntent.setAction("STOP_SERVICE");
            context.stopService(serviceIntent);
            Log.d("StepCounterWidget", "All widgets of both types removed, stopping service");
        }
    }
}
