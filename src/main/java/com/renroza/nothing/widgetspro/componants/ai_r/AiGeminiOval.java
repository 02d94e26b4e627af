package com.renroza.nothing.widgetspro.componants.ai_r;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Home-screen widget showing a single oval button that starts voice search, or an unlock layout
 * when the "AiGeminiOval" preference is not set.
 */
public class AiGeminiOval extends AppWidgetProvider {
    @Override
    public final void onDisabled(Context context) {
    }

    @Override
    public final void onEnabled(Context context) {
    }

    /**
     * Every update rebuilds the full RemoteViews for each id, so no state is carried between
     * updates.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start the background service if not already running
        ServiceHelper.startServiceIfNotStarted(context, AiGeminiOval.class, ThemeCheckerService.class);

        // Update each widget instance
        for (int appWidgetId : appWidgetIds) {
            // Uses the options the host currently stores for the id, so the size matches the
            // latest resize.
            updateWidgetLayout(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    /**
     * Builds and pushes the whole widget for one id. A null options bundle keeps the layout's own
     * sizes and sets only the click action.
     */
    public static void updateWidgetLayout(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // Load shared preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        RemoteViews remoteViews;
        // The preference defaults to false, so the unlock layout is shown until the flag is stored
        // as true.
        if (!sharedPreferences.getBoolean("AiGeminiOval", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), intent);
            // The click opens the store page built by setMarketUri. FLAG_IMMUTABLE is required for
            // PendingIntents on recent Android versions.
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {

            // Chooses the dynamic-colour layout. Both layouts must contain search_main_sq_view and
            // gemini for the sizing below.
            if (sharedPreferences.getBoolean("material_you", false)) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.ai_gemini_oval_you);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.ai_gemini_oval);
            }

        }

        if (options != null) {
            // A single width value drives both height and width of the oval.
            int appWidgetMinWidth = WidgetUtils.readFirstInt(options, "appWidgetMinWidth", "appWidgetMinHeight", "appWidgetMaxHeight");

            // Get the dynamic maxHeight value from shared preferences
            int maxHeight = sharedPreferences.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxHeight));


            // Determine the content size based on constraints
            float contentSizeDp = appWidgetMinWidth > maxHeight ? maxHeight : appWidgetMinWidth;


            // Apply the content size to layout elements dynamically
            remoteViews.setViewLayoutHeight(R.id.search_main_sq_view, contentSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.gemini, contentSizeDp, TypedValue.COMPLEX_UNIT_DIP);


            // The oval is 2.2 times as wide as it is tall, for example 72dp high gives 158.4dp
            // wide.
            remoteViews.setViewLayoutWidth(R.id.gemini, contentSizeDp * 2.2f, TypedValue.COMPLEX_UNIT_DIP);


        }

        // Set up the search button functionality
        Intent intent = new Intent(Intent.ACTION_VOICE_COMMAND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Prefer the hands-free voice search of the Google app, fall back to the generic voice command
        Intent voiceSearchIntent = WidgetUtils.newPackageIntent("android.intent.action.VOICE_SEARCH_HANDS_FREE", "com.google.android.googlequicksearchbox");
        // Uses the Google app's hands-free voice search when it resolves, otherwise the generic
        // voice command. Request code 1 keeps this PendingIntent apart from the code-0 one on the
        // unlock layout.
        remoteViews.setOnClickPendingIntent(R.id.gemini, PendingIntent.getActivity(context, 1, context.getPackageManager().resolveActivity(voiceSearchIntent, 0) != null ? voiceSearchIntent : intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // Update the widget
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The layout is rebuilt because sizes are applied only when RemoteViews are built.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Re-apply the layout with the new size options
        updateWidgetLayout(context, appWidgetManager, appWidgetId, newOptions);
    }
}
