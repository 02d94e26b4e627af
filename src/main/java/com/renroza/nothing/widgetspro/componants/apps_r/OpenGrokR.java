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

public class OpenGrokR extends AppWidgetProvider {

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The enable flag is read from the default preferences, not from the "WidgetPrefs" file
        // that onUpdate writes.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;

        // Until "OpenGrokR" is true in the default preferences, the update layout replaces the
        // shortcut.
        if (!prefs.getBoolean("OpenGrokR", false)) {
            // Not enabled yet: show the update screen linking to the store page
            views = new RemoteViews(context.getPackageName(), R.layout.open_update);
            Intent updateIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setStoreLink(context, new StringBuilder("market://details?id="), updateIntent);
            PendingIntent updatePendingIntent = PendingIntent.getActivity(
                    context, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.openUpdate, updatePendingIntent);

        } else if (prefs.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.apps_s25edge_opengrok_m);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.apps_s25edge_opengrok);
        }

        // A null launch intent means the app is not installed, so the click opens the store
        // listing instead.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("ai.x.grok");
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=ai.x.grok"));
        }
        // The view id is R.id.openchatgpt; the Grok layouts must contain a view with that id, or
        // the click binding attaches to nothing.
        views.setOnClickPendingIntent(R.id.openchatgpt, PendingIntent.getActivity(
                context,
                0,
                launchIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        ));
        // All instances share request code 0, so FLAG_UPDATE_CURRENT overwrites one shared
        // PendingIntent on each update.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The log tag passed here is "OpenGrok".
        PrefsHelper.logWithId(appWidgetId, "Options changed for widget ID: ", "OpenGrok");
        updateWidget(context, appWidgetManager, appWidgetId);
    }
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // This runs once: the flag is stored in "WidgetPrefs" right after the service is started.
        if (!prefs.getBoolean("OpenGrokR", false)) {
            Intent intent = WidgetUtils.createIntent(context, ThemeCheckerService.class, "class_to", "OpenGrokR");
            WidgetUtils.startWithClass(OpenGrokR.class, intent, "class_toup", context, intent);
            PrefsHelper.putBoolean(prefs, "OpenGrokR", true);
        }

        for (int appWidgetId : appWidgetIds) {
            // The options are fetched but never used.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
