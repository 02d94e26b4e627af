package com.renroza.nothing.widgetspro.componants.search;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import intents.WidgetIntents;
import widgetids.WidgetUtils;

/**
 * Search widget whose element heights scale with the size the host reports, and whose buttons open
 * web search, voice search, Lens and an incognito tab.
 */
public class SearchMixSquareR extends AppWidgetProvider {

    /**
     * newOptions may be null, and then the default layout heights are kept; the click targets are
     * still set either way.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        android.content.SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);

        // Size thresholds used for scaling
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // Until the "SearchMixSquareR" preference is true, a store-listing layout is shown instead
        // of the widget; the search, Lens and incognito clicks below are still set on it.
        if (!sharedPreferences.getBoolean("SearchMixSquareR", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_play_market);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.appendPackageAndSetData(context, new StringBuilder("market://details?id="), intent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.play_market_root, pendingIntent);
        } else {
            // choose material you layout when material_you preference is true
            boolean materialYou = sharedPreferences.getBoolean("material_you", false);
            if (materialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.widgets_search_image_mixsquare_r_material_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widgets_search_image_mixsquare_r);
            }
        }

        // Google Search
        views.setOnClickPendingIntent(R.id.btnSearch, WidgetIntents.pendingActivity(context, Intent.ACTION_WEB_SEARCH, 0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        // Voice Search
        Intent voiceSearch = new Intent(Intent.ACTION_VOICE_COMMAND);
        voiceSearch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Prefer the hands-free voice search of the Google app when it resolves, otherwise fall
        // back to the generic voice command intent.
        Intent gsaIntent = new Intent("android.intent.action.VOICE_SEARCH_HANDS_FREE");
        gsaIntent.setPackage("com.google.android.googlequicksearchbox");

        if (context.getPackageManager().resolveActivity(gsaIntent, 0) != null) {
            voiceSearch = gsaIntent;
        }

        // Scale views to the widget size
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            float baseSize;
            // Short widgets are sized from width alone, capped at maxWidthForScaling; e.g. 250x110
            // dp with defaults 145/200 gives baseSize 200.
            if (minHeight < minHeightThreshold) {
                // Width se smaller base lo
                baseSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                // Taller widgets use the smaller side, so 180x300 dp gives baseSize 180, the
                // search button 180*0.306 = 55.08 dp and each small icon 32.4 dp.
                baseSize = Math.min(minWidth, minHeight);
            }

            views.setViewLayoutHeight(R.id.top_bg, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.iconGoogle, baseSize * 0.26f, TypedValue.COMPLEX_UNIT_DIP);

            float iconSize = baseSize * 0.18f;
            views.setViewLayoutHeight(R.id.btnIncognito, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.btnLens, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.btnSearch, baseSize * 0.306f, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Voice search on the Google icon, then Google Lens
        PendingIntent googleLensPendingIntent = PendingIntent.getActivity(context, 1, voiceSearch, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // The returned intent is filled in after this call, and then used for the Lens button's
        // PendingIntent.
        Intent lensIntent = WidgetIntents.setClickAndCreateIntent(views, R.id.iconGoogle, googleLensPendingIntent, context, com.renroza.nothing.widgetspro.activities.AppLauncherActivity.class);
        lensIntent.putExtra("app_package", "com.google.ar.lens");
        lensIntent.putExtra("play_store_url", "market://details?id=com.google.ar.lens");

        views.setOnClickPendingIntent(R.id.btnLens, PendingIntent.getActivity(context, 2, lensIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        // Incognito tab
        Intent incognito = new Intent("org.chromium.chrome.browser.incognito.OPEN_PRIVATE_TAB");
        // This shares request code 0 with the web search PendingIntent; they stay separate only
        // because their actions differ.
        PendingIntent incognitoPendingIntent = PendingIntent.getActivity(context, 0, incognito, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btnIncognito, incognitoPendingIntent);

        // Update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, SearchMixSquareR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }
}
