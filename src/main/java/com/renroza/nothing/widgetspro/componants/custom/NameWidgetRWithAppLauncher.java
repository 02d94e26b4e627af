package com.renroza.nothing.widgetspro.componants.custom;

import helpers.PrefsHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.PersonalizeNameWithAppActivityR;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Home-screen widget that shows a saved name as a rendered bitmap and, when tapped, opens a chosen
 * app or the personalisation screen. Per-widget data lives in "NameWidgetRWithAppPrefs" under keys
 * suffixed with the widget ID.
 */
public class NameWidgetRWithAppLauncher extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The "WidgetPrefs" flag is keyed by the simple class name, so renaming the class makes
        // the service hand-off run again once.
        SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean isEnabled = widgetPrefs.getBoolean(NameWidgetRWithAppLauncher.class.getSimpleName(), false);
        if (!isEnabled) {
            // First update: hand this widget class to ThemeCheckerService, then remember it
            Intent intentToEnableThemeCheckerService = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class, "class_to", NameWidgetRWithAppLauncher.class.getSimpleName());
            Class<NameWidgetRWithAppLauncher> widgetClass = NameWidgetRWithAppLauncher.class;
            String action = "class_toup";

            WidgetUtils.putClassExtraAndStart(widgetClass, intentToEnableThemeCheckerService, action, context, intentToEnableThemeCheckerService);

            // The flag is written after the service start, so every update before it is set
            // repeats the hand-off.
            PrefsHelper.putBoolean(widgetPrefs, NameWidgetRWithAppLauncher.class.getSimpleName(), true);
        }
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateRWithAppWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            // Broadcasts without a widget ID are ignored here; the base class has already routed
            // the normal update path to onUpdate.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateRWithAppWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        PrefsHelper.logWidgetId(appWidgetId, "Options changed for widget ID: ", "NameWidgetRWithAppLauncher");
        updateRWithAppWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Mode 0 equals MODE_PRIVATE. These key prefixes must match the ones built in
        // updateRWithAppWidget, or deleted widgets leave stale entries.
        SharedPreferences prefs = context.getSharedPreferences("NameWidgetRWithAppPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (int appWidgetId : appWidgetIds) {
            editor.remove("nametext_r_" + appWidgetId);
            editor.remove("apppackage_r_" + appWidgetId);
        }
        editor.apply();
        super.onDeleted(context, appWidgetIds);
    }
    /**
     * Rebuilds the whole widget. Without the unlock flag the trial layout is shown instead, yet
     * the name bitmap and click target are still set on it, so the trial layout must contain the
     * same view IDs.
     */
    public static void updateRWithAppWidget(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle options) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NameWidgetRWithAppPrefs", Context.MODE_PRIVATE);
        String nameTextKey = WidgetUtils.buildKey(widgetId, "nametext_r_");
        String appPackageKey = WidgetUtils.buildKey(widgetId, "apppackage_r_");
        String savedText = sharedPreferences.getString(nameTextKey, "Your Name");
        // An empty package means no app has been chosen yet; a tap then opens the personalisation
        // screen.
        String selectedAppPackage = sharedPreferences.getString(appPackageKey, "");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isUsed = prefs.getBoolean("NameWidgetRWithAppLauncher", false);

        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;

        if (!isUsed) {
            views = new RemoteViews(context.getPackageName(), R.layout.trial_version);

            // Trial layout: the button opens the store page
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), intent);
            // Request code 0 is shared by every widget of this class, which is harmless because
            // the store intent is identical for all of them.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.iapButton, pendingIntent);
        } else {
            boolean isMaterialYou = prefs.getBoolean("material_you", false);
            if (isMaterialYou) {
                // Use Material You layout
                views = new RemoteViews(context.getPackageName(), R.layout.square_monochrome_widget2_background2);
            } else {
                // Use default background layout
                views = new RemoteViews(context.getPackageName(), R.layout.square_monochrome_widget2_background);
            }
        }

        // Null options skip sizing and the name bitmap entirely, leaving only the layout defaults
        // and the click handler.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            // Caps the image height at 72 dp, which also bounds the text size below to 14.4.
            if(maxHeight>72){
                maxHeight=72;
            }
            int sideLength;

          // Short widgets take their side from the width, capped by the preference (default 200).
          // For example, minWidth 250 and minHeight 110 give 200, so each margin is 14 dp.
          if (minHeight < minHeightThreshold) {
                sideLength = Math.min(minWidth, maxWidthForScaling);
            } else {
                sideLength = Math.min(minWidth, minHeight);
            }
          Log.d("NameWidgetRWithAppLauncher", minWidth+" "+minHeight);
          views.setViewLayoutHeight(R.id.widgetImage, maxHeight, TypedValue.COMPLEX_UNIT_DIP);

            float marginSize = sideLength * 0.07f;
            views.setViewLayoutMargin(R.id.background, RemoteViews.MARGIN_START, marginSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.background, RemoteViews.MARGIN_END, marginSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.background, RemoteViews.MARGIN_TOP, marginSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.background, RemoteViews.MARGIN_BOTTOM, marginSize, TypedValue.COMPLEX_UNIT_DIP);

            // Text size follows the capped widget height
            float baseTextSize = maxHeight * 0.2f;

            // Text size is maxHeight × 0.2, so a 72 dp cap gives 14.4.
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, savedText, baseTextSize, 4, 3,false);
            views.setImageViewBitmap(R.id.name_image, textBitmap);
        }

        Intent launchIntent;
        if (!selectedAppPackage.isEmpty()) {
            PackageManager packageManager = context.getPackageManager();
            // Returns null when the package is uninstalled or has no launcher activity; the
            // fallback keeps the tap working.
            launchIntent = packageManager.getLaunchIntentForPackage(selectedAppPackage);
            if (launchIntent == null) {
                launchIntent = intents.WidgetIntents.createActivityIntent(context, PersonalizeNameWithAppActivityR.class, "appWidgetId", widgetId);
            }
        } else {
            launchIntent = intents.WidgetIntents.createActivityIntent(context, PersonalizeNameWithAppActivityR.class, "appWidgetId", widgetId);
        }

        views.setOnClickPendingIntent(
                R.id.widgetImage,
                PendingIntent.getActivity(context, widgetId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
        );

        appWidgetManager.updateAppWidget(widgetId, views);
    }

}
