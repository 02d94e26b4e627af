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
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle17;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.componants.personalization.ImageRenderTask;
import com.renroza.nothing.widgetspro.componants.personalization.PathHelper;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import graphics.PaintFactory;
import prefs.PrefsAccess;
import widgetids.WidgetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Home-screen provider for a photo widget that crops the chosen image to a shape, rotates through
 * several images on a timer or on unlock, and sizes itself from the launcher's reported bounds.
 */
public class PhotoCustom17 extends AppWidgetProvider {

    /**
     * One receiver is shared by every instance of this widget in the process. onUpdate registers
     * it at most once, while the field is null, and onDisabled clears it again.
     */
    public static UnlockReceiver unlockReceiver;


    /**
     * Crops the bitmap to a scalloped outline and returns a new ARGB_8888 bitmap of the same size.
     * The input bitmap is only read. A positive strokeWidth adds a border along the outline.
     */
    public static Bitmap applyScallopMask(Bitmap bitmap, int strokeWidth, Context context) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();
        // Every shape in this class is drawn in a 389 x 389 design space and scaled to the bitmap.
        // For a 194 px wide bitmap, pathScX is about 0.4987, so design x 193.4 lands near pixel
        // 96.4. Width and height scale separately, so a non-square bitmap stretches the shape
        // rather than letterboxing it.
        float pathScX = w / 389f, pathScY = h / 389f;
        path.rCubicTo(
                PathHelper.moveToScaled(pathScY, 0.0f, path, 193.4f * pathScX, pathScX, -56.53f), 0.31f * pathScY,
                -107.34f * pathScX, 24.74f * pathScY,
                -142.68f * pathScX, 63.51f * pathScY);
        path.rCubicTo(
                -31.28f * pathScX, 34.32f * pathScY,
                -50.44f * pathScX, 79.87f * pathScY,
                -50.72f * pathScX, 129.89f * pathScY);
        path.rCubicTo(
                -0.22f * pathScX, 38.83f * pathScY,
                11.34f * pathScX, 75.28f * pathScY,
                31.26f * pathScX, 105.95f * pathScY);
        path.rCubicTo(
                16.6f * pathScX, 25.56f * pathScY,
                39.01f * pathScX, 47.1f * pathScY,
                65.26f * pathScX, 62.65f * pathScY);
        path.rCubicTo(
                29.18f * pathScX, 17.29f * pathScY,
                63.11f * pathScX, 27.19f * pathScY,
                99.08f * pathScX, 26.99f * pathScY);
        path.rCubicTo(
                43.92f * pathScX, -0.24f * pathScY,
                84.39f * pathScX, -15.04f * pathScY,
                116.83f * pathScX, -39.81f * pathScY);
        path.rCubicTo(
                46.27f * pathScX, -35.33f * pathScY,
                76.22f * pathScX, -90.95f * pathScY,
                76.57f * pathScX, -153.58f * pathScY);
        path.rCubicTo(
                0.17f * pathScX, -31.05f * pathScY,
                -7.18f * pathScX, -60.58f * pathScY,
                -20.32f * pathScX, -86.84f * pathScY);
        path.rCubicTo(
                -19.17f * pathScX, -38.32f * pathScY,
                -50.64f * pathScX, -69.7f * pathScY,
                -89.04f * pathScX, -88.74f * pathScY);
        path.rCubicTo(
                -26.11f * pathScX, -13.95f * pathScY,
                -55.42f * pathScX, -21.19f * pathScY,
                -86.24f * pathScX, -21.02f * pathScY);
        path.close();

