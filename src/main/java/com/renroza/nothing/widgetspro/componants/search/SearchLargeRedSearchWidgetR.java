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
 * Search bar widget with a round voice button. All element sizes follow the widget's maximum
 * height.
 */
public class SearchLargeRedSearchWidgetR extends AppWidgetProvider {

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
        ServiceHelper.startServiceIfNotStarted(context, SearchLargeRedSearchWidgetR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Rebuilds the view. It is called on update and on resize.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle appWidgetOptions) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The "SearchLargeRedSearchWidgetR" flag gates the search layout. When it is unset, the
        // setup layout is shown.
        final boolean isR = preferences.getBoolean("SearchLargeRedSearchWidgetR", false);
        boolean isMaterialYouEnabled = preferences.getBoolean("material_you", false);
        RemoteViews views;
        if (!isR) {
            views = new RemoteViews(context.getPackageName(), R.layout.system_widget_null_error);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), marketIntent);
            views.setOnClickPendingIntent(R.id.setup_button, PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            views = isMaterialYouEnabled ? new RemoteViews(context.getPackageName(), R.layout.search_largered_r_material_you) : new RemoteViews(context.getPackageName(), R.layout.search_largered_r);
        }

        // Get the widget size from the options bundle
        if (appWidgetOptions != null) {
            int minWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int maxHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            int size;
            // The height is capped at 72 dp. For example, a max height of 110 gives 72, and 60
            // gives 60. A missing option reads as 0.
            if (maxHeight > 72) {
                size = 72;
            } else {
                size = maxHeight;
            }

            //set sizes
            views.setViewLayoutHeight(R.id.searchbox, size, TypedValue.COMPLEX_UNIT_DIP);
            // The button, the icon and the circle are squares whose side equals the bar height.
            views.setViewLayoutHeight(R.id.search_button, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.search_button, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.search_icon, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.search_icon, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.circle_bg, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.circle_bg, size, TypedValue.COMPLEX_UNIT_DIP);
        }

        views.setOnClickPendingIntent(R.id.search_button, WidgetUtils.getActionPendingIntent(context, "android.intent.action.WEB_SEARCH", 0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        Intent voiceSearchIntent = new Intent(Intent.ACTION_VOICE_COMMAND);
        voiceSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 1 keeps this separate from the web search PendingIntent, which uses request
        // code 0.
        PendingIntent voiceSearchPendingIntent = PendingIntent.getActivity(context, 1, voiceSearchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.circle_bg, voiceSearchPendingIntent);


        // Update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Rebuilding on resize re-applies the 72 dp cap to the new height.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
}
