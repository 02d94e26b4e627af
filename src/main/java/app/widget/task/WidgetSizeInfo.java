package app.widget.task;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Sizes of the music bar (MusicBarR), in dp: size drives the music area height and its square
 * buttons, strokeWidth is the side of the progress ring bitmap. Both come from the square size
 * the other music widgets use (short widgets: width capped by the preference; taller ones: the
 * smaller side).
 */
public final class WidgetSizeInfo {

    public final int size;
    public final int strokeWidth;

    public WidgetSizeInfo(int kind, Context context, Bundle bundle) {
        int square = 168;
        if (bundle != null) {
            int minWidth = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeightThreshold = preferences.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);
            // This is the same rule and the same preference keys as DiskSizeOptions; both must
            // change together to keep the music widgets matching.
            square = (minHeight < minHeightThreshold) ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);
        }
        // kind only tells which widget asked; the bar is the one caller.
        size = (int) (square * 0.2f);
        strokeWidth = (int) (square * 0.6f);
    }
}
