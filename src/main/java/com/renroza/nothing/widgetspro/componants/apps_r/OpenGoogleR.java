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

public class OpenGoogleR extends AppWidgetProvider {

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The enable flag is read from the default preferences, while onUpdate writes its flag to
        // the "WidgetPrefs" file, so setting that one does not by itself change the layout chosen
        // here.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;

        // Until the "OpenGoogleR" flag is true in the default preferences, the update layout is
        // shown instead of the app shortcut.
        if (!prefs.getBoolean("OpenGoogleR", false)) {
            // Not enabled yet: show the update screen linking to the store page
            views = new RemoteViews(context.getPackageName(), R.layout.open_update);
            Intent updateIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setStoreLink(context, new StringBuilder("market://details?id="), updateIntent);
            PendingIntent updatePendingIntent = PendingIntent.getActivity(
                    context, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.openUpdate, updatePendingIntent);

        } else if (prefs.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.apps_s25edge_opengoogle_m);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.apps_s25edge_opengoogle);
        }

        // A null launch intent means the app is not installed, so the click falls back to its
        // store page.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.googlequicksearchbox");
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=com.google.android.googlequicksearchbox"));
        }
        // This binds to R.id.opengoogleappwidget even on the update layout, which only wires
        // R.id.openUpdate; if that layout has no such view, the binding finds nothing to attach
        // to.
        views.setOnClickPendingIntent(R.id.opengoogleappwidget, PendingIntent.getActivity(
                context,
                0,
                launchIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        ));
        // Request code 0 with FLAG_UPDATE_CURRENT means every widget instance shares one
        // PendingIntent whose extras are replaced on each update.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // Resizing or other option changes rebuild the whole view with the same rules as a
        // periodic update.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId);
    }
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // This flag lives in "WidgetPrefs", a separate file from the default preferences read in
        // updateWidget.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // The theme service is started only on the first update; after the flag is written, later
        // updates skip it.
        if (!prefs.getBoolean("OpenGoogleR", false)) {
            Intent intent = WidgetUtils.createIntent(context, ThemeCheckerService.class, "class_to", "OpenGoogleR");
            WidgetUtils.startWithClass(OpenGoogleR.class, intent, "class_toup", context, intent);
            PrefsHelper.putBoolean(prefs, "OpenGoogleR", true);
        }

        for (int appWidgetId : appWidgetIds) {
            // The options are fetched but unused; the layout does not depend on the widget size.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
