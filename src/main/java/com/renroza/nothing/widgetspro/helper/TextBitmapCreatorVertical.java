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
import android.text.TextPaint;
import android.util.DisplayMetrics;

import com.renroza.nothing.widgetspro.R;

/**
 * Stacks the characters of a string top to bottom in a single column, using a fixed font and a
 * gradient color.
 */
public class TextBitmapCreatorVertical {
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

    // Orientation adjustment factors
    private static final float PORTRAIT_ADJUSTMENT = 1.0f;
    private static final float LANDSCAPE_ADJUSTMENT = 0.85f;

    /**
     * Text must be non-null. Empty text yields a bitmap of padding only, at least 2*padding by
     * 2*verticalPadding.
     */
    public static Bitmap createVerticalTextBitmap(Context context, String text, float baseTextSize) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float densityMultiplier = metrics.density;
        int densityDpi = metrics.densityDpi;

        int screenWidthInPx = metrics.widthPixels;
        int screenHeightInPx = metrics.heightPixels;
        int screenWidthDp = (int) (screenWidthInPx / densityMultiplier);
        int screenHeightDp = (int) (screenHeightInPx / densityMultiplier);

        // Landscape is decided from the display metrics alone, so a square screen counts as
        // portrait.
        boolean isLandscape = screenWidthDp > screenHeightDp;

        // Uses the same scaling chain as the horizontal creators, so vertical and horizontal text
        // match in size.
        float scaledTextSize = baseTextSize * densityMultiplier
                * getDensityAdjustment(densityDpi)
                * getScreenSizeAdjustment(screenWidthDp)
                * (isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT);

        TextPaint textPaint = initializeTextPaint(context, scaledTextSize);
        Point canvasSize = calculateVerticalTextDimensions(textPaint, text, densityMultiplier);

        return createVerticalBitmap(textPaint, text, canvasSize, densityDpi);
    }

    /**
     * Ranges are inclusive upper bounds, so 160 dpi maps to 0.8 and 161 dpi to 0.9. XHDPI and
     * XXHDPI both give 1.1.
     */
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

    /**
     * Uses the width in dp, so the same device returns a different factor after rotation. 720 dp
     * or less returns 1.0 through PORTRAIT_ADJUSTMENT.
     */
    private static float getScreenSizeAdjustment(int screenWidthDp) {
        if (screenWidthDp <= SMALL_SCREEN) {
            return 0.85f;
        } else if (screenWidthDp <= NORMAL_SCREEN) {
            return 0.95f;
        } else if (screenWidthDp <= LARGE_SCREEN) {
            return PORTRAIT_ADJUSTMENT;
        } else {
            return 1.1f;
        }
    }

    /**
     * Loads the font asset on every call, and the color comes from the current preference and
     * night mode.
     */
    private static TextPaint initializeTextPaint(Context context, float textSize) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);
        textPaint.setSubpixelText(true);
        textPaint.setLinearText(true);

        setPaintColor(context, textPaint);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/nothing_5_7.ttf");
        textPaint.setTypeface(typeface);

        return textPaint;
    }

    /**
     * The column is as wide as the widest character, and every character gets one full line of
     * height.
     */
    private static Point calculateVerticalTextDimensions(TextPaint textPaint, String text, float densityMultiplier) {

        int padding = (int) (8 * densityMultiplier);
        int verticalPadding = (int) (12 * densityMultiplier);

        // Line height from the font metrics
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float lineHeight = Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent);

        // Calculate maximum width needed
        float maxWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            String character = String.valueOf(text.charAt(i));
            float charWidth = textPaint.measureText(character);
            maxWidth = Math.max(maxWidth, charWidth);
        }

        int actualWidth = (int) Math.ceil(maxWidth + padding * 2);
        // Example: 5 chars with a line height of 40 px at density 2.0 give a height of 200 + 48 =
        // 248 px.
        int actualHeight = (int) Math.ceil(lineHeight * text.length() + verticalPadding * 2);

        return new Point(actualWidth, actualHeight);
    }

    private static Bitmap createVerticalBitmap(TextPaint textPaint, String text, Point canvasSize, int densityDpi) {
        Bitmap bitmap = Bitmap.createBitmap(canvasSize.x, canvasSize.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A freshly created ARGB_8888 bitmap is already clear, so this fill has no visible effect.
        canvas.drawColor(Color.TRANSPARENT);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float lineHeight = Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent);

        // Calculate vertical position to center the entire text column
        float startY = (canvasSize.y - (lineHeight * text.length())) / 2 + lineHeight;

        // Draw each character centered horizontally
        for (int i = 0; i < text.length(); i++) {
            String character = String.valueOf(text.charAt(i));
            float charWidth = textPaint.measureText(character);
            // Centers each character on its own, so narrow glyphs such as "1" sit in the middle of
            // the column.
            float xPos = (canvasSize.x - charWidth) / 2;  // Center each character horizontally
            canvas.drawText(character, xPos, startY, textPaint);
            startY += lineHeight;
        }

        bitmap.setDensity(densityDpi);
        return bitmap;
    }

    /**
     * Always uses the gradient palette and does not depend on any style index.
     */
    private static void setPaintColor(Context context, TextPaint paint) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isDarkMode = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        boolean isDyn = sharedPreferences.getBoolean("material_you",false);
        int clrId;

        if(isDyn){
            clrId = isDarkMode ? R.color.grad_pri : R.color.grad_sec;
        }else {
            clrId = isDarkMode ? R.color.color_grad1 : R.color.color_grad2;
        }
        paint.setColor(context.getColor(clrId));
    }

}
