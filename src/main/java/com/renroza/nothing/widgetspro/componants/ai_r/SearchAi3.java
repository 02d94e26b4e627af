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
 * App widget provider that draws a launcher row of assistant icons in a square container; it shows
 * a purchase prompt instead while the "SearchAi3" preference is false.
 */
public class SearchAi3 extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme service is started on every update so that widgets restored after a reboot
        // still get theme changes.
        ServiceHelper.startServiceIfNotStarted(context, SearchAi3.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Builds and pushes the full RemoteViews for one widget. A null options bundle skips sizing,
     * so the layout keeps its XML dimensions.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Get thresholds from SharedPreferences
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // A missing key counts as unlicensed, so a fresh install shows the purchase layout until
        // the flag is written as true.
        if (!sharedPreferences.getBoolean("SearchAi3", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent purchaseIntent = new Intent(Intent.ACTION_VIEW);
            // The click opens the store page for this app's own package.
            WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), purchaseIntent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, purchaseIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else if (sharedPreferences.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.search_ai3_r_you);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.search_ai3_r);
        }

        // Handle different widget sizes
        if (options != null) {
            // Sizes come from the launcher in dp. A missing key reads as 0, which gives a 0dp
            // square.
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            // Apply square aspect ratio with fixed thresholds
            int dimension;
            // Short cells are sized by width, capped at maxWidthForScaling. For example, minHeight
            // 120 is below 145, so width 250 gives min(250, 200) = 200dp.
            if (minHeight < minHeightThreshold) {
                dimension = Math.min(minWidth, maxWidthForScaling);
            } else {
                // Use smaller dimension to ensure square shape
                dimension = Math.min(minWidth, minHeight);
            }

            // Set both width and height for square container
            views.setViewLayoutHeight(R.id.search_main_sq_view, dimension, TypedValue.COMPLEX_UNIT_DIP);
            // Width and height get the same value, so the container is always square whenever
            // options are present.
            views.setViewLayoutWidth(R.id.search_main_sq_view, dimension, TypedValue.COMPLEX_UNIT_DIP);
        }

        Intent intent = new Intent();
        intent.setClassName("com.openai.chatgpt", "com.openai.voice.assistant.AssistantActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 4 keeps this PendingIntent separate from the request-code-0 ones below,
        // which FLAG_UPDATE_CURRENT would otherwise overwrite.
        PendingIntent chat = PendingIntent.getActivity(context, 4, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);


        // Gemini AI intent
        Intent geminiIntent = WidgetUtils.setClickAndCreateIntent(views, R.id.gemini_icon, chat, Intent.ACTION_WEB_SEARCH);
        views.setOnClickPendingIntent(R.id.chatgpt, PendingIntent.getActivity(context, 0, geminiIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        // GPT AI intent
        Intent gptIntent = new Intent("android.intent.action.VOICE_COMMAND").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // getLaunchIntentForPackage returns null when the package is not installed; the fallback
        // opens its store page instead.
        Intent geminiLaunchIntent = context.getPackageManager().getLaunchIntentForPackage("com.openai.chatgpt");

        if (geminiLaunchIntent == null) {
            geminiLaunchIntent = new Intent(Intent.ACTION_VIEW);
            geminiLaunchIntent.setData(Uri.parse("market://details?id=com.openai.chatgpt"));
        }
        PendingIntent geminiPendingIntent = PendingIntent.getActivity(context, 0, geminiLaunchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The helper binds the pending intent to the given view and returns the launch intent for
        // the named package, or null if that package is absent.
        gptIntent = WidgetUtils.setClickAndGetLaunchIntent(views, R.id.chat_icon, geminiPendingIntent, context, "ai.x.grok");
        if (gptIntent == null) {
            gptIntent = new Intent();
            gptIntent.setAction(Intent.ACTION_VIEW);
            gptIntent.setData(Uri.parse("market://details?id=ai.x.grok"));
        }

        // Each click target is bound before the next launch intent is resolved, so the order of
        // these steps decides which view gets which target.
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
        // The widget is rebuilt on resize so the square dimension follows the new bounds.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }
}
