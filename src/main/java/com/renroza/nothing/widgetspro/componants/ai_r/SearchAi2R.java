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
 * Four-app search widget like SearchAi2 with the same layouts. Here the size sets vertical margins
 * instead of view size.
 */
public class SearchAi2R extends AppWidgetProvider {
    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, SearchAi2R.class, ThemeCheckerService.class);

        // Update each widget instance
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidgetLayout(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgetLayout(context, appWidgetManager, appWidgetId, newOptions);
    }


    /**
     * Uses the same thresholds as SearchAi2, so both widgets react to the same preferences.
     */
    public static void updateWidgetLayout(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews remoteViews;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        int minHeight = sharedPreferences.getInt("widget_min_height_threshold", 145); // Default to 145dp if not set
        int maxWidth = sharedPreferences.getInt("widget_max_width_for_scaling", 200); // Default to 200dp if not set

        // The unlock layout is shown until this preference is stored as true.
        if (!sharedPreferences.getBoolean("SearchAi2R", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), intent);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {

            SharedPreferences themePrefs = PreferenceManager.getDefaultSharedPreferences(context);

            if (themePrefs.getBoolean("material_you", false)) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.search_ai2_r_you);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.search_ai2_r);
            }

        }

        if (options != null) {
            int appWidgetMinWidth = options.getInt("appWidgetMinWidth");
            int appWidgetMinHeight = options.getInt("appWidgetMinHeight");
            int appWidgetMaxHeight = options.getInt("appWidgetMaxHeight");

            // Check if row height is less than the threshold
            float contentSizeDp;
            // The smaller side is used unless the row is short, in which case width capped by
            // maxWidth is used.
            if (appWidgetMinHeight < minHeight) {
                // Apply scaling logic for rows shorter than minHeight
                contentSizeDp = (appWidgetMinWidth < maxWidth) ? appWidgetMinWidth : maxWidth;
            } else {
                // Use a default scaling mechanism for rows above the minimum height threshold
                contentSizeDp = Math.min(appWidgetMinWidth, appWidgetMinHeight);
            }

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

            int percentage = sharedPref.getInt("widget1_margin_scale", 0); // Default to 0%
            // The margin is a percentage of the content size, for example 30% of 160dp gives 48dp.
            // The default 0 removes the margins.
            float scale = percentage / 100.0f; // Convert percentage to a scale factor (e.g., 30% -> 0.3)

            float marginSizeDp = contentSizeDp * scale;


            // These are the RemoteViews.MARGIN_TOP and MARGIN_BOTTOM dimension values.
            int marginTop = 1;
            int marginBottom = 3;

            // Update the margin sizes dynamically
            remoteViews.setViewLayoutMargin(R.id.search_main_sq_view, marginTop, marginSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            // Top and bottom get the same margin, so the content stays vertically centred.
            remoteViews.setViewLayoutMargin(R.id.search_main_sq_view, marginBottom, marginSizeDp, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Set up the click actions for each button
        remoteViews.setOnClickPendingIntent(R.id.chatgpt, WidgetUtils.newActivityPendingIntent(context, Intent.ACTION_WEB_SEARCH, 0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Intent intent = new Intent(Intent.ACTION_VOICE_COMMAND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.openai.chatgpt");
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=com.openai.chatgpt"));
        }

        // Each step binds the current app to its icon and returns the launch intent of the next app
        launchIntent = WidgetUtils.setClickAndGetLaunchIntent(remoteViews, R.id.chat_icon, PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), context, "ai.x.grok");
        // The null check must follow each step, since the returned intent feeds the next icon's
        // PendingIntent.
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=ai.x.grok"));
        }

        launchIntent = WidgetUtils.setClickAndGetLaunchIntent(remoteViews, R.id.grok_icon, PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), context, "com.anthropic.claude");

        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=com.anthropic.claude"));
        }

        launchIntent = WidgetUtils.setClickAndGetLaunchIntent(remoteViews, R.id.claude_icon, PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), context, "ai.perplexity.app.android");

        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=ai.perplexity.app.android"));
        }

        // The last app has no next one, so it is bound directly.
        remoteViews.setOnClickPendingIntent(R.id.perplax_icon, PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // Update the widget with the new remoteViews
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
}
