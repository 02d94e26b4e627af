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
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle6;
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

public class PhotoCustom6 extends AppWidgetProvider {


    /**
     * Clips the bitmap to a wavy outline drawn on a 389x389 design grid and scaled to the bitmap's
     * size. The result is a new ARGB_8888 bitmap the same size as the input, and pixels outside
     * the shape are transparent. When border is greater than 0, the outline is stroked over the
     * image using the applyBorder settings.
     */
    public static Bitmap maskWave(Bitmap bitmap, final int border, Context context) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = PaintFactory.createPaint(true, true, true);

        // Create path from SVG with scaling
        float baseSize = 389f;
        // Width and height are scaled separately, so a non-square bitmap stretches the shape
        // instead of cropping it. For example, a 778x389 bitmap gives scaleX 2 and scaleY 1.
        float scaleX = width / baseSize;
        float scaleY = height / baseSize;

        Path starPath = new Path();

        // Recreate your original path but scaled to the bitmap size
        starPath.rCubicTo(PathHelper.moveToThenScale(scaleY, 0.0f, starPath, scaleX * 193.4f, scaleX, -56.53f),
                scaleY * 0.31f,
                scaleX * -107.34f, scaleY * 24.74f,
                scaleX * -142.68f, scaleY * 63.51f);
        starPath.rCubicTo(scaleX * -31.28f, scaleY * 34.32f,
                scaleX * -50.44f, scaleY * 79.87f,
                scaleX * -50.72f, scaleY * 129.89f);
        starPath.rCubicTo(scaleX * -0.22f, scaleY * 38.83f,
                scaleX * 11.34f, scaleY * 75.28f,
                scaleX * 31.26f, scaleY * 105.95f);
        starPath.rCubicTo(scaleX * 16.6f, scaleY * 25.56f,
                scaleX * 39.01f, scaleY * 47.1f,
                scaleX * 65.26f, scaleY * 62.65f);
        starPath.rCubicTo(scaleX * 29.18f, scaleY * 17.29f,
                scaleX * 63.11f, scaleY * 27.19f,
                scaleX * 99.08f, scaleY * 26.99f);
        starPath.rCubicTo(scaleX * 43.92f, scaleY * -0.24f,
                scaleX * 84.39f, scaleY * -15.04f,
                scaleX * 116.83f, scaleY * -39.81f);
        starPath.rCubicTo(scaleX * 46.27f, scaleY * -35.33f,
                scaleX * 76.22f, scaleY * -90.95f,
                scaleX * 76.57f, scaleY * -153.58f);
        starPath.rCubicTo(scaleX * 0.17f, scaleY * -31.05f,
                scaleX * -7.18f, scaleY * -60.58f,
                scaleX * -20.32f, scaleY * -86.84f);
        starPath.rCubicTo(scaleX * -19.17f, scaleY * -38.32f,
                scaleX * -50.64f, scaleY * -69.7f,
                scaleX * -89.04f, scaleY * -88.74f);
        starPath.rCubicTo(scaleX * -26.11f, scaleY * -13.95f,
                scaleX * -55.42f, scaleY * -21.19f,
                scaleX * -86.24f, scaleY * -21.02f);
        starPath.close();

        // The clip keeps all later drawing, including the border stroke, inside the outline.
        // Anything outside stays transparent.
        canvas.clipPath(starPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(starPath, paint);

        // Draw your image
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // The xfermode is cleared so this paint cannot carry SRC_IN into any later draw.
        paint.setXfermode(null);

        // Border
        if (border <= 0) {
            return output;
        }
        final Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        WidgetPrefs.applyBorder(borderPaint, border, context, R.color.bg_color, true);
        canvas.drawPath(starPath, borderPaint);

        return output;
    }

    /**
     * Same contract as maskWave, but with a scalloped outline. This method relies on the clip
     * alone: the bitmap is drawn straight in without a fill pass or SRC_IN.
     */
    public static Bitmap maskScallop(Bitmap bitmap, final int border, Context context) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Create path from SVG with scaling
        float baseSize = 389f;
        float scaleX = width / baseSize;
        float scaleY = height / baseSize;

        Path backgroundPath = new Path();

        // Recreate your original path but scaled to the bitmap size
        float startY = PathHelper.beginPathReturnY(scaleY, 164.77f, backgroundPath,
                378.69f * scaleX, 378.69f * scaleX);
        backgroundPath.cubicTo(370.53f * scaleX, 154.43f * scaleY,
                366.99f * scaleX, 141.18f * scaleY,
                368.88f * scaleX, 128.15f * scaleY);
        backgroundPath.lineTo(368.88f * scaleX, 128.15f * scaleY);
        backgroundPath.cubicTo(372.07f * scaleX, 106.18f * scaleY,
                359.77f * scaleX, 84.89f * scaleY,
                339.15f * scaleX, 76.66f * scaleY);
        backgroundPath.lineTo(339.15f * scaleX, 76.66f * scaleY);
        backgroundPath.cubicTo(334.55f * scaleX, 74.83f * scaleY,
                330.32f * scaleX, 72.31f * scaleY,
                326.56f * scaleX, 69.24f * scaleY);
        backgroundPath.cubicTo(320.31f * scaleX, 64.14f * scaleY,
                315.39f * scaleX, 57.49f * scaleY,
                312.34f * scaleX, 49.85f * scaleY);
        backgroundPath.lineTo(312.34f * scaleX, 49.85f * scaleY);
        backgroundPath.cubicTo(304.11f * scaleX, 29.23f * scaleY,
                282.82f * scaleX, 16.93f * scaleY,
                260.85f * scaleX, 20.12f * scaleY);
        backgroundPath.cubicTo(247.81f * scaleX, 22.01f * scaleY,
                234.57f * scaleX, 18.46f * scaleY,
                224.23f * scaleX, 10.31f * scaleY);
        backgroundPath.lineTo(224.23f * scaleX, 10.31f * scaleY);
        backgroundPath.cubicTo(206.79f * scaleX, -3.44f * scaleY,
                182.21f * scaleX, -3.44f * scaleY,
                164.77f * scaleX, 10.31f * scaleY);
        backgroundPath.lineTo(164.77f * scaleX, 10.31f * scaleY);
        backgroundPath.cubicTo(154.43f * scaleX, 18.47f * scaleY,
                141.19f * scaleX, 22.01f * scaleY,
                128.15f * scaleX, 20.12f * scaleY);
        backgroundPath.lineTo(128.15f * scaleX, 20.12f * scaleY);
        backgroundPath.cubicTo(106.18f * scaleX, 16.93f * scaleY,
                84.89f * scaleX, 29.23f * scaleY,
                76.66f * scaleX, 49.85f * scaleY);
        backgroundPath.lineTo(76.66f * scaleX, 49.85f * scaleY);
        backgroundPath.cubicTo(74.07f * scaleX, 56.35f * scaleY,
                70.12f * scaleX, 62.12f * scaleY,
                65.16f * scaleX, 66.85f * scaleY);
        backgroundPath.cubicTo(60.77f * scaleX, 71.02f * scaleY,
                55.59f * scaleX, 74.37f * scaleY,
                49.85f * scaleX, 76.66f * scaleY);
        backgroundPath.lineTo(49.85f * scaleX, 76.66f * scaleY);
        backgroundPath.cubicTo(29.23f * scaleX, 84.89f * scaleY,
                16.93f * scaleX, 106.18f * scaleY,
                20.12f * scaleX, 128.15f * scaleY);
        backgroundPath.cubicTo(22.01f * scaleX, 141.19f * scaleY,
                18.46f * scaleX, 154.43f * scaleY,
                10.31f * scaleX, startY);
        backgroundPath.lineTo(10.31f * scaleX, startY);
        backgroundPath.cubicTo(-3.44f * scaleX, 182.21f * scaleY,
                -3.44f * scaleX, 206.79f * scaleY,
                10.31f * scaleX, 224.23f * scaleY);
        backgroundPath.lineTo(10.31f * scaleX, 224.23f * scaleY);
        backgroundPath.cubicTo(18.47f * scaleX, 234.57f * scaleY,
                22.01f * scaleX, 247.82f * scaleY,
                20.12f * scaleX, 260.85f * scaleY);
        backgroundPath.lineTo(20.12f * scaleX, 260.85f * scaleY);
        backgroundPath.cubicTo(16.93f * scaleX, 282.82f * scaleY,
                29.23f * scaleX, 304.11f * scaleY,
                49.85f * scaleX, 312.34f * scaleY);
        backgroundPath.lineTo(49.85f * scaleX, 312.34f * scaleY);
        backgroundPath.cubicTo(55.4f * scaleX, 314.55f * scaleY,
                60.42f * scaleX, 317.75f * scaleY,
                64.71f * scaleX, 321.73f * scaleY);
        backgroundPath.cubicTo(69.89f * scaleX, 326.53f * scaleY,
                73.99f * scaleX, 332.46f * scaleY,
                76.66f * scaleX, 339.15f * scaleY);
        backgroundPath.lineTo(76.66f * scaleX, 339.15f * scaleY);
        backgroundPath.cubicTo(84.89f * scaleX, 359.77f * scaleY,
                106.18f * scaleX, 372.07f * scaleY,
                128.15f * scaleX, 368.88f * scaleY);
        backgroundPath.cubicTo(141.19f * scaleX, 366.99f * scaleY,
                154.43f * scaleX, 370.54f * scaleY,
                164.77f * scaleX, 378.69f * scaleY);
        backgroundPath.lineTo(164.77f * scaleX, 378.69f * scaleY);
        backgroundPath.cubicTo(182.21f * scaleX, 392.44f * scaleY,
                206.79f * scaleX, 392.44f * scaleY,
                224.23f * scaleX, 378.69f * scaleY);
        backgroundPath.lineTo(224.23f * scaleX, 378.69f * scaleY);
        backgroundPath.cubicTo(234.57f * scaleX, 370.53f * scaleY,
                247.81f * scaleX, 366.99f * scaleY,
                260.85f * scaleX, 368.88f * scaleY);
        backgroundPath.lineTo(260.85f * scaleX, 368.88f * scaleY);
        backgroundPath.cubicTo(282.82f * scaleX, 372.07f * scaleY,
                304.11f * scaleX, 359.77f * scaleY,
                312.34f * scaleX, 339.15f * scaleY);
        backgroundPath.lineTo(312.34f * scaleX, 339.15f * scaleY);
        backgroundPath.cubicTo(314.73f * scaleX, 333.15f * scaleY,
                318.29f * scaleX, 327.76f * scaleY,
                322.73f * scaleX, 323.25f * scaleY);
        backgroundPath.cubicTo(327.34f * scaleX, 318.57f * scaleY,
                332.92f * scaleX, 314.83f * scaleY,
                339.15f * scaleX, 312.34f * scaleY);
        backgroundPath.lineTo(339.15f * scaleX, 312.34f * scaleY);
        backgroundPath.cubicTo(359.77f * scaleX, 304.11f * scaleY,
                372.07f * scaleX, 282.82f * scaleY,
                368.88f * scaleX, 260.85f * scaleY);
        backgroundPath.cubicTo(366.99f * scaleX, 247.81f * scaleY,
                370.54f * scaleX, 234.57f * scaleY,
                378.69f * scaleX, 224.23f * scaleY);
        backgroundPath.lineTo(378.69f * scaleX, 224.23f * scaleY);
        backgroundPath.cubicTo(392.44f * scaleX, 206.79f * scaleY,
                392.44f * scaleX, 182.21f * scaleY,
                378.69f * scaleX, startY);
        backgroundPath.close();

