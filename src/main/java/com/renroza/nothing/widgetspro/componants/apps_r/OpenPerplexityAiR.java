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
 * Home-screen widget that opens the Perplexity app, or its store page when the app is absent, and
 * shows a demo banner until the "OpenPerplexityAiR" preference is set.
 */
public class OpenPerplexityAiR extends AppWidgetProvider {
    public static void refreshWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        RemoteViews remoteViews;
        // The unlock flag is read from the default preferences, not from "WidgetPrefs" used in
        // onUpdate, so the two same-named keys are independent.
        if (!prefs.getBoolean("OpenPerplexityAiR", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.demo_banner);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.addMarketUri(context, new StringBuilder("market://details?id="), intent);
            // Request code 0 with FLAG_UPDATE_CURRENT means this PendingIntent can be replaced by
            // any other activity PendingIntent from this app with an equal Intent.
            remoteViews.setOnClickPendingIntent(R.id.get_pro, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {

            if (prefs.getBoolean("material_you", false)) {
                // Material You layout
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_perplexity_ai_r_material);
            } else {
                // Default layout
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.open_perplexity_ai_r);
            }
        }

        // Returns null when the package is not installed or has no launcher activity.
        Intent targetAppIntent = context.getPackageManager().getLaunchIntentForPackage("ai.perplexity.app.android");

        if (targetAppIntent == null) {
            // If the app is not installed, open Play Store
            targetAppIntent = new Intent(Intent.ACTION_VIEW);
            targetAppIntent.setData(Uri.parse("market://details?id=" + "ai.perplexity.app.android"));
        }

        // Same request code 0 as the banner click; the two differ only by their Intents, so
        // neither overwrites the other.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, targetAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // On the demo banner this id may not exist, in which case the click binding has no effect.
        remoteViews.setOnClickPendingIntent(R.id.perplexity_ai_icon, pendingIntent);
        
        

        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }


    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, widgetId, newOptions);
        refreshWidget(context, appWidgetManager, widgetId);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Retrieve this widget's one-time setup flag from SharedPreferences
        SharedPreferences sharedPref = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // The setup runs only once per install, not once per widget instance, because the flag is
        // written right after.
        boolean themeServiceStarted = sharedPref.getBoolean("OpenPerplexityAiR", false);

        if (!themeServiceStarted) {
            Intent intent = WidgetUtils.createIntent(context, ThemeCheckerService.class, "class_to", "OpenPerplexityAiR");
            WidgetUtils.startUpdateService(OpenPerplexityAiR.class, intent, "class_toup", context, intent);
            PrefsHelper.putBoolean(sharedPref, "OpenPerplexityAiR", true);
        }

        for (int widgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            // Every id gets a fresh RemoteViews, so the full layout and click target are resent
            // each time.
            refreshWidget(context, appWidgetManager, widgetId);
        }
    }
}
