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
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle27;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.componants.personalization.ImageRenderTask;
import com.renroza.nothing.widgetspro.componants.personalization.PathHelper;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import prefs.PrefsAccess;
import graphics.PaintFactory;
import widgetids.WidgetUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class PhotoCustom27 extends AppWidgetProvider {
    public static UnlockReceiver unlockReceiver;

    /**
     * All mask methods draw in a 389x389 design space, scaled separately on each axis to the
     * source size. A 778x389 bitmap gives scaleX 2 and scaleY 1, so shapes stretch with non-square
     * input. The output is always a new ARGB_8888 bitmap of the source size.
     */
    public static Bitmap maskWavyCircle(Bitmap srcBitmap, int borderThickness, Context context) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // Wavy circle path
        Path wavyPath = new Path();
        wavyPath.rCubicTo(PathHelper.moveToThenScale(scaleY, 0.0f, wavyPath, 193.4f * scaleX, scaleX, -56.53f),
                0.31f * scaleY, -107.34f * scaleX, 24.74f * scaleY, -142.68f * scaleX, 63.51f * scaleY);
        wavyPath.rCubicTo(-31.28f * scaleX, 34.32f * scaleY, -50.44f * scaleX, 79.87f * scaleY, -50.72f * scaleX, 129.89f * scaleY);
        wavyPath.rCubicTo(-0.22f * scaleX, 38.83f * scaleY, 11.34f * scaleX, 75.28f * scaleY, 31.26f * scaleX, 105.95f * scaleY);
        wavyPath.rCubicTo(16.6f * scaleX, 25.56f * scaleY, 39.01f * scaleX, 47.1f * scaleY, 65.26f * scaleX, 62.65f * scaleY);
        wavyPath.rCubicTo(29.18f * scaleX, 17.29f * scaleY, 63.11f * scaleX, 27.19f * scaleY, 99.08f * scaleX, 26.99f * scaleY);
        wavyPath.rCubicTo(43.92f * scaleX, -0.24f * scaleY, 84.39f * scaleX, -15.04f * scaleY, 116.83f * scaleX, -39.81f * scaleY);
        wavyPath.rCubicTo(46.27f * scaleX, -35.33f * scaleY, 76.22f * scaleX, -90.95f * scaleY, 76.57f * scaleX, -153.58f * scaleY);
        wavyPath.rCubicTo(0.17f * scaleX, -31.05f * scaleY, -7.18f * scaleX, -60.58f * scaleY, -20.32f * scaleX, -86.84f * scaleY);
        wavyPath.rCubicTo(-19.17f * scaleX, -38.32f * scaleY, -50.64f * scaleX, -69.7f * scaleY, -89.04f * scaleX, -88.74f * scaleY);
        wavyPath.rCubicTo(-26.11f * scaleX, -13.95f * scaleY, -55.42f * scaleX, -21.19f * scaleY, -86.24f * scaleX, -21.02f * scaleY);
        wavyPath.close();

        // After the fill, SRC_IN keeps bitmap pixels only where the filled path has alpha. The
        // clip then limits both the fill and the later border to the shape.
        canvas.clipPath(wavyPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(wavyPath, paint);

        // Draw source bitmap inside mask
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(srcBitmap, 0, 0, paint);
        // The xfermode is cleared so later draws composite normally.
        paint.setXfermode(null);

        // border
        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(wavyPath, borderPaint);
        }

        return output;
    }
    /**
     * This mask relies only on clipPath: no SRC_IN pass is made, and the bitmap is drawn straight
     * into the clipped region.
     */
    public static Bitmap maskCookie(Bitmap srcBitmap, int borderThickness, Context context) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        float scaleX = width / 389f;
        float scaleY = height / 389f;

        Path cookiePath = new Path();
        // startY is reused as the y of both left and right midpoints, so the shape stays symmetric
        // around that height.
        float startY = PathHelper.startAtScaledY(scaleY, 164.77f, cookiePath, 378.69f * scaleX, 378.69f * scaleX);
        cookiePath.cubicTo(370.53f * scaleX, 154.43f * scaleY, 366.99f * scaleX, 141.18f * scaleY, 368.88f * scaleX, 128.15f * scaleY);
        cookiePath.lineTo(368.88f * scaleX, 128.15f * scaleY);
        cookiePath.cubicTo(372.07f * scaleX, 106.18f * scaleY, 359.77f * scaleX, 84.89f * scaleY, 339.15f * scaleX, 76.66f * scaleY);
        cookiePath.lineTo(339.15f * scaleX, 76.66f * scaleY);
        cookiePath.cubicTo(334.55f * scaleX, 74.83f * scaleY, 330.32f * scaleX, 72.31f * scaleY, 326.56f * scaleX, 69.24f * scaleY);
        cookiePath.cubicTo(320.31f * scaleX, 64.14f * scaleY, 315.39f * scaleX, 57.49f * scaleY, 312.34f * scaleX, 49.85f * scaleY);
        cookiePath.lineTo(312.34f * scaleX, 49.85f * scaleY);
        cookiePath.cubicTo(304.11f * scaleX, 29.23f * scaleY, 282.82f * scaleX, 16.93f * scaleY, 260.85f * scaleX, 20.12f * scaleY);
        cookiePath.cubicTo(247.81f * scaleX, 22.01f * scaleY, 234.57f * scaleX, 18.46f * scaleY, 224.23f * scaleX, 10.31f * scaleY);
        cookiePath.lineTo(224.23f * scaleX, 10.31f * scaleY);
        cookiePath.cubicTo(206.79f * scaleX, -3.44f * scaleY, 182.21f * scaleX, -3.44f * scaleY, 164.77f * scaleX, 10.31f * scaleY);
        cookiePath.lineTo(164.77f * scaleX, 10.31f * scaleY);
        cookiePath.cubicTo(154.43f * scaleX, 18.47f * scaleY, 141.19f * scaleX, 22.01f * scaleY, 128.15f * scaleX, 20.12f * scaleY);
        cookiePath.lineTo(128.15f * scaleX, 20.12f * scaleY);
        cookiePath.cubicTo(106.18f * scaleX, 16.93f * scaleY, 84.89f * scaleX, 29.23f * scaleY, 76.66f * scaleX, 49.85f * scaleY);
        cookiePath.lineTo(76.66f * scaleX, 49.85f * scaleY);
        cookiePath.cubicTo(74.07f * scaleX, 56.35f * scaleY, 70.12f * scaleX, 62.12f * scaleY, 65.16f * scaleX, 66.85f * scaleY);
        cookiePath.cubicTo(60.77f * scaleX, 71.02f * scaleY, 55.59f * scaleX, 74.37f * scaleY, 49.85f * scaleX, 76.66f * scaleY);
        cookiePath.lineTo(49.85f * scaleX, 76.66f * scaleY);
        cookiePath.cubicTo(29.23f * scaleX, 84.89f * scaleY, 16.93f * scaleX, 106.18f * scaleY, 20.12f * scaleX, 128.15f * scaleY);
        cookiePath.cubicTo(22.01f * scaleX, 141.19f * scaleY, 18.46f * scaleX, 154.43f * scaleY, 10.31f * scaleX, startY);
        cookiePath.lineTo(10.31f * scaleX, startY);
        cookiePath.cubicTo(-3.44f * scaleX, 182.21f * scaleY, -3.44f * scaleX, 206.79f * scaleY, 10.31f * scaleX, 224.23f * scaleY);
        cookiePath.lineTo(10.31f * scaleX, 224.23f * scaleY);
        cookiePath.cubicTo(18.47f * scaleX, 234.57f * scaleY, 22.01f * scaleX, 247.82f * scaleY, 20.12f * scaleX, 260.85f * scaleY);
        cookiePath.lineTo(20.12f * scaleX, 260.85f * scaleY);
        cookiePath.cubicTo(16.93f * scaleX, 282.82f * scaleY, 29.23f * scaleX, 304.11f * scaleY, 49.85f * scaleX, 312.34f * scaleY);
        cookiePath.lineTo(49.85f * scaleX, 312.34f * scaleY);
        cookiePath.cubicTo(55.4f * scaleX, 314.55f * scaleY, 60.42f * scaleX, 317.75f * scaleY, 64.71f * scaleX, 321.73f * scaleY);
        cookiePath.cubicTo(69.89f * scaleX, 326.53f * scaleY, 73.99f * scaleX, 332.46f * scaleY, 76.66f * scaleX, 339.15f * scaleY);
        cookiePath.lineTo(76.66f * scaleX, 339.15f * scaleY);
        cookiePath.cubicTo(84.89f * scaleX, 359.77f * scaleY, 106.18f * scaleX, 372.07f * scaleY, 128.15f * scaleX, 368.88f * scaleY);
        cookiePath.cubicTo(141.19f * scaleX, 366.99f * scaleY, 154.43f * scaleX, 370.54f * scaleY, 164.77f * scaleX, 378.69f * scaleY);
        cookiePath.lineTo(164.77f * scaleX, 378.69f * scaleY);
        cookiePath.cubicTo(182.21f * scaleX, 392.44f * scaleY, 206.79f * scaleX, 392.44f * scaleY, 224.23f * scaleX, 378.69f * scaleY);
        cookiePath.lineTo(224.23f * scaleX, 378.69f * scaleY);
        cookiePath.cubicTo(234.57f * scaleX, 370.53f * scaleY, 247.81f * scaleX, 366.99f * scaleY, 260.85f * scaleX, 368.88f * scaleY);
        cookiePath.lineTo(260.85f * scaleX, 368.88f * scaleY);
        cookiePath.cubicTo(282.82f * scaleX, 372.07f * scaleY, 304.11f * scaleX, 359.77f * scaleY, 312.34f * scaleX, 339.15f * scaleY);
        cookiePath.lineTo(312.34f * scaleX, 339.15f * scaleY);
        cookiePath.cubicTo(314.73f * scaleX, 333.15f * scaleY, 318.29f * scaleX, 327.76f * scaleY, 322.73f * scaleX, 323.25f * scaleY);
        cookiePath.cubicTo(327.34f * scaleX, 318.57f * scaleY, 332.92f * scaleX, 314.83f * scaleY, 339.15f * scaleX, 312.34f * scaleY);
        cookiePath.lineTo(339.15f * scaleX, 312.34f * scaleY);
        cookiePath.cubicTo(359.77f * scaleX, 304.11f * scaleY, 372.07f * scaleX, 282.82f * scaleY, 368.88f * scaleX, 260.85f * scaleY);
        cookiePath.cubicTo(366.99f * scaleX, 247.81f * scaleY, 370.54f * scaleX, 234.57f * scaleY, 378.69f * scaleX, 224.23f * scaleY);
        cookiePath.lineTo(378.69f * scaleX, 224.23f * scaleY);
        cookiePath.cubicTo(392.44f * scaleX, 206.79f * scaleY, 392.44f * scaleX, 182.21f * scaleY, 378.69f * scaleX, startY);
        cookiePath.close();

        canvas.clipPath(cookiePath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(srcBitmap, 0, 0, paint);

        // Draw border if needed
        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(cookiePath, borderPaint);
        }

        return output;
    }
    public static Bitmap maskCloud(Bitmap srcBitmap, int borderThickness, Context context) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);
        float scaleX = width / 389f;
        float scaleY = height / 389f;
        // Generate cloud path
        Path cloudPath = new Path();
        cloudPath.moveTo(384.52f * scaleX, 98.71f * scaleY);
        cloudPath.cubicTo(381.69f * scaleX, 88.06f * scaleY, 377.51f * scaleX, 77.7f * scaleY, 372.0f * scaleX, 67.89f * scaleY);
        cloudPath.cubicTo(366.18f * scaleX, 57.53f * scaleY, 358.85f * scaleX, 47.78f * scaleY, 350.04f * scaleX, 38.96f * scaleY);
        cloudPath.lineTo(350.04f * scaleX, 38.96f * scaleY);
        cloudPath.cubicTo(331.34f * scaleX, 20.26f * scaleY, 308.45f * scaleX, 8.29f * scaleY, 284.39f * scaleX, 3.05f * scaleY);
        cloudPath.cubicTo(254.29f * scaleX, -3.5f * scaleY, 222.37f * scaleX, 0.5f * scaleY, 194.51f * scaleX, 15.03f * scaleY);
        cloudPath.cubicTo(166.64f * scaleX, 0.5f * scaleY, 134.71f * scaleX, -3.5f * scaleY, 104.62f * scaleX, 3.05f * scaleY);
        cloudPath.cubicTo(80.56f * scaleX, 8.29f * scaleY, 57.67f * scaleX, 20.26f * scaleY, 38.97f * scaleX, 38.96f * scaleY);
        cloudPath.lineTo(38.97f * scaleX, 38.96f * scaleY);
        cloudPath.cubicTo(21.8f * scaleX, 56.13f * scaleY, 10.3f * scaleX, 76.82f * scaleY, 4.48f * scaleX, 98.71f * scaleY);
        cloudPath.cubicTo(-3.98f * scaleX, 130.5f * scaleY, -0.46f * scaleX, 164.81f * scaleY, 15.02f * scaleX, 194.51f * scaleY);
        cloudPath.cubicTo(6.41f * scaleX, 211.04f * scaleY, 1.5f * scaleX, 228.99f * scaleY, 0.3f * scaleX, 247.15f * scaleY);
        cloudPath.cubicTo(-1.0f * scaleX, 266.73f * scaleY, 2.02f * scaleX, 286.54f * scaleY, 9.35f * scaleX, 305.04f * scaleY);
        cloudPath.cubicTo(15.84f * scaleX, 321.43f * scaleY, 25.71f * scaleX, 336.78f * scaleY, 38.97f * scaleX, 350.04f * scaleY);
        cloudPath.lineTo(38.97f * scaleX, 350.04f * scaleY);
        cloudPath.cubicTo(45.71f * scaleX, 356.78f * scaleY, 53.0f * scaleX, 362.65f * scaleY, 60.69f * scaleX, 367.64f * scaleY);
        cloudPath.cubicTo(88.52f * scaleX, 385.71f * scaleY, 121.62f * scaleX, 392.32f * scaleY, 153.3f * scaleX, 387.46f * scaleY);
        cloudPath.cubicTo(157.11f * scaleX, 386.88f * scaleY, 160.89f * scaleX, 386.13f * scaleY, 164.64f * scaleX, 385.21f * scaleY);
        cloudPath.cubicTo(174.91f * scaleX, 382.7f * scaleY, 184.95f * scaleX, 378.95f * scaleY, 194.5f * scaleX, 373.96f * scaleY);
        cloudPath.cubicTo(207.55f * scaleX, 380.76f * scaleY, 221.48f * scaleX, 385.28f * scaleY, 235.7f * scaleX, 387.46f * scaleY);
        cloudPath.cubicTo(264.24f * scaleX, 391.83f * scaleY, 293.94f * scaleX, 386.91f * scaleY, 319.89f * scaleX, 372.68f * scaleY);
        cloudPath.cubicTo(330.71f * scaleX, 366.75f * scaleY, 340.87f * scaleX, 359.2f * scaleY, 350.03f * scaleX, 350.04f * scaleY);
        cloudPath.lineTo(350.03f * scaleX, 350.04f * scaleY);
        cloudPath.cubicTo(363.29f * scaleX, 336.78f * scaleY, 373.16f * scaleX, 321.43f * scaleY, 379.65f * scaleX, 305.04f * scaleY);
        cloudPath.cubicTo(390.51f * scaleX, 277.62f * scaleY, 391.9f * scaleX, 247.33f * scaleY, 383.82f * scaleX, 219.18f * scaleY);
        cloudPath.cubicTo(381.39f * scaleX, 210.72f * scaleY, 378.11f * scaleX, 202.45f * scaleY, 373.97f * scaleX, 194.51f * scaleY);
        cloudPath.cubicTo(389.45f * scaleX, 164.81f * scaleY, 392.97f * scaleX, 130.5f * scaleY, 384.52f * scaleX, 98.71f * scaleY);
        cloudPath.close();
        canvas.clipPath(cloudPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(srcBitmap, 0, 0, paint);
        // Draw border if needed
        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(cloudPath, borderPaint);
        }
        return output;
    }
    public static Bitmap maskRoundedSquare(Bitmap srcBitmap, int borderThickness, Context context) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        float scaleX = width / 389f;
        float scaleY = height / 389f;

        Path roundedSquarePath = new Path();
        // Straight sides of 298.5 units and corners of 45.25 units give 45.25 + 298.5 + 45.25 =
        // 389, which fills the design box.
        roundedSquarePath.rLineTo(PathHelper.moveToThenScale(scaleY, 0.0f, roundedSquarePath, 45.25f * scaleX, 298.5f, scaleX), 0.0f);
        roundedSquarePath.rCubicTo(24.990887f * scaleX, 0.0f, 45.25f * scaleX, 20.259113f * scaleY, 45.25f * scaleX, 45.25f * scaleY);
        float rightDy = PathHelper.rLineToThenScale(298.5f, scaleY, roundedSquarePath, 0.0f, scaleY, 24.990887f);
        roundedSquarePath.rCubicTo(0.0f, rightDy, -20.259113f * scaleX, 45.25f * scaleY, -45.25f * scaleX, 45.25f * scaleY);
        float bottomDx = PathHelper.rLineToXThenScale(-298.5f, scaleX, roundedSquarePath, 0.0f, -24.990887f, scaleX);
        roundedSquarePath.rCubicTo(bottomDx, 0.0f, -45.25f * scaleX, -20.259113f * scaleY, -45.25f * scaleX, -45.25f * scaleY);
        roundedSquarePath.rCubicTo(0.0f,
                PathHelper.rLineToThenScale(-298.5f, scaleY, roundedSquarePath, 0.0f, -24.990887f, scaleY),
                20.259113f * scaleX, -45.25f * scaleY, 45.25f * scaleX, -45.25f * scaleY);
        roundedSquarePath.close();

        canvas.clipPath(roundedSquarePath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(roundedSquarePath, paint);

        // Draw source bitmap inside mask
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(srcBitmap, 0, 0, paint);
        paint.setXfermode(null);

        // border
        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(roundedSquarePath, borderPaint);
        }

        return output;
    }
    public static Bitmap maskGear(Bitmap srcBitmap, int borderThickness, Context context) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        float scaleX = width / 389f;
        float scaleY = height / 389f;

        Path gearPath = new Path();
        float firstDx = PathHelper.moveToThenScale(scaleY, 293.32f, gearPath, 388.99f * scaleX, scaleX, -0.82f);
        gearPath.rCubicTo(firstDx, 52.21f * scaleY, -43.47f * scaleX, 94.85f * scaleY, -95.68f * scaleX, 95.67f * scaleY);
        gearPath.rCubicTo(-15.6f * scaleX, 0.25f * scaleY, -30.38f * scaleX, -3.19f * scaleY, -43.52f * scaleX, -9.49f * scaleY);
        float lineDx = PathHelper.rLineToThenScale(scaleY, -1.12f, gearPath, -2.27f * scaleX, scaleX, -0.1f);
        gearPath.rLineTo(lineDx, -0.05f * scaleY);
        gearPath.rCubicTo(-16.01f * scaleX, -7.72f * scaleY, -33.96f * scaleX, -12.04f * scaleY, -52.92f * scaleX, -12.04f * scaleY);
        gearPath.rCubicTo(0f, 0f, -36.73f * scaleX, 4.28f * scaleY, -52.68f * scaleX, 11.92f * scaleY);
        float notchDx = PathHelper.rLineToThenScale(scaleY, 0.12f, gearPath, -0.24f * scaleX, scaleX, -2.36f);
        gearPath.rCubicTo(PathHelper.rLineToThenScale(scaleY, 0.14f, gearPath,
                        PathHelper.rLineToThenScale(scaleY, 1.17f, gearPath, notchDx, scaleX, -0.29f), scaleX, -13.07f),
                6.21f * scaleY, -27.74f * scaleX, 9.59f * scaleY, -43.24f * scaleX, 9.35f * scaleY);
        gearPath.rCubicTo(-52.22f * scaleX, -0.82f * scaleY, -94.87f * scaleX, -43.46f * scaleY, -95.68f * scaleX, -95.67f * scaleY);
        gearPath.rCubicTo(-0.25f * scaleX, -15.58f * scaleY, 3.17f * scaleX, -30.35f * scaleY, 9.45f * scaleX, -43.47f * scaleY);
        gearPath.rLineTo(PathHelper.rLineToThenScale(scaleY, -0.06f, gearPath, 0.03f * scaleX, scaleX, 0.02f), -0.05f * scaleY);
        float leftDx = PathHelper.rLineToThenScale(scaleY, -0.1f, gearPath,
                PathHelper.rLineToThenScale(scaleY, -2.22f, gearPath, 1.11f * scaleX, scaleX, 0.04f), scaleX, 7.73f);
        gearPath.rCubicTo(leftDx, -16.01f * scaleY, 12.04f * scaleX, -33.96f * scaleY, 12.04f * scaleX, -52.92f * scaleY);
        gearPath.rCubicTo(0f, 0f, -4.28f * scaleX, -36.73f * scaleY, -11.91f * scaleX, -52.68f * scaleY);
        gearPath.rLineTo(-0.13f * scaleX, -0.24f * scaleY);
        gearPath.rCubicTo(PathHelper.rLineToThenScale(scaleY, -1.94f, gearPath, -0.96f * scaleX, scaleX, -6.43f),
                -13.26f * scaleY, -9.94f * scaleX, -28.19f * scaleY, -9.69f * scaleX, -43.96f * scaleY);
        gearPath.rCubicTo(0.24f * scaleX, -15.26f * scaleY, 4.05f * scaleX, -29.69f * scaleY, 10.62f * scaleX, -42.51f * scaleY);
        gearPath.rCubicTo(5.24f * scaleX, -10.21f * scaleY, 12.22f * scaleX, -19.38f * scaleY, 20.56f * scaleX, -27.13f * scaleY);
        gearPath.rCubicTo(17.03f * scaleX, -15.81f * scaleY, 39.68f * scaleX, -25.64f * scaleY, 64.49f * scaleX, -26.03f * scaleY);
        gearPath.rCubicTo(15.35f * scaleX, -0.24f * scaleY, 29.9f * scaleX, 3.07f * scaleY, 42.88f * scaleX, 9.17f * scaleY);
        float topDx = PathHelper.rLineToThenScale(scaleY, 0.06f, gearPath,
                PathHelper.rLineToThenScale(scaleY, 1.68f, gearPath, 3.4f * scaleX, scaleX, 0.11f), scaleX, 15.88f);
        gearPath.rCubicTo(topDx, 7.57f * scaleY, 33.65f * scaleX, 11.8f * scaleY, 52.42f * scaleX, 11.8f * scaleY);
        gearPath.rCubicTo(0f, 0f, 36.61f * scaleX, -4.25f * scaleY, 52.51f * scaleX, -11.85f * scaleY);
        gearPath.rLineTo(0.03f * scaleX, 0f);
        gearPath.rCubicTo(PathHelper.rLineToThenScale(scaleY, -1.63f, gearPath, 3.3f * scaleX, scaleX, 13.01f),
                -5.14f * scaleY, 27.58f * scaleX, -8.47f * scaleY, 42.98f * scaleX, -8.23f * scaleY);
        gearPath.rCubicTo(52.21f * scaleX, 0.81f * scaleY, 94.86f * scaleX, 43.46f * scaleY, 95.68f * scaleX, 95.67f * scaleY);
        gearPath.rCubicTo(0.24f * scaleX, 15.35f * scaleY, -3.07f * scaleX, 29.9f * scaleY, -9.17f * scaleX, 42.88f * scaleY);
        gearPath.rCubicTo(PathHelper.rLineToThenScale(scaleY, 0.11f, gearPath,
                        PathHelper.rLineToThenScale(scaleY, 3.37f, gearPath,
                                PathHelper.rLineToThenScale(scaleY, 0.03f, gearPath, 0f, scaleX, -1.68f),
                                scaleX, -0.05f), scaleX, -7.58f),
                15.88f * scaleY, -11.8f * scaleX, 33.65f * scaleY, -11.81f * scaleX, 52.42f * scaleY);
        gearPath.rCubicTo(0f, 18.8f * scaleY, 4.25f * scaleX, 36.61f * scaleY, 11.86f * scaleX, 52.51f * scaleY);
        gearPath.rCubicTo(PathHelper.rLineToThenScale(scaleY, 0.17f, gearPath,
                        PathHelper.rLineToThenScale(scaleY, 3.3f, gearPath,
                                PathHelper.rLineToThenScale(scaleY, 0.02f, gearPath,
                                        PathHelper.rLineToThenScale(scaleY, 0.01f, gearPath, -0.01f * scaleX, scaleX, 0.01f),
                                        scaleX, 1.63f), scaleX, 0.09f), scaleX, 6.08f),
                12.96f * scaleY, 9.38f * scaleX, 27.49f * scaleY, 9.14f * scaleX, 42.81f * scaleY);
        gearPath.close();

        canvas.clipPath(gearPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(gearPath, paint);

        // Draw source bitmap inside mask
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(srcBitmap, 0, 0, paint);
        paint.setXfermode(null);

        // border
        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(gearPath, borderPaint);
        }

        return output;
    }
    public static Bitmap maskTeardrop(Bitmap srcBitmap, int borderThickness, Context context) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // startYCoord is 0 and serves both as the top y and as the zero offsets in later relative
        // calls.
        float startYCoord = 0f;
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // 生成路径
        Path teardropPath = new Path();
        // 起始点 (194.5, 0)
        teardropPath.moveTo(194.5f * scaleX, startYCoord);

        teardropPath.rCubicTo(PathHelper.rLineToXThenScale(scaleX, -115.5f, teardropPath, startYCoord, scaleX, -28.39f),
                startYCoord, -53.28f * scaleX, 14.98f * scaleY, -67.21f * scaleX, 37.46f * scaleY);
        teardropPath.rCubicTo(-7.47f * scaleX, 12.07f * scaleY, -11.79f * scaleX, 26.30f * scaleY, -11.79f * scaleX, 41.54f * scaleY);
        teardropPath.rCubicTo(0f, PathHelper.rLineToThenScale(scaleY, 115.5f, teardropPath, 0f, scaleY, 47.32f),
                16.90f * scaleX, 90.69f * scaleY, 44.99f * scaleX, 124.41f * scaleY);

        teardropPath.rCubicTo(35.68f * scaleX, 42.83f * scaleY, 89.41f * scaleX, 70.09f * scaleY, 149.51f * scaleX, 70.09f * scaleY);
        // A zero-length relative line; the position stays the same.
        teardropPath.rLineTo(0, startYCoord);
        teardropPath.rCubicTo(45.40f * scaleX, startYCoord, 87.17f * scaleX, -15.56f * scaleY, 120.27f * scaleX, -41.63f * scaleY);
        teardropPath.rCubicTo(45.21f * scaleX, -35.62f * scaleY, 74.23f * scaleX, -90.85f * scaleY, 74.23f * scaleX, -152.87f * scaleY);
        teardropPath.rLineTo(0, startYCoord);

        // 闭合路径
        teardropPath.rCubicTo(0, -53.71f * scaleY, -21.770f * scaleX, -102.34f * scaleY, -56.97f * scaleX, -137.53f * scaleY);
        teardropPath.rCubicTo(-35.2f * scaleX, -35.2f * scaleY, -83.82f * scaleX, -56.97f * scaleY, -137.53f * scaleX, -56.97f * scaleY);
        teardropPath.close();

        canvas.clipPath(teardropPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(srcBitmap, 0, 0, paint);

        paint.setXfermode(null);

        // 边框
        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(teardropPath, borderPaint);
        }

        return output;
    }
    public static Bitmap maskSeal(Bitmap srcBitmap, int borderThickness, Context context) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        float scaleX = width / 389f;
        float scaleY = height / 389f;

        Path sealPath = new Path();
        // 第一条曲线
        float diagonalDx = PathHelper.moveToThenScale(scaleY, 124.37f, sealPath, 359.95f * scaleX, scaleX, -95.32f);
        sealPath.rLineTo(diagonalDx, -95.32f * scaleY);
        sealPath.rCubicTo(-10.23f * scaleX, -10.23f * scaleY, -22.13f * scaleX, -17.75f * scaleY, -34.83f * scaleX, -22.58f * scaleY);
        sealPath.rCubicTo(-35.39f * scaleX, -13.45f * scaleY, -76.93f * scaleX, -5.93f * scaleY, -105.43f * scaleX, 22.58f * scaleY);
        sealPath.rLineTo(diagonalDx, 95.32f * scaleY);

        // 第二条曲线
        sealPath.rCubicTo(-29.82f * scaleX, 29.82f * scaleY, -36.68f * scaleX, 73.91f * scaleY, -20.58f * scaleX, 110.29f * scaleY);
        sealPath.rCubicTo(4.81f * scaleX, 10.87f * scaleY, 11.67f * scaleX, 21.06f * scaleY, 20.58f * scaleX, 29.97f * scaleY);
        sealPath.rLineTo(95.32f * scaleX, 95.32f * scaleY);

        // 第三条曲线
        sealPath.rCubicTo(30.54f * scaleX, 30.54f * scaleY, 76.04f * scaleX, 37.0f * scaleY, 112.91f * scaleX, 19.38f * scaleY);
        sealPath.rCubicTo(9.89f * scaleX, -4.73f * scaleY, 19.16f * scaleX, -11.19f * scaleY, 27.35f * scaleX, -19.38f * scaleY);
        sealPath.rLineTo(95.32f * scaleX, -95.32f * scaleY);

        // 第四条曲线
        sealPath.rCubicTo(26.9f * scaleX, -26.9f * scaleY, 35.12f * scaleX, -65.4f * scaleY, 24.65f * scaleX, -99.39f * scaleY);
        sealPath.rCubicTo(-4.6f * scaleX, -14.95f * scaleY, -12.82f * scaleX, -29.03f * scaleY, -24.65f * scaleX, -40.87f * scaleY);

        sealPath.close();

        canvas.clipPath(sealPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(srcBitmap, 0, 0, paint);
        paint.setXfermode(null);

        // 边框
        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(sealPath, borderPaint);
        }
        return output;
    }
    public static Bitmap maskShield(Bitmap srcBitmap, int borderThickness, Context context) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // 盾牌外框路径 (0~389 坐标系)
        Path shieldPath = new Path();

        shieldPath.moveTo(333.99f * scaleX, 68.30f * scaleY);

        shieldPath.lineTo(234.05f * scaleX, 10.60f * scaleY);

        shieldPath.cubicTo(221.81f * scaleX, 3.53f * scaleY,
                208.16f * scaleX, 0f,
                194.5f * scaleX, 0f);

        shieldPath.cubicTo(180.84f * scaleX, 0f,
                167.19f * scaleX, 3.53f * scaleY,
                154.95f * scaleX, 10.60f * scaleY);

        shieldPath.lineTo(55.01f * scaleX, 68.30f * scaleY);


        shieldPath.cubicTo(39.68f * scaleX, 77.15f * scaleY,
                28.03f * scaleX, 90.71f * scaleY,
                21.47f * scaleX, 106.55f * scaleY);


        shieldPath.cubicTo(17.56f * scaleX, 115.99f * scaleY,
                15.46f * scaleX, 126.25f * scaleY,
                15.46f * scaleX, 136.80f * scaleY);


        shieldPath.lineTo(15.46f * scaleX, 252.2f * scaleY);


        shieldPath.cubicTo(15.46f * scaleX, 264.78f * scaleY,
                18.45f * scaleX, 276.94f * scaleY,
                23.92f * scaleX, 287.80f * scaleY);


        shieldPath.cubicTo(30.74f * scaleX, 301.34f * scaleY,
                41.43f * scaleX, 312.86f * scaleY,
                55.01f * scaleX, 320.70f * scaleY);


        shieldPath.lineTo(154.95f * scaleX, 378.4f * scaleY);


        shieldPath.cubicTo(169.23f * scaleX, 386.65f * scaleY,
                185.45f * scaleX, 390.08f * scaleY,
                201.35f * scaleX, 388.7f * scaleY);


        shieldPath.cubicTo(212.69f * scaleX, 387.72f * scaleY,
                223.86f * scaleX, 384.28f * scaleY,
                234.05f * scaleX, 378.4f * scaleY);


        shieldPath.lineTo(333.99f * scaleX, 320.7f * scaleY);


        shieldPath.cubicTo(346.23f * scaleX, 313.63f * scaleY,
                356.11f * scaleX, 303.57f * scaleY,
                362.94f * scaleX, 291.75f * scaleY);


        shieldPath.cubicTo(369.77f * scaleX, 279.92f * scaleY,
                373.54f * scaleX, 266.33f * scaleY,
                373.54f * scaleX, 252.20f * scaleY);


        shieldPath.lineTo(373.54f * scaleX, 136.8f * scaleY);


        shieldPath.cubicTo(373.54f * scaleX, 125.13f * scaleY,
                370.97f * scaleX, 113.83f * scaleY,
                366.23f * scaleX, 103.59f * scaleY);
        shieldPath.cubicTo(359.49f * scaleX, 89.02f * scaleY,
                348.36f * scaleX, 76.6f * scaleY,
                333.99f * scaleX, 68.30f * scaleY);

        shieldPath.close();

        // 把 canvas 剪切到盾牌路径（确保最终图像只有盾牌形状）
        canvas.clipPath(shieldPath);

        // 把源 bitmap 按盾牌路径绘制（填充范围）
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(srcBitmap, 0, 0, paint);

        // 画边框
        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(shieldPath, borderPaint);
        }

        return output;
    }
    public static Bitmap maskLeaf(Bitmap srcBitmap, int borderThickness, Context context) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        float scaleX = width / 389f;
        float scaleY = height / 389f;

        Path leafPath = new Path();
        leafPath.moveTo(366.56f * scaleX, 224.54f * scaleY); // Start point
        leafPath.cubicTo(
                362.33f * scaleX, 214.97f * scaleY,
                360.22f * scaleX, 204.74f * scaleY,
                360.22f * scaleX, 194.5f * scaleY
        );
        leafPath.cubicTo(
                360.22f * scaleX, 184.26f * scaleY,
                362.33f * scaleX, 174.03f * scaleY,
                366.56f * scaleX, 164.46f * scaleY
        );
        leafPath.lineTo(366.56f * scaleX, 164.46f * scaleY);
        leafPath.cubicTo(
                372.81f * scaleX, 150.31f * scaleY,
                374.27f * scaleX, 135.55f * scaleY,
                371.85f * scaleX, 121.74f * scaleY
        );
        leafPath.cubicTo(
                366.39f * scaleX, 90.6f * scaleY,
                341.2f * scaleX, 64.26f * scaleY,
                306.54f * scaleX, 60.51f * scaleY
        );
        leafPath.lineTo(306.54f * scaleX, 60.51f * scaleY);
        leafPath.cubicTo(
                296.14f * scaleX, 59.39f * scaleY,
                286.22f * scaleX, 56.1f * scaleY,
                277.36f * scaleX, 50.98f * scaleY
        );
        leafPath.cubicTo(
                268.50f * scaleX, 45.86f * scaleY,
                260.69f * scaleX, 38.91f * scaleY,
                254.51f * scaleX, 30.47f * scaleY
        );
        leafPath.lineTo(254.51f * scaleX, 30.47f * scaleY);
        leafPath.cubicTo(
                247.69f * scaleX, 21.13f * scaleY,
                239.23f * scaleX, 13.94f * scaleY,
                229.88f * scaleX, 8.9f * scaleY
        );
        leafPath.cubicTo(
                198.57f * scaleX, -8.01f * scaleY,
                157.35f * scaleX, -0.82f * scaleY,
                134.47f * scaleX, 30.47f * scaleY
        );
        leafPath.lineTo(134.47f * scaleX, 30.47f * scaleY);
        leafPath.cubicTo(
                128.79f * scaleX, 38.24f * scaleY,
                121.73f * scaleX, 44.74f * scaleY,
                113.73f * scaleX, 49.71f * scaleY
        );
        leafPath.cubicTo(
                104.34f * scaleX, 55.55f * scaleY,
                93.67f * scaleX, 59.29f * scaleY,
                82.44f * scaleX, 60.5f * scaleY
        );
        leafPath.lineTo(82.44f * scaleX, 60.5f * scaleY);
        leafPath.cubicTo(
                73.63f * scaleX, 61.45f * scaleY,
                65.44f * scaleX, 63.86f * scaleY,
                58.02f * scaleX, 67.44f * scaleY
        );
        leafPath.cubicTo(
                23.32f * scaleX, 84.2f * scaleY,
                5.68f * scaleX, 126.53f * scaleY,
                22.44f * scaleX, 164.46f * scaleY
        );
        leafPath.lineTo(22.44f * scaleX, 164.46f * scaleY);
        leafPath.cubicTo(
                30.89f * scaleX, 183.59f * scaleY,
                30.89f * scaleX, 205.4f * scaleY,
                22.44f * scaleX, 224.54f * scaleY
        );
        leafPath.lineTo(22.44f * scaleX, 224.54f * scaleY);
        leafPath.cubicTo(
                8.03f * scaleX, 257.16f * scaleY,
                19.06f * scaleX, 293.03f * scaleY,
                44.5f * scaleX, 313.09f * scaleY
        );
        leafPath.cubicTo(
                54.97f * scaleX, 321.34f * scaleY,
                67.87f * scaleX, 326.92f * scaleY,
                82.45f * scaleX, 328.49f * scaleY
        );
        leafPath.lineTo(82.45f * scaleX, 328.49f * scaleY);
        leafPath.cubicTo(
                103.25f * scaleX, 330.74f * scaleY,
                122.13f * scaleX, 341.64f * scaleY,
                134.48f * scaleX, 358.53f * scaleY
        );
        leafPath.lineTo(134.48f * scaleX, 358.53f * scaleY);
        leafPath.cubicTo(
                154.78f * scaleX, 386.3f * scaleY,
                189.54f * scaleX, 395.09f * scaleY,
                218.99f * scaleX, 384.89f * scaleY
        );
        leafPath.cubicTo(
                232.62f * scaleX, 380.17f * scaleY,
                245.12f * scaleX, 371.38f * scaleY,
                254.51f * scaleX, 358.53f * scaleY
        );
        leafPath.lineTo(254.51f * scaleX, 358.53f * scaleY);
        leafPath.cubicTo(
                266.85f * scaleX, 341.64f * scaleY,
                285.74f * scaleX, 330.74f * scaleY,
                306.54f * scaleX, 328.49f * scaleY
        );
        leafPath.lineTo(306.54f * scaleX, 328.49f * scaleY);
        leafPath.cubicTo(
                320.51f * scaleX, 326.98f * scaleY,
                332.95f * scaleX, 321.8f * scaleY,
                343.17f * scaleX, 314.11f * scaleY
        );
        leafPath.cubicTo(
                369.55f * scaleX, 294.26f * scaleY,
                381.21f * scaleX, 257.72f * scaleY,
                366.56f * scaleX, 224.54f * scaleY
        );

        // closeAndClip both closes leafPath and clips the canvas to it, so the canvas is clipped
        // before the bitmap is drawn.
        PathHelper.closeAndClip(leafPath, 366.56f * scaleX, 224.54f * scaleY, canvas, leafPath);

        // Draw bitmap
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(srcBitmap, 0, 0, paint);

        // Border
        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(leafPath, borderPaint);
        }

        return output;
    }
    public static Bitmap maskScallopBadge(Bitmap srcBitmap, int borderThickness, Context context) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Path coordinates scaled to canvas size
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        Path scallopPath = new Path();
        // Start point
        scallopPath.cubicTo(
                PathHelper.startAtThenScale(scaleY, 150.05f, scallopPath, 369.18f * scaleX, 369.18f * scaleX, scaleX, 363.83f),
                145.25f * scaleY,
                359.46f * scaleX, 139.58f * scaleY,
                356.20f * scaleX, 133.37f * scaleY
        );
        scallopPath.cubicTo(351.26f * scaleX, 123.96f * scaleY, 348.86f * scaleX, 113.28f * scaleY, 349.44f * scaleX, 102.41f * scaleY);
        scallopPath.lineTo(349.44f * scaleX, 102.41f * scaleY);
        scallopPath.cubicTo(350.7f * scaleX, 78.88f * scaleY, 338.24f * scaleX, 58.08f * scaleY, 319.36f * scaleX, 47.29f * scaleY);
        scallopPath.cubicTo(309.77f * scaleX, 41.81f * scaleY, 298.53f * scaleX, 38.92f * scaleY, 286.59f * scaleX, 39.56f * scaleY);
        scallopPath.lineTo(286.59f * scaleX, 39.56f * scaleY);
        scallopPath.cubicTo(277.77f * scaleX, 40.03f * scaleY, 269.09f * scaleX, 38.55f * scaleY, 261.1f * scaleX, 35.33f * scaleY);
        scallopPath.cubicTo(252.73f * scaleX, 31.96f * scaleY, 245.13f * scaleX, 26.7f * scaleY, 238.95f * scaleX, 19.82f * scaleY);
        scallopPath.lineTo(238.95f * scaleX, 19.82f * scaleY);
        scallopPath.cubicTo(235.43f * scaleX, 15.9f * scaleY, 231.53f * scaleX, 12.57f * scaleY, 227.35f * scaleX, 9.81f * scaleY);
        scallopPath.cubicTo(207.84f * scaleX, -3.06f * scaleY, 182.37f * scaleX, -3.27f * scaleY, 162.66f * scaleX, 9.17f * scaleY);
        scallopPath.cubicTo(158.11f * scaleX, 12.04f * scaleY, 153.86f * scaleX, 15.59f * scaleY, 150.07f * scaleX, 19.82f * scaleY);
        scallopPath.lineTo(150.07f * scaleX, 19.82f * scaleY);
        scallopPath.cubicTo(145.55f * scaleX, 24.86f * scaleY, 140.26f * scaleX, 29.03f * scaleY, 134.46f * scaleX, 32.22f * scaleY);
        scallopPath.cubicTo(124.79f * scaleX, 37.55f * scaleY, 113.71f * scaleX, 40.16f * scaleY, 102.42f * scaleX, 39.56f * scaleY);
        scallopPath.lineTo(102.42f * scaleX, 39.56f * scaleY);
        scallopPath.cubicTo(92.6f * scaleX, 39.03f * scaleY, 83.26f * scaleX, 40.9f * scaleY, 74.92f * scaleX, 44.62f * scaleY);
        scallopPath.cubicTo(67.43f * scaleX, 47.96f * scaleY, 60.75f * scaleX, 52.81f * scaleY, 55.26f * scaleX, 58.77f * scaleY);
        scallopPath.cubicTo(44.79f * scaleX, 70.15f * scaleY, 38.67f * scaleX, 85.58f * scaleY, 39.58f * scaleX, 102.42f * scaleY);
        scallopPath.cubicTo(39.94f * scaleX, 109.21f * scaleY, 39.15f * scaleX, 115.92f * scaleY, 37.29f * scaleX, 122.3f * scaleY);
        scallopPath.cubicTo(34.21f * scaleX, 132.88f * scaleY, 28.23f * scaleX, 142.53f * scaleY, 19.84f * scaleX, 150.07f * scaleY);
        scallopPath.lineTo(19.84f * scaleX, 150.07f * scaleY);
        scallopPath.cubicTo(14.13f * scaleX, 155.2f * scaleY, 9.66f * scaleX, 161.15f * scaleY, 6.42f * scaleX, 167.56f * scaleY);
        scallopPath.cubicTo(-2.13f * scaleX, 184.48f * scaleY, -2.11f * scaleX, 204.65f * scaleY, 6.47f * scaleX, 221.55f * scaleY);
        scallopPath.cubicTo(9.71f * scaleX, 227.93f * scaleY, 14.17f * scaleX, 233.85f * scaleY, 19.85f * scaleX, 238.95f * scaleY);
        scallopPath.lineTo(19.85f * scaleX, 238.95f * scaleY);
        scallopPath.cubicTo(26.26f * scaleX, 244.71f * scaleY, 31.27f * scaleX, 251.71f * scaleY, 34.65f * scaleX, 259.41f * scaleY);
        scallopPath.cubicTo(38.35f * scaleX, 267.86f * scaleY, 40.1f * scaleX, 277.16f * scaleY, 39.59f * scaleX, 286.6f * scaleY);
        scallopPath.lineTo(39.59f * scaleX, 286.6f * scaleY);
        scallopPath.cubicTo(38.33f * scaleX, 310.15f * scaleY, 50.82f * scaleX, 330.98f * scaleY, 69.74f * scaleX, 341.76f * scaleY);
        scallopPath.cubicTo(79.31f * scaleX, 347.21f * scaleY, 90.53f * scaleX, 350.09f * scaleY, 102.45f * scaleX, 349.45f * scaleY);
        scallopPath.lineTo(102.45f * scaleX, 349.45f * scaleY);
        scallopPath.cubicTo(111.48f * scaleX, 348.96f * scaleY, 120.37f * scaleX, 350.54f * scaleY, 128.51f * scaleX, 353.91f * scaleY);
        scallopPath.cubicTo(136.66f * scaleX, 357.28f * scaleY, 144.06f * scaleX, 362.46f * scaleY, 150.09f * scaleX, 369.18f * scaleY);
        scallopPath.lineTo(150.09f * scaleX, 369.18f * scaleY);
        scallopPath.cubicTo(167.61f * scaleX, 388.69f * scaleY, 194.76f * scaleX, 393.79f * scaleY, 217.32f * scaleX, 384.5f * scaleY);
        scallopPath.cubicTo(225.33f * scaleX, 381.2f * scaleY, 232.76f * scaleX, 376.09f * scaleY, 238.98f * scaleX, 369.17f * scaleY);
        scallopPath.lineTo(238.98f * scaleX, 369.17f * scaleY);
        scallopPath.cubicTo(244.76f * scaleX, 362.74f * scaleY, 251.78f * scaleX, 357.72f * scaleY, 259.51f * scaleX, 354.34f * scaleY);
        scallopPath.cubicTo(267.94f * scaleX, 350.66f * scaleY, 277.21f * scaleX, 348.92f * scaleY, 286.63f * scaleX, 349.43f * scaleY);
        scallopPath.lineTo(286.63f * scaleX, 349.43f * scaleY);
        scallopPath.cubicTo(303.21f * scaleX, 350.32f * scaleY, 318.44f * scaleX, 344.39f * scaleY, 329.76f * scaleX, 334.21f * scaleY);
        scallopPath.cubicTo(342.66f * scaleX, 322.6f * scaleY, 350.49f * scaleX, 305.47f * scaleY, 349.48f * scaleX, 286.57f * scaleY);
        scallopPath.lineTo(349.48f * scaleX, 286.57f * scaleY);
        scallopPath.cubicTo(348.99f * scaleX, 277.54f * scaleY, 350.57f * scaleX, 268.65f * scaleY, 353.94f * scaleX, 260.51f * scaleY);
        scallopPath.cubicTo(357.31f * scaleX, 252.36f * scaleY, 362.49f * scaleX, 244.96f * scaleY, 369.21f * scaleX, 238.93f * scaleY);
        scallopPath.lineTo(369.21f * scaleX, 238.93f * scaleY);
        scallopPath.cubicTo(387.53f * scaleX, 222.48f * scaleY, 393.15f * scaleX, 197.53f * scaleY, 386.07f * scaleX, 175.86f * scaleY);
        scallopPath.cubicTo(382.94f * scaleX, 166.27f * scaleY, 377.31f * scaleX, 157.32f * scaleY, 369.21f * scaleX, 150.04f * scaleY);
        scallopPath.close();



        canvas.clipPath(scallopPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(srcBitmap, 0, 0, paint);

        // border
        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(scallopPath, borderPaint);
        }

        return output;
    }
    /**
     * Reads the image list for a widget. A stored JSON list wins, and a single stored path is the
     * fallback. It never returns null: missing data, or JSON that parses to null, gives an empty
     * list.
     */
    public static List getImagePaths(Context context, int appWidgetId) {
        String pathsJson = PrefsAccess.getString("imagesc_list_", appWidgetId,
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), null);
        if (pathsJson != null) {
            Gson gson = new Gson();
            List list = gson.fromJson(pathsJson,
                    new TypeToken<List>(){}.getType());
            // Gson returns null for JSON such as "null", so callers always get a list.
            return list != null ? list : new ArrayList<>();
        } else {
            String singleImagePath = PrefsAccess.getString("imagec_", appWidgetId,
                    context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), null);
            if (singleImagePath != null) {
                return WidgetPrefs.toImageList(singleImagePath);
            }
        }
        return new ArrayList<>();
    }
    /**
     * Saves the next image index without drawing; callers refresh the widget afterwards.
     */
    public static void advanceImageIndex(Context context, int appWidgetId) {
        List list = getImagePaths(context, appWidgetId);
        if (list.size() <= 1) return;
        // stored index plus one, wrapped around the list
        int nextIndex = PrefsAccess.getIntPlus("current_image_index_", appWidgetId,
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0, 1) % list.size();
        SharedPreferences.Editor editor = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).edit();
        PaintFactory.putInt("current_image_index_", appWidgetId, editor, nextIndex);
    }
    public static void scheduleImageUpdates(Context context, int appWidgetId) {
        List list = getImagePaths(context, appWidgetId);
        // Alarms are only set when there is more than one image to rotate through.
        if (list.size() > 1) {
            // The interval is a stored value scaled by PathHelper with a default of 30, converted
            // from seconds to milliseconds with 1000L so the product is a long and cannot overflow
            // int.
            long interval = PathHelper.getScaledInt("intervalc_",
                    appWidgetId,
                    context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE),
                    30, 60) * 1000L;
            Intent intent = PrefsAccess.createBroadcastIntent(context,
                    PhotoCustom27.class,
                    "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE",
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    appWidgetId
            );
            // The widget id is the request code, so each widget keeps its own alarm intent, and
            // FLAG_UPDATE_CURRENT replaces the extras of an existing one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    appWidgetId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                PathHelper.setAlarm(interval, alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, pendingIntent);
            }
        }
    }
    /**
     * Builds the RemoteViews for one widget and starts rendering in the background. newOptions may
     * be null, in which case the 150 dp defaults are used.
     */
    public final void updateWidget(final Context context, final AppWidgetManager appWidgetManager, int widgetId, Bundle newOptions) {
        Intent activityIntent = PrefsAccess.createActivityIntent(context, PhotoActivityCircle27.class, AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        PendingIntent activityPendingIntent = PendingIntent.getActivity(context, widgetId, activityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isPhotoCircleMatYouEnabled = sp.getBoolean("PhotoCustom27", false);
        RemoteViews views;
        // When the PhotoCustom27 preference is off, the unlicensed layout is shown instead, and
        // tapping it opens the store page.
        if (!isPhotoCircleMatYouEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), marketIntent);
            PendingIntent marketPendingIntent = PendingIntent.getActivity(context, 0, marketIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, marketPendingIntent);
        } else {
            boolean isMaterialYou = sp.getBoolean("material_you", false);
            if (isMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.photo_circle_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.photo_circle);
            }
        }
        views.setOnClickPendingIntent(R.id.widgetImage, activityPendingIntent);
        int minHeightThreshold = sp.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sp.getInt("widget_max_width_for_scaling", 200);
        int minWidth = 150;
        int minHeight = 150;
        int widgetSize;
        if (newOptions != null) {
            minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidth);
            minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, minHeight);
            // Short widgets take their size from the width alone, capped at maxWidthForScaling:
            // with a 145 threshold and 200 cap, a 300x120 widget gets min(300, 200) = 200 dp.
            // Taller widgets use the smaller side, so a 250x180 widget gets 180 dp.
            if (minHeight < minHeightThreshold) {
                widgetSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                widgetSize = Math.min(minWidth, minHeight);
            }
            views.setViewLayoutHeight(R.id.photo_circle, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.photo_circle, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
            // The inner widgetImage view is resized only for the two photo layouts; the unlicensed
            // layout keeps its own size for that view while photo_circle is still sized.
            if (views.getLayoutId() == R.layout.photo_circle || views.getLayoutId() == R.layout.photo_circle_you) {
                views.setViewLayoutHeight(R.id.widgetImage, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widgetImage, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
            }
        }
        List list = getImagePaths(context, widgetId);
        String currentImagePath = null;
        if (!list.isEmpty()) {
            int currentIndex = WidgetPrefs.getInt("current_image_index_", widgetId,
                    context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0);
            // The list can shrink after an index was saved, so an out-of-range index is reset to 0
            // and written back before list.get uses it.
            if (currentIndex >= list.size()) {
                currentIndex = 0;
                SharedPreferences.Editor editor = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).edit();
                PaintFactory.putInt("current_image_index_", widgetId, editor, currentIndex);
            }
            currentImagePath = (String) list.get(currentIndex);
        }
        int borderThickness = WidgetPrefs.getInt("borderc_", widgetId,
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 12);
        int backgroundOpacity = context.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE)
                .getInt(WidgetPrefs.buildKey(PhotoCustom27.class, new StringBuilder(), "_background_", widgetId), 26);
        String nameText = PrefsAccess.getString("name_text_", widgetId,
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), "");
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        float namePositionBias = 0.0f;
        // The name position may be stored as a float or as an int. Reading an int-typed key with
        // getFloat throws ClassCastException, so the catch maps the int codes to a bias: 1 gives
        // -0.42, 3 gives 0.42, and 0 or any other code gives 0.
        try {
            namePositionBias = prefs.getFloat("name_position_" + widgetId, 0.0f);
        } catch (ClassCastException e) {
            // older versions stored the position as an int
            int oldPosition = WidgetPrefs.getInt("name_position_", widgetId, prefs, 0);
            switch (oldPosition) {
                case 0:
                    namePositionBias = 0.0f;
                    break;
                case 1:
                    namePositionBias = -0.42f;
                    break;
                case 3:
                    namePositionBias = 0.42f;
                    break;
                default:
                    namePositionBias = 0.0f;
                    break;
            }
        }
        float textSizeRatio = WidgetPrefs.getFloat("text_size_", widgetId,
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0.25f);
        // widgetSize is recomputed here because it is only assigned inside the newOptions branch
        // above; with null options this uses the 150 dp defaults, e.g. min(150, 200) = 150 when
        // 150 is below the threshold, else min(150, 150) = 150.
        if (minHeight < minHeightThreshold) {
            widgetSize = Math.min(minWidth, maxWidthForScaling);
        } else {
            widgetSize = Math.min(minWidth, minHeight);
        }
        // Decoding, masking and pushing the RemoteViews run on a separate thread so the image work
        // stays off the broadcast thread.
        new Thread(new ImageRenderTask(
                this,
                context,
                widgetId,
                currentImagePath,
                backgroundOpacity,
                borderThickness,
                views,
                nameText,
                widgetSize,
                textSizeRatio,
                namePositionBias,
                appWidgetManager,
                20
        )).start();
    }
    /**
     * A resize redraws using the new size options.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom27.class);
        // Each removed widget's alarm is cancelled. The cancel intent uses the widget id as request
        // code, as scheduleImageUpdates does, and a PendingIntent only matches one created with the
        // same request code and an equal intent.
        for (int appWidgetId : appWidgetIds) {
            Intent intent = WidgetUtils.createActionIntent(context, PhotoCustom27.class, "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
        if (widgetIds.length == 0) {
            Log.d("PhotoCircle", "Cancelled all periodic updates - no widgets remaining");
        }
    }
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The field is cleared only after unregistering succeeds; if unregistering fails, the
        // error is logged and the reference is kept.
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
        if ("com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE".equals(action)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // Zero is treated as "no widget id", so a broadcast without the extra is ignored.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                advanceImageIndex(context, appWidgetId);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, newOptions);
                // The alarm is set again after each update, which keeps the rotation going one
                // interval at a time.
                scheduleImageUpdates(context, appWidgetId);
            }
        } else if ("com.renroza.nothing.widgetspro.ACTION_SCREEN_UNLOCK".equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom27.class);
            // On unlock, every widget of this provider is checked, and only those with
            // change_on_unlock set advance their image.
            for (int appWidgetId : appWidgetIds) {
                boolean changeOnUnlock = WidgetPrefs.getBoolean("change_on_unlock_", appWidgetId,
                        context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), false);
                if (changeOnUnlock) {
                    advanceImageIndex(context, appWidgetId);
                    Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    updateWidget(context, appWidgetManager, appWidgetId, newOptions);
                }
            }
        }
    }
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme checker service is started before the widgets are drawn.
        ServiceHelper.startServiceIfNotStarted(context, PhotoCustom27.class, ThemeCheckerService.class);
        for (int widgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(widgetId);
            updateWidget(context, appWidgetManager, widgetId, newOptions);
            scheduleImageUpdates(context, widgetId);
            boolean changeOnUnlock = WidgetPrefs.getBoolean("change_on_unlock_", widgetId,
                    context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), false);
            // One static receiver is shared by all widgets of this provider. It is registered on
            // the application context, so it stays valid after this broadcast finishes, and
            // onDisabled unregisters it.
            if (changeOnUnlock && unlockReceiver == null) {
                unlockReceiver = new UnlockReceiver(16);
                IntentFilter filter = new IntentFilter("android.intent.action.USER_PRESENT");
                context.getApplicationContext().registerReceiver(unlockReceiver, filter);
            }
        }
    }
}
