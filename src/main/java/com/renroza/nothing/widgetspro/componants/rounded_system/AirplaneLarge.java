package com.renroza.nothing.widgetspro.componants.rounded_system;

import app.widget.receiver.WidgetReceiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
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

public class AirplaneLarge extends AppWidgetProvider {

    public static boolean receiverRegistered = false;

    /**
     * One receiver object per provider instance, while the registration flag is static and shared,
     * so a later instance may try to unregister a receiver it never registered.
     */
    public final WidgetReceiver toggleReceiver = new WidgetReceiver(this, 13);

    @Override
    public void onDisabled(Context context) {
        // Only unregisters when this process recorded a registration; the flag is cleared even if
        // unregistering throws, so the next toggle registers again.
        if (receiverRegistered) {
            try {
                context.getApplicationContext().unregisterReceiver(toggleReceiver);
            } catch (IllegalArgumentException e) {
                // Receiver was registered by another provider instance
            }
            receiverRegistered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // The tap never changes airplane mode itself: it registers for state changes, redraws with
        // the current state and opens the system settings screen.
        if ("com.renroza.nothing.widgetspro.TOGGLE_AIRPLANE".equals(intent.getAction())) {
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter("android.intent.action.AIRPLANE_MODE");
                // The application context is used so the registration outlives this short-lived
                // broadcast call.
                context.getApplicationContext().registerReceiver(toggleReceiver, filter);
                receiverRegistered = true;
            }

            // This value is not used; updateWidgets reads the setting again.
            boolean isAirplaneModeOn = Settings.System.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;

            // Every placed AirplaneLarge widget is redrawn, not only the tapped one.
            updateWidgets(context, AppWidgetManager.getInstance(context), AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, AirplaneLarge.class)));
            WidgetIntents.startAction(context, Settings.ACTION_AIRPLANE_MODE_SETTINGS, Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme service is started on each update so layout changes follow theme switches.
        ServiceHelper.startServiceIfNotStarted(context, AirplaneLarge.class, ThemeCheckerService.class);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    /**
     * The setting is read once per pass, so all widgets show the same state; an empty id array
     * only reads the setting.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        boolean isAirplaneModeOn = Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;

        for (int appWidgetId : appWidgetIds) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Defaults to false, so until the "AirplaneLarge" key is set to true the widget shows
            // the lock layout linking to this app's store page.
            boolean isEnabled = preferences.getBoolean("AirplaneLarge", false);

            RemoteViews views;

            if (!isEnabled) {
                // Fallback view for lock state
                views = new RemoteViews(context.getPackageName(), R.layout.activity_lock);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                // Request code 0 and FLAG_UPDATE_CURRENT make every widget share one market
                // PendingIntent.
                PendingIntent marketPendingIntent = PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.layout, marketPendingIntent);
            } else {
                // Always inflate correct layout based on theme
                boolean useMaterialYou = preferences.getBoolean("material_you", false);
                views = useMaterialYou
                        ? new RemoteViews(context.getPackageName(), R.layout.rounded_airplane_large_widget_materialyou)
                        : new RemoteViews(context.getPackageName(), R.layout.rounded_airplane_large_widget);
            }

            // Set icon based on airplane mode
            views.setImageViewResource(R.id.icon, isAirplaneModeOn
                    ? R.drawable.settings_tile_airplanemode_active
                    : R.drawable.settings_tile_airplanemode_inactive);

            // Set toggle broadcast on icon
            Intent toggleIntent = new Intent(context, AirplaneLarge.class);
            toggleIntent.setAction("com.renroza.nothing.widgetspro.TOGGLE_AIRPLANE");
            // All instances share the same toggle PendingIntent, since only the action tells them
            // apart.
            PendingIntent togglePendingIntent = PendingIntent.getBroadcast(context, 0, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.icon, togglePendingIntent);

            // Update widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
