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
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import intents.WidgetIntents;

/**
 * App widget provider for an oval mobile-data tile, sized from the widget's reported height.
 */
public class MobileDataOvalR extends AppWidgetProvider {

    public static boolean receiverRegistered = false;

    public final WidgetReceiver connectivityReceiver = new WidgetReceiver(this, 2);

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, MobileDataOvalR.class, ThemeCheckerService.class);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        refreshWidgets(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Mobile data counts as on only when a TYPE_MOBILE network is connected; a null service or
     * null info leaves it off.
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
            boolean isInstalled = preferences.getBoolean("MobileDataOvalR", false);
            boolean isMaterial = preferences.getBoolean("material_you", false);

            RemoteViews remoteViews;
            if (!isInstalled) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.preview_layout);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), intent);
                remoteViews.setOnClickPendingIntent(R.id.main_card, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            } else {
                if (isMaterial) {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.mobile_data_oval_material);
                } else {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.mobile_data_oval_default);
                }
            }

            remoteViews.setImageViewResource(R.id.main_image, isMobileDataOn ? R.drawable.mobile_data_oval_on : R.drawable.mobile_data_oval_off);
            remoteViews.setInt(R.id.bg, "setBackgroundResource", isMobileDataOn ? R.drawable.wifi_bg_enable : R.drawable.wifi_bg_desable);

            // Size the oval to the widget height, capped at 72dp
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Without a reported OPTION_APPWIDGET_MAX_HEIGHT the layout keeps its own sizes.
            if (options != null && options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) > 0) {
                int widgetHeightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
                // The height is capped at 72dp; for example, a 100dp widget is drawn at 72dp high
                // and 162dp wide.
                if (widgetHeightDp > 72) widgetHeightDp = 72;
                remoteViews.setViewLayoutHeight(R.id.bg, widgetHeightDp, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutHeight(R.id.main_image, widgetHeightDp, TypedValue.COMPLEX_UNIT_DIP);
                // The width is kept at 2.25 times the height, so a 40dp height gives a 90dp width.
                remoteViews.setViewLayoutWidth(R.id.main_image, widgetHeightDp * 2.25f, TypedValue.COMPLEX_UNIT_DIP);
            }

            Intent intent = WidgetIntents.createBroadcastIntent(context, MobileDataOvalR.class, ACTION_TOGGLE_MOBILE_DATA);
            // Request code 0 with FLAG_UPDATE_CURRENT means all instances share one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.main_image, pendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    /**
     * This shares its action string with the other mobile-data widgets, but the broadcast is
     * explicit to this class.
     */
    private static final String ACTION_TOGGLE_MOBILE_DATA = "com.renroza.nothing.widgetspro.TOGGLE_MOBILE_DATA";

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (ACTION_TOGGLE_MOBILE_DATA.equals(intent.getAction())) {
            // The static flag prevents duplicate registration within one process.
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                // From API 33, registering a receiver for non-system broadcasts needs an explicit
                // exported flag.
                if (Build.VERSION.SDK_INT >= 33) {
                    context.getApplicationContext().registerReceiver(connectivityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.getApplicationContext().registerReceiver(connectivityReceiver, filter);
                }
                receiverRegistered = true;
            }

            // Manual Refresh
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Redraws every instance, since the tap reaches only one.
            refreshWidgets(context, manager, manager.getAppWidgetIds(new ComponentName(context, MobileDataOvalR.class)));

            // Start Settings Activity (Modern Internet Panel)
            WidgetIntents.startSettingsActivity(context, Settings.Panel.ACTION_INTERNET_CONNECTIVITY, Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        // A failed unregister is logged, and the flag is still cleared so a later tap can register
        // again.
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
