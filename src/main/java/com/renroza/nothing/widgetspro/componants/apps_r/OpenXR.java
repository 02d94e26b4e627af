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
 * Widget that opens the social app, or its store page when the app is not installed.
 */
public class OpenXR extends AppWidgetProvider {

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Super runs before the redraw, so a resized widget is rebuilt with the current
        // preferences.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateXWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The one-time marker lives in "WidgetPrefs"; the render gate reads the default
        // preferences under the same key.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean firstScheduled = prefs.getBoolean("OpenXR", false);
        if (!firstScheduled) {
            Intent serviceIntent = WidgetUtils.buildServiceIntent(context, ThemeCheckerService.class, "class_to", "OpenXR");
            WidgetUtils.startComponent(OpenXR.class, serviceIntent, "class_toup", context, serviceIntent);
            // Set after the start call, so a throwing start is retried on the next update.
            PrefsHelper.saveBoolean(prefs, "OpenXR", true);
        }
        // An empty id array skips all drawing.
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateXWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Builds one widget's views from the current preferences and replaces whatever that id showed
     * before.
     */
    public static void updateXWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean widgetEnabled = sharedPrefs.getBoolean("OpenXR", false);
        // Absent or false shows the download card.
        if (!widgetEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.download_layout);
            Intent marketIntent = new Intent("android.intent.action.VIEW");
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), marketIntent);
            // Immutable plus update-current; request code 0 is shared, so the newest intent data
            // wins.
            views.setOnClickPendingIntent(R.id.cardView, PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else if (sharedPrefs.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.openxr_material_you);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.openxr);
        }
        // Null when the package is missing or has no launcher activity, so the store intent is
        // used instead.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.twitter.android");
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=com.twitter.android"));
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Bound the same way for every layout chosen above.
        views.setOnClickPendingIntent(R.id.x_icon, pendingIntent);

        // Replaces the full view set for this id.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
