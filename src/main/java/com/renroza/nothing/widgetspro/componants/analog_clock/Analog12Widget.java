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
 * Analog clock widget that starts the theme service once and builds its views inside onUpdate; it
 * has no resize handler.
 */
public class Analog12Widget extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        String widgetKey = "Analog12Widget";
        // The WidgetPrefs flag guards only the service start; it does not control the promo
        // layout.
        if (!sharedPreferences.getBoolean(widgetKey, false)) {
            Intent serviceIntent = WidgetUtils.serviceIntentWithExtra(context, ThemeCheckerService.class, "class_to", widgetKey);
            WidgetUtils.putClassExtraAndStart(Analog12Widget.class, serviceIntent, "class_toup", context, serviceIntent);
            PrefsHelper.putBoolean(sharedPreferences, widgetKey, true);
        }
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // This key is read from the default preferences, a different store from the flag just
            // written above.
            if (!prefs.getBoolean(widgetKey, false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.w_promo);
                Intent promoIntent = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.setStoreUri(context, new StringBuilder("market://details?id="), promoIntent);
                PendingIntent pendingPromoIntent = PendingIntent.getActivity(context, 0, promoIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.promo_root, pendingPromoIntent);
            } else if (prefs.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.analog_12_material_you);
                ClockIntentHelper.setupClockIntent(context, views, R.id.analog_clock_parent);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.analog_12);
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
