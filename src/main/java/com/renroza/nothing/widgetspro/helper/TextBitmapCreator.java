package com.renroza.nothing.widgetspro.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renroza.nothing.widgetspro.R;
/**
 * Renders widget text into ARGB_8888 bitmaps, sized by screen density, width and orientation; any
 * failure returns a 50x20 empty bitmap rather than throwing.
 */
public class TextBitmapCreator {
    private static final String TAG = "TextBitmapCreator";

    // Screen and density constants
    private static final int LDPI = 120;
    /**
     * Standard Android dpi buckets; getDensityAdjustment tests each as an inclusive upper bound.
     */
    private static final int MDPI = 160;
    private static final int HDPI = 240;
    private static final int XHDPI = 320;
    private static final int XXHDPI = 480;
    private static final int XXXHDPI = 640;

    // Screen size breakpoints
    private static final int SMALL_SCREEN = 320;
    private static final int NORMAL_SCREEN = 480;
    private static final int LARGE_SCREEN = 720;
    private static final int XLARGE_SCREEN = 960;

    // Default values for error handling and fallbacks
    private static final int MAX_BITMAP_WIDTH = 2000;
    private static final int MAX_BITMAP_HEIGHT = 1000;
    private static final int MIN_BITMAP_WIDTH = 10;
    private static final int MIN_BITMAP_HEIGHT = 10;
    private static final int FALLBACK_DIMENSION = 150;
    private static final float MIN_TEXT_SIZE = 8.0f;

    // Orientation adjustment factors
    private static final float LANDSCAPE_ADJUSTMENT = 0.85f;
    private static final float PORTRAIT_ADJUSTMENT = 1.0f;

    /**
     * Creates a bitmap of single-line text scaled to the screen
     */
    public static Bitmap createTextBitmap(Context context, String text, float rawTextSize,
                                          int widgetSettingIndex, int batteryPercentage,
                                          boolean animationConfig) {
        // Validate inputs
        if (context == null || text == null || text.trim().isEmpty()) {
            Log.w(TAG, "Invalid parameters: context or text is null/empty");
            return createFallbackBitmap();
        }

        // Enforce the minimum text size
        float textSize = Math.max(rawTextSize, MIN_TEXT_SIZE);

        try {
            // Get display metrics and screen properties
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Density is floored at 1.0 so the dp conversion below never divides by zero and
            // low-density screens are not scaled down twice.
            float density = Math.max(displayMetrics.density, 1.0f);
            int screenDpi = displayMetrics.densityDpi;
            // Integer dp width and height; the comparison below treats a square screen as
            // portrait.
            int widthDp = (int) (displayMetrics.widthPixels / density);
            int heightDp = (int) (displayMetrics.heightPixels / density);
            boolean isLandscape = widthDp > heightDp;

            // Combine density, screen size and orientation factors
            float scaleFactor = 1.0f;
            // Example: 440 dpi, 411 dp wide, portrait gives 1.1 * 0.95 * 1.0 = 1.045.
            scaleFactor *= getDensityAdjustment(screenDpi);
            scaleFactor *= getScreenSizeAdjustment(widthDp);
            scaleFactor *= (isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT);

            // Keep the scaled text size at or above the minimum
            float adjustedTextSize = Math.max(textSize * density * scaleFactor, MIN_TEXT_SIZE);

            Paint paint = initializePaint(context, adjustedTextSize, widgetSettingIndex,
                    batteryPercentage, animationConfig);

            // Calculate dimensions and create bitmap
            Point bitmapDimensions = calculateTextDimensions(paint, text, density);
            return createFinalBitmap(paint, text, bitmapDimensions, screenDpi);

        } catch (Exception e) {
            Log.e(TAG, "Error creating text bitmap", e);
            return createFallbackBitmap();
        }
    }

