package com.renroza.nothing.widgetspro.componants.rounded_system;

import androidx.core.content.ContextCompat;

import app.widget.receiver.WidgetReceiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import intents.WidgetIntents;

public class LocationLarge extends AppWidgetProvider {

    public static boolean receiverRegistered = false;

    /**
     * Per-instance receiver with a static flag, so another instance may hold the registration.
     */
    public final WidgetReceiver locationReceiver = new WidgetReceiver(this, 16);


    @Override
    public void onDisabled(Context context) {
        // Failure to unregister is only logged; the flag is cleared so a later tap registers
        // again.
        if (receiverRegistered) {
            try {
                context.getApplicationContext().unregisterReceiver(locationReceiver);
            } catch (Exception e) {
                Log.e("LocationLarge", "Error unregistering receiver", e);
            }
            receiverRegistered = false;
        }
        super.onDisabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // The tap opens location settings rather than changing location itself.
        if ("com.renroza.nothing.widgetspro.TOGGLE_LOCATION".equals(intent.getAction())) {

            if (!receiverRegistered) {
                // Both provider-change actions go into one filter, so either broadcast refreshes
                // the widget.
                IntentFilter filter = new IntentFilter("android.location.PROVIDERS_CHANGED");
                filter.addAction("android.intent.action.PROVIDER_CHANGED");

                // From API 33 the exported flag is passed directly; older versions go through
                // ContextCompat.
                if (Build.VERSION.SDK_INT >= 33) {
                    context.getApplicationContext().registerReceiver(locationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    ContextCompat.registerReceiver(context.getApplicationContext(), locationReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
                }
                receiverRegistered = true;
            }

            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            ComponentName cn = new ComponentName(context, LocationLarge.class);
            updateWidgets(context, manager, manager.getAppWidgetIds(cn));

            WidgetIntents.startAction(context, Settings.ACTION_LOCATION_SOURCE_SETTINGS,Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, LocationLarge.class, ThemeCheckerService.class);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so location with GPS disabled and other providers on
        // shows as off.
        boolean isLocationOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        for (int appWidgetId : appWidgetIds) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Until "LocationLarge" is true the lock layout with store link is shown.
            boolean isEnabled = preferences.getBoolean("LocationLarge", false);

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
                        ? new RemoteViews(context.getPackageName(), R.layout.rounded_location_large_widget_materialyou)
                        : new RemoteViews(context.getPackageName(), R.layout.rounded_location_large_widget);
            }

            // Set icon based on location state
            views.setImageViewResource(R.id.location_icon, isLocationOn
                    ? R.drawable.settings_tile_location_active
                    : R.drawable.settings_tile_location_inactive);

            // Create PendingIntent to toggle location
            Intent toggleIntent = new Intent(context, LocationLarge.class);
            toggleIntent.setAction("com.renroza.nothing.widgetspro.TOGGLE_LOCATION");
            // Request code 0 with a fixed action gives every instance one shared PendingIntent.
            PendingIntent togglePendingIntent = PendingIntent.getBroadcast(context, 0, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.location_icon, togglePendingIntent);

            // Update widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
