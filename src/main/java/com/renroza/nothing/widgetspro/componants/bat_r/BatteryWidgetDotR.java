package com.renroza.nothing.widgetspro.componants.bat_r;

import receivers.BatteryStateReceiver;

import helpers.PrefsHelper;

import intents.WidgetIntents;

import widgetids.WidgetUtils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

/**
 * Battery widget with up to 100 dots, one per percent, sized from the widget's base size.
 */
public class BatteryWidgetDotR extends AppWidgetProvider {

    /**
     * Shared static receiver, registered once by onUpdate and released by onDisabled.
     */
    public static BatteryStateReceiver batteryReceiver = null;

    /**
     * newOptions is read without a null check, so callers must pass the widget's options bundle.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isActive = sharedPreferences.getBoolean("BatteryWidgetDotR", false);
        // Tunable thresholds, with defaults of 145 dp for height and 200 dp for width.
        int WIDGET_MIN_HEIGHT_THRESHOLD = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int WIDGET_MAX_WIDTH_FOR_SCALING = sharedPreferences.getInt("widget_max_width_for_scaling", 200);


        RemoteViews remoteViews;
        if (!isActive) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget_unlock_pro); // Fallback layout

            // Set click listener to open your listing
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.appendMarketUri(context, new StringBuilder("market://details?id="), intent);
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            remoteViews.setOnClickPendingIntent(R.id.main_container, pendingIntent);

        } else {

            if (sharedPreferences.getBoolean("material_you", false)) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_batteryn_warppers_material_you_black);

            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_batteryn_warppers_black);
            }
        }

        // Determine widget size based on options
        int minWidth, minHeight, baseSize = 0;

        minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        // Short widgets use width capped at the limit, and taller ones use their smaller side. For
        // example, 300x120 gives 200, and 220x260 gives 220.
        baseSize = (minHeight < WIDGET_MIN_HEIGHT_THRESHOLD) ? Math.min(minWidth, WIDGET_MAX_WIDTH_FOR_SCALING) : Math.min(minWidth, minHeight);

        // The capacity comes from BatteryManager, with the sticky broadcast as a fallback; 0 is
        // used when neither is available.
        BatteryManager bm = (BatteryManager) context.getSystemService(context.BATTERY_SERVICE);
        int batteryLevel = 0;
        if (bm != null) {
            batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            Intent intent = WidgetIntents.queryIntent(Intent.ACTION_BATTERY_CHANGED, context, null);
            if (intent != null) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Ignore missing or invalid extras
                if (level >= 0 && scale > 0) {
                    // Example: level 80 with scale 100 gives 80.
                    batteryLevel = (int) ((level * 100.0f) / scale);
                }
            }
        }



        // Define the IDs of the dots based on your XML (dot_0 to dot_99)
        String idPrefix = "dot_";

        // Example: baseSize 200 gives 10 dp dots and a padding of 1.25, which the int cast
        // truncates to 1 pixel.
        float dotSize = (baseSize / 20.0f) ; // 1/20 of the base size
        float dotPadding = dotSize / 8.0f;

        // One dot per percent, so the highlighted dot is the batteryLevel-th one. At 0 percent
        // this is -1 and nothing is highlighted.
        int greenSquareIndex = batteryLevel - 1;

        // 100 dots cover every percent from 1 to 100.
        for (int i = 0; i < 100; i++) {
            String dotId = WidgetUtils.buildDotId(i, idPrefix);
            // A dot name missing from the layout resolves to 0 and is skipped.
            int viewId = context.getResources().getIdentifier(dotId, "id", context.getPackageName());
            if (viewId != 0) {
                // Set width & height for each dot
                remoteViews.setViewLayoutWidth(viewId, dotSize, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutHeight(viewId, dotSize, TypedValue.COMPLEX_UNIT_DIP);
                // setViewPadding takes pixels, unlike the dp sizes above.
                remoteViews.setViewPadding(viewId, (int) dotPadding, (int) dotPadding, (int) dotPadding, (int) dotPadding);


                // Set the dot image based on batteryLevel
                if (i < batteryLevel) {
                    // The dot at the current level gets a distinct drawable.
                    if (i == greenSquareIndex) {
                        remoteViews.setImageViewResource(viewId, R.drawable.ic_50dot_sq); // Use the unique shape for the last dot
                    } else {
                        remoteViews.setImageViewResource(viewId, R.drawable.ic_dot_sq);        // Turn the dot green
                    }               } else {
                    remoteViews.setImageViewResource(viewId, R.drawable.shape_dot_sq_not);

                }
            }
        }



        // Set the PendingIntent to the widget's clickable area.
        Intent powerUsageIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        // NEW_TASK is needed because the tap launches an activity from outside any task.
        powerUsageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent powerUsagePendingIntent = PendingIntent.getActivity(context, 0, powerUsageIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Attach the PendingIntent to clickable views.
        remoteViews.setOnClickPendingIntent(R.id.battery_container, powerUsagePendingIntent);

        // Update the app widget.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Each widget is redrawn with its own stored size options.
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize redraws immediately with the new bundle.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context); // Call the super method

        // Unregister the receiver if it was previously registered
        if (batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                // Cleared only when the unregister succeeds.
                batteryReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("BatteryWidgetDotTAG", "Battery receiver was not registered");
            }
        }
    }





    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Check if the received intent is for battery changes
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, BatteryWidgetDotR.class);
            // A battery change refreshes every instance of this provider.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            updateWidgets(context, appWidgetManager, appWidgetIds);
        }
    }


    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // The first-run flag is kept in "WidgetPrefs", separate from the default preferences read
        // in updateWidget.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean isActive = prefs.getBoolean("BatteryWidgetDotR", false);
        String providerClassName = "BatteryWidgetDotR";

        Log.d("BatteryWidgetDotTAG", "Battery Dot Update");

        if (!isActive) {
            Class<?> myWidgetClass = BatteryWidgetDotR.class;
            Intent serviceIntent = WidgetUtils.createClassIntent(context, ThemeCheckerService.class, "class_to", providerClassName);
            WidgetUtils.startServiceWithClass(myWidgetClass,serviceIntent, "class_toup", context, serviceIntent);
            PrefsHelper.setBoolean(prefs, "BatteryWidgetDotR", true);
        }



        // Register a receiver for battery changes if it's not already registered
        if (batteryReceiver == null) {
            if (batteryReceiver == null) {
                // Registered on the application context so the receiver survives past this
                // callback.
                batteryReceiver = new BatteryStateReceiver(5);
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // API 33 and above require an explicit export flag; NOT_EXPORTED still receives
                // the system battery broadcast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.getApplicationContext().registerReceiver(batteryReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.getApplicationContext().registerReceiver(batteryReceiver, intentFilter);
                }
            }
        }

        updateWidgets(context, appWidgetManager, appWidgetIds);
    }
}
