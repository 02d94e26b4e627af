package com.renroza.nothing.widgetspro.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;

import prefs.PrefsAccess;
import com.renroza.nothing.widgetspro.R;

/**
 * Renders text as a bitmap with one word per line. Every failure path returns a blank 50×20 bitmap
 * instead of throwing.
 */
public class TextBitmapCreatorMultiWordLine {

    private static final String TAG = "TextBitmapCreatorMultiWordLine";

    // Configuration constants

    private static final float MIN_TEXT_SIZE = 8.0f;
    private static final float PORTRAIT_ADJUSTMENT = 1.0f;
    /**
     * Landscape shrinks text to 85% of its portrait size.
     */
    private static final float LANDSCAPE_ADJUSTMENT = 0.85f;

    /**
     * These dpi values are inclusive upper bounds in getDensityAdjustment. LDPI and XXXHDPI also
     * bound the density stamped on the bitmap.
     */
    private static final int LDPI = 120;  // dots per inch
    private static final int MDPI = 160;

    private static final int HDPI = 240;
    private static final int XHDPI = 320;
    private static final int XXHDPI = 480;
    private static final int XXXHDPI = 640;

    /**
     * Width thresholds are in dp, not pixels.
     */
    private static final int SMALL_SCREEN = 320;
    private static final int NORMAL_SCREEN = 480;
    private static final int LARGE_SCREEN = 720;
    private static final int XLARGE_SCREEN = 960;

    /**
     * Text that needs more than these sizes is clipped, not scaled down.
     */
    private static final int MAX_BITMAP_WIDTH = 2000;
    private static final int MAX_BITMAP_HEIGHT = 1000;
    private static final int MIN_BITMAP_WIDTH = 10;
    private static final int MIN_BITMAP_HEIGHT = 10;

    private static final int FALLBACK_DIMENSION = 150;

    // Text alignment options
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    /**
     * Create a text bitmap from string with the given parameters
     * @param context Context for accessing resources
     * @param text Text to convert to bitmap
     * @param fontSize Base font size
     * @param font Font index
     * @param color Color index
     * @param bold Whether text should be bold
     * @param alignment Text alignment (ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT)
     * @return Bitmap containing the rendered text
     */
    public static Bitmap createTextBitmap(Context context, String text, float fontSize, int font, int color, boolean bold, int alignment) {
        // Input validation
        if (context == null || text == null || text.trim().isEmpty()) {
            Log.w(TAG, "Invalid parameters: context or text is null/empty");
            return createFallbackBitmap();
        }

        // Sanitize font size
        fontSize = Math.max(fontSize, MIN_TEXT_SIZE);

        try {
            // Get display metrics
            android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Flooring density at 1 avoids division by zero. It also keeps dp widths from
            // exceeding pixel widths on low-density screens.
            float density = Math.max(metrics.density, 1.0f);
            int logicalDpi = metrics.densityDpi;

            // Calculate screen characteristics
            int screenWidthDp = (int) (metrics.widthPixels / density);
            int screenHeightDp = (int) (metrics.heightPixels / density);
            // A square screen counts as portrait.
            boolean isPortrait = screenWidthDp <= screenHeightDp;

            // Apply adjustments
            float densityAdjustment = getDensityAdjustment(logicalDpi);
            float screenAdjustment = getScreenSizeAdjustment(screenWidthDp);
            float orientationAdjustment = isPortrait ? PORTRAIT_ADJUSTMENT : LANDSCAPE_ADJUSTMENT;

            // Calculate final text size
            float computedSize = PrefsAccess.calculateTextSize(
                fontSize, density, densityAdjustment, screenAdjustment, orientationAdjustment);
            // The scaled size is clamped again because the adjustments can push it below the
            // minimum.
            computedSize = Math.max(computedSize, MIN_TEXT_SIZE);

            // Set up paint
            Paint paint = initializePaint(context, computedSize, font, color, bold);

            // Split text into words
            String[] words = text.trim().split("\\s+");

            // Calculate dimensions with improved spacing
            Point dimensions = calculateMultiLineTextDimensions(paint, words, density);

            // Create bitmap
            return createMultiLineBitmap(paint, words, dimensions, logicalDpi, alignment);

        } catch (Exception e) {
            Log.e(TAG, "Error creating text bitmap", e);
            return createFallbackBitmap();
        }
    }

