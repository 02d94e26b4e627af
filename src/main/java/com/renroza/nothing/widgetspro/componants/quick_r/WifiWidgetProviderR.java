package com.renroza.nothing.widgetspro.componants.quick_r;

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

/**
 * Wifi status widget redrawn on updates and resizes; tapping opens the system internet panel.
 */
public class WifiWidgetProviderR extends AppWidgetProvider {
    /**
     * Per-instance receiver, while the registered flag is static and shared by all instances.
     */
    public final WidgetReceiver wifiStateReceiver = new WidgetReceiver(this, 5);

    public static boolean receiverRegistered = false;
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context,WifiWidgetProviderR.class, ThemeCheckerService.class);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Only the resized widget is redrawn, with its click handler set again.
        updateWidgets(context, appWidgetManager, new int[]{appWidgetId});
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        String action = intent.getAction();

        if ("com.renroza.nothing.widgetspro.TOGGLE_WIFI".equals(action)) {
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
                // Application context keeps the receiver alive after this broadcast returns, until
                // onDisabled.
                context.getApplicationContext().registerReceiver(wifiStateReceiver, filter);
                receiverRegistered = true;
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Ids are looked up fresh so every placed instance is redrawn, not just the tapped
            // one.
            int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WifiWidgetProviderR.class));
            updateWidgets(context, appWidgetManager, widgetIds);
                // The system panel starts after the redraw; the state shown is the current one,
                // before any change made in the panel.
                WidgetIntents.startActivityWithFlags(context, "android.settings.panel.action.INTERNET_CONNECTIVITY", Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }
    @Override
    public final void onDisabled(Context context) {
        if (receiverRegistered) {
            try {
                // The instance here may not be the registered one, which throws
                // IllegalArgumentException; the flag is still reset.
                context.getApplicationContext().unregisterReceiver(wifiStateReceiver);
            } catch (IllegalArgumentException e) {
                // Registered by another instance of this provider
            }
            receiverRegistered = false;
        }
    }
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean isWifiEnabled = wifiManager.isWifiEnabled();

        for (int widgetId : appWidgetIds) {
            RemoteViews views = buildViews(context);
            views.setImageViewResource(R.id.status, isWifiEnabled ? R.drawable.bxwifi_wifion : R.drawable.bxwifi_wifioff);
            views.setInt(R.id.va, "setBackgroundResource", isWifiEnabled ? R.drawable.bg_btn : R.drawable.bgvia);
            Intent toggleIntent = WidgetIntents.createIntent(context, WifiWidgetProviderR.class, "com.renroza.nothing.widgetspro.TOGGLE_WIFI");
            // Request code 0 makes all instances share one PendingIntent, which is fine because
            // the action carries no widget id.
            PendingIntent togglePendingIntent = PendingIntent.getBroadcast(context, 0, toggleIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.status, togglePendingIntent);
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    private static RemoteViews buildViews(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String KEY_IS_PREMIUM = "WifiWidgetProviderR";
        final String KEY_MATERIAL_YOU = "material_you";

        // Class name is the premium key; unset means the restricted layout.
        boolean isPremium = prefs.getBoolean(KEY_IS_PREMIUM, false);

        if (!isPremium) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.restricteds);
            // Add PendingIntent for "View Details" button
            Intent detailsIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), detailsIntent);
            PendingIntent detailsPendingIntent = PendingIntent.getActivity(context, 0, detailsIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.view_details_button, detailsPendingIntent);
            return views;
        }

        boolean isMaterialYou = prefs.getBoolean(KEY_MATERIAL_YOU, false);
        int layoutRes = isMaterialYou
                ? R.layout.nmwidget_wifi
                : R.layout.widget490_wifi;
        return new RemoteViews(context.getPackageName(), layoutRes);
    }
}
