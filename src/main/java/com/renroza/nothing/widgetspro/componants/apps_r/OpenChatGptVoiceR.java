package com.renroza.nothing.widgetspro.componants.apps_r;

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
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * App widget provider for a shortcut that opens the ChatGPT voice assistant activity.
 */
public class OpenChatGptVoiceR extends AppWidgetProvider {

    /**
     * Builds the widget view and attaches the voice click in both the update prompt and normal
     * layouts.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Gate flag read from the default preferences. While it is false, the update prompt is
        // shown.
        if (!prefs.getBoolean("OpenChatGptVoiceR", false)) {
            // Initialize RemoteViews with the update_needed layout
            views = new RemoteViews(context.getPackageName(), R.layout.update_needed);

            // Create the necessary pending intent to open the update page
            Intent updateIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageDetailsUri(context, new StringBuilder("market://details?id="), updateIntent);
            PendingIntent updatePendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    updateIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.update, updatePendingIntent);

        } else {
            if (prefs.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.open_chatgpt_voice_r_m3_widget);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.open_chatgpt_voice_r_widget);
            }
        }

        Intent openChatGPT = new Intent();
        // An explicit component name, so the click only works if that exact activity exists in the
        // installed app.
        openChatGPT.setClassName("com.openai.chatgpt",
                "com.openai.voice.assistant.AssistantActivity");
        openChatGPT.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PackageManager packageManager = context.getPackageManager();
        // If the activity cannot be resolved, for example because the app is missing, the click
        // opens the app's store page instead.
        if (packageManager.resolveActivity(openChatGPT, 0) == null) {
            openChatGPT = new Intent(Intent.ACTION_VIEW);
            openChatGPT.setData(Uri.parse("market://details?id=com.openai.chatgpt"));
        }
        // Request code 1 keeps this PendingIntent apart from the update intent, which uses code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, openChatGPT,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.voice, pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // This flag is stored in the "WidgetPrefs" file, which is a different store from the
        // default preferences that updateWidget reads.
        SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        // The theme service is started only the first time, and the flag is then set so later
        // updates skip it.
        if (!widgetPrefs.getBoolean("OpenChatGptVoiceR", false)) {
            // Create an Intent for the Service
            Intent serviceIntent = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class,
                    "class_to", "OpenChatGptVoiceR");
            //Call the Service
            WidgetUtils.startServiceWithClass(OpenChatGptVoiceR.class, serviceIntent, "class_toup",
                    context, serviceIntent);
            // Update the preference
            PrefsHelper.saveBoolean(widgetPrefs, "OpenChatGptVoiceR", true);
        }

        // Every widget ID gets a full redraw. The options bundle is fetched but not passed on.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Logs the widget ID under the tag "OpenChatGptVoice" before redrawing.
        PrefsHelper.logIntMessage(appWidgetId,
                "Options changed for widget ID: ", "OpenChatGptVoice");
        updateWidget(context, appWidgetManager, appWidgetId);
    }
}
