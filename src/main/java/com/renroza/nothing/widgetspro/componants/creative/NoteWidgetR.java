package com.renroza.nothing.widgetspro.componants.creative;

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
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.NoteActivityR;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.services.NoteWidgetService;

import intents.WidgetIntents;
import widgetids.WidgetUtils;

/**
 * Variant of the note widget that opens NoteActivityR and measures size by the header height
 * rather than by grid cells.
 */
public class NoteWidgetR extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        ServiceHelper.startServiceIfNotStarted(context, NoteWidgetR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateNoteWidgetR(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateNoteWidgetR(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Builds and pushes the view for one widget. Unlike NoteWidget, this variant creates no title
     * bitmap and does nothing for the title when options are null.
     */
    public static void updateNoteWidgetR(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean showActionButton = defaultPreferences.getBoolean("NoteWidgetR", false);
        int thresholdHeight = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidth = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        if (!showActionButton) {
            // Load the dummy layout
            views = new RemoteViews(context.getPackageName(), R.layout.dummy_layout);

            // Open the app's store page on click
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), intent);
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            views.setOnClickPendingIntent(R.id.theme_button, pendingIntent);
        } else {
            boolean showMaterialYou = defaultPreferences.getBoolean("material_you", false);

            // Choose layout based on preferences
            if (showMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_note_layoutr_material_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_note_layoutr);
            }
        }

        SharedPreferences reminderPrefs = context.getSharedPreferences("ReminderPrefs_" + appWidgetId, Context.MODE_PRIVATE);
        String titleReminder = reminderPrefs.getString("title_" + appWidgetId, "Note");
        if (titleReminder == null || titleReminder.isEmpty()) {
            titleReminder = "Note";
        }
        // Adjust text size based on widget dimensions
        if (options != null) {
            int minWidth = options.getInt(android.appwidget.AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int currentHeight = options.getInt(android.appwidget.AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int resizedHeight;
            // Same rule as NoteWidget: below the threshold height, the width capped at maxWidth is
            // used.
            if (currentHeight < thresholdHeight) {
                resizedHeight = Math.min(minWidth, maxWidth);
            } else {
                resizedHeight = Math.min(minWidth, currentHeight);
            }
            Log.d("NoteWidget", "Current Dimensions - Width: " + minWidth + ", Height: " + currentHeight);

            // ========== GRID DENSITY DETECTION ==========
            // Calculate grid density from actual widget dimensions
            // Each grid cell is typically 70px, so we estimate columns/rows
            int baseGridSize = 70;

            // Estimate grid size from width (add margins to estimate total cell space)
            int estimatedGridColumns = (int) Math.floor((minWidth + 30) / baseGridSize);
            // Integer division makes floor have no effect here as well.
            int estimatedGridRows = (int) Math.floor((currentHeight + 30) / baseGridSize);

            // Calculate actual cell size based on current dimensions
            int actualCellSizeW = minWidth / Math.max(1, estimatedGridColumns);
            int actualCellSizeH = currentHeight / Math.max(1, estimatedGridRows);

            // Computed but not used; the resized height serves as the cell size below
            int actualCellSize = Math.min(actualCellSizeW, actualCellSizeH);

            // Previously stored cell size
            int previousCellSize = prefs.getInt("grid_cell_size", 0);

            // Detect change (allow small variance for margins/rounding)
            boolean gridDensityChanged = false;
            // Compares against resizedHeight, not a cell size, even though the same
            // "grid_cell_size" key is shared with NoteWidget, which stores cell sizes under it.
            if (previousCellSize > 0 && Math.abs(previousCellSize - resizedHeight) > 5) {
                gridDensityChanged = true;
            }
            if (gridDensityChanged) {
                // Grid density changed - log it
                Log.d("NoteWidget", "GRID DENSITY CHANGED! Old cell size: " +
                        previousCellSize + ", New: " + resizedHeight);
            }
            // ========== END GRID DENSITY DETECTION ==========

            prefs.edit().putInt("grid_cell_size", resizedHeight).apply();
            // Set original dimensions if not set yet OR if grid density changed
            if (!prefs.contains("original_height_" + appWidgetId) || gridDensityChanged) {
                // For example, a resized height of 180 stores 360 as the original height.
                int origH = resizedHeight * 2;
                prefs.edit()
                        .putInt("original_height_" + appWidgetId, origH)
                        .putInt("original_cell_size_" + appWidgetId, resizedHeight)
                        .apply();
            }


            views.setTextViewText(R.id.tvLogo, titleReminder);

        }

        // The list is always set up when the full layout is shown. With the dummy layout, it is
        // set up only when Material You is off.
        if (showActionButton || !defaultPreferences.getBoolean("material_you", false)) {
            // Configure the ListView adapter
            Intent serviceIntent = new Intent(context, NoteWidgetService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // A distinct data URI for each widget keeps their adapters separate.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

            views.setRemoteAdapter(R.id.note_list, serviceIntent);
            views.setEmptyView(R.id.note_list, R.id.note_list);

            // Set PendingIntent for ListView item clicks
            Intent itemClickIntent = new Intent(context, NoteActivityR.class);
            itemClickIntent.setAction("com.renroza.nothing.widgetspro.NOTE_ITEM_CLICK");
            itemClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            PendingIntent itemClickPendingIntent = PendingIntent.getActivity(
                    context,
                    appWidgetId, // Use unique request code for each widget
                    itemClickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            // Use template for item click handling
            views.setPendingIntentTemplate(R.id.note_list, itemClickPendingIntent);
        }

        // Set the header click to open NoteActivityR
        Intent clickIntent = WidgetIntents.withIntExtra(context, NoteActivityR.class, "appWidgetId", appWidgetId);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                appWidgetId,
                clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        views.setOnClickPendingIntent(R.id.header, pendingIntent);

        // Update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);

        // Force refresh the ListView data
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.note_list);
    }



    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Remove saved widget dimensions when widget is deleted
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (int widgetId : appWidgetIds) {
            editor.remove("original_height_" + widgetId);
            editor.remove("original_cell_size_" + widgetId);
        }
        editor.apply();
    }




}
