package com.renroza.nothing.widgetspro.componants.photos;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle15;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.componants.personalization.ImageRenderTask;
import com.renroza.nothing.widgetspro.componants.personalization.PathHelper;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.google.gson.Gson;

import prefs.PrefsAccess;
import graphics.PaintFactory;
import widgetids.WidgetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Widget provider that shows one image from a per-widget list, cut to one of several shapes, and
 * can change the image on a timer or when the device is unlocked.
 */
public class PhotoCustom15 extends AppWidgetProvider {

    /**
     * Shared by every instance of this widget and registered on the application context, so one
     * receiver serves all widget ids; it stays null until some widget has change-on-unlock turned
     * on.
     */
    public static UnlockReceiver unlockReceiver;

    /**
     * Create flower-shaped mask with optional border
     */
    public static Bitmap createFlowerMask(Bitmap bitmap, int borderThickness, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Create flower path
        android.graphics.Path flowerPath = new android.graphics.Path();
        // Path coordinates are laid out on a 389 x 389 grid and scaled per axis, so a non-square
        // bitmap stretches the shape instead of cropping it. For example, a 200 px wide bitmap
        // gives scaleX = 200 / 389 ≈ 0.514.
        float scaleX = width / 389.0f;
        float scaleY = height / 389.0f;

        // Relative segments: each rCubicTo offset is measured from the end point of the previous
        // segment, so changing one segment shifts every segment after it.
        flowerPath.rCubicTo(PathHelper.moveToScaledY(scaleY, 0.0f, flowerPath, 193.4f * scaleX, scaleX, -56.53f),
                0.31f * scaleY, -107.34f * scaleX, 24.74f * scaleY, -142.68f * scaleX, 63.51f * scaleY);
        flowerPath.rCubicTo(-31.28f * scaleX, 34.32f * scaleY, -50.44f * scaleX, 79.87f * scaleY, -50.72f * scaleX, 129.89f * scaleY);
        flowerPath.rCubicTo(-0.22f * scaleX, 38.83f * scaleY, 11.34f * scaleX, 75.28f * scaleY, 31.26f * scaleX, 105.95f * scaleY);
        flowerPath.rCubicTo(16.6f * scaleX, 25.56f * scaleY, 39.01f * scaleX, 47.1f * scaleY, 65.26f * scaleX, 62.65f * scaleY);
        flowerPath.rCubicTo(29.18f * scaleX, 17.29f * scaleY, 63.11f * scaleX, 27.19f * scaleY, 99.08f * scaleX, 26.99f * scaleY);
        flowerPath.rCubicTo(43.92f * scaleX, -0.24f * scaleY, 84.39f * scaleX, -15.04f * scaleY, 116.83f * scaleX, -39.81f * scaleY);
        flowerPath.rCubicTo(46.27f * scaleX, -35.33f * scaleY, 76.22f * scaleX, -90.95f * scaleY, 76.57f * scaleX, -153.58f * scaleY);
        flowerPath.rCubicTo(0.17f * scaleX, -31.05f * scaleY, -7.18f * scaleX, -60.58f * scaleY, -20.32f * scaleX, -86.84f * scaleY);
        flowerPath.rCubicTo(-19.17f * scaleX, -38.32f * scaleY, -50.64f * scaleX, -69.7f * scaleY, -89.04f * scaleX, -88.74f * scaleY);
        flowerPath.rCubicTo(-26.11f * scaleX, -13.95f * scaleY, -55.42f * scaleX, -21.19f * scaleY, -86.24f * scaleX, -21.02f * scaleY);
        flowerPath.close();

        // Clip to flower shape
        canvas.clipPath(flowerPath);

        // Draw white fill for mask
        paint.setStyle(Paint.Style.FILL);
        // With the clip already set, this fill leaves opaque pixels only inside the flower. The
        // SRC_IN draw that follows needs them, because it keeps bitmap pixels only where the
        // destination already has alpha.
        canvas.drawPath(flowerPath, paint);

        // Draw bitmap with SRC_IN to apply mask
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // Clearing the xfermode keeps it from carrying over to later draws that use this paint.
        paint.setXfermode(null);

        // Draw border if needed
        if (borderThickness > 0) {
            // The border is drawn after the image so it sits on top. The clip is still in effect,
            // so only the half of the stroke inside the path shows, which makes the visible border
            // about half of borderThickness.
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setupBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(flowerPath, borderPaint);
        }

        return output;
    }

