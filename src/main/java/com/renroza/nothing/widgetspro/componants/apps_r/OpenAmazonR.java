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

import java.util.HashMap;
import java.util.Locale;

/**
 * Amazon shopping widget. It picks a regional package by device locale and falls back to the store
 * page when that package is missing.
 */
public class OpenAmazonR extends AppWidgetProvider {

    /**
     * Rebuilds the layout and the shop click for one widget id.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Without the unlock flag in the default preferences, the upsell layout is shown.
        if (!defaultSharedPreferences.getBoolean("OpenAmazonR", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.no_pro);
            Intent intent = new Intent("android.intent.action.VIEW");
            WidgetUtils.appendPackageAndSetData(context, new StringBuilder("market://details?id="), intent);
            remoteViews.setOnClickPendingIntent(R.id.no_pro, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            // "material_you" selects the transparent variant.
            remoteViews = defaultSharedPreferences.getBoolean("material_you", false) ? new RemoteViews(context.getPackageName(), R.layout.openaminit_transperent) : new RemoteViews(context.getPackageName(), R.layout.openaminit_r);
        }

        // The map is rebuilt on every call. Keys must be upper-case ISO country codes to match the
        // normalised lookup.
        HashMap<String, String> countryToPackageMap = new HashMap<>();
// Add preferred country-specific packages here
        countryToPackageMap.put("IN", "in.amazon.mShop.android.shopping");
        // Countries not listed use the global package.
        countryToPackageMap.put("JP", "jp.co.amazon.android.shopping");

        // The deprecated locale field gives the primary locale. The country can be empty, which
        // falls through to the default package. For example, "in" becomes "IN" and maps to the
        // Indian package.
        String countryCode = context.getResources().getConfiguration().locale.getCountry().toUpperCase(Locale.ROOT);
        // getOrDefault requires API 24 or higher.
        String packageName = countryToPackageMap.getOrDefault(countryCode, "com.amazon.mShop.android.shopping");

// Attempt to open the Amazon app for the determined package
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

        // When the regional app is missing, the store link uses the same regional package name,
        // not the global one.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
        }

        // The shop click is also bound on the upsell layout.
        remoteViews.setOnClickPendingIntent(R.id.shop, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override // android.appwidget.AppWidgetProvider
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, android.os.Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override // android.appwidget.AppWidgetProvider
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // On the first update, notify the theme checker service once
        if (!sharedPreferences.getBoolean("OpenAmazonR", false)) {
            Intent intent = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class, "class_to", "OpenAmazonR");
            WidgetUtils.putClassExtraAndStart(OpenAmazonR.class, intent, "class_toup", context, intent);
            PrefsHelper.putBoolean(sharedPreferences, "OpenAmazonR", true);
        }
        // All ids are refreshed with the same locale-based target.
        for (int i : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(i);
            updateWidget(context, appWidgetManager, i);
        }
    }


}
