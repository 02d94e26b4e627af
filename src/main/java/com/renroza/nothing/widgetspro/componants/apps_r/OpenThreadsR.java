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

/**
 * Home-screen widget that opens one fixed app, or its store listing when that app is not
 * installed.
 */
public class OpenThreadsR extends AppWidgetProvider {
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Calling super first keeps the base provider's handling; the views are then rebuilt so a
        // resize redraws with the current layout choice.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateThreadsWidget(context, appWidgetManager, appWidgetId);
    }

    /**
     * Runs for every instance of this provider; the service start is guarded so it happens once
     * per install, not once per update.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // This flag lives in the "WidgetPrefs" file, separate from the default preferences read
        // during rendering, even though both use the same key name.
        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        if (!sharedPreferences.getBoolean("OpenThreadsR", false)) {
            Intent serviceIntent = WidgetUtils.buildServiceIntent(context, ThemeCheckerService.class, "class_to", "OpenThreadsR");
            WidgetUtils.startComponent(OpenThreadsR.class, serviceIntent, "class_toup", context, serviceIntent);
            // Set only after the start call returns, so a throw from startComponent leaves the
            // flag false and the next update tries again.
            PrefsHelper.saveBoolean(sharedPreferences, "OpenThreadsR", true);
        }
        // Each id is rendered on its own; an empty array renders nothing but can still trigger the
        // one-time service start above.
        for (int i : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(i);
            updateThreadsWidget(context, appWidgetManager, i);
        }
    }

    /**
     * Builds and pushes the full view tree for one widget id. Preferences are re-read on every
     * call, so toggles take effect on the next update.
     */
    public static void updateThreadsWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A false or missing key shows the download card instead of the app layout; the key
        // defaults to false.
        if (!defaultSharedPreferences.getBoolean("OpenThreadsR", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.download_layout);
            Intent intent = new Intent("android.intent.action.VIEW");
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), intent);
            // Immutability is required for PendingIntents on newer platform versions.
            remoteViews.setOnClickPendingIntent(R.id.cardView, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else if (defaultSharedPreferences.getBoolean("material_you", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.openthreadsr_material_you);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.openthreadsr);
        }
        // Returns null when the package is absent or has no launcher activity, which is why the
        // store fallback follows.
        Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage("com.instagram.barcelona");
        if (launchIntentForPackage == null) {
            launchIntentForPackage = new Intent("android.intent.action.VIEW");
            launchIntentForPackage.setData(Uri.parse("market://details?id=com.instagram.barcelona"));
        }
        // This click target is bound in all three layouts, including the download card.
        remoteViews.setOnClickPendingIntent(R.id.threads_icon, PendingIntent.getActivity(context, 0, launchIntentForPackage, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Replaces the widget's whole view set, so every click binding must be made before this
        // call.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
}
