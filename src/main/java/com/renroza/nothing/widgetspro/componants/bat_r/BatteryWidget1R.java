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
 * Battery widget that shows the charge as text plus a bar and image whose size follows the
 * widget's maximum height.
 */
public class BatteryWidget1R extends AppWidgetProvider {


    /**
     * Static, so one receiver is shared by every instance of this provider in the process;
     * onUpdate registers it once and onDisabled clears it.
     */
    public static BatteryStateReceiver batteryReceiver = null;

    /**
     * Builds and pushes the RemoteViews for one widget. A null newOptions leaves the default sizes
     * from the layout untouched.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The unlock flag is read from the default preferences. When it is false, the unlock
        // layout replaces the battery layout but the battery views are still set on it below.
        boolean isActive = sharedPreferences.getBoolean("BatteryWidget1R", false);
        RemoteViews remoteViews;

        if (!isActive) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget_unlock_pro); // Fallback layout

            // Set click listener to open your listing
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.appendMarketUri(context, new StringBuilder("market://details?id="), intent);
            // Request code 0 with FLAG_UPDATE_CURRENT means every widget shares this PendingIntent
            // and the latest extras win. FLAG_IMMUTABLE is required for PendingIntents on API 31
            // and above.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            remoteViews.setOnClickPendingIntent(R.id.main_container, pendingIntent);

        } else {

            if (sharedPreferences.getBoolean("material_you", false)) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget_wallpaper_material_you_black);

            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget_wallpaper_black);
            }
        }

        // BatteryManager gives the capacity directly. The sticky ACTION_BATTERY_CHANGED broadcast
        // is only a fallback when the service is unavailable, and the level stays 0 if neither
        // source answers.
        BatteryManager bm = (BatteryManager) context.getSystemService(context.BATTERY_SERVICE);
        int batLevel = 0;
        if (bm != null) {
            batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            Intent intent = WidgetIntents.queryIntent(Intent.ACTION_BATTERY_CHANGED, context, null);
            if (intent != null) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Ignore missing or invalid extras
                if (level >= 0 && scale > 0) {
                    // The level is scaled to a percentage, for example level 150 with scale 200
                    // gives 75. The float math avoids integer truncation before the division.
                    batLevel = (int) ((level * 100.0f) / scale);
                }
            }
        }
        remoteViews.setTextViewText(R.id.battery_percentage, batLevel + "% Battery");

        // Extract and handle dimensions
        int minWidth = 0, minHeight = 0, maxHeight = 0;
        if (newOptions != null) {
            minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            // Maximum height in dp. Above it, every size is computed from this cap, so large
            // widgets do not grow the bar or the text any further.
            float MAX_HEIGHT_DP = 72;

            // Example: maxHeight 100 is capped to 72, giving a start margin of 25.2 dp and a text
            // size of about 12.2 dp.
            if (maxHeight > MAX_HEIGHT_DP) {


                remoteViews.setViewLayoutHeight(R.id.progressBarBigW1T, MAX_HEIGHT_DP, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutMargin(R.id.iv_progress_bar_layerT, RemoteViews.MARGIN_START, MAX_HEIGHT_DP * 0.35f, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutHeight(R.id.imageViewW1T, MAX_HEIGHT_DP, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutWidth(R.id.imageViewW1T, MAX_HEIGHT_DP, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setTextViewTextSize(R.id.battery_percentage, TypedValue.COMPLEX_UNIT_DIP, MAX_HEIGHT_DP * 0.17f);

            } else {



                // Below the cap, sizes track the reported height. For example, 60 dp gives a 21 dp
                // margin and 10.2 dp text, while a missing option gives 0 and collapses the views.
                remoteViews.setViewLayoutHeight(R.id.progressBarBigW1T, maxHeight, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutMargin(R.id.iv_progress_bar_layerT, RemoteViews.MARGIN_START, maxHeight * 0.35f, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutHeight(R.id.imageViewW1T, maxHeight, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutWidth(R.id.imageViewW1T, maxHeight, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setTextViewTextSize(R.id.battery_percentage, TypedValue.COMPLEX_UNIT_DIP, maxHeight * 0.17f);



            }
        }




        // Set the PendingIntent to the widget's clickable area.
        Intent powerUsageIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        // NEW_TASK is needed because the activity starts from outside any existing task.
        powerUsageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent powerUsagePendingIntent = PendingIntent.getActivity(context, 0, powerUsageIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Attach the PendingIntent to clickable views.
        remoteViews.setOnClickPendingIntent(R.id.imageViewW1T, powerUsagePendingIntent);
        // The same PendingIntent goes on both views, so a tap on either opens the battery usage
        // screen.
        remoteViews.setOnClickPendingIntent(R.id.progressBarBigW1T, powerUsagePendingIntent);

        // Update the app widget.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Re-reads each widget's current options so that size-dependent layout survives a plain data
     * refresh.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize is redrawn at once with the new size bundle.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDisabled(Context context) {
        // Runs when the last instance of this widget is removed.
        super.onDisabled(context); // Call the super method

        // Unregister the receiver if it was previously registered
        if (batteryReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(batteryReceiver);
                // The field is cleared only after a successful unregister, so a failed attempt
                // leaves it set and onUpdate will not register again.
                batteryReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.e("BatteryWidget1TAG", "Battery receiver was not registered");
            }
        }
    }





    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget actions first. The battery check below
        // only handles ACTION_BATTERY_CHANGED reaching this provider.
        super.onReceive(context, intent);

        // Check if the received intent is for battery changes
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, BatteryWidget1R.class);
            // Every instance of this provider is refreshed, not just one ID.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            updateWidgets(context, appWidgetManager, appWidgetIds);
        }
    }


    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // The first-run flag lives in the "WidgetPrefs" file. Once it is set, the service start
        // below happens only once per install of the flag.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean isActive = prefs.getBoolean("BatteryWidget1R", false);
        String providerClassName = "BatteryWidget1R";

        Log.d("BatteryWidget1TAG", "Battery Update thai");

        if (!isActive) {
            Class<?> myWidgetClass = BatteryWidget1R.class;
            Intent serviceIntent = WidgetUtils.createClassIntent(context, ThemeCheckerService.class, "class_to", providerClassName);
            WidgetUtils.startServiceWithClass(myWidgetClass,serviceIntent, "class_toup", context, serviceIntent);
            // The flag is set after the service start, so a throw from the start leaves it false
            // and the start is retried on the next update.
            PrefsHelper.setBoolean(prefs, "BatteryWidget1R", true);
        }



        // Register a receiver for battery changes if it's not already registered
        if (batteryReceiver == null) {
            if (batteryReceiver == null) {
                // The application context is used so the registration outlives this short-lived
                // provider call.
                batteryReceiver = new BatteryStateReceiver(3);
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // From API 33 a runtime receiver must declare whether it is exported. The battery
                // broadcast is a system broadcast, so NOT_EXPORTED still receives it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.getApplicationContext().registerReceiver(batteryReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.getApplicationContext().registerReceiver(batteryReceiver, intentFilter);
                }
            }
        }

        // Drawing happens after registration, so the first frame does not wait for a battery
        // broadcast.
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }
}
