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
 * App widget that counts taps per widget instance and shows the count as a grid of up to 100 dots,
 * the newest tap drawn in a different colour.
 */
public class TapCountWidgetDotR extends AppWidgetProvider {
    /**
     * Custom broadcast action sent only by this widget's own tap PendingIntent; onReceive matches
     * on it to tell a tap from the framework's widget broadcasts.
     */
    private static final String ACTION_TAP_COUNT = "com.renroza.darknothing.widgetspro.ACTION_TAP_COUNT";

    public static final int defaultBgColor = Color.parseColor("#f5ca00");

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences wPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean isFullVersion = wPrefs.getBoolean("TapCountWidgetDotR", false);
        Log.d("TapCountWidgetDotTAG", "Tap Count Widget Update");

        // Runs once per install: the flag is written after starting the service, so later updates
        // skip this block until the "WidgetPrefs" file is cleared.
        if (!isFullVersion) {
            Intent serviceIntent = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class, "class_to", "TapCountWidgetDotR");
            WidgetUtils.startWithClassExtra(TapCountWidgetDotR.class, serviceIntent, "class_toup", context, serviceIntent);
            WidgetPrefs.putBooleanAndApply(wPrefs, "TapCountWidgetDotR", true);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Rebuilds the whole RemoteViews for one widget from preferences and size options; safe to
     * call repeatedly because every dot is reset on each call.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final int MY_DEFAULT_MIN_HEIGHT = prefs.getInt("widget_min_height_threshold", 145); // Adjust default as needed
        final int MY_DEFAULT_MAX_WIDTH = prefs.getInt("widget_max_width_for_scaling", 200);
        // This flag is read from the default preferences, a different file from the "WidgetPrefs"
        // file that onUpdate writes under the same key.
        boolean softwareUnlocked = prefs.getBoolean("TapCountWidgetDotR", false);
        int customBg = prefs.getInt("widget_bg_color", defaultBgColor);
        int newAlpha = 255;
        int newRed = Color.red(customBg);
        int newGreen = Color.green(customBg);
        int newBlue = Color.blue(customBg);
        // Forces full opacity whatever alpha was saved with the colour, e.g. 0x80f5ca00 becomes
        // 0xFFf5ca00.
        int newCombinedColor = Color.argb(newAlpha, newRed, newGreen, newBlue);

