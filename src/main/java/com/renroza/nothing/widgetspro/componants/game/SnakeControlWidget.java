package com.renroza.nothing.widgetspro.componants.game;

import helpers.PrefsHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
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
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

/**
 * D-pad widget that sends move broadcasts to the SnakeWidget whose ID is stored under
 * "ACTIVE_SNAKE_WIDGET_ID" in "SnakePrefs".
 */
public class SnakeControlWidget extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        // Creates the broadcast PendingIntent for this provider; the result is not kept
        Intent intent = new Intent(context, getClass());
        PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        // The enabled flag lives in "WidgetSnake", a different file from the "SnakePrefs" used for
        // the active game ID.
        SharedPreferences prefs = context.getSharedPreferences("WidgetSnake", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("CONTROLLER_WIDGET_ENABLED", true);
        editor.apply();
        Log.d("SnakeControlWidget", "Control widget enabled");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Log.d("SnakeControlWidget", "Control widget disabled");
        SharedPreferences prefs = context.getSharedPreferences("WidgetSnake", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("CONTROLLER_WIDGET_ENABLED", false);
        editor.apply();
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Only per-controller keys are removed; the active game ID is checked and cleared in
        // onUpdate.
        SharedPreferences prefs = context.getSharedPreferences("SnakePrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (int widgetId : appWidgetIds) {
            editor.remove("controller_" + widgetId);
        }
        editor.apply();
        Log.d("SnakeControlWidget", "Control widget(s) deleted");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, SnakeControlWidget.class,
                ThemeCheckerService.class);
        SharedPreferences prefs = context.getSharedPreferences("SnakePrefs", Context.MODE_PRIVATE);
        // -1 means no game is linked; the buttons are then left without listeners.
        int activeWidgetId = prefs.getInt("ACTIVE_SNAKE_WIDGET_ID", -1);

        // Validate the active widget ID
        if (activeWidgetId != -1) {
            try {
                // A null info means the stored ID no longer names a bound widget, so the link is
                // dropped rather than sending moves to nothing.
                if (AppWidgetManager.getInstance(context).getAppWidgetInfo(activeWidgetId) == null) {
                    // Widget was deleted, clear the saved ID
                    prefs.edit().remove("ACTIVE_SNAKE_WIDGET_ID").apply();
                    activeWidgetId = -1;
                }
            } catch (Exception e) {
                // Widget could not be looked up, clear the saved ID
                prefs.edit().remove("ACTIVE_SNAKE_WIDGET_ID").apply();
                // Any lookup failure is treated the same as a missing widget.
                activeWidgetId = -1;
            }
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateControllerWidget(appWidgetId, activeWidgetId, appWidgetManager, context, options);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Fetch active widget ID
        SharedPreferences prefs = context.getSharedPreferences("SnakePrefs", Context.MODE_PRIVATE);
        // Read without checking; a stale ID is cleared only on the next onUpdate.
        int activeWidgetId = prefs.getInt("ACTIVE_SNAKE_WIDGET_ID", -1);

        // Update the widget layout
        updateControllerWidget(appWidgetId, activeWidgetId, appWidgetManager, context, newOptions);
        PrefsHelper.logOptionsChanged(appWidgetId, "Widget options changed for ID: ", "SnakeControlWidget");

    }

    // Method to handle updating the controller based on active game state
    public static void updateControllerWidget(int appWidgetId, int activeWidgetId,
                                              AppWidgetManager appWidgetManager,
                                              Context context, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isEnabled = prefs.getBoolean("SnakeControlWidget", false);
        // Read the minimum height threshold from SharedPreferences. Default to 145 if not found.
        int widgetMinHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        // Read the maximum width for scaling from SharedPreferences. Default to 200 if not found.
        int widgetMaxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;

        if (!isEnabled) {
            // Widget is not enabled, show upgrade prompt
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            // Set click listener to open app store for upgrade
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            storeIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent storePendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    storeIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );
            views.setOnClickPendingIntent(R.id.unlicensedLayout, storePendingIntent);
        } else {
            // Widget is enabled, check theme preference
            if (prefs.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.snake_control_material);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.snake_control);
            }
        }

        // Size the controller from the widget's current dimensions
        if (options != null) {
            // Get current widget width and height from options
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Below the height threshold the width is used, capped at the configured maximum;
            // otherwise the smaller of width and height is used.
            int logicalSize;
            // Example with defaults: 300 x 120 dp gives min(300, 200) = 200 dp; 180 x 250 dp gives
            // 180 dp.
            if (minHeight < widgetMinHeightThreshold) {
                logicalSize = Math.min(minWidth, widgetMaxWidthForScaling);
            } else {
                logicalSize = Math.min(minWidth, minHeight);
            }

            int screenWidth = logicalSize;
            PrefsHelper.logDimensions(minWidth, minHeight, "Widget dimensions: ", " x ", "SnakeControlWidget");
            // Make widget square using minimum dimension
            views.setViewLayoutWidth(R.id.snake_control, screenWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.snake_control, screenWidth, TypedValue.COMPLEX_UNIT_DIP);

            // Buttons are offset from the center by 70.6586% of the size
            float buttonOffset = (float) (screenWidth * 70.6586 / 100.0);
            // Each button is as large as the whole pad; the margins alone set them apart.
            views.setViewLayoutWidth(R.id.btn_down, screenWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.btn_down, screenWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.btn_left, screenWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.btn_left, screenWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.btn_right, screenWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.btn_right, screenWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.btn_up, screenWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.btn_up, screenWidth, TypedValue.COMPLEX_UNIT_DIP);
            // Left and up take negative margins and right and down take positive ones, so the four
            // buttons sit symmetrically around the centre.
            views.setViewLayoutMargin(R.id.btn_left, RemoteViews.MARGIN_START, -buttonOffset, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.btn_right, RemoteViews.MARGIN_START, buttonOffset, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.btn_down, RemoteViews.MARGIN_TOP, buttonOffset, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.btn_up, RemoteViews.MARGIN_TOP, -buttonOffset, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Only set up control buttons if we have an active game
        if (activeWidgetId != -1) {
            // Distinct request codes 1 to 4 stop the four broadcasts, which differ only in extras,
            // from collapsing into one PendingIntent that FLAG_UPDATE_CURRENT would overwrite.
            views.setOnClickPendingIntent(R.id.btn_left, createMoveIntent(context, "LEFT", activeWidgetId, 1));
            views.setOnClickPendingIntent(R.id.btn_right, createMoveIntent(context, "RIGHT", activeWidgetId, 2));
            views.setOnClickPendingIntent(R.id.btn_up, createMoveIntent(context, "UP", activeWidgetId, 3));
            views.setOnClickPendingIntent(R.id.btn_down, createMoveIntent(context, "DOWN", activeWidgetId, 4));
            Log.d("SnakeControlWidget", "Control buttons set up for widget ID: " + activeWidgetId);
        } else {
            // Clear any existing button listeners
            Log.d("SnakeControlWidget", "No active snake game found");
            // Because the full views object is replaced on each update, nulls make sure no
            // listener from a former game survives.
            views.setOnClickPendingIntent(R.id.btn_left, null);
            views.setOnClickPendingIntent(R.id.btn_right, null);
            views.setOnClickPendingIntent(R.id.btn_up, null);
            views.setOnClickPendingIntent(R.id.btn_down, null);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * The request code must be unique per direction; PendingIntent matching ignores extras, so
     * equal codes would share one intent.
     */
    public static PendingIntent createMoveIntent(Context context, String action, int activeWidgetId, int requestCode) {
        // The broadcast goes explicitly to SnakeWidget with the custom action "MOVE_ACTION",
        // carrying the direction and the target game's widget ID.
        Intent intent = new Intent(context, SnakeWidget.class);
        intent.setAction("MOVE_ACTION");
        intent.putExtra("action", action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activeWidgetId);
        Log.d("SnakeControlWidget", "Creating move intent: " + action + " for widget: " + activeWidgetId);
        return PendingIntent.getBroadcast(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class already routes ACTION_APPWIDGET_UPDATE to onUpdate for the intent's IDs;
        // the block below then refreshes every controller again.
        super.onReceive(context, intent);

        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, SnakeControlWidget.class);
            // Fetches all controller instances, not only the IDs in the intent, so every
            // controller tracks the current game.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            Log.d("SnakeControlWidget", "Received update broadcast, refreshing controller");
            // Refresh the controller when notified of an update
            onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }
}
