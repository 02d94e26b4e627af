package com.renroza.nothing.widgetspro.componants.apps_r;

import helpers.PrefsHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Widget that opens system Settings, gated by "OpenSettingR"; it has no store fallback since
 * Settings is always targeted by action.
 */
public class OpenSettingR extends AppWidgetProvider {
    public static void refreshWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);


        RemoteViews remoteViews;
        // Unlock flag in the default preferences, separate from the setup flag in "WidgetPrefs".
        if (!prefs.getBoolean("OpenSettingR", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.demo_banner);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.addMarketUri(context, new StringBuilder("market://details?id="), intent);
            remoteViews.setOnClickPendingIntent(R.id.get_pro, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {

            if (prefs.getBoolean("material_you", false)) {
                // Material You layout
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_setting_r_material);
            } else {
                // Default layout
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_setting_r);
            }
        }

        // Launched by action rather than package, so no null check is needed here.
        Intent settingsIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        // A PendingIntent activity start runs outside an activity, so a new task is requested
        // explicitly.
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 and FLAG_UPDATE_CURRENT keep one PendingIntent per equal Intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        remoteViews.setOnClickPendingIntent(R.id.setting_icon, pendingIntent);

        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }



    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, widgetId, newOptions);
        refreshWidget(context, appWidgetManager, widgetId);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Retrieve this widget's one-time setup flag from SharedPreferences
        SharedPreferences sharedPref = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // Setup runs once per install for this class, keyed by its name.
        boolean themeServiceStarted = sharedPref.getBoolean("OpenSettingR", false);

        if (!themeServiceStarted) {
            Intent intent = WidgetUtils.createIntent(context, ThemeCheckerService.class, "class_to", "OpenSettingR");
            WidgetUtils.startUpdateService(OpenSettingR.class, intent, "class_toup", context, intent);
            // Written only after startUpdateService returns normally.
            PrefsHelper.putBoolean(sharedPref, "OpenSettingR", true);
        }

        for (int widgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            // Resize and update broadcasts both end in this same full refresh.
            refreshWidget(context, appWidgetManager, widgetId);
        }
    }

}
