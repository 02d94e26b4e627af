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
 * Analog clock widget that delegates its click target to ClockIntentHelper; the catalog lists it as
 * "Analog Clock 5" and the widget updaters refresh it through onUpdate.
 */
public class Analog3Widget extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // This "WidgetPrefs" file holds the one-time service flag. The loop below reads a
        // different store, the default preferences, under the same key.
        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        String widgetKey = "Analog3Widget";
        // The service start and flag write happen only on the first update after install or after
        // data is cleared.
        if (!sharedPreferences.getBoolean(widgetKey, false)) {
            // The service receives this widget's key under "class_to" and its provider class under
            // "class_toup".
            Intent serviceIntent = WidgetUtils.serviceIntentWithExtra(context, ThemeCheckerService.class, "class_to", widgetKey);
            WidgetUtils.putClassExtraAndStart(Analog3Widget.class, serviceIntent, "class_toup", context, serviceIntent);
            // The flag is written only after the start call, so if starting throws, the flag stays
            // unset and the next update tries again.
            PrefsHelper.putBoolean(sharedPreferences, widgetKey, true);
        }
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views;
            // The same default preferences apply to every id, so all instances show the same
            // layout.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The default-preferences value under the same key decides between the promo layout
            // and the clock layout.
            if (!prefs.getBoolean(widgetKey, false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.w_promo);
                Intent promoIntent = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.setStoreUri(context, new StringBuilder("market://details?id="), promoIntent);
                // FLAG_IMMUTABLE gives the mutability flag that apps targeting Android 12 or later
                // must set on every PendingIntent.
                PendingIntent pendingPromoIntent = PendingIntent.getActivity(context, 0, promoIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.promo_root, pendingPromoIntent);
            } else if (prefs.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.analog_3_material_you);
                ClockIntentHelper.setupClockIntent(context, views, R.id.analog_clock_parent);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.analog_3);
                ClockIntentHelper.setupClockIntent(context, views, R.id.analog_clock_parent);
            }
            // Each id gets its own push; an empty id array updates nothing.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
