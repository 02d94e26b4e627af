package com.renroza.nothing.widgetspro.componants.apps;

import helpers.PrefsHelper;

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

import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import com.renroza.nothing.widgetspro.R;
/**
 * Home-screen shortcut widget that opens Reddit, or its store page when the app is not installed.
 */
public class OpenReddit extends AppWidgetProvider {

    /**
     * Rebuilds one widget instance from preferences and pushes it; both callbacks below call it.
     */
    public static void updateRedditWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {


        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean saveApp = sharedPreferences.getBoolean("OpenReddit", false);
        RemoteViews views;

        // While the "OpenReddit" flag is unset, the fallback layout is shown and its view opens a
        // store page whose package part comes from WidgetUtils.
        if (!saveApp) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent playstoreIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.applyPackageUri(context, new StringBuilder("market://details?id="), playstoreIntent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, playstoreIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else {
            // The "material_you" preference only picks between the two normal layouts; with no
            // value stored, the non-Material layout is used.
            boolean materialYou = sharedPreferences.getBoolean("material_you", false);
            if (materialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.open_reddit_material);

            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.open_reddit);


            }
        }


        PackageManager packageManager = context.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage("com.reddit.frontpage");

        // getLaunchIntentForPackage returns null when Reddit is absent or has no launcher
        // activity, so the tap goes to its store listing instead.
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=com.reddit.frontpage"));

        }

        // Request code 0 is reused; the two PendingIntents stay apart because their intents differ
        // in data. FLAG_UPDATE_CURRENT replaces the stored intent with this one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.reddit_icon, pendingIntent);


        // updateAppWidget replaces the whole view tree, so every click handler must be set again
        // before this call.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);


        updateRedditWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean saveApp = sharedPreferences.getBoolean("OpenReddit", false);
        // Runs once: the service is started and the flag is then saved as true, so later updates
        // skip this block.
        if (!saveApp) {
            Class<OpenReddit> openRedditClass = OpenReddit.class;
            Intent intent = WidgetUtils.createIntent(context, ThemeCheckerService.class, "class_to", "OpenReddit");
            WidgetUtils.sendWithClassExtra(openRedditClass, intent, "class_toup", context, intent);
            PrefsHelper.saveBoolean(sharedPreferences, "OpenReddit", true);
        }
        // An empty id array skips the loop but still runs the one-time block above.
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateRedditWidget(context, appWidgetManager, appWidgetId);


        }

    }


}
