package com.renroza.nothing.widgetspro.componants.small_system;

import app.widget.receiver.WidgetReceiver;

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
 * Shows hotspot state on the widget. A tap opens the wireless settings and does not switch the
 * hotspot itself.
 */
public class HotspotWidgetProvider extends AppWidgetProvider {

    /**
     * This is static because a new provider instance is made for each broadcast. It records
     * whether the app-context receiver is live, so registration happens once per process and
     * onDisabled knows to unregister.
     */
    public static boolean receiverRegistered = false;
   public final WidgetReceiver stateReceiver = new WidgetReceiver(this, 20); // Register receiver to update UI on state change

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgets(context, appWidgetManager, new int[]{appWidgetId});
    }

    @Override
    public void onDisabled(Context context) {
        if (receiverRegistered) {
            try {
                // The receiver field belongs to the instance that registered it. A later
                // instance's stateReceiver is a different object, so unregistering can throw; the
                // exception is swallowed and the flag is still cleared.
                context.getApplicationContext().unregisterReceiver(stateReceiver);
            } catch (Exception e) {
            }
            receiverRegistered = false;
        }
        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme service is started before drawing, so that theme changes can trigger later
        // redraws.
        ServiceHelper.startServiceIfNotStarted(context, HotspotWidgetProvider.class, ThemeCheckerService.class);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    // Registers the state receiver, refreshes the widgets and opens the wireless settings.
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Registration is deferred until the first tap, so state changes are only tracked after
        // the user has interacted with a widget.
        if ("com.renroza.nothing.widgetspro.TOGGLE_HOTSPOT".equals(intent.getAction())) {
            // Register receiver if not already done to listen for state changes
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
                context.getApplicationContext().registerReceiver(stateReceiver, filter);
                receiverRegistered = true;
            }

            // Trigger an immediate update of the widget UI.
            updateWidgets(context, AppWidgetManager.getInstance(context),
                    AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, HotspotWidgetProvider.class)));

            // Open the wireless settings.
            WidgetIntents.launchAction(context, "android.settings.WIRELESS_SETTINGS", Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    // Updates the widget's UI based on the current hotspot state.
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // Get current state directly in the update method.
        boolean isHotspotOn = false;
        try {
            // Use reflection to get hotspot state
            Method getWifiApState = wifiManager.getClass().getDeclaredMethod("getWifiApState");
            // getWifiApState is a hidden WifiManager method reached by reflection. If the lookup
            // or the call fails, isHotspotOn stays false and the widget shows "off".
            getWifiApState.setAccessible(true);
            int actualState = (int) getWifiApState.invoke(wifiManager);
            // Only the enabled state counts as on. Enabling or disabling states render as off.
            isHotspotOn = actualState == 13; // 13 = WIFI_AP_STATE_ENABLED
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int appWidgetId : appWidgetIds) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            RemoteViews views;

            // A per-class boolean keyed by the simple class name gates the real layout. When it is
            // absent or false, the unlocked layout is replaced by the store-page prompt.
            if (!prefs.getBoolean(HotspotWidgetProvider.class.getSimpleName(), false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.un_authorised);
                Intent openGooglePlay = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), openGooglePlay);
                PendingIntent googlePlayPendingIntent = PendingIntent.getActivity(context, 0, openGooglePlay, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.parent, googlePlayPendingIntent);
            } else {
                if (prefs.getBoolean("material_you", false)) {
                    views = new RemoteViews(context.getPackageName(), R.layout.hotspot_widget_layout_material);
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.hotspot_widget_layout);
                }
            }

            // Both layouts are expected to contain toggle_img and hotspot_wifi, including
            // un_authorised, because these ids are set whatever layout was chosen.
            views.setImageViewResource(R.id.toggle_img, isHotspotOn ? R.drawable.toggle_on : R.drawable.toggle_off);
            int hotspotIconRes = isHotspotOn ? R.drawable.hotspot_on : R.drawable.hotspot_off;
            views.setImageViewResource(R.id.hotspot_wifi, hotspotIconRes);

            Intent toggleHotspotIntent = new Intent(context, HotspotWidgetProvider.class);
            toggleHotspotIntent.setAction("com.renroza.nothing.widgetspro.TOGGLE_HOTSPOT");
            // Request code 0 with FLAG_UPDATE_CURRENT means every instance shares one
            // PendingIntent. That works only because the intent carries no per-widget extras.
            PendingIntent toggleHotspotPendingIntent = PendingIntent.getBroadcast(context, 0, toggleHotspotIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.hotspot_wifi, toggleHotspotPendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
