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
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import intents.WidgetIntents;
import widgetids.WidgetUtils;

import java.lang.reflect.Method;

/**
 * App widget provider for the large hotspot tile. It reads the access-point state through
 * reflection, redraws every instance, and on tap opens wireless settings.
 */
public class HotspotLargeR extends AppWidgetProvider {

    /**
     * Static, so one flag covers every instance of this provider in the process. It stops the
     * state receiver from being registered a second time on later taps.
     */
    public static boolean receiverRegistered;

    /**
     * Receiver that redraws these widgets when the access-point state changes. It is registered on
     * the first tap and unregistered when the last widget is removed.
     */
    public final WidgetUpdateReceiver stateReceiver = new WidgetUpdateReceiver(this, 25);

    /**
     * Redraws each widget id given. It is static so that the tap handler and other code can
     * refresh without a provider instance.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Reads the state once, before the loop, so every instance shows the same value.
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean hotspotOn = false;
        try {
            // getWifiApState is not public API, so it is looked up by reflection.
            Method m = wm.getClass().getDeclaredMethod("getWifiApState");
            m.setAccessible(true);
            // 13 is the hidden WIFI_AP_STATE_ENABLED value
            hotspotOn = (Integer) m.invoke(wm) == 13;
        } catch (Exception e) {
            // If the lookup or the call fails, hotspotOn stays false and the tile shows as off.
            e.printStackTrace();
        }
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views;

            // The preference is read inside the loop. When the key is absent it defaults to false,
            // which shows the store-link layout.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (!prefs.getBoolean("HotspotLargeR", false)) {
                // While the flag for this widget is false, this layout is shown. Tapping it opens
                // the store page built by applyStoreUri.
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                Intent launchIntent = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.applyStoreUri(context, new StringBuilder("market://details?id="), launchIntent);
                // Newer Android versions require immutability to be stated explicitly.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
                views.setOnClickPendingIntent(R.id.lnk_wdgt, pendingIntent);
            } else {
                // The material_you preference chooses between the two themed layouts.
                if (prefs.getBoolean("material_you", false)) {
                    views = new RemoteViews(context.getPackageName(), R.layout.hotspot_large_r_material);
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.hotspot_large_r);
                }
            }
            // Every layout branch sets the icon and background, including the store-link one, so
            // these view ids must exist in all three layouts.
            views.setImageViewResource(R.id.hotspot_icon, hotspotOn ?
                R.drawable.hotspot_large_on : R.drawable.hotspot_large_off);
            views.setInt(R.id.main_grid, "setBackgroundResource", hotspotOn ?
                R.drawable.tile_background_on : R.drawable.tile_background_off);

            // Request code 0 with FLAG_UPDATE_CURRENT means all instances share one PendingIntent.
            // This works because the toggle intent does not vary per widget.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                WidgetIntents.actionIntent(
                    context, HotspotLargeR.class, "com.renroza.nothing.widgetspro.TOGGLE_HOTSPOT"
                ), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            views.setOnClickPendingIntent(R.id.hotspot_icon, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Keeps the theme-checking service running whenever the system asks for an update.
        ServiceHelper.startServiceIfNotStarted(
            context, HotspotLargeR.class, ThemeCheckerService.class
        );
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        // The flag is cleared even if unregistering throws, so a later tap registers the receiver
        // again.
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
        // super runs first so that the standard widget broadcasts are still sent to onUpdate and
        // onDisabled.
        super.onReceive(context, intent);
        if ("com.renroza.nothing.widgetspro.TOGGLE_HOTSPOT".equals(intent.getAction())) {
            // Registration is delayed until the first tap and then done only once, guarded by the
            // static flag.
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
                // Registered on the application context so the receiver outlives this short-lived
                // broadcast call.
                context.getApplicationContext().registerReceiver(stateReceiver, filter);
                receiverRegistered = true;
            }

            // The widget is redrawn right away with the current state. The receiver picks up the
            // change once the user toggles it in settings.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            updateWidgets(context, appWidgetManager, appWidgetManager.getAppWidgetIds(
                new ComponentName(context, HotspotLargeR.class)
            ));

            // The hotspot cannot be switched from here, so the tap opens wireless settings.
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity
            // context.
            WidgetIntents.startAction(
                context, "android.settings.WIRELESS_SETTINGS", Intent.FLAG_ACTIVITY_NEW_TASK
            );
        }
    }
}