    /**
     * Same contract as createFlowerMask. Here the clip alone masks the image, with no fill or
     * SRC_IN pass.
     */
    public static Bitmap createScallopMask(Bitmap bitmap, int borderThickness, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Create scallop path
        android.graphics.Path scallopPath = new android.graphics.Path();
        float scaleX = width / 389.0f;
        float scaleY = height / 389.0f;

        // startY is used again as the y of the left and right scallop joints below, so the outline
        // closes on the same height where it began.
        float startY = PathHelper.moveAndLineToScaledY(scaleY, 164.77f, scallopPath, 378.69f * scaleX, 378.69f * scaleX);
        scallopPath.cubicTo(370.53f * scaleX, 154.43f * scaleY, 366.99f * scaleX, 141.18f * scaleY, 368.88f * scaleX, 128.15f * scaleY);
        // Zero-length lines at segment ends keep the outline point sequence the same on both sides
        // of each scallop. They add no visible geometry.
        scallopPath.lineTo(368.88f * scaleX, 128.15f * scaleY);
        scallopPath.cubicTo(372.07f * scaleX, 106.18f * scaleY, 359.77f * scaleX, 84.89f * scaleY, 339.15f * scaleX, 76.66f * scaleY);
        scallopPath.lineTo(339.15f * scaleX, 76.66f * scaleY);
        scallopPath.cubicTo(334.55f * scaleX, 74.83f * scaleY, 330.32f * scaleX, 72.31f * scaleY, 326.56f * scaleX, 69.24f * scaleY);
        scallopPath.cubicTo(320.31f * scaleX, 64.14f * scaleY, 315.39f * scaleX, 57.49f * scaleY, 312.34f * scaleX, 49.85f * scaleY);
        scallopPath.lineTo(312.34f * scaleX, 49.85f * scaleY);
        scallopPath.cubicTo(304.11f * scaleX, 29.23f * scaleY, 282.82f * scaleX, 16.93f * scaleY, 260.85f * scaleX, 20.12f * scaleY);
        scallopPath.cubicTo(247.81f * scaleX, 22.01f * scaleY, 234.57f * scaleX, 18.46f * scaleY, 224.23f * scaleX, 10.31f * scaleY);
        scallopPath.lineTo(224.23f * scaleX, 10.31f * scaleY);
        scallopPath.cubicTo(206.79f * scaleX, -3.44f * scaleY, 182.21f * scaleX, -3.44f * scaleY, 164.77f * scaleX, 10.31f * scaleY);
        scallopPath.lineTo(164.77f * scaleX, 10.31f * scaleY);
        scallopPath.cubicTo(154.43f * scaleX, 18.47f * scaleY, 141.19f * scaleX, 22.01f * scaleY, 128.15f * scaleX, 20.12f * scaleY);
        scallopPath.lineTo(128.15f * scaleX, 20.12f * scaleY);
        scallopPath.cubicTo(106.18f * scaleX, 16.93f * scaleY, 84.89f * scaleX, 29.23f * scaleY, 76.66f * scaleX, 49.85f * scaleY);
        scallopPath.lineTo(76.66f * scaleX, 49.85f * scaleY);
        scallopPath.cubicTo(74.07f * scaleX, 56.35f * scaleY, 70.12f * scaleX, 62.12f * scaleY, 65.16f * scaleX, 66.85f * scaleY);
        scallopPath.cubicTo(60.77f * scaleX, 71.02f * scaleY, 55.59f * scaleX, 74.37f * scaleY, 49.85f * scaleX, 76.66f * scaleY);
        scallopPath.lineTo(49.85f * scaleX, 76.66f * scaleY);
        scallopPath.cubicTo(29.23f * scaleX, 84.89f * scaleY, 16.93f * scaleX, 106.18f * scaleY, 20.12f * scaleX, 128.15f * scaleY);
        scallopPath.cubicTo(22.01f * scaleX, 141.19f * scaleY, 18.46f * scaleX, 154.43f * scaleY, 10.31f * scaleX, startY);
        scallopPath.lineTo(10.31f * scaleX, startY);
        scallopPath.cubicTo(-3.44f * scaleX, 182.21f * scaleY, -3.44f * scaleX, 206.79f * scaleY, 10.31f * scaleX, 224.23f * scaleY);
        scallopPath.lineTo(10.31f * scaleX, 224.23f * scaleY);
        scallopPath.cubicTo(18.47f * scaleX, 234.57f * scaleY, 22.01f * scaleX, 247.82f * scaleY, 20.12f * scaleX, 260.85f * scaleY);
        scallopPath.lineTo(20.12f * scaleX, 260.85f * scaleY);
        scallopPath.cubicTo(16.93f * scaleX, 282.82f * scaleY, 29.23f * scaleX, 304.11f * scaleY, 49.85f * scaleX, 312.34f * scaleY);
        scallopPath.lineTo(49.85f * scaleX, 312.34f * scaleY);
        scallopPath.cubicTo(55.4f * scaleX, 314.55f * scaleY, 60.42f * scaleX, 317.75f * scaleY, 64.71f * scaleX, 321.73f * scaleY);
        scallopPath.cubicTo(69.89f * scaleX, 326.53f * scaleY, 73.99f * scaleX, 332.46f * scaleY, 76.66f * scaleX, 339.15f * scaleY);
        scallopPath.lineTo(76.66f * scaleX, 339.15f * scaleY);
        scallopPath.cubicTo(84.89f * scaleX, 359.77f * scaleY, 106.18f * scaleX, 372.07f * scaleY, 128.15f * scaleX, 368.88f * scaleY);
        scallopPath.cubicTo(141.19f * scaleX, 366.99f * scaleY, 154.43f * scaleX, 370.54f * scaleY, 164.77f * scaleX, 378.69f * scaleY);
        scallopPath.lineTo(164.77f * scaleX, 378.69f * scaleY);
        scallopPath.cubicTo(182.21f * scaleX, 392.44f * scaleY, 206.79f * scaleX, 392.44f * scaleY, 224.23f * scaleX, 378.69f * scaleY);
        scallopPath.lineTo(224.23f * scaleX, 378.69f * scaleY);
        scallopPath.cubicTo(234.57f * scaleX, 370.53f * scaleY, 247.81f * scaleX, 366.99f * scaleY, 260.85f * scaleX, 368.88f * scaleY);
        scallopPath.lineTo(260.85f * scaleX, 368.88f * scaleY);
        scallopPath.cubicTo(282.82f * scaleX, 372.07f * scaleY, 304.11f * scaleX, 359.77f * scaleY, 312.34f * scaleX, 339.15f * scaleY);
        scallopPath.lineTo(312.34f * scaleX, 339.15f * scaleY);
        scallopPath.cubicTo(314.73f * scaleX, 333.15f * scaleY, 318.29f * scaleX, 327.76f * scaleY, 322.73f * scaleX, 323.25f * scaleY);
        scallopPath.cubicTo(327.34f * scaleX, 318.57f * scaleY, 332.92f * scaleX, 314.83f * scaleY, 339.15f * scaleX, 312.34f * scaleY);
        scallopPath.lineTo(339.15f * scaleX, 312.34f * scaleY);
        scallopPath.cubicTo(359.77f * scaleX, 304.11f * scaleY, 372.07f * scaleX, 282.82f * scaleY, 368.88f * scaleX, 260.85f * scaleY);
        scallopPath.cubicTo(366.99f * scaleX, 247.81f * scaleY, 370.54f * scaleX, 234.57f * scaleY, 378.69f * scaleX, 224.23f * scaleY);
        scallopPath.lineTo(378.69f * scaleX, 224.23f * scaleY);
        scallopPath.cubicTo(392.44f * scaleX, 206.79f * scaleY, 392.44f * scaleX, 182.21f * scaleY, 378.69f * scaleX, startY);
        scallopPath.close();

        // Apply mask
        canvas.clipPath(scallopPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // Draw border if needed
        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setupBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(scallopPath, borderPaint);
        }

        return output;
    }

    /**
     * Same contract as createFlowerMask. The clip alone masks the image.
     */
    public static Bitmap createBadgeMask(Bitmap bitmap, int borderThickness, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Create badge path
        android.graphics.Path badgePath = new android.graphics.Path();
        float scaleX = width / 389.0f;
        float scaleY = height / 389.0f;

        // Absolute coordinates on the 389 grid. Points slightly below 0 or above 389 are control
        // points only, so the curve still stays close to the bitmap bounds.
        badgePath.moveTo(384.52f * scaleX, 98.71f * scaleY);
        badgePath.cubicTo(381.69f * scaleX, 88.06f * scaleY, 377.51f * scaleX, 77.7f * scaleY, 372.0f * scaleX, 67.89f * scaleY);
        badgePath.cubicTo(366.18f * scaleX, 57.53f * scaleY, 358.85f * scaleX, 47.78f * scaleY, 350.04f * scaleX, 38.96f * scaleY);
        badgePath.lineTo(350.04f * scaleX, 38.96f * scaleY);
        badgePath.cubicTo(331.34f * scaleX, 20.26f * scaleY, 308.45f * scaleX, 8.29f * scaleY, 284.39f * scaleX, 3.05f * scaleY);
        badgePath.cubicTo(254.29f * scaleX, -3.5f * scaleY, 222.37f * scaleX, 0.5f * scaleY, 194.51f * scaleX, 15.03f * scaleY);
        badgePath.cubicTo(166.64f * scaleX, 0.5f * scaleY, 134.71f * scaleX, -3.5f * scaleY, 104.62f * scaleX, 3.05f * scaleY);
        badgePath.cubicTo(80.56f * scaleX, 8.29f * scaleY, 57.67f * scaleX, 20.26f * scaleY, 38.97f * scaleX, 38.96f * scaleY);
        badgePath.lineTo(38.97f * scaleX, 38.96f * scaleY);
        badgePath.cubicTo(21.8f * scaleX, 56.13f * scaleY, 10.3f * scaleX, 76.82f * scaleY, 4.48f * scaleX, 98.71f * scaleY);
        badgePath.cubicTo(-3.98f * scaleX, 130.5f * scaleY, -0.46f * scaleX, 164.81f * scaleY, 15.02f * scaleX, 194.51f * scaleY);
        badgePath.cubicTo(6.41f * scaleX, 211.04f * scaleY, 1.5f * scaleX, 228.99f * scaleY, 0.3f * scaleX, 247.15f * scaleY);
        badgePath.cubicTo(-1.0f * scaleX, 266.73f * scaleY, 2.02f * scaleX, 286.54f * scaleY, 9.35f * scaleX, 305.04f * scaleY);
        badgePath.cubicTo(15.84f * scaleX, 321.43f * scaleY, 25.71f * scaleX, 336.78f * scaleY, 38.97f * scaleX, 350.04f * scaleY);
        badgePath.lineTo(38.97f * scaleX, 350.04f * scaleY);
        badgePath.cubicTo(45.71f * scaleX, 356.78f * scaleY, 53.0f * scaleX, 362.65f * scaleY, 60.69f * scaleX, 367.64f * scaleY);
        badgePath.cubicTo(88.52f * scaleX, 385.71f * scaleY, 121.62f * scaleX, 392.32f * scaleY, 153.3f * scaleX, 387.46f * scaleY);
        badgePath.cubicTo(157.11f * scaleX, 386.88f * scaleY, 160.89f * scaleX, 386.13f * scaleY, 164.64f * scaleX, 385.21f * scaleY);
        badgePath.cubicTo(174.91f * scaleX, 382.7f * scaleY, 184.95f * scaleX, 378.95f * scaleY, 194.5f * scaleX, 373.96f * scaleY);
        badgePath.cubicTo(207.55f * scaleX, 380.76f * scaleY, 221.48f * scaleX, 385.28f * scaleY, 235.7f * scaleX, 387.46f * scaleY);
        badgePath.cubicTo(264.24f * scaleX, 391.83f * scaleY, 293.94f * scaleX, 386.91f * scaleY, 319.89f * scaleX, 372.68f * scaleY);
        badgePath.cubicTo(330.71f * scaleX, 366.75f * scaleY, 340.87f * scaleX, 359.2f * scaleY, 350.03f * scaleX, 350.04f * scaleY);
        badgePath.lineTo(350.03f * scaleX, 350.04f * scaleY);
        badgePath.cubicTo(363.29f * scaleX, 336.78f * scaleY, 373.16f * scaleX, 321.43f * scaleY, 379.65f * scaleX, 305.04f * scaleY);
        badgePath.cubicTo(390.51f * scaleX, 277.62f * scaleY, 391.9f * scaleX, 247.33f * scaleY, 383.82f * scaleX, 219.18f * scaleY);
        badgePath.cubicTo(381.39f * scaleX, 210.72f * scaleY, 378.11f * scaleX, 202.45f * scaleY, 373.97f * scaleX, 194.51f * scaleY);
        badgePath.cubicTo(389.45f * scaleX, 164.81f * scaleY, 392.97f * scaleX, 130.5f * scaleY, 384.52f * scaleX, 98.71f * scaleY);
        badgePath.close();

        canvas.clipPath(badgePath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setupBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(badgePath, borderPaint);
        }

        return output;
    }

