package app.widget2;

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

public final class SearchOvalWidget extends AppWidgetProvider {
    /**
     * Shared by onUpdate and options changes so a resize rebuilds the same views.
     */
    public static void updateViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews rv;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Keyed by the class's simple name, like the other widgets; a rename resets the flag.
        boolean isProd = sharedPref.getBoolean(SearchOvalWidget.class.getSimpleName(), false);
        if (!isProd) {
            rv = new RemoteViews(context.getPackageName(), R.layout.w6_adsoff);
            android.content.Intent marketIntent = new android.content.Intent(Intent.ACTION_VIEW);
            WidgetUtils.appendPackageData(context, new StringBuilder("market://details?id="), marketIntent);
            rv.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            if (sharedPref.getBoolean("material_you", false)) {
                rv = new RemoteViews(context.getPackageName(), R.layout.talk5z_way7_mdynpe);
            } else {
                rv = new RemoteViews(context.getPackageName(), R.layout.talk5z_way7_pe);
            }
        }
        PendingIntent searchIntent = WidgetUtils.pendingActivity(context, Intent.ACTION_WEB_SEARCH, 0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The size values are read but unused, so layout choice does not depend on widget size;
        // options may be null.
        if (options != null) {
            options.getInt("appWidgetMinWidth");
            options.getInt("appWidgetMinHeight");
        }
        rv.setOnClickPendingIntent(R.id.sva2, searchIntent);
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateViews(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Keeps the theme checker running while any instance is placed.
        ServiceHelper.startServiceIfNotStarted(context, SearchOvalWidget.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // Passing current options keeps onUpdate on the same path as a resize.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateViews(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onDisabled(Context context) {
    }
}
