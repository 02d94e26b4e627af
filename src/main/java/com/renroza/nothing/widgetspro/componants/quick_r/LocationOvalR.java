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
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import intents.WidgetIntents;
import widgetids.WidgetUtils;

/**
 * Oval location tile. It works like the large one, but it also scales the icon to the widget
 * height.
 */
public class LocationOvalR extends AppWidgetProvider {

    /**
     * A static flag shared by all instances so the receiver is registered only once per process.
     */
    public static boolean receiverRegistered;
    /**
     * Redraws the oval widgets when location providers change.
     */
    public final WidgetUpdateReceiver stateReceiver = new WidgetUpdateReceiver(this, 29);

    /**
     * Reads the GPS provider state once, then rebuilds every given id.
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
            if (!prefs.getBoolean("LocationOvalR", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                Intent launchIntent = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.applyStoreUri(context, new StringBuilder("market://details?id="), launchIntent);
                PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
                views.setOnClickPendingIntent(R.id.lnk_wdgt, pendingIntent);
            } else {
                if (prefs.getBoolean("material_you", false)) {
                    views = new RemoteViews(context.getPackageName(), R.layout.location_oval_r_material);
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.location_oval_r);
                }
            }
            // Set in every branch, so these view ids must exist in each layout.
            views.setImageViewResource(R.id.location_icon, isLocationEnabled ?
                R.drawable.location_oval_on : R.drawable.location_oval_off);
            views.setInt(R.id.main_grid, "setBackgroundResource", isLocationEnabled ?
                R.drawable.tile_background_on : R.drawable.tile_background_off);

            // Get widget size for scaling
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Options may be null or lack a size before the host reports one. The layout then
            // keeps its default dimensions.
            if (options != null && options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) > 0) {
                int heightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
                // Capped at 72dp, and a smaller height is used unchanged.
                int desiredHeight = heightDp > 72 ? 72 : heightDp;
                views.setViewLayoutHeight(R.id.main_grid, desiredHeight, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.location_icon, desiredHeight, TypedValue.COMPLEX_UNIT_DIP);
                // The width keeps a 2.25:1 oval ratio. For example, 72dp tall gives 162dp wide,
                // and 48dp gives 108dp.
                views.setViewLayoutWidth(R.id.location_icon, desiredHeight * 2.25f, TypedValue.COMPLEX_UNIT_DIP);
            }

            // Request code 0 is shared, which works because the intent is identical for every
            // widget.
            PendingIntent toggleIntent = PendingIntent.getBroadcast(
                context, 0, WidgetIntents.actionIntent(
                    context, LocationOvalR.class, "com.renroza.nothing.widgetspro.TOGGLE_LOCATION"
                ), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            views.setOnClickPendingIntent(R.id.location_icon, toggleIntent);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Keeps the theme-checking service running whenever the system updates these widgets.
        ServiceHelper.startServiceIfNotStarted(
            context, LocationOvalR.class, ThemeCheckerService.class
        );
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        // Resets the flag even if unregistering throws, and logs the failure.
        if (receiverRegistered) {
            try {
                context.getApplicationContext().unregisterReceiver(stateReceiver);
            } catch (Exception e) {
                Log.e("LocationOval", "Error unregistering receiver", e);
            }
            receiverRegistered = false;
        }
        super.onDisabled(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super is called first so the standard widget broadcasts still dispatch.
        super.onReceive(context, intent);
        if ("com.renroza.nothing.widgetspro.TOGGLE_LOCATION".equals(intent.getAction())) {
            if (!receiverRegistered) {
                // Both provider-change actions are included so a change through either one
                // triggers a redraw.
                IntentFilter filter = new IntentFilter("android.location.PROVIDERS_CHANGED");
                filter.addAction("android.intent.action.PROVIDER_CHANGED");
                // On API 33 and later, the receiver must state that it is not exported.
                if (Build.VERSION.SDK_INT >= 33) {
                    context.getApplicationContext().registerReceiver(
                        stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED
                    );
                } else {
                    ContextCompat.registerReceiver(
                        context.getApplicationContext(), stateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED
                    );
                }
                // Set after both registration paths, so later taps skip registering.
                receiverRegistered = true;
            }

            // Redraws immediately with the current GPS state.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            updateWidgets(context, appWidgetManager, appWidgetManager.getAppWidgetIds(
                new ComponentName(context, LocationOvalR.class))
            );

            // Opens location settings. FLAG_ACTIVITY_NEW_TASK is needed when starting from a
            // receiver.
            WidgetIntents.startAction(
                context, "android.settings.LOCATION_SOURCE_SETTINGS", Intent.FLAG_ACTIVITY_NEW_TASK
            );
        }
    }
}
