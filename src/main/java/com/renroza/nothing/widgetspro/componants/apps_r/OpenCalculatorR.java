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
import com.renroza.nothing.widgetspro.helper.CalcIntentHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Calculator widget. When unlocked, CalcIntentHelper wires its click on both layouts.
 */
public class OpenCalculatorR extends AppWidgetProvider {

    /**
     * Builds the layout from the unlock flag and "material_you", then pushes it to the widget.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The unlock flag is in the default preferences; when it is absent, the upsell layout is
        // shown.
        if (!defaultSharedPreferences.getBoolean("OpenCalculatorR", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.no_pro);
            Intent intent = new Intent("android.intent.action.VIEW");
            WidgetUtils.appendPackageAndSetData(context, new StringBuilder("market://details?id="), intent);
            remoteViews.setOnClickPendingIntent(R.id.no_pro, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        } else {
            // Both variants bind the same raw view id, so each layout must define it.
            if (defaultSharedPreferences.getBoolean("material_you", false)) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.opencalculator_r_transperent);
                CalcIntentHelper.setupCalcIntent(context, remoteViews, R.id.r_icon);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.opencalculator_r);
                CalcIntentHelper.setupCalcIntent(context, remoteViews, R.id.r_icon);

            }
        }
        // The upsell layout gets only the store link, not the calculator intent.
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
        if (!sharedPreferences.getBoolean("OpenCalculatorR", false)) {
            Intent intent = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class, "class_to", "OpenCalculatorR");
            WidgetUtils.putClassExtraAndStart(OpenCalculatorR.class, intent, "class_toup", context, intent);
            PrefsHelper.putBoolean(sharedPreferences, "OpenCalculatorR", true);
        }
        // Every id passed in is re-rendered.
        for (int i : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(i);
            updateWidget(context, appWidgetManager, i);
        }
    }

}
