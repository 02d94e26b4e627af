package com.renroza.nothing.widgetspro.componants.compass;

import helpers.PrefsHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.services.CompassService;

import java.util.Arrays;

import widgetids.WidgetUtils;

public class CompassWidgetLarge extends AppWidgetProvider {

    public static boolean compassEnabled = true;
    public static String lastDirection = null;

    /**
     * Maps a heading in degrees to a cardinal name only inside fixed windows: North covers 0 to 11
     * and 349 to 360, and the other three cover 24 degrees centred on 180, 90 and 270. Any heading
     * between those windows returns null, and so does any negative value or any value above 360.
     */
    public static String headingToDirection(float degrees) {
        if ((degrees >= 0 && degrees <= 11) || (degrees >= 349 && degrees <= 360)) return "North";
        if (degrees >= 168 && degrees <= 192) return "South";
        if (degrees >= 78 && degrees <= 102) return "East";
        if (degrees >= 258 && degrees <= 282) return "West";
        return null;
    }

    /**
     * A widget counts as active only if its per-id flag "active_compass_large_<id>" is stored as
     * true in the default preferences. A missing key reads as inactive.
     */
    public static boolean isWidgetActive(Context context, int appWidgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return PrefsHelper.getBooleanForWidget("active_compass_large_", appWidgetId, prefs, false);
    }

