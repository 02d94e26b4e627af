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
 * Widget that opens Telegram or its store page, gated by "OpenTelegramR".
 */
public class OpenTelegramR extends AppWidgetProvider {
    public static void refreshWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);


        RemoteViews remoteViews;
        // Unlock flag is in the default preferences, not "WidgetPrefs".
        if (!prefs.getBoolean("OpenTelegramR", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.demo_banner);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.addMarketUri(context, new StringBuilder("market://details?id="), intent);
            // Request code 0 and FLAG_UPDATE_CURRENT mean equal Intents share one PendingIntent.
            remoteViews.setOnClickPendingIntent(R.id.get_pro, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {

            if (prefs.getBoolean("material_you", false)) {
                // Material You layout
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_telegram_r_material);
            } else {
                // Default layout
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_telegram_r);
            }

        }

        // Null when Telegram is absent, handled by the store fallback below.
        Intent targetAppIntent = context.getPackageManager().getLaunchIntentForPackage("org.telegram.messenger");

        if (targetAppIntent == null) {
            // If the app is not installed, open Play Store
            targetAppIntent = new Intent(Intent.ACTION_VIEW);
            targetAppIntent.setData(Uri.parse("market://details?id=" + "org.telegram.messenger"));
        }

        // Immutable and rebuilt on each refresh, so the current target always wins.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, targetAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        remoteViews.setOnClickPendingIntent(R.id.telegram_icon, pendingIntent);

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
        // This flag makes the service start run once per install for this class.
        boolean themeServiceStarted = sharedPref.getBoolean("OpenTelegramR", false);

        if (!themeServiceStarted) {
            Intent intent = WidgetUtils.createIntent(context, ThemeCheckerService.class, "class_to", "OpenTelegramR");
            WidgetUtils.startUpdateService(OpenTelegramR.class, intent, "class_toup", context, intent);
            // Set after the service start so a thrown start allows a retry.
            PrefsHelper.putBoolean(sharedPref, "OpenTelegramR", true);
        }

        for (int widgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            // Each id gets a fresh layout; the options Bundle is not consulted.
            refreshWidget(context, appWidgetManager, widgetId);
        }
    }

}
