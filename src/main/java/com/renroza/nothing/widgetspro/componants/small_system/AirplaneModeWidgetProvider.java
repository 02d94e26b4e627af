package com.renroza.nothing.widgetspro.componants.small_system;

import app.widget.receiver.WidgetReceiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import intents.WidgetIntents;
import widgetids.WidgetUtils;

/**
 * One-tap airplane mode tile: shows the current state and opens the airplane mode settings on tap.
 */
public class AirplaneModeWidgetProvider extends AppWidgetProvider {

    /**
     * Static so it survives across provider instances, which the system creates anew per
     * broadcast; it is the only guard against registering twice.
     */
    public static boolean receiverRegistered = false;

    public final WidgetReceiver stateReceiver = new WidgetReceiver(this, 18);

    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The state is read once and applied to every widget id passed in.
        boolean isOn = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.Global.AIRPLANE_MODE_ON, 0) != 0;

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views;
            android.content.SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
            if (!sharedPreferences.getBoolean("AirplaneModeWidgetProvider", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_play_market);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.appendPackageAndSetData(context, new StringBuilder("market://details?id="), intent);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.play_market_root, pendingIntent);
            } else {
                // choose material you layout when material_you preference is true
                boolean materialYou = sharedPreferences.getBoolean("material_you", false);
                if (materialYou) {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget_system_gridsquaremedium_airplanemode_1_material_you);
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget_system_gridsquaremedium_airplanemode_1);
                }
            }

            views.setImageViewResource(R.id.bg, isOn ? R.drawable.tile_background_on : R.drawable.tile_background_off);
            views.setImageViewResource(R.id.imgIcon, isOn ? R.drawable.ic_aairplane_on : R.drawable.ic_aairplane_off);

            // The explicit component keeps the toggle broadcast routed back to this provider.
            Intent intent = new Intent(context, AirplaneModeWidgetProvider.class);
            intent.setAction("com.renroza.nothing.widgetspro.TOGGLE_AIRPLANE");

            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.imgIcon, pendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgets(context, appWidgetManager, new int[]{appWidgetId});
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, AirplaneModeWidgetProvider.class, ThemeCheckerService.class);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if ("com.renroza.nothing.widgetspro.TOGGLE_AIRPLANE".equals(intent.getAction())) {
            // The state receiver is registered lazily on the first tap, on the application context
            // so it outlives this broadcast.
            if (!receiverRegistered) {
                android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                context.getApplicationContext().registerReceiver(stateReceiver, filter);
                receiverRegistered = true;
            }

            // The return value is discarded; the refresh below reads the setting itself.
            android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.Global.AIRPLANE_MODE_ON, 0);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Every instance of this widget is refreshed, not only the tapped one.
            int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, AirplaneModeWidgetProvider.class));
            updateWidgets(context, appWidgetManager, widgetIds);
            // Airplane mode cannot be toggled directly, so open its settings page
            WidgetIntents.startActivityWithFlags(context, android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS, Intent.FLAG_ACTIVITY_NEW_TASK);

        }

    }

    @Override
    public final void onDisabled(Context context) {
        // Unregistering a receiver this process no longer holds, for example after a restart reset
        // the instance, throws IllegalArgumentException; the flag is cleared in either case.
        try {
            if (receiverRegistered) {
                context.getApplicationContext().unregisterReceiver(stateReceiver);
                receiverRegistered = false;
            }
        } catch (IllegalArgumentException e) {
            receiverRegistered = false;
        }
    }
}
