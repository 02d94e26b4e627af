package com.renroza.nothing.widgetspro.componants.quick_r;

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
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import intents.WidgetIntents;

/**
 * App widget provider for a mobile-data toggle tile that redraws when its size options change.
 */
public class MobileDataWidgetProviderR extends AppWidgetProvider {

    // Whether the connectivity receiver is registered
    public static boolean receiverRegistered = false;

    public final WidgetReceiver connectivityReceiver = new WidgetReceiver(this, 3);

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, MobileDataWidgetProviderR.class, ThemeCheckerService.class);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        refreshWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        refreshWidgets(context, appWidgetManager, new int[]{appWidgetId});
    }

    /**
     * The network state is read once and shared across all given ids; an empty array does nothing.
     */
    public static void refreshWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // check if mobile data is on
        boolean isMobileDataOn = false;
        if (cm != null) {
            // Only a connected TYPE_MOBILE network counts as on; a null manager or null info
            // leaves it off.
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null && networkInfo.isConnected()) {
                isMobileDataOn = true;
            }
        }

        for (int appWidgetId : appWidgetIds) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Until this per-widget preference key is true, a preview card that opens the store
            // listing is shown.
            boolean isInstalled = preferences.getBoolean("MobileDataWidgetProviderR", false);
            boolean isMaterial = preferences.getBoolean("material_you", false);

            RemoteViews remoteViews;
            if (!isInstalled) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.preview_layout);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), intent);
                remoteViews.setOnClickPendingIntent(R.id.main_card, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            } else {
                if (isMaterial) {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.mobile_data_widget_material);
                } else {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.mobile_data_widget);
                }
            }

            // The preview layout also needs R.id.mobile_data_icon and R.id.bg for these calls to
            // apply.
            remoteViews.setImageViewResource(R.id.mobile_data_icon, isMobileDataOn ? R.drawable.mobile_data_enabled : R.drawable.mobile_data_disabled);
            remoteViews.setInt(R.id.bg, "setBackgroundResource", isMobileDataOn ? R.drawable.wifi_bg_enable : R.drawable.wifi_bg_desable);

            // Click Listener for Toggle
            Intent intent = WidgetIntents.createBroadcastIntent(context, MobileDataWidgetProviderR.class, ACTION_TOGGLE_MOBILE_DATA);
            // Request code 0 with FLAG_UPDATE_CURRENT means instances share one PendingIntent,
            // which is valid because the intent is the same for all of them.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.mobile_data_icon, pendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    private static final String ACTION_TOGGLE_MOBILE_DATA = "com.renroza.nothing.widgetspro.TOGGLE_MOBILE_DATA";

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (ACTION_TOGGLE_MOBILE_DATA.equals(intent.getAction())) {
            // Register observer when user interacts
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                // The application context outlives this provider instance, which is discarded
                // after onReceive.
                context.getApplicationContext().registerReceiver(connectivityReceiver, filter);
                receiverRegistered = true;
            }

            // Manual Refresh
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Redraws every instance, not just the tapped one.
            refreshWidgets(context, manager, manager.getAppWidgetIds(new ComponentName(context, MobileDataWidgetProviderR.class)));

            // Start Settings Activity (Modern Internet Panel)
            WidgetIntents.startSettingsActivity(context, Settings.Panel.ACTION_INTERNET_CONNECTIVITY, Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        // Unregister errors are only logged, and the flag is reset either way.
        if (receiverRegistered) {
            try {
                context.getApplicationContext().unregisterReceiver(connectivityReceiver);
            } catch (Exception e) {
                Log.e("MobileDataWidget", "Error unregistering receiver", e);
            }
            receiverRegistered = false;
        }
        super.onDisabled(context);
    }
}
