package com.renroza.nothing.widgetspro.componants.pedometer;

import androidx.core.content.ContextCompat;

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
 * Home-screen widget showing today's step count from prefs "StepDataTestR", with the level image
 * sized to the widget. All rendering goes through the static updateWidget, so other code can
 * redraw without a provider instance.
 */
public class StepCounterWidget extends AppWidgetProvider {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // ACTION_APPWIDGET_UPDATE is handled here for every id that WidgetUtils returns, not only
        // the ids in the broadcast. super.onReceive then dispatches to onUpdate, so each listed
        // widget can be drawn twice per broadcast.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            
            for (int id : WidgetUtils.getWidgetIds(mgr, context, StepCounterWidget.class)) {
                Bundle options = mgr.getAppWidgetOptions(id);
                updateWidget(context, mgr, id, options);
            }
        }
        // Keep this call last so the framework callbacks (onUpdate, onDeleted, onEnabled, ...)
        // still fire after the manual redraw.
        super.onReceive(context, intent);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The service is started before drawing, so the step count in prefs can keep advancing
        // while widgets exist.
        ensureServiceRunning(context);
        
        ServiceHelper.startServiceIfNotStarted(
            context,
            StepCounterWidget.class,  
            ThemeCheckerService.class       
        );
        
        // Options are read per widget because each instance can have a different size, and size
        // drives dimension.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                         int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize only changes newOptions, so the whole layout is rebuilt from the new size.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // onEnabled runs when the first instance of this provider is added. The service and the
        // shared midnight alarm start here.
        ensureServiceRunning(context);
        
        // CENTRALIZED: Schedule single midnight alarm for all widget types
        MidnightResetReceiver.scheduleMidnightAlarm(context);
        Log.d("StepCounterWidget", "Widget enabled, centralized midnight alarm scheduled");
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The service check and the alarm check below look at different provider sets.
        // stopServiceIfNoWidgets looks at this class and StepCounterOvalWidget only, while the
        // alarm check covers four providers.
        stopServiceIfNoWidgets(context);
        
        // CENTRALIZED: Only cancel midnight alarm if NO step widgets exist
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        // The alarm is shared by all step widget types. It is cancelled only when none of the four
        // providers below has an instance.
        boolean hasAnyStepWidgets = false;
        
        // Check regular and R widgets
        ComponentName[] regularWidgets = {
            new ComponentName(context, StepCounterWidget.class),
            new ComponentName(context, StepCounterWidgetR.class),
            new ComponentName(context, StepCounterOvalR.class)
        };
        
        // A failure on one provider is logged and skipped. That provider then counts as having no
        // widgets, and the loop goes on to the next one.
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
            // Any exception here leaves hasAnyStepWidgets false, so a failed lookup can still lead
            // to the alarm being cancelled.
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
        // Runs on every deletion, not only the last one. The service stops only when both provider
        // lists are empty.
        stopServiceIfNoWidgets(context);
    }

    /**
     * Rebuilds and pushes the full RemoteViews for one widget. If options is null, only the base
     * layout is pushed, with no sizing, text or click handling.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                              int appWidgetId, Bundle options) {
        SharedPreferences prefs = context.getSharedPreferences("StepDataTestR", Context.MODE_PRIVATE);
        // Missing key gives 0 steps, which maps to image level 1 below.
        int todayStepCount = prefs.getInt("stepstestR", 0);

        RemoteViews views;
        
        // Get widget configuration from centralized settings
        SharedPreferences themePrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Sizing thresholds come from default prefs, with fallbacks of 145 dp height and 200 dp
        // width cap.
        int minHeightThreshold = themePrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = themePrefs.getInt("widget_max_width_for_scaling", 200);
        boolean isTargetEnabled = themePrefs.getBoolean("target_enabled", false);
        int stepTarget = themePrefs.getInt("target_steps", 7000);
        
        SharedPreferences widgetPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The gate flag is stored under this class's simple name. When it is false, the
        // trial-ended layout with a store button is shown instead of the normal layout.
        boolean isTrialEnded = widgetPrefs.getBoolean("StepCounterWidget", false);

        if (!isTrialEnded) {
            views = new RemoteViews(context.getPackageName(), R.layout.activity_main_trial_ended);
            Intent nIntent = new Intent(Intent.ACTION_VIEW);
            // Request code 0 is fixed, so every widget instance shares one store PendingIntent.
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), nIntent);
            views.setOnClickPendingIntent(R.id.get_pro_button,
                    PendingIntent.getActivity(context, 0, nIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            boolean shouldUseDynamicColor = widgetPrefs.getBoolean("material_you", false);
            int layoutResId = shouldUseDynamicColor ? R.layout.activity_main_dynamic : R.layout.activity_main;
            views = new RemoteViews(context.getPackageName(), layoutResId);
        }

        // Sizing and content below are applied on top of whichever layout was chosen above,
        // including the trial-ended one.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            
            // Short widgets are sized from width capped at maxWidthForScaling, others from the
            // smaller side. For example, 250x110 gives min(250,200)=200, and 180x220 gives 180.
            int dimension = (minHeight < minHeightThreshold) ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);
            
            // Scale text and icons proportionally
            views.setViewLayoutHeight(R.id.back_background, dimension, TypedValue.COMPLEX_UNIT_DIP);
            // The background is kept square at dimension by dimension dp. All offsets and text
            // sizes below are fixed fractions of this value.
            views.setViewLayoutWidth(R.id.back_background, dimension, TypedValue.COMPLEX_UNIT_DIP);
            // Margin sides are passed as raw ints to setViewLayoutMargin; check them against the
            // RemoteViews margin type constants before changing them. For dimension 200, this
            // gives about 11.8 dp.
            views.setViewLayoutMargin(R.id.step_text, RemoteViews.MARGIN_START, 0.059f * dimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.step_text, RemoteViews.MARGIN_BOTTOM, 0.113f * dimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.steps_image, RemoteViews.MARGIN_BOTTOM, 0.1796f * dimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setTextViewTextSize(R.id.steps_text, TypedValue.COMPLEX_UNIT_DIP, 0.071f * dimension);
            views.setViewLayoutMargin(R.id.steps_text, RemoteViews.MARGIN_START, 0.101f * dimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.steps_text, RemoteViews.MARGIN_BOTTOM, 0.083f * dimension, TypedValue.COMPLEX_UNIT_DIP);

            boolean isPermissionGranted = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;

            if (isPermissionGranted) {
                // Locale.US always gives comma grouping, such as 7,000, whatever the device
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

                // The count is drawn as a bitmap, not text. For dimension 200 the text size is
                // 23.8.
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

                // The drawable is looked up by a name built from the level. If no such drawable
                // exists, getIdentifier returns 0.
                int imageResId = context.getResources().getIdentifier(
                        WidgetUtils.buildDrawableName(imageLevel, "step_"),
                        "drawable",
                        context.getPackageName()
                );
                views.setImageViewResource(R.id.steps_image, imageResId);

                // Using the widget id as the request code keeps each instance's PendingIntent
                // separate under FLAG_UPDATE_CURRENT.
                Intent settingsIntent = new Intent(context, StepSettingsActivityR.class);
                PendingIntent pendingSettingsIntent = PendingIntent.getActivity(
                        context, appWidgetId, settingsIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.back_background, pendingSettingsIntent);

            } else {
                Bitmap missingPermissionBitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        "Tap to grant permission",
                        0.06f * dimension,
                        15,
                        5,
                        false
                );
                views.setImageViewBitmap(R.id.step_text, missingPermissionBitmap);

                views.setTextViewText(R.id.steps_text, "");
                views.setImageViewResource(R.id.steps_image, R.drawable.step_not_granted);
                views.setViewVisibility(R.id.click_for_permission, View.VISIBLE);

                Intent openAppIntent = new Intent(context, MainActivity.class);
                openAppIntent.putExtra("request_permission", true);
                openAppIntent.putExtra("permission_type", "ACTIVITY_RECOGNITION");
                // CLEAR_TASK with NEW_TASK restarts MainActivity in a fresh task, where the extras
                // ask it to request ACTIVITY_RECOGNITION.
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
     * Stops the shared service only when neither this provider nor StepCounterOvalWidget has any
     * instance left.
     */
    public static void stopServiceIfNoWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName widget = new ComponentName(context, StepCounterWidget.class);
        ComponentName ovalWidget = new ComponentName(context, StepCounterOvalWidget.class);
        
        int[] widgetIds = mgr.getAppWidgetIds(widget);
        int[] ovalWidgetIds = mgr.getAppWidgetIds(ovalWidget);

        // Check both regular and oval widgets before stopping service
        if ((widgetIds == null || widgetIds.length == 0) && 
            (ovalWidgetIds == null || ovalWidgetIds.length == 0)) {
            Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);
            // stopService does not deliver this action to onStartCommand.
            serviceIntent.setAction("STOP_SERVICE");
            context.stopService(serviceIntent);
            Log.d("StepCounterWidget", "All widgets of both types removed, stopping service");
        }
    }
}