    /**
     * Returns true if any placed instance of this provider has its active flag set. With no placed
     * widgets the loop does not run and the result is false.
     */
    public static boolean isAnyWidgetActive(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, CompassWidgetLarge.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        for (int id : ids) {
            if (PrefsHelper.getBooleanForWidget("active_compass_large_", id, prefs, false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any exception from starting the foreground service is logged and swallowed, so widget
     * updates and toggles still complete when the start is refused.
     */
    public static void startCompassService(Context context) {
        Intent serviceIntent = new Intent(context, CompassService.class);
        try {
            context.startForegroundService(serviceIntent);
            Log.d("CompassWidgetLarge", "CompassService started.");
        } catch (Exception e) {
            Log.e("CompassWidgetLarge", "Failed to start CompassService.", e);
        }
    }

    public static void stopCompassService(Context context) {
        Intent serviceIntent = new Intent(context, CompassService.class);
        context.stopService(serviceIntent);
        Log.d("CompassWidgetLarge", "CompassService stopped.");
    }

    /**
     * Builds and pushes the full view for one widget. When the widget is inactive, the azimuth is
     * forced to 0 and the direction to null, so the dial rests unrotated and no letter is
     * highlighted.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                    float azimuth, Bundle options) {
        boolean isWidgetEnabled = isWidgetActive(context, appWidgetId);
        float adjustedAzimuth = isWidgetEnabled ? azimuth : 0f;
        String currentDirection = isWidgetEnabled ? headingToDirection(adjustedAzimuth) : null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // This flag is read from the default preferences under the same key that onUpdate writes
        // to "WidgetPrefs". While it reads false, the "old" layout with a store button is shown
        // instead of the compass.
        boolean isExpired = prefs.getBoolean("CompassWidgetLarge", false);

        // Both sizing thresholds are in dp and can be overridden through preferences. The defaults
        // are 145 and 200.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        if (!isExpired) {
            views = new RemoteViews(context.getPackageName(), R.layout.old);
            Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.appendPackageAndSetData(context, new StringBuilder("market://details?id="), googlePlayIntent);
            PendingIntent googlePlayPendingIntent = PendingIntent.getActivity(
                    context, 0, googlePlayIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.btn_old, googlePlayPendingIntent);

        } else {
            boolean materialYouEnabled1 = prefs.getBoolean("material_you", false);
            views = !materialYouEnabled1
                    ? new RemoteViews(context.getPackageName(), R.layout.compass_widget_layout)
                    : new RemoteViews(context.getPackageName(), R.layout.compass_widget_layout_material);
        }

        // The dial turns opposite to the heading so that its marks stay fixed to real directions.
        // For example, a heading of 90 rotates the dial by -90.
        views.setFloat(R.id.compass_background, "setRotation", -adjustedAzimuth);

        int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean materialYouEnabled = prefs.getBoolean("material_you", false);
        int primaryColor, contrastColor, backgroundColor;

        if (materialYouEnabled) {
            primaryColor = context.getColor(currentNightMode == Configuration.UI_MODE_NIGHT_YES
                    ? R.color.white_seed : R.color.black_seed);
            contrastColor = context.getColor(currentNightMode == Configuration.UI_MODE_NIGHT_YES
                    ? R.color.black_seed : R.color.white_seed);
            backgroundColor = context.getColor(currentNightMode == Configuration.UI_MODE_NIGHT_YES
                    ? R.color.material_yellow_night : R.color.material_yellow);
        } else {
            primaryColor = context.getColor(currentNightMode == Configuration.UI_MODE_NIGHT_YES
                    ? R.color.compass_white_night : R.color.compass_white);
            contrastColor = context.getColor(currentNightMode == Configuration.UI_MODE_NIGHT_YES
                    ? R.color.compass_white : R.color.compass_white_night);
            backgroundColor = context.getColor(currentNightMode == Configuration.UI_MODE_NIGHT_YES
                    ? R.color.red_color_night : R.color.red_color);
        }

        // All four letters are first reset to the plain style, so a highlight left over from a
        // previous update never lingers.
        views.setTextColor(R.id.textView_west, primaryColor);
        views.setTextColor(R.id.textView_east, primaryColor);
        views.setTextColor(R.id.textView_south, primaryColor);
        views.setTextColor(R.id.textViewNorth, backgroundColor);

        views.setInt(R.id.textViewNorth, "setBackgroundResource", R.drawable.circular_background);
        views.setInt(R.id.textView_south, "setBackgroundResource", R.drawable.circular_background);
        views.setInt(R.id.textView_east, "setBackgroundResource", R.drawable.circular_background);
        views.setInt(R.id.textView_west, "setBackgroundResource", R.drawable.circular_background);

        // Only the letter that matches the current window gets the contrast colour and the
        // highlighted background. A null direction leaves all four letters plain.
        if ("North".equals(currentDirection)) {
            views.setInt(R.id.textViewNorth, "setBackgroundResource", R.drawable.widget_background);
            views.setTextColor(R.id.textViewNorth, contrastColor);
        } else if ("South".equals(currentDirection)) {
            views.setTextColor(R.id.textView_south, contrastColor);
            views.setInt(R.id.textView_south, "setBackgroundResource", R.drawable.circular_widget_background);
        } else if ("East".equals(currentDirection)) {
            views.setTextColor(R.id.textView_east, contrastColor);
            views.setInt(R.id.textView_east, "setBackgroundResource", R.drawable.circular_widget_background);
        } else if ("West".equals(currentDirection)) {
            views.setTextColor(R.id.textView_west, contrastColor);
            views.setInt(R.id.textView_west, "setBackgroundResource", R.drawable.circular_widget_background);
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int currentNightMode1 = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean materialYouEnabled2 = sharedPreferences.getBoolean("material_you", false);

        int dotColor;
        // The dot takes the north accent colour only while the heading is inside the North window.
        // It turns grey whenever the widget is inactive.
        if (isWidgetEnabled) {
            int northColor;
            if (currentDirection != null && "North".equals(currentDirection)) {
                northColor = materialYouEnabled2
                        ? context.getColor(currentNightMode1 == Configuration.UI_MODE_NIGHT_YES
                        ? R.color.material_yellow_night : R.color.material_yellow)
                        : context.getColor(currentNightMode1 == Configuration.UI_MODE_NIGHT_YES
                        ? R.color.red_color_night : R.color.red_color);
                dotColor = northColor;
            } else {
                dotColor = materialYouEnabled2
                        ? context.getColor(currentNightMode1 == Configuration.UI_MODE_NIGHT_YES
                        ? R.color.white_seed : R.color.black_seed)
                        : context.getColor(currentNightMode1 == Configuration.UI_MODE_NIGHT_YES
                        ? R.color.compass_white_night : R.color.compass_white);
            }
        } else {
            dotColor = materialYouEnabled2
                    ? context.getColor(currentNightMode1 == Configuration.UI_MODE_NIGHT_YES
                    ? R.color.grey_toggle_seed : R.color.grey_toggle_seed_night)
                    : context.getColor(currentNightMode1 == Configuration.UI_MODE_NIGHT_YES
                    ? R.color.grey_toggle : R.color.grey_toggle_night);
        }

        views.setInt(R.id.compass_dot, "setColorFilter", dotColor);

        // Sizing is skipped when no options bundle is given, and the layout then keeps its static
        // dimensions.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            float maxWidgetSizeFinal;
            // A short widget is capped by width instead of height. For example, minWidth 250 and
            // minHeight 100 (below 145) give min(250, 200) = 200 dp. Padding is then 10 px, letter
            // boxes are 30 dp and text is 18 dp.
            if (minHeight < minHeightThreshold) {
                maxWidgetSizeFinal = Math.min(minWidth, maxWidthForScaling);
            } else {
                maxWidgetSizeFinal = Math.min(minWidth, minHeight);
            }

            float paddingPercentage = 0.05f;
            int paddingPixels = (int) (maxWidgetSizeFinal * paddingPercentage);
            // The padding is kept at 1 px or more, so a widget of 0 or 19 dp still gets padding
            // after truncation.
            paddingPixels = Math.max(1, paddingPixels);
            views.setViewPadding(R.id.compass_dot, paddingPixels, paddingPixels, paddingPixels, paddingPixels);

            views.setViewLayoutHeight(R.id.compass_background, maxWidgetSizeFinal, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.compass_background, maxWidgetSizeFinal, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.compass_container, maxWidgetSizeFinal, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.compass_container, maxWidgetSizeFinal, TypedValue.COMPLEX_UNIT_DIP);

            float textMarginTopBottom = maxWidgetSizeFinal * paddingPercentage;
            views.setViewLayoutMargin(R.id.textViewNorth, RemoteViews.MARGIN_TOP, textMarginTopBottom, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.textView_south, RemoteViews.MARGIN_BOTTOM, textMarginTopBottom, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.textView_east, RemoteViews.MARGIN_END, textMarginTopBottom, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.textView_west, RemoteViews.MARGIN_START, textMarginTopBottom, TypedValue.COMPLEX_UNIT_DIP);

            float textSize = maxWidgetSizeFinal * 0.15f;
            views.setViewLayoutHeight(R.id.textView_west, textSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.textView_west, textSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.textView_east, textSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.textView_east, textSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.textView_south, textSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.textView_south, textSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.textViewNorth, textSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.textViewNorth, textSize, TypedValue.COMPLEX_UNIT_DIP);

            float letterSize = 0.09f;
            views.setTextViewTextSize(R.id.textViewNorth, TypedValue.COMPLEX_UNIT_DIP, maxWidgetSizeFinal * letterSize);
            views.setTextViewTextSize(R.id.textView_south, TypedValue.COMPLEX_UNIT_DIP, maxWidgetSizeFinal * letterSize);
            views.setTextViewTextSize(R.id.textView_east, TypedValue.COMPLEX_UNIT_DIP, maxWidgetSizeFinal * letterSize);
            views.setTextViewTextSize(R.id.textView_west, TypedValue.COMPLEX_UNIT_DIP, maxWidgetSizeFinal * letterSize);

            Log.d("CompassWidgetLarge", "Widget " + appWidgetId + " size: " + minWidth + " x " + minHeight);
        }

        Intent toggleIntent = new Intent(context, CompassWidgetLarge.class);
        toggleIntent.setAction("com.demo.ioswidgets.TOGGLE_SERVICE");
        toggleIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Using the widget id as the request code gives each widget its own PendingIntent, so
        // their id extras are not merged by FLAG_UPDATE_CURRENT.
        PendingIntent togglePendingIntent = PendingIntent.getBroadcast(
                context, appWidgetId, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.compass_background, togglePendingIntent);

        if (isWidgetEnabled) {
            views.setViewVisibility(R.id.textViewNorth, View.VISIBLE);
            views.setViewVisibility(R.id.textView_south, View.VISIBLE);
            views.setViewVisibility(R.id.textView_west, View.VISIBLE);
            views.setViewVisibility(R.id.textView_east, View.VISIBLE);

            // While a direction is matched, only that letter stays visible. Between windows all
            // four letters are shown.
            if (currentDirection != null) {
                switch (currentDirection) {
                    case "East":
                        views.setViewVisibility(R.id.textView_west, View.GONE);
                        views.setViewVisibility(R.id.textView_south, View.GONE);
                        views.setViewVisibility(R.id.textViewNorth, View.GONE);
                        break;
                    case "West":
                        views.setViewVisibility(R.id.textView_east, View.GONE);
                        views.setViewVisibility(R.id.textView_south, View.GONE);
                        views.setViewVisibility(R.id.textViewNorth, View.GONE);
                        break;
                    case "North":
                        views.setViewVisibility(R.id.textView_west, View.GONE);
                        views.setViewVisibility(R.id.textView_east, View.GONE);
                        views.setViewVisibility(R.id.textView_south, View.GONE);
                        break;
                    case "South":
                        views.setViewVisibility(R.id.textView_west, View.GONE);
                        views.setViewVisibility(R.id.textView_east, View.GONE);
                        views.setViewVisibility(R.id.textViewNorth, View.GONE);
                        break;
                }
            }
        } else {
            views.setViewVisibility(R.id.textViewNorth, View.GONE);
            views.setViewVisibility(R.id.textView_south, View.GONE);
            views.setViewVisibility(R.id.textView_west, View.GONE);
            views.setViewVisibility(R.id.textView_east, View.GONE);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.d("CompassWidgetLarge", "onUpdate called for widget IDs: " + Arrays.toString(appWidgetIds));

        // This reads the separate "WidgetPrefs" file, not the default preferences. The theme
        // service starts once, and then the flag is set true so it is not started again.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean isCompassWidgetLargeExpired = prefs.getBoolean("CompassWidgetLarge", false);

        if (!isCompassWidgetLargeExpired) {
            Intent intent = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class,
                    "class_to", "CompassWidgetLarge");

            WidgetUtils.startServiceWithClassExtra(CompassWidgetLarge.class, intent, "class_toup", context, intent);
            PrefsHelper.putBooleanAndApply(prefs, "CompassWidgetLarge", true);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // The azimuth is passed as 0 here, so this draws an unrotated dial. Live headings come
            // only through other callers of updateWidget.
            updateWidget(context, appWidgetManager, appWidgetId, 0f, options);
        }

        if (isAnyWidgetActive(context)) {
            startCompassService(context);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if ("com.demo.ioswidgets.TOGGLE_SERVICE".equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // A tap flips the stored flag for this one widget, then redraws it and starts or
                // stops the shared service depending on whether any widget is still active.
                boolean newState = !isWidgetActive(context, appWidgetId);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                prefs.edit().putBoolean("active_compass_large_" + appWidgetId, newState).apply();

                // Get widget options and update widget
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, 0f, options);

                if (isAnyWidgetActive(context)) {
                    startCompassService(context);
                } else {
                    stopCompassService(context);
                }
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        boolean acc = isWidgetActive(context, appWidgetId);
        updateWidget(context, appWidgetManager, appWidgetId, 0f, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        // Removing the per-id flags before checking means deleted widgets cannot keep the service
        // running.
        for (int id : appWidgetIds) {
            editor.remove("active_compass_large_" + id);
        }
        editor.apply();

        if (!isAnyWidgetActive(context)) {
            stopCompassService(context);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        stopCompassService(context);
        Log.d("CompassWidgetLarge", "Service stopped on widget disable.");
    }
}
