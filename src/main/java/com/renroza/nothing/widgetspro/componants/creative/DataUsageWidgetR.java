package com.renroza.nothing.widgetspro.componants.creative;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * The catalogue's "Data Usage" widget: the mobile data sent and received since the device started.
 *
 * Written as a twin of memorywidgets.DataUsageWidget: the catalogue and both WidgetUpdaters name
 * this widget and no file of it exists. It draws as its twin does, under its own unlock key;
 * WidgetUpdaterScreenON refreshes it on screen-on.
 */
public class DataUsageWidgetR extends AppWidgetProvider {

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, DataUsageWidgetR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    /**
     * Builds and pushes the view for one widget: the store link while the "DataUsageWidgetR"
     * preference is off, else the mobile data used since boot ("N/A" where the device keeps no count).
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, Bundle options) {
        // The unlock flag is read from the default preferences under this class's own name.
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        if (!p.getBoolean("DataUsageWidgetR", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), intent);
            // Request code 0 with FLAG_UPDATE_CURRENT means every widget shares one PendingIntent
            // for the store link.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
            return;
        }
        views = new RemoteViews(context.getPackageName(), R.layout.widget_data_usage);
        // These counters cover mobile traffic only and restart at each boot.
        long rx = TrafficStats.getMobileRxBytes();
        long tx = TrafficStats.getMobileTxBytes();
        String usageText;
        // If either counter is unsupported the text is "N/A", so a partial sum is never shown.
        if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
            usageText = "N/A";
        } else {
            // For example, 1610612736 bytes is 1536 MB, shown as "1.5 GB". String.format uses the
            // default locale, so the decimal separator can be a comma.
            double usedMb = (rx + tx) / (1024.0 * 1024.0);
            usageText = usedMb >= 1024.0
                    ? String.format("%.1f GB", usedMb / 1024.0)
                    : String.format("%.0f MB", usedMb);
        }
        views.setTextViewText(R.id.data_usage_text, usageText);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
