package com.renroza.nothing.widgetspro.componants.apps_r;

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
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Home-screen widget whose tap opens the Claude app, or its store page when that app is not
 * installed; unpurchased copies show a store prompt instead.
 */
public class OpenClaudeAiR extends AppWidgetProvider {

    /**
     * Rebuilds the whole RemoteViews and pushes it, so every click binding must be set again on
     * each call.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Purchase state lives in the default preferences under the class name, not in the
        // "WidgetPrefs" file used by onUpdate.
        boolean isPurchased = sharedPrefs.getBoolean("OpenClaudeAiR", false);

        if (!isPurchased) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), marketIntent);
            // Request code 0 is shared with the launch intent below; FLAG_UPDATE_CURRENT means
            // both use one PendingIntent slot only when their intents match, which they do not
            // here.
            PendingIntent marketPendingIntent = PendingIntent.getActivity(context, 0, marketIntent, 
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, marketPendingIntent);
        } else {

            if (sharedPrefs.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.open_claude_ai_r_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.open_claude_ai_r);
            }
        }

        PackageManager packageManager = context.getPackageManager();
        // Returns null when the package is absent or has no launcher activity, which is why the
        // store fallback follows.
        Intent launchPerplexityIntent = packageManager.getLaunchIntentForPackage("com.anthropic.claude");

        if (launchPerplexityIntent == null) {
            launchPerplexityIntent = new Intent(Intent.ACTION_VIEW);
            launchPerplexityIntent.setData(Uri.parse("market://details?id=com.anthropic.claude"));
        }

        PendingIntent pendingIntentPerplexity = PendingIntent.getActivity(context, 0, launchPerplexityIntent, 
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // This view id must exist in the unlicensed layout too, since the click is bound on both
        // branches.
        views.setOnClickPendingIntent(R.id.perplexity, pendingIntentPerplexity);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // One-time flag per widget class, so the theme service intent is only sent on the first
        // update after install or data clear.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean isOnUpdate = prefs.getBoolean("OpenClaudeAiR", false);

        if (!isOnUpdate) {
            Intent intent = WidgetUtils.createClassIntent(context, ThemeCheckerService.class,
                    "class_to", "OpenClaudeAiR");
            WidgetUtils.logClassName(OpenClaudeAiR.class, intent, "class_toup", context, intent);
            WidgetPrefs.setFlag(prefs, "OpenClaudeAiR", true);
        }

        for (int appWidgetId : appWidgetIds) {
            // The returned options are not used; the widget layout does not depend on size.
            appWidgetManager.getAppWidgetOptions(appWidgetId);

            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Resizing rebuilds the views so the chosen layout and click targets stay current.
        updateWidget(context, appWidgetManager, appWidgetId);
    }


}
