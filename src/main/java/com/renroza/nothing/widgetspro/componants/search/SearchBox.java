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
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Search bar widget. It scales the mic image to the widget size, and both the bar and the mic open
 * web search.
 */
public class SearchBox extends AppWidgetProvider {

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
        // The theme checker service is started on each update so that it runs while this widget is
        // placed.
        ServiceHelper.startServiceIfNotStarted(context, SearchBox.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Rebuilds the full view. It is run on update and on every size change.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle appWidgetOptions) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The widget is shown only after the "SearchBox" preference is set to true. The default is
        // false, which shows the setup layout.
        final boolean isR = preferences.getBoolean("SearchBox", false);
        final int heightThreshold = preferences.getInt("widget_min_height_threshold", 145);
        final int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);
        boolean isMaterialYouEnabled = preferences.getBoolean("material_you", false);
        
        RemoteViews views;

        if (!isR) {
            // The setup layout replaces the search layout, so the size and click calls below may
            // target ids it does not have.
            views = new RemoteViews(context.getPackageName(), R.layout.system_widget_null_error);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), marketIntent);
            views.setOnClickPendingIntent(R.id.setup_button, PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            views = isMaterialYouEnabled ? new RemoteViews(context.getPackageName(), R.layout.search_box_material_you) : new RemoteViews(context.getPackageName(), R.layout.search_box);
        }
        
        // Get the widget size from the options bundle
        if (appWidgetOptions != null) {
            int minWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Set the search button size
            float searchBtnSize;
            // There is no 0.45 factor here, so the mic gets the full size. For example, a 250x100
            // widget gives min(250, 200) = 200 dp.
            if(minHeight < heightThreshold) {
                searchBtnSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                // For example, a 180x160 widget gives 160 dp.
                searchBtnSize = Math.min(minWidth, minHeight);
            }
            views.setViewLayoutHeight(R.id.mic_img, searchBtnSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.mic_img, searchBtnSize, TypedValue.COMPLEX_UNIT_DIP);
        }

        //Search Pendingintent
        PendingIntent webSearchPendingIntent = WidgetUtils.getActionPendingIntent(context, "android.intent.action.WEB_SEARCH", 0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.search_button, webSearchPendingIntent);
        // One PendingIntent is shared by both views, so tapping the mic also starts a text web
        // search.
        views.setOnClickPendingIntent(R.id.mic_img, webSearchPendingIntent);

        // Update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The view is rebuilt so that the mic size follows the new widget bounds.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
}
