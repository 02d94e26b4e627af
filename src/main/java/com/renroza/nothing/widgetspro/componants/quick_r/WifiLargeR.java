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
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import intents.WidgetIntents;
import widgetids.WidgetUtils;

/**
 * Widget that shows wifi state and opens the system internet panel on tap instead of switching
 * wifi itself.
 */
public class WifiLargeR extends AppWidgetProvider {
    /**
     * Instance field: each broadcast creates a new provider object, so the instance registered may
     * not be the one onDisabled later unregisters.
     */
    public final WidgetReceiver wifiStateReceiver = new WidgetReceiver(this, 4);

    /**
     * Static flag shared across provider instances; it records that some instance registered, not
     * which one.
     */
    public static boolean receiverRegistered = false;
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context,WifiLargeR.class, ThemeCheckerService.class);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        String action = intent.getAction();

        if ("com.renroza.nothing.widgetspro.TOGGLE_WIFI".equals(action)) {
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
                // Registered on the application context so it outlives this short-lived broadcast
                // call and keeps redrawing on wifi state changes.
                context.getApplicationContext().registerReceiver(wifiStateReceiver, filter);
                receiverRegistered = true;
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WifiLargeR.class));
            updateWidgets(context, appWidgetManager, widgetIds);
                // The panel is opened after the redraw, so the widget shows the state from before
                // the user changes anything.
                WidgetIntents.startActivityWithFlags(context, "android.settings.panel.action.INTERNET_CONNECTIVITY", Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }
    @Override
    public final void onDisabled(Context context) {
        if (receiverRegistered) {
            try {
                // May target a different instance than the one registered, which throws
                // IllegalArgumentException; the flag is reset either way.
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
            views.setImageViewResource(R.id.status, isWifiEnabled ? R.drawable.os2_wifion : R.drawable.os2_wifioff);
            views.setInt(R.id.va, "setBackgroundResource", isWifiEnabled ? R.drawable.bg_btn : R.drawable.bgvia);
            // Request code 0 with FLAG_UPDATE_CURRENT gives all instances one shared
            // PendingIntent.
            Intent toggleIntent = WidgetIntents.createIntent(context, WifiLargeR.class, "com.renroza.nothing.widgetspro.TOGGLE_WIFI");
            PendingIntent togglePendingIntent = PendingIntent.getBroadcast(context, 0, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.status, togglePendingIntent);
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    private static RemoteViews buildViews(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String KEY_IS_PREMIUM = "WifiLargeR";
        final String KEY_MATERIAL_YOU = "material_you";

        // Class name is the premium key; false or missing gives the restricted layout whose only
        // action is the store link.
        boolean isPremium = prefs.getBoolean(KEY_IS_PREMIUM, false);

        if (!isPremium) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.restricteds);
            // Add PendingIntent for "View Details" button
            Intent detailsIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), detailsIntent);
            PendingIntent detailsPendingIntent = PendingIntent.getActivity(context, 0, detailsIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.view_details_button, detailsPendingIntent);
            return views;
        }

        boolean isMaterialYou = prefs.getBoolean(KEY_MATERIAL_YOU, false);
        int layoutRes = isMaterialYou
                ? R.layout.nmwidget_wifi_large
                : R.layout.widget490_wifil;
        return new RemoteViews(context.getPackageName(), layoutRes);
    }
}
