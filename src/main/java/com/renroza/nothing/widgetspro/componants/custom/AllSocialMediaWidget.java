package com.renroza.nothing.widgetspro.componants.custom;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Implementation of App Widget functionality.
 */
public class AllSocialMediaWidget extends AppWidgetProvider {

    /**
     * Builds the social-media widget for one id, following the same chain pattern as the other two
     * widgets.
     */
    public static void buildSocialMediaViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Seuil pour déterminer le facteur de conversion selon la hauteur
        int widgetMinHeightThreshold = sharedPrefs.getInt("widget_min_height_threshold", 145);
        int widgetMaxWidthForScaling = sharedPrefs.getInt("widget_max_width_for_scaling", 200);

        boolean allSocialMediaWidget = sharedPrefs.getBoolean("AllSocialMediaWidget", false);
        boolean materialYou = sharedPrefs.getBoolean("material_you", false);

        RemoteViews views;
        // The "AllSocialMediaWidget" flag defaults to false, which shows the placeholder layout.
        if (allSocialMediaWidget) {
            if (materialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.all_social_media_widget_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.all_social_media_widget);
            }

            // Get options from the provided Bundle, if available
            if (newOptions != null) {

                // Extract the minimum and maximum dimensions from the Bundle
                int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                // Calculate the size of the widget in dp
                float sizePixels;
                // E.g. 300x120 under threshold 145 gives min(300, 200) = 200; 160x220 gives 160.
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
                // Icons are 23% of the square: 160 dp gives 36.8 dp.
                views.setViewLayoutWidth(R.id.tic_toc, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.tic_toc, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.instagram, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.instagram, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutWidth(R.id.x, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.x, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.snapchat, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.snapchat, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutWidth(R.id.facebook, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.facebook, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.whatsapp, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.whatsapp, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutWidth(R.id.telegram, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.telegram, iconSizePixels, TypedValue.COMPLEX_UNIT_DIP);

                // Adjust the margins of the ImageView elements
                float marginTopPixels1 = sizePixels * 0.07f; // 7% of the widget size
                // 7% of 160 dp is 11.2 dp.
                views.setViewLayoutMargin(R.id.instagram, RemoteViews.MARGIN_TOP, marginTopPixels1, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.x, RemoteViews.MARGIN_BOTTOM, marginTopPixels1, TypedValue.COMPLEX_UNIT_DIP);


                float marginTopPixels2 = sizePixels * 0.33f; // 33% of the widget size
                // 33% of 160 dp is 52.8 dp.
                views.setViewLayoutMargin(R.id.snapchat, RemoteViews.MARGIN_BOTTOM, marginTopPixels2, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.facebook, RemoteViews.MARGIN_TOP, marginTopPixels2, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.whatsapp, RemoteViews.MARGIN_BOTTOM, marginTopPixels2, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.telegram, RemoteViews.MARGIN_TOP, marginTopPixels2, TypedValue.COMPLEX_UNIT_DIP);

                float marginStartPixels = sizePixels * 0.12f; // 12% of the widget size
                // 12% of 160 dp is 19.2 dp.
                views.setViewLayoutMargin(R.id.snapchat, RemoteViews.MARGIN_END, marginStartPixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.facebook, RemoteViews.MARGIN_END, marginStartPixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.whatsapp, RemoteViews.MARGIN_START, marginStartPixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.telegram, RemoteViews.MARGIN_START, marginStartPixels, TypedValue.COMPLEX_UNIT_DIP);

            }


            // ============ TicToc =============//
            String tiktokPackage = sharedPrefs.getString("selected_tiktok_app", "com.ss.android.ugc.trill");

            // The TikTok package comes from the "selected_tiktok_app" preference, and an unknown
            // package falls back to its store page.
            Intent tiktokIntent = context.getPackageManager().getLaunchIntentForPackage(tiktokPackage);
            if (tiktokIntent == null) {
                tiktokIntent = new Intent(Intent.ACTION_VIEW);
                tiktokIntent.setData(Uri.parse("market://details?id=" + tiktokPackage));
            }

            // All PendingIntents in this chain use request code 0 with FLAG_UPDATE_CURRENT, and
            // each is bound before the next is made.
            PendingIntent tiktokPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    tiktokIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );

            // ============ Instagram =============//
            String instagramPackage = "com.instagram.android";

            // Binds the previous icon's click and returns the launch intent of the next app
            Intent instagramIntent = WidgetUtils.bindClickAndGetLaunchIntent(views, R.id.tic_toc, tiktokPendingIntent, context, instagramPackage);

            if (instagramIntent == null) {
                instagramIntent = new Intent(Intent.ACTION_VIEW);
                instagramIntent.setData(Uri.parse("market://details?id=" + instagramPackage));
            }

            PendingIntent instagramPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    instagramIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );

            // ============ Twitter =============//
            String twitterPackage = "com.twitter.android";

            // R.id.instagram receives Instagram's PendingIntent here, one step behind the package
            // being resolved.
            Intent twitterIntent = WidgetUtils.bindClickAndGetLaunchIntent(views, R.id.instagram, instagramPendingIntent, context, twitterPackage);

            if (twitterIntent == null) {
                twitterIntent = new Intent(Intent.ACTION_VIEW);
                twitterIntent.setData(Uri.parse("market://details?id=" + twitterPackage));
            }

            PendingIntent twitterPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    twitterIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );


