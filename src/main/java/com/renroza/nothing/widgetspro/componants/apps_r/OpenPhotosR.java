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
 * Widget that opens Google Photos, falling back to its store page, behind the same demo banner
 * gate keyed "OpenPhotosR".
 */
public class OpenPhotosR extends AppWidgetProvider {
    public static void refreshWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);


        RemoteViews remoteViews;
        // This key lives in the default preferences; the "OpenPhotosR" key in "WidgetPrefs" is a
        // separate one-time setup flag.
        if (!prefs.getBoolean("OpenPhotosR", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.demo_banner);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.addMarketUri(context, new StringBuilder("market://details?id="), intent);
            // Request code 0 with FLAG_UPDATE_CURRENT updates any matching PendingIntent instead
            // of creating a new one.
            remoteViews.setOnClickPendingIntent(R.id.get_pro, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {

            if (prefs.getBoolean("material_you", false)) {
                // Material You layout
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_photos_r_material);
            } else {
                // Default layout
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_photos_r);
            }
        }


        // Null when Photos is missing or disabled, which triggers the store fallback.
        Intent targetAppIntent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.photos");

        if (targetAppIntent == null) {
            // If the app is not installed, open Play Store
            targetAppIntent = new Intent(Intent.ACTION_VIEW);
            targetAppIntent.setData(Uri.parse("market://details?id=" + "com.google.android.apps.photos"));
        }

        // FLAG_IMMUTABLE keeps the launcher from altering the Intent, as required for newer
        // Android releases.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, targetAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        remoteViews.setOnClickPendingIntent(R.id.photos_icon, pendingIntent);

        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, widgetId, newOptions);
        refreshWidget(context, appWidgetManager, widgetId);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int i = 3 << 0;

        // Retrieve this widget's one-time setup flag from SharedPreferences
        SharedPreferences sharedPref = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // Read from "WidgetPrefs", so clearing only the default preferences does not repeat this
        // setup.
        boolean themeServiceStarted = sharedPref.getBoolean("OpenPhotosR", false);

        if (!themeServiceStarted) {
            Intent intent = WidgetUtils.createIntent(context, ThemeCheckerService.class, "class_to", "OpenPhotosR");
            WidgetUtils.startUpdateService(OpenPhotosR.class, intent, "class_toup", context, intent);
            // Written after the service start, so if startUpdateService throws, the next onUpdate
            // retries.
            PrefsHelper.putBoolean(sharedPref, "OpenPhotosR", true);
        }

        for (int widgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            // The options Bundle is fetched but the layout does not depend on widget size.
            refreshWidget(context, appWidgetManager, widgetId);
        }
    }
}
