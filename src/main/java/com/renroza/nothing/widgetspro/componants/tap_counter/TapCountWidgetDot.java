package com.renroza.nothing.widgetspro.componants.tap_counter;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Tap counter drawn as a grid of up to 100 dots. Its counts live in their own prefs file,
 * TapCountWidgetPrefs, under the key prefix tap_count_.
 */
public class TapCountWidgetDot extends AppWidgetProvider {
    public static final int defaultBackgroundColor = Color.parseColor("#f5ca00");

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The started flag is kept in WidgetPrefs, separate from the default preferences that hold
        // the same key used as the license check in updateAppWidget.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        boolean isServiceStarted = prefs.getBoolean("TapCountWidgetDot", false);
        Log.d("TapCountWidgetDotTAG", "Tap Count Widget Update");

        // Starts the theme service only on the first update and records that it did, so later
        // updates skip the start. The flag is never cleared in this class.
        if (!isServiceStarted) {
            Intent serviceIntent = WidgetUtils.createServiceIntent(context, ThemeCheckerService.class, "class_to", "TapCountWidgetDot");
            WidgetUtils.startServiceWithClass(TapCountWidgetDot.class, serviceIntent, "class_toup", context, serviceIntent);
            WidgetPrefs.saveBoolean(prefs, "TapCountWidgetDot", true);
        }

        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateAppWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Unlike the counter widgets, this method reads options without a null check, so callers must
     * pass a non-null bundle.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views;
        boolean isClassToUpdate;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int threshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int ms_width_scaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
        int backgroundColor = sharedPreferences.getInt("widget_bg_color", defaultBackgroundColor);

        int red = Color.red(backgroundColor);
        int green = Color.green(backgroundColor);
        int blue = Color.blue(backgroundColor);
        // Forces full alpha on the stored color. The result is computed here but not applied to
        // any view in this method.
        int transparentColor = Color.argb(255, red, green, blue);

        isClassToUpdate = sharedPreferences.getBoolean("TapCountWidgetDot", false);

        if (isClassToUpdate) {
            if (sharedPreferences.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.tap_count_widget_dot_r_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.tap_count_widget_dot_r);
            }
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));


            views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }

        int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        float size;
        if (height < threshold) {
            size = Math.min(width, ms_width_scaling);
        } else {
            size = Math.min(width, height);
        }

        // Set widget size
        views.setViewLayoutHeight(R.id.main_bat, size, TypedValue.COMPLEX_UNIT_DIP);
        // A square area using the computed size on both axes.
        views.setViewLayoutWidth(R.id.main_bat, size, TypedValue.COMPLEX_UNIT_DIP);

        // Get tap count for this widget
        SharedPreferences prefs = context.getSharedPreferences("TapCountWidgetPrefs", Context.MODE_PRIVATE);
        int count = WidgetPrefs.getPrefixedInt("tap_count_", appWidgetId, prefs, 0);

        // Calculate dot size and padding
        float dotSize = size / 20;
        float padding = dotSize / 8;

        // Update dots based on tap count
        for (int i = 0; i < 100; i++) {
            // Looks up the ids dot_0..dot_99 by name. An id the layout lacks returns 0 and is
            // skipped, so a layout with fewer dots still works.
            int dotId = context.getResources().getIdentifier("dot_" + i, "id", context.getPackageName());
            if (dotId != 0) {
                views.setViewLayoutWidth(dotId, dotSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(dotId, dotSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewPadding(dotId, (int) padding, (int) padding, (int) padding, (int) padding);

                // Dots below the count are filled, the newest one is red, and the rest stay grey.
                // A count of 0 leaves every dot grey.
                if (i < count) {
                    if (i == count - 1) {
                        views.setImageViewResource(dotId, R.drawable.red_dot_r);
                    } else {
                        views.setImageViewResource(dotId, R.drawable.white_dot_r2);
                    }
                } else {
                    views.setImageViewResource(dotId, R.drawable.grey_dot_r2);
                }
            }
        }

        // Set up intent for tap counting
        Intent intent = new Intent(context, TapCountWidgetDot.class);
        // This action string differs from the package prefix the counter widgets use. It must
        // match the check in onReceive exactly.
        intent.setAction("com.renroza.darknothing.widgetspro.ACTION_TAP_COUNT");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.battery_dots_grid, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if ("com.renroza.darknothing.widgetspro.ACTION_TAP_COUNT".equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                SharedPreferences prefs = context.getSharedPreferences("TapCountWidgetPrefs", Context.MODE_PRIVATE);
                // Reads the raw key directly, not through WidgetPrefs. The count runs 1..100 and
                // the 101st tap resets it to 0, so all 100 dots can be lit.
                int count = prefs.getInt("tap_count_" + appWidgetId, 0) + 1;

                if (count > 100) {
                    count = 0;
                }

                prefs.edit().putInt("tap_count_" + appWidgetId, count).apply();

                Log.d("TapCountWidgetDotTAG", "Tap count for widget " + appWidgetId + ": " + count);

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                updateAppWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        SharedPreferences prefs = context.getSharedPreferences("TapCountWidgetPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Drops the count for each removed instance so a reused widget id starts from 0.
        for (int appWidgetId : appWidgetIds) {
            editor.remove("tap_count_" + appWidgetId);
        }

        editor.apply();
        Log.d("TapCountWidgetDotTAG", "Cleaned up tap count data for deleted widgets");
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        Log.d("TapCountWidgetDotTAG", "All tap count widgets removed");
    }
}
