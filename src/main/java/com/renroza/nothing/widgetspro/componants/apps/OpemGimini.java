package com.renroza.nothing.widgetspro.componants.apps;

import helpers.PrefsHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Widget provider for the voice assistant tile. The click target is chosen at every update, so
 * installing or removing the assistant package takes effect on the next refresh.
 */
public class OpemGimini extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Check whether this widget was already handed to the theme checker
        SharedPreferences sharedPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // This is a separate store from the default preferences read in updateWidget. It only
        // marks that the theme checker was started for this class.
        boolean switchState = sharedPrefs.getBoolean("OpemGimini", false); // Default is OFF

        // On the first update, hand this widget class to the theme checker service
        if (!switchState) {
            Intent widgetUpdate = new Intent(context, ThemeCheckerService.class);
            widgetUpdate.putExtra("class_to", "OpemGimini");
            // This runs once. The flag below is saved right after, so later updates never restart
            // the service from here.
            WidgetUtils.startWithClassExtra(OpemGimini.class, widgetUpdate, "class_toup", context, widgetUpdate);
            PrefsHelper.saveBoolean(sharedPrefs, "OpemGimini", true);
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

        boolean switchState = sharedPreferences.getBoolean("OpemGimini", false);

        // When the switch is off, the store prompt layout is used. The assistant click is still
        // attached below to R.id.gemini_icon, so the off layout is expected to contain or tolerate
        // that id.
        if (!switchState) {
            // Initially, set a default layout if the switch is off
            views = new RemoteViews(context.getPackageName(), R.layout.off_switch_widget);

            // Create an Intent to open the Play Store page of the app
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            // Request code 0 is shared by every provider that opens the store, so all of them
            // resolve to the same PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.storeIcon, pendingIntent);
        } else {

            // Check the "material_you" preference to select the layout
            boolean enableTransparency = sharedPreferences.getBoolean("material_you", false);

            if (enableTransparency) {
                // Both layouts must expose R.id.gemini_icon for the click set below.
                views = new RemoteViews(context.getPackageName(), R.layout.nothing_gemini_widget_material_box);

            } else {
                // Use the regular layout
                views = new RemoteViews(context.getPackageName(), R.layout.nothing_gemini_widget_box);
            }
        }

        // Google Gemini Intent
        // Intent for the Gemini app
        Intent geminiIntent = new Intent(Intent.ACTION_VOICE_COMMAND);
        // The activity is started from outside any activity, so the launch needs NEW_TASK.
        geminiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Intent for Google Assistant
        Intent assistantIntent = new Intent(RecognizerIntent.ACTION_VOICE_SEARCH_HANDS_FREE);
        // Pinning the package makes resolveActivity succeed only when that exact app handles
        // hands-free voice search.
        assistantIntent.setPackage("com.google.android.googlequicksearchbox");

        // Create PackageManager to check for app availability
        PackageManager packageManager = context.getPackageManager();
        // The pinned hands-free intent is preferred. If nothing resolves, the generic voice
        // command intent is used instead, and it is not checked, so it may still have no handler.
        Intent resolvedIntent = packageManager.resolveActivity(assistantIntent, 0) != null ? assistantIntent : geminiIntent;
        // Set up the widget click listener
        views.setOnClickPendingIntent(R.id.gemini_icon, PendingIntent.getActivity(context, 1, resolvedIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Logging only; the rebuild below ignores the new size.
        Log.d("OpemGimini", "Options changed for widget ID: " + appWidgetId);
        // Update the widget when the user changes its size or something changes
        updateWidget(context, appWidgetManager, appWidgetId);
    }
}