            // ============ SNAP CHAT =============//
            String snapchatPackage = "com.snapchat.android";

            Intent snapchatIntent = WidgetUtils.bindClickAndGetLaunchIntent(views, R.id.x, twitterPendingIntent, context, snapchatPackage);

            if (snapchatIntent == null) {
                snapchatIntent = new Intent(Intent.ACTION_VIEW);
                snapchatIntent.setData(Uri.parse("market://details?id=" + snapchatPackage));
            }

            PendingIntent snapchatPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    snapchatIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );


            // ============ FACEBOOK =============//
            String facebookPackage = "com.facebook.katana";

            Intent facebookIntent = WidgetUtils.bindClickAndGetLaunchIntent(views, R.id.snapchat, snapchatPendingIntent, context, facebookPackage);

            if (facebookIntent == null) {
                facebookIntent = new Intent(Intent.ACTION_VIEW);
                facebookIntent.setData(Uri.parse("market://details?id=" + facebookPackage));
            }

            PendingIntent facebookPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    facebookIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );

            // ============ WHATSAPP =============//
            String whatsappPackage = "com.whatsapp";

            Intent whatsappIntent = WidgetUtils.bindClickAndGetLaunchIntent(views, R.id.facebook, facebookPendingIntent, context, whatsappPackage);

            if (whatsappIntent == null) {
                whatsappIntent = new Intent(Intent.ACTION_VIEW);
                whatsappIntent.setData(Uri.parse("market://details?id=" + whatsappPackage));
            }

            PendingIntent whatsappPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    whatsappIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );

            // ============ TELEGRAM =============//
            String telegramPackage = "org.telegram.messenger";

            // R.id.whatsapp gets WhatsApp; Telegram is bound after the chain ends.
            Intent telegramIntent = WidgetUtils.bindClickAndGetLaunchIntent(views, R.id.whatsapp, whatsappPendingIntent, context, telegramPackage);

            if (telegramIntent == null) {
                telegramIntent = new Intent(Intent.ACTION_VIEW);
                telegramIntent.setData(Uri.parse("market://details?id=" + telegramPackage));
            }

            PendingIntent telegramPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    telegramIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );

            views.setOnClickPendingIntent(R.id.telegram, telegramPendingIntent);
        } else {
            // Placeholder with a store link from appendPackageAndSetData.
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
        buildSocialMediaViews(context,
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
     * Starts ThemeCheckerService if needed, then rebuilds every id. A changed TikTok choice shows
     * up here or on a resize.
     */
    @Override
    public final void onUpdate(Context context,
                         AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(
                context,
                AllSocialMediaWidget.class,
                ThemeCheckerService.class
        );

        // For each widget in appWidgetIds, get the options and build the views
        for (int appWidgetId : appWidgetIds) {
            // Get the options of the current widget
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

            // Build the views
            buildSocialMediaViews(context,
                    appWidgetManager,
                    appWidgetId,
                    options);
        }
    }
}
