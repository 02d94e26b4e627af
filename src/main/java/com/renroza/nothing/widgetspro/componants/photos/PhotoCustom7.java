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
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle7;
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
 * Home-screen photo widget that shows one of a per-widget list of images, cropped to a chosen
 * outline, with an optional caption. The image can rotate on a timer or when the device is
 * unlocked. All per-widget settings live in the "WidgetPrefsc" preferences, under key prefixes
 * followed by the widget id.
 */
public class PhotoCustom7 extends AppWidgetProvider {

    private static final String ACTION_IMAGE_UPDATE = "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE";
    /**
     * Static so that only one unlock receiver is registered per process, however many widgets ask
     * for unlock rotation. A non-null value means it is currently registered on the application
     * context.
     */
    public static UnlockReceiver unlockReceiver;

    /**
     * Returns a new ARGB_8888 bitmap the same size as the input, with everything outside a blob
     * outline left transparent. The input bitmap is only read. A borderWidth of zero or less draws
     * no outline stroke.
     */
    public static Bitmap cropToBlob(Bitmap image, int borderWidth, Context context) {
        int width = image.getWidth();
        int height = image.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.newPaint(true, true, true);
        Path path = new Path();
        // The outline is laid out on a 389 by 389 design grid, and x and y are scaled separately.
        // A 778 by 389 image gives s = 2 and sy = 1, so the shape stretches to fill non-square
        // images instead of keeping its proportions.
        float s = width / 389f, sy = height / 389f;
        // Every segment after the start point is relative (rCubicTo), so each one depends on where
        // the previous one ended. Reordering or removing a segment shifts every later point.
        path.rCubicTo(PathHelper.moveToAndScale(sy, 0.0f, path, s * 193.4f, s, -56.53f),
                sy * 0.31f, s * -107.34f, sy * 24.74f, s * -142.68f, sy * 63.51f);
        path.rCubicTo(s * -31.28f, sy * 34.32f, s * -50.44f, sy * 79.87f, s * -50.72f, sy * 129.89f);
        path.rCubicTo(s * -0.22f, sy * 38.83f, s * 11.34f, sy * 75.28f, s * 31.26f, sy * 105.95f);
        path.rCubicTo(s * 16.6f, sy * 25.56f, s * 39.01f, sy * 47.1f, s * 65.26f, sy * 62.65f);
        path.rCubicTo(s * 29.18f, sy * 17.29f, s * 63.11f, sy * 27.19f, s * 99.08f, sy * 26.99f);
        path.rCubicTo(s * 43.92f, sy * -0.24f, s * 84.39f, sy * -15.04f, s * 116.83f, sy * -39.81f);
        path.rCubicTo(s * 46.27f, sy * -35.33f, s * 76.22f, sy * -90.95f, s * 76.57f, sy * -153.58f);
        path.rCubicTo(s * 0.17f, sy * -31.05f, s * -7.18f, sy * -60.58f, s * -20.32f, sy * -86.84f);
        path.rCubicTo(s * -19.17f, sy * -38.32f, s * -50.64f, sy * -69.7f, s * -89.04f, sy * -88.74f);
        path.rCubicTo(s * -26.11f, sy * -13.95f, s * -55.42f, sy * -21.19f, s * -86.24f, sy * -21.02f);
        path.close();
        // The clip stops the fill and the image from leaving the outline. The filled path then
        // acts as the alpha mask for the SRC_IN draw below.
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        // With SRC_IN, image pixels survive only where the path fill already put alpha. Drawing
        // the image before the fill would leave the output empty.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(image, 0, 0, paint);
        // Restores normal blending so any later draw with this paint is not masked.
        paint.setXfermode(null);
        // The clip is still active, so the half of the stroke lying outside the outline is cut
        // off. Only about half of borderWidth shows, on the inside edge.
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setupBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }
        return output;
    }


    /**
     * Same contract as cropToBlob, with a scalloped sunburst outline. This shape masks the image
     * with the clip alone: there is no fill and no SRC_IN pass.
     */
    public static Bitmap cropToSunburst(Bitmap image, int borderWidth, Context context) {
        int width = image.getWidth();
        int height = image.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.newPaint(true, true, true);
        Path path = new Path();
        float s = width / 389f, sy = height / 389f;
        // Starts the path on the right edge and returns the start y
        float startY = PathHelper.moveToReturnY(sy, 164.77f, path, 378.69f * s, 378.69f * s);
        path.cubicTo(370.53f * s, 154.43f * sy, 366.99f * s, 141.18f * sy, 368.88f * s, 128.15f * sy);
        // These zero-length lineTo calls end at the point the preceding curve already reached.
        // They add no visible length.
        path.lineTo(368.88f * s, 128.15f * sy);
        path.cubicTo(372.07f * s, 106.18f * sy, 359.77f * s, 84.89f * sy, 339.15f * s, 76.66f * sy);
        path.lineTo(339.15f * s, 76.66f * sy);
        path.cubicTo(334.55f * s, 74.83f * sy, 330.32f * s, 72.31f * sy, 326.56f * s, 69.24f * sy);
        path.cubicTo(320.31f * s, 64.14f * sy, 315.39f * s, 57.49f * sy, 312.34f * s, 49.85f * sy);
        path.lineTo(312.34f * s, 49.85f * sy);
        path.cubicTo(304.11f * s, 29.23f * sy, 282.82f * s, 16.93f * sy, 260.85f * s, 20.12f * sy);
        path.cubicTo(247.81f * s, 22.01f * sy, 234.57f * s, 18.46f * sy, 224.23f * s, 10.31f * sy);
        path.lineTo(224.23f * s, 10.31f * sy);
        path.cubicTo(206.79f * s, -3.44f * sy, 182.21f * s, -3.44f * sy, 164.77f * s, 10.31f * sy);
        path.lineTo(164.77f * s, 10.31f * sy);
        path.cubicTo(154.43f * s, 18.47f * sy, 141.19f * s, 22.01f * sy, 128.15f * s, 20.12f * sy);
        path.lineTo(128.15f * s, 20.12f * sy);
        path.cubicTo(106.18f * s, 16.93f * sy, 84.89f * s, 29.23f * sy, 76.66f * s, 49.85f * sy);
        path.lineTo(76.66f * s, 49.85f * sy);
        path.cubicTo(74.07f * s, 56.35f * sy, 70.12f * s, 62.12f * sy, 65.16f * s, 66.85f * sy);
        path.cubicTo(60.77f * s, 71.02f * sy, 55.59f * s, 74.37f * sy, 49.85f * s, 76.66f * sy);
        path.lineTo(49.85f * s, 76.66f * sy);
        path.cubicTo(29.23f * s, 84.89f * sy, 16.93f * s, 106.18f * sy, 20.12f * s, 128.15f * sy);
        path.cubicTo(22.01f * s, 141.19f * sy, 18.46f * s, 154.43f * sy, 10.31f * s, startY);
        path.lineTo(10.31f * s, startY);
        path.cubicTo(-3.44f * s, 182.21f * sy, -3.44f * s, 206.79f * sy, 10.31f * s, 224.23f * sy);
        path.lineTo(10.31f * s, 224.23f * sy);
        path.cubicTo(18.47f * s, 234.57f * sy, 22.01f * s, 247.82f * sy, 20.12f * s, 260.85f * sy);
        path.lineTo(20.12f * s, 260.85f * sy);
        path.cubicTo(16.93f * s, 282.82f * sy, 29.23f * s, 304.11f * sy, 49.85f * s, 312.34f * sy);
        path.lineTo(49.85f * s, 312.34f * sy);
        path.cubicTo(55.4f * s, 314.55f * sy, 60.42f * s, 317.75f * sy, 64.71f * s, 321.73f * sy);
        path.cubicTo(69.89f * s, 326.53f * sy, 73.99f * s, 332.46f * sy, 76.66f * s, 339.15f * sy);
        path.lineTo(76.66f * s, 339.15f * sy);
        path.cubicTo(84.89f * s, 359.77f * sy, 106.18f * s, 372.07f * sy, 128.15f * s, 368.88f * sy);
        path.cubicTo(141.19f * s, 366.99f * sy, 154.43f * s, 370.54f * sy, 164.77f * s, 378.69f * sy);
        path.lineTo(164.77f * s, 378.69f * sy);
        path.cubicTo(182.21f * s, 392.44f * sy, 206.79f * s, 392.44f * sy, 224.23f * s, 378.69f * sy);
        path.lineTo(224.23f * s, 378.69f * sy);
        path.cubicTo(234.57f * s, 370.53f * sy, 247.81f * s, 366.99f * sy, 260.85f * s, 368.88f * sy);
        path.lineTo(260.85f * s, 368.88f * sy);
        path.cubicTo(282.82f * s, 372.07f * sy, 304.11f * s, 359.77f * sy, 312.34f * s, 339.15f * sy);
        path.lineTo(312.34f * s, 339.15f * sy);
        path.cubicTo(314.73f * s, 333.15f * sy, 318.29f * s, 327.76f * sy, 322.73f * s, 323.25f * sy);
        path.cubicTo(327.34f * s, 318.57f * sy, 332.92f * s, 314.83f * sy, 339.15f * s, 312.34f * sy);
        path.lineTo(339.15f * s, 312.34f * sy);
        path.cubicTo(359.77f * s, 304.11f * sy, 372.07f * s, 282.82f * sy, 368.88f * s, 260.85f * sy);
        path.cubicTo(366.99f * s, 247.81f * sy, 370.54f * s, 234.57f * sy, 378.69f * s, 224.23f * sy);
        path.lineTo(378.69f * s, 224.23f * sy);
        path.cubicTo(392.44f * s, 206.79f * sy, 392.44f * s, 182.21f * sy, 378.69f * s, startY);
        path.close();
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        // Only the clip masks the image here, so pixels outside the outline stay transparent from
        // the freshly created bitmap.
        canvas.drawBitmap(image, 0, 0, paint);
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setupBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }
        return output;
    }


    /**
     * Same contract as cropToBlob, with a four-lobed cloud outline. Only the clip masks the image.
     */
    public static Bitmap cropToCloud(Bitmap image, int borderWidth, Context context) {
        int width = image.getWidth();
        int height = image.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.newPaint(true, true, true);
        Path path = new Path();
        float s = width / 389f, sy = height / 389f;

        path.moveTo(384.52f * s, 98.71f * sy); // M384.52,98.71
        path.cubicTo(381.69f * s, 88.06f * sy, 377.51f * s, 77.7f * sy, 372.0f * s, 67.89f * sy);
        path.cubicTo(366.18f * s, 57.53f * sy, 358.85f * s, 47.78f * sy, 350.04f * s, 38.96f * sy);
        path.lineTo(350.04f * s, 38.96f * sy);
        path.cubicTo(331.34f * s, 20.26f * sy, 308.45f * s, 8.29f * sy, 284.39f * s, 3.05f * sy);
        // The curves dip to y = -3.5 on the design grid, so a sliver of the outline lies above the
        // bitmap and is simply cut off.
        path.cubicTo(254.29f * s, -3.5f * sy, 222.37f * s, 0.5f * sy, 194.51f * s, 15.03f * sy);
        path.cubicTo(166.64f * s, 0.5f * sy, 134.71f * s, -3.5f * sy, 104.62f * s, 3.05f * sy);
        path.cubicTo(80.56f * s, 8.29f * sy, 57.67f * s, 20.26f * sy, 38.97f * s, 38.96f * sy);
        path.lineTo(38.97f * s, 38.96f * sy);
        path.cubicTo(21.8f * s, 56.13f * sy, 10.3f * s, 76.82f * sy, 4.48f * s, 98.71f * sy);
        path.cubicTo(-3.98f * s, 130.5f * sy, -0.46f * s, 164.81f * sy, 15.02f * s, 194.51f * sy);
        path.cubicTo(6.41f * s, 211.04f * sy, 1.5f * s, 228.99f * sy, 0.3f * s, 247.15f * sy);
        path.cubicTo(-1.0f * s, 266.73f * sy, 2.02f * s, 286.54f * sy, 9.35f * s, 305.04f * sy);
        path.cubicTo(15.84f * s, 321.43f * sy, 25.71f * s, 336.78f * sy, 38.97f * s, 350.04f * sy);
        path.lineTo(38.97f * s, 350.04f * sy);
        path.cubicTo(45.71f * s, 356.78f * sy, 53.0f * s, 362.65f * sy, 60.69f * s, 367.64f * sy);
        path.cubicTo(88.52f * s, 385.71f * sy, 121.62f * s, 392.32f * sy, 153.3f * s, 387.46f * sy);
        path.cubicTo(157.11f * s, 386.88f * sy, 160.89f * s, 386.13f * sy, 164.64f * s, 385.21f * sy);
        path.cubicTo(174.91f * s, 382.7f * sy, 184.95f * s, 378.95f * sy, 194.5f * s, 373.96f * sy);
        path.cubicTo(207.55f * s, 380.76f * sy, 221.48f * s, 385.28f * sy, 235.7f * s, 387.46f * sy);
        path.cubicTo(264.24f * s, 391.83f * sy, 293.94f * s, 386.91f * sy, 319.89f * s, 372.68f * sy);
        path.cubicTo(330.71f * s, 366.75f * sy, 340.87f * s, 359.2f * sy, 350.03f * s, 350.04f * sy);
        path.lineTo(350.03f * s, 350.04f * sy);
        path.cubicTo(363.29f * s, 336.78f * sy, 373.16f * s, 321.43f * sy, 379.65f * s, 305.04f * sy);
        path.cubicTo(390.51f * s, 277.62f * sy, 391.9f * s, 247.33f * sy, 383.82f * s, 219.18f * sy);
        path.cubicTo(381.39f * s, 210.72f * sy, 378.11f * s, 202.45f * sy, 373.97f * s, 194.51f * sy);
        path.cubicTo(389.45f * s, 164.81f * sy, 392.97f * s, 130.5f * sy, 384.52f * s, 98.71f * sy);

        path.close();
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(image, 0, 0, paint);
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setupBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }
        return output;
    }

    /**
     * Same contract as cropToBlob, for a rounded square. Each corner uses a 45.25-unit radius and
     * each straight edge is 298.5 units: 298.5 + 2 × 45.25 = 389, the full design width.
     */
    public static Bitmap cropToRoundedRect(Bitmap image, int borderWidth, Context context) {
        int width = image.getWidth();
        int height = image.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.newPaint(true, true, true);
        Path path = new Path();
        float s = width / 389f;
        float radiusX = 45.25f * s;
        float sy = height / 389f;
        // The path is built clockwise from the top edge: top, top-right corner, right edge, and so
        // on. Each corner curve starts where the previous straight run ends.
        path.rLineTo(PathHelper.moveToAndScale(sy, 0.0f, path, radiusX, 298.5f, s), 0.0f);
        float radiusY = sy * 45.25f;
        // The control offset of 24.990887 out of 45.25 shapes how tightly each corner bends. The
        // same value is mirrored in all four corners.
        path.rCubicTo(s * 24.990887f, 0.0f, radiusX, 20.259113f * sy, radiusX, radiusY); // topRight
        float controlY = PathHelper.rLineToAndScale(298.5f, sy, path, 0.0f, sy, 24.990887f);
        float negRadiusX = -45.25f * s;
        path.rCubicTo(0.0f, controlY, -20.259113f * s, radiusY, negRadiusX, radiusY); // bottomRight
        float controlX = PathHelper.rLineToXAndScale(-298.5f, s, path, 0.0f, -24.990887f, s);
        float negRadiusY = -45.25f * sy;
        path.rCubicTo(controlX, 0.0f, negRadiusX, -20.259113f * sy, negRadiusX, negRadiusY); // bottomLeft
        path.rCubicTo(0.0f, PathHelper.rLineToAndScale(-298.5f, sy, path, 0.0f, -24.990887f, sy),
                20.259113f * s, negRadiusY, radiusX, negRadiusY); // topLeft
        path.close();
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        // Masks the image to the rounded square already filled into the output, as in cropToBlob.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(image, 0, 0, paint);
        paint.setXfermode(null);
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setupBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }
        return output;
    }

    /**
     * Same contract as cropToBlob, for a four-petal flower outline built entirely from relative
     * segments.
     */
    public static Bitmap cropToFlower(Bitmap image, int borderWidth, Context context) {
        int width = image.getWidth();
        int height = image.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.newPaint(true, true, true);
        Path path = new Path();
        float s = width / 389f, sy = height / 389f;
        // Helper calls inside argument lists append their own segments to the path before the
        // enclosing rCubicTo runs. Pulling them out of the nested call order changes the shape.
        float firstControlX = PathHelper.moveToAndScale(sy, 293.32f, path, s * 388.99f, s, -0.82f);
        float offsetX = -95.68f * s;
        float offsetY = 95.67f * sy;
        path.rCubicTo(firstControlX, sy * 52.21f, s * -43.47f, 94.85f * sy, offsetX, offsetY);
        path.rCubicTo(-15.6f * s, 0.25f * sy, -30.38f * s, -3.19f * sy, -43.52f * s, -9.49f * sy);
        float lineEndX = PathHelper.rLineToAndScale(sy, -1.12f, path, s * -2.27f, s, -0.1f);
        float smallStepY = sy * -0.05f;
        path.rLineTo(lineEndX, smallStepY);
        path.rCubicTo(s * -16.01f, -7.72f * sy, s * -33.96f, -12.04f * sy, s * -52.92f, -12.04f * sy);
        float zeroY = sy * 0.0f;
        float zeroX = s * 0.0f;
        path.rCubicTo(zeroX, zeroY, s * -36.73f, 4.28f * sy, s * -52.68f, 11.92f * sy);
        float stepX = PathHelper.rLineToAndScale(sy, 0.12f, path, s * -0.24f, s, -2.36f);
        path.rCubicTo(PathHelper.rLineToAndScale(sy, 0.14f, path,
                        PathHelper.rLineToAndScale(sy, 1.17f, path, stepX, s, -0.29f), s, -13.07f),
                6.21f * sy, -27.74f * s, 9.59f * sy, -43.24f * s, 9.35f * sy);
        // offsetX is reused here, so this petal mirrors the first curve's horizontal reach of
        // -95.68 design units.
        path.rCubicTo(-52.22f * s, sy * -0.82f, -94.87f * s, -43.46f * sy, offsetX, sy * -95.67f);
        path.rCubicTo(-0.25f * s, -15.58f * sy, 3.17f * s, -30.35f * sy, 9.45f * s, sy * -43.47f);
        float tinyX = s * 0.03f;
        path.rLineTo(PathHelper.rLineToAndScale(sy, -0.06f, path, tinyX, s, 0.02f), smallStepY);
        float bottomControlX = PathHelper.rLineToAndScale(sy, -0.1f, path,
                PathHelper.rLineToAndScale(sy, -2.22f, path, s * 1.11f, s, 0.04f), s, 7.73f);
        float edgeX = s * 12.04f;
        path.rCubicTo(bottomControlX, sy * -16.01f, edgeX, sy * -33.96f, edgeX, sy * -52.92f);
        path.rCubicTo(zeroX, zeroY, s * -4.28f, sy * -36.73f, s * -11.91f, sy * -52.68f);
        float smallDropY = sy * -0.24f;
        path.rLineTo(s * -0.13f, smallDropY);
        path.rCubicTo(PathHelper.rLineToAndScale(sy, -1.94f, path, s * -0.96f, s, -6.43f),
                -13.26f * sy, -9.94f * s, -28.19f * sy, -9.69f * s, -43.96f * sy);
        float smallX = 0.24f * s;
        path.rCubicTo(smallX, -15.26f * sy, 4.05f * s, -29.69f * sy, 10.62f * s, -42.51f * sy);
        path.rCubicTo(5.24f * s, -10.21f * sy, 12.22f * s, -19.38f * sy, 20.56f * s, -27.13f * sy);
        path.rCubicTo(17.03f * s, -15.81f * sy, 39.68f * s, -25.64f * sy, 64.49f * s, -26.03f * sy);
        path.rCubicTo(s * 15.35f, smallDropY, s * 29.9f, sy * 3.07f, s * 42.88f, sy * 9.17f);
        float topControlX = PathHelper.rLineToAndScale(sy, 0.06f, path,
                PathHelper.rLineToAndScale(sy, 1.68f, path, s * 3.4f, s, 0.11f), s, 15.88f);
        float riseY = 11.8f * sy;
        path.rCubicTo(topControlX, 7.57f * sy, s * 33.65f, riseY, s * 52.42f, riseY);
        path.rCubicTo(zeroX, zeroY, s * 36.61f, sy * -4.25f, s * 52.51f, sy * -11.85f);
        path.rLineTo(tinyX, zeroY);
        path.rCubicTo(PathHelper.rLineToAndScale(sy, -1.63f, path, s * 3.3f, s, 13.01f),
                -5.14f * sy, 27.58f * s, -8.47f * sy, 42.98f * s, -8.23f * sy);
        // offsetY reappears, so this petal mirrors the first curve's vertical reach of 95.67
        // design units.
        path.rCubicTo(s * 52.21f, 0.81f * sy, 94.86f * s, 43.46f * sy, 95.68f * s, offsetY);
        path.rCubicTo(smallX, sy * 15.35f, s * -3.07f, sy * 29.9f, s * -9.17f, sy * 42.88f);
        path.rCubicTo(PathHelper.rLineToAndScale(sy, 0.11f, path,
                        PathHelper.rLineToAndScale(sy, 3.37f, path,
                                PathHelper.rLineToAndScale(sy, 0.03f, path, zeroX, s, -1.68f), s, -0.05f), s, -7.58f),
                sy * 15.88f, -11.8f * s, sy * 33.65f, -11.81f * s, sy * 52.42f);
        path.rCubicTo(zeroX, sy * 18.8f, s * 4.25f, sy * 36.61f, s * 11.86f, sy * 52.51f);
        path.rCubicTo(PathHelper.rLineToAndScale(sy, 0.17f, path,
                        PathHelper.rLineToAndScale(sy, 3.3f, path,
                                PathHelper.rLineToAndScale(sy, 0.02f, path,
                                        PathHelper.rLineToAndScale(sy, 0.01f, path, s * -0.01f, s, 0.01f),
                                        s, 1.63f), s, 0.09f), s, 6.08f),
                sy * 12.96f, s * 9.38f, 27.49f * sy, s * 9.14f, sy * 42.81f);
        path.close();
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        // Masks the image to the filled flower, as in cropToBlob.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(image, 0, 0, paint);
        paint.setXfermode(null);
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setupBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }
        return output;
    }

    /**
     * Same contract as cropToBlob, for a drop outline that starts at the top centre (194.5 of
     * 389). Only the clip masks the image.
     */
    public static Bitmap cropToDrop(Bitmap image, int borderWidth, Context context) {
        int width = image.getWidth();
        int height = image.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.newPaint(true, true, true);
        Path path = new Path();
        float s = width / 389f, sy = height / 389f;
        float zeroY = sy * 0.0f;

        path.moveTo(194.5f * s, zeroY);
        path.rCubicTo(
                PathHelper.rLineToXAndScale(s, -115.5f, path, zeroY, s, -28.39f),
                zeroY,
                -53.28f * s,
                14.98f * sy,
                -67.21f * s,
                37.46f * sy
        );
        path.rCubicTo(
                -7.47f * s,
                12.07f * sy,
                -11.79f * s,
                26.3f * sy,
                -11.79f * s,
                sy * 41.54f
        );
        float zeroX = s * 0.0f;
        path.rCubicTo(zeroX, PathHelper.rLineToAndScale(sy, 115.5f, path, zeroX, sy, 47.32f),
                s * 16.9f, sy * 90.69f, s * 44.99f, sy * 124.41f);

        path.rCubicTo(
                35.68f * s, 42.83f * sy,
                89.41f * s, 70.09f * sy,
                149.51f * s, 70.09f * sy
        );

        // Zero-length relative lines leave the current point unchanged. They only split the
        // outline into separate curve runs.
        path.rLineTo(zeroX, zeroY);

        path.rCubicTo(
                45.4f * s, zeroY,
                87.17f * s, -15.56f * sy,
                120.27f * s, -41.63f * sy
        );

        path.rCubicTo(
                45.21f * s, -35.62f * sy,
                74.23f * s, -90.85f * sy,
                74.23f * s, -152.87f * sy
        );

        path.rLineTo(zeroX, zeroY);
        path.rCubicTo(
                zeroX,
                -53.71f * sy,
                -21.77f * s,
                -102.34f * sy,
                -56.97f * s,
                -137.53f * sy
        );
        path.rCubicTo(
                -35.2f * s,
                -35.2f * sy,
                -83.82f * s,
                -56.97f * sy,
                -137.53f * s,
                -56.97f * sy
        );
        path.close();
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(image, 0, 0, paint);
        paint.setXfermode(null);
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setupBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }
        return output;
    }

    /**
     * Same contract as cropToBlob, for a four-petal outline built from 95.32-unit diagonal runs
     * between rounded lobes. Only the clip masks the image.
     */
    public static Bitmap cropToPetal(Bitmap image, int borderWidth, Context context) {
        int width = image.getWidth();
        int height = image.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.newPaint(true, true, true);
        Path path = new Path();
        float s = width / 389f, sy = height / 389f;

        float diagonalX = PathHelper.moveToAndScale(sy, 124.37f, path, s * 359.95f, s, -95.32f);
        float diagonalUpY = sy * -95.32f;
        // diagonalX is both the x step of this line and the value returned while placing the start
        // point. Each diagonal run is 95.32 units along each axis.
        path.rLineTo(diagonalX, diagonalUpY);
        path.rCubicTo(s * -10.23f, sy * -10.23f, s * -22.13f, -17.75f * sy, -34.83f * s, -22.58f * sy);
        path.rCubicTo(-35.39f * s, -13.45f * sy, -76.93f * s, -5.93f * sy, -105.43f * s, 22.58f * sy);
        float diagonalDownY = sy * 95.32f;
        path.rLineTo(diagonalX, diagonalDownY);
        path.rCubicTo(s * -29.82f, sy * 29.82f, s * -36.68f, 73.91f * sy, -20.58f * s, 110.29f * sy);
        path.rCubicTo(4.81f * s, 10.87f * sy, 11.67f * s, 21.06f * sy, 20.58f * s, 29.97f * sy);
        float diagonalRightX = s * 95.32f;
        path.rLineTo(diagonalRightX, diagonalDownY);
        path.rCubicTo(s * 30.54f, sy * 30.54f, s * 76.04f, 37.0f * sy, 112.91f * s, 19.38f * sy);
        path.rCubicTo(9.89f * s, -4.73f * sy, 19.16f * s, -11.19f * sy, 27.35f * s, -19.38f * sy);
        path.rLineTo(diagonalRightX, diagonalUpY);
        path.rCubicTo(s * 26.9f, sy * -26.9f, s * 35.12f, sy * -65.4f, s * 24.65f, sy * -99.39f);
        path.rCubicTo(s * -4.6f, sy * -14.95f, s * -12.82f, sy * -29.03f, s * -24.65f, sy * -40.87f);

        path.close();

        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(image, 0, 0, paint);
        paint.setXfermode(null);
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setupBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }
        return output;
    }

    /**
     * Same contract as cropToBlob, for a hexagonal shield with rounded corners, symmetric about x
     * = 194.5. Only the clip masks the image.
     */
    public static Bitmap cropToShield(Bitmap image, int borderWidth, Context context) {
        int width = image.getWidth();
        int height = image.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.newPaint(true, true, true);
        Path path = new Path();
        float s = width / 389f, sy = height / 389f;

        path.moveTo(333.99f * s, 68.3f * sy);
        path.lineTo(234.05f * s, 10.6f * sy);

        path.cubicTo(221.81f * s, 3.53f * sy, 208.16f * s, 0f * sy, 194.5f * s, 0f * sy);

        path.cubicTo(180.84f * s, 0f * sy, 167.19f * s, 3.53f * sy, 154.95f * s, 10.6f * sy);
        path.lineTo(55.01f * s, 68.3f * sy);

        path.cubicTo(39.68f * s, 77.15f * sy, 28.03f * s, 90.71f * sy, 21.47f * s, 106.55f * sy);
        path.cubicTo(17.56f * s, 115.99f * sy, 15.46f * s, 126.25f * sy, 15.46f * s, 136.8f * sy);
        path.lineTo(15.46f * s, 252.2f * sy);
        path.cubicTo(15.46f * s, 264.78f * sy, 18.45f * s, 276.94f * sy, 23.92f * s, 287.8f * sy);
        path.cubicTo(30.74f * s, 301.34f * sy, 41.43f * s, 312.86f * sy, 55.01f * s, 320.7f * sy);
        path.lineTo(154.95f * s, 378.4f * sy);

        path.cubicTo(169.23f * s, 386.65f * sy, 185.45f * s, 390.08f * sy, 201.35f * s, 388.7f * sy);
        path.cubicTo(212.69f * s, 387.72f * sy, 223.86f * s, 384.28f * sy, 234.05f * s, 378.4f * sy);
        path.lineTo(333.99f * s, 320.7f * sy);
        path.cubicTo(346.23f * s, 313.63f * sy, 356.11f * s, 303.57f * sy, 362.94f * s, 291.75f * sy);
        path.cubicTo(369.77f * s, 279.92f * sy, 373.54f * s, 266.33f * sy, 373.54f * s, 252.2f * sy);
        path.lineTo(373.54f * s, 136.8f * sy);
        path.cubicTo(373.54f * s, 125.13f * sy, 370.97f * s, 113.83f * sy, 366.23f * s, 103.59f * sy);
        path.cubicTo(359.49f * s, 89.02f * sy, 348.36f * s, 76.6f * sy, 333.99f * s, 68.3f * sy);

        path.close();
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(image, 0, 0, paint);

        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setupBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }
        return output;
    }

    /**
     * Same contract as cropToBlob, for an eight-notched badge outline. Only the clip masks the
     * image.
     */
    public static Bitmap cropToBadge(Bitmap image, int borderWidth, Context context) {
        int width = image.getWidth();
        int height = image.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.newPaint(true, true, true);
        Path path = new Path();
        float s = width / 389f, sy = height / 389f;

        path.moveTo(366.56f * s, 224.54f * sy);

        path.cubicTo(362.33f * s, 214.97f * sy, 360.22f * s, 204.74f * sy, 360.22f * s, 194.5f * sy);

        path.cubicTo(360.22f * s, 184.26f * sy, 362.33f * s, 174.03f * sy, 366.56f * s, 164.46f * sy);

        path.lineTo(366.56f * s, 164.46f * sy);

        path.cubicTo(372.81f * s, 150.31f * sy, 374.27f * s, 135.55f * sy, 371.85f * s, 121.74f * sy);

        path.cubicTo(366.39f * s, 90.6f * sy, 341.2f * s, 64.26f * sy, 306.54f * s, 60.51f * sy);

        path.lineTo(306.54f * s, 60.51f * sy);

        path.cubicTo(296.14f * s, 59.39f * sy, 286.22f * s, 56.1f * sy, 277.36f * s, 50.98f * sy);

        path.cubicTo(268.5f * s, 45.86f * sy, 260.69f * s, 38.91f * sy, 254.51f * s, 30.47f * sy);

        path.lineTo(254.51f * s, 30.47f * sy);

        path.cubicTo(247.69f * s, 21.13f * sy, 239.23f * s, 13.94f * sy, 229.88f * s, 8.9f * sy);

        path.cubicTo(198.57f * s, -8.01f * sy, 157.35f * s, -0.82f * sy, 134.47f * s, 30.47f * sy);

        path.lineTo(134.47f * s, 30.47f * sy);

        path.cubicTo(128.79f * s, 38.24f * sy, 121.73f * s, 44.74f * sy, 113.73f * s, 49.71f * sy);
        path.cubicTo(104.34f * s, 55.55f * sy, 93.67f * s, 59.29f * sy, 82.44f * s, 60.5f * sy);

        path.lineTo(82.44f * s, 60.5f * sy);

        path.cubicTo(73.63f * s, 61.45f * sy, 65.44f * s, 63.86f * sy, 58.02f * s, 67.44f * sy);

        path.cubicTo(23.32f * s, 84.2f * sy, 5.68f * s, 126.53f * sy, 22.44f * s, 164.46f * sy);

        path.lineTo(22.44f * s, 164.46f * sy);

        path.cubicTo(30.89f * s, 183.59f * sy, 30.89f * s, 205.4f * sy, 22.44f * s, 224.54f * sy);

        path.lineTo(22.44f * s, 224.54f * sy);

        path.cubicTo(8.03f * s, 257.16f * sy, 19.06f * s, 293.03f * sy, 44.5f * s, 313.09f * sy);

        path.cubicTo(54.97f * s, 321.34f * sy, 67.87f * s, 326.92f * sy, 82.45f * s, 328.49f * sy);

        path.lineTo(82.45f * s, 328.49f * sy);

        path.cubicTo(103.25f * s, 330.74f * sy, 122.13f * s, 341.64f * sy, 134.48f * s, 358.53f * sy);

        path.lineTo(134.48f * s, 358.53f * sy);

        path.cubicTo(154.78f * s, 386.3f * sy, 189.54f * s, 395.09f * sy, 218.99f * s, 384.89f * sy);
        path.cubicTo(232.62f * s, 380.17f * sy, 245.12f * s, 371.38f * sy, 254.51f * s, 358.53f * sy);

        path.lineTo(254.51f * s, 358.53f * sy);

        path.cubicTo(266.85f * s, 341.64f * sy, 285.74f * s, 330.74f * sy, 306.54f * s, 328.49f * sy);

        path.lineTo(306.54f * s, 328.49f * sy);

        path.cubicTo(320.51f * s, 326.98f * sy, 332.95f * s, 321.8f * sy, 343.17f * s, 314.11f * sy);
        path.cubicTo(369.55f * s, 294.26f * sy, 381.21f * s, 257.72f * sy, 366.56f * s, 224.54f * sy);

        // Closes the outline at the start point and clips the canvas to it
        PathHelper.closeAndClip(path, 366.56f * s, 224.54f * sy, canvas, path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(image, 0, 0, paint);

        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setupBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Same contract as cropToBlob, for a scallop outline that starts on the right side near y =
     * 150. Only the clip masks the image.
     */
    public static Bitmap cropToScallop(Bitmap image, int borderWidth, Context context) {
        int width = image.getWidth();
        int height = image.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.newPaint(true, true, true);
        Path path = new Path();
        float s = width / 389f, sy = height / 389f;

        float startX = 369.18f * s;
        // Start at right side
        path.cubicTo(PathHelper.moveLineAndScale(sy, 150.05f, path, startX, startX, s, 363.83f),
                145.25f * sy, 359.46f * s, 139.58f * sy, 356.2f * s, 133.37f * sy);
        path.cubicTo(351.26f * s, 123.96f * sy, 348.86f * s, 113.28f * sy, 349.44f * s, 102.41f * sy);
        path.lineTo(349.44f * s, 102.41f * sy);
        path.cubicTo(350.7f * s, 78.88f * sy, 338.24f * s, 58.08f * sy, 319.36f * s, 47.29f * sy);
        path.cubicTo(309.77f * s, 41.81f * sy, 298.53f * s, 38.92f * sy, 286.59f * s, 39.56f * sy);
        path.lineTo(286.59f * s, 39.56f * sy);
        path.cubicTo(277.77f * s, 40.03f * sy, 269.09f * s, 38.55f * sy, 261.1f * s, 35.33f * sy);
        path.cubicTo(252.73f * s, 31.96f * sy, 245.13f * s, 26.7f * sy, 238.95f * s, 19.82f * sy);
        path.lineTo(238.95f * s, 19.82f * sy);
        path.cubicTo(235.43f * s, 15.9f * sy, 231.53f * s, 12.57f * sy, 227.35f * s, 9.81f * sy);
        path.cubicTo(207.84f * s, -3.06f * sy, 182.37f * s, -3.27f * sy, 162.66f * s, 9.17f * sy);
        path.cubicTo(158.11f * s, 12.04f * sy, 153.86f * s, 15.59f * sy, 150.07f * s, 19.82f * sy);
        path.lineTo(150.07f * s, 19.82f * sy);
        path.cubicTo(145.55f * s, 24.86f * sy, 140.26f * s, 29.03f * sy, 134.46f * s, 32.22f * sy);
        path.cubicTo(124.79f * s, 37.55f * sy, 113.71f * s, 40.16f * sy, 102.42f * s, 39.56f * sy);
        path.lineTo(102.42f * s, 39.56f * sy);
        path.cubicTo(92.6f * s, 39.03f * sy, 83.26f * s, 40.9f * sy, 74.92f * s, 44.62f * sy);
        path.cubicTo(67.43f * s, 47.96f * sy, 60.75f * s, 52.81f * sy, 55.26f * s, 58.77f * sy);
        path.cubicTo(44.79f * s, 70.15f * sy, 38.67f * s, 85.58f * sy, 39.58f * s, 102.42f * sy);
        path.cubicTo(39.94f * s, 109.21f * sy, 39.15f * s, 115.92f * sy, 37.29f * s, 122.3f * sy);
        path.cubicTo(34.21f * s, 132.88f * sy, 28.23f * s, 142.53f * sy, 19.84f * s, 150.07f * sy);
        path.lineTo(19.84f * s, 150.07f * sy);
        path.cubicTo(14.13f * s, 155.2f * sy, 9.66f * s, 161.15f * sy, 6.42f * s, 167.56f * sy);
        path.cubicTo(-2.13f * s, 184.48f * sy, -2.11f * s, 204.65f * sy, 6.47f * s, 221.55f * sy);
        path.cubicTo(9.71f * s, 227.93f * sy, 14.17f * s, 233.85f * sy, 19.85f * s, 238.95f * sy);
        path.lineTo(19.85f * s, 238.95f * sy);
        path.cubicTo(26.26f * s, 244.71f * sy, 31.27f * s, 251.71f * sy, 34.65f * s, 259.41f * sy);
        path.cubicTo(38.35f * s, 267.86f * sy, 40.1f * s, 277.16f * sy, 39.59f * s, 286.6f * sy);
        path.lineTo(39.59f * s, 286.6f * sy);
        path.cubicTo(38.33f * s, 310.15f * sy, 50.82f * s, 330.98f * sy, 69.74f * s, 341.76f * sy);
        path.cubicTo(79.31f * s, 347.21f * sy, 90.53f * s, 350.09f * sy, 102.45f * s, 349.45f * sy);
        path.lineTo(102.45f * s, 349.45f * sy);
        path.cubicTo(111.48f * s, 348.96f * sy, 120.37f * s, 350.54f * sy, 128.51f * s, 353.91f * sy);
        path.cubicTo(136.66f * s, 357.28f * sy, 144.06f * s, 362.46f * sy, 150.09f * s, 369.18f * sy);
        path.lineTo(150.09f * s, 369.18f * sy);
        path.cubicTo(167.61f * s, 388.69f * sy, 194.76f * s, 393.79f * sy, 217.32f * s, 384.5f * sy);
        path.cubicTo(225.33f * s, 381.2f * sy, 232.76f * s, 376.09f * sy, 238.98f * s, 369.17f * sy);
        path.lineTo(238.98f * s, 369.17f * sy);
        path.cubicTo(244.76f * s, 362.74f * sy, 251.78f * s, 357.72f * sy, 259.51f * s, 354.34f * sy);
        path.cubicTo(267.94f * s, 350.66f * sy, 277.21f * s, 348.92f * sy, 286.63f * s, 349.43f * sy);
        path.lineTo(286.63f * s, 349.43f * sy);
        path.cubicTo(303.21f * s, 350.32f * sy, 318.44f * s, 344.39f * sy, 329.76f * s, 334.21f * sy);
        path.cubicTo(342.66f * s, 322.6f * sy, 350.49f * s, 305.47f * sy, 349.48f * s, 286.57f * sy);
        path.lineTo(349.48f * s, 286.57f * sy);
        path.cubicTo(348.99f * s, 277.54f * sy, 350.57f * s, 268.65f * sy, 353.94f * s, 260.51f * sy);
        path.cubicTo(357.31f * s, 252.36f * sy, 362.49f * s, 244.96f * sy, 369.21f * s, 238.93f * sy);
        path.lineTo(369.21f * s, 238.93f * sy);
        path.cubicTo(387.53f * s, 222.48f * sy, 393.15f * s, 197.53f * sy, 386.07f * s, 175.86f * sy);
        path.cubicTo(382.94f * s, 166.27f * sy, 377.31f * s, 157.32f * sy, 369.21f * s, 150.04f * sy);

        path.close();


        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(image, 0, 0, paint);

        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.setupBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }


    /**
     * Returns the images for a widget, and never returns null. It reads the JSON list first.
     * Failing that it reads the single-image key. Failing both it returns an empty list. A stored
     * JSON value of "null" also yields an empty list.
     */
    public static List<String> getImageList(Context context, int widgetId) {
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        String jsonString = PrefsAccess.getString("imagesc_list_", widgetId, prefs, null);
        if (jsonString != null) {
            Gson gson = new Gson();
            java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<List<String>>() {
            }.getType();
            List<String> list = gson.fromJson(jsonString, type);
            return list != null ? list : new ArrayList<>();
        }
        // Fall back to a single stored image
        String singleImage = PrefsAccess.getString("imagec_", widgetId, prefs, null);
        if (singleImage != null) {
            return WidgetPrefs.listOf(singleImage);
        }
        return new ArrayList<>();
    }

    public static void advanceImageIndex(Context context, int widgetId) {
        List<String> imageList = getImageList(context, widgetId);
        // With zero or one image there is nothing to rotate, so the stored index is left
        // untouched.
        if (imageList.size() <= 1) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        // The incremented index wraps with the modulo. With three images, an incremented value of
        // 3 becomes 0.
        int nextIndex = PrefsAccess.getIncrementedInt("current_image_index_", widgetId, prefs, 0, 1)
                % imageList.size();
        PaintFactory.putInt("current_image_index_", widgetId, prefs.edit(), nextIndex);
    }

    /**
     * Arms a repeating alarm for one widget only when it has two or more images. A single image
     * never gets an alarm.
     */
    public static void scheduleUpdates(Context context, int widgetId) {
        List<String> imageList = getImageList(context, widgetId);
        if (imageList.size() <= 1) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        // The stored interval is multiplied by 1000 because the alarm works in milliseconds.
        long interval = PathHelper.getIntTimes("intervalc_", widgetId, prefs, 30, 60) * 1000L;
        Intent intent = PrefsAccess.newWidgetActionIntent(context, PhotoCustom7.class, ACTION_IMAGE_UPDATE,
                AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Using the widget id as the request code keeps one PendingIntent per widget.
        // FLAG_UPDATE_CURRENT then replaces that widget's earlier alarm intent instead of piling
        // up new ones. The FLAG_IMMUTABLE flag is mandatory on newer Android versions.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            PathHelper.scheduleAlarm(interval, alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, pendingIntent);
        }
    }

    /**
     * Builds the RemoteViews for one widget: the locked or unlocked layout, click targets and
     * size. It then picks the current image and hands the actual rendering to a background thread.
     */
    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Intent photoIntent = PrefsAccess.newIntentWithExtra(context, PhotoActivityCircle7.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent photoPendingIntent = PendingIntent.getActivity(context, appWidgetId, photoIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        RemoteViews adjustedViews;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag defaults to false, so a widget with no stored flag shows the locked layout.
        if (prefs.getBoolean("PhotoCustom7", false)) {
            boolean isMaterialYou = prefs.getBoolean("material_you", false);
            if (isMaterialYou) {
                adjustedViews = new RemoteViews(context.getPackageName(), R.layout.photo_circle_you);
            } else {
                adjustedViews = new RemoteViews(context.getPackageName(), R.layout.photo_circle);
            }
        } else {
            // Widget not unlocked - show locked state
            adjustedViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            // Set up click action to open Play Store
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), intent);
            // Request code 0 is shared by every locked widget. That is enough here because the
            // intent carries no per-widget extras.
            PendingIntent playStorePendingIntent = PendingIntent.getActivity(
                    context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            adjustedViews.setOnClickPendingIntent(R.id.unlicensedLayout, playStorePendingIntent);
        }
        // This is set on both layouts. If a layout has no widgetImage view, the click binding has
        // no target.
        adjustedViews.setOnClickPendingIntent(R.id.widgetImage, photoPendingIntent);
        int widgetSizeThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        int width = 150;
        int height = 150;
        if (newOptions != null) {
            width = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 150);
            height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 150);
            // A short widget is sized by its width, capped at maxWidthForScaling. A taller one
            // uses the smaller side. For example, 300×120 with a threshold of 145 and a cap of 200
            // gives 200, while 300×180 gives 180.
            float size = height < widgetSizeThreshold ? Math.min(width, maxWidthForScaling) : Math.min(width, height);
            adjustedViews.setViewLayoutHeight(R.id.photo_circle, size, TypedValue.COMPLEX_UNIT_DIP);
            adjustedViews.setViewLayoutWidth(R.id.photo_circle, size, TypedValue.COMPLEX_UNIT_DIP);
            // Only the two photo layouts are resized this way. The locked layout keeps its own
            // sizing for widgetImage.
            if (adjustedViews.getLayoutId() == R.layout.photo_circle || adjustedViews.getLayoutId() == R.layout.photo_circle_you) {
                adjustedViews.setViewLayoutHeight(R.id.widgetImage, size, TypedValue.COMPLEX_UNIT_DIP);
                adjustedViews.setViewLayoutWidth(R.id.widgetImage, size, TypedValue.COMPLEX_UNIT_DIP);
            }
        }
        java.util.List<String> imageList = getImageList(context, appWidgetId);
        String currentImage = null;
        if (!imageList.isEmpty()) {
            int currentIndex = WidgetPrefs.getInt("current_image_index_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0);
            // The list may have shrunk since the index was stored. An out-of-range index is reset
            // to 0 and saved, so the next advance starts from the beginning.
            if (currentIndex >= imageList.size()) {
                PaintFactory.putInt("current_image_index_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).edit(), 0);
                currentIndex = 0;
            }
            currentImage = imageList.get(currentIndex);
        }
        int border = WidgetPrefs.getInt("borderc_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 12);
        SharedPreferences backgroundPrefs = context.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE);
        String backgroundKey = WidgetPrefs.buildKey(PhotoCustom7.class, new StringBuilder(), "_background_", appWidgetId);
        int style = backgroundPrefs.getInt(backgroundKey, 5);
        String userText = PrefsAccess.getString("name_text_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), "");
        SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        float textPosition = 0f;
        // The position may have been stored as an int by older settings, in which case getFloat
        // throws. The int values 1, 2 and 3 map to left, centre and right offsets. Any other value
        // leaves the caption at 0.
        try {
            textPosition = widgetPrefs.getFloat("name_position_" + appWidgetId, 0);
        } catch (ClassCastException e) {
            int oldPosition = WidgetPrefs.getInt("name_position_", appWidgetId, widgetPrefs, 0);
            switch (oldPosition) {
                case 1:
                    textPosition = -0.42f;
                    break;
                case 2:
                    textPosition = 0.0f;
                    break;
                case 3:
                    textPosition = 0.42f;
                    break;
            }
        }
        float textSize = WidgetPrefs.getFloat("text_size_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0.25f);
        // Uses the same rule as the layout size above. When there are no options, width and height
        // stay 150, so the render size is 150.
        int dynamicSize = height < widgetSizeThreshold ? Math.min(width, maxWidthForScaling) : Math.min(width, height);
        // Decoding and cropping bitmaps runs off the calling thread, so the broadcast handler
        // returns quickly. The task receives the views and manager so it can push the result
        // itself.
        new Thread(new ImageRenderTask(this, context, appWidgetId, currentImage, style, border, adjustedViews,
                userText, dynamicSize, textSize, textPosition, appWidgetManager, 26)).start();
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ensures the theme service is running before widgets render.
        ServiceHelper.startServiceIfNotStarted(context, PhotoCustom7.class, ThemeCheckerService.class);

        for (int id : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(id);
            updateWidget(context, appWidgetManager, id, options);
            scheduleUpdates(context, id);
            SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
            // The receiver is registered at most once per process, on the application context so
            // it outlives this broadcast. It is registered only if at least one updated widget
            // asked for unlock rotation.
            if (WidgetPrefs.getBoolean("change_on_unlock_", id, prefs, false) && unlockReceiver == null) {
                unlockReceiver = new UnlockReceiver(22);
                IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                context.getApplicationContext().registerReceiver(unlockReceiver, filter);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId, Bundle newOptions) {
        // A resize re-renders at the new size but does not reschedule alarms or advance the image.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Cancel the alarm of each deleted widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgets = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom7.class);

        Intent intent = WidgetUtils.newActionIntent(context, PhotoCustom7.class, ACTION_IMAGE_UPDATE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int id : appWidgetIds) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // No null check on alarmManager here, unlike scheduleUpdates.
            alarmManager.cancel(pendingIntent);
        }
        if (remainingWidgets.length == 0) {
            android.util.Log.d("PhotoCircle", "Cancelled all periodic updates - no widgets remaining");
        }
    }

    @Override
    public final void onDisabled(Context context) {
        // This runs when the last widget of this class is removed. If unregistering throws, the
        // error is logged and the field stays non-null.
        super.onDisabled(context);
        if (unlockReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(unlockReceiver);
                unlockReceiver = null;
            } catch (Exception e) {
                android.util.Log.e("PhotoCircle", "Error unregistering unlock receiver", e);
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Calling super first lets the standard widget broadcasts reach onUpdate, onDeleted and
        // the other callbacks.
        super.onReceive(context, intent);
        if (ACTION_IMAGE_UPDATE.equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // An alarm intent without a widget id is ignored.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                advanceImageIndex(context, appWidgetId);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
                // Rescheduling after each tick keeps the next change one interval away from this
                // render.
                scheduleUpdates(context, appWidgetId);
            }
        } else if ("com.renroza.nothing.widgetspro.ACTION_SCREEN_UNLOCK".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom7.class);
            for (int id : ids) {
                SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
                if (WidgetPrefs.getBoolean("change_on_unlock_", id, prefs, false)) {
                    advanceImageIndex(context, id);
                    Bundle options = appWidgetManager.getAppWidgetOptions(id);
                    updateWidget(context, appWidgetManager, id, options);
                }
            }
        }
    }
}
