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
 * Oval search bar widget; only the web search tap target is wired.
 */
public class SearchOvalR extends AppWidgetProvider {

    /**
     * Takes the options bundle as an argument so a resize can pass its new options directly.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int ID, Bundle options) {
        RemoteViews views;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Check if widget is enabled
        boolean enableWidget = sharedPreferences.getBoolean("SearchOvalR", false);

        if (!enableWidget) {
            // Show the default empty view
            views = new RemoteViews(context.getPackageName(), R.layout.emptyview);

            // Play Store link
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), playStoreIntent);
            PendingIntent playStorePendingIntent = PendingIntent.getActivity(
                    context, 0, playStoreIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.emptylayout, playStorePendingIntent);
        } else {
            // Check for Material You preference
            boolean materialYou = sharedPreferences.getBoolean("material_you", false);

            if (materialYou) {
                // Material You search bar layout
                views = new RemoteViews(context.getPackageName(), R.layout.search_ovalbar_r_material);
            } else {
                // Default search bar layout
                views = new RemoteViews(context.getPackageName(), R.layout.search_ovalbar_r_layout);
            }
        }

        // Set up search intent
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        // FLAG_IMMUTABLE is used because the system never fills in this intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Get widget size if options are available
        if (options != null) {
            // The sizes are read but not used, so the layout does not vary with widget size.
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        }

        // Set OnClickPendingIntent
        views.setOnClickPendingIntent(R.id.search_ovalbar_layout, pendingIntent);
        // Update the widget
        appWidgetManager.updateAppWidget(ID, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(
                context,
                SearchOvalR.class,         // Your AppWidgetProvider class
                ThemeCheckerService.class  // Your Service class
        );
        for (int ID : appWidgetIds) {
            // On a normal update the current options are fetched from the manager.
            updateWidget(context, appWidgetManager, ID, appWidgetManager.getAppWidgetOptions(ID));
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // newOptions comes straight from the resize callback, so the newest size is used.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onEnabled(Context context) {
        // Widget is added
    }

    @Override
    public void onDisabled(Context context) {
        // Widget is removed
    }
}
