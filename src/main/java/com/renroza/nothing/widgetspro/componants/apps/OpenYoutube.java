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
 * Widget that opens YouTube, or its store page when the app is missing. The layout depends on the
 * unlock and "material_you" flags.
 */
public class OpenYoutube extends AppWidgetProvider {

    /**
     * Rebuilds the full RemoteViews for one widget id on every call; nothing is cached between
     * calls.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The unlock flag is read from the default preferences. Its key matches the first-run key
        // in "WidgetPrefs", but the two are separate files.
        if (!defaultSharedPreferences.getBoolean("OpenYoutube", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.no_pro);
            Intent intent = new Intent("android.intent.action.VIEW");
            WidgetUtils.appendPackageAndSetData(context, new StringBuilder("market://details?id="), intent);
            remoteViews.setOnClickPendingIntent(R.id.no_pro, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            // "material_you" true selects the transparent layout.
            remoteViews = defaultSharedPreferences.getBoolean("material_you", false) ? new RemoteViews(context.getPackageName(), R.layout.youtube_transparent) : new RemoteViews(context.getPackageName(), R.layout.open_youtube);
        }

// Attempt to open the YouTube app
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");

// If the app is not installed, redirect to the Play Store
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.google.android.youtube"));
        }

// Set on the widget to open the app or redirect to the market
        remoteViews.setOnClickPendingIntent(R.id.youtube_icon, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

// Update the widget
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override // android.appwidget.AppWidgetProvider
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Options changes re-run the full rebuild for that widget only.
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override // android.appwidget.AppWidgetProvider
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // On the first update, notify the theme checker service once
        if (!sharedPreferences.getBoolean("OpenYoutube", false)) {
            Intent intent = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class, "class_to", "OpenYoutube");
            WidgetUtils.putClassExtraAndStart(OpenYoutube.class, intent, "class_toup", context, intent);
            PrefsHelper.putBoolean(sharedPreferences, "OpenYoutube", true);
        }
        // Every id gets the same layout, because the flags are global.
        for (int i : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(i);
            updateWidget(context, appWidgetManager, i);
        }
    }

}
