package com.renroza.nothing.widgetspro.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.renroza.nothing.widgetspro.R;
/**
 * Two-line variant of TextBitmapCreator, with no clamping and no fallbacks; missing resources or
 * fonts throw to the caller.
 */
public class TextBitmapCreatorB {


    // Screen and density constants
    private static final int LDPI = 120;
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


    // Orientation adjustment factors
    private static final float LANDSCAPE_ADJUSTMENT = 0.85f;
    private static final float PORTRAIT_ADJUSTMENT = 1.0f;

    /**
     * Creates a two-line text bitmap; null or blank text renders as a single space
     */
    public static Bitmap createTextBitmap(Context context, String text, float textSize,
                                          int widgetSettingIndex, int batteryPercentage,
                                          boolean animationConfig) {
        // Allow null text, convert null or empty to a space character for rendering
        String renderText = (text == null || text.trim().isEmpty()) ? " " : text;

        // Get display metrics and screen properties
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenDpi = displayMetrics.densityDpi;
        // Density is not floored here, so a density of zero would divide by zero.
        int widthDp = (int) (displayMetrics.widthPixels / displayMetrics.density);
        int heightDp = (int) (displayMetrics.heightPixels / displayMetrics.density);
        boolean isLandscape = widthDp > heightDp;

        // Calculate scale factor based on screen properties
        float scaleFactor = getDensityAdjustment(screenDpi) *
                getScreenSizeAdjustment(widthDp) *
                (isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT);

        // Scale text size based on screen properties
        float adjustedTextSize = textSize * displayMetrics.density * scaleFactor;

        // Initialize paint with appropriate settings
        Paint paint = initializePaint(context, adjustedTextSize, widgetSettingIndex,
                batteryPercentage, animationConfig);

        // Split text into two lines
        String[] lines = formatTextWithLineBreak(renderText);

        // Calculate bitmap dimensions
        Point bitmapDimensions = calculateMultiLineTextDimensions(paint, lines, displayMetrics.density);

        // Safety checks for dimensions
        bitmapDimensions.x = Math.max(1, bitmapDimensions.x);
        bitmapDimensions.y = Math.max(1, bitmapDimensions.y);

        // Create final bitmap with multiple lines
        return createMultiLineBitmap(paint, lines, bitmapDimensions, screenDpi);
    }

    /**
     * Splits the text after the first space; the second line is cut to 10 characters
     * with an ellipsis. Text without a space stays on the first line.
     */
    private static String[] formatTextWithLineBreak(String text) {
        // Always returns two entries; the second may be empty.
        String[] lines = new String[2];

        int firstSpaceIndex = text.indexOf(' ');
        if (firstSpaceIndex != -1) {
            // Found a space - split after first word
            lines[0] = text.substring(0, firstSpaceIndex);
            String secondLine = text.substring(firstSpaceIndex + 1);

            if (secondLine.length() > 10) {
                lines[1] = secondLine.substring(0, 10) + "...";
            } else {
                lines[1] = secondLine;
            }
        } else {
            // No space found - single line
            lines[0] = text;
            lines[1] = "";
        }

        return lines;
    }

    /**
     * Creates a bitmap with multiple lines of text
     * Empty lines are skipped
     */
    private static Bitmap createMultiLineBitmap(Paint paint, String[] lines, Point dimensions, int density) {
        Bitmap bitmap = Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Get text metrics
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = Math.abs(fm.ascent) + Math.abs(fm.descent);
        float lineSpacing = lineHeight * 0.15f; // 15% spacing between lines

        // Start position for first line
        float y = Math.abs(fm.ascent) + (dimensions.y * 0.1f); // Some top padding
        float x = dimensions.x * 0.05f; // Some left padding

        // Draw each line
        for (String line : lines) {
            // Only draw and advance for non-empty lines
            if (line != null && !line.isEmpty()) {
                canvas.drawText(line, x, y, paint);
                y += lineHeight + lineSpacing;
            }
        }

        // Stores the raw densityDpi with no clamping, unlike TextBitmapCreator.
        bitmap.setDensity(density);
        return bitmap;
    }

