package com.renroza.nothing.widgetspro.componants.search;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Search bar widget. Unlike SearchBox, it computes a size but applies no layout sizes.
 */
public class SearchBoxR extends AppWidgetProvider {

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
        // The theme checker service is started on each update while the widget exists.
        ServiceHelper.startServiceIfNotStarted(context, SearchBoxR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Rebuilds the view from preferences. It is also invoked on resize.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle appWidgetOptions) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final int heightThreshold = preferences.getInt("widget_min_height_threshold", 145);
        final int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);
        // The preference key "SearchBoxR" gates the real layout. When it is unset, the setup
        // layout is shown.
        final boolean isR = preferences.getBoolean("SearchBoxR", false);
        boolean isMaterialYouEnabled = preferences.getBoolean("material_you", false);

        RemoteViews views;
        if (!isR) {
            views = new RemoteViews(context.getPackageName(), R.layout.system_widget_null_error);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), marketIntent);
            views.setOnClickPendingIntent(R.id.setup_button, PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            views = isMaterialYouEnabled ? new RemoteViews(context.getPackageName(), R.layout.search_r_material_you) : new RemoteViews(context.getPackageName(), R.layout.search_r);
        }


        // Get the widget size from the options bundle
        if (appWidgetOptions != null) {
            int minWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // The size is computed with the same rule as SearchBox, but the result is never
            // applied to any view.
            float searchBtnSize;
            if(minHeight < heightThreshold) {
                searchBtnSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                searchBtnSize = Math.min(minWidth, minHeight);
            }
        }

        //Search Pendingintent
        PendingIntent webSearchPendingIntent =WidgetUtils.getActionPendingIntent(context, "android.intent.action.WEB_SEARCH", 0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The bar and the mic share one web search intent.
        views.setOnClickPendingIntent(R.id.search_button, webSearchPendingIntent);
        views.setOnClickPendingIntent(R.id.mic_img, webSearchPendingIntent);

        // Update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
}
