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
 * App widget provider for a large mobile-data tile: it shows whether the mobile network is
 * connected, and a tap opens the internet panel.
 */
public class MobileDataLargeR extends AppWidgetProvider {

    public static boolean receiverRegistered = false;

    public final WidgetReceiver connectivityReceiver = new WidgetReceiver(this, 1);

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, MobileDataLargeR.class, ThemeCheckerService.class);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        refreshWidgets(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Connected means a TYPE_MOBILE network is connected; if the service or its info is null, the
     * tile shows off.
     */
    public static void refreshWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isMobileDataOn = false;
        if (cm != null) {
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null && networkInfo.isConnected()) {
                isMobileDataOn = true;
            }
        }

        for (int appWidgetId : appWidgetIds) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Until this per-widget preference key is true, a preview card that opens the store
            // listing is shown.
            boolean isInstalled = preferences.getBoolean("MobileDataLargeR", false);
            boolean isMaterial = preferences.getBoolean("material_you", false);

            RemoteViews remoteViews;
            if (!isInstalled) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.preview_layout);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), intent);
                remoteViews.setOnClickPendingIntent(R.id.main_card, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            } else {
                if (isMaterial) {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.mobile_data_large_material);
                } else {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.mobile_data_large_default);
                }
            }

            // The preview layout also needs R.id.main_image and R.id.bg, or these setters fail
            // when the views are applied.
            remoteViews.setImageViewResource(R.id.main_image, isMobileDataOn ? R.drawable.mobile_data_on : R.drawable.mobile_data_off);
            remoteViews.setInt(R.id.bg, "setBackgroundResource", isMobileDataOn ? R.drawable.wifi_bg_enable : R.drawable.wifi_bg_desable);

            Intent intent = WidgetIntents.createBroadcastIntent(context, MobileDataLargeR.class, ACTION_TOGGLE_MOBILE_DATA);
            // Request code 0 with FLAG_UPDATE_CURRENT means all instances share one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.main_image, pendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    private static final String ACTION_TOGGLE_MOBILE_DATA = "com.renroza.nothing.widgetspro.TOGGLE_MOBILE_DATA";

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (ACTION_TOGGLE_MOBILE_DATA.equals(intent.getAction())) {
            // The static flag stops repeat registration while the process lives; it is cleared
            // only in onDisabled or when the process dies.
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                // The application context keeps the receiver alive after this short-lived provider
                // instance returns.
                context.getApplicationContext().registerReceiver(connectivityReceiver, filter);
                receiverRegistered = true;
            }

            // Manual Refresh
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Redraws all instances of this provider, not only the tapped one.
            refreshWidgets(context, manager, manager.getAppWidgetIds(new ComponentName(context, MobileDataLargeR.class)));

            // Start Settings Activity (Modern Internet Panel)
            WidgetIntents.startSettingsActivity(context, Settings.Panel.ACTION_INTERNET_CONNECTIVITY, Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        // A failed unregister is only logged, and the flag is reset regardless.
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
