package com.renroza.nothing.widgetspro.componants.apps_r;

import helpers.PrefsHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

public class OpenMessageR extends AppWidgetProvider {

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The flag is read from the default preferences, a different file from the "WidgetPrefs"
        // written in onUpdate.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;

        // Until "OpenMessageR" is true, the update layout is shown.
        if (!prefs.getBoolean("OpenMessageR", false)) {
            // Not enabled yet: show the update screen linking to the store page
            views = new RemoteViews(context.getPackageName(), R.layout.open_update);
            Intent updateIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setStoreLink(context, new StringBuilder("market://details?id="), updateIntent);
            PendingIntent updatePendingIntent = PendingIntent.getActivity(
                    context, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.openUpdate, updatePendingIntent);
        } else if (prefs.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.apps_s25edge_openmessage_m);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.apps_s25edge_openmessage);
        }

        // The messaging app is chosen by category, not by package, so whichever app handles
        // CATEGORY_APP_MESSAGING opens and no store fallback is needed.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_MESSAGING);
        // FLAG_ACTIVITY_NEW_TASK is added because the activity is started from outside any
        // existing task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        views.setOnClickPendingIntent(R.id.openMessage, PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        ));
        // Request code 0 is shared across instances, and FLAG_UPDATE_CURRENT replaces the shared
        // PendingIntent.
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
        // The theme service starts only while this "WidgetPrefs" flag is unset.
        if (!prefs.getBoolean("OpenMessageR", false)) {
            Intent intent = WidgetUtils.createIntent(context, ThemeCheckerService.class, "class_to", "OpenMessageR");
            WidgetUtils.startWithClass(OpenMessageR.class, intent, "class_toup", context, intent);
            PrefsHelper.putBoolean(prefs, "OpenMessageR", true);
        }

        for (int appWidgetId : appWidgetIds) {
            // The options are fetched but never used.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
