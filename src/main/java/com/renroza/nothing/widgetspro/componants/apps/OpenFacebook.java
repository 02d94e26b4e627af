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
 * Home-screen widget whose tap opens the Facebook app when it is installed and its store page when
 * it is not.
 */
public class OpenFacebook extends AppWidgetProvider {

    public static void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        final RemoteViews views;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean openFacebook = prefs.getBoolean("OpenFacebook", false);

        if (!openFacebook) {
            views = new RemoteViews(context.getPackageName(), R.layout.notavail);
            final Intent intent = new Intent("android.intent.action.VIEW");
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), intent);
            views.setOnClickPendingIntent(R.id.notavail_layout, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            boolean materialYou = prefs.getBoolean("material_you", false);
            if (materialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.apps_card_material);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.apps_card);
            }
        }

        // A null launch intent means the package is not installed or has no launcher activity, so
        // the tap falls back to the store listing.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
        if (intent == null) {
            intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("market://details?id=" + "com.facebook.katana"));
        }
        // This runs in both branches, so the notavail layout also gets a click for this id; it
        // only takes effect if that layout holds such a view.
        views.setOnClickPendingIntent(R.id.facebook, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // This reads "WidgetPrefs", not the default preferences that updateWidget checks, so the
        // two "OpenFacebook" flags are separate values.
        final SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        final boolean openFacebook = widgetPrefs.getBoolean("OpenFacebook", false);
        // The theme service is started only on the first update; once the flag is stored as true,
        // later updates skip it.
        if (!openFacebook) {
            final Intent serviceIntent = WidgetUtils.serviceIntentWithExtra(context, ThemeCheckerService.class, "class_to", "OpenFacebook");
            WidgetUtils.putClassAndStartService(
                    OpenFacebook.class, serviceIntent, "class_toup", context, serviceIntent);
            PrefsHelper.putBooleanPref(widgetPrefs, "OpenFacebook", true);
        }

        // An empty id array just skips rendering.
        for (int appWidgetId : appWidgetIds) {
            final Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
