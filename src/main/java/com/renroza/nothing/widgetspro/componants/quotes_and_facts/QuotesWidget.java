package com.renroza.nothing.widgetspro.componants.quotes_and_facts;

import app.widget.receiver.WidgetReceiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.util.Calendar;

import widgetids.WidgetUtils;

/**
 * Quotes widget: a quote of the day from the quote drawables TapQuotas holds (the day of the
 * year picks it, so the quote moves on at each date change). The date receiver (WidgetReceiver kind 11)
 * redraws every placed instance when the date changes.
 */
public class QuotesWidget extends AppWidgetProvider {

    /**
     * A static field holds one receiver per process. It is lost if the process dies, so onUpdate
     * registers it again whenever it is null.
     */
    public static WidgetReceiver receiver;

    public static void registerDateReceiver(Context context) {
        if (receiver == null) {
            receiver = new WidgetReceiver(11);
            IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
            // From API 33 an export flag is passed. NOT_EXPORTED still delivers system broadcasts
            // such as ACTION_DATE_CHANGED.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The application context is used because a provider's callback context cannot
                // register receivers, and the registration has to outlive the callback.
                context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, filter);
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerDateReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // onDisabled runs when the last instance is removed. The field is cleared only after a
        // successful unregister, so a failed unregister leaves it set.
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver not registered
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, QuotesWidget.class, ThemeCheckerService.class);
        if (receiver == null) {
            registerDateReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /** Index of today's quote: day of the year (1..366) wrapped over the quote list. */
    public static int quoteOfTheDay(Calendar day) {
        // On 1 January the index is 0. With 100 drawables, day 101 wraps back to index 0. An empty
        // array throws ArithmeticException.
        return (day.get(Calendar.DAY_OF_YEAR) - 1) % TapQuotas.quoteDrawables.length;
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;

        // Until this widget's unlock flag is set, a locked layout whose tap opens the store page
        // is shown instead of the quote.
        if (!prefs.getBoolean("QuotesWidget", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), playStoreIntent);
            // Request code 0 is shared by every locked instance; FLAG_UPDATE_CURRENT lets the
            // newest store intent replace the previous one.
            views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, playStoreIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            boolean isMaterialYou = prefs.getBoolean("material_you", false);
            views = new RemoteViews(context.getPackageName(), isMaterialYou ? R.layout.quotes_widget_you : R.layout.quotes_widget);
            views.setImageViewResource(R.id.quotes, TapQuotas.quoteDrawables[quoteOfTheDay(Calendar.getInstance())]);
        }

        // A null options bundle keeps the layout's own sizes.
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Short widgets are sized from their width (capped), taller ones from their smaller side.
            float dimension = minHeight < minHeightThreshold ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);
            // For example, 250 by 100 dp with the default 145 threshold gives min(250, 200) = 200
            // dp; 160 by 300 dp gives 160 dp.
            views.setViewLayoutHeight(R.id.quotes, dimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.quotes, dimension, TypedValue.COMPLEX_UNIT_DIP);
        }
        // Unlike FactsWidgetR, the views are always pushed, including the lock layout.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
