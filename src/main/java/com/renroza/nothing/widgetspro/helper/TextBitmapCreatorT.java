package com.renroza.nothing.widgetspro.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.renroza.nothing.widgetspro.R;

/**
 * Draws each character in its own color, with the width summed from per-character measurements so
 * layout and drawing agree.
 */
public class TextBitmapCreatorT {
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
     * colorStyles may be shorter than text; missing entries default to style 0 when drawing. A
     * null array fails on its length check.
     */
    public static Bitmap createTextBitmap(Context context, String text, float baseTextSize, int textStyle, int[] colorStyles, boolean iseShowFontWeight) {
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

        // No color is set here; createFinalBitmap colors each character before drawing it.
        Paint textPaint = initializePaint(context, scaledTextSize, textStyle, iseShowFontWeight);
        Point canvasSize = calculateTextDimensions(textPaint, text, densityMultiplier);

        return createFinalBitmap(textPaint, text, canvasSize, densityDpi, context, colorStyles);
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

    private static Paint initializePaint(Context context, float textSize, int style, boolean iseShowFontWeight) {
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        if(iseShowFontWeight){
            textPaint.setFakeBoldText(true);}else {
            textPaint.setFakeBoldText(false);}
        textPaint.setLinearText(true);

        setPaintTypeface(context, textPaint, style);
        return textPaint;
    }
    /**
     * Differs from the M variant: styles 4 and 5 map to grey, and the dark and light choices for
     * the non-dynamic grey case are inverted relative to the dynamic case.
     */
    private static void setPaintColor(Context context,Paint paint, int resId) {
        SharedPreferences sharedPreferences = PreferenceManager.
                getDefaultSharedPreferences(context);

        // test is true only when the night flag is set in uiMode.
        boolean test = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        boolean isDyn = sharedPreferences.getBoolean("material_you",false);
        int clrId = R.color.black_dot;
        switch (resId) {

            case 1:
                clrId = isDyn? test? R.color.dyn_color: R.color.dyn_Tri_Primary : test? R.color.reddish: R.color.red_dot;
                break;
            case 2:
                clrId = isDyn? test? R.color.temp_sec:R.color.temp_main: test? R.color.light_blue:R.color.light_blue_2;
                break;
            case 3:
                clrId = isDyn? test? R.color.grad_pri: R.color.grad_sec : test? R.color.color_grad1:R.color.color_grad2;
                break;
            // When isDyn is true, dark mode picks grey_dot and light mode picks dyn_grey_color;
            // when isDyn is false, the mapping is reversed.
            case 5, 4:
                clrId = isDyn? !test? R.color.dyn_grey_color: R.color.grey_dot : test? R.color.grey_dot:R.color.dyn_grey_color;
                break;

            // case 0 is the last branch, so it needs no break. Other unmatched values keep
            // black_dot.
            case 0:
                if(isDyn){
                    clrId = test? R.color.dyn_Primary : R.color.soft_dyn_Primary;
                }else {
                    clrId = test? R.color.white_dot_main : R.color.black_dot;
                }
        }
        int color = context.getColor(clrId);
        paint.setColor(color);
    }

    /**
     * Asset mapping differs from TextBitmapCreatorM for styles 13-15, so the same index can select
     * a different font in the two classes.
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
            case 13 -> typefacePath = "fonts/layer_2.ttf";
            case 14 -> typefacePath = "fonts/layer_1.ttf";
            case 15 -> typefacePath = "fonts/layer_3.ttf";
            default -> typefacePath = "fonts/popins_medium.ttf";
        }
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), typefacePath);
        paint.setTypeface(typeface);
    }
    private static Point calculateTextDimensions(Paint textPaint, String text, float densityMultiplier) {
        // Calculate exact text bounds using FontMetrics for precise vertical measurements
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

        // Calculate the actual width considering character spacing
        float totalWidth = 0;
        // Summing per-character advances matches how createFinalBitmap steps x, so the centering
        // math stays exact.
        for (char c : text.toCharArray()) {
            totalWidth += textPaint.measureText(String.valueOf(c));
        }

        // Calculate precise height based on font metrics
        float textHeight = Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent);

        // Add minimal padding to prevent cutting
        int padding = (int) (8 * densityMultiplier);
        // Example: at density 3.0, there are 24 px on each side and 36 px above and below.
        int verticalPadding = (int) (12 * densityMultiplier);

        int actualWidth = (int) Math.ceil(totalWidth + padding * 2);
        int actualHeight = (int) Math.ceil(textHeight + verticalPadding * 2);

        return new Point(actualWidth, actualHeight);
    }



    /**
     * Mutates the shared textPaint color per character, so the paint ends in the color of the last
     * character drawn.
     */
    private static Bitmap createFinalBitmap(Paint textPaint, String text, Point canvasSize, int densityDpi, Context context, int[] colorStyles) {
        Bitmap bitmap = Bitmap.createBitmap(canvasSize.x, canvasSize.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Calculate precise starting position incorporating measured text width
        float totalWidth = 0;
        char[] chars = text.toCharArray();
        for (char c : chars) {
            totalWidth += textPaint.measureText(String.valueOf(c));
        }

        // Center text using precise measurements
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float textHeight = Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent);
        float baselineY = (canvasSize.y + textHeight) / 2 - fontMetrics.descent;
        // Because the same summed width is used, startX equals the left padding.
        float startX = (canvasSize.x - totalWidth) / 2;

        // Draw each character individually for precise positioning
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // An index past the end of colorStyles falls back to style 0.
            setPaintColor(context, textPaint, i < colorStyles.length ? colorStyles[i] : 0);
            canvas.drawText(String.valueOf(c), startX, baselineY, textPaint);
            // Advances by the character's own width, so no kerning is applied between neighbors.
            startX += textPaint.measureText(String.valueOf(c));
        }

        bitmap.setDensity(densityDpi);
        return bitmap;
    }

}
