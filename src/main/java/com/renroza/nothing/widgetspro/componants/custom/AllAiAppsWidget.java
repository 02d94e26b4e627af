package com.renroza.nothing.widgetspro.componants.custom;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
 * Implementation of App Widget functionality.
 */
public class AllAiAppsWidget extends AppWidgetProvider {

    /**
     * Builds the AI-apps widget for one id and pushes it with updateAppWidget. Reads the unlock
     * flag, theme flag and two sizing thresholds from default shared preferences on every call, so
     * a preference change shows on the next update or resize.
     */
    public static void buildAiAppsViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Seuil pour déterminer le facteur de conversion selon la hauteur
        int widgetMinHeightThreshold = sharedPrefs.getInt("widget_min_height_threshold", 145);
        // Default 200 caps the square's side when the widget is short; e.g. a 300x100 dp widget
        // under threshold 145 gets a 200 dp square, not 300.
        int widgetMaxWidthForScaling = sharedPrefs.getInt("widget_max_width_for_scaling", 200);

        boolean allAiAppsWidget = sharedPrefs.getBoolean("AllAiAppsWidget", false);
        boolean materialYou = sharedPrefs.getBoolean("material_you", false);

        RemoteViews views;
        // When the "AllAiAppsWidget" flag is false (also its default), the Play Store placeholder
        // layout is shown instead of the icons.
        if (allAiAppsWidget) {

            if (materialYou) {
                views = new RemoteViews(context.getPackageName(),R.layout.all_ai_apps_widget_you);
            } else{
                views = new RemoteViews(context.getPackageName(),R.layout.all_ai_apps_widget);
            }

            // Get options from the provided Bundle, if available
            if (newOptions != null) {

                // Extract the minimum and maximum dimensions from the Bundle
                int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                // Missing size keys read as 0, which makes sizePixels 0 and collapses the square
                // and every icon.
                int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                // Calculate the size of the widget in dp
                float sizePixels;
                // Short widgets size from width alone, capped by widgetMaxWidthForScaling; taller
                // ones use the smaller side so the square fits both ways. E.g. 250x180 gives 180,
                // and 110x300 gives 110.
                if (minHeight < widgetMinHeightThreshold) {
                    sizePixels = Math.min(minWidth, widgetMaxWidthForScaling);
                } else {
                    sizePixels = Math.min(minWidth, minHeight);
                }

                // Adjust the size of the widget's main layout
                views.setViewLayoutHeight(R.id.test_patan, sizePixels, TypedValue.COMPLEX_UNIT_DIP);
                // Everything below scales from sizePixels, so the icon grid keeps its proportions
                // at any size.
                views.setViewLayoutWidth(R.id.test_patan, sizePixels, TypedValue.COMPLEX_UNIT_DIP);

                // Adjust the size of the ImageView elements
                float iconSizePixels = sizePixels * 0.23f; // 23% of the widget size
                // Icons are 23% of the square: a 180 dp square gives 41.4 dp icons.
                views.setViewLayoutWidth(R.id.chatgpt, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.chatgpt, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.ppxt, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.ppxt, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.deepseek, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.deepseek, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutWidth(R.id.grook, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.grook, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.claude, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.claude, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.copilote, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.copilote, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.gemini, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.gemini, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);

                // Adjust the margins of the ImageView elements
                float marginTopPixels1 = sizePixels * 0.07f; // 7% of the widget size
                // 7% of a 180 dp square is 12.6 dp, separating the second and third icons.
                views.setViewLayoutMargin(R.id.ppxt, RemoteViews.MARGIN_TOP, marginTopPixels1, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.deepseek, RemoteViews.MARGIN_BOTTOM, marginTopPixels1, TypedValue.COMPLEX_UNIT_DIP);

                float marginTopPixels2 = sizePixels * 0.33f; // 33% of the widget size
                // 33% of 180 dp is 59.4 dp; these outer icons are pushed apart vertically with top
                // or bottom margins.
                views.setViewLayoutMargin(R.id.grook, RemoteViews.MARGIN_BOTTOM, marginTopPixels2, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.claude, RemoteViews.MARGIN_TOP, marginTopPixels2, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.copilote, RemoteViews.MARGIN_BOTTOM, marginTopPixels2, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.gemini, RemoteViews.MARGIN_TOP, marginTopPixels2, TypedValue.COMPLEX_UNIT_DIP);

                float marginStartPixels = sizePixels * 0.12f; // 12% of the widget size
                // 12% of 180 dp is 21.6 dp; end and start margins push the left and right columns
                // apart.
                views.setViewLayoutMargin(R.id.grook, RemoteViews.MARGIN_END, marginStartPixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.claude, RemoteViews.MARGIN_END, marginStartPixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.copilote, RemoteViews.MARGIN_START, marginStartPixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.gemini, RemoteViews.MARGIN_START, marginStartPixels, TypedValue.COMPLEX_UNIT_DIP);

            }

            // ============ ChatGpt =============//

            String chatGptPackage = "com.openai.chatgpt";
            // Opens the app when it is installed, otherwise its Play Store page. The same fallback
            // repeats for each app below.
            Intent chatGptIntent = context.getPackageManager().getLaunchIntentForPackage(chatGptPackage);
            if (chatGptIntent == null) {
                chatGptIntent = new Intent(Intent.ACTION_VIEW);
                chatGptIntent.setData(Uri.parse("market://details?id=" + chatGptPackage));
            }

            // Every app in this chain uses request code 0 with FLAG_UPDATE_CURRENT. Each
            // PendingIntent is bound to its icon before the next one is created, and which target
            // each icon keeps relies on the platform telling the intents apart by their content.
            PendingIntent chatGptPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    chatGptIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );

            // ============ Perplexity =============//
            String perplexityPackage = "ai.perplexity.app.android";

            // Binds the previous icon's click and returns the launch intent of the next app
            Intent perplexityIntent = WidgetUtils.bindClickAndGetLaunchIntent(views, R.id.chatgpt, chatGptPendingIntent, context, perplexityPackage);

            if (perplexityIntent == null) {
                perplexityIntent = new Intent(Intent.ACTION_VIEW);
                perplexityIntent.setData(Uri.parse("market://details?id=" + perplexityPackage));
            }

            PendingIntent perplexityPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    perplexityIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );

