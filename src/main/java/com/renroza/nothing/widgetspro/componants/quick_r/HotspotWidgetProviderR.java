package com.renroza.nothing.widgetspro.componants.quick_r;

import app.clockwidget.WidgetUpdateReceiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import intents.WidgetIntents;
import widgetids.WidgetUtils;

import java.lang.reflect.Method;

/**
 * Standard hotspot tile. It also redraws whenever the host reports new options such as a size
 * change.
 */
public class HotspotWidgetProviderR extends AppWidgetProvider {

    /**
     * A static flag shared across instances so the state receiver is registered only once per
     * process.
     */
    public static boolean receiverRegistered;
    /**
     * Refreshes these widgets when the access-point state changes.
     */
    public final WidgetUpdateReceiver stateReceiver = new WidgetUpdateReceiver(this, 27);

    /**
     * Reads the hotspot state once, then rebuilds and pushes views for each id.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean hotspotOn = false;
        try {
            // getWifiApState is hidden, so it is called by reflection. On any failure, hotspotOn
            // stays false.
            Method m = wm.getClass().getDeclaredMethod("getWifiApState");
            m.setAccessible(true);
            // 13 is the hidden WIFI_AP_STATE_ENABLED value
            hotspotOn = (Integer) m.invoke(wm) == 13;
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            // A missing key reads as false, which gives the store-link layout. Tapping it opens
            // the store page.
            if (!prefs.getBoolean("HotspotWidgetProviderR", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                Intent launchIntent = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.applyStoreUri(context, new StringBuilder("market://details?id="), launchIntent);
                PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
                views.setOnClickPendingIntent(R.id.lnk_wdgt, pendingIntent);
            } else {
                if (prefs.getBoolean("material_you", false)) {
                    views = new RemoteViews(context.getPackageName(), R.layout.hotspot_widget_r_material);
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.hotspot_widget_r);
                }
            }
            // Set in every branch, so these ids must be present in all three layouts.
            views.setImageViewResource(R.id.hotspot_icon, hotspotOn ?
                R.drawable.hotspot_r_on : R.drawable.hotspot_r_off);
            views.setInt(R.id.main_grid, "setBackgroundResource", hotspotOn ?
                R.drawable.tile_background_on : R.drawable.tile_background_off);

            // Request code 0 is shared across instances because the intent does not differ per
            // widget.
            PendingIntent toggleIntent = PendingIntent.getBroadcast(
                context, 0, WidgetIntents.actionIntent(
                    context, HotspotWidgetProviderR.class, "com.renroza.nothing.widgetspro.TOGGLE_HOTSPOT"
                ), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            views.setOnClickPendingIntent(R.id.hotspot_icon, toggleIntent);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Keeps the theme-checking service running while these widgets are being updated.
        ServiceHelper.startServiceIfNotStarted(
            context, HotspotWidgetProviderR.class, ThemeCheckerService.class
        );
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(
        Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Only the resized widget is redrawn, in a one-element array.
        updateWidgets(context, appWidgetManager, new int[]{appWidgetId});
    }

    @Override
    public final void onDisabled(Context context) {
        // The flag is cleared even if unregistering fails, so a later tap can register again.
        if (receiverRegistered) {
            try {
                context.getApplicationContext().unregisterReceiver(stateReceiver);
            } catch (Exception ignored) {
            }
            receiverRegistered = false;
        }
        super.onDisabled(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super is called first so the standard widget broadcasts are still dispatched.
        super.onReceive(context, intent);
        if ("com.renroza.nothing.widgetspro.TOGGLE_HOTSPOT".equals(intent.getAction())) {
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
                // Registered on the application context so it outlives this receiver call.
                context.getApplicationContext().registerReceiver(stateReceiver, filter);
                receiverRegistered = true;
            }

            // Redraws immediately, and the receiver handles the change made in settings.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            updateWidgets(context, appWidgetManager, appWidgetManager.getAppWidgetIds(
                new ComponentName(context, HotspotWidgetProviderR.class)
            ));

            // Opens wireless settings. FLAG_ACTIVITY_NEW_TASK is required outside an activity.
            WidgetIntents.startAction(
                context, "android.settings.WIRELESS_SETTINGS", Intent.FLAG_ACTIVITY_NEW_TASK
            );
        }
    }
}