    /**
     * Same contract as createFlowerMask. The straight sides are 298.5 grid units and the corners
     * have a radius of 45.25, so 45.25 + 298.5 + 45.25 = 389 covers the full grid.
     */
    public static Bitmap createRoundedSquareMask(Bitmap bitmap, int borderThickness, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Create rounded square path
        android.graphics.Path squarePath = new android.graphics.Path();
        float scaleX = width / 389.0f;
        float scaleY = height / 389.0f;

        squarePath.rLineTo(PathHelper.moveToScaledY(scaleY, 0.0f, squarePath, 45.25f * scaleX, 298.5f, scaleX), 0.0f);

        // The 24.990887 control offset is the radius minus the arc's handle length, so the curve
        // approximates a quarter circle. For example, 45.25 - 20.259113 = 24.990887.
        squarePath.rCubicTo(24.990887f * scaleX, 0.0f, 45.25f * scaleX, 20.259113f * scaleY, 45.25f * scaleX, 45.25f * scaleY);

        float controlY = PathHelper.rLineToScaledY(298.5f, scaleY, squarePath, 0.0f, scaleY, 24.990887f);
        squarePath.rCubicTo(0.0f, controlY, -20.259113f * scaleX, 45.25f * scaleY, -45.25f * scaleX, 45.25f * scaleY);

        float controlX = PathHelper.rLineToScaledX(-298.5f, scaleX, squarePath, 0.0f, -24.990887f, scaleX);
        squarePath.rCubicTo(controlX, 0.0f, -45.25f * scaleX, -20.259113f * scaleY, -45.25f * scaleX, -45.25f * scaleY);

        squarePath.rCubicTo(0.0f, PathHelper.rLineToScaledY(-298.5f, scaleY, squarePath, 0.0f, -24.990887f, scaleY),
                20.259113f * scaleX, -45.25f * scaleY, 45.25f * scaleX, -45.25f * scaleY);

        // Close the path
        squarePath.close();

        canvas.clipPath(squarePath);
        paint.setStyle(Paint.Style.FILL);
        // The fill gives SRC_IN an opaque destination to keep pixels against. Without it, the
        // bitmap draw below would leave the output empty.
        canvas.drawPath(squarePath, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);

        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setupBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(squarePath, borderPaint);
        }

