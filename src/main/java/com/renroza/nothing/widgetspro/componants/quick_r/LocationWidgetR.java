package com.renroza.nothing.widgetspro.componants.quick_r;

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
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import intents.WidgetIntents;

/**
 * App widget provider for a location toggle: it shows GPS on or off, and a tap opens location
 * settings.
 */
public class LocationWidgetR extends AppWidgetProvider {

    // Whether the provider-change receiver is registered
    public static boolean receiverRegistered = false;

    public final WidgetReceiver providerReceiver = new WidgetReceiver(this, 0);

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, LocationWidgetR.class, ThemeCheckerService.class);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        refreshWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        refreshWidgets(context, appWidgetManager, new int[]{appWidgetId});
    }

    /**
     * Reads the GPS provider state once and renders every id given; an empty array updates
     * nothing.
     */
    public static void refreshWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network-only location still shows as off.
        boolean isLocationOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        for (int appWidgetId : appWidgetIds) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Until this per-widget preference key is true, a preview card that opens the store
            // listing is shown in place of the real layout.
            boolean isInstalled = preferences.getBoolean("LocationWidgetR", false);
            boolean isMaterial = preferences.getBoolean("material_you", false);

            RemoteViews remoteViews;
            if (!isInstalled) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.preview_layout);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), intent);
                remoteViews.setOnClickPendingIntent(R.id.main_card, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            } else {
                if (isMaterial) {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.location_widget_material);
                } else {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.location_widget);
                }
            }

            // The icon and background are set on whichever layout was chosen, so the preview
            // layout also needs R.id.location_icon and R.id.bg.
            remoteViews.setImageViewResource(R.id.location_icon, isLocationOn ? R.drawable.ic_location : R.drawable.location_off);
            remoteViews.setInt(R.id.bg, "setBackgroundResource", isLocationOn ? R.drawable.wifi_bg_enable : R.drawable.wifi_bg_desable);

            Intent intent = WidgetIntents.createBroadcastIntent(context, LocationWidgetR.class, ACTION_TOGGLE_LOCATION);
            // Request code 0 with FLAG_UPDATE_CURRENT means every instance shares one
            // PendingIntent; FLAG_IMMUTABLE keeps the broadcast from being altered by the
            // launcher.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.location_icon, pendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    private static final String ACTION_TOGGLE_LOCATION = "com.renroza.nothing.widgetspro.TOGGLE_LOCATION";

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // super.onReceive runs first so the standard widget lifecycle callbacks still fire for
        // system broadcasts.
        if (ACTION_TOGGLE_LOCATION.equals(intent.getAction())) {
            // Register observer when user interacts
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
                filter.addAction(Intent.ACTION_PROVIDER_CHANGED);
                // From API 33, registering a receiver for non-system broadcasts needs an explicit
                // exported flag.
                if (Build.VERSION.SDK_INT >= 33) {
                    // The application context is used because this provider instance is gone once
                    // onReceive returns.
                    context.getApplicationContext().registerReceiver(providerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    ContextCompat.registerReceiver(context.getApplicationContext(), providerReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
                }
                receiverRegistered = true;
            }

            // Manual Refresh
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Redraws every instance at once, since the tap reaches only one of them.
            refreshWidgets(context, manager, manager.getAppWidgetIds(new ComponentName(context, LocationWidgetR.class)));

            // Start Settings Activity
            WidgetIntents.startSettingsActivity(context, Settings.ACTION_LOCATION_SOURCE_SETTINGS, Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        // unregisterReceiver throws if the receiver is not registered, so the error is logged and
        // the flag is still cleared.
        if (receiverRegistered) {
            try {
                context.getApplicationContext().unregisterReceiver(providerReceiver);
            } catch (Exception e) {
                Log.e("LocationWidget", "Error unregistering receiver", e);
            }
            receiverRegistered = false;
        }
        super.onDisabled(context);
    }
}
