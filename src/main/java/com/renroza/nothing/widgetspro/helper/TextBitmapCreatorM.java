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
 * Renders a string into a transparent ARGB_8888 bitmap sized to the text plus padding, with the
 * bitmap density set to the device's densityDpi.
 */
public class TextBitmapCreatorM {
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

// Text Bitmap Creator M

    // To create character by character bitmap for text display
    public static Bitmap createMultiColorTextBitmap(Context context, String text, float baseTextSize, int textStyle, int[] colorStyles, boolean iseShowFontWeight) {
        // Falls back to single-color rendering, color style 0, when there are fewer color entries
        // than characters, so colorStyles[i] can never go out of range below.
        if (text == null || text.isEmpty() || colorStyles == null || colorStyles.length < text.length()) {
            // A null or empty text still reaches createTextBitmap; null text fails there when its
            // bounds are measured.
            return createTextBitmap(context, text, baseTextSize, textStyle, 0, iseShowFontWeight);
        }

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

        // Example: base 14 at density 3.0 (480 dpi), 411 dp wide, portrait gives 14 * 3.0 * 1.1 *
        // 0.95 * 1.0 = 43.89 px.
        float scaledTextSize = baseTextSize * densityMultiplier
                * getDensityAdjustment(densityDpi)
                * getScreenSizeAdjustment(screenWidthDp)
                * (isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT);

        Paint textPaint = initializePaint(context, scaledTextSize, textStyle, 0, iseShowFontWeight);
        // The canvas width comes from measuring the whole string, but the loop below advances by
        // per-character widths, so kerning differences can shift the last glyphs against the
        // padding.
        Point canvasSize = calculateTextDimensions(textPaint, text, densityMultiplier);

        Bitmap bitmap = Bitmap.createBitmap(canvasSize.x, canvasSize.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Centers the run horizontally; with the measured width, xPos equals the left padding.
        float xPos = (canvasSize.x - textPaint.measureText(text)) / 2;
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float textHeight = Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent);
        // Puts the baseline so that the ascent-plus-descent box sits vertically centered in the
        // canvas.
        float yPos = (canvasSize.y + textHeight) / 2 - fontMetrics.descent;

        // Draw each character with its specific style
        for (int i = 0; i < text.length(); i++) {
            char currentChar = text.charAt(i);
            int charStyle = colorStyles[i];

            // Create paint for current character
            Paint charPaint = new Paint(textPaint);

            // Apply style based on characters charStyle
            setPaintColor(context, charPaint, charStyle);

            // Draw the character
            String singleChar = String.valueOf(currentChar);
            // Each char is drawn on its own, so a surrogate pair is split into two halves that
            // render separately.
            canvas.drawText(singleChar, xPos, yPos, charPaint);

            // Move to next character position
            xPos += textPaint.measureText(singleChar);
        }

        // Density tagging lets a consumer that scales by bitmap density show the image at its
        // intended dp size.
        bitmap.setDensity(densityDpi);
        return bitmap;
    }

    /**
     * colorStyle picks a palette entry from setPaintColor; textStyle picks a font asset from
     * setPaintTypeface.
     */
    public static Bitmap createTextBitmap(Context context, String text, float baseTextSize, int textStyle, int colorStyle, boolean iseShowFontWeight) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float densityMultiplier = metrics.density;
        int densityDpi = metrics.densityDpi;

        int screenWidthInPx = metrics.widthPixels;
        int screenHeightInPx = metrics.heightPixels;
        int screenWidthDp = (int) (screenWidthInPx / densityMultiplier);
        int screenHeightDp = (int) (screenHeightInPx / densityMultiplier);

        boolean isLandscape = screenWidthDp > screenHeightDp;

        float scaledTextSize = baseTextSize * densityMultiplier
                * getDensityAdjustment(densityDpi)
                * getScreenSizeAdjustment(screenWidthDp)
                * (isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT);

        Paint textPaint = initializePaint(context, scaledTextSize, textStyle, colorStyle, iseShowFontWeight);
        Point canvasSize = calculateTextDimensions(textPaint, text, densityMultiplier);

