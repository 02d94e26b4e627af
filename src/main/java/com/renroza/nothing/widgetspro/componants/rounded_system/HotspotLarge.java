package com.renroza.nothing.widgetspro.componants.rounded_system;

import app.widget.receiver.WidgetReceiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import intents.WidgetIntents;

import java.lang.reflect.Method;

public class HotspotLarge extends AppWidgetProvider {

    public static boolean receiverRegistered = false;

    /**
     * The receiver is per instance, but the registration flag is static and shared.
     */
    public final WidgetReceiver hotspotReceiver = new WidgetReceiver(this, 15);

    @Override
    public void onDisabled(Context context) {
        if (receiverRegistered) {
            try {
                context.getApplicationContext().unregisterReceiver(hotspotReceiver);
            } catch (Exception ignored) {}
            receiverRegistered = false;
        }
        super.onDisabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // The tap only opens wireless settings; the hotspot is never toggled from here.
        if ("com.renroza.nothing.widgetspro.TOGGLE_HOTSPOT".equals(intent.getAction())) {
            if (!receiverRegistered) {
                // Raw action string for access-point state changes.
                IntentFilter filter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
                context.getApplicationContext().registerReceiver(hotspotReceiver, filter);
                receiverRegistered = true;
            }
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            ComponentName cn = new ComponentName(context, HotspotLarge.class);
            updateWidgets(context, manager, manager.getAppWidgetIds(cn));

            WidgetIntents.startAction(context, Settings.ACTION_WIRELESS_SETTINGS,Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, HotspotLarge.class, ThemeCheckerService.class);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean isHotspotOn = false;

        try {
            // getWifiApState is not public API, so reflection is used; any failure leaves the icon
            // showing off.
            Method method = wifiManager.getClass().getDeclaredMethod("getWifiApState");
            method.setAccessible(true);
            int state = (int) method.invoke(wifiManager);
            // Only state 13 counts as on; every other value, including transitional ones, shows
            // the inactive icon.
            isHotspotOn = (state == 13);
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int appWidgetId : appWidgetIds) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Store link layout until "HotspotLarge" is true.
            boolean isEnabled = preferences.getBoolean("HotspotLarge", false);

            RemoteViews views;

            if (!isEnabled) {
                views = new RemoteViews(context.getPackageName(), R.layout.activity_lock);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                PendingIntent marketPendingIntent = PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.layout, marketPendingIntent);
            } else {
                boolean useMaterialYou = preferences.getBoolean("material_you", false);
                views = useMaterialYou
                        ? new RemoteViews(context.getPackageName(), R.layout.rounded_hotspot_large_widget_materialyou)
                        : new RemoteViews(context.getPackageName(), R.layout.rounded_hotspot_large_widget);
            }

            // Set icon based on hotspot state
            views.setImageViewResource(R.id.hotspot_icon, isHotspotOn
                    ? R.drawable.settings_tile_hotspot_active
                    : R.drawable.settings_tile_hotspot_inactive);

            // Create PendingIntent to toggle hotspot
            Intent toggleIntent = new Intent(context, HotspotLarge.class);
            toggleIntent.setAction("com.renroza.nothing.widgetspro.TOGGLE_HOTSPOT");
            // One shared toggle PendingIntent for all instances, via request code 0.
            PendingIntent togglePendingIntent = PendingIntent.getBroadcast(context, 0, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.hotspot_icon, togglePendingIntent);

            // Update widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
