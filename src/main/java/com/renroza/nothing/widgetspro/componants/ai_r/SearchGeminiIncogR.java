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
 * Home-screen widget with a search launcher plus tap targets that open other assistant apps, or
 * their store pages when those apps are not installed.
 */
public class SearchGeminiIncogR extends AppWidgetProvider {

    /**
     * Builds and pushes the whole RemoteViews for one widget; options may be null, in which case
     * the preview image keeps its layout height.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String widgetKey = "SearchGeminiIncogR";
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // The per-widget flag is read from the default preferences, so until it is set there the
        // promo layout is shown instead of the real widget.
        if (!sharedPreferences.getBoolean(widgetKey, false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.w_promo);
            Intent promoIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setStoreUri(context, new StringBuilder("market://details?id="), promoIntent);
            PendingIntent pendingPromoIntent = PendingIntent.getActivity(context, 0, promoIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.promo_root, pendingPromoIntent);
        } else if (sharedPreferences.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.search_gemini_incogr);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.search_gemini_incogr_not);
        }



        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            // Below the height threshold the widget is treated as a single row and sized by width,
            // capped at maxWidthForScaling; e.g. minWidth 250, minHeight 110 gives min(250, 200) =
            // 200, while minHeight 160 gives min(250, 160) = 160.
            int calculatedHeight = minHeight < minHeightThreshold ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);
            // Icon takes 45% of the derived size, e.g. 200 dp gives 90 dp.
            float iconSize = calculatedHeight * 0.45f;
            views.setViewLayoutHeight(R.id.widget_preview_image, iconSize, TypedValue.COMPLEX_UNIT_DIP);
        }



        // Tapping the search launcher area opens a web search.
        PendingIntent compactPendingIntent = WidgetUtils.pendingActivityIntent(context, Intent.ACTION_WEB_SEARCH, 0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.compact_launcher_container, compactPendingIntent);

        // Built but never attached to any view or PendingIntent.
        Intent openAiIntent = new Intent(Intent.ACTION_VOICE_COMMAND);
        openAiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Built but attached to no view (the layouts have no ChatGPT control). A null launch intent
        // means the package is not installed or has no launcher activity, so the store page is used.
        Intent chatGptIntent = context.getPackageManager().getLaunchIntentForPackage("com.openai.chatgpt");
        if (chatGptIntent == null) {
            chatGptIntent = new Intent(Intent.ACTION_VIEW);
            chatGptIntent.setData(Uri.parse("market://details?id=com.openai.chatgpt"));
        }
        // All three PendingIntents share request code 0; they stay distinct only because their
        // intents differ in package or data.
        PendingIntent openAiPendingIntent = PendingIntent.getActivity(context, 0, chatGptIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Intent grokIntent = context.getPackageManager().getLaunchIntentForPackage("ai.x.grok");
        if (grokIntent == null) {
            grokIntent = new Intent(Intent.ACTION_VIEW);
            grokIntent.setData(Uri.parse("market://details?id=ai.x.grok"));
        }
        PendingIntent grokPendingIntent = PendingIntent.getActivity(context, 0, grokIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.launch_grok, grokPendingIntent);

        Intent deepSeekIntent = context.getPackageManager().getLaunchIntentForPackage("com.deepseek.chat");
        if (deepSeekIntent == null) {
            deepSeekIntent = new Intent(Intent.ACTION_VIEW);
            deepSeekIntent.setData(Uri.parse("market://details?id=com.deepseek.chat"));
        }
        PendingIntent deepseekPendingIntent = PendingIntent.getActivity(context, 0, deepSeekIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.launch_deepseek, deepseekPendingIntent);


        // Replaces the widget's entire content, so every click handler has to be set again on each
        // update.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs on every update; starting the service twice is left to the helper to prevent.
        ServiceHelper.startServiceIfNotStarted(context, SearchGeminiIncogR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }
}
