package com.renroza.nothing.widgetspro.componants.rounded_system;

import app.widget.receiver.WidgetReceiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import intents.WidgetIntents;

public class BluetoothLarge extends AppWidgetProvider {

    public static boolean receiverRegistered = false;

    /**
     * Registration state is static while the receiver is per instance, so one instance may hold a
     * registration that another instance cannot unregister.
     */
    public final WidgetReceiver stateReceiver = new WidgetReceiver(this, 14);

    /**
     * Registers when the first widget is placed; the toggle path below registers again if the
     * process restarted and the static flag reset.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.getApplicationContext().registerReceiver(stateReceiver, filter);
            receiverRegistered = true;
        }
    }

    @Override
    public void onDisabled(Context context) {
        // An IllegalArgumentException means this receiver object was not registered; the flag is
        // reset so a later toggle registers afresh.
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
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // The tap opens Bluetooth settings instead of switching the radio; the redraw shows the
        // state before any change.
        if ("com.renroza.nothing.widgetspro.TOGGLE_BLUETOOTH".equals(intent.getAction())) {
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                context.getApplicationContext().registerReceiver(stateReceiver, filter);
                receiverRegistered = true;
            }

            updateWidgets(context, AppWidgetManager.getInstance(context), AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, BluetoothLarge.class)));
            WidgetIntents.startAction(context, Settings.ACTION_BLUETOOTH_SETTINGS, Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, BluetoothLarge.class, ThemeCheckerService.class);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without a Bluetooth adapter returns null and is shown as off.
        boolean isBluetoothEnabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled();

        for (int appWidgetId : appWidgetIds) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Without the "BluetoothLarge" key set to true, the lock layout with a store link is
            // shown instead.
            boolean isEnabled = preferences.getBoolean("BluetoothLarge", false);

            RemoteViews views;

            if (!isEnabled) {
                views = new RemoteViews(context.getPackageName(), R.layout.activity_lock);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                PendingIntent marketPendingIntent = PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.layout, marketPendingIntent);
            } else {
                boolean useMaterialYou = preferences.getBoolean("material_you", false);
                views = useMaterialYou
                        ? new RemoteViews(context.getPackageName(), R.layout.rounded_bluetooth_large_widget_materialyou)
                        : new RemoteViews(context.getPackageName(), R.layout.rounded_bluetooth_large_widget);
            }

            // Update icon based on Bluetooth state
            views.setImageViewResource(R.id.icon, isBluetoothEnabled
                    ? R.drawable.settings_tile_bluetooth_active
                    : R.drawable.settings_tile_bluetooth_inactive);

            // Set toggle pending intent
            Intent toggleIntent = new Intent(context, BluetoothLarge.class);
            toggleIntent.setAction("com.renroza.nothing.widgetspro.TOGGLE_BLUETOOTH");
            // Request code 0 and one action give a single shared PendingIntent for every instance.
            PendingIntent togglePendingIntent = PendingIntent.getBroadcast(context, 0, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.icon, togglePendingIntent);

            // Update widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
