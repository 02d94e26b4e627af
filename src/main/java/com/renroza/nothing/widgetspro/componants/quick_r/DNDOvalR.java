package com.renroza.nothing.widgetspro.componants.quick_r;

import app.widget.receiver.SettingsObserver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import intents.WidgetIntents;
import widgetids.WidgetUtils;

/**
 * Oval DND tile. It is like the large tile, but each widget is sized from its own options.
 */
public class DNDOvalR extends AppWidgetProvider {

    /**
     * The static observer is shared by all oval instances.
     */
    public static SettingsObserver settingsObserver;

    public static RemoteViews buildViews(Context context) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        // The upgrade layout is shown until the "DNDOvalR" preference is true.
        if(!defaultPrefs.getBoolean("DNDOvalR",false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.pro_widget);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            views.setOnClickPendingIntent(R.id.upgrade_pro,
                    PendingIntent.getActivity(context, 0, intent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }else {
            int layoutRes = defaultPrefs.getBoolean("material_you", false)
                    ? R.layout.dnd_widget_oval_md3
                    : R.layout.dnd_widget_oval;
            views = new RemoteViews(context.getPackageName(), layoutRes);
        }

        return views;
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, DNDOvalR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = buildViews(context);

            // Set click intent
            Intent toggleIntent = WidgetIntents.createBroadcastIntent(context, DNDOvalR.class, "TOGGLE_DND");
            // All instances share request code 0, which is fine because the intent has no
            // per-widget extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, toggleIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.dnd_toggle, pendingIntent);
            // The state is applied per id because sizing depends on each widget's options.
            applyDndState(context,views,appWidgetId);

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

            // Without DND policy access, the user is sent to settings with a hint, and the filter
            // is left unchanged.
            if (!nm.isNotificationPolicyAccessGranted()) {
                WidgetIntents.startActivityWithFlags(context, Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, Intent.FLAG_ACTIVITY_NEW_TASK);

                Toast.makeText(context, "Please allow DND access to toggle DND.", Toast.LENGTH_LONG).show();
                return;
            }

            int currentFilter = nm.getCurrentInterruptionFilter();
            // Any filter other than ALL reads as on, so a tap from a priority or alarms-only state
            // turns DND off.
            boolean isDndOn = currentFilter != NotificationManager.INTERRUPTION_FILTER_ALL;

            // Register observer if needed
            registerObserver(context);

            // Toggle DND
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .setInterruptionFilter(isDndOn
                            ? NotificationManager.INTERRUPTION_FILTER_ALL
                            : NotificationManager.INTERRUPTION_FILTER_NONE);
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            // Each instance is redrawn with its own size. The rebuilt views carry the click intent.
            int[] ids = WidgetUtils.getWidgetIds(widgetManager, context, DNDOvalR.class);

            for (int widgetId : ids) {
                RemoteViews views = buildViews(context);
                Intent toggleIntent = WidgetIntents.createBroadcastIntent(context, DNDOvalR.class, "TOGGLE_DND");
                views.setOnClickPendingIntent(R.id.dnd_toggle, PendingIntent.getBroadcast(context, 0, toggleIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                applyDndState(context, views, widgetId);
                widgetManager.updateAppWidget(widgetId, views);
            }

        }
    }

    /**
     * Sets the icon and background from the live filter, then clamps the size from this widget's
     * options.
     */
    public static void applyDndState(Context context, RemoteViews views, int appWidgetId) {
        boolean dndOn = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL;

        views.setImageViewResource(R.id.dnd_toggle, dndOn ? R.drawable.dnd_enabled_oval : R.drawable.dnd_disabled_oval);
        views.setInt(R.id.linear, "setBackgroundResource", dndOn ? R.drawable.quick_tile_p_r : R.drawable.quick_tile_r);

        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        Bundle options = mgr.getAppWidgetOptions(appWidgetId);
        if (options != null && options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) > 0) {
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            // Height is capped at 72 dp and width is 2.25 times the height. For example, a max
            // height of 60 gives 60 by 135 dp. Without a reported height the layout keeps its sizes.
            int targetHeight = Math.min(maxHeight, 72);

            views.setViewLayoutHeight(R.id.linear, targetHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.dnd_toggle, targetHeight, TypedValue.COMPLEX_UNIT_DIP);
            // Only the toggle's width is set, while the background takes the height alone.
            views.setViewLayoutWidth(R.id.dnd_toggle, targetHeight * 2.25f, TypedValue.COMPLEX_UNIT_DIP);
        }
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
            // The observer is dropped on last removal and the field is nulled so registration can
            // happen again.
            context.getContentResolver().unregisterContentObserver(settingsObserver);
            settingsObserver = null;
            Log.d("DNDOvalLog", "DND observer unregistered");
        }

    }

    public static void registerObserver(Context context) {
        if (settingsObserver == null) {
            // The observer watches the global zen mode setting. The argument 2 is kept as written.
            settingsObserver = new SettingsObserver(new Handler(), context,2);
            context.getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor("zen_mode"), false, settingsObserver);
            Log.d("DNDOvalLog", "DND observer registered");
        }
    }
}
