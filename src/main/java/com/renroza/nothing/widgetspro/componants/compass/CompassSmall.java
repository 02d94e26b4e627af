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
import com.renroza.nothing.widgetspro.services.CompassSmallService;

import java.util.Arrays;

import widgetids.WidgetUtils;

/**
 * Small compass widget with one dial per widget id. Each id has its own on/off flag in the default
 * preferences. The provider's own callbacks always draw at azimuth 0, and only other callers of
 * updateWidget pass a real heading.
 */
public class CompassSmall extends AppWidgetProvider {

    public static boolean widgetEnabled = false;
    public static boolean compassEnabled = true;

    /**
     * A widget is active only if "active_compass_small_<id>" is true in the default preferences.
     * A missing key reads as false.
     */
    public static boolean isWidgetActive(Context context, int appWidgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return PrefsHelper.getBooleanForWidget("active_compass_small_", appWidgetId, prefs, false);
    }

    /**
     * Returns false when no widgets exist. It reads the preferences fresh on every call, so it
     * sees flags that were just applied.
     */
    public static boolean isAnyWidgetActive(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, CompassSmall.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        for (int id : ids) {
            if (PrefsHelper.getBooleanForWidget("active_compass_small_", id, prefs, false)) return true;
        }
        return false;
    }

    /**
     * Any exception, for example a foreground start the system refuses, is only logged, so the
     * calling update still finishes.
     */
    public static void startCompassService(Context context) {
        Intent serviceIntent = new Intent(context, CompassSmallService.class);
        try {
            context.startForegroundService(serviceIntent);
            Log.d("CompassSmall", "CompassSmallService started.");
        } catch (Exception e) {
            Log.e("CompassSmall", "Failed to start CompassSmallService.", e);
        }
    }

    /**
     * Stopping a service that is not running has no effect, so this is safe to call repeatedly.
     */
    public static void stopCompassService(Context context) {
        Intent serviceIntent = new Intent(context, CompassSmallService.class);
        context.stopService(serviceIntent);
        Log.d("CompassSmall", "CompassSmallService stopped.");
    }

