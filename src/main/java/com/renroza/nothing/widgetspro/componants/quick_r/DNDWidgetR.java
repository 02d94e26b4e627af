package com.renroza.nothing.widgetspro.componants.quick_r;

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
import android.os.Bundle;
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

/**
 * Standard circular DND tile. It is gated by the "DNDWidgetR" preference.
 */
public class DNDWidgetR extends AppWidgetProvider {

    /**
     * The static observer is shared by every instance of this provider.
     */
    public static SettingsObserver settingsObserver;

    public static RemoteViews buildViews(Context context) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        // The upgrade layout is shown until the pro preference is set.
        if(!defaultPrefs.getBoolean("DNDWidgetR",false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.pro_widget);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            views.setOnClickPendingIntent(R.id.upgrade_pro,
                    PendingIntent.getActivity(context, 0, intent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }else {
            int layoutRes = defaultPrefs.getBoolean("material_you", false)
                    ? R.layout.dnd_widget_md3
                    : R.layout.dnd_widget;

            views = new RemoteViews(context.getPackageName(), layoutRes);
        }
        return views;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, DNDWidgetR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = buildViews(context);

            // Set click intent
            Intent toggleIntent = WidgetIntents.createBroadcastIntent(context, DNDWidgetR.class, "TOGGLE_DND");
            // Request code 0 is shared across instances, and FLAG_UPDATE_CURRENT refreshes the
            // extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, toggleIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.dnd_toggle, pendingIntent);
            applyDndState(context,views);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

        // Register observer if needed
        registerObserver(context);
    }



    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if ("TOGGLE_DND".equals(intent.getAction())) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Policy access is required before setInterruptionFilter can be called. Without it,
            // this path returns early and leaves everything unchanged.
            if (!nm.isNotificationPolicyAccessGranted()) {
                WidgetIntents.startActivityWithFlags(context, Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, Intent.FLAG_ACTIVITY_NEW_TASK);

                Toast.makeText(context, "Please allow DND access to toggle DND.", Toast.LENGTH_LONG).show();
                return;
            }

            int currentFilter = nm.getCurrentInterruptionFilter();
            // Any filter other than ALL is treated as on, so the next tap sets ALL.
            boolean isDndOn = currentFilter != NotificationManager.INTERRUPTION_FILTER_ALL;

            // Register observer if needed
            registerObserver(context);

            // Toggle DND
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .setInterruptionFilter(isDndOn
                            ? NotificationManager.INTERRUPTION_FILTER_ALL
                            : NotificationManager.INTERRUPTION_FILTER_NONE);
            RemoteViews views = buildViews(context);
            Intent toggleIntent = WidgetIntents.createBroadcastIntent(context, DNDWidgetR.class, "TOGGLE_DND");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, toggleIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.dnd_toggle, pendingIntent);
            applyDndState(context,views);
            // This update applies to all instances through the ComponentName, so these views carry
            // the toggle intent as well.
            AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, DNDWidgetR.class), views);

        }
    }

    public static void applyDndState(Context context, RemoteViews views) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The state is taken from the system each time, so an external DND change shows on the
        // next redraw.
        boolean dndOn = nm.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL;

        views.setImageViewResource(R.id.dnd_toggle, dndOn ? R.drawable.dnd_enabled_circle : R.drawable.dnd_disabled_circle);
        views.setInt(R.id.linear, "setBackgroundResource", dndOn ? R.drawable.quick_tile_p_r : R.drawable.quick_tile_r);

    }


    @Override
    public void onEnabled(Context context) {
        // First widget added
        registerObserver(context);
    }

    @Override
    public void onDisabled(Context context) {
        // Last widget removed
        if (settingsObserver != null) {
            // Clearing the field lets the next enable register a new observer.
            context.getContentResolver().unregisterContentObserver(settingsObserver);
            settingsObserver = null;
            Log.d("DNDWidgetLog", "DND observer unregistered");
        }

    }

    public static void registerObserver(Context context) {
        if (settingsObserver == null) {
            // Observes the global zen mode setting. The argument 3 is kept as written.
            settingsObserver = new SettingsObserver(new Handler(), context,3);
            context.getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor("zen_mode"), false, settingsObserver);
            Log.d("DNDWidgetLog", "DND observer registered");
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions)
    {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize rebuilds the full views, including the click intent, because each update
        // replaces the previous RemoteViews.
        RemoteViews views = buildViews(context);
        Intent toggleIntent = WidgetIntents.createBroadcastIntent(context, DNDWidgetR.class, "TOGGLE_DND");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, toggleIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.dnd_toggle, pendingIntent);
        applyDndState(context,views);
        appWidgetManager.updateAppWidget(appWidgetId, views);

    }

}
