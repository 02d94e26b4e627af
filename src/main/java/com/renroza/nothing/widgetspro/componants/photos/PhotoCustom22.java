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
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle22;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.componants.personalization.ImageRenderTask;
import com.renroza.nothing.widgetspro.componants.personalization.PathHelper;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.google.gson.Gson;

import graphics.PaintFactory;
import prefs.PrefsAccess;
import widgetids.WidgetUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoCustom22 extends AppWidgetProvider {
    public static UnlockReceiver unlockReceiver;

    /**
     * Builds a copy of the bitmap cut to a petal outline on the shared 389x389 design grid,
     * optionally outlined. The source bitmap is left untouched; the result is a new ARGB_8888
     * bitmap of the same size, transparent outside the shape.
     */
    public static Bitmap applyPetalMask(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.newPaintWithFlags(true, true, true);
        Path path = new Path();

        // Mask shapes are designed on a 389x389 grid and scaled to the bitmap
        float sx = (float) width / 389f;
        // sx and sy are separate, so a non-square bitmap stretches the outline instead of keeping
        // its proportions. For example, a 194x389 bitmap gives sx ≈ 0.5 and sy = 1.0.
        float sy = (float) height / 389f;

        // Every segment from here on is relative, so each one starts where the previous ended.
        // Reordering or dropping one shifts everything after it and leaves the outline unclosed.
        path.rCubicTo(
                PathHelper.moveToScaledYThenScale(sy, 0f, path, 193.4f * sx, sx, -56.53f), 0.31f * sy,
                -107.34f * sx, 24.74f * sy,
                -142.68f * sx, 63.51f * sy
        );
        path.rCubicTo(
                -31.28f * sx, 34.32f * sy,
                -50.44f * sx, 79.87f * sy,
                -50.72f * sx, 129.89f * sy
        );
        path.rCubicTo(
                -0.22f * sx, 38.83f * sy,
                11.34f * sx, 75.28f * sy,
                31.26f * sx, 105.95f * sy
        );
        path.rCubicTo(
                16.6f * sx, 25.56f * sy,
                39.01f * sx, 47.1f * sy,
                65.26f * sx, 62.65f * sy
        );
        path.rCubicTo(
                29.18f * sx, 17.29f * sy,
                63.11f * sx, 27.19f * sy,
                99.08f * sx, 26.99f * sy
        );
        path.rCubicTo(
                43.92f * sx, -0.24f * sy,
                84.39f * sx, -15.04f * sy,
                116.83f * sx, -39.81f * sy
        );
        path.rCubicTo(
                46.27f * sx, -35.33f * sy,
                76.22f * sx, -90.95f * sy,
                76.57f * sx, -153.58f * sy
        );
        path.rCubicTo(
                0.17f * sx, -31.05f * sy,
                -7.18f * sx, -60.58f * sy,
                -20.32f * sx, -86.84f * sy
        );
        path.rCubicTo(
                -19.17f * sx, -38.32f * sy,
                -50.64f * sx, -69.7f * sy,
                -89.04f * sx, -88.74f * sy
        );
        path.rCubicTo(
                -26.11f * sx, -13.95f * sy,
                -55.42f * sx, -21.19f * sy,
                -86.24f * sx, -21.02f * sy
        );
        path.close();

        // The clip keeps everything below inside the outline, including the border stroke.
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        // The filled outline serves as the destination alpha that the SRC_IN draw below keeps, so
        // the photo shows only where this fill painted, with the fill's edge pixels.
        canvas.drawPath(path, paint);

        // SRC_IN keeps the source pixel only where the destination already has alpha. The fill
        // must therefore come first, or nothing of the photo remains.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // The Xfermode is cleared so the paint is back to normal drawing if it is reused.
        paint.setXfermode(null);

        // A zero or negative width skips the outline. Because the stroke is centred on the path
        // and the canvas is still clipped, only the inner half shows. For example, a width of 12
        // leaves about 6 px visible.
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Scallop-edged version of the same mask. It relies on the clip alone and has no SRC_IN pass,
     * so the shape edge is whatever the clip produces.
     */
    public static Bitmap applyScallopMask(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.newPaintWithFlags(true, true, true);
        Path path = new Path();

        float sx = (float) width / 389f;
        float sy = (float) height / 389f;

        // startY is reused at the left and right midpoints below, so both sides meet the same
        // height the outline starts from.
        float startY = PathHelper.moveAndLineToReturningY(sy, 164.77f, path, 378.69f * sx, 378.69f * sx);
        path.cubicTo(370.53f * sx, 154.43f * sy, 366.99f * sx, 141.18f * sy, 368.88f * sx, 128.15f * sy);
        path.lineTo(368.88f * sx, 128.15f * sy);
        path.cubicTo(372.07f * sx, 106.18f * sy, 359.77f * sx, 84.89f * sy, 339.15f * sx, 76.66f * sy);
        path.lineTo(339.15f * sx, 76.66f * sy);
        path.cubicTo(334.55f * sx, 74.83f * sy, 330.32f * sx, 72.31f * sy, 326.56f * sx, 69.24f * sy);
        path.cubicTo(320.31f * sx, 64.14f * sy, 315.39f * sx, 57.49f * sy, 312.34f * sx, 49.85f * sy);
        path.lineTo(312.34f * sx, 49.85f * sy);
        path.cubicTo(304.11f * sx, 29.23f * sy, 282.82f * sx, 16.93f * sy, 260.85f * sx, 20.12f * sy);
        path.cubicTo(247.81f * sx, 22.01f * sy, 234.57f * sx, 18.46f * sy, 224.23f * sx, 10.31f * sy);
        path.lineTo(224.23f * sx, 10.31f * sy);
        path.cubicTo(206.79f * sx, -3.44f * sy, 182.21f * sx, -3.44f * sy, 164.77f * sx, 10.31f * sy);
        path.lineTo(164.77f * sx, 10.31f * sy);
        path.cubicTo(154.43f * sx, 18.47f * sy, 141.19f * sx, 22.01f * sy, 128.15f * sx, 20.12f * sy);
        path.lineTo(128.15f * sx, 20.12f * sy);
        path.cubicTo(106.18f * sx, 16.93f * sy, 84.89f * sx, 29.23f * sy, 76.66f * sx, 49.85f * sy);
        path.lineTo(76.66f * sx, 49.85f * sy);
        path.cubicTo(74.07f * sx, 56.35f * sy, 70.12f * sx, 62.12f * sy, 65.16f * sx, 66.85f * sy);
        path.cubicTo(60.77f * sx, 71.02f * sy, 55.59f * sx, 74.37f * sy, 49.85f * sx, 76.66f * sy);
        path.lineTo(49.85f * sx, 76.66f * sy);
        path.cubicTo(29.23f * sx, 84.89f * sy, 16.93f * sx, 106.18f * sy, 20.12f * sx, 128.15f * sy);
        path.cubicTo(22.01f * sx, 141.19f * sy, 18.46f * sx, 154.43f * sy, 10.31f * sx, startY);
        path.lineTo(10.31f * sx, startY);
        path.cubicTo(-3.44f * sx, 182.21f * sy, -3.44f * sx, 206.79f * sy, 10.31f * sx, 224.23f * sy);
        path.lineTo(10.31f * sx, 224.23f * sy);
        path.cubicTo(18.47f * sx, 234.57f * sy, 22.01f * sx, 247.82f * sy, 20.12f * sx, 260.85f * sy);
        path.lineTo(20.12f * sx, 260.85f * sy);
        path.cubicTo(16.93f * sx, 282.82f * sy, 29.23f * sx, 304.11f * sy, 49.85f * sx, 312.34f * sy);
        path.lineTo(49.85f * sx, 312.34f * sy);
        path.cubicTo(55.4f * sx, 314.55f * sy, 60.42f * sx, 317.75f * sy, 64.71f * sx, 321.73f * sy);
        path.cubicTo(69.89f * sx, 326.53f * sy, 73.99f * sx, 332.46f * sy, 76.66f * sx, 339.15f * sy);
        path.lineTo(76.66f * sx, 339.15f * sy);
        path.cubicTo(84.89f * sx, 359.77f * sy, 106.18f * sx, 372.07f * sy, 128.15f * sx, 368.88f * sy);
        path.cubicTo(141.19f * sx, 366.99f * sy, 154.43f * sx, 370.54f * sy, 164.77f * sx, 378.69f * sy);
        path.lineTo(164.77f * sx, 378.69f * sy);
        path.cubicTo(182.21f * sx, 392.44f * sy, 206.79f * sx, 392.44f * sy, 224.23f * sx, 378.69f * sy);
        path.lineTo(224.23f * sx, 378.69f * sy);
        path.cubicTo(234.57f * sx, 370.53f * sy, 247.81f * sx, 366.99f * sy, 260.85f * sx, 368.88f * sy);
        path.lineTo(260.85f * sx, 368.88f * sy);
        path.cubicTo(282.82f * sx, 372.07f * sy, 304.11f * sx, 359.77f * sy, 312.34f * sx, 339.15f * sy);
        path.lineTo(312.34f * sx, 339.15f * sy);
        path.cubicTo(314.73f * sx, 333.15f * sy, 318.29f * sx, 327.76f * sy, 322.73f * sx, 323.25f * sy);
        path.cubicTo(327.34f * sx, 318.57f * sy, 332.92f * sx, 314.83f * sy, 339.15f * sx, 312.34f * sy);
        path.lineTo(339.15f * sx, 312.34f * sy);
        path.cubicTo(359.77f * sx, 304.11f * sy, 372.07f * sx, 282.82f * sy, 368.88f * sx, 260.85f * sy);
        path.cubicTo(366.99f * sx, 247.81f * sy, 370.54f * sx, 234.57f * sy, 378.69f * sx, 224.23f * sy);
        path.lineTo(378.69f * sx, 224.23f * sy);
        // The last curve ends at the starting point, so close() adds no visible segment.
        path.cubicTo(392.44f * sx, 206.79f * sy, 392.44f * sx, 182.21f * sy, 378.69f * sx, startY);
        path.close();

        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }


    /**
     * Burst mask drawn in absolute coordinates on the 389 grid. Points slightly outside 0..389,
     * such as -3.98, only bulge past the bitmap edge and are cut off there.
     */
    public static Bitmap applyBurstMask(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.newPaintWithFlags(true, true, true);
        Path path = new Path();

        float sx = (float) width / 389f;
        float sy = (float) height / 389f;

        path.moveTo(384.52f * sx, 98.71f * sy);
        path.cubicTo(381.69f * sx, 88.06f * sy, 377.51f * sx, 77.7f * sy, 372f * sx, 67.89f * sy);
        path.cubicTo(366.18f * sx, 57.53f * sy, 358.85f * sx, 47.78f * sy, 350.04f * sx, 38.96f * sy);
        path.lineTo(350.04f * sx, 38.96f * sy);
        path.cubicTo(331.34f * sx, 20.26f * sy, 308.45f * sx, 8.29f * sy, 284.39f * sx, 3.05f * sy);
        path.cubicTo(254.29f * sx, -3.5f * sy, 222.37f * sx, 0.5f * sy, 194.51f * sx, 15.03f * sy);
        path.cubicTo(166.64f * sx, 0.5f * sy, 134.71f * sx, -3.5f * sy, 104.62f * sx, 3.05f * sy);
        path.cubicTo(80.56f * sx, 8.29f * sy, 57.67f * sx, 20.26f * sy, 38.97f * sx, 38.96f * sy);
        path.lineTo(38.97f * sx, 38.96f * sy);
        path.cubicTo(21.8f * sx, 56.13f * sy, 10.3f * sx, 76.82f * sy, 4.48f * sx, 98.71f * sy);
        path.cubicTo(-3.98f * sx, 130.5f * sy, -0.46f * sx, 164.81f * sy, 15.02f * sx, 194.51f * sy);
        path.cubicTo(6.41f * sx, 211.04f * sy, 1.5f * sx, 228.99f * sy, 0.3f * sx, 247.15f * sy);
        path.cubicTo(-1.0f * sx, 266.73f * sy, 2.02f * sx, 286.54f * sy, 9.35f * sx, 305.04f * sy);
        path.cubicTo(15.84f * sx, 321.43f * sy, 25.71f * sx, 336.78f * sy, 38.97f * sx, 350.04f * sy);
        path.lineTo(38.97f * sx, 350.04f * sy);
        path.cubicTo(45.71f * sx, 356.78f * sy, 53f * sx, 362.65f * sy, 60.69f * sx, 367.64f * sy);
        path.cubicTo(88.52f * sx, 385.71f * sy, 121.62f * sx, 392.32f * sy, 153.3f * sx, 387.46f * sy);
        path.cubicTo(157.11f * sx, 386.88f * sy, 160.89f * sx, 386.13f * sy, 164.64f * sx, 385.21f * sy);
        path.cubicTo(174.91f * sx, 382.7f * sy, 184.95f * sx, 378.95f * sy, 194.5f * sx, 373.96f * sy);
        path.cubicTo(207.55f * sx, 380.76f * sy, 221.48f * sx, 385.28f * sy, 235.7f * sx, 387.46f * sy);
        path.cubicTo(264.24f * sx, 391.83f * sy, 293.94f * sx, 386.91f * sy, 319.89f * sx, 372.68f * sy);
        path.cubicTo(330.71f * sx, 366.75f * sy, 340.87f * sx, 359.2f * sy, 350.03f * sx, 350.04f * sy);
        path.lineTo(350.03f * sx, 350.04f * sy);
        path.cubicTo(363.29f * sx, 336.78f * sy, 373.16f * sx, 321.43f * sy, 379.65f * sx, 305.04f * sy);
        path.cubicTo(390.51f * sx, 277.62f * sy, 391.9f * sx, 247.33f * sy, 383.82f * sx, 219.18f * sy);
        path.cubicTo(381.39f * sx, 210.72f * sy, 378.11f * sx, 202.45f * sy, 373.97f * sx, 194.51f * sy);
        path.cubicTo(389.45f * sx, 164.81f * sy, 392.97f * sx, 130.5f * sy, 384.52f * sx, 98.71f * sy);
        path.close();

        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Rounded-rectangle mask built from relative segments: each corner curve is 45.25 grid units
     * in both directions. Like the petal, it uses a fill plus SRC_IN rather than the clip alone.
     */
    public static Bitmap applyRoundedRectMask(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.newPaintWithFlags(true, true, true);
        Path path = new Path();

        float sx = (float) width / 389f;
        float sy = (float) height / 389f;

        float cornerX = 45.25f * sx;
        path.rLineTo(PathHelper.moveToScaledYThenScale(sy, 0f, path, cornerX, 298.5f, sx), 0f);
        float cornerY = 45.25f * sy;
        // The control offset 24.990887 is about 0.5523 of the 45.25 corner radius, which makes
        // each corner a close approximation of a quarter circle.
        path.rCubicTo(24.990887f * sx, 0f, cornerX, 20.259113f * sy, cornerX, cornerY);
        float rightControlY = PathHelper.rLineToScaledYThenScale(298.5f, sy, path, 0f, sy, 24.990887f);
        path.rCubicTo(0f, rightControlY, -20.259113f * sx, cornerY, -45.25f * sx, cornerY);
        float bottomControlX = PathHelper.rLineToScaledXThenScale(-298.5f, sx, path, 0f, -24.990887f, sx);
        path.rCubicTo(bottomControlX, 0f, -45.25f * sx, -20.259113f * sy, -45.25f * sx, -45.25f * sy);
        path.rCubicTo(0f, PathHelper.rLineToScaledYThenScale(-298.5f, sy, path, 0f, -24.990887f, sy), 20.259113f * sx, -45.25f * sy, cornerX, -45.25f * sy);
        path.close();

        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);

        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Blob mask built from relative segments. Each value returned by a helper is consumed as a
     * control or line offset, so the order of these calls matters as much as the order of the path
     * calls.
     */
    public static Bitmap applyBlobMask(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.newPaintWithFlags(true, true, true);
        Path path = new Path();

        float sx = (float) width / 389f;
        float sy = (float) height / 389f;

        float firstControlX = PathHelper.moveToScaledYThenScale(sy, 293.32f, path, 388.99f * sx, sx, -0.82f);
        path.rCubicTo(firstControlX, 52.21f * sy, -43.47f * sx, 94.85f * sy, -95.68f * sx, 95.67f * sy);
        path.rCubicTo(-15.6f * sx, 0.25f * sy, -30.38f * sx, -3.19f * sy, -43.52f * sx, -9.49f * sy);
        float lineDx = PathHelper.rLineToScaledYThenScale(sy, -1.12f, path, -2.27f * sx, sx, -0.1f);
        path.rLineTo(lineDx, -0.05f * sy);
        path.rCubicTo(-16.01f * sx, -7.72f * sy, -33.96f * sx, -12.04f * sy, -52.92f * sx, -12.04f * sy);
        // The curve's first control point coincides with its start point (0, 0), which makes it
        // ease in along the following handle.
        path.rCubicTo(0f * sx, 0f * sy, -36.73f * sx, 4.28f * sy, -52.68f * sx, 11.92f * sy);
        float innerControlX = PathHelper.rLineToScaledYThenScale(sy, 0.12f, path, -0.24f * sx, sx, -2.36f);
        path.rCubicTo(PathHelper.rLineToScaledYThenScale(sy, 0.14f, path, PathHelper.rLineToScaledYThenScale(sy, 1.17f, path, innerControlX, sx, -0.29f), sx, -13.07f),
                6.21f * sy, -27.74f * sx, 9.59f * sy, -43.24f * sx, 9.35f * sy);
        path.rCubicTo(-52.22f * sx, -0.82f * sy, -94.87f * sx, -43.46f * sy, -95.68f * sx, -95.67f * sy);
        path.rCubicTo(-0.25f * sx, -15.58f * sy, 3.17f * sx, -30.35f * sy, 9.45f * sx, -43.47f * sy);
        path.rLineTo(PathHelper.rLineToScaledYThenScale(sy, -0.06f, path, 0.03f * sx, sx, 0.02f), -0.05f * sy);
        float leftControlX = PathHelper.rLineToScaledYThenScale(sy, -0.1f, path, PathHelper.rLineToScaledYThenScale(sy, -2.22f, path, 1.11f * sx, sx, 0.04f), sx, 7.73f);
        path.rCubicTo(leftControlX, -16.01f * sy, 12.04f * sx, -33.96f * sy, 12.04f * sx, -52.92f * sy);
        path.rCubicTo(0f * sx, 0f * sy, -4.28f * sx, -36.73f * sy, -11.91f * sx, -52.68f * sy);
        path.rLineTo(-0.13f * sx, -0.24f * sy);
        path.rCubicTo(PathHelper.rLineToScaledYThenScale(sy, -1.94f, path, -0.96f * sx, sx, -6.43f),
                -13.26f * sy, -9.94f * sx, -28.19f * sy, -9.69f * sx, -43.96f * sy);
        path.rCubicTo(0.24f * sx, -15.26f * sy, 4.05f * sx, -29.69f * sy, 10.62f * sx, -42.51f * sy);
        path.rCubicTo(5.24f * sx, -10.21f * sy, 12.22f * sx, -19.38f * sy, 20.56f * sx, -27.13f * sy);
        path.rCubicTo(17.03f * sx, -15.81f * sy, 39.68f * sx, -25.64f * sy, 64.49f * sx, -26.03f * sy);
        path.rCubicTo(15.35f * sx, -0.24f * sy, 29.9f * sx, 3.07f * sy, 42.88f * sx, 9.17f * sy);
        float topControlX = PathHelper.rLineToScaledYThenScale(sy, 0.06f, path, PathHelper.rLineToScaledYThenScale(sy, 1.68f, path, 3.4f * sx, sx, 0.11f), sx, 15.88f);
        path.rCubicTo(topControlX, 7.57f * sy, 33.65f * sx, 11.8f * sy, 52.42f * sx, 11.8f * sy);
        path.rCubicTo(0f * sx, 0f * sy, 36.61f * sx, -4.25f * sy, 52.51f * sx, -11.85f * sy);
        path.rLineTo(0.03f * sx, 0f * sy);
        path.rCubicTo(PathHelper.rLineToScaledYThenScale(sy, -1.63f, path, 3.3f * sx, sx, 13.01f),
                -5.14f * sy, 27.58f * sx, -8.47f * sy, 42.98f * sx, -8.23f * sy);
        path.rCubicTo(52.21f * sx, 0.81f * sy, 94.86f * sx, 43.46f * sy, 95.68f * sx, 95.67f * sy);
        path.rCubicTo(0.24f * sx, 15.35f * sy, -3.07f * sx, 29.9f * sy, -9.17f * sx, 42.88f * sy);
        path.rCubicTo(PathHelper.rLineToScaledYThenScale(sy, 0.11f, path,
                        PathHelper.rLineToScaledYThenScale(sy, 3.37f, path,
                                PathHelper.rLineToScaledYThenScale(sy, 0.03f, path, 0f * sx, sx, -1.68f), sx, -0.05f), sx, -7.58f),
                15.88f * sy, -11.8f * sx, 33.65f * sy, -11.81f * sx, 52.42f * sy);
        path.rCubicTo(0f * sx, 18.8f * sy, 4.25f * sx, 36.61f * sy, 11.86f * sx, 52.51f * sy);
        path.rCubicTo(PathHelper.rLineToScaledYThenScale(sy, 0.17f, path,
                        PathHelper.rLineToScaledYThenScale(sy, 3.3f, path,
                                PathHelper.rLineToScaledYThenScale(sy, 0.02f, path,
                                        PathHelper.rLineToScaledYThenScale(sy, 0.01f, path, -0.01f * sx, sx, 0.01f), sx, 1.63f), sx, 0.09f), sx, 6.08f),
                12.96f * sy, 9.38f * sx, 27.49f * sy, 9.14f * sx, 42.81f * sy);
        path.close();

        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);

        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Arch mask. It starts at the top centre (194.5, 0) and proceeds with relative segments.
     */
    public static Bitmap applyArchMask(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.newPaintWithFlags(true, true, true);
        Path path = new Path();

        float sx = (float) width / 389f;
        float sy = (float) height / 389f;

        path.moveTo(sx * 194.5f, sy * 0f);

        path.rCubicTo(PathHelper.rLineToScaledXThenScale(sx, -115.5f, path, sy * 0f, sx, -28.39f), sy * 0f,
                sx * -53.28f, sy * 14.98f,
                sx * -67.21f, sy * 37.46f);

        path.rCubicTo(sx * -7.47f, sy * 12.07f,
                sx * -11.79f, sy * 26.3f,
                sx * -11.79f, sy * 41.54f);

        path.rCubicTo(sx * 0f, PathHelper.rLineToScaledYThenScale(sy, 115.5f, path, sx * 0f, sy, 47.32f),
                sx * 16.9f, sy * 90.69f,
                sx * 44.99f, sy * 124.41f);

        path.rCubicTo(sx * 35.68f, sy * 42.83f,
                sx * 89.41f, sy * 70.09f,
                sx * 149.51f, sy * 70.09f);

        // A zero-length line adds a point without moving the pen. It does not change the shape.
        path.rLineTo(sx * 0f, sy * 0f);

        path.rCubicTo(sx * 45.4f, sy * 0f,
                sx * 87.17f, sy * -15.56f,
                sx * 120.27f, sy * -41.63f);

        path.rCubicTo(sx * 45.21f, sy * -35.62f,
                sx * 74.23f, sy * -90.85f,
                sx * 74.23f, sy * -152.87f);

        path.rLineTo(sx * 0f, sy * 0f);

        path.rCubicTo(sx * 0f, sy * -53.71f,
                sx * -21.77f, sy * -102.34f,
                sx * -56.97f, sy * -137.53f);

        path.rCubicTo(sx * -35.2f, sy * -35.2f,
                sx * -83.82f, sy * -56.97f,
                sx * -137.53f, sy * -56.97f);


        path.close();


        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
        paint.setXfermode(null);

        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Drop mask made of straight 95.32-unit diagonal runs joined by curves. edgeDx is reused for
     * both upper diagonals, so they stay symmetric.
     */
    public static Bitmap applyDropMask(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.newPaintWithFlags(true, true, true);
        Path path = new Path();

        float sx = (float) width / 389f;
        float sy = (float) height / 389f;

        float edgeDx = PathHelper.moveToScaledYThenScale(sy, 124.37f, path, sx * 359.95f, sx, -95.32f);

        path.rLineTo(edgeDx, sy * -95.32f);
        path.rCubicTo(sx * -10.23f, sy * -10.23f,
                sx * -22.13f, sy * -17.75f,
                sx * -34.83f, sy * -22.58f);

        path.rCubicTo(sx * -35.39f, sy * -13.45f,
                sx * -76.93f, sy * -5.93f,
                sx * -105.43f, sy * 22.58f);

        path.rLineTo(edgeDx, sy * 95.32f);

        path.rCubicTo(sx * -29.82f, sy * 29.82f,
                sx * -36.68f, sy * 73.91f,
                sx * -20.58f, sy * 110.29f);

        path.rCubicTo(sx * 4.81f, sy * 10.87f,
                sx * 11.67f, sy * 21.06f,
                sx * 20.58f, sy * 29.97f);

        path.rLineTo(sx * 95.32f, sy * 95.32f);

        path.rCubicTo(sx * 30.54f, sy * 30.54f,
                sx * 76.04f, sy * 37f,
                sx * 112.91f, sy * 19.38f);

        path.rCubicTo(sx * 9.89f, sy * -4.73f,
                sx * 19.16f, sy * -11.19f,
                sx * 27.35f, sy * -19.38f);

        path.rLineTo(sx * 95.32f, sy * -95.32f);

        path.rCubicTo(sx * 26.9f, sy * -26.9f,
                sx * 35.12f, sy * -65.4f,
                sx * 24.65f, sy * -99.39f);

        path.rCubicTo(sx * -4.6f, sy * -14.95f,
                sx * -12.82f, sy * -29.03f,
                sx * -24.65f, sy * -40.87f);

        path.close();


        // Only the clip bounds the photo here. There is no fill and no SRC_IN step.
        canvas.clipPath(path);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
        paint.setXfermode(null);

        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Shield mask with straight sides joined by curved corners, in absolute grid coordinates
     * starting at the upper right.
     */
    public static Bitmap applyShieldMask(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.newPaintWithFlags(true, true, true);
        Path path = new Path();

        float sx = (float) width / 389f;
        float sy = (float) height / 389f;

        path.moveTo(333.99f * sx, 68.3f * sy);
        path.lineTo(234.05f * sx, 10.6f * sy);
        path.cubicTo(221.81f * sx, 3.53f * sy, 208.16f * sx, 0f, 194.5f * sx, 0f);
        path.cubicTo(180.84f * sx, 0f, 167.19f * sx, 3.53f * sy, 154.95f * sx, 10.6f * sy);
        path.lineTo(55.01f * sx, 68.3f * sy);
        path.cubicTo(39.68f * sx, 77.15f * sy, 28.03f * sx, 90.71f * sy, 21.47f * sx, 106.55f * sy);
        path.cubicTo(17.56f * sx, 115.99f * sy, 15.46f * sx, 126.25f * sy, 15.46f * sx, 136.8f * sy);
        path.lineTo(15.46f * sx, 252.2f * sy);
        path.cubicTo(15.46f * sx, 264.78f * sy, 18.45f * sx, 276.94f * sy, 23.92f * sx, 287.8f * sy);
        path.cubicTo(30.74f * sx, 301.34f * sy, 41.43f * sx, 312.86f * sy, 55.01f * sx, 320.7f * sy);
        path.lineTo(154.95f * sx, 378.4f * sy);
        path.cubicTo(169.23f * sx, 386.65f * sy, 185.45f * sx, 390.08f * sy, 201.35f * sx, 388.7f * sy);
        path.cubicTo(212.69f * sx, 387.72f * sy, 223.86f * sx, 384.28f * sy, 234.05f * sx, 378.4f * sy);
        path.lineTo(333.99f * sx, 320.7f * sy);
        path.cubicTo(346.23f * sx, 313.63f * sy, 356.11f * sx, 303.57f * sy, 362.94f * sx, 291.75f * sy);
        path.cubicTo(369.77f * sx, 279.92f * sy, 373.54f * sx, 266.33f * sy, 373.54f * sx, 252.2f * sy);
        path.lineTo(373.54f * sx, 136.8f * sy);
        path.cubicTo(373.54f * sx, 125.13f * sy, 370.97f * sx, 113.83f * sy, 366.23f * sx, 103.59f * sy);
        path.cubicTo(359.49f * sx, 89.02f * sy, 348.36f * sx, 76.6f * sy, 333.99f * sx, 68.3f * sy);
        path.close();

        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0f, 0f, paint);

        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Badge mask in absolute coordinates. The outline starts and ends at (366.56, 224.54).
     */
    public static Bitmap applyBadgeMask(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.newPaintWithFlags(true, true, true);
        Path path = new Path();

        float sx = (float) width / 389f;
        float sy = (float) height / 389f;

        path.moveTo(366.56f * sx, 224.54f * sy);
        path.cubicTo(362.33f * sx, 214.97f * sy, 360.22f * sx, 204.74f * sy, 360.22f * sx, 194.5f * sy);
        path.cubicTo(360.22f * sx, 184.26f * sy, 362.33f * sx, 174.03f * sy, 366.56f * sx, 164.46f * sy);
        path.lineTo(366.56f * sx, 164.46f * sy);
        path.cubicTo(372.81f * sx, 150.31f * sy, 374.27f * sx, 135.55f * sy, 371.85f * sx, 121.74f * sy);
        path.cubicTo(366.39f * sx, 90.6f * sy, 341.2f * sx, 64.26f * sy, 306.54f * sx, 60.51f * sy);
        path.lineTo(306.54f * sx, 60.51f * sy);
        path.cubicTo(296.14f * sx, 59.39f * sy, 286.22f * sx, 56.1f * sy, 277.36f * sx, 50.98f * sy);
        path.cubicTo(268.5f * sx, 45.86f * sy, 260.69f * sx, 38.91f * sy, 254.51f * sx, 30.47f * sy);
        path.lineTo(254.51f * sx, 30.47f * sy);
        path.cubicTo(247.69f * sx, 21.13f * sy, 239.23f * sx, 13.94f * sy, 229.88f * sx, 8.9f * sy);
        path.cubicTo(198.57f * sx, -8.01f * sy, 157.35f * sx, -0.82f * sy, 134.47f * sx, 30.47f * sy);
        path.lineTo(134.47f * sx, 30.47f * sy);
        path.cubicTo(128.79f * sx, 38.24f * sy, 121.73f * sx, 44.74f * sy, 113.73f * sx, 49.71f * sy);
        path.cubicTo(104.34f * sx, 55.55f * sy, 93.67f * sx, 59.29f * sy, 82.44f * sx, 60.5f * sy);
        path.lineTo(82.44f * sx, 60.5f * sy);
        path.cubicTo(73.63f * sx, 61.45f * sy, 65.44f * sx, 63.86f * sy, 58.02f * sx, 67.44f * sy);
        path.cubicTo(23.32f * sx, 84.2f * sy, 5.68f * sx, 126.53f * sy, 22.44f * sx, 164.46f * sy);
        path.lineTo(22.44f * sx, 164.46f * sy);
        path.cubicTo(30.89f * sx, 183.59f * sy, 30.89f * sx, 205.4f * sy, 22.44f * sx, 224.54f * sy);
        path.lineTo(22.44f * sx, 224.54f * sy);
        path.cubicTo(8.03f * sx, 257.16f * sy, 19.06f * sx, 293.03f * sy, 44.5f * sx, 313.09f * sy);
        path.cubicTo(54.97f * sx, 321.34f * sy, 67.87f * sx, 326.92f * sy, 82.45f * sx, 328.49f * sy);
        path.lineTo(82.45f * sx, 328.49f * sy);
        path.cubicTo(103.25f * sx, 330.74f * sy, 122.13f * sx, 341.64f * sy, 134.48f * sx, 358.53f * sy);
        path.lineTo(134.48f * sx, 358.53f * sy);
        path.cubicTo(154.78f * sx, 386.3f * sy, 189.54f * sx, 395.09f * sy, 218.99f * sx, 384.89f * sy);
        path.cubicTo(232.62f * sx, 380.17f * sy, 245.12f * sx, 371.38f * sy, 254.51f * sx, 358.53f * sy);
        path.lineTo(254.51f * sx, 358.53f * sy);
        path.cubicTo(266.85f * sx, 341.64f * sy, 285.74f * sx, 330.74f * sy, 306.54f * sx, 328.49f * sy);
        path.lineTo(306.54f * sx, 328.49f * sy);
        path.cubicTo(320.51f * sx, 326.98f * sy, 332.95f * sx, 321.8f * sy, 343.17f * sx, 314.11f * sy);
        path.cubicTo(369.55f * sx, 294.26f * sy, 381.21f * sx, 257.72f * sy, 366.56f * sx, 224.54f * sy);
        // Finishes the outline and clips the canvas to it
        PathHelper.closePathAndClip(path, 366.56f * sx, 224.54f * sy, canvas, path);

        // The canvas must already be clipped at this point; otherwise the whole rectangle of the
        // photo would be drawn.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0f, 0f, paint);

        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Clover mask in absolute coordinates. The first curve depends on the helper's return value
     * for its first control x.
     */
    public static Bitmap applyCloverMask(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.newPaintWithFlags(true, true, true);
        Path path = new Path();

        float sx = (float) width / 389f;
        float sy = (float) height / 389f;

        path.cubicTo(PathHelper.moveAndLineToScaledYThenScale(sy, 150.05f, path, 369.18f * sx, 369.18f * sx, sx, 363.83f), 145.25f * sy,
                359.46f * sx, 139.58f * sy,
                356.2f * sx, 133.37f * sy);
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
        path.close();

        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0f, 0f, paint);

        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Returns the image URIs for one widget. A stored JSON list takes precedence over the
     * single-image key. A null parse result, or no stored value at all, yields an empty list,
     * never null.
     */
    public static List loadImageList(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        String listJson = PrefsAccess.getStringForWidget("imagesc_list_", appWidgetId, prefs, null);

        if (listJson != null) {
            Gson gson = new Gson();
            java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<List<String>>(){}.getType();
            List list = gson.<List<String>>fromJson(listJson, (java.lang.reflect.Type) type);
            // Gson can return null for a JSON "null" string, so this fallback keeps callers free
            // of null checks.
            return list != null ? list : new ArrayList<>();
        } else {
            String single = PrefsAccess.getStringForWidget("imagec_", appWidgetId, prefs, null);
            if (single != null) {
                return WidgetPrefs.newSingleItemList(single);
            }
            return new ArrayList<>();
        }
    }

    /**
     * Moves the widget's rotation index forward and stores it. Lists of 0 or 1 images are left
     * alone, which also avoids a modulo by zero.
     */
    public static void advanceImageIndex(Context context, int appWidgetId) {
        List<String> list = loadImageList(context, appWidgetId);
        if (list.size() <= 1) return;
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        int idx = PrefsAccess.getIntForWidgetPlus("current_image_index_", appWidgetId, prefs, 0, 1);
        // Wraps the index back into range. For example, with 3 images, 3 becomes 0 and 4 becomes
        // 1.
        idx = idx % list.size();
        PaintFactory.putIntAndApply("current_image_index_", appWidgetId, prefs.edit(), idx);
    }

    /**
     * Arms the rotation alarm for one widget, but only when there is more than one image to cycle
     * through.
     */
    public static void scheduleImageRotation(Context context, int appWidgetId) {
        List<String> list = loadImageList(context, appWidgetId);
        if (list.size() <= 1) return;
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        // Multiplying by 1000L makes the product a long, so large second counts cannot overflow
        // int milliseconds.
        long interval = PathHelper.getIntForWidgetTimes("intervalc_", appWidgetId, prefs, 30, 60) * 1000L;
        Intent intent = PrefsAccess.newActionIntentWithIntExtra(context, PhotoCustom22.class, "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE", "appWidgetId", appWidgetId);
        // Using the widget id as the request code gives each widget its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras on an existing one instead of creating a
        // duplicate. Android 12+ requires a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            PathHelper.scheduleExactAlarm(interval, alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, pendingIntent);
        }
    }

    /**
     * Rebuilds the RemoteViews for one widget: it picks a layout, sizes it, chooses the current
     * image, and hands rendering off to a background task. With null options, every size falls
     * back to 150 dp.
     */
    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Intent intent = PrefsAccess.newIntentWithIntExtra(context, PhotoActivityCircle22.class, "appWidgetId", appWidgetId);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        RemoteViews views;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Without the unlock flag, the widget shows the purchase layout, and tapping that layout
        // opens the store page.
        if (!prefs.getBoolean("PhotoCustom22", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            Intent purchaseAppIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketDetailsUri(context, new StringBuilder("market://details?id="), purchaseAppIntent);
            // Request code 0 means all widgets of this provider share one purchase PendingIntent.
            // FLAG_UPDATE_CURRENT keeps it up to date.
            PendingIntent purchasePendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    purchaseAppIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            views.setOnClickPendingIntent(R.id.unlicensedLayout, purchasePendingIntent);

        } else {
            if (prefs.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.photo_circle_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.photo_circle);
            }
        }
        // The image tap handler is set on all layouts, including the purchase one.
        views.setOnClickPendingIntent(R.id.widgetImage, pendingIntent);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        int widgetMinWidth = 150;
        int widgetMinHeight = 150;

        if (newOptions != null) {
            widgetMinWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 150);
            widgetMinHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 150);

            // Short widgets are sized by width, capped at maxWidthForScaling. Others use the
            // smaller side. For example, min height 120 < 145 with width 250 gives 200; a 180x160
            // widget gives 160.
            int targetSize = (widgetMinHeight < minHeightThreshold)
                    ? Math.min(widgetMinWidth, maxWidthForScaling)
                    : Math.min(widgetMinWidth, widgetMinHeight);

            views.setViewLayoutHeight(R.id.photo_circle, targetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.photo_circle, targetSize, TypedValue.COMPLEX_UNIT_DIP);
            // Only the photo layouts get their image view resized to the target size.
            if (views.getLayoutId() == R.layout.photo_circle || views.getLayoutId() == R.layout.photo_circle_you) {
                views.setViewLayoutHeight(R.id.widgetImage, targetSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widgetImage, targetSize, TypedValue.COMPLEX_UNIT_DIP);
            }
        }

        SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        String imageUri = null;
        List<String> imageList = loadImageList(context, appWidgetId);
        if (!imageList.isEmpty()) {
            int idx = WidgetPrefs.getIntForWidget("current_image_index_", appWidgetId, widgetPrefs, 0);
            // The list can shrink after the index was saved. An out-of-range index is reset to 0
            // and written back so later rotations start from the first image.
            if (idx >= imageList.size()) {
                PaintFactory.putIntAndApply("current_image_index_", appWidgetId, widgetPrefs.edit(), 0);
                idx = 0;
            }
            imageUri = imageList.get(idx);
        }
        // The value 12 is the default when the widget has no stored setting.
        final int BackgroundID = WidgetPrefs.getIntForWidget("borderc_", appWidgetId, widgetPrefs, 12);

        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE);
        // The mask id is read from a separate preference file under a key built from the class and
        // widget id. The default is 21.
        int selectedMaskId = sharedPreferences.getInt(WidgetPrefs.buildClassNameKey(PhotoCustom22.class, new StringBuilder(), "_background_", appWidgetId), 21);

        String nameText = PrefsAccess.getStringForWidget("name_text_", appWidgetId, widgetPrefs, "");
        SharedPreferences prefs2 = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        float namePosition;

        // name_position_ may be stored as an int instead of a float. In that case getFloat throws
        // ClassCastException and the int code is mapped instead.
        try {
            namePosition = prefs2.getFloat("name_position_" + appWidgetId, 0.0f);
        } catch (ClassCastException e) {

            int oldValue = WidgetPrefs.getIntForWidget("name_position_", appWidgetId, prefs2, 0);
            // The int codes map as follows: 1 goes left (-0.42), 3 goes right (0.42), and anything
            // else, including 0, stays centred.
            switch (oldValue) {
                case 0: namePosition = 0.0f; break;
                case 1: namePosition = -0.42f; break;
                case 3: namePosition = 0.42f; break;
                default: namePosition = 0.0f; break;
            }
        }
        float textSizeFactor = WidgetPrefs.getFloatForWidget("text_size_", appWidgetId, widgetPrefs, 0.25f);

        // This repeats the target-size rule so the rendered bitmap matches the view size. When
        // options are null, it is 150.
        int bitmapSize = (widgetMinHeight < minHeightThreshold)
                ? Math.min(widgetMinWidth, maxWidthForScaling)
                : Math.min(widgetMinWidth, widgetMinHeight);

        // Decoding and masking run on a new thread rather than the broadcast thread. The task
        // receives the prepared views and is expected to push them itself.
        new Thread(new ImageRenderTask(this, context, appWidgetId, imageUri, selectedMaskId, BackgroundID, views, nameText, bitmapSize, textSizeFactor, namePosition, appWidgetManager, 15)).start();
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] allWidgetIds = WidgetUtils.getPlacedWidgetIds(widgetManager, context, PhotoCustom22.class);
        for (int appWidgetId : appWidgetIds) {
            Intent intent = WidgetUtils.newComponentActionIntent(context, PhotoCustom22.class, "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The cancel call must match the action and request code of the alarm PendingIntent
            // for the system to treat it as the same one.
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
        if ("com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE".equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            // A broadcast without a widget id is ignored rather than updating an invalid widget.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                advanceImageIndex(context, appWidgetId);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
                // Each alarm firing re-arms the next one, so rotation continues as a chain for as
                // long as the list holds more than one image.
                scheduleImageRotation(context, appWidgetId);
            }
        } else if ("com.renroza.nothing.widgetspro.ACTION_SCREEN_UNLOCK".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = WidgetUtils.getPlacedWidgetIds(appWidgetManager, context, PhotoCustom22.class);
            for (int appWidgetId : widgetIds) {
                SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
                boolean changeOnUnlock = WidgetPrefs.getBooleanForWidget("change_on_unlock_", appWidgetId, prefs, false);
                if (changeOnUnlock) {
                    advanceImageIndex(context, appWidgetId);
                    Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    updateWidget(context, appWidgetManager, appWidgetId, options);
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, PhotoCustom22.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
            scheduleImageRotation(context, appWidgetId);

            SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
            boolean changeOnUnlock = WidgetPrefs.getBooleanForWidget("change_on_unlock_", appWidgetId, prefs, false);
            // A single static receiver serves all widgets, so it is registered at most once per
            // process. The application context keeps it alive beyond this short callback.
            if (changeOnUnlock && unlockReceiver == null) {
                unlockReceiver = new UnlockReceiver(11);
                IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                context.getApplicationContext().registerReceiver(unlockReceiver, filter);
            }
        }
    }
}
