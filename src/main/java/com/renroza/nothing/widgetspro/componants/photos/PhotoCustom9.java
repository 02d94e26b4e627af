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
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle9;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.componants.personalization.ImageRenderTask;
import com.renroza.nothing.widgetspro.componants.personalization.PathHelper;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import prefs.PrefsAccess;
import graphics.PaintFactory;
import widgetids.WidgetUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PhotoCustom9 extends AppWidgetProvider {
    public static UnlockReceiver unlockReceiver;

    // All shape paths are authored on a 389x389 grid and scaled to the bitmap size.
    public static Bitmap cropToBlob(Bitmap original, int strokeWidth, Context context) {
        int width = original.getWidth();
        int height = original.getHeight();
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();

        // For a 778-pixel-wide bitmap, s = 778 / 389 = 2.0, so a design x of 193.4 maps to 386.8
        // pixels.
        float s = width / 389f; // Scale for width
        float sy = height / 389f; // Scale for height

        path.rCubicTo(PathHelper.moveToScaled(sy, 0.0f, path, 193.4f * s, s, -56.53f), 0.31f * sy,
                -107.34f * s, 24.74f * sy, -142.68f * s, 63.51f * sy);
        path.rCubicTo(-31.28f * s, 34.32f * sy, -50.44f * s, 79.87f * sy, -50.72f * s, 129.89f * sy);
        path.rCubicTo(-0.22f * s, 38.83f * sy, 11.34f * s, 75.28f * sy, 31.26f * s, 105.95f * sy);
        path.rCubicTo(16.6f * s, 25.56f * sy, 39.01f * s, 47.1f * sy, 65.26f * s, 62.65f * sy);
        path.rCubicTo(29.18f * s, 17.29f * sy, 63.11f * s, 27.19f * sy, 99.08f * s, 26.99f * sy);
        path.rCubicTo(43.92f * s, -0.24f * sy, 84.39f * s, -15.04f * sy, 116.83f * s, -39.81f * sy);
        path.rCubicTo(46.27f * s, -35.33f * sy, 76.22f * s, -90.95f * sy, 76.57f * s, -153.58f * sy);
        path.rCubicTo(0.17f * s, -31.05f * sy, -7.18f * s, -60.58f * sy, -20.32f * s, -86.84f * sy);
        path.rCubicTo(-19.17f * s, -38.32f * sy, -50.64f * s, -69.7f * sy, -89.04f * s, -88.74f * sy);
        path.rCubicTo(-26.11f * s, -13.95f * sy, -55.42f * s, -21.19f * sy, -86.24f * s, -21.02f * sy);
        path.close();

        // The clip limits all later drawing, the stroke included, to inside the path. Half of the
        // stroke width, the part lying outside the edge, is cut off.
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        // SRC_IN keeps the source photo only where the filled path already has alpha. This gives
        // an anti-aliased edge that the clip alone would not give.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(original, 0, 0, paint);
        // The xfermode is cleared before any later drawing that reuses this paint.
        paint.setXfermode(null);

        // A stroke width of 0 or less draws no outline.
        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return cropped;
    }

    public static Bitmap cropToGear(Bitmap original, int strokeWidth, Context context) {
        int width = original.getWidth();
        int height = original.getHeight();
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();

        float s = width / 389f; // Scale for width
        float sy = height / 389f; // Scale for height

        float sideY = PathHelper.moveAndLineTo(sy, 164.77f, path, 378.69f * s, 378.69f * s);
        path.cubicTo(370.53f * s, 154.43f * sy, 366.99f * s, 141.18f * sy, 368.88f * s, 128.15f * sy);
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
        path.cubicTo(22.01f * s, 141.19f * sy, 18.46f * s, 154.43f * sy, 10.31f * s, sideY);
        path.lineTo(10.31f * s, sideY);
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
        path.cubicTo(392.44f * s, 206.79f * sy, 392.44f * s, 182.21f * sy, 378.69f * s, sideY);
        path.close();
        // Unlike cropToBlob, this shape relies on the clip alone without an SRC_IN mask, so edge
        // smoothing depends on clip anti-aliasing.
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(original, 0, 0, paint);
        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return cropped;
    }

    public static Bitmap cropToBadge(Bitmap original, int strokeWidth, Context context) {
        int width = original.getWidth();
        int height = original.getHeight();
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();

        float s = width / 389f;
        float sy = height / 389f;

        path.moveTo(384.52f * s, 98.71f * sy);
        path.cubicTo(381.69f * s, 88.06f * sy, 377.51f * s, 77.7f * sy, 372.0f * s, 67.89f * sy);
        path.cubicTo(366.18f * s, 57.53f * sy, 358.85f * s, 47.78f * sy, 350.04f * s, 38.96f * sy);
        path.lineTo(350.04f * s, 38.96f * sy);
        path.cubicTo(331.34f * s, 20.26f * sy, 308.45f * s, 8.29f * sy, 284.39f * s, 3.05f * sy);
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
        canvas.drawBitmap(original, 0, 0, paint);
        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return cropped;
    }

    public static Bitmap cropToRoundedCross(Bitmap original, int strokeWidth, Context context) {
        int width = original.getWidth();
        int height = original.getHeight();
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();

        float s = width / 389f;
        float sy = height / 389f;

        // The rounded-cross outline is built with relative moves, so each segment starts where the
        // last one ended. Reordering these calls moves every later segment.
        path.rLineTo(PathHelper.moveToScaled(sy, 0.0f, path, 45.25f * s, 298.5f, s), 0.0f);
        path.rCubicTo(24.990887f * s, 0.0f, 45.25f * s, 20.259113f * sy, 45.25f * s, 45.25f * sy);
        path.rCubicTo(0.0f, PathHelper.rLineToScaledY(298.5f, sy, path, 0.0f, sy, 24.990887f),
                -20.259113f * s, 45.25f * sy, -45.25f * s, 45.25f * sy);
        path.rCubicTo(PathHelper.rLineToScaledX(-298.5f, s, path, 0.0f, -24.990887f, s), 0.0f,
                -45.25f * s, -20.259113f * sy, -45.25f * s, -45.25f * sy);
        path.rCubicTo(0.0f, PathHelper.rLineToScaledY(-298.5f, sy, path, 0.0f, -24.990887f, sy),
                20.259113f * s, -45.25f * sy, 45.25f * s, -45.25f * sy);
        path.close();

        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(original, 0, 0, paint);
        paint.setXfermode(null);
        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return cropped;
    }

    public static Bitmap cropToCloud(Bitmap original, int strokeWidth, Context context) {
        int width = original.getWidth();
        int height = original.getHeight();
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();

        float s = width / 389f;
        float sy = height / 389f;

        // Helper calls inside the arguments add segments to the path before this cubic is
        // appended, because Java evaluates arguments before the call. Moving a helper call out of
        // the argument list changes the segment order.
        path.rCubicTo(PathHelper.moveToScaled(sy, 293.32f, path, 388.99f * s, s, -0.82f), 52.21f * sy,
                -43.47f * s, 94.85f * sy, -95.68f * s, 95.67f * sy);
        path.rCubicTo(-15.6f * s, 0.25f * sy, -30.38f * s, -3.19f * sy, -43.52f * s, -9.49f * sy);
        path.rLineTo(PathHelper.rLineToScaledY(sy, -1.12f, path, -2.27f * s, s, -0.1f), -0.05f * sy);
        path.rCubicTo(-16.01f * s, -7.72f * sy, -33.96f * s, -12.04f * sy, -52.92f * s, -12.04f * sy);
        path.rCubicTo(0.0f * s, 0.0f * sy, -36.73f * s, 4.28f * sy, -52.68f * s, 11.92f * sy);
        path.rCubicTo(PathHelper.rLineToScaledY(sy, 0.14f, path,
                        PathHelper.rLineToScaledY(sy, 1.17f, path,
                                PathHelper.rLineToScaledY(sy, 0.12f, path, -0.24f * s, s, -2.36f), s, -0.29f),
                        s, -13.07f),
                6.21f * sy, -27.74f * s, 9.59f * sy, -43.24f * s, 9.35f * sy);
        path.rCubicTo(-52.22f * s, -0.82f * sy, -94.87f * s, -43.46f * sy, -95.68f * s, -95.67f * sy);
        path.rCubicTo(-0.25f * s, -15.58f * sy, 3.17f * s, -30.35f * sy, 9.45f * s, -43.47f * sy);
        path.rLineTo(PathHelper.rLineToScaledY(sy, -0.06f, path, 0.03f * s, s, 0.02f), -0.05f * sy);
        path.rCubicTo(PathHelper.rLineToScaledY(sy, -0.1f, path,
                        PathHelper.rLineToScaledY(sy, -2.22f, path, 1.11f * s, s, 0.04f), s, 7.73f),
                -16.01f * sy, 12.04f * s, -33.96f * sy, 12.04f * s, -52.92f * sy);
        path.rCubicTo(0.0f * s, 0.0f * sy, -4.28f * s, -36.73f * sy, -11.91f * s, -52.68f * sy);
        path.rLineTo(-0.13f * s, -0.24f * sy);
        path.rCubicTo(PathHelper.rLineToScaledY(sy, -1.94f, path, -0.96f * s, s, -6.43f), -13.26f * sy,
                -9.94f * s, -28.19f * sy, -9.69f * s, -43.96f * sy);
        path.rCubicTo(0.24f * s, -15.26f * sy, 4.05f * s, -29.69f * sy, 10.62f * s, -42.51f * sy);
        path.rCubicTo(5.24f * s, -10.21f * sy, 12.22f * s, -19.38f * sy, 20.56f * s, -27.13f * sy);
        path.rCubicTo(17.03f * s, -15.81f * sy, 39.68f * s, -25.64f * sy, 64.49f * s, -26.03f * sy);
        path.rCubicTo(15.35f * s, -0.24f * sy, 29.9f * s, 3.07f * sy, 42.88f * s, 9.17f * sy);
        path.rCubicTo(PathHelper.rLineToScaledY(sy, 0.06f, path,
                        PathHelper.rLineToScaledY(sy, 1.68f, path, 3.4f * s, s, 0.11f), s, 15.88f),
                7.57f * sy, 33.65f * s, 11.8f * sy, 52.42f * s, 11.8f * sy);
        path.rCubicTo(0.0f * s, 0.0f * sy, 36.61f * s, -4.25f * sy, 52.51f * s, -11.85f * sy);
        path.rLineTo(0.03f * s, 0.0f * sy);
        path.rCubicTo(PathHelper.rLineToScaledY(sy, -1.63f, path, 3.3f * s, s, 13.01f), -5.14f * sy,
                27.58f * s, -8.47f * sy, 42.98f * s, -8.23f * sy);
        path.rCubicTo(52.21f * s, 0.81f * sy, 94.86f * s, 43.46f * sy, 95.68f * s, 95.67f * sy);
        path.rCubicTo(0.24f * s, 15.35f * sy, -3.07f * s, 29.9f * sy, -9.17f * s, 42.88f * sy);
        path.rCubicTo(PathHelper.rLineToScaledY(sy, 0.11f, path,
                        PathHelper.rLineToScaledY(sy, 3.37f, path,
                                PathHelper.rLineToScaledY(sy, 0.03f, path, 0.0f * s, s, -1.68f), s, -0.05f),
                        s, -7.58f),
                15.88f * sy, -11.8f * s, 33.65f * sy, -11.81f * s, 52.42f * sy);
        path.rCubicTo(0.0f * s, 18.8f * sy, 4.25f * s, 36.61f * sy, 11.86f * s, 52.51f * sy);
        path.rCubicTo(PathHelper.rLineToScaledY(sy, 0.17f, path,
                        PathHelper.rLineToScaledY(sy, 3.3f, path,
                                PathHelper.rLineToScaledY(sy, 0.02f, path,
                                        PathHelper.rLineToScaledY(sy, 0.01f, path, -0.01f * s, s, 0.01f),
                                        s, 1.63f),
                                s, 0.09f),
                        s, 6.08f),
                12.96f * sy, 9.38f * s, 27.49f * sy, 9.14f * s, 42.81f * sy);
        path.close();

        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(original, 0, 0, paint);
        paint.setXfermode(null);
        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return cropped;
    }

    public static Bitmap cropToScallop(Bitmap original, int strokeWidth, Context context) {
        int width = original.getWidth();
        int height = original.getHeight();
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();

        float s = width / 389f;
        float sy = height / 389f;

        path.moveTo(194.5f * s, 0.0f * sy);
        path.rCubicTo(PathHelper.rLineToScaledX(s, -115.5f, path, 0.0f * sy, s, -28.39f), 0.0f * sy,
                -53.28f * s, 14.98f * sy, -67.21f * s, 37.46f * sy);
        path.rCubicTo(-7.47f * s, 12.07f * sy, -11.79f * s, 26.3f * sy, -11.79f * s, 41.54f * sy);
        path.rCubicTo(0.0f * s, PathHelper.rLineToScaledY(sy, 115.5f, path, 0.0f * s, sy, 47.32f),
                16.9f * s, 90.69f * sy, 44.99f * s, 124.41f * sy);
        path.rCubicTo(35.68f * s, 42.83f * sy, 89.41f * s, 70.09f * sy, 149.51f * s, 70.09f * sy);
        path.rLineTo(0.0f * s, 0.0f * sy);
        path.rCubicTo(45.4f * s, 0.0f * sy, 87.17f * s, -15.56f * sy, 120.27f * s, -41.63f * sy);
        path.rCubicTo(45.21f * s, -35.62f * sy, 74.23f * s, -90.85f * sy, 74.23f * s, -152.87f * sy);
        path.rLineTo(0.0f * s, 0.0f * sy);
        path.rCubicTo(0.0f * s, -53.71f * sy, -21.77f * s, -102.34f * sy, -56.97f * s, -137.53f * sy);
        path.rCubicTo(-35.2f * s, -35.2f * sy, -83.82f * s, -56.97f * sy, -137.53f * s, -56.97f * sy);
        path.close();

        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(original, 0, 0, paint);
        paint.setXfermode(null);
        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return cropped;
    }

    public static Bitmap cropToFlower(Bitmap original, int strokeWidth, Context context) {
        int width = original.getWidth();
        int height = original.getHeight();
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();

        float s = width / 389f;
        float sy = height / 389f;

        // The returned x offset is used for two diagonal lines, the second one mirrored on the y
        // axis.
        float diagonalDx = PathHelper.moveToScaled(sy, 124.37f, path, 359.95f * s, s, -95.32f);
        path.rLineTo(diagonalDx, -95.32f * sy);
        path.rCubicTo(-10.23f * s, -10.23f * sy, -22.13f * s, -17.75f * sy, -34.83f * s, -22.58f * sy);
        path.rCubicTo(-35.39f * s, -13.45f * sy, -76.93f * s, -5.93f * sy, -105.43f * s, 22.58f * sy);
        path.rLineTo(diagonalDx, 95.32f * sy);
        path.rCubicTo(-29.82f * s, 29.82f * sy, -36.68f * s, 73.91f * sy, -20.58f * s, 110.29f * sy);
        path.rCubicTo(4.81f * s, 10.87f * sy, 11.67f * s, 21.06f * sy, 20.58f * s, 29.97f * sy);
        path.rLineTo(95.32f * s, 95.32f * sy);
        path.rCubicTo(30.54f * s, 30.54f * sy, 76.04f * s, 37.0f * sy, 112.91f * s, 19.38f * sy);
        path.rCubicTo(9.89f * s, -4.73f * sy, 19.16f * s, -11.19f * sy, 27.35f * s, -19.38f * sy);
        path.rLineTo(95.32f * s, -95.32f * sy);
        path.rCubicTo(26.9f * s, -26.9f * sy, 35.12f * s, -65.4f * sy, 24.65f * s, -99.39f * sy);
        path.rCubicTo(-4.6f * s, -14.95f * sy, -12.82f * s, -29.03f * sy, -24.65f * s, -40.87f * sy);
        path.close();

        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(original, 0, 0, paint);
        paint.setXfermode(null);
        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return cropped;
    }

    public static Bitmap cropToShield(Bitmap original, int strokeWidth, Context context) {
        int width = original.getWidth();
        int height = original.getHeight();
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();

        float s = width / 389f;
        float sy = height / 389f;

        path.moveTo(333.99f * s, 68.3f * sy);

        path.lineTo(234.05f * s, 10.6f * sy);
        path.cubicTo(221.81f * s, 3.53f * sy, 208.16f * s, 0f, 194.5f * s, 0f);

        path.cubicTo(180.84f * s, 0f, 167.19f * s, 3.53f * sy, 154.95f * s, 10.6f * sy);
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
        canvas.drawBitmap(original, 0f, 0f, paint);
        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return cropped;
    }

    public static Bitmap cropToCookie(Bitmap original, int strokeWidth, Context context) {
        int width = original.getWidth();
        int height = original.getHeight();
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();

        float s = width / 389f;
        float sy = height / 389f;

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
        // The helper takes the path twice and closes and clips in one call. The clip must already
        // be in place before the bitmap is drawn below.
        PathHelper.lineCloseAndClip(path, 366.56f * s, 224.54f * sy, canvas, path);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(original, 0, 0, paint);
        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return cropped;
    }

    public static Bitmap cropToStar(Bitmap original, int strokeWidth, Context context) {
        int width = original.getWidth();
        int height = original.getHeight();
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();

        float s = width / 389f;
        float sy = height / 389f;

        // The nested helper call performs the move and line first and returns the first x control
        // value, so argument evaluation order sets the path's start point.
        path.cubicTo(PathHelper.moveLineToScaled(sy, 150.05f, path, 369.18f * s, 369.18f * s, s, 363.83f),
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
        canvas.drawBitmap(original, 0, 0, paint);
        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return cropped;
    }

    /**
     * Deprecation warnings are suppressed on the preference reads in this method.
     */
    @SuppressWarnings("deprecation")
    public static List loadImageList(Context context, int appWidgetId) {

        // The multi-image JSON list takes priority over the single-image key. If the list key
        // exists, the single key is never read, even when the list parses to null.
        String imageListJson = PrefsAccess.getIndexedString(
                "imagesc_list_", appWidgetId,
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE),
                null);

        if (imageListJson != null) {
            Gson gson = new Gson();
            Type listType = new TypeToken<List>() {
            }.getType();
            // Gson returns null for JSON that is the literal null or empty. Callers always get a
            // non-null list, because an empty one is returned in that case.
            List loadedList = gson.fromJson(imageListJson, listType);
            if (loadedList != null) {
                return loadedList;
            }
            return new ArrayList<>();
        }

        String singleImageUri = PrefsAccess.getIndexedString(
                "imagec_", appWidgetId,
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE),
                null);

        // This supports widgets that store only one image URI, so a one-element list is returned.
        if (singleImageUri != null) {
            return WidgetPrefs.toSingleList(singleImageUri);
        }

        return new ArrayList<>();
    }

    public static void advanceImageIndex(Context context, int appWidgetId) {
        List images = loadImageList(context, appWidgetId);
        // With zero or one image there is nothing to rotate, so the stored index is left
        // untouched.
        if (images.size() <= 1) return;

        @SuppressWarnings("deprecation")
        int currentIndex = PrefsAccess.getIndexedIntPlus(
                "current_image_index_", appWidgetId,
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE),
                0,
                1) % images.size();

        @SuppressWarnings("deprecation")
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "WidgetPrefsc", Context.MODE_PRIVATE).edit();
        PaintFactory.putIndexedInt(
                "current_image_index_", appWidgetId, editor, currentIndex);
    }

    public static void scheduleImageUpdate(Context context, int appWidgetId) {
        List images = loadImageList(context, appWidgetId);
        // Alarms are only set when there is more than one image to cycle. A widget with a single
        // image never schedules rotation.
        if (images.size() <= 1) return;

        @SuppressWarnings("deprecation")
        long interval = PathHelper.getScaledIndexedInt("intervalc_",
                appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 30, 60) * 1000L;
        Intent intent = PrefsAccess.createIntentWithAction(context, PhotoCustom9.class, ACTION_IMAGE_UPDATE,
                AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The request code is the widget id, so each widget gets its own PendingIntent and alarm.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one instead of making a
        // duplicate.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // ELAPSED_REALTIME_WAKEUP measures time since boot and can wake the device when the
            // alarm fires.
            PathHelper.scheduleAlarm(
                    interval,
                    alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, pendingIntent);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public final void onUpdate(Context context,
                               AppWidgetManager appWidgetManager,
                               int[] appWidgetIds) {
        // The theme checker service is started before any widget is drawn, on every update pass.
        ServiceHelper.startServiceIfNotStarted(context, PhotoCustom9.class,
                ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
            // Each update pass re-arms the rotation alarm, so alarms are rebuilt after a widget is
            // added or the system refreshes it.
            scheduleImageUpdate(context, appWidgetId);

            boolean changeOnUnlock = WidgetPrefs.getIndexedBoolean(
                    "change_on_unlock_", appWidgetId,
                    context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE),
                    false);

            // One receiver is shared by all instances, kept in a static field. It is registered on
            // the application context only once, the first time any widget has change-on-unlock
            // enabled. It is not registered again while the field is non-null.
            if (changeOnUnlock && unlockReceiver == null) {
                // The 24 is handed straight to UnlockReceiver, whose meaning is set in that class.
                unlockReceiver = new UnlockReceiver(24);
                IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                // Registration uses the application context because the context passed to a
                // broadcast receiver callback cannot hold a registered receiver beyond the
                // callback.
                context.getApplicationContext().registerReceiver(unlockReceiver, filter);
            }
        }
    }

    private static final String ACTION_IMAGE_UPDATE = "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE";
    private static final String ACTION_SCREEN_UNLOCK = "com.renroza.nothing.widgetspro.ACTION_SCREEN_UNLOCK";

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();

        // An alarm fire moves one widget to its next image, redraws it, and schedules the next
        // alarm. Each alarm is one-shot and re-armed from here.
        if (ACTION_IMAGE_UPDATE.equals(action)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // 0 is the fallback when the extra is missing. Such intents are ignored, so no widget
            // id 0 is ever advanced.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {

                advanceImageIndex(context, appWidgetId);

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
                scheduleImageUpdate(context, appWidgetId);
            }
        } else if (ACTION_SCREEN_UNLOCK.equals(action)) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // An unlock event advances every widget of this class that has change-on-unlock
            // enabled, not only the one that registered the receiver.
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom9.class);

            for (int appWidgetId : ids) {
                boolean changeOnUnlock = WidgetPrefs.getIndexedBoolean(
                        "change_on_unlock_", appWidgetId,
                        context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE),
                        false);

                if (changeOnUnlock) {
                    advanceImageIndex(context, appWidgetId);
                    updateWidget(context, appWidgetManager, appWidgetId,
                            appWidgetManager.getAppWidgetOptions(appWidgetId));
                }
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Each deleted widget's alarm is cancelled. The remaining count only decides the log line.
        int[] remainingWidgets = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom9.class);

        for (int appWidgetId : appWidgetIds) {
            // This intent is built as in scheduleImageUpdate. PendingIntent matching ignores
            // extras but does compare request codes, so the widget id is used as the request code.
            Intent intent = PrefsAccess.createIntentWithAction(context, PhotoCustom9.class, ACTION_IMAGE_UPDATE,
                    AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // getSystemService can return null. Unlike scheduleImageUpdate, this call does not
            // check for null before cancelling.
            alarmManager.cancel(pendingIntent);
        }

        if (remainingWidgets.length == 0) {
            Log.d("PhotoCircle", "Cancelled all periodic updates - no widgets remaining");
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);

        // The static field is cleared only when unregistering succeeds. If unregisterReceiver
        // throws, the field keeps the old reference and onUpdate will not register a new receiver.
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
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @SuppressWarnings("deprecation")
    public final void updateWidget(Context context,
                                   AppWidgetManager appWidgetManager,
                                   int appWidgetId,
                                   Bundle newOptions) {
        Intent intent = PrefsAccess.createIntent(context, PhotoActivityCircle9.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews remoteViews;

        // The boolean flag named after this class picks the layout. When it is false, the widget
        // shows a layout whose tap opens the store page for this package instead of the photo.
        if (!sharedPreferences.getBoolean("PhotoCustom9", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), marketIntent);

            PendingIntent marketPendingIntent = PendingIntent.getActivity(context, 0, marketIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, marketPendingIntent);
        } else if (sharedPreferences.getBoolean("material_you", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.photo_circle_you);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.photo_circle);
        }

        // Tapping the image opens the per-widget settings activity. Its request code is the widget
        // id, so each widget's PendingIntent carries its own id.
        remoteViews.setOnClickPendingIntent(R.id.widgetImage, pendingIntent);
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
        int minHeight = 150;
        int minWidth;

        if (newOptions != null) {
            minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 150);
            minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 150);
            // For a cell 250 wide and 110 tall with the default threshold 145 and cap 200, height
            // is under the threshold, so size = min(250, 200) = 200. For 250 by 180 it is min(250,
            // 180) = 180.
            float appWidgetSize = (minHeight < minHeightThreshold) ?
                    Math.min(minWidth, maxWidthForScaling) :
                    Math.min(minWidth, minHeight);
            remoteViews.setViewLayoutHeight(R.id.photo_circle, appWidgetSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.photo_circle, appWidgetSize, TypedValue.COMPLEX_UNIT_DIP);
            // The image view is resized only in the two photo layouts. The store-link layout has
            // no such view to size.
            if (remoteViews.getLayoutId() == R.layout.photo_circle ||
                    remoteViews.getLayoutId() == R.layout.photo_circle_you) {
                remoteViews.setViewLayoutHeight(R.id.widgetImage, appWidgetSize, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutWidth(R.id.widgetImage, appWidgetSize, TypedValue.COMPLEX_UNIT_DIP);
            }
        } else {
            minWidth = 150;
        }

        List images = loadImageList(context, appWidgetId);
        String uriString = null;
        if (!images.isEmpty()) {
            int currentIndex = WidgetPrefs.getIndexedInt(
                    "current_image_index_", appWidgetId,
                    context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0);
            // The stored index can point past the end when the list shrank after it was saved. It
            // is reset to 0 and written back so the next advance starts from the first image
            // instead of an out-of-range slot.
            if (currentIndex >= images.size()) {
                currentIndex = 0;
                SharedPreferences.Editor editor = context.getSharedPreferences(
                        "WidgetPrefsc", Context.MODE_PRIVATE).edit();
                PaintFactory.putIndexedInt(
                        "current_image_index_", appWidgetId, editor, 0);
            }
            // The list comes from Gson with a raw List type, so each element is cast to String
            // here. A non-string entry in the stored JSON would fail at this cast.
            uriString = (String) images.get(currentIndex);
        }

        @SuppressWarnings("deprecation")
        int cornerRadius = WidgetPrefs.getIndexedInt(
                "borderc_", appWidgetId,
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 12);

        @SuppressWarnings("deprecation")
        int shapePosition = context.getSharedPreferences("WidgetBackgroundPrefs",
                Context.MODE_PRIVATE).getInt(
                WidgetPrefs.buildKey(PhotoCustom9.class, new StringBuilder(),
                        "_background_", appWidgetId), 7);

        @SuppressWarnings("deprecation")
        String nameText = PrefsAccess.getIndexedString(
                "name_text_", appWidgetId,
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), "");

        @SuppressWarnings("deprecation")
        float nameY = 0.0f;
        // The name position may be stored as a float or as an int under the same key. Reading an
        // int-typed value with getFloat throws ClassCastException, which sends the code to the int
        // mapping below.
        try {
            nameY = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                    .getFloat("name_position_" + appWidgetId, 0.0f);
        } catch (ClassCastException e) {
            // Older versions stored the name position as an int (1 = top, 3 = bottom)
            @SuppressWarnings("deprecation")
            int oldPosition = WidgetPrefs.getIndexedInt("name_position_", appWidgetId,
                    context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0);
            // Int values map to vertical offsets: 1 gives -0.42 and 3 gives 0.42. Any other value,
            // including 2 and the default 0, gives 0.0.
            switch (oldPosition) {
                case 1:
                    nameY = -0.42f;
                    break;
                case 3:
                    nameY = 0.42f;
                    break;
                default:
                case 2:
                    nameY = 0.0f;
                    break;
            }
        }

        @SuppressWarnings("deprecation")
        float nameSize = WidgetPrefs.getIndexedFloat(
                "text_size_", appWidgetId,
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0.25f);

        // Same size rule as the view-layout step above: when minHeight is under the threshold the
        // widget is treated as a wide, short cell and sized from width, capped at
        // maxWidthForScaling. Otherwise the smaller side is used, so the square shape fits both
        // ways. With no options it uses 150 for both sides; with the default threshold of 145 that
        // gives min(150, 150) = 150.
        final int finalWidgetSize = (minHeight < minHeightThreshold) ?
                Math.min(minWidth, maxWidthForScaling) :
                Math.min(minWidth, minHeight);

        // Cropping and drawing run on a new thread so updateWidget returns without waiting on
        // image work.
        new Thread(new ImageRenderTask(this,
                context,
                appWidgetId,
                uriString,
                shapePosition,
                cornerRadius,
                remoteViews,
                nameText,
                finalWidgetSize,
                nameSize,
                nameY,
                appWidgetManager,
                28)).start();
    }
}
