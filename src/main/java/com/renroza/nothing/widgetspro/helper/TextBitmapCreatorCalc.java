package com.renroza.nothing.widgetspro.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.renroza.nothing.widgetspro.R;

/**
 * Renders a string into a padded, centered bitmap sized for the current display, using one fixed
 * font and a theme-dependent color.
 */
public class TextBitmapCreatorCalc {
    private static final int LDPI = 120;
    private static final int MDPI = 160;
    private static final int HDPI = 240;
    private static final int XHDPI = 320;
    private static final int XXHDPI = 480;
    private static final int XXXHDPI = 640;

    private static final int SMALL_SCREEN = 320;
    private static final int NORMAL_SCREEN = 480;
    private static final int LARGE_SCREEN = 720;
    private static final int XLARGE_SCREEN = 960;

    private static final float LANDSCAPE_ADJUSTMENT = 0.85f;
    private static final float PORTRAIT_ADJUSTMENT = 1.0f;

    public static Bitmap createTextBitmap(Context context, String text, float baseTextSize) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float density = metrics.density;
        int densityDpi = metrics.densityDpi;

        // Convert screen size to dp
        int widthPx = metrics.widthPixels;
        int heightPx = metrics.heightPixels;
        int widthDp = (int) (widthPx / density);
        int heightDp = (int) (heightPx / density);
        // Landscape is inferred only from width versus height in dp; a square display counts as
        // portrait.
        boolean isLandscape = widthDp > heightDp;

        // Calculate final text size
        float textSizeMultiplier = getDensityAdjustment(densityDpi) *
                getScreenSizeAdjustment(widthDp) *
                (isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT);

        // Worked example: base 14 at density 3.0 (480 dpi), 411 dp wide, portrait gives 14 * 3.0 *
        // 1.1 * 0.95 * 1.0 = about 43.9 px.
        float finalTextSize = baseTextSize * density * textSizeMultiplier;

        Paint paint = initializePaint(context, finalTextSize);
        Point textDimensions = calculateTextDimensions(paint, text, finalTextSize, density);

        return createFinalBitmap(paint, text, textDimensions, finalTextSize, densityDpi);
    }

    private static float getDensityAdjustment(int densityDpi) {
        // Thresholds are inclusive upper bounds, so a device exactly at a bucket value takes that
        // bucket's factor; anything above 480 dpi gets 1.2.
        if (densityDpi <= LDPI) {
            return 0.75f;
        } else if (densityDpi <= MDPI) {
            return 0.8f;
        } else if (densityDpi <= HDPI) {
            return 0.9f;
        } else if (densityDpi <= XHDPI) {
            return 1.1f;
        } else if (densityDpi <= XXHDPI) {
            return 1.1f;
        } else {
            return 1.2f;
        }
    }

    private static float getScreenSizeAdjustment(int widthDp) {
        // Bands are inclusive on the upper edge: 320 dp maps to 0.85, 321 dp to 0.95, and anything
        // over 720 dp to 1.1.
        if (widthDp <= SMALL_SCREEN) {
            return 0.85f;
        } else if (widthDp <= NORMAL_SCREEN) {
            return 0.95f;
        } else if (widthDp <= LARGE_SCREEN) {
            return 1.0f;
        } else {
            return 1.1f;
        }
    }

    private static Paint initializePaint(Context context, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);

        paint.setAntiAlias(true);              // Enable smooth text
        paint.setSubpixelText(true);          // Improve text positioning
        paint.setLinearText(true);

        // The font asset is loaded on every call with no fallback, so a missing asset makes the
        // whole call fail.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/glimmer_of_light.otf");
        paint.setTypeface(typeface);

        setPaintColor(context, paint);
        return paint;
    }

    private static void setPaintColor(Context context, Paint paint) {
        // Only the night bits of uiMode are compared, so other UI mode flags do not affect the
        // choice.
        int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean isNightMode = currentNightMode == Configuration.UI_MODE_NIGHT_YES;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean useMonetColor = prefs.getBoolean("material_you", false);

        int colorResId = useMonetColor ?
                (isNightMode ? R.color.clock_widgets_500 : R.color.clock_widgets_50) :
                (isNightMode ? R.color.widget_white : R.color.argb_one);

        paint.setColor(context.getColor(colorResId));
    }

    private static Point calculateTextDimensions(Paint paint, String text, float textSize, float density) {
        float width = paint.measureText(text);
        float ascent = Math.abs(paint.ascent());
        float descent = Math.abs(paint.descent());
        // Ascent is negative in Paint metrics, so absolute values are summed to get the full line
        // height.
        float height = ascent + descent;

        float paddingMultiplier = 0.25f;
        // Padding scales with both the already density-scaled text size and density again, so it
        // grows with the square of density; at 43.9 px and density 3 each side gets about 32.9 px.
        float padding = textSize * paddingMultiplier * density;

        return new Point(
                (int) Math.ceil(width + 2 * padding),
                (int) Math.ceil(height + 2 * padding)
        );
    }

    private static Bitmap createFinalBitmap(Paint paint, String text, Point dimensions, float textSize, int densityDpi) {
        Bitmap bitmap = Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Horizontal centering assumes measureText matches what drawText will occupy for this
        // paint.
        float xStart = (dimensions.x - paint.measureText(text)) / 2;
        // ascent is negative, so subtracting (descent + ascent) moves the baseline below the
        // vertical center; the extra textSize / 6 shifts it back up.
        float yStart = (dimensions.y - (paint.descent() + paint.ascent())) / 2 - textSize / 6;

        canvas.drawText(text, xStart, yStart, paint);

        // Tagging the bitmap with the device dpi keeps it from being rescaled when drawn at that
        // density.
        bitmap.setDensity(densityDpi);
        return bitmap;
    }
}
