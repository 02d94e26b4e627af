package com.renroza.nothing.widgetspro.componants.search;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Search bar widget that only wires web search. It has no resize handler, so size changes do not
 * trigger a rebuild here.
 */
public class SearchLargeRedSearchWidget extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme checker service is started on each update while the widget is placed.
        ServiceHelper.startServiceIfNotStarted(context, SearchLargeRedSearchWidget.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // Preferences are read inside the loop, so each widget id gets the current flag
            // values.
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The "SearchLargeRedSearchWidget" flag picks between the search layout and the setup
            // layout. It defaults to the setup layout.
            final boolean isR = preferences.getBoolean("SearchLargeRedSearchWidget", false);
            boolean isMaterialYouEnabled = preferences.getBoolean("material_you", false);
            RemoteViews views;
            if (!isR) {
                views = new RemoteViews(context.getPackageName(), R.layout.system_widget_null_error);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), marketIntent);
                views.setOnClickPendingIntent(R.id.setup_button, PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            } else {
                views = isMaterialYouEnabled ? new RemoteViews(context.getPackageName(), R.layout.search_largered_search_box_material_you) : new RemoteViews(context.getPackageName(), R.layout.search_largered_search_box);
            }
            
            //Search Pendingintent
            PendingIntent webSearchPendingIntent = WidgetUtils.getActionPendingIntent(context, "android.intent.action.WEB_SEARCH", 0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // On the setup layout this targets an id that the layout may not contain.
            views.setOnClickPendingIntent(R.id.search_button, webSearchPendingIntent);
            
            // Update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

}
