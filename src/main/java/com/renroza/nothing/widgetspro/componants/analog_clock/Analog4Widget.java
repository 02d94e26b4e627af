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
 * Home-screen provider for the fourth analog clock face. It keeps no receiver of its own, so the
 * clock hands are left to the layout and this class only picks which layout to show.
 */
public class Analog4Widget extends AppWidgetProvider {
    @Override
    public final void onDisabled(Context context) {
    }

    @Override
    public final void onEnabled(Context context) {
    }

    /**
     * Two different preference files are read here. "WidgetPrefs" records whether the theme
     * service was started for this type, while the default preferences decide whether the widget
     * is unlocked. Both use the same key, "Analog4Widget", but for different meanings.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Initialize SharedPreferences
        SharedPreferences sharedPref = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        // Start the theme checker service once for this widget type
        if (!sharedPref.getBoolean("Analog4Widget", false)) {
            // This runs only the first time the "WidgetPrefs" flag is false. After the flag is
            // saved, later updates never start the service again, even if it has since stopped.
            Intent serviceIntent = WidgetUtils.createServiceIntent(context, ThemeCheckerService.class, "class_to", "Analog4Widget");
            WidgetUtils.runServiceAction(Analog4Widget.class, serviceIntent, "class_toup", context, serviceIntent);

            // Remember that the service has been started
            PrefsHelper.saveBoolean(sharedPref, "Analog4Widget", true);
        }

        // Process update requests for each app widget
        for (int appWidgetId : appWidgetIds) {
            // Preferences are read again for every id, so a toggle made while this loop runs can
            // take effect partway through.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            RemoteViews views;
            // While the unlock flag is false, every instance shows the locked layout instead of
            // the clock.
            if (!sharedPreferences.getBoolean("Analog4Widget", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.locked_widget_layout);

                // Set up an intent to open the Play Store page
                Intent openAppsPlayStore = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.setPlayStoreData(context, new StringBuilder("market://details?id="), openAppsPlayStore);
                // Request code 0 and FLAG_UPDATE_CURRENT make every locked instance share one
                // PendingIntent. FLAG_IMMUTABLE is required on Android 12 and later.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openAppsPlayStore, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.radioButton, pendingIntent);
            } else {
                // Set OnClickPendingIntent for the widget layout to start activity
                if (sharedPreferences.getBoolean("material_you", false)) {
                    // Both layout branches attach the same clock tap action, so any new layout
                    // must also contain R.id.clock.
                    views = new RemoteViews(context.getPackageName(), R.layout.analog_4_clock_material_you);
                    ClockIntentHelper.setupClockIntent(context, views, R.id.clock);
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.analog_4_clock);
                    ClockIntentHelper.setupClockIntent(context, views, R.id.clock);
                }
            }

            // Update the widget with the constructed RemoteViews
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
