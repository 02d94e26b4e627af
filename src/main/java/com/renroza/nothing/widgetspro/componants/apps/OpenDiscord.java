/*
 * Widget whose icon opens the Discord app, or its store listing when no launch intent resolves.
 * onUpdate starts ThemeCheckerService once, guarded by a flag in the private "WidgetPrefs" file,
 * and then rebuilds every id. onAppWidgetOptionsChanged rebuilds one id. refreshWidget picks the
 * layout from default shared preferences, which is a separate store from the guard's, binds the
 * taps and replaces the whole RemoteViews.
 */
package com.renroza.nothing.widgetspro.componants.apps;

import helpers.PrefsHelper;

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

import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import com.renroza.nothing.widgetspro.R;
public class OpenDiscord extends AppWidgetProvider {
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // The flag is written after the service start call, so if the start throws, the flag stays
        // false and the next update retries.
        if (!prefs.getBoolean("OpenDiscord", false)) {
            Intent intent = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class, "class_to", "OpenDiscord");
            WidgetUtils.startWithClassExtra(OpenDiscord.class, intent, "class_toup", context, intent);
            PrefsHelper.putBoolean(prefs, "OpenDiscord", true);
        }
        // Every id is rebuilt on each update, regardless of the guard branch.
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            refreshWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Resizes and option changes reuse the same rebuild as regular updates.
        refreshWidget(context, appWidgetManager, appWidgetId);
    }

    public static void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;

        // A false or missing key gives material_you_for_2 with a store tap on unlicensedLayout; a
        // true key gives open_discord_material when "material_you" is true, else open_discord.
        if (!sharedPreferences.getBoolean("OpenDiscord", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            final Intent playStoreIntent = new Intent("android.intent.action.VIEW");
            WidgetUtils.appendPackageAndSetData(context, new StringBuilder("market://details?id="), playStoreIntent);
            final PendingIntent playStorePendingIntent = PendingIntent.getActivity(context, 0, playStoreIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, playStorePendingIntent);
        } else {
            if (sharedPreferences.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.open_discord_material);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.open_discord);
            }
        }
        // Null when Discord isn't installed, has no launcher activity or isn't visible to this
        // app; the store-listing fallback covers that case.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.discord");
        if (launchIntent == null) {
            launchIntent = new Intent("android.intent.action.VIEW");
            launchIntent.setData(Uri.parse("market://details?id=com.discord"));
        }

        // Request code 0 matches the store PendingIntent's, but the intents differ, so they don't
        // collapse into one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Bound after the layout choice, so the Discord tap is present on all three layouts.
        views.setOnClickPendingIntent(R.id.discord_icon, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
