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
 * Widget that launches the chosen short-video app, or opens its store page when that app is not
 * installed.
 */
public class OpenTikTokR extends AppWidgetProvider {

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Super runs first, then the widget is redrawn so size changes pick up the current layout.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateTikTokWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The one-time marker is kept in "WidgetPrefs", not in the default preferences that the
        // render path reads under the same key.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean firstScheduled = prefs.getBoolean("OpenTikTokR", false);
        if (!firstScheduled) {
            Intent serviceIntent = WidgetUtils.buildServiceIntent(context, ThemeCheckerService.class, "class_to", "OpenTikTokR");
            WidgetUtils.startComponent(OpenTikTokR.class, serviceIntent, "class_toup", context, serviceIntent);
            // Written after the start call, so if starting the component throws, the next onUpdate
            // tries again.
            PrefsHelper.saveBoolean(prefs, "OpenTikTokR", true);
        }
        // Every id in the batch gets the same rendering; an empty array does no drawing.
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateTikTokWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Rebuilds one widget from the current preferences; it is static so other code can refresh a
     * single id without a provider instance.
     */
    public static void updateTikTokWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean widgetEnabled = sharedPrefs.getBoolean("OpenTikTokR", false);
        // The key defaults to false, so an unset preference falls back to the download card.
        if (!widgetEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.download_layout);
            Intent marketIntent = new Intent("android.intent.action.VIEW");
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), marketIntent);
            // FLAG_UPDATE_CURRENT lets a reused request code 0 carry the latest extras;
            // FLAG_IMMUTABLE is required for PendingIntents on newer platform versions.
            views.setOnClickPendingIntent(R.id.cardView, PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else if (sharedPrefs.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.opentiktokr_material_you);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.opentiktokr);
        }

        // Retrieve the selected TikTok app from SharedPreferences
        String selectedAppPackage = sharedPrefs.getString("selected_tiktok_app", "com.ss.android.ugc.trill");
        // Null means the package is missing or has no launcher entry.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(selectedAppPackage);

        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            // The store link uses the same package that failed to launch, so a custom selection
            // falls back to its own listing.
            launchIntent.setData(Uri.parse("market://details?id=" + selectedAppPackage));
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.tik_tok_icon, pendingIntent);

        // Pushes the entire view set; later click bindings made outside this method would be lost
        // on the next update.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
