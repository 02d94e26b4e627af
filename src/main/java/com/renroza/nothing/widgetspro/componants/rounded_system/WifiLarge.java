package com.renroza.nothing.widgetspro.componants.rounded_system;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import receivers.WifiStateReceiver;
import intents.WidgetIntents;
import widgetids.WidgetUtils;

import java.util.HashMap;

/**
 * Wi-Fi widget; a tap refreshes the icon and opens the system internet panel rather than changing
 * Wi-Fi itself.
 */
public class WifiLarge extends AppWidgetProvider {
    private static final String ACTION_TOGGLE_WIFI = "com.renroza.nothing.widgetspro.TOGGLE_WIFI";

    // Store receivers per widget ID
    public static final HashMap<Integer, BroadcastReceiver> receivers = new HashMap<>();

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        ServiceHelper.startServiceIfNotStarted(context, WifiLarge.class, ThemeCheckerService.class);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        ServiceHelper.startServiceIfNotStarted(context, WifiLarge.class, ThemeCheckerService.class);

        // Register receiver for each widget
        for (int id : appWidgetIds) {
            registerReceiver(context, id);
        }

        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    /**
     * The application context is used so the registration outlives this short-lived broadcast
     * context; the same context must be used to unregister.
     */
    public final void registerReceiver(Context context, int widgetId) {
        Context appContext = context.getApplicationContext();
        // At most one receiver per widget id; later calls for that id do nothing.
        if (!receivers.containsKey(widgetId)) {
            // The receiver holds this provider instance, and each one registers its own copy of
            // the filter for the same broadcast.
            WifiStateReceiver receiver = new WifiStateReceiver(this, appContext, 0);
            IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);

            try {
                appContext.registerReceiver(receiver, filter);
                receivers.put(widgetId, receiver);
                Log.d("WifiLarge", "Registered receiver for widget ID: " + widgetId);
            } catch (Exception e) {
                Log.e("WifiLarge", "Failed to register receiver for widget ID: " + widgetId, e);
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        String action = intent.getAction();
        if (ACTION_TOGGLE_WIFI.equals(action)) {
            // 0 is the fallback when the extra is missing and is treated as "no id".
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            if (widgetId != 0) {
                // Register receiver for this specific widget if not already registered
                registerReceiver(context, widgetId);
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // All instances are refreshed, not only the one that was tapped.
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WifiLarge.class));
            updateWidgets(context, appWidgetManager, allWidgetIds);
            WidgetIntents.openSettingsPanel(context, android.provider.Settings.Panel.ACTION_INTERNET_CONNECTIVITY,Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The state is read once and shared by every instance in this pass.
        boolean isWifiEnabled = wifiManager.isWifiEnabled();

        for (int widgetId : appWidgetIds) {
            SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
            RemoteViews views;
            if (!prefs.getBoolean("WifiLarge", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.mys);
                Intent websiteIntent = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.setPackageData(context, new StringBuilder("market://details?id="), websiteIntent);
                android.app.PendingIntent websitePendingIntent = android.app.PendingIntent.getActivity(context, 0, websiteIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.clickme, websitePendingIntent);
            } else {
                views = new RemoteViews(
                        context.getPackageName(),
                        prefs.getBoolean("material_you", false) ?
                                R.layout.material_you_wifi_large_system_preference :
                                R.layout.wifi_large_system_preference
                );
            }

            int iconRes = isWifiEnabled ? R.drawable.ic_baseline_wifi_24 : R.drawable.ic_baseline_wifi_off_24;
            views.setImageViewResource(R.id.wifiicon, iconRes);

            Intent toggleIntent = new Intent(context, WifiLarge.class);
            toggleIntent.setAction(ACTION_TOGGLE_WIFI);
            // Pass the widget ID along with the toggle action
            toggleIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // A per-id request code keeps each instance's PendingIntent distinct, so the extra
            // carrying the id is not shared between widgets.
            android.app.PendingIntent togglePendingIntent = android.app.PendingIntent.getBroadcast(
                    context,
                    widgetId, // Use widget ID as request code
                    toggleIntent,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE
            );
            views.setOnClickPendingIntent(R.id.wifiicon, togglePendingIntent);

            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    // Unregister and forget the receiver of one widget
    public static void unregisterReceiver(Context context, int id) {
        Context appContext = context.getApplicationContext();
        BroadcastReceiver receiver = receivers.get(id);
        if (receiver != null) {
            try {
                // Registration also went through the application context, so unregistering here
                // matches it.
                appContext.unregisterReceiver(receiver);
                Log.d("WifiLarge", "Unregistered receiver for widget ID: " + id);
            } catch (IllegalArgumentException e) {
                Log.e("WifiLarge", "Error unregistering receiver for widget ID: " + id, e);
            } finally {
                // The entry is removed even when unregistering throws, so a stale receiver is
                // never retried.
                receivers.remove(id);
            }
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Clean up all receivers when last widget is removed
        Context appContext = context.getApplicationContext();
        // The keys are copied first because unregisterReceiver removes entries from the map while
        // it is being iterated.
        for (Integer widgetId : receivers.keySet().toArray(new Integer[0])) {
            unregisterReceiver(appContext,widgetId);
        }
    }
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Clean up receivers for deleted widgets
        for (int widgetId : appWidgetIds) {
            unregisterReceiver(context, widgetId);
        }
    }
}
