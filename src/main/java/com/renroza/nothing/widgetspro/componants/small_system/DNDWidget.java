package com.renroza.nothing.widgetspro.componants.small_system;

import app.widget.receiver.SettingsObserver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renroza.nothing.widgetspro.R;

import intents.WidgetIntents;

/**
 * Do Not Disturb tile that switches the interruption filter between ALL and NONE once notification
 * policy access is granted.
 */
public class DNDWidget extends AppWidgetProvider {

    public static SettingsObserver dndObserver;

    public static RemoteViews createViews(Context context) {
        android.content.SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);

        if (!sharedPreferences.getBoolean("DNDWidget", false)) {
            // show placeholder / play market layout
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_play_market);
            Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.play_market_root, pendingIntent);
            return views;
        } else {
            boolean materialYou = sharedPreferences.getBoolean("material_you", false);
            if (materialYou) {
                return new RemoteViews(context.getPackageName(), R.layout.widget_system_gridsquaremedium_dnd_1_material_you);
            } else {
                return new RemoteViews(context.getPackageName(), R.layout.widget_system_gridsquaremedium_dnd_1);
            }
        }
    }

    public static void registerObserver(Context context) {
        if (dndObserver == null) {
            dndObserver = new SettingsObserver(new android.os.Handler(), context, 13);
            // The observer listens to the global zen mode setting, so any DND state change
            // triggers it.
            context.getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor("zen_mode"), false, dndObserver);
            Log.d("DNDWidgetLog", "DND observer registered");
        }
    }

    public static void setDndIcon(Context context, RemoteViews views) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Any filter other than ALL (priority, alarms or none) counts as on, so a tap from
        // priority mode goes to ALL.
        boolean isOn = manager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL;

        views.setImageViewResource(R.id.bg, isOn ? R.drawable.tile_background_on : R.drawable.tile_background_off);
        views.setImageViewResource(R.id.imgDndIcon, isOn ? R.drawable.ic_dnd_on : R.drawable.ic_dnd_off);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        com.renroza.nothing.widgetspro.helper.ServiceHelper.startServiceIfNotStarted(context, DNDWidget.class, com.renroza.nothing.widgetspro.helper.ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = createViews(context);
            views.setOnClickPendingIntent(R.id.imgDndIcon, PendingIntent.getBroadcast(context, 0, WidgetIntents.createActionIntent(context, DNDWidget.class, "TOGGLE_DND"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            setDndIcon(context, views);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        registerObserver(context);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        RemoteViews views = createViews(context);
        views.setOnClickPendingIntent(R.id.imgDndIcon, PendingIntent.getBroadcast(context, 0, WidgetIntents.createActionIntent(context, DNDWidget.class, "TOGGLE_DND"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        setDndIcon(context, views);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if ("TOGGLE_DND".equals(intent.getAction())) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // setInterruptionFilter throws SecurityException without policy access, so the
            // settings page is opened instead.
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                WidgetIntents.startActivityWithFlags(context, Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, Intent.FLAG_ACTIVITY_NEW_TASK);

                Toast.makeText(context, "Please allow DND access to toggle DND.", Toast.LENGTH_LONG).show();
                return;
            }

            boolean isDndOn = notificationManager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL;
            registerObserver(context);

            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setInterruptionFilter(isDndOn ? NotificationManager.INTERRUPTION_FILTER_ALL : NotificationManager.INTERRUPTION_FILTER_NONE);

            // These rebuilt views replace every instance, so the click PendingIntent is set again.
            RemoteViews views = createViews(context);
            views.setOnClickPendingIntent(R.id.imgDndIcon, PendingIntent.getBroadcast(context, 0, WidgetIntents.createActionIntent(context, DNDWidget.class, "TOGGLE_DND"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            setDndIcon(context, views);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            manager.updateAppWidget(new ComponentName(context, DNDWidget.class), views);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        registerObserver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        if (dndObserver != null) {
            context.getContentResolver().unregisterContentObserver(dndObserver);
            dndObserver = null;
            Log.d("DNDWidgetLog", "DND observer unregistered");
        }
    }
}
