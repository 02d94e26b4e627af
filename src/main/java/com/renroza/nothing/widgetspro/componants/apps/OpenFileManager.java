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
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Widget that opens a system picker for any openable file.
 */
public class OpenFileManager extends AppWidgetProvider {

    public static void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        final RemoteViews views;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean openFileManager = prefs.getBoolean("OpenFileManager", false);

        if (!openFileManager) {
            views = new RemoteViews(context.getPackageName(), R.layout.notavail);
            final Intent intent = new Intent("android.intent.action.VIEW");
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), intent);
            views.setOnClickPendingIntent(R.id.notavail_layout, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            boolean materialYou = prefs.getBoolean("material_you", false);
            if (materialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.apps_file_material);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.apps_file);
            }
        }

        // GET_CONTENT with CATEGORY_OPENABLE asks for content that can be opened as a stream, not
        // a folder browser.
        final Intent filesIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // only content that can be opened
        filesIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // any file type
        filesIntent.setType("*/*");
        // The tap starts the activity from outside an activity, so it is put in a new task.
        filesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means every instance shares one PendingIntent,
        // and the newest extras replace older ones.
        views.setOnClickPendingIntent(R.id.file_manager, PendingIntent.getActivity(context, 0, filesIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // The flag in "WidgetPrefs" records that the theme service was started, apart from the
        // "OpenFileManager" flag in default preferences that picks the layout.
        final SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        final boolean openFileManager = widgetPrefs.getBoolean("OpenFileManager", false);
        if (!openFileManager) {
            final Intent serviceIntent = WidgetUtils.serviceIntentWithExtra(context, ThemeCheckerService.class, "class_to", "OpenFileManager");
            WidgetUtils.putClassAndStartService(
                    OpenFileManager.class, serviceIntent, "class_toup", context, serviceIntent);
            PrefsHelper.putBooleanPref(widgetPrefs, "OpenFileManager", true);
        }

        // Each id is drawn again with the same rules; the options bundle read here does not affect
        // the layout.
        for (int appWidgetId : appWidgetIds) {
            final Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
