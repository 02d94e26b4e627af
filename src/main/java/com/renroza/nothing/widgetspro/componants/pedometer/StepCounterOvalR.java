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
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.MainActivity;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.services.MidnightResetReceiver;
import com.renroza.nothing.widgetspro.services.StepCounterServiceOval;

import widgetids.WidgetUtils;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Step-count widget that reads today's total from StepDataTestR and shows either the count, a
 * permission prompt, or the premium card.
 */
public class StepCounterOvalR extends AppWidgetProvider {

    /**
     * Scans the running services and starts the service only if it is absent, so repeated onUpdate
     * calls do not queue extra starts.
     */
    public static void startStepCounterService(Context context) {
        // Check if the service is already running
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (StepCounterServiceOval.class.getName().equals(service.service.getClassName())) {
                // Service is already running
                Log.d("StepCounterOval", "Step counter service already running");
                return;
            }
        }

        // Start the service if not running
        Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);
        // A failed foreground start, for example one not allowed from the background, is only
        // logged and the widget still renders.
        try {
            context.startForegroundService(serviceIntent);
            Log.d("StepCounterOval", "Starting step counter service");
        } catch (Exception e) {
            Log.e("StepCounterOval", "Error starting service: " + e.getMessage());
        }
    }
    
    // Stops the service when no widgets use it anymore
    public static void stopServiceIfNoWidgets(Context context) {
        // Only this widget and StepCounterWidgetR are checked here; StepCounterWidget instances do
        // not keep the service alive.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        
        // Check if we have any widgets of this type
        ComponentName componentName = new ComponentName(context, StepCounterOvalR.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        
        // Also check for other widget types that might use the same service
        ComponentName widgetRComponent = new ComponentName(context, StepCounterWidgetR.class);
        int[] widgetRIds = appWidgetManager.getAppWidgetIds(widgetRComponent);
        
        // If no widgets of any type are using the service, stop it
        if ((appWidgetIds == null || appWidgetIds.length == 0) && 
            (widgetRIds == null || widgetRIds.length == 0)) {
            
            // Stops the service only once neither widget type has any instance left.
            Intent stopIntent = new Intent(context, StepCounterServiceOval.class);
            stopIntent.setAction("STOP_SERVICE");
            context.stopService(stopIntent);
            Log.d("StepCounterOval", "All widgets of both types removed, stopping service");
        }
    }

    /**
     * Builds and pushes the views for one widget; any failure inside falls back to an error view
     * that retries when tapped.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = context.getSharedPreferences("StepDataTestR", Context.MODE_PRIVATE);
        int todaySteps = prefs.getInt("stepstestR", 0);
        
        SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(context);
        boolean showTarget = prefs2.getBoolean("target_enabled", false);
        // Defaults to a target of 7000 when the user has set none.
        int targetSteps = prefs2.getInt("target_steps", 7000);
        boolean StepCounterOvalR = prefs2.getBoolean("StepCounterOvalR", false);

        // Handle potential exceptions during widget update
        try {
            RemoteViews remoteViews;
            if (!StepCounterOvalR) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.premium_card);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                remoteViews.setOnClickPendingIntent(R.id.premiumCardContainer,
                        PendingIntent.getActivity(context, 0, marketIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            } else {
                boolean materialYouEnabled = prefs2.getBoolean("material_you", false);

                if (materialYouEnabled) {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.step_counter_oval_my_aspect);
                } else {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.step_counter_oval_aspect);
                }
            }

            // With null options none of the sizing, text or click handlers are applied, so only
            // the bare layout is pushed.
            if (options != null) {
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

                // Size comes from the maximum height capped at 72 dp; minWidth and minHeight are
                // read but do not affect it.
                int targetSize = maxHeight;
                if (targetSize > 72) {
                    targetSize = 72;
                }

                remoteViews.setViewLayoutHeight(R.id.parent_frame_r, targetSize, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutHeight(R.id.top_section, targetSize, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutWidth(R.id.top_section, targetSize, TypedValue.COMPLEX_UNIT_DIP);
                // Text and margin scale with the size: at 72 dp the text is about 9.8 and the
                // start margin 14.4.
                float textSize = targetSize * 0.136f;
                remoteViews.setTextViewTextSize(R.id.step_count, TypedValue.COMPLEX_UNIT_DIP, textSize);
                remoteViews.setTextViewTextSize(R.id.step_text, TypedValue.COMPLEX_UNIT_DIP, textSize);
                float marginStartValue = targetSize * 0.20f;
                remoteViews.setViewLayoutMargin(R.id.bottom_section, RemoteViews.MARGIN_START, marginStartValue, TypedValue.COMPLEX_UNIT_DIP);

                // Check permission in a safer way
                boolean hasPermission = false;
                try {
                    // If the check throws, hasPermission stays false and the permission prompt is
                    // shown.
                    hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION)
                            == PackageManager.PERMISSION_GRANTED;
                } catch (Exception e) {
                    Log.e("StepCounterOval", "Error checking permission: " + e.getMessage());
                }

                if (hasPermission) {
                    // Locale.US fixes the grouping separator, e.g. 12345 shows as "12,345".
                    NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);

                    // Build the display string
                    String stepText;
                    if (showTarget) {
                        // With a target the text reads, for example, "5,000 / 7,000".
                        stepText = formatter.format(todaySteps) + " / " + formatter.format(targetSteps);
                    } else {
                        stepText = formatter.format(todaySteps);
                    }

                    // Set the step count in the text view
                    remoteViews.setTextViewText(R.id.step_count, stepText);
                    remoteViews.setViewVisibility(R.id.step_count, View.VISIBLE);

                    // Try to hide step_text_image safely
                    try {
                        remoteViews.setViewVisibility(R.id.step_text_image, View.GONE);
                    } catch (Exception e) {
                        Log.w("StepCounterOval", "step_text_image not found in layout");
                    }

                    remoteViews.setTextViewText(R.id.step_text, "Steps Today");
                    remoteViews.setViewVisibility(R.id.step_text_image, View.GONE);

                    // Set the layout click intent
                    Intent editIntent = new Intent(context, StepSettingsOvalActivityR.class);
                    // Using appWidgetId as the request code keeps a separate PendingIntent for
                    // each instance.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, editIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.parent_frame_r, pendingIntent);
                } else {
                    try {
                        // Try to show step_text_image for permission
                        remoteViews.setViewVisibility(R.id.step_text_image, View.VISIBLE);
                    } catch (Exception e) {
                        // If step_text_image can't be set, just show text
                        Log.e("StepCounterOval", "Error setting permission bitmap: " + e.getMessage());
                        // Only reached if the call above throws; step_count is hidden right after
                        // in either case.
                        remoteViews.setTextViewText(R.id.step_count, "Grant Permission");
                    }
                    remoteViews.setViewVisibility(R.id.step_count, View.GONE);
                    remoteViews.setTextViewText(R.id.step_text, "");
                    remoteViews.setViewVisibility(R.id.step_text_image, View.VISIBLE);

                    // Set the layout click intent for permission request
                    Intent permissionIntent = new Intent(context, MainActivity.class);
                    permissionIntent.putExtra("request_permission", true);
                    permissionIntent.putExtra("permission_type", "ACTIVITY_RECOGNITION");
                    // CLEAR_TASK starts MainActivity in a fresh task so its extras are read on a
                    // new launch.
                    permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, permissionIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.parent_frame_r, pendingIntent);
                }
            }
            // Inside the try so a failure while pushing also leads to the fallback view.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        } catch (Exception e) {
            Log.e("StepCounterOval", "Critical error updating widget: " + e.getMessage());
            // Create a minimal fallback view if there's a critical error
            RemoteViews fallbackViews = new RemoteViews(context.getPackageName(), R.layout.error_template);
            fallbackViews.setTextViewText(R.id.label, "Error loading widget. Tap to retry.");

            // Set a simple click intent
            Intent retryIntent = new Intent(context, StepCounterOvalR.class);
            retryIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // The broadcast comes back to this provider's onReceive, which refreshes every
            // instance.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, retryIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            fallbackViews.setOnClickPendingIntent(R.id.warning_icon, pendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, fallbackViews);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // onDeleted has already run its service check before this point.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        stopServiceIfNoWidgets(context);
    }

    @Override
    public final void onDisabled(Context context) {
        // Call super.onDisabled first
        super.onDisabled(context);
        
        // Stop the service if no widgets use it anymore
        stopServiceIfNoWidgets(context);
        
        // Only cancel the alarm if all widgets are disabled
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        
        // Check for other widget types that might use the service
        ComponentName[] widgetTypes = {
            new ComponentName(context, StepCounterWidget.class),
            new ComponentName(context, StepCounterWidgetR.class),
            new ComponentName(context, StepCounterOvalR.class)
        };
        
        // The midnight alarm is cancelled only when none of the listed step widget types has an
        // instance left.
        boolean anyWidgetsRemaining = false;
        for (ComponentName widget : widgetTypes) {
            try {
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widget);
                if (appWidgetIds != null && appWidgetIds.length > 0) {
                    anyWidgetsRemaining = true;
                    break;
                }
            } catch (Exception e) {
                Log.w("StepCounterOval", "Error checking widget: " + e.getMessage());
            }
        }
        
        try {
            // Checked separately so a lookup failure for this class is silently ignored.
            ComponentName scOvalWidget = new ComponentName(context, app.widget4.StepCounterOvalWidget.class);
            int[] scOvalWidgetIds = appWidgetManager.getAppWidgetIds(scOvalWidget);
            if (scOvalWidgetIds != null && scOvalWidgetIds.length > 0) {
                anyWidgetsRemaining = true;
            }
        } catch (Exception ignored) {
        }
        
        if (!anyWidgetsRemaining) {
            // Only cancel the alarm if no widgets are using it
            MidnightResetReceiver.cancelMidnightAlarm(context);
            Log.d("StepCounterOval", "All widgets removed, midnight alarm cancelled");
        }
    }

    @Override
    public final void onEnabled(Context context) {
        // Call super.onEnabled first
        super.onEnabled(context);
        
        // Start the step counter service
        startStepCounterService(context);
        
        // Schedule the centralized midnight alarm
        MidnightResetReceiver.scheduleMidnightAlarm(context);
        Log.d("StepCounterOval", "Widget enabled, centralized midnight alarm scheduled");
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // First start the service
        startStepCounterService(context);

        // The theme service is started for every update, alongside the step service.
        ServiceHelper.startServiceIfNotStarted(context, StepCounterOvalR.class, ThemeCheckerService.class);

        // Then update all widgets
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Handles the retry tap from the error view, which carries no widget ids, by looking them
        // up.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterOvalR.class);
            
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
        // Called for every action so the base class still dispatches onUpdate, onDeleted and the
        // other callbacks.
        super.onReceive(context, intent);
    }
}
