package com.renroza.nothing.widgetspro.componants.apps_r;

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

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

public class OpenIncognitoTabR extends AppWidgetProvider {

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;

        // Until "OpenIncognitoTabR" is true in the default preferences, the update layout is
        // shown.
        if (!prefs.getBoolean("OpenIncognitoTabR", false)) {
            // Not enabled yet: show the update screen linking to the store page
            views = new RemoteViews(context.getPackageName(), R.layout.open_update);
            Intent updateIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setStoreLink(context, new StringBuilder("market://details?id="), updateIntent);
            PendingIntent updatePendingIntent = PendingIntent.getActivity(
                    context, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.openUpdate, updatePendingIntent);
        } else if (prefs.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.apps_s25edge_openincognitotab_m);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.apps_s25edge_openincognitotab);
        }

        // A URL is passed where a package name is expected, so this lookup normally yields null
        // and the fallback branch runs.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("https://www.google.com");
        // The fallback intent built here is never attached; the click below uses an action-based
        // PendingIntent instead.
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=org.chromium.chrome.browser.incognito.OPEN_PRIVATE_TAB"));
        }

        // The click fires the named incognito action through WidgetUtils, whatever launchIntent holds.
        views.setOnClickPendingIntent(R.id.openincognitotab, WidgetUtils.actionPendingIntent(
                context,
                "org.chromium.chrome.browser.incognito.OPEN_PRIVATE_TAB",
                0,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        ));
        // Request code 0 is shared by every instance, and FLAG_UPDATE_CURRENT replaces the shared
        // PendingIntent.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The log tag passed here is "OpenGrok", not a tag for this class.
        PrefsHelper.logWithId(appWidgetId, "Options changed for widget ID: ", "OpenGrok");

        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // The theme service is started only while the "WidgetPrefs" flag is unset; it is then set
        // to true.
        if (!prefs.getBoolean("OpenIncognitoTabR", false)) {
            Intent intent = WidgetUtils.createIntent(context, ThemeCheckerService.class, "class_to", "OpenIncognitoTabR");
            WidgetUtils.startWithClass(OpenIncognitoTabR.class, intent, "class_toup", context, intent);
            PrefsHelper.putBoolean(prefs, "OpenIncognitoTabR", true);
        }

        for (int appWidgetId : appWidgetIds) {
            // The options are fetched but never used.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
