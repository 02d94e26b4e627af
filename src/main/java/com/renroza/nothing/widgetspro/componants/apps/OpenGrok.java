package com.renroza.nothing.widgetspro.componants.apps;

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
 * Widget that launches the Grok app, or its store listing if it is not installed.
 */
public class OpenGrok extends AppWidgetProvider {


    public static void updateWidget(Context context, final AppWidgetManager appWidgetManager, int widgetId) {
        final RemoteViews views;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean openGrok = prefs.getBoolean("OpenGrok", false);

        if (!openGrok) {
            views = new RemoteViews(context.getPackageName(), R.layout.notavail);
            final Intent intent = new Intent("android.intent.action.VIEW");
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), intent);
            views.setOnClickPendingIntent(R.id.notavail_layout, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            boolean materialYou = prefs.getBoolean("material_you", false);
            if (materialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.apps_grok_material);
            } else views = new RemoteViews(context.getPackageName(), R.layout.apps_grok);
        }

        // A null launch intent leads to the market fallback for the same package.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("ai.x.grok");
        if (intent == null) {
            intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("market://details?id=" + "ai.x.grok"));
        }
        // The app button gets the click in both branches; with the notavail layout it only works
        // if that layout holds R.id.app_button.
        views.setOnClickPendingIntent(R.id.app_button, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Log entry keyed by widget id before the redraw.
        PrefsHelper.logWithId(appWidgetId, "Options changed for widget ID: ", "OpenGrok");
        updateWidget(context, appWidgetManager, appWidgetId);
    }


    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {


        // This flag is kept apart from the default-preferences "OpenGrok" flag that picks the
        // layout.
        final SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        final boolean openGrok = widgetPrefs.getBoolean("OpenGrok", false);
        // The service starts only until the flag has been stored as true.
        if (!openGrok) {
            final Intent serviceIntent = WidgetUtils.serviceIntentWithExtra(context, ThemeCheckerService.class, "class_to", "OpenGrok");
            WidgetUtils.putClassAndStartService(
                    OpenGrok.class, serviceIntent, "class_toup", context, serviceIntent);
            PrefsHelper.putBooleanPref(widgetPrefs, "OpenGrok", true);
        }

        // Each id is redrawn; the options read here are not passed on.
        for (int appWidgetId : appWidgetIds) {
            final Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
