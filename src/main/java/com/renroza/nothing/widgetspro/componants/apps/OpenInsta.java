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
 * Widget that launches Instagram, or its store page when it is missing.
 */
public class OpenInsta extends AppWidgetProvider {

    public static void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        final RemoteViews views;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean openInsta = prefs.getBoolean("OpenInsta", false);

        if (!openInsta) {
            views = new RemoteViews(context.getPackageName(), R.layout.notavail);
            final Intent intent = new Intent("android.intent.action.VIEW");
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), intent);
            views.setOnClickPendingIntent(R.id.notavail_layout, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            boolean materialYou = prefs.getBoolean("material_you", false);
            if (materialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.apps_instagram_material);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.apps_instagram);
            }
        }

        // A null launch intent means Instagram is not installed or cannot be launched, so the
        // store page is used.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
        if (intent == null) {
            intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("market://details?id=" + "com.instagram.android"));
        }
        // This click is set in both branches, including on the notavail layout, where it takes
        // effect only if that layout contains R.id.instagram.
        views.setOnClickPendingIntent(R.id.instagram, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // A separate preferences file from the one updateWidget reads, so the two "OpenInsta"
        // flags are independent.
        final SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        final boolean openInsta = widgetPrefs.getBoolean("OpenInsta", false);
        // The service starts once; the flag written below blocks a repeat on later updates.
        if (!openInsta) {
            final Intent serviceIntent = WidgetUtils.serviceIntentWithExtra(context, ThemeCheckerService.class, "class_to", "OpenInsta");
            WidgetUtils.putClassAndStartService(
                    OpenInsta.class, serviceIntent, "class_toup", context, serviceIntent);
            PrefsHelper.putBooleanPref(widgetPrefs, "OpenInsta", true);
        }

        // Each id is refreshed, and the options bundle goes unused.
        for (int appWidgetId : appWidgetIds) {
            final Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
