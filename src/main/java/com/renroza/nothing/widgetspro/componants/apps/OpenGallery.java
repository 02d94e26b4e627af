package com.renroza.nothing.widgetspro.componants.apps;

import helpers.PrefsHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.GalleryIntentHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Widget whose tap target is wired up by GalleryIntentHelper, not by a launch intent.
 */
public class OpenGallery extends AppWidgetProvider {

    public static void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        final RemoteViews views;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean openGallery = prefs.getBoolean("OpenGallery", false);

        // When the feature flag is off, only the store redirect is wired, and the gallery button
        // gets no click handler.
        if (!openGallery) {
            views = new RemoteViews(context.getPackageName(), R.layout.notavail);
            final Intent intent = new Intent("android.intent.action.VIEW");
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), intent);
            views.setOnClickPendingIntent(R.id.notavail_layout, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            boolean materialYou = prefs.getBoolean("material_you", false);
            if (materialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.apps_gallery_material);
                // Both themed layouts must contain R.id.app_button, because the helper attaches
                // its intent to that id.
                GalleryIntentHelper.setupGalleryIntent(context, views, R.id.app_button);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.apps_gallery);
                GalleryIntentHelper.setupGalleryIntent(context, views, R.id.app_button);
            }
        }
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // This flag lives in "WidgetPrefs" and only records that the theme service was started
        // once; the layout choice reads default preferences.
        final SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        final boolean openGallery = widgetPrefs.getBoolean("OpenGallery", false);
        // The service starts on the first onUpdate; setting the flag afterwards stops it starting
        // again.
        if (!openGallery) {
            final Intent serviceIntent = WidgetUtils.serviceIntentWithExtra(context, ThemeCheckerService.class, "class_to", "OpenGallery");
            WidgetUtils.putClassAndStartService(
                    OpenGallery.class, serviceIntent, "class_toup", context, serviceIntent);
            PrefsHelper.putBooleanPref(widgetPrefs, "OpenGallery", true);
        }

        // Every id gets the same render, since updateWidget does not use the options bundle.
        for (int appWidgetId : appWidgetIds) {
            final Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
