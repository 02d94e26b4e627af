package com.renroza.nothing.widgetspro.componants.search;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Search widget with web search, Lens and voice search tap targets.
 */
public class SearchWebVoice extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ensures the theme checker service is running, so the widget can be redrawn when the
        // theme changes.
        ServiceHelper.startServiceIfNotStarted(
                context,
                SearchWebVoice.class,           // Your AppWidgetProvider class
                ThemeCheckerService.class
        );
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views;
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Check if widget is enabled
            boolean enableWidget = sharedPreferences.getBoolean("SearchWebVoice", false);

            // Even when disabled, the search, Lens and voice click targets are attached to the
            // empty view below.
            if (!enableWidget) {
                // Show the default empty view
                views = new RemoteViews(context.getPackageName(), R.layout.emptyview);

                // Play Store link
                Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), playStoreIntent);
                PendingIntent playStorePendingIntent = PendingIntent.getActivity(
                        context, 0, playStoreIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                views.setOnClickPendingIntent(R.id.emptylayout, playStorePendingIntent);
            } else {
                // Check for Material You preference
                boolean materialYou = sharedPreferences.getBoolean("material_you", false);

                if (materialYou) {
                    // Material You search bar layout
                    views = new RemoteViews(context.getPackageName(), R.layout.search_web_voice_material);
                } else {
                    // Default search bar layout
                    views = new RemoteViews(context.getPackageName(), R.layout.search_web_voice_layout);
                }
            }

            // Launch search activity
            Intent searchIntent = new Intent(Intent.ACTION_WEB_SEARCH);
            PendingIntent searchPendingIntent = PendingIntent.getActivity(
                    context, 0, searchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.search_web_voice_layout_pd, searchPendingIntent);

            // Lens search
            Intent lensIntent = context.getPackageManager().getLaunchIntentForPackage("com.google.ar.lens");
            // Without Lens installed, the tap opens its store page instead.
            if (lensIntent == null) {
                lensIntent = new Intent(Intent.ACTION_VIEW);
                lensIntent.setData(Uri.parse("market://details?id=com.google.ar.lens"));
            }
            // Distinct request codes 0, 1 and 2 keep the three pending intents from overwriting
            // one another.
            PendingIntent lensPendingIntent = PendingIntent.getActivity(
                    context, 2, lensIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.search_lenz, lensPendingIntent);

            // Voice search
            Intent voiceSearchIntent = new Intent(Intent.ACTION_VOICE_COMMAND);
            voiceSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Prefers the Google app's hands-free voice search when it resolves, and otherwise
            // keeps the generic voice command.
            Intent googleAssistantIntent = new Intent("android.intent.action.VOICE_SEARCH_HANDS_FREE");
            googleAssistantIntent.setPackage("com.google.android.googlequicksearchbox");
            if (context.getPackageManager().resolveActivity(googleAssistantIntent, 0) != null) {
                voiceSearchIntent = googleAssistantIntent;
            }
            PendingIntent voiceSearchPendingIntent = PendingIntent.getActivity(
                    context, 1, voiceSearchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.Voice_pd, voiceSearchPendingIntent);
            // Update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Called when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Called when the last widget is removed
    }
}
