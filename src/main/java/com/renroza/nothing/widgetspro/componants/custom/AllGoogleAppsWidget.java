package com.renroza.nothing.widgetspro.componants.custom;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.AppLauncherActivity;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Implementation of App Widget functionality.
 */
public class AllGoogleAppsWidget extends AppWidgetProvider {

    /**
     * Builds the Google-apps widget for one id; the flow matches the AI widget: preference flags,
     * size scaling, then a chain of click bindings.
     */
    public static void buildGoogleAppsViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Seuil pour déterminer le facteur de conversion selon la hauteur
        int widgetMinHeightThreshold = sharedPrefs.getInt("widget_min_height_threshold", 145);
        int widgetMaxWidthForScaling = sharedPrefs.getInt("widget_max_width_for_scaling", 200);

        boolean allGoogleAppsWidget = sharedPrefs.getBoolean("AllGoogleAppsWidget", false);
        boolean materialYou = sharedPrefs.getBoolean("material_you", false);

        RemoteViews views;
        // The layout reuses ids named after social apps; tic_toc through telegram carry the Google
        // apps bound below.
        if (allGoogleAppsWidget) {
            if (materialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.all_google_apps_widget_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.all_google_apps_widget);
            }

            // Get options from the provided Bundle, if available
            if (newOptions != null) {

                // Extract the minimum and maximum dimensions from the Bundle
                int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                // Calculate the size of the widget in dp
                float sizePixels;
                // Short widgets cap the square at widgetMaxWidthForScaling, and taller ones take
                // the smaller side. E.g. 100x140 with threshold 145 gives min(100, 200) = 100.
                if (minHeight < widgetMinHeightThreshold) {
                    sizePixels = Math.min(minWidth, widgetMaxWidthForScaling);
                } else {
                    sizePixels = Math.min(minWidth, minHeight);
                }

                // Adjust the size of the widget's main layout
                views.setViewLayoutHeight(R.id.test_patan, sizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.test_patan, sizePixels, TypedValue.COMPLEX_UNIT_DIP);

                // Adjust the size of the ImageView elements
                float iconSizePixels = sizePixels * 0.23f; // 23% of the widget size
                // Icons are 23% of the square: 200 dp gives 46 dp.
                views.setViewLayoutWidth(R.id.tic_toc, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.tic_toc, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.instagram, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.instagram, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutWidth(R.id.x, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.x, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.playstore, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.playstore, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutWidth(R.id.facebook, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.facebook, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.whatsapp, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.whatsapp, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutWidth(R.id.telegram, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.telegram, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);

                // Adjust the margins of the ImageView elements
                float marginTopPixels1 = sizePixels * 0.07f; // 7% of the widget size
                // 7% of 200 dp is 14 dp.
                views.setViewLayoutMargin(R.id.instagram, RemoteViews.MARGIN_TOP, marginTopPixels1, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.x, RemoteViews.MARGIN_BOTTOM, marginTopPixels1, TypedValue.COMPLEX_UNIT_DIP);


                float marginTopPixels2 = sizePixels * 0.33f; // 33% of the widget size
                // 33% of 200 dp is 66 dp.
                views.setViewLayoutMargin(R.id.playstore, RemoteViews.MARGIN_BOTTOM, marginTopPixels2, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.facebook, RemoteViews.MARGIN_TOP, marginTopPixels2, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.whatsapp, RemoteViews.MARGIN_BOTTOM, marginTopPixels2, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.telegram, RemoteViews.MARGIN_TOP, marginTopPixels2, TypedValue.COMPLEX_UNIT_DIP);

                float marginStartPixels = sizePixels * 0.12f; // 12% of the widget size
                // 12% of 200 dp is 24 dp.
                views.setViewLayoutMargin(R.id.playstore, RemoteViews.MARGIN_END, marginStartPixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.facebook, RemoteViews.MARGIN_END, marginStartPixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.whatsapp, RemoteViews.MARGIN_START, marginStartPixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.telegram, RemoteViews.MARGIN_START, marginStartPixels, TypedValue.COMPLEX_UNIT_DIP);

            }

            // ============ App Shortcut =============//

            String chromePackageName = "com.android.chrome";

            // Passed as an extra so AppLauncherActivity has a store URL for the "app_package" it
            // is given.
            String PLAY_STORE_APP_URI = "market://details?id=com.android.chrome";
            Intent chromeLauncherIntent = WidgetUtils.createIntentWithExtra(context, AppLauncherActivity.class, "app_package", chromePackageName);
            chromeLauncherIntent.putExtra("play_store_url", PLAY_STORE_APP_URI);
            // Request code 2 keeps this apart from the voice intent (1) and the app intents (0).
            PendingIntent chromePendingIntent = PendingIntent.getActivity(
                    context,
                    2,
                    chromeLauncherIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );


            // ==================================================================== //

            // Binds the shortcut's click and creates the voice command fallback intent
            Intent voiceCommandIntent = WidgetUtils.bindClickAndCreateIntent(views, R.id.instagram, chromePendingIntent, Intent.ACTION_VOICE_COMMAND, Intent.FLAG_ACTIVITY_NEW_TASK);

            // The Google hands-free voice search wins when it resolves; otherwise the voice
            // command intent from bindClickAndCreateIntent is used.
            Intent searchassistIntent = WidgetUtils.createPackageIntent("android.intent.action.VOICE_SEARCH_HANDS_FREE", "com.google.android.googlequicksearchbox");

            PackageManager packageManager = context.getPackageManager();

            ResolveInfo resolvedActivity = packageManager.resolveActivity(searchassistIntent, 0);

            Intent finalIntent = null;
            if (resolvedActivity != null) {
                finalIntent = searchassistIntent;
            }else {
                finalIntent = voiceCommandIntent;
            }

            // Create a pending intent for the selected app
            PendingIntent appPendingIntent = PendingIntent.getActivity(context, 1, finalIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            // ============ Photos =============//
            String photosPackage = "com.google.android.apps.photos";

            // Binds the previous icon's click and returns the launch intent of the next app
            Intent photosIntent = WidgetUtils.bindClickAndGetLaunchIntent(views, R.id.tic_toc, appPendingIntent, context, photosPackage);

            if (photosIntent == null) {
                photosIntent = new Intent(Intent.ACTION_VIEW);
                photosIntent.setData(Uri.parse("market://details?id=" + photosPackage));
            }

            PendingIntent photosPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    photosIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );

            // ============ Play Store =============//
            String playStorePackage = "com.android.vending"; // Play Store

            // R.id.x gets Photos; the Play Store intent is built now and lands on R.id.playstore
            // next.
            Intent playStoreIntent = WidgetUtils.bindClickAndGetLaunchIntent(views, R.id.x, photosPendingIntent, context, playStorePackage);

            if (playStoreIntent == null) {
                playStoreIntent = new Intent(Intent.ACTION_VIEW);
                playStoreIntent.setData(Uri.parse("market://details?id=" + playStorePackage));
            }

            PendingIntent playStorePendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    playStoreIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );


            // ============ Gmail =============//
            String gmailPackage = "com.google.android.gm"; // Gmail

            Intent gmailIntent = WidgetUtils.bindClickAndGetLaunchIntent(views, R.id.playstore, playStorePendingIntent, context, gmailPackage);

            if (gmailIntent == null) {
                gmailIntent = new Intent(Intent.ACTION_VIEW);
                gmailIntent.setData(Uri.parse("market://details?id=" + gmailPackage));
            }

            PendingIntent gmailPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    gmailIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );

            // ============ Google Drive =============//
            String drivePackage = "com.google.android.apps.docs"; // Drive

            Intent driveIntent = WidgetUtils.bindClickAndGetLaunchIntent(views, R.id.facebook, gmailPendingIntent, context, drivePackage);

            if (driveIntent == null) {
                driveIntent = new Intent(Intent.ACTION_VIEW);
                driveIntent.setData(Uri.parse("market://details?id=" + drivePackage));
            }

            PendingIntent drivePendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    driveIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );

