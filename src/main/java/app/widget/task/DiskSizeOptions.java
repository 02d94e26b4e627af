package app.widget.task;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Layout sizes of the disk music widgets (kind 0 MusicDisk, kind 1 MusicDiskR) and of MusicLarge2
 * (kind 2: cover image, its padding and the progress ring), in dp, from one
 * square size found by the same rule as the other music widgets: short widgets use the width
 * capped by the preference, taller ones the smaller side. Every control is a multiple of unit
 * (a tenth of the square); the disk and its progress ring are 6.2 units, the cover 4.5 units.
 */
public final class DiskSizeOptions {

    public final float unit;
    public final float diskSize;
    public final float placeholderSize;
    public final int imageSize;
    public final int imagePadding;
    public final int progressSize;

    public DiskSizeOptions(int kind, Context context, Bundle bundle) {
        // Without options the square is 168 dp. A bundle lacking the size keys reads 0 for both,
        // so every size comes out 0.
        int size = 168;
        if (bundle != null) {
            int minWidth = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeightThreshold = preferences.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);
            // For example, 250 × 110 is under the 145 threshold, giving min(250, 200) = 200. 180 ×
            // 180 gives 180.
            size = (minHeight < minHeightThreshold) ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);
        }
        // Both kinds scale the same way; kind only tells which widget asked.
        unit = size / 10f;
        diskSize = unit * 6.2f;
        placeholderSize = unit * 4.5f;
        // The large player's cover fills most of the square and its ring sits just around it.
        imageSize = (int) (unit * 6f);
        imagePadding = (int) unit;
        progressSize = (int) (unit * 6.6f);
    }
}
