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
 * Widget that opens the X app, or its store page when the app is missing. Unlocked users get a
 * themed layout; others get an upsell layout.
 */
public class OpenX extends AppWidgetProvider {

    /**
     * Rebuilds and pushes the whole RemoteViews for one widget id, so it is safe to call on every
     * update or options change.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // "OpenX" in the default preferences is the unlock flag. It is a different file from the
        // "WidgetPrefs" first-run flag that uses the same key name. It is false when absent, so a
        // fresh install shows the upsell layout.
        if (!defaultSharedPreferences.getBoolean("OpenX", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.no_pro);
            Intent intent = new Intent("android.intent.action.VIEW");
            WidgetUtils.appendPackageAndSetData(context, new StringBuilder("market://details?id="), intent);
            // Immutable is required for PendingIntents on recent Android.
            remoteViews.setOnClickPendingIntent(R.id.no_pro, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            // "material_you" picks the transparent layout; otherwise the default layout is used.
            remoteViews = defaultSharedPreferences.getBoolean("material_you", false) ? new RemoteViews(context.getPackageName(), R.layout.openx_transparent) : new RemoteViews(context.getPackageName(), R.layout.open_x);
        }

// Attempt to open the Twitter (X) app
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.twitter.android");

// If the app is not installed, redirect to the Play Store
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.twitter.android"));
        }

// Set on the widget to open the app or redirect to the market
        remoteViews.setOnClickPendingIntent(R.id.x_x, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

// Update the widget
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override // android.appwidget.AppWidgetProvider
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The widget is resized or reconfigured, so the layout is re-applied.
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override // android.appwidget.AppWidgetProvider
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // On the first update, notify the theme checker service once
        if (!sharedPreferences.getBoolean("OpenX", false)) {
            Intent intent = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class, "class_to", "OpenX");
            WidgetUtils.putClassExtraAndStart(OpenX.class, intent, "class_toup", context, intent);
            PrefsHelper.putBoolean(sharedPreferences, "OpenX", true);
        }
        // An empty id array only runs the first-run block.
        for (int i : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(i);
            updateWidget(context, appWidgetManager, i);
        }
    }

}