    /**
     * Create a text bitmap from string with the given parameters (dot variant)
     * @param context Context for accessing resources
     * @param text Text to convert to bitmap
     * @param fontSize Base font size
     * @param font Font index
     * @param color Color index
     * @param bold Whether text should be bold
     * @param alignment Text alignment (ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT)
     * @return Bitmap containing the rendered text
     */
    public static Bitmap createTextBitmapDot(Context context, String text, float fontSize, int font, int color, boolean bold, int alignment) {
        // Input validation
        if (context == null || text == null || text.trim().isEmpty()) {
            Log.w(TAG, "Invalid parameters: context or text is null/empty");
            return createFallbackBitmap();
        }

        // Sanitize font size
        fontSize = Math.max(fontSize, MIN_TEXT_SIZE);

        try {
            // Limit string length
            if (text.length() > 19) {
                text = text.substring(0, 19) + "....";
            }

            // Get display metrics
            android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float density = Math.max(metrics.density, 1.0f);
            int logicalDpi = metrics.densityDpi;

            // Calculate screen characteristics
            int screenWidthDp = (int) (metrics.widthPixels / density);
            int screenHeightDp = (int) (metrics.heightPixels / density);
            boolean isPortrait = screenWidthDp <= screenHeightDp;

            // Apply adjustments
            float densityAdjustment = getDensityAdjustment(logicalDpi);
            float screenAdjustment = getScreenSizeAdjustment(screenWidthDp);
            float orientationAdjustment = isPortrait ? PORTRAIT_ADJUSTMENT : LANDSCAPE_ADJUSTMENT;

            // Calculate final text size
            float computedSize = PrefsAccess.calculateTextSize(
                fontSize, density, densityAdjustment, screenAdjustment, orientationAdjustment);
            computedSize = Math.max(computedSize, MIN_TEXT_SIZE);

            // Set up paint
            Paint paint = initializePaint(context, computedSize, font, color, bold);

            // Split text into words
            String[] words = text.trim().split("\\s+");

            // Calculate dimensions with improved spacing
            Point dimensions = calculateMultiLineTextDimensions(paint, words, density);

            // Create bitmap
            return createMultiLineBitmap(paint, words, dimensions, logicalDpi, alignment);

        } catch (Exception e) {
            Log.e(TAG, "Error creating text bitmap with dot", e);
            return createFallbackBitmap();
        }
    }

    /**
     * Create a text bitmap from string with the given parameters (default center alignment)
     * @param context Context for accessing resources
     * @param text Text to convert to bitmap
     * @param fontSize Base font size
     * @param font Font index
     * @param color Color index
     * @param bold Whether text should be bold
     * @return Bitmap containing the rendered text
     */
    public static Bitmap createTextBitmap(Context context, String text, float fontSize, int font, int color, boolean bold) {
        return createTextBitmap(context, text, fontSize, font, color, bold, ALIGN_CENTER);
    }

    /**
     * Create a text bitmap from string with the given parameters (default center alignment, dot variant)
     * @param context Context for accessing resources
     * @param text Text to convert to bitmap
     * @param fontSize Base font size
     * @param font Font index
     * @param color Color index
     * @param bold Whether text should be bold
     * @return Bitmap containing the rendered text
     */
    public static Bitmap createTextBitmapDot(Context context, String text, float fontSize, int font, int color, boolean bold) {
        return createTextBitmapDot(context, text, fontSize, font, color, bold, ALIGN_CENTER);
    }

    /**
     * Density factor by dpi: up to 120 gives 0.75, up to 160 gives 0.8, up to 240 gives 0.9, up to
     * 480 gives 1.1, above that 1.2.
     */
    private static float getDensityAdjustment(int logicalDpi) {
        if (logicalDpi <= LDPI) return 0.75f;
        else if (logicalDpi <= MDPI) return 0.8f;
        else if (logicalDpi <= HDPI) return 0.9f;
        else if (logicalDpi <= XHDPI) return 1.1f;
        else if (logicalDpi <= XXHDPI) return 1.1f;
        else return 1.2f;
    }

    /**
     * Screen factor by width in dp: up to 320 gives 0.85, up to 480 gives 0.95, up to 720 gives
     * 1.0, above that 1.1.
     */
    private static float getScreenSizeAdjustment(int screenWidthDp) {
        if (screenWidthDp <= SMALL_SCREEN) return 0.85f;
        else if (screenWidthDp <= NORMAL_SCREEN) return 0.95f;
        else if (screenWidthDp <= LARGE_SCREEN) return 1.0f;
        else return 1.1f;
    }

