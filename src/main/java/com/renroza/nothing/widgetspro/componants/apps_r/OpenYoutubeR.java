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
 * Widget that opens the video app, or its store listing when the app is not installed.
 */
public class OpenYoutubeR extends AppWidgetProvider {

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Super runs first; the redraw then reflects any new size with the current layout.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateYoutubeWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Kept apart from the default preferences that decide the layout, despite sharing the key
        // name.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean firstScheduled = prefs.getBoolean("OpenYoutubeR", false);
        if (!firstScheduled) {
            Intent serviceIntent = WidgetUtils.buildServiceIntent(context, ThemeCheckerService.class, "class_to", "OpenYoutubeR");
            WidgetUtils.startComponent(OpenYoutubeR.class, serviceIntent, "class_toup", context, serviceIntent);
            // Written only after startComponent succeeds, so a failure leads to another attempt on
            // the next update.
            PrefsHelper.saveBoolean(prefs, "OpenYoutubeR", true);
        }
        // Each id gets its own update; an empty array draws nothing.
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateYoutubeWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Static so other code can redraw one id; it reads preferences on every call, so toggles take
     * effect immediately.
     */
    public static void updateYoutubeWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean widgetEnabled = sharedPrefs.getBoolean("OpenYoutubeR", false);

        // The default of false means unset users see the download card.
        if (!widgetEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.download_layout);
            Intent marketIntent = new Intent("android.intent.action.VIEW");
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), marketIntent);
            // FLAG_IMMUTABLE is required for PendingIntents on newer platform versions;
            // FLAG_UPDATE_CURRENT refreshes the shared request code 0.
            views.setOnClickPendingIntent(R.id.cardView, PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else if (sharedPrefs.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.openyoutuber_material_you);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.openyoutuber);
        }
        // Null if the package is absent or has no launcher activity.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=com.google.android.youtube"));
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The same target id is used across all three possible layouts.
        views.setOnClickPendingIntent(R.id.youtube_icon, pendingIntent);
        // Overwrites every earlier view and binding for this id.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
