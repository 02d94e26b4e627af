package com.renroza.nothing.widgetspro.componants.game;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

/**
 * Home-screen widget that opens the Dino game page in the browser; the layout depends on the
 * "ChromeDino" and "material_you" preferences.
 */
public class ChromeDino extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, ChromeDino.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public void onDisabled(Context context) {
        // Nothing needed
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Builds the whole RemoteViews and pushes it, so each call replaces the widget's previous
     * state rather than patching it.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;

        // Read the minimum height threshold from SharedPreferences. Default to 145 if not found.
        int widgetMinHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        // Read the maximum width for scaling from SharedPreferences. Default to 200 if not found.
        int widgetMaxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        // Check if the widget is enabled in Prefs
        if (prefs.getBoolean("ChromeDino", false)) {
            // Enabled
            // Check for "Material you" theme
            if (prefs.getBoolean("material_you", false)) {
                // Use Material You widget layout
                views = new RemoteViews(context.getPackageName(), R.layout.chrome_dino_material);
            } else {
                // Use Nothing OS theme widget layout
                views = new RemoteViews(context.getPackageName(), R.layout.chrome_dino);
            }
        } else {
            // Not Enabled
            // Use layout for "Upgrade app" status
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            // Set click listener to open Google Play Store page
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            storeIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent storePendingIntent = PendingIntent.getActivity(context, 0, storeIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, storePendingIntent);
        }

        // Set click listener to open https://chrome-dino-game.github.io/
        Intent dinoActionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://chrome-dino-game.github.io/"));
        // Same request code 0 as the store intent, but the intent data differs, so the two
        // PendingIntents stay separate.
        PendingIntent dinoPendingIntent = PendingIntent.getActivity(context, 0, dinoActionIntent, PendingIntent.FLAG_IMMUTABLE);

        // With null options no size is applied and the layout keeps its own dimensions; the click
        // handler is still set.
        if (options != null) {
            // Get current widget width and height from options
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            int logicalSize;
            // Below the height threshold the width is used, capped at the configured maximum;
            // otherwise the smaller of width and height is used.
            if (minHeight < widgetMinHeightThreshold) {
                // Example with defaults: 300 x 120 dp gives min(300, 200) = 200 dp, so wide, short
                // widgets never grow past the cap.
                logicalSize = Math.min(minWidth, widgetMaxWidthForScaling);
            } else {
                // Example: 180 x 250 dp gives 180 dp, which keeps the square within both sides.
                logicalSize = Math.min(minWidth, minHeight);
            }

            // Used at full size; ChromeDinoR halves it instead.
            float actualSizeDp = logicalSize;

            // Make main_layout square with the calculated size in dp
            views.setViewLayoutHeight(R.id.main_layout, actualSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.main_layout, actualSizeDp, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Open the Dino game in the browser on tap
        views.setOnClickPendingIntent(R.id.main_layout, dinoPendingIntent);
        // Main layout's tap goes to the game even on the upgrade layout, where the store listener
        // sits on another view.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
