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
import android.provider.MediaStore;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Widget provider for the camera tile. It opens the still-image camera on tap.
 */
public class OpenCamera extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Check whether this widget was already handed to the theme checker
        SharedPreferences sharedPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // This is the private "WidgetPrefs" file, unlike the switch in updateWidget. It only marks
        // the one-time theme checker hand-off.
        boolean switchState = sharedPrefs.getBoolean("OpenCamera", false); // Default is OFF

        // On the first update, hand this widget class to the theme checker service
        if (!switchState) {
            Intent widgetUpdate = new Intent(context, ThemeCheckerService.class);
            widgetUpdate.putExtra("class_to", "OpenCamera");
            // This runs once; saving the flag right after stops repeats.
            WidgetUtils.startWithClassExtra(OpenCamera.class, widgetUpdate, "class_toup", context, widgetUpdate);
            PrefsHelper.saveBoolean(sharedPrefs, "OpenCamera", true);
        }

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }


        /**
         * Rebuilds the whole view. The camera click is attached even in the off state, onto
         * R.id.camera_icon.
         */
        public static void updateWidget (Context context, AppWidgetManager appWidgetManager,int appWidgetId){
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            // Get the RemoteViews
            RemoteViews views;

            // Read the switch state from SharedPreferences

            boolean switchState = sharedPreferences.getBoolean("OpenCamera", false);

            // With the switch off or missing, the store prompt layout is shown.
            if (!switchState) {
                // Initially, set a default layout if the switch is off
                views = new RemoteViews(context.getPackageName(), R.layout.off_switch_widget);

                // Create an Intent to open the Play Store page of the app
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                // Request code 0 is shared with the camera PendingIntent below. They stay distinct
                // only because their actions differ.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.storeIcon, pendingIntent);
            } else {

                // Check the "material_you" preference to select the layout
                boolean enableTransparency = sharedPreferences.getBoolean("material_you", false);

                // Load the corresponding layout based on the preference
                if (enableTransparency) {
                    // Use the Material You layout
                    views = new RemoteViews(context.getPackageName(), R.layout.nothing_camera_widget_material_box);
                } else {
                    // Use the regular layout
                    views = new RemoteViews(context.getPackageName(), R.layout.nothing_camera_widget_box);
                }
            }

            // Camera Intent
            Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            // The launch happens from outside any activity, so NEW_TASK is needed. If no camera
            // app handles the action, the tap does nothing.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // UPDATE_CURRENT with request code 0 means all camera widgets share one PendingIntent.
            PendingIntent cameraIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.camera_icon, cameraIntent);
            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

        @Override
        public void onAppWidgetOptionsChanged (Context context, AppWidgetManager appWidgetManager,int appWidgetId, Bundle newOptions){
            super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
            // Size changes only rebuild; the layout is not resized.
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
