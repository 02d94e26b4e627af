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
            String tktk = sharedPrefs.getString("selected_tiktok_app", "com.ss.android.ugc.trill");

            // The TikTok package comes from the "selected_tiktok_app" preference, and an unknown
            // package falls back to its store page.
            Intent intent_tktk = context.getPackageManager().getLaunchIntentForPackage(tktk);
            if (intent_tktk == null) {
                intent_tktk = new Intent(Intent.ACTION_VIEW);
                intent_tktk.setData(Uri.parse("market://details?id=" + tktk));
            }

            // All PendingIntents in this chain use request code 0 with FLAG_UPDATE_CURRENT, and
            // each is bound before the next is made.
            PendingIntent ttk = PendingIntent.getActivity(
                    context,
                    0,
                    intent_tktk,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );

            // ============ Instagram =============//
            String instgm = "com.instagram.android";

            // Binds the previous icon's click and returns the launch intent of the next app
            Intent intent_instgm = WidgetUtils.bindClickAndGetLaunchIntent(views, R.id.tic_toc, ttk, context, instgm);

            if (intent_instgm == null) {
                intent_instgm = new Intent(Intent.ACTION_VIEW);
                intent_instgm.setData(Uri.parse("market://details?id=" + instgm));
            }

            PendingIntent pendingIntent_instgm = PendingIntent.getActivity(
                    context,
                    0,
                    intent_instgm,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );

            // ============ Twitter =============//
            String twttr = "com.twitter.android";

            // R.id.instagram receives Instagram's PendingIntent here, one step behind the package
            // being resolved.
            Intent intent_twttr = WidgetUtils.bindClickAndGetLaunchIntent(views, R.id.instagram, pendingIntent_instgm, context, twttr);

            if (intent_twttr == null) {
                intent_twttr = new Intent(Intent.ACTION_VIEW);
                intent_twttr.setData(Uri.parse("market://details?id=" + twttr));
            }

            PendingIntent pendingIntent_twttr = PendingIntent.getActivity(
                    context,
                    0,
                    intent_twttr,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );


            // ============ SNAP CHAT =============//
            String snp = "com.snapchat.android";

            Intent intent_snp = WidgetUtils.bindClickAndGetLaunchIntent(views, R.id.x, pendingIntent_twttr, context, snp);

            if (intent_snp == null) {
                intent_snp = new Intent(Intent.ACTION_VIEW);
                intent_snp.setData(Uri.parse("market://details?id=" + snp));
            }

            PendingIntent pendingIntent_snp = PendingIntent.getActivity(
                    context,
                    0,
                    intent_snp,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );


            // ============ FACEBOOK =============//
            String fb = "com.facebook.katana";

            Intent intent_fb = WidgetUtils.bindClickAndGetLaunchIntent(views, R.id.snapchat, pendingIntent_snp, context, fb);

            if (intent_fb == null) {
                intent_fb = new Intent(Intent.ACTION_VIEW);
                intent_fb.setData(Uri.parse("market://details?id=" + fb));
            }

            PendingIntent pendingIntent_fb = PendingIntent.getActivity(
                    context,
                    0,
                    intent_fb,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );

            // ============ WHATSAPP =============//
            String wats = "com.whatsapp";

            Intent intent_wats = WidgetUtils.bindClickAndGetLaunchIntent(views, R.id.facebook, pendingIntent_fb, context, wats);

            if (intent_wats == null) {
                intent_wats = new Intent(Intent.ACTION_VIEW);
                intent_wats.setData(Uri.parse("market://details?id=" + wats));
            }

            PendingIntent pendingIntent_wats = PendingIntent.getActivity(
                    context,
                    0,
                    intent_wats,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );

            // ============ TELEGRAM =============//
            String tlgrm = "org.telegram.messenger";

            // R.id.whatsapp gets WhatsApp; Telegram is bound after the chain ends.
            Intent intent_tlgrm = WidgetUtils.bindClickAndGetLaunchIntent(views, R.id.whatsapp, pendingIntent_wats, context, tlgrm);

            if (intent_tlgrm == null) {
                intent_tlgrm = new Intent(Intent.ACTION_VIEW);
                intent_tlgrm.setData(Uri.parse("market://details?id=" + tlgrm));
            }

            PendingIntent pendingIntent_tlgrm = PendingIntent.getActivity(
                    context,
                    0,
                    intent_tlgrm,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );

            views.setOnClickPendingIntent(R.id.telegram, pendingIntent_tlgrm);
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
