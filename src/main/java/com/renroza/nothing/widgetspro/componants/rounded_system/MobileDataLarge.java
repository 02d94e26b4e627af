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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import intents.WidgetIntents;

public class MobileDataLarge extends AppWidgetProvider {

    public static boolean receiverRegistered = false;

    /**
     * One receiver per instance, while the registration flag is static and shared.
     */
    public final WidgetReceiver mobileDataReceiver = new WidgetReceiver(this, 17);


    @Override
    public void onDisabled(Context context) {
        // Unregister errors are logged and the flag is reset, so the next tap registers again.
        if (receiverRegistered) {
            try {
                context.getApplicationContext().unregisterReceiver(mobileDataReceiver);
            } catch (Exception e) {
                Log.e("MobileDataWidget", "Error unregistering receiver", e);
            }
            receiverRegistered = false;
        }
        super.onDisabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // The tap opens the internet connectivity panel by its action string; mobile data is not
        // switched here.
        if ("com.renroza.nothing.widgetspro.TOGGLE_MOBILE_DATA".equals(intent.getAction())) {
            if (!receiverRegistered) {
                // CONNECTIVITY_ACTION fires on any connectivity change, not only mobile data.
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                context.getApplicationContext().registerReceiver(mobileDataReceiver, filter);
                receiverRegistered = true;
            }
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            ComponentName cn = new ComponentName(context, MobileDataLarge.class);
            updateWidgets(context, manager, manager.getAppWidgetIds(cn));

            WidgetIntents.startAction(context, "android.settings.panel.action.INTERNET_CONNECTIVITY",Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, MobileDataLarge.class, ThemeCheckerService.class);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or mobile network info is shown as data off.
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) : null;
        // Counts as on only while a mobile connection is connected, so data enabled but idle, or
        // Wi-Fi preferred, shows as off.
        boolean isMobileDataOn = networkInfo != null && networkInfo.isConnected();

        for (int appWidgetId : appWidgetIds) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Shows the lock layout with store link until "MobileDataLarge" is true.
            boolean isEnabled = preferences.getBoolean("MobileDataLarge", false);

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
                        ? new RemoteViews(context.getPackageName(), R.layout.rounded_mobiledata_large_widget_materialyou)
                        : new RemoteViews(context.getPackageName(), R.layout.rounded_mobiledata_large_widget);
            }

            // Set icon based on mobile data state
            views.setImageViewResource(R.id.mobile_data_icon, isMobileDataOn
                    ? R.drawable.settings_tile_mobiledata_active
                    : R.drawable.settings_tile_mobiledata_inactive);

            // Set toggle action
            Intent toggleIntent = new Intent(context, MobileDataLarge.class);
            toggleIntent.setAction("com.renroza.nothing.widgetspro.TOGGLE_MOBILE_DATA");
            // One shared toggle PendingIntent for all instances, since request code 0 and the
            // action are the same.
            PendingIntent togglePendingIntent = PendingIntent.getBroadcast(context, 0, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.mobile_data_icon, togglePendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
