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
 * Widget that opens Snapchat or its store page, gated by "OpenSnapchatR".
 */
public class OpenSnapchatR extends AppWidgetProvider {
    public static void refreshWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);


        RemoteViews remoteViews;
        // Demo banner shows until this default-preference flag becomes true.
        if (!prefs.getBoolean("OpenSnapchatR", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.demo_banner);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.addMarketUri(context, new StringBuilder("market://details?id="), intent);
            // Request code 0 is reused across this class; equal Intents would share one
            // PendingIntent.
            remoteViews.setOnClickPendingIntent(R.id.get_pro, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {

            if (prefs.getBoolean("material_you", false)) {
                // Material You layout
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_snapchat_r_material);
            } else {
                // Default layout
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_snapchat_r);
            }
        }


        // Null when Snapchat is missing, which switches to the market URI.
        Intent targetAppIntent = context.getPackageManager().getLaunchIntentForPackage("com.snapchat.android");

        if (targetAppIntent == null) {
            // If the app is not installed, open Play Store
            targetAppIntent = new Intent(Intent.ACTION_VIEW);
            targetAppIntent.setData(Uri.parse("market://details?id=" + "com.snapchat.android"));
        }

        // Immutable so the host can't change the target; rebuilt on every refresh.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, targetAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        remoteViews.setOnClickPendingIntent(R.id.snapchat_icon, pendingIntent);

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
        // "WidgetPrefs" flag; it differs from the same-named key in the default preferences.
        boolean themeServiceStarted = sharedPref.getBoolean("OpenSnapchatR", false);

        if (!themeServiceStarted) {
            Intent intent = WidgetUtils.createIntent(context, ThemeCheckerService.class, "class_to", "OpenSnapchatR");
            WidgetUtils.startUpdateService(OpenSnapchatR.class, intent, "class_toup", context, intent);
            // Set after the service start, so a failure there retries on the next update.
            PrefsHelper.putBoolean(sharedPref, "OpenSnapchatR", true);
        }

        for (int widgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            // Each id is redrawn independently; size options are not used.
            refreshWidget(context, appWidgetManager, widgetId);
        }
    }

}
