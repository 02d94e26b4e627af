package com.renroza.nothing.widgetspro.componants.compass_r;

import helpers.PrefsHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.services.CompassServiceR;

import widgetids.WidgetUtils;

import java.util.Arrays;

/**
 * One provider for the large round compass widget. Each instance keeps its own on/off flag under
 * "active_compass_large_r_<id>" in default preferences, and one shared CompassServiceR runs while
 * at least one instance is on.
 */
public class CompassWidgetLargeR extends AppWidgetProvider {

    public static String direction;
    public static boolean enabled = true;

    /**
     * Each cardinal name is returned only inside its band around the heading: North for 0–11 and
     * 349–360, South 168–192, East 78–102, West 258–282. Any other heading, and any value below 0
     * or above 360, gives null, and callers then highlight nothing. For example, 45 gives null and
     * 95 gives "East".
     */
    public static String directionFromBearing(float bearing) {
        if ((bearing>=0 && bearing<=11) || (bearing>=349 && bearing<=360)) {
            return "North";
        } else if (bearing>=168 && bearing<=192) {
            return "South";
        } else if (bearing>=78 && bearing<=102) {
            return "East";
        } else if (bearing>=258 && bearing<=282) {
            return "West";
        }else return null;

    }

    /**
     * An instance whose flag was never written counts as inactive, so a newly placed widget starts
     * off until it is tapped.
     */
    public static boolean isWidgetActive(Context context, int appWidgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("active_compass_large_r_" + appWidgetId, false);
    }

