package app.widget.task;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Square widget size taken from the launcher's reported minimum dimensions.
 */
public final class WidgetSize {

    public int width;
    public int padding;
    // The step MusicSimple sizes its views by: a twentieth of the width, so 200 gives 10.
    public float unit;

    public WidgetSize(Context context, Bundle bundle) {
        if (bundle != null) {
            int minWidth = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            int minHeightThreshold = preferences.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);

            // Short widgets take width capped by the preference; taller ones take the smaller
            // side. For example, 300 by 120 gives 200, and 150 by 180 gives 150.
            int calculatedSize = (minHeight < minHeightThreshold) ?
                    Math.min(minWidth, maxWidthForScaling) :
                    Math.min(minWidth, minHeight);

            this.width = calculatedSize ;
            float density = context.getResources().getDisplayMetrics().density;
            // Padding is 9 percent of the size, so 200 gives 18.
            this.padding = (int) (this.width * 0.09f);
            this.unit = this.width / 20f;
            return;
        }
        this.width = 168;
        this.padding = 12;
        this.unit = this.width / 20f;
    }

    /**
     * Leaves width and padding at zero.
     */
    public WidgetSize() {
    }
}
