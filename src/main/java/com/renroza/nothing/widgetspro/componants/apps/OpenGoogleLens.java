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
 * Widget that launches Google Lens, falling back to its store page.
 */
public class OpenGoogleLens extends AppWidgetProvider {

    public static void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        final RemoteViews views;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean openGoogleLens = prefs.getBoolean("OpenGoogleLens", false);

        if (!openGoogleLens) {
            views = new RemoteViews(context.getPackageName(), R.layout.notavail);
            final Intent intent = new Intent("android.intent.action.VIEW");
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), intent);
            views.setOnClickPendingIntent(R.id.notavail_layout, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            boolean materialYou = prefs.getBoolean("material_you", false);
            if (materialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.apps_google_lens_material);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.apps_google_lens);
            }
        }

        // A null return means Lens is not installed or cannot be launched, so the store URI for
        // the same package is used.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.google.ar.lens");
        if (intent == null) {
            intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("market://details?id=" + "com.google.ar.lens"));
        }
        // Request code 2 sets this PendingIntent apart from ones made with code 0 for otherwise
        // equal intents, so they do not overwrite each other under FLAG_UPDATE_CURRENT.
        views.setOnClickPendingIntent(R.id.google_lens, PendingIntent.getActivity(context, 0x2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // The "WidgetPrefs" store holds a one-time flag for starting the theme service and does
        // not decide which layout is shown.
        final SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        final boolean openGoogleLens = widgetPrefs.getBoolean("OpenGoogleLens", false);
        // The theme service starts on the first update only, and the stored true skips it on later
        // updates.
        if (!openGoogleLens) {
            final Intent serviceIntent = WidgetUtils.serviceIntentWithExtra(context, ThemeCheckerService.class, "class_to", "OpenGoogleLens");
            WidgetUtils.putClassAndStartService(
                    OpenGoogleLens.class, serviceIntent, "class_toup", context, serviceIntent);
            PrefsHelper.putBooleanPref(widgetPrefs, "OpenGoogleLens", true);
        }

        // Each id is refreshed the same way.
        for (int appWidgetId : appWidgetIds) {
            final Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
