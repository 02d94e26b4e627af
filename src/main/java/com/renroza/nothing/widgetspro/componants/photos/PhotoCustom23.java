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
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle23;
import com.renroza.nothing.widgetspro.componants.personalization.ImageRenderTask;
import com.renroza.nothing.widgetspro.componants.personalization.PathHelper;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import widgetids.WidgetUtils;
import prefs.PrefsAccess;
import graphics.PaintFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PhotoCustom23 extends AppWidgetProvider {
    public static UnlockReceiver unlockReceiver;

    /**
     * Clips the source bitmap to a cloud outline. Outline coordinates are written for a 389 by 389
     * box and scaled to the bitmap, so a non-square bitmap gets a stretched outline rather than a
     * letterboxed one. Everything outside the outline stays transparent in the returned bitmap.
     */
    public static Bitmap drawCloudShape(Bitmap sourceBitmap, int borderThickness, Context context) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();

        // Scale factors based on the bitmap dimensions
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // Drawing the scaled path
        path.rCubicTo(PathHelper.moveToScaledYThenScale(scaleY, 0.0f, path, 193.4f * scaleX, scaleX, -56.53f), 0.31f * scaleY, -107.34f * scaleX, 24.74f * scaleY, -142.68f * scaleX, 63.51f * scaleY);
        path.rCubicTo(-31.28f * scaleX, 34.32f * scaleY, -50.44f * scaleX, 79.87f * scaleY, -50.72f * scaleX, 129.89f * scaleY);
        path.rCubicTo(-0.22f * scaleX, 38.83f * scaleY, 11.34f * scaleX, 75.28f * scaleY, 31.26f * scaleX, 105.95f * scaleY);
        path.rCubicTo(16.6f * scaleX, 25.56f * scaleY, 39.01f * scaleX, 47.1f * scaleY, 65.26f * scaleX, 62.65f * scaleY);
        path.rCubicTo(29.18f * scaleX, 17.29f * scaleY, 63.11f * scaleX, 27.19f * scaleY, 99.08f * scaleX, 26.99f * scaleY);
        path.rCubicTo(43.92f * scaleX, -0.24f * scaleY, 84.39f * scaleX, -15.04f * scaleY, 116.83f * scaleX, -39.81f * scaleY);
        path.rCubicTo(46.27f * scaleX, -35.33f * scaleY, 76.22f * scaleX, -90.95f * scaleY, 76.57f * scaleX, -153.58f * scaleY);
        path.rCubicTo(0.17f * scaleX, -31.05f * scaleY, -7.18f * scaleX, -60.58f * scaleY, -20.32f * scaleX, -86.84f * scaleY);
        path.rCubicTo(-19.17f * scaleX, -38.32f * scaleY, -50.64f * scaleX, -69.7f * scaleY, -89.04f * scaleX, -88.74f * scaleY);
        path.rCubicTo(-26.11f * scaleX, -13.95f * scaleY, -55.42f * scaleX, -21.19f * scaleY, -86.24f * scaleX, -21.02f * scaleY);
        path.close();

        // Apply the path as a clip for drawing
        canvas.clipPath(path);

        paint.setStyle(Paint.Style.FILL);
        // The outline is painted first so the SRC_IN pass below has something to mask against.
        canvas.drawPath(path, paint);


        // SRC_IN keeps source pixels only where the destination already has alpha. The bitmap
        // therefore shows only inside the filled outline, which gives an anti-aliased edge on top
        // of the hard clip.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        // The xfermode is cleared right after the masked draw. The border below uses its own
        // Paint, so it is not affected either way.
        paint.setXfermode(null);

        // A thickness of zero or less skips the border entirely. The stroke is centred on the path
        // while the clip is still active, so only the inner half of the stroke width is visible.
        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        // The result has the same pixel size as the source. The source is drawn at 0,0 without
        // scaling.
        return output;
    }

    /**
     * Clips the source bitmap to a flower outline in the same 389-unit design box as the other
     * shapes. Unlike the cloud and rounded-rect versions, the bitmap is drawn straight through the
     * clip, with no SRC_IN pass.
     */
    public static Bitmap drawFlowerShape(Bitmap sourceBitmap, int borderThickness, Context context) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint imagePaint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();

        // Scale factors based on the bitmap dimensions
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // Drawing the scaled path
        float edgeY = PathHelper.moveAndLineToReturningY(scaleY, 164.77f, path, 378.69f * scaleX, 378.69f * scaleX);
        path.cubicTo(370.53f * scaleX, 154.43f * scaleY, 366.99f * scaleX, 141.18f * scaleY, 368.88f * scaleX, 128.15f * scaleY);
        // The zero-length lineTo calls after many curves do not change the shape. They repeat the
        // end point of the preceding curve.
        path.lineTo(368.88f * scaleX, 128.15f * scaleY);
        path.cubicTo(372.07f * scaleX, 106.18f * scaleY, 359.77f * scaleX, 84.89f * scaleY, 339.15f * scaleX, 76.66f * scaleY);
        path.lineTo(339.15f * scaleX, 76.66f * scaleY);
        path.cubicTo(334.55f * scaleX, 74.83f * scaleY, 330.32f * scaleX, 72.31f * scaleY, 326.56f * scaleX, 69.24f * scaleY);
        path.cubicTo(320.31f * scaleX, 64.14f * scaleY, 315.39f * scaleX, 57.49f * scaleY, 312.34f * scaleX, 49.85f * scaleY);
        path.lineTo(312.34f * scaleX, 49.85f * scaleY);
        path.cubicTo(304.11f * scaleX, 29.23f * scaleY, 282.82f * scaleX, 16.93f * scaleY, 260.85f * scaleX, 20.12f * scaleY);
        path.cubicTo(247.81f * scaleX, 22.01f * scaleY, 234.57f * scaleX, 18.46f * scaleY, 224.23f * scaleX, 10.31f * scaleY);
        path.lineTo(224.23f * scaleX, 10.31f * scaleY);
        path.cubicTo(206.79f * scaleX, -3.44f * scaleY, 182.21f * scaleX, -3.44f * scaleY, 164.77f * scaleX, 10.31f * scaleY);
        path.lineTo(164.77f * scaleX, 10.31f * scaleY);
        path.cubicTo(154.43f * scaleX, 18.47f * scaleY, 141.19f * scaleX, 22.01f * scaleY, 128.15f * scaleX, 20.12f * scaleY);
        path.lineTo(128.15f * scaleX, 20.12f * scaleY);
        path.cubicTo(106.18f * scaleX, 16.93f * scaleY, 84.89f * scaleX, 29.23f * scaleY, 76.66f * scaleX, 49.85f * scaleY);
        path.lineTo(76.66f * scaleX, 49.85f * scaleY);
        path.cubicTo(74.07f * scaleX, 56.35f * scaleY, 70.12f * scaleX, 62.12f * scaleY, 65.16f * scaleX, 66.85f * scaleY);
        path.cubicTo(60.77f * scaleX, 71.02f * scaleY, 55.59f * scaleX, 74.37f * scaleY, 49.85f * scaleX, 76.66f * scaleY);
        path.lineTo(49.85f * scaleX, 76.66f * scaleY);
        path.cubicTo(29.23f * scaleX, 84.89f * scaleY, 16.93f * scaleX, 106.18f * scaleY, 20.12f * scaleX, 128.15f * scaleY);
        path.cubicTo(22.01f * scaleX, 141.19f * scaleY, 18.46f * scaleX, 154.43f * scaleY, 10.31f * scaleX, edgeY);
        path.lineTo(10.31f * scaleX, edgeY);
        path.cubicTo(-3.44f * scaleX, 182.21f * scaleY, -3.44f * scaleX, 206.79f * scaleY, 10.31f * scaleX, 224.23f * scaleY);
        path.lineTo(10.31f * scaleX, 224.23f * scaleY);
        path.cubicTo(18.47f * scaleX, 234.57f * scaleY, 22.01f * scaleX, 247.82f * scaleY, 20.12f * scaleX, 260.85f * scaleY);
        path.lineTo(20.12f * scaleX, 260.85f * scaleY);
        path.cubicTo(16.93f * scaleX, 282.82f * scaleY, 29.23f * scaleX, 304.11f * scaleY, 49.85f * scaleX, 312.34f * scaleY);
        path.lineTo(49.85f * scaleX, 312.34f * scaleY);
        path.cubicTo(55.4f * scaleX, 314.55f * scaleY, 60.42f * scaleX, 317.75f * scaleY, 64.71f * scaleX, 321.73f * scaleY);
        path.cubicTo(69.89f * scaleX, 326.53f * scaleY, 73.99f * scaleX, 332.46f * scaleY, 76.66f * scaleX, 339.15f * scaleY);
        path.lineTo(76.66f * scaleX, 339.15f * scaleY);
        path.cubicTo(84.89f * scaleX, 359.77f * scaleY, 106.18f * scaleX, 372.07f * scaleY, 128.15f * scaleX, 368.88f * scaleY);
        path.cubicTo(141.19f * scaleX, 366.99f * scaleY, 154.43f * scaleX, 370.54f * scaleY, 164.77f * scaleX, 378.69f * scaleY);
        path.lineTo(164.77f * scaleX, 378.69f * scaleY);
        path.cubicTo(182.21f * scaleX, 392.44f * scaleY, 206.79f * scaleX, 392.44f * scaleY, 224.23f * scaleX, 378.69f * scaleY);
        path.lineTo(224.23f * scaleX, 378.69f * scaleY);
        path.cubicTo(234.57f * scaleX, 370.53f * scaleY, 247.81f * scaleX, 366.99f * scaleY, 260.85f * scaleX, 368.88f * scaleY);
        path.lineTo(260.85f * scaleX, 368.88f * scaleY);
        path.cubicTo(282.82f * scaleX, 372.07f * scaleY, 304.11f * scaleX, 359.77f * scaleY, 312.34f * scaleX, 339.15f * scaleY);
        path.lineTo(312.34f * scaleX, 339.15f * scaleY);
        path.cubicTo(314.73f * scaleX, 333.15f * scaleY, 318.29f * scaleX, 327.76f * scaleY, 322.73f * scaleX, 323.25f * scaleY);
        path.cubicTo(327.34f * scaleX, 318.57f * scaleY, 332.92f * scaleX, 314.83f * scaleY, 339.15f * scaleX, 312.34f * scaleY);
        path.lineTo(339.15f * scaleX, 312.34f * scaleY);
        path.cubicTo(359.77f * scaleX, 304.11f * scaleY, 372.07f * scaleX, 282.82f * scaleY, 368.88f * scaleX, 260.85f * scaleY);
        path.cubicTo(366.99f * scaleX, 247.81f * scaleY, 370.54f * scaleX, 234.57f * scaleY, 378.69f * scaleX, 224.23f * scaleY);
        path.lineTo(378.69f * scaleX, 224.23f * scaleY);
        path.cubicTo(392.44f * scaleX, 206.79f * scaleY, 392.44f * scaleX, 182.21f * scaleY, 378.69f * scaleX, edgeY);
        path.close();

        // Apply the path as a clip for drawing
        canvas.clipPath(path);

        imagePaint.setStyle(Paint.Style.FILL);
        // The clip alone shapes the image here, so the edge is only as smooth as the clip.
        canvas.drawBitmap(sourceBitmap, 0, 0, imagePaint);

        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Clips the source bitmap to a blob outline built from absolute coordinates in the 389-unit
     * box. Transparent pixels outside the outline, and the optional border, behave as in the other
     * shape methods.
     */
    public static Bitmap drawBlobShape(Bitmap sourceBitmap, int borderThickness, Context context) {
        // Define the blob shape using a path
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint imagePaint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();

        // Scale factors based on the bitmap dimensions
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // Drawing the scaled path
        path.moveTo(384.52f * scaleX, 98.71f * scaleY);
        path.cubicTo(381.69f * scaleX, 88.06f * scaleY, 377.51f * scaleX, 77.7f * scaleY, 372.0f * scaleX, 67.89f * scaleY);
        path.cubicTo(366.18f * scaleX, 57.53f * scaleY, 358.85f * scaleX, 47.78f * scaleY, 350.04f * scaleX, 38.96f * scaleY);
        path.lineTo(350.04f * scaleX, 38.96f * scaleY);
        path.cubicTo(331.34f * scaleX, 20.26f * scaleY, 308.45f * scaleX, 8.29f * scaleY, 284.39f * scaleX, 3.05f * scaleY);
        path.cubicTo(254.29f * scaleX, -3.5f * scaleY, 222.37f * scaleX, 0.5f * scaleY, 194.51f * scaleX, 15.03f * scaleY);
        path.cubicTo(166.64f * scaleX, 0.5f * scaleY, 134.71f * scaleX, -3.5f * scaleY, 104.62f * scaleX, 3.05f * scaleY);
        path.cubicTo(80.56f * scaleX, 8.29f * scaleY, 57.67f * scaleX, 20.26f * scaleY, 38.97f * scaleX, 38.96f * scaleY);
        path.lineTo(38.97f * scaleX, 38.96f * scaleY);
        path.cubicTo(21.8f * scaleX, 56.13f * scaleY, 10.3f * scaleX, 76.82f * scaleY, 4.48f * scaleX, 98.71f * scaleY);
        path.cubicTo(-3.98f * scaleX, 130.5f * scaleY, -0.46f * scaleX, 164.81f * scaleY, 15.02f * scaleX, 194.51f * scaleY);
        path.cubicTo(6.41f * scaleX, 211.04f * scaleY, 1.5f * scaleX, 228.99f * scaleY, 0.3f * scaleX, 247.15f * scaleY);
        path.cubicTo(-1.0f * scaleX, 266.73f * scaleY, 2.02f * scaleX, 286.54f * scaleY, 9.35f * scaleX, 305.04f * scaleY);
        path.cubicTo(15.84f * scaleX, 321.43f * scaleY, 25.71f * scaleX, 336.78f * scaleY, 38.97f * scaleX, 350.04f * scaleY);
        path.lineTo(38.97f * scaleX, 350.04f * scaleY);
        path.cubicTo(45.71f * scaleX, 356.78f * scaleY, 53.0f * scaleX, 362.65f * scaleY, 60.69f * scaleX, 367.64f * scaleY);
        path.cubicTo(88.52f * scaleX, 385.71f * scaleY, 121.62f * scaleX, 392.32f * scaleY, 153.3f * scaleX, 387.46f * scaleY);
        path.cubicTo(157.11f * scaleX, 386.88f * scaleY, 160.89f * scaleX, 386.13f * scaleY, 164.64f * scaleX, 385.21f * scaleY);
        path.cubicTo(174.91f * scaleX, 382.7f * scaleY, 184.95f * scaleX, 378.95f * scaleY, 194.5f * scaleX, 373.96f * scaleY);
        path.cubicTo(207.55f * scaleX, 380.76f * scaleY, 221.48f * scaleX, 385.28f * scaleY, 235.7f * scaleX, 387.46f * scaleY);
        path.cubicTo(264.24f * scaleX, 391.83f * scaleY, 293.94f * scaleX, 386.91f * scaleY, 319.89f * scaleX, 372.68f * scaleY);
        path.cubicTo(330.71f * scaleX, 366.75f * scaleY, 340.87f * scaleX, 359.2f * scaleY, 350.03f * scaleX, 350.04f * scaleY);
        path.lineTo(350.03f * scaleX, 350.04f * scaleY);
        path.cubicTo(363.29f * scaleX, 336.78f * scaleY, 373.16f * scaleX, 321.43f * scaleY, 379.65f * scaleX, 305.04f * scaleY);
        path.cubicTo(390.51f * scaleX, 277.62f * scaleY, 391.9f * scaleX, 247.33f * scaleY, 383.82f * scaleX, 219.18f * scaleY);
        path.cubicTo(381.39f * scaleX, 210.72f * scaleY, 378.11f * scaleX, 202.45f * scaleY, 373.97f * scaleX, 194.51f * scaleY);
        path.cubicTo(389.45f * scaleX, 164.81f * scaleY, 392.97f * scaleX, 130.5f * scaleY, 384.52f * scaleX, 98.71f * scaleY);
        path.close();

        // Apply the path as a clip for drawing
        canvas.clipPath(path);

        imagePaint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(sourceBitmap, 0, 0, imagePaint);

        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Clips the source bitmap to a rounded square spanning the whole 389-unit box. The straight
     * sides are 298.5 units and each corner is 45.25 units, so 298.5 + 2 × 45.25 = 389.
     */
    public static Bitmap drawRoundedRectShape(Bitmap sourceBitmap, int borderThickness, Context context) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();

        // Scale factors based on the bitmap dimensions
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // Draw the rounded rectangle shape
        path.rLineTo(PathHelper.moveToScaledYThenScale(scaleY, 0.0f, path, 45.25f * scaleX, 298.5f, scaleX), 0.0f);
        // 24.990887 is 45.25 × 0.5523, the usual cubic control distance for approximating a
        // quarter circle. Keep this ratio if the corner radius changes, or the corners stop
        // looking circular.
        path.rCubicTo(24.990887f * scaleX, 0.0f, 45.25f * scaleX, 20.259113f * scaleY, 45.25f * scaleX, 45.25f * scaleY);
        // All moves here are relative. Each side must cancel out its opposite one (+298.5 against
        // −298.5) so the path ends where it started.
        float cornerStartY = PathHelper.rLineToScaledYThenScale(298.5f, scaleY, path, 0.0f, scaleY, 24.990887f);
        path.rCubicTo(0.0f, cornerStartY, -20.259113f * scaleX, 45.25f * scaleY, -45.25f * scaleX, 45.25f * scaleY);
        float cornerStartX = PathHelper.rLineToScaledXThenScale(-298.5f, scaleX, path, 0.0f, -24.990887f, scaleX);
        path.rCubicTo(cornerStartX, 0.0f, -45.25f * scaleX, -20.259113f * scaleY, -45.25f * scaleX, -45.25f * scaleY);
        path.rCubicTo(0.0f, PathHelper.rLineToScaledYThenScale(-298.5f, scaleY, path, 0.0f, -24.990887f, scaleY), 20.259113f * scaleX, -45.25f * scaleY, 45.25f * scaleX, -45.25f * scaleY);
        path.close();

        canvas.clipPath(path);

        paint.setStyle(Paint.Style.FILL);
        // The filled path is the mask for the SRC_IN draw that follows. Remove it and the bitmap
        // would have no destination alpha to keep.
        canvas.drawPath(path, paint);


        // SRC_IN leaves the bitmap visible only where the filled path put alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        paint.setXfermode(null);

        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Clips the source bitmap to a wavy squiggle outline in the 389-unit box, using relative moves
     * throughout. The fill-then-SRC_IN masking is the same as in the cloud shape.
     */
    public static Bitmap drawSquiggleShape(Bitmap sourceBitmap, int borderThickness, Context context) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();

        // Scale factors
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // Draw the squiggle shape
        float firstControlDx = PathHelper.moveToScaledYThenScale(scaleY, 293.32f, path, 388.99f * scaleX, scaleX, -0.82f);
        // Every following segment is relative to the end of the previous one. Changing one offset
        // shifts the rest of the outline, so edits must keep the relative offsets summing to a
        // closed loop.
        path.rCubicTo(firstControlDx, 52.21f * scaleY, -43.47f * scaleX, 94.85f * scaleY, -95.68f * scaleX, 95.67f * scaleY);

        path.rCubicTo(-15.6f * scaleX, 0.25f * scaleY, -30.38f * scaleX, -3.19f * scaleY, -43.52f * scaleX, -9.49f * scaleY);
        float lineDx = PathHelper.rLineToScaledYThenScale(scaleY, -1.12f, path, -2.27f * scaleX, scaleX, -0.1f);
        path.rLineTo(lineDx, -0.05f * scaleY);

        path.rCubicTo(-16.01f * scaleX, -7.72f * scaleY, -33.96f * scaleX, -12.04f * scaleY, -52.92f * scaleX, -12.04f * scaleY);

        path.rCubicTo(0.0f * scaleX, 0.0f * scaleY, -36.73f * scaleX, 4.28f * scaleY, -52.68f * scaleX, 11.92f * scaleY);
        float controlDx = PathHelper.rLineToScaledYThenScale(scaleY, 0.12f, path, -0.24f * scaleX, scaleX, -2.36f);
        path.rCubicTo(PathHelper.rLineToScaledYThenScale(scaleY, 0.14f, path, PathHelper.rLineToScaledYThenScale(scaleY, 1.17f, path, controlDx, scaleX, -0.29f), scaleX, -13.07f), 6.21f * scaleY, -27.74f * scaleX, 9.59f * scaleY, -43.24f * scaleX, 9.35f * scaleY);
        path.rCubicTo(-52.22f * scaleX, -0.82f * scaleY, -94.87f * scaleX, -43.46f * scaleY, -95.68f * scaleX, -95.67f * scaleY);
        path.rCubicTo(-0.25f * scaleX, -15.58f * scaleY, 3.17f * scaleX, -30.35f * scaleY, 9.45f * scaleX, -43.47f * scaleY);

        path.rLineTo(PathHelper.rLineToScaledYThenScale(scaleY, -0.06f, path, 0.03f * scaleX, scaleX, 0.02f), -0.05f * scaleY);

        float bendDx = PathHelper.rLineToScaledYThenScale(scaleY, -0.1f, path, PathHelper.rLineToScaledYThenScale(scaleY, -2.22f, path, 1.11f * scaleX, scaleX, 0.04f), scaleX, 7.73f);
        path.rCubicTo(bendDx, -16.01f * scaleY, 12.04f * scaleX, -33.96f * scaleY, 12.04f * scaleX, -52.92f * scaleY);
        path.rCubicTo(0.0f * scaleX, 0.0f * scaleY, -4.28f * scaleX, -36.73f * scaleY, -11.91f * scaleX, -52.68f * scaleY);
        path.rLineTo(-0.13f * scaleX, -0.24f * scaleY);
        path.rCubicTo(PathHelper.rLineToScaledYThenScale(scaleY, -1.94f, path, -0.96f * scaleX, scaleX, -6.43f), -13.26f * scaleY, -9.94f * scaleX, -28.19f * scaleY, -9.69f * scaleX, -43.96f * scaleY);
        path.rCubicTo(0.24f * scaleX, -15.26f * scaleY, 4.05f * scaleX, -29.69f * scaleY, 10.62f * scaleX, -42.51f * scaleY);
        path.rCubicTo(5.24f * scaleX, -10.21f * scaleY, 12.22f * scaleX, -19.38f * scaleY, 20.56f * scaleX, -27.13f * scaleY);
        path.rCubicTo(17.03f * scaleX, -15.81f * scaleY, 39.68f * scaleX, -25.64f * scaleY, 64.49f * scaleX, -26.03f * scaleY);
        path.rCubicTo(15.35f * scaleX, -0.24f * scaleY, 29.9f * scaleX, 3.07f * scaleY, 42.88f * scaleX, 9.17f * scaleY);
        float riseDx = PathHelper.rLineToScaledYThenScale(scaleY, 0.06f, path, PathHelper.rLineToScaledYThenScale(scaleY, 1.68f, path, 3.4f * scaleX, scaleX, 0.11f), scaleX, 15.88f);
        path.rCubicTo(riseDx, 7.57f * scaleY, 33.65f * scaleX, 11.8f * scaleY, 52.42f * scaleX, 11.8f * scaleY);
        path.rCubicTo(0.0f * scaleX, 0.0f * scaleY, 36.61f * scaleX, -4.25f * scaleY, 52.51f * scaleX, -11.85f * scaleY);
        path.rLineTo(0.03f * scaleX, 0.0f * scaleY);
        path.rCubicTo(PathHelper.rLineToScaledYThenScale(scaleY, -1.63f, path, 3.3f * scaleX, scaleX, 13.01f), -5.14f * scaleY, 27.58f * scaleX, -8.47f * scaleY, 42.98f * scaleX, -8.23f * scaleY);
        path.rCubicTo(52.21f * scaleX, 0.81f * scaleY, 94.86f * scaleX, 43.46f * scaleY, 95.68f * scaleX, 95.67f * scaleY);
        path.rCubicTo(0.24f * scaleX, 15.35f * scaleY, -3.07f * scaleX, 29.9f * scaleY, -9.17f * scaleX, 42.88f * scaleY);
        path.rCubicTo(PathHelper.rLineToScaledYThenScale(scaleY, 0.11f, path, PathHelper.rLineToScaledYThenScale(scaleY, 3.37f, path, PathHelper.rLineToScaledYThenScale(scaleY, 0.03f, path, 0.0f * scaleX, scaleX, -1.68f), scaleX, -0.05f), scaleX, -7.58f), 15.88f * scaleY, -11.8f * scaleX, 33.65f * scaleY, -11.81f * scaleX, 52.42f * scaleY);
        path.rCubicTo(0.0f * scaleX, 18.8f * scaleY, 4.25f * scaleX, 36.61f * scaleY, 11.86f * scaleX, 52.51f * scaleY);
        path.rCubicTo(PathHelper.rLineToScaledYThenScale(scaleY, 0.17f, path, PathHelper.rLineToScaledYThenScale(scaleY, 3.3f, path, PathHelper.rLineToScaledYThenScale(scaleY, 0.02f, path, PathHelper.rLineToScaledYThenScale(scaleY, 0.01f, path, -0.01f * scaleX, scaleX, 0.01f), scaleX, 1.63f), scaleX, 0.09f), scaleX, 6.08f), 12.96f * scaleY, 9.38f * scaleX, 27.49f * scaleY, 9.14f * scaleX, 42.81f * scaleY);

        // close() joins the last relative end point back to the start. If the offsets do not sum
        // to zero, this draws a straight line across the gap.
        path.close();

        canvas.clipPath(path);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);


        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        paint.setXfermode(null);

        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Clips the source bitmap to an arch outline that starts at the top centre, 194.5 in the
     * 389-unit box.
     */
    public static Bitmap drawArchShape(Bitmap sourceBitmap, int borderThickness, Context context) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();

        // Scale factors based on the bitmap dimensions
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // Draw the scaled arch shape path
        path.moveTo(194.5f * scaleX, 0f * scaleY);
        path.rCubicTo(PathHelper.rLineToScaledXThenScale(scaleX, -115.5f, path, 0f * scaleY, scaleX, -28.39f), 0f * scaleY, -53.28f * scaleX, 14.98f * scaleY, -67.21f * scaleX, 37.46f * scaleY);
        path.rCubicTo(-7.47f * scaleX, 12.07f * scaleY, -11.79f * scaleX, 26.3f * scaleY, -11.79f * scaleX, 41.54f * scaleY);
        path.rCubicTo(0f * scaleX, PathHelper.rLineToScaledYThenScale(scaleY, 115.5f, path, 0f * scaleX, scaleY, 47.32f), 16.9f * scaleX, 90.69f * scaleY, 44.99f * scaleX, 124.41f * scaleY);
        path.rCubicTo(35.68f * scaleX, 42.83f * scaleY, 89.41f * scaleX, 70.09f * scaleY, 149.51f * scaleX, 70.09f * scaleY);
        // The zero-length relative lines do not change the shape. They only add a vertex at the
        // current point.
        path.rLineTo(0f * scaleX, 0f * scaleY);
        path.rCubicTo(45.4f * scaleX, 0f * scaleY, 87.17f * scaleX, -15.56f * scaleY, 120.27f * scaleX, -41.63f * scaleY);
        path.rCubicTo(45.21f * scaleX, -35.62f * scaleY, 74.23f * scaleX, -90.85f * scaleY, 74.23f * scaleX, -152.87f * scaleY);
        path.rLineTo(0f * scaleX, 0f * scaleY);
        path.rCubicTo(0f * scaleX, -53.71f * scaleY, -21.77f * scaleX, -102.34f * scaleY, -56.97f * scaleX, -137.53f * scaleY);
        path.rCubicTo(-35.2f * scaleX, -35.2f * scaleY, -83.82f * scaleX, -56.97f * scaleY, -137.53f * scaleX, -56.97f * scaleY);

        path.close();

        // Apply the path as a clip for drawing
        canvas.clipPath(path);

        paint.setStyle(Paint.Style.FILL);
        // The bitmap is drawn through the clip only. This paint never had a transfer mode set, so
        // the reset on the next line has no effect.
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        paint.setXfermode(null);

        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Clips the source bitmap to a shape made of four 95.32-unit diagonal edges joined by rounded
     * tips, in the 389-unit box.
     */
    public static Bitmap drawSpikeShape(Bitmap sourceBitmap, int borderThickness, Context context) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();

        // Scale factors based on the bitmap dimensions
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // Scaled drawing path
        float stepDx = PathHelper.moveToScaledYThenScale(scaleY, 124.37f, path, 359.95f * scaleX, scaleX, -95.32f);

        path.rLineTo(stepDx, -95.32f * scaleY);
        path.rCubicTo(-10.23f * scaleX, -10.23f * scaleY, -22.13f * scaleX, -17.75f * scaleY, -34.83f * scaleX, -22.58f * scaleY);
        path.rCubicTo(-35.39f * scaleX, -13.45f * scaleY, -76.93f * scaleX, -5.93f * scaleY, -105.43f * scaleX, 22.58f * scaleY);
        path.rLineTo(stepDx, 95.32f * scaleY);
        path.rCubicTo(-29.82f * scaleX, 29.82f * scaleY, -36.68f * scaleX, 73.91f * scaleY, -20.58f * scaleX, 110.29f * scaleY);
        path.rCubicTo(4.81f * scaleX, 10.87f * scaleY, 11.67f * scaleX, 21.06f * scaleY, 20.58f * scaleX, 29.97f * scaleY);
        // The straight edges move the same amount on both axes (95.32, 95.32), so they are drawn
        // at 45 degrees in the design box. On a non-square bitmap the two scale factors differ and
        // that angle changes.
        path.rLineTo(95.32f * scaleX, 95.32f * scaleY);
        path.rCubicTo(30.54f * scaleX, 30.54f * scaleY, 76.04f * scaleX, 37.0f * scaleY, 112.91f * scaleX, 19.38f * scaleY);
        path.rCubicTo(9.89f * scaleX, -4.73f * scaleY, 19.16f * scaleX, -11.19f * scaleY, 27.35f * scaleX, -19.38f * scaleY);

        path.rLineTo(95.32f * scaleX, -95.32f * scaleY);
        path.rCubicTo(26.9f * scaleX, -26.9f * scaleY, 35.12f * scaleX, -65.4f * scaleY, 24.65f * scaleX, -99.39f * scaleY);
        path.rCubicTo(-4.6f * scaleX, -14.95f * scaleY, -12.82f * scaleX, -29.03f * scaleY, -24.65f * scaleX, -40.87f * scaleY);
        path.close();

        // Apply the path as a clip for drawing
        canvas.clipPath(path);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        paint.setXfermode(null);

        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Clips the source bitmap to a rounded hexagonal shield, using absolute coordinates in the
     * 389-unit box.
     */
    public static Bitmap drawShieldShape(Bitmap sourceBitmap, int borderThickness, Context context) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();

        // Scale factors based on the bitmap dimensions
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // Build the shape path
        path.moveTo(333.99f * scaleX, 68.3f * scaleY);
        path.lineTo(234.05f * scaleX, 10.6f * scaleY);
        path.cubicTo(221.81f * scaleX, 3.53f * scaleY, 208.16f * scaleX, 0f * scaleY, 194.5f * scaleX, 0f * scaleY);
        path.cubicTo(180.84f * scaleX, 0f * scaleY, 167.19f * scaleX, 3.53f * scaleY, 154.95f * scaleX, 10.6f * scaleY);
        path.lineTo(55.01f * scaleX, 68.3f * scaleY);
        path.cubicTo(39.68f * scaleX, 77.15f * scaleY, 28.03f * scaleX, 90.71f * scaleY, 21.47f * scaleX, 106.55f * scaleY);
        path.cubicTo(17.56f * scaleX, 115.99f * scaleY, 15.46f * scaleX, 126.25f * scaleY, 15.46f * scaleX, 136.8f * scaleY);
        // The left and right sides run straight between y 136.8 and 252.2, leaving equal margins
        // of 136.8 and 136.8 from the top and bottom of the 389 box.
        path.lineTo(15.46f * scaleX, 252.2f * scaleY);
        path.cubicTo(15.46f * scaleX, 264.78f * scaleY, 18.45f * scaleX, 276.94f * scaleY, 23.92f * scaleX, 287.8f * scaleY);
        path.cubicTo(30.74f * scaleX, 301.34f * scaleY, 41.43f * scaleX, 312.86f * scaleY, 55.01f * scaleX, 320.7f * scaleY);
        path.lineTo(154.95f * scaleX, 378.4f * scaleY);
        path.cubicTo(169.23f * scaleX, 386.65f * scaleY, 185.45f * scaleX, 390.08f * scaleY, 201.35f * scaleX, 388.7f * scaleY);
        path.cubicTo(212.69f * scaleX, 387.72f * scaleY, 223.86f * scaleX, 384.28f * scaleY, 234.05f * scaleX, 378.4f * scaleY);
        path.lineTo(333.99f * scaleX, 320.7f * scaleY);
        path.cubicTo(346.23f * scaleX, 313.63f * scaleY, 356.11f * scaleX, 303.57f * scaleY, 362.94f * scaleX, 291.75f * scaleY);
        path.cubicTo(369.77f * scaleX, 279.92f * scaleY, 373.54f * scaleX, 266.33f * scaleY, 373.54f * scaleX, 252.2f * scaleY);
        path.lineTo(373.54f * scaleX, 136.8f * scaleY);
        path.cubicTo(373.54f * scaleX, 125.13f * scaleY, 370.97f * scaleX, 113.83f * scaleY, 366.23f * scaleX, 103.59f * scaleY);
        path.cubicTo(359.49f * scaleX, 89.02f * scaleY, 348.36f * scaleX, 76.6f * scaleY, 333.99f * scaleX, 68.3f * scaleY);

        path.close();

        canvas.clipPath(path);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);

        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Builds a badge outline in the 389-unit box. The clip is set up through the helper that
     * receives both the canvas and the path. The image and the optional border are drawn after
     * that call.
     */
    public static Bitmap drawBadgeShape(Bitmap sourceBitmap, int borderThickness, Context context) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();

        // Scale factors based on the bitmap dimensions
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // Build the shape path
        path.moveTo(366.56f * scaleX, 224.54f * scaleY);
        path.cubicTo(362.33f * scaleX, 214.97f * scaleY, 360.22f * scaleX, 204.74f * scaleY, 360.22f * scaleX, 194.5f * scaleY);
        path.cubicTo(360.22f * scaleX, 184.26f * scaleY, 362.33f * scaleX, 174.03f * scaleY, 366.56f * scaleX, 164.46f * scaleY);
        path.lineTo(366.56f * scaleX, 164.46f * scaleY);
        path.cubicTo(372.81f * scaleX, 150.31f * scaleY, 374.27f * scaleX, 135.55f * scaleY, 371.85f * scaleX, 121.74f * scaleY);
        path.cubicTo(366.39f * scaleX, 90.6f * scaleY, 341.2f * scaleX, 64.26f * scaleY, 306.54f * scaleX, 60.51f * scaleY);
        path.lineTo(306.54f * scaleX, 60.51f * scaleY);
        path.cubicTo(296.14f * scaleX, 59.39f * scaleY, 286.22f * scaleX, 56.1f * scaleY, 277.36f * scaleX, 50.98f * scaleY);
        path.cubicTo(268.5f * scaleX, 45.86f * scaleY, 260.69f * scaleX, 38.91f * scaleY, 254.51f * scaleX, 30.47f * scaleY);
        path.lineTo(254.51f * scaleX, 30.47f * scaleY);
        path.cubicTo(247.69f * scaleX, 21.13f * scaleY, 239.23f * scaleX, 13.94f * scaleY, 229.88f * scaleX, 8.9f * scaleY);
        path.cubicTo(198.57f * scaleX, -8.01f * scaleY, 157.35f * scaleX, -0.82f * scaleY, 134.47f * scaleX, 30.47f * scaleY);
        path.lineTo(134.47f * scaleX, 30.47f * scaleY);
        path.cubicTo(128.79f * scaleX, 38.24f * scaleY, 121.73f * scaleX, 44.74f * scaleY, 113.73f * scaleX, 49.71f * scaleY);
        path.cubicTo(104.34f * scaleX, 55.55f * scaleY, 93.67f * scaleX, 59.29f * scaleY, 82.44f * scaleX, 60.5f * scaleY);
        path.lineTo(82.44f * scaleX, 60.5f * scaleY);
        path.cubicTo(73.63f * scaleX, 61.45f * scaleY, 65.44f * scaleX, 63.86f * scaleY, 58.02f * scaleX, 67.44f * scaleY);
        path.cubicTo(23.32f * scaleX, 84.2f * scaleY, 5.68f * scaleX, 126.53f * scaleY, 22.44f * scaleX, 164.46f * scaleY);
        path.lineTo(22.44f * scaleX, 164.46f * scaleY);
        path.cubicTo(30.89f * scaleX, 183.59f * scaleY, 30.89f * scaleX, 205.4f * scaleY, 22.44f * scaleX, 224.54f * scaleY);
        path.lineTo(22.44f * scaleX, 224.54f * scaleY);
        path.cubicTo(8.03f * scaleX, 257.16f * scaleY, 19.06f * scaleX, 293.03f * scaleY, 44.5f * scaleX, 313.09f * scaleY);
        path.cubicTo(54.97f * scaleX, 321.34f * scaleY, 67.87f * scaleX, 326.92f * scaleY, 82.45f * scaleX, 328.49f * scaleY);
        path.lineTo(82.45f * scaleX, 328.49f * scaleY);
        path.cubicTo(103.25f * scaleX, 330.74f * scaleY, 122.13f * scaleX, 341.64f * scaleY, 134.48f * scaleX, 358.53f * scaleY);
        path.lineTo(134.48f * scaleX, 358.53f * scaleY);
        path.cubicTo(154.78f * scaleX, 386.3f * scaleY, 189.54f * scaleX, 395.09f * scaleY, 218.99f * scaleX, 384.89f * scaleY);
        path.cubicTo(232.62f * scaleX, 380.17f * scaleY, 245.12f * scaleX, 371.38f * scaleY, 254.51f * scaleX, 358.53f * scaleY);
        path.lineTo(254.51f * scaleX, 358.53f * scaleY);
        path.cubicTo(266.85f * scaleX, 341.64f * scaleY, 285.74f * scaleX, 330.74f * scaleY, 306.54f * scaleX, 328.49f * scaleY);
        path.lineTo(306.54f * scaleX, 328.49f * scaleY);
        path.cubicTo(320.51f * scaleX, 326.98f * scaleY, 332.95f * scaleX, 321.8f * scaleY, 343.17f * scaleX, 314.11f * scaleY);
        path.cubicTo(369.55f * scaleX, 294.26f * scaleY, 381.21f * scaleX, 257.72f * scaleY, 366.56f * scaleX, 224.54f * scaleY);

        // This call must stay before drawBitmap. The shaping of the image depends on it running
        // first.
        PathHelper.closePathAndClip(path, 366.56f * scaleX, 224.54f * scaleY, canvas, path);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);

        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Clips the source bitmap to a scalloped circle in the 389-unit box, with transparent pixels
     * outside the outline and an optional border.
     */
    public static Bitmap drawScallopShape(Bitmap sourceBitmap, int borderThickness, Context context) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();

        // Scale factors
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // Start drawing the scallop shape path
        path.cubicTo(PathHelper.moveAndLineToScaledYThenScale(scaleY, 150.05f, path, 369.18f * scaleX, 369.18f * scaleX, scaleX, 363.83f), 145.25f * scaleY, 359.46f * scaleX, 139.58f * scaleY, 356.2f * scaleX, 133.37f * scaleY);
        path.cubicTo(351.26f * scaleX, 123.96f * scaleY, 348.86f * scaleX, 113.28f * scaleY, 349.44f * scaleX, 102.41f * scaleY);
        path.lineTo(349.44f * scaleX, 102.41f * scaleY);
        path.cubicTo(350.7f * scaleX, 78.88f * scaleY, 338.24f * scaleX, 58.08f * scaleY, 319.36f * scaleX, 47.29f * scaleY);
        path.cubicTo(309.77f * scaleX, 41.81f * scaleY, 298.53f * scaleX, 38.92f * scaleY, 286.59f * scaleX, 39.56f * scaleY);
        path.lineTo(286.59f * scaleX, 39.56f * scaleY);
        path.cubicTo(277.77f * scaleX, 40.03f * scaleY, 269.09f * scaleX, 38.55f * scaleY, 261.1f * scaleX, 35.33f * scaleY);
        path.cubicTo(252.73f * scaleX, 31.96f * scaleY, 245.13f * scaleX, 26.7f * scaleY, 238.95f * scaleX, 19.82f * scaleY);
        path.lineTo(238.95f * scaleX, 19.82f * scaleY);
        path.cubicTo(235.43f * scaleX, 15.9f * scaleY, 231.53f * scaleX, 12.57f * scaleY, 227.35f * scaleX, 9.81f * scaleY);
        path.cubicTo(207.84f * scaleX, -3.06f * scaleY, 182.37f * scaleX, -3.27f * scaleY, 162.66f * scaleX, 9.17f * scaleY);
        path.cubicTo(158.11f * scaleX, 12.04f * scaleY, 153.86f * scaleX, 15.59f * scaleY, 150.07f * scaleX, 19.82f * scaleY);
        path.lineTo(150.07f * scaleX, 19.82f * scaleY);
        path.cubicTo(145.55f * scaleX, 24.86f * scaleY, 140.26f * scaleX, 29.03f * scaleY, 134.46f * scaleX, 32.22f * scaleY);
        path.cubicTo(124.79f * scaleX, 37.55f * scaleY, 113.71f * scaleX, 40.16f * scaleY, 102.42f * scaleX, 39.56f * scaleY);
        path.lineTo(102.42f * scaleX, 39.56f * scaleY);
        path.cubicTo(92.6f * scaleX, 39.03f * scaleY, 83.26f * scaleX, 40.9f * scaleY, 74.92f * scaleX, 44.62f * scaleY);
        path.cubicTo(67.43f * scaleX, 47.96f * scaleY, 60.75f * scaleX, 52.81f * scaleY, 55.26f * scaleX, 58.77f * scaleY);
        path.cubicTo(44.79f * scaleX, 70.15f * scaleY, 38.67f * scaleX, 85.58f * scaleY, 39.58f * scaleX, 102.42f * scaleY);
        path.cubicTo(39.94f * scaleX, 109.21f * scaleY, 39.15f * scaleX, 115.92f * scaleY, 37.29f * scaleX, 122.3f * scaleY);
        path.cubicTo(34.21f * scaleX, 132.88f * scaleY, 28.23f * scaleX, 142.53f * scaleY, 19.84f * scaleX, 150.07f * scaleY);
        path.lineTo(19.84f * scaleX, 150.07f * scaleY);
        path.cubicTo(14.13f * scaleX, 155.2f * scaleY, 9.66f * scaleX, 161.15f * scaleY, 6.42f * scaleX, 167.56f * scaleY);
        path.cubicTo(-2.13f * scaleX, 184.48f * scaleY, -2.11f * scaleX, 204.65f * scaleY, 6.47f * scaleX, 221.55f * scaleY);
        path.cubicTo(9.71f * scaleX, 227.93f * scaleY, 14.17f * scaleX, 233.85f * scaleY, 19.85f * scaleX, 238.95f * scaleY);
        path.lineTo(19.85f * scaleX, 238.95f * scaleY);
        path.cubicTo(26.26f * scaleX, 244.71f * scaleY, 31.27f * scaleX, 251.71f * scaleY, 34.65f * scaleX, 259.41f * scaleY);
        path.cubicTo(38.35f * scaleX, 267.86f * scaleY, 40.1f * scaleX, 277.16f * scaleY, 39.59f * scaleX, 286.6f * scaleY);
        path.lineTo(39.59f * scaleX, 286.6f * scaleY);
        path.cubicTo(38.33f * scaleX, 310.15f * scaleY, 50.82f * scaleX, 330.98f * scaleY, 69.74f * scaleX, 341.76f * scaleY);
        path.cubicTo(79.31f * scaleX, 347.21f * scaleY, 90.53f * scaleX, 350.09f * scaleY, 102.45f * scaleX, 349.45f * scaleY);
        path.lineTo(102.45f * scaleX, 349.45f * scaleY);
        path.cubicTo(111.48f * scaleX, 348.96f * scaleY, 120.37f * scaleX, 350.54f * scaleY, 128.51f * scaleX, 353.91f * scaleY);
        path.cubicTo(136.66f * scaleX, 357.28f * scaleY, 144.06f * scaleX, 362.46f * scaleY, 150.09f * scaleX, 369.18f * scaleY);
        path.lineTo(150.09f * scaleX, 369.18f * scaleY);
        path.cubicTo(167.61f * scaleX, 388.69f * scaleY, 194.76f * scaleX, 393.79f * scaleY, 217.32f * scaleX, 384.5f * scaleY);
        path.cubicTo(225.33f * scaleX, 381.20f * scaleY, 232.76f * scaleX, 376.09f * scaleY, 238.98f * scaleX, 369.17f * scaleY);
        path.lineTo(238.98f * scaleX, 369.17f * scaleY);
        path.cubicTo(244.76f * scaleX, 362.74f * scaleY, 251.78f * scaleX, 357.72f * scaleY, 259.51f * scaleX, 354.34f * scaleY);
        path.cubicTo(267.94f * scaleX, 350.66f * scaleY, 277.21f * scaleX, 348.92f * scaleY, 286.63f * scaleX, 349.43f * scaleY);
        path.lineTo(286.63f * scaleX, 349.43f * scaleY);
        path.cubicTo(303.21f * scaleX, 350.32f * scaleY, 318.44f * scaleX, 344.39f * scaleY, 329.76f * scaleX, 334.21f * scaleY);
        path.cubicTo(342.66f * scaleX, 322.60f * scaleY, 350.49f * scaleX, 305.47f * scaleY, 349.48f * scaleX, 286.57f * scaleY);
        path.lineTo(349.48f * scaleX, 286.57f * scaleY);
        path.cubicTo(348.99f * scaleX, 277.54f * scaleY, 350.57f * scaleX, 268.65f * scaleY, 353.94f * scaleX, 260.51f * scaleY);
        path.cubicTo(357.31f * scaleX, 252.36f * scaleY, 362.49f * scaleX, 244.96f * scaleY, 369.21f * scaleX, 238.93f * scaleY);
        path.lineTo(369.21f * scaleX, 238.93f * scaleY);
        path.cubicTo(387.53f * scaleX, 222.48f * scaleY, 393.15f * scaleX, 197.53f * scaleY, 386.07f * scaleX, 175.86f * scaleY);
        path.cubicTo(382.94f * scaleX, 166.27f * scaleY, 377.31f * scaleX, 157.32f * scaleY, 369.21f * scaleX, 150.04f * scaleY);

        path.close();

        // Clip the shape path before drawing the sourceBitmap
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);

        // Draw the border if necessary
        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Returns the images configured for one widget. A JSON list stored under the per-widget list
     * key takes priority. If that is absent, a single stored path is used. With neither, the
     * result is an empty list, never null.
     */
    public static List<String> loadImageList(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        // Keys are per widget, so each widget instance keeps its own image set in the
        // "WidgetPrefsc" file.
        String imageListJson = PrefsAccess.getStringForWidget("imagesc_list_", appWidgetId, prefs, null);

        if (imageListJson != null) {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<String>>(){}.getType();
            // Gson returns null for the JSON literal null, which is mapped to an empty list below.
            // Malformed JSON makes Gson throw JsonSyntaxException, and that propagates to the
            // caller.
            List<String> imagePaths = gson.fromJson(imageListJson, listType);
            return imagePaths != null ? imagePaths : new ArrayList<>();
        }

        String singleImagePath = PrefsAccess.getStringForWidget("imagec_", appWidgetId, prefs, null);
        if (singleImagePath != null) {
            return WidgetPrefs.parseImageList(singleImagePath);
        }

        return new ArrayList<>();
    }

    /**
     * Moves the widget's stored image index forward. Nothing is written when there are zero or one
     * images, because there is nothing to rotate.
     */
    public static void advanceImageIndex(Context context, int appWidgetId) {
        List<String> imagePaths = loadImageList(context, appWidgetId);

        if (imagePaths.size() <= 1) {
            return; // Sirf ek ya koi image nahi, to advance karne ki zarurat nahi
        }

        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        int nextIndex = PrefsAccess.getIntForWidgetPlus(
                "current_image_index_", appWidgetId, prefs, 0, 1) % imagePaths.size();
        PaintFactory.putInt("current_image_index_", appWidgetId, prefs.edit(), nextIndex);
    }

    /**
     * Arms the next rotation alarm for one widget. It is skipped when the widget has zero or one
     * images, so single-image widgets never wake the device.
     */
    public static void scheduleImageUpdates(Context context, int appWidgetId) {
        List<String> imagePaths = loadImageList(context, appWidgetId);

        if (imagePaths.size() <= 1) {
            // Agar sirf ek image hai toh automatic alarm set karne ki zarurat nahi
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        long intervalSeconds = PathHelper.getIntForWidgetTimes(
                "intervalc_", appWidgetId, prefs, 30, 60);
        // Seconds are converted with a long multiplier so large intervals cannot overflow int. For
        // example, 30 s becomes 30000 ms.
        long intervalMillis = intervalSeconds * 1000L;

        Intent updateIntent = PrefsAccess.newActionIntentWithIntExtra(context, PhotoCustom23.class, "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE", "appWidgetId", appWidgetId);
        // The request code is the widget id, so each widget keeps its own PendingIntent and alarm.
        // FLAG_UPDATE_CURRENT refreshes the extras on an existing one. FLAG_IMMUTABLE is required
        // for PendingIntents on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                appWidgetId,
                updateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // getSystemService may return null. In that case no alarm is set and rotation stops until
        // the next scheduling call.
        if (alarmManager != null) {
            PathHelper.scheduleExactAlarm(intervalMillis, alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, pendingIntent);
        }
    }

    /**
     * Rebuilds the RemoteViews for one widget and starts image rendering on a background thread.
     * Bitmap decoding and clipping then stay off the thread delivering the broadcast. The views
     * are pushed to the widget by the render task, not here.
     */
    public final void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Intent appIntent = PrefsAccess.newIntentWithIntExtra(context, PhotoActivityCircle23.class, "appWidgetId", appWidgetId);
        PendingIntent pendingAppIntent = PendingIntent.getActivity(context, appWidgetId, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        RemoteViews views;
        // Without the unlock flag the widget shows a fixed layout whose tap opens the store
        // listing, instead of the photo.
        boolean isPremium = sharedPref.getBoolean("PhotoCustom23", false);
        if (!isPremium) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketDetailsUri(context, new StringBuilder("market://details?id="), intent);
            // This store PendingIntent uses request code 0 for every widget. All unlicensed
            // widgets therefore share one intent with identical content.
            views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            boolean materialYou = sharedPref.getBoolean("material_you", false);
            views = materialYou ? new RemoteViews(context.getPackageName(), R.layout.photo_circle_you) : new RemoteViews(context.getPackageName(), R.layout.photo_circle);
        }

        // A tap on the image opens the configuration activity for this widget id. The per-widget
        // request code keeps the extras of different widgets apart.
        views.setOnClickPendingIntent(R.id.widgetImage, pendingAppIntent);

        // Get the minimum height threshold from SharedPreferences
        int minHeightThreshold = sharedPref.getInt("widget_min_height_threshold", 145);

        // 150 dp is used when no options bundle is given. Since 150 ≥ 145 (the default threshold),
        // that case gives a final size of 150.
        int width = 150; // default
        int height = 150; // default

        if (newOptions != null) {
            width = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 150);
            height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 150);

            // ADAPTIVE LOGIC BASED ON USER-DEFINED THRESHOLD
            int dimensionToUse;

            // Short widget: width wins but is capped. For example, width 250, height 110 and
            // threshold 145 gives min(250, 200) = 200 dp. A tall widget uses the smaller side: 180
            // × 300 gives 180 dp.
            if (height < minHeightThreshold) {
                // Scenario 2: Height chota hai - width use karo BUT limit it to max_width_for_scaling
                int maxWidth = sharedPref.getInt("widget_max_width_for_scaling", 200); // Default 200dp
                dimensionToUse = Math.min(width, maxWidth); // Apply limit
            } else {
                // Scenario 1: Height adequate hai - smaller dimension use karo
                dimensionToUse = Math.min(width, height);
            }

            // Apply sizing to specific views instead of root layout
            views.setViewLayoutHeight(R.id.photo_circle, dimensionToUse, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.photo_circle, dimensionToUse, TypedValue.COMPLEX_UNIT_DIP);

            // Handle the image view specifically
            if (views.getLayoutId() == R.layout.photo_circle || views.getLayoutId() == R.layout.photo_circle_you) {
                views.setViewLayoutHeight(R.id.widgetImage, dimensionToUse, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widgetImage, dimensionToUse, TypedValue.COMPLEX_UNIT_DIP);
            }
        }

        List<String> imagePaths = loadImageList(context, appWidgetId);

        String imagePath = null;
        if (!imagePaths.isEmpty()) {
            SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
            int currentIndex = WidgetPrefs.getInt("current_image_index_", appWidgetId, prefs, 0);
            // The list can shrink after the index was saved. An out-of-range index is reset to 0
            // and stored so the next advance starts from the beginning.
            if (currentIndex >= imagePaths.size()) {
                currentIndex = 0;
                PaintFactory.putInt("current_image_index_", appWidgetId, prefs.edit(), currentIndex);
            }
            imagePath = imagePaths.get(currentIndex);
        }

        SharedPreferences sharePref = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        int border = WidgetPrefs.getInt("borderc_", appWidgetId, sharePref, 12);
        SharedPreferences backgroundPrefs = context.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE);
        // The background key combines the class name with the widget id. 22 is the value used when
        // nothing is stored.
        int backgroundColor = backgroundPrefs.getInt(WidgetPrefs.buildClassKey(PhotoCustom23.class, new StringBuilder(), "_background_", appWidgetId), 22);

        String stickerPaths = PrefsAccess.getStringForWidget("name_text_", appWidgetId, sharePref, "");

        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);

        float verticalBias;
        // getFloat throws ClassCastException when the stored value is an int. Older int settings
        // are mapped to a vertical bias: 1 becomes −0.42 (above centre), 3 becomes 0.42 (below
        // centre), and anything else becomes 0 (centred).
        try {
            verticalBias = prefs.getFloat("name_position_" + appWidgetId, 0.0f);
        } catch (ClassCastException e) {
            int legacyValue = WidgetPrefs.getInt("name_position_", appWidgetId, prefs, 0);
            switch (legacyValue) {
                case 1:
                    verticalBias = -0.42f;
                    break;
                case 3:
                    verticalBias = 0.42f;
                    break;
                case 0:
                case 2:
                default:
                    verticalBias = 0.0f;
                    break;
            }
        }

        float currentTextSizeRatio = WidgetPrefs.getFloat("text_size_", appWidgetId, sharePref, 0.25f);

        // YAHAN PE FINAL DIMENSION CALCULATE KAREIN - SAME LOGIC
        int finalSize;
        // This repeats the sizing rule above and must stay identical to it, or the rendered bitmap
        // will not match the view size. When newOptions is null, width and height stay at 150.
        if (height < minHeightThreshold) {
            // Scenario 2: Height chota hai - width use karo BUT limit it
            int maxWidth = sharedPref.getInt("widget_max_width_for_scaling", 200); // Default 200dp
            finalSize = Math.min(width, maxWidth); // Apply limit
        } else {
            // Scenario 1: Height adequate hai - smaller dimension use karo
            finalSize = Math.min(width, height);
        }

        // The views object is handed to the render thread. It should not be changed here after
        // start().
        new Thread(new ImageRenderTask(
                this,
                context,
                appWidgetId,
                imagePath,
                backgroundColor,
                border,
                views,
                stickerPaths,
                finalSize, // Calculated final size pass karo
                currentTextSizeRatio,
                verticalBias,
                appWidgetManager,
                16
        )).start();
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        refreshWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] allWidgetIds = WidgetUtils.getPlacedWidgetIds(appWidgetManager, context, PhotoCustom23.class);

        for (int appWidgetId : appWidgetIds) {
            Intent updateIntent = WidgetUtils.newComponentActionIntent(context, PhotoCustom23.class, "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
        if (allWidgetIds.length == 0) {
            Log.d("PhotoCircle", "Cancelled all periodic updates - no widgets remaining");
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (unlockReceiver != null) {
            try {
                Context appContext = context.getApplicationContext();
                appContext.unregisterReceiver(unlockReceiver);
                unlockReceiver = null;
            } catch (Exception e) {
                Log.e("PhotoCircle", "Error unregistering unlock receiver", e);
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super runs first so the standard widget broadcasts still reach onUpdate, onDeleted and
        // the other callbacks.
        super.onReceive(context, intent);

        // Rotation alarm: the index is advanced before the refresh so the new image is rendered,
        // then the next alarm is armed. An intent without a valid id is ignored.
        if ("com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE".equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // Pehle image index advance karein
                advanceImageIndex(context, appWidgetId);

                // Phir widget refresh karein
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                refreshWidget(context, appWidgetManager, appWidgetId, options);

                // Next alarm schedule karein
                scheduleImageUpdates(context, appWidgetId);
                return;
            }
        } else if ("com.renroza.nothing.widgetspro.ACTION_SCREEN_UNLOCK".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getPlacedWidgetIds(appWidgetManager, context, PhotoCustom23.class);
            for (int appWidgetId : appWidgetIds) {
                SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
                if (WidgetPrefs.getBoolean("change_on_unlock_", appWidgetId, prefs, false)) {
                    advanceImageIndex(context, appWidgetId);
                    Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    refreshWidget(context, appWidgetManager, appWidgetId, options);
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, PhotoCustom23.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            refreshWidget(context, appWidgetManager, appWidgetId, options);

            // Ensure updates are scheduled
            scheduleImageUpdates(context, appWidgetId);
            SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
            if (WidgetPrefs.getBoolean("change_on_unlock_", appWidgetId, prefs, false)) {
                // The static field keeps a single registration per process. It is lost when the
                // process dies, and the next onUpdate registers the receiver again.
                if (unlockReceiver == null) {
                    unlockReceiver = new UnlockReceiver(12);
                    IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                    // Registering on the application context keeps the receiver alive beyond this
                    // short broadcast call.
                    context.getApplicationContext().registerReceiver(unlockReceiver, filter);
                }
            }
        }
    }
}
