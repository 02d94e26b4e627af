package com.renroza.nothing.widgetspro.componants.rounded_system;

import app.widget.receiver.SettingsObserver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import intents.WidgetIntents;

public class DNDLarge extends AppWidgetProvider {

    /**
     * A single static observer for all instances; null means none is registered in this process.
     */
    public static SettingsObserver dndObserver = null;

    @Override
    public void onEnabled(Context context) {
        // onEnabled does not call super; registration is guarded, so repeated calls add no second
        // observer.
        registerObserver(context);
    }

    @Override
    public void onDisabled(Context context) {
        if (dndObserver != null) {
            context.getContentResolver().unregisterContentObserver(dndObserver);
            dndObserver = null;
            Log.d("DNDLargeLog", "DND observer unregistered");
        }
    }

    public static void registerObserver(Context context) {
        if (dndObserver == null) {
            // Watches the global zen mode setting, so only DND state changes notify it.
            dndObserver = new SettingsObserver(new Handler(), context, 9);
            context.getContentResolver().registerContentObserver(Settings.Global.getUriFor("zen_mode"), false, dndObserver);
            Log.d("DNDLargeLog", "DND observer registered");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Bare action string; it must match the one createIntent sets in onUpdate.
        if ("TOGGLE_DND".equals(intent.getAction())) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Without notification policy access setInterruptionFilter would be refused, so the
            // user is sent to grant it and nothing is toggled.
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                WidgetIntents.startAction(context,Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, Intent.FLAG_ACTIVITY_NEW_TASK);
                Toast.makeText(context, "Please allow DND access to toggle DND.", Toast.LENGTH_LONG).show();
                return;
            }
            // Any filter other than ALL counts as DND on, so a tap from priority or alarms mode
            // turns DND off.
            boolean isDndOff = notificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_ALL;
            registerObserver(context);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setInterruptionFilter(isDndOff ? NotificationManager.INTERRUPTION_FILTER_NONE : NotificationManager.INTERRUPTION_FILTER_ALL);
            // The filter was just changed, so updateIcon reads the new state.
            RemoteViews views = buildViews(context);
            Intent toggleIntent = WidgetIntents.createIntent(context, DNDLarge.class, "TOGGLE_DND");
            PendingIntent togglePendingIntent = PendingIntent.getBroadcast(context, 0, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.dnd_icon, togglePendingIntent);
            updateIcon(context, views);

            // These views carry the same click intent onUpdate sets, so the full update keeps
            // taps working.
            AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, DNDLarge.class), views);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, DNDLarge.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = buildViews(context);
            Intent intent = WidgetIntents.createIntent(context, DNDLarge.class, "TOGGLE_DND");
            // Every instance shares this PendingIntent through request code 0.
            PendingIntent pendingIntent = PendingIntent.getBroadcast( context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.dnd_icon, pendingIntent);
            updateIcon(context, views);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        // Registered after drawing, so the observer exists even when onEnabled was skipped by a
        // process restart.
        registerObserver(context);
    }

    public static RemoteViews buildViews(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isEnabled = prefs.getBoolean("DNDLarge", false);

        // Defaults to false; until "DNDLarge" is true every instance shows the locked layout.
        if (!isEnabled) {
            RemoteViews fallbackViews = new RemoteViews(context.getPackageName(), R.layout.activity_lock);

            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            fallbackViews.setOnClickPendingIntent(R.id.layout, pendingIntent);

            return fallbackViews;

        } else {
            boolean useMaterialYou = prefs.getBoolean("material_you", false);
            int rootLayout = useMaterialYou
                    ? R.layout.rounded_dnd_large_widget_materialyou
                    : R.layout.rounded_dnd_large_widget;
            return new RemoteViews(context.getPackageName(), rootLayout);
        }
    }

    public static void updateIcon(Context context, RemoteViews views) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Priority, alarms and none all count as active, so the active icon shows whenever the
        // filter is not ALL.
        boolean isActive = nm.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL;
        views.setImageViewResource(R.id.dnd_icon,
                isActive ? R.drawable.small_line_dnd_active_icon : R.drawable.small_line_dnd_inactive_icon);
    }
}
