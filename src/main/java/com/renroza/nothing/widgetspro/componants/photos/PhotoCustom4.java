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
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle4;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PhotoCustom4 extends AppWidgetProvider {

    private static final String PREFS_NAME = "WidgetPrefsc";
    private static final String ACTION_IMAGE_UPDATE = "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE";
    private static final String ACTION_UNLOCK = "com.renroza.nothing.widgetspro.ACTION_SCREEN_UNLOCK";

    public static UnlockReceiver unlockReceiver;

    // Clips the bitmap to shape A and draws an optional border
    public static Bitmap cropToShapeA(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();

        // Coordinates are designed for 389x389 and scaled to the bitmap
        float sx = width / 389f;
        float sy = height / 389f;

        // Relative segment: each point is an offset from where the previous segment ended. The
        // helper starts the path and returns the first control-x value.
        path.rCubicTo(
                PathHelper.moveToScaled(sy, 0f, path, sx * 193.4f, sx, -56.53f), sy * 0.31f,
                sx * -107.34f, sy * 24.74f,
                sx * -142.68f, sy * 63.51f
        );
        path.rCubicTo(
                sx * -31.28f, sy * 34.32f,
                sx * -50.44f, sy * 79.87f,
                sx * -50.72f, sy * 129.89f
        );
        path.rCubicTo(
                sx * -0.22f, sy * 38.83f,
                sx * 11.34f, sy * 75.28f,
                sx * 31.26f, sy * 105.95f
        );
        path.rCubicTo(
                sx * 16.6f, sy * 25.56f,
                sx * 39.01f, sy * 47.1f,
                sx * 65.26f, sy * 62.65f
        );
        path.rCubicTo(
                sx * 29.18f, sy * 17.29f,
                sx * 63.11f, sy * 27.19f,
                sx * 99.08f, sy * 26.99f
        );
        path.rCubicTo(
                sx * 43.92f, sy * -0.24f,
                sx * 84.39f, sy * -15.04f,
                sx * 116.83f, sy * -39.81f
        );
        path.rCubicTo(
                sx * 46.27f, sy * -35.33f,
                sx * 76.22f, sy * -90.95f,
                sx * 76.57f, sy * -153.58f
        );
        path.rCubicTo(
                sx * 0.17f, sy * -31.05f,
                sx * -7.18f, sy * -60.58f,
                sx * -20.32f, sy * -86.84f
        );
        path.rCubicTo(
                sx * -19.17f, sy * -38.32f,
                sx * -50.64f, sy * -69.7f,
                sx * -89.04f, sy * -88.74f
        );
        path.rCubicTo(
                sx * -26.11f, sy * -13.95f,
                sx * -55.42f, sy * -21.19f,
                sx * -86.24f, sy * -21.02f
        );

        // z

        path.close();

        // Use path as clipping shape
        canvas.clipPath(path);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

        // SRC_IN keeps the photo only where the filled path already has alpha. This gives a smooth
        // edge on top of the hard clip, so the fill must be drawn before the bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // Cleared so any later draw with this paint is not composited with SRC_IN.
        paint.setXfermode(null);

        // Draw border if needed
        if (borderWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            // The border is only drawn for positive widths; a width of zero or below leaves the
            // plain crop.
            WidgetPrefs.configureStroke(strokePaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }

        return output;

    }
    // Clips the bitmap to shape B and draws an optional border
    public static Bitmap cropToShapeB(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();

        // Coordinates are designed for 389x389 and scaled to the bitmap
        float sx = width / 389f;
        float sy = height / 389f;

        // The start y is scaled once and reused to close the left and right lobes at the same
        // height.
        float startY = PathHelper.moveToStart(sy, 164.77f, path, sx * 378.69f, sx * 378.69f);

        path.cubicTo(
                370.53f * sx, 154.43f * sy,
                366.99f * sx, 141.18f * sy,
                368.88f * sx, 128.15f * sy
        );

        path.lineTo(368.88f * sx, 128.15f * sy);

        path.cubicTo(
                372.07f * sx, 106.18f * sy,
                359.77f * sx, 84.89f * sy,
                339.15f * sx, 76.66f * sy
        );

        path.lineTo(339.15f * sx, 76.66f * sy);

        path.cubicTo(
                334.55f * sx, 74.83f * sy,
                330.32f * sx, 72.31f * sy,
                326.56f * sx, 69.24f * sy
        );

        path.cubicTo(
                320.31f * sx, 64.14f * sy,
                315.39f * sx, 57.49f * sy,
                312.34f * sx, 49.85f * sy
        );

        path.lineTo(312.34f * sx, 49.85f * sy);

        path.cubicTo(
                304.11f * sx, 29.23f * sy,
                282.82f * sx, 16.93f * sy,
                260.85f * sx, 20.12f * sy
        );

        path.cubicTo(
                247.81f * sx, 22.01f * sy,
                234.57f * sx, 18.46f * sy,
                224.23f * sx, 10.31f * sy
        );

        path.lineTo(224.23f * sx, 10.31f * sy);

        path.cubicTo(
                206.79f * sx, -3.44f * sy,
                182.21f * sx, -3.44f * sy,
                164.77f * sx, 10.31f * sy
        );

        path.lineTo(164.77f * sx, 10.31f * sy);

        path.cubicTo(
                154.43f * sx, 18.47f * sy,
                141.19f * sx, 22.01f * sy,
                128.15f * sx, 20.12f * sy
        );

        path.lineTo(128.15f * sx, 20.12f * sy);

        path.cubicTo(
                106.18f * sx, 16.93f * sy,
                84.89f * sx, 29.23f * sy,
                76.66f * sx, 49.85f * sy
        );

        path.lineTo(76.66f * sx, 49.85f * sy);

        path.cubicTo(
                74.07f * sx, 56.35f * sy,
                70.12f * sx, 62.12f * sy,
                65.16f * sx, 66.85f * sy
        );

        path.cubicTo(
                60.77f * sx, 71.02f * sy,
                55.59f * sx, 74.37f * sy,
                49.85f * sx, 76.66f * sy
        );

        path.lineTo(49.85f * sx, 76.66f * sy);

        path.cubicTo(
                29.23f * sx, 84.89f * sy,
                16.93f * sx, 106.18f * sy,
                20.12f * sx, 128.15f * sy
        );

        path.cubicTo(
                22.01f * sx, 141.19f * sy,
                18.46f * sx, 154.43f * sy,
                10.31f * sx, startY
        );

        path.lineTo(10.31f * sx, startY);

        path.cubicTo(
                -3.44f * sx, 182.21f * sy,
                -3.44f * sx, 206.79f * sy,
                10.31f * sx, 224.23f * sy
        );

        path.lineTo(10.31f * sx, 224.23f * sy);

        path.cubicTo(
                18.47f * sx, 234.57f * sy,
                22.01f * sx, 247.82f * sy,
                20.12f * sx, 260.85f * sy
        );

        path.lineTo(20.12f * sx, 260.85f * sy);

        path.cubicTo(
                16.93f * sx, 282.82f * sy,
                29.23f * sx, 304.11f * sy,
                49.85f * sx, 312.34f * sy
        );

        path.lineTo(49.85f * sx, 312.34f * sy);

        path.cubicTo(
                55.4f * sx, 314.55f * sy,
                60.42f * sx, 317.75f * sy,
                64.71f * sx, 321.73f * sy
        );

        path.cubicTo(
                69.89f * sx, 326.53f * sy,
                73.99f * sx, 332.46f * sy,
                76.66f * sx, 339.15f * sy
        );

        path.lineTo(76.66f * sx, 339.15f * sy);

        path.cubicTo(
                84.89f * sx, 359.77f * sy,
                106.18f * sx, 372.07f * sy,
                128.15f * sx, 368.88f * sy
        );

        path.cubicTo(
                141.19f * sx, 366.99f * sy,
                154.43f * sx, 370.54f * sy,
                164.77f * sx, 378.69f * sy
        );

        path.lineTo(164.77f * sx, 378.69f * sy);

        path.cubicTo(
                182.21f * sx, 392.44f * sy,
                206.79f * sx, 392.44f * sy,
                224.23f * sx, 378.69f * sy
        );

        path.lineTo(224.23f * sx, 378.69f * sy);

        path.cubicTo(
                234.57f * sx, 370.53f * sy,
                247.81f * sx, 366.99f * sy,
                260.85f * sx, 368.88f * sy
        );

        path.lineTo(260.85f * sx, 368.88f * sy);

        path.cubicTo(
                282.82f * sx, 372.07f * sy,
                304.11f * sx, 359.77f * sy,
                312.34f * sx, 339.15f * sy
        );

        path.lineTo(312.34f * sx, 339.15f * sy);

        path.cubicTo(
                314.73f * sx, 333.15f * sy,
                318.29f * sx, 327.76f * sy,
                322.73f * sx, 323.25f * sy
        );

        path.cubicTo(
                327.34f * sx, 318.57f * sy,
                332.92f * sx, 314.83f * sy,
                339.15f * sx, 312.34f * sy
        );

        path.lineTo(339.15f * sx, 312.34f * sy);

        path.cubicTo(
                359.77f * sx, 304.11f * sy,
                372.07f * sx, 282.82f * sy,
                368.88f * sx, 260.85f * sy
        );

        path.cubicTo(
                366.99f * sx, 247.81f * sy,
                370.54f * sx, 234.57f * sy,
                378.69f * sx, 224.23f * sy
        );

        path.lineTo(378.69f * sx, 224.23f * sy);

        path.cubicTo(
                392.44f * sx, 206.79f * sy,
                392.44f * sx, 182.21f * sy,
                378.69f * sx, startY
        );

        // z

        path.close();

        // Use path as clipping shape
        canvas.clipPath(path);

        // This shape relies on the clip alone, with no SRC_IN pass, so its edge is the canvas clip
        // edge.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // Draw border if needed
        if (borderWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.configureStroke(strokePaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }

        return output;

    }
    // Clips the bitmap to shape C and draws an optional border
    public static Bitmap cropToShapeC(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();

        // Coordinates are designed for 389x389 and scaled to the bitmap
        float sx = width / 389f;
        float sy = height / 389f;

        // M384.52 98.71

        path.moveTo(384.52f * sx, 98.71f * sy);

        path.cubicTo(
                381.69f * sx, 88.06f * sy,
                377.51f * sx, 77.7f * sy,
                372.0f * sx, 67.89f * sy
        );

        path.cubicTo(
                366.18f * sx, 57.53f * sy,
                358.85f * sx, 47.78f * sy,
                350.04f * sx, 38.96f * sy
        );

        path.lineTo(350.04f * sx, 38.96f * sy);

        path.cubicTo(
                331.34f * sx, 20.26f * sy,
                308.45f * sx, 8.29f * sy,
                284.39f * sx, 3.05f * sy
        );

        path.cubicTo(
                254.29f * sx, -3.5f * sy,
                222.37f * sx, 0.5f * sy,
                194.51f * sx, 15.03f * sy
        );

        path.cubicTo(
                166.64f * sx, 0.5f * sy,
                134.71f * sx, -3.5f * sy,
                104.62f * sx, 3.05f * sy
        );

        path.cubicTo(
                80.56f * sx, 8.29f * sy,
                57.67f * sx, 20.26f * sy,
                38.97f * sx, 38.96f * sy
        );

        path.lineTo(38.97f * sx, 38.96f * sy);

        path.cubicTo(
                21.8f * sx, 56.13f * sy,
                10.3f * sx, 76.82f * sy,
                4.48f * sx, 98.71f * sy
        );

        path.cubicTo(
                -3.98f * sx, 130.5f * sy,
                -0.46f * sx, 164.81f * sy,
                15.02f * sx, 194.51f * sy
        );

        path.cubicTo(
                6.41f * sx, 211.04f * sy,
                1.5f * sx, 228.99f * sy,
                0.3f * sx, 247.15f * sy
        );

        path.cubicTo(
                -1.0f * sx, 266.73f * sy,
                2.02f * sx, 286.54f * sy,
                9.35f * sx, 305.04f * sy
        );

        path.cubicTo(
                15.84f * sx, 321.43f * sy,
                25.71f * sx, 336.78f * sy,
                38.97f * sx, 350.04f * sy
        );

        path.lineTo(38.97f * sx, 350.04f * sy);

        path.cubicTo(
                45.71f * sx, 356.78f * sy,
                53.0f * sx, 362.65f * sy,
                60.69f * sx, 367.64f * sy
        );

        path.cubicTo(
                88.52f * sx, 385.71f * sy,
                121.62f * sx, 392.32f * sy,
                153.3f * sx, 387.46f * sy
        );

        path.cubicTo(
                157.11f * sx, 386.88f * sy,
                160.89f * sx, 386.13f * sy,
                164.64f * sx, 385.21f * sy
        );

        path.cubicTo(
                174.91f * sx, 382.7f * sy,
                184.95f * sx, 378.95f * sy,
                194.5f * sx, 373.96f * sy
        );

        path.cubicTo(
                207.55f * sx, 380.76f * sy,
                221.48f * sx, 385.28f * sy,
                235.7f * sx, 387.46f * sy
        );

        path.cubicTo(
                264.24f * sx, 391.83f * sy,
                293.94f * sx, 386.91f * sy,
                319.89f * sx, 372.68f * sy
        );

        path.cubicTo(
                330.71f * sx, 366.75f * sy,
                340.87f * sx, 359.2f * sy,
                350.03f * sx, 350.04f * sy
        );

        path.lineTo(350.03f * sx, 350.04f * sy);

        path.cubicTo(
                363.29f * sx, 336.78f * sy,
                373.16f * sx, 321.43f * sy,
                379.65f * sx, 305.04f * sy
        );

        path.cubicTo(
                390.51f * sx, 277.62f * sy,
                391.9f * sx, 247.33f * sy,
                383.82f * sx, 219.18f * sy
        );

        path.cubicTo(
                381.39f * sx, 210.72f * sy,
                378.11f * sx, 202.45f * sy,
                373.97f * sx, 194.51f * sy
        );

        path.cubicTo(
                389.45f * sx, 164.81f * sy,
                392.97f * sx, 130.5f * sy,
                384.52f * sx, 98.71f * sy
        );

        // z

        path.close();

        // Use path as clipping shape
        canvas.clipPath(path);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // Draw border if needed
        if (borderWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.configureStroke(strokePaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }

        return output;

    }
    // Clips the bitmap to shape D (rounded square) and draws an optional border
    public static Bitmap cropToShapeD(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();

        // Coordinates are designed for 389x389 and scaled to the bitmap
        float sx = width / 389f;
        // A corner of 45.25 units on a 389 box. For a 389-pixel bitmap that is 45.25 px; at 778 px
        // it is 90.5 px.
        float cornerX = 45.25f * sx;
        float sy = height / 389f;

        // Starts at the top-left straight edge and runs 298.5 units right. Adding two corners,
        // 298.5 + 2 * 45.25 = 389, spans the full box.
        path.rLineTo(PathHelper.moveToScaled(sy, 0f, path, cornerX, 298.5f, sx), 0f);

        // Top-right corner
        float cornerY = sy * 45.25f;
        // The control offset 24.990887 is about 0.5523 of 45.25, the usual cubic factor for a
        // quarter circle, so each corner is close to round.
        path.rCubicTo(
                sx * 24.990887f, 0f,
                cornerX, 20.259113f * sy,
                cornerX, cornerY
        );

        // Bottom-right corner
        float controlY = PathHelper.offsetW(298.5f, sy, path, 0f, sy, 24.990887f);
        float negCornerX = -45.25f * sx;
        path.rCubicTo(
                0f, controlY,
                -20.259113f * sx, cornerY,
                negCornerX, cornerY
        );

        // Bottom-left corner
        float controlX = PathHelper.offsetV(-298.5f, sx, path, 0f, -24.990887f, sx);
        float negCornerY = -45.25f * sy;
        path.rCubicTo(
                controlX, 0f,
                negCornerX, -20.259113f * sy,
                negCornerX, negCornerY
        );

        // Top-left corner
        path.rCubicTo(
                0f, PathHelper.offsetW(-298.5f, sy, path, 0f, -24.990887f, sy),
                20.259113f * sx, negCornerY,
                cornerX, negCornerY
        );

        path.close();

        // Use path as clipping shape
        canvas.clipPath(path);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);

        // Draw border if needed
        if (borderWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.configureStroke(strokePaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }

        return output;

    }
    // Clips the bitmap to shape E and draws an optional border
    public static Bitmap cropToShapeE(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();

        // Coordinates are designed for 389x389 and scaled to the bitmap
        float sx = width / 389f;
        float sy = height / 389f;

        float firstX = PathHelper.moveToScaled(sy, 293.32f, path, sx * 388.99f, sx, -0.82f);
        path.rCubicTo(
                firstX, sy * 52.21f,
                sx * -43.47f, 94.85f * sy,
                -95.68f * sx, 95.67f * sy
        );

        path.rCubicTo(
                -15.6f * sx, 0.25f * sy,
                -30.38f * sx, -3.19f * sy,
                -43.52f * sx, -9.49f * sy
        );

        float lineX = PathHelper.offsetW(sy, -1.12f, path, sx * -2.27f, sx, -0.1f);
        path.rLineTo(lineX, sy * -0.05f);

        path.rCubicTo(
                sx * -16.01f, -7.72f * sy,
                sx * -33.96f, -12.04f * sy,
                sx * -52.92f, -12.04f * sy
        );

        path.rCubicTo(
                sx * 0.0f, sy * 0.0f,
                sx * -36.73f, 4.28f * sy,
                sx * -52.68f, 11.92f * sy
        );

        float innerX = PathHelper.offsetW(sy, 0.12f, path, sx * -0.24f, sx, -2.36f);
        path.rCubicTo(
                PathHelper.offsetW(sy, 0.14f, path, PathHelper.offsetW(sy, 1.17f, path, innerX, sx, -0.29f), sx, -13.07f), 6.21f * sy,
                -27.74f * sx, 9.59f * sy,
                -43.24f * sx, 9.35f * sy
        );

        path.rCubicTo(
                -52.22f * sx, sy * -0.82f,
                -94.87f * sx, -43.46f * sy,
                -95.68f * sx, sy * -95.67f
        );

        path.rCubicTo(
                -0.25f * sx, -15.58f * sy,
                3.17f * sx, -30.35f * sy,
                9.45f * sx, sy * -43.47f
        );

        path.rLineTo(PathHelper.offsetW(sy, -0.06f, path, sx * 0.03f, sx, 0.02f), sy * -0.05f);

        float leftX = PathHelper.offsetW(sy, -0.1f, path, PathHelper.offsetW(sy, -2.22f, path, sx * 1.11f, sx, 0.04f), sx, 7.73f);
        path.rCubicTo(
                leftX, sy * -16.01f,
                sx * 12.04f, sy * -33.96f,
                sx * 12.04f, sy * -52.92f
        );

        path.rCubicTo(
                sx * 0.0f, sy * 0.0f,
                sx * -4.28f, sy * -36.73f,
                sx * -11.91f, sy * -52.68f
        );

        path.rLineTo(sx * -0.13f, sy * -0.24f);

        path.rCubicTo(
                PathHelper.offsetW(sy, -1.94f, path, sx * -0.96f, sx, -6.43f), -13.26f * sy,
                -9.94f * sx, -28.19f * sy,
                -9.69f * sx, -43.96f * sy
        );
        path.rCubicTo(
                0.24f * sx, -15.26f * sy,
                4.05f * sx, -29.69f * sy,
                10.62f * sx, -42.51f * sy
        );
        path.rCubicTo(
                5.24f * sx, -10.21f * sy,
                12.22f * sx, -19.38f * sy,
                20.56f * sx, -27.13f * sy
        );
        path.rCubicTo(
                17.03f * sx, -15.81f * sy,
                39.68f * sx, -25.64f * sy,
                64.49f * sx, -26.03f * sy
        );
        path.rCubicTo(
                sx * 15.35f, sy * -0.24f,
                sx * 29.9f, sy * 3.07f,
                sx * 42.88f, sy * 9.17f
        );

        float topX = PathHelper.offsetW(sy, 0.06f, path, PathHelper.offsetW(sy, 1.68f, path, sx * 3.4f, sx, 0.11f), sx, 15.88f);
        path.rCubicTo(
                topX, 7.57f * sy,
                sx * 33.65f, 11.8f * sy,
                sx * 52.42f, 11.8f * sy
        );
        path.rCubicTo(
                sx * 0.0f, sy * 0.0f,
                sx * 36.61f, sy * -4.25f,
                sx * 52.51f, sy * -11.85f
        );
        path.rLineTo(sx * 0.03f, sy * 0.0f);
        path.rCubicTo(
                PathHelper.offsetW(sy, -1.63f, path, sx * 3.3f, sx, 13.01f), -5.14f * sy,
                27.58f * sx, -8.47f * sy,
                42.98f * sx, -8.23f * sy
        );
        path.rCubicTo(
                sx * 52.21f, 0.81f * sy,
                94.86f * sx, 43.46f * sy,
                95.68f * sx, 95.67f * sy
        );
        path.rCubicTo(
                0.24f * sx, sy * 15.35f,
                sx * -3.07f, sy * 29.9f,
                sx * -9.17f, sy * 42.88f
        );
        path.rCubicTo(
                PathHelper.offsetW(sy, 0.11f, path,
                        PathHelper.offsetW(sy, 3.37f, path,
                                PathHelper.offsetW(sy, 0.03f, path, sx * 0.0f, sx, -1.68f), sx, -0.05f), sx, -7.58f), sy * 15.88f,
                -11.8f * sx, sy * 33.65f,
                -11.81f * sx, sy * 52.42f
        );
        path.rCubicTo(
                sx * 0.0f, sy * 18.8f,
                sx * 4.25f, sy * 36.61f,
                sx * 11.86f, sy * 52.51f
        );
        path.rCubicTo(
                PathHelper.offsetW(sy, 0.17f, path,
                        PathHelper.offsetW(sy, 3.3f, path,
                                PathHelper.offsetW(sy, 0.02f, path,
                                        PathHelper.offsetW(sy, 0.01f, path, sx * -0.01f, sx, 0.01f), sx, 1.63f), sx, 0.09f), sx, 6.08f), sy * 12.96f,
                sx * 9.38f, 27.49f * sy,
                sx * 9.14f, sy * 42.81f
        );
        path.close();

        // Use path as clipping shape
        canvas.clipPath(path);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);

        // Draw border if needed
        if (borderWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.configureStroke(strokePaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }

        return output;

    }
    // Clips the bitmap to shape F and draws an optional border
    public static Bitmap cropToShapeF(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();

        // Coordinates are designed for 389x389 and scaled to the bitmap
        float sx = width / 389f;
        float sy = height / 389f;

        // Multiplying by zero keeps a 0 here; the name only marks which axis it belongs to.
        float zeroY = sy * 0.0f;
        path.moveTo(194.5f * sx, zeroY);

        path.rCubicTo(
                PathHelper.offsetV(sx, -115.5f, path, zeroY, sx, -28.39f), zeroY,
                -53.28f * sx, 14.98f * sy,
                -67.21f * sx, 37.46f * sy
        );

        path.rCubicTo(
                -7.47f * sx, 12.07f * sy,
                -11.79f * sx, 26.3f * sy,
                -11.79f * sx, sy * 41.54f
        );

        float zeroX = sx * 0.0f;
        path.rCubicTo(
                zeroX, PathHelper.offsetW(sy, 115.5f, path, zeroX, sy, 47.32f),
                sx * 16.9f, sy * 90.69f,
                sx * 44.99f, sy * 124.41f
        );

        path.rCubicTo(
                35.68f * sx, 42.83f * sy,
                89.41f * sx, 70.09f * sy,
                149.51f * sx, 70.09f * sy
        );

        path.rLineTo(zeroX, zeroY);
        path.rCubicTo(
                45.4f * sx, zeroY,
                sx * 87.17f, sy * -15.56f,
                sx * 120.27f, sy * -41.63f
        );

        path.rCubicTo(
                45.21f * sx, -35.62f * sy,
                74.23f * sx, -90.85f * sy,
                74.23f * sx, sy * -152.87f
        );

        path.rLineTo(zeroX, zeroY);
        path.rCubicTo(
                zeroX, sy * -53.71f,
                sx * -21.77f, sy * -102.34f,
                sx * -56.97f, sy * -137.53f
        );

        path.rCubicTo(
                sx * -35.2f, sy * -35.2f,
                sx * -83.82f, sy * -56.97f,
                sx * -137.53f, sy * -56.97f
        );

        // z

        path.close();

        // Use path as clipping shape
        canvas.clipPath(path);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // This paint never had a transfer mode set, so clearing it has no effect.
        paint.setXfermode(null);

        // Draw border if needed
        if (borderWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.configureStroke(strokePaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }

        return output;

    }
    // Clips the bitmap to shape G and draws an optional border
    public static Bitmap cropToShapeG(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();

        // Coordinates are designed for 389x389 and scaled to the bitmap
        float sx = width / 389f;
        float sy = height / 389f;

        // The helper moves to the start point and returns the x offset reused by both diagonal
        // lineTo calls.
        float lineX = PathHelper.moveToScaled(sy, 124.37f, path, sx * 359.95f, sx, -95.32f);

        path.rLineTo(lineX, sy * -95.32f);

        path.rCubicTo(
                -10.23f * sx, -10.23f * sy,
                -22.13f * sx, -17.75f * sy,
                -34.83f * sx, -22.58f * sy
        );

        path.rCubicTo(
                -35.39f * sx, -13.45f * sy,
                -76.93f * sx, -5.93f * sy,
                -105.43f * sx, 22.58f * sy
        );

        path.rLineTo(lineX, sy * 95.32f);

        path.rCubicTo(
                -29.82f * sx, 29.82f * sy,
                -36.68f * sx, 73.91f * sy,
                -20.58f * sx, 110.29f * sy
        );

        path.rCubicTo(
                4.81f * sx, 10.87f * sy,
                11.67f * sx, 21.06f * sy,
                20.58f * sx, 29.97f * sy
        );

        path.rLineTo(95.32f * sx, 95.32f * sy);

        path.rCubicTo(
                30.54f * sx, 30.54f * sy,
                76.04f * sx, 37.0f * sy,
                112.91f * sx, 19.38f * sy
        );

        path.rCubicTo(
                9.89f * sx, -4.73f * sy,
                19.16f * sx, -11.19f * sy,
                27.35f * sx, -19.38f * sy
        );

        path.rLineTo(95.32f * sx, -95.32f * sy);

        path.rCubicTo(
                26.9f * sx, -26.9f * sy,
                35.12f * sx, -65.4f * sy,
                24.65f * sx, -99.39f * sy
        );

        path.rCubicTo(
                -4.6f * sx, -14.95f * sy,
                -12.82f * sx, -29.03f * sy,
                -24.65f * sx, -40.87f * sy
        );

        // z
        path.close();

        // Use path as clipping shape
        canvas.clipPath(path);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);

        // Draw border if needed
        if (borderWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.configureStroke(strokePaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }

        return output;

    }
    // Clips the bitmap to shape H (hexagon) and draws an optional border
    public static Bitmap cropToShapeH(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();

        // Coordinates are designed for 389x389 and scaled to the bitmap
        float sx = width / 389f;
        float sy = height / 389f;

        // M333.99 68.3
        path.moveTo(333.99f * sx, 68.3f * sy);

        // L234.05 10.6
        path.lineTo(234.05f * sx, 10.6f * sy);

        // C221.81 3.53 208.16 0 194.5 0
        path.cubicTo(
                221.81f * sx, 3.53f * sy,
                208.16f * sx, 0 * sy,
                194.5f * sx, 0 * sy
        );

        // C180.84 0 167.19 3.53 154.95 10.6
        path.cubicTo(
                180.84f * sx, 0 * sy,
                167.19f * sx, 3.53f * sy,
                154.95f * sx, 10.6f * sy
        );

        // L55.01 68.3
        path.lineTo(55.01f * sx, 68.3f * sy);

        // C39.68 77.15 28.03 90.71 21.47 106.55
        path.cubicTo(
                39.68f * sx, 77.15f * sy,
                28.03f * sx, 90.71f * sy,
                21.47f * sx, 106.55f * sy
        );

        // C17.56 115.99 15.46 126.25 15.46 136.8
        path.cubicTo(
                17.56f * sx, 115.99f * sy,
                15.46f * sx, 126.25f * sy,
                15.46f * sx, 136.8f * sy
        );

        // V252.2
        path.lineTo(15.46f * sx, 252.2f * sy);

        // C15.46 264.78 18.45 276.94 23.92 287.8
        path.cubicTo(
                15.46f * sx, 264.78f * sy,
                18.45f * sx, 276.94f * sy,
                23.92f * sx, 287.8f * sy
        );

        // C30.74 301.34 41.43 312.86 55.01 320.7
        path.cubicTo(
                30.74f * sx, 301.34f * sy,
                41.43f * sx, 312.86f * sy,
                55.01f * sx, 320.7f * sy
        );

        // L154.95 378.4
        path.lineTo(154.95f * sx, 378.4f * sy);

        // C169.23 386.65 185.45 390.08 201.35 388.7
        path.cubicTo(
                169.23f * sx, 386.65f * sy,
                185.45f * sx, 390.08f * sy,
                201.35f * sx, 388.7f * sy
        );

        // C212.69 387.72 223.86 384.28 234.05 378.4
        path.cubicTo(
                212.69f * sx, 387.72f * sy,
                223.86f * sx, 384.28f * sy,
                234.05f * sx, 378.4f * sy
        );

        // L333.99 320.7
        path.lineTo(333.99f * sx, 320.7f * sy);

        // C346.23 313.63 356.11 303.57 362.94 291.75
        path.cubicTo(
                346.23f * sx, 313.63f * sy,
                356.11f * sx, 303.57f * sy,
                362.94f * sx, 291.75f * sy
        );

        // C369.77 279.92 373.54 266.33 373.54 252.2
        path.cubicTo(
                369.77f * sx, 279.92f * sy,
                373.54f * sx, 266.33f * sy,
                373.54f * sx, 252.2f * sy
        );

        // L373.54 136.8
        path.lineTo(373.54f * sx, 136.8f * sy);

        // C373.54 125.13 370.97 113.83 366.23 103.59
        path.cubicTo(
                373.54f * sx, 125.13f * sy,
                370.97f * sx, 113.83f * sy,
                366.23f * sx, 103.59f * sy
        );

        // C359.49 89.02 348.36 76.6 333.99 68.3
        path.cubicTo(
                359.49f * sx, 89.02f * sy,
                348.36f * sx, 76.6f * sy,
                333.99f * sx, 68.3f * sy
        );

        // z
        path.close();

        // Use path as clipping shape
        canvas.clipPath(path);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // Draw border if needed
        if (borderWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.configureStroke(strokePaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }

        return output;

    }
    // Clips the bitmap to shape I and draws an optional border
    public static Bitmap cropToShapeI(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();

        // Coordinates are designed for 389x389 and scaled to the bitmap
        float sx = width / 389f;
        float sy = height / 389f;

        // M366.56 224.54
        path.moveTo(366.56f * sx, 224.54f * sy);

        path.cubicTo(
                362.33f * sx, 214.97f * sy,
                360.22f * sx, 204.74f * sy,
                360.22f * sx, 194.5f * sy
        );

        path.cubicTo(
                360.22f * sx, 184.26f * sy,
                362.33f * sx, 174.03f * sy,
                366.56f * sx, 164.46f * sy
        );

        path.lineTo(366.56f * sx, 164.46f * sy);

        path.cubicTo(
                372.81f * sx, 150.31f * sy,
                374.27f * sx, 135.55f * sy,
                371.85f * sx, 121.74f * sy
        );

        path.cubicTo(
                366.39f * sx, 90.6f * sy,
                341.2f * sx, 64.26f * sy,
                306.54f * sx, 60.51f * sy
        );

        path.lineTo(306.54f * sx, 60.51f * sy);

        path.cubicTo(
                296.14f * sx, 59.39f * sy,
                286.22f * sx, 56.1f * sy,
                277.36f * sx, 50.98f * sy
        );

        path.cubicTo(
                268.5f * sx, 45.86f * sy,
                260.69f * sx, 38.91f * sy,
                254.51f * sx, 30.47f * sy
        );

        path.lineTo(254.51f * sx, 30.47f * sy);

        path.cubicTo(
                247.69f * sx, 21.13f * sy,
                239.23f * sx, 13.94f * sy,
                229.88f * sx, 8.9f * sy
        );

        path.cubicTo(
                198.57f * sx, -8.01f * sy,
                157.35f * sx, -0.82f * sy,
                134.47f * sx, 30.47f * sy
        );

        path.lineTo(134.47f * sx, 30.47f * sy);

        path.cubicTo(
                128.79f * sx, 38.24f * sy,
                121.73f * sx, 44.74f * sy,
                113.73f * sx, 49.71f * sy
        );

        path.cubicTo(
                104.34f * sx, 55.55f * sy,
                93.67f * sx, 59.29f * sy,
                82.44f * sx, 60.5f * sy
        );

        path.lineTo(82.44f * sx, 60.5f * sy);

        path.cubicTo(
                73.63f * sx, 61.45f * sy,
                65.44f * sx, 63.86f * sy,
                58.02f * sx, 67.44f * sy
        );

        path.cubicTo(
                23.32f * sx, 84.2f * sy,
                5.68f * sx, 126.53f * sy,
                22.44f * sx, 164.46f * sy
        );

        path.lineTo(22.44f * sx, 164.46f * sy);

        path.cubicTo(
                30.89f * sx, 183.59f * sy,
                30.89f * sx, 205.4f * sy,
                22.44f * sx, 224.54f * sy
        );

        path.lineTo(22.44f * sx, 224.54f * sy);

        path.cubicTo(
                8.03f * sx, 257.16f * sy,
                19.06f * sx, 293.03f * sy,
                44.5f * sx, 313.09f * sy
        );

        path.cubicTo(
                54.97f * sx, 321.34f * sy,
                67.87f * sx, 326.92f * sy,
                82.45f * sx, 328.49f * sy
        );

        path.lineTo(82.45f * sx, 328.49f * sy);

        path.cubicTo(
                103.25f * sx, 330.74f * sy,
                122.13f * sx, 341.64f * sy,
                134.48f * sx, 358.53f * sy
        );

        path.lineTo(134.48f * sx, 358.53f * sy);

        path.cubicTo(
                154.78f * sx, 386.3f * sy,
                189.54f * sx, 395.09f * sy,
                218.99f * sx, 384.89f * sy
        );

        path.cubicTo(
                232.62f * sx, 380.17f * sy,
                245.12f * sx, 371.38f * sy,
                254.51f * sx, 358.53f * sy
        );

        path.lineTo(254.51f * sx, 358.53f * sy);

        path.cubicTo(
                266.85f * sx, 341.64f * sy,
                285.74f * sx, 330.74f * sy,
                306.54f * sx, 328.49f * sy
        );

        path.lineTo(306.54f * sx, 328.49f * sy);

        path.cubicTo(
                320.51f * sx, 326.98f * sy,
                332.95f * sx, 321.8f * sy,
                343.17f * sx, 314.11f * sy
        );

        path.cubicTo(
                369.55f * sx, 294.26f * sy,
                381.21f * sx, 257.72f * sy,
                366.56f * sx, 224.54f * sy
        );

        // Close the outline and use it as clipping shape
        PathHelper.closeAndClip(path, 366.56f * sx, 224.54f * sy, canvas, path);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // Draw border if needed
        if (borderWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.configureStroke(strokePaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }

        return output;

    }


    // Clips the bitmap to shape J and draws an optional border
    public static Bitmap cropToShapeJ(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();

        // Coordinates are designed for 389x389 and scaled to the bitmap
        float sx = width / 389f;
        float sy = height / 389f;

        float rightX = sx * 369.18f;
        // There is no moveTo before this, so the path starts at (0,0) and the helper sets the real
        // start. Because the curve ends at (369.21, 150.04), close() joins back to that start.
        path.cubicTo(
                PathHelper.offsetC(sy, 150.05f, path, rightX, rightX, sx, 363.83f), 145.25f * sy,
                359.46f * sx, 139.58f * sy,
                356.2f * sx, 133.37f * sy
        );

        path.cubicTo(
                351.26f * sx, 123.96f * sy,
                348.86f * sx, 113.28f * sy,
                349.44f * sx, 102.41f * sy
        );
        path.lineTo(349.44f * sx, 102.41f * sy);

        path.cubicTo(
                350.7f * sx, 78.88f * sy,
                338.24f * sx, 58.08f * sy,
                319.36f * sx, 47.29f * sy
        );

        path.cubicTo(
                309.77f * sx, 41.81f * sy,
                298.53f * sx, 38.92f * sy,
                286.59f * sx, 39.56f * sy
        );
        path.lineTo(286.59f * sx, 39.56f * sy);

        path.cubicTo(
                277.77f * sx, 40.03f * sy,
                269.09f * sx, 38.55f * sy,
                261.1f * sx, 35.33f * sy
        );

        path.cubicTo(
                252.73f * sx, 31.96f * sy,
                245.13f * sx, 26.7f * sy,
                238.95f * sx, 19.82f * sy
        );
        path.lineTo(238.95f * sx, 19.82f * sy);

        path.cubicTo(
                235.43f * sx, 15.9f * sy,
                231.53f * sx, 12.57f * sy,
                227.35f * sx, 9.81f * sy
        );

        path.cubicTo(
                207.84f * sx, -3.06f * sy,
                182.37f * sx, -3.27f * sy,
                162.66f * sx, 9.17f * sy
        );

        path.cubicTo(
                158.11f * sx, 12.04f * sy,
                153.86f * sx, 15.59f * sy,
                150.07f * sx, 19.82f * sy
        );
        path.lineTo(150.07f * sx, 19.82f * sy);

        path.cubicTo(
                145.55f * sx, 24.86f * sy,
                140.26f * sx, 29.03f * sy,
                134.46f * sx, 32.22f * sy
        );

        path.cubicTo(
                124.79f * sx, 37.55f * sy,
                113.71f * sx, 40.16f * sy,
                102.42f * sx, 39.56f * sy
        );
        path.lineTo(102.42f * sx, 39.56f * sy);

        path.cubicTo(
                92.6f * sx, 39.03f * sy,
                83.26f * sx, 40.9f * sy,
                74.92f * sx, 44.62f * sy
        );

        path.cubicTo(
                67.43f * sx, 47.96f * sy,
                60.75f * sx, 52.81f * sy,
                55.26f * sx, 58.77f * sy
        );

        path.cubicTo(
                44.79f * sx, 70.15f * sy,
                38.67f * sx, 85.58f * sy,
                39.58f * sx, 102.42f * sy
        );

        path.cubicTo(
                39.94f * sx, 109.21f * sy,
                39.15f * sx, 115.92f * sy,
                37.29f * sx, 122.3f * sy
        );

        path.cubicTo(
                34.21f * sx, 132.88f * sy,
                28.23f * sx, 142.53f * sy,
                19.84f * sx, 150.07f * sy
        );
        path.lineTo(19.84f * sx, 150.07f * sy);

        path.cubicTo(
                14.13f * sx, 155.2f * sy,
                9.66f * sx, 161.15f * sy,
                6.42f * sx, 167.56f * sy
        );

        path.cubicTo(
                -2.13f * sx, 184.48f * sy,
                -2.11f * sx, 204.65f * sy,
                6.47f * sx, 221.55f * sy
        );

        path.cubicTo(
                9.71f * sx, 227.93f * sy,
                14.17f * sx, 233.85f * sy,
                19.85f * sx, 238.95f * sy
        );
        path.lineTo(19.85f * sx, 238.95f * sy);

        path.cubicTo(
                26.26f * sx, 244.71f * sy,
                31.27f * sx, 251.71f * sy,
                34.65f * sx, 259.41f * sy
        );

        path.cubicTo(
                38.35f * sx, 267.86f * sy,
                40.1f * sx, 277.16f * sy,
                39.59f * sx, 286.6f * sy
        );
        path.lineTo(39.59f * sx, 286.6f * sy);

        path.cubicTo(
                38.33f * sx, 310.15f * sy,
                50.82f * sx, 330.98f * sy,
                69.74f * sx, 341.76f * sy
        );

        path.cubicTo(
                79.31f * sx, 347.21f * sy,
                90.53f * sx, 350.09f * sy,
                102.45f * sx, 349.45f * sy
        );
        path.lineTo(102.45f * sx, 349.45f * sy);

        path.cubicTo(
                111.48f * sx, 348.96f * sy,
                120.37f * sx, 350.54f * sy,
                128.51f * sx, 353.91f * sy
        );

        path.cubicTo(
                136.66f * sx, 357.28f * sy,
                144.06f * sx, 362.46f * sy,
                150.09f * sx, 369.18f * sy
        );
        path.lineTo(150.09f * sx, 369.18f * sy);

        path.cubicTo(
                167.61f * sx, 388.69f * sy,
                194.76f * sx, 393.79f * sy,
                217.32f * sx, 384.5f * sy
        );

        path.cubicTo(
                225.33f * sx, 381.2f * sy,
                232.76f * sx, 376.09f * sy,
                238.98f * sx, 369.17f * sy
        );
        path.lineTo(238.98f * sx, 369.17f * sy);

        path.cubicTo(
                244.76f * sx, 362.74f * sy,
                251.78f * sx, 357.72f * sy,
                259.51f * sx, 354.34f * sy
        );

        path.cubicTo(
                267.94f * sx, 350.66f * sy,
                277.21f * sx, 348.92f * sy,
                286.63f * sx, 349.43f * sy
        );
        path.lineTo(286.63f * sx, 349.43f * sy);

        path.cubicTo(
                303.21f * sx, 350.32f * sy,
                318.44f * sx, 344.39f * sy,
                329.76f * sx, 334.21f * sy
        );

        path.cubicTo(
                342.66f * sx, 322.6f * sy,
                350.49f * sx, 305.47f * sy,
                349.48f * sx, 286.57f * sy
        );
        path.lineTo(349.48f * sx, 286.57f * sy);

        path.cubicTo(
                348.99f * sx, 277.54f * sy,
                350.57f * sx, 268.65f * sy,
                353.94f * sx, 260.51f * sy
        );

        path.cubicTo(
                357.31f * sx, 252.36f * sy,
                362.49f * sx, 244.96f * sy,
                369.21f * sx, 238.93f * sy
        );
        path.lineTo(369.21f * sx, 238.93f * sy);

        path.cubicTo(
                387.53f * sx, 222.48f * sy,
                393.15f * sx, 197.53f * sy,
                386.07f * sx, 175.86f * sy
        );

        path.cubicTo(
                382.94f * sx, 166.27f * sy,
                377.31f * sx, 157.32f * sy,
                369.21f * sx, 150.04f * sy
        );

        // z
        path.close();

        // Use path as clipping shape
        canvas.clipPath(path);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // Draw border if needed
        if (borderWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.configureStroke(strokePaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }

        return output;

    }

    /**
     * Prefers the JSON list under "imagesc_list_"; a stored JSON null also yields an empty list
     * rather than null. Only when no list is stored does it fall back to the single "imagec_"
     * value. Never returns null, so callers can test size() or isEmpty() directly.
     */
    public static List<String> loadImagePaths(Context context, int appWidgetId) {
        String json = PrefsAccess.getString("imagesc_list_", appWidgetId, context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE), null);

        if (json != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<String>>() {}.getType();
            List<String> imagePaths = gson.fromJson(json, type);
            return imagePaths != null ? imagePaths : new ArrayList<>();
        }

        String singleImage = PrefsAccess.getString("imagec_", appWidgetId, context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE), null);
        if (singleImage != null) {
            return WidgetPrefs.parseImages(singleImage);
        }

        return new ArrayList<>();
    }

    public static void advanceImageIndex(Context context, int appWidgetId) {
        List<String> imagePaths = loadImagePaths(context, appWidgetId);

        // With zero or one image there is nothing to rotate, so the stored index is left
        // unchanged.
        if (imagePaths.size() <= 1) return;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The stored index plus one, wrapped by the list size. With 3 images and a stored 2, this
        // gives (2 + 1) % 3 = 0, back to the first image.
        int nextIndex = PrefsAccess.getIntPlus("current_image_index_", appWidgetId, prefs, 0, 1) % imagePaths.size();

        // This keeps the stored index within range after the list shrinks, as long as at least two
        // images remain. updateWidget still guards against an index past the end.
        PaintFactory.saveInt("current_image_index_", appWidgetId, context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit(), nextIndex);
    }

    public static void scheduleImageUpdate(Context context, int appWidgetId) {
        List<String> imagePaths = loadImagePaths(context, appWidgetId);

        // A single image never changes, so no alarm is set for it. Any alarm already running for
        // this id is left in place.
        if (imagePaths.size() <= 1) return;

        // The interval is read in seconds and converted to milliseconds; 30 and 60 are passed
        // through to the helper as given. For example, a stored 45 gives 45 * 1000 = 45000 ms.
        long intervalMs = PathHelper.readIntervalSeconds("intervalc_", appWidgetId, context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE), 30, 60) * 1000L;

        Intent intent = PrefsAccess.buildBroadcastIntent(context, PhotoCustom4.class, ACTION_IMAGE_UPDATE, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The widget id is used as the request code, so each widget gets its own PendingIntent and
        // repeat calls replace it instead of stacking. onDeleted must cancel with the same request
        // code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                appWidgetId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // ELAPSED_REALTIME does not wake the device, so a rotation that falls due while asleep
            // is delivered once the device wakes.
            PathHelper.setRepeatingAlarm(intervalMs, alarmManager, AlarmManager.ELAPSED_REALTIME, pendingIntent);
        }
    }

    /**
     * Builds the RemoteViews for one widget. The bitmap is cropped and pushed off the calling
     * thread, so on return the widget may not show the new image yet.
     */
    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Intent activityIntent = PrefsAccess.buildActivityIntent(context, PhotoActivityCircle4.class, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The widget id doubles as the request code, so every widget opens the activity with its
        // own id extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, activityIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews views;
        SharedPreferences sharedPreferencesquotes = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isPremium = sharedPreferencesquotes.getBoolean("PhotoCustom4", false);


        // The "PhotoCustom4" flag in the default preferences picks the locked layout or the photo
        // layout. The locked layout shows no photo controls and links to the store page.
        if (!isPremium) {
            // User is not premium, show appropriate layout
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            // Set click to open the app's store page
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketIntent(context, new StringBuilder("market://details?id="), intent);
            // Request code 0 is shared by every locked widget; they all carry the same store
            // intent, so sharing is harmless.
            views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {

            // User is premium, check Material You preference
            if (sharedPreferencesquotes.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.photo_circle_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.photo_circle);
            }
        }

        // Set in both branches, so the locked layout also gets a handler for widgetImage.
        views.setOnClickPendingIntent(R.id.widgetImage, pendingIntent);

        // Get configurable size thresholds from preferences
        int minHeightThreshold = sharedPreferencesquotes.getInt("widget_min_height_threshold", 145);

        int maxWidthForScaling = sharedPreferencesquotes.getInt("widget_max_width_for_scaling", 200);

        // Responsive resizing
        int minWidth = 150, minHeight = 150;
        // Without an options bundle the layout sizes are left as the XML defines them. The render
        // size then falls back to the 150 defaults below.
        if (newOptions != null) {
            minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 150);
            minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 150);

            // Below the height threshold the width is capped, otherwise the smaller side is used
            int widgetSize;
            // On short widgets the width, capped at maxWidthForScaling, decides the size. For
            // example, a 300x120 widget with the defaults gives min(300, 200) = 200 dp, while a
            // 300x180 widget gives min(300, 180) = 180 dp.
            if (minHeight < minHeightThreshold) {
                widgetSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                widgetSize = Math.min(minWidth, minHeight);
            }

            // The chosen size is applied as dp to both sides, so photo_circle is always square.
            final float scale =  widgetSize ;
            views.setViewLayoutHeight(R.id.photo_circle, scale, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.photo_circle, scale, TypedValue.COMPLEX_UNIT_DIP);

            // widgetImage is resized only in the photo layouts; the locked layout keeps its own
            // size.
            if (views.getLayoutId() == R.layout.photo_circle || views.getLayoutId() == R.layout.photo_circle_you) {
                views.setViewLayoutHeight(R.id.widgetImage, scale, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widgetImage, scale, TypedValue.COMPLEX_UNIT_DIP);
            }
        }

        final List<String> imagePaths = loadImagePaths(context, appWidgetId);
        String currentImagePath = null;

        if (!imagePaths.isEmpty()) {
            // Determine current image by index
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            int currentIndex = WidgetPrefs.getInt("current_image_index_", appWidgetId, prefs, 0);

            // Ensure index is within bounds
            if (currentIndex >= imagePaths.size()) {
                currentIndex = 0;
                PaintFactory.saveInt("current_image_index_", appWidgetId, prefs.edit(), currentIndex);
            }
            currentImagePath = imagePaths.get(currentIndex);
        }


        SharedPreferences widgetPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int borderWidth = WidgetPrefs.getInt("borderc_", appWidgetId, widgetPrefs, 12);
        // Read from a separate preferences file, with a key built from this class and the widget
        // id. It defaults to 4 when nothing is stored.
        int cornerType = context.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE).getInt(WidgetPrefs.buildBackgroundKey(PhotoCustom4.class, new StringBuilder(), "_background_", appWidgetId), 4);
        String nameText = PrefsAccess.getString("name_text_", appWidgetId, widgetPrefs, "");

        float savedPercent;
        try {
            // Newer builds store the name position as a float fraction. An older int value under
            // the same key makes getFloat throw ClassCastException, which leads to the migration
            // below.
            savedPercent = widgetPrefs.getFloat("name_position_" + appWidgetId, 0f);
        } catch (ClassCastException e) {
            int oldPos = WidgetPrefs.getInt("name_position_", appWidgetId, widgetPrefs, 0);
            switch (oldPos) {
                // Maps the old int positions onto fractions: 1 becomes -0.42 and 3 becomes 0.42.
                // Both 0 and any unknown value become 0.
                case 0:      savedPercent = 0f;     break;
                case 1:      savedPercent = -0.42f; break;
                case 3:      savedPercent = 0.42f;  break;
                default:     savedPercent = 0f;
            }
        }
        float textSizePercent = WidgetPrefs.getFloat("text_size_", appWidgetId, widgetPrefs, 0.25f);

        // Same size rule as used for the layout above
        final int widgetSize;
        // The same rule as in the resize block, so the rendered bitmap matches the view size. When
        // newOptions is null it is computed from the 150 defaults: min(150, 200) = 150 when the
        // threshold is above 150, otherwise min(150, 150) = 150.
        if (minHeight < minHeightThreshold) {
            widgetSize = Math.min(minWidth, maxWidthForScaling);
        } else {
            widgetSize = Math.min(minWidth, minHeight);
        }

        // Loading and cropping a bitmap is too slow for the broadcast thread. A plain Thread is
        // not bound to the receiver's lifetime, so the process may end before the push completes.
        new Thread(new ImageRenderTask(
                this,
                context,
                appWidgetId,
                currentImagePath,
                cornerType,
                borderWidth,
                views,
                nameText,
                widgetSize,
                textSizePercent,
                savedPercent,
                appWidgetManager,
                23
        )).start();
    }



    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme service every time onUpdate runs; the helper is called on each update,
        // not only the first.
        ServiceHelper.startServiceIfNotStarted(context,PhotoCustom4.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
            // Also reschedules on every update, which restarts the interval for each widget.
            scheduleImageUpdate(context, appWidgetId);

            // Register unlock receiver if needed
            if (WidgetPrefs.getBoolean("change_on_unlock_", appWidgetId, context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE), false)) {
                // Only one receiver exists per process and it serves every widget. It is
                // registered on the application context so it outlives this broadcast's context.
                if (unlockReceiver == null) {
                    // The 19 is passed to UnlockReceiver as given.
                    unlockReceiver = new UnlockReceiver(19);
                    IntentFilter unlockFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                    // A static field does not survive process death, so the receiver is only
                    // registered again on a later onUpdate.
                    context.getApplicationContext().registerReceiver(unlockReceiver, unlockFilter);
                }
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Any resize redraws at once using the new size bundle.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Read after super.onDeleted; it is used only for the log message below.
        int[] remainingWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom4.class);

        // Alarms are scheduled per widget id, so cancel them with the same request code
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int appWidgetId : appWidgetIds) {
            // The intent carries no widget-id extra, but PendingIntent matching ignores extras.
            // The match therefore still depends on the action, the component and the per-id
            // request code used when scheduling.
            Intent intent = WidgetUtils.buildImageUpdateIntent(
                    context, PhotoCustom4.class, ACTION_IMAGE_UPDATE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Assumes the alarm service is present, unlike scheduleImageUpdate, which checks for
            // null.
            alarmManager.cancel(pendingIntent);
        }

        if (remainingWidgetIds.length == 0) {
            Log.d("PhotoCircle", "Cancelled all periodic updates - no widgets remaining");
        }
    }



    @Override
    public final void onReceive(Context context, Intent intent) {
        // Lets AppWidgetProvider dispatch the standard widget actions first; the custom actions
        // below are handled after it.
        super.onReceive(context, intent);

        // Fired by the repeating alarm. The widget id extra selects which widget rotates.
        if (ACTION_IMAGE_UPDATE.equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // Advance to next image
                advanceImageIndex(context, appWidgetId);

                // Update widget with new image
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);

                // Reschedule next update
                scheduleImageUpdate(context, appWidgetId);
            }
        } else if (ACTION_UNLOCK.equals(intent.getAction())) {
            // Handle unlock event for change on unlock feature
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // An unlock covers every widget of this provider, but only those with
            // "change_on_unlock_" set advance.
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom4.class);

            for (int appWidgetId : appWidgetIds) {
                if (WidgetPrefs.getBoolean("change_on_unlock_", appWidgetId, context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE), false)) {
                    advanceImageIndex(context, appWidgetId);
                    Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    updateWidget(context, appWidgetManager, appWidgetId, options);
                }
            }
        }
    }



    /**
     * Runs when the last widget of this provider is removed, and is the point where the shared
     * unlock receiver is released.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (unlockReceiver != null) {
            try {
                // Unregistering throws if the receiver is no longer registered, for example after
                // process death. That failure is logged, and the field then stays non-null.
                context.getApplicationContext().unregisterReceiver(unlockReceiver);
                unlockReceiver = null;
            } catch (Exception e) {
                Log.e("PhotoCircle", "Error unregistering unlock receiver", e);
            }
        }
    }

}
