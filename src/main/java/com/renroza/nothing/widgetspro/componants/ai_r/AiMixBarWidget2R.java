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
 * Bar widget variant with one wide rim and two square rims. It is unlocked by the
 * "AiMixBarWidget2R" pref.
 */
public class AiMixBarWidget2R extends AppWidgetProvider {

    /**
     * Same flow as the first bar widget, but all sizes come from a height capped at 72 dp.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;

        boolean isLicensed = prefs.getBoolean("AiMixBarWidget2R", false);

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
                views = new RemoteViews(context.getPackageName(), R.layout.ai_mix_bar_2_mu);

            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.ai_mix_bar_2);
            }
        }

        if (options != null && options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) > 0) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight;
            minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            // At 72 dp, the square rims and the voice section are 43.2 dp, and rim1 is 128.2 dp
            // wide.
            if (minHeight >72){ minHeight = 72;}
            // Outer container gets full allowed height.
            views.setViewLayoutHeight(R.id.container, minHeight, TypedValue.COMPLEX_UNIT_DIP);
            // Rim icons sizing (scaled down relative to container height).
            float rim_iconHeight = minHeight*0.6f;
            views.setViewLayoutHeight(R.id.rim1, rim_iconHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.rim1, minHeight*1.78f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.rim2, rim_iconHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.rim2, rim_iconHeight, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.rim3, rim_iconHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.rim3, rim_iconHeight, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.voice_section, rim_iconHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.voice_section, rim_iconHeight, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Code 0 is shared with the rim intents below, and they all use FLAG_UPDATE_CURRENT.
        PendingIntent pendingSearchIntent = WidgetUtils.createActionPendingIntent(context, Intent.ACTION_WEB_SEARCH, 0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.rim1, pendingSearchIntent);

        // Set voice search
        Intent voiceSearchIntent = new Intent(Intent.ACTION_VOICE_COMMAND);
        voiceSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent voicePendingIntent = PendingIntent.getActivity(context, 1, voiceSearchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.voice_section, voicePendingIntent);

        // Set click actions for rim containers
        PackageManager packageManager = context.getPackageManager();

        // ChatGPT
        Intent chatGptIntent = packageManager.getLaunchIntentForPackage("com.openai.chatgpt");
        // When the app has no launch intent, the click falls back to its store page.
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

        // The theme service is started before the widgets are drawn.
        ServiceHelper.startServiceIfNotStarted(context, AiMixBarWidget2R.class, ThemeCheckerService.class);

        // Update each of the widgets
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
}
