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
 * Large DND tile. A tap flips between INTERRUPTION_FILTER_ALL and NONE once notification policy
 * access has been granted.
 */
public class DNDLargeR extends AppWidgetProvider {

    /**
     * A single static observer is shared by all instances and lives until the last widget is
     * removed.
     */
    public static SettingsObserver settingsObserver;

    /**
     * Builds the base views without a click handler. Callers add state, and onUpdate also adds the
     * toggle intent.
     */
    public static RemoteViews buildViews(Context context) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        // The upgrade layout is used until the "DNDLargeR" preference is true.
        if(!defaultPrefs.getBoolean("DNDLargeR",false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.pro_widget);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            views.setOnClickPendingIntent(R.id.upgrade_pro,
                    PendingIntent.getActivity(context, 0, intent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }else {
            int layoutRes = defaultPrefs.getBoolean("material_you", false)
                    ? R.layout.dnd_widget_large_md3
                    : R.layout.dnd_widget_large;
            views = new RemoteViews(context.getPackageName(), layoutRes);
        }
        return views;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, DNDLargeR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = buildViews(context);

            // Set click intent
            Intent toggleIntent = WidgetIntents.createBroadcastIntent(context, DNDLargeR.class, "TOGGLE_DND");
            // Request code 0 makes all instances share one broadcast PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, toggleIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.dnd_toggle, pendingIntent);
            applyDndState(context, views);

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

            // Changing the interruption filter requires policy access. Without it, the user is
            // sent to the grant screen and nothing is toggled.
            if (!nm.isNotificationPolicyAccessGranted()) {
                WidgetIntents.startActivityWithFlags(context, Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, Intent.FLAG_ACTIVITY_NEW_TASK);

                Toast.makeText(context, "Please allow DND access to toggle DND.", Toast.LENGTH_LONG).show();
                return;
            }

            int currentFilter = nm.getCurrentInterruptionFilter();
            // Any filter other than ALL, such as priority or alarms-only, counts as on. A tap from
            // those states therefore returns to ALL.
            boolean isDndOn = currentFilter != NotificationManager.INTERRUPTION_FILTER_ALL;

            // Register observer if needed
            registerObserver(context);

            // Toggle DND
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .setInterruptionFilter(isDndOn
                            ? NotificationManager.INTERRUPTION_FILTER_ALL
                            : NotificationManager.INTERRUPTION_FILTER_NONE);
            // Pushing by ComponentName replaces every instance's views, so the click intent is
            // attached again here.
            RemoteViews views = buildViews(context);
            Intent toggleIntent = WidgetIntents.createBroadcastIntent(context, DNDLargeR.class, "TOGGLE_DND");
            views.setOnClickPendingIntent(R.id.dnd_toggle, PendingIntent.getBroadcast(context, 0, toggleIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            applyDndState(context,views);
            AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, DNDLargeR.class), views);

        }
    }

    public static void applyDndState(Context context, RemoteViews views) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The state is read back from the manager, not from the value just requested.
        boolean dndOn = nm.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL;

        views.setImageViewResource(R.id.dnd_toggle, dndOn ? R.drawable.dnd_enabled : R.drawable.dnd_disabled);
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
            // The observer is removed and the static field is cleared, so a later onEnabled
            // registers a fresh one.
            context.getContentResolver().unregisterContentObserver(settingsObserver);
            settingsObserver = null;
            Log.d("DNDLargeLog", "DND observer unregistered");
        }

    }

    public static void registerObserver(Context context) {
        if (settingsObserver == null) {
            // This observer watches the global zen mode setting through a handler on the calling
            // thread's looper. The argument 1 is passed as written.
            settingsObserver = new SettingsObserver(new Handler(), context,1);
            context.getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor("zen_mode"), false, settingsObserver);
            Log.d("DNDLargeLog", "DND observer registered");
        }
    }
}