        // Because the stroke is drawn after this clip, the part of the border outside the path is
        // cut off and only the inner half of the stroke shows.
        canvas.clipPath(backgroundPath);
        paint.setStyle(Paint.Style.FILL);

        // Draw the original bitmap
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // Border
        if (border <= 0) {
            return output;
        }
        final Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        WidgetPrefs.applyBorder(borderPaint, border, context, R.color.bg_color, true);
        canvas.drawPath(backgroundPath, borderPaint);

        return output;
    }

    /**
     * Same contract as maskBlob's siblings. The outline starts and ends at (384.52, 98.71) in
     * design units, so close() adds no visible segment.
     */
    public static Bitmap maskBlob(Bitmap bitmap, final int border, Context context) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Create path from SVG with scaling
        float baseSize = 389f;
        float scaleX = width / baseSize;
        float scaleY = height / baseSize;

        Path backgroundPath = new Path();

        // Recreate your original path but scaled to the bitmap size
        backgroundPath.moveTo(384.52f * scaleX, 98.71f * scaleY);
        backgroundPath.cubicTo(381.69f * scaleX, 88.06f * scaleY,
                377.51f * scaleX, 77.7f * scaleY,
                372.0f * scaleX, 67.89f * scaleY);
        backgroundPath.cubicTo(366.18f * scaleX, 57.53f * scaleY,
                358.85f * scaleX, 47.78f * scaleY,
                350.04f * scaleX, 38.96f * scaleY);
        backgroundPath.lineTo(350.04f * scaleX, 38.96f * scaleY);
        backgroundPath.cubicTo(331.34f * scaleX, 20.26f * scaleY,
                308.45f * scaleX, 8.29f * scaleY,
                284.39f * scaleX, 3.05f * scaleY);
        backgroundPath.cubicTo(254.29f * scaleX, -3.5f * scaleY,
                222.37f * scaleX, 0.5f * scaleY,
                194.51f * scaleX, 15.03f * scaleY);
        backgroundPath.cubicTo(166.64f * scaleX, 0.5f * scaleY,
                134.71f * scaleX, -3.5f * scaleY,
                104.62f * scaleX, 3.05f * scaleY);
        backgroundPath.cubicTo(80.56f * scaleX, 8.29f * scaleY,
                57.67f * scaleX, 20.26f * scaleY,
                38.97f * scaleX, 38.96f * scaleY);
        backgroundPath.lineTo(38.97f * scaleX, 38.96f * scaleY);
        backgroundPath.cubicTo(21.8f * scaleX, 56.13f * scaleY,
                10.3f * scaleX, 76.82f * scaleY,
                4.48f * scaleX, 98.71f * scaleY);
        backgroundPath.cubicTo(-3.98f * scaleX, 130.5f * scaleY,
                -0.46f * scaleX, 164.81f * scaleY,
                15.02f * scaleX, 194.51f * scaleY);
        backgroundPath.cubicTo(6.41f * scaleX, 211.04f * scaleY,
                1.5f * scaleX, 228.99f * scaleY,
                0.3f * scaleX, 247.15f * scaleY);
        backgroundPath.cubicTo(-1.0f * scaleX, 266.73f * scaleY,
                2.02f * scaleX, 286.54f * scaleY,
                9.35f * scaleX, 305.04f * scaleY);
        backgroundPath.cubicTo(15.84f * scaleX, 321.43f * scaleY,
                25.71f * scaleX, 336.78f * scaleY,
                38.97f * scaleX, 350.04f * scaleY);
        backgroundPath.lineTo(38.97f * scaleX, 350.04f * scaleY);
        backgroundPath.cubicTo(45.71f * scaleX, 356.78f * scaleY,
                53.0f * scaleX, 362.65f * scaleY,
                60.69f * scaleX, 367.64f * scaleY);
        backgroundPath.cubicTo(88.52f * scaleX, 385.71f * scaleY,
                121.62f * scaleX, 392.32f * scaleY,
                153.3f * scaleX, 387.46f * scaleY);
        backgroundPath.cubicTo(157.11f * scaleX, 386.88f * scaleY,
                160.89f * scaleX, 386.13f * scaleY,
                164.64f * scaleX, 385.21f * scaleY);
        backgroundPath.cubicTo(174.91f * scaleX, 382.7f * scaleY,
                184.95f * scaleX, 378.95f * scaleY,
                194.5f * scaleX, 373.96f * scaleY);
        backgroundPath.cubicTo(207.55f * scaleX, 380.76f * scaleY,
                221.48f * scaleX, 385.28f * scaleY,
                235.7f * scaleX, 387.46f * scaleY);
        backgroundPath.cubicTo(264.24f * scaleX, 391.83f * scaleY,
                293.94f * scaleX, 386.91f * scaleY,
                319.89f * scaleX, 372.68f * scaleY);
        backgroundPath.cubicTo(330.71f * scaleX, 366.75f * scaleY,
                340.87f * scaleX, 359.2f * scaleY,
                350.03f * scaleX, 350.04f * scaleY);
        backgroundPath.lineTo(350.03f * scaleX, 350.04f * scaleY);
        backgroundPath.cubicTo(363.29f * scaleX, 336.78f * scaleY,
                373.16f * scaleX, 321.43f * scaleY,
                379.65f * scaleX, 305.04f * scaleY);
        backgroundPath.cubicTo(390.51f * scaleX, 277.62f * scaleY,
                391.9f * scaleX, 247.33f * scaleY,
                383.82f * scaleX, 219.18f * scaleY);
        backgroundPath.cubicTo(381.39f * scaleX, 210.72f * scaleY,
                378.11f * scaleX, 202.45f * scaleY,
                373.97f * scaleX, 194.51f * scaleY);
        backgroundPath.cubicTo(389.45f * scaleX, 164.81f * scaleY,
                392.97f * scaleX, 130.5f * scaleY,
                384.52f * scaleX, 98.71f * scaleY);
        backgroundPath.close();

        canvas.clipPath(backgroundPath);
        paint.setStyle(Paint.Style.FILL);

        // Draw the original bitmap
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // Border
        if (border <= 0) {
            return output;
        }
        final Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        WidgetPrefs.applyBorder(borderPaint, border, context, R.color.bg_color, true);
        canvas.drawPath(backgroundPath, borderPaint);

        return output;
    }

    /**
     * Clips to a square with rounded corners, with 45.25-unit corners and 298.5-unit straight
     * sides on the 389 grid. Like maskWave, it fills the path and then composites the image with
     * SRC_IN.
     */
    public static Bitmap maskRoundedSquare(Bitmap bitmap, final int border, Context context) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Create path from SVG with scaling
        float baseSize = 389f;
        float scaleX = width / baseSize;
        float scaleY = height / baseSize;

        Path starPath = new Path();

        // Recreate your original path but scaled to the bitmap size
        starPath.rLineTo(PathHelper.moveToThenScale(scaleY, 0.0f, starPath, 45.25f * scaleX, 298.5f, scaleX),
                0.0f);
        starPath.rCubicTo(24.990887f * scaleX, 0.0f,
                45.25f * scaleX, 20.259113f * scaleY,
                45.25f * scaleX, 45.25f * scaleY);
        starPath.rCubicTo(0.0f,
                PathHelper.rLineToThenScale(298.5f, scaleY, starPath, 0.0f, scaleY, 24.990887f),
                -20.259113f * scaleX, 45.25f * scaleY,
                -45.25f * scaleX, 45.25f * scaleY);
        starPath.rCubicTo(PathHelper.rLineToXThenScale(-298.5f, scaleX, starPath, 0.0f, -24.990887f, scaleX),
                0.0f,
                -45.25f * scaleX, -20.259113f * scaleY,
                -45.25f * scaleX, -45.25f * scaleY);
        starPath.rCubicTo(0.0f,
                PathHelper.rLineToThenScale(-298.5f, scaleY, starPath, 0.0f, -24.990887f, scaleY),
                20.259113f * scaleX, -45.25f * scaleY,
                45.25f * scaleX, -45.25f * scaleY);
        starPath.close(); // Close the path to make it a square

        canvas.clipPath(starPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(starPath, paint);

        // Draw your image with the squircle clip
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);

        // Border
        if (border <= 0) {
            return output;
        }
        final Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        WidgetPrefs.applyBorder(borderPaint, border, context, R.color.bg_color, true);
        canvas.drawPath(starPath, borderPaint);

        return output;
    }

    /**
     * Clips to a four-lobed outline using relative curves, so every segment depends on where the
     * previous one ended. Reordering or removing a segment shifts every point after it.
     */
    public static Bitmap maskPetal(Bitmap bitmap, final int border, Context context) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Create path from SVG with scaling
        float baseSize = 389f;
        float scaleX = width / baseSize;
        float scaleY = height / baseSize;

        Path starPath = new Path();

        // Recreate your original path but scaled to the bitmap size
        starPath.rCubicTo(PathHelper.moveToThenScale(scaleY, 293.32f, starPath, 388.99f * scaleX, scaleX, -0.82f),
                52.21f * scaleY,
                -43.47f * scaleX, 94.85f * scaleY,
                -95.68f * scaleX, 95.67f * scaleY);
        starPath.rCubicTo(-15.6f * scaleX, 0.25f * scaleY,
                -30.38f * scaleX, -3.19f * scaleY,
                -43.52f * scaleX, -9.49f * scaleY);
        starPath.rLineTo(PathHelper.rLineToThenScale(scaleY, -1.12f, starPath, -2.27f * scaleX, scaleX, -0.1f),
                -0.05f * scaleY);
        starPath.rCubicTo(-16.01f * scaleX, -7.72f * scaleY,
                -33.96f * scaleX, -12.04f * scaleY,
                -52.92f * scaleX, -12.04f * scaleY);
        starPath.rCubicTo(0f * scaleX, 0f * scaleY,
                -36.73f * scaleX, 4.28f * scaleY,
                -52.68f * scaleX, 11.92f * scaleY);
        // The nested helper calls each append a short relative segment before the outer rCubicTo.
        // The innermost call runs first, so the nesting order is the drawing order.
        starPath.rCubicTo(PathHelper.rLineToThenScale(scaleY, 0.14f, starPath,
                        PathHelper.rLineToThenScale(scaleY, 1.17f, starPath,
                                PathHelper.rLineToThenScale(scaleY, 0.12f, starPath, -0.24f * scaleX, scaleX, -2.36f),
                                scaleX, -0.29f),
                        scaleX, -13.07f),
                6.21f * scaleY,
                -27.74f * scaleX, 9.59f * scaleY,
                -43.24f * scaleX, 9.35f * scaleY);
        starPath.rCubicTo(-52.22f * scaleX, -0.82f * scaleY,
                -94.87f * scaleX, -43.46f * scaleY,
                -95.68f * scaleX, -95.67f * scaleY);
        starPath.rCubicTo(-0.25f * scaleX, -15.58f * scaleY,
                3.17f * scaleX, -30.35f * scaleY,
                9.45f * scaleX, -43.47f * scaleY);
        starPath.rLineTo(PathHelper.rLineToThenScale(scaleY, -0.06f, starPath, 0.03f * scaleX, scaleX, 0.02f),
                -0.05f * scaleY);
        starPath.rCubicTo(PathHelper.rLineToThenScale(scaleY, -0.1f, starPath,
                        PathHelper.rLineToThenScale(scaleY, -2.22f, starPath, 1.11f * scaleX, scaleX, 0.04f),
                        scaleX, 7.73f),
                -16.01f * scaleY,
                12.04f * scaleX, -33.96f * scaleY,
                12.04f * scaleX, -52.92f * scaleY);
        starPath.rCubicTo(0f * scaleX, 0f * scaleY,
                -4.28f * scaleX, -36.73f * scaleY,
                -11.91f * scaleX, -52.68f * scaleY);
        starPath.rLineTo(-0.13f * scaleX, -0.24f * scaleY);
        starPath.rCubicTo(PathHelper.rLineToThenScale(scaleY, -1.94f, starPath, -0.96f * scaleX, scaleX, -6.43f),
                -13.26f * scaleY,
                -9.94f * scaleX, -28.19f * scaleY,
                -9.69f * scaleX, -43.96f * scaleY);
        starPath.rCubicTo(0.24f * scaleX, -15.26f * scaleY,
                4.05f * scaleX, -29.69f * scaleY,
                10.62f * scaleX, -42.51f * scaleY);
        starPath.rCubicTo(5.24f * scaleX, -10.21f * scaleY,
                12.22f * scaleX, -19.38f * scaleY,
                20.56f * scaleX, -27.13f * scaleY);
        starPath.rCubicTo(17.03f * scaleX, -15.81f * scaleY,
                39.68f * scaleX, -25.64f * scaleY,
                64.49f * scaleX, -26.03f * scaleY);
        starPath.rCubicTo(15.35f * scaleX, -0.24f * scaleY,
                29.9f * scaleX, 3.07f * scaleY,
                42.88f * scaleX, 9.17f * scaleY);
        starPath.rCubicTo(PathHelper.rLineToThenScale(scaleY, 0.06f, starPath,
                        PathHelper.rLineToThenScale(scaleY, 1.68f, starPath, 3.4f * scaleX, scaleX, 0.11f),
                        scaleX, 15.88f),
                7.57f * scaleY,
                33.65f * scaleX, 11.8f * scaleY,
                52.42f * scaleX, 11.8f * scaleY);
        starPath.rCubicTo(0f * scaleX, 0f * scaleY,
                36.61f * scaleX, -4.25f * scaleY,
                52.51f * scaleX, -11.85f * scaleY);
        starPath.rLineTo(0.03f * scaleX, 0f * scaleY);
        starPath.rCubicTo(PathHelper.rLineToThenScale(scaleY, -1.63f, starPath, 3.3f * scaleX, scaleX, 13.01f),
                -5.14f * scaleY,
                27.58f * scaleX, -8.47f * scaleY,
                42.98f * scaleX, -8.23f * scaleY);
        starPath.rCubicTo(52.21f * scaleX, 0.81f * scaleY,
                94.86f * scaleX, 43.46f * scaleY,
                95.68f * scaleX, 95.67f * scaleY);
        starPath.rCubicTo(0.24f * scaleX, 15.35f * scaleY,
                -3.07f * scaleX, 29.9f * scaleY,
                -9.17f * scaleX, 42.88f * scaleY);
        starPath.rCubicTo(PathHelper.rLineToThenScale(scaleY, 0.11f, starPath,
                        PathHelper.rLineToThenScale(scaleY, 3.37f, starPath,
                                PathHelper.rLineToThenScale(scaleY, 0.03f, starPath, 0f * scaleX, scaleX, -1.68f),
                                scaleX, -0.05f),
                        scaleX, -7.58f),
                15.88f * scaleY,
                -11.8f * scaleX, 33.65f * scaleY,
                -11.81f * scaleX, 52.42f * scaleY);
        starPath.rCubicTo(0f * scaleX, 18.8f * scaleY,
                4.25f * scaleX, 36.61f * scaleY,
                11.86f * scaleX, 52.51f * scaleY);
        starPath.rCubicTo(PathHelper.rLineToThenScale(scaleY, 0.17f, starPath,
                        PathHelper.rLineToThenScale(scaleY, 3.3f, starPath,
                                PathHelper.rLineToThenScale(scaleY, 0.02f, starPath,
                                        PathHelper.rLineToThenScale(scaleY, 0.01f, starPath, -0.01f * scaleX, scaleX, 0.01f),
                                        scaleX, 1.63f),
                                scaleX, 0.09f),
                        scaleX, 6.08f),
                12.96f * scaleY,
                9.38f * scaleX, 27.49f * scaleY,
                9.14f * scaleX, 42.81f * scaleY);
        starPath.close(); // Close the path

        canvas.clipPath(starPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(starPath, paint);

        // Draw your image with the clip
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);

        // Border
        if (border > 0) {
            final Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorder(borderPaint, border, context, R.color.bg_color, true);
            canvas.drawPath(starPath, borderPaint);
        }

        return output;
    }

    /**
     * Same contract as the other masks, for the cloud outline. The image is drawn under the clip
     * alone; clearing the xfermode does nothing here because none was set.
     */
    public static Bitmap maskCloud(Bitmap bitmap, final int border, Context context) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        float baseSize = 389f;
        float scaleX = width / baseSize;
        float scaleY = height / baseSize;

        Path cloudPath = new Path();

        cloudPath.moveTo(194.5f * scaleX, 0f * scaleY);
        cloudPath.rCubicTo(PathHelper.rLineToXThenScale(scaleX, -115.5f, cloudPath, 0f * scaleY, scaleX, -28.39f),
                0f * scaleY,
                -53.28f * scaleX, 14.98f * scaleY,
                -67.21f * scaleX, 37.46f * scaleY);
        cloudPath.rCubicTo(-7.47f * scaleX, 12.07f * scaleY,
                -11.79f * scaleX, 26.3f * scaleY,
                -11.79f * scaleX, 41.54f * scaleY);
        cloudPath.rCubicTo(0f * scaleX,
                PathHelper.rLineToThenScale(scaleY, 115.5f, cloudPath, 0f * scaleX, scaleY, 47.32f),
                16.9f * scaleX, 90.69f * scaleY,
                44.99f * scaleX, 124.41f * scaleY);
        cloudPath.rCubicTo(35.68f * scaleX, 42.83f * scaleY,
                89.41f * scaleX, 70.09f * scaleY,
                149.51f * scaleX, 70.09f * scaleY);
        cloudPath.rLineTo(0f * scaleX, 0f * scaleY);
        cloudPath.rCubicTo(45.4f * scaleX, 0f * scaleY,
                87.17f * scaleX, -15.56f * scaleY,
                120.27f * scaleX, -41.63f * scaleY);
        cloudPath.rCubicTo(45.21f * scaleX, -35.62f * scaleY,
                74.23f * scaleX, -90.85f * scaleY,
                74.23f * scaleX, -152.87f * scaleY);
        cloudPath.rLineTo(0f * scaleX, 0f * scaleY);
        cloudPath.rCubicTo(0f * scaleX, -53.71f * scaleY,
                -21.77f * scaleX, -102.34f * scaleY,
                -56.97f * scaleX, -137.53f * scaleY);
        cloudPath.rCubicTo(-35.2f * scaleX, -35.2f * scaleY,
                -83.82f * scaleX, -56.97f * scaleY,
                -137.53f * scaleX, -56.97f * scaleY);
        cloudPath.close();

        canvas.clipPath(cloudPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);

        // Border
        if (border > 0) {
            final Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorder(borderPaint, border, context, R.color.bg_color, true);
            canvas.drawPath(cloudPath, borderPaint);
        }

        return output;
    }

    public static Bitmap maskCookie(Bitmap bitmap, final int border, Context context) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        float baseSize = 389f;
        float scaleX = width / baseSize;
        float scaleY = height / baseSize;

        Path cookiePath = new Path();

        // The same edgeDx is used for both diagonal edges, one upward and one downward, so the two
        // stay the same length.
        float edgeDx = PathHelper.moveToThenScale(scaleY, 124.37f, cookiePath, 359.95f * scaleX, scaleX, -95.32f);
        cookiePath.rLineTo(edgeDx, -95.32f * scaleY);
        cookiePath.rCubicTo(-10.23f * scaleX, -10.23f * scaleY,
                -22.13f * scaleX, -17.75f * scaleY,
                -34.83f * scaleX, -22.58f * scaleY);
        cookiePath.rCubicTo(-35.39f * scaleX, -13.45f * scaleY,
                -76.93f * scaleX, -5.93f * scaleY,
                -105.43f * scaleX, 22.58f * scaleY);
        cookiePath.rLineTo(edgeDx, 95.32f * scaleY);
        cookiePath.rCubicTo(-29.82f * scaleX, 29.82f * scaleY,
                -36.68f * scaleX, 73.91f * scaleY,
                -20.58f * scaleX, 110.29f * scaleY);
        cookiePath.rCubicTo(4.81f * scaleX, 10.87f * scaleY,
                11.67f * scaleX, 21.06f * scaleY,
                20.58f * scaleX, 29.97f * scaleY);
        cookiePath.rLineTo(95.32f * scaleX, 95.32f * scaleY);
        cookiePath.rCubicTo(30.54f * scaleX, 30.54f * scaleY,
                76.04f * scaleX, 37f * scaleY,
                112.91f * scaleX, 19.38f * scaleY);
        cookiePath.rCubicTo(9.89f * scaleX, -4.73f * scaleY,
                19.16f * scaleX, -11.19f * scaleY,
                27.35f * scaleX, -19.38f * scaleY);
        cookiePath.rLineTo(95.32f * scaleX, -95.32f * scaleY);
        cookiePath.rCubicTo(26.9f * scaleX, -26.9f * scaleY,
                35.12f * scaleX, -65.4f * scaleY,
                24.65f * scaleX, -99.39f * scaleY);
        cookiePath.rCubicTo(-4.6f * scaleX, -14.95f * scaleY,
                -12.82f * scaleX, -29.03f * scaleY,
                -24.65f * scaleX, -40.87f * scaleY);
        cookiePath.close();

        canvas.clipPath(cookiePath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);

        // Border
        if (border <= 0) {
            return output;
        }
        final Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        WidgetPrefs.applyBorder(borderPaint, border, context, R.color.bg_color, true);
        canvas.drawPath(cookiePath, borderPaint);

        return output;
    }

    /**
     * Same contract as the other masks, for a six-sided outline with rounded corners. Every point
     * is absolute and scaled, so segment order only sets the drawing direction.
     */
    public static Bitmap maskFlower(Bitmap bitmap, final int border, Context context) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        float baseSize = 389f;
        float scaleX = width / baseSize;
        float scaleY = height / baseSize;

        Path flowerPath = new Path();

        flowerPath.moveTo(333.99f * scaleX, 68.3f * scaleY);
        flowerPath.lineTo(234.05f * scaleX, 10.6f * scaleY);
        flowerPath.cubicTo(221.81f * scaleX, 3.53f * scaleY,
                208.16f * scaleX, 0f * scaleY,
                194.5f * scaleX, 0f * scaleY);
        flowerPath.cubicTo(180.84f * scaleX, 0f * scaleY,
                167.19f * scaleX, 3.53f * scaleY,
                154.95f * scaleX, 10.6f * scaleY);
        flowerPath.lineTo(55.01f * scaleX, 68.3f * scaleY);
        flowerPath.cubicTo(39.68f * scaleX, 77.15f * scaleY,
                28.03f * scaleX, 90.71f * scaleY,
                21.47f * scaleX, 106.55f * scaleY);
        flowerPath.cubicTo(17.56f * scaleX, 115.99f * scaleY,
                15.46f * scaleX, 126.25f * scaleY,
                15.46f * scaleX, 136.8f * scaleY);
        flowerPath.lineTo(15.46f * scaleX, 252.2f * scaleY);
        flowerPath.cubicTo(15.46f * scaleX, 264.78f * scaleY,
                18.45f * scaleX, 276.94f * scaleY,
                23.92f * scaleX, 287.8f * scaleY);
        flowerPath.cubicTo(30.74f * scaleX, 301.34f * scaleY,
                41.43f * scaleX, 312.86f * scaleY,
                55.01f * scaleX, 320.7f * scaleY);
        flowerPath.lineTo(154.95f * scaleX, 378.4f * scaleY);
        flowerPath.cubicTo(169.23f * scaleX, 386.65f * scaleY,
                185.45f * scaleX, 390.08f * scaleY,
                201.35f * scaleX, 388.7f * scaleY);
        flowerPath.cubicTo(212.69f * scaleX, 387.72f * scaleY,
                223.86f * scaleX, 384.28f * scaleY,
                234.05f * scaleX, 378.4f * scaleY);
        flowerPath.lineTo(333.99f * scaleX, 320.7f * scaleY);
        flowerPath.cubicTo(346.23f * scaleX, 313.63f * scaleY,
                356.11f * scaleX, 303.57f * scaleY,
                362.94f * scaleX, 291.75f * scaleY);
        flowerPath.cubicTo(369.77f * scaleX, 279.92f * scaleY,
                373.54f * scaleX, 266.33f * scaleY,
                373.54f * scaleX, 252.2f * scaleY);
        flowerPath.lineTo(373.54f * scaleX, 136.8f * scaleY);
        flowerPath.cubicTo(373.54f * scaleX, 125.13f * scaleY,
                370.97f * scaleX, 113.83f * scaleY,
                366.23f * scaleX, 103.59f * scaleY);
        flowerPath.cubicTo(359.49f * scaleX, 89.02f * scaleY,
                348.36f * scaleX, 76.6f * scaleY,
                333.99f * scaleX, 68.3f * scaleY);
        flowerPath.close();

        canvas.clipPath(flowerPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // Border
        if (border > 0) {
            final Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorder(borderPaint, border, context, R.color.bg_color, true);
            canvas.drawPath(flowerPath, borderPaint);
        }

        return output;
    }

    /**
     * Same contract as the other masks. Here the helper both closes the path and applies the clip,
     * so no separate clipPath call follows.
     */
    public static Bitmap maskSeal(Bitmap bitmap, final int border, Context context) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        float baseSize = 389f;
        float scaleX = width / baseSize;
        float scaleY = height / baseSize;

        Path sealPath = new Path();

        sealPath.moveTo(366.56f * scaleX, 224.54f * scaleY);
        sealPath.cubicTo(362.33f * scaleX, 214.97f * scaleY,
                360.22f * scaleX, 204.74f * scaleY,
                360.22f * scaleX, 194.5f * scaleY);
        sealPath.cubicTo(360.22f * scaleX, 184.26f * scaleY,
                362.33f * scaleX, 174.03f * scaleY,
                366.56f * scaleX, 164.46f * scaleY);
        sealPath.lineTo(366.56f * scaleX, 164.46f * scaleY);
        sealPath.cubicTo(372.81f * scaleX, 150.31f * scaleY,
                374.27f * scaleX, 135.55f * scaleY,
                371.85f * scaleX, 121.74f * scaleY);
        sealPath.cubicTo(366.39f * scaleX, 90.6f * scaleY,
                341.2f * scaleX, 64.26f * scaleY,
                306.54f * scaleX, 60.51f * scaleY);
        sealPath.lineTo(306.54f * scaleX, 60.51f * scaleY);
        sealPath.cubicTo(296.14f * scaleX, 59.39f * scaleY,
                286.22f * scaleX, 56.1f * scaleY,
                277.36f * scaleX, 50.98f * scaleY);
        sealPath.cubicTo(268.5f * scaleX, 45.86f * scaleY,
                260.69f * scaleX, 38.91f * scaleY,
                254.51f * scaleX, 30.47f * scaleY);
        sealPath.lineTo(254.51f * scaleX, 30.47f * scaleY);
        sealPath.cubicTo(247.69f * scaleX, 21.13f * scaleY,
                239.23f * scaleX, 13.94f * scaleY,
                229.88f * scaleX, 8.9f * scaleY);
        sealPath.cubicTo(198.57f * scaleX, -8.01f * scaleY,
                157.35f * scaleX, -0.82f * scaleY,
                134.47f * scaleX, 30.47f * scaleY);
        sealPath.lineTo(134.47f * scaleX, 30.47f * scaleY);
        sealPath.cubicTo(128.79f * scaleX, 38.24f * scaleY,
                121.73f * scaleX, 44.74f * scaleY,
                113.73f * scaleX, 49.71f * scaleY);
        sealPath.cubicTo(104.34f * scaleX, 55.55f * scaleY,
                93.67f * scaleX, 59.29f * scaleY,
                82.44f * scaleX, 60.5f * scaleY);
        sealPath.lineTo(82.44f * scaleX, 60.5f * scaleY);
        sealPath.cubicTo(73.63f * scaleX, 61.45f * scaleY,
                65.44f * scaleX, 63.86f * scaleY,
                58.02f * scaleX, 67.44f * scaleY);
        sealPath.cubicTo(23.32f * scaleX, 84.2f * scaleY,
                5.68f * scaleX, 126.53f * scaleY,
                22.44f * scaleX, 164.46f * scaleY);
        sealPath.lineTo(22.44f * scaleX, 164.46f * scaleY);
        sealPath.cubicTo(30.89f * scaleX, 183.59f * scaleY,
                30.89f * scaleX, 205.4f * scaleY,
                22.44f * scaleX, 224.54f * scaleY);
        sealPath.lineTo(22.44f * scaleX, 224.54f * scaleY);
        sealPath.cubicTo(8.03f * scaleX, 257.16f * scaleY,
                19.06f * scaleX, 293.03f * scaleY,
                44.5f * scaleX, 313.09f * scaleY);
        sealPath.cubicTo(54.97f * scaleX, 321.34f * scaleY,
                67.87f * scaleX, 326.92f * scaleY,
                82.45f * scaleX, 328.49f * scaleY);
        sealPath.lineTo(82.45f * scaleX, 328.49f * scaleY);
        sealPath.cubicTo(103.25f * scaleX, 330.74f * scaleY,
                122.13f * scaleX, 341.64f * scaleY,
                134.48f * scaleX, 358.53f * scaleY);
        sealPath.lineTo(134.48f * scaleX, 358.53f * scaleY);
        sealPath.cubicTo(154.78f * scaleX, 386.3f * scaleY,
                189.54f * scaleX, 395.09f * scaleY,
                218.99f * scaleX, 384.89f * scaleY);
        sealPath.cubicTo(232.62f * scaleX, 380.17f * scaleY,
                245.12f * scaleX, 371.38f * scaleY,
                254.51f * scaleX, 358.53f * scaleY);
        sealPath.lineTo(254.51f * scaleX, 358.53f * scaleY);
        sealPath.cubicTo(266.85f * scaleX, 341.64f * scaleY,
                285.74f * scaleX, 330.74f * scaleY,
                306.54f * scaleX, 328.49f * scaleY);
        sealPath.lineTo(306.54f * scaleX, 328.49f * scaleY);
        sealPath.cubicTo(320.51f * scaleX, 326.98f * scaleY,
                332.95f * scaleX, 321.8f * scaleY,
                343.17f * scaleX, 314.11f * scaleY);
        sealPath.cubicTo(369.55f * scaleX, 294.26f * scaleY,
                381.21f * scaleX, 257.72f * scaleY,
                366.56f * scaleX, 224.54f * scaleY);
        // Finishes the outline and clips the canvas to it
        PathHelper.closeAndClip(sealPath, 366.56f * scaleX, 224.54f * scaleY, canvas, sealPath);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // Border
        if (border > 0) {
            final Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorder(borderPaint, border, context, R.color.bg_color, true);
            canvas.drawPath(sealPath, borderPaint);
        }

        return output;
    }


    /**
     * Same contract as the other masks. The first curve's first control x comes from the helper,
     * which also moves to the path's starting point.
     */
    public static Bitmap maskStar(Bitmap bitmap, final int border, Context context) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = PaintFactory.createPaint(true, true, true);

        // Create path with scaling
        float baseSize = 389f;
        float scaleX = width / baseSize;
        float scaleY = height / baseSize;

        Path starPath = new Path();

        // Recreate your original path but scaled to the bitmap size
        starPath.cubicTo(PathHelper.beginPathThenScale(scaleY, 150.05f, starPath,
                        369.18f * scaleX, 369.18f * scaleX, scaleX, 363.83f),
                145.25f * scaleY,
                359.46f * scaleX, 139.58f * scaleY,
                356.2f * scaleX, 133.37f * scaleY);
        starPath.cubicTo(351.26f * scaleX, 123.96f * scaleY,
                348.86f * scaleX, 113.28f * scaleY,
                349.44f * scaleX, 102.41f * scaleY);
        starPath.lineTo(349.44f * scaleX, 102.41f * scaleY);
        starPath.cubicTo(350.7f * scaleX, 78.88f * scaleY,
                338.24f * scaleX, 58.08f * scaleY,
                319.36f * scaleX, 47.29f * scaleY);
        starPath.cubicTo(309.77f * scaleX, 41.81f * scaleY,
                298.53f * scaleX, 38.92f * scaleY,
                286.59f * scaleX, 39.56f * scaleY);
        starPath.lineTo(286.59f * scaleX, 39.56f * scaleY);
        starPath.cubicTo(277.77f * scaleX, 40.03f * scaleY,
                269.09f * scaleX, 38.55f * scaleY,
                261.1f * scaleX, 35.33f * scaleY);
        starPath.cubicTo(252.73f * scaleX, 31.96f * scaleY,
                245.13f * scaleX, 26.7f * scaleY,
                238.95f * scaleX, 19.82f * scaleY);
        starPath.lineTo(238.95f * scaleX, 19.82f * scaleY);
        starPath.cubicTo(235.43f * scaleX, 15.9f * scaleY,
                231.53f * scaleX, 12.57f * scaleY,
                227.35f * scaleX, 9.81f * scaleY);
        starPath.cubicTo(207.84f * scaleX, -3.06f * scaleY,
                182.37f * scaleX, -3.27f * scaleY,
                162.66f * scaleX, 9.17f * scaleY);
        starPath.cubicTo(158.11f * scaleX, 12.04f * scaleY,
                153.86f * scaleX, 15.59f * scaleY,
                150.07f * scaleX, 19.82f * scaleY);
        starPath.lineTo(150.07f * scaleX, 19.82f * scaleY);
        starPath.cubicTo(145.55f * scaleX, 24.86f * scaleY,
                140.26f * scaleX, 29.03f * scaleY,
                134.46f * scaleX, 32.22f * scaleY);
        starPath.cubicTo(124.79f * scaleX, 37.55f * scaleY,
                113.71f * scaleX, 40.16f * scaleY,
                102.42f * scaleX, 39.56f * scaleY);
        starPath.lineTo(102.42f * scaleX, 39.56f * scaleY);
        starPath.cubicTo(92.6f * scaleX, 39.03f * scaleY,
                83.26f * scaleX, 40.9f * scaleY,
                74.92f * scaleX, 44.62f * scaleY);
        starPath.cubicTo(67.43f * scaleX, 47.96f * scaleY,
                60.75f * scaleX, 52.81f * scaleY,
                55.26f * scaleX, 58.77f * scaleY);
        starPath.cubicTo(44.79f * scaleX, 70.15f * scaleY,
                38.67f * scaleX, 85.58f * scaleY,
                39.58f * scaleX, 102.42f * scaleY);
        starPath.cubicTo(39.94f * scaleX, 109.21f * scaleY,
                39.15f * scaleX, 115.92f * scaleY,
                37.29f * scaleX, 122.3f * scaleY);
        starPath.cubicTo(34.21f * scaleX, 132.88f * scaleY,
                28.23f * scaleX, 142.53f * scaleY,
                19.84f * scaleX, 150.07f * scaleY);
        starPath.lineTo(19.84f * scaleX, 150.07f * scaleY);
        starPath.cubicTo(14.13f * scaleX, 155.2f * scaleY,
                9.66f * scaleX, 161.15f * scaleY,
                6.42f * scaleX, 167.56f * scaleY);
        starPath.cubicTo(-2.13f * scaleX, 184.48f * scaleY,
                -2.11f * scaleX, 204.65f * scaleY,
                6.47f * scaleX, 221.55f * scaleY);
        starPath.cubicTo(9.71f * scaleX, 227.93f * scaleY,
                14.17f * scaleX, 233.85f * scaleY,
                19.85f * scaleX, 238.95f * scaleY);
        starPath.lineTo(19.85f * scaleX, 238.95f * scaleY);
        starPath.cubicTo(26.26f * scaleX, 244.71f * scaleY,
                31.27f * scaleX, 251.71f * scaleY,
                34.65f * scaleX, 259.41f * scaleY);
        starPath.cubicTo(38.35f * scaleX, 267.86f * scaleY,
                40.1f * scaleX, 277.16f * scaleY,
                39.59f * scaleX, 286.6f * scaleY);
        starPath.lineTo(39.59f * scaleX, 286.6f * scaleY);
        starPath.cubicTo(38.33f * scaleX, 310.15f * scaleY,
                50.82f * scaleX, 330.98f * scaleY,
                69.74f * scaleX, 341.76f * scaleY);
        starPath.cubicTo(79.31f * scaleX, 347.21f * scaleY,
                90.53f * scaleX, 350.09f * scaleY,
                102.45f * scaleX, 349.45f * scaleY);
        starPath.lineTo(102.45f * scaleX, 349.45f * scaleY);
        starPath.cubicTo(111.48f * scaleX, 348.96f * scaleY,
                120.37f * scaleX, 350.54f * scaleY,
                128.51f * scaleX, 353.91f * scaleY);
        starPath.cubicTo(136.66f * scaleX, 357.28f * scaleY,
                144.06f * scaleX, 362.46f * scaleY,
                150.09f * scaleX, 369.18f * scaleY);
        starPath.lineTo(150.09f * scaleX, 369.18f * scaleY);
        starPath.cubicTo(167.61f * scaleX, 388.69f * scaleY,
                194.76f * scaleX, 393.79f * scaleY,
                217.32f * scaleX, 384.5f * scaleY);
        starPath.cubicTo(225.33f * scaleX, 381.2f * scaleY,
                232.76f * scaleX, 376.09f * scaleY,
                238.98f * scaleX, 369.17f * scaleY);
        starPath.lineTo(238.98f * scaleX, 369.17f * scaleY);
        starPath.cubicTo(244.76f * scaleX, 362.74f * scaleY,
                251.78f * scaleX, 357.72f * scaleY,
                259.51f * scaleX, 354.34f * scaleY);
        starPath.cubicTo(267.94f * scaleX, 350.66f * scaleY,
                277.21f * scaleX, 348.92f * scaleY,
                286.63f * scaleX, 349.43f * scaleY);
        starPath.lineTo(286.63f * scaleX, 349.43f * scaleY);
        starPath.cubicTo(303.21f * scaleX, 350.32f * scaleY,
                318.44f * scaleX, 344.39f * scaleY,
                329.76f * scaleX, 334.21f * scaleY);
        starPath.cubicTo(342.66f * scaleX, 322.6f * scaleY,
                350.49f * scaleX, 305.47f * scaleY,
                349.48f * scaleX, 286.57f * scaleY);
        starPath.lineTo(349.48f * scaleX, 286.57f * scaleY);
        starPath.cubicTo(348.99f * scaleX, 277.54f * scaleY,
                350.57f * scaleX, 268.65f * scaleY,
                353.94f * scaleX, 260.51f * scaleY);
        starPath.cubicTo(357.31f * scaleX, 252.36f * scaleY,
                362.49f * scaleX, 244.96f * scaleY,
                369.21f * scaleX, 238.93f * scaleY);
        starPath.lineTo(369.21f * scaleX, 238.93f * scaleY);
        starPath.cubicTo(387.53f * scaleX, 222.48f * scaleY,
                393.15f * scaleX, 197.53f * scaleY,
                386.07f * scaleX, 175.86f * scaleY);
        starPath.cubicTo(382.94f * scaleX, 166.27f * scaleY,
                377.31f * scaleX, 157.32f * scaleY,
                369.21f * scaleX, 150.04f * scaleY);
        starPath.close();

        canvas.clipPath(starPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // Border
        if (border > 0) {
            final Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorder(borderPaint, border, context, R.color.bg_color, true);
            canvas.drawPath(starPath, borderPaint);
        }

        return output;
    }


    /**
     * Reads the image list for one widget from the "WidgetPrefsc" file. A stored JSON list takes
     * priority over the older single-image key. The result is never null: an absent or
     * null-parsing list gives an empty list, and a lone "imagec_" entry gives a one-item list.
     */
    public static List<String> loadImageList(final Context context, final int appWidgetId) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        final String json = PrefsAccess.getString("imagesc_list_", appWidgetId, sharedPrefs, null);

        if (json != null) {
            Gson gson = new Gson();
            TypeToken<List<String>> typeToken = new TypeToken<List<String>>() {
            };
            List<String> imageList = gson.fromJson(json, typeToken.getType());
            // Gson may return null for JSON such as the literal "null", so this is mapped to an
            // empty list to keep callers free of null checks.
            return imageList != null ? imageList : new ArrayList<>();
        }

        // Fallback to single image storage
        final String singleImage = PrefsAccess.getString("imagec_", appWidgetId, sharedPrefs, null);
        if (singleImage != null) {
            return WidgetPrefs.singleItemList(singleImage);
        }

        return new ArrayList<>();
    }

    /**
     * Moves the stored rotation index one step forward. With zero or one image there is nothing to
     * rotate, so the stored index is left untouched.
     */
    public static void advanceImageIndex(final Context context, final int appWidgetId) {
        List<String> imageList = loadImageList(context, appWidgetId);

        // Fewer than two images leaves nothing to advance, and this also keeps the modulo below
        // from dividing by zero.
        if (imageList.size() <= 1) return;

        SharedPreferences sharedPrefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        final String CURRENT_IMAGE_KEY = "current_image_index_";
        // Stored index incremented by one, wrapped to the list size
        int nextIndex = PrefsAccess.getIntPlus(CURRENT_IMAGE_KEY, appWidgetId, sharedPrefs, 0, 1) % imageList.size();
        PaintFactory.putInt(CURRENT_IMAGE_KEY, appWidgetId, editor, nextIndex);
    }

    /**
     * Arms a repeating image-change alarm for this widget only when there are at least two images
     * to cycle through.
     */
    public static void scheduleImageUpdate(final Context context, final int appWidgetId) {
        List<String> imageList = loadImageList(context, appWidgetId);

        if (imageList.size() <= 1) {
            return;
        }

        final String PREFS_NAME = "WidgetPrefsc";
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        final String INTERVAL_KEY = "intervalc_";
        // The stored interval is read and scaled, then converted to milliseconds. With the default
        // of 30 and a factor of 60, that is 30 * 60 * 1000 = 1,800,000 ms.
        final long updateInterval = PathHelper.getScaledInt(INTERVAL_KEY, appWidgetId, sharedPrefs, 30, 60) * 1000L;

        Intent intent = PrefsAccess.createActionIntent(context, PhotoCustom6.class, "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE", "appWidgetId", appWidgetId);

        // The widget id is the request code, so each widget gets its own PendingIntent and alarm.
        // FLAG_UPDATE_CURRENT replaces the extras on an existing one instead of creating a
        // duplicate.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            PathHelper.scheduleAlarm(updateInterval, alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, pendingIntent);
        }
    }

    /**
     * Builds the RemoteViews for one widget and hands image rendering to a background thread. The
     * expensive bitmap work runs there, off the broadcast thread.
     */
    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Intent to launch the photo activity
        Intent options = PrefsAccess.createExtraIntent(context, PhotoActivityCircle6.class, "appWidgetId", appWidgetId);
        PendingIntent optionsPendingIntent = PendingIntent.getActivity(context, appWidgetId, options, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        RemoteViews extremeView;
        SharedPreferences prefres = PreferenceManager.getDefaultSharedPreferences(context);
        // If the "PhotoCustom6" default preference is unset, the widget shows the unlicensed
        // layout and a click opens the market page instead of the photo.
        if (!prefres.getBoolean("PhotoCustom6", false)) {
            extremeView = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), storeIntent);
            PendingIntent storePendingIntent = PendingIntent.getActivity(context, 0, storeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            extremeView.setOnClickPendingIntent(R.id.unlicensedLayout, storePendingIntent);
        } else if (prefres.getBoolean("material_you", false)) {
            extremeView = new RemoteViews(context.getPackageName(), R.layout.photo_circle_you);
        } else {
            extremeView = new RemoteViews(context.getPackageName(), R.layout.photo_circle);
        }
        // This is set for every layout, including the unlicensed one.
        extremeView.setOnClickPendingIntent(R.id.widgetImage, optionsPendingIntent);

        // Size thresholds from default shared preferences
        int minHeightThreshold = prefres.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefres.getInt("widget_max_width_for_scaling", 200);

        // 150 dp is the fallback for both dimensions when the host supplies no size options. This
        // value also drives finalWidgetSize further down.
        int minHeight = 150;
        int appWidgetMinWidth;
        if (newOptions != null) {
            appWidgetMinWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 150);
            minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 150);
            
            float widgetSize;
            
            // Short widgets take their size from the width, capped by the preference. Otherwise
            // the square is the smaller of width and height. For example, width 250 and height 120
            // with the defaults 145/200 gives 200, while width 250 and height 180 gives 180.
            if (minHeight < minHeightThreshold) {
                // For short widgets: cap the width at maxWidthForScaling
                widgetSize = Math.min(appWidgetMinWidth, maxWidthForScaling);
            } else {
                // Normal size calculation for regular height
                widgetSize = Math.min(appWidgetMinWidth, minHeight);
            }
            
            extremeView.setViewLayoutHeight(R.id.photo_circle, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
            extremeView.setViewLayoutWidth(R.id.photo_circle, widgetSize, TypedValue.COMPLEX_UNIT_DIP);

            // Update the ImageView sizes to increase with the widget size
            if (extremeView.getLayoutId() == R.layout.photo_circle || extremeView.getLayoutId() == R.layout.photo_circle_you) {
                extremeView.setViewLayoutHeight(R.id.widgetImage, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
                extremeView.setViewLayoutWidth(R.id.widgetImage, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
            }
        } else {
            appWidgetMinWidth = 150;
        }
        List<String> imageList = loadImageList(context, appWidgetId);
        String currentImagePath = null;

        if (!imageList.isEmpty()) {
            final String CURRENT_IMAGE_KEY = "current_image_index_";
            SharedPreferences sharedPrefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
            int currentIndex = WidgetPrefs.getInt(CURRENT_IMAGE_KEY, appWidgetId, sharedPrefs, 0);

            // The list can shrink after the index was saved, for example 5 images cut to 2 with an
            // index of 4. Resetting to 0 and persisting it avoids an IndexOutOfBoundsException in
            // get().
            if (currentIndex >= imageList.size()) {
                currentIndex = 0;
                SharedPreferences.Editor editor = sharedPrefs.edit();
                PaintFactory.putInt(CURRENT_IMAGE_KEY, appWidgetId, editor, currentIndex);
            }

            currentImagePath = imageList.get(currentIndex);
        }

        final String BORDER_KEY = "borderc_";
        SharedPreferences sharedPrefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        // The border defaults to 12 when none is stored. The mask methods skip the stroke only for
        // values of 0 or less.
        int borderWidth = WidgetPrefs.getInt(BORDER_KEY, appWidgetId, sharedPrefs, 12);

        // Background setting
        SharedPreferences prefsBg = context.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE);
        final String BACKGROUND_KEY = "_background_";
        int backgroundImage = prefsBg.getInt(WidgetPrefs.buildKey(PhotoCustom6.class, new StringBuilder(), BACKGROUND_KEY, appWidgetId), 3);

        // Get text settings
        final String TEXT_KEY = "name_text_";
        SharedPreferences sharedPrefstext = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        String nameText = PrefsAccess.getString(TEXT_KEY, appWidgetId, sharedPrefstext, "");

        SharedPreferences sharedPrefspos = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        final String POSITION_KEY = "name_position_";

        // Position is stored as a float offset
        float namePosition = 0.0f; // Default to center (0)

        // The position key may hold an int instead of a float. getFloat then throws
        // ClassCastException, so the int is read and mapped to a float offset.
        try {
            namePosition = sharedPrefspos.getFloat(POSITION_KEY + appWidgetId, 0.0f);
        } catch (ClassCastException e) {
            // Fallback for integer position preferences
            int oldPosition = WidgetPrefs.getInt(POSITION_KEY, appWidgetId, sharedPrefspos, 0);
            // Int values 1, 2 and 3 map to offsets -0.42, 0 and +0.42. Any other value falls back
            // to centre.
            switch (oldPosition) {
                case 1:
                    namePosition = -0.42f;
                    break; // LEFT
                case 2:
                    namePosition = 0.0f;
                    break; // MIDDLE
                case 3:
                    namePosition = 0.42f;
                    break; // RIGHT
                default:
                    namePosition = 0.0f;
                    break; // Default to center
            }
        }

        // Get text size setting
        SharedPreferences sharedPrefstextSize = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        final String TEXT_SIZE_KEY = "text_size_";
        float textSizeScale = WidgetPrefs.getFloat(TEXT_SIZE_KEY, appWidgetId, sharedPrefstextSize, 0.25f);

        // Calculate final widget size based on min height threshold
        int finalWidgetSize;
        // This repeats the size rule from above. When newOptions is null, both dimensions are 150,
        // so the size is 150 unless 150 falls below the height threshold.
        if (minHeight < minHeightThreshold) {
            // For short widgets: cap the width at maxWidthForScaling
            finalWidgetSize = Math.min(appWidgetMinWidth, maxWidthForScaling);
        } else {
            // Normal size calculation for regular height
            finalWidgetSize = Math.min(appWidgetMinWidth, minHeight);
        }

        // Start background image loading
        new Thread(new ImageRenderTask(this, context, appWidgetId, currentImagePath, backgroundImage,
                borderWidth, extremeView, nameText, finalWidgetSize,
                textSizeScale, namePosition, appWidgetManager, 25)).start();
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize re-renders the widget immediately at the new size.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Get the AppWidgetManager
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // Check if there are any remaining widgets
        int[] remainingWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom6.class);

        // Cancel the scheduled image updates of each deleted widget
        for (int appWidgetId : appWidgetIds) {
            Intent alarmIntent = WidgetUtils.newActionIntent(context, PhotoCustom6.class, "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE");
            // This PendingIntent uses the widget id as request code and carries no widget-id extra.
            // scheduleImageUpdate registers its alarms under each widget's id as the request code.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, alarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // getSystemService is not null-checked here, unlike in scheduleImageUpdate.
            alarmManager.cancel(pendingIntent);
        }

        if (remainingWidgetIds.length == 0) {
            Log.d("PhotoCircle", "Cancelled all periodic updates - no widgets remaining");
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);

        // Unregister the unlock receiver if it's registered
        if (unlockReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(unlockReceiver);
                // Resetting the field to null is what lets onUpdate register the receiver again.
                unlockReceiver = null; // Set to null so it can be recreated
            } catch (Exception e) {
                Log.e("PhotoCircle", "Error unregistering unlock receiver", e);
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass call comes first so the standard widget broadcasts still reach onUpdate,
        // onDeleted and the other callbacks.
        super.onReceive(context, intent);

        if ("com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE".equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            // An id of 0 is treated as missing, since 0 is the getIntExtra default.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // Order matters: the index is advanced before the redraw so the new image is
                // shown, and then the next alarm is scheduled.
                advanceImageIndex(context, appWidgetId);

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, newOptions);

                scheduleImageUpdate(context, appWidgetId);
            }
        } else if ("com.renroza.nothing.widgetspro.ACTION_SCREEN_UNLOCK".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom6.class);

            for (int appWidgetId : appWidgetIds) {
                final String ON_UNLOCK_KEY = "change_on_unlock_";
                SharedPreferences sharedPrefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
                boolean changeOnUnlock = WidgetPrefs.getBoolean(ON_UNLOCK_KEY, appWidgetId, sharedPrefs, false);

                if (changeOnUnlock) {
                    advanceImageIndex(context, appWidgetId);

                    Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    updateWidget(context, appWidgetManager, appWidgetId, newOptions);
                }
            }
        }
    }

    // Global receiver for screen unlock events

    public static UnlockReceiver unlockReceiver;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, PhotoCustom6.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);

            scheduleImageUpdate(context, appWidgetId);

            final String ON_UNLOCK_KEY = "change_on_unlock_";
            SharedPreferences sharedPrefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
            boolean changeOnUnlock = WidgetPrefs.getBoolean(ON_UNLOCK_KEY, appWidgetId, sharedPrefs, false);

            // The receiver is registered at most once per process and on the application context,
            // so it outlives the short-lived broadcast context.
            if (changeOnUnlock && unlockReceiver == null) {
                unlockReceiver = new UnlockReceiver(21);
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                context.getApplicationContext().registerReceiver(unlockReceiver, intentFilter);
            }
        }
    }

}
