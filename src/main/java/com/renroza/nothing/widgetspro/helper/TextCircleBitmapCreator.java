package com.renroza.nothing.widgetspro.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renroza.nothing.widgetspro.R;

import prefs.PrefsAccess;

public class TextCircleBitmapCreator {

    private static final String TAG = "TextCircleBitmapCreator";

    // Density thresholds
    private static final int LDPI = 120;
    private static final int MDPI = 160;
    private static final int HDPI = 240;
    private static final int XHDPI = 320;
    private static final int XXHDPI = 480;
    private static final int XXXHDPI = 640;

    // Screen size thresholds
    private static final int SMALL_SCREEN = 320;
    private static final int NORMAL_SCREEN = 480;
    private static final int LARGE_SCREEN = 720;
    private static final int XLARGE_SCREEN = 960;

    // Scaling factors
    private static final float PORTRAIT_ADJUSTMENT = 1.0F;
    private static final float LANDSCAPE_ADJUSTMENT = 0.85F;
    private static final float MIN_TEXT_SIZE = 8.0F;

    // Bitmap dimension limits
    private static final int MAX_BITMAP_WIDTH = 2000;
    private static final int MAX_BITMAP_HEIGHT = 1000;
    private static final int MIN_BITMAP_WIDTH = 10;
    private static final int MIN_BITMAP_HEIGHT = 10;
    private static final int FALLBACK_DIMENSION = 150;