            // ============ YouTube =============//
            String youtubePackage = "com.google.android.youtube";

            Intent youtubeIntent = WidgetUtils.bindClickAndGetLaunchIntent(views, R.id.whatsapp, drivePendingIntent, context, youtubePackage);

            if (youtubeIntent == null) {
                youtubeIntent = new Intent(Intent.ACTION_VIEW);
                youtubeIntent.setData(Uri.parse("market://details?id=" + youtubePackage));
            }

            PendingIntent youtubePendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    youtubeIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );

            // The last link in the chain is bound directly, because no next app is left.
            views.setOnClickPendingIntent(R.id.telegram, youtubePendingIntent);

        } else {
            // Placeholder shown while "AllGoogleAppsWidget" is off; defaults to off.
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.appendPackageAndSetData(context, new StringBuilder("market://details?id="), storeIntent);

            PendingIntent storePendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    storeIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );

            views.setOnClickPendingIntent(R.id.unlicensedLayout, storePendingIntent);
        }
        // Instruct the widget manager to update the widget with the new views
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * A resize rebuilds the views so the scaling follows the new bounds.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager,
                                          int appWidgetId,
                                          Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context,
                appWidgetManager,
                appWidgetId,
                newOptions);

        // Build the RemoteViews object with the updated options
        buildGoogleAppsViews(context,
                appWidgetManager,
                appWidgetId,
                newOptions);
    }
    @Override
    public final void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }
    @Override
    public final void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }
    /**
     * Starts ThemeCheckerService if needed, then rebuilds every id with its stored options.
     */
    @Override
    public final void onUpdate(Context context,
                         AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(
                context,
                AllGoogleAppsWidget.class,
                ThemeCheckerService.class
        );

        // For each widget in appWidgetIds, get the options and build the views
        for (int appWidgetId : appWidgetIds) {
            // Get the options of the current widget
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

            // Build the views
            buildGoogleAppsViews(context,
                    appWidgetManager,
                    appWidgetId,
                    options);
        }
    }
}
