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
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import intents.WidgetIntents;
import widgetids.WidgetUtils;

/**
 * Circle-style Bluetooth tile. It is gated by the "BluetoothWidgetProviderR" preference and has no
 * size adjustment.
 */
public class BluetoothWidgetProviderR extends AppWidgetProvider {

    /**
     * The flag is static and shared across provider instances. The receiver is an instance field,
     * so the two can refer to different objects.
     */
    public static boolean receiverRegistered = false;
    public final WidgetUpdateReceiver stateReceiver = new WidgetUpdateReceiver(this, 24);

    /**
     * Same flow as the oval tile, but without the height and width clamping. A null adapter is
     * treated as disabled.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] widgetIds) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean bluetoothEnabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled();

        for (int widgetId : widgetIds) {
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            RemoteViews views;
          // Until this pro preference is true, the upgrade layout is used, with a store link on
          // upgrade_pro.
          if(!defaultPrefs.getBoolean("BluetoothWidgetProviderR",false)) {
              views = new RemoteViews(context.getPackageName(), R.layout.pro_widget);
              Intent intent = new Intent(Intent.ACTION_VIEW);
              WidgetUtils.setStoreUri(context, new StringBuilder("market://details?id="), intent);
              views.setOnClickPendingIntent(R.id.upgrade_pro,
                      PendingIntent.getActivity(context, 0, intent,
                              PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

          }else {

              // The "material_you" preference picks the md3 variant of the layout.
              if(!defaultPrefs.getBoolean("material_you",false)) {
                  views = new RemoteViews(context.getPackageName(), R.layout.bluetooth_widget);
              }else {
                  views = new RemoteViews(context.getPackageName(), R.layout.bluetooth_widget_md3);

              }
          }

              // === Set icon by state ===
              int iconRes = bluetoothEnabled ? R.drawable.bluetooth_enabled_circle : R.drawable.bluetooth_disabled_circle;
              views.setImageViewResource(R.id.barrierIcon, iconRes);

              // === Set background drawable by state ===
              int bgRes = bluetoothEnabled
                      ? R.drawable.quick_tile_p_r
                      : R.drawable.quick_tile_r;
              views.setInt(R.id.linear, "setBackgroundResource", bgRes);

              // === Toggle action ===
              Intent toggleIntent = WidgetIntents.createActionIntent(context, BluetoothWidgetProviderR.class, "com.renroza.nothing.widgetspro.TOGGLE_BLUETOOTH");
              // Request code 0 is shared by all instances, and FLAG_UPDATE_CURRENT refreshes the
              // extras on the existing PendingIntent.
              PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, toggleIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
              views.setOnClickPendingIntent(R.id.barrierIcon, pendingIntent);

            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        ServiceHelper.startServiceIfNotStarted(context, BluetoothWidgetProviderR.class, ThemeCheckerService.class);

        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        // An unregister failure here is ignored, and super.onDisabled is not called.
        if (receiverRegistered) {
            try {
                context.getApplicationContext().unregisterReceiver(stateReceiver);
            } catch (IllegalArgumentException ignored) {
                // This instance's receiver was never registered.
            }
            receiverRegistered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if ("com.renroza.nothing.widgetspro.TOGGLE_BLUETOOTH".equals(intent.getAction())) {
            // register only when user toggles
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                // No export flag is passed here on any API level.
                context.getApplicationContext().registerReceiver(stateReceiver, filter);
                receiverRegistered = true;
            }

            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            // Every instance of this provider is redrawn before the settings screen opens.
            updateWidgets(context, AppWidgetManager.getInstance(context), mgr.getAppWidgetIds(new ComponentName(context, BluetoothWidgetProviderR.class)));
            WidgetIntents.startActivityWithFlags(context, Settings.ACTION_BLUETOOTH_SETTINGS, Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions)
    {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The widget is redrawn after a resize, so the layout is rebuilt with its current state.
        updateWidgets(context, appWidgetManager, new int[]{appWidgetId});
    }
}
