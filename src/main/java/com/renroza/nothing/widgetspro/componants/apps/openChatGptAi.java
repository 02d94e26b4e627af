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
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Widget that opens ChatGPT, or its store page when the app is missing.
 */
public class openChatGptAi extends AppWidgetProvider {

        /**
         * Builds and pushes the layout for one widget id. It is called from both onUpdate and
         * onAppWidgetOptionsChanged.
         */
        public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
            RemoteViews remoteViews;
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            // The unlock flag lives in the default preferences and is false when never set. In
            // that case the upsell layout is shown, linking to this app's own store page.
            if (!defaultSharedPreferences.getBoolean("openChatGptAi", false)) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.no_pro);
                Intent intent = new Intent("android.intent.action.VIEW");
                WidgetUtils.appendPackageAndSetData(context, new StringBuilder("market://details?id="), intent);
                // The upsell and app intents differ in data or component, so they do not overwrite
                // each other despite both using request code 0.
                remoteViews.setOnClickPendingIntent(R.id.no_pro, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            } else {
                remoteViews = defaultSharedPreferences.getBoolean("material_you", false)
                        ? new RemoteViews(context.getPackageName(), R.layout.openchat_transparent)
                        : new RemoteViews(context.getPackageName(), R.layout.openchat_gpta);
            }

            // getLaunchIntentForPackage returns null when the package is missing or has no
            // launcher activity.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.openai.chatgpt");
            if (intent == null) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.openai.chatgpt"));
            }

            // The click is bound even on the upsell layout, where chatGptImg may be absent.
            remoteViews.setOnClickPendingIntent(R.id.chatGptImg, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }

        @Override
        public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, android.os.Bundle newOptions) {
            super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
            // The tag passed is the class name, used for logging only.
            PrefsHelper.logWithId(appWidgetId, "Options changed for widget ID: ", "openChatGptAi");
            updateWidget(context, appWidgetManager, appWidgetId);
        }


        @Override
        public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // On the first update, notify the theme checker service once
        if (!sharedPreferences.getBoolean("openChatGptAi", false)) {
            Intent intent = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class, "class_to", "openChatGptAi");
            WidgetUtils.putClassExtraAndStart(openChatGptAi.class, intent, "class_toup", context, intent);
            PrefsHelper.putBoolean(sharedPreferences, "openChatGptAi", true);
        }
        // The loop rebuilds each id independently.
        for (int i : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(i);
            updateWidget(context, appWidgetManager, i);
        }
    }

}
