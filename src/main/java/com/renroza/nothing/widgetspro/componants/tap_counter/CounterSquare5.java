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
import com.renroza.nothing.widgetspro.activities.CounterTargetSettingsActivity5;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Home-screen counter widget: each tap raises a per-widget count toward a shared target, then
 * wraps to 0 on the tap after the target.
 */
public class CounterSquare5 extends AppWidgetProvider {

    /**
     * Declared but not read anywhere in this class.
     */
    private static final ConcurrentHashMap<Integer, Object> widgetUpdateLocks = new ConcurrentHashMap<>();

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs before any widget is drawn so the theme checker service is running when the layouts
        // are built.
        ServiceHelper.startServiceIfNotStarted(context, CounterSquare5.class, ThemeCheckerService.class);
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
     * Rebuilds the whole RemoteViews for one widget. A null options bundle skips the
     * size-dependent count, font and progress parts but still wires the tap intent.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int threshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int ms_width_scaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
        // When this flag is false the fallback layout is shown and tapping it opens the store page
        // for this package instead of the counter.
        boolean isClassToUpdate = sharedPreferences.getBoolean("CounterSquare5", false);
        if (isClassToUpdate) {
            if (sharedPreferences.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.counter_square5_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.counter_square5);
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
            // A short widget is sized by its width capped at ms_width_scaling, otherwise by its
            // smaller side. Example: 180x120 with threshold 145 gives min(180, 200) = 180.
            if (height < threshold) {
                size = Math.min(width, ms_width_scaling);
            } else {
                size = Math.min(width, height);
            }

            // Retrieve the count
            int count = WidgetPrefs.getPrefixedInt("counter_widget_", appWidgetId, PreferenceManager.getDefaultSharedPreferences(context), 0);
            int targetValue = sharedPreferences.getInt("counter_target_value_rh", 100);
            // 18% of the size, so a 180 dp widget gets a font size of 32.4.
            float fontSize = size * 0.18f;

            views.setImageViewBitmap(R.id.betterypercentage, TextBitmapCreator.createTextBitmap(context, String.valueOf(count), fontSize, 4, 3, false));
            views.setProgressBar(R.id.progress_bar, targetValue, count, false);

            float progress = count;
            // The angle uses targetValue as its base, so it matches the progress bars: count 25
            // with target 100 gives 90 degrees.
            views.setFloat(R.id.rotate_this, "setRotation", (progress / targetValue) * 360);

            views.setProgressBar(R.id.circularProgressBar, targetValue, count, false);


        }
        Intent intent = new Intent(context, CounterSquare5.class);
        intent.setAction("com.renroza.nothing.widgetspro.ACTION_INCREMENT_COUNTER");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // The request code is the widget id, so each widget keeps its own broadcast. With the same
        // code, FLAG_UPDATE_CURRENT would overwrite one shared intent and every tap would hit the
        // last widget's id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.battery_t, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Removes only the count keys. The shared target value stays because other widgets still use
     * it.
     */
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
        // Builds a new count from the stored value: below the target it increments, and at or
        // above it resets to 0. With target 100 the count runs 0..100, then returns to 0.
        if ("com.renroza.nothing.widgetspro.ACTION_INCREMENT_COUNTER".equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                int count = WidgetPrefs.getPrefixedInt("counter_widget_", appWidgetId, prefs, 0);
                int targetValue = prefs.getInt("counter_target_value_rh", 100);
                if (count < targetValue) {
                    count++;
                } else {
                    count = 0;  // Reset to 0 if it reaches the target value
                }

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("counter_widget_" + appWidgetId, count);
                editor.apply();

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // Redraws from preferences right after apply(). apply() updates the in-memory
                // values at once, so the redraw sees the new count.
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        } else if ("com.renroza.nothing.widgetspro.ACTION_OPEN_COUNTER_SETTINGS".equals(intent.getAction())) {
            Intent settingsIntent = new Intent(context, CounterTargetSettingsActivity5.class);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Required when starting an activity from a receiver
            context.startActivity(settingsIntent);
        }
    }
}