    /**
     * Same as createTextBitmap, but text longer than 19 characters is cut to its first 19 followed
     * by four dots, giving 23 characters.
     */
    public static Bitmap createTextBitmapDot(Context context, String text, float rawTextSize,
                                             int widgetSettingIndex, int batteryPercentage,
                                             boolean animationConfig) {
        // Validate inputs
        if (context == null || text == null || text.trim().isEmpty()) {
            Log.w(TAG, "Invalid parameters: context or text is null/empty");
            return createFallbackBitmap();
        }

        // Enforce the minimum text size
        float textSize = Math.max(rawTextSize, MIN_TEXT_SIZE);
        try {
            // The cut happens before measuring, so the bitmap width fits the shortened text.
            if (text.length() > 19) {
                text = text.substring(0, 19) + "....";
            }

            // Get display metrics and screen properties
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float density = Math.max(displayMetrics.density, 1.0f);
            int screenDpi = displayMetrics.densityDpi;
            int widthDp = (int) (displayMetrics.widthPixels / density);
            int heightDp = (int) (displayMetrics.heightPixels / density);
            boolean isLandscape = widthDp > heightDp;

            // Combine density, screen size and orientation factors
            float scaleFactor = 1.0f;
            scaleFactor *= getDensityAdjustment(screenDpi);
            scaleFactor *= getScreenSizeAdjustment(widthDp);
            scaleFactor *= (isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT);

            // Keep the scaled text size at or above the minimum
            float adjustedTextSize = Math.max(textSize * density * scaleFactor, MIN_TEXT_SIZE);

            Paint paint = initializePaint(context, adjustedTextSize, widgetSettingIndex,
                    batteryPercentage, animationConfig);

            // Calculate dimensions and create bitmap
            Point bitmapDimensions = calculateTextDimensions(paint, text, density);
            return createFinalBitmap(paint, text, bitmapDimensions, screenDpi);

        } catch (Exception e) {
            Log.e(TAG, "Error creating text bitmap with dot", e);
            return createFallbackBitmap();
        }
    }

