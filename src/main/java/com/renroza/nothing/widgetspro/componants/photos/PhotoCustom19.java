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
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle19;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.componants.personalization.ImageRenderTask;
import com.renroza.nothing.widgetspro.componants.personalization.PathHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import graphics.PaintFactory;
import prefs.PrefsAccess;
import widgetids.WidgetUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PhotoCustom19 extends AppWidgetProvider {

    /**
     * Shared by every instance of the provider. The receiver is registered in onUpdate and
     * unregistered in onDisabled, and the field stays null while no receiver is active.
     */
    public static UnlockReceiver unlockReceiver;

    private static final String ACTION_IMAGE_UPDATE = "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE";
    private static final String ACTION_SCREEN_UNLOCK = "com.renroza.nothing.widgetspro.ACTION_SCREEN_UNLOCK";
    private static final String PREFS_NAME = "WidgetPrefsc";
    private static final String BACKGROUND_PREFS_NAME = "WidgetBackgroundPrefs";

    /**
     * Clips the bitmap to a scalloped seal outline and returns a new ARGB bitmap of the same size.
     * The input bitmap is left unchanged. Pixels outside the outline stay transparent. The border,
     * drawn only when borderWidth > 0, is centered on the path, so half of it is clipped away.
     */
    public static Bitmap applySeal(Bitmap bitmap, int borderWidth, Context context) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true,true,true);

        // 1. Prepare the Clipping Mask
        Path path = new Path();

        // Every shape is drawn on a 389x389 design grid and scaled per axis. A 778x389 bitmap
        // gives sx = 2 and sy = 1, so a non-square bitmap stretches the shape.
        float sx = w / 389f;
        float sy = h / 389f;

        // Starts the path and returns the scaled start y
        float startY = PathHelper.moveToLineTo(sy, 164.77f, path, 378.69f * sx, 378.69f * sx);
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
        path.cubicTo(392.44f * sx, 206.79f * sy, 392.44f * sx, 182.21f * sy, 378.69f * sx, startY);
        path.close();

        // Apply the path as a clip
        canvas.clipPath(path);

        // 2. Draw the bitmap within the clipped area
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // 3. Optional: Draw a border if width > 0
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);

            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);


            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Clips the bitmap to an arch-like outline built with relative path commands. Each r-call
     * offsets from the previous endpoint, so reordering or removing any step shifts the rest of
     * the outline.
     */
    public static Bitmap applyArchMask(Bitmap bitmap, int borderWidth, Context context) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float sx = w / 389f;
        float sy = h / 389f;

        Bitmap output = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true,true,true);

        // 1. Build the path on a 389x389 grid
        Path path = new Path();
        path.moveTo(194.5f * sx, 0.0f * sy);
        // rLineToScaledX adds a segment to the path and returns the first control x of this curve.
        // Because of that ordering, the line is appended before the curve.
        path.rCubicTo(PathHelper.rLineToScaledX(sx, -115.5f, path, 0.0f * sy, sx, -28.39f), 0.0f * sy, -53.28f * sx, 14.98f * sy, -67.21f * sx, 37.46f * sy);
        path.rCubicTo(-7.47f * sx, 12.07f * sy, -11.79f * sx, 26.3f * sy, -11.79f * sx, 41.54f * sy);
        path.rCubicTo(0.0f * sx, PathHelper.rLineToScaledY(sy, 115.5f, path, 0.0f * sx, sy, 47.32f), 16.9f * sx, 90.69f * sy, 44.99f * sx, 124.41f * sy);
        path.rCubicTo(35.68f * sx, 42.83f * sy, 89.41f * sx, 70.09f * sy, 149.51f * sx, 70.09f * sy);
        path.rLineTo(0.0f * sx, 0.0f * sy);
        path.rCubicTo(45.4f * sx, 0.0f * sy, 87.17f * sx, -15.56f * sy, 120.27f * sx, -41.63f * sy);
        path.rCubicTo(45.21f * sx, -35.62f * sy, 74.23f * sx, -90.85f * sy, 74.23f * sx, -152.87f * sy);
        path.rLineTo(0.0f * sx, 0.0f * sy);
        path.rCubicTo(0.0f * sx, -53.71f * sy, -21.77f * sx, -102.34f * sy, -56.97f * sx, -137.53f * sy);
        path.rCubicTo(-35.2f * sx, -35.2f * sy, -83.82f * sx, -56.97f * sy, -137.53f * sx, -56.97f * sy);
        path.close();

        // 2. Clip and draw ONLY within the mask (Transparent Corners)
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);


        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);

            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);


            canvas.drawPath(path, borderPaint);
        }

        return output;

    }
    /**
     * Clips the bitmap to a rounded hexagonal shield. The outline starts and ends at (333.99,
     * 68.3) on the design grid, so close() adds no extra edge.
     */
    public static Bitmap applyShield(Bitmap bitmap, int borderWidth, Context context) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true,true,true);

        // 1. Prepare the Clipping Mask
        Path path = new Path();

        float sx = w / 389f;
        float sy = h / 389f;

        path.moveTo(333.99f * sx, 68.3f * sy);
        path.lineTo(234.05f * sx, 10.6f * sy);
        path.cubicTo(221.81f * sx, 3.53f * sy, 208.16f * sx, 0, 194.5f * sx, 0);
        path.cubicTo(180.84f * sx, 0, 167.19f * sx, 3.53f * sy, 154.95f * sx, 10.6f * sy);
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

        // Apply the path as a clip
        canvas.clipPath(path);

        // 2. Draw the bitmap within the clipped area
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // 3. Optional: Draw a border if width > 0
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);

            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);


            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Rounded square with 45.25-unit corners on the 389 grid. Moving 45.25 + 298.5 + 45.25 = 389
     * along each side fills the bitmap edge to edge.
     */
    public static Bitmap applyRoundRectMask(Bitmap bitmap, int borderWidth, Context context) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true,true,true);

        Path path = new Path();

        // 1. Define the RoundRectMask Path in local coordinates
        float sx = w / 389f;
        float sy = h / 389f;
        float cornerX = 45.25f * sx;
        float cornerY = 45.25f * sy;

        path.rLineTo(PathHelper.moveToScaled(sy, 0.0f, path, cornerX, 298.5f, sx), 0.0f);
        // 24.990887 is about 0.5523 × 45.25, the usual cubic control distance for approximating a
        // quarter circle. A radius of 45.25 therefore gives near-circular corners.
        path.rCubicTo(24.990887f * sx, 0.0f, cornerX, 20.259113f * sy, cornerX, cornerY);
        float rightControlY = PathHelper.rLineToScaledY(298.5f, sy, path, 0.0f, sy, 24.990887f);
        path.rCubicTo(0.0f, rightControlY, -20.259113f * sx, cornerY, -45.25f * sx, cornerY);
        float bottomControlX = PathHelper.rLineToScaledX(-298.5f, sx, path, 0.0f, -24.990887f, sx);
        path.rCubicTo(bottomControlX, 0.0f, -45.25f * sx, -20.259113f * sy, -45.25f * sx, -45.25f * sy);
        path.rCubicTo(0.0f, PathHelper.rLineToScaledY(-298.5f, sy, path, 0.0f, -24.990887f, sy), 20.259113f * sx, -45.25f * sy, cornerX, -45.25f * sy);
        path.close();

        // 2. Clip to the path (Make corners transparent)
        canvas.clipPath(path);

        // 3. Draw content inside the clip
        paint.setStyle(Paint.Style.FILL);
        // The path is filled first so that SRC_IN can keep bitmap pixels only where this fill has
        // alpha. Without the fill, the SRC_IN draw would leave the output empty.
        canvas.drawPath(path, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // The xfermode is cleared so later draws with this paint composite normally.
        paint.setXfermode(null);

        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);

            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);


            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Clips the bitmap to a four-lobed bubble made of relative steps. Several PathHelper calls
     * append short segments and return the next control offset, so the nesting order decides the
     * order the segments are added.
     */
    public static Bitmap applyBubble(Bitmap bitmap, int borderWidth, Context context) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float sx = w / 389f;
        float sy = h / 389f;

        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true,true,true);

        // 1. Build the path on a 389x389 grid
        Path path = new Path();
        // The returned start offset is the first control x of the following curve.
        float startDx = PathHelper.moveToScaled(sy, 293.32f, path, 388.99f * sx, sx, -0.82f);
        path.rCubicTo(startDx, 52.21f * sy, -43.47f * sx, 94.85f * sy, -95.68f * sx, 95.67f * sy);
        path.rCubicTo(-15.6f * sx, 0.25f * sy, -30.38f * sx, -3.19f * sy, -43.52f * sx, -9.49f * sy);
        float bottomDx = PathHelper.rLineToScaledY(sy, -1.12f, path, -2.27f * sx, sx, -0.1f);
        path.rLineTo(bottomDx, -0.05f * sy);
        path.rCubicTo(-16.01f * sx, -7.72f * sy, -33.96f * sx, -12.04f * sy, -52.92f * sx, -12.04f * sy);
        path.rCubicTo(0.0f * sx, 0.0f * sy, -36.73f * sx, 4.28f * sy, -52.68f * sx, 11.92f * sy);
        float lowerLeftDx = PathHelper.rLineToScaledY(sy, 0.12f, path, -0.24f * sx, sx, -2.36f);
        path.rCubicTo(PathHelper.rLineToScaledY(sy, 0.14f, path, PathHelper.rLineToScaledY(sy, 1.17f, path, lowerLeftDx, sx, -0.29f), sx, -13.07f), 6.21f * sy, -27.74f * sx, 9.59f * sy, -43.24f * sx, 9.35f * sy);
        path.rCubicTo(-52.22f * sx, -0.82f * sy, -94.87f * sx, -43.46f * sy, -95.68f * sx, -95.67f * sy);
        path.rCubicTo(-0.25f * sx, -15.58f * sy, 3.17f * sx, -30.35f * sy, 9.45f * sx, -43.47f * sy);
        path.rLineTo(PathHelper.rLineToScaledY(sy, -0.06f, path, 0.03f * sx, sx, 0.02f), -0.05f * sy);
        float leftDx = PathHelper.rLineToScaledY(sy, -0.1f, path, PathHelper.rLineToScaledY(sy, -2.22f, path, 1.11f * sx, sx, 0.04f), sx, 7.73f);
        path.rCubicTo(leftDx, -16.01f * sy, 12.04f * sx, -33.96f * sy, 12.04f * sx, -52.92f * sy);
        path.rCubicTo(0.0f * sx, 0.0f * sy, -4.28f * sx, -36.73f * sy, -11.91f * sx, -52.68f * sy);
        path.rLineTo(-0.13f * sx, -0.24f * sy);
        path.rCubicTo(PathHelper.rLineToScaledY(sy, -1.94f, path, -0.96f * sx, sx, -6.43f), -13.26f * sy, -9.94f * sx, -28.19f * sy, -9.69f * sx, -43.96f * sy);
        path.rCubicTo(0.24f * sx, -15.26f * sy, 4.05f * sx, -29.69f * sy, 10.62f * sx, -42.51f * sy);
        path.rCubicTo(5.24f * sx, -10.21f * sy, 12.22f * sx, -19.38f * sy, 20.56f * sx, -27.13f * sy);
        path.rCubicTo(17.03f * sx, -15.81f * sy, 39.68f * sx, -25.64f * sy, 64.49f * sx, -26.03f * sy);
        path.rCubicTo(15.35f * sx, -0.24f * sy, 29.9f * sx, 3.07f * sy, 42.88f * sx, 9.17f * sy);
        float topDx = PathHelper.rLineToScaledY(sy, 0.06f, path, PathHelper.rLineToScaledY(sy, 1.68f, path, 3.4f * sx, sx, 0.11f), sx, 15.88f);
        path.rCubicTo(topDx, 7.57f * sy, 33.65f * sx, 11.8f * sy, 52.42f * sx, 11.8f * sy);
        path.rCubicTo(0.0f * sx, 0.0f * sy, 36.61f * sx, -4.25f * sy, 52.51f * sx, -11.85f * sy);
        path.rLineTo(0.03f * sx, 0.0f * sy);
        path.rCubicTo(PathHelper.rLineToScaledY(sy, -1.63f, path, 3.3f * sx, sx, 13.01f), -5.14f * sy, 27.58f * sx, -8.47f * sy, 42.98f * sx, -8.23f * sy);
        path.rCubicTo(52.21f * sx, 0.81f * sy, 94.86f * sx, 43.46f * sy, 95.68f * sx, 95.67f * sy);
        path.rCubicTo(0.24f * sx, 15.35f * sy, -3.07f * sx, 29.9f * sy, -9.17f * sx, 42.88f * sy);
        path.rCubicTo(PathHelper.rLineToScaledY(sy, 0.11f, path, PathHelper.rLineToScaledY(sy, 3.37f, path, PathHelper.rLineToScaledY(sy, 0.03f, path, 0.0f * sx, sx, -1.68f), sx, -0.05f), sx, -7.58f), 15.88f * sy, -11.8f * sx, 33.65f * sy, -11.81f * sx, 52.42f * sy);
        path.rCubicTo(0.0f * sx, 18.8f * sy, 4.25f * sx, 36.61f * sy, 11.86f * sx, 52.51f * sy);
        path.rCubicTo(PathHelper.rLineToScaledY(sy, 0.17f, path, PathHelper.rLineToScaledY(sy, 3.3f, path, PathHelper.rLineToScaledY(sy, 0.02f, path, PathHelper.rLineToScaledY(sy, 0.01f, path, -0.01f * sx, sx, 0.01f), sx, 1.63f), sx, 0.09f), sx, 6.08f), 12.96f * sy, 9.38f * sx, 27.49f * sy, 9.14f * sx, 42.81f * sy);
        path.close();

        // 2. Clip and Draw
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path,paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);

        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);

            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);


            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Clips the bitmap to a rounded blob built from ten relative curves that start near the top
     * center.
     */
    public static Bitmap applyFlower(Bitmap bitmap, int borderWidth, Context context) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true,true,true);

        Path path = new Path();

        float sx = w / 389f;
        float sy = h / 389f;

        // Starts the path and returns the first scaled control x
        path.rCubicTo(PathHelper.moveToScaled(sy, 0.0f, path, 193.4f * sx, sx, -56.53f), 0.31f * sy, -107.34f * sx, 24.74f * sy, -142.68f * sx, 63.51f * sy);
        path.rCubicTo(-31.28f * sx, 34.32f * sy, -50.44f * sx, 79.87f * sy, -50.72f * sx, 129.89f * sy);
        path.rCubicTo(-0.22f * sx, 38.83f * sy, 11.34f * sx, 75.28f * sy, 31.26f * sx, 105.95f * sy);
        path.rCubicTo(16.6f * sx, 25.56f * sy, 39.01f * sx, 47.1f * sy, 65.26f * sx, 62.65f * sy);
        path.rCubicTo(29.18f * sx, 17.29f * sy, 63.11f * sx, 27.19f * sy, 99.08f * sx, 26.99f * sy);
        path.rCubicTo(43.92f * sx, -0.24f * sy, 84.39f * sx, -15.04f * sy, 116.83f * sx, -39.81f * sy);
        path.rCubicTo(46.27f * sx, -35.33f * sy, 76.22f * sx, -90.95f * sy, 76.57f * sx, -153.58f * sy);
        path.rCubicTo(0.17f * sx, -31.05f * sy, -7.18f * sx, -60.58f * sy, -20.32f * sx, -86.84f * sy);
        path.rCubicTo(-19.17f * sx, -38.32f * sy, -50.64f * sx, -69.7f * sy, -89.04f * sx, -88.74f * sy);
        path.rCubicTo(-26.11f * sx, -13.95f * sy, -55.42f * sx, -21.19f * sy, -86.24f * sx, -21.02f * sy);
        path.close();

        // 1. Set the Clip (Corners become transparent)
        canvas.clipPath(path);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path,paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);


        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);

            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);


            canvas.drawPath(path, borderPaint);
        }

        return output;
    }
    /**
     * Clips the bitmap to a four-lobed outline. The pinch points at (194.5, 15) on top, (15,
     * 194.5) on the left, (374, 194.5) on the right and (194.5, 374) at the bottom give it four
     * lobes.
     */
    public static Bitmap applyFourLeaf(Bitmap bitmap, int borderWidth, Context context) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true,true,true);

        Path path = new Path();
        // 1. Define the four-lobed outline
        float sx = w / 389f;
        float sy = h / 389f;

        path.moveTo(384.52f * sx, 98.71f * sy);
        path.cubicTo(381.69f * sx, 88.06f * sy, 377.51f * sx, 77.7f * sy, 372.0f * sx, 67.89f * sy);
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
        path.cubicTo(45.71f * sx, 356.78f * sy, 53.0f * sx, 362.65f * sy, 60.69f * sx, 367.64f * sy);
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

        // 2. Clip to the path (Make corners transparent)
        canvas.clipPath(path);

        // 3. Draw content inside the clip
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // 4. Draw Border
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);

            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);


            canvas.drawPath(path, borderPaint);
        }

        return output;
    }
    /**
     * Clips the bitmap to a wavy clover. The first PathHelper call adds the start point and the
     * opening line, then returns the first control x.
     */
    public static Bitmap applyClover(Bitmap bitmap, int borderWidth, Context context) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true,true,true);

        Path path = new Path();
        float sx = w / 389f;
        float sy = h / 389f;

        path.cubicTo(PathHelper.moveToLineToScaled(sy, 150.05f, path, 369.18f * sx, 369.18f * sx, sx, 363.83f), 145.25f * sy, 359.46f * sx, 139.58f * sy, 356.2f * sx, 133.37f * sy);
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
        canvas.drawBitmap(bitmap, 0, 0, paint);

        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);

            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);

            canvas.drawPath(path, borderPaint);
        }

        return output;
    }
    /**
     * Clips the bitmap to a six-lobed starburst. The helper closes the outline and sets the clip
     * in one call, so there is no separate clipPath here.
     */
    public static Bitmap applyStarburstMask(Bitmap bitmap, int borderWidth, Context context) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true,true,true);

        Path path = new Path();
        float sx = w / 389f;
        float sy = h / 389f;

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
        PathHelper.lineToCloseAndClip(path, 366.56f * sx, 224.54f * sy, canvas, path);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);

            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);


            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Clips the bitmap to a petal shape whose straight edges run at 45 degrees: each rLineTo moves
     * 95.32 units on both axes.
     */
    public static Bitmap applyPetalMask(Bitmap src, int borderWidth, Context context) {
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true,true,true);

        Path path = new Path();
        float sx = w / 389f;
        float sy = h / 389f;

        // The returned edgeDx is used as the x step of the two diagonal edges, so they stay
        // symmetric with the later 95.32-unit steps.
        float edgeDx = PathHelper.moveToScaled(sy, 124.37f, path, 359.95f * sx, sx, -95.32f);
        path.rLineTo(edgeDx, -95.32f * sy);
        path.rCubicTo(-10.23f * sx, -10.23f * sy, -22.13f * sx, -17.75f * sy, -34.83f * sx, -22.58f * sy);
        path.rCubicTo(-35.39f * sx, -13.45f * sy, -76.93f * sx, -5.93f * sy, -105.43f * sx, 22.58f * sy);
        path.rLineTo(edgeDx, 95.32f * sy);
        path.rCubicTo(-29.82f * sx, 29.82f * sy, -36.68f * sx, 73.91f * sy, -20.58f * sx, 110.29f * sy);
        path.rCubicTo(4.81f * sx, 10.87f * sy, 11.67f * sx, 21.06f * sy, 20.58f * sx, 29.97f * sy);
        path.rLineTo(95.32f * sx, 95.32f * sy);
        path.rCubicTo(30.54f * sx, 30.54f * sy, 76.04f * sx, 37.0f * sy, 112.91f * sx, 19.38f * sy);
        path.rCubicTo(9.89f * sx, -4.73f * sy, 19.16f * sx, -11.19f * sy, 27.35f * sx, -19.38f * sy);
        path.rLineTo(95.32f * sx, -95.32f * sy);
        path.rCubicTo(26.9f * sx, -26.9f * sy, 35.12f * sx, -65.4f * sy, 24.65f * sx, -99.39f * sy);
        path.rCubicTo(-4.6f * sx, -14.95f * sy, -12.82f * sx, -29.03f * sy, -24.65f * sx, -40.87f * sy);
        path.close();

        // 1. APPLY CLIP
        canvas.clipPath(path);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(src, 0, 0, paint);

        // 2. DRAW OPTIONAL BORDER
        paint.setXfermode(null);
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);

            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);


            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Returns the widget's image paths and never returns null. A JSON list under imagesc_list_
     * wins. Otherwise the older single value under imagec_ is parsed. Otherwise the list is empty.
     */
    public static List getImagePaths(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // 1. Try to get the stored list
        String json = PrefsAccess.getStringPref("imagesc_list_", appWidgetId, prefs, null);

        if (json != null) {
            // A TypeToken is needed because of erasure: Gson cannot recover List<String> from a
            // class literal.
            Type type = new TypeToken<List<String>>() {}.getType();
            List list = new Gson().fromJson(json, type);
            // Gson returns null for JSON such as "null", so it is mapped to an empty list here.
            return list != null ? list : new ArrayList<String>();
        }

        // 2. If no list, fall back to the single path string
        String legacy = PrefsAccess.getStringPref("imagec_", appWidgetId, prefs, null);

        if (legacy != null) {
            return WidgetPrefs.parseImageList(legacy);
        }

        return new ArrayList<String>();
    }
    /**
     * Moves the stored index one step forward with wrap-around. Lists of zero or one image are
     * left alone, so no index is written for them.
     */
    public static void advanceImageIndex(Context context, int appWidgetId) {
        List list = getImagePaths(context, appWidgetId);
        if (list.size() <= 1) return;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Step to the next image, wrapping around at the end of the list
        int next = PrefsAccess.getIntPref("current_image_index_", appWidgetId, prefs, 0, 1) % list.size();
        PaintFactory.putIntPref("current_image_index_", appWidgetId, prefs.edit(), next);
    }
    /**
     * Arms the alarm for the next slideshow step of one widget. It does nothing with fewer than
     * two images, so a single-image widget never wakes the device.
     */
    public static void scheduleImageUpdate(Context context, int appWidgetId) {
        List list = getImagePaths(context, appWidgetId);
        if (list.size() <= 1) return;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The stored interval is in seconds and is converted to milliseconds as a long so large
        // values cannot overflow int. For example, 30 s gives 30000 ms.
        long intervalMillis = PathHelper.getIntervalSeconds("intervalc_", appWidgetId, prefs, 30, 60) * 1000L;

        Intent intent = PrefsAccess.buildBroadcastIntent(context, PhotoCustom19.class, ACTION_IMAGE_UPDATE, "appWidgetId", appWidgetId);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // The widget id is the request code, so each widget gets its own alarm. Rescheduling the
        // same widget replaces its pending alarm instead of adding another one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, flags);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // ELAPSED_REALTIME_WAKEUP counts from boot, is unaffected by wall-clock changes and
            // wakes the device when the alarm fires.
            PathHelper.scheduleAlarm(intervalMillis, alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, pendingIntent);
        }
    }
    /**
     * Rebuilds the widget for one id and hands image rendering to a background thread. Layout and
     * click target are chosen here on the calling thread; the ImageRenderTask receives the
     * RemoteViews, the size in dp and the text settings, and pushes the result to the
     * AppWidgetManager itself.
     */
    public final void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, Bundle newOptions) {
        // Create an Intent to launch PhotoActivityCircle19
        Intent intents = PrefsAccess.buildActivityIntent(context, PhotoActivityCircle19.class, "appWidgetId", appWidgetId);

        // Create a PendingIntent to wrap the Intent
        PendingIntent pendingIntents = PendingIntent.getActivity(context, appWidgetId, intents, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        RemoteViews views;

        // Check if the widget is unlicensed
        boolean isNotLicensed = !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PhotoCustom19", false);

        // The license flag defaults to false, so a widget with no stored flag shows the unlicensed
        // layout. Tapping it opens a market details page through a VIEW intent.
        if (isNotLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.appendMarketUrl(context, new StringBuilder("market://details?id="), marketIntent);
            // Request code 0 is shared by every widget of this class, so all of them reuse one
            // PendingIntent for the market link.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else {
            boolean materialYou = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("material_you", false);
            if (materialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.photo_circle_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.photo_circle);
            }
        }

        // Set the PendingIntent to the ImageView with the ID 'widgetImage'
        views.setOnClickPendingIntent(R.id.widgetImage, pendingIntents);
        int initialSize = 150;

        int minHeightThreshold = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("widget_max_width_for_scaling", 200);

        int minWidth = initialSize;
        int minHeight = initialSize;
        float calculatedSize;
        if (newOptions != null) {
            minWidth = newOptions.getInt("appWidgetMinWidth", initialSize);
            minHeight = newOptions.getInt("appWidgetMinHeight", initialSize);

            // Rule: below the height threshold the square edge follows the width, capped at
            // maxWidthForScaling. Otherwise it is the smaller of the two sides. With the defaults,
            // a 320x110 widget gives min(320, 200) = 200, and a 180x160 widget gives min(180, 160)
            // = 160.
            if (minHeight < minHeightThreshold) {
                // Short widgets are sized by their width, capped at the scaling maximum
                calculatedSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                calculatedSize = Math.min(minWidth, minHeight);
            }

            // Sets the container to a square of calculatedSize dp. Resizing this way needs
            // setViewLayoutWidth and setViewLayoutHeight, which exist only on API 31 and later.
            views.setViewLayoutHeight(R.id.photo_circle, calculatedSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.photo_circle, calculatedSize, TypedValue.COMPLEX_UNIT_DIP);

            // Only the photo layouts are known here to hold a widgetImage view to resize. The
            // unlicensed layout keeps its own size for that id.
            if (views.getLayoutId() == R.layout.photo_circle || views.getLayoutId() == R.layout.photo_circle_you) {
                views.setViewLayoutHeight(R.id.widgetImage, calculatedSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widgetImage, calculatedSize, TypedValue.COMPLEX_UNIT_DIP);
            }
        }
        List imagePaths = getImagePaths(context, appWidgetId);

        String currentImagePath;

        // A null path means there is no image to show. An index past the end, for example after
        // the list was shortened, is reset to 0 and saved, so later reads start from a valid
        // position.
        if (imagePaths.isEmpty()) {
            currentImagePath = null;
        } else {
            // Get the saved index
            int currentIndex = WidgetPrefs.getIntPref("current_image_index_", appWidgetId, context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE), 0);

            // Bounds check
            if (currentIndex >= imagePaths.size()) {
                currentIndex = 0;
                PaintFactory.putIntPref("current_image_index_", appWidgetId, context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit(), 0);
            }

            // Grab the path for THIS index
            currentImagePath = (String) imagePaths.get(currentIndex);
        }

        int borderWidth = WidgetPrefs.getIntPref("borderc_", appWidgetId, context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE), 12);
        SharedPreferences backgroundPrefs = context.getSharedPreferences(BACKGROUND_PREFS_NAME, Context.MODE_PRIVATE);
        // This color default is used only when no background entry exists under the key built for
        // this class and widget id.
        int defaultColor = 18;
        String backgroundKey = WidgetPrefs.buildBackgroundKey(PhotoCustom19.class, new StringBuilder(), "_background_", appWidgetId);

        int backgroundColor = backgroundPrefs.getInt(backgroundKey, defaultColor);

        // Read the name text and its position and size
        String currentText = PrefsAccess.getStringPref("name_text_", appWidgetId, context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE), "");
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        float savedPosition;

        // Older builds stored name_position_ as an int, and SharedPreferences.getFloat throws
        // ClassCastException on an int entry. Catching it keeps those widgets working.
        try {
            // 1. Try to read as a float
            savedPosition = prefs.getFloat("name_position_" + appWidgetId, 0f);
        } catch (ClassCastException e) {
            // 2. Failsafe: the position was stored as an int index, convert it
            int oldPos = WidgetPrefs.getIntPref("name_position_", appWidgetId, prefs, 0);
            // Map the index to a signed offset
            savedPosition = (oldPos == 1) ? -0.42f : (oldPos == 3 ? 0.42f : 0f);
        }
        float textSize = WidgetPrefs.getFloatPref("text_size_", appWidgetId, context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE), 0.25f);

        // The size is computed again because the branch above runs only when newOptions is
        // non-null. Without options minWidth and minHeight stay at 150, which is above the default
        // threshold of 145, so the size comes out as 150.
        if (minHeight < minHeightThreshold) {
            calculatedSize = Math.min(minWidth, maxWidthForScaling);
        } else {
            calculatedSize = Math.min(minWidth, minHeight);
        }

        // Truncates toward zero, so a size of 150.0 becomes 150. Every value reaching here comes
        // from int inputs, so no fraction is lost.
        int finalSize = (int)calculatedSize;
        // 3. Pass to Thread
        new Thread(new ImageRenderTask(this, context, appWidgetId, currentImagePath, backgroundColor, borderWidth, views, currentText, finalSize, textSize, savedPosition, appWidgetManager, 11)).start();
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
    @Override
    public final void onDeleted(final Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Check if this was the LAST widget being deleted
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgets = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom19.class);

        // Cancel the periodic updates of each deleted widget
        for (int appWidgetId : appWidgetIds) {
            Intent cancelIntent = WidgetUtils.buildUpdateIntent(context, PhotoCustom19.class, ACTION_IMAGE_UPDATE);
            // Cancelling only matches a PendingIntent with the same request code and an equal
            // intent. The alarms were created with the widget id as request code.
            PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // getSystemService is not null-checked here, unlike in scheduleImageUpdate.
            alarmManager.cancel(cancelPendingIntent);
        }
        if (remainingWidgets.length == 0) {
            Log.d("PhotoCircle", "Cancelled all periodic updates - no widgets remaining");
        }
    }
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The receiver is a static field and was registered on the application context, so it is
        // unregistered on the same context. The field is cleared only when unregistering succeeds.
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
        String action = intent.getAction();

        // Handle periodic update
        if (ACTION_IMAGE_UPDATE.equals(action)) {
            int appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            // Broadcasts without a valid widget id are ignored, so no widget state is touched.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // Advance to next image
                advanceImageIndex(context, appWidgetId);

                // Update widget with next image
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));

                // Schedule next update
                scheduleImageUpdate(context, appWidgetId);
            }
        }
        // Handle screen unlock
        else if (ACTION_SCREEN_UNLOCK.equals(action)) {
            // Check each widget individually
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom19.class);
            for (int appWidgetId : appWidgetIds) {
                SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                boolean changeOnUnlock = WidgetPrefs.getBoolPref("change_on_unlock_", appWidgetId, prefs, false);
                if (changeOnUnlock) {
                    advanceImageIndex(context, appWidgetId);
                    updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                }
            }
        }
    }
    /**
     * On every update each widget is redrawn and its alarm re-armed. The unlock receiver is
     * registered at most once per process, tracked through the static field.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Make sure the theme checker service is running
        com.renroza.nothing.widgetspro.helper.ServiceHelper.startServiceIfNotStarted(
                context,
                PhotoCustom19.class,
                com.renroza.nothing.widgetspro.helper.ThemeCheckerService.class
        );

        for (int appWidgetId : appWidgetIds) {
            // Update with the widget's current options
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));

            // Schedule periodic image updates
            scheduleImageUpdate(context, appWidgetId);

            // Register the unlock receiver once if any widget wants to change on unlock
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            boolean changeOnUnlock = WidgetPrefs.getBoolPref("change_on_unlock_", appWidgetId, prefs, false);
            // The null check prevents registering a second receiver when several widgets opt in.
            // Once registered, it serves all widgets until onDisabled.
            if (changeOnUnlock && unlockReceiver == null) {
                unlockReceiver = new UnlockReceiver(7);
                IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                // A receiver registered in code listens only while this process is alive.
                context.getApplicationContext().registerReceiver(unlockReceiver, filter);
            }
        }
    }

}
