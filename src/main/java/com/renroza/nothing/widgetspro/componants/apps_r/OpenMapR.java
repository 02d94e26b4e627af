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

public class OpenMapR extends AppWidgetProvider {

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The flag is read from the default preferences, while onUpdate writes to "WidgetPrefs".
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;

        // Until "OpenMapR" is true in the default preferences, the update layout is used.
        if (!prefs.getBoolean("OpenMapR", false)) {
            // Not enabled yet: show the update screen linking to the store page
            views = new RemoteViews(context.getPackageName(), R.layout.open_update);
            Intent updateIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setStoreLink(context, new StringBuilder("market://details?id="), updateIntent);
            PendingIntent updatePendingIntent = PendingIntent.getActivity(
                    context, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.openUpdate, updatePendingIntent);
        } else if (prefs.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.apps_s25edge_openmaps_m);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.apps_s25edge_openmaps);
        }

        // When the maps package is not installed, the lookup returns null and the store link is
        // used.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.maps");
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=com.google.android.apps.maps"));
        }
        // R.id.openMap is bound even when the update layout is shown; if that layout has no such
        // view, the binding finds nothing to attach to.
        views.setOnClickPendingIntent(R.id.openMap, PendingIntent.getActivity(
                context,
                0,
                launchIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        ));
        // All instances share request code 0, so the last update's intent wins.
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
        // The service is started once; the flag is then set in "WidgetPrefs".
        if (!prefs.getBoolean("OpenMapR", false)) {
            Intent intent = WidgetUtils.createIntent(context, ThemeCheckerService.class, "class_to", "OpenMapR");
            WidgetUtils.startWithClass(OpenMapR.class, intent, "class_toup", context, intent);
            PrefsHelper.putBoolean(prefs, "OpenMapR", true);
        }

        for (int appWidgetId : appWidgetIds) {
            // The options are fetched but never used.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
