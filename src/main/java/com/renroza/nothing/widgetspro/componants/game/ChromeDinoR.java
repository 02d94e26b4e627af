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
 * Variant of ChromeDino that is gated by the "ChromeDinoR" preference and uses its own layouts; it
 * sizes only the image, not the whole layout.
 */
public class ChromeDinoR extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, ChromeDinoR.class, ThemeCheckerService.class);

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

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;

        // Read the minimum height threshold from SharedPreferences. Default to 145 if not found.
        int widgetMinHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        // Read the maximum width for scaling from SharedPreferences. Default to 200 if not found.
        int widgetMaxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        // Check if the widget is enabled in Prefs
        if (prefs.getBoolean("ChromeDinoR", false)) {
            // Enabled
            // Check for "Material you" theme
            if (prefs.getBoolean("material_you", false)) {
                // Use Material You widget layout
                views = new RemoteViews(context.getPackageName(), R.layout.chrome_dino_r_material);
            } else {
                // Use Nothing OS theme widget layout
                views = new RemoteViews(context.getPackageName(), R.layout.chrome_dino_r);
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
        // Request code 0 matches the store intent, but the differing data keeps the PendingIntents
        // distinct.
        PendingIntent dinoPendingIntent = PendingIntent.getActivity(context, 0, dinoActionIntent, PendingIntent.FLAG_IMMUTABLE);

        // With null options the image keeps its layout height.
        if (options != null) {
            // Get current widget width and height from options
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            int logicalSize;
            // Below the height threshold the width is used, capped at the configured maximum;
            // otherwise the smaller of width and height is used.
            if (minHeight < widgetMinHeightThreshold) {
                // Example with defaults: 300 x 120 dp gives min(300, 200) = 200.
                logicalSize = Math.min(minWidth, widgetMaxWidthForScaling);
            } else {
                // Example: 180 x 250 dp gives 180.
                logicalSize = Math.min(minWidth, minHeight);
            }

            // Half of the logical size (integer division), in dp
            float actualSizeDp = logicalSize / 2;

            // Set the height for the widget_imageview based on the calculated size.
            views.setViewLayoutHeight(R.id.widget_imageview, actualSizeDp, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Set click listener for the logo image.
        views.setOnClickPendingIntent(R.id.main_layout, dinoPendingIntent);

        // Replaces the full widget view, so every listener must be set again before this call.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