    /**
     * Same flow as the large widget, but with a single north letter. When the widget is inactive,
     * the dial is drawn at 0 degrees.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, float currentAzimuth, Bundle options) {
        boolean isWidgetEnabled = isWidgetActive(context, appWidgetId);
        float adjustedAzimuth = isWidgetEnabled ? currentAzimuth : 0f;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The "CompassSmall" key here is read from the default preferences, while onUpdate sets
        // it in "WidgetPrefs". While it reads false, the "old" store layout is used.
        boolean isExpired = prefs.getBoolean("CompassSmall", false);


        RemoteViews views;
        if (!isExpired) {
            views = new RemoteViews(context.getPackageName(), R.layout.old);

            Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.appendPackageAndSetData(context, new StringBuilder("market://details?id="), googlePlayIntent);
            PendingIntent googlePlayPendingIntent = PendingIntent.getActivity(
                    context, 0, googlePlayIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.btn_old, googlePlayPendingIntent);

        } else {
            boolean materialYouEnabled = prefs.getBoolean("material_you", false);
            views = !materialYouEnabled
                    ? new RemoteViews(context.getPackageName(), R.layout.compass_small)
                    : new RemoteViews(context.getPackageName(), R.layout.compass_small_material);

        }

        // The dial turns opposite to the heading so that its north mark stays on north. For
        // example, an azimuth of 90 rotates the background by -90 degrees.
        views.setFloat(R.id.compass_background, "setRotation", -adjustedAzimuth);

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            float maxWidgetSizeFinal;
            // Widgets shorter than 120 dp are capped at 80 dp. For example, minWidth 110 and
            // minHeight 100 give 80, so padding is 16 px, the north margin is 5.6 dp and the
            // letter box is 7.2 dp.
            if (minHeight < 120) {
                maxWidgetSizeFinal = Math.min(minWidth, 80);
            } else {
                maxWidgetSizeFinal = Math.min(minWidth, minHeight);
            }

            float paddingPercentage = 0.2f;
            int paddingPixels = (int) (maxWidgetSizeFinal * paddingPercentage);
            // The padding is kept at 1 px or more after integer truncation of 20 percent of the
            // size.
            paddingPixels = Math.max(1, paddingPixels);
            views.setViewPadding(R.id.compass_dot, paddingPixels, paddingPixels, paddingPixels, paddingPixels);

            views.setViewLayoutHeight(R.id.compass_background, maxWidgetSizeFinal, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.compass_background, maxWidgetSizeFinal, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.compass_background, maxWidgetSizeFinal, TypedValue.COMPLEX_UNIT_DIP);

            float marginPercentage = 0.07f;
            float textMarginTopBottom = maxWidgetSizeFinal * marginPercentage;
            views.setViewLayoutMargin(R.id.textViewNorth, RemoteViews.MARGIN_TOP, textMarginTopBottom, TypedValue.COMPLEX_UNIT_DIP);

            float textSize = maxWidgetSizeFinal * 0.09f;
            views.setViewLayoutHeight(R.id.textViewNorth, textSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.textViewNorth, textSize, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Only the night bits of uiMode are kept, so the comparisons below see UI_MODE_NIGHT_YES
        // or another night value.
        int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        int primaryColor, accentColor;
        boolean materialYouEnabled = prefs.getBoolean("material_you", false);

        if (materialYouEnabled) {
            primaryColor = context.getColor(currentNightMode == Configuration.UI_MODE_NIGHT_YES ? R.color.black_seed : R.color.white_seed);
            accentColor = context.getColor(currentNightMode == Configuration.UI_MODE_NIGHT_YES ? R.color.material_yellow_night : R.color.material_yellow);
        } else {
            primaryColor = context.getColor(currentNightMode == Configuration.UI_MODE_NIGHT_YES ? R.color.compass_white : R.color.compass_white_night);
            accentColor = context.getColor(currentNightMode == Configuration.UI_MODE_NIGHT_YES ? R.color.red_color_night : R.color.red_color);
        }

        // The north letter always uses the accent colour and the highlighted background. Only its
        // visibility changes with the active state.
        views.setTextColor(R.id.textViewNorth, accentColor);
        views.setInt(R.id.textViewNorth, "setBackgroundResource", R.drawable.widget_background);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int currentNightMode1 = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean materialYouEnabled1 = sharedPreferences.getBoolean("material_you", false);
        int dotColor;
        if (isWidgetEnabled) {
            int northColor;
            // This uses the same North window as the large widget: 0 to 11 or 349 to 360 degrees,
            // inclusive.
            boolean isAzimuthNearNorth = (adjustedAzimuth >= 0 && adjustedAzimuth <= 11) || (adjustedAzimuth >= 349 && adjustedAzimuth <= 360);

            if (isAzimuthNearNorth) {
                northColor = materialYouEnabled1 ?
                        context.getColor(currentNightMode1 == Configuration.UI_MODE_NIGHT_YES
                                ? R.color.material_yellow_night : R.color.material_yellow) :
                        context.getColor(currentNightMode1 == Configuration.UI_MODE_NIGHT_YES
                                ? R.color.red_color_night : R.color.red_color);
                dotColor = northColor;
            } else {
                dotColor = materialYouEnabled1 ?
                        context.getColor(currentNightMode1 == Configuration.UI_MODE_NIGHT_YES
                                ? R.color.white_seed : R.color.black_seed) :
                        context.getColor(currentNightMode1 == Configuration.UI_MODE_NIGHT_YES
                                ? R.color.compass_white_night : R.color.compass_white);
            }
        } else {
            // Inactive widgets get a grey dot whatever the azimuth, which is always 0 for them.
            dotColor = materialYouEnabled1 ?
                    context.getColor(currentNightMode1 == Configuration.UI_MODE_NIGHT_YES
                            ? R.color.grey_toggle_seed : R.color.grey_toggle_seed_night) :
                    context.getColor(currentNightMode1 == Configuration.UI_MODE_NIGHT_YES
                            ? R.color.grey_toggle : R.color.grey_toggle_night);
        }

        views.setInt(R.id.compass_dot, "setColorFilter", dotColor);

        Intent toggleIntent = new Intent(context, CompassSmall.class);
        // This action string must match the one checked in onReceive, or taps do nothing.
        toggleIntent.setAction("com.demo.ioswidgets.TOGGLE_SERVICE");
        toggleIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The widget id serves as the request code so that each widget keeps a distinct toggle
        // PendingIntent.
        PendingIntent pendingToggleIntent = PendingIntent.getBroadcast(
                context, appWidgetId, toggleIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        views.setOnClickPendingIntent(R.id.compass_background, pendingToggleIntent);

        if (isWidgetEnabled) {
            views.setViewVisibility(R.id.textViewNorth, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.textViewNorth, View.GONE);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The theme service is started only while "WidgetPrefs" lacks the true flag, and the flag
        // is written right after.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean isCompassWidgetExpired = prefs.getBoolean("CompassSmall", false);

        if (!isCompassWidgetExpired) {

            Intent intent = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class,
                    "class_to", "CompassSmall");

            WidgetUtils.startServiceWithClassExtra(CompassSmall.class, intent, "class_toup", context, intent);
            PrefsHelper.putBooleanAndApply(prefs, "CompassSmall", true);
        }

        Log.d("CompassSmall", "onUpdate called for widget IDs: " + Arrays.toString(appWidgetIds));
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Every widget is redrawn at azimuth 0 here, even active ones, until a heading is
            // passed in from elsewhere.
            updateWidget(context, appWidgetManager, appWidgetId, 0f, options);
        }
        // The service is started only when at least one widget's flag is true.
        if (isAnyWidgetActive(context)) {
            startCompassService(context);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if ("com.demo.ioswidgets.TOGGLE_SERVICE".equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // A broadcast without the id extra falls back to INVALID_APPWIDGET_ID and is ignored.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // Toggling flips only this widget's flag. The service keeps running while any
                // small R widget remains active.
                boolean newState = !isWidgetActive(context, appWidgetId);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // apply() updates the in-memory preferences at once, so updateWidget and
                // isAnyWidgetActive below already read newState.
                prefs.edit().putBoolean("active_compass_small_" + appWidgetId, newState).apply();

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
        // Flags of deleted ids are cleared first, so the following active check ignores them.
        for (int id : appWidgetIds) editor.remove("active_compass_small_" + id);
        // apply() makes the removals visible in memory before the check below.
        editor.apply();

        if (!isAnyWidgetActive(context)) {
            stopCompassService(context);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // onDisabled runs after the last widget of this provider is gone, so the service is
        // stopped without checking any flags.
        stopCompassService(context);
        Log.d("CompassSmall", "Service stopped on widget disable.");
    }
}
