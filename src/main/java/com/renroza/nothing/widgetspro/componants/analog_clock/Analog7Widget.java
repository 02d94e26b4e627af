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
 * Home-screen provider for the seventh analog clock face. It follows the same pattern: a one-time
 * theme service start, then a lock check per widget.
 */
public class Analog7Widget extends AppWidgetProvider {
    @Override
    public final void onDisabled(Context context) {
    }

    @Override
    public final void onEnabled(Context context) {
    }

    /**
     * "WidgetPrefs" guards the one-time service start, while the default preferences hold the
     * unlock flag. They share the key "Analog7Widget".
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Initialize SharedPreferences
        SharedPreferences sharedPref = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        // Start the theme checker service once for this widget type
        if (!sharedPref.getBoolean("Analog7Widget", false)) {
            // The service is started only while the "WidgetPrefs" flag is false. Once the flag is
            // saved, it is never started again from here.
            Intent serviceIntent = WidgetUtils.createServiceIntent(context, ThemeCheckerService.class, "class_to", "Analog7Widget");
            WidgetUtils.runServiceAction(Analog7Widget.class, serviceIntent, "class_toup", context, serviceIntent);

            // Remember that the service has been started
            PrefsHelper.saveBoolean(sharedPref, "Analog7Widget", true);
        }

        // Process update requests for each app widget
                for (int appWidgetId : appWidgetIds) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            RemoteViews views;
            // A missing unlock flag defaults to false, so a fresh install shows the locked layout.
            if (!sharedPreferences.getBoolean("Analog7Widget", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.locked_widget_layout);

                // Set up an intent to open the Play Store page
                Intent openAppsPlayStore = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.setPlayStoreData(context, new StringBuilder("market://details?id="), openAppsPlayStore);
                // Request code 0 with FLAG_UPDATE_CURRENT means all locked instances reuse one
                // PendingIntent. FLAG_IMMUTABLE is mandatory on Android 12 and later.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openAppsPlayStore, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.radioButton, pendingIntent);
            } else {
                if (sharedPreferences.getBoolean("material_you", false)) {
                    // Any layout used here must include R.id.clock for the tap action to bind.
                    views = new RemoteViews(context.getPackageName(), R.layout.analog_7_clock_material_you);
                    ClockIntentHelper.setupClockIntent(context, views, R.id.clock);

                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.analog_7_clock);
                    ClockIntentHelper.setupClockIntent(context, views, R.id.clock);

                }
            }

            // Update the widget with the constructed RemoteViews
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
