package app.widget.task;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Layout sizes for a widget, scaled from its reported maximum height or fixed defaults.
 */
public final class WidgetOptionsHelper {

    public final int iconSize;

    public final int titleSize;

    public final int gap;
    public final int padding;
    public final int height;
    public final int baseHeight;
    public final int radius;

    public WidgetOptionsHelper(Context context, Bundle bundle) {
        int _defaultHeight = 168;
        // Caps the height used for scaling; a reported height of 100 becomes 72.
        int _maxHeight = 72;
        int _iconSize = 89;
        int _gap = 32;

        if (bundle != null) {
            // The width and preferences results are discarded; only the height drives the layout.
            bundle.getInt("appWidgetMinWidth");
            int _baseHeight = bundle.getInt("appWidgetMaxHeight");
            PreferenceManager.getDefaultSharedPreferences(context);
            if (_baseHeight > _maxHeight) {
                _baseHeight = _maxHeight;
            }
            this.height = _baseHeight;
            this.padding = (int)((float)_baseHeight * 0.09F);
            // Icon size is 89 percent of the height, so 72 gives 64.
            this.iconSize = (int)((float)_baseHeight * ((float)_iconSize / 100.0F));
            this.titleSize = (int)((float)_baseHeight * 0.131F);
            this.gap = (int)((float)_baseHeight * 0.19F);
            this.baseHeight = _baseHeight;
            // Radius equals the full capped height, not a fraction of it.
            this.radius = _baseHeight;
        } else {
            // Without options every value is fixed; baseHeight and radius do not follow height
            // here.
            this.height = _defaultHeight;
            this.padding = 12;
            this.iconSize = 57;
            this.titleSize = 22;
            this.gap = _gap;
            this.baseHeight = 24;
            this.radius = 5;
        }

    }

    // The sizes MusicBarR2 reads, in dp.
    public int getFullWidgetCalculatedHeight() {
        return height;
    }

    public int getAlbumArtSize() {
        return iconSize;
    }

    public int getButtonSize() {
        return gap;
    }

    public int getButtonSpacing() {
        return padding;
    }

    public int getContentPadding() {
        return padding;
    }

    public int getProgressBarLength() {
        return baseHeight;
    }

    public int getProgressBarThickness() {
        return titleSize;
    }
}