        return createFinalBitmap(textPaint, text, canvasSize, densityDpi);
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
     * Linear text plus subpixel positioning keeps glyph advances fractional, which the
     * per-character x-advance relies on.
     */
    private static Paint initializePaint(Context context, float textSize, int style, int colorStyle, boolean iseShowFontWeight) {
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        // Fake bold thickens strokes without changing the font asset.
        if(iseShowFontWeight){
        textPaint.setFakeBoldText(true);}else {
            textPaint.setFakeBoldText(false);}
        textPaint.setLinearText(true);

        setPaintColor(context, textPaint, colorStyle);
        setPaintTypeface(context, textPaint, style);

        return textPaint;
    }
    /**
     * resId is a style index, not a resource id. Values outside 0-4 keep the black_dot default.
     */
    private static void setPaintColor(Context context,Paint paint, int resId) {
        SharedPreferences sharedPreferences = PreferenceManager.
                getDefaultSharedPreferences(context);

        // test is true only when the night flag is set in uiMode.
        boolean test = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        // The "material_you" preference switches to the dyn_* color set and defaults to off.
        boolean isDyn = sharedPreferences.getBoolean("material_you",false);
        int clrId = R.color.black_dot;
        switch (resId) {
            case 0:
                if(isDyn){
                    clrId = test? R.color.dyn_Primary : R.color.soft_dyn_Primary;
                }else {
                    clrId = test? R.color.white_dot_main : R.color.black_dot;
                }
                break;
            case 1:
                clrId = isDyn? test? R.color.dyn_color: R.color.dyn_Tri_Primary : test? R.color.reddish: R.color.red_dot;
                break;
            case 2:
                clrId = isDyn? test? R.color.temp_sec:R.color.temp_main: test? R.color.light_blue:R.color.light_blue_2;
                break;
            case 3:
                clrId = isDyn? test? R.color.grad_pri: R.color.grad_sec : test? R.color.color_grad1:R.color.color_grad2;
                break;
            case 4:
                clrId = isDyn? R.color.grad_pri: R.color.color_grad1;
                break;
        }
        // Resolves the color from the context's current theme and configuration on every call.
        int color = context.getColor(clrId);
        paint.setColor(color);
    }

    /**
     * Unknown styles fall back to a medium-weight asset path. A missing asset makes
     * createFromAsset fail at runtime.
     */
    private static void setPaintTypeface(Context context, Paint paint, int style) {
        String typefacePath;
        switch (style) {
            case 0 -> typefacePath = "fonts/popins_bold.ttf";
            case 1 -> typefacePath = "fonts/poppins_medium.ttf";
            case 2 -> typefacePath = "fonts/popins_thin.ttf";
            case 3 -> typefacePath = "fonts/poppins_extra_light.ttf";
            case 4 -> typefacePath = "fonts/nothing_5_7.ttf";
            case 5 -> typefacePath = "fonts/poppins_regular.ttf";
            case 6 -> typefacePath = "fonts/glimmer_of_light.otf";
            case 7 -> typefacePath = "fonts/robot_reg.ttf";
            case 8 -> typefacePath = "fonts/arrow_ns.ttf";
            case 9 -> typefacePath = "fonts/arrow_nr.ttf";
            case 10 -> typefacePath = "fonts/ntype_mono.otf";
            case 11 -> typefacePath = "fonts/ntype_.otf";
            case 12 -> typefacePath = "fonts/arrow_shape_f.ttf";
            case 13 -> typefacePath = "fonts/layer_1.ttf";
            case 14 -> typefacePath = "fonts/layer_2.ttf";
            case 15 -> typefacePath = "fonts/e1.ttf";
            case 16 -> typefacePath = "fonts/e2.ttf";
            default -> typefacePath = "fonts/popins_medium.ttf";
        }
        // A new Typeface is loaded from assets on every call, without caching.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), typefacePath);
        paint.setTypeface(typeface);
    }
    private static Point calculateTextDimensions(Paint textPaint, String text, float densityMultiplier) {
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // The taller of the glyph bounds and the font ascent-plus-descent is used, so short
        // strings still get a full line height.
        float textHeight = Math.max(bounds.height(), Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent));

        // Example: at density 2.75, padding is (int)22.0 = 22 px and vertical padding is (int)33.0
        // = 33 px.
        int padding = (int) (8 * densityMultiplier);
        int verticalPadding = (int) (12 * densityMultiplier);

        // A zero-width string still yields a bitmap 2*padding wide, which is a nonzero size for
        // createBitmap.
        int actualWidth = (int) Math.ceil(textPaint.measureText(text) + padding * 2);
        int actualHeight = (int) Math.ceil(textHeight + verticalPadding * 2);

        return new Point(actualWidth, actualHeight);
    }


    // Create the final bitmap with the text
    private static Bitmap createFinalBitmap(Paint textPaint, String text, Point canvasSize, int densityDpi) {
        Bitmap bitmap = Bitmap.createBitmap(canvasSize.x, canvasSize.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        float xPos = (canvasSize.x - textPaint.measureText(text)) / 2;
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float textHeight = Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent);
        float yPos = (canvasSize.y + textHeight) / 2 - fontMetrics.descent;

        canvas.drawText(text, xPos, yPos, textPaint);
        bitmap.setDensity(densityDpi);

        return bitmap;
    }

}
