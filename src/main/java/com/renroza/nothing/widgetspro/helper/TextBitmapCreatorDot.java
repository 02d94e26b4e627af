package com.renroza.nothing.widgetspro.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renroza.nothing.widgetspro.R;

/**
 * Variant of the text renderer with selectable font, color set and boldness; every failure path
 * returns a small blank bitmap instead of throwing.
 */
public class TextBitmapCreatorDot {

    private static final String TAG = "TextBitmapCreatorDot";

    // Screen density constants
    private static final int LDPI = 120;
    private static final int MDPI = 160;
    private static final int HDPI = 240;
    private static final int XHDPI = 320;
    private static final int XXHDPI = 480;
    private static final int XXXHDPI = 640;

    // Screen size constants
    private static final int SMALL_SCREEN = 320;
    private static final int NORMAL_SCREEN = 480;
    private static final int LARGE_SCREEN = 720;
    private static final int XLARGE_SCREEN = 960;

    // Adjustment factors
    private static final float LANDSCAPE_ADJUSTMENT = 0.85f;
    private static final float PORTRAIT_ADJUSTMENT = 1.0f;

    // Fallback values
    private static final int FALLBACK_DIMENSION = 150;
    private static final float MIN_TEXT_SIZE = 8f;

    // Maximum safe bitmap dimensions
    private static final int MAX_BITMAP_WIDTH = 2000;
    private static final int MAX_BITMAP_HEIGHT = 1000;
    private static final int MIN_BITMAP_WIDTH = 10;
    private static final int MIN_BITMAP_HEIGHT = 10;

    public static Bitmap createTextBitmap(Context context, String text, float baseTextSize, int typeface, int colorChoice, boolean isBold) {
        // Whitespace-only text is treated like empty and yields the 50 x 20 fallback.
        if (context == null || text == null || text.trim().isEmpty()) {
            Log.w(TAG, "Invalid parameters: context or text is null/empty");
            return createFallbackBitmap();
        }

        // Ensure base text size is reasonable
        baseTextSize = Math.max(baseTextSize, MIN_TEXT_SIZE);

        try {
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();

            // Density is never taken below 1
            float density = Math.max(metrics.density, 1.0f);

            int densityDpi = metrics.densityDpi;

            // Convert screen size to dp
            int widthPx = metrics.widthPixels;
            int heightPx = metrics.heightPixels;
            int widthDp = (int) (widthPx / density);
            int heightDp = (int) (heightPx / density);
            boolean isLandscape = widthDp > heightDp;

            // Calculate final text size
            float textSizeMultiplier = getDensityAdjustment(densityDpi) *
                    getScreenSizeAdjustment(widthDp) *
                    (isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT);

            // Enforce the minimum text size
            float finalTextSize = baseTextSize * density * textSizeMultiplier;
            finalTextSize = Math.max(finalTextSize, MIN_TEXT_SIZE);

            Paint paint = initializePaint(context, finalTextSize, typeface, colorChoice, isBold);
            Point textDimensions = calculateTextDimensions(paint, text, density);

            return createFinalBitmap(paint, text, textDimensions, densityDpi);

        } catch (Exception e) {
            Log.e(TAG, "Error creating text bitmap", e);
            return createFallbackBitmap();
        }
    }

    public static Bitmap createTextBitmapDot(Context context, String text, float baseTextSize, int typeface, int colorChoice, boolean isBold, int digit) {
        if (context == null || text == null || text.trim().isEmpty()) {
            Log.w(TAG, "Invalid parameters: context or text is null/empty");
            return createFallbackBitmap();
        }

        // Ensure base text size is reasonable
        baseTextSize = Math.max(baseTextSize, MIN_TEXT_SIZE);

        // Validate digit parameter
        digit = Math.max(digit, 1);

        try {
            // Truncate text if it exceeds the specified digit length
            String displayText = text;
            // The ellipsis is appended after the cut, so output can be up to digit + 3 characters;
            // text "123456" with digit 4 becomes "1234...".
            if (text.length() > digit) {
                displayText = text.substring(0, digit) + "...";
            }

            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();

            // Density is never taken below 1
            float density = Math.max(metrics.density, 1.0f);

            int densityDpi = metrics.densityDpi;

            // Convert screen size to dp
            int widthPx = metrics.widthPixels;
            int heightPx = metrics.heightPixels;
            int widthDp = (int) (widthPx / density);
            int heightDp = (int) (heightPx / density);
            boolean isLandscape = widthDp > heightDp;

            // Calculate final text size
            float textSizeMultiplier = getDensityAdjustment(densityDpi) *
                    getScreenSizeAdjustment(widthDp) *
                    (isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT);

            // Enforce the minimum text size
            float finalTextSize = baseTextSize * density * textSizeMultiplier;
            finalTextSize = Math.max(finalTextSize, MIN_TEXT_SIZE);

            Paint paint = initializePaint(context, finalTextSize, typeface, colorChoice, isBold);
            Point textDimensions = calculateTextDimensions(paint, displayText, density);

            return createFinalBitmap(paint, displayText, textDimensions, densityDpi);

        } catch (Exception e) {
            Log.e(TAG, "Error creating text bitmap with dot", e);
            return createFallbackBitmap();
        }
    }

