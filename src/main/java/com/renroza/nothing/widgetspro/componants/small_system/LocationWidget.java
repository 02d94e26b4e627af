package com.renroza.nothing.widgetspro.componants.small_system;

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
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import intents.WidgetIntents;
import widgetids.WidgetUtils;

/**
 * AppWidgetProvider that displays and toggles the device's Location (GPS) setting.
 */
public class LocationWidget extends AppWidgetProvider {

    /**
     * Used only for log output when unregistering fails.
     */
    private static final String TAG = "LocationWidget";
    /**
     * This is static because each broadcast gets a fresh provider instance. It keeps the
     * app-context receiver registered once per process and lets onDisabled undo it.
     */
    public static boolean receiverRegistered = false;

    // Receiver to handle location state changes and update the widget UI.
    public final WidgetReceiver stateReceiver = new WidgetReceiver(this, 21);

    /**
     * Called when the widget's size options change.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgets(context, appWidgetManager, new int[]{appWidgetId});
    }

    /**
     * Called when the last widget is removed from the home screen.
     * Cleans up the registered BroadcastReceiver.
     */
    @Override
    public void onDisabled(Context context) {
        if (receiverRegistered) {
            try {
                // This may not be the instance that registered, so unregister can throw. The error
                // is logged and the flag is reset regardless.
                context.getApplicationContext().unregisterReceiver(stateReceiver);
            } catch (Exception e) {
                Log.e(TAG, "Error unregistering receiver", e);
            }
            receiverRegistered = false;
        }
        super.onDisabled(context);
    }

    /**
     * Called for general widget updates.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme service is started before drawing, so that theme changes can trigger later
        // redraws.
        ServiceHelper.startServiceIfNotStarted(context, LocationWidget.class, ThemeCheckerService.class);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Handles widget interaction (toggle button click).
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // The receiver is registered lazily on the first tap. Before any tap, provider changes are
        // not observed.
        if ("com.renroza.nothing.widgetspro.TOGGLE_LOCATION".equals(intent.getAction())) {
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
                filter.addAction("android.intent.action.PROVIDER_CHANGED");

                // From Android 13, registering a runtime receiver requires an export flag, and
                // this one is kept non-exported. Older releases go through ContextCompat.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    context.getApplicationContext().registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                else
                    ContextCompat.registerReceiver(context.getApplicationContext(), stateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
                receiverRegistered = true;
            }
            updateWidgets(context, AppWidgetManager.getInstance(context),
                    AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, LocationWidget.class)));
            // Launch system location settings to allow the user to toggle the state.
            WidgetIntents.launchAction(context, "android.settings.LOCATION_SOURCE_SETTINGS", Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    /**
     * Updates all active widgets with the current location state.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Only the GPS provider is checked, so a device with network location on but GPS off shows
        // "off".
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        for (int appWidgetId : appWidgetIds) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            RemoteViews views;

            // A per-class boolean keyed by the simple class name gates the real layout. When it is
            // missing or false, the store-page prompt is shown.
            if (!prefs.getBoolean(LocationWidget.class.getSimpleName(), false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.un_authorised);
                Intent openGooglePlay = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), openGooglePlay);
                PendingIntent googlePlayPendingIntent = PendingIntent.getActivity(context, 0, openGooglePlay, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.parent, googlePlayPendingIntent);
            } else {
                if (prefs.getBoolean("material_you", false)) {
                    views = new RemoteViews(context.getPackageName(), R.layout.location_widget_layout_material);
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.location_widget_layout);
                }
            }

            // The toggle_img and location ids are set on whichever layout was chosen, so
            // un_authorised is expected to contain them too.
            views.setImageViewResource(R.id.toggle_img, isGpsEnabled ? R.drawable.toggle_on : R.drawable.toggle_off);

            int locationIconRes = isGpsEnabled ? R.drawable.location_on : R.drawable.location_off;
            views.setImageViewResource(R.id.location, locationIconRes);

            Intent toggleLocationIntent = new Intent(context, LocationWidget.class);
            toggleLocationIntent.setAction("com.renroza.nothing.widgetspro.TOGGLE_LOCATION");
            // All instances share request code 0, and FLAG_UPDATE_CURRENT overwrites the same
            // PendingIntent. This is fine because the intent carries no per-widget data.
            PendingIntent toggleLocationPendingIntent = PendingIntent.getBroadcast(context, 0,
                    toggleLocationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.location, toggleLocationPendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
} // End of LocationWidget class
