package com.renroza.nothing.widgetspro.componants.ai_r;

import static android.app.PendingIntent.FLAG_IMMUTABLE;
import static android.app.PendingIntent.FLAG_UPDATE_CURRENT;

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
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

/**
 * Widget with six assistant shortcuts whose icons scale with the widget height. It shows an upsell
 * layout until the "AiAppsWidgetR" preference is true.
 */
public class AiAppsWidgetR extends AppWidgetProvider {

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }

    @Override
    public final void onUpdate(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, @NonNull int[] appWidgetIds) {
        // Each update makes sure the theme service is running, so theme changes can reach this
        // widget too.
        ServiceHelper.startServiceIfNotStarted(context, AiAppsWidgetR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            // Options are read per id, because each placed instance can have its own size.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, @NonNull Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Builds and pushes the full RemoteViews for one widget id. It is also called with newOptions
     * from a resize; when newOptions is null, sizes are left as the layout defines them.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The result of this read is discarded and has no effect on the layout.
        sharedPreferences.getInt("black_white_mode_color", -16777216);
        RemoteViews views;
        // Without the unlock flag, the upsell layout opens this app's store page. The click and
        // size calls below still run against that layout.
        if (!sharedPreferences.getBoolean("AiAppsWidgetR", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent unlicensedIntent = new Intent("android.intent.action.VIEW");
            unlicensedIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent unlicensedPendingIntent = PendingIntent.getActivity(context, 0, unlicensedIntent, FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, unlicensedPendingIntent);
        } else {
            if (sharedPreferences.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.ai_apps_widget_r_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.ai_apps_widget_r);
            }
        }

        if (newOptions != null) {
            // This value is read but never used; only the max height affects sizing.
            newOptions.getInt("appWidgetMinWidth");
            int maxHeight = newOptions.getInt("appWidgetMaxHeight");
            int maxOvalHeight = sharedPreferences.getInt("pref_oval_max_height", 72);

            Log.d("Check value", String.valueOf(maxOvalHeight));
            // The height is capped by the "pref_oval_max_height" setting (default 72). For
            // example, a max height of 110 dp gives 72 dp, and 60 dp stays 60.
            int scaledHeight = ((maxHeight > maxOvalHeight) ? maxOvalHeight : maxHeight);

            views.setViewLayoutHeight(R.id.search_main, scaledHeight, TypedValue.COMPLEX_UNIT_DIP);

            // Each icon is a square at 65% of the row height, so a 72 dp row gives icons of about
            // 46.8 dp.
            views.setViewLayoutHeight(R.id.chat_gpt6, scaledHeight * 0.65F, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.chat_gpt6, scaledHeight * 0.65F, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.perplex3, scaledHeight * 0.65F, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.perplex3, scaledHeight * 0.65F, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.claude, scaledHeight * 0.65F, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.claude, scaledHeight * 0.65F, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.gamini2, scaledHeight * 0.65F, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.gamini2, scaledHeight * 0.65F, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.copilot2, scaledHeight * 0.65F, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.copilot2, scaledHeight * 0.65F, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.groock, scaledHeight * 0.65F, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.groock, scaledHeight * 0.65F, TypedValue.COMPLEX_UNIT_DIP);
        }



        // When the app is not installed, the tap opens its store listing instead of launching it.
        Intent chatGPTIntent = context.getPackageManager().getLaunchIntentForPackage("com.openai.chatgpt");
        if (chatGPTIntent == null) {
            chatGPTIntent = new Intent("android.intent.action.VIEW");
            chatGPTIntent.setData(Uri.parse("market://details?id=com.openai.chatgpt"));
        }
        // These PendingIntents share request code 0 but differ in their intents, so
        // FLAG_UPDATE_CURRENT still gives each one its own entry.
        PendingIntent chatGPTPendingIntent = PendingIntent.getActivity(context, 0, chatGPTIntent, FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE);

        views.setOnClickPendingIntent(R.id.chat_gpt6, chatGPTPendingIntent);

        Intent perplexity3Intent = context.getPackageManager().getLaunchIntentForPackage("ai.perplexity.app.android");
        if (perplexity3Intent == null) {
            perplexity3Intent = new Intent("android.intent.action.VIEW");
            perplexity3Intent.setData(Uri.parse("market://details?id=ai.perplexity.app.android"));
        }
        PendingIntent perplexity3PendingIntent = PendingIntent.getActivity(context, 0, perplexity3Intent, FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.perplex3, perplexity3PendingIntent);

        Intent claudeIntent = context.getPackageManager().getLaunchIntentForPackage("com.anthropic.claude");
        if (claudeIntent == null) {
            claudeIntent = new Intent("android.intent.action.VIEW");
            claudeIntent.setData(Uri.parse("market://details?id=com.anthropic.claude"));
        }
        PendingIntent claudePendingIntent = PendingIntent.getActivity(context, 0, claudeIntent, FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.claude, claudePendingIntent);

        // Fallback for when the voice search handler is missing. NEW_TASK lets it start from the
        // widget host.
        Intent assistantIntent = new Intent(Intent.ACTION_VOICE_COMMAND); // Use VOICE_COMMAND
        assistantIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent voiceSearchIntent = new Intent("android.intent.action.VOICE_SEARCH_HANDS_FREE"); // Direct action
        voiceSearchIntent.setPackage("com.google.android.googlequicksearchbox");

// Try to resolve the voice search intent first
        PackageManager packageManager = context.getPackageManager();
        Intent finalIntent;
        // Voice search is pinned to that package and used only when it resolves, so the tap never
        // fires an intent with no handler.
        if (packageManager.resolveActivity(voiceSearchIntent, 0) != null) {
            finalIntent = voiceSearchIntent; // Use voice search directly
        } else {
            finalIntent = assistantIntent; // Fall back to assistant
        }

        PendingIntent googleAssistantPendingIntent = PendingIntent.getActivity(
                context,
                1, // Different request code than other PendingIntents
                finalIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        views.setOnClickPendingIntent(R.id.gamini2, googleAssistantPendingIntent);

        Intent copilotIntent = context.getPackageManager().getLaunchIntentForPackage("com.microsoft.copilot");
        if (copilotIntent == null) {
            copilotIntent = new Intent("android.intent.action.VIEW");
            copilotIntent.setData(Uri.parse("market://details?id=com.microsoft.copilot"));
        }
        PendingIntent copilotPendingIntent = PendingIntent.getActivity(context, 0, copilotIntent, FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.copilot2, copilotPendingIntent);

        Intent grokIntent = context.getPackageManager().getLaunchIntentForPackage("ai.x.grok");
        if (grokIntent == null) {
            grokIntent = new Intent("android.intent.action.VIEW");
            grokIntent.setData(Uri.parse("market://details?id=ai.x.grok"));
        }
        PendingIntent grokPendingIntent = PendingIntent.getActivity(context, 0, grokIntent, FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.groock, grokPendingIntent);

        // One update applies layout, sizes and all click handlers together, so any earlier view
        // edits would be replaced by this one.
        appWidgetManager.updateAppWidget(appWidgetId, views);

    }

}
