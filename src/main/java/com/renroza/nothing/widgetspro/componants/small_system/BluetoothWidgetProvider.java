package com.renroza.nothing.widgetspro.componants.small_system;

import app.widget.receiver.WidgetReceiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import intents.WidgetIntents;
import widgetids.WidgetUtils;

/**
 * Bluetooth tile: shows the adapter state and opens Bluetooth settings on tap instead of switching
 * the radio.
 */
public class BluetoothWidgetProvider extends AppWidgetProvider {

    public static boolean receiverRegistered = false;

    public final WidgetReceiver stateReceiver = new WidgetReceiver(this, 19);

    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Devices without a Bluetooth adapter always show the off state.
        boolean isOn = adapter != null && adapter.isEnabled();

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views;
            android.content.SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
            if (!sharedPreferences.getBoolean("BluetoothWidgetProvider", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_play_market);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.appendPackageAndSetData(context, new StringBuilder("market://details?id="), intent);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.play_market_root, pendingIntent);
            } else {
                // choose material you layout when material_you preference is true
                boolean materialYou = sharedPreferences.getBoolean("material_you", false);
                if (materialYou) {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget_system_gridsquaremedium_bluetooth_1_material_you);
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget_system_gridsquaremedium_bluetooth_1);
                }
            }

            views.setImageViewResource(R.id.bg, isOn ? R.drawable.tile_background_on : R.drawable.tile_background_off);
            views.setImageViewResource(R.id.imgIcon, isOn ? R.drawable.ic_bluetooth_on : R.drawable.ic_bluetooth_off);

            Intent intent = new Intent(context, BluetoothWidgetProvider.class);
            intent.setAction("com.renroza.nothing.widgetspro.TOGGLE_BLUETOOTH");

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
        ServiceHelper.startServiceIfNotStarted(context, BluetoothWidgetProvider.class, ThemeCheckerService.class);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);

        // The static flag stops a second registration when onEnabled and the tap path both run in
        // the same process.
        if (!receiverRegistered) {
            android.content.IntentFilter filter = new android.content.IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.getApplicationContext().registerReceiver(stateReceiver, filter);
            receiverRegistered = true;
        }
    }

    @Override
    public final void onDisabled(Context context) {
        try {
            if (receiverRegistered) {
                context.getApplicationContext().unregisterReceiver(stateReceiver);
                receiverRegistered = false;
            }
        } catch (IllegalArgumentException e) {
            receiverRegistered = false;
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if ("com.renroza.nothing.widgetspro.TOGGLE_BLUETOOTH".equals(intent.getAction())) {
            // Registration is repeated here because the process may have restarted since
            // onEnabled, which resets the static flag.
            if (!receiverRegistered) {
                android.content.IntentFilter filter = new android.content.IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                context.getApplicationContext().registerReceiver(stateReceiver, filter);
                receiverRegistered = true;
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, BluetoothWidgetProvider.class));
            updateWidgets(context, appWidgetManager, widgetIds);

            // The widget is refreshed before settings open, so it shows the state from before the
            // user changes anything.
            WidgetIntents.startActivityWithFlags(context, Settings.ACTION_BLUETOOTH_SETTINGS, Intent.FLAG_ACTIVITY_NEW_TASK);

        }

    }
}
