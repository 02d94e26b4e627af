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
import com.renroza.nothing.widgetspro.helper.ClockIntentHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Clock widget. When unlocked, its click is wired by ClockIntentHelper on both layouts.
 */
public class ClockWidgetsR extends AppWidgetProvider {

    /**
     * Chooses the layout by the unlock flag, then by "material_you", then pushes it to the widget.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The unlock flag is in the default preferences and defaults to false, so the upsell
        // layout is shown.
        if (!defaultSharedPreferences.getBoolean("ClockWidgetsR", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.no_pro);
            Intent intent = new Intent("android.intent.action.VIEW");
            WidgetUtils.appendPackageAndSetData(context, new StringBuilder("market://details?id="), intent);
            remoteViews.setOnClickPendingIntent(R.id.no_pro, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        } else {
            // Both branches bind the same raw view id. Each layout variant must contain that id
            // for the click to work.
            if (defaultSharedPreferences.getBoolean("material_you", false)) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.clockwidget_r_transperent);
                ClockIntentHelper.setupClockIntent(context, remoteViews, R.id.r_icon);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.clockwidget_r);
                ClockIntentHelper.setupClockIntent(context, remoteViews, R.id.r_icon);
            }
        }
        // The upsell layout gets no clock intent; only its store link is bound.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override // android.appwidget.AppWidgetProvider
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, android.os.Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override // android.appwidget.AppWidgetProvider
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // On the first update, notify the theme checker service once
        if (!sharedPreferences.getBoolean("ClockWidgetsR", false)) {
            Intent intent = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class, "class_to", "ClockWidgetsR");
            WidgetUtils.putClassExtraAndStart(ClockWidgetsR.class, intent, "class_toup", context, intent);
            PrefsHelper.putBoolean(sharedPreferences, "ClockWidgetsR", true);
        }
        // Each id is re-rendered from the same global flags.
        for (int i : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(i);
            updateWidget(context, appWidgetManager, i);
        }
    }

    /**
     * Intentionally a no-op; setup happens in onUpdate instead.
     */
    @Override // android.appwidget.AppWidgetProvider
    public final void onEnabled(Context context) {
    }

    @Override // android.appwidget.AppWidgetProvider
    public final void onDisabled(Context context) {
    }

}
