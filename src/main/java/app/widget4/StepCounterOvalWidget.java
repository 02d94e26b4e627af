package app.widget4;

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
import com.renroza.nothing.widgetspro.componants.pedometer.StepCounterWidget;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.services.StepCounterServiceOval;

import java.text.NumberFormat;
import java.util.Locale;

import widgetids.WidgetUtils;

public final class StepCounterOvalWidget extends AppWidgetProvider {

    /**
     * Does nothing if StepCounterServiceOval is already running, matched by its fully qualified
     * class name. Otherwise it starts it as a foreground service. Start failures are only logged,
     * so callers never see them.
     */
    public static void startService(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : 
             manager.getRunningServices(Integer.MAX_VALUE)) {
            if (StepCounterServiceOval.class.getName().equals(service.service.getClassName())) {
                Log.d("StepCounterOval", "Step counter service already running");
                return;
            }
        }
        
        Intent serviceIntent = new Intent(context, StepCounterServiceOval.class);
        
        try {
            context.startForegroundService(serviceIntent);
            Log.d("StepCounterOval", "Starting step counter service");
        } catch (Exception e) {
            Log.e("StepCounterOval", "Error starting service: " + e.getMessage());
        }
    }
    
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Both services are requested before any instance is drawn. Each instance then gets its
        // own options, so each sizes itself independently.
        startService(context);
        ServiceHelper.startServiceIfNotStarted(context, StepCounterOvalWidget.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }
    
    /**
     * Rebuilds one instance. Any exception in the try block replaces the whole widget with the
     * error fallback layout.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Load step count
        SharedPreferences prefs = context.getSharedPreferences("StepDataTestR", Context.MODE_PRIVATE);
        // A missing count reads as 0 steps.
        final int stepsTaken = prefs.getInt("stepstestR", 0);
        
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The full-version flag is keyed by this class's simple name. If it is absent, the free
        // layout is used.
        boolean isFullVersion = preferences.getBoolean(StepCounterOvalWidget.class.getSimpleName(), false);
        try {
            RemoteViews remoteViews;
            if (!isFullVersion) {
                // Free version
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_step_oval_free);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                // In the free layout, a tap opens the store listing for this package through a
                // market: URI.
                remoteViews.setOnClickPendingIntent(R.id.widget_root, 
                    PendingIntent.getActivity(context, 0, intent, 
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            } else {
                // Check if material_you is enabled in settings
                boolean useMaterialYou = preferences.getBoolean("material_you", false);
                if (useMaterialYou) {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_step_oval_material_you);
                } else {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_step_oval);
                }
            }

            // With null options, no sizing, text or permission handling is applied. Only the
            // chosen layout is pushed, plus the store click for the free version.
            if (newOptions != null) {
                final int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                final int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                final int size;
                // Short widgets are capped at 80 dp. For example, width 200 and height 100 give
                // size 80. Width 150 and height 180 give 150, the smaller side.
                if (minHeight < 120) {
                    size = Math.min(minWidth, 80);
                } else {
                    size = Math.min(minWidth, minHeight);
                }

                remoteViews.setViewLayoutHeight(R.id.main_canvas, size, TypedValue.COMPLEX_UNIT_DIP);
                // Update spacing view margins
                float margin = size * 0.07f;
                remoteViews.setViewLayoutMargin(R.id.spacing2ovalwidget, RemoteViews.MARGIN_START, margin, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutMargin(R.id.spacing2ovalwidget, RemoteViews.MARGIN_TOP, margin, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutMargin(R.id.spacing2ovalwidget, RemoteViews.MARGIN_END, margin, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutMargin(R.id.spacing2ovalwidget, RemoteViews.MARGIN_BOTTOM, margin, TypedValue.COMPLEX_UNIT_DIP);
                
                // Scale text boxes
                float textSize = size * 0.15f;
                remoteViews.setTextViewTextSize(R.id.steps, TypedValue.COMPLEX_UNIT_DIP, textSize);
                remoteViews.setTextViewTextSize(R.id.step_text, TypedValue.COMPLEX_UNIT_DIP, textSize);
                
                // Only update margin if main_rt exists in the layout
                try {
                // The start margin is 60% of size. For size 80 that is 48 dp.
                float margins = size * 0.6f;
                remoteViews.setViewLayoutMargin(R.id.main_rt, RemoteViews.MARGIN_START, margins, TypedValue.COMPLEX_UNIT_DIP);
                } catch (Exception e) {
                    Log.w("StepCounterOval", "main_rt not found in layout, skipping margin update");
                }

                // Check if permission is granted
                boolean hasPermission;
                try {
                    // Any failure while checking counts as not granted, so the permission UI is
                    // shown instead of a count.
                    hasPermission = ContextCompat.checkSelfPermission(context, 
                            Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
                } catch (Exception e) {
                    Log.e("StepCounterOval", "Error checking permission: " + e.getMessage());
                    hasPermission = false;
                }
                
                if (hasPermission) {
                    // Format step count
                    NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
                    String formattedSteps = formatter.format(stepsTaken);
                    
                    // Show step count and summary text
                    remoteViews.setTextViewText(R.id.steps, formattedSteps);
                    remoteViews.setViewVisibility(R.id.steps, View.VISIBLE);
                    
                    // Safely hide permission text image if it exists
                    try {
                        remoteViews.setViewVisibility(R.id.step_text_image, View.GONE);
                    } catch (Exception e) {
                        Log.w("StepCounterOval", "step_text_image not found in layout");
                    }
                    
                    // Update summary text
                    remoteViews.setTextViewText(R.id.step_text, "Steps Today");
                    remoteViews.setViewVisibility(R.id.step_text_image, View.GONE);
                    
                    // Set up click to refresh data
                    Intent updateIntent = new Intent(context, StepCounterOvalWidget.class);
                    updateIntent.setAction("com.demo.ioswidgets.ACTION_UPDATE_STEP_COUNT");
                    // Request code 0 with FLAG_UPDATE_CURRENT means every instance shares this one
                    // PendingIntent.
                    PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 0, 
                            updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    remoteViews.setOnClickPendingIntent(R.id.main_canvas, updatePendingIntent);
                } else {
                    // Show permission request UI
                    try {
                        remoteViews.setViewVisibility(R.id.step_text_image, View.VISIBLE);
                    } catch (Exception e) {
                        Log.e("StepCounterOval", "Error setting permission bitmap: " + e.getMessage());
                        // Fallback: Show text instead
                        remoteViews.setTextViewText(R.id.steps, "Grant Permission");
                    }
                    
                    // Hide steps count when no permission
                    remoteViews.setViewVisibility(R.id.steps, View.GONE);
                    
                    // Clear summary text
                    remoteViews.setTextViewText(R.id.step_text, "");
                    remoteViews.setViewVisibility(R.id.step_text_image, View.VISIBLE);
                    
                    // Set up click to open the app for permission
                    Intent permissionIntent = new Intent(context, MainActivity.class);
                    permissionIntent.putExtra("request_permission", true);
                    permissionIntent.putExtra("permission_type", "ACTIVITY_RECOGNITION");
                    // NEW_TASK is needed to start an activity from a non-activity context.
                    // CLEAR_TASK clears any existing task of the app.
                    permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    
                    // Using appWidgetId as the request code keeps one PendingIntent per instance,
                    // so instances don't overwrite each other's.
                    PendingIntent permissionPendingIntent = PendingIntent.getActivity(
                            context, 
                            appWidgetId, 
                            permissionIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    
                    remoteViews.setOnClickPendingIntent(R.id.main_canvas, permissionPendingIntent);
                }
            }

            // Nothing reaches the host until this call. All the view actions above are applied
            // together.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        } catch (Exception e) {
            Log.e("StepCounterOval", "Critical error updating widget: " + e.getMessage());
            // Fallback widget
            RemoteViews fallbackViews = new RemoteViews(context.getPackageName(), R.layout.widget_error_fallback);
            fallbackViews.setTextViewText(R.id.error_message, "Error loading widget. Tap to retry.");
            
            // Just retry on click
            Intent retryIntent = new Intent(context, StepCounterOvalWidget.class);
            // A tap sends a standard update broadcast to this provider. onReceive then redraws
            // every instance.
            retryIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, appWidgetId, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            fallbackViews.setOnClickPendingIntent(R.id.error_container, pendingIntent);
            
            appWidgetManager.updateAppWidget(appWidgetId, fallbackViews);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws with the new size options as soon as the host resizes the widget.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * The step service is shared with StepCounterWidget. It is stopped only when neither provider
     * has any instance. A null id array counts as none.
     */
    public static void stopServiceIfNoWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisOvalWidget = new ComponentName(context, StepCounterOvalWidget.class);
        ComponentName thisRoundWidget = new ComponentName(context, StepCounterWidget.class);
        
        int[] ovalWidgetIds = appWidgetManager.getAppWidgetIds(thisOvalWidget);
        int[] roundWidgetIds = appWidgetManager.getAppWidgetIds(thisRoundWidget);
        
        // Only stop the service if neither widget has instances
        if ((ovalWidgetIds == null || ovalWidgetIds.length == 0) && 
            (roundWidgetIds == null || roundWidgetIds.length == 0)) {
            Intent stopIntent = new Intent(context, StepCounterServiceOval.class);
            stopIntent.setAction("STOP_SERVICE");
            context.stopService(stopIntent);
            Log.d("StepCounterOval", "All widgets of both types removed, stopping service");
        }
    }


    @Override
    public final void onReceive(Context context, Intent intent) {
        // This runs after super.onReceive. For an update broadcast that carries ids, those
        // instances are drawn once by onUpdate and again here. This second pass covers every id
        // that WidgetUtils returns.
        super.onReceive(context, intent);
        String action = intent.getAction();
        // the tap's refresh action (set in updateWidget) redraws too; nothing else handled it
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action) || "com.demo.ioswidgets.ACTION_UPDATE_STEP_COUNT".equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, StepCounterOvalWidget.class);
            for (int id : appWidgetIds) {
                updateWidget(context, appWidgetManager, id, appWidgetManager.getAppWidgetOptions(id));
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        stopServiceIfNoWidgets(context);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Called when the first instance is added. The service is started before any update
        // arrives.
        startService(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        stopServiceIfNoWidgets(context);
    }
}
