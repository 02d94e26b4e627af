package com.renroza.nothing.widgetspro.componants.analog_clock;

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
 * Analog clock widget; the theme service is started only once per install, and the layout depends
 * on the unlock and Material You preferences.
 */
public class Analog11Widget extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The "started" flag lives in the private WidgetPrefs file, while the unlock flag under
        // the same key lives in the default preferences; the two are separate values.
        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        String widgetKey = "Analog11Widget";
        // Once the flag is written, later updates no longer start ThemeCheckerService, even after
        // it has stopped.
        if (!sharedPreferences.getBoolean(widgetKey, false)) {
            Intent serviceIntent = WidgetUtils.serviceIntentWithExtra(context, ThemeCheckerService.class, "class_to", widgetKey);
            WidgetUtils.putClassExtraAndStart(Analog11Widget.class, serviceIntent, "class_toup", context, serviceIntent);
            PrefsHelper.putBoolean(sharedPreferences, widgetKey, true);
        }
        for (int appWidgetId : appWidgetIds) {
            // The options are fetched but not used, because this widget does not resize its
            // content.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * The promo layout wins whenever the default-preferences key for this widget is unset or
     * false.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String widgetKey = "Analog11Widget";

        RemoteViews views;
        if (!sharedPreferences.getBoolean(widgetKey, false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.w_promo);
            Intent promoIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setStoreUri(context, new StringBuilder("market://details?id="), promoIntent);
            PendingIntent pendingPromoIntent = PendingIntent.getActivity(context, 0, promoIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.promo_root, pendingPromoIntent);
        } else if (sharedPreferences.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.analog_11_material_you);
            ClockIntentHelper.setupClockIntent(context, views, R.id.analog_clock_parent);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.analog_11);
            ClockIntentHelper.setupClockIntent(context, views, R.id.analog_clock_parent);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Rebuilds on resize so the layout choice follows any preference change made meanwhile.
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }
}
