/*
 * Renders a search bar with six square icons for each widget id. updateWidgetViews is the single
 * entry point, so a resize redraws straight away through onAppWidgetOptionsChanged as well as on
 * regular updates. A preference flag picks either a market-linked placeholder or one of two bar
 * layouts. The bar height is then capped by a preference and the icons are scaled from it. Click
 * targets are bound icon by icon in a fixed order, and the voice target depends on whether a
 * hands-free search activity resolves.
 */
package com.renroza.nothing.widgetspro.componants.search;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Search bar widget with a row of six app icons. The icon size follows the widget height, capped
 * by a user preference.
 */
public class GoogleMixBar3R extends AppWidgetProvider {

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start the theme checker service if it's not already running
        ServiceHelper.startServiceIfNotStarted(context, GoogleMixBar3R.class, ThemeCheckerService.class);

        // Every instance is rebuilt from its own options, so copies of different sizes keep
        // separate icon sizes.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Here the options come from the manager, while onAppWidgetOptionsChanged passes on
            // the new bundle it receives.
            updateWidgetViews(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The super call runs first, and then the widget is rebuilt from newOptions.
        updateWidgetViews(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Both onUpdate and onAppWidgetOptionsChanged call this. It rebuilds the full RemoteViews each
     * time, so all handlers are set again.
     */
    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        int color = sharedPreferences.getInt("black_white_mode_color", Color.BLACK);
        RemoteViews remoteViews;

        // --- Visibility Check ---
        boolean isVisible = sharedPreferences.getBoolean("GoogleMixBar3R", false);

        // If the "GoogleMixBar3R" flag is missing or false, the material_you_for_2 layout is shown.
        // Tapping it opens a market details page.
        if (!isVisible) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent i = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.appendMarketUri(context, new StringBuilder("market://details?id="), i);
            // Request code 0 together with FLAG_UPDATE_CURRENT reuses any matching PendingIntent
            // and replaces its extras with this intent's.
            PendingIntent p = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, p);
        } else {
            // --- modern style check ---
            boolean isMaterialYou = sharedPreferences.getBoolean("material_you", false);

            // Both layouts go through the same sizing and click steps below, so they are addressed
            // by the same view ids.
            if (isMaterialYou) {
                // Set the shapeable layout to the widget
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.google_mix_bar3_r_you);
            } else {
                // Set the old look layout to the widget
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.google_mix_bar3_r);
            }
        }

        // Height comes from appWidgetMaxHeight, capped by "pref_oval_max_height" (default 72).
        // With null options the layout's own sizes are kept.
        if (newOptions != null) {
            int w = newOptions.getInt("appWidgetMinWidth");
            // This literal key matches AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT. A missing key
            // reads as 0, which collapses the bar and all six icons to 0 dp.
            int hc = newOptions.getInt("appWidgetMaxHeight");

            int MAX_HEIGHT = sharedPreferences.getInt("pref_oval_max_height", 72);
            Log.d("Check value",String.valueOf(MAX_HEIGHT));

            // With the default cap, a 110 dp widget is clamped to 72, while a 60 dp widget keeps
            // 60 and gets 39 dp icons.
            if (hc > MAX_HEIGHT) {
                hc = (MAX_HEIGHT);
            }

            // The bar takes the full capped height, and the icons below take 0.65 of it.
            remoteViews.setViewLayoutHeight(R.id.search_main, hc, TypedValue.COMPLEX_UNIT_DIP);
            // All six icons are square at 0.65 of the bar height. For example, hc = 72 gives 46.8
            // dp and hc = 50 gives 32.5 dp.
            remoteViews.setViewLayoutHeight(R.id.crome3, (hc * 0.65f) , TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.crome3, (hc * 0.65f) , TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.gamini3, (hc * 0.65f) , TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.gamini3, (hc * 0.65f) , TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.youtube4, (hc * 0.65f) , TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.youtube4, (hc * 0.65f) , TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.photo4, (hc * 0.65f) , TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.photo4, (hc * 0.65f) , TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.gmail2, (hc * 0.65f) , TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.gmail2, (hc * 0.65f) , TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.playstore4, (hc * 0.65f) , TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.playstore4, (hc * 0.65f) , TypedValue.COMPLEX_UNIT_DIP);
        }

        // If no launch intent is found, the icon falls back to the package's store page.
        Intent chromeIntent = context.getPackageManager().getLaunchIntentForPackage("com.android.chrome");

        // The lookup runs on every update, so installing the package switches this icon from the
        // store page to the app at the next update.
        if (chromeIntent == null){
            chromeIntent = new Intent(Intent.ACTION_VIEW);
            chromeIntent.setData(Uri.parse("market://details?id=com.android.chrome"));
        }

        // Each bindPackageIntent call takes the PendingIntent for the current icon and a package
        // name. It returns the Intent used for the next icon, which can be null and then falls
        // back to a store page. Reordering these calls pairs icons with the wrong targets.
        Intent youtubeIntent = WidgetUtils.bindPackageIntent(remoteViews, R.id.crome3, PendingIntent.getActivity(context, 0, chromeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),context, "com.google.android.youtube");
        // A null result is replaced with a store-page intent before it is wrapped for the youtube4
        // view.
        if (youtubeIntent == null){
            youtubeIntent = new Intent(Intent.ACTION_VIEW);
            youtubeIntent.setData(Uri.parse("market://details?id=com.google.android.youtube"));
        }

        // youtube4 receives the intent produced by the crome3 step, and the intent returned here
        // goes to photo4.
        Intent photosIntent = WidgetUtils.bindPackageIntent(remoteViews, R.id.youtube4, PendingIntent.getActivity(context, 0, youtubeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),context, "com.google.android.apps.photos");
        if (photosIntent == null){
            photosIntent = new Intent(Intent.ACTION_VIEW);
            photosIntent.setData(Uri.parse("market://details?id=com.google.android.apps.photos"));
        }

        // This wraps the photos intent, whether it is the launch intent or the store fallback, for
        // the photo4 step.
        PendingIntent photosPendingIntent = PendingIntent.getActivity(context, 0, photosIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent voiceCommandIntent = WidgetUtils.createActionIntent(remoteViews, R.id.photo4, photosPendingIntent,
                Intent.ACTION_VOICE_COMMAND, Intent.FLAG_ACTIVITY_NEW_TASK);

        // The hands-free voice search intent is used only if an activity resolves it. Otherwise
        // the intent from the photo4 step is used.
        Intent handsFreeIntent = WidgetUtils.resolveHandsFreeIntent(
                "android.intent.action.VOICE_SEARCH_HANDS_FREE",
                "com.google.android.googlequicksearchbox");
        // resolveActivity with flags 0 returns null when no activity matches, and that null
        // selects voiceCommandIntent instead.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(handsFreeIntent, 0);
        Intent voiceIntent = resolveInfo != null ? handsFreeIntent : voiceCommandIntent;
        // Request code 1 differs from the 0 used elsewhere, keeping this PendingIntent separate.
        PendingIntent voicePendingIntent = PendingIntent.getActivity(context, 1, voiceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // gamini3 is bound to the voice PendingIntent, so this icon launches whichever voice
        // intent won the check above.
        Intent gmailIntent = WidgetUtils.bindPackageIntent(remoteViews, R.id.gamini3, voicePendingIntent,context, "com.google.android.gm");
        if (gmailIntent == null){
            gmailIntent = new Intent(Intent.ACTION_VIEW);
            gmailIntent.setData(Uri.parse("market://details?id=com.google.android.gm"));
        }

        // gmail2 receives the mail intent from the previous step, and the intent returned here is
        // for the last icon.
        Intent playStoreIntent = WidgetUtils.bindPackageIntent(remoteViews, R.id.gmail2, PendingIntent.getActivity(context, 0, gmailIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),context, "com.android.vending");
        if (playStoreIntent == null){
            playStoreIntent = new Intent(Intent.ACTION_VIEW);
            playStoreIntent.setData(Uri.parse("market://details?id=com.android.vending"));
        }
        // The last intent in the chain is wrapped directly, since there is no further icon to
        // bind.
        remoteViews.setOnClickPendingIntent(R.id.playstore4, PendingIntent.getActivity(context, 0, playStoreIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // This replaces the widget's whole content for the id, so every handler above has to be
        // rebuilt on each call. That is why both callbacks go through this method.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
}
