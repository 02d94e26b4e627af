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
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle21;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.componants.personalization.ImageRenderTask;
import com.renroza.nothing.widgetspro.componants.personalization.PathHelper;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import helpers.PrefsHelper;
import graphics.PaintFactory;
import widgetids.WidgetUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoCustom21 extends AppWidgetProvider {
    public static UnlockReceiver unlockReceiver;

    // Shape paths are defined on a 389x389 grid and scaled to the bitmap size.
    public static Bitmap clipToWavyCircle(Bitmap originalBitmap, int borderWidth, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();
        // Each shape is authored on a 389-unit grid, so the scale is pixels per unit. For example,
        // a 778 px wide bitmap gives scaleX 2, and the grid centre 194.5 lands at pixel 389. Width
        // and height scale on their own, so a non-square bitmap stretches the shape.
        float scaleX = width / 389f;
        float scaleY = height / 389f;
        // The coordinates are relative (rCubicTo), so every segment starts where the previous one
        // ended. Reordering or removing one shifts every later point.
        path.rCubicTo(PathHelper.moveToAndScale(scaleY, 0f, path, 193.4f * scaleX, scaleX, -56.53f),
                0.31f * scaleY, -107.34f * scaleX, 24.74f * scaleY, -142.68f * scaleX, 63.51f * scaleY);
        path.rCubicTo(-31.28f * scaleX, 34.32f * scaleY, -50.44f * scaleX, 79.87f * scaleY, -50.72f * scaleX,
                129.89f * scaleY);
        path.rCubicTo(-0.22f * scaleX, 38.83f * scaleY, 11.34f * scaleX, 75.28f * scaleY, 31.26f * scaleX,
                105.95f * scaleY);
        path.rCubicTo(16.6f * scaleX, 25.56f * scaleY, 39.01f * scaleX, 47.1f * scaleY, 65.26f * scaleX,
                62.65f * scaleY);
        path.rCubicTo(29.18f * scaleX, 17.29f * scaleY, 63.11f * scaleX, 27.19f * scaleY, 99.08f * scaleX,
                26.99f * scaleY);
        path.rCubicTo(43.92f * scaleX, -0.24f * scaleY, 84.39f * scaleX, -15.04f * scaleY, 116.83f * scaleX,
                -39.81f * scaleY);
        path.rCubicTo(46.27f * scaleX, -35.33f * scaleY, 76.22f * scaleX, -90.95f * scaleY, 76.57f * scaleX,
                -153.58f * scaleY);
        path.rCubicTo(0.17f * scaleX, -31.05f * scaleY, -7.18f * scaleX, -60.58f * scaleY, -20.32f * scaleX,
                -86.84f * scaleY);
        path.rCubicTo(-19.17f * scaleX, -38.32f * scaleY, -50.64f * scaleX, -69.7f * scaleY, -89.04f * scaleX,
                -88.74f * scaleY);
        path.rCubicTo(-26.11f * scaleX, -13.95f * scaleY, -55.42f * scaleX, -21.19f * scaleY, -86.24f * scaleX,
                -21.02f * scaleY);
        path.close();
        // The clip comes first so the fill, the image and the border are all confined to the path.
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        // The opaque fill serves as the mask that the SRC_IN draw below keeps.
        canvas.drawPath(path, paint);
        // SRC_IN keeps image pixels only where the destination already has alpha, which is inside
        // the filled shape. This gives a soft edge that the clip alone would not.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(originalBitmap, 0, 0, paint);
        // The mode is reset so later uses of this paint draw normally.
        paint.setXfermode(null);
        // A border width of zero or less leaves the shape unstroked.
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            // The stroke follows the same path, so about half of it falls outside the clip and is
            // cut away.
            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }
        return resultBitmap;
    }

    /**
     * Clips to a scalloped outline. Only the clip masks the image here, with no SRC_IN pass.
     */
    public static Bitmap clipToScallopedShape(Bitmap originalBitmap, int borderWidth, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();
        float scaleX = width / 389f;
        float scaleY = height / 389f;
        // The returned Y is reused as the vertical position of the left and right scallop joints,
        // so the shape stays symmetric.
        float startY = PathHelper.moveToAndScaleY(scaleY, 164.77f, path, scaleX * 378.69f, scaleX * 378.69f);
        path.cubicTo(scaleX * 370.53f, scaleY * 154.43f, scaleX * 366.99f, scaleY * 141.18f, scaleX * 368.88f, scaleY * 128.15f);
        // These zero-length lineTo calls repeat the current point, so they add no visible
        // geometry.
        path.lineTo(scaleX * 368.88f, scaleY * 128.15f);
        path.cubicTo(scaleX * 372.07f, scaleY * 106.18f, scaleX * 359.77f, scaleY * 84.89f, scaleX * 339.15f, scaleY * 76.66f);
        path.lineTo(scaleX * 339.15f, scaleY * 76.66f);
        path.cubicTo(scaleX * 334.55f, scaleY * 74.83f, scaleX * 330.32f, scaleY * 72.31f, scaleX * 326.56f, scaleY * 69.24f);
        path.cubicTo(scaleX * 320.31f, scaleY * 64.14f, scaleX * 315.39f, scaleY * 57.49f, scaleX * 312.34f, scaleY * 49.85f);
        path.lineTo(scaleX * 312.34f, scaleY * 49.85f);
        path.cubicTo(scaleX * 304.11f, scaleY * 29.23f, scaleX * 282.82f, scaleY * 16.93f, scaleX * 260.85f, scaleY * 20.12f);
        path.cubicTo(scaleX * 247.81f, scaleY * 22.01f, scaleX * 234.57f, scaleY * 18.46f, scaleX * 224.23f, scaleY * 10.31f);
        path.lineTo(scaleX * 224.23f, scaleY * 10.31f);
        path.cubicTo(scaleX * 206.79f, scaleY * -3.44f, scaleX * 182.21f, scaleY * -3.44f, scaleX * 164.77f, scaleY * 10.31f);
        path.lineTo(scaleX * 164.77f, scaleY * 10.31f);
        path.cubicTo(scaleX * 154.43f, scaleY * 18.47f, scaleX * 141.19f, scaleY * 22.01f, scaleX * 128.15f, scaleY * 20.12f);
        path.lineTo(scaleX * 128.15f, scaleY * 20.12f);
        path.cubicTo(scaleX * 106.18f, scaleY * 16.93f, scaleX * 84.89f, scaleY * 29.23f, scaleX * 76.66f, scaleY * 49.85f);
        path.lineTo(scaleX * 76.66f, scaleY * 49.85f);
        path.cubicTo(scaleX * 74.07f, scaleY * 56.35f, scaleX * 70.12f, scaleY * 62.12f, scaleX * 65.16f, scaleY * 66.85f);
        path.cubicTo(scaleX * 60.77f, scaleY * 71.02f, scaleX * 55.59f, scaleY * 74.37f, scaleX * 49.85f, scaleY * 76.66f);
        path.lineTo(scaleX * 49.85f, scaleY * 76.66f);
        path.cubicTo(scaleX * 29.23f, scaleY * 84.89f, scaleX * 16.93f, scaleY * 106.18f, scaleX * 20.12f, scaleY * 128.15f);
        path.cubicTo(scaleX * 22.01f, scaleY * 141.19f, scaleX * 18.46f, scaleY * 154.43f, scaleX * 10.31f, startY);
        path.lineTo(scaleX * 10.31f, startY);
        // Control points at -3.44 and 392.44 reach slightly past the 0..389 grid, which makes each
        // edge bulge. The curve itself stays inside.
        path.cubicTo(scaleX * -3.44f, scaleY * 182.21f, scaleX * -3.44f, scaleY * 206.79f, scaleX * 10.31f, scaleY * 224.23f);
        path.lineTo(scaleX * 10.31f, scaleY * 224.23f);
        path.cubicTo(scaleX * 18.47f, scaleY * 234.57f, scaleX * 22.01f, scaleY * 247.82f, scaleX * 20.12f, scaleY * 260.85f);
        path.lineTo(scaleX * 20.12f, scaleY * 260.85f);
        path.cubicTo(scaleX * 16.93f, scaleY * 282.82f, scaleX * 29.23f, scaleY * 304.11f, scaleX * 49.85f, scaleY * 312.34f);
        path.lineTo(scaleX * 49.85f, scaleY * 312.34f);
        path.cubicTo(scaleX * 55.4f, scaleY * 314.55f, scaleX * 60.42f, scaleY * 317.75f, scaleX * 64.71f, scaleY * 321.73f);
        path.cubicTo(scaleX * 69.89f, scaleY * 326.53f, scaleX * 73.99f, scaleY * 332.46f, scaleX * 76.66f, scaleY * 339.15f);
        path.lineTo(scaleX * 76.66f, scaleY * 339.15f);
        path.cubicTo(scaleX * 84.89f, scaleY * 359.77f, scaleX * 106.18f, scaleY * 372.07f, scaleX * 128.15f, scaleY * 368.88f);
        path.cubicTo(scaleX * 141.19f, scaleY * 366.99f, scaleX * 154.43f, scaleY * 370.54f, scaleX * 164.77f, scaleY * 378.69f);
        path.lineTo(scaleX * 164.77f, scaleY * 378.69f);
        path.cubicTo(scaleX * 182.21f, scaleY * 392.44f, scaleX * 206.79f, scaleY * 392.44f, scaleX * 224.23f, scaleY * 378.69f);
        path.lineTo(scaleX * 224.23f, scaleY * 378.69f);
        path.cubicTo(scaleX * 234.57f, scaleY * 370.53f, scaleX * 247.81f, scaleY * 366.99f, scaleX * 260.85f, scaleY * 368.88f);
        path.lineTo(scaleX * 260.85f, scaleY * 368.88f);
        path.cubicTo(scaleX * 282.82f, scaleY * 372.07f, scaleX * 304.11f, scaleY * 359.77f, scaleX * 312.34f, scaleY * 339.15f);
        path.lineTo(scaleX * 312.34f, scaleY * 339.15f);
        path.cubicTo(scaleX * 314.73f, scaleY * 333.15f, scaleX * 318.29f, scaleY * 327.76f, scaleX * 322.73f, scaleY * 323.25f);
        path.cubicTo(scaleX * 327.34f, scaleY * 318.57f, scaleX * 332.92f, scaleY * 314.83f, scaleX * 339.15f, scaleY * 312.34f);
        path.lineTo(scaleX * 339.15f, scaleY * 312.34f);
        path.cubicTo(scaleX * 359.77f, scaleY * 304.11f, scaleX * 372.07f, scaleY * 282.82f, scaleX * 368.88f, scaleY * 260.85f);
        path.cubicTo(scaleX * 366.99f, scaleY * 247.81f, scaleX * 370.54f, scaleY * 234.57f, scaleX * 378.69f, scaleY * 224.23f);
        path.lineTo(scaleX * 378.69f, scaleY * 224.23f);
        // Ends on startY so that close() meets the starting point without a visible seam.
        path.cubicTo(scaleX * 392.44f, scaleY * 206.79f, scaleX * 392.44f, scaleY * 182.21f, scaleX * 378.69f, startY);
        path.close();
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0f, 0f, paint);
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }
        return resultBitmap;
    }

    /**
     * Clips to a four-lobed clover. The lobes meet at the grid midlines, at about 194.5.
     */
    public static Bitmap clipToCloverShape(Bitmap originalBitmap, int borderWidth, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();
        float scaleX = width / 389f;
        float scaleY = height / 389f;
        path.moveTo(scaleX * 384.52f, scaleY * 98.71f);
        path.cubicTo(scaleX * 381.69f, scaleY * 88.06f, scaleX * 377.51f, scaleY * 77.7f, scaleX * 372.0f, scaleY * 67.89f);
        path.cubicTo(scaleX * 366.18f, scaleY * 57.53f, scaleX * 358.85f, scaleY * 47.78f, scaleX * 350.04f, scaleY * 38.96f);
        path.lineTo(scaleX * 350.04f, scaleY * 38.96f);
        path.cubicTo(scaleX * 331.34f, scaleY * 20.26f, scaleX * 308.45f, scaleY * 8.29f, scaleX * 284.39f, scaleY * 3.05f);
        // Each pair of curves meets at (194.51, 15.03), which forms the notch between the two top
        // lobes.
        path.cubicTo(scaleX * 254.29f, scaleY * -3.5f, scaleX * 222.37f, scaleY * 0.5f, scaleX * 194.51f, scaleY * 15.03f);
        path.cubicTo(scaleX * 166.64f, scaleY * 0.5f, scaleX * 134.71f, scaleY * -3.5f, scaleX * 104.62f, scaleY * 3.05f);
        path.cubicTo(scaleX * 80.56f, scaleY * 8.29f, scaleX * 57.67f, scaleY * 20.26f, scaleX * 38.97f, scaleY * 38.96f);
        path.lineTo(scaleX * 38.97f, scaleY * 38.96f);
        path.cubicTo(scaleX * 21.8f, scaleY * 56.13f, scaleX * 10.3f, scaleY * 76.82f, scaleX * 4.48f, scaleY * 98.71f);
        path.cubicTo(scaleX * -3.98f, scaleY * 130.5f, scaleX * -0.46f, scaleY * 164.81f, scaleX * 15.02f, scaleY * 194.51f);
        path.cubicTo(scaleX * 6.41f, scaleY * 211.04f, scaleX * 1.5f, scaleY * 228.99f, scaleX * 0.3f, scaleY * 247.15f);
        path.cubicTo(scaleX * -1.0f, scaleY * 266.73f, scaleX * 2.02f, scaleY * 286.54f, scaleX * 9.35f, scaleY * 305.04f);
        path.cubicTo(scaleX * 15.84f, scaleY * 321.43f, scaleX * 25.71f, scaleY * 336.78f, scaleX * 38.97f, scaleY * 350.04f);
        path.lineTo(scaleX * 38.97f, scaleY * 350.04f);
        path.cubicTo(scaleX * 45.71f, scaleY * 356.78f, scaleX * 53.0f, scaleY * 362.65f, scaleX * 60.69f, scaleY * 367.64f);
        path.cubicTo(scaleX * 88.52f, scaleY * 385.71f, scaleX * 121.62f, scaleY * 392.32f, scaleX * 153.3f, scaleY * 387.46f);
        path.cubicTo(scaleX * 157.11f, scaleY * 386.88f, scaleX * 160.89f, scaleY * 386.13f, scaleX * 164.64f, scaleY * 385.21f);
        path.cubicTo(scaleX * 174.91f, scaleY * 382.7f, scaleX * 184.95f, scaleY * 378.95f, scaleX * 194.5f, scaleY * 373.96f);
        path.cubicTo(scaleX * 207.55f, scaleY * 380.76f, scaleX * 221.48f, scaleY * 385.28f, scaleX * 235.7f, scaleY * 387.46f);
        path.cubicTo(scaleX * 264.24f, scaleY * 391.83f, scaleX * 293.94f, scaleY * 386.91f, scaleX * 319.89f, scaleY * 372.68f);
        path.cubicTo(scaleX * 330.71f, scaleY * 366.75f, scaleX * 340.87f, scaleY * 359.2f, scaleX * 350.03f, scaleY * 350.04f);
        path.lineTo(scaleX * 350.03f, scaleY * 350.04f);
        path.cubicTo(scaleX * 363.29f, scaleY * 336.78f, scaleX * 373.16f, scaleY * 321.43f, scaleX * 379.65f, scaleY * 305.04f);
        path.cubicTo(scaleX * 390.51f, scaleY * 277.62f, scaleX * 391.9f, scaleY * 247.33f, scaleX * 383.82f, scaleY * 219.18f);
        path.cubicTo(scaleX * 381.39f, scaleY * 210.72f, scaleX * 378.11f, scaleY * 202.45f, scaleX * 373.97f, scaleY * 194.51f);
        path.cubicTo(scaleX * 389.45f, scaleY * 164.81f, scaleX * 392.97f, scaleY * 130.5f, scaleX * 384.52f, scaleY * 98.71f);
        path.close();
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0f, 0f, paint);
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }
        return resultBitmap;
    }

    /**
     * Clips to a square with corners of radius 45.25 grid units. The straight sides are 298.5
     * units, so 45.25 + 298.5 + 45.25 = 389 spans the full grid.
     */
    public static Bitmap clipToRoundedSquare(Bitmap originalBitmap, int borderWidth, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();
        float scaleX = width / 389f;
        float scaleY = height / 389f;
        path.rLineTo(PathHelper.moveToAndScale(scaleY, 0f, path, 45.25f * scaleX, 298.5f, scaleX), 0f);
        // 24.990887 is about 0.5523 × 45.25. That is the usual cubic control distance for
        // approximating a quarter circle.
        path.rCubicTo(scaleX * 24.990887f, 0f, 45.25f * scaleX, 20.259113f * scaleY, 45.25f * scaleX, scaleY * 45.25f);
        path.rCubicTo(0f, PathHelper.lineToAndScale(298.5f, scaleY, path, 0f, scaleY, 24.990887f),
                -20.259113f * scaleX, scaleY * 45.25f, -45.25f * scaleX, scaleY * 45.25f);
        path.rCubicTo(PathHelper.lineToAndScaleX(-298.5f, scaleX, path, 0f, -24.990887f, scaleX), 0f,
                -45.25f * scaleX, -20.259113f * scaleY, -45.25f * scaleX, -45.25f * scaleY);
        path.rCubicTo(0f, PathHelper.lineToAndScale(-298.5f, scaleY, path, 0f, -24.990887f, scaleY),
                20.259113f * scaleX, -45.25f * scaleY, 45.25f * scaleX, -45.25f * scaleY);
        path.close();
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(originalBitmap, 0f, 0f, paint);
        paint.setXfermode(null);
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }
        return resultBitmap;
    }

    /**
     * Clips to a four-petal flower built from relative segments. The small nested lineTo offsets
     * join the petals, so their order must be kept.
     */
    public static Bitmap clipToFlowerShape(Bitmap originalBitmap, int borderWidth, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();
        float scaleX = width / 389f;
        float scaleY = height / 389f;
        path.rCubicTo(PathHelper.moveToAndScale(scaleY, 293.32f, path, scaleX * 388.99f, scaleX, -0.82f),
                scaleY * 52.21f, scaleX * -43.47f, scaleY * 94.85f, scaleX * -95.68f, scaleY * 95.67f);
        path.rCubicTo(scaleX * -15.6f, scaleY * 0.25f, scaleX * -30.38f, scaleY * -3.19f, scaleX * -43.52f, scaleY * -9.49f);
        path.rLineTo(PathHelper.lineToAndScale(scaleY, -1.12f, path, scaleX * -2.27f, scaleX, -0.1f), scaleY * -0.05f);
        path.rCubicTo(scaleX * -16.01f, scaleY * -7.72f, scaleX * -33.96f, scaleY * -12.04f, scaleX * -52.92f, scaleY * -12.04f);
        path.rCubicTo(scaleX * 0f, scaleY * 0f, scaleX * -36.73f, scaleY * 4.28f, scaleX * -52.68f, scaleY * 11.92f);
        path.rCubicTo(PathHelper.lineToAndScale(scaleY, 0.14f, path,
                PathHelper.lineToAndScale(scaleY, 1.17f, path,
                        PathHelper.lineToAndScale(scaleY, 0.12f, path, scaleX * -0.24f, scaleX, -2.36f),
                        scaleX, -0.29f),
                scaleX, -13.07f), scaleY * 6.21f, scaleX * -27.74f, scaleY * 9.59f, scaleX * -43.24f, scaleY * 9.35f);
        path.rCubicTo(scaleX * -52.22f, scaleY * -0.82f, scaleX * -94.87f, scaleY * -43.46f, scaleX * -95.68f, scaleY * -95.67f);
        path.rCubicTo(scaleX * -0.25f, scaleY * -15.58f, scaleX * 3.17f, scaleY * -30.35f, scaleX * 9.45f, scaleY * -43.47f);
        path.rLineTo(PathHelper.lineToAndScale(scaleY, -0.06f, path, scaleX * 0.03f, scaleX, 0.02f), scaleY * -0.05f);
        path.rCubicTo(PathHelper.lineToAndScale(scaleY, -0.1f, path,
                PathHelper.lineToAndScale(scaleY, -2.22f, path, scaleX * 1.11f, scaleX, 0.04f), scaleX, 7.73f),
                scaleY * -16.01f, scaleX * 12.04f, scaleY * -33.96f, scaleX * 12.04f, scaleY * -52.92f);
        path.rCubicTo(scaleX * 0f, scaleY * 0f, scaleX * -4.28f, scaleY * -36.73f, scaleX * -11.91f, scaleY * -52.68f);
        path.rLineTo(scaleX * -0.13f, scaleY * -0.24f);
        path.rCubicTo(PathHelper.lineToAndScale(scaleY, -1.94f, path, scaleX * -0.96f, scaleX, -6.43f),
                scaleY * -13.26f, scaleX * -9.94f, scaleY * -28.19f, scaleX * -9.69f, scaleY * -43.96f);
        path.rCubicTo(scaleX * 0.24f, scaleY * -15.26f, scaleX * 4.05f, scaleY * -29.69f, scaleX * 10.62f, scaleY * -42.51f);
        path.rCubicTo(scaleX * 5.24f, scaleY * -10.21f, scaleX * 12.22f, scaleY * -19.38f, scaleX * 20.56f, scaleY * -27.13f);
        path.rCubicTo(scaleX * 17.03f, scaleY * -15.81f, scaleX * 39.68f, scaleY * -25.64f, scaleX * 64.49f, scaleY * -26.03f);
        path.rCubicTo(scaleX * 15.35f, scaleY * -0.24f, scaleX * 29.9f, scaleY * 3.07f, scaleX * 42.88f, scaleY * 9.17f);
        path.rCubicTo(PathHelper.lineToAndScale(scaleY, 0.06f, path,
                PathHelper.lineToAndScale(scaleY, 1.68f, path, scaleX * 3.4f, scaleX, 0.11f), scaleX, 15.88f),
                scaleY * 7.57f, scaleX * 33.65f, scaleY * 11.8f, scaleX * 52.42f, scaleY * 11.8f);
        path.rCubicTo(scaleX * 0f, scaleY * 0f, scaleX * 36.61f, scaleY * -4.25f, scaleX * 52.51f, scaleY * -11.85f);
        path.rLineTo(scaleX * 0.03f, scaleY * 0f);
        path.rCubicTo(PathHelper.lineToAndScale(scaleY, -1.63f, path, scaleX * 3.3f, scaleX, 13.01f),
                scaleY * -5.14f, scaleX * 27.58f, scaleY * -8.47f, scaleX * 42.98f, scaleY * -8.23f);
        path.rCubicTo(scaleX * 52.21f, scaleY * 0.81f, scaleX * 94.86f, scaleY * 43.46f, scaleX * 95.68f, scaleY * 95.67f);
        path.rCubicTo(scaleX * 0.24f, scaleY * 15.35f, scaleX * -3.07f, scaleY * 29.9f, scaleX * -9.17f, scaleY * 42.88f);
        path.rCubicTo(PathHelper.lineToAndScale(scaleY, 0.11f, path,
                PathHelper.lineToAndScale(scaleY, 3.37f, path,
                        PathHelper.lineToAndScale(scaleY, 0.03f, path, scaleX * 0f, scaleX, -1.68f),
                        scaleX, -0.05f),
                scaleX, -7.58f), scaleY * 15.88f, scaleX * -11.8f, scaleY * 33.65f, scaleX * -11.81f, scaleY * 52.42f);
        path.rCubicTo(scaleX * 0f, scaleY * 18.8f, scaleX * 4.25f, scaleY * 36.61f, scaleX * 11.86f, scaleY * 52.51f);
        path.rCubicTo(PathHelper.lineToAndScale(scaleY, 0.17f, path,
                PathHelper.lineToAndScale(scaleY, 3.3f, path,
                        PathHelper.lineToAndScale(scaleY, 0.02f, path,
                                PathHelper.lineToAndScale(scaleY, 0.01f, path, scaleX * -0.01f, scaleX, 0.01f),
                                scaleX, 1.63f),
                        scaleX, 0.09f),
                scaleX, 6.08f), scaleY * 12.96f, scaleX * 9.38f, scaleY * 27.49f, scaleX * 9.14f, scaleY * 42.81f);
        path.close();
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(originalBitmap, 0f, 0f, paint);
        paint.setXfermode(null);
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }
        return resultBitmap;
    }

    /**
     * Clips to a blob that starts at the top centre (194.5, 0).
     */
    public static Bitmap clipToBlobShape(Bitmap originalBitmap, int borderWidth, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();
        float scaleX = width / 389f;
        float scaleY = height / 389f;
        path.moveTo(scaleX * 194.5f, scaleY * 0f);
        path.rCubicTo(PathHelper.lineToAndScaleX(scaleX, -115.5f, path, scaleY * 0f, scaleX, -28.39f),
                scaleY * 0f, scaleX * -53.28f, scaleY * 14.98f, scaleX * -67.21f, scaleY * 37.46f);
        path.rCubicTo(scaleX * -7.47f, scaleY * 12.07f, scaleX * -11.79f, scaleY * 26.3f, scaleX * -11.79f, scaleY * 41.54f);
        path.rCubicTo(scaleX * 0f, PathHelper.lineToAndScale(scaleY, 115.5f, path, scaleX * 0f, scaleY, 47.32f),
                scaleX * 16.9f, scaleY * 90.69f, scaleX * 44.99f, scaleY * 124.41f);
        path.rCubicTo(scaleX * 35.68f, scaleY * 42.83f, scaleX * 89.41f, scaleY * 70.09f, scaleX * 149.51f, scaleY * 70.09f);
        // The zero-length relative lines leave the current point unchanged.
        path.rLineTo(scaleX * 0f, scaleY * 0f);
        path.rCubicTo(scaleX * 45.4f, scaleY * 0f, scaleX * 87.17f, scaleY * -15.56f, scaleX * 120.27f, scaleY * -41.63f);
        path.rCubicTo(scaleX * 45.21f, scaleY * -35.62f, scaleX * 74.23f, scaleY * -90.85f, scaleX * 74.23f, scaleY * -152.87f);
        path.rLineTo(scaleX * 0f, scaleY * 0f);
        path.rCubicTo(scaleX * 0f, scaleY * -53.71f, scaleX * -21.77f, scaleY * -102.34f, scaleX * -56.97f, scaleY * -137.53f);
        path.rCubicTo(scaleX * -35.2f, scaleY * -35.2f, scaleX * -83.82f, scaleY * -56.97f, scaleX * -137.53f, scaleY * -56.97f);
        path.close();
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0f, 0f, paint);
        // No transfer mode was set on this paint, so this reset has no effect on the drawing
        // above.
        paint.setXfermode(null);
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }
        return resultBitmap;
    }

    /**
     * Clips to a diamond with rounded tips. The stepX returned by the path setup is reused as the
     * horizontal run of two of the straight edges.
     */
    public static Bitmap clipToDiamondShape(Bitmap originalBitmap, int borderWidth, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();
        float scaleX = width / 389f;
        float scaleY = height / 389f;
        float stepX = PathHelper.moveToAndScale(scaleY, 124.37f, path, scaleX * 359.95f, scaleX, -95.32f);
        path.rLineTo(stepX, scaleY * -95.32f);
        path.rCubicTo(scaleX * -10.23f, scaleY * -10.23f, scaleX * -22.13f, scaleY * -17.75f, scaleX * -34.83f, scaleY * -22.58f);
        path.rCubicTo(scaleX * -35.39f, scaleY * -13.45f, scaleX * -76.93f, scaleY * -5.93f, scaleX * -105.43f, scaleY * 22.58f);
        path.rLineTo(stepX, scaleY * 95.32f);
        path.rCubicTo(scaleX * -29.82f, scaleY * 29.82f, scaleX * -36.68f, scaleY * 73.91f, scaleX * -20.58f, scaleY * 110.29f);
        path.rCubicTo(scaleX * 4.81f, scaleY * 10.87f, scaleX * 11.67f, scaleY * 21.06f, scaleX * 20.58f, scaleY * 29.97f);
        // The 95.32-unit diagonal steps are equal in X and Y, which keeps the straight edges at 45
        // degrees.
        path.rLineTo(scaleX * 95.32f, scaleY * 95.32f);
        path.rCubicTo(scaleX * 30.54f, scaleY * 30.54f, scaleX * 76.04f, scaleY * 37.0f, scaleX * 112.91f, scaleY * 19.38f);
        path.rCubicTo(scaleX * 9.89f, scaleY * -4.73f, scaleX * 19.16f, scaleY * -11.19f, scaleX * 27.35f, scaleY * -19.38f);
        path.rLineTo(scaleX * 95.32f, scaleY * -95.32f);
        path.rCubicTo(scaleX * 26.9f, scaleY * -26.9f, scaleX * 35.12f, scaleY * -65.4f, scaleX * 24.65f, scaleY * -99.39f);
        path.rCubicTo(scaleX * -4.6f, scaleY * -14.95f, scaleX * -12.82f, scaleY * -29.03f, scaleX * -24.65f, scaleY * -40.87f);
        path.close();
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0f, 0f, paint);
        paint.setXfermode(null);
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }
        return resultBitmap;
    }

    /**
     * Clips to a rounded octagon whose vertical sides run from 136.8 to 252.2 grid units.
     */
    public static Bitmap clipToOctagonShape(Bitmap originalBitmap, int borderWidth, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();
        float scaleX = width / 389f;
        float scaleY = height / 389f;
        path.moveTo(scaleX * 333.99f, scaleY * 68.3f);
        path.lineTo(scaleX * 234.05f, scaleY * 10.6f);
        path.cubicTo(scaleX * 221.81f, scaleY * 3.53f, scaleX * 208.16f, scaleY * 0f, scaleX * 194.5f, scaleY * 0f);
        path.cubicTo(scaleX * 180.84f, scaleY * 0f, scaleX * 167.19f, scaleY * 3.53f, scaleX * 154.95f, scaleY * 10.6f);
        path.lineTo(scaleX * 55.01f, scaleY * 68.3f);
        path.cubicTo(scaleX * 39.68f, scaleY * 77.15f, scaleX * 28.03f, scaleY * 90.71f, scaleX * 21.47f, scaleY * 106.55f);
        path.cubicTo(scaleX * 17.56f, scaleY * 115.99f, scaleX * 15.46f, scaleY * 126.25f, scaleX * 15.46f, scaleY * 136.8f);
        path.lineTo(scaleX * 15.46f, scaleY * 252.2f);
        path.cubicTo(scaleX * 15.46f, scaleY * 264.78f, scaleX * 18.45f, scaleY * 276.94f, scaleX * 23.92f, scaleY * 287.8f);
        path.cubicTo(scaleX * 30.74f, scaleY * 301.34f, scaleX * 41.43f, scaleY * 312.86f, scaleX * 55.01f, scaleY * 320.7f);
        path.lineTo(scaleX * 154.95f, scaleY * 378.4f);
        path.cubicTo(scaleX * 169.23f, scaleY * 386.65f, scaleX * 185.45f, scaleY * 390.08f, scaleX * 201.35f, scaleY * 388.7f);
        path.cubicTo(scaleX * 212.69f, scaleY * 387.72f, scaleX * 223.86f, scaleY * 384.28f, scaleX * 234.05f, scaleY * 378.4f);
        path.lineTo(scaleX * 333.99f, scaleY * 320.7f);
        path.cubicTo(scaleX * 346.23f, scaleY * 313.63f, scaleX * 356.11f, scaleY * 303.57f, scaleX * 362.94f, scaleY * 291.75f);
        path.cubicTo(scaleX * 369.77f, scaleY * 279.92f, scaleX * 373.54f, scaleY * 266.33f, scaleX * 373.54f, scaleY * 252.2f);
        path.lineTo(scaleX * 373.54f, scaleY * 136.8f);
        path.cubicTo(scaleX * 373.54f, scaleY * 125.13f, scaleX * 370.97f, scaleY * 113.83f, scaleX * 366.23f, scaleY * 103.59f);
        path.cubicTo(scaleX * 359.49f, scaleY * 89.02f, scaleX * 348.36f, scaleY * 76.6f, scaleX * 333.99f, scaleY * 68.3f);
        path.close();
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0f, 0f, paint);
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }
        return resultBitmap;
    }

    /**
     * Clips to a cookie shape. The outline is closed and applied as the clip by a helper, not by a
     * separate clipPath call.
     */
    public static Bitmap clipToCookieShape(Bitmap originalBitmap, int borderWidth, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();
        float scaleX = width / 389f;
        float scaleY = height / 389f;
        path.moveTo(scaleX * 366.56f, scaleY * 224.54f);
        path.cubicTo(scaleX * 362.33f, scaleY * 214.97f, scaleX * 360.22f, scaleY * 204.74f, scaleX * 360.22f, scaleY * 194.5f);
        path.cubicTo(scaleX * 360.22f, scaleY * 184.26f, scaleX * 362.33f, scaleY * 174.03f, scaleX * 366.56f, scaleY * 164.46f);
        path.lineTo(scaleX * 366.56f, scaleY * 164.46f);
        path.cubicTo(scaleX * 372.81f, scaleY * 150.31f, scaleX * 374.27f, scaleY * 135.55f, scaleX * 371.85f, scaleY * 121.74f);
        path.cubicTo(scaleX * 366.39f, scaleY * 90.6f, scaleX * 341.2f, scaleY * 64.26f, scaleX * 306.54f, scaleY * 60.51f);
        path.lineTo(scaleX * 306.54f, scaleY * 60.51f);
        path.cubicTo(scaleX * 296.14f, scaleY * 59.39f, scaleX * 286.22f, scaleY * 56.1f, scaleX * 277.36f, scaleY * 50.98f);
        path.cubicTo(scaleX * 268.5f, scaleY * 45.86f, scaleX * 260.69f, scaleY * 38.91f, scaleX * 254.51f, scaleY * 30.47f);
        path.lineTo(scaleX * 254.51f, scaleY * 30.47f);
        path.cubicTo(scaleX * 247.69f, scaleY * 21.13f, scaleX * 239.23f, scaleY * 13.94f, scaleX * 229.88f, scaleY * 8.9f);
        path.cubicTo(scaleX * 198.57f, scaleY * -8.01f, scaleX * 157.35f, scaleY * -0.82f, scaleX * 134.47f, scaleY * 30.47f);
        path.lineTo(scaleX * 134.47f, scaleY * 30.47f);
        path.cubicTo(scaleX * 128.79f, scaleY * 38.24f, scaleX * 121.73f, scaleY * 44.74f, scaleX * 113.73f, scaleY * 49.71f);
        path.cubicTo(scaleX * 104.34f, scaleY * 55.55f, scaleX * 93.67f, scaleY * 59.29f, scaleX * 82.44f, scaleY * 60.5f);
        path.lineTo(scaleX * 82.44f, scaleY * 60.5f);
        path.cubicTo(scaleX * 73.63f, scaleY * 61.45f, scaleX * 65.44f, scaleY * 63.86f, scaleX * 58.02f, scaleY * 67.44f);
        path.cubicTo(scaleX * 23.32f, scaleY * 84.2f, scaleX * 5.68f, scaleY * 126.53f, scaleX * 22.44f, scaleY * 164.46f);
        path.lineTo(scaleX * 22.44f, scaleY * 164.46f);
        path.cubicTo(scaleX * 30.89f, scaleY * 183.59f, scaleX * 30.89f, scaleY * 205.4f, scaleX * 22.44f, scaleY * 224.54f);
        path.lineTo(scaleX * 22.44f, scaleY * 224.54f);
        path.cubicTo(scaleX * 8.03f, scaleY * 257.16f, scaleX * 19.06f, scaleY * 293.03f, scaleX * 44.5f, scaleY * 313.09f);
        path.cubicTo(scaleX * 54.97f, scaleY * 321.34f, scaleX * 67.87f, scaleY * 326.92f, scaleX * 82.45f, scaleY * 328.49f);
        path.lineTo(scaleX * 82.45f, scaleY * 328.49f);
        path.cubicTo(scaleX * 103.25f, scaleY * 330.74f, scaleX * 122.13f, scaleY * 341.64f, scaleX * 134.48f, scaleY * 358.53f);
        path.lineTo(scaleX * 134.48f, scaleY * 358.53f);
        path.cubicTo(scaleX * 154.78f, scaleY * 386.3f, scaleX * 189.54f, scaleY * 395.09f, scaleX * 218.99f, scaleY * 384.89f);
        path.cubicTo(scaleX * 232.62f, scaleY * 380.17f, scaleX * 245.12f, scaleY * 371.38f, scaleX * 254.51f, scaleY * 358.53f);
        path.lineTo(scaleX * 254.51f, scaleY * 358.53f);
        path.cubicTo(scaleX * 266.85f, scaleY * 341.64f, scaleX * 285.74f, scaleY * 330.74f, scaleX * 306.54f, scaleY * 328.49f);
        path.lineTo(scaleX * 306.54f, scaleY * 328.49f);
        path.cubicTo(scaleX * 320.51f, scaleY * 326.98f, scaleX * 332.95f, scaleY * 321.8f, scaleX * 343.17f, scaleY * 314.11f);
        path.cubicTo(scaleX * 369.55f, scaleY * 294.26f, scaleX * 381.21f, scaleY * 257.72f, scaleX * 366.56f, scaleY * 224.54f);
        // The clip must be in place before drawBitmap, or the full rectangle of the image is
        // drawn.
        PathHelper.closeAndClip(path, scaleX * 366.56f, scaleY * 224.54f, canvas, path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0f, 0f, paint);
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }
        return resultBitmap;
    }

    /**
     * Clips to a gear outline. The first curve starts and ends near (369, 150), where close()
     * joins the last segment.
     */
    public static Bitmap clipToGearShape(Bitmap originalBitmap, int borderWidth, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();
        float scaleX = width / 389f;
        float scaleY = height / 389f;
        path.cubicTo(PathHelper.moveToAndScaleX(scaleY, 150.05f, path, scaleX * 369.18f, scaleX * 369.18f, scaleX, 363.83f),
                scaleY * 145.25f, scaleX * 359.46f, scaleY * 139.58f, scaleX * 356.2f, scaleY * 133.37f);
        path.cubicTo(scaleX * 351.26f, scaleY * 123.96f, scaleX * 348.86f, scaleY * 113.28f, scaleX * 349.44f, scaleY * 102.41f);
        path.lineTo(scaleX * 349.44f, scaleY * 102.41f);
        path.cubicTo(scaleX * 350.7f, scaleY * 78.88f, scaleX * 338.24f, scaleY * 58.08f, scaleX * 319.36f, scaleY * 47.29f);
        path.cubicTo(scaleX * 309.77f, scaleY * 41.81f, scaleX * 298.53f, scaleY * 38.92f, scaleX * 286.59f, scaleY * 39.56f);
        path.lineTo(scaleX * 286.59f, scaleY * 39.56f);
        path.cubicTo(scaleX * 277.77f, scaleY * 40.03f, scaleX * 269.09f, scaleY * 38.55f, scaleX * 261.1f, scaleY * 35.33f);
        path.cubicTo(scaleX * 252.73f, scaleY * 31.96f, scaleX * 245.13f, scaleY * 26.7f, scaleX * 238.95f, scaleY * 19.82f);
        path.lineTo(scaleX * 238.95f, scaleY * 19.82f);
        path.cubicTo(scaleX * 235.43f, scaleY * 15.9f, scaleX * 231.53f, scaleY * 12.57f, scaleX * 227.35f, scaleY * 9.81f);
        path.cubicTo(scaleX * 207.84f, scaleY * -3.06f, scaleX * 182.37f, scaleY * -3.27f, scaleX * 162.66f, scaleY * 9.17f);
        path.cubicTo(scaleX * 158.11f, scaleY * 12.04f, scaleX * 153.86f, scaleY * 15.59f, scaleX * 150.07f, scaleY * 19.82f);
        path.lineTo(scaleX * 150.07f, scaleY * 19.82f);
        path.cubicTo(scaleX * 145.55f, scaleY * 24.86f, scaleX * 140.26f, scaleY * 29.03f, scaleX * 134.46f, scaleY * 32.22f);
        path.cubicTo(scaleX * 124.79f, scaleY * 37.55f, scaleX * 113.71f, scaleY * 40.16f, scaleX * 102.42f, scaleY * 39.56f);
        path.lineTo(scaleX * 102.42f, scaleY * 39.56f);
        path.cubicTo(scaleX * 92.6f, scaleY * 39.03f, scaleX * 83.26f, scaleY * 40.9f, scaleX * 74.92f, scaleY * 44.62f);
        path.cubicTo(scaleX * 67.43f, scaleY * 47.96f, scaleX * 60.75f, scaleY * 52.81f, scaleX * 55.26f, scaleY * 58.77f);
        path.cubicTo(scaleX * 44.79f, scaleY * 70.15f, scaleX * 38.67f, scaleY * 85.58f, scaleX * 39.58f, scaleY * 102.42f);
        path.cubicTo(scaleX * 39.94f, scaleY * 109.21f, scaleX * 39.15f, scaleY * 115.92f, scaleX * 37.29f, scaleY * 122.3f);
        path.cubicTo(scaleX * 34.21f, scaleY * 132.88f, scaleX * 28.23f, scaleY * 142.53f, scaleX * 19.84f, scaleY * 150.07f);
        path.lineTo(scaleX * 19.84f, scaleY * 150.07f);
        path.cubicTo(scaleX * 14.13f, scaleY * 155.2f, scaleX * 9.66f, scaleY * 161.15f, scaleX * 6.42f, scaleY * 167.56f);
        path.cubicTo(scaleX * -2.13f, scaleY * 184.48f, scaleX * -2.11f, scaleY * 204.65f, scaleX * 6.47f, scaleY * 221.55f);
        path.cubicTo(scaleX * 9.71f, scaleY * 227.93f, scaleX * 14.17f, scaleY * 233.85f, scaleX * 19.85f, scaleY * 238.95f);
        path.lineTo(scaleX * 19.85f, scaleY * 238.95f);
        path.cubicTo(scaleX * 26.26f, scaleY * 244.71f, scaleX * 31.27f, scaleY * 251.71f, scaleX * 34.65f, scaleY * 259.41f);
        path.cubicTo(scaleX * 38.35f, scaleY * 267.86f, scaleX * 40.1f, scaleY * 277.16f, scaleX * 39.59f, scaleY * 286.6f);
        path.lineTo(scaleX * 39.59f, scaleY * 286.6f);
        path.cubicTo(scaleX * 38.33f, scaleY * 310.15f, scaleX * 50.82f, scaleY * 330.98f, scaleX * 69.74f, scaleY * 341.76f);
        path.cubicTo(scaleX * 79.31f, scaleY * 347.21f, scaleX * 90.53f, scaleY * 350.09f, scaleX * 102.45f, scaleY * 349.45f);
        path.lineTo(scaleX * 102.45f, scaleY * 349.45f);
        path.cubicTo(scaleX * 111.48f, scaleY * 348.96f, scaleX * 120.37f, scaleY * 350.54f, scaleX * 128.51f, scaleY * 353.91f);
        path.cubicTo(scaleX * 136.66f, scaleY * 357.28f, scaleX * 144.06f, scaleY * 362.46f, scaleX * 150.09f, scaleY * 369.18f);
        path.lineTo(scaleX * 150.09f, scaleY * 369.18f);
        path.cubicTo(scaleX * 167.61f, scaleY * 388.69f, scaleX * 194.76f, scaleY * 393.79f, scaleX * 217.32f, scaleY * 384.5f);
        path.cubicTo(scaleX * 225.33f, scaleY * 381.2f, scaleX * 232.76f, scaleY * 376.09f, scaleX * 238.98f, scaleY * 369.17f);
        path.lineTo(scaleX * 238.98f, scaleY * 369.17f);
        path.cubicTo(scaleX * 244.76f, scaleY * 362.74f, scaleX * 251.78f, scaleY * 357.72f, scaleX * 259.51f, scaleY * 354.34f);
        path.cubicTo(scaleX * 267.94f, scaleY * 350.66f, scaleX * 277.21f, scaleY * 348.92f, scaleX * 286.63f, scaleY * 349.43f);
        path.lineTo(scaleX * 286.63f, scaleY * 349.43f);
        path.cubicTo(scaleX * 303.21f, scaleY * 350.32f, scaleX * 318.44f, scaleY * 344.39f, scaleX * 329.76f, scaleY * 334.21f);
        path.cubicTo(scaleX * 342.66f, scaleY * 322.6f, scaleX * 350.49f, scaleY * 305.47f, scaleX * 349.48f, scaleY * 286.57f);
        path.lineTo(scaleX * 349.48f, scaleY * 286.57f);
        path.cubicTo(scaleX * 348.99f, scaleY * 277.54f, scaleX * 350.57f, scaleY * 268.65f, scaleX * 353.94f, scaleY * 260.51f);
        path.cubicTo(scaleX * 357.31f, scaleY * 252.36f, scaleX * 362.49f, scaleY * 244.96f, scaleX * 369.21f, scaleY * 238.93f);
        path.lineTo(scaleX * 369.21f, scaleY * 238.93f);
        path.cubicTo(scaleX * 387.53f, scaleY * 222.48f, scaleX * 393.15f, scaleY * 197.53f, scaleX * 386.07f, scaleY * 175.86f);
        path.cubicTo(scaleX * 382.94f, scaleY * 166.27f, scaleX * 377.31f, scaleY * 157.32f, scaleX * 369.21f, scaleY * 150.04f);
        path.close();
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0f, 0f, paint);
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }
        return resultBitmap;
    }

    /**
     * Returns the images configured for a widget. A stored JSON list wins over the single-image
     * key. A null parse result, or neither key being set, yields an empty mutable list, never
     * null.
     */
    public static List<String> getImageList(Context context, int appWidgetId) {
        String imagesJson = PrefsHelper.getIndexedString("imagesc_list_", appWidgetId,
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), null);
        if (imagesJson != null) {
            // A malformed JSON string makes Gson throw here. Only a JSON null yields null.
            List<String> images = new Gson().fromJson(imagesJson, new TypeToken<List<String>>() {
            }.getType());
            if (images != null) {
                return images;
            }
            return new ArrayList<>();
        }
        // Fall back to the single-image preference
        String singleImage = PrefsHelper.getIndexedString("imagec_", appWidgetId,
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), null);
        if (singleImage != null) {
            // Used only when no list key exists for this widget.
            return WidgetPrefs.parseImageList(singleImage);
        }
        return new ArrayList<>();
    }

    /**
     * Moves the widget to its next image. The result wraps with the modulo, so it always lies in
     * 0..size-1.
     */
    public static void advanceImageIndex(Context context, int appWidgetId) {
        List<String> images = getImageList(context, appWidgetId);
        // With zero or one image there is nothing to rotate, and the stored index is left as is.
        if (images.size() <= 1) {
            return;
        }
        int nextIndex = PrefsHelper.getIndexedIntPlus("current_image_index_", appWidgetId,
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0, 1) % images.size();
        PaintFactory.putIndexedInt("current_image_index_", appWidgetId,
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).edit(), nextIndex);
    }

    /**
     * Arms a repeating alarm only when there is more than one image to cycle through. A
     * single-image widget gets no alarm.
     */
    public static void scheduleNextUpdate(Context context, int appWidgetId) {
        if (getImageList(context, appWidgetId).size() > 1) {
            // The preference value is converted from seconds to milliseconds.
            long intervalMillis = PathHelper.getScaledInt("intervalc_", appWidgetId,
                    context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 30, 60) * 1000L;
            // The widget id serves as the request code, so each widget keeps its own
            // PendingIntent. Rescheduling replaces that widget's alarm instead of adding another.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, appWidgetId,
                    PrefsHelper.createBroadcastIntent(context, PhotoCustom21.class,
                            "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE", "appWidgetId", appWidgetId),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // "alarm" is Context.ALARM_SERVICE.
            AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
            if (alarmManager != null) {
                // ELAPSED_REALTIME_WAKEUP counts from boot, so clock changes do not shift it, and it
                // can wake the device.
                PathHelper.setRepeatingAlarm(intervalMillis, alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, broadcast);
            }
        }
    }

    /**
     * Builds the widget views and sizes them from the host's options. It then starts rendering on
     * a background thread, so decoding and clipping stay off the broadcast thread. The render task
     * receives the views and the manager to apply the result.
     */
    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
            Bundle options) {
        PendingIntent activity = PendingIntent.getActivity(context, appWidgetId,
                PrefsHelper.createIntent(context, PhotoActivityCircle21.class, "appWidgetId", appWidgetId),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        // When the "PhotoCustom21" flag is not set, the locked layout is shown. It links to the
        // store listing in place of the photo.
        if (!defaultPrefs.getBoolean("PhotoCustom21", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent = new Intent("android.intent.action.VIEW");
            WidgetUtils.setStoreUri(context, new StringBuilder("market://details?id="), intent);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else if (defaultPrefs.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.photo_circle_you);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.photo_circle);
        }
        views.setOnClickPendingIntent(R.id.widgetImage, activity);
        // Widgets shorter than the threshold are sized from width, capped at the maximum.
        // Otherwise the smaller of width and height is used. For example, with a height of 120
        // (below 145) and a width of 300, the size is min(300, 200) = 200. With a height of 180
        // and a width of 250, it is min(250, 180) = 180.
        int minHeightThreshold = defaultPrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = defaultPrefs.getInt("widget_max_width_for_scaling", 200);
        int minHeight = 150;
        int minWidth;
        if (options != null) {
            minWidth = options.getInt("appWidgetMinWidth", 150);
            minHeight = options.getInt("appWidgetMinHeight", 150);
            float size = minHeight < minHeightThreshold ? Math.min(minWidth, maxWidthForScaling)
                    : Math.min(minWidth, minHeight);
            // COMPLEX_UNIT_DIP matches the dp values the host reports.
            views.setViewLayoutHeight(R.id.photo_circle, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.photo_circle, size, TypedValue.COMPLEX_UNIT_DIP);
            // Only the photo layouts get the image view resized. The locked layout keeps its own
            // size.
            if (views.getLayoutId() == R.layout.photo_circle || views.getLayoutId() == R.layout.photo_circle_you) {
                views.setViewLayoutHeight(R.id.widgetImage, size, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widgetImage, size, TypedValue.COMPLEX_UNIT_DIP);
            }
        } else {
            // Without options, a 150 by 150 widget is assumed.
            minWidth = 150;
        }
        List<String> images = getImageList(context, appWidgetId);
        String imagePath;
        if (images.isEmpty()) {
            imagePath = null;
        } else {
            int index = WidgetPrefs.getIndexedInt("current_image_index_", appWidgetId,
                    context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0);
            // The list may have shrunk since the index was saved. A stale index is reset to 0 and
            // written back, so images.get cannot go out of range.
            if (index >= images.size()) {
                PaintFactory.putIndexedInt("current_image_index_", appWidgetId,
                        context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).edit(), 0);
                index = 0;
            }
            imagePath = images.get(index);
        }
        int border = WidgetPrefs.getIndexedInt("borderc_", appWidgetId,
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 12);
        // The key is built from the class and the widget id. It is read from a separate preference
        // file, with a default of 20.
        int background = context.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE)
                .getInt(WidgetPrefs.buildKey(PhotoCustom21.class, new StringBuilder(), "_background_", appWidgetId), 20);
        String nameText = PrefsHelper.getIndexedString("name_text_", appWidgetId,
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), "");
        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        float namePosition = 0f;
        // SharedPreferences.getFloat throws ClassCastException when the key holds another type.
        // That case is handled as the older integer option.
        try {
            namePosition = sharedPreferences.getFloat("name_position_" + appWidgetId, 0f);
        } catch (ClassCastException e) {
            // The position may be stored as an int option; map it to an offset
            int positionOption = WidgetPrefs.getIndexedInt("name_position_", appWidgetId, sharedPreferences, 0);
            // Option 1 maps to an offset of -0.42 and option 3 to 0.42. Any other value leaves 0,
            // the centre.
            if (positionOption != 1) {
                if (positionOption == 3) {
                    namePosition = 0.42f;
                }
            } else {
                namePosition = -0.42f;
            }
        }
        float textSize = WidgetPrefs.getIndexedFloat("text_size_", appWidgetId,
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0.25f);
        // This repeats the sizing rule used for the layout above, so the rendered bitmap matches
        // the view size. When options are null, it evaluates to 150.
        int widgetSize = minHeight < minHeightThreshold ? Math.min(minWidth, maxWidthForScaling)
                : Math.min(minWidth, minHeight);
        new Thread(new ImageRenderTask(this, context, appWidgetId, imagePath, background, border, views,
                nameText, widgetSize, textSize, namePosition, appWidgetManager, 14)).start();
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
            Bundle newOptions) {
        // Resizing re-renders at once with the new options, so the image matches the new bounds.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Each removed widget's own alarm uses its id as the request code, so it is cancelled
        // with the same request code and intent.
        for (int appWidgetId : appWidgetIds) {
            PendingIntent broadcast = PendingIntent.getBroadcast(context, appWidgetId,
                    WidgetUtils.createActionIntent(context, PhotoCustom21.class,
                            "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE"),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            ((AlarmManager) context.getSystemService("alarm")).cancel(broadcast);
        }
        if (WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, PhotoCustom21.class).length == 0) {
            Log.d("PhotoCircle", "Cancelled all periodic updates - no widgets remaining");
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The receiver is static and shared by all instances. Clearing it allows onUpdate to
        // register a new one when a widget is added again.
        if (unlockReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(unlockReceiver);
                unlockReceiver = null;
            } catch (Exception e) {
                Log.e("PhotoCircle", "Error unregistering unlock receiver", e);
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if ("com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE".equals(intent.getAction())) {
            // 0 is treated as a missing id. Intents without the extra are ignored.
            int appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // The order matters: advance the index, render the new image, then re-arm the
                // alarm.
                advanceImageIndex(context, appWidgetId);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                scheduleNextUpdate(context, appWidgetId);
            }
        } else if ("com.renroza.nothing.widgetspro.ACTION_SCREEN_UNLOCK".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // An unlock advances only the widgets that opted in to change on unlock.
            for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom21.class)) {
                if (WidgetPrefs.getIndexedBoolean("change_on_unlock_", appWidgetId,
                        context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), false)) {
                    advanceImageIndex(context, appWidgetId);
                    updateWidget(context, appWidgetManager, appWidgetId,
                            appWidgetManager.getAppWidgetOptions(appWidgetId));
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme service is started before any rendering.
        ServiceHelper.startServiceIfNotStarted(context, PhotoCustom21.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            scheduleNextUpdate(context, appWidgetId);
            // A single unlock receiver serves every widget. It is registered on the first widget
            // that wants change-on-unlock. It uses the application context so that it outlives
            // this short-lived provider context.
            if (WidgetPrefs.getIndexedBoolean("change_on_unlock_", appWidgetId,
                    context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), false) && unlockReceiver == null) {
                unlockReceiver = new UnlockReceiver(10);
                // USER_PRESENT is broadcast when the user unlocks the device.
                IntentFilter filter = new IntentFilter("android.intent.action.USER_PRESENT");
                context.getApplicationContext().registerReceiver(unlockReceiver, filter);
            }
        }
    }
}
