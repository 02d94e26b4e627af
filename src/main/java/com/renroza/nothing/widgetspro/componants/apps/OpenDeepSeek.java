/*
 * Widget whose icon opens the DeepSeek app, or its store listing when the app has no resolvable
 * launch intent. onUpdate starts ThemeCheckerService once, guarded by a flag in the private
 * "WidgetPrefs" file, and then rebuilds every id. onAppWidgetOptionsChanged logs the id and
 * rebuilds that one. refreshWidget reads a same-named flag from default shared preferences, which
 * is a separate store, and replaces the whole RemoteViews on each call.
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
public class OpenDeepSeek extends AppWidgetProvider {
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // The flag is set only after the service start, so a failed start leaves it false and the
        // next update tries again.
        if (!prefs.getBoolean("OpenDeepSeek", false)) {
            Intent intent = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class, "class_to", "OpenDeepSeek");
            WidgetUtils.startWithClassExtra(OpenDeepSeek.class, intent, "class_toup", context, intent);
            PrefsHelper.putBoolean(prefs, "OpenDeepSeek", true);
        }
        // Each id is rebuilt independently; an empty array rebuilds nothing.
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            refreshWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // PrefsHelper.logWithId receives the id, the message prefix and the class name, ahead of
        // the rebuild.
        PrefsHelper.logWithId(appWidgetId, "Options changed for widget ID: ", "OpenDeepSeek");
        refreshWidget(context, appWidgetManager, appWidgetId);
    }

    public static void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;

        // A false or missing key gives material_you_for_2 with a store tap; true gives
        // open_deep_seek_material when "material_you" is true, otherwise open_deep_seek.
        if (!sharedPreferences.getBoolean("OpenDeepSeek", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            final Intent playStoreIntent = new Intent("android.intent.action.VIEW");
            WidgetUtils.appendPackageAndSetData(context, new StringBuilder("market://details?id="), playStoreIntent);
            // FLAG_IMMUTABLE is mandatory from Android 12; FLAG_UPDATE_CURRENT lets a matching
            // existing PendingIntent take new extras.
            final PendingIntent playStorePendingIntent = PendingIntent.getActivity(context, 0, playStoreIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, playStorePendingIntent);
        } else {
            if (sharedPreferences.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.open_deep_seek_material);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.open_deep_seek);
            }
        }
        // Returns null when DeepSeek isn't installed, lacks a launcher activity or isn't visible
        // to this app, and the store fallback then replaces it.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.deepseek.chat");
        if (launchIntent == null) {
            launchIntent = new Intent("android.intent.action.VIEW");
            launchIntent.setData(Uri.parse("market://details?id=com.deepseek.chat"));
        }


        // This shares request code 0 with the store PendingIntent, but the intents differ, so they
        // resolve to separate PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Set on whichever layout was chosen, using the test_patan id.
        views.setOnClickPendingIntent(R.id.test_patan, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
