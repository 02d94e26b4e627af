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
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.NoteActivity;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.services.NoteWidgetService;

import intents.WidgetIntents;
import widgetids.WidgetUtils;

/**
 * Note widget provider that shows a per-widget title over a list of notes provided by
 * NoteWidgetService.
 */
public class NoteWidget extends AppWidgetProvider {


    /**
     * Builds and pushes the view for one widget, stores grid-size measurements in "WidgetPrefs",
     * and then asks the list to reload its data.
     */
    public static void updateNoteWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // The threshold and width cap come from the default preferences, with 145 and 200 used
        // when they are unset.
        int thresholdHeight = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidth = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean showActionButton = sp.getBoolean("NoteWidget", false);

        if (!showActionButton) {
            // Inflate the dummy layout
            views = new RemoteViews(context.getPackageName(), R.layout.dummy_layout);

            // Open the app's store page on click
            Intent launchIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), launchIntent);

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            views.setOnClickPendingIntent(R.id.theme_button, pendingIntent);
        } else {
            // Default behavior when showActionButton is true
            boolean showMaterialYou = sp.getBoolean("material_you", false);
            views = showMaterialYou
                    ? new RemoteViews(context.getPackageName(), R.layout.widget_note_material_you_layout)
                    : new RemoteViews(context.getPackageName(), R.layout.widget_note_layout);
        }
        // Each widget has its own preferences file, named with the widget id, so titles do not
        // collide between instances.
        SharedPreferences reminderPrefs = context.getSharedPreferences("ReminderPrefs_" + appWidgetId, Context.MODE_PRIVATE);
        String titleReminder = reminderPrefs.getString("title_" + appWidgetId, "Note");
        // A stored empty title also falls back to "Note".
        if (titleReminder == null || titleReminder.isEmpty()) {
            titleReminder = "Note";
        }
        // Adjust text size based on widget dimensions
        if (options != null) {
            int minWidth = options.getInt(android.appwidget.AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int currentHeight = options.getInt(android.appwidget.AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int resizedHeight;
            // Below the threshold height, the header is sized by the width capped at maxWidth;
            // otherwise by the smaller of the width and the height. For example, width 180 and
            // height 100 give min(180, 200) = 180.
            if (currentHeight < thresholdHeight) {
                resizedHeight = Math.min(minWidth, maxWidth);
            } else {
                resizedHeight = Math.min(minWidth, currentHeight);
            }

            // ========== GRID DENSITY DETECTION ==========
            // Calculate grid density from actual widget dimensions
            // Each grid cell is typically 70px, so we estimate columns/rows
            int baseGridSize = 70;

            // Estimate grid size from width (add margins to estimate total cell space)
            int estimatedGridColumns = (int) Math.floor((minWidth + 30) / baseGridSize);
            // Integer division happens before floor, so floor has no effect. For example, a height
            // of 110 gives (110 + 30) / 70 = 2 rows.
            int estimatedGridRows = (int) Math.floor((currentHeight + 30) / baseGridSize);

            // Calculate actual cell size based on current dimensions
            int actualCellSizeW = minWidth / Math.max(1, estimatedGridColumns);
            // Math.max(1, …) stops a division by zero when the widget is smaller than 40 dp.
            int actualCellSizeH = currentHeight / Math.max(1, estimatedGridRows);

            // Use the larger dimension, less a small margin
            int actualCellSize = Math.max(actualCellSizeW, actualCellSizeH) - 4;

            // Previously stored cell size
            int previousCellSize = prefs.getInt("grid_cell_size", 0);

            // Detect change (allow small variance for margins/rounding)
            boolean gridDensityChanged = false;
            // The first measurement (stored value 0) never counts as a change. After that, only a
            // difference of more than 5 does.
            if (previousCellSize > 0 && Math.abs(previousCellSize - actualCellSize) > 5) {
                gridDensityChanged = true;
            }
            if (gridDensityChanged) {
                // Grid density changed - log it
                Log.d("NoteWidget", "GRID DENSITY CHANGED! Old cell size: " +
                        previousCellSize + ", New: " + actualCellSize);
            }
            // ========== END GRID DENSITY DETECTION ==========

            prefs.edit().putInt("grid_cell_size", actualCellSize).apply();

            // Set original dimensions if not set yet OR if grid density changed
            if (!prefs.contains("original_height_" + appWidgetId) || gridDensityChanged) {
                // The stored original height is two cells; onDeleted removes both per-widget keys.
                int origH = actualCellSize * 2;
                prefs.edit()
                        .putInt("original_height_" + appWidgetId, origH)
                        .putInt("original_cell_size_" + appWidgetId, actualCellSize)
                        .apply();
            }

            views.setTextViewText(R.id.tvLogo, titleReminder);
            views.setViewLayoutHeight(R.id.header, resizedHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.header, resizedHeight, TypedValue.COMPLEX_UNIT_DIP);

            int titleHeight = 4;
            int textSize = 3;
            // Truncated to a whole number before being widened to float, so 56 gives 14.0.
            float baseSize = (int) (actualCellSize * 0.25f); // A quarter of the cell size

// Create title bitmap using the adjusted baseSize and textSize
            TextBitmapCreator.createTextBitmap(
                    context,
                    titleReminder,
                    baseSize,
                    titleHeight,
                    textSize,
                    false
            );
        }else {
// Fallback when no widget options are available
            TextBitmapCreator.createTextBitmap(
                    context,
                    titleReminder,
                    19,
                    4,
                    3,
                    false
            );
        }

        // The list is always set up when the full layout is shown. With the dummy layout, it is
        // set up only when Material You is off.
        if (showActionButton || !sp.getBoolean("material_you", false)) {
            // Configure the ListView adapter
            Intent serviceIntent = new Intent(context, NoteWidgetService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Encoding the intent as its own data URI makes each widget id a distinct intent, so
            // the system does not reuse one adapter for every widget.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

            views.setRemoteAdapter(R.id.note_list, serviceIntent);
            // The list serves as its own empty view.
            views.setEmptyView(R.id.note_list, R.id.note_list);

            // Set PendingIntent for ListView item clicks
            Intent itemClickIntent = new Intent(context, NoteActivity.class);
            itemClickIntent.setAction("com.renroza.nothing.widgetspro.NOTE_ITEM_CLICK");
            itemClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            // The request code is the widget id, so each widget keeps its own template
            // PendingIntent instead of overwriting the others.
            PendingIntent itemClickPendingIntent = PendingIntent.getActivity(
                    context,
                    appWidgetId,
                    itemClickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            views.setPendingIntentTemplate(R.id.note_list, itemClickPendingIntent);
        }

        // Header click intent
        Intent clickIntent = WidgetIntents.withIntExtra(context, NoteActivity.class, "appWidgetId", appWidgetId);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                appWidgetId,
                clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        views.setOnClickPendingIntent(R.id.header, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
        // Makes the list fetch its items again even when the layout itself has not changed.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.note_list);
    }







    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {


        ServiceHelper.startServiceIfNotStarted(context, NoteWidget.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateNoteWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        updateNoteWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Remove saved widget dimensions when widget is deleted
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Only the per-widget keys are removed. The shared "grid_cell_size" and the
        // "ReminderPrefs_" files are left in place.
        for (int widgetId : appWidgetIds) {
            editor.remove("original_height_" + widgetId);
            editor.remove("original_cell_size_" + widgetId);
        }
        editor.apply();
    }

}
