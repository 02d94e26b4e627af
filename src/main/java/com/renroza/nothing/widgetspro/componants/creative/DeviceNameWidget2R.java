package com.renroza.nothing.widgetspro.componants.creative;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * App widget provider that renders the device's manufacturer and model as a text bitmap sized from
 * the widget's current height.
 */
public class DeviceNameWidget2R extends AppWidgetProvider {

    /**
     * Builds and pushes the RemoteViews for one widget. With null options the layout is still
     * chosen and the click is still wired, but no text or height is set.
     */
    public static void updateDeviceNameWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // This flag is read from the default preferences, while onUpdate writes it to the
        // "WidgetPrefs" file, so the two reads can disagree.
        boolean isVersionCorrect = prefs.getBoolean("DeviceNameWidget2R", false);
        boolean isMaterialYou = prefs.getBoolean("material_you", false);
        @SuppressLint("RemoteViewLayout") RemoteViews views = null;;
        // When the flag is false the layout is material_you_for_2, and its unlicensedLayout opens
        // this app's store page.
        if (!isVersionCorrect){
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            String url = "market://details?id=" + context.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Request code 0 together with FLAG_UPDATE_CURRENT means every widget shares one
            // PendingIntent slot for this store intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        }else {
            if (isMaterialYou){
                views = new RemoteViews(context.getPackageName(), R.layout.free_storage_widget_r_you);
            }else{
                views = new RemoteViews(context.getPackageName(), R.layout.free_storage_widget_r);
            }
        }

        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            int maxAllowedHeight = prefs.getInt("pref_oval_max_height", 72); // Get max size from preferences
            // The height is capped by the preference, which defaults to 72. For example, with
            // maxHeight 110 and no preference set, chosenHeight is 72.
            int chosenHeight = Math.min(maxHeight, maxAllowedHeight); // Use the smaller value

            Log.d("Check value", String.valueOf(maxAllowedHeight));
            Log.d("StorageWidget", "Width: "+ minWidth + " Height: " + minHeight);

            float scaleFactor = 0.1f; // Base scaling factor
            // This value is never used after it is computed. With minWidth 200 it would be 200 *
            // 0.4371 * 0.1, or about 8.
            int deviceWidth = (int) ((float) (minWidth * 43.71 / 100) * scaleFactor);
            deviceWidth = Math.max(1, deviceWidth); // Ensure non-zero size
            String deviceName;

            // Manufacturer prefix to ensure proper naming
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;

            // Ensure the manufacturer name is correctly capitalized
            manufacturer = manufacturer.substring(0, 1).toUpperCase() + manufacturer.substring(1);

            // If the model starts with the manufacturer, avoid repeating it
            if (model.startsWith(manufacturer)) {
                deviceName = model; // Only use the model
            } else {
                deviceName = manufacturer + " " + model; // Include manufacturer
            }

// Truncate the device name if it exceeds 13 characters
            if (deviceName.length() > 13) {
                // The name keeps 13 characters and gains "..", so the visible string is at most 15
                // characters long.
                deviceName = deviceName.substring(0, 13) + "..";
            }

            // Adjust text size dynamically
            float textScaleFactor = 0.24f; // Base text scaling factor
            // With a chosenHeight of 72 the text size is about 17.3.
            float textSize = chosenHeight * textScaleFactor; // Text size from chosen height

            // Set the device name as a bitmap
            Bitmap deviceNameBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    deviceName,
                    textSize, // Adjusted size
                    4,
                    3,
                    false
            );

            views.setImageViewBitmap(R.id.storage_text, deviceNameBitmap);

            // Set the widget height
            views.setViewLayoutHeight(R.id.widget_layout, (float) chosenHeight, TypedValue.COMPLEX_UNIT_DIP);


        }

        Intent settingsIntent = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every widget shares request code 0 here as well, so all of them open the same
        // device-info settings screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, settingsIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Resizes pass fresh size options, which make the text and height recompute.
        updateDeviceNameWidget(context, appWidgetManager, appWidgetId, newOptions); // Update on resize
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // This reads the "WidgetPrefs" file, which is a different store from the one
        // updateDeviceNameWidget checks.
        SharedPreferences preferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean isVersionCorrect = preferences.getBoolean("DeviceNameWidget2R", false);

        // The hand-off to ThemeCheckerService runs only until the flag is written, so it happens
        // on the first update only.
        if (!isVersionCorrect) {
            // Hand this widget's class to ThemeCheckerService
            Intent versionCheckIntent = new Intent(context, ThemeCheckerService.class);
            versionCheckIntent.putExtra("class_to", "DeviceNameWidget2R");
            WidgetUtils.startWithClassExtra(DeviceNameWidget2R.class, versionCheckIntent, "class_toup", context, versionCheckIntent);
            // The flag is written after the service is started. If starting the service throws,
            // the flag stays false.
            WidgetPrefs.putBoolean(preferences, "DeviceNameWidget2R", true);
        }

        // Update all widgets on this provider
        for (int appWidgetId : appWidgetIds) {
            // Passing the stored options lets the first render size itself without waiting for a
            // resize event.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateDeviceNameWidget(context, appWidgetManager, appWidgetId, options); // Update the widget
        }
    }

}
