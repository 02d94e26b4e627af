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
import com.renroza.nothing.widgetspro.helper.CalcIntentHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Widget provider for the calculator tile. The click wiring is delegated to CalcIntentHelper on
 * the calculator icon.
 */
public class OpenCalculator extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Check whether this widget was already handed to the theme checker
        SharedPreferences sharedPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // This is the private "WidgetPrefs" file, not the default preferences read in
        // updateWidget. It only marks the one-time theme checker start.
        boolean switchState = sharedPrefs.getBoolean("OpenCalculator", false); // Default is OFF

        // On the first update, hand this widget class to the theme checker service
        if (!switchState) {
            Intent widgetUpdate = new Intent(context, ThemeCheckerService.class);
            widgetUpdate.putExtra("class_to", "OpenCalculator");
            // This runs once; the flag saved next blocks later repeats.
            WidgetUtils.startWithClassExtra(OpenCalculator.class, widgetUpdate, "class_toup", context, widgetUpdate);
            PrefsHelper.saveBoolean(sharedPrefs, "OpenCalculator", true);
        }

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Get the RemoteViews
        RemoteViews views;

        // Read the switch state from SharedPreferences

        boolean switchState = sharedPreferences.getBoolean("OpenCalculator", false);

        // With the switch off or missing, the store prompt is shown and no calculator click is
        // set.
        if (!switchState) {
            // Initially, set a default layout if the switch is off
            views = new RemoteViews(context.getPackageName(), R.layout.off_switch_widget);

            // Create an Intent to open the Play Store page of the app
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            // Request code 0 and UPDATE_CURRENT make all store prompts share one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.storeIcon, pendingIntent);
        } else {

            // Check the "material_you" preference to select the layout
            boolean enableTransparency = sharedPreferences.getBoolean("material_you", false);

            if (enableTransparency) {
                views = new RemoteViews(context.getPackageName(), R.layout.nothing_calculator_widget_material_box);
                // Both layouts must define R.id.calculator_icon, since the helper targets it in
                // either branch.
                CalcIntentHelper.setupCalcIntent(context,views, R.id.calculator_icon);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.nothing_calculator_widget_box);
                CalcIntentHelper.setupCalcIntent(context, views, R.id.calculator_icon);
            }
        }
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
        }

        @Override
        public void onAppWidgetOptionsChanged (Context context, AppWidgetManager appWidgetManager,int appWidgetId, Bundle newOptions){
            super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
            // Size changes only cause a rebuild; the layout is not resized.
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
