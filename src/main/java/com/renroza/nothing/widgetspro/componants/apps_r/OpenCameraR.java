package com.renroza.nothing.widgetspro.componants.apps_r;

import helpers.PrefsHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * App widget provider for a shortcut that opens the still-image camera.
 */
public class OpenCameraR extends AppWidgetProvider {

    /**
     * Builds the widget view and always attaches the camera click, even on the update prompt
     * layout.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Gate flag read from the default preferences. While it is false, the update prompt is
        // shown.
        if (!prefs.getBoolean("OpenCameraR", false)) {
            // Initialize RemoteViews with the update_needed layout
            views = new RemoteViews(context.getPackageName(), R.layout.update_needed);

            // Create the necessary pending intent to open the update page
            Intent updateIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageDetailsUri(context, new StringBuilder("market://details?id="), updateIntent);
            PendingIntent updatePendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    updateIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.update, updatePendingIntent);

        } else {
            if (prefs.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.open_camera_r_m3_widget);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.open_camera_r_widget);
            }
        }

        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        // A PendingIntent fired from a widget starts outside any activity task, so it needs a new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 is shared with the update intent. They stay separate PendingIntents
        // because their actions differ.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
                | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.camera, pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // This flag is stored in the "WidgetPrefs" file, which is a different store from the
        // default preferences that updateWidget reads.
        SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        // The theme service is started only the first time, and the flag is then set so later
        // updates skip it.
        if (!widgetPrefs.getBoolean("OpenCameraR", false)) {
            // Create an Intent for the Service
            Intent serviceIntent = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class,
                    "class_to", "OpenCameraR");
            //Call the Service
            WidgetUtils.startServiceWithClass(OpenCameraR.class, serviceIntent, "class_toup",
                    context, serviceIntent);
            // Update the preference
            PrefsHelper.saveBoolean(widgetPrefs, "OpenCameraR", true);
        }

        // Every widget ID gets a full redraw. The options bundle is fetched but not passed on.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The layout does not depend on size, so a resize just redraws the same view.
        updateWidget(context, appWidgetManager, appWidgetId);
    }
}
