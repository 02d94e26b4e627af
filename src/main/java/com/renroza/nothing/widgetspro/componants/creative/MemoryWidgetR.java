package com.renroza.nothing.widgetspro.componants.creative;

import calendarwidgets.ClockTickReceiver;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * App widget provider that shows used and total device memory, sized to the widget's current
 * dimensions.
 */
public class MemoryWidgetR extends AppWidgetProvider {
    /**
     * Shared across all instances of this provider; null means no receiver is registered, and the
     * null checks below rely on that to avoid registering twice.
     */
    public static ClockTickReceiver batteryReceiver = null;



    /**
     * Registers the receiver on the application context so it outlives the short-lived context
     * passed to a widget callback. Does nothing if one is already registered.
     */
    public static void registerBatteryReceiver(Context context) {
        if (batteryReceiver == null) {
            batteryReceiver = new ClockTickReceiver(23);

            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

            // From Android 13 a dynamically registered receiver must declare whether it is
            // exported; this one is registered as not exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(
                        batteryReceiver,
                        intentFilter,
                        Context.RECEIVER_NOT_EXPORTED
                );
            } else {
                context.getApplicationContext().registerReceiver(
                        batteryReceiver,
                        intentFilter
                );
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        if (batteryReceiver == null) {
            registerBatteryReceiver(context);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        // Unregistering a receiver that the system no longer holds throws
        // IllegalArgumentException, so the failure is logged rather than rethrown.
        if (batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                // Cleared only after a successful unregister; if the unregister throws, the field
                // stays non-null, so a later onEnabled or onUpdate will not register again.
                batteryReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("MemoryWidgetTAG", "Battery receiver was not registered");
            }
        }
    }
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Re-renders with the new options so the sizes follow a resize straight away.
        updateMemoryWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {


        // The static receiver is lost when the process is recreated, so onUpdate registers it
        // again as well as onEnabled.
        if (batteryReceiver == null) {
            registerBatteryReceiver(context);
        }

        // Start the service if not already running
        ServiceHelper.startServiceIfNotStarted(context, MemoryWidgetR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // Get the widget options (including dimensions)
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Update the widget
            updateMemoryWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Builds and pushes the view for one widget. When the "MemoryWidgetR" preference is off, the
     * dummy layout with a store link is shown instead of the memory layout, but the memory text
     * and sizes are still applied to it.
     */
    public static void updateMemoryWidget(Context context, AppWidgetManager appWidgetManager,
                                           int appWidgetId, Bundle options) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;

        // Defaults to false, so the dummy layout is shown until the preference has been set.
        boolean showActionButton = p.getBoolean("MemoryWidgetR", false);

        if (!showActionButton) {
            views = new RemoteViews(context.getPackageName(), R.layout.dummy_layout);

            // Open the app's store page on click
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), intent);
            // Request code 0 is shared by every store-link intent here; FLAG_UPDATE_CURRENT makes
            // each call replace the extras of that one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            views.setOnClickPendingIntent(R.id.theme_button, pendingIntent);
        } else {
            // Show the full widget layout if MemoryWidgetR is true
            boolean material_you = p.getBoolean("material_you", false);
            if (material_you) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_memory_layout);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_memory);
            }
        }

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);

        long totalMemoryBytes = memoryInfo.totalMem; // Get total memory in bytes
        // Used memory is total minus what the system reports as available, not a count of memory
        // actually in use.
        long usedMemoryBytes = totalMemoryBytes - memoryInfo.availMem; // Get used memory in bytes

        // Convert memory to GB
        double totalMemoryGB = totalMemoryBytes / (1024.0 * 1024.0 * 1024.0);
        // Binary gigabytes: for example, 8589934592 bytes total divided by 1073741824 gives 8.0.
        double usedMemoryGB = usedMemoryBytes / (1024.0 * 1024.0 * 1024.0);

        // Uses the default locale, so the decimal separator may be a comma, for example "3,2 GB /
        // 8,0 GB".
        String memoryText = String.format("%.1f GB / %.1f GB", usedMemoryGB, totalMemoryGB);
        views.setTextViewText(R.id.memory_text, memoryText);

        // Without options, no sizing is applied and the layout keeps its own dimensions.
        if (options != null) {
            int minWidth = options.getInt(android.appwidget.AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(android.appwidget.AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // A missing key reads as 0, which would make every size below 0.
            int maxHeight = options.getInt(android.appwidget.AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            // Cap the height at 72 dp
            int finalHeightDp = Math.min(maxHeight, 72);

            // Calculate text size based on percentage (result is not used)
            float percentage = (float) (50 * 87.42) / 100; // Calculate percentage
            float textSizePercentage = ((float) minWidth * percentage) / 100; // Calculate percentage of the width
            float baseTextSize = textSizePercentage * 0.1f; // Convert to appropriate text size
            int textSize = Math.max(1, (int) baseTextSize); // Ensure text size is valid

            // Set text size and other dimensions
            views.setViewLayoutHeight(R.id.widget_container, finalHeightDp, TypedValue.COMPLEX_UNIT_DIP);

            // The action button is kept square, with both sides equal to the capped height.
            views.setViewLayoutHeight(R.id.actionButton, finalHeightDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.actionButton, finalHeightDp, TypedValue.COMPLEX_UNIT_DIP);

            views.setTextViewTextSize(R.id.memory_icon, TypedValue.COMPLEX_UNIT_DIP, finalHeightDp * 0.136F);
            // For example, a 72 dp height gives a text size of about 9.8 dp.
            views.setTextViewTextSize(R.id.memory_text, TypedValue.COMPLEX_UNIT_DIP, finalHeightDp * 0.136F);

            // Start margin of a quarter of the height
            float margin = finalHeightDp * 0.25F;
            // 4 selects the start margin; a 72 dp height gives an 18 dp start margin.
            views.setViewLayoutMargin(R.id.main_layout, RemoteViews.MARGIN_START, margin, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Update the specific widget using appWidgetId
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


}
