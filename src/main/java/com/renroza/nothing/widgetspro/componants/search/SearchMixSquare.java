package com.renroza.nothing.widgetspro.componants.search;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.AppLauncherActivity;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import intents.WidgetIntents;
import widgetids.WidgetUtils;

/**
 * Square search widget with lens, incognito and voice entries. All parts scale from one base size.
 */
public class SearchMixSquare extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        // Called when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Called when the last widget is removed
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme checker service is started on each update while any instance exists.
        ServiceHelper.startServiceIfNotStarted(context, SearchMixSquare.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Rebuilds the view. It is called from onUpdate and again when the size changes.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle appWidgetOptions) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The "SearchMixSquare" flag gates the search layout. When it is unset, the setup layout
        // is shown.
        final boolean isR = preferences.getBoolean("SearchMixSquare", false);
        final int heightThreshold = preferences.getInt("widget_min_height_threshold", 145);
        // The width cap only applies when the widget is shorter than the height threshold.
        final int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);
        boolean isMaterialYouEnabled = preferences.getBoolean("material_you", false);

        RemoteViews views;
        if (!isR) {
            views = new RemoteViews(context.getPackageName(), R.layout.system_widget_null_error);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), marketIntent);
            views.setOnClickPendingIntent(R.id.setup_button, PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            views = isMaterialYouEnabled ? new RemoteViews(context.getPackageName(), R.layout.search_mix_grid_square_material_you) : new RemoteViews(context.getPackageName(), R.layout.search_mix_grid_square);
        }

        views.setOnClickPendingIntent(R.id.search_button, WidgetUtils.getActionPendingIntent(context, "android.intent.action.WEB_SEARCH", 0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        Intent voiceSearchIntent = new Intent(Intent.ACTION_VOICE_COMMAND);
        voiceSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent assistantIntent = new Intent("android.intent.action.VOICE_SEARCH_HANDS_FREE");
        assistantIntent.setPackage("com.google.android.googlequicksearchbox");

        // The choice is made once per rebuild, so installing or removing the Google app takes
        // effect only on the next update.
        Intent resolvedIntent = (context.getPackageManager().resolveActivity(assistantIntent, 0) != null)
                ? assistantIntent : voiceSearchIntent;

        // Get the widget size from the options bundle
        if (appWidgetOptions != null) {
            int minWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            float searchBtnSize;
            // For example, 250x120 gives min(250, 200) = 200 dp, and 180x160 gives 160 dp.
            if(minHeight < heightThreshold) {
                searchBtnSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                searchBtnSize = Math.min(minWidth, minHeight);
            }
            // Set the search button size
            views.setViewLayoutHeight(R.id.search_square_img, searchBtnSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.search_square_img, searchBtnSize, TypedValue.COMPLEX_UNIT_DIP);
            // Parts are sized as fractions of the square. At 200 dp the lens is 52 dp, incognito
            // and lens containers are 36 dp, and the search button is 61.2 dp high.
            views.setViewLayoutHeight(R.id.lens_search, searchBtnSize * 0.26f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.incognito_container, searchBtnSize * 0.18f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.lens_container, searchBtnSize * 0.18f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.search_button, searchBtnSize * 0.306f, TypedValue.COMPLEX_UNIT_DIP);
        }

        //Lens
        Intent googleLensIntent = WidgetIntents.setClickAndCreateIntent(views, R.id.lens_search, PendingIntent.getActivity(context, 1, resolvedIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), context, AppLauncherActivity.class);
        googleLensIntent.putExtra("app_package", "com.google.ar.lens");
        googleLensIntent.putExtra("play_store_url", "market://details?id=com.google.ar.lens");
        views.setOnClickPendingIntent(R.id.lens_container, PendingIntent.getActivity(context, 2, googleLensIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        Intent incognitoIntent = new Intent("org.chromium.chrome.browser.incognito.OPEN_PRIVATE_TAB");
        PendingIntent incognitoPendingIntent = PendingIntent.getActivity(context, 0, incognitoIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.incognito_container, incognitoPendingIntent);

        // Update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The view is rebuilt so that all fractional sizes follow the new bounds.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
}