            // ============ DeepSeek =============//
            String deepSeekPackage = "com.deepseek.chat"; // com.deepseek.chat

            // Each bindClickAndGetLaunchIntent call attaches the previous app's PendingIntent to
            // its icon, so icon ids lag one step behind package names. R.id.ppxt gets Perplexity
            // here, while DeepSeek's intent is only built now.
            Intent deepSeekIntent = WidgetUtils.bindClickAndGetLaunchIntent(views, R.id.ppxt, perplexityPendingIntent, context, deepSeekPackage);

            if (deepSeekIntent == null) {
                deepSeekIntent = new Intent(Intent.ACTION_VIEW);
                deepSeekIntent.setData(Uri.parse("market://details?id=" + deepSeekPackage));
            }

            PendingIntent deepSeekPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    deepSeekIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );

            // ============ Grook =============//
            String grokPackage = "ai.x.grok";

            Intent grokIntent = WidgetUtils.bindClickAndGetLaunchIntent(views, R.id.deepseek, deepSeekPendingIntent, context, grokPackage);

            if (grokIntent == null) {
                grokIntent = new Intent(Intent.ACTION_VIEW);
                grokIntent.setData(Uri.parse("market://details?id=" + grokPackage));
            }

            PendingIntent grokPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    grokIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );
            // ============ Claude =============//
            String claudePackage = "com.anthropic.claude"; // com.anthropic.claude

            // R.id.grook receives Grok's PendingIntent here; Claude goes to R.id.claude on the
            // next step.
            Intent claudeIntent = WidgetUtils.bindClickAndGetLaunchIntent(views, R.id.grook, grokPendingIntent, context, claudePackage);

            if (claudeIntent == null) {
                claudeIntent = new Intent(Intent.ACTION_VIEW);
                claudeIntent.setData(Uri.parse("market://details?id=" + claudePackage));
            }

            PendingIntent claudePendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    claudeIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );

            // ============ Copilote =============//

            String copilotPackage = "com.microsoft.copilot";

            // Copilot's PendingIntent is bound below to R.id.copilote, through
            // bindClickAndCreateIntent.
            Intent copilotIntent = WidgetUtils.bindClickAndGetLaunchIntent(views, R.id.claude, claudePendingIntent, context, copilotPackage);

            if (copilotIntent == null) {
                copilotIntent = new Intent(Intent.ACTION_VIEW);
                copilotIntent.setData(Uri.parse("market://details?id=" + copilotPackage));
            }

            PendingIntent copilotPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    copilotIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );

            // ==================================================================== //

            Intent voiceCommandIntent = WidgetUtils.bindClickAndCreateIntent(views, R.id.copilote, copilotPendingIntent, Intent.ACTION_VOICE_COMMAND, Intent.FLAG_ACTIVITY_NEW_TASK);

            // The hands-free voice search aimed at the Google search package is used only when it
            // resolves. Otherwise the voice command intent returned by bindClickAndCreateIntent is
            // used.
            Intent searchassistIntent = WidgetUtils.createPackageIntent("android.intent.action.VOICE_SEARCH_HANDS_FREE", "com.google.android.googlequicksearchbox");

            PackageManager packageManager = context.getPackageManager();

            ResolveInfo resolvedActivity = packageManager.resolveActivity(searchassistIntent, 0);

            Intent finalIntent = null;
            if (resolvedActivity != null) {
                finalIntent = searchassistIntent;
            }else {
                finalIntent = voiceCommandIntent;
            }

            // Create a pending intent for the selected app
            PendingIntent appPendingIntent = PendingIntent.getActivity(context, 1, finalIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            // Set the pending intent as the onClick action for the widget's ImageView
            views.setOnClickPendingIntent(R.id.gemini, appPendingIntent);

        } else {
            // Placeholder shown while the widget's preference flag is off; a tap opens the Play
            // Store with a package chosen by appendPackageAndSetData.
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.appendPackageAndSetData(context, new StringBuilder("market://details?id="), storeIntent);

            PendingIntent storePendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    storeIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );

            views.setOnClickPendingIntent(R.id.unlicensedLayout, storePendingIntent);
        }

        // Instruct the widget manager to update the widget with the new views
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * A resize rebuilds the whole view so icon sizes and margins follow the new min width and
     * height.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager,
                                          int appWidgetId,
                                          Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context,
                appWidgetManager,
                appWidgetId,
                newOptions);

        // Build the RemoteViews object with the updated options
        buildAiAppsViews(context,
                appWidgetManager,
                appWidgetId,
                newOptions);
    }
    @Override
    public final void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }
    @Override
    public final void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }
    /**
     * Starts ThemeCheckerService if needed, then rebuilds each id from the options the widget
     * manager has stored for it.
     */
    @Override
    public final void onUpdate(Context context,
                         AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(
                context,
                AllAiAppsWidget.class,
                ThemeCheckerService.class
        );

        // For each widget in appWidgetIds, get the options and build the views
        for (int appWidgetId : appWidgetIds) {
            // Get the options of the current widget
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

            // Build the views
            buildAiAppsViews(context,
                    appWidgetManager,
                    appWidgetId,
                    options);
        }
    }
}
