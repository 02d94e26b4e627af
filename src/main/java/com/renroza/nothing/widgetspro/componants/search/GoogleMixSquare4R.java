package com.renroza.nothing.widgetspro.componants.search;

import prefs.PrefsAccess;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
 * Home-screen search widget with a search bar, a voice button, a Lens button and an incognito
 * button, redrawn on every update and every resize.
 */
public class GoogleMixSquare4R extends AppWidgetProvider {
    /**
     * Builds and pushes the views for one widget id. The bundle may be null, in which case the
     * margins are left as the layout defines them.
     */
    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle bundle) {
        RemoteViews views;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The flag is stored under this class's simple name and defaults to false, so a fresh
        // install shows the store prompt layout until it is set.
        boolean isUnlicensed = !prefs.getBoolean("GoogleMixSquare4R", false);

        // The defaults 145 and 200 apply only when the user has never stored these keys.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        if (isUnlicensed) {
            // This layout carries R.id.unlicensedLayout. The search, voice and Lens ids below are
            // still targeted on it even though it is not the widget's own layout.
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setStoreUri(context, new StringBuilder("market://details?id="), storeIntent);

            views.setOnClickPendingIntent(
                    R.id.unlicensedLayout,
                    PendingIntent.getActivity(context, 0, storeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            if (prefs.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.google_mix_square4_r_you);
            }else {
                views = new RemoteViews(context.getPackageName(), R.layout.google_mix_square4_r);
            }
        }

        // This is built before the voice check so that R.id.search is always wired to text search,
        // whichever voice intent wins below.
        PendingIntent textIntent = WidgetUtils.activityPendingIntent(context, Intent.ACTION_WEB_SEARCH, 0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent voiceIntent = WidgetUtils.intentForPackage("android.intent.action.VOICE_SEARCH_HANDS_FREE", "com.google.android.googlequicksearchbox");
        Intent searchIntent = WidgetUtils.setClickAndCreateFlaggedIntent(views, R.id.search, textIntent, "android.intent.action.VOICE_COMMAND", Intent.FLAG_ACTIVITY_NEW_TASK);

        PackageManager packageManager = context.getPackageManager();
        ResolveInfo resolveInfo = packageManager.resolveActivity(voiceIntent, 0);

        // Prefer hands-free voice search in the Google app when it can be resolved
        if (resolveInfo != null) {
            searchIntent = voiceIntent;
        }

        if (bundle != null) {
            int minWidth = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int maxHeight = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            // Short widgets size from the width, capped at maxWidthForScaling, and taller ones
            // from the smaller side. For example, with width 250 and height 120 (below 145), the
            // base is min(250, 200) = 200; with 180 by 300 it is 180.
            int baseSize = minHeight < minHeightThreshold ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);
            // The scale is a percentage, divided as a float so that small values are not truncated
            // to zero. A base of 200 with a scale of 10 gives a 20dp margin; the default scale of
            // 0 gives no margin.
            float calculatedMargin = baseSize * (prefs.getInt("widget1_margin_scale", 0) / 100.0f);
            views.setViewLayoutMargin(R.id.search_main_sq_view, RemoteViews.MARGIN_TOP, calculatedMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.search_main_sq_view, RemoteViews.MARGIN_BOTTOM, calculatedMargin, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Request code 1 keeps this PendingIntent apart from the text-search one, which uses 0.
        PendingIntent voiceIntentPendingIntent =
                PendingIntent.getActivity(context, 1, searchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The intent returned here goes to AppLauncherActivity. Its extras tell that activity
        // which package to open and which store link to use.
        Intent lensIntent = PrefsAccess.setClickAndCreateComponentIntent(views, R.id.voice, voiceIntentPendingIntent, context, AppLauncherActivity.class);

        lensIntent.putExtra("app_package", "com.google.ar.lens");
        lensIntent.putExtra("play_store_url", "market://details?id=com.google.ar.lens");
        // Request code 2 stops the Lens launcher from overwriting the voice PendingIntent, since
        // FLAG_UPDATE_CURRENT replaces a matching one.
        PendingIntent lensPendingIntent =
                PendingIntent.getActivity(context, 2, lensIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String action = "org.chromium.chrome.browser.incognito.OPEN_PRIVATE_TAB";
        Intent incognitoIntent = WidgetUtils.setClickAndCreateActionIntent(views, R.id.lense, lensPendingIntent, action);
        // Request code 0 matches the text-search PendingIntent. Whether they merge depends on
        // whether the two intents are equal as the platform compares them.
        views.setOnClickPendingIntent(R.id.incognito, PendingIntent.getActivity(context, 0, incognitoIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        appWidgetManager.updateAppWidget(appWidgetId, views);

    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize delivers new sizes, so the views are rebuilt to recompute the margins.
        updateWidgetViews(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // This runs before the loop, once per update broadcast rather than once per widget.
        ServiceHelper.startServiceIfNotStarted(context, GoogleMixSquare4R.class, ThemeCheckerService.class);
        for (int widgetId : appWidgetIds) {
            Bundle bundle = appWidgetManager.getAppWidgetOptions(widgetId);
            updateWidgetViews(context, appWidgetManager, widgetId, bundle);
        }
    }

    @Override
    public void onEnabled(Context context) {

    }

    @Override
    public void onDisabled(Context context) {

    }
}
