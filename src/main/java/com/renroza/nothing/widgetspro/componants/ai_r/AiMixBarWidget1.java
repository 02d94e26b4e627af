package com.renroza.nothing.widgetspro.componants.ai_r;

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
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Bar widget with a voice section and three rims. It shows a buy screen until the
 * "AiMixBarWidget1" pref is true.
 */
public class AiMixBarWidget1 extends AppWidgetProvider {

    /**
     * Builds the views from the lock or theme layout, scales every element from a height capped at
     * 72 dp, then attaches all click intents and pushes the update.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;

        boolean isLicensed = prefs.getBoolean("AiMixBarWidget1", false);

        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.lock_screen);
            Intent buyIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), buyIntent);
            PendingIntent buyPending =
                    PendingIntent.getActivity(
                            context, 0, buyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.btnBuy, buyPending);
        } else {
            boolean isMaterialYou = prefs.getBoolean("material_you", false);
            if (isMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.ai_mix_bar_1_mu);

            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.ai_mix_bar_1);
            }
        }

        if (options != null && options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) > 0) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            // With the 72 dp cap, the inner container is at most 172.8 dp wide and each rim at
            // most 50.4 dp.
            if (minHeight > 72) {
                minHeight = 72;
            }
            // Outer container gets full allowed height.
            views.setViewLayoutHeight(R.id.container, minHeight, TypedValue.COMPLEX_UNIT_DIP);
            // Voice section.
            views.setViewLayoutHeight(R.id.voice_section, minHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.voice_section, minHeight, TypedValue.COMPLEX_UNIT_DIP);
            // Inner container.
            views.setViewLayoutHeight(R.id.inner_container, minHeight, TypedValue.COMPLEX_UNIT_DIP);
            float innerWidth = minHeight * 2.4f; // Adjust aspect ratio.
            views.setViewLayoutWidth(R.id.inner_container, innerWidth, TypedValue.COMPLEX_UNIT_DIP);
            // Rim size relative to the container height
            float rimHeight = minHeight * 0.7f;
            views.setViewLayoutHeight(R.id.rim1, rimHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.rim1, rimHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.rim2, rimHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.rim2, rimHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.rim3, rimHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.rim3, rimHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.rim1, RemoteViews.MARGIN_END, minHeight * 1.54f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.rim2, RemoteViews.MARGIN_END, minHeight * 0.16f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.rim3, RemoteViews.MARGIN_END, minHeight * 0.855f, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Each rim's PendingIntent uses request code 0, and each is built with
        // FLAG_UPDATE_CURRENT. Later getActivity calls with the same code and an equal intent
        // update the extras of the earlier one.
        PendingIntent pendingSearchIntent = WidgetUtils.createActionPendingIntent(context, Intent.ACTION_WEB_SEARCH, 0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.rim1, pendingSearchIntent);

        // Set voice search
        Intent voiceSearchIntent = new Intent(Intent.ACTION_VOICE_COMMAND);
        voiceSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 1 keeps the voice intent apart from the code 0 intents.
        PendingIntent voicePendingIntent = PendingIntent.getActivity(context, 1, voiceSearchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.voice_section, voicePendingIntent);

        // Set click actions for rims
        PackageManager packageManager = context.getPackageManager();

        // ChatGPT
        Intent chatGptIntent = packageManager.getLaunchIntentForPackage("com.openai.chatgpt");
        // When the app is not installed, the click opens its store page instead.
        if (chatGptIntent == null) {
            chatGptIntent = new Intent(Intent.ACTION_VIEW);
            chatGptIntent.setData(Uri.parse("market://details?id=com.openai.chatgpt"));
        }
        views.setOnClickPendingIntent(R.id.rim1, PendingIntent.getActivity(context, 0, chatGptIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // Grok
        Intent grokIntent = packageManager.getLaunchIntentForPackage("ai.x.grok");
        if (grokIntent == null) {
            grokIntent = new Intent(Intent.ACTION_VIEW);
            grokIntent.setData(Uri.parse("market://details?id=ai.x.grok"));
        }
        views.setOnClickPendingIntent(R.id.rim3, PendingIntent.getActivity(context, 0, grokIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // DeepSeek
        Intent deepseekIntent = packageManager.getLaunchIntentForPackage("com.deepseek.chat");
        if (deepseekIntent == null) {
            deepseekIntent = new Intent(Intent.ACTION_VIEW);
            deepseekIntent.setData(Uri.parse("market://details?id=com.deepseek.chat"));
        }
        views.setOnClickPendingIntent(R.id.rim2, PendingIntent.getActivity(context, 0, deepseekIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // Update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onEnabled(@NonNull Context context) {
    }

    @Override
    public final void onDisabled(@NonNull Context context) {
    }

    @Override
    public final void onUpdate(
            @NonNull Context context,
            @NonNull AppWidgetManager appWidgetManager,
            @NonNull int[] appWidgetIds) {

        // The theme service is started before any widget is drawn.
        ServiceHelper.startServiceIfNotStarted(context, AiMixBarWidget1.class, ThemeCheckerService.class);

        // Update each of the widgets
        for (int appWidgetId : appWidgetIds) {
            // Options may be empty for a new widget; the layout's own sizes are then kept until
            // the options change.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
}
