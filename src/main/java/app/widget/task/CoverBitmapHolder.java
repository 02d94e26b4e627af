package app.widget.task;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Layout sizes for the cover-art widget, derived from one square size.
 */
public final class CoverBitmapHolder {

    public final int width;
    public final int coverSize;
    public final int textSize;
    public final int padding;
    public final int spacing;
    public final int height;
    // What the square music widgets (MusicSmall, MusicSmallR and their progress task) read: the
    // square side, the control scale, the title margin and the two text sizes, all in dp.
    public int size;
    public float scale;
    public float margin;
    public float titleSize;
    public float artistSize;

    public CoverBitmapHolder(int variant, Context context, Bundle bundle) {
        this(variant, context, bundle, true);
        size = width;
        scale = width;
        margin = spacing;
        titleSize = textSize;
        artistSize = textSize * 0.8f;
    }

    private CoverBitmapHolder(int variant, Context context, Bundle bundle, boolean sizes) {

        // Both branches compute identical values, so variant does not change the result.
        switch (variant) {
            case 1:
                if (bundle != null) {
                    int minWidth = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                    int minHeight = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

                    int minHeightThreshold = preferences.getInt("widget_min_height_threshold", 145);
                    int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);

                    // Short widgets use width capped by the preference; otherwise the smaller
                    // side. For example, 200 by 200 gives 200.
                    int calculatedSize = (minHeight < minHeightThreshold) ?
                            Math.min(minWidth, maxWidthForScaling) :
                            Math.min(minWidth, minHeight);

                    width = calculatedSize;
                    // At a size of 200 this gives cover 59, text 15, padding 15 and spacing 14.
                    coverSize = (int) (width * 0.298f);
                    textSize = (int) (width * 0.077f);
                    padding = (int) (width * 0.0795f);
                    spacing = (int) (width * 0.073f);
                    // Height equals the computed square size here, but falls to 5 without options.
                    height = calculatedSize;
                } else {
                    // Defaults used when the launcher gave no options bundle.
                    width = 168;
                    coverSize = 57;
                    textSize = 16;
                    padding = 12;
                    spacing = 12;
                    height = 5;
                }

                return;
            default:
                if (bundle != null) {
                    int minWidth = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                    int minHeight = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

                    int minHeightThreshold = preferences.getInt("widget_min_height_threshold", 145);
                    int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);

                    int calculatedSize = (minHeight < minHeightThreshold) ?
                            Math.min(minWidth, maxWidthForScaling) :
                            Math.min(minWidth, minHeight);

                    width = calculatedSize;
                    coverSize = (int) (width * 0.298f);
                    textSize = (int) (width * 0.077f);
                    padding = (int) (width * 0.0795f);
                    spacing = (int) (width * 0.073f);
                    height = calculatedSize;
                } else {
                    width = 168;
                    coverSize = 57;
                    textSize = 16;
                    padding = 12;
                    spacing = 12;
                    height = 5;
                }

        }
    }
}