    /**
     * Bold is synthesized by stroking the regular typeface, not by loading a bold font file.
     */
    private static Paint initializePaint(Context context, float textSize, int font, int color, boolean bold) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true); // Better text positioning
        if (bold) {
            paint.setFakeBoldText(true);}
            else
            {paint.setFakeBoldText(false);}
        paint.setLinearText(true);
        setPaintColor(context, paint, color);
        setPaintTypeface(context, paint, font);
        return paint;
    }

    /**
     * Indexes 0–4 each pick a light or dark resource, with a separate set when the "material_you"
     * preference is on. Index 3 maps dark mode to the inverse_light resource. Index 4 uses the
     * inverse_light resource in both modes. Any other index uses bg_color_2_light.
     */
    private static void setPaintColor(Context context, Paint paint, int color) {
        int colorResId;
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

            boolean isDarkMode = currentNightMode == Configuration.UI_MODE_NIGHT_YES;
            boolean materialYou = sharedPrefs.getBoolean("material_you", false);


            switch (color) {
                case 0:
                    if (materialYou) {
                        colorResId = isDarkMode ? R.color.bg_color_2_dark_you : R.color.bg_color_2_light_you;
                    } else {
                        colorResId = isDarkMode ? R.color.bg_color_2_dark : R.color.bg_color_2_light;
                    }
                    break;
                case 1:
                    if (materialYou) {
                        colorResId = isDarkMode ? R.color.bg_color_3_dark_you : R.color.bg_color_3_light_you;
                    } else {
                        colorResId = isDarkMode ? R.color.bg_color_3_dark : R.color.bg_color_3_light;
                    }
                    break;
                case 2:
                    if (materialYou) {
                        colorResId = isDarkMode ? R.color.red_dark_you : R.color.red_light_you;
                    } else {
                        colorResId = isDarkMode ? R.color.red_dark : R.color.red_light;
                    }
                    break;
                case 3:
                    if (materialYou) {
                        colorResId = isDarkMode ? R.color.bg_color_inverse_light_you : R.color.bg_color_inverse_dark_you;
                    } else {

                        colorResId = isDarkMode ? R.color.bg_color_inverse_light : R.color.bg_color_inverse_dark;
                    }
                    break;
                case 4:
                    if (materialYou) {
                        colorResId = isDarkMode ? R.color.bg_color_inverse_light_you : R.color.bg_color_inverse_light_you;
                    } else {

                        colorResId = isDarkMode ? R.color.bg_color_inverse_light : R.color.bg_color_inverse_light;
                    }
                    break;
                default:
                    colorResId = R.color.bg_color_2_light;
                    break;
            }

            // A color that cannot be resolved falls back to black through the catch below.
            paint.setColor(context.getColor(colorResId));
        } catch (Exception e) {
            paint.setColor(Color.BLACK);
            Log.w(TAG, "Failed to load color resource, using black", e);
        }
    }

    private static void setPaintTypeface(Context context, Paint paint, int font) {
        // An index outside 0–28 keeps this default.
        String fontPath = "fonts/poppins_medium.ttf"; // default

        switch (font) {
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
            case 24: fontPath = "fonts/product_med.ttf"; break;
            case 25: fontPath = "fonts/l1.ttf"; break;
            case 26: fontPath = "fonts/samsungsharpsans.otf"; break;
            case 27: fontPath = "fonts/samsungsharpsans-medium.otf"; break;
            case 28: fontPath = "fonts/samsungsharpsans-bold.otf"; break;
        }

        // A missing or unreadable asset falls back to Typeface.DEFAULT instead of failing the
        // whole bitmap.
        try {
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
        } catch (Exception e) {
            paint.setTypeface(Typeface.DEFAULT);
            Log.w(TAG, "Failed to load font: " + fontPath + ", using default font", e);
        }
    }

    /**
     * Width is the widest word plus 8 dp of padding on each side. Height is one line per word,
     * plus gaps of 0.3 of a line, plus padding. Example: lineHeight 40, three words, density 2
     * gives padding 16 and height 120 + 24 + 32 = 176.
     */
    private static Point calculateMultiLineTextDimensions(Paint paint, String[] words, float density) {
        if (paint == null || words == null || words.length == 0) {
            Log.w(TAG, "Invalid parameters for calculateMultiLineTextDimensions");
            // The 50×20 default matches the fallback bitmap size.
            return new Point(50, 20);
        }

        try {
            // Margins and spacing
            float safeDensity = Math.max(density, 1.0f);
            int padding = (int) (8 * safeDensity);

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float lineHeight = Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent) + Math.abs(fontMetrics.leading);
            float lineSpacing = lineHeight * 0.3f;

            float maxTextWidth = 0;

            for (String word : words) {
                float textWidth = paint.measureText(word);
                if (textWidth > maxTextWidth) {
                    maxTextWidth = textWidth;
                }
            }

            int width = (int) Math.ceil(maxTextWidth + 2 * padding);
            float totalLineHeight = lineHeight * words.length;
            int height = (int) Math.ceil(totalLineHeight + lineSpacing * (words.length - 1) + 2 * padding);

            // Ensure minimum and maximum dimensions
            width = Math.max(width, MIN_BITMAP_WIDTH);
            height = Math.max(height, MIN_BITMAP_HEIGHT);

            // Cap maximum dimensions to prevent memory issues
            width = Math.min(width, MAX_BITMAP_WIDTH);
            height = Math.min(height, MAX_BITMAP_HEIGHT);

            return new Point(width, height);
        } catch (Exception e) {
            Log.w(TAG, "Error calculating multi-line text dimensions", e);
            return new Point(50, 20);
        }
    }

    private static Bitmap createMultiLineBitmap(Paint paint, String[] words, Point bitmapSize, int dpi, int alignment) {
        try {
            // Ensure valid dimensions
            if (bitmapSize.x <= 0 || bitmapSize.y <= 0) {
                Log.w(TAG, "Invalid dimensions: " + bitmapSize.x + "x" + bitmapSize.y);
                // Use default minimum size
                bitmapSize = new Point(50, 20);
            }

            // Ensure dimensions don't exceed maximum or go below minimum
            bitmapSize.x = Math.min(Math.max(bitmapSize.x, MIN_BITMAP_WIDTH), MAX_BITMAP_WIDTH);
            bitmapSize.y = Math.min(Math.max(bitmapSize.y, MIN_BITMAP_HEIGHT), MAX_BITMAP_HEIGHT);

            Bitmap textBitmap = Bitmap.createBitmap(bitmapSize.x, bitmapSize.y, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(textBitmap);

            // Calculate line height and spacing
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Drawing leaves out leading and uses 0.1 spacing, tighter than the 0.3 used for
            // sizing, so the text block is smaller than the bitmap and is centred vertically in
            // it.
            float lineHeight = Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent);
            float lineSpacing = lineHeight * 0.1f;

            // Calculate total height and starting position
            float totalTextHeight = lineHeight * words.length + lineSpacing * (words.length - 1);
            float extraSpace = bitmapSize.y - totalTextHeight;
            // drawText places text by baseline, so the ascent is added to put the first line's top
            // at the centred block's top.
            float startYPos = extraSpace / 2f + Math.abs(fontMetrics.ascent);

            // Calculate margin for left/right alignment
            float density = dpi / 160f; // 160 is baseline DPI
            float margin = 8 * density;

            // Draw each word on a separate line with specified alignment
            for (int i = 0; i < words.length; i++) {
                String word = words[i];
                float wordWidth = paint.measureText(word);
                float xPos;

                switch (alignment) {
                    case ALIGN_LEFT:
                        xPos = margin;
                        break;
                    case ALIGN_RIGHT:
                        xPos = bitmapSize.x - wordWidth - margin;
                        break;
                    case ALIGN_CENTER:
                    default:
                        xPos = (bitmapSize.x - wordWidth) / 2f;
                        break;
                }

                float yPos = startYPos + (lineHeight + lineSpacing) * i;

                canvas.drawText(word, xPos, yPos, paint);
            }

            // Set bitmap density with bounds checking
            int clampedDpi = Math.min(Math.max(dpi, LDPI), XXXHDPI);
            textBitmap.setDensity(clampedDpi);

            return textBitmap;
        } catch (Exception e) {
            Log.e(TAG, "Error creating multi-line bitmap", e);
            return createFallbackBitmap();
        }
    }

    /**
     * Returns a blank, transparent 50×20 bitmap at 160 dpi, or 1×1 if even that cannot be
     * allocated.
     */
    private static Bitmap createFallbackBitmap() {
        try {
            // Create an empty bitmap of default size
            Bitmap fallbackBitmap = Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888);
            fallbackBitmap.setDensity(MDPI);
            return fallbackBitmap;
        } catch (Exception e) {
            Log.e(TAG, "Error creating fallback bitmap", e);
            // Return minimal bitmap as last resort
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
    }
}
