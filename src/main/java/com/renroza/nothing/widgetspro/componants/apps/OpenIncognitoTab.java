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

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Widget whose tap fires a Chromium private-tab action.
 */
public class OpenIncognitoTab extends AppWidgetProvider {

    public static void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        final RemoteViews views;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean openIncognitoTab = prefs.getBoolean("OpenIncognitoTab", false);

        if (!openIncognitoTab) {
            views = new RemoteViews(context.getPackageName(), R.layout.notavail);
            final Intent intent = new Intent("android.intent.action.VIEW");
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), intent);
            views.setOnClickPendingIntent(R.id.notavail_layout, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            boolean materialYou = prefs.getBoolean("material_you", false);
            if (materialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.apps_incognito_material);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.apps_incognito);
            }
        }

        // The intent built here, including its market fallback, is never attached; the click below
        // uses an action-based PendingIntent from WidgetUtils.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("https://www.google.com");
        if (intent == null) {
            intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("market://details?id=" + "org.chromium.chrome.browser.incognito.OPEN_PRIVATE_TAB"));
        }
        // The tap sends the private-tab action string, so it needs an app that handles that
        // action.
        views.setOnClickPendingIntent(R.id.incognito, WidgetUtils.pendingActivityForAction(context, "org.chromium.chrome.browser.incognito.OPEN_PRIVATE_TAB", 0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // A one-time service-start flag in "WidgetPrefs", separate from the layout flag in default
        // preferences.
        final SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        final boolean openIncognitoTab = widgetPrefs.getBoolean("OpenIncognitoTab", false);
        // The theme service starts on the first update; the stored true suppresses it after that.
        if (!openIncognitoTab) {
            final Intent serviceIntent = WidgetUtils.serviceIntentWithExtra(context, ThemeCheckerService.class, "class_to", "OpenIncognitoTab");
            WidgetUtils.putClassAndStartService(
                    OpenIncognitoTab.class, serviceIntent, "class_toup", context, serviceIntent);
            PrefsHelper.putBooleanPref(widgetPrefs, "OpenIncognitoTab", true);
        }

        // Each instance is rendered again with the same rules.
        for (int appWidgetId : appWidgetIds) {
            final Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
