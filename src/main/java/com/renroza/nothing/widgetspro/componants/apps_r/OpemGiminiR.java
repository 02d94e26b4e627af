package com.renroza.nothing.widgetspro.componants.apps_r;

import helpers.PrefsHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Voice-assistant widget. Tapping it launches Google hands-free voice search when available,
 * otherwise a generic voice command.
 */
public class OpemGiminiR extends AppWidgetProvider {
    /**
     * Rebuilds one widget's layout and click action on each call.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Without the unlock flag in the default preferences, the upsell layout linking to the
        // store is shown.
        if (!defaultSharedPreferences.getBoolean("OpemGiminiR", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.no_pro);
            Intent intent = new Intent("android.intent.action.VIEW");
            WidgetUtils.appendPackageAndSetData(context, new StringBuilder("market://details?id="), intent);
            remoteViews.setOnClickPendingIntent(R.id.no_pro, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else if (defaultSharedPreferences.getBoolean("material_you", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.opengimini_r_transperent);
            Log.d("WIDGET CHECK", "TRUEASSA");
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.opengimini_r);
            Log.d("WIDGET CHECK", "FALSEASSA");
        }


        // Intent for voice command (fallback)
        Intent voiceCommandIntent = new Intent("android.intent.action.VOICE_COMMAND").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Intent for Google hands-free voice search
        Intent googleAssistantIntent = new Intent("android.intent.action.VOICE_SEARCH_HANDS_FREE");
        // Restricting the intent to one package means resolveActivity only succeeds if that app
        // handles hands-free search.
        googleAssistantIntent.setPackage("com.google.android.googlequicksearchbox");

        // Use the Google voice search if it resolves, otherwise fall back to the voice command
        remoteViews.setOnClickPendingIntent(R.id.r_icon, PendingIntent.getActivity(context, 1,
                context.getPackageManager().resolveActivity(googleAssistantIntent, 0) != null ? googleAssistantIntent : voiceCommandIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));


        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override // android.appwidget.AppWidgetProvider
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The log tag omits the trailing "R"; it is used for logging only.
        PrefsHelper.logWithId(appWidgetId, "Options changed for widget ID: ", "OpemGimini");
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override // android.appwidget.AppWidgetProvider
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // On the first update, notify the theme checker service once
        if (!sharedPreferences.getBoolean("OpemGiminiR", false)) {
            Intent intent = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class, "class_to", "OpemGiminiR");
            WidgetUtils.putClassExtraAndStart(OpemGiminiR.class, intent, "class_toup", context, intent);
            PrefsHelper.putBoolean(sharedPreferences, "OpemGiminiR", true);
        }
        // The widgets are rebuilt after the first-run check, one id at a time.
        for (int i : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(i);
            updateWidget(context, appWidgetManager, i);
        }
    }

}
