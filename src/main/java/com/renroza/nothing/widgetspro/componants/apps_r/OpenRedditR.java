package com.renroza.nothing.widgetspro.componants.apps_r;

import helpers.PrefsHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Widget that opens Reddit, or its store page when not installed, gated by "OpenRedditR".
 */
public class OpenRedditR extends AppWidgetProvider {
    public static void refreshWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);


        RemoteViews remoteViews;
        // The layout choice depends on two default-preference flags: unlock first, then
        // "material_you".
        if (!prefs.getBoolean("OpenRedditR", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.demo_banner);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.addMarketUri(context, new StringBuilder("market://details?id="), intent);
            // FLAG_IMMUTABLE plus request code 0 means the banner click can't be filled in later
            // by the host.
            remoteViews.setOnClickPendingIntent(R.id.get_pro, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {

            if (prefs.getBoolean("material_you", false)) {

                // Material You layout
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_reddit_r_material);

            } else {

                // Default layout
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_reddit_r);

            }
        }


        // Null when Reddit is absent or has no launcher entry, handled just below.
        Intent targetAppIntent = context.getPackageManager().getLaunchIntentForPackage("com.reddit.frontpage");

        if (targetAppIntent == null) {
            // If the app is not installed, open Play Store
            targetAppIntent = new Intent(Intent.ACTION_VIEW);
            targetAppIntent.setData(Uri.parse("market://details?id=" + "com.reddit.frontpage"));
        }

        // Shares request code 0 with the banner click; distinct Intents keep them separate.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, targetAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        remoteViews.setOnClickPendingIntent(R.id.reddit_icon, pendingIntent);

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
        // One-time flag in "WidgetPrefs"; it stays true after widgets are removed.
        boolean themeServiceStarted = sharedPref.getBoolean("OpenRedditR", false);

        if (!themeServiceStarted) {
            Intent intent = WidgetUtils.createIntent(context, ThemeCheckerService.class, "class_to", "OpenRedditR");
            WidgetUtils.startUpdateService(OpenRedditR.class, intent, "class_toup", context, intent);
            // Saved after the service start so a thrown start does not mark setup done.
            PrefsHelper.putBoolean(sharedPref, "OpenRedditR", true);
        }

        for (int widgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            // Each instance is redrawn on every update broadcast and on resize.
            refreshWidget(context, appWidgetManager, widgetId);
        }
    }
}
