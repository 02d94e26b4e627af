package com.renroza.nothing.widgetspro.componants.quick_r;

import app.clockwidget.WidgetUpdateReceiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;
import intents.WidgetIntents;

/**
 * Large Bluetooth tile. A tap refreshes all instances and opens the Bluetooth settings; it does
 * not toggle the radio.
 */
public class BluetoothLargeR extends AppWidgetProvider {

    /**
     * Static flag shared by all provider objects in the process.
     */
    public static boolean receiverRegistered = false;
    /**
     * The second argument selects the widget family that WidgetUpdateReceiver refreshes.
     */
    public final WidgetUpdateReceiver toggleReceiver = new WidgetUpdateReceiver(this, 22);

    @Override
    public final void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // Starts the theme service before drawing.
        ServiceHelper.startServiceIfNotStarted(context, BluetoothLargeR.class, ThemeCheckerService.class);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Update all instances of the widget
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // The base class handles standard widget broadcasts first.
        super.onReceive(context, intent);

        if ("com.renroza.nothing.widgetspro.TOGGLE_BLUETOOTH".equals(intent.getAction())) {
            // Registered once per process on the application context to follow adapter state
            // changes.
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                context.getApplicationContext().registerReceiver(toggleReceiver, filter);
                receiverRegistered = true;
            }

            // Update all widget instances
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Every placed instance is refreshed from the same adapter state.
            ComponentName thisWidget = new ComponentName(context, BluetoothLargeR.class);
            updateWidgets(context, appWidgetManager, appWidgetManager.getAppWidgetIds(thisWidget));

            // Open settings
            WidgetIntents.openSettingsScreen(context, Settings.ACTION_BLUETOOTH_SETTINGS, Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    @Override
    public final void onDisabled(final Context context) {
        // Runs after the last instance is removed.
        if (receiverRegistered) {
            try {
                context.getApplicationContext().unregisterReceiver(toggleReceiver);
            } catch (IllegalArgumentException ignored) {
                // This provider instance may not be the one that registered the receiver
            }
            // Cleared regardless of outcome, so the next tap registers again.
            receiverRegistered = false;
        }
    }

    /**
     * Draws each given id; an empty array does nothing.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Check current Bluetooth state
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no adapter and shows as off.
        boolean isBluetoothOn = bluetoothAdapter != null && bluetoothAdapter.isEnabled();

        // Update all widget instances
        for (int appWidgetId : appWidgetIds) {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            final RemoteViews views;
            // A missing unlock key shows the purchase layout.
            if (!sharedPreferences.getBoolean("BluetoothLargeR", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.activate_premium);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), marketIntent);
                views.setOnClickPendingIntent(R.id.btn_purchase, PendingIntent.getActivity(
                        context,
                        0,
                        marketIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                ));
            } else if (sharedPreferences.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.bluetooth_widget_m3_large);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.bluetooth_widget_large);
            }

            // Set icon and background based on Bluetooth state
            views.setImageViewResource(R.id.airplane_mode, isBluetoothOn ?
                    R.drawable.icon_bluetooth_active : R.drawable.icon_bluetooth);
            // The blue background marks the on state, the same as in the other tiles.
            views.setInt(R.id.widget_Background, "setBackgroundResource", isBluetoothOn ?
                    R.drawable.widget_bg_blue_btn_1 : R.drawable.widget_bg_btn_dynamic);

            // Set click listener
            views.setOnClickPendingIntent(R.id.airplane_mode,
                    PendingIntent.getBroadcast(
                            context,
                            0,
                            WidgetIntents.buildBroadcastIntent(
                                    context,
                                    BluetoothLargeR.class,
                                    "com.renroza.nothing.widgetspro.TOGGLE_BLUETOOTH"
                            ),
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                    )
            );

            // Update widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

}