    public static Bitmap createTextBitmapDot(Context context, String text,
                                             float textSizeDp, int fontIndex, int colorIndex, boolean isBold) {

        // A null context, null text or whitespace-only text never throws; the caller gets the
        // blank 50x20 fallback bitmap.
        if (context == null || text == null || text.trim().isEmpty()) {
            Log.w(TAG, "Invalid parameters: context or text is null/empty");
            return createFallbackBitmap();
        }

        // Apply minimum text size constraint
        textSizeDp = Math.max(textSizeDp, MIN_TEXT_SIZE);

        try {
            // Text longer than 19 characters is cut to its first 19 plus four dots. For example, a
            // 25-character string becomes 23 characters. Only this dot variant truncates.
            if (text.length() > 19) {
                text = text.substring(0, 19) + "....";
            }
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Density is floored at 1.0 so the px-to-dp conversion and padding never shrink on
            // low-density screens. It also prevents dividing by zero.
            float density = Math.max(displayMetrics.density, 1.0F);
            int densityDpi = displayMetrics.densityDpi;
            int screenWidthDp = (int)(displayMetrics.widthPixels / density);
            int screenHeightDp = (int)(displayMetrics.heightPixels / density);
            // Orientation is inferred from the dp width and height rather than from the
            // Configuration. A square screen counts as portrait.
            boolean isLandscape = screenWidthDp > screenHeightDp;

            // Adjust text size based on screen characteristics
            float scaledTextSize = PrefsAccess.calculateScaledTextSize(
                    textSizeDp,
                    density,
                    getDensityAdjustment(densityDpi),
                    getScreenSizeAdjustment(screenWidthDp),
                    isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT
            );

            // Ensure the scaled text size doesn't go below minimum
            scaledTextSize = Math.max(scaledTextSize, MIN_TEXT_SIZE);

            // Initialize paint with optimized settings
            Paint paint = initializePaint(context, scaledTextSize, fontIndex, colorIndex, isBold);

            // Calculate text dimensions with padding
            Point dimensions = calculateTextDimensions(paint, text, density);

            return createFinalBitmap(paint, text, dimensions, densityDpi);

        } catch (Exception e) {
            Log.e(TAG, "Error creating text bitmap with dot", e);
            return createFallbackBitmap();
        }
    }
    /**
     * This is the plain-text entry point. It disables the circle, so it always ends in
     * createFinalBitmap.
     */
    public static Bitmap createTextBitmap(Context context, String text,
                                          float textSizeDp, int fontIndex, int colorIndex, boolean isBold) {
        return createTextBitmapWithCircle(context, text, textSizeDp, fontIndex, colorIndex, isBold,
                false, 0, 0, 0.0f);
    }
    public static Bitmap createTextBitmapWithCircle(Context context, String text,
                                                    float textSizeDp, int fontIndex, int colorIndex, boolean isBold,
                                                    boolean circleEnabled, int circleColorIndex, int cutoutColorIndex, float circleSizeMultiplier) {

        if (context == null || text == null || text.trim().isEmpty()) {
            Log.w(TAG, "Invalid parameters: context or text is null/empty");
            return createFallbackBitmap();
        }

        // Apply minimum text size constraint
        textSizeDp = Math.max(textSizeDp, MIN_TEXT_SIZE);

        try {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float density = Math.max(displayMetrics.density, 1.0F);
            int densityDpi = displayMetrics.densityDpi;
            int screenWidthDp = (int)(displayMetrics.widthPixels / density);
            int screenHeightDp = (int)(displayMetrics.heightPixels / density);
            boolean isLandscape = screenWidthDp > screenHeightDp;

            // Adjust text size based on screen characteristics
            float scaledTextSize = PrefsAccess.calculateScaledTextSize(
                    textSizeDp,
                    density,
                    getDensityAdjustment(densityDpi),
                    getScreenSizeAdjustment(screenWidthDp),
                    isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT
            );

            // Ensure the scaled text size doesn't go below minimum
            scaledTextSize = Math.max(scaledTextSize, MIN_TEXT_SIZE);

            // Initialize paint with optimized settings
            Paint paint = initializePaint(context, scaledTextSize, fontIndex, colorIndex, isBold);

            // Calculate text dimensions with padding
            Point dimensions = calculateTextDimensions(paint, text, density);

            // A circle is drawn only when it is enabled and the multiplier is positive; otherwise
            // only the text is rendered.
            if (circleEnabled && circleSizeMultiplier > 0) {
                int textColor = getColorFromIndex(context, colorIndex);
                int circleColor = getColorFromIndex(context, circleColorIndex);
                int cutoutColor = getColorFromIndex(context, cutoutColorIndex);
                return createBitmapWithCircleBackground(paint, text, dimensions, densityDpi,
                        circleColor, cutoutColor, textColor, circleSizeMultiplier);
            } else {
                return createFinalBitmap(paint, text, dimensions, densityDpi);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error creating text bitmap", e);
            return createFallbackBitmap();
        }
    }
    /**
     * Unlike createTextBitmapWithCircle, this path sizes the circle from an absolute radius. The
     * bitmap may then grow beyond the text size.
     */
    public static Bitmap createTextBitmapWithCircleAbsoluteSize(Context context, String text,
                                                                float textSizeDp, int fontIndex, int colorIndex, boolean isBold,
                                                                boolean circleEnabled, int circleColorIndex, int cutoutColorIndex, float circleRadius, float circleYOffset, float circleFixSize) {

        if (context == null || text == null || text.trim().isEmpty()) {
            Log.w(TAG, "Invalid parameters: context or text is null/empty");
            return createFallbackBitmap();
        }

        // Apply minimum text size constraint
        textSizeDp = Math.max(textSizeDp, MIN_TEXT_SIZE);

        try {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float density = Math.max(displayMetrics.density, 1.0F);
            int densityDpi = displayMetrics.densityDpi;
            int screenWidthDp = (int)(displayMetrics.widthPixels / density);
            int screenHeightDp = (int)(displayMetrics.heightPixels / density);
            boolean isLandscape = screenWidthDp > screenHeightDp;

            // Adjust text size based on screen characteristics
            float scaledTextSize = PrefsAccess.calculateScaledTextSize(
                    textSizeDp,
                    density,
                    getDensityAdjustment(densityDpi),
                    getScreenSizeAdjustment(screenWidthDp),
                    isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT
            );

            // Ensure the scaled text size doesn't go below minimum
            scaledTextSize = Math.max(scaledTextSize, MIN_TEXT_SIZE);

            // Initialize paint with optimized settings
            Paint paint = initializePaint(context, scaledTextSize, fontIndex, colorIndex, isBold);

            // Calculate text dimensions with padding
            Point dimensions = calculateTextDimensions(paint, text, density);

            // The circle path runs only for a positive radius. Zero or a negative value falls back
            // to plain text even when circleEnabled is true.
            if (circleEnabled && circleRadius > 0) {
                int textColor = getColorFromIndex(context, colorIndex);
                int circleColor = getColorFromIndex(context, circleColorIndex);
                int cutoutColor = getColorFromIndex(context, cutoutColorIndex);
                // Convertir le radius en pixels pour l'absolute size
                float radiusInPixels = circleRadius * density / 2;
                return createBitmapWithCircleBackgroundAbsoluteSize(paint, text, dimensions, densityDpi,
                        circleColor, cutoutColor, textColor, radiusInPixels, circleYOffset * density, density * circleFixSize);
            } else {
                return createFinalBitmap(paint, text, dimensions, densityDpi);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error creating text bitmap", e);
            return createFallbackBitmap();
        }
    }
    /**
     * Unlike the index-based variants, colorIndex, circleColor and cutoutColor here are used as
     * literal ARGB colour values, and no resource lookup is done for them.
     */
    public static Bitmap createTextBitmapWithCircleDirect(Context context, String text,
                                                          float textSizeDp, int fontIndex, int colorIndex, boolean isBold,
                                                          boolean circleEnabled, int circleColor, int cutoutColor, float circleSizeMultiplier) {

        if (context == null || text == null || text.trim().isEmpty()) {
            Log.w(TAG, "Invalid parameters: context or text is null/empty");
            return createFallbackBitmap();
        }

        // Apply minimum text size constraint
        textSizeDp = Math.max(textSizeDp, MIN_TEXT_SIZE);

        try {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float density = Math.max(displayMetrics.density, 1.0F);
            int densityDpi = displayMetrics.densityDpi;
            int screenWidthDp = (int)(displayMetrics.widthPixels / density);
            int screenHeightDp = (int)(displayMetrics.heightPixels / density);
            boolean isLandscape = screenWidthDp > screenHeightDp;

            // Adjust text size based on screen characteristics
            float scaledTextSize = PrefsAccess.calculateScaledTextSize(
                    textSizeDp,
                    density,
                    getDensityAdjustment(densityDpi),
                    getScreenSizeAdjustment(screenWidthDp),
                    isLandscape ? LANDSCAPE_ADJUSTMENT : PORTRAIT_ADJUSTMENT
            );

            // Ensure the scaled text size doesn't go below minimum
            scaledTextSize = Math.max(scaledTextSize, MIN_TEXT_SIZE);

            // Setup paint manually with the given color values
            Paint paint = new Paint();
            paint.setTextSize(scaledTextSize);
            paint.setAntiAlias(true);
            paint.setSubpixelText(true);
            if (isBold) {
                paint.setFakeBoldText(true);
            }
            paint.setLinearText(true);

            // Set text color directly
            paint.setColor(colorIndex);

            // Load font using existing loadFont method
            loadFont(context, paint, fontIndex);

            // Calculate text dimensions with padding
            Point dimensions = calculateTextDimensions(paint, text, density);

            if (circleEnabled && circleSizeMultiplier > 0) {
                return createBitmapWithCircleBackground(paint, text, dimensions, densityDpi,
                        circleColor, cutoutColor, colorIndex, circleSizeMultiplier);
            } else {
                return createFinalBitmap(paint, text, dimensions, densityDpi);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error creating text bitmap", e);
            return createFallbackBitmap();
        }
    }
    private static Bitmap createBitmapWithCircleBackground(Paint paint, String text,
                                                           Point dimensions, int densityDpi, int circleColor, int cutoutColor, int textColor, float circleSizeMultiplier) {

        try {
            // Validate dimensions
            if (dimensions.x <= 0 || dimensions.y <= 0) {
                Log.w(TAG, "Invalid dimensions: " + dimensions.x + "x" + dimensions.y);
                dimensions = new Point(50, 20);
            }

            // Ensure minimum dimensions
            dimensions.x = Math.max(Math.min(dimensions.x, MAX_BITMAP_WIDTH), MIN_BITMAP_WIDTH);
            dimensions.y = Math.max(Math.min(dimensions.y, MAX_BITMAP_HEIGHT), MIN_BITMAP_HEIGHT);

            // Create final bitmap with the circle scaled by the multiplier
            float finalCircleMultiplier = Math.max(0.1f, Math.min(circleSizeMultiplier, 1.0f));
            Bitmap bitmap = Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // Center of the bitmap
            float centerX = dimensions.x / 2f;
            float centerY = dimensions.y / 2f;
            // The radius is a fraction of half the shorter side. For example, a 132x78 bitmap with
            // multiplier 0.5 gives 78 / 2 * 0.5 = 19.5 px, so the circle never exceeds the bitmap.
            float radius = Math.min(dimensions.x, dimensions.y) / 2f * finalCircleMultiplier;

            // Step 1: Draw the main bitmap with text and circle background
            Paint circlePaint = new Paint();
            circlePaint.setAntiAlias(true);
            circlePaint.setColor(circleColor);
            circlePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, radius, circlePaint);

            // Draw text with correct baseline calculation
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float textHeight = Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent);
            if (textHeight <= 0) {
                textHeight = paint.getTextSize();
            }
            // The baseline is placed so that ascent plus descent is centred vertically. For
            // example, with height 78, ascent -28 and descent 7, textHeight is 35 and the baseline
            // is (78 + 35) / 2 - 7 = 49.5.
            float baselineY = (dimensions.y + textHeight) / 2f - fontMetrics.descent;

            final float textWidth = paint.measureText(text);
            // Text wider than the bitmap starts at x = 0 and is clipped on the right, rather than
            // being centred off the left edge.
            final float x = Math.max(0, (dimensions.x - textWidth) / 2f);
            // This limits the baseline to between textHeight/2 and 5 px above the bottom, so text
            // is not drawn entirely outside the canvas.
            final float y = Math.max(textHeight / 2f, Math.min(baselineY, dimensions.y - 5));

            paint.setColor(textColor);
            canvas.drawText(text, x, y, paint);

            // Step 2: Create circle bitmap
            Bitmap circleBitmap = Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);
            Canvas circleCanvas = new Canvas(circleBitmap);

            Paint circleMask = new Paint();
            circleMask.setAntiAlias(true);
            circleMask.setColor(Color.WHITE);
            circleMask.setStyle(Paint.Style.FILL);
            circleCanvas.drawCircle(centerX, centerY, radius, circleMask);

            // Step 3: Create text bitmap with cutout color
            Bitmap textBitmap = Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);
            Canvas textCanvas = new Canvas(textBitmap);

            // The shared paint is recoloured here, so after this call it no longer holds
            // textColor. Callers must not reuse the paint expecting its original colour.
            paint.setColor(cutoutColor);
            textCanvas.drawText(text, x, y, paint);

            // Step 4: Cut text inside circle
            Paint cutPaint = new Paint();
            // DST_IN keeps the cutout-colour text only where the white circle mask is opaque, so
            // the text inside the circle is recoloured and the text outside keeps the colour drawn
            // at 321. The mask must be fully drawn before this call.
            cutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // The mask is drawn at 0,0 with the same size as textBitmap, so both layers line up
            // pixel for pixel. Any size change to one of them must be made to the other too.
            textCanvas.drawBitmap(circleBitmap, 0, 0, cutPaint);

            // Draw the final cut text over the main bitmap
            canvas.drawBitmap(textBitmap, 0, 0, null);

            // Clean up intermediate bitmaps
            circleBitmap.recycle();
            textBitmap.recycle();

            // Set appropriate density based on screen density
            int clampedDensity = Math.min(Math.max(densityDpi, LDPI), XXXHDPI);
            bitmap.setDensity(clampedDensity);
            return bitmap;

        } catch (Exception e) {
            Log.e(TAG, "Error creating bitmap with circle background", e);
            return createFallbackBitmap();
        }
    }
    /**
     * This variant takes an absolute radius in px instead of a fraction of the bitmap.
     * outlineTextColor is drawn first over the whole text, and cutoutTextColor is then masked to
     * the circle.
     */
    private static Bitmap createBitmapWithCircleBackgroundAbsoluteSize(Paint paint, String text,
                                                                       Point dimensions, int densityDpi, int circleColor, int cutoutTextColor,
                                                                       int outlineTextColor, float circleRadiusPixels, float yWorkSpace, float yOffset) {

        try {
            // Validate dimensions
            if (dimensions.x <= 0 || dimensions.y <= 0) {
                Log.w(TAG, "Invalid dimensions: " + dimensions.x + "x" + dimensions.y);
                dimensions = new Point(50, 20);
            }

            // Ensure minimum dimensions
            dimensions.x = Math.max(Math.min(dimensions.x, MAX_BITMAP_WIDTH), MIN_BITMAP_WIDTH);
            dimensions.y = Math.max(Math.min(dimensions.y, MAX_BITMAP_HEIGHT), MIN_BITMAP_HEIGHT);

            // Validate radius (minimum 10px pour être visible)
            float finalRadius = Math.max(10f, circleRadiusPixels);

            // Adjust dimensions to accommodate the circle plus some padding
            int requiredSize = (int)Math.ceil(finalRadius * 2) + 20; // 20px padding total
            dimensions.x = Math.max(dimensions.x, requiredSize);
            dimensions.y = Math.max(dimensions.y, requiredSize);

            Bitmap bitmap = Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // Center of the bitmap
            float centerX = dimensions.x / 2f;
            float centerY = dimensions.y / 2f;

            // Step 1: Draw the main bitmap with text and circle background
            Paint circlePaint = new Paint();
            circlePaint.setAntiAlias(true);
            circlePaint.setColor(circleColor);
            circlePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, finalRadius, circlePaint);

            // Draw text with correct baseline calculation
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float textHeight = Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent);
            if (textHeight <= 0) {
                textHeight = paint.getTextSize();
            }

            // Baseline shifted down by yWorkSpace and up by yOffset
            float baseLineWorkSpace = yWorkSpace - yOffset + ((dimensions.y + textHeight) / 2f - fontMetrics.descent);
            float textWidth = paint.measureText(text);
            float x = Math.max(0, (dimensions.x - textWidth) / 2f);
            // The clamp keeps the baseline between textHeight/2 and 5 px above the bottom edge. A
            // large shift therefore pins the text near an edge instead of pushing it off the
            // bitmap.
            float y = Math.max(textHeight / 2f, Math.min(baseLineWorkSpace, dimensions.y - 5));

            // Draw outline text for main bitmap (first render - with outline color)
            paint.setColor(outlineTextColor);
            canvas.drawText(text, x, y, paint);

            // Step 2: Create circle bitmap for mask (center)
            Bitmap circleBitmap = Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);
            Canvas circleCanvas = new Canvas(circleBitmap);

            Paint circleMask = new Paint();
            circleMask.setAntiAlias(true);
            circleMask.setColor(Color.WHITE);
            circleMask.setStyle(Paint.Style.FILL);
            circleCanvas.drawCircle(centerX, centerY, finalRadius, circleMask);

            // Step 3: Create text bitmap with cutout color for final cutout
            Bitmap textBitmap = Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);
            Canvas textCanvas = new Canvas(textBitmap);

            paint.setColor(cutoutTextColor);
            textCanvas.drawText(text, x, y, paint);

            // Step 4: Cut text inside circle
            Paint cutPaint = new Paint();
            // This is the same DST_IN cut as in the relative-size variant. Only the text pixels
            // that fall inside the circle of finalRadius survive.
            cutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            textCanvas.drawBitmap(circleBitmap, 0, 0, cutPaint);

            // Draw the final cut text over the main bitmap (second render - cut inside circle)
            canvas.drawBitmap(textBitmap, 0, 0, null);

            // Clean up intermediate bitmaps
            circleBitmap.recycle();
            textBitmap.recycle();

            // Set appropriate density based on screen density
            int clampedDensity = Math.min(Math.max(densityDpi, LDPI), XXXHDPI);
            bitmap.setDensity(clampedDensity);
            return bitmap;

        } catch (Exception e) {
            Log.e(TAG, "Error creating bitmap with circle background (absolute size)", e);
            return createFallbackBitmap();
        }
    }
    /**
     * This builds the text paint from a palette index. The colour comes from resources via
     * setPaintColor, and the typeface from assets via loadFont.
     */
    private static Paint initializePaint(Context context, float textSize, int fontIndex, int colorIndex, boolean isBold) {
        Paint paint = new Paint();
        // Essential paint settings for crisp text
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true); // Better text rendering on LCD screens
        if (isBold) {
            paint.setFakeBoldText(true);
        } else {
            paint.setFakeBoldText(false);
        }
        paint.setLinearText(true); // Improve text quality, especially at small sizes
        // Set color and font
        setPaintColor(context, paint, colorIndex);
        loadFont(context, paint, fontIndex);
        return paint;
    }
    private static Point calculateTextDimensions(Paint paint, String text, float density) {
        if (paint == null || text == null || text.isEmpty()) {
            Log.w(TAG, "Invalid parameters for calculateTextDimensions");
            // The same 50x20 size as the fallback bitmap is used when measurement is impossible.
            return new Point(50, 20); // Fallback dimensions
        }
        try {
            Rect textBounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), textBounds);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Ensure density is at least 1
            density = Math.max(density, 1.0f);
            // Calculate padding with minimum values
            int horizontalPadding = (int)(8 * density);
            int verticalPadding = (int)(12 * density);
            // Use the maximum of text bounds and font metrics for height calculation
            float textHeight = Math.max(textBounds.height(),
                    Math.abs(fm.ascent) + Math.abs(fm.descent));
            int width = (int)Math.ceil(paint.measureText(text) + (2 * horizontalPadding));
            int height = (int)Math.ceil(textHeight + (2 * verticalPadding));
            // Ensure minimum dimensions to prevent invalid bitmap creation
            width = Math.max(width, MIN_BITMAP_WIDTH);
            height = Math.max(height, MIN_BITMAP_HEIGHT);
            // Ensure dimensions don't exceed maximum bitmap size
            width = Math.min(width, MAX_BITMAP_WIDTH);
            height = Math.min(height, MAX_BITMAP_HEIGHT);
            return new Point(width, height);
        } catch (Exception e) {
            Log.w(TAG, "Error calculating text dimensions", e);
            return new Point(50, 20); // Fallback dimensions
        }
    }
    /**
     * This maps a palette index 0-5 to a colour resource, chosen by the "material_you" preference
     * and the night mode. Any other index falls back to bg_color_2_light, and a failed lookup
     * gives black.
     */
    private static int getColorFromIndex(Context context, int colorIndex) {
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isDarkMode = (context.getResources().getConfiguration().uiMode &
                    Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            boolean materialYou = sharedPreferences.getBoolean("material_you", false);
            int colorResId;
            switch (colorIndex) {
                case 0:
                    colorResId = materialYou ?
                            (isDarkMode ? R.color.bg_color_2_dark_you : R.color.bg_color_2_light_you) :
                            (isDarkMode ? R.color.bg_color_2_dark : R.color.bg_color_2_light);
                    break;
                case 1:
                    colorResId = materialYou ?
                            (isDarkMode ? R.color.bg_color_3_dark_you : R.color.bg_color_3_light_you) :
                            (isDarkMode ? R.color.bg_color_3_dark : R.color.bg_color_3_light);
                    break;
                case 2:
                    colorResId = materialYou ?
                            (isDarkMode ? R.color.red_dark_you : R.color.red_light_you) :
                            (isDarkMode ? R.color.red_dark : R.color.red_light);
                    break;
                // For index 3 the light/dark choice is the opposite of index 5's: in dark mode 3
                // picks the inverse-light resource and 5 picks the inverse-dark one.
                case 3:
                    colorResId = materialYou ?
                            (isDarkMode ? R.color.bg_color_inverse_light_you : R.color.bg_color_inverse_dark_you) :
                            (isDarkMode ? R.color.bg_color_inverse_light : R.color.bg_color_inverse_dark);
                    break;
                // Index 4 ignores night mode and always uses the inverse-light resource.
                case 4:
                    colorResId = materialYou ? R.color.bg_color_inverse_light_you : R.color.bg_color_inverse_light;
                    break;
                case 5:
                    colorResId = materialYou ?
                            (isDarkMode ? R.color.bg_color_inverse_dark_you : R.color.bg_color_inverse_light_you) :
                            (isDarkMode ? R.color.bg_color_inverse_dark : R.color.bg_color_inverse_light);
                    break;
                default:
                    colorResId = R.color.bg_color_2_light;
                    break;
            }
            return context.getColor(colorResId);
        } catch (Exception e) {
            Log.w(TAG, "Failed to load color resource, using black", e);
            return Color.BLACK;
        }
    }
    /**
     * This draws the text alone, centred, with the same dimension and baseline clamps as the
     * circle variants.
     */
    private static Bitmap createFinalBitmap(Paint paint, String text, Point dimensions, int densityDpi) {
        try {
            // Validate dimensions
            if (dimensions.x <= 0 || dimensions.y <= 0) {
                Log.w(TAG, "Invalid dimensions: " + dimensions.x + "x" + dimensions.y);
                dimensions = new Point(50, 20);
            }
            // Ensure minimum dimensions to prevent invalid bitmap creation
            dimensions.x = Math.max(Math.min(dimensions.x, MAX_BITMAP_WIDTH), MIN_BITMAP_WIDTH);
            dimensions.y = Math.max(Math.min(dimensions.y, MAX_BITMAP_HEIGHT), MIN_BITMAP_HEIGHT);

            Bitmap bitmap = Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Get accurate font metrics
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float textHeight = Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent);
            if (textHeight <= 0) {
                textHeight = paint.getTextSize(); // Fallback
            }
            // Center text vertically within the bitmap
            // The baseline should be positioned so that the text appears centered
            float baselineY = (dimensions.y + textHeight) / 2f - fontMetrics.descent;
            // Calculate horizontal position with bounds checking
            float textWidth = paint.measureText(text);
            float x = Math.max(0, (dimensions.x - textWidth) / 2f);
            float y = Math.max(textHeight / 2f, Math.min(baselineY, dimensions.y - 5));
            // Draw the text
            canvas.drawText(text, x, y, paint);
            // Set appropriate density based on screen density
            int clampedDensity = Math.min(Math.max(densityDpi, LDPI), XXXHDPI);
            bitmap.setDensity(clampedDensity);
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "Error creating final bitmap", e);
            return createFallbackBitmap();
        }
    }
    /**
     * Creates a simple fallback bitmap for error cases
     */
    private static Bitmap createFallbackBitmap() {
        try {
            int width = 50;
            int height = 20;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The fallback is a blank transparent 50x20 bitmap tagged at MDPI so that it scales as
            // baseline-density content.
            bitmap.setDensity(MDPI); // Standard density
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "Error creating fallback bitmap", e);
            // Last resort - create minimal bitmap
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
    }
    /**
     * XHDPI and XXHDPI both return 1.1, so the factor only changes again above 480 dpi.
     */
    private static float getDensityAdjustment(int densityDpi) {
        if (densityDpi <= LDPI) return 0.75f;
        if (densityDpi <= MDPI) return 0.8f;
        if (densityDpi <= HDPI) return 0.9f;
        if (densityDpi <= XHDPI) return 1.1f;
        if (densityDpi <= XXHDPI) return 1.1f;
        return 1.2f; // XXXHDPI and above
    }
    /**
     * The buckets use the dp width. For example, a 411 dp wide phone falls in the 481-and-under
     * band and gets 0.95.
     */
    private static float getScreenSizeAdjustment(int widthInDp) {
        if (widthInDp <= SMALL_SCREEN) return 0.85f;
        if (widthInDp <= NORMAL_SCREEN) return 0.95f;
        if (widthInDp <= LARGE_SCREEN) return 1.0f;
        return 1.1f;
    }
    /**
     * This holds the same index-to-resource table as getColorFromIndex, but it writes the colour
     * straight into the paint. The two tables must stay in step.
     */
    private static void setPaintColor(Context context, Paint paint, int colorIndex) {
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isDarkMode = (context.getResources().getConfiguration().uiMode &
                    Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            boolean materialYou = sharedPreferences.getBoolean("material_you", false);
            int colorResId;
            switch (colorIndex) {
                case 0:
                    colorResId = materialYou ?
                            (isDarkMode ? R.color.bg_color_2_dark_you : R.color.bg_color_2_light_you) :
                            (isDarkMode ? R.color.bg_color_2_dark : R.color.bg_color_2_light);
                    break;
                case 1:
                    colorResId = materialYou ?
                            (isDarkMode ? R.color.bg_color_3_dark_you : R.color.bg_color_3_light_you) :
                            (isDarkMode ? R.color.bg_color_3_dark : R.color.bg_color_3_light);
                    break;
                case 2:
                    colorResId = materialYou ?
                            (isDarkMode ? R.color.red_dark_you : R.color.red_light_you) :
                            (isDarkMode ? R.color.red_dark : R.color.red_light);
                    break;
                case 3:
                    colorResId = materialYou ?
                            (isDarkMode ? R.color.bg_color_inverse_light_you : R.color.bg_color_inverse_dark_you) :
                            (isDarkMode ? R.color.bg_color_inverse_light : R.color.bg_color_inverse_dark);
                    break;
                case 4:
                    colorResId = materialYou ? R.color.bg_color_inverse_light_you : R.color.bg_color_inverse_light;
                    break;
                case 5:
                    colorResId = materialYou ?
                            (isDarkMode ? R.color.bg_color_inverse_dark_you : R.color.bg_color_inverse_light_you) :
                            (isDarkMode ? R.color.bg_color_inverse_dark : R.color.bg_color_inverse_light);
                    break;
                default:
                    colorResId = R.color.bg_color_2_light;
                    break;
            }
            paint.setColor(context.getColor(colorResId));
        } catch (Exception e) {
            paint.setColor(Color.BLACK);
            Log.w(TAG, "Failed to load color resource, using black", e);
        }
    }
    /**
     * This maps a font index to an asset path. Indices 23 and 27 share one file, and any unknown
     * index gets the medium weight. A missing or unreadable asset leaves the paint on
     * Typeface.DEFAULT.
     */
    private static void loadFont(Context context, Paint paint, int fontIndex) {
        if (context == null || paint == null) {
            Log.w(TAG, "Invalid context or paint for font loading");
            return;
        }
        String fontName;
        switch (fontIndex) {
            case 0:
                fontName = "fonts/poppins_bold.ttf";
                break;
            case 1:
                fontName = "fonts/poppins_medium.ttf";
                break;
            case 2:
                fontName = "fonts/popins_thin.ttf";
                break;
            case 3:
                fontName = "fonts/poppins_extra_light.ttf";
                break;
            case 4:
                fontName = "fonts/nothing_5_7.ttf";
                break;
            case 5:
                fontName = "fonts/poppins_regular.ttf";
                break;
            case 6:
                fontName = "fonts/glimmer_of_light.otf";
                break;
            case 7:
                fontName = "fonts/robot_reg.ttf";
                break;
            case 8:
                fontName = "fonts/arrow_ns.ttf";
                break;
            case 9:
                fontName = "fonts/arrow_nr.ttf";
                break;
            case 10:
                fontName = "fonts/ntype_mono.otf";
                break;
            case 11:
                fontName = "fonts/ntype_.otf";
                break;
            case 12:
                fontName = "fonts/arrow_shape_f.ttf";
                break;
            case 13:
                fontName = "fonts/layer_1.ttf";
                break;
            case 14:
                fontName = "fonts/layer_2.ttf";
                break;
            case 15:
                fontName = "fonts/e1.ttf";
                break;
            case 16:
                fontName = "fonts/e2.ttf";
                break;
            case 17:
                fontName = "fonts/badoni.ttf";
                break;
            case 18:
                fontName = "fonts/BodoniModa_9pt-SemiBold.ttf";
                break;
            case 19:
                fontName = "fonts/I1.ttf";
                break;
            case 20:
                fontName = "fonts/i2.ttf";
                break;
            case 21:
                fontName = "fonts/BodoniModa_9pt-Bold.ttf";
                break;
            case 22:
                fontName = "fonts/Nothing_Arrow_09-Regular.otf";
                break;
            case 23:
            case 27:
                fontName = "fonts/prod_sans_reg.ttf";
                break;
            case 24:
                fontName = "fonts/Nothing_Arrow_04-Regular.otf";
                break;
            case 25:
                fontName = "fonts/l1.ttf";
                break;
            case 26:
                fontName = "fonts/product_med.ttf";
                break;
            case 28:
                fontName = "fonts/product_sans_bold.ttf";
                break;
            case 29:
                fontName = "fonts/14_triester_sans.otf";
                break;
            case 30:
                fontName = "fonts/pixer_regular.otf";
                break;
            default:
                fontName = "fonts/poppins_medium.ttf";
                break;
        }
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            paint.setTypeface(typeface);
        } catch (Exception e) {
            // Fallback to default font
            paint.setTypeface(Typeface.DEFAULT);
            Log.w(TAG, "Failed to load font: " + fontName + ", using default font", e);
        }
    }
}
