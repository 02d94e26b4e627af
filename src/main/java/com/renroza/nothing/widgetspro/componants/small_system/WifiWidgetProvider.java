package com.renroza.nothing.widgetspro.componants.small_system;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import intents.WidgetIntents;

import receivers.WifiStateReceiver;

import widgetids.WidgetUtils;

import java.util.HashMap;

/**
 * App widget provider for the Wi-Fi tile; keeps one Wi-Fi state receiver per widget ID so the icon
 * follows Wi-Fi state changes between system updates.
 */
public class WifiWidgetProvider extends AppWidgetProvider {

    /**
     * Static so every provider instance shares the same map; a receiver registered by one
     * broadcast can be unregistered by a later one with a fresh instance.
     */
    public static final HashMap<Integer, BroadcastReceiver> receivers = new HashMap<Integer, BroadcastReceiver>();

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgets(context, appWidgetManager, new int[]{appWidgetId});
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            removeReceiver(context, appWidgetId);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Context appContext = context.getApplicationContext();
        // Copies the keys first because removeReceiver deletes from the map while we iterate;
        // iterating the live key set would throw a concurrent modification error.
        for (int appWidgetId : receivers.keySet().toArray(new Integer[0])) {
            removeReceiver(appContext, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        ServiceHelper.startServiceIfNotStarted(context, WifiWidgetProvider.class, ThemeCheckerService.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // The toggle does not switch Wi-Fi itself; it re-registers the listener, redraws every
        // widget of this provider and opens the system internet connectivity panel.
        if ("com.renroza.nothing.widgetspro.TOGGLE_WIFI".equals(intent.getAction())) {
            // Zero is the fallback when the extra is missing, so a zero ID is treated as absent
            // and no receiver is registered for it.
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            if (widgetId != 0) {
                registerReceiver(context, widgetId);
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                    new ComponentName(context, WifiWidgetProvider.class));
            updateWidgets(context, appWidgetManager, appWidgetIds);
            WidgetIntents.startActivityWithAction(context, Settings.Panel.ACTION_INTERNET_CONNECTIVITY, Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        ServiceHelper.startServiceIfNotStarted(context, WifiWidgetProvider.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            registerReceiver(context, appWidgetId);
        }
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Idempotent per widget ID: a second call for an ID already in the map returns early, so
     * repeated updates never stack duplicate receivers.
     */
    public void registerReceiver(Context context, int appWidgetId) {
        // Registers against the application context so the receiver is not tied to the short-lived
        // context handed to a broadcast receiver.
        Context appContext = context.getApplicationContext();
        if (receivers.containsKey(appWidgetId)) return;

        BroadcastReceiver receiver = new WifiStateReceiver(this, appContext, 1);
        IntentFilter intentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);

        try {
            appContext.registerReceiver(receiver, intentFilter);
            // The map entry is added only after registration succeeds, so a failed registration
            // leaves no entry and a later call will try again.
            receivers.put(appWidgetId, receiver);
            Log.d("WifiWidgetProvider", "Registered receiver for widget ID: " + appWidgetId);
        } catch (Exception e) {
            Log.e("WifiWidgetProvider", "Failed to register receiver for widget ID: " + appWidgetId, e);
        }
    }

    /**
     * Static so it can run from onDisabled and other callers without a provider instance; does
     * nothing when no receiver is stored for the ID.
     */
    public static void removeReceiver(Context context, int appWidgetId) {
        Context appContext = context.getApplicationContext();
        BroadcastReceiver receiver = receivers.get(appWidgetId);
        if (receiver != null) {
            try {
                appContext.unregisterReceiver(receiver);
                Log.d("WifiWidgetProvider", "Unregistered receiver for widget ID: " + appWidgetId);
            } catch (IllegalArgumentException e) {
                Log.e("WifiWidgetProvider", "Error unregistering receiver for widget ID: " + appWidgetId, e);
            } finally {
                // Removes the entry even when unregistering threw, so a receiver the system no
                // longer knows about cannot block future registration for that ID.
                receivers.remove(appWidgetId);
            }
        }
    }

    /**
     * Reads the Wi-Fi state once and applies it to every listed widget; an empty ID array updates
     * nothing.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean isWifiEnabled = wifiManager.isWifiEnabled();

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The premium flag is keyed by this class's simple name; without it the widget shows
            // only the upgrade layout linking to the store.
            boolean isPremiumUser = prefs.getBoolean("WifiWidgetProvider", false);

            if (!isPremiumUser) {
                views = new RemoteViews(context.getPackageName(), R.layout.non_pro_widget);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.buildMarketUri(context, new StringBuilder("market://details?id="), intent);

                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.nonprolayout, pendingIntent);
            }
            else {
                boolean isMaterialYou = prefs.getBoolean("material_you", false);
                if (isMaterialYou) {
                    views = new RemoteViews(context.getPackageName(), R.layout.wifi_widget_transparent);
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.wifi_widget);
                }
            }

            // These view IDs are set on the non-pro layout as well, so that layout must contain
            // them or the remote update will fail to apply.
            views.setImageViewResource(R.id.wifi_logo, isWifiEnabled ? R.drawable.wifi_enabled_new : R.drawable.wifi_);
            views.setImageViewResource(R.id.toggle_wifi, isWifiEnabled ? R.drawable.toogle_down_new : R.drawable.toogle_up_new);

            Intent toggleIntent = new Intent(context, WifiWidgetProvider.class);
            toggleIntent.setAction("com.renroza.nothing.widgetspro.TOGGLE_WIFI");
            toggleIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The widget ID is the request code so each widget gets its own broadcast
            // PendingIntent; with one shared code, FLAG_UPDATE_CURRENT would overwrite the extra
            // and every tap would report the last widget ID.
            PendingIntent togglePendingIntent = PendingIntent.getBroadcast(context, appWidgetId, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.toggle_wifi, togglePendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