    /**
     * This checks every placed instance of this provider, not only the ids of the current
     * callback. Start and stop decisions therefore reflect the whole set.
     */
    public static boolean isAnyWidgetActive(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] ids = WidgetUtils.getWidgetIds(widgetManager, context, CompassWidgetLargeR.class);
        for (int id : ids) {
            if (isWidgetActive(context, id)) return true;
        }
        return false;
    }

    public static void startCompassService(Context context) {
        Intent serviceIntent = new Intent(context, CompassServiceR.class);
        try {
            // A foreground-service start can throw, for example when the platform refuses a
            // background start. The exception is logged and swallowed, so a widget update never
            // fails because of it.
            context.startForegroundService(serviceIntent);
            Log.d("CompassWidgetLargeR", "CompassServiceR started.");
        } catch (Exception e) {
            Log.e("CompassWidgetLargeR", "Failed to start CompassServiceR.", e);
        }
    }

    public static void stopCompassService(Context context) {
        Intent serviceIntent = new Intent(context, CompassServiceR.class);
        context.stopService(serviceIntent);
        Log.d("CompassWidgetLargeR", "CompassServiceR stopped.");
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.d("CompassWidgetLargeR", "onUpdate called for widget IDs: " + Arrays.toString(appWidgetIds));

        // On the first update, notify the theme checker service and remember that in SharedPreferences
        SharedPreferences w_Prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // This flag lives in "WidgetPrefs", a separate file from the default preferences that
        // updateWidget reads. It only ensures the theme checker is started once per install, not
        // on every update.
        if (!w_Prefs.getBoolean("CompassWidgetLargeR", false)) {


            final Class<?> widgetClass = CompassWidgetLargeR.class;
            final Intent checkerIntent = WidgetUtils.createIntent(context, ThemeCheckerService.class, "class_to", "CompassWidgetLargeR");
            WidgetUtils.putClassExtraAndStart(widgetClass, checkerIntent, "class_toup", context, checkerIntent);


            PrefsHelper.putBoolean(w_Prefs, "CompassWidgetLargeR", true);
        }

        // Update all widget instances
        for (int appWidgetId : appWidgetIds) {
            // The bearing is always 0 here. The live heading only arrives when something else
            // calls updateWidget with a real value.
            updateWidget(context, appWidgetManager, appWidgetId, 0f, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }

        // Start the service if any widget is active
        if (isAnyWidgetActive(context)) {
            startCompassService(context);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The result is discarded, so this call has no effect on the update that follows.
        isWidgetActive(context, appWidgetId);
        updateWidget(context, appWidgetManager, appWidgetId, 0f, newOptions);



    }

    /**
     * This rebuilds the whole RemoteViews for one instance and pushes it. Nothing is cached from
     * earlier calls, so every property must be set again on each call.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, float bearing, Bundle options) {
        boolean active = isWidgetActive(context, appWidgetId);
        if (!active) {
            // An inactive widget always shows the dial unrotated, whatever bearing the caller
            // passed in.
            bearing = 0f; // Reset bearing if widget is inactive
        }

        // Determine the direction text if active
        String direction = active ? directionFromBearing(bearing) : null;

        SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
        // Both sizing limits can be overridden from default preferences, and both are in dp.
        int WIDGET_MIN_HEIGHT_THRESHOLD = prefs1.getInt("widget_min_height_threshold", 145);
        int WIDGET_MAX_WIDTH_FOR_SCALING = prefs1.getInt("widget_max_width_for_scaling", 200); // Default to 200



        RemoteViews views;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // This key is read from default preferences, not the "WidgetPrefs" file written in
        // onUpdate. While it is false, the trial layout is shown and the compass views below are
        // set on a layout that may not contain them.
        if (!prefs.getBoolean("CompassWidgetLargeR",false)){
            views = new RemoteViews(context.getPackageName(), R.layout.trial);


            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            rateIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, rateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.Download, pendingIntent);
        } else if (prefs.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.compass_largeroundm3monet_r);
        }else {views = new RemoteViews(context.getPackageName(), R.layout.compass_largeroundm3_r);}



        // Rotate the compass image to match the bearing
        views.setFloat(R.id.compassRotate, "setRotation", -bearing);

        int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean material_you = prefs1.getBoolean("material_you", false);

        int numberColor;
        int dirColor;
        int center ;

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // On short widgets the height is ignored and the width, capped at the max width,
            // drives sizing. Otherwise the smaller side is used. For example, 250×120 with a
            // threshold of 145 gives min(250,200)=200, and 180×300 gives 180.
            int layoutHeight =  minHeight < WIDGET_MIN_HEIGHT_THRESHOLD
                    ? Math.min(minWidth, WIDGET_MAX_WIDTH_FOR_SCALING)
                    : Math.min(minWidth, minHeight);

            float pad = layoutHeight * 0.05f;
            // With layoutHeight below 20, 5% truncates to 0, so padding is forced to at least 1.
            int padding = Math.max(1, (int) pad); // Avoid 0 padding

            views.setViewPadding(R.id.CompassTick, padding, padding, padding, padding);
            // Size the rotating compass dial
            views.setViewLayoutHeight(R.id.compassRotate, layoutHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.compassRotate, layoutHeight, TypedValue.COMPLEX_UNIT_DIP);

            float labelMargin = layoutHeight * 0.05f;


            views.setViewLayoutMargin(R.id.north, RemoteViews.MARGIN_TOP, labelMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.south, RemoteViews.MARGIN_BOTTOM, labelMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.east, RemoteViews.MARGIN_END, labelMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.west, RemoteViews.MARGIN_START, labelMargin, TypedValue.COMPLEX_UNIT_DIP);


            // The direction badges are 15% of the dial and their text is 9%. For example, a 200 dp
            // dial gives 30 dp badges, 18 dp text and 10 dp margins.
            float badgeSize = layoutHeight * 0.15f;
            views.setViewLayoutHeight(R.id.west, badgeSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.west, badgeSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.east, badgeSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.east, badgeSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.south, badgeSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.south, badgeSize, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.north, badgeSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.north, badgeSize, TypedValue.COMPLEX_UNIT_DIP);

            float fontSize = layoutHeight * 0.09f;
            views.setTextViewTextSize(R.id.north, TypedValue.COMPLEX_UNIT_DIP, fontSize);
            views.setTextViewTextSize(R.id.south, TypedValue.COMPLEX_UNIT_DIP, fontSize);
            views.setTextViewTextSize(R.id.east, TypedValue.COMPLEX_UNIT_DIP, fontSize);
            views.setTextViewTextSize(R.id.west, TypedValue.COMPLEX_UNIT_DIP, fontSize);

            Log.d("CompassWidgetLargeR", "Widget " + appWidgetId + " size: " + minWidth + " x " + minHeight);
        }

        if (material_you) {
            // dirColor takes the opposite light/dark variant from numberColor, so the highlighted
            // letter contrasts with its highlighted background.
            numberColor = context.getColor(nightModeFlags == Configuration.UI_MODE_NIGHT_YES ? R.color.colorPrimary_dr : R.color.colorPrimary_lt);
            dirColor = context.getColor(nightModeFlags == Configuration.UI_MODE_NIGHT_YES ? R.color.colorPrimary_lt : R.color.colorPrimary_dr);
            center = context.getColor(nightModeFlags == Configuration.UI_MODE_NIGHT_YES ? R.color.red_dr : R.color.red_lt);
        } else {
            numberColor = context.getColor(nightModeFlags == Configuration.UI_MODE_NIGHT_YES ? R.color.widget_item_highlight_color_dr : R.color.widget_item_highlight_color_lt);
            dirColor = context.getColor(nightModeFlags == Configuration.UI_MODE_NIGHT_YES ? R.color.widget_item_highlight_color_lt : R.color.widget_item_highlight_color_dr);
            center = context.getColor(nightModeFlags == Configuration.UI_MODE_NIGHT_YES ? R.color.red_dr_nm3 : R.color.red_lt_nm3);
        }


        views.setTextColor(R.id.south, numberColor);
        views.setTextColor(R.id.east, numberColor);
        views.setTextColor(R.id.west, numberColor);


        // North is always tinted with the red "center" colour instead of numberColor.
        views.setTextColor(R.id.north, center);

        // Every badge is reset to the plain background first, because the RemoteViews is rebuilt
        // each time and the old highlight would otherwise not be cleared.
        views.setInt(R.id.north,"setBackgroundResource",R.drawable.background_directionleb);
            views.setInt(R.id.south,"setBackgroundResource",R.drawable.background_directionleb);
            views.setInt(R.id.east,"setBackgroundResource",R.drawable.background_directionleb);
            views.setInt(R.id.west,"setBackgroundResource",R.drawable.background_directionleb);

        if (direction != null) {
            switch (direction) {
                case "North":
                    views.setInt(R.id.north,"setBackgroundResource",R.drawable.background_direction_major_north);
                    views.setTextColor(R.id.north, dirColor);
                    break;
                case "South":
                    views.setTextColor(R.id.south, dirColor);
                    views.setInt(R.id.south,"setBackgroundResource",R.drawable.background_direction_major);
                    break;
                case "East":
                    views.setTextColor(R.id.east, dirColor);
                    views.setInt(R.id.east,"setBackgroundResource",R.drawable.background_direction_major);
                    break;
                case "West":
                    views.setTextColor(R.id.west, dirColor);
                    views.setInt(R.id.west,"setBackgroundResource",R.drawable.background_direction_major);
                    break;
            }
        }


        SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(context);

        int Color;
        int nightModeFlags2 = context.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;

        boolean material_you2 = prefs2.getBoolean("material_you", false);




       // This tick tint repeats the theme and night-mode lookup. It is red when facing north, the
       // accent colour for other headings, and a placeholder colour when inactive.
       if (material_you2) {
           if (active) {
               if ("North".equals(direction)) {
                   Color = context.getColor(nightModeFlags2 == Configuration.UI_MODE_NIGHT_YES ?
                           R.color.red_dr : R.color.red_lt);
               }else Color = context.getColor(nightModeFlags2 == Configuration.UI_MODE_NIGHT_YES ?
                           R.color.colorPrimary_dr : R.color.colorPrimary_lt);
           }else
           // Set color based on night mode

           Color = context.getColor(nightModeFlags2 == Configuration.UI_MODE_NIGHT_YES ?
                   R.color.placeholder_color_dr : R.color.placeholder_color_lt);
        }else {
           if (active) {
               if ("North".equals(direction)) {
                   Color = context.getColor(nightModeFlags2 == Configuration.UI_MODE_NIGHT_YES ?
                           R.color.red_dr_nm3 : R.color.red_lt_nm3);
               }else
               Color = context.getColor(nightModeFlags2 == Configuration.UI_MODE_NIGHT_YES ?
                       R.color.widget_item_highlight_color_dr : R.color.widget_item_highlight_color_lt);
           } else
               // Set color based on night mode

               Color = context.getColor(nightModeFlags2 == Configuration.UI_MODE_NIGHT_YES ?
                       R.color.placeholder_color_old_dr : R.color.placeholder_color_lt_old);
       }

// Apply the color to the ImageView
        views.setInt(R.id.CompassTick, "setColorFilter", Color);


        Intent intent = new Intent(context, CompassWidgetLargeR.class);
        // The same action string is checked in onReceive, so change both together.
        intent.setAction("com.demo.ioswidgets.TOGGLE_SERVICE");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // The widget id is the request code, so each instance gets its own PendingIntent. With a
        // shared code, FLAG_UPDATE_CURRENT would overwrite the extra and every tap would toggle
        // the same widget.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.compassRotate, pendingIntent);

        // Adjust direction visibility
        if (active) {
            views.setViewVisibility(R.id.north, View.VISIBLE);
            views.setViewVisibility(R.id.south, View.VISIBLE);
            views.setViewVisibility(R.id.east, View.VISIBLE);
            views.setViewVisibility(R.id.west, View.VISIBLE);

            // When a cardinal direction matches, only that badge stays visible. Between bands,
            // direction is null and all four remain shown.
            if (direction != null) {
                switch (direction) {
                    case "East":
                        views.setViewVisibility(R.id.west, View.GONE);
                        views.setViewVisibility(R.id.south, View.GONE);
                        views.setViewVisibility(R.id.north, View.GONE);
                        break;
                    case "West":
                        views.setViewVisibility(R.id.east, View.GONE);
                        views.setViewVisibility(R.id.south, View.GONE);
                        views.setViewVisibility(R.id.north, View.GONE);
                        break;
                    case "North":
                        views.setViewVisibility(R.id.west, View.GONE);
                        views.setViewVisibility(R.id.east, View.GONE);
                        views.setViewVisibility(R.id.south, View.GONE);
                        break;
                    case "South":
                        views.setViewVisibility(R.id.west, View.GONE);
                        views.setViewVisibility(R.id.east, View.GONE);
                        views.setViewVisibility(R.id.north, View.GONE);
                        break;
                }
            }
        } else {
            views.setViewVisibility(R.id.north, View.GONE);
            views.setViewVisibility(R.id.south, View.GONE);
            views.setViewVisibility(R.id.east, View.GONE);
            views.setViewVisibility(R.id.west, View.GONE);
        }

        // Update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // A tap flips only this instance's flag. The service is then started or stopped based on
        // all instances together.
        if ("com.demo.ioswidgets.TOGGLE_SERVICE".equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                boolean wasActive = isWidgetActive(context, appWidgetId);
                boolean nowActive = !wasActive;

                // Persist state
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                prefs.edit().putBoolean("active_compass_large_r_" + appWidgetId, nowActive).apply();

                // Redraw straight away with bearing 0. Live rotation depends on the service's
                // later updates.
                updateWidget(context, appWidgetManager, appWidgetId, 0f, appWidgetManager.getAppWidgetOptions(appWidgetId));

                if (isAnyWidgetActive(context)) {
                    startCompassService(context);
                } else {
                    stopCompassService(context);
                }
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Clean up shared preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (int id : appWidgetIds) {
            // Only the flags are removed. Whether the service keeps running is then decided from
            // the instances that remain.
            editor.remove("active_compass_large_r_" + id);
        }
        editor.apply();
        // If no active widgets remain, stop the service
        if (!isAnyWidgetActive(context)) {
            stopCompassService(context);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        // This is called when the very last widget of this type is removed
        super.onDisabled(context);

        stopCompassService(context);
        Log.d("CompassWidgetLargeR", "Service stopped on widget disable.");
    }
}
