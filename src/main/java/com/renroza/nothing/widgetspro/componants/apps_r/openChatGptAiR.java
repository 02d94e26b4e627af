package com.renroza.nothing.widgetspro.componants.apps_r;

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
 * Widget that opens the chat assistant app, or its store page when the app is not installed.
 */
public class openChatGptAiR extends AppWidgetProvider {

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Super runs first, then the event is logged and the widget is redrawn for its new size.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        PrefsHelper.logWidgetEvent(appWidgetId, "Options changed for widget ID: ", "openChatGptAi");
        updateChatGptWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The one-time marker is in "WidgetPrefs", not the default preferences that gate
        // rendering.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean firstScheduled = prefs.getBoolean("openChatGptAiR", false);
        if (!firstScheduled) {
            Intent serviceIntent = WidgetUtils.buildServiceIntent(context, ThemeCheckerService.class, "class_to", "openChatGptAiR");
            WidgetUtils.startComponent(openChatGptAiR.class, serviceIntent, "class_toup", context, serviceIntent);
            // Saved after the start call, so if starting throws, the next update tries again.
            PrefsHelper.saveBoolean(prefs, "openChatGptAiR", true);
        }
        // Nothing is rendered for an empty array; each id is handled on its own.
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateChatGptWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Picks the layout from the current default preferences, binds clicks and publishes the views
     * for one id.
     */
    public static void updateChatGptWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        boolean widgetEnabled = sharedPrefs.getBoolean("openChatGptAiR", false);

        // An unset key reads as false and shows the download card.
        if (!widgetEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.download_layout);
            Intent marketIntent = new Intent("android.intent.action.VIEW");
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), marketIntent);
            // Immutable for newer platform versions; update-current refreshes the intent that
            // reuses request code 0.
            views.setOnClickPendingIntent(R.id.cardView, PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else if (sharedPrefs.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.openchatgptair_material_you);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.openchatgptair);
        }
        // Null when the package is missing or exposes no launcher entry.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.openai.chatgpt");
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=com.openai.chatgpt"));
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Bound on whichever layout was inflated above, including the download card.
        views.setOnClickPendingIntent(R.id.chatgpt_icon, pendingIntent);

        // Replaces the complete view set for this widget id.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