        return output;
    }

    /**
     * Same contract as createFlowerMask, with fill plus SRC_IN on top of the clip.
     */
    public static Bitmap createGearMask(Bitmap bitmap, int borderThickness, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Create gear path
        android.graphics.Path gearPath = new android.graphics.Path();
        float scaleX = width / 389.0f;
        float scaleY = height / 389.0f;

        // Most segments are relative, so the nested helper calls must stay in the same order: each
        // one adds to the path before its result is used as the next argument.
        float controlX1 = PathHelper.moveToScaledY(scaleY, 293.32f, gearPath, 388.99f * scaleX, scaleX, -0.82f);
        gearPath.rCubicTo(controlX1, 52.21f * scaleY, -43.47f * scaleX, 94.85f * scaleY, -95.68f * scaleX, 95.67f * scaleY);
        gearPath.rCubicTo(-15.6f * scaleX, 0.25f * scaleY, -30.38f * scaleX, -3.19f * scaleY, -43.52f * scaleX, -9.49f * scaleY);
        float lineDx = PathHelper.rLineToScaledY(scaleY, -1.12f, gearPath, -2.27f * scaleX, scaleX, -0.1f);
        gearPath.rLineTo(lineDx, -0.05f * scaleY);
        gearPath.rCubicTo(-16.01f * scaleX, -7.72f * scaleY, -33.96f * scaleX, -12.04f * scaleY, -52.92f * scaleX, -12.04f * scaleY);
        gearPath.rCubicTo(0.0f * scaleX, 0.0f * scaleY, -36.73f * scaleX, 4.28f * scaleY, -52.68f * scaleX, 11.92f * scaleY);
        float segmentDx = PathHelper.rLineToScaledY(scaleY, 0.12f, gearPath, -0.24f * scaleX, scaleX, -2.36f);
        gearPath.rCubicTo(PathHelper.rLineToScaledY(scaleY, 0.14f, gearPath,
                PathHelper.rLineToScaledY(scaleY, 1.17f, gearPath, segmentDx, scaleX, -0.29f), scaleX, -13.07f),
                6.21f * scaleY, -27.74f * scaleX, 9.59f * scaleY, -43.24f * scaleX, 9.35f * scaleY);
        gearPath.rCubicTo(-52.22f * scaleX, -0.82f * scaleY, -94.87f * scaleX, -43.46f * scaleY, -95.68f * scaleX, -95.67f * scaleY);
        gearPath.rCubicTo(-0.25f * scaleX, -15.58f * scaleY, 3.17f * scaleX, -30.35f * scaleY, 9.45f * scaleX, -43.47f * scaleY);
        gearPath.rLineTo(PathHelper.rLineToScaledY(scaleY, -0.06f, gearPath, 0.03f * scaleX, scaleX, 0.02f), -0.05f * scaleY);
        float controlX2 = PathHelper.rLineToScaledY(scaleY, -0.1f, gearPath,
                PathHelper.rLineToScaledY(scaleY, -2.22f, gearPath, 1.11f * scaleX, scaleX, 0.04f), scaleX, 7.73f);
        gearPath.rCubicTo(controlX2, -16.01f * scaleY, 12.04f * scaleX, -33.96f * scaleY, 12.04f * scaleX, -52.92f * scaleY);
        gearPath.rCubicTo(0.0f * scaleX, 0.0f * scaleY, -4.28f * scaleX, -36.73f * scaleY, -11.91f * scaleX, -52.68f * scaleY);
        gearPath.rLineTo(-0.13f * scaleX, -0.24f * scaleY);
        gearPath.rCubicTo(PathHelper.rLineToScaledY(scaleY, -1.94f, gearPath, -0.96f * scaleX, scaleX, -6.43f),
                -13.26f * scaleY, -9.94f * scaleX, -28.19f * scaleY, -9.69f * scaleX, -43.96f * scaleY);
        gearPath.rCubicTo(0.24f * scaleX, -15.26f * scaleY, 4.05f * scaleX, -29.69f * scaleY, 10.62f * scaleX, -42.51f * scaleY);
        gearPath.rCubicTo(5.24f * scaleX, -10.21f * scaleY, 12.22f * scaleX, -19.38f * scaleY, 20.56f * scaleX, -27.13f * scaleY);
        gearPath.rCubicTo(17.03f * scaleX, -15.81f * scaleY, 39.68f * scaleX, -25.64f * scaleY, 64.49f * scaleX, -26.03f * scaleY);
        gearPath.rCubicTo(15.35f * scaleX, -0.24f * scaleY, 29.9f * scaleX, 3.07f * scaleY, 42.88f * scaleX, 9.17f * scaleY);
        float controlX3 = PathHelper.rLineToScaledY(scaleY, 0.06f, gearPath,
                PathHelper.rLineToScaledY(scaleY, 1.68f, gearPath, 3.4f * scaleX, scaleX, 0.11f), scaleX, 15.88f);
        gearPath.rCubicTo(controlX3, 7.57f * scaleY, 33.65f * scaleX, 11.8f * scaleY, 52.42f * scaleX, 11.8f * scaleY);
        gearPath.rCubicTo(0.0f * scaleX, 0.0f * scaleY, 36.61f * scaleX, -4.25f * scaleY, 52.51f * scaleX, -11.85f * scaleY);
        gearPath.rLineTo(0.03f * scaleX, 0.0f * scaleY);
        gearPath.rCubicTo(PathHelper.rLineToScaledY(scaleY, -1.63f, gearPath, 3.3f * scaleX, scaleX, 13.01f),
                -5.14f * scaleY, 27.58f * scaleX, -8.47f * scaleY, 42.98f * scaleX, -8.23f * scaleY);
        gearPath.rCubicTo(52.21f * scaleX, 0.81f * scaleY, 94.86f * scaleX, 43.46f * scaleY, 95.68f * scaleX, 95.67f * scaleY);
        gearPath.rCubicTo(0.24f * scaleX, 15.35f * scaleY, -3.07f * scaleX, 29.9f * scaleY, -9.17f * scaleX, 42.88f * scaleY);
        gearPath.rCubicTo(PathHelper.rLineToScaledY(scaleY, 0.11f, gearPath,
                PathHelper.rLineToScaledY(scaleY, 3.37f, gearPath,
                        PathHelper.rLineToScaledY(scaleY, 0.03f, gearPath, 0.0f * scaleX, scaleX, -1.68f), scaleX,
                        -0.05f), scaleX, -7.58f),
                15.88f * scaleY, -11.8f * scaleX, 33.65f * scaleY, -11.81f * scaleX, 52.42f * scaleY);
        gearPath.rCubicTo(0.0f * scaleX, 18.8f * scaleY, 4.25f * scaleX, 36.61f * scaleY, 11.86f * scaleX, 52.51f * scaleY);
        gearPath.rCubicTo(PathHelper.rLineToScaledY(scaleY, 0.17f, gearPath,
                PathHelper.rLineToScaledY(scaleY, 3.3f, gearPath,
                        PathHelper.rLineToScaledY(scaleY, 0.02f, gearPath,
                                PathHelper.rLineToScaledY(scaleY, 0.01f, gearPath, -0.01f * scaleX, scaleX, 0.01f),
                                scaleX, 1.63f), scaleX, 0.09f), scaleX, 6.08f),
                12.96f * scaleY, 9.38f * scaleX, 27.49f * scaleY, 9.14f * scaleX, 42.81f * scaleY);

        // Close the path
        gearPath.close();

        // Apply mask
        canvas.clipPath(gearPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(gearPath, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);

        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setupBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(gearPath, borderPaint);
        }

        return output;
    }

    /**
     * Same contract as createFlowerMask. The clip alone masks the image.
     */
    public static Bitmap createTeardropMask(Bitmap bitmap, int borderThickness, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Create teardrop path
        android.graphics.Path teardropPath = new android.graphics.Path();
        float scaleX = width / 389.0f;
        float scaleY = height / 389.0f;

        teardropPath.moveTo(194.5f * scaleX, 0.0f * scaleY);
        // The first segment is relative to the top-centre point (194.5, 0), and the rest of the
        // outline chains from there.
        teardropPath.rCubicTo(PathHelper.rLineToScaledX(scaleX, -115.5f, teardropPath, 0.0f * scaleY, scaleX, -28.39f),
                0.0f * scaleY, -53.28f * scaleX, 14.98f * scaleY, -67.21f * scaleX, 37.46f * scaleY);
        teardropPath.rCubicTo(-7.47f * scaleX, 12.07f * scaleY, -11.79f * scaleX, 26.3f * scaleY, -11.79f * scaleX, 41.54f * scaleY);
        teardropPath.rCubicTo(0.0f * scaleX,
                PathHelper.rLineToScaledY(scaleY, 115.5f, teardropPath, 0.0f * scaleX, scaleY, 47.32f),
                16.9f * scaleX, 90.69f * scaleY, 44.99f * scaleX, 124.41f * scaleY);
        teardropPath.rCubicTo(35.68f * scaleX, 42.83f * scaleY, 89.41f * scaleX, 70.09f * scaleY, 149.51f * scaleX, 70.09f * scaleY);
        // Zero-length relative lines add no geometry. They only split the outline into separately
        // editable runs.
        teardropPath.rLineTo(0.0f * scaleX, 0.0f * scaleY);
        teardropPath.rCubicTo(45.4f * scaleX, 0.0f * scaleY, 87.17f * scaleX, -15.56f * scaleY, 120.27f * scaleX, -41.63f * scaleY);
        teardropPath.rCubicTo(45.21f * scaleX, -35.62f * scaleY, 74.23f * scaleX, -90.85f * scaleY, 74.23f * scaleX, -152.87f * scaleY);
        teardropPath.rLineTo(0.0f * scaleX, 0.0f * scaleY);
        teardropPath.rCubicTo(0.0f * scaleX, -53.71f * scaleY, -21.77f * scaleX, -102.34f * scaleY, -56.97f * scaleX, -137.53f * scaleY);
        teardropPath.rCubicTo(-35.2f * scaleX, -35.2f * scaleY, -83.82f * scaleX, -56.97f * scaleY, -137.53f * scaleX, -56.97f * scaleY);

        // Close the path
        teardropPath.close();

        // Apply mask
        canvas.clipPath(teardropPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);

        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setupBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(teardropPath, borderPaint);
        }

        return output;
    }

    /**
     * Same contract as createFlowerMask. The clip alone masks the image.
     */
    public static Bitmap createStarMask(Bitmap bitmap, int borderThickness, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Create star path
        android.graphics.Path starPath = new android.graphics.Path();
        float scaleX = width / 389.0f;
        float scaleY = height / 389.0f;

        float diagonalDx = PathHelper.moveToScaledY(scaleY, 124.37f, starPath, 359.95f * scaleX, scaleX, -95.32f);
        // The same diagonalDx is reused for two arms, so both diagonals of the star keep the same
        // horizontal run of 95.32 grid units times scaleX.
        starPath.rLineTo(diagonalDx, -95.32f * scaleY);
        starPath.rCubicTo(-10.23f * scaleX, -10.23f * scaleY, -22.13f * scaleX, -17.75f * scaleY, -34.83f * scaleX,
                -22.58f * scaleY);
        starPath.rCubicTo(-35.39f * scaleX, -13.45f * scaleY, -76.93f * scaleX, -5.93f * scaleY, -105.43f * scaleX,
                22.58f * scaleY);
        starPath.rLineTo(diagonalDx, 95.32f * scaleY);
        starPath.rCubicTo(-29.82f * scaleX, 29.82f * scaleY, -36.68f * scaleX, 73.91f * scaleY, -20.58f * scaleX,
                110.29f * scaleY);
        starPath.rCubicTo(4.81f * scaleX, 10.87f * scaleY, 11.67f * scaleX, 21.06f * scaleY, 20.58f * scaleX,
                29.97f * scaleY);
        starPath.rLineTo(95.32f * scaleX, 95.32f * scaleY);
        starPath.rCubicTo(30.54f * scaleX, 30.54f * scaleY, 76.04f * scaleX, 37.0f * scaleY, 112.91f * scaleX,
                19.38f * scaleY);
        starPath.rCubicTo(9.89f * scaleX, -4.73f * scaleY, 19.16f * scaleX, -11.19f * scaleY, 27.35f * scaleX,
                -19.38f * scaleY);
        starPath.rLineTo(95.32f * scaleX, -95.32f * scaleY);
        starPath.rCubicTo(26.9f * scaleX, -26.9f * scaleY, 35.12f * scaleX, -65.4f * scaleY, 24.65f * scaleX,
                -99.39f * scaleY);
        starPath.rCubicTo(-4.6f * scaleX, -14.95f * scaleY, -12.82f * scaleX, -29.03f * scaleY, -24.65f * scaleX,
                -40.87f * scaleY);

        // Close the path
        starPath.close();

        // Apply mask
        canvas.clipPath(starPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);

        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setupBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(starPath, borderPaint);
        }

        return output;
    }

    /**
     * Same contract as createFlowerMask. The clip alone masks the image.
     */
    public static Bitmap createShieldMask(Bitmap bitmap, int borderThickness, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Create shield path
        android.graphics.Path shieldPath = new android.graphics.Path();
        float scaleX = width / 389.0f;
        float scaleY = height / 389.0f;

        // Absolute outline that starts at the upper-right corner and runs counter-clockwise back
        // to it.
        shieldPath.moveTo(333.99f * scaleX, 68.3f * scaleY);
        shieldPath.lineTo(234.05f * scaleX, 10.6f * scaleY);
        shieldPath.cubicTo(221.81f * scaleX, 3.53f * scaleY, 208.16f * scaleX, 0.0f * scaleY, 194.5f * scaleX,
                0.0f * scaleY);
        shieldPath.cubicTo(180.84f * scaleX, 0.0f * scaleY, 167.19f * scaleX, 3.53f * scaleY, 154.95f * scaleX,
                10.6f * scaleY);
        shieldPath.lineTo(55.01f * scaleX, 68.3f * scaleY);
        shieldPath.cubicTo(39.68f * scaleX, 77.15f * scaleY, 28.03f * scaleX, 90.71f * scaleY, 21.47f * scaleX,
                106.55f * scaleY);
        shieldPath.cubicTo(17.56f * scaleX, 115.99f * scaleY, 15.46f * scaleX, 126.25f * scaleY, 15.46f * scaleX,
                136.8f * scaleY);
        shieldPath.lineTo(15.46f * scaleX, 252.2f * scaleY);
        shieldPath.cubicTo(15.46f * scaleX, 264.78f * scaleY, 18.45f * scaleX, 276.94f * scaleY, 23.92f * scaleX,
                287.8f * scaleY);
        shieldPath.cubicTo(30.74f * scaleX, 301.34f * scaleY, 41.43f * scaleX, 312.86f * scaleY, 55.01f * scaleX,
                320.7f * scaleY);
        shieldPath.lineTo(154.95f * scaleX, 378.4f * scaleY);
        shieldPath.cubicTo(169.23f * scaleX, 386.65f * scaleY, 185.45f * scaleX, 390.08f * scaleY, 201.35f * scaleX,
                388.7f * scaleY);
        shieldPath.cubicTo(212.69f * scaleX, 387.72f * scaleY, 223.86f * scaleX, 384.28f * scaleY, 234.05f * scaleX,
                378.4f * scaleY);
        shieldPath.lineTo(333.99f * scaleX, 320.7f * scaleY);
        shieldPath.cubicTo(346.23f * scaleX, 313.63f * scaleY, 356.11f * scaleX, 303.57f * scaleY, 362.94f * scaleX,
                291.75f * scaleY);
        shieldPath.cubicTo(369.77f * scaleX, 279.92f * scaleY, 373.54f * scaleX, 266.33f * scaleY, 373.54f * scaleX,
                252.2f * scaleY);
        shieldPath.lineTo(373.54f * scaleX, 136.8f * scaleY);
        shieldPath.cubicTo(373.54f * scaleX, 125.13f * scaleY, 370.97f * scaleX, 113.83f * scaleY, 366.23f * scaleX,
                103.59f * scaleY);
        shieldPath.cubicTo(359.49f * scaleX, 89.02f * scaleY, 348.36f * scaleX, 76.6f * scaleY, 333.99f * scaleX,
                68.3f * scaleY);
        shieldPath.close();

        canvas.clipPath(shieldPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setupBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(shieldPath, borderPaint);
        }

        return output;
    }

    /**
     * Same contract as createFlowerMask. The clip alone masks the image.
     */
    public static Bitmap createCloudMask(Bitmap bitmap, int borderThickness, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Create cloud path
        android.graphics.Path cloudPath = new android.graphics.Path();
        float scaleX = width / 389.0f;
        float scaleY = height / 389.0f;

        // The outline starts and ends at (366.56, 224.54). That point is passed again below when
        // the path is closed and clipped.
        cloudPath.moveTo(366.56f * scaleX, 224.54f * scaleY);
        cloudPath.cubicTo(362.33f * scaleX, 214.97f * scaleY, 360.22f * scaleX, 204.74f * scaleY, 360.22f * scaleX,
                194.5f * scaleY);
        cloudPath.cubicTo(360.22f * scaleX, 184.26f * scaleY, 362.33f * scaleX, 174.03f * scaleY, 366.56f * scaleX,
                164.46f * scaleY);
        cloudPath.lineTo(366.56f * scaleX, 164.46f * scaleY);
        cloudPath.cubicTo(372.81f * scaleX, 150.31f * scaleY, 374.27f * scaleX, 135.55f * scaleY, 371.85f * scaleX,
                121.74f * scaleY);
        cloudPath.cubicTo(366.39f * scaleX, 90.6f * scaleY, 341.2f * scaleX, 64.26f * scaleY, 306.54f * scaleX,
                60.51f * scaleY);
        cloudPath.lineTo(306.54f * scaleX, 60.51f * scaleY);
        cloudPath.cubicTo(296.14f * scaleX, 59.39f * scaleY, 286.22f * scaleX, 56.1f * scaleY, 277.36f * scaleX,
                50.98f * scaleY);
        cloudPath.cubicTo(268.5f * scaleX, 45.86f * scaleY, 260.69f * scaleX, 38.91f * scaleY, 254.51f * scaleX,
                30.47f * scaleY);
        cloudPath.lineTo(254.51f * scaleX, 30.47f * scaleY);
        cloudPath.cubicTo(247.69f * scaleX, 21.13f * scaleY, 239.23f * scaleX, 13.94f * scaleY, 229.88f * scaleX,
                8.9f * scaleY);
        cloudPath.cubicTo(198.57f * scaleX, -8.01f * scaleY, 157.35f * scaleX, -0.82f * scaleY, 134.47f * scaleX,
                30.47f * scaleY);
        cloudPath.lineTo(134.47f * scaleX, 30.47f * scaleY);
        cloudPath.cubicTo(128.79f * scaleX, 38.24f * scaleY, 121.73f * scaleX, 44.74f * scaleY, 113.73f * scaleX,
                49.71f * scaleY);
        cloudPath.cubicTo(104.34f * scaleX, 55.55f * scaleY, 93.67f * scaleX, 59.29f * scaleY, 82.44f * scaleX,
                60.5f * scaleY);
        cloudPath.lineTo(82.44f * scaleX, 60.5f * scaleY);
        cloudPath.cubicTo(73.63f * scaleX, 61.45f * scaleY, 65.44f * scaleX, 63.86f * scaleY, 58.02f * scaleX,
                67.44f * scaleY);
        cloudPath.cubicTo(23.32f * scaleX, 84.2f * scaleY, 5.68f * scaleX, 126.53f * scaleY, 22.44f * scaleX,
                164.46f * scaleY);
        cloudPath.lineTo(22.44f * scaleX, 164.46f * scaleY);
        cloudPath.cubicTo(30.89f * scaleX, 183.59f * scaleY, 30.89f * scaleX, 205.4f * scaleY, 22.44f * scaleX,
                224.54f * scaleY);
        cloudPath.lineTo(22.44f * scaleX, 224.54f * scaleY);
        cloudPath.cubicTo(8.03f * scaleX, 257.16f * scaleY, 19.06f * scaleX, 293.03f * scaleY, 44.5f * scaleX,
                313.09f * scaleY);
        cloudPath.cubicTo(54.97f * scaleX, 321.34f * scaleY, 67.87f * scaleX, 326.92f * scaleY, 82.45f * scaleX,
                328.49f * scaleY);
        cloudPath.lineTo(82.45f * scaleX, 328.49f * scaleY);
        cloudPath.cubicTo(103.25f * scaleX, 330.74f * scaleY, 122.13f * scaleX, 341.64f * scaleY, 134.48f * scaleX,
                358.53f * scaleY);
        cloudPath.lineTo(134.48f * scaleX, 358.53f * scaleY);
        cloudPath.cubicTo(154.78f * scaleX, 386.3f * scaleY, 189.54f * scaleX, 395.09f * scaleY, 218.99f * scaleX,
                384.89f * scaleY);
        cloudPath.cubicTo(232.62f * scaleX, 380.17f * scaleY, 245.12f * scaleX, 371.38f * scaleY, 254.51f * scaleX,
                358.53f * scaleY);
        cloudPath.lineTo(254.51f * scaleX, 358.53f * scaleY);
        cloudPath.cubicTo(266.85f * scaleX, 341.64f * scaleY, 285.74f * scaleX, 330.74f * scaleY, 306.54f * scaleX,
                328.49f * scaleY);
        cloudPath.lineTo(306.54f * scaleX, 328.49f * scaleY);
        cloudPath.cubicTo(320.51f * scaleX, 326.98f * scaleY, 332.95f * scaleX, 321.8f * scaleY, 343.17f * scaleX,
                314.11f * scaleY);
        cloudPath.cubicTo(369.55f * scaleX, 294.26f * scaleY, 381.21f * scaleX, 257.72f * scaleY, 366.56f * scaleX,
                224.54f * scaleY);

        // Close the path and clip the canvas to it
        PathHelper.closeAndClip(cloudPath, 366.56f * scaleX, 224.54f * scaleY, canvas, cloudPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setupBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(cloudPath, borderPaint);
        }

        return output;
    }

    /**
     * Same contract as createFlowerMask. The clip alone masks the image.
     */
    public static Bitmap createWavyFlowerMask(Bitmap bitmap, int borderThickness, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Create wavy flower path
        android.graphics.Path wavyFlowerPath = new android.graphics.Path();
        float scaleX = width / 389.0f;
        float scaleY = height / 389.0f;

        // The helper starts the path before returning the first control x, so it has to run as the
        // argument of this first cubicTo.
        wavyFlowerPath.cubicTo(PathHelper.startPathAndScale(scaleY, 150.05f, wavyFlowerPath, 369.18f * scaleX,
                369.18f * scaleX, scaleX, 363.83f), 145.25f * scaleY, 359.46f * scaleX, 139.58f * scaleY,
                356.2f * scaleX, 133.37f * scaleY);
        wavyFlowerPath.cubicTo(351.26f * scaleX, 123.96f * scaleY, 348.86f * scaleX, 113.28f * scaleY, 349.44f * scaleX,
                102.41f * scaleY);
        wavyFlowerPath.lineTo(349.44f * scaleX, 102.41f * scaleY);
        wavyFlowerPath.cubicTo(350.7f * scaleX, 78.88f * scaleY, 338.24f * scaleX, 58.08f * scaleY, 319.36f * scaleX,
                47.29f * scaleY);
        wavyFlowerPath.cubicTo(309.77f * scaleX, 41.81f * scaleY, 298.53f * scaleX, 38.92f * scaleY, 286.59f * scaleX,
                39.56f * scaleY);
        wavyFlowerPath.lineTo(286.59f * scaleX, 39.56f * scaleY);
        wavyFlowerPath.cubicTo(277.77f * scaleX, 40.03f * scaleY, 269.09f * scaleX, 38.55f * scaleY, 261.1f * scaleX,
                35.33f * scaleY);
        wavyFlowerPath.cubicTo(252.73f * scaleX, 31.96f * scaleY, 245.13f * scaleX, 26.7f * scaleY, 238.95f * scaleX,
                19.82f * scaleY);
        wavyFlowerPath.lineTo(238.95f * scaleX, 19.82f * scaleY);
        wavyFlowerPath.cubicTo(235.43f * scaleX, 15.9f * scaleY, 231.53f * scaleX, 12.57f * scaleY, 227.35f * scaleX,
                9.81f * scaleY);
        wavyFlowerPath.cubicTo(207.84f * scaleX, -3.06f * scaleY, 182.37f * scaleX, -3.27f * scaleY, 162.66f * scaleX,
                9.17f * scaleY);
        wavyFlowerPath.cubicTo(158.11f * scaleX, 12.04f * scaleY, 153.86f * scaleX, 15.59f * scaleY, 150.07f * scaleX,
                19.82f * scaleY);
        wavyFlowerPath.lineTo(150.07f * scaleX, 19.82f * scaleY);
        wavyFlowerPath.cubicTo(145.55f * scaleX, 24.86f * scaleY, 140.26f * scaleX, 29.03f * scaleY, 134.46f * scaleX,
                32.22f * scaleY);
        wavyFlowerPath.cubicTo(124.79f * scaleX, 37.55f * scaleY, 113.71f * scaleX, 40.16f * scaleY, 102.42f * scaleX,
                39.56f * scaleY);
        wavyFlowerPath.lineTo(102.42f * scaleX, 39.56f * scaleY);
        wavyFlowerPath.cubicTo(92.6f * scaleX, 39.03f * scaleY, 83.26f * scaleX, 40.9f * scaleY, 74.92f * scaleX,
                44.62f * scaleY);
        wavyFlowerPath.cubicTo(67.43f * scaleX, 47.96f * scaleY, 60.75f * scaleX, 52.81f * scaleY, 55.26f * scaleX,
                58.77f * scaleY);
        wavyFlowerPath.cubicTo(44.79f * scaleX, 70.15f * scaleY, 38.67f * scaleX, 85.58f * scaleY, 39.58f * scaleX,
                102.42f * scaleY);
        wavyFlowerPath.cubicTo(39.94f * scaleX, 109.21f * scaleY, 39.15f * scaleX, 115.92f * scaleY, 37.29f * scaleX,
                122.3f * scaleY);
        wavyFlowerPath.cubicTo(34.21f * scaleX, 132.88f * scaleY, 28.23f * scaleX, 142.53f * scaleY, 19.84f * scaleX,
                150.07f * scaleY);
        wavyFlowerPath.lineTo(19.84f * scaleX, 150.07f * scaleY);
        wavyFlowerPath.cubicTo(14.13f * scaleX, 155.2f * scaleY, 9.66f * scaleX, 161.15f * scaleY, 6.42f * scaleX,
                167.56f * scaleY);
        wavyFlowerPath.cubicTo(-2.13f * scaleX, 184.48f * scaleY, -2.11f * scaleX, 204.65f * scaleY, 6.47f * scaleX,
                221.55f * scaleY);
        wavyFlowerPath.cubicTo(9.71f * scaleX, 227.93f * scaleY, 14.17f * scaleX, 233.85f * scaleY, 19.85f * scaleX,
                238.95f * scaleY);
        wavyFlowerPath.lineTo(19.85f * scaleX, 238.95f * scaleY);
        wavyFlowerPath.cubicTo(26.26f * scaleX, 244.71f * scaleY, 31.27f * scaleX, 251.71f * scaleY, 34.65f * scaleX,
                259.41f * scaleY);
        wavyFlowerPath.cubicTo(38.35f * scaleX, 267.86f * scaleY, 40.1f * scaleX, 277.16f * scaleY, 39.59f * scaleX,
                286.6f * scaleY);
        wavyFlowerPath.lineTo(39.59f * scaleX, 286.6f * scaleY);
        wavyFlowerPath.cubicTo(38.33f * scaleX, 310.15f * scaleY, 50.82f * scaleX, 330.98f * scaleY, 69.74f * scaleX,
                341.76f * scaleY);
        wavyFlowerPath.cubicTo(79.31f * scaleX, 347.21f * scaleY, 90.53f * scaleX, 350.09f * scaleY, 102.45f * scaleX,
                349.45f * scaleY);
        wavyFlowerPath.lineTo(102.45f * scaleX, 349.45f * scaleY);
        wavyFlowerPath.cubicTo(111.48f * scaleX, 348.96f * scaleY, 120.37f * scaleX, 350.54f * scaleY, 128.51f * scaleX,
                353.91f * scaleY);
        wavyFlowerPath.cubicTo(136.66f * scaleX, 357.28f * scaleY, 144.06f * scaleX, 362.46f * scaleY, 150.09f * scaleX,
                369.18f * scaleY);
        wavyFlowerPath.lineTo(150.09f * scaleX, 369.18f * scaleY);
        wavyFlowerPath.cubicTo(167.61f * scaleX, 388.69f * scaleY, 194.76f * scaleX, 393.79f * scaleY, 217.32f * scaleX,
                384.5f * scaleY);
        wavyFlowerPath.cubicTo(225.33f * scaleX, 381.2f * scaleY, 232.76f * scaleX, 376.09f * scaleY, 238.98f * scaleX,
                369.17f * scaleY);
        wavyFlowerPath.lineTo(238.98f * scaleX, 369.17f * scaleY);
        wavyFlowerPath.cubicTo(244.76f * scaleX, 362.74f * scaleY, 251.78f * scaleX, 357.72f * scaleY, 259.51f * scaleX,
                354.34f * scaleY);
        wavyFlowerPath.cubicTo(267.94f * scaleX, 350.66f * scaleY, 277.21f * scaleX, 348.92f * scaleY, 286.63f * scaleX,
                349.43f * scaleY);
        wavyFlowerPath.lineTo(286.63f * scaleX, 349.43f * scaleY);
        wavyFlowerPath.cubicTo(303.21f * scaleX, 350.32f * scaleY, 318.44f * scaleX, 344.39f * scaleY, 329.76f * scaleX,
                334.21f * scaleY);
        wavyFlowerPath.cubicTo(342.66f * scaleX, 322.6f * scaleY, 350.49f * scaleX, 305.47f * scaleY, 349.48f * scaleX,
                286.57f * scaleY);
        wavyFlowerPath.lineTo(349.48f * scaleX, 286.57f * scaleY);
        wavyFlowerPath.cubicTo(348.99f * scaleX, 277.54f * scaleY, 350.57f * scaleX, 268.65f * scaleY, 353.94f * scaleX,
                260.51f * scaleY);
        wavyFlowerPath.cubicTo(357.31f * scaleX, 252.36f * scaleY, 362.49f * scaleX, 244.96f * scaleY, 369.21f * scaleX,
                238.93f * scaleY);
        wavyFlowerPath.lineTo(369.21f * scaleX, 238.93f * scaleY);
        wavyFlowerPath.cubicTo(387.53f * scaleX, 222.48f * scaleY, 393.15f * scaleX, 197.53f * scaleY, 386.07f * scaleX,
                175.86f * scaleY);
        wavyFlowerPath.cubicTo(382.94f * scaleX, 166.27f * scaleY, 377.31f * scaleX, 157.32f * scaleY, 369.21f * scaleX,
                150.04f * scaleY);
        wavyFlowerPath.close();

        // Apply mask
        canvas.clipPath(wavyFlowerPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0f, 0f, paint);

        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setupBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(wavyFlowerPath, borderPaint);
        }

        return output;
    }


    /**
     * Returns the widget's image paths from JSON under "imagesc_list_<id>". If that key is
     * missing, it falls back to the single path under "imagec_<id>". It never returns null: a
     * missing key or JSON "null" gives an empty list.
     */
    public static List loadImageList(Context context, int appWidgetId) {
        String imageListJson = PrefsAccess.getStringPref("imagesc_list_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), null);
        if (imageListJson != null) {
            Gson gson = new Gson();
            // The raw List type leaves element types unchecked; callers cast entries to String
            // when they read them.
            List list = gson.fromJson(imageListJson, new com.google.gson.reflect.TypeToken<List>() {}.getType());
            return list != null ? list : new ArrayList<>();
        } else {
            // Fallback to old single image
            String oldImagePath = PrefsAccess.getStringPref("imagec_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), null);
            if (oldImagePath != null) {
                return WidgetPrefs.toList(oldImagePath);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Does nothing for lists of zero or one image. For longer lists, the modulo keeps the stored
     * index in [0, size); for example, with 3 images a computed 3 wraps to 0.
     */
    public static void advanceImageIndex(Context context, int appWidgetId) {
        List imagePaths = loadImageList(context, appWidgetId);
        if (imagePaths.size() > 1) {
            SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
            int nextIndex = PrefsAccess.getIntWithOffset("current_image_index_", appWidgetId, prefs, 0, 1) % imagePaths.size();
            PaintFactory.putIntPref("current_image_index_", appWidgetId, prefs.edit(), nextIndex);
        }
    }

    /**
     * Arms one alarm per widget, and only when there is more than one image to rotate. Each alarm
     * fires once; onReceive arms the next one.
     */
    public static void scheduleImageUpdate(Context context, int appWidgetId) {
        List imagePaths = loadImageList(context, appWidgetId);
        if (imagePaths.size() > 1) {
            SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
            // Multiplying by 1000L makes the product a long, so large second counts do not
            // overflow an int before becoming milliseconds.
            long intervalMillis = PathHelper.getIntScaled("intervalc_", appWidgetId, prefs, 30, 60) * 1000L;

            Intent intent = PrefsAccess.createActionIntent(context, PhotoCustom15.class, "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE", "appWidgetId", appWidgetId);
            // Using the widget id as the request code keeps a separate PendingIntent per widget.
            // FLAG_UPDATE_CURRENT replaces the extras of one already pending.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // ELAPSED_REALTIME_WAKEUP counts from boot, so it ignores wall-clock changes and
                // can wake the device.
                PathHelper.setAlarm(intervalMillis, alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, pendingIntent);
            }
        }
    }

    /**
     * Builds the RemoteViews on the calling thread, then hands image loading and the final push to
     * a background ImageRenderTask. newOptions may be null, in which case 150 dp is used for both
     * sides.
     */
    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Intent intent = PrefsAccess.createIntent(context, PhotoActivityCircle15.class, "appWidgetId", appWidgetId);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        RemoteViews views;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The "PhotoCustom15" flag in default preferences picks the layout. When it is false, a
        // tap on the unlicensed layout opens the market listing instead of the editor.
        if (!sharedPreferences.getBoolean("PhotoCustom15", false)) {
            // Unlicensed layout
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), playStoreIntent);
            PendingIntent playStorePendingIntent = PendingIntent.getActivity(context, 0, playStoreIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, playStorePendingIntent);
        } else {
            // Licensed layout
            if (sharedPreferences.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.photo_circle_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.photo_circle);
            }
        }

        // This runs for both layouts. It sets the editor tap target on widgetImage whichever
        // layout was chosen.
        views.setOnClickPendingIntent(R.id.widgetImage, pendingIntent);

        // Both limits can be overridden in default preferences, with defaults of 145 and 200 dp.
        final int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        final int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        int minHeight = 150;
        int minWidth;
        if (newOptions != null) {
            minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 150);
            minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 150);

            float size;

            // For height below threshold, allow limited width
            // For height at or above threshold, go square using height as reference
            if (minHeight < minHeightThreshold) {
                size = Math.min(minWidth, maxWidthForScaling);
            } else {
                size = Math.min(minWidth, minHeight);
            }

            // Set both width and height of the photo view
            views.setViewLayoutHeight(R.id.photo_circle, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.photo_circle, size, TypedValue.COMPLEX_UNIT_DIP);

            // Only the licensed layouts resize widgetImage as well. The unlicensed layout leaves
            // that view at its own size.
            if (views.getLayoutId() == R.layout.photo_circle || views.getLayoutId() == R.layout.photo_circle_you) {
                views.setViewLayoutHeight(R.id.widgetImage, size, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widgetImage, size, TypedValue.COMPLEX_UNIT_DIP);
            }
        } else {
            minWidth = 150;
        }

        List imagePaths = loadImageList(context, appWidgetId);
        String imagePath = null;
        if (!imagePaths.isEmpty()) {
            SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
            int currentIndex = WidgetPrefs.getIntPref("current_image_index_", appWidgetId, prefs, 0);
            // The list can shrink after the index was stored. In that case the index is reset to 0
            // and saved, so get() stays in range.
            if (currentIndex >= imagePaths.size()) {
                PaintFactory.putIntPref("current_image_index_", appWidgetId, prefs.edit(), 0);
                currentIndex = 0;
            }
            imagePath = (String) imagePaths.get(currentIndex);
        }
        final int borderThickness = WidgetPrefs.getIntPref("borderc_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 12);
        // Background type defaults to 14 when nothing is stored for this class and widget id.
        final int backgroundType = context.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE)
                .getInt(WidgetPrefs.buildClassKey(PhotoCustom15.class, new StringBuilder(), "_background_", appWidgetId), 14);

        // Get the customized name text - only from WidgetPrefsc with widget ID suffix
        String nameText = PrefsAccess.getStringPref("name_text_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), "");
        SharedPreferences namePrefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        float name_position = 0f;
        // Reading a key stored as an int with getFloat throws ClassCastException. The catch maps
        // the old values 1 and 3 to -0.42 and 0.42; any other value leaves 0.
        try {
            name_position = namePrefs.getFloat("name_position_" + appWidgetId, 0f);
        } catch (ClassCastException e) {
            // Older versions stored the position as an int
            int old = WidgetPrefs.getIntPref("name_position_", appWidgetId, namePrefs, 0);
            if (old == 1) name_position = -0.42f;
            else if (old == 3) name_position = 0.42f;
        }
        final float text_size = WidgetPrefs.getFloatPref("text_size_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0.25f);

        int bitmapSize;
        // Uses the same rule as the view size above, so the rendered bitmap matches the dp size
        // given to the views. Without options it is min(150, 150) = 150.
        if (minHeight < minHeightThreshold) {
            bitmapSize = Math.min(minWidth, maxWidthForScaling);
        } else {
            bitmapSize = Math.min(minWidth, minHeight);
        }

        // Rendering runs off the main thread because a broadcast receiver must return quickly.
        new Thread(new ImageRenderTask(this, context, appWidgetId, imagePath, backgroundType, borderThickness,
                views, nameText, bitmapSize, text_size, name_position, appWidgetManager, 7))
                .start();

    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Re-renders at the new size, because both the bitmap and the view dimensions depend on
        // the options.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Check if this was the last widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom15.class);

        // Each deleted widget's alarm is cancelled with the same request code it was armed with.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int deletedId : appWidgetIds) {
            // Cancel the alarm for this widget
            Intent intent = WidgetUtils.createActionIntent(context, PhotoCustom15.class, "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, deletedId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);
        }

        if (widgetIds.length == 0) {
            Log.d("PhotoCircle", "Cancelled all periodic updates - no widgets remaining");
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super runs first, so the standard widget broadcasts still reach onUpdate, onDeleted and
        // the other callbacks.
        super.onReceive(context, intent);
        if ("com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE".equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // The index advances before the redraw, so this tick shows the next image. The
                // alarm is then re-armed, which continues the chain.
                advanceImageIndex(context, appWidgetId);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // Need to pass options to ensure correct dimensions are used
                Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, newOptions);
                scheduleImageUpdate(context, appWidgetId);
            }
        } else if ("com.renroza.nothing.widgetspro.ACTION_SCREEN_UNLOCK".equals(intent.getAction())) {
            // Handle screen unlock events
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom15.class);
            for (int appWidgetId : appWidgetIds) {
                // Update widget when device is unlocked
                SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
                boolean changeOnUnlock = WidgetPrefs.getBooleanPref("change_on_unlock_", appWidgetId, prefs, false);
                if (changeOnUnlock) {
                    advanceImageIndex(context, appWidgetId);
                    // Need to pass options to ensure correct dimensions are used
                    Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    updateWidget(context, appWidgetManager, appWidgetId, newOptions);
                }
            }
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Unregister unlock receiver
        if (unlockReceiver != null) {
            try {
                // unregisterReceiver throws if the receiver is not registered, for example after a
                // process restart that recreated the static field as null elsewhere. The catch
                // keeps onDisabled from failing.
                context.getApplicationContext().unregisterReceiver(unlockReceiver);
                unlockReceiver = null;
            } catch (Exception e) {
                Log.e("PhotoCircle", "Error unregistering unlock receiver", e);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Force start the service if it's not running
        ServiceHelper.startServiceIfNotStarted(context, PhotoCustom15.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);

            scheduleImageUpdate(context, appWidgetId);
            SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
            boolean changeOnUnlock = WidgetPrefs.getBooleanPref("change_on_unlock_", appWidgetId, prefs, false);
            // The static check registers at most one unlock receiver per process, whichever widget
            // turns the option on first.
            if (changeOnUnlock && unlockReceiver == null) {
                // Register receiver for unlock events
                unlockReceiver = new UnlockReceiver(3);
                IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                context.getApplicationContext().registerReceiver(unlockReceiver, filter);
            }
        }
    }


}
