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
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle10;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.componants.personalization.ImageRenderTask;
import com.renroza.nothing.widgetspro.componants.personalization.PathHelper;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import graphics.PaintFactory;
import prefs.PrefsAccess;
import receivers.TimeChangeReceiver;
import widgetids.WidgetUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PhotoCustom10 extends AppWidgetProvider {

    public static TimeChangeReceiver unlockReceiver;

    /**
     * Cuts the bitmap to a blob outline and returns a new ARGB_8888 bitmap of the same size; the
     * input is left unchanged. The outline is defined in a 389 x 389 unit space and stretched to
     * the bitmap, so a bitmap that is not square gives a stretched blob.
     */
    public static Bitmap applyBlobShape(Bitmap originalBitmap, int borderWidth, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();
        
        // Scale factor based on 389px reference
        float scaleX = width / 389f;
        float scaleY = height / 389f;
        
        // Blob shape path
        path.rCubicTo(PathHelper.moveToAndScale(scaleY, 0f, path, 193.4f * scaleX, scaleX, -56.53f),
                0.31f * scaleY, -107.34f * scaleX, 24.74f * scaleY, -142.68f * scaleX, 63.51f * scaleY);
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

        // Clip to the path shape
        canvas.clipPath(path);
        
        // Fill the shape first
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

        // Render bitmap using PorterDuffXfermode to ensure it follows the path shape
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Drawn at 0,0 at its own size, so the bitmap covers exactly the canvas.
        canvas.drawBitmap(originalBitmap, 0, 0, paint);
        // The paint is reset so that no later draw with this paint uses SRC_IN.
        paint.setXfermode(null);

        // Draw border if specified
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderStyle(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return result;
    }
    /**
     * Cuts the bitmap to a flower outline in the same 389-unit space as the other shapes. The
     * bitmap is drawn straight into the clip, with no fill or SRC_IN step.
     */
    public static Bitmap applyFlowerShape(Bitmap originalBitmap, int borderWidth, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();
        
        // Scale factor based on 389px reference
        float scaleX = width / 389f;
        float scaleY = height / 389f;
        
        // Flower shape path
        float startY = PathHelper.startAtScaledY(scaleY, 164.77f, path, 378.69f * scaleX, 378.69f * scaleX);
        path.cubicTo(370.53f * scaleX, 154.43f * scaleY, 366.99f * scaleX, 141.18f * scaleY, 368.88f * scaleX, 128.15f * scaleY);
        // This lineTo goes to the point the curve already ends on, so it adds a zero-length
        // segment and does not change the outline.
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
        // Ends on startY so that the left petal tip matches the y where the path began.
        path.cubicTo(22.01f * scaleX, 141.19f * scaleY, 18.46f * scaleX, 154.43f * scaleY, 10.31f * scaleX, startY);
        path.lineTo(10.31f * scaleX, startY);
        path.cubicTo(-3.44f * scaleX, 182.21f * scaleY, -3.44f * scaleX, 206.79f * scaleY, 10.31f * scaleX, 224.23f * scaleY);
        path.lineTo(10.31f * scaleX, 224.23f * scaleY);
        path.cubicTo(18.47f * scaleX, 234.57f * scaleY, 22.01f * scaleX, 247.82f * scaleY, 20.12f * scaleX, 260.85f * scaleY);
        path.lineTo(20.12f * scaleX, 260.85f * scaleY);
        path.cubicTo(16.93f * scaleX, 282.82f * scaleY, 29.23f * scaleX, 304.11f * scaleY, 49.85f * scaleX, 312.34f * scaleY);
        path.lineTo(49.85f * scaleX, 312.34f * scaleY);
        path.cubicTo(55.40f * scaleX, 314.55f * scaleY, 60.42f * scaleX, 317.75f * scaleY, 64.71f * scaleX, 321.73f * scaleY);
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
        // Returns to the start point (378.69, startY) before the close, so close() adds no visible
        // edge.
        path.cubicTo(392.44f * scaleX, 206.79f * scaleY, 392.44f * scaleX, 182.21f * scaleY, 378.69f * scaleX, startY);
        path.close();
// Clip to the shape
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0, 0, paint);


        // Draw border if specified
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderStyle(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return result;
    }

    /**
     * Cuts the bitmap to a cloud outline. The path is absolute (moveTo/cubicTo) in 389-unit space,
     * beginning and ending at (384.52, 98.71).
     */
    public static Bitmap applyCloudShape(Bitmap originalBitmap, int borderWidth, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();

        // Scale factor based on 389px reference
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // Cloud shape path
        path.moveTo(384.52f * scaleX, 98.71f * scaleY);
        path.cubicTo(381.69f * scaleX, 88.06f * scaleY, 377.51f * scaleX, 77.70f * scaleY, 372.00f * scaleX, 67.89f * scaleY);
        path.cubicTo(366.18f * scaleX, 57.53f * scaleY, 358.85f * scaleX, 47.78f * scaleY, 350.04f * scaleX, 38.96f * scaleY);
        path.lineTo(350.04f * scaleX, 38.96f * scaleY);
        path.cubicTo(331.34f * scaleX, 20.26f * scaleY, 308.45f * scaleX, 8.29f * scaleY, 284.39f * scaleX, 3.05f * scaleY);
        // Some control points fall slightly outside 0..389, for example y = -3.5. The curve bulges
        // toward the edge, and anything beyond the bitmap is simply not drawn.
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
        path.cubicTo(45.71f * scaleX, 356.78f * scaleY, 53.00f * scaleX, 362.65f * scaleY, 60.69f * scaleX, 367.64f * scaleY);
        path.cubicTo(88.52f * scaleX, 385.71f * scaleY, 121.62f * scaleX, 392.32f * scaleY, 153.30f * scaleX, 387.46f * scaleY);
        path.cubicTo(157.11f * scaleX, 386.88f * scaleY, 160.89f * scaleX, 386.13f * scaleY, 164.64f * scaleX, 385.21f * scaleY);
        path.cubicTo(174.91f * scaleX, 382.7f * scaleY, 184.95f * scaleX, 378.95f * scaleY, 194.5f * scaleX, 373.96f * scaleY);
        path.cubicTo(207.55f * scaleX, 380.76f * scaleY, 221.48f * scaleX, 385.28f * scaleY, 235.7f * scaleX, 387.46f * scaleY);
        path.cubicTo(264.24f * scaleX, 391.83f * scaleY, 293.94f * scaleX, 386.91f * scaleY, 319.89f * scaleX, 372.68f * scaleY);
        path.cubicTo(330.71f * scaleX, 366.75f * scaleY, 340.87f * scaleX, 359.2f * scaleY, 350.03f * scaleX, 350.04f * scaleY);
        path.lineTo(350.03f * scaleX, 350.04f * scaleY);
        path.cubicTo(363.29f * scaleX, 336.78f * scaleY, 373.16f * scaleX, 321.43f * scaleY, 379.65f * scaleX, 305.04f * scaleY);
        path.cubicTo(390.51f * scaleX, 277.62f * scaleY, 391.90f * scaleX, 247.33f * scaleY, 383.82f * scaleX, 219.18f * scaleY);
        path.cubicTo(381.39f * scaleX, 210.72f * scaleY, 378.11f * scaleX, 202.45f * scaleY, 373.97f * scaleX, 194.51f * scaleY);
        // Ends exactly on the moveTo point, so close() joins two identical points.
        path.cubicTo(389.45f * scaleX, 164.81f * scaleY, 392.97f * scaleX, 130.50f * scaleY, 384.52f * scaleX, 98.71f * scaleY);
        path.close();
        // Clip to the shape path
        canvas.clipPath(path);

        // Draw the original bitmap using clipped path
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0, 0, paint);

        // Draw border if specified
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderStyle(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return result;
    }
    /**
     * Despite the name, this draws a rounded square: straight sides with 45.25-unit corner radius.
     * The relative helpers draw each straight side before the next corner curve.
     */
    public static Bitmap applyCrossShape(Bitmap originalBitmap, int borderWidth, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();

        // Scale factor based on 389px reference
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // Rounded square path with 45.25px corners
        path.rLineTo(PathHelper.moveToAndScale(scaleY, 0f, path, 45.25f * scaleX, 298.5f, scaleX), 0f);
        // 24.990887 is 45.25 × 0.5523, the usual cubic control offset for a quarter circle of
        // radius 45.25.
        path.rCubicTo(24.990887f * scaleX, 0f, 45.25f * scaleX, 20.259113f * scaleY, 45.25f * scaleX, 45.25f * scaleY);
        path.rCubicTo(0f, PathHelper.lineByYAndScale(298.5f, scaleY, path, 0f, scaleY, 24.990887f),
                -20.259113f * scaleX, 45.25f * scaleY, -45.25f * scaleX, 45.25f * scaleY);
        // Negative lengths run the bottom and left edges back toward the start, so the four sides
        // close the square.
        path.rCubicTo(PathHelper.lineByXAndScale(-298.5f, scaleX, path, 0f, -24.990887f, scaleX), 0f,
                -45.25f * scaleX, -20.259113f * scaleY, -45.25f * scaleX, -45.25f * scaleY);
        path.rCubicTo(0f, PathHelper.lineByYAndScale(-298.5f, scaleY, path, 0f, -24.990887f, scaleY),
                20.259113f * scaleX, -45.25f * scaleY, 45.25f * scaleX, -45.25f * scaleY);
        path.close();

        // Clip to the shape path
        canvas.clipPath(path);

        // Fill the shape, then draw the bitmap inside it
        paint.setStyle(Paint.Style.FILL);
        // The fill gives SRC_IN a destination alpha; the bitmap is then kept only inside the
        // rounded square.
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(originalBitmap, 0, 0, paint);
        paint.setXfermode(null);

        // Draw border if specified
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderStyle(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return result;
    }





    /**
     * Cuts the bitmap to a gear outline. Short relative line segments between the lobes are added
     * by PathHelper calls, and each call returns the x value the next curve uses as its first
     * control x.
     */
    public static Bitmap applyGearShape(Bitmap originalBitmap, int borderWidth, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();

        // Scale factor based on 389px reference
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // Gear shape path; the helpers add short relative lines and return the next control point's x
        float nextX = PathHelper.moveToAndScale(scaleY, 293.32f, path, 388.99f * scaleX, scaleX, -0.82f);
        path.rCubicTo(nextX, 52.21f * scaleY, -43.47f * scaleX, 94.85f * scaleY, -95.68f * scaleX, 95.67f * scaleY);
        path.rCubicTo(-15.6f * scaleX, 0.25f * scaleY, -30.38f * scaleX, -3.19f * scaleY, -43.52f * scaleX, -9.49f * scaleY);
        nextX = PathHelper.lineByYAndScale(scaleY, -1.12f, path, -2.27f * scaleX, scaleX, -0.1f);
        path.rLineTo(nextX, -0.05f * scaleY);
        path.rCubicTo(-16.01f * scaleX, -7.72f * scaleY, -33.96f * scaleX, -12.04f * scaleY, -52.92f * scaleX, -12.04f * scaleY);
        path.rCubicTo(0f * scaleX, 0f * scaleY, -36.73f * scaleX, 4.28f * scaleY, -52.68f * scaleX, 11.92f * scaleY);
        // The helper calls that follow feed each other's result in, so they form one chain and
        // must keep this order.
        nextX = PathHelper.lineByYAndScale(scaleY, 0.12f, path, -0.24f * scaleX, scaleX, -2.36f);
        nextX = PathHelper.lineByYAndScale(scaleY, 1.17f, path, nextX, scaleX, -0.29f);
        nextX = PathHelper.lineByYAndScale(scaleY, 0.14f, path, nextX, scaleX, -13.07f);
        path.rCubicTo(nextX, 6.21f * scaleY, -27.74f * scaleX, 9.59f * scaleY, -43.24f * scaleX, 9.35f * scaleY);
        path.rCubicTo(-52.22f * scaleX, -0.82f * scaleY, -94.87f * scaleX, -43.46f * scaleY, -95.68f * scaleX, -95.67f * scaleY);
        path.rCubicTo(-0.25f * scaleX, -15.58f * scaleY, 3.17f * scaleX, -30.35f * scaleY, 9.45f * scaleX, -43.47f * scaleY);
        nextX = PathHelper.lineByYAndScale(scaleY, -0.06f, path, 0.03f * scaleX, scaleX, 0.02f);
        path.rLineTo(nextX, -0.05f * scaleY);
        nextX = PathHelper.lineByYAndScale(scaleY, -2.22f, path, 1.11f * scaleX, scaleX, 0.04f);
        nextX = PathHelper.lineByYAndScale(scaleY, -0.1f, path, nextX, scaleX, 7.73f);
        path.rCubicTo(nextX, -16.01f * scaleY, 12.04f * scaleX, -33.96f * scaleY, 12.04f * scaleX, -52.92f * scaleY);
        path.rCubicTo(0f * scaleX, 0f * scaleY, -4.28f * scaleX, -36.73f * scaleY, -11.91f * scaleX, -52.68f * scaleY);
        path.rLineTo(-0.13f * scaleX, -0.24f * scaleY);
        nextX = PathHelper.lineByYAndScale(scaleY, -1.94f, path, -0.96f * scaleX, scaleX, -6.43f);
        path.rCubicTo(nextX, -13.26f * scaleY, -9.94f * scaleX, -28.19f * scaleY, -9.69f * scaleX, -43.96f * scaleY);
        path.rCubicTo(0.24f * scaleX, -15.26f * scaleY, 4.05f * scaleX, -29.69f * scaleY, 10.62f * scaleX, -42.51f * scaleY);
        path.rCubicTo(5.24f * scaleX, -10.21f * scaleY, 12.22f * scaleX, -19.38f * scaleY, 20.56f * scaleX, -27.13f * scaleY);
        path.rCubicTo(17.03f * scaleX, -15.81f * scaleY, 39.68f * scaleX, -25.64f * scaleY, 64.49f * scaleX, -26.03f * scaleY);
        path.rCubicTo(15.35f * scaleX, -0.24f * scaleY, 29.9f * scaleX, 3.07f * scaleY, 42.88f * scaleX, 9.17f * scaleY);
        nextX = PathHelper.lineByYAndScale(scaleY, 1.68f, path, 3.4f * scaleX, scaleX, 0.11f);
        nextX = PathHelper.lineByYAndScale(scaleY, 0.06f, path, nextX, scaleX, 15.88f);
        path.rCubicTo(nextX, 7.57f * scaleY, 33.65f * scaleX, 11.8f * scaleY, 52.42f * scaleX, 11.8f * scaleY);
        path.rCubicTo(0f * scaleX, 0f * scaleY, 36.61f * scaleX, -4.25f * scaleY, 52.51f * scaleX, -11.85f * scaleY);
        path.rLineTo(0.03f * scaleX, 0f * scaleY);
        nextX = PathHelper.lineByYAndScale(scaleY, -1.63f, path, 3.3f * scaleX, scaleX, 13.01f);
        path.rCubicTo(nextX, -5.14f * scaleY, 27.58f * scaleX, -8.47f * scaleY, 42.98f * scaleX, -8.23f * scaleY);
        path.rCubicTo(52.21f * scaleX, 0.81f * scaleY, 94.86f * scaleX, 43.46f * scaleY, 95.68f * scaleX, 95.67f * scaleY);
        path.rCubicTo(0.24f * scaleX, 15.35f * scaleY, -3.07f * scaleX, 29.9f * scaleY, -9.17f * scaleX, 42.88f * scaleY);
        nextX = PathHelper.lineByYAndScale(scaleY, 0.03f, path, 0f * scaleX, scaleX, -1.68f);
        nextX = PathHelper.lineByYAndScale(scaleY, 3.37f, path, nextX, scaleX, -0.05f);
        nextX = PathHelper.lineByYAndScale(scaleY, 0.11f, path, nextX, scaleX, -7.58f);
        path.rCubicTo(nextX, 15.88f * scaleY, -11.8f * scaleX, 33.65f * scaleY, -11.81f * scaleX, 52.42f * scaleY);
        path.rCubicTo(0f * scaleX, 18.8f * scaleY, 4.25f * scaleX, 36.61f * scaleY, 11.86f * scaleX, 52.51f * scaleY);
        nextX = PathHelper.lineByYAndScale(scaleY, 0.01f, path, -0.01f * scaleX, scaleX, 0.01f);
        nextX = PathHelper.lineByYAndScale(scaleY, 0.02f, path, nextX, scaleX, 1.63f);
        nextX = PathHelper.lineByYAndScale(scaleY, 3.3f, path, nextX, scaleX, 0.09f);
        nextX = PathHelper.lineByYAndScale(scaleY, 0.17f, path, nextX, scaleX, 6.08f);
        path.rCubicTo(nextX, 12.96f * scaleY, 9.38f * scaleX, 27.49f * scaleY, 9.14f * scaleX, 42.81f * scaleY);

        // Because everything is relative, small rounding in the helper chain can leave the last
        // point off the start; close() joins the gap with a straight line.
        path.close();

        // Clip to the shape
        canvas.clipPath(path);

        // Fill the shape, then draw the bitmap inside it
        paint.setStyle(Paint.Style.FILL);
        // Fill, then SRC_IN, then reset, in the same order as in the blob shape.
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(originalBitmap, 0, 0, paint);
        paint.setXfermode(null);

        // Draw border if specified
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderStyle(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return result;
    }




    
        /**
         * Cuts the bitmap to a drop outline that starts at the top centre (194.5, 0) and is built
         * from relative curves. The helper calls draw the straight runs.
         */
        public static Bitmap applyDropShape(Bitmap originalBitmap, int borderWidth, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();
        
        // Scale factor based on 389px reference
        float scaleX = width / 389f;
        float scaleY = height / 389f;
        
        // Drop shape path
        path.moveTo(194.5f * scaleX, 0f * scaleY);
        path.rCubicTo(PathHelper.lineByXAndScale(scaleX, -115.5f, path, 0f * scaleY, scaleX, -28.39f),
                0f * scaleY, -53.28f * scaleX, 14.98f * scaleY, -67.21f * scaleX, 37.46f * scaleY);
        path.rCubicTo(-7.47f * scaleX, 12.07f * scaleY, -11.79f * scaleX, 26.3f * scaleY, -11.79f * scaleX, 41.54f * scaleY);
        path.rCubicTo(0f * scaleX, PathHelper.lineByYAndScale(scaleY, 115.5f, path, 0f * scaleX, scaleY, 47.32f),
                16.9f * scaleX, 90.69f * scaleY, 44.99f * scaleX, 124.41f * scaleY);
        path.rCubicTo(35.68f * scaleX, 42.83f * scaleY, 89.41f * scaleX, 70.09f * scaleY, 149.51f * scaleX, 70.09f * scaleY);
        // A zero-length relative line. It leaves the current point where it is.
        path.rLineTo(0f * scaleX, 0f * scaleY);
        path.rCubicTo(45.4f * scaleX, 0f * scaleY, 87.17f * scaleX, -15.56f * scaleY, 120.27f * scaleX, -41.63f * scaleY);
        path.rCubicTo(45.21f * scaleX, -35.62f * scaleY, 74.23f * scaleX, -90.85f * scaleY, 74.23f * scaleX, -152.87f * scaleY);
        path.rLineTo(0f * scaleX, 0f * scaleY);
        path.rCubicTo(0f * scaleX, -53.71f * scaleY, -21.77f * scaleX, -102.34f * scaleY, -56.97f * scaleX, -137.53f * scaleY);
        path.rCubicTo(-35.2f * scaleX, -35.2f * scaleY, -83.82f * scaleX, -56.97f * scaleY, -137.53f * scaleX, -56.97f * scaleY);
        path.close();

        // Clip to the path shape
        canvas.clipPath(path);

        // Draw the original bitmap using clipped path first
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0, 0, paint);

        // Draw border if specified
        paint.setXfermode(null);
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderStyle(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return result;
    }
    
    /**
     * Cuts the bitmap to a four-lobed star. It is made of 95.32-unit diagonal lines joined by
     * rounded tips, all relative to the start from the helper.
     */
    public static Bitmap applyStarShape(Bitmap originalBitmap, int borderWidth, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();
        
        // Scale factor based on 389px reference
        float scaleX = width / 389f;
        float scaleY = height / 389f;
        
        // Star shape path
        path.rLineTo(PathHelper.moveToAndScale(scaleY, 124.37f, path, 359.95f * scaleX, scaleX, -95.32f), -95.32f * scaleY);
        path.rCubicTo(-10.23f * scaleX, -10.23f * scaleY, -22.13f * scaleX, -17.75f * scaleY, -34.83f * scaleX, -22.58f * scaleY);
        path.rCubicTo(-35.39f * scaleX, -13.45f * scaleY, -76.93f * scaleX, -5.93f * scaleY, -105.43f * scaleX, 22.58f * scaleY);
        path.rLineTo(-95.32f * scaleX, 95.32f * scaleY);
        path.rCubicTo(-29.82f * scaleX, 29.82f * scaleY, -36.68f * scaleX, 73.91f * scaleY, -20.58f * scaleX, 110.29f * scaleY);
        path.rCubicTo(4.81f * scaleX, 10.87f * scaleY, 11.67f * scaleX, 21.06f * scaleY, 20.58f * scaleX, 29.97f * scaleY);
        path.rLineTo(95.32f * scaleX, 95.32f * scaleY);
        path.rCubicTo(30.54f * scaleX, 30.54f * scaleY, 76.04f * scaleX, 37.0f * scaleY, 112.91f * scaleX, 19.38f * scaleY);
        path.rCubicTo(9.89f * scaleX, -4.73f * scaleY, 19.16f * scaleX, -11.19f * scaleY, 27.35f * scaleX, -19.38f * scaleY);
        path.rLineTo(95.32f * scaleX, -95.32f * scaleY);
        path.rCubicTo(26.9f * scaleX, -26.9f * scaleY, 35.12f * scaleX, -65.4f * scaleY, 24.65f * scaleX, -99.39f * scaleY);
        path.rCubicTo(-4.6f * scaleX, -14.95f * scaleY, -12.82f * scaleX, -29.03f * scaleY, -24.65f * scaleX, -40.87f * scaleY);

        path.close();
     
        // Clip to the path shape
        canvas.clipPath(path);

        // Draw the original bitmap using clipped path first
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0, 0, paint);

        // Draw border if specified
        paint.setXfermode(null);
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderStyle(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return result;
    }

    /**
     * Cuts the bitmap to a rounded hexagonal shield whose vertical sides sit at x = 15.46 and
     * 373.54, so the outline does not touch the left and right edges.
     */
    public static Bitmap applyShieldShape(Bitmap originalBitmap, int borderWidth, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();
        
        // Scale factor based on 389px reference
        float scaleX = width / 389f;
        float scaleY = height / 389f;
        
        // Shield shape path
        path.moveTo(333.99f * scaleX, 68.3f * scaleY);
        path.lineTo(234.05f * scaleX, 10.6f * scaleY);
        path.cubicTo(221.81f * scaleX, 3.53f * scaleY, 208.16f * scaleX, 0f * scaleY, 194.5f * scaleX, 0f * scaleY);
        path.cubicTo(180.84f * scaleX, 0f * scaleY, 167.19f * scaleX, 3.53f * scaleY, 154.95f * scaleX, 10.6f * scaleY);
        path.lineTo(55.01f * scaleX, 68.3f * scaleY);
        path.cubicTo(39.68f * scaleX, 77.15f * scaleY, 28.03f * scaleX, 90.71f * scaleY, 21.47f * scaleX, 106.55f * scaleY);
        path.cubicTo(17.56f * scaleX, 115.99f * scaleY, 15.46f * scaleX, 126.25f * scaleY, 15.46f * scaleX, 136.8f * scaleY);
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
        // Clip to the shape
        canvas.clipPath(path);
        
        // Draw the original bitmap using clipped path
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0, 0, paint);

        // Draw border if specified
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderStyle(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return result;
    }

    
    /**
     * Cuts the bitmap to a sunburst outline. The path starts and ends at (366.56, 224.54).
     */
    public static Bitmap applySunburstShape(Bitmap originalBitmap, int borderWidth, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();
        
        // Scale factor based on 389px reference
        float scaleX = width / 389f;
        float scaleY = height / 389f;
        
        // Sunburst shape path
        path.moveTo(366.56f * scaleX, 224.54f * scaleY);
        path.cubicTo(362.33f * scaleX, 214.97f * scaleY, 360.22f * scaleX, 204.74f * scaleY, 360.22f * scaleX, 194.5f * scaleY);
        path.cubicTo(360.22f * scaleX, 184.26f * scaleY, 362.33f * scaleX, 174.03f * scaleY, 366.56f * scaleX, 164.46f * scaleY);
        path.lineTo(366.56f * scaleX, 164.46f * scaleY);
        path.cubicTo(372.81f * scaleX, 150.31f * scaleY, 374.27f * scaleX, 135.55f * scaleY, 371.85f * scaleX, 121.74f * scaleY);
        path.cubicTo(366.39f * scaleX, 90.60f * scaleY, 341.20f * scaleX, 64.26f * scaleY, 306.54f * scaleX, 60.51f * scaleY);
        path.lineTo(306.54f * scaleX, 60.51f * scaleY);
        path.cubicTo(296.14f * scaleX, 59.39f * scaleY, 286.22f * scaleX, 56.10f * scaleY, 277.36f * scaleX, 50.98f * scaleY);
        path.cubicTo(268.5f * scaleX, 45.86f * scaleY, 260.69f * scaleX, 38.91f * scaleY, 254.51f * scaleX, 30.47f * scaleY);
        path.lineTo(254.51f * scaleX, 30.47f * scaleY);
        path.cubicTo(247.69f * scaleX, 21.13f * scaleY, 239.23f * scaleX, 13.94f * scaleY, 229.88f * scaleX, 8.90f * scaleY);
        path.cubicTo(198.57f * scaleX, -8.01f * scaleY, 157.35f * scaleX, -0.82f * scaleY, 134.47f * scaleX, 30.47f * scaleY);
        path.lineTo(134.47f * scaleX, 30.47f * scaleY);
        path.cubicTo(128.79f * scaleX, 38.24f * scaleY, 121.73f * scaleX, 44.74f * scaleY, 113.73f * scaleX, 49.71f * scaleY);
        path.cubicTo(104.34f * scaleX, 55.55f * scaleY, 93.67f * scaleX, 59.29f * scaleY, 82.44f * scaleX, 60.50f * scaleY);
        path.lineTo(82.44f * scaleX, 60.50f * scaleY);
        path.cubicTo(73.63f * scaleX, 61.45f * scaleY, 65.44f * scaleX, 63.86f * scaleY, 58.02f * scaleX, 67.44f * scaleY);
        path.cubicTo(23.32f * scaleX, 84.20f * scaleY, 5.68f * scaleX, 126.53f * scaleY, 22.44f * scaleX, 164.46f * scaleY);
        path.lineTo(22.44f * scaleX, 164.46f * scaleY);
        path.cubicTo(30.89f * scaleX, 183.59f * scaleY, 30.89f * scaleX, 205.4f * scaleY, 22.44f * scaleX, 224.54f * scaleY);
        path.lineTo(22.44f * scaleX, 224.54f * scaleY);
        path.cubicTo(8.03f * scaleX, 257.16f * scaleY, 19.06f * scaleX, 293.03f * scaleY, 44.50f * scaleX, 313.09f * scaleY);
        path.cubicTo(54.97f * scaleX, 321.34f * scaleY, 67.87f * scaleX, 326.92f * scaleY, 82.45f * scaleX, 328.49f * scaleY);
        path.lineTo(82.45f * scaleX, 328.49f * scaleY);
        path.cubicTo(103.25f * scaleX, 330.74f * scaleY, 122.13f * scaleX, 341.64f * scaleY, 134.48f * scaleX, 358.53f * scaleY);
        path.lineTo(134.48f * scaleX, 358.53f * scaleY);
        path.cubicTo(154.78f * scaleX, 386.30f * scaleY, 189.54f * scaleX, 395.09f * scaleY, 218.99f * scaleX, 384.89f * scaleY);
        path.cubicTo(232.62f * scaleX, 380.17f * scaleY, 245.12f * scaleX, 371.38f * scaleY, 254.51f * scaleX, 358.53f * scaleY);
        path.lineTo(254.51f * scaleX, 358.53f * scaleY);
        path.cubicTo(266.85f * scaleX, 341.64f * scaleY, 285.74f * scaleX, 330.74f * scaleY, 306.54f * scaleX, 328.49f * scaleY);
        path.lineTo(306.54f * scaleX, 328.49f * scaleY);
        path.cubicTo(320.51f * scaleX, 326.98f * scaleY, 332.95f * scaleX, 321.80f * scaleY, 343.17f * scaleX, 314.11f * scaleY);
        path.cubicTo(369.55f * scaleX, 294.26f * scaleY, 381.21f * scaleX, 257.72f * scaleY, 366.56f * scaleX, 224.54f * scaleY);
        // Close the shape and clip to it
        PathHelper.closeAndClip(path, 366.56f * scaleX, 224.54f * scaleY, canvas, path);
        
        // Draw the original bitmap using clipped path
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0, 0, paint);

        // Draw border if specified
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderStyle(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return result;
    }

    
    /**
     * Cuts the bitmap to a scalloped outline in the same 389-unit space.
     */
    public static Bitmap applyScallopShape(Bitmap originalBitmap, int borderWidth, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();
        
        // Scale factor based on 389px reference
        float scaleX = width / 389f;
        float scaleY = height / 389f;
        
        // Scallop shape path
        path.cubicTo(PathHelper.startAtAndScale(scaleY, 150.05f, path, 369.18f * scaleX, 369.18f * scaleX, scaleX, 363.83f),
                145.25f * scaleY, 359.46f * scaleX, 139.58f * scaleY, 356.20f * scaleX, 133.37f * scaleY);
        path.cubicTo(351.26f * scaleX, 123.96f * scaleY, 348.86f * scaleX, 113.28f * scaleY, 349.44f * scaleX, 102.41f * scaleY);
        path.lineTo(349.44f * scaleX, 102.41f * scaleY);
        path.cubicTo(350.70f * scaleX, 78.88f * scaleY, 338.24f * scaleX, 58.08f * scaleY, 319.36f * scaleX, 47.29f * scaleY);
        path.cubicTo(309.77f * scaleX, 41.81f * scaleY, 298.53f * scaleX, 38.92f * scaleY, 286.59f * scaleX, 39.56f * scaleY);
        path.lineTo(286.59f * scaleX, 39.56f * scaleY);
        path.cubicTo(277.77f * scaleX, 40.03f * scaleY, 269.09f * scaleX, 38.55f * scaleY, 261.10f * scaleX, 35.33f * scaleY);
        path.cubicTo(252.73f * scaleX, 31.96f * scaleY, 245.13f * scaleX, 26.70f * scaleY, 238.95f * scaleX, 19.82f * scaleY);
        path.lineTo(238.95f * scaleX, 19.82f * scaleY);
        path.cubicTo(235.43f * scaleX, 15.90f * scaleY, 231.53f * scaleX, 12.57f * scaleY, 227.35f * scaleX, 9.81f * scaleY);
        path.cubicTo(207.84f * scaleX, -3.06f * scaleY, 182.37f * scaleX, -3.27f * scaleY, 162.66f * scaleX, 9.17f * scaleY);
        path.cubicTo(158.11f * scaleX, 12.04f * scaleY, 153.86f * scaleX, 15.59f * scaleY, 150.07f * scaleX, 19.82f * scaleY);
        path.lineTo(150.07f * scaleX, 19.82f * scaleY);
        path.cubicTo(145.55f * scaleX, 24.86f * scaleY, 140.26f * scaleX, 29.03f * scaleY, 134.46f * scaleX, 32.22f * scaleY);
        path.cubicTo(124.79f * scaleX, 37.55f * scaleY, 113.71f * scaleX, 40.16f * scaleY, 102.42f * scaleX, 39.56f * scaleY);
        path.lineTo(102.42f * scaleX, 39.56f * scaleY);
        path.cubicTo(92.60f * scaleX, 39.03f * scaleY, 83.26f * scaleX, 40.90f * scaleY, 74.92f * scaleX, 44.62f * scaleY);
        path.cubicTo(67.43f * scaleX, 47.96f * scaleY, 60.75f * scaleX, 52.81f * scaleY, 55.26f * scaleX, 58.77f * scaleY);
        path.cubicTo(44.79f * scaleX, 70.15f * scaleY, 38.67f * scaleX, 85.58f * scaleY, 39.58f * scaleX, 102.42f * scaleY);
        path.cubicTo(39.94f * scaleX, 109.21f * scaleY, 39.15f * scaleX, 115.92f * scaleY, 37.29f * scaleX, 122.30f * scaleY);
        path.cubicTo(34.21f * scaleX, 132.88f * scaleY, 28.23f * scaleX, 142.53f * scaleY, 19.84f * scaleX, 150.07f * scaleY);
        path.lineTo(19.84f * scaleX, 150.07f * scaleY);
        path.cubicTo(14.13f * scaleX, 155.20f * scaleY, 9.66f * scaleX, 161.15f * scaleY, 6.42f * scaleX, 167.56f * scaleY);
        path.cubicTo(-2.13f * scaleX, 184.48f * scaleY, -2.11f * scaleX, 204.65f * scaleY, 6.47f * scaleX, 221.55f * scaleY);
        path.cubicTo(9.71f * scaleX, 227.93f * scaleY, 14.17f * scaleX, 233.85f * scaleY, 19.85f * scaleX, 238.95f * scaleY);
        path.lineTo(19.85f * scaleX, 238.95f * scaleY);
        path.cubicTo(26.26f * scaleX, 244.71f * scaleY, 31.27f * scaleX, 251.71f * scaleY, 34.65f * scaleX, 259.41f * scaleY);
        path.cubicTo(38.35f * scaleX, 267.86f * scaleY, 40.10f * scaleX, 277.16f * scaleY, 39.59f * scaleX, 286.60f * scaleY);
        path.lineTo(39.59f * scaleX, 286.60f * scaleY);
        path.cubicTo(38.33f * scaleX, 310.15f * scaleY, 50.82f * scaleX, 330.98f * scaleY, 69.74f * scaleX, 341.76f * scaleY);
        path.cubicTo(79.31f * scaleX, 347.21f * scaleY, 90.53f * scaleX, 350.09f * scaleY, 102.45f * scaleX, 349.45f * scaleY);
        path.lineTo(102.45f * scaleX, 349.45f * scaleY);
        path.cubicTo(111.48f * scaleX, 348.96f * scaleY, 120.37f * scaleX, 350.54f * scaleY, 128.51f * scaleX, 353.91f * scaleY);
        path.cubicTo(136.66f * scaleX, 357.28f * scaleY, 144.06f * scaleX, 362.46f * scaleY, 150.09f * scaleX, 369.18f * scaleY);
        path.lineTo(150.09f * scaleX, 369.18f * scaleY);
        path.cubicTo(167.61f * scaleX, 388.69f * scaleY, 194.76f * scaleX, 393.79f * scaleY, 217.32f * scaleX, 384.50f * scaleY);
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
        path.close();        // Clip to the shape
        canvas.clipPath(path);
        
        // Draw the original bitmap using clipped path
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0, 0, paint);

        // Draw border if specified
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderStyle(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return result;
    }

    /**
     * Returns the image URIs for one widget; it never returns null. A stored JSON list takes
     * priority over the single-image key. If Gson yields null, or neither key is set, the result
     * is an empty list.
     */
    public static List<String> loadImageList(Context context, int appWidgetId) {
        SharedPreferences widgetData = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        String imageListJson = PrefsAccess.getString(
            "imagesc_list_", appWidgetId, widgetData, null);
        if (imageListJson != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<String>>() {}.getType();
            List<String> imageList = gson.fromJson(imageListJson, type);
            // Gson gives null for JSON such as "null", so callers always get a list they can
            // query.
            return imageList != null ? imageList : new ArrayList<String>();
        }

        String singleUri = PrefsAccess.getString(
            "imagec_", appWidgetId, widgetData, null);
        if (singleUri != null) {
            // Older single-image data is turned into a list so callers handle one case only.
            return WidgetPrefs.toImageList(singleUri);
        }

        return new ArrayList<String>();
    }

    /**
     * Moves the stored index for this widget one step forward in the rotation. With zero or one
     * image there is nothing to rotate, so nothing is written.
     */
    public static void advanceImageIndex(Context context, int appWidgetId) {
        List<String> imageList = loadImageList(context, appWidgetId);
        if (imageList.size() <= 1) {
            return;
        }

        SharedPreferences widgetData = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        int currentIndex = PrefsAccess.getIntWithOffset(
            "current_image_index_", appWidgetId, widgetData, 0, 1);
        // Wraps around the list. For example, with 3 images a value of 3 becomes 0, so the index
        // always stays in 0..size-1 for the current list.
        int nextIndex = currentIndex % imageList.size();

        PaintFactory.putInt("current_image_index_", appWidgetId,
            widgetData.edit(), nextIndex);
    }

    /**
     * Starts the repeating rotation alarm for one widget, but only when it has at least two
     * images.
     */
    public static void scheduleImageUpdate(Context context, int appWidgetId) {
        List<String> imageList = loadImageList(context, appWidgetId);
        if (imageList.size() <= 1) {
            return;
        }

        SharedPreferences widgetData = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        // The result is treated as seconds and multiplied as a long, so large values do not
        // overflow int. For example, 1800 seconds gives 1,800,000 ms.
        long intervalMillis = PathHelper.getScaledInt(
            "intervalc_", appWidgetId, widgetData, 30, 60) * 1000L;

        Intent intent = PrefsAccess.createBroadcastIntent(
            context, PhotoCustom10.class,
            "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE", "appWidgetId", appWidgetId);
        // The widget id is the request code, so each widget gets its own PendingIntent and alarm.
        // FLAG_UPDATE_CURRENT replaces the extras of one that already exists. FLAG_IMMUTABLE is
        // required for PendingIntents on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // getSystemService can return null; in that case no alarm is set.
        if (alarmManager != null) {
            PathHelper.scheduleRepeating(intervalMillis, alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, pendingIntent);
        }
    }

    /**
     * Builds the RemoteViews for one widget and collects all settings on the calling thread. It
     * then hands the image rendering and the final update to an ImageRenderTask on a new thread.
     */
    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Intent clickIntent = PrefsAccess.createExtraIntent(
            context, PhotoActivityCircle10.class, "appWidgetId", appWidgetId);

        // The request code is the widget id, so each widget's click opens the activity with its
        // own appWidgetId extra.
        PendingIntent clickPendingIntent = PendingIntent.getActivity(context, appWidgetId, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        RemoteViews views;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isLicensed = prefs.getBoolean("PhotoCustom10", false);
        boolean isMaterialYou = prefs.getBoolean("material_you", false);
        
        // Without the per-provider flag "PhotoCustom10" in the default preferences, the unlicensed
        // layout is shown. Its click target opens the store page.
        if (!isLicensed) {
           
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            
            Intent unlockIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), unlockIntent);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, unlockIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
   else if (isMaterialYou) {
            views = new RemoteViews(context.getPackageName(), R.layout.photo_circle_you);
        } 
        else {
            views = new RemoteViews(context.getPackageName(), R.layout.photo_circle);
        }
        
        // This runs for the unlicensed layout as well; the call only has an effect if that layout
        // contains widgetImage.
        views.setOnClickPendingIntent(R.id.widgetImage, clickPendingIntent);
        // Widget scaling limits, read from the default preferences
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        
        // 150 dp is used for both sides when no options bundle is given. Layout sizes are not set
        // in that case.
        int widgetWidth = 150;
        int widgetHeight = 150;
        if (newOptions != null) {
            widgetWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 150);
            widgetHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 150);
            
            // Low widgets are limited by width, others by the smaller side
            float scaledSize;
            // Worked example with the defaults: 250 x 110 dp is below 145 high, so min(250, 200) =
            // 200 dp. 180 x 160 dp gives min(180, 160) = 160 dp.
            if (widgetHeight < minHeightThreshold) {
                scaledSize = Math.min(widgetWidth, maxWidthForScaling);
            } else {
                scaledSize = Math.min(widgetWidth, widgetHeight);
            }
            
            views.setViewLayoutHeight(R.id.photo_circle, scaledSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.photo_circle, scaledSize, TypedValue.COMPLEX_UNIT_DIP);
            // Only handle widgetImage for material_you and photo_circle layouts
            // material_you_for_2 (unlicensed) uses unlicensedLayout only
            if (views.getLayoutId() == R.layout.photo_circle || views.getLayoutId() == R.layout.photo_circle_you) {
                views.setViewLayoutHeight(R.id.widgetImage, scaledSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widgetImage, scaledSize, TypedValue.COMPLEX_UNIT_DIP);
            }
        }

        // Get current image index and image list
        List<String> imageList = loadImageList(context, appWidgetId);
        String imageUri = null;
        if (!imageList.isEmpty()) {
            SharedPreferences widgetData = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
            int currentIndex = WidgetPrefs.getInt(
                "current_image_index_", appWidgetId, widgetData, 0);
            // The list may have shrunk since the index was saved. The index is reset to 0 and
            // written back so the next read starts in range.
            if (currentIndex >= imageList.size()) {
                SharedPreferences.Editor editor = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).edit();
                PaintFactory.putInt("current_image_index_", appWidgetId, editor, 0);
                currentIndex = 0;
            }
            imageUri = imageList.get(currentIndex);
        }
        
        // Get current border width
        SharedPreferences widgetBgData = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        int borderWidth = WidgetPrefs.getInt(
            "borderc_", appWidgetId, widgetBgData, 12);
        
        // Get current picture shape
        SharedPreferences shapeData = context.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE);
        // The shape key is built from this class and the widget id in a separate prefs file. When
        // no value is stored, shape type 8 is used.
        int pictureShapeType = shapeData.getInt(WidgetPrefs.buildKey(PhotoCustom10.class, new StringBuilder(), "_background_", appWidgetId), 8);
        
        // Get name text data
        String nameText = PrefsAccess.getString(
            "name_text_", appWidgetId, widgetBgData, "");
        
        // Name position is stored as a float; older values are ints
        float namePosition;
        // getFloat throws ClassCastException when the key holds an int. Old value 1 maps to -0.42,
        // 3 to 0.42, and anything else to the centre, 0.
        try {
            namePosition = widgetBgData.getFloat("name_position_" + appWidgetId, 0f);
        } catch (ClassCastException e) {
            int oldPos = WidgetPrefs.getInt(
                "name_position_", appWidgetId, widgetBgData, 0);
            if (oldPos == 1) {
                namePosition = -0.42f;
            } else if (oldPos == 3) {
                namePosition = 0.42f;
            } else {
                namePosition = 0f;
            }
        }
        
        // Get text size as float for smooth seeking
        float textSize = WidgetPrefs.getFloat(
            "text_size_", appWidgetId, widgetBgData, 0.25f);

        // Render the image on a background thread
        int finalImageSize = widgetHeight < minHeightThreshold
            ? Math.min(widgetWidth, maxWidthForScaling) : Math.min(widgetWidth, widgetHeight);
        // Rendering runs off the calling thread. This method returns before the widget image is
        // updated, and the views object is passed on to the task.
        Thread t = new Thread(new ImageRenderTask(this, context, appWidgetId, imageUri, 
            pictureShapeType, borderWidth, views, nameText, finalImageSize, textSize, namePosition, appWidgetManager, 2));
        t.start();
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, PhotoCustom10.class, ThemeCheckerService.class);
        for (int id : appWidgetIds) {
            // Retrieve options for this widget
            Bundle options = appWidgetManager.getAppWidgetOptions(id);

            // Update the widget using the retrieved options
            updateWidget(context, appWidgetManager, id, options);

            // Schedule image rotation
            scheduleImageUpdate(context, id);
            
            // Register unlock receiver only if widget has change_on_unlock enabled
            SharedPreferences widgetData = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
            boolean changeOnUnlock = WidgetPrefs.getBoolean("change_on_unlock_", id, widgetData, false);
            
            // The receiver is static and registered once on the application context, so it serves
            // all widgets and outlives this broadcast's context. A second widget with
            // change_on_unlock does not register it again.
            if (changeOnUnlock && unlockReceiver == null) {
                unlockReceiver = new TimeChangeReceiver(28);
                IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                context.getApplicationContext().registerReceiver(unlockReceiver, filter);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Alarm tick: advance the index, redraw with the current options, then schedule again.
        if ("com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE".equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            // An id of 0 is treated as missing and the broadcast is ignored.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                advanceImageIndex(context, appWidgetId);

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, newOptions);

                scheduleImageUpdate(context, appWidgetId);
            }
        } else if ("com.renroza.nothing.widgetspro.ACTION_SCREEN_UNLOCK".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom10.class);

            for (int appWidgetId : appWidgetIds) {
                SharedPreferences widgetData = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
                boolean changeOnUnlock = WidgetPrefs.getBoolean(
                    "change_on_unlock_", appWidgetId, widgetData, false);

                if (changeOnUnlock) {
                    advanceImageIndex(context, appWidgetId);
                    Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    updateWidget(context, appWidgetManager, appWidgetId, newOptions);
                }
            }
        }
    }
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Check if there are any remaining widgets
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgets = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom10.class);

        // Cancel the alarm of each removed widget
        for (int appWidgetId : appWidgetIds) {
            Intent intent = PrefsAccess.createBroadcastIntent(
                context, PhotoCustom10.class,
                "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE", "appWidgetId", appWidgetId);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
        if (remainingWidgets.length == 0) {
            Log.d("PhotoCircle", "Cancelled all periodic updates - no widgets remaining");
        }
    }
    /**
     * Called when the last widget is removed. The shared unlock receiver is dropped so a later
     * onUpdate registers it again.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (unlockReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(unlockReceiver);
                unlockReceiver = null;
            } catch (Exception e) {
                Log.e("PhotoCircle", "Error unregistering unlock receiver", e);
            }
        }
    }
}
