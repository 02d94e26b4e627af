package com.renroza.nothing.widgetspro.componants.quick_r;

import app.clockwidget.WidgetUpdateReceiver;

import androidx.core.content.ContextCompat;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import intents.WidgetIntents;
import widgetids.WidgetUtils;

/**
 * Large location tile. It shows whether the GPS provider is on and opens location settings on tap.
 */
public class LocationLargeR extends AppWidgetProvider {

    /**
     * A static flag shared by all instances so the provider-change receiver is registered only
     * once.
     */
    public static boolean receiverRegistered;

    /**
     * Redraws these widgets when the location providers change.
     */
    public final WidgetUpdateReceiver stateReceiver = new WidgetUpdateReceiver(this, 28);

    /**
     * The GPS provider alone determines the on or off state shown. It is read once for all ids.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isLocationEnabled = locationManager.isProviderEnabled(
            LocationManager.GPS_PROVIDER
        );
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing key reads as false, which shows the store-link layout.
            if (!prefs.getBoolean("LocationLargeR", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                Intent launchIntent = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.applyStoreUri(context, new StringBuilder("market://details?id="), launchIntent);
                PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
                views.setOnClickPendingIntent(R.id.lnk_wdgt, pendingIntent);
            } else {
                if (prefs.getBoolean("material_you", false)) {
                    views = new RemoteViews(context.getPackageName(), R.layout.location_large_r_material);
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.location_large_r);
                }
            }
            // Icon and background are set in every branch, so these ids must exist in all layouts.
            views.setImageViewResource(R.id.location_icon, isLocationEnabled ?
                R.drawable.location_large_on : R.drawable.location_large_off);
            views.setInt(R.id.main_grid, "setBackgroundResource", isLocationEnabled ?
                R.drawable.tile_background_on : R.drawable.tile_background_off);

            Intent toggleIntent = WidgetIntents.actionIntent(
                context, LocationLargeR.class, "com.renroza.nothing.widgetspro.TOGGLE_LOCATION"
            );
            // Request code 0 is shared across instances, since every widget uses the same toggle
            // intent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            views.setOnClickPendingIntent(R.id.location_icon, pendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Keeps the theme-checking service running whenever an update arrives.
        ServiceHelper.startServiceIfNotStarted(
            context, LocationLargeR.class, ThemeCheckerService.class
        );
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        // The flag is reset even when unregistering throws. The error is logged rather than
        // rethrown.
        if (receiverRegistered) {
            try {
                context.getApplicationContext().unregisterReceiver(stateReceiver);
            } catch (Exception e) {
                Log.e("LocationLarge", "Error unregistering receiver", e);
            }
            receiverRegistered = false;
        }
        super.onDisabled(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super runs first so that onUpdate and onDisabled still receive the standard widget
        // actions.
        super.onReceive(context, intent);
        if ("com.renroza.nothing.widgetspro.TOGGLE_LOCATION".equals(intent.getAction())) {
            if (!receiverRegistered) {
                // Listens for both provider-change actions so that a change through either one
                // triggers a redraw.
                IntentFilter filter = new IntentFilter("android.location.PROVIDERS_CHANGED");
                filter.addAction("android.intent.action.PROVIDER_CHANGED");
                // From API 33 on, runtime receivers must declare whether they are exported. This
                // one is not exported.
                if (Build.VERSION.SDK_INT >= 33) {
                    context.getApplicationContext().registerReceiver(
                        stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED
                    );
                } else {
                    ContextCompat.registerReceiver(
                        context.getApplicationContext(), stateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED
                    );
                }
                // Set after either registration path, so no later tap registers the receiver
                // again.
                receiverRegistered = true;
            }

            // Redraws right away with the current GPS state.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            updateWidgets(context, appWidgetManager, appWidgetManager.getAppWidgetIds(
                new ComponentName(context, LocationLargeR.class)
            ));

            // Location cannot be switched from here, so the tap opens location settings.
            WidgetIntents.startAction(
                context, "android.settings.LOCATION_SOURCE_SETTINGS", Intent.FLAG_ACTIVITY_NEW_TASK
            );
        }
    }
}
