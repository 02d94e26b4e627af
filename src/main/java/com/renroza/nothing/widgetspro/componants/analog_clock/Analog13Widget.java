package com.renroza.nothing.widgetspro.componants.analog_clock;

import helpers.PrefsHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ClockIntentHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Same flow as the other analog widgets: start the theme service once, then pick the promo,
 * Material You or plain layout for each id.
 */
public class Analog13Widget extends AppWidgetProvider {
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        String widgetKey = "Analog13Widget";
        // Guarded by the private WidgetPrefs flag, so the service start happens at most once until
        // app data is cleared.
        if (!sharedPreferences.getBoolean(widgetKey, false)) {
            Intent serviceIntent = WidgetUtils.serviceIntentWithExtra(context, ThemeCheckerService.class, "class_to", widgetKey);
            WidgetUtils.putClassExtraAndStart(Analog13Widget.class, serviceIntent, "class_toup", context, serviceIntent);
            PrefsHelper.putBoolean(sharedPreferences, widgetKey, true);
        }
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // A false or absent value in the default preferences shows the promo layout and its
            // store link.
            if (!prefs.getBoolean(widgetKey, false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.w_promo);
                Intent promoIntent = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.setStoreUri(context, new StringBuilder("market://details?id="), promoIntent);
                PendingIntent pendingPromoIntent = PendingIntent.getActivity(context, 0, promoIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.promo_root, pendingPromoIntent);
            } else if (prefs.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.analog_13_material_you);
                ClockIntentHelper.setupClockIntent(context, views, R.id.analog_clock_parent);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.analog_13);
                ClockIntentHelper.setupClockIntent(context, views, R.id.analog_clock_parent);
            }
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }
}
