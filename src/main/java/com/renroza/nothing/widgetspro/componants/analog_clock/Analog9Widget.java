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

public class Analog9Widget extends AppWidgetProvider {
    @Override
    public final void onDisabled(Context context) {
    }

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Initialize SharedPreferences
        SharedPreferences sharedPref = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        // Start the theme checker service once for this widget type
        if (!sharedPref.getBoolean("Analog9Widget", false)) {
            Intent serviceIntent = WidgetUtils.createServiceIntent(context, ThemeCheckerService.class, "class_to", "Analog9Widget");
            WidgetUtils.runServiceAction(Analog9Widget.class, serviceIntent, "class_toup", context, serviceIntent);

            // Remember that the service has been started
            PrefsHelper.saveBoolean(sharedPref, "Analog9Widget", true);
        }

        // Process update requests for each app widget
                for (int appWidgetId : appWidgetIds) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            RemoteViews views;
            if (!sharedPreferences.getBoolean("Analog9Widget", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.locked_widget_layout);

                // Set up an intent to open the Play Store page
                Intent openAppsPlayStore = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.setPlayStoreData(context, new StringBuilder("market://details?id="), openAppsPlayStore);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openAppsPlayStore, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.radioButton, pendingIntent);
            } else {
                if (sharedPreferences.getBoolean("material_you", false)) {
                    views = new RemoteViews(context.getPackageName(), R.layout.analog_9_clock_material_you);
                    ClockIntentHelper.setupClockIntent(context, views, R.id.clock);

                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.analog_9_clock);
                    ClockIntentHelper.setupClockIntent(context, views, R.id.clock);
                }
            }

            // Update the widget with the constructed RemoteViews
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
