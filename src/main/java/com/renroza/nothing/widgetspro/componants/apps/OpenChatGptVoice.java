package com.renroza.nothing.widgetspro.componants.apps;

import helpers.PrefsHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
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
 * Widget provider for a voice assistant app launcher. It falls back to the app's store page when
 * the activity is missing.
 */
public class OpenChatGptVoice extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Check whether this widget was already handed to the theme checker
        SharedPreferences sharedPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // This uses the private "WidgetPrefs" file, not the default preferences read in
        // updateWidget. It only tracks the one-time theme checker start.
        boolean switchState = sharedPrefs.getBoolean("OpenChatGptVoice", false); // Default is OFF

        // On the first update, hand this widget class to the theme checker service
        if (!switchState) {
            Intent widgetUpdate = new Intent(context, ThemeCheckerService.class);
            widgetUpdate.putExtra("class_to", "OpenChatGptVoice");
            // This runs once; the saved flag stops repeats.
            WidgetUtils.startWithClassExtra(OpenChatGptVoice.class, widgetUpdate, "class_toup", context, widgetUpdate);
            PrefsHelper.saveBoolean(sharedPrefs, "OpenChatGptVoice", true);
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

        boolean switchState = sharedPreferences.getBoolean("OpenChatGptVoice", false);

        // With the switch off, the store prompt is shown. The assistant click is still set on
        // R.id.llm_icon below.
        if (!switchState) {
            // Initially, set a default layout if the switch is off
            views = new RemoteViews(context.getPackageName(), R.layout.off_switch_widget);

            // Create an Intent to open the Play Store page of the app
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            // Request code 0 is shared by every provider's store prompt.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.storeIcon, pendingIntent);
        } else {

            // Check the "material_you" preference to select the layout
            boolean enableTransparency = sharedPreferences.getBoolean("material_you", false);

            // Load the corresponding layout based on the preference
            if (enableTransparency) {
                // Use the Material You layout
                views = new RemoteViews(context.getPackageName(), R.layout.nothing_ai_widget_material_box);
            } else {
                // Use the regular layout
                views = new RemoteViews(context.getPackageName(), R.layout.nothing_ai_widget_box);
            }
        }


        Intent assistantIntent = new Intent();
        // This is an explicit component. It resolves only if that package is installed and the
        // activity can be started with flags 0.
        assistantIntent.setClassName("com.openai.chatgpt", "com.openai.voice.assistant.AssistantActivity");
        // setFlags replaces all flags; NEW_TASK is needed to launch from outside an activity.
        assistantIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         // resolveActivity returns null when the component is missing, which switches the click to
         // the store page.
         PackageManager packageManager = context.getPackageManager();
        // If ChatGPT Voice is not installed, open the Play Store page
        if (packageManager.resolveActivity(assistantIntent, 0) == null) {
            // This replaces the explicit intent entirely, so the flags set above are dropped.
            assistantIntent = new Intent(Intent.ACTION_VIEW);
            assistantIntent.setData(Uri.parse("market://details?id=com.openai.chatgpt"));
        }
        // Set click listener for the widget
        views.setOnClickPendingIntent(R.id.llm_icon, PendingIntent.getActivity(context, 1, assistantIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Logging only; the rebuild does not use the new size.
        Log.d("OpenChatGptVoice", "Options changed for widget ID: " + appWidgetId);
        // Update the widget when the user changes its size or something changes
        updateWidget(context, appWidgetManager, appWidgetId);
    }
}