        // Determine the layout based on licensing status
        if (!softwareUnlocked) {
            // Show Material You layout for unlicensed users
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // Setting a different click action for the "get license" layout
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            playStoreIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent playStorePendingIntent;
            playStorePendingIntent = PendingIntent.getActivity(context, 0, playStoreIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, playStorePendingIntent);
        } else {
            // Show the appropriate widget layout based on user preference
            if (prefs.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.tap_count_widget_dot_r_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.tap_count_widget_dot_r);
            }
        }


        int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        final int squareSize;
        // Special Rule: If height is less than the threshold, pick the smaller of the two.
        // Otherwise, use the standard smaller dimension logic.
        if (minHeight < MY_DEFAULT_MIN_HEIGHT) {
            // Short widgets size by width alone, capped at the max-width setting, so a 300x100
            // widget gets 200 with the defaults rather than 100.
            squareSize = Math.min(minWidth, MY_DEFAULT_MAX_WIDTH); // Your special condition
        } else {
            squareSize = Math.min(minWidth, minHeight); // Your standard logic
        }

        // Calculate margins based on squareSize
        final float marginPercent = (float) prefs.getInt("widget1_margin_scale", 0) / 100;
        // Margin is a percentage of squareSize: a scale of 10 on a 200 dp square gives 20 dp top
        // and bottom; the default scale of 0 gives no margin.
        float borderMargin = squareSize * marginPercent;
        views.setViewLayoutMargin(R.id.main_bat, RemoteViews.MARGIN_TOP, borderMargin, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.main_bat, RemoteViews.MARGIN_BOTTOM, borderMargin, TypedValue.COMPLEX_UNIT_DIP);

        // Load saved tap count from SharedPreferences

        int tapCount = WidgetPrefs.getIntForId("tap_count_", appWidgetId, context.getSharedPreferences("TapCountWidgetPrefs", Context.MODE_PRIVATE), 0);

        // Calculate dot size and padding
        final int itemDotN = 20; // Divisor for the dot size
        // A twentieth of the square per dot: a 200 dp square gives 10 dp dots and (int)(10/8) = 1
        // px padding; squares under 160 dp give zero padding.
        float dotSize = squareSize / (float) itemDotN;
        int padding = (int) (dotSize / 8.0f); // One eighth of the dot size

        // Index of the most recent tap
        int lastDot = tapCount - 1;
        // Update each dot based on tap count
        for (int i = 0; i < 100; i++) {
            // Dots are found by name dot_0..dot_99 at runtime; ids the current layout lacks return
            // 0 and are skipped, so the unlicensed layout gets no dot updates.
            int dotId = context.getResources().getIdentifier("dot_" + i, "id", context.getPackageName());
            if (dotId != 0) {
                // Set dot size
                views.setViewLayoutWidth(dotId, dotSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(dotId, dotSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewPadding(dotId, padding, padding, padding, padding);

                // Set dot to ON or OFF based on tap count
                if (i < tapCount) {
                    // Highlight the most recent tap
                    if (i == lastDot) {
                        // Only the dot at index tapCount-1 is red; with a count of 0 lastDot is -1
                        // and no dot is red or white.
                        views.setImageViewResource(dotId, R.drawable.red_dot_r);
                    } else {
                        views.setImageViewResource(dotId, R.drawable.white_dot_r2);
                    }
                } else {
                    views.setImageViewResource(dotId, R.drawable.grey_dot_r2);
                }
            }
        }

        // Set up tap intent on the dot grid
        Intent tapIntent = new Intent(context, TapCountWidgetDotR.class)
                .setAction(ACTION_TAP_COUNT)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // appWidgetId is used as the request code so each widget gets its own PendingIntent; with
        // a shared code FLAG_UPDATE_CURRENT would overwrite one widget's id extra with another's.
        PendingIntent tapPendingIntent = PendingIntent.getBroadcast(
                context,
                appWidgetId,
                tapIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.battery_dots_grid, tapPendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // super.onReceive dispatches the standard widget broadcasts first; this branch handles
        // only taps.
        if (ACTION_TAP_COUNT.equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                SharedPreferences prefs = context.getSharedPreferences("TapCountWidgetPrefs", Context.MODE_PRIVATE);
                int currentCount = prefs.getInt("tap_count_" + appWidgetId, 0);
                int newCount = currentCount + 1;
                // Counts run 0..100 inclusive, then wrap: the tap after 100 sets 0, which clears
                // every dot.
                if (newCount > 100) {
                    newCount = 0; // Cycle back to 0 after reaching 100
                }
                // apply() writes asynchronously, but the in-memory preference value is updated at
                // once, so the updateWidget call below already reads the new count.
                prefs.edit().putInt("tap_count_" + appWidgetId, newCount).apply();
                Log.d("TapCountWidgetDotTAG", "Tap count for widget " + appWidgetId + ": " + newCount);
                // Update the widget
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Clean up tap count preferences for deleted widgets
        SharedPreferences.Editor editor = context.getSharedPreferences("TapCountWidgetPrefs", Context.MODE_PRIVATE).edit();
        for (int appWidgetId : appWidgetIds) {
            // Keys follow the "tap_count_" + id pattern used in onReceive; removing them stops a
            // later widget that reuses an id from inheriting its count.
            editor.remove("tap_count_" + appWidgetId);
        }
        editor.apply();
        Log.d("TapCountWidgetDotTAG", "Cleaned up tap count data for deleted widgets");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Log.d("TapCountWidgetDotTAG", "All tap count widgets removed");
    }
}
