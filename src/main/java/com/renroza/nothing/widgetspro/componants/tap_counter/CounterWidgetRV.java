package com.renroza.nothing.widgetspro.componants.tap_counter;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Counter widget with a fixed target of 100. It ignores the target preference that the other
 * counters read.
 */
public class CounterWidgetRV extends AppWidgetProvider {

    /**
     * Declared but not read anywhere in this class.
     */
    private static final ConcurrentHashMap<Integer, Object> widgetUpdateLocks = new ConcurrentHashMap<>();

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, CounterWidgetRV.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Rebuilds the views for one widget. Unlike CounterSquare5, the height threshold and the width
     * cap here are constants, not preferences.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int threshold = 120;
        int ms_width_scaling = 200;
        boolean isClassToUpdate = sharedPreferences.getBoolean("CounterWidgetRV", false);
        if (isClassToUpdate) {
            if (sharedPreferences.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.counter_widget_r_v_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.counter_widget_r_v);
            }
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));

            // Set the intent as the click action for the 'unlicensedLayout'
            views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        }
        if (options != null) {

            int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            float size;
            // Example: 150x100 is below the threshold of 120, so size = min(150, 200) = 150 and
            // the font size is 45.
            if (height < threshold) {
                size = Math.min(width, ms_width_scaling);
            } else {
                size = Math.min(width, height);
            }

            // Retrieve the count
            int count = WidgetPrefs.getPrefixedInt("counter_widget_", appWidgetId, PreferenceManager.getDefaultSharedPreferences(context), 0);

            float fontSize = size * 0.3F;

            views.setImageViewBitmap(R.id.count, TextBitmapCreator.createTextBitmap(context, String.valueOf(count), fontSize, 4, 3, false));
            // The progress max is hard-coded to 100 to match the wrap limit in onReceive. Change
            // both together.
            views.setProgressBar(R.id.progress_bar, 100, count, false);
        }

        Intent intent = new Intent(context, CounterWidgetRV.class);
        intent.setAction("com.renroza.nothing.widgetspro.ACTION_INCREMENT_COUNTER");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // Per-widget request code keeps each instance's tap intent separate.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.count_layout, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        // Remove count for each deleted widget
        for (int appWidgetId : appWidgetIds) {
            editor.remove("counter_widget_" + appWidgetId);
        }

        editor.apply();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if ("com.renroza.nothing.widgetspro.ACTION_INCREMENT_COUNTER".equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                int count = WidgetPrefs.getPrefixedInt("counter_widget_", appWidgetId, prefs, 0);

                // Fixed limit: the count goes 0..100, then 0. If this changes, the progress bar
                // max in updateWidget must change too.
                int targetValue = 100;
                if (count < targetValue) {
                    count++;
                } else {
                    count = 0;
                }

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("counter_widget_" + appWidgetId, count);
                editor.apply();

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }
}