    /**
     * Calculates bitmap dimensions for the text including padding
     */
    private static Point calculateTextDimensions(Paint paint, String text, float scale) {
        // Returns 50x20, the same size as createFallbackBitmap, so every failure path gives one
        // size.
        if (paint == null || text == null || text.isEmpty()) {
            Log.w(TAG, "Invalid parameters for calculateTextDimensions");
            return new Point(MIN_BITMAP_WIDTH * 5, MIN_BITMAP_HEIGHT * 2); // Fallback dimensions
        }

        try {
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);

            Paint.FontMetrics fm = paint.getFontMetrics();

            // Scale is at least 1
            float safeScale = Math.max(scale, 1.0f);

            // Padding grows with density; example: density 3 gives 24 px on each side horizontally
            // and 36 px vertically.
            int paddingX = (int) (8 * safeScale);
            int paddingY = (int) (12 * safeScale);

            // Text height from bounds or font metrics, whichever is larger
            float textHeight = Math.max(bounds.height(),
                    Math.abs(fm.ascent) + Math.abs(fm.descent));

            // Add padding on both sides
            float textWidth = paint.measureText(text);
            // Rounded up so the last partly covered pixel column is kept.
            int widthWithPadding = (int) Math.ceil((textWidth + (paddingX * 2)));
            int heightWithPadding = (int) Math.ceil(textHeight + (paddingY * 2));

            // Clamp to the allowed bitmap size
            widthWithPadding = Math.max(widthWithPadding, MIN_BITMAP_WIDTH);
            heightWithPadding = Math.max(heightWithPadding, MIN_BITMAP_HEIGHT);
            // The maximum is applied after the minimum, so the upper limit wins and overlong text
            // is clipped at the right edge.
            widthWithPadding = Math.min(widthWithPadding, MAX_BITMAP_WIDTH);
            heightWithPadding = Math.min(heightWithPadding, MAX_BITMAP_HEIGHT);

            return new Point(widthWithPadding, heightWithPadding);
        } catch (Exception e) {
            Log.w(TAG, "Error calculating text dimensions", e);
            return new Point(MIN_BITMAP_WIDTH * 5, MIN_BITMAP_HEIGHT * 2); // Fallback dimensions
        }
    }

    /**
     * Draws the text centered into a new bitmap
     */
    private static Bitmap createFinalBitmap(Paint paint, String text, Point bitmapDimensions, int density) {
        try {
            // Validate dimensions before creating bitmap
            if (bitmapDimensions.x <= 0 || bitmapDimensions.y <= 0) {
                Log.w(TAG, "Invalid dimensions: " + bitmapDimensions.x + "x" + bitmapDimensions.y);
                bitmapDimensions = new Point(MIN_BITMAP_WIDTH * 5, MIN_BITMAP_HEIGHT * 2);
            }

            // Apply final bounds checking
            bitmapDimensions.x = Math.min(Math.max(bitmapDimensions.x, MIN_BITMAP_WIDTH), MAX_BITMAP_WIDTH);
            bitmapDimensions.y = Math.min(Math.max(bitmapDimensions.y, MIN_BITMAP_HEIGHT), MAX_BITMAP_HEIGHT);

            Bitmap bitmap = Bitmap.createBitmap(bitmapDimensions.x, bitmapDimensions.y, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // Vertical centering
            Paint.FontMetrics fm = paint.getFontMetrics();
            float textHeight = Math.abs(fm.ascent) + Math.abs(fm.descent);
            if (textHeight <= 0) textHeight = paint.getTextSize(); // Fallback

            // Baseline that centers the ascent plus descent box; example: height 100, text height
            // 40, descent 10 gives y = 60.
            float yPosition = ((bitmapDimensions.y + textHeight) / 2) - fm.descent;

            // Horizontal centering
            float textWidth = paint.measureText(text);
            // Text wider than the bitmap is drawn starting at x = 0, so the overflow is clipped on
            // the right only.
            float xPosition = Math.max(0, (bitmapDimensions.x - textWidth) / 2);

            // Keep the baseline inside the bitmap
            yPosition = Math.max(textHeight / 2, Math.min(yPosition, bitmapDimensions.y - 5));

            canvas.drawText(text, xPosition, yPosition, paint);
            bitmap.setDensity(Math.min(Math.max(density, LDPI), XXXHDPI));
            return bitmap;

        } catch (Exception e) {
            Log.e(TAG, "Error creating final bitmap", e);
            return createFallbackBitmap();
        }
    }

    /**
     * Creates a small empty bitmap used when rendering fails
     */
    private static Bitmap createFallbackBitmap() {
        try {
            final int fallbackWidth = MIN_BITMAP_WIDTH * 5;  // 50px
            final int fallbackHeight = MIN_BITMAP_HEIGHT * 2; // 20px

            Bitmap bitmap = Bitmap.createBitmap(fallbackWidth, fallbackHeight, Bitmap.Config.ARGB_8888);
            bitmap.setDensity(MDPI);
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "Error creating fallback bitmap", e);
            // Last resort: the smallest possible bitmap
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
    }

    // ========================================
    // Helper methods
    // ========================================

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

    /**
     * The parameter names do not match their use: batteryPercentage selects the color style and
     * widgetSettingIndex selects the font.
     */
    private static Paint initializePaint(Context context, float textSize, int widgetSettingIndex,
                                         int batteryPercentage, boolean animationConfig) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        // Subpixel and linear text keep glyph positions smooth at sizes that are not whole
        // numbers.
        paint.setSubpixelText(true);

        // Fake bold text toggled by the config flag
        if (animationConfig) {
            paint.setFakeBoldText(true);
        } else {
            paint.setFakeBoldText(false);
        }

        paint.setLinearText(true);
        setPaintColor(context, paint, batteryPercentage);
        setPaintTypeface(context, paint, widgetSettingIndex);

        return paint;
    }

    /**
     * The battery parameter is a style index from 0 to 4; any other value uses the default color
     * resource.
     */
    private static void setPaintColor(Context context, Paint paint, int battery) {
        try {
            // Get SharedPreferences to check material_you setting
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            // Check if dark theme is active
            int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            boolean isDarkTheme = nightModeFlags == Configuration.UI_MODE_NIGHT_YES;

            // Check material_you setting
            boolean materialYouEnabled = prefs.getBoolean("material_you", false);

            int colorResource;

            // Color resource depends on the style index, material_you and night mode
            switch (battery) {
                case 0:
                    if (materialYouEnabled) {
                        colorResource = isDarkTheme ?
                                R.color.bg_color_2_dark_you :
                                R.color.bg_color_2_light_you;
                    } else {
                        colorResource = isDarkTheme ?
                                R.color.bg_color_2_dark :
                                R.color.bg_color_2_light;
                    }
                    break;

                case 1:
                    if (materialYouEnabled) {
                        colorResource = isDarkTheme ?
                                R.color.calendar_cell_future_dark_my :
                                R.color.calendar_cell_future_light_my;
                    } else {
                        colorResource = isDarkTheme ?
                                R.color.calendar_cell_future_dark :
                                R.color.calendar_cell_future_light;
                    }
                    break;

                case 2:
                    if (materialYouEnabled) {
                        colorResource = isDarkTheme ?
                                R.color.red_dark_you :
                                R.color.red_light_you;
                    } else {
                        colorResource = isDarkTheme ?
                                R.color.red_dark :
                                R.color.red_light;
                    }
                    break;
                case 3:
                    // Unlike cases 0 to 2, this branch tests !isDarkTheme, so the first value is
                    // the light-theme color.
                    if (materialYouEnabled) {
                        colorResource = !isDarkTheme ?
                                R.color.calendar_cell_past_light_my :
                                R.color.calendar_cell_today_my;
                    } else {
                        colorResource = isDarkTheme ?
                                R.color.calendar_cell_today :
                                R.color.calendar_cell_past_light;
                    }
                    break;

                case 4:
                    // Case 4 ignores night mode; only material_you chooses the color.
                    colorResource = !materialYouEnabled ?
                            R.color.calendar_cell_today :
                            R.color.calendar_cell_today_my;
                    break;

                default:
                    colorResource = R.color.bg_color_2_light;
                    break;
            }

            // Context.getColor resolves the color against the current theme and configuration.
            paint.setColor(context.getColor(colorResource));

        } catch (Exception e) {
            // Fallback to black if color resource is not found
            paint.setColor(Color.BLACK);
            Log.w(TAG, "Failed to load color resource, using black", e);
        }
    }

    private static void setPaintTypeface(Context context, Paint paint, int setting) {
        String fontPath;

        // Case 1 has no entry and falls through to default, which loads poppins_medium.
        switch (setting) {
            case 0:
                fontPath = "fonts/popins_bold.ttf";
                break;
            case 2:
                fontPath = "fonts/popins_thin.ttf";
                break;
            case 3:
                fontPath = "fonts/poppins_extra_light.ttf";
                break;
            case 4:
                fontPath = "fonts/nothing_5_7.ttf";
                break;
            case 5:
                fontPath = "fonts/poppins_regular.ttf";
                break;
            case 6:
                fontPath = "fonts/glimmer_of_light.otf";
                break;
            case 7:
                fontPath = "fonts/robot_reg.ttf";
                break;
            case 8:
                fontPath = "fonts/arrow_ns.ttf";
                break;
            case 9:
                fontPath = "fonts/arrow_nr.ttf";
                break;
            case 10:
                fontPath = "fonts/ntype_mono.otf";
                break;
            case 11:
                fontPath = "fonts/ntype_.otf";
                break;
            case 12:
                fontPath = "fonts/arrow_shape_f.ttf";
                break;
            case 13:
                fontPath = "fonts/layer_1.ttf";
                break;
            case 14:
                fontPath = "fonts/layer_2.ttf";
                break;
            case 15:
                fontPath = "fonts/e1.ttf";
                break;
            case 16:
                fontPath = "fonts/e2.ttf";
                break;
            case 17:
                fontPath = "fonts/badoni.ttf";
                break;
            case 18:
                fontPath = "fonts/BodoniModa_9pt-SemiBold.ttf";
                break;
            case 19:
                fontPath = "fonts/I1.ttf";
                break;
            case 20:
                fontPath = "fonts/i2.ttf";
                break;
            case 21:
                fontPath = "fonts/BodoniModa_9pt-Bold.ttf";
                break;
            case 22:
                fontPath = "fonts/Nothing_Arrow_09-Regular.otf";
                break;
            case 23:
                fontPath = "fonts/prod_sans_reg.ttf";
                break;
            case 24:
                fontPath = "fonts/Nothing_Arrow_04-Regular.otf";
                break;
            case 25:
                fontPath = "fonts/l1.ttf";
                break;
            default:
                fontPath = "fonts/poppins_medium.ttf";
                break;
        }

        try {
            // Fonts are loaded from assets on every call and are not cached.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            paint.setTypeface(typeface);
        } catch (Exception e) {
            // Use default typeface if custom font fails to load
            paint.setTypeface(Typeface.DEFAULT);
            Log.w(TAG, "Failed to load font: " + fontPath + ", using default font", e);
        }
    }


}
