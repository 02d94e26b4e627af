package com.renroza.nothing.widgetspro.componants.small_system;

import app.widget.receiver.WidgetReceiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
 * AppWidgetProvider that displays and toggles the device's Mobile Data
 * connectivity.
 */
public class MobileDataWidgetProvider extends AppWidgetProvider {

    /**
     * Used only for log output when unregistering fails.
     */
    private static final String TAG = "MobileDataWidget";

    // Flag to ensure receiver is registered only once
    public static boolean receiverRegistered = false;


    /**
     * The receiver is created per instance, while registration is tracked by the static flag. The
     * instance that unregisters may differ from the one that registered.
     */
    public final WidgetReceiver stateReceiver = new WidgetReceiver(this, 22);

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
                // This may throw when another instance registered the receiver. The error is
                // logged and the flag is cleared anyway.
                context.getApplicationContext().unregisterReceiver(stateReceiver);
            } catch (Exception e) {
                Log.e(TAG, "Error unregistering receiver", e);
            }
            receiverRegistered = false;
        }
        super.onDisabled(context);
    }

    /**
     * Called for general widget updates (e.g., when first placed, after a reboot, or system-initiated updates).
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme service is started before drawing, so that theme changes can trigger later
        // redraws.
        ServiceHelper.startServiceIfNotStarted(context, MobileDataWidgetProvider.class, ThemeCheckerService.class);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Handles widget interaction (toggle button click).
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // The connectivity receiver is registered only after the first tap, so earlier network
        // changes do not refresh the widget.
        if ("com.renroza.nothing.widgetspro.TOGGLE_MOBILE_DATA".equals(intent.getAction())) {
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                context.getApplicationContext().registerReceiver(stateReceiver, filter);
                receiverRegistered = true;
            }
            updateWidgets(context, AppWidgetManager.getInstance(context),
                    AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MobileDataWidgetProvider.class)));
            // Launch system internet connectivity settings panel to allow the user to toggle the state.
            WidgetIntents.launchAction(context, "android.settings.panel.action.INTERNET_CONNECTIVITY", Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    /**
     * Redraws the given widget ids from the current mobile-network state.
     */
    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isMobileDataOn = false;
        // If the connectivity service is unavailable, the widget shows "off".
        if (cm != null) {
            NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // This reflects an active mobile connection, not the data setting. With data enabled
            // but Wi-Fi preferred, the widget can show "off".
            isMobileDataOn = mobileNetwork != null && mobileNetwork.isConnected();
        }

        for (int appWidgetId : appWidgetIds) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            RemoteViews views;

            // A per-class boolean keyed by the simple class name gates the real layout. When it is
            // unset, the store-page prompt is shown instead.
            if (!prefs.getBoolean(MobileDataWidgetProvider.class.getSimpleName(), false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.un_authorised);
                Intent openGooglePlay = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), openGooglePlay);
                PendingIntent googlePlayPendingIntent = PendingIntent.getActivity(context, 0, openGooglePlay, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.parent, googlePlayPendingIntent);
            } else {
                if (prefs.getBoolean("material_you", false)) {
                    views = new RemoteViews(context.getPackageName(), R.layout.mobile_data_widget_layout_material);
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.mobile_data_widget_layout);
                }
            }

            views.setImageViewResource(R.id.toggle_img, isMobileDataOn ? R.drawable.toggle_on : R.drawable.toggle_off);

            int dataIconRes = isMobileDataOn ? R.drawable.mobile_data_on : R.drawable.mobile_data_off;
            views.setImageViewResource(R.id.mobile_data, dataIconRes);

            Intent toggleDataIntent = new Intent(context, MobileDataWidgetProvider.class);
            toggleDataIntent.setAction("com.renroza.nothing.widgetspro.TOGGLE_MOBILE_DATA");
            // All widgets share request code 0, and FLAG_UPDATE_CURRENT replaces the one
            // PendingIntent. There are no per-widget extras, so nothing is lost.
            PendingIntent toggleDataPendingIntent = PendingIntent.getBroadcast(context, 0, toggleDataIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.mobile_data, toggleDataPendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
