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

public class OpenNetflixR extends AppWidgetProvider {

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The flag is read from the default preferences, not from the "WidgetPrefs" file that
        // onUpdate sets.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;

        // Until "OpenNetflixR" is true here, the store update layout is shown.
        if (!prefs.getBoolean("OpenNetflixR", false)) {
            // Not enabled yet: show the update screen linking to the store page
            views = new RemoteViews(context.getPackageName(), R.layout.open_update);
            Intent updateIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setStoreLink(context, new StringBuilder("market://details?id="), updateIntent);
            PendingIntent updatePendingIntent = PendingIntent.getActivity(
                    context, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.openUpdate, updatePendingIntent);
        } else if (prefs.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.apps_s25edge_opennetflix_m);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.apps_s25edge_opennetflix);
        }

        // A null launch intent means the app is not installed, so the click falls back to its
        // store page.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.netflix.mediaclient");
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=com.netflix.mediaclient"));
        }
        // R.id.openNetflix is bound on whichever layout was chosen, including the update one,
        // which may lack that view.
        views.setOnClickPendingIntent(R.id.openNetflix, PendingIntent.getActivity(
                context,
                0,
                launchIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        ));
        // All instances share request code 0, so FLAG_UPDATE_CURRENT overwrites one PendingIntent
        // for every widget.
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
        // This runs once; the "WidgetPrefs" flag is set right after the service start.
        if (!prefs.getBoolean("OpenNetflixR", false)) {
            Intent intent = WidgetUtils.createIntent(context, ThemeCheckerService.class, "class_to", "OpenNetflixR");
            WidgetUtils.startWithClass(OpenNetflixR.class, intent, "class_toup", context, intent);
            PrefsHelper.putBoolean(prefs, "OpenNetflixR", true);
        }

        for (int appWidgetId : appWidgetIds) {
            // The options are fetched but never used.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
