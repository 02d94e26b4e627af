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
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import intents.WidgetIntents;
import widgetids.WidgetUtils;

/**
 * Home-screen provider for the oval Bluetooth tile. It shows the upgrade layout until the
 * "BluetoothOvalR" preference is true, then a themed toggle that opens Bluetooth settings.
 */
public class BluetoothOvalR extends AppWidgetProvider {

    /**
     * This flag is static so it survives the new provider instance the system creates for each
     * broadcast. The receiver field is per instance, so a later unregister may be handed a
     * different object than the one that was registered.
     */
    public static boolean receiverRegistered = false;

    /**
     * This receiver listens for Bluetooth state changes. The number passed to it is kept as
     * written.
     */
    public final WidgetUpdateReceiver stateReceiver = new WidgetUpdateReceiver(this, 23);

    /**
     * Redraws every given widget id from the current adapter state. An empty id array does
     * nothing.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] widgetIds) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth adapter yields null here, and that case is shown as disabled.
        boolean bluetoothEnabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled();

        for (int widgetId : widgetIds) {
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            RemoteViews views;
          // Without the per-widget pro flag, only the upgrade layout is built. The icon and
          // background calls below still target ids on that layout.
          if(!defaultPrefs.getBoolean("BluetoothOvalR",false)) {
              views = new RemoteViews(context.getPackageName(), R.layout.pro_widget);
              Intent intent = new Intent(Intent.ACTION_VIEW);
              // The store URI is built from this prefix by WidgetUtils and then set on the view
              // intent.
              WidgetUtils.setStoreUri(context, new StringBuilder("market://details?id="), intent);
              views.setOnClickPendingIntent(R.id.upgrade_pro,
                      PendingIntent.getActivity(context, 0, intent,
                              PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

          }else {

              // The "material_you" preference selects the md3 layout. It defaults to the classic
              // layout.
              if(!defaultPrefs.getBoolean("material_you",false)) {
                  views = new RemoteViews(context.getPackageName(), R.layout.bluetooth_toggle_oval);
              }else {
                  views = new RemoteViews(context.getPackageName(), R.layout.bluetooth_toggle_oval_md3);

              }
          }
              // === Set icon by state ===
              int iconRes = bluetoothEnabled ? R.drawable.bluetooth_enabled : R.drawable.bluetooth_disabled;
              views.setImageViewResource(R.id.barrierIcon, iconRes);

              // === Set background drawable by state ===
              int bgRes = bluetoothEnabled
                      ? R.drawable.quick_tile_p_r
                      : R.drawable.quick_tile_r;
              views.setInt(R.id.linear, "setBackgroundResource", bgRes);

              // Without options or a reported height, no size is applied.
              Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
              if (options != null && options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) > 0) {
                  int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
                  // Height is capped at 72 dp. For example, a max height of 100 gives 72 and a
                  // width of 162 dp. A max height of 40 gives 40 and a width of 90.
                  int targetHeight = Math.min(maxHeight, 72);

                  // Apply height on background and icon
                  views.setViewLayoutHeight(R.id.linear, targetHeight, TypedValue.COMPLEX_UNIT_DIP);
                  views.setViewLayoutHeight(R.id.barrierIcon, targetHeight, TypedValue.COMPLEX_UNIT_DIP); // both same height

                  // width = height * 2.25
                  float width = targetHeight * 2.25f;
                  views.setViewLayoutWidth(R.id.barrierIcon, width, TypedValue.COMPLEX_UNIT_DIP);
              }

              // === Toggle action ===
              Intent toggleIntent = WidgetIntents.createActionIntent(context, BluetoothOvalR.class, "com.renroza.nothing.widgetspro.TOGGLE_BLUETOOTH");
              // Request code 0 with FLAG_UPDATE_CURRENT means every instance shares one
              // PendingIntent. That works because the intent carries no per-widget data.
              PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, toggleIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
              views.setOnClickPendingIntent(R.id.barrierIcon, pendingIntent);
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // The theme checker service is started before the redraw so that theme changes keep being
        // picked up.
        ServiceHelper.startServiceIfNotStarted(context, BluetoothOvalR.class, ThemeCheckerService.class);

        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        // Unregistering is guarded by the static flag. Any failure, such as the receiver not being
        // registered on this instance, is swallowed so that teardown still resets the flag.
        if (receiverRegistered) {
            try {
                context.getApplicationContext().unregisterReceiver(stateReceiver);
            } catch (Exception ignored) {}
            receiverRegistered = false;
        }
        super.onDisabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The super call runs first so the standard widget lifecycle actions still dispatch.
        super.onReceive(context, intent);
        if ("com.renroza.nothing.widgetspro.TOGGLE_BLUETOOTH".equals(intent.getAction())) {
            // Register for bluetooth state changes (only when user interacts)
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                // On API 33 and later, a runtime receiver must declare whether it is exported.
                // NOT_EXPORTED still receives system broadcasts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.getApplicationContext().registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.getApplicationContext().registerReceiver(stateReceiver, filter);
                }
                receiverRegistered = true;
            }

             // Every placed instance is redrawn, not only the one that was tapped.
             AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int[] ids = mgr.getAppWidgetIds(new ComponentName(context, BluetoothOvalR.class));
            updateWidgets(context, mgr, ids);

            // The widget does not change Bluetooth itself. The tap opens the system settings
            // screen, which needs NEW_TASK because it starts from a non-activity context.
            WidgetIntents.startActivityWithFlags(context, Settings.ACTION_BLUETOOTH_SETTINGS, Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }




}
