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
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.CounterTargetSettingsActivity2;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Pill-shaped counter widget whose height is capped by a preference. It shares its counter keys
 * and its target with CounterSquare5.
 */
public class CounterWidgetRH extends AppWidgetProvider {

    /**
     * Declared but not read anywhere in this class.
     */
    private static final ConcurrentHashMap<Integer, Object> widgetUpdateLocks = new ConcurrentHashMap<>();

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, CounterWidgetRH.class, ThemeCheckerService.class);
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
     * Rebuilds the views for one widget. A null options bundle leaves the height, the text and the
     * progress as they are in the layout.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isClassToUpdate = sharedPreferences.getBoolean("CounterWidgetRH", false);
        if (isClassToUpdate) {
            if (sharedPreferences.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.counter_widget_r_h_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.counter_widget_r_h);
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
            // Uses the max height rather than the min height, then clamps it to
            // pref_oval_max_height. Example: 110 with a cap of 72 gives 72.
            int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            float size = height;
            int max_height = sharedPreferences.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(max_height));
            if (height > max_height) {
                size = max_height;

            }
            // Forces the container height in dp to the clamped size, so the layout never grows
            // beyond the cap.
            views.setViewLayoutHeight(R.id.count_widget_layout, size, TypedValue.COMPLEX_UNIT_DIP);
            int count = WidgetPrefs.getPrefixedInt("counter_widget_", appWidgetId, PreferenceManager.getDefaultSharedPreferences(context), 0);
            int targetValue = sharedPreferences.getInt("counter_target_value_rh", 100);
            // 32% of the height, so a 72 dp pill gets a font size of about 23.
            float fontSize = size * 0.32f;

            views.setImageViewBitmap(R.id.count, TextBitmapCreator.createTextBitmap(context, String.valueOf(count), fontSize, 4, 3, false));

            views.setProgressBar(R.id.progress_bar, targetValue, count, false);
        }

        Intent intent = new Intent(context, CounterWidgetRH.class);
        intent.setAction("com.renroza.nothing.widgetspro.ACTION_INCREMENT_COUNTER");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // Uses a per-widget request code so each instance's tap carries its own id.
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
                // The count key prefix and counter_target_value_rh are the same ones
                // CounterSquare5 uses, so changing the target affects both widget types.
                int count = WidgetPrefs.getPrefixedInt("counter_widget_", appWidgetId, prefs, 0);

                int targetValue = prefs.getInt("counter_target_value_rh", 100);
                // Wraps after the target: with target 100 the tap after 100 resets the count to 0.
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
        else if ("com.renroza.nothing.widgetspro.ACTION_OPEN_COUNTER_SETTINGS".equals(intent.getAction())) {
            Intent settingsIntent = new Intent(context, CounterTargetSettingsActivity2.class);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Required when starting an activity from a receiver
            context.startActivity(settingsIntent);
        }
    }
}
