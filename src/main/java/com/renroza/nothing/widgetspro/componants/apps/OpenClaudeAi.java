package com.renroza.nothing.widgetspro.componants.apps;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.componants.personalization.PathHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Single-button widget that opens the assistant app, or its store page when the app is not
 * installed.
 */
public class OpenClaudeAi extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // This flag in the "WidgetPrefs" file makes the theme service start only once. The license
        // check in updateWidget reads the default preferences instead.
        if (!sharedPreferences.getBoolean("OpenClaudeAi", false)) {
            Intent intent = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class, "class_to", "OpenClaudeAi");
            Class<?> widgetClass = OpenClaudeAi.class;
            // The service receives both the widget name and its class so it can refresh this
            // provider.
            WidgetUtils.putClassAndStartService(widgetClass, intent, "class_toup", context, intent);
            WidgetPrefs.saveBoolean(sharedPreferences, "OpenClaudeAi", true);
        }
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // This only logs the new options; the layout is then rebuilt without any size handling.
        PathHelper.logWidgetId(appWidgetId, "Options changed for widget ID: ", "OpenClaudeAi");
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        // A missing key counts as unlicensed, so the purchase layout is shown until the flag is
        // true.
        if (!sharedPreferences.getBoolean("OpenClaudeAi", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), marketIntent);
            PendingIntent marketPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    marketIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            views.setOnClickPendingIntent(R.id.unlicensedLayout, marketPendingIntent);
        } else {
            if (sharedPreferences.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.open_claude_ai_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.open_claude_ai);
            }
        }

        Intent gptIntent;
        PendingIntent pendingIntent;

        // Returns null when the package is not installed, which triggers the store fallback below.
        gptIntent = context.getPackageManager().getLaunchIntentForPackage("com.anthropic.claude");

        if (gptIntent == null) {
            gptIntent = new Intent();
            gptIntent.setAction(Intent.ACTION_VIEW);
            gptIntent.setData(Uri.parse("market://details?id=com.anthropic.claude"));
        }

        pendingIntent = PendingIntent.getActivity(context, 0, gptIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.test_patan, pendingIntent);

        // Update widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
