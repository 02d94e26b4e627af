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
import com.renroza.nothing.widgetspro.helper.ClockIntentHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Widget provider for the clock tile. Layout and click target depend on the "ClockWidgets" switch
 * and the "material_you" flag, both read from the default preferences.
 */
public class ClockWidgets extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Check whether this widget was already handed to the theme checker
        SharedPreferences sharedPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // This flag lives in the private "WidgetPrefs" file, not in the default preferences that
        // updateWidget reads. It only records the hand-off to the theme checker; it does not
        // decide which layout is shown.
        boolean switchState = sharedPrefs.getBoolean("ClockWidgets", false); // Default is OFF

        // On the first update, hand this widget class to the theme checker service
        if (!switchState) {
            Intent widgetUpdate = new Intent(context, ThemeCheckerService.class);
            widgetUpdate.putExtra("class_to", "ClockWidgets");
            // The hand-off runs once per install of this provider. After the flag is saved, later
            // updates skip it, even if the service has since stopped.
            WidgetUtils.startWithClassExtra(ClockWidgets.class, widgetUpdate, "class_toup", context, widgetUpdate);
            PrefsHelper.saveBoolean(sharedPrefs, "ClockWidgets", true);
        }

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Each id is rebuilt from scratch, so every instance ends up identical whatever its
            // size. An empty id array just skips the loop.
            updateWidget(context, appWidgetManager, appWidgetId );
        }
    }

    /**
     * Builds a fresh RemoteViews and pushes it in full. Any earlier state on the widget is
     * replaced, not merged.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Get the RemoteViews
        RemoteViews views;

        // Read the switch state from SharedPreferences

        boolean switchState = sharedPreferences.getBoolean("ClockWidgets", false);

        // When the switch is missing or false, the widget shows the store prompt instead of the
        // clock. Both layouts must define the ids used in their own branch.
        if (!switchState) {
            // Initially, set a default layout if the switch is off
            views = new RemoteViews(context.getPackageName(), R.layout.off_switch_widget);

            // Create an Intent to open the Play Store page of the app
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A market: URI needs a store app that handles it; tapping does nothing useful on a
            // device without one.
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            // Request code 0 with FLAG_UPDATE_CURRENT means every instance shares, and overwrites,
            // one PendingIntent for this intent. FLAG_IMMUTABLE is required on newer platform
            // levels.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.storeIcon, pendingIntent);
        } else {

            // Check the "material_you" preference to select the layout
            boolean enableTransparency = sharedPreferences.getBoolean("material_you", false);

            // Load the corresponding layout based on the preference
            if (enableTransparency) {
                // Use the Material You layout
                views = new RemoteViews(context.getPackageName(), R.layout.nothing_clock_widget_material_box);
                // Both layouts must contain R.id.card, because the same helper wires the click on
                // either one.
                ClockIntentHelper.setupClockIntent(context,views, R.id.card);

            } else {
                // Use the regular layout
                views = new RemoteViews(context.getPackageName(), R.layout.nothing_clock_widget_box);
                ClockIntentHelper.setupClockIntent(context, views, R.id.card);
            }

        }
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    @Override
    public void onEnabled(Context context) {}

    @Override
    public void onDisabled(Context context) {}

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize or option change rebuilds the whole view. This layout does not use the new
        // size.
        updateWidget(context, appWidgetManager, appWidgetId);
    }
}
