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

public class OpenMXPlayerR extends AppWidgetProvider {

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The flag is read from the default preferences, not from the "WidgetPrefs" file that
        // onUpdate sets.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;

        // Until "OpenMXPlayerR" is true here, the update layout replaces the shortcut.
        if (!prefs.getBoolean("OpenMXPlayerR", false)) {
            // Not enabled yet: show the update screen linking to the store page
            views = new RemoteViews(context.getPackageName(), R.layout.open_update);
            Intent updateIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setStoreLink(context, new StringBuilder("market://details?id="), updateIntent);
            PendingIntent updatePendingIntent = PendingIntent.getActivity(
                    context, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.openUpdate, updatePendingIntent);
        } else if (prefs.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.apps_s25edge_openmxplayer_m);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.apps_s25edge_openmxplayer);
        }

        // A null result means the package is missing, so the click falls back to its store page.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.mxtech.videoplayer.ad");
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
        }
        // R.id.openMXPlayer is bound on whichever layout was chosen; on the update layout it may
        // not exist.
        views.setOnClickPendingIntent(R.id.openMXPlayer, PendingIntent.getActivity(
                context,
                0,
                launchIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        ));
        // Request code 0 is shared, so FLAG_UPDATE_CURRENT overwrites one PendingIntent used by
        // every instance.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // Option changes rebuild the view with the same rules as onUpdate.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // This runs only until the "WidgetPrefs" flag is written on the following line.
        if (!prefs.getBoolean("OpenMXPlayerR", false)) {
            Intent intent = WidgetUtils.createIntent(context, ThemeCheckerService.class, "class_to", "OpenMXPlayerR");
            WidgetUtils.startWithClass(OpenMXPlayerR.class, intent, "class_toup", context, intent);
            PrefsHelper.putBoolean(prefs, "OpenMXPlayerR", true);
        }

        for (int appWidgetId : appWidgetIds) {
            // The options are fetched but never used.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
