package com.renroza.nothing.widgetspro.componants.ai_r;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Same icon row as SearchAi3, but resizing sets vertical margins instead of a fixed square size.
 * It is gated on the "SearchAi3R" preference.
 */
public class SearchAi3R extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, SearchAi3R.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Get thresholds from SharedPreferences
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // A missing key counts as unlicensed, so the purchase layout shows until this flag is
        // true.
        if (!sharedPreferences.getBoolean("SearchAi3R", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent purchaseIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), purchaseIntent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, purchaseIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else {
            if (sharedPreferences.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.search_ai3_r_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.search_ai3_r);
            }
        }

        // Handle different widget sizes
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            // Calculate base dimension with thresholds
            int dimension;
            // Height below the threshold uses width capped at maxWidthForScaling. For example,
            // width 250 and height 120 give 200dp.
            if (minHeight < minHeightThreshold) {
                dimension = Math.min(minWidth, maxWidthForScaling);
            } else {
                // Use smaller dimension to ensure square shape
                dimension = Math.min(minWidth, minHeight);
            }

            // Apply margin scale if available
            float marginScale = sharedPreferences.getInt("widget1_margin_scale", 0) / 100.0f;
            float scaledDimension = dimension * marginScale;

            // Set margins for square container
            views.setViewLayoutMargin(R.id.search_main_sq_view, RemoteViews.MARGIN_TOP, scaledDimension, TypedValue.COMPLEX_UNIT_DIP);
            // Only the top and bottom margins are set, so the horizontal layout is left as the XML
            // defines it.
            views.setViewLayoutMargin(R.id.search_main_sq_view, RemoteViews.MARGIN_BOTTOM, scaledDimension, TypedValue.COMPLEX_UNIT_DIP);
        }

        Intent intent = new Intent();
        intent.setClassName("com.openai.chatgpt", "com.openai.voice.assistant.AssistantActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 4 keeps this PendingIntent distinct from the request-code-0 intents that
        // follow.
        PendingIntent chat = PendingIntent.getActivity(context, 4, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);


        // Gemini AI intent
         Intent geminiIntent = WidgetUtils.setClickAndCreateIntent(views, R.id.gemini_icon, chat, Intent.ACTION_WEB_SEARCH);
         views.setOnClickPendingIntent(R.id.chatgpt, PendingIntent.getActivity(context, 0, geminiIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        // GPT AI intent
        Intent gptIntent = new Intent("android.intent.action.VOICE_COMMAND").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null result means the package is not installed, and the click falls back to its store
        // page.
        Intent geminiLaunchIntent = context.getPackageManager().getLaunchIntentForPackage("com.openai.chatgpt");

        if (geminiLaunchIntent == null) {
            geminiLaunchIntent = new Intent(Intent.ACTION_VIEW);
            geminiLaunchIntent.setData(Uri.parse("market://details?id=com.openai.chatgpt"));
        }
        PendingIntent geminiPendingIntent = PendingIntent.getActivity(context, 0, geminiLaunchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The returned intent targets the named package and is null when that package is absent.
        gptIntent = WidgetUtils.setClickAndGetLaunchIntent(views, R.id.chat_icon, geminiPendingIntent, context, "ai.x.grok");
        if (gptIntent == null) {
            gptIntent = new Intent();
            gptIntent.setAction(Intent.ACTION_VIEW);
            gptIntent.setData(Uri.parse("market://details?id=ai.x.grok"));
        }

        PendingIntent grokPendingIntent = PendingIntent.getActivity(context, 0, gptIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        gptIntent = WidgetUtils.setClickAndGetLaunchIntent(views, R.id.grok_icon, grokPendingIntent, context, "com.anthropic.claude");
        if (gptIntent == null) {
            gptIntent = new Intent();
            gptIntent.setAction(Intent.ACTION_VIEW);
            gptIntent.setData(Uri.parse("market://details?id=com.anthropic.claude"));
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, gptIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.claude_icon, pendingIntent);

        // Update widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Resizing recomputes the margins from the new bounds.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }

}
