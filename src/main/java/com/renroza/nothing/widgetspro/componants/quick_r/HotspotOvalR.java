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
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import intents.WidgetIntents;
import widgetids.WidgetUtils;

import java.lang.reflect.Method;

/**
 * Oval-shaped hotspot tile. It works like the large one, but it also scales the icon to the
 * widget's current height.
 */
public class HotspotOvalR extends AppWidgetProvider {

    /**
     * A static flag shared by every instance of this provider in the process. It ensures the state
     * receiver is registered only once.
     */
    public static boolean receiverRegistered;
    /**
     * Redraws the oval widgets whenever the access-point state changes.
     */
    public final WidgetUpdateReceiver stateReceiver = new WidgetUpdateReceiver(this, 26);

    /**
     * Redraws each of the given widget ids using a single reading of the hotspot state.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean hotspotOn = false;
        try {
            // getWifiApState is hidden API, so it is reached through reflection. If the call
            // fails, the code falls through and the tile shows as off.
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

            // When the preference key is missing it reads as false, so the store-link layout is
            // shown.
            if (!prefs.getBoolean("HotspotOvalR", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                Intent launchIntent = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.applyStoreUri(context, new StringBuilder("market://details?id="), launchIntent);
                PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
                views.setOnClickPendingIntent(R.id.lnk_wdgt, pendingIntent);
            } else {
                if (prefs.getBoolean("material_you", false)) {
                    views = new RemoteViews(context.getPackageName(), R.layout.hotspot_oval_r_material);
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.hotspot_oval_r);
                }
            }
            // The icon and background are set in every branch, so these view ids must exist in
            // every layout.
            views.setImageViewResource(R.id.hotspot_icon, hotspotOn ?
                R.drawable.hotspot_oval_on : R.drawable.hotspot_oval_off);
            views.setInt(R.id.main_grid, "setBackgroundResource", hotspotOn ?
                R.drawable.tile_background_on : R.drawable.tile_background_off);

            // Get widget size for scaling
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Options can be null or empty before the host has reported a size. In that case the
            // layout keeps its own dimensions.
            if (options != null && options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) > 0) {
                int heightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
                // Height is capped at 72dp, and a smaller reported height is used as is.
                int desiredHeight = heightDp > 72 ? 72 : heightDp;
                views.setViewLayoutHeight(R.id.main_grid, desiredHeight, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.hotspot_icon, desiredHeight, TypedValue.COMPLEX_UNIT_DIP);
                // The width follows a 2.25:1 oval ratio. For example, a 72dp height gives a 162dp
                // width, and 40dp gives 90dp.
                views.setViewLayoutWidth(R.id.hotspot_icon, desiredHeight * 2.25f, TypedValue.COMPLEX_UNIT_DIP);
            }

            // Request code 0 is shared by all instances, which works because the intent is the
            // same for every widget.
            PendingIntent toggleIntent = PendingIntent.getBroadcast(
                context, 0, WidgetIntents.actionIntent(
                    context, HotspotOvalR.class, "com.renroza.nothing.widgetspro.TOGGLE_HOTSPOT"
                ), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            views.setOnClickPendingIntent(R.id.hotspot_icon, toggleIntent);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Keeps the theme-checking service alive whenever the system requests an update.
        ServiceHelper.startServiceIfNotStarted(
            context, HotspotOvalR.class, ThemeCheckerService.class
        );
        // The base call comes before the redraw, so the standard update handling stays intact.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        // The flag is reset even when unregistering throws, so a later tap registers again.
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
        // super runs first so the standard widget actions still reach onUpdate and onDisabled.
        super.onReceive(context, intent);
        if ("com.renroza.nothing.widgetspro.TOGGLE_HOTSPOT".equals(intent.getAction())) {
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
                // From API 33 on, a runtime receiver must declare whether it is exported. This one
                // only needs system broadcasts.
                if (Build.VERSION.SDK_INT >= 33) {
                    // The application context keeps the receiver alive beyond this broadcast call.
                    context.getApplicationContext().registerReceiver(
                        stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED
                    );
                } else {
                    context.getApplicationContext().registerReceiver(stateReceiver, filter);
                }
                receiverRegistered = true;
            }

            // Redraws right away with the current state, before settings opens.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            updateWidgets(context, appWidgetManager, appWidgetManager.getAppWidgetIds(
                new ComponentName(context, HotspotOvalR.class))
            );

            // The tap opens wireless settings instead of toggling the hotspot directly.
            // FLAG_ACTIVITY_NEW_TASK is needed when starting an activity from a receiver.
            WidgetIntents.startAction(
                context, "android.settings.WIRELESS_SETTINGS", Intent.FLAG_ACTIVITY_NEW_TASK
            );
        }
    }
}