    /**
     * Calculates text dimensions for multiple lines with padding
     * Empty lines are not counted
     */
    private static Point calculateMultiLineTextDimensions(Paint paint, String[] lines, float scale) {
        // Padding and line spacing for multi-line text
        int paddingX = (int) (4 * scale);
        int paddingY = (int) (6 * scale);
        // Spacing is 15% of the line height, the same as when drawing.
        // Get font metrics for line height
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = Math.abs(fm.ascent) + Math.abs(fm.descent);
        float lineSpacing = lineHeight * 0.15f; // Additional spacing between lines

        // Find maximum width among all lines
        int maxWidth = 0;
        for (String line : lines) {
            // Skip empty or null lines for width calculation
            if (line != null && !line.isEmpty()) {
                // Example: at density 3 the padding adds 24 px to the measured width.
                // Drawing starts 5% of the width in, so the rest must hold the text and padding.
                int width = (int) Math.ceil((paint.measureText(line) + (paddingX * 2)) / 0.95f);
                maxWidth = Math.max(maxWidth, width);
            }
        }

        // Calculate total height including line spacing, but only for non-empty lines
        int nonEmptyLineCount = 0;
        for (String line : lines) {
            if (line != null && !line.isEmpty()) {
                nonEmptyLineCount++;
            }
        }

        // With zero non-empty lines this gives -lineSpacing, leaving only the padding height.
        float totalHeight = lineHeight * nonEmptyLineCount + (lineSpacing * (nonEmptyLineCount - 1));

        // Drawing starts 10% of the height down, so the rest must hold the lines and bottom padding.
        int finalHeight = (int) Math.ceil((totalHeight + paddingY) / 0.9f);

        return new Point(maxWidth, finalHeight);
    }

    /**
     * Counts non-empty lines, at least one
     */
    private static int countNonEmptyLines(String[] lines) {
        int count = 0;
        for (String line : lines) {
            if (line != null && !line.isEmpty()) {
                count++;
            }
        }
        return Math.max(1, count);
    }

    /**
     * Calculates single-line text dimensions with padding
     */
    private static Point calculateTextDimensions(Paint paint, String text, float scale) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        Paint.FontMetrics fm = paint.getFontMetrics();
        float textHeight = Math.max(bounds.height(), Math.abs(fm.ascent) + Math.abs(fm.descent));

        int width = (int) Math.ceil(paint.measureText(text) + ((int) (8 * scale) * 2));
        int height = (int) Math.ceil(textHeight + ((int) (scale * 12) * 2));

        return new Point(width, height);
    }

    /**
     * Creates final bitmap and draws text centered
     */
    private static Bitmap createFinalBitmap(Paint paint, String text, Point dimensions, int density) {
        Bitmap bitmap = Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Center text vertically
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textHeight = Math.abs(fm.ascent) + Math.abs(fm.descent);
        float y = ((dimensions.y + textHeight) / 2) - fm.descent;

        // Center text horizontally
        float textWidth = paint.measureText(text);
        // Text wider than the bitmap gives a negative x, so it is clipped on both sides.
        float x = (dimensions.x - textWidth) / 2;

        canvas.drawText(text, x, y, paint);
        bitmap.setDensity(density);
        return bitmap;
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

    private static Paint initializePaint(Context context, float textSize, int widgetSettingIndex,
                                         int batteryPercentage, boolean animationConfig) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);

        // Use fake bold based on animation config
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
     * Has no try block, so a missing color resource throws to the caller.
     */
    private static void setPaintColor(Context context, Paint paint, int battery) {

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
                colorResource = !materialYouEnabled ?
                        R.color.calendar_cell_today :
                        R.color.calendar_cell_today_my;
                break;

            default:
                colorResource = R.color.bg_color_2_light;
                break;
        }

        paint.setColor(context.getColor(colorResource));

    }

    private static void setPaintTypeface(Context context, Paint paint, int setting) {
        String fontPath;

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
            // Case 15 shares prod_sans_reg with case 23, unlike TextBitmapCreator, and case 25
            // falls to default.
            case 23:
                fontPath = "fonts/prod_sans_reg.ttf";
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
            case 24:
                fontPath = "fonts/Nothing_Arrow_04-Regular.otf";
                break;
            default:
                fontPath = "fonts/poppins_medium.ttf";
                break;
        }

         // A font missing from assets throws here; there is no fallback to the default typeface.
         Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            paint.setTypeface(typeface);

    }
}