    private static float getDensityAdjustment(int densityDpi) {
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

    private static Paint initializePaint(Context context, float textSize, int typeface, int colorChoice, boolean isBold) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);

        paint.setAntiAlias(true);
        paint.setSubpixelText(true);

        // Fake bold is set explicitly both ways, so the flag always reflects the argument
        // regardless of Paint defaults.
        if (isBold) {
            paint.setFakeBoldText(true);
        } else {
            paint.setFakeBoldText(false);
        }

        paint.setLinearText(true);

        setPaintColor(context, paint, colorChoice);
        // Typeface is applied last, after color, and does not depend on the chosen color.
        setPaintTypeface(context, paint, typeface);

        return paint;
    }

    private static void setPaintColor(Context context, Paint paint, int colorChoice) {
        try {
            int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            boolean isNightMode = currentNightMode == Configuration.UI_MODE_NIGHT_YES;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean useMonetColor = prefs.getBoolean("material_you", false);

            int colorResId;

            // Choices 0 to 4 select a palette; choice 4 ignores night mode, and any other value
            // falls to the default resource.
            switch (colorChoice) {
                case 0:
                    colorResId = useMonetColor ?
                            (isNightMode ? R.color.widget_grey_400 : R.color.widget_grey_200) :
                            (isNightMode ? R.color.bg_color_2_dark : R.color.bg_color_2_light);
                    break;
                case 1:
                    colorResId = useMonetColor ?
                            (isNightMode ? R.color.calendar_cell_future_dark_my : R.color.red_500) :
                            (isNightMode ? R.color.calendar_cell_future_dark : R.color.calendar_cell_future_light);
                    break;
                case 2:
                    colorResId = useMonetColor ?
                            (isNightMode ? R.color.material_notification_accent_four : R.color.green_200) :
                            (isNightMode ? R.color.material_notification_accent_three : R.color.green_100);
                    break;
                case 3:
                    colorResId = useMonetColor ?
                            (isNightMode ? R.color.clock_widgets_500 : R.color.clock_widgets_50) :
                            (isNightMode ? R.color.widget_white : R.color.argb_one);
                    break;
                case 4:
                    colorResId = useMonetColor ?
                            R.color.clock_widgets_500 : R.color.widget_white;
                    break;
                default:
                    colorResId = R.color.bg_color_2_light;
                    break;
            }

            paint.setColor(context.getColor(colorResId));

        } catch (Exception e) {
            // Fallback to black color if resource loading fails
            paint.setColor(0xFF000000);
            Log.w(TAG, "Failed to load color resource, using black", e);
        }
    }

    private static void setPaintTypeface(Context context, Paint paint, int typEface) {
        String fontPath;

        // Unknown typeface indices fall back to the same font as index 1.
        switch (typEface) {
            case 0: fontPath = "fonts/popins_bold.ttf"; break;
            case 1: fontPath = "fonts/poppins_medium.ttf"; break;
            case 2: fontPath = "fonts/popins_thin.ttf"; break;
            case 3: fontPath = "fonts/poppins_extra_light.ttf"; break;
            case 4: fontPath = "fonts/nothing_5_7.ttf"; break;
            case 5: fontPath = "fonts/poppins_regular.ttf"; break;
            case 6: fontPath = "fonts/glimmer_of_light.otf"; break;
            case 7: fontPath = "fonts/robot_reg.ttf"; break;
            case 8: fontPath = "fonts/arrow_ns.ttf"; break;
            case 9: fontPath = "fonts/arrow_nr.ttf"; break;
            case 10: fontPath = "fonts/ntype_mono.otf"; break;
            case 11: fontPath = "fonts/ntype_.otf"; break;
            case 12: fontPath = "fonts/arrow_shape_f.ttf"; break;
            case 13: fontPath = "fonts/layer_1.ttf"; break;
            case 14: fontPath = "fonts/layer_2.ttf"; break;
            case 15: fontPath = "fonts/e1.ttf"; break;
            case 16: fontPath = "fonts/e2.ttf"; break;
            case 17: fontPath = "fonts/badoni.ttf"; break;
            case 18: fontPath = "fonts/BodoniModa_9pt-SemiBold.ttf"; break;
            case 19: fontPath = "fonts/I1.ttf"; break;
            case 20: fontPath = "fonts/i2.ttf"; break;
            case 21: fontPath = "fonts/BodoniModa_9pt-Bold.ttf"; break;
            case 22: fontPath = "fonts/Nothing_Arrow_09-Regular.otf"; break;
            case 23: fontPath = "fonts/prod_sans_reg.ttf"; break;
            case 24: fontPath = "fonts/Nothing_Arrow_04-Regular.otf"; break;
            case 25: fontPath = "fonts/l1.ttf"; break;
            default: fontPath = "fonts/poppins_medium.ttf"; break;
        }

        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            paint.setTypeface(typeface);
        } catch (Exception e) {
            // Fallback to default typeface if loading fails
            paint.setTypeface(Typeface.DEFAULT);
            Log.w(TAG, "Failed to load font: " + fontPath + ", using default font", e);
        }
    }

    private static Point calculateTextDimensions(Paint paint, String text, float density) {
        // Returns the same 50 x 20 size as the fallback bitmap when there is nothing to measure.
        if (paint == null || text == null || text.isEmpty()) {
            Log.w(TAG, "Invalid parameters for calculateTextDimensions");
            return new Point(50, 20);
        }

        try {
            // Get text bounds for more accurate measurement
            Rect textBounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), textBounds);

            // Get paint metrics for height calculation
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();

            float safeDensity = Math.max(density, 1.0f);

            // Use the larger of text bounds height or font metrics height
            float textHeight = Math.max(textBounds.height(),
                    Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent));
            float textWidth = paint.measureText(text);

            // Padding is truncated to whole pixels: at density 2.625 it is 21 px horizontally and
            // 31 px vertically.
            int paddingHorizontal = (int) (8 * safeDensity);
            int paddingVertical = (int) (12 * safeDensity);

            int width = (int) Math.ceil(textWidth + 2 * paddingHorizontal);
            int height = (int) Math.ceil(textHeight + 2 * paddingVertical);

            // Enforce minimum dimensions
            width = Math.max(width, MIN_BITMAP_WIDTH);
            height = Math.max(height, MIN_BITMAP_HEIGHT);

            // Ensure dimensions stay within safe bounds
            width = Math.min(width, MAX_BITMAP_WIDTH);
            height = Math.min(height, MAX_BITMAP_HEIGHT);

            return new Point(width, height);

        } catch (Exception e) {
            Log.w(TAG, "Error calculating text dimensions", e);
            return new Point(50, 20);
        }
    }

    private static Bitmap createFinalBitmap(Paint paint, String text, Point dimensions, int densityDpi) {
        try {
            // Validate dimensions before bitmap creation
            if (dimensions.x <= 0 || dimensions.y <= 0) {
                Log.w(TAG, "Invalid dimensions: " + dimensions.x + "x" + dimensions.y);
                dimensions = new Point(50, 20);
            }

            // Ensure dimensions stay within bounds
            dimensions.x = Math.min(Math.max(dimensions.x, MIN_BITMAP_WIDTH), MAX_BITMAP_WIDTH);
            dimensions.y = Math.min(Math.max(dimensions.y, MIN_BITMAP_HEIGHT), MAX_BITMAP_HEIGHT);

            // Create bitmap
            Bitmap bitmap = Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // Calculate text position for centered alignment
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float textHeight = Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent);
            // Uses the text size as line height if a font reports zero metrics, so the vertical
            // position stays finite.
            if (textHeight <= 0) {
                textHeight = paint.getTextSize();
            }

            // Text wider than the bitmap is left-aligned at 0 instead of starting off-canvas.
            float xStart = Math.max(0, (dimensions.x - paint.measureText(text)) / 2);
            // Puts the baseline so that the ascent-to-descent box sits centered vertically.
            float yStart = (dimensions.y + textHeight) / 2 - fontMetrics.descent;

            // Ensure coordinates are within bounds
            yStart = Math.max(textHeight / 2, Math.min(yStart, dimensions.y - 5));

            canvas.drawText(text, xStart, yStart, paint);
            // The reported density is clamped to the 120 to 640 dpi range so extreme device values
            // do not cause heavy rescaling.
            bitmap.setDensity(Math.min(Math.max(densityDpi, LDPI), XXXHDPI));

            return bitmap;

        } catch (Exception e) {
            Log.e(TAG, "Error creating final bitmap", e);
            return createFallbackBitmap();
        }
    }

    private static Bitmap createFallbackBitmap() {
        try {
            // The fallback is fully transparent because nothing is drawn on it.
            Bitmap bitmap = Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888);
            bitmap.setDensity(MDPI); // Use standard density
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "Error creating fallback bitmap", e);
            // Ultimate fallback - create the smallest valid bitmap
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
    }
}
