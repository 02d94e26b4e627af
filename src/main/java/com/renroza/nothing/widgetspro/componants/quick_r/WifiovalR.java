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

/**
 * Oval wifi widget that sizes its button from the host's reported height and opens the internet
 * panel on tap.
 */
public class WifiovalR extends AppWidgetProvider {
    private static final String ACTION_TOGGLE_WIFI = "com.renroza.nothing.widgetspro.TOGGLE_WIFI";
    /**
     * Per-instance receiver; registration is tracked by the static flag below, across all
     * instances.
     */
    public final WidgetReceiver wifiStateReceiver = new WidgetReceiver(this, 6);
    public static boolean receiverRegistered = false;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context,WifiovalR.class, ThemeCheckerService.class);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);

    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        String action = intent.getAction();

        if (ACTION_TOGGLE_WIFI.equals(action)) {
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
                // From API 33 on, receivers registered at runtime declare whether they are
                // exported; this one only takes the system wifi broadcast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Using RECEIVER_NOT_EXPORTED (4) flag
                    context.getApplicationContext().registerReceiver(wifiStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    // Legacy registration for older devices
                    context.getApplicationContext().registerReceiver(wifiStateReceiver, filter);
                }
                receiverRegistered = true;
            }

            // Refresh all widgets
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WifiovalR.class));
            updateWidgets(context, appWidgetManager, widgetIds);

                // The panel opens after the redraw, so the icon reflects the state before the user
                // acts.
                WidgetIntents.startActivityWithFlags(context, "android.settings.panel.action.INTERNET_CONNECTIVITY", Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        if (receiverRegistered) {
            try {
                // Any exception is swallowed, including the one from unregistering an instance
                // that never registered.
                context.getApplicationContext().unregisterReceiver(wifiStateReceiver);
            } catch (Exception e) {
                // Already unregistered
            }
            receiverRegistered = false;
        }
        // Base call after the cleanup so the flag is reset regardless of what unregister threw.
        super.onDisabled(context);
    }

    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean isWifiEnabled = wifiManager.isWifiEnabled();

        for (int widgetId : appWidgetIds) {
            RemoteViews views = buildViews(context);

            // Update icon + background
            views.setImageViewResource(R.id.status, isWifiEnabled ? R.drawable.v730wf_wifion : R.drawable.v730wf_wifioff);
            views.setInt(R.id.va, "setBackgroundResource", isWifiEnabled ? R.drawable.bg_btn : R.drawable.bgvia);

            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            // Without options or a reported height the default layout size is kept and only the
            // icon and background change.
            if (options != null && options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) > 0) {
                // Height is capped at 72 dp and width is 2.25 times it, e.g. 72 dp gives 162 dp
                // and 50 dp gives 112.5 dp.
                int targetHeightDp = Math.min(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT), 72);
                views.setViewLayoutHeight(R.id.va, targetHeightDp, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.status, targetHeightDp, TypedValue.COMPLEX_UNIT_DIP);

                float btnWidth = targetHeightDp * 2.25f;
                views.setViewLayoutWidth(R.id.status, btnWidth, TypedValue.COMPLEX_UNIT_DIP);
            }

            // Click action
            Intent toggleIntent = WidgetIntents.createIntent(context, WifiovalR.class, ACTION_TOGGLE_WIFI);
            // Request code 0 with FLAG_UPDATE_CURRENT shares one PendingIntent across all
            // instances.
            PendingIntent togglePendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    toggleIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            views.setOnClickPendingIntent(R.id.status, togglePendingIntent);

            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    private static RemoteViews buildViews(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String KEY_IS_PREMIUM = "WifiovalR";
        final String KEY_MATERIAL_YOU = "material_you";

        // Class name is the premium key; unset means the restricted layout with a store link.
        boolean isPremium = prefs.getBoolean(KEY_IS_PREMIUM, false);

        if (!isPremium) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.restricteds);
            Intent detailsIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), detailsIntent);
            PendingIntent detailsPendingIntent = PendingIntent.getActivity(context, 0, detailsIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.view_details_button, detailsPendingIntent);
            return views;
        }

        boolean isMaterialYou = prefs.getBoolean(KEY_MATERIAL_YOU, false);
        int layoutRes = isMaterialYou
                ? R.layout.nmwidget_wifi_v2
                : R.layout.widget490_wifiv2;

        return new RemoteViews(context.getPackageName(), layoutRes);
    }
}