        // Clipping first keeps every later draw, the stroke included, inside the outline.
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        // The filled path supplies the alpha that SRC_IN keeps in the next draw. The image only
        // shows where this fill left coverage, so its edge follows the fill's antialiasing and not
        // just the hard clip.
        canvas.drawPath(path, paint);
        // Apply source image clipped by mask
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
        // Cleared so the paint does not keep SRC_IN for any later draw.
        paint.setXfermode(null);
        // A strokeWidth of zero or less draws no border. Because the clip is still active, only
        // the half of the stroke that lies inside the outline stays visible.
        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            // The stroke is drawn after the image so the border sits on top of the photo edge.
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return output;
    }

    /**
     * Crops the bitmap to a many-lobed flower outline. Same contract as the other masks: a new
     * bitmap of equal size, and a border only when strokeWidth is positive.
     */
    public static Bitmap applyRoundedFlowerMask(Bitmap bitmap, int strokeWidth, Context context) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();
        float pathScX = w / 389f, pathScY = h / 389f;
        // startY is reused as the Y of the leftmost and rightmost joints further down, which keeps
        // those joints level with the starting point.
        float startY = PathHelper.moveToScaledY(pathScY, 164.77f, path, 378.69f * pathScX, 378.69f * pathScX);
        path.cubicTo(370.53f * pathScX, 154.43f * pathScY, 366.99f * pathScX, 141.18f * pathScY, 368.88f * pathScX, 128.15f * pathScY);
        // Each lineTo repeats the endpoint of the preceding curve, so it adds a zero-length
        // segment and does not change the shape.
        path.lineTo(368.88f * pathScX, 128.15f * pathScY);
        path.cubicTo(372.07f * pathScX, 106.18f * pathScY, 359.77f * pathScX, 84.89f * pathScY, 339.15f * pathScX, 76.66f * pathScY);
        path.lineTo(339.15f * pathScX, 76.66f * pathScY);
        path.cubicTo(334.55f * pathScX, 74.83f * pathScY, 330.32f * pathScX, 72.31f * pathScY, 326.56f * pathScX, 69.24f * pathScY);
        path.cubicTo(320.31f * pathScX, 64.14f * pathScY, 315.39f * pathScX, 57.49f * pathScY, 312.34f * pathScX, 49.85f * pathScY);
        path.lineTo(312.34f * pathScX, 49.85f * pathScY);
        path.cubicTo(304.11f * pathScX, 29.23f * pathScY, 282.82f * pathScX, 16.93f * pathScY, 260.85f * pathScX, 20.12f * pathScY);
        path.cubicTo(247.81f * pathScX, 22.01f * pathScY, 234.57f * pathScX, 18.46f * pathScY, 224.23f * pathScX, 10.31f * pathScY);
        path.lineTo(224.23f * pathScX, 10.31f * pathScY);
        path.cubicTo(206.79f * pathScX, -3.44f * pathScY, 182.21f * pathScX, -3.44f * pathScY, 164.77f * pathScX, 10.31f * pathScY);
        path.lineTo(164.77f * pathScX, 10.31f * pathScY);
        path.cubicTo(154.43f * pathScX, 18.47f * pathScY, 141.19f * pathScX, 22.01f * pathScY, 128.15f * pathScX, 20.12f * pathScY);
        path.lineTo(128.15f * pathScX, 20.12f * pathScY);
        path.cubicTo(106.18f * pathScX, 16.93f * pathScY, 84.89f * pathScX, 29.23f * pathScY, 76.66f * pathScX, 49.85f * pathScY);
        path.lineTo(76.66f * pathScX, 49.85f * pathScY);
        path.cubicTo(74.07f * pathScX, 56.35f * pathScY, 70.12f * pathScX, 62.12f * pathScY, 65.16f * pathScX, 66.85f * pathScY);
        path.cubicTo(60.77f * pathScX, 71.02f * pathScY, 55.59f * pathScX, 74.37f * pathScY, 49.85f * pathScX, 76.66f * pathScY);
        path.lineTo(49.85f * pathScX, 76.66f * pathScY);
        path.cubicTo(29.23f * pathScX, 84.89f * pathScY, 16.93f * pathScX, 106.18f * pathScY, 20.12f * pathScX, 128.15f * pathScY);
        // Ends on startY so the left-side joint shares the start's height.
        path.cubicTo(22.01f * pathScX, 141.19f * pathScY, 18.46f * pathScX, 154.43f * pathScY, 10.31f * pathScX, startY);
        path.lineTo(10.31f * pathScX, startY);
        path.cubicTo(-3.44f * pathScX, 182.21f * pathScY, -3.44f * pathScX, 206.79f * pathScY, 10.31f * pathScX, 224.23f * pathScY);
        path.lineTo(10.31f * pathScX, 224.23f * pathScY);
        path.cubicTo(18.47f * pathScX, 234.57f * pathScY, 22.01f * pathScX, 247.82f * pathScY, 20.12f * pathScX, 260.85f * pathScY);
        path.lineTo(20.12f * pathScX, 260.85f * pathScY);
        path.cubicTo(16.93f * pathScX, 282.82f * pathScY, 29.23f * pathScX, 304.11f * pathScY, 49.85f * pathScX, 312.34f * pathScY);
        path.lineTo(49.85f * pathScX, 312.34f * pathScY);
        path.cubicTo(55.4f * pathScX, 314.55f * pathScY, 60.42f * pathScX, 317.75f * pathScY, 64.71f * pathScX, 321.73f * pathScY);
        path.cubicTo(69.89f * pathScX, 326.53f * pathScY, 73.99f * pathScX, 332.46f * pathScY, 76.66f * pathScX, 339.15f * pathScY);
        path.lineTo(76.66f * pathScX, 339.15f * pathScY);
        path.cubicTo(84.89f * pathScX, 359.77f * pathScY, 106.18f * pathScX, 372.07f * pathScY, 128.15f * pathScX, 368.88f * pathScY);
        path.cubicTo(141.19f * pathScX, 366.99f * pathScY, 154.43f * pathScX, 370.54f * pathScY, 164.77f * pathScX, 378.69f * pathScY);
        path.lineTo(164.77f * pathScX, 378.69f * pathScY);
        path.cubicTo(182.21f * pathScX, 392.44f * pathScY, 206.79f * pathScX, 392.44f * pathScY, 224.23f * pathScX, 378.69f * pathScY);
        path.lineTo(224.23f * pathScX, 378.69f * pathScY);
        path.cubicTo(234.57f * pathScX, 370.53f * pathScY, 247.81f * pathScX, 366.99f * pathScY, 260.85f * pathScX, 368.88f * pathScY);
        path.lineTo(260.85f * pathScX, 368.88f * pathScY);
        path.cubicTo(282.82f * pathScX, 372.07f * pathScY, 304.11f * pathScX, 359.77f * pathScY, 312.34f * pathScX, 339.15f * pathScY);
        path.lineTo(312.34f * pathScX, 339.15f * pathScY);
        path.cubicTo(314.73f * pathScX, 333.15f * pathScY, 318.29f * pathScX, 327.76f * pathScY, 322.73f * pathScX, 323.25f * pathScY);
        path.cubicTo(327.34f * pathScX, 318.57f * pathScY, 332.92f * pathScX, 314.83f * pathScY, 339.15f * pathScX, 312.34f * pathScY);
        path.lineTo(339.15f * pathScX, 312.34f * pathScY);
        path.cubicTo(359.77f * pathScX, 304.11f * pathScY, 372.07f * pathScX, 282.82f * pathScY, 368.88f * pathScX, 260.85f * pathScY);
        path.cubicTo(366.99f * pathScX, 247.81f * pathScY, 370.54f * pathScX, 234.57f * pathScY, 378.69f * pathScX, 224.23f * pathScY);
        path.lineTo(378.69f * pathScX, 224.23f * pathScY);
        // Finishes at the starting point so close() adds no visible seam.
        path.cubicTo(392.44f * pathScX, 206.79f * pathScY, 392.44f * pathScX, 182.21f * pathScY, 378.69f * pathScX, startY);
        path.close();
        // Unlike the scallop mask, there is no fill and no SRC_IN pass here. The image is drawn
        // straight under the clip, so its edge is only as smooth as the clip.
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return output;
    }

    /**
     * Crops the bitmap to a cloud outline made of four lobes meeting near the centre of each side,
     * with 194.5 as the midline of the 389 space.
     */
    public static Bitmap applyCloudMask(Bitmap bitmap, int strokeWidth, Context context) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();
        float pathScX = w / 389f, pathScY = h / 389f;
        // Starts at the right edge, 98.71 down, and runs counter-clockwise across the top lobes
        // first.
        path.moveTo(384.52f * pathScX, 98.71f * pathScY);
        path.cubicTo(381.69f * pathScX, 88.06f * pathScY, 377.51f * pathScX, 77.7f * pathScY, 372.0f * pathScX, 67.89f * pathScY);
        path.cubicTo(366.18f * pathScX, 57.53f * pathScY, 358.85f * pathScX, 47.78f * pathScY, 350.04f * pathScX, 38.96f * pathScY);
        path.lineTo(350.04f * pathScX, 38.96f * pathScY);
        path.cubicTo(331.34f * pathScX, 20.26f * pathScY, 308.45f * pathScX, 8.29f * pathScY, 284.39f * pathScX, 3.05f * pathScY);
        // The curves here and near 373.96 on the bottom dip inward to the midline, 194.5, which
        // forms the notch between two lobes.
        path.cubicTo(254.29f * pathScX, -3.5f * pathScY, 222.37f * pathScX, 0.5f * pathScY, 194.51f * pathScX, 15.03f * pathScY);
        path.cubicTo(166.64f * pathScX, 0.5f * pathScY, 134.71f * pathScX, -3.5f * pathScY, 104.62f * pathScX, 3.05f * pathScY);
        path.cubicTo(80.56f * pathScX, 8.29f * pathScY, 57.67f * pathScX, 20.26f * pathScY, 38.97f * pathScX, 38.96f * pathScY);
        path.lineTo(38.97f * pathScX, 38.96f * pathScY);
        path.cubicTo(21.8f * pathScX, 56.13f * pathScY, 10.3f * pathScX, 76.82f * pathScY, 4.48f * pathScX, 98.71f * pathScY);
        path.cubicTo(-3.98f * pathScX, 130.5f * pathScY, -0.46f * pathScX, 164.81f * pathScY, 15.02f * pathScX, 194.51f * pathScY);
        path.cubicTo(6.41f * pathScX, 211.04f * pathScY, 1.5f * pathScX, 228.99f * pathScY, 0.3f * pathScX, 247.15f * pathScY);
        path.cubicTo(-1.0f * pathScX, 266.73f * pathScY, 2.02f * pathScX, 286.54f * pathScY, 9.35f * pathScX, 305.04f * pathScY);
        path.cubicTo(15.84f * pathScX, 321.43f * pathScY, 25.71f * pathScX, 336.78f * pathScY, 38.97f * pathScX, 350.04f * pathScY);
        path.lineTo(38.97f * pathScX, 350.04f * pathScY);
        path.cubicTo(45.71f * pathScX, 356.78f * pathScY, 53.0f * pathScX, 362.65f * pathScY, 60.69f * pathScX, 367.64f * pathScY);
        path.cubicTo(88.52f * pathScX, 385.71f * pathScY, 121.62f * pathScX, 392.32f * pathScY, 153.3f * pathScX, 387.46f * pathScY);
        path.cubicTo(157.11f * pathScX, 386.88f * pathScY, 160.89f * pathScX, 386.13f * pathScY, 164.64f * pathScX, 385.21f * pathScY);
        path.cubicTo(174.91f * pathScX, 382.7f * pathScY, 184.95f * pathScX, 378.95f * pathScY, 194.5f * pathScX, 373.96f * pathScY);
        path.cubicTo(207.55f * pathScX, 380.76f * pathScY, 221.48f * pathScX, 385.28f * pathScY, 235.7f * pathScX, 387.46f * pathScY);
        path.cubicTo(264.24f * pathScX, 391.83f * pathScY, 293.94f * pathScX, 386.91f * pathScY, 319.89f * pathScX, 372.68f * pathScY);
        path.cubicTo(330.71f * pathScX, 366.75f * pathScY, 340.87f * pathScX, 359.2f * pathScY, 350.03f * pathScX, 350.04f * pathScY);
        path.lineTo(350.03f * pathScX, 350.04f * pathScY);
        path.cubicTo(363.29f * pathScX, 336.78f * pathScY, 373.16f * pathScX, 321.43f * pathScY, 379.65f * pathScX, 305.04f * pathScY);
        path.cubicTo(390.51f * pathScX, 277.62f * pathScY, 391.9f * pathScX, 247.33f * pathScY, 383.82f * pathScX, 219.18f * pathScY);
        path.cubicTo(381.39f * pathScX, 210.72f * pathScY, 378.11f * pathScX, 202.45f * pathScY, 373.97f * pathScX, 194.51f * pathScY);
        path.cubicTo(389.45f * pathScX, 164.81f * pathScY, 392.97f * pathScX, 130.5f * pathScY, 384.52f * pathScX, 98.71f * pathScY);
        path.close();
        // Clip-only compositing, as in the flower mask.
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return output;
    }

    /**
     * Crops the bitmap to a rounded square. Each side is a 298.5 straight run plus two 45.25
     * corners: 45.25 + 298.5 + 45.25 = 389, which fills the design space exactly.
     */
    public static Bitmap applyRoundedRectMask(Bitmap bitmap, int strokeWidth, Context context) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();
        float pathScX = w / 389f, pathScY = h / 389f;
        // Corner radius is 45.25 design units. The straight run of 298.5 along the top is added
        // here before the first corner.
        path.rLineTo(PathHelper.moveToScaled(pathScY, 0f, path, 45.25f * pathScX, 298.5f, pathScX), 0f);
        // 24.990887 is 45.25 x 0.5523, the usual control-handle ratio for approximating a quarter
        // circle with one cubic. 45.25 - 24.990887 = 20.259113 is the remaining offset. Changing
        // the radius means recomputing both numbers.
        path.rCubicTo(
                24.990887f * pathScX, 0f,
                45.25f * pathScX, 20.259113f * pathScY,
                45.25f * pathScX, 45.25f * pathScY
        );
        // Right side: the vertical straight run is added before the bottom-right corner. The signs
        // flip so the path keeps going clockwise.
        path.rCubicTo(
                0f, PathHelper.rLineToScaled(298.5f, pathScY, path, 0f, pathScY, 24.990887f),
                -20.259113f * pathScX, 45.25f * pathScY,
                -45.25f * pathScX, 45.25f * pathScY
        );
        // Bottom side, running leftward with negative x offsets.
        path.rCubicTo(
                PathHelper.rLineToScaledX(-298.5f, pathScX, path, 0f, -24.990887f, pathScX), 0f,
                -45.25f * pathScX, -20.259113f * pathScY,
                -45.25f * pathScX, -45.25f * pathScY
        );
        // Left side, running upward. It ends 45.25 right of the left edge at the top, back where
        // the path began.
        path.rCubicTo(
                0f, PathHelper.rLineToScaled(-298.5f, pathScY, path, 0f, -24.990887f, pathScY),
                20.259113f * pathScX, -45.25f * pathScY,
                45.25f * pathScX, -45.25f * pathScY
        );
        path.close();
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        // Same fill-then-SRC_IN compositing as the scallop mask.
        canvas.drawPath(path, paint);
        // Apply source image clipped by mask

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
        // Cleared so the stroke paint path is not affected by SRC_IN.
        paint.setXfermode(null);

        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return output;
    }


    /**
     * Crops the bitmap to a wavy four-lobed outline built only from relative segments. Each offset
     * adds to the current point, so editing one value moves every point after it.
     */
    public static Bitmap applyWavyMask(Bitmap bitmap, int strokeWidth, Context context) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();
        float pathScX = w / 389f, pathScY = h / 389f;
        path.rCubicTo(
                PathHelper.moveToScaled(pathScY, 293.32f, path, 388.99f * pathScX, pathScX, -0.82f), 52.21f * pathScY,
                -43.47f * pathScX, 94.85f * pathScY,
                -95.68f * pathScX, 95.67f * pathScY);
        path.rCubicTo(
                -15.6f * pathScX, 0.25f * pathScY,
                -30.38f * pathScX, -3.19f * pathScY,
                -43.52f * pathScX, -9.49f * pathScY);
        // Short relative lines smooth the joins between lobes. Their tiny offsets are part of the
        // outline's position, so removing them shifts all later points.
        path.rLineTo(PathHelper.rLineToScaled(pathScY, -1.12f, path, -2.27f * pathScX, pathScX, -0.1f), -0.05f * pathScY);
        path.rCubicTo(
                -16.01f * pathScX, -7.72f * pathScY,
                -33.96f * pathScX, -12.04f * pathScY,
                -52.92f * pathScX, -12.04f * pathScY);
        path.rCubicTo(
                0f * pathScX, 0f * pathScY,
                -36.73f * pathScX, 4.28f * pathScY,
                -52.68f * pathScX, 11.92f * pathScY);
        path.rCubicTo(
                PathHelper.rLineToScaled(pathScY, 0.14f, path,
                        PathHelper.rLineToScaled(pathScY, 1.17f, path,
                                PathHelper.rLineToScaled(pathScY, 0.12f, path, -0.24f * pathScX, pathScX, -2.36f),
                                pathScX, -0.29f),
                        pathScX, -13.07f), 6.21f * pathScY,
                -27.74f * pathScX, 9.59f * pathScY,
                -43.24f * pathScX, 9.35f * pathScY);
        // Lower-left lobe: a roughly 95.68 design-unit quarter sweep, mirroring the upper-right
        // lobe drawn near the end.
        path.rCubicTo(
                -52.22f * pathScX, -0.82f * pathScY,
                -94.87f * pathScX, -43.46f * pathScY,
                -95.68f * pathScX, -95.67f * pathScY);
        path.rCubicTo(
                -0.25f * pathScX, -15.58f * pathScY,
                3.17f * pathScX, -30.35f * pathScY,
                9.45f * pathScX, -43.47f * pathScY);
        path.rLineTo(PathHelper.rLineToScaled(pathScY, -0.06f, path, 0.03f * pathScX, pathScX, 0.02f), -0.05f * pathScY);
        path.rCubicTo(
                PathHelper.rLineToScaled(pathScY, -0.1f, path,
                        PathHelper.rLineToScaled(pathScY, -2.22f, path, 1.11f * pathScX, pathScX, 0.04f),
                        pathScX, 7.73f), -16.01f * pathScY,
                12.04f * pathScX, -33.96f * pathScY,
                12.04f * pathScX, -52.92f * pathScY);
        path.rCubicTo(
                0f * pathScX, 0f * pathScY,
                -4.28f * pathScX, -36.73f * pathScY,
                -11.91f * pathScX, -52.68f * pathScY);
        // A tiny step; because offsets accumulate, it still matters for where the path closes.
        path.rLineTo(-0.13f * pathScX, -0.24f * pathScY);
        path.rCubicTo(
                PathHelper.rLineToScaled(pathScY, -1.94f, path, -0.96f * pathScX, pathScX, -6.43f), -13.26f * pathScY,
                -9.94f * pathScX, -28.19f * pathScY,
                -9.69f * pathScX, -43.96f * pathScY);
        path.rCubicTo(
                0.24f * pathScX, -15.26f * pathScY,
                4.05f * pathScX, -29.69f * pathScY,
                10.62f * pathScX, -42.51f * pathScY);
        path.rCubicTo(
                5.24f * pathScX, -10.21f * pathScY,
                12.22f * pathScX, -19.38f * pathScY,
                20.56f * pathScX, -27.13f * pathScY);
        path.rCubicTo(
                17.03f * pathScX, -15.81f * pathScY,
                39.68f * pathScX, -25.64f * pathScY,
                64.49f * pathScX, -26.03f * pathScY);
        path.rCubicTo(
                15.35f * pathScX, -0.24f * pathScY,
                29.9f * pathScX, 3.07f * pathScY,
                42.88f * pathScX, 9.17f * pathScY);
        path.rCubicTo(
                PathHelper.rLineToScaled(pathScY, 0.06f, path,
                        PathHelper.rLineToScaled(pathScY, 1.68f, path, 3.4f * pathScX, pathScX, 0.11f),
                        pathScX, 15.88f), 7.57f * pathScY,
                33.65f * pathScX, 11.8f * pathScY,
                52.42f * pathScX, 11.8f * pathScY);
        path.rCubicTo(
                0f * pathScX, 0f * pathScY,
                36.61f * pathScX, -4.25f * pathScY,
                52.51f * pathScX, -11.85f * pathScY);
        path.rLineTo(0.03f * pathScX, 0f * pathScY);
        path.rCubicTo(
                PathHelper.rLineToScaled(pathScY, -1.63f, path, 3.3f * pathScX, pathScX, 13.01f), -5.14f * pathScY,
                27.58f * pathScX, -8.47f * pathScY,
                42.98f * pathScX, -8.23f * pathScY);
        // Upper-right lobe, the same 95.68 x 95.67 sweep as the lower-left one.
        path.rCubicTo(
                52.21f * pathScX, 0.81f * pathScY,
                94.86f * pathScX, 43.46f * pathScY,
                95.68f * pathScX, 95.67f * pathScY);
        path.rCubicTo(
                0.24f * pathScX, 15.35f * pathScY,
                -3.07f * pathScX, 29.9f * pathScY,
                -9.17f * pathScX, 42.88f * pathScY);
        path.rCubicTo(
                PathHelper.rLineToScaled(pathScY, 0.11f, path,
                        PathHelper.rLineToScaled(pathScY, 3.37f, path,
                                PathHelper.rLineToScaled(pathScY, 0.03f, path, 0f * pathScX, pathScX, -1.68f),
                                pathScX, -0.05f),
                        pathScX, -7.58f), 15.88f * pathScY,
                -11.8f * pathScX, 33.65f * pathScY,
                -11.81f * pathScX, 52.42f * pathScY);
        path.rCubicTo(
                0f * pathScX, 18.8f * pathScY,
                4.25f * pathScX, 36.61f * pathScY,
                11.86f * pathScX, 52.51f * pathScY);
        path.rCubicTo(
                PathHelper.rLineToScaled(pathScY, 0.17f, path,
                        PathHelper.rLineToScaled(pathScY, 3.3f, path,
                                PathHelper.rLineToScaled(pathScY, 0.02f, path,
                                        PathHelper.rLineToScaled(pathScY, 0.01f, path, -0.01f * pathScX, pathScX, 0.01f),
                                        pathScX, 1.63f),
                                pathScX, 0.09f),
                        pathScX, 6.08f), 12.96f * pathScY,
                9.38f * pathScX, 27.49f * pathScY,
                9.14f * pathScX, 42.81f * pathScY);
        // close() joins back to the start. Any rounding in the accumulated offsets shows as a
        // short straight segment here.
        path.close();
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
        paint.setXfermode(null);
        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return output;
    }

    /**
     * Crops the bitmap to a burst outline that starts at the top centre, 194.5 being half of 389.
     */
    public static Bitmap applyBurstMask(Bitmap bitmap, int strokeWidth, Context context) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();
        float pathScX = w / 389f, pathScY = h / 389f;
        path.moveTo(194.5f * pathScX, 0f * pathScY);
        path.rCubicTo(
                PathHelper.rLineToScaledX(pathScX, -115.5f, path, 0f * pathScY, pathScX, -28.39f), 0f * pathScY,
                -53.28f * pathScX, 14.98f * pathScY,
                -67.21f * pathScX, 37.46f * pathScY
        );
        path.rCubicTo(
                -7.47f * pathScX, 12.07f * pathScY,
                -11.79f * pathScX, 26.3f * pathScY,
                -11.79f * pathScX, 41.54f * pathScY
        );
        path.rCubicTo(
                0f * pathScX, PathHelper.rLineToScaled(pathScY, 115.5f, path, 0f * pathScX, pathScY, 47.32f),
                16.9f * pathScX, 90.69f * pathScY,
                44.99f * pathScX, 124.41f * pathScY
        );
        path.rCubicTo(
                35.68f * pathScX, 42.83f * pathScY,
                89.41f * pathScX, 70.09f * pathScY,
                149.51f * pathScX, 70.09f * pathScY
        );
        // Zero-length relative lines leave the current point unchanged.
        path.rLineTo(0f * pathScX, 0f * pathScY);
        path.rCubicTo(
                45.4f * pathScX, 0f * pathScY,
                87.17f * pathScX, -15.56f * pathScY,
                120.27f * pathScX, -41.63f * pathScY
        );
        path.rCubicTo(
                45.21f * pathScX, -35.62f * pathScY,
                74.23f * pathScX, -90.85f * pathScY,
                74.23f * pathScX, -152.87f * pathScY
        );
        path.rLineTo(0f * pathScX, 0f * pathScY);
        path.rCubicTo(
                0f * pathScX, -53.71f * pathScY,
                -21.77f * pathScX, -102.34f * pathScY,
                -56.97f * pathScX, -137.53f * pathScY
        );
        path.rCubicTo(
                -35.2f * pathScX, -35.2f * pathScY,
                -83.82f * pathScX, -56.97f * pathScY,
                -137.53f * pathScX, -56.97f * pathScY
        );
        path.close();

        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        // Clip-only compositing. No xfermode is set before this draw in this method.
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
        paint.setXfermode(null);
        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return output;
    }

    /**
     * Crops the bitmap to a four-pointed shape joined by 95.32 x 95.32 diagonal edges.
     */
    public static Bitmap applyStarMask(Bitmap bitmap, int strokeWidth, Context context) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();
        float pathScX = w / 389f, pathScY = h / 389f;
        // diagonalX is used as the horizontal part of two diagonal edges, so both move together
        // when it changes.
        float diagonalX = PathHelper.moveToScaled(pathScY, 124.37f, path, 359.95f * pathScX, pathScX, -95.32f);
        path.rLineTo(diagonalX, -95.32f * pathScY);
        path.rCubicTo(
                -10.23f * pathScX, -10.23f * pathScY,
                -22.13f * pathScX, -17.75f * pathScY,
                -34.83f * pathScX, -22.58f * pathScY
        );
        path.rCubicTo(
                -35.39f * pathScX, -13.45f * pathScY,
                -76.93f * pathScX, -5.93f * pathScY,
                -105.43f * pathScX, 22.58f * pathScY
        );
        path.rLineTo(diagonalX, 95.32f * pathScY);
        path.rCubicTo(
                -29.82f * pathScX, 29.82f * pathScY,
                -36.68f * pathScX, 73.91f * pathScY,
                -20.58f * pathScX, 110.29f * pathScY
        );
        path.rCubicTo(
                4.81f * pathScX, 10.87f * pathScY,
                11.67f * pathScX, 21.06f * pathScY,
                20.58f * pathScX, 29.97f * pathScY
        );
        // The remaining diagonals are written directly at 95.32 each way, giving 45-degree edges
        // in the design space.
        path.rLineTo(95.32f * pathScX, 95.32f * pathScY);
        path.rCubicTo(
                30.54f * pathScX, 30.54f * pathScY,
                76.04f * pathScX, 37.0f * pathScY,
                112.91f * pathScX, 19.38f * pathScY
        );
        path.rCubicTo(
                9.89f * pathScX, -4.73f * pathScY,
                19.16f * pathScX, -11.19f * pathScY,
                27.35f * pathScX, -19.38f * pathScY
        );
        path.rLineTo(95.32f * pathScX, -95.32f * pathScY);
        path.rCubicTo(
                26.9f * pathScX, -26.9f * pathScY,
                35.12f * pathScX, -65.4f * pathScY,
                24.65f * pathScX, -99.39f * pathScY
        );
        path.rCubicTo(
                -4.6f * pathScX, -14.95f * pathScY,
                -12.82f * pathScX, -29.03f * pathScY,
                -24.65f * pathScX, -40.87f * pathScY
        );
        path.close();
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
        paint.setXfermode(null);
        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return output;
    }

    /**
     * Crops the bitmap to a rounded hexagonal shield. It is symmetric about x = 194.5, with
     * vertical sides from y 136.8 to 252.2.
     */
    public static Bitmap applyShieldMask(Bitmap bitmap, int strokeWidth, Context context) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();
        float pathScX = w / 389f, pathScY = h / 389f;
        // Starts at the upper-right corner and runs counter-clockwise. The straight lineTo
        // segments are the hexagon edges, and the cubics round the corners.
        path.moveTo(333.99f * pathScX, 68.3f * pathScY);
        path.lineTo(234.05f * pathScX, 10.6f * pathScY);
        path.cubicTo(221.81f * pathScX, 3.53f * pathScY, 208.16f * pathScX, 0f * pathScY, 194.5f * pathScX, 0f * pathScY);
        path.cubicTo(180.84f * pathScX, 0f * pathScY, 167.19f * pathScX, 3.53f * pathScY, 154.95f * pathScX, 10.6f * pathScY);
        path.lineTo(55.01f * pathScX, 68.3f * pathScY);
        path.cubicTo(39.68f * pathScX, 77.15f * pathScY, 28.03f * pathScX, 90.71f * pathScY, 21.47f * pathScX, 106.55f * pathScY);
        path.cubicTo(17.56f * pathScX, 115.99f * pathScY, 15.46f * pathScX, 126.25f * pathScY, 15.46f * pathScX, 136.8f * pathScY);
        path.lineTo(15.46f * pathScX, 252.2f * pathScY);
        path.cubicTo(15.46f * pathScX, 264.78f * pathScY, 18.45f * pathScX, 276.94f * pathScY, 23.92f * pathScX, 287.8f * pathScY);
        path.cubicTo(30.74f * pathScX, 301.34f * pathScY, 41.43f * pathScX, 312.86f * pathScY, 55.01f * pathScX, 320.7f * pathScY);
        path.lineTo(154.95f * pathScX, 378.4f * pathScY);
        path.cubicTo(169.23f * pathScX, 386.65f * pathScY, 185.45f * pathScX, 390.08f * pathScY, 201.35f * pathScX, 388.7f * pathScY);
        path.cubicTo(212.69f * pathScX, 387.72f * pathScY, 223.86f * pathScX, 384.28f * pathScY, 234.05f * pathScX, 378.4f * pathScY);
        path.lineTo(333.99f * pathScX, 320.7f * pathScY);
        path.cubicTo(346.23f * pathScX, 313.63f * pathScY, 356.11f * pathScX, 303.57f * pathScY, 362.94f * pathScX, 291.75f * pathScY);
        path.cubicTo(369.77f * pathScX, 279.92f * pathScY, 373.54f * pathScX, 266.33f * pathScY, 373.54f * pathScX, 252.2f * pathScY);
        path.lineTo(373.54f * pathScX, 136.8f * pathScY);
        path.cubicTo(373.54f * pathScX, 125.13f * pathScY, 370.97f * pathScX, 113.83f * pathScY, 366.23f * pathScX, 103.59f * pathScY);
        path.cubicTo(359.49f * pathScX, 89.02f * pathScY, 348.36f * pathScX, 76.6f * pathScY, 333.99f * pathScX, 68.3f * pathScY);
        path.close();
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return output;
    }

    /**
     * Crops the bitmap to an irregular blob. It starts and ends at design point (366.56, 224.54).
     */
    public static Bitmap applyBlobMask(Bitmap bitmap, int strokeWidth, Context context) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();
        float pathScX = w / 389f, pathScY = h / 389f;
        path.moveTo(366.56f * pathScX, 224.54f * pathScY);
        path.cubicTo(362.33f * pathScX, 214.97f * pathScY, 360.22f * pathScX, 204.74f * pathScY, 360.22f * pathScX,
                194.5f * pathScY);
        path.cubicTo(360.22f * pathScX, 184.26f * pathScY, 362.33f * pathScX, 174.03f * pathScY, 366.56f * pathScX,
                164.46f * pathScY);
        path.lineTo(366.56f * pathScX, 164.46f * pathScY);
        path.cubicTo(372.81f * pathScX, 150.31f * pathScY, 374.27f * pathScX, 135.55f * pathScY, 371.85f * pathScX,
                121.74f * pathScY);
        path.cubicTo(366.39f * pathScX, 90.6f * pathScY, 341.2f * pathScX, 64.26f * pathScY, 306.54f * pathScX,
                60.51f * pathScY);
        path.lineTo(306.54f * pathScX, 60.51f * pathScY);
        path.cubicTo(296.14f * pathScX, 59.39f * pathScY, 286.22f * pathScX, 56.1f * pathScY, 277.36f * pathScX,
                50.98f * pathScY);
        path.cubicTo(268.5f * pathScX, 45.86f * pathScY, 260.69f * pathScX, 38.91f * pathScY, 254.51f * pathScX,
                30.47f * pathScY);
        path.lineTo(254.51f * pathScX, 30.47f * pathScY);
        path.cubicTo(247.69f * pathScX, 21.13f * pathScY, 239.23f * pathScX, 13.94f * pathScY, 229.88f * pathScX,
                8.9f * pathScY);
        path.cubicTo(198.57f * pathScX, -8.01f * pathScY, 157.35f * pathScX, -0.82f * pathScY, 134.47f * pathScX,
                30.47f * pathScY);
        path.lineTo(134.47f * pathScX, 30.47f * pathScY);
        path.cubicTo(128.79f * pathScX, 38.24f * pathScY, 121.73f * pathScX, 44.74f * pathScY, 113.73f * pathScX,
                49.71f * pathScY);
        path.cubicTo(104.34f * pathScX, 55.55f * pathScY, 93.67f * pathScX, 59.29f * pathScY, 82.44f * pathScX,
                60.5f * pathScY);
        path.lineTo(82.44f * pathScX, 60.5f * pathScY);
        path.cubicTo(73.63f * pathScX, 61.45f * pathScY, 65.44f * pathScX, 63.86f * pathScY, 58.02f * pathScX,
                67.44f * pathScY);
        path.cubicTo(23.32f * pathScX, 84.2f * pathScY, 5.68f * pathScX, 126.53f * pathScY, 22.44f * pathScX,
                164.46f * pathScY);
        path.lineTo(22.44f * pathScX, 164.46f * pathScY);
        path.cubicTo(30.89f * pathScX, 183.59f * pathScY, 30.89f * pathScX, 205.4f * pathScY, 22.44f * pathScX,
                224.54f * pathScY);
        path.lineTo(22.44f * pathScX, 224.54f * pathScY);
        path.cubicTo(8.03f * pathScX, 257.16f * pathScY, 19.06f * pathScX, 293.03f * pathScY, 44.5f * pathScX,
                313.09f * pathScY);
        path.cubicTo(54.97f * pathScX, 321.34f * pathScY, 67.87f * pathScX, 326.92f * pathScY, 82.45f * pathScX,
                328.49f * pathScY);
        path.lineTo(82.45f * pathScX, 328.49f * pathScY);
        path.cubicTo(103.25f * pathScX, 330.74f * pathScY, 122.13f * pathScX, 341.64f * pathScY, 134.48f * pathScX,
                358.53f * pathScY);
        path.lineTo(134.48f * pathScX, 358.53f * pathScY);
        path.cubicTo(154.78f * pathScX, 386.3f * pathScY, 189.54f * pathScX, 395.09f * pathScY, 218.99f * pathScX,
                384.89f * pathScY);
        path.cubicTo(232.62f * pathScX, 380.17f * pathScY, 245.12f * pathScX, 371.38f * pathScY, 254.51f * pathScX,
                358.53f * pathScY);
        path.lineTo(254.51f * pathScX, 358.53f * pathScY);
        path.cubicTo(266.85f * pathScX, 341.64f * pathScY, 285.74f * pathScX, 330.74f * pathScY, 306.54f * pathScX,
                328.49f * pathScY);
        path.lineTo(306.54f * pathScX, 328.49f * pathScY);
        path.cubicTo(320.51f * pathScX, 326.98f * pathScY, 332.95f * pathScX, 321.8f * pathScY, 343.17f * pathScX,
                314.11f * pathScY);
        path.cubicTo(369.55f * pathScX, 294.26f * pathScY, 381.21f * pathScX, 257.72f * pathScY, 366.56f * pathScX,
                224.54f * pathScY);
        // Closes the path and clips the canvas to it
        PathHelper.lineCloseAndClip(path, 366.56f * pathScX, 224.54f * pathScY, canvas,
                path);

        // The canvas is already clipped by the helper call above, so this draw relies on that
        // clip.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return output;
    }

    /**
     * Crops the bitmap to a scalloped badge outline. sx and sy are the same 389-based scale
     * factors that the other masks call pathScX and pathScY.
     */
    public static Bitmap applyBadgeMask(Bitmap bitmap, int strokeWidth, Context context) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // --- Scale factors ---
        float sx = w / 389.0f;
        float sy = h / 389.0f;

        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();

        path.cubicTo(PathHelper.moveLineToScaled(sy, 150.05f, path, 369.18f * sx, 369.18f * sx, sx, 363.83f),
                145.25f * sy, 359.46f * sx, 139.58f * sy, 356.2f * sx, 133.37f * sy);
        path.cubicTo(351.26f * sx, 123.96f * sy, 348.86f * sx, 113.28f * sy, 349.44f * sx, 102.41f * sy);
        path.lineTo(349.44f * sx, 102.41f * sy);
        path.cubicTo(350.7f * sx, 78.88f * sy, 338.24f * sx, 58.08f * sy, 319.36f * sx, 47.29f * sy);
        path.cubicTo(309.77f * sx, 41.81f * sy, 298.53f * sx, 38.92f * sy, 286.59f * sx, 39.56f * sy);
        path.lineTo(286.59f * sx, 39.56f * sy);
        path.cubicTo(277.77f * sx, 40.03f * sy, 269.09f * sx, 38.55f * sy, 261.1f * sx, 35.33f * sy);
        path.cubicTo(252.73f * sx, 31.96f * sy, 245.13f * sx, 26.7f * sy, 238.95f * sx, 19.82f * sy);
        path.lineTo(238.95f * sx, 19.82f * sy);
        path.cubicTo(235.43f * sx, 15.9f * sy, 231.53f * sx, 12.57f * sy, 227.35f * sx, 9.81f * sy);
        path.cubicTo(207.84f * sx, -3.06f * sy, 182.37f * sx, -3.27f * sy, 162.66f * sx, 9.17f * sy);
        path.cubicTo(158.11f * sx, 12.04f * sy, 153.86f * sx, 15.59f * sy, 150.07f * sx, 19.82f * sy);
        path.lineTo(150.07f * sx, 19.82f * sy);
        path.cubicTo(145.55f * sx, 24.86f * sy, 140.26f * sx, 29.03f * sy, 134.46f * sx, 32.22f * sy);
        path.cubicTo(124.79f * sx, 37.55f * sy, 113.71f * sx, 40.16f * sy, 102.42f * sx, 39.56f * sy);
        path.lineTo(102.42f * sx, 39.56f * sy);
        path.cubicTo(92.6f * sx, 39.03f * sy, 83.26f * sx, 40.9f * sy, 74.92f * sx, 44.62f * sy);
        path.cubicTo(67.43f * sx, 47.96f * sy, 60.75f * sx, 52.81f * sy, 55.26f * sx, 58.77f * sy);
        path.cubicTo(44.79f * sx, 70.15f * sy, 38.67f * sx, 85.58f * sy, 39.58f * sx, 102.42f * sy);
        path.cubicTo(39.94f * sx, 109.21f * sy, 39.15f * sx, 115.92f * sy, 37.29f * sx, 122.3f * sy);
        path.cubicTo(34.21f * sx, 132.88f * sy, 28.23f * sx, 142.53f * sy, 19.84f * sx, 150.07f * sy);
        path.lineTo(19.84f * sx, 150.07f * sy);
        path.cubicTo(14.13f * sx, 155.2f * sy, 9.66f * sx, 161.15f * sy, 6.42f * sx, 167.56f * sy);
        path.cubicTo(-2.13f * sx, 184.48f * sy, -2.11f * sx, 204.65f * sy, 6.47f * sx, 221.55f * sy);
        path.cubicTo(9.71f * sx, 227.93f * sy, 14.17f * sx, 233.85f * sy, 19.85f * sx, 238.95f * sy);
        path.lineTo(19.85f * sx, 238.95f * sy);
        path.cubicTo(26.26f * sx, 244.71f * sy, 31.27f * sx, 251.71f * sy, 34.65f * sx, 259.41f * sy);
        path.cubicTo(38.35f * sx, 267.86f * sy, 40.1f * sx, 277.16f * sy, 39.59f * sx, 286.6f * sy);
        path.lineTo(39.59f * sx, 286.6f * sy);
        path.cubicTo(38.33f * sx, 310.15f * sy, 50.82f * sx, 330.98f * sy, 69.74f * sx, 341.76f * sy);
        path.cubicTo(79.31f * sx, 347.21f * sy, 90.53f * sx, 350.09f * sy, 102.45f * sx, 349.45f * sy);
        path.lineTo(102.45f * sx, 349.45f * sy);
        path.cubicTo(111.48f * sx, 348.96f * sy, 120.37f * sx, 350.54f * sy, 128.51f * sx, 353.91f * sy);
        path.cubicTo(136.66f * sx, 357.28f * sy, 144.06f * sx, 362.46f * sy, 150.09f * sx, 369.18f * sy);
        path.lineTo(150.09f * sx, 369.18f * sy);
        path.cubicTo(167.61f * sx, 388.69f * sy, 194.76f * sx, 393.79f * sy, 217.32f * sx, 384.5f * sy);
        path.cubicTo(225.33f * sx, 381.2f * sy, 232.76f * sx, 376.09f * sy, 238.98f * sx, 369.17f * sy);
        path.lineTo(238.98f * sx, 369.17f * sy);
        path.cubicTo(244.76f * sx, 362.74f * sy, 251.78f * sx, 357.72f * sy, 259.51f * sx, 354.34f * sy);
        path.cubicTo(267.94f * sx, 350.66f * sy, 277.21f * sx, 348.92f * sy, 286.63f * sx, 349.43f * sy);
        path.lineTo(286.63f * sx, 349.43f * sy);
        path.cubicTo(303.21f * sx, 350.32f * sy, 318.44f * sx, 344.39f * sy, 329.76f * sx, 334.21f * sy);
        path.cubicTo(342.66f * sx, 322.6f * sy, 350.49f * sx, 305.47f * sy, 349.48f * sx, 286.57f * sy);
        path.lineTo(349.48f * sx, 286.57f * sy);
        path.cubicTo(348.99f * sx, 277.54f * sy, 350.57f * sx, 268.65f * sy, 353.94f * sx, 260.51f * sy);
        path.cubicTo(357.31f * sx, 252.36f * sy, 362.49f * sx, 244.96f * sy, 369.21f * sx, 238.93f * sy);
        path.lineTo(369.21f * sx, 238.93f * sy);
        path.cubicTo(387.53f * sx, 222.48f * sy, 393.15f * sx, 197.53f * sy, 386.07f * sx, 175.86f * sy);
        path.cubicTo(382.94f * sx, 166.27f * sy, 377.31f * sx, 157.32f * sy, 369.21f * sx, 150.04f * sy);
        // The last curve ends at 150.04, just off the start's 150.05, and close() bridges that
        // gap.
        path.close();

        // Clip-only compositing, as in the flower mask.
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0f, 0f, paint);

        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }

        return output;
    }


    /**
     * Returns the image paths for a widget and never returns null. A JSON list stored under
     * imagesc_list_ takes priority. Otherwise a single path under imagec_ becomes a one-item list.
     * With neither, or with JSON that parses to null, the result is an empty list.
     */
    public static List<String> loadImagePaths(Context context, int widgetId) {
        String json = PrefsAccess.getIndexedString("imagesc_list_", widgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), null);
        if (json != null) {
            List<String> paths = new Gson().fromJson(json, new TypeToken<List<String>>() {}.getType());
            return paths != null ? paths : new ArrayList<>();
        }
        String legacyPath = PrefsAccess.getIndexedString("imagec_", widgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), null);
        if (legacyPath != null) {
            return WidgetPrefs.toSingleList(legacyPath);
        }
        return new ArrayList<>();
    }

    /**
     * Moves the stored index for this widget to the next image. With zero or one image it returns
     * early and nothing is written.
     */
    public static void advanceImageIndex(Context context, int widgetId) {
        List<String> paths = loadImagePaths(context, widgetId);
        if (paths.size() <= 1) return;
        // The modulo keeps the stored index within 0..size-1, so the rotation wraps back to the
        // first image after the last.
        int nextIndex = PrefsAccess.getIndexedIntWithOffset("current_image_index_", widgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0, 1)
                % paths.size();
        PaintFactory.putIndexedInt("current_image_index_", widgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).edit(), nextIndex);
    }

    /**
     * Sets a repeating alarm only when the widget has more than one image. A single image never
     * needs rotating.
     */
    public static void scheduleImageUpdate(Context context, int widgetId) {
        if (loadImagePaths(context, widgetId).size() > 1) {
            // The stored interval goes through the helper with 30 and 60 and is then multiplied by
            // 1000L. The long multiply turns seconds into milliseconds without int overflow.
            long intervalMillis = PathHelper.getIndexedIntScaled("intervalc_", widgetId,
                    context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 30, 60) * 1000L;
            // The widget id travels as an extra, so onReceive knows which widget to advance.
            Intent intent = PrefsAccess.createUpdateIntent(context, PhotoCustom17.class, "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE", "appWidgetId", widgetId);
            // Using the widget id as the request code gives each widget its own PendingIntent.
            // FLAG_UPDATE_CURRENT replaces the extras of an existing one instead of creating a
            // duplicate.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // getSystemService can return null. In that case the widget simply does not rotate.
            if (alarmManager != null) {
                PathHelper.setRepeatingAlarm(intervalMillis, alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, pendingIntent);
            }
        }
    }

    /**
     * Rebuilds the RemoteViews for one widget, sizes it from newOptions, picks the current image
     * and the saved styling, and then hands rendering to a background thread.
     */
    public final void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Intent configIntent = PrefsAccess.createActivityIntent(context, PhotoActivityCircle17.class, "appWidgetId", appWidgetId);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        // When the PhotoCustom17 flag in the default preferences is false, a separate layout is
        // shown whose click opens the app's store page instead of the photo.
        if (!sharedPreferences.getBoolean("PhotoCustom17", false)){
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageData(context, new StringBuilder("market://details?id="), intent);
            PendingIntent market = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, market);
        }
        else{
            if (sharedPreferences.getBoolean("material_you", false)){
                views = new RemoteViews(context.getPackageName(), R.layout.photo_circle_you);
            }else {
                views = new RemoteViews(context.getPackageName(), R.layout.photo_circle);
            }

        }
        // The image click always opens the configuration activity for this widget id. It is set on
        // whichever layout was chosen.
        views.setOnClickPendingIntent(R.id.widgetImage, pendingIntent);
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
        int defaultSize = 150;
        int minWidth = defaultSize, minHeight = defaultSize;
        if (newOptions != null) {
            minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, defaultSize);
            minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, defaultSize);
            // Short widgets are sized by width, capped at maxWidthForScaling. Taller ones use the
            // smaller side. Example with defaults 145 and 200: 250 x 100 gives min(250, 200) =
            // 200, while 180 x 160 gives min(180, 160) = 160.
            float targetSize = minHeight < minHeightThreshold ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);
            views.setViewLayoutHeight(R.id.photo_circle, targetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.photo_circle, targetSize, TypedValue.COMPLEX_UNIT_DIP);
                // Also scale the overlay image to match
                if(views.getLayoutId()==R.layout.photo_circle||views.getLayoutId()==R.layout.photo_circle_you) {
                    views.setViewLayoutHeight(R.id.widgetImage, targetSize, TypedValue.COMPLEX_UNIT_DIP);
                    views.setViewLayoutWidth(R.id.widgetImage, targetSize, TypedValue.COMPLEX_UNIT_DIP);
                }
            }
        List<String> paths = loadImagePaths(context, appWidgetId);
        String imagePath = null;
        if (!paths.isEmpty()) {
            SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
            int currentIndex = WidgetPrefs.getIndexedInt("current_image_index_", appWidgetId, prefs, 0);
            // The list can shrink after images are removed. An index past the end is reset to 0
            // and saved, so later reads agree.
            if (currentIndex >= paths.size()) {
                currentIndex = 0; // Reset if out of bounds
                PaintFactory.putIndexedInt("current_image_index_",appWidgetId,context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).edit(),currentIndex);
            }
            imagePath = paths.get(currentIndex);
        }
        int borderWidth = WidgetPrefs.getIndexedInt("borderc_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 12);
        SharedPreferences bgPrefs = context.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE);
        // 0x10 is the default when no background has been saved for this widget.
        int backgroundColor = bgPrefs.getInt(WidgetPrefs.buildKey(PhotoCustom17.class, new StringBuilder(), "_background_", appWidgetId), 0x10);
        String name = PrefsAccess.getIndexedString("name_text_", appWidgetId,context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE),"");
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        float currentNamePosition = 0.0f;
        // name_position_ may have been saved as an int. Reading it as a float then throws
        // ClassCastException.
        try {
            currentNamePosition = prefs.getFloat("name_position_" + appWidgetId, 0.0f);
        } catch (ClassCastException e) {
            int positionIndex = WidgetPrefs.getIndexedInt("name_position_", appWidgetId, prefs, 0);
            // Integer positions map as 1 → -0.42, 3 → 0.42, and anything else → 0, the centre.
            currentNamePosition = (positionIndex == 1) ? -0.42f : (positionIndex == 3) ? 0.42f : 0.0f;
        }
        float textSizePercent=WidgetPrefs.getIndexedFloat("text_size_", appWidgetId,context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE),0.25f);
        // Recomputed with the same rule as above. When newOptions is null, both sides stay 150:
        // since 150 is not below 145, the result is min(150, 150) = 150.
        int targetSize = minHeight < minHeightThreshold ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);
        // Rendering runs on a new thread so bitmap work stays off the broadcast thread. Every
        // refresh starts its own thread.
        new Thread(new ImageRenderTask(
                this, context, appWidgetId, imagePath,
                backgroundColor, borderWidth,
                views,name, targetSize,textSizePercent,currentNamePosition,appWidgetManager, 9
        )).start();
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The launcher reports size changes here, so the widget is rebuilt at its new bounds.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        refreshWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom17.class);
        // Each deleted widget's alarm is cancelled using its widget id as the request code, the
        // same code scheduleImageUpdate used when setting it.
        Intent intent = WidgetUtils.createActionIntent(context, PhotoCustom17.class, "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // getSystemService is not checked for null here, unlike in scheduleImageUpdate.
        for (int deletedId : appWidgetIds) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, deletedId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);
        }
        if (remainingIds.length == 0) {
            Log.d("PhotoCircle", "Cancelled all periodic updates - no widgets remaining");
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The receiver was registered on the application context, so it is unregistered from that
        // same context.
        if (unlockReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(unlockReceiver);
                // Clearing the field lets a later onUpdate register a fresh receiver.
                unlockReceiver = null;
            } catch (Exception e) {
                Log.e("PhotoCircle", "Error unregistering unlock receiver", e);
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Timer tick: advance to the next image, redraw, and reschedule the alarm for the same
        // widget.
        if ("com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE".equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                advanceImageIndex(context, appWidgetId);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                refreshWidget(context, appWidgetManager, appWidgetId, options);
                scheduleImageUpdate(context, appWidgetId);
            }
        } else if ("com.renroza.nothing.widgetspro.ACTION_SCREEN_UNLOCK".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom17.class);
            for (int widgetId : widgetIds) {
                boolean changeOnUnlock = WidgetPrefs.getIndexedBoolean("change_on_unlock_", widgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), false);
                if (changeOnUnlock) {
                    advanceImageIndex(context, widgetId);
                    Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                    refreshWidget(context, appWidgetManager, widgetId, options);
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme service before any refresh so it runs whenever widgets update.
        ServiceHelper.startServiceIfNotStarted(context, PhotoCustom17.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            refreshWidget(context, appWidgetManager, appWidgetId, options);
            // Scheduling runs on every update. FLAG_UPDATE_CURRENT means repeated calls replace
            // rather than stack PendingIntents.
            scheduleImageUpdate(context, appWidgetId);
            boolean changeOnUnlock = WidgetPrefs.getIndexedBoolean("change_on_unlock_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), false);
            // The static field ensures one ACTION_USER_PRESENT receiver no matter how many widgets
            // opt in.
            if (changeOnUnlock && unlockReceiver == null) {
                unlockReceiver = new UnlockReceiver(5);
                IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                context.getApplicationContext().registerReceiver(unlockReceiver, filter);
            }
        }
    }

}
