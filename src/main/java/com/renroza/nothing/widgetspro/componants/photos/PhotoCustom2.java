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
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle2;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.componants.personalization.ImageRenderTask;
import com.renroza.nothing.widgetspro.componants.personalization.PathHelper;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.google.gson.Gson;

import graphics.PaintFactory;
import prefs.PrefsAccess;
import widgetids.WidgetUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * App widget provider that shows a user-chosen photo cut to a shape. It rotates through a
 * per-widget image list on an alarm or on screen unlock, and hides the photo behind a store link
 * until the "PhotoCustom2" flag is set.
 */
public class PhotoCustom2 extends AppWidgetProvider {
    /**
     * Held statically so one registration serves every widget instance in the process. It is
     * registered on the application context so it outlives the short-lived provider instance.
     */
    public static UnlockReceiver unlockReceiver;
    /**
     * Returns a new ARGB_8888 bitmap the same size as the input, with pixels outside the petal
     * outline left transparent. The input bitmap is only read. A borderThickness of zero or less
     * draws no outline.
     */
    public static Bitmap petalShape(Bitmap bitmap, int borderThickness, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = PaintFactory.createPaint(true, true, true);

        Path clipPath = new Path();
        // Path coordinates are authored in a 389 x 389 design space and scaled per axis. For
        // example, a 778 px wide bitmap gives scaleX = 2, so 193.4 lands at 386.8 px. A non-square
        // bitmap stretches the shape rather than letting it be cropped.
        float scaleX = width / 389f;
        float scaleY = height / 389f;
        clipPath.rCubicTo(PathHelper.moveToScaledY(scaleY, 0f, clipPath, 193.4f * scaleX, scaleX, -56.53f),
                0.31f * scaleY, -107.34f * scaleX, 24.74f * scaleY, -142.68f * scaleX, 63.51f * scaleY);
        clipPath.rCubicTo(-31.28f * scaleX, 34.32f * scaleY, -50.44f * scaleX, 79.87f * scaleY, -50.72f * scaleX, 129.89f * scaleY);
        clipPath.rCubicTo(-0.22f * scaleX, 38.83f * scaleY, 11.34f * scaleX, 75.28f * scaleY, 31.26f * scaleX, 105.95f * scaleY);
        clipPath.rCubicTo(16.6f * scaleX, 25.56f * scaleY, 39.01f * scaleX, 47.1f * scaleY, 65.26f * scaleX, 62.65f * scaleY);
        clipPath.rCubicTo(29.18f * scaleX, 17.29f * scaleY, 63.11f * scaleX, 27.19f * scaleY, 99.08f * scaleX, 26.99f * scaleY);
        clipPath.rCubicTo(43.92f * scaleX, -0.24f * scaleY, 84.39f * scaleX, -15.04f * scaleY, 116.83f * scaleX, -39.81f * scaleY);
        clipPath.rCubicTo(46.27f * scaleX, -35.33f * scaleY, 76.22f * scaleX, -90.95f * scaleY, 76.57f * scaleX, -153.58f * scaleY);
        clipPath.rCubicTo(0.17f * scaleX, -31.05f * scaleY, -7.18f * scaleX, -60.58f * scaleY, -20.32f * scaleX, -86.84f * scaleY);
        clipPath.rCubicTo(-19.17f * scaleX, -38.32f * scaleY, -50.64f * scaleX, -69.7f * scaleY, -89.04f * scaleX, -88.74f * scaleY);
        clipPath.rCubicTo(-26.11f * scaleX, -13.95f * scaleY, -55.42f * scaleX, -21.19f * scaleY, -86.24f * scaleX, -21.02f * scaleY);
        clipPath.close();

        // The clip stays active for every later draw on this canvas, including the border stroke.
        canvas.clipPath(clipPath);
        paint.setStyle(Paint.Style.FILL);
        // The filled path puts opaque alpha inside the outline. SRC_IN then keeps bitmap pixels
        // only where that alpha exists, so the edge follows the anti-aliased fill rather than the
        // hard clip alone.
        canvas.drawPath(clipPath, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // Leaves the paint in normal blending once the masked draw is done.
        paint.setXfermode(null);

        // The border is drawn after the photo so it sits on top. A stroke is centred on the path
        // and the clip is still active, so only the inner half of the stroke width shows.
        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(clipPath, borderPaint);
        }

        return output;
    }
    /**
     * Same contract as petalShape: a same-size transparent bitmap with the photo inside a squircle
     * outline, plus an optional border.
     */
    public static Bitmap squircleShape(Bitmap bitmap, int borderThickness, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = PaintFactory.createPaint(true, true, true);

        Path clipPath = new Path();
        float scaleX = width / 389f;
        float scaleY = height / 389f;
        // Uses the returned Y as the start point's height so the last curve closes exactly on the
        // point where the path began.
        float startY = PathHelper.moveToReturningY(scaleY, 164.77f, clipPath, 378.69f * scaleX, 378.69f * scaleX);
        clipPath.cubicTo(370.53f * scaleX, 154.43f * scaleY, 366.99f * scaleX, 141.18f * scaleY, 368.88f * scaleX, 128.15f * scaleY);
        clipPath.lineTo(368.88f * scaleX, 128.15f * scaleY);
        clipPath.cubicTo(372.07f * scaleX, 106.18f * scaleY, 359.77f * scaleX, 84.89f * scaleY, 339.15f * scaleX, 76.66f * scaleY);
        clipPath.lineTo(339.15f * scaleX, 76.66f * scaleY);
        clipPath.cubicTo(334.55f * scaleX, 74.83f * scaleY, 330.32f * scaleX, 72.31f * scaleY, 326.56f * scaleX, 69.24f * scaleY);
        clipPath.cubicTo(320.31f * scaleX, 64.14f * scaleY, 315.39f * scaleX, 57.49f * scaleY, 312.34f * scaleX, 49.85f * scaleY);
        clipPath.lineTo(312.34f * scaleX, 49.85f * scaleY);
        clipPath.cubicTo(304.11f * scaleX, 29.23f * scaleY, 282.82f * scaleX, 16.93f * scaleY, 260.85f * scaleX, 20.12f * scaleY);
        clipPath.cubicTo(247.81f * scaleX, 22.01f * scaleY, 234.57f * scaleX, 18.46f * scaleY, 224.23f * scaleX, 10.31f * scaleY);
        clipPath.lineTo(224.23f * scaleX, 10.31f * scaleY);
        clipPath.cubicTo(206.79f * scaleX, -3.44f * scaleY, 182.21f * scaleX, -3.44f * scaleY, 164.77f * scaleX, 10.31f * scaleY);
        clipPath.lineTo(164.77f * scaleX, 10.31f * scaleY);
        clipPath.cubicTo(154.43f * scaleX, 18.47f * scaleY, 141.19f * scaleX, 22.01f * scaleY, 128.15f * scaleX, 20.12f * scaleY);
        clipPath.lineTo(128.15f * scaleX, 20.12f * scaleY);
        clipPath.cubicTo(106.18f * scaleX, 16.93f * scaleY, 84.89f * scaleX, 29.23f * scaleY, 76.66f * scaleX, 49.85f * scaleY);
        clipPath.lineTo(76.66f * scaleX, 49.85f * scaleY);
        clipPath.cubicTo(74.07f * scaleX, 56.35f * scaleY, 70.12f * scaleX, 62.12f * scaleY, 65.16f * scaleX, 66.85f * scaleY);
        clipPath.cubicTo(60.77f * scaleX, 71.02f * scaleY, 55.59f * scaleX, 74.37f * scaleY, 49.85f * scaleX, 76.66f * scaleY);
        clipPath.lineTo(49.85f * scaleX, 76.66f * scaleY);
        clipPath.cubicTo(29.23f * scaleX, 84.89f * scaleY, 16.93f * scaleX, 106.18f * scaleY, 20.12f * scaleX, 128.15f * scaleY);
        clipPath.cubicTo(22.01f * scaleX, 141.19f * scaleY, 18.46f * scaleX, 154.43f * scaleY, 10.31f * scaleX, startY);
        clipPath.lineTo(10.31f * scaleX, startY);
        clipPath.cubicTo(-3.44f * scaleX, 182.21f * scaleY, -3.44f * scaleX, 206.79f * scaleY, 10.31f * scaleX, 224.23f * scaleY);
        clipPath.lineTo(10.31f * scaleX, 224.23f * scaleY);
        clipPath.cubicTo(18.47f * scaleX, 234.57f * scaleY, 22.01f * scaleX, 247.82f * scaleY, 20.12f * scaleX, 260.85f * scaleY);
        clipPath.lineTo(20.12f * scaleX, 260.85f * scaleY);
        clipPath.cubicTo(16.93f * scaleX, 282.82f * scaleY, 29.23f * scaleX, 304.11f * scaleY, 49.85f * scaleX, 312.34f * scaleY);
        clipPath.lineTo(49.85f * scaleX, 312.34f * scaleY);
        clipPath.cubicTo(55.4f * scaleX, 314.55f * scaleY, 60.42f * scaleX, 317.75f * scaleY, 64.71f * scaleX, 321.73f * scaleY);
        clipPath.cubicTo(69.89f * scaleX, 326.53f * scaleY, 73.99f * scaleX, 332.46f * scaleY, 76.66f * scaleX, 339.15f * scaleY);
        clipPath.lineTo(76.66f * scaleX, 339.15f * scaleY);
        clipPath.cubicTo(84.89f * scaleX, 359.77f * scaleY, 106.18f * scaleX, 372.07f * scaleY, 128.15f * scaleX, 368.88f * scaleY);
        clipPath.cubicTo(141.19f * scaleX, 366.99f * scaleY, 154.43f * scaleX, 370.54f * scaleY, 164.77f * scaleX, 378.69f * scaleY);
        clipPath.lineTo(164.77f * scaleX, 378.69f * scaleY);
        clipPath.cubicTo(182.21f * scaleX, 392.44f * scaleY, 206.79f * scaleX, 392.44f * scaleY, 224.23f * scaleX, 378.69f * scaleY);
        clipPath.lineTo(224.23f * scaleX, 378.69f * scaleY);
        clipPath.cubicTo(234.57f * scaleX, 370.53f * scaleY, 247.81f * scaleX, 366.99f * scaleY, 260.85f * scaleX, 368.88f * scaleY);
        clipPath.lineTo(260.85f * scaleX, 368.88f * scaleY);
        clipPath.cubicTo(282.82f * scaleX, 372.07f * scaleY, 304.11f * scaleX, 359.77f * scaleY, 312.34f * scaleX, 339.15f * scaleY);
        clipPath.lineTo(312.34f * scaleX, 339.15f * scaleY);
        clipPath.cubicTo(314.73f * scaleX, 333.15f * scaleY, 318.29f * scaleX, 327.76f * scaleY, 322.73f * scaleX, 323.25f * scaleY);
        clipPath.cubicTo(327.34f * scaleX, 318.57f * scaleY, 332.92f * scaleX, 314.83f * scaleY, 339.15f * scaleX, 312.34f * scaleY);
        clipPath.lineTo(339.15f * scaleX, 312.34f * scaleY);
        clipPath.cubicTo(359.77f * scaleX, 304.11f * scaleY, 372.07f * scaleX, 282.82f * scaleY, 368.88f * scaleX, 260.85f * scaleY);
        clipPath.cubicTo(366.99f * scaleX, 247.81f * scaleY, 370.54f * scaleX, 234.57f * scaleY, 378.69f * scaleX, 224.23f * scaleY);
        clipPath.lineTo(378.69f * scaleX, 224.23f * scaleY);
        clipPath.cubicTo(392.44f * scaleX, 206.79f * scaleY, 392.44f * scaleX, 182.21f * scaleY, 378.69f * scaleX, startY);
        clipPath.close();

        // Only the clip masks the photo here; there is no filled mask with SRC_IN, so the edge
        // smoothness depends on how the canvas clips.
        canvas.clipPath(clipPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(clipPath, borderPaint);
        }

        return output;
    }
    /**
     * Same contract as petalShape, with a scalloped outline.
     */
    public static Bitmap scallopShape(Bitmap bitmap, int borderThickness, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = PaintFactory.createPaint(true, true, true);

        Path clipPath = new Path();
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // Starting from the top right scallop
        clipPath.moveTo(384.52f * scaleX, 98.71f * scaleY);
        clipPath.cubicTo(381.69f * scaleX, 88.06f * scaleY, 377.51f * scaleX, 77.7f * scaleY, 372f * scaleX, 67.89f * scaleY);
        clipPath.cubicTo(366.18f * scaleX, 57.53f * scaleY, 358.85f * scaleX, 47.78f * scaleY, 350.04f * scaleX, 38.96f * scaleY);
        clipPath.lineTo(350.04f * scaleX, 38.96f * scaleY);
        clipPath.cubicTo(331.34f * scaleX, 20.26f * scaleY, 308.45f * scaleX, 8.29f * scaleY, 284.39f * scaleX, 3.05f * scaleY);
        clipPath.cubicTo(254.29f * scaleX, -3.5f * scaleY, 222.37f * scaleX, 0.5f * scaleY, 194.51f * scaleX, 15.03f * scaleY);
        clipPath.cubicTo(166.64f * scaleX, 0.5f * scaleY, 134.71f * scaleX, -3.5f * scaleY, 104.62f * scaleX, 3.05f * scaleY);
        clipPath.cubicTo(80.56f * scaleX, 8.29f * scaleY, 57.67f * scaleX, 20.26f * scaleY, 38.97f * scaleX, 38.96f * scaleY);
        clipPath.lineTo(38.97f * scaleX, 38.96f * scaleY);
        clipPath.cubicTo(21.8f * scaleX, 56.13f * scaleY, 10.3f * scaleX, 76.82f * scaleY, 4.48f * scaleX, 98.71f * scaleY);
        clipPath.cubicTo(-3.98f * scaleX, 130.5f * scaleY, -0.46f * scaleX, 164.81f * scaleY, 15.02f * scaleX, 194.51f * scaleY);
        clipPath.cubicTo(6.41f * scaleX, 211.04f * scaleY, 1.5f * scaleX, 228.99f * scaleY, 0.3f * scaleX, 247.15f * scaleY);
        clipPath.cubicTo(-1f * scaleX, 266.73f * scaleY, 2.02f * scaleX, 286.54f * scaleY, 9.35f * scaleX, 305.04f * scaleY);
        clipPath.cubicTo(15.84f * scaleX, 321.43f * scaleY, 25.71f * scaleX, 336.78f * scaleY, 38.97f * scaleX, 350.04f * scaleY);
        clipPath.lineTo(38.97f * scaleX, 350.04f * scaleY);
        clipPath.cubicTo(45.71f * scaleX, 356.78f * scaleY, 53f * scaleX, 362.65f * scaleY, 60.69f * scaleX, 367.64f * scaleY);
        clipPath.cubicTo(88.52f * scaleX, 385.71f * scaleY, 121.62f * scaleX, 392.32f * scaleY, 153.3f * scaleX, 387.46f * scaleY);
        clipPath.cubicTo(157.11f * scaleX, 386.88f * scaleY, 160.89f * scaleX, 386.13f * scaleY, 164.64f * scaleX, 385.21f * scaleY);
        clipPath.cubicTo(174.91f * scaleX, 382.7f * scaleY, 184.95f * scaleX, 378.95f * scaleY, 194.5f * scaleX, 373.96f * scaleY);
        clipPath.cubicTo(207.55f * scaleX, 380.76f * scaleY, 221.48f * scaleX, 385.28f * scaleY, 235.7f * scaleX, 387.46f * scaleY);
        clipPath.cubicTo(264.24f * scaleX, 391.83f * scaleY, 293.94f * scaleX, 386.91f * scaleY, 319.89f * scaleX, 372.68f * scaleY);
        clipPath.cubicTo(330.71f * scaleX, 366.75f * scaleY, 340.87f * scaleX, 359.2f * scaleY, 350.03f * scaleX, 350.04f * scaleY);
        clipPath.lineTo(350.03f * scaleX, 350.04f * scaleY);
        clipPath.cubicTo(363.29f * scaleX, 336.78f * scaleY, 373.16f * scaleX, 321.43f * scaleY, 379.65f * scaleX, 305.04f * scaleY);
        clipPath.cubicTo(390.51f * scaleX, 277.62f * scaleY, 391.9f * scaleX, 247.33f * scaleY, 383.82f * scaleX, 219.18f * scaleY);
        clipPath.cubicTo(381.39f * scaleX, 210.72f * scaleY, 378.11f * scaleX, 202.45f * scaleY, 373.97f * scaleX, 194.51f * scaleY);
        clipPath.cubicTo(389.45f * scaleX, 164.81f * scaleY, 392.97f * scaleX, 130.5f * scaleY, 384.52f * scaleX, 98.71f * scaleY);
        clipPath.close();

        canvas.clipPath(clipPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(clipPath, borderPaint);
        }

        return output;
    }
    /**
     * Same contract as petalShape, with a rounded-rectangle "pill" outline built from relative
     * segments.
     */
    public static Bitmap pillShape(Bitmap bitmap, int borderThickness, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = PaintFactory.createPaint(true, true, true);

        Path clipPath = new Path();
        float scaleX = width / 389f;
        // Corner radius in design units. 298.5 of straight edge plus two 45.25 corners gives 389,
        // so the outline spans the full design width and height.
        float cornerX = 45.25f * scaleX;
        float scaleY = height / 389f;

        // Top edge
        clipPath.rLineTo(PathHelper.moveToScaledY(scaleY, 0f, clipPath, cornerX, 298.5f, scaleX), 0f);

        // Top-right corner, right edge and bottom-right corner
        clipPath.rCubicTo(24.990887f * scaleX, 0f, cornerX, 20.259113f * scaleY, cornerX, 45.25f * scaleY);
        // Each helper both appends the straight edge and returns the control offset for the next
        // curve. The order of these calls fixes the order of the segments in the path.
        float controlY = PathHelper.rLineToScaledY(298.5f, scaleY, clipPath, 0f, scaleY, 24.990887f);
        clipPath.rCubicTo(0f, controlY, -20.259113f * scaleX, 45.25f * scaleY, -45.25f * scaleX, 45.25f * scaleY);

        // Bottom edge and left side
        float controlX = PathHelper.rLineToScaledX(-298.5f, scaleX, clipPath, 0f, -24.990887f, scaleX);
        clipPath.rCubicTo(controlX, 0f, -45.25f * scaleX, -20.259113f * scaleY, -45.25f * scaleX, -45.25f * scaleY);
        clipPath.rCubicTo(0f,
                PathHelper.rLineToScaledY(-298.5f, scaleY, clipPath, 0f, -24.990887f, scaleY),
                20.259113f * scaleX, -45.25f * scaleY, cornerX, -45.25f * scaleY);

        clipPath.close();

        // Same clip, fill, then SRC_IN sequence as petalShape, so the photo follows the
        // anti-aliased pill mask.
        canvas.clipPath(clipPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(clipPath, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);

        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(clipPath, borderPaint);
        }

        return output;
    }
    /**
     * Same contract as petalShape, with a cloud outline drawn mostly with relative moves.
     */
    public static Bitmap cloudShape(Bitmap bitmap, int borderThickness, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = PaintFactory.createPaint(true, true, true);

        Path clipPath = new Path();
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // The returned value is the first curve's X control offset, so this call has to run before
        // the rCubicTo that uses it.
        float firstControlX = PathHelper.moveToScaledY(scaleY, 293.32f, clipPath, 388.99f * scaleX, scaleX, -0.82f);
        clipPath.rCubicTo(firstControlX, 52.21f * scaleY, -43.47f * scaleX, 94.85f * scaleY, -95.68f * scaleX, 95.67f * scaleY);
        clipPath.rCubicTo(-15.6f * scaleX, 0.25f * scaleY, -30.38f * scaleX, -3.19f * scaleY, -43.52f * scaleX, -9.49f * scaleY);
        float lineDx = PathHelper.rLineToScaledY(scaleY, -1.12f, clipPath, -2.27f * scaleX, scaleX, -0.1f);
        clipPath.rLineTo(lineDx, -0.05f * scaleY);
        clipPath.rCubicTo(-16.01f * scaleX, -7.72f * scaleY, -33.96f * scaleX, -12.04f * scaleY, -52.92f * scaleX, -12.04f * scaleY);
        clipPath.rCubicTo(0f * scaleX, 0f * scaleY, -36.73f * scaleX, 4.28f * scaleY, -52.68f * scaleX, 11.92f * scaleY);
        float innerDx = PathHelper.rLineToScaledY(scaleY, 0.12f, clipPath, -0.24f * scaleX, scaleX, -2.36f);
        // The nested helper calls run innermost first. Each one appends its own segment before the
        // outer one does, so reordering them changes the outline.
        clipPath.rCubicTo(
                PathHelper.rLineToScaledY(scaleY, 0.14f, clipPath,
                        PathHelper.rLineToScaledY(scaleY, 1.17f, clipPath, innerDx, scaleX, -0.29f), scaleX, -13.07f),
                6.21f * scaleY, -27.74f * scaleX, 9.59f * scaleY, -43.24f * scaleX, 9.35f * scaleY);
        clipPath.rCubicTo(-52.22f * scaleX, -0.82f * scaleY, -94.87f * scaleX, -43.46f * scaleY, -95.68f * scaleX, -95.67f * scaleY);
        clipPath.rCubicTo(-0.25f * scaleX, -15.58f * scaleY, 3.17f * scaleX, -30.35f * scaleY, 9.45f * scaleX, -43.47f * scaleY);
        clipPath.rLineTo(PathHelper.rLineToScaledY(scaleY, -0.06f, clipPath, 0.03f * scaleX, scaleX, 0.02f), -0.05f * scaleY);
        float leftControlX = PathHelper.rLineToScaledY(scaleY, -0.1f, clipPath,
                PathHelper.rLineToScaledY(scaleY, -2.22f, clipPath, 1.11f * scaleX, scaleX, 0.04f), scaleX, 7.73f);
        clipPath.rCubicTo(leftControlX, -16.01f * scaleY, 12.04f * scaleX, -33.96f * scaleY, 12.04f * scaleX, -52.92f * scaleY);
        clipPath.rCubicTo(0f * scaleX, 0f * scaleY, -4.28f * scaleX, -36.73f * scaleY, -11.91f * scaleX, -52.68f * scaleY);
        clipPath.rLineTo(-0.13f * scaleX, -0.24f * scaleY);
        clipPath.rCubicTo(PathHelper.rLineToScaledY(scaleY, -1.94f, clipPath, -0.96f * scaleX, scaleX, -6.43f),
                -13.26f * scaleY, -9.94f * scaleX, -28.19f * scaleY, -9.69f * scaleX, -43.96f * scaleY);
        clipPath.rCubicTo(0.24f * scaleX, -15.26f * scaleY, 4.05f * scaleX, -29.69f * scaleY, 10.62f * scaleX, -42.51f * scaleY);
        clipPath.rCubicTo(5.24f * scaleX, -10.21f * scaleY, 12.22f * scaleX, -19.38f * scaleY, 20.56f * scaleX, -27.13f * scaleY);
        clipPath.rCubicTo(17.03f * scaleX, -15.81f * scaleY, 39.68f * scaleX, -25.64f * scaleY, 64.49f * scaleX, -26.03f * scaleY);
        clipPath.rCubicTo(15.35f * scaleX, -0.24f * scaleY, 29.9f * scaleX, 3.07f * scaleY, 42.88f * scaleX, 9.17f * scaleY);
        float topControlX = PathHelper.rLineToScaledY(scaleY, 0.06f, clipPath,
                PathHelper.rLineToScaledY(scaleY, 1.68f, clipPath, 3.4f * scaleX, scaleX, 0.11f), scaleX, 15.88f);
        clipPath.rCubicTo(topControlX, 7.57f * scaleY, 33.65f * scaleX, 11.8f * scaleY, 52.42f * scaleX, 11.8f * scaleY);
        clipPath.rCubicTo(0f * scaleX, 0f * scaleY, 36.61f * scaleX, -4.25f * scaleY, 52.51f * scaleX, -11.85f * scaleY);
        clipPath.rLineTo(0.03f * scaleX, 0f * scaleY);
        clipPath.rCubicTo(PathHelper.rLineToScaledY(scaleY, -1.63f, clipPath, 3.3f * scaleX, scaleX, 13.01f),
                -5.14f * scaleY, 27.58f * scaleX, -8.47f * scaleY, 42.98f * scaleX, -8.23f * scaleY);
        clipPath.rCubicTo(52.21f * scaleX, 0.81f * scaleY, 94.86f * scaleX, 43.46f * scaleY, 95.68f * scaleX, 95.67f * scaleY);
        clipPath.rCubicTo(0.24f * scaleX, 15.35f * scaleY, -3.07f * scaleX, 29.9f * scaleY, -9.17f * scaleX, 42.88f * scaleY);
        clipPath.rCubicTo(
                PathHelper.rLineToScaledY(scaleY, 0.11f, clipPath,
                        PathHelper.rLineToScaledY(scaleY, 3.37f, clipPath,
                                PathHelper.rLineToScaledY(scaleY, 0.03f, clipPath, 0f * scaleX, scaleX, -1.68f),
                                scaleX, -0.05f),
                        scaleX, -7.58f),
                15.88f * scaleY, -11.8f * scaleX, 33.65f * scaleY, -11.81f * scaleX, 52.42f * scaleY);
        clipPath.rCubicTo(0f * scaleX, 18.8f * scaleY, 4.25f * scaleX, 36.61f * scaleY, 11.86f * scaleX, 52.51f * scaleY);
        clipPath.rCubicTo(
                PathHelper.rLineToScaledY(scaleY, 0.17f, clipPath,
                        PathHelper.rLineToScaledY(scaleY, 3.3f, clipPath,
                                PathHelper.rLineToScaledY(scaleY, 0.02f, clipPath,
                                        PathHelper.rLineToScaledY(scaleY, 0.01f, clipPath, -0.01f * scaleX, scaleX, 0.01f),
                                        scaleX, 1.63f),
                                scaleX, 0.09f),
                        scaleX, 6.08f),
                12.96f * scaleY, 9.38f * scaleX, 27.49f * scaleY, 9.14f * scaleX, 42.81f * scaleY);

        clipPath.close();

        // Clip, fill, then SRC_IN, as in petalShape.
        canvas.clipPath(clipPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(clipPath, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);

        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(clipPath, borderPaint);
        }

        return output;
    }
    /**
     * Same contract as petalShape, with a drop outline that starts at the top centre.
     */
    public static Bitmap dropShape(Bitmap bitmap, int borderThickness, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = PaintFactory.createPaint(true, true, true);

        Path clipPath = new Path();
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // Start at the top center
        clipPath.moveTo(194.5f * scaleX, 0f * scaleY);

        // The helper appends its segment before this curve is added, and its return value becomes
        // the curve's first control X offset.
        clipPath.rCubicTo(
                PathHelper.rLineToScaledX(scaleX, -115.5f, clipPath, 0f * scaleY, scaleX, -28.39f), 0f * scaleY,
                -53.28f * scaleX, 14.98f * scaleY,
                -67.21f * scaleX, 37.46f * scaleY
        );

        clipPath.rCubicTo(
                -7.47f * scaleX, 12.07f * scaleY,
                -11.79f * scaleX, 26.3f * scaleY,
                -11.79f * scaleX, 41.54f * scaleY
        );

        clipPath.rCubicTo(
                0f * scaleX, PathHelper.rLineToScaledY(scaleY, 115.5f, clipPath, 0f * scaleX, scaleY, 47.32f),
                16.9f * scaleX, 90.69f * scaleY,
                44.99f * scaleX, 124.41f * scaleY
        );

        clipPath.rCubicTo(
                35.68f * scaleX, 42.83f * scaleY,
                89.41f * scaleX, 70.09f * scaleY,
                149.51f * scaleX, 70.09f * scaleY
        );

        clipPath.rLineTo(
                0f * scaleX, 0f * scaleY
        );

        clipPath.rCubicTo(
                45.4f * scaleX, 0f * scaleY,
                87.17f * scaleX, -15.56f * scaleY,
                120.27f * scaleX, -41.63f * scaleY
        );

        clipPath.rCubicTo(
                45.21f * scaleX, -35.62f * scaleY,
                74.23f * scaleX, -90.85f * scaleY,
                74.23f * scaleX, -152.87f * scaleY
        );

        clipPath.rLineTo(
                0f * scaleX, 0f * scaleY
        );

        clipPath.rCubicTo(
                0f * scaleX, -53.71f * scaleY,
                -21.77f * scaleX, -102.34f * scaleY,
                -56.97f * scaleX, -137.53f * scaleY
        );

        clipPath.rCubicTo(
                -35.2f * scaleX, -35.2f * scaleY,
                -83.82f * scaleX, -56.97f * scaleY,
                -137.53f * scaleX, -56.97f * scaleY
        );

        clipPath.close();

        // Apply the clip path to the canvas
        canvas.clipPath(clipPath);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
        paint.setXfermode(null);

        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(clipPath, borderPaint);
        }

        return output;
    }
    /**
     * Same contract as petalShape, with a four-lobed outline.
     */
    public static Bitmap flowerShape(Bitmap bitmap, int borderThickness, Context context) {
        // Get the bitmap dimensions
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Create a new bitmap for the shape
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Create a canvas to draw on the new bitmap
        Canvas canvas = new Canvas(output);

        // Define the paint for filling the shape
        final Paint paint = PaintFactory.createPaint(true, true, true);

        // Scaling factors (assuming the SVG viewBox is 389x389)
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // Define the path based on the provided SVG path data
        Path clipPath = new Path();
        // The returned value is reused as the X offset for two diagonal edges, so both move the
        // same scaled distance.
        float diagonalX = PathHelper.moveToScaledY(scaleY, 124.37f, clipPath, 359.95f * scaleX, scaleX, -95.32f);
        clipPath.rLineTo(diagonalX, -95.32f * scaleY);
        clipPath.rCubicTo(-10.23f * scaleX, -10.23f * scaleY, -22.13f * scaleX, -17.75f * scaleY, -34.83f * scaleX, -22.58f * scaleY);
        clipPath.rCubicTo(-35.39f * scaleX, -13.45f * scaleY, -76.93f * scaleX, -5.93f * scaleY, -105.43f * scaleX, 22.58f * scaleY);
        clipPath.rLineTo(diagonalX, 95.32f * scaleY);
        clipPath.rCubicTo(-29.82f * scaleX, 29.82f * scaleY, -36.68f * scaleX, 73.91f * scaleY, -20.58f * scaleX, 110.29f * scaleY);
        clipPath.rCubicTo(4.81f * scaleX, 10.87f * scaleY, 11.67f * scaleX, 21.06f * scaleY, 20.58f * scaleX, 29.97f * scaleY);
        clipPath.rLineTo(95.32f * scaleX, 95.32f * scaleY);
        clipPath.rCubicTo(30.54f * scaleX, 30.54f * scaleY, 76.04f * scaleX, 37.00f * scaleY, 112.91f * scaleX, 19.38f * scaleY);
        clipPath.rCubicTo(9.89f * scaleX, -4.73f * scaleY, 19.16f * scaleX, -11.19f * scaleY, 27.35f * scaleX, -19.38f * scaleY);
        clipPath.rLineTo(95.32f * scaleX, -95.32f * scaleY);
        clipPath.rCubicTo(26.90f * scaleX, -26.90f * scaleY, 35.12f * scaleX, -65.40f * scaleY, 24.65f * scaleX, -99.39f * scaleY);
        clipPath.rCubicTo(-4.60f * scaleX, -14.95f * scaleY, -12.82f * scaleX, -29.03f * scaleY, -24.65f * scaleX, -40.87f * scaleY);
        clipPath.close();

        // Clip the canvas with the path
        canvas.clipPath(clipPath);

        // Set the fill style and draw the bitmap to fill the clipped area
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);
        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(clipPath, borderPaint);
        }

        return output;
    }
    /**
     * Same contract as petalShape, with a rounded-hexagon shield outline in absolute coordinates.
     */
    public static Bitmap shieldShape(Bitmap bitmap, int borderThickness, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = PaintFactory.createPaint(true, true, true);

        Path clipPath = new Path();
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // Shield outline
        clipPath.moveTo(333.99f * scaleX, 68.30f * scaleY);
        clipPath.lineTo(234.05f * scaleX, 10.60f * scaleY);
        clipPath.cubicTo(221.81f * scaleX, 3.53f * scaleY, 208.16f * scaleX, 0 * scaleY, 194.50f * scaleX, 0 * scaleY);
        clipPath.cubicTo(180.84f * scaleX, 0 * scaleY, 167.19f * scaleX, 3.53f * scaleY, 154.95f * scaleX, 10.60f * scaleY);
        clipPath.lineTo(55.01f * scaleX, 68.30f * scaleY);
        clipPath.cubicTo(39.68f * scaleX, 77.15f * scaleY, 28.03f * scaleX, 90.71f * scaleY, 21.47f * scaleX, 106.55f * scaleY);
        clipPath.cubicTo(17.56f * scaleX, 115.99f * scaleY, 15.46f * scaleX, 126.25f * scaleY, 15.46f * scaleX, 136.80f * scaleY);
        clipPath.lineTo(15.46f * scaleX, 252.20f * scaleY);
        clipPath.cubicTo(15.46f * scaleX, 264.78f * scaleY, 18.45f * scaleX, 276.94f * scaleY, 23.92f * scaleX, 287.80f * scaleY);
        clipPath.cubicTo(30.74f * scaleX, 301.34f * scaleY, 41.43f * scaleX, 312.86f * scaleY, 55.01f * scaleX, 320.70f * scaleY);
        clipPath.lineTo(154.95f * scaleX, 378.40f * scaleY);
        clipPath.cubicTo(169.23f * scaleX, 386.65f * scaleY, 185.45f * scaleX, 390.08f * scaleY, 201.35f * scaleX, 388.70f * scaleY);
        clipPath.cubicTo(212.69f * scaleX, 387.72f * scaleY, 223.86f * scaleX, 384.28f * scaleY, 234.05f * scaleX, 378.40f * scaleY);
        clipPath.lineTo(333.99f * scaleX, 320.70f * scaleY);
        clipPath.cubicTo(346.23f * scaleX, 313.63f * scaleY, 356.11f * scaleX, 303.57f * scaleY, 362.94f * scaleX, 291.75f * scaleY);
        clipPath.cubicTo(369.77f * scaleX, 279.92f * scaleY, 373.54f * scaleX, 266.33f * scaleY, 373.54f * scaleX, 252.20f * scaleY);
        clipPath.lineTo(373.54f * scaleX, 136.80f * scaleY);
        clipPath.cubicTo(373.54f * scaleX, 125.13f * scaleY, 370.97f * scaleX, 113.83f * scaleY, 366.23f * scaleX, 103.59f * scaleY);
        clipPath.cubicTo(359.49f * scaleX, 89.02f * scaleY, 348.36f * scaleX, 76.60f * scaleY, 333.99f * scaleX, 68.30f * scaleY);
        clipPath.close();

        canvas.clipPath(clipPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(clipPath, borderPaint);
        }

        return output;
    }
    /**
     * Same contract as petalShape, with a blob outline in absolute coordinates.
     */
    public static Bitmap blobShape(Bitmap bitmap, int borderThickness, Context context) {
        // Get the bitmap dimensions
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Create a new bitmap for the shape
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Create a canvas to draw on the new bitmap
        Canvas canvas = new Canvas(output);

        // Define the paint for filling the shape
        final Paint paint = PaintFactory.createPaint(true, true, true);

        // Scaling factors (assuming the SVG viewBox is 389x389)
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // Define the path based on the provided SVG path data
        Path clipPath = new Path();

        clipPath.moveTo(366.56f * scaleX, 224.54f * scaleY);

        clipPath.cubicTo(
                362.33f * scaleX, 214.97f * scaleY,
                360.22f * scaleX, 204.74f * scaleY,
                360.22f * scaleX, 194.50f * scaleY
        );
        clipPath.cubicTo(
                360.22f * scaleX, 184.26f * scaleY,
                362.33f * scaleX, 174.03f * scaleY,
                366.56f * scaleX, 164.46f * scaleY
        );

        clipPath.lineTo(366.56f * scaleX, 164.46f * scaleY);

        clipPath.cubicTo(
                372.81f * scaleX, 150.31f * scaleY,
                374.27f * scaleX, 135.55f * scaleY,
                371.85f * scaleX, 121.74f * scaleY
        );
        clipPath.cubicTo(
                366.39f * scaleX, 90.60f * scaleY,
                341.20f * scaleX, 64.26f * scaleY,
                306.54f * scaleX, 60.51f * scaleY
        );
        clipPath.lineTo(306.54f * scaleX, 60.51f * scaleY);
        clipPath.cubicTo(
                296.14f * scaleX, 59.39f * scaleY,
                286.22f * scaleX, 56.10f * scaleY,
                277.36f * scaleX, 50.98f * scaleY
        );
        clipPath.cubicTo(
                268.50f * scaleX, 45.86f * scaleY,
                260.69f * scaleX, 38.91f * scaleY,
                254.51f * scaleX, 30.47f * scaleY
        );
        clipPath.lineTo(254.51f * scaleX, 30.47f * scaleY);
        clipPath.cubicTo(
                247.69f * scaleX, 21.13f * scaleY,
                239.23f * scaleX, 13.94f * scaleY,
                229.88f * scaleX, 8.90f * scaleY
        );
        clipPath.cubicTo(
                198.57f * scaleX, -8.01f * scaleY,
                157.35f * scaleX, -0.82f * scaleY,
                134.47f * scaleX, 30.47f * scaleY
        );
        clipPath.lineTo(134.47f * scaleX, 30.47f * scaleY);
        clipPath.cubicTo(
                128.79f * scaleX, 38.24f * scaleY,
                121.73f * scaleX, 44.74f * scaleY,
                113.73f * scaleX, 49.71f * scaleY
        );
        clipPath.cubicTo(
                104.34f * scaleX, 55.55f * scaleY,
                93.67f * scaleX, 59.29f * scaleY,
                82.44f * scaleX, 60.50f * scaleY
        );
        clipPath.lineTo(82.44f * scaleX, 60.50f * scaleY);
        clipPath.cubicTo(
                73.63f * scaleX, 61.45f * scaleY,
                65.44f * scaleX, 63.86f * scaleY,
                58.02f * scaleX, 67.44f * scaleY
        );
        clipPath.cubicTo(
                23.32f * scaleX, 84.20f * scaleY,
                5.68f * scaleX, 126.53f * scaleY,
                22.44f * scaleX, 164.46f * scaleY
        );
        clipPath.lineTo(22.44f * scaleX, 164.46f * scaleY);

        clipPath.cubicTo(
                30.89f * scaleX, 183.59f * scaleY,
                30.89f * scaleX, 205.40f * scaleY,
                22.44f * scaleX, 224.54f * scaleY
        );
        clipPath.lineTo(22.44f * scaleX, 224.54f * scaleY);
        clipPath.cubicTo(
                8.03f * scaleX, 257.16f * scaleY,
                19.06f * scaleX, 293.03f * scaleY,
                44.50f * scaleX, 313.09f * scaleY
        );
        clipPath.cubicTo(
                54.97f * scaleX, 321.34f * scaleY,
                67.87f * scaleX, 326.92f * scaleY,
                82.45f * scaleX, 328.49f * scaleY
        );
        clipPath.lineTo(82.45f * scaleX, 328.49f * scaleY);
        clipPath.cubicTo(
                103.25f * scaleX, 330.74f * scaleY,
                122.13f * scaleX, 341.64f * scaleY,
                134.48f * scaleX, 358.53f * scaleY
        );
        clipPath.lineTo(134.48f * scaleX, 358.53f * scaleY);
        clipPath.cubicTo(
                154.78f * scaleX, 386.30f * scaleY,
                189.54f * scaleX, 395.09f * scaleY,
                218.99f * scaleX, 384.89f * scaleY
        );
        clipPath.cubicTo(
                232.62f * scaleX, 380.17f * scaleY,
                245.12f * scaleX, 371.38f * scaleY,
                254.51f * scaleX, 358.53f * scaleY
        );
        clipPath.lineTo(254.51f * scaleX, 358.53f * scaleY);
        clipPath.cubicTo(
                266.85f * scaleX, 341.64f * scaleY,
                285.74f * scaleX, 330.74f * scaleY,
                306.54f * scaleX, 328.49f * scaleY
        );
        clipPath.lineTo(306.54f * scaleX, 328.49f * scaleY);
        clipPath.cubicTo(
                320.51f * scaleX, 326.98f * scaleY,
                332.95f * scaleX, 321.80f * scaleY,
                343.17f * scaleX, 314.11f * scaleY
        );
        clipPath.cubicTo(
                369.55f * scaleX, 294.26f * scaleY,
                381.21f * scaleX, 257.72f * scaleY,
                366.56f * scaleX, 224.54f * scaleY
        );
        // Closes the path and clips the canvas to it
        PathHelper.closeAndClip(clipPath, 366.56f * scaleX, 224.54f * scaleY, canvas, clipPath);

        // The clip was already applied by closeAndClip, so drawing straight onto the canvas keeps
        // the photo inside the blob.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(clipPath, borderPaint);
        }

        return output;
    }
    /**
     * Same contract as petalShape, with a rounded starburst outline.
     */
    public static Bitmap burstShape(Bitmap bitmap, int borderThickness, Context context) {
        // Get the bitmap dimensions
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Create a new bitmap for the shape
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Create a canvas to draw on the new bitmap
        Canvas canvas = new Canvas(output);

        // Define the paint for filling the shape
        final Paint paint = PaintFactory.createPaint(true, true, true);

        // Scaling factors (assuming the SVG viewBox is 389x389)
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // Define the path based on the provided SVG path data
        Path clipPath = new Path();
        float startX = 369.18f * scaleX;
        // The helper opens the path, and its return value is the first curve's control X.
        clipPath.cubicTo(PathHelper.startPathScaled(scaleY, 150.05f, clipPath, startX, startX, scaleX, 363.83f),
                145.25f * scaleY, 359.46f * scaleX, 139.58f * scaleY, 356.20f * scaleX, 133.37f * scaleY);
        clipPath.cubicTo(351.26f * scaleX, 123.96f * scaleY, 348.86f * scaleX, 113.28f * scaleY, 349.44f * scaleX, 102.41f * scaleY);
        clipPath.lineTo(349.44f * scaleX, 102.41f * scaleY);
        clipPath.cubicTo(350.70f * scaleX, 78.88f * scaleY, 338.24f * scaleX, 58.08f * scaleY, 319.36f * scaleX, 47.29f * scaleY);
        clipPath.cubicTo(309.77f * scaleX, 41.81f * scaleY, 298.53f * scaleX, 38.92f * scaleY, 286.59f * scaleX, 39.56f * scaleY);
        clipPath.lineTo(286.59f * scaleX, 39.56f * scaleY);
        clipPath.cubicTo(277.77f * scaleX, 40.03f * scaleY, 269.09f * scaleX, 38.55f * scaleY, 261.10f * scaleX, 35.33f * scaleY);
        clipPath.cubicTo(252.73f * scaleX, 31.96f * scaleY, 245.13f * scaleX, 26.70f * scaleY, 238.95f * scaleX, 19.82f * scaleY);
        clipPath.lineTo(238.95f * scaleX, 19.82f * scaleY);
        clipPath.cubicTo(235.43f * scaleX, 15.90f * scaleY, 231.53f * scaleX, 12.57f * scaleY, 227.35f * scaleX, 9.81f * scaleY);
        clipPath.cubicTo(207.84f * scaleX, -3.06f * scaleY, 182.37f * scaleX, -3.27f * scaleY, 162.66f * scaleX, 9.17f * scaleY);
        clipPath.cubicTo(158.11f * scaleX, 12.04f * scaleY, 153.86f * scaleX, 15.59f * scaleY, 150.07f * scaleX, 19.82f * scaleY);
        clipPath.lineTo(150.07f * scaleX, 19.82f * scaleY);
        clipPath.cubicTo(145.55f * scaleX, 24.86f * scaleY, 140.26f * scaleX, 29.03f * scaleY, 134.46f * scaleX, 32.22f * scaleY);
        clipPath.cubicTo(124.79f * scaleX, 37.55f * scaleY, 113.71f * scaleX, 40.16f * scaleY, 102.42f * scaleX, 39.56f * scaleY);
        clipPath.lineTo(102.42f * scaleX, 39.56f * scaleY);
        clipPath.cubicTo(92.60f * scaleX, 39.03f * scaleY, 83.26f * scaleX, 40.90f * scaleY, 74.92f * scaleX, 44.62f * scaleY);
        clipPath.cubicTo(67.43f * scaleX, 47.96f * scaleY, 60.75f * scaleX, 52.81f * scaleY, 55.26f * scaleX, 58.77f * scaleY);
        clipPath.cubicTo(44.79f * scaleX, 70.15f * scaleY, 38.67f * scaleX, 85.58f * scaleY, 39.58f * scaleX, 102.42f * scaleY);
        clipPath.cubicTo(39.94f * scaleX, 109.21f * scaleY, 39.15f * scaleX, 115.92f * scaleY, 37.29f * scaleX, 122.30f * scaleY);
        clipPath.cubicTo(34.21f * scaleX, 132.88f * scaleY, 28.23f * scaleX, 142.53f * scaleY, 19.84f * scaleX, 150.07f * scaleY);
        clipPath.lineTo(19.84f * scaleX, 150.07f * scaleY);
        clipPath.cubicTo(14.13f * scaleX, 155.20f * scaleY, 9.66f * scaleX, 161.15f * scaleY, 6.42f * scaleX, 167.56f * scaleY);
        clipPath.cubicTo(-2.13f * scaleX, 184.48f * scaleY, -2.11f * scaleX, 204.65f * scaleY, 6.47f * scaleX, 221.55f * scaleY);
        clipPath.cubicTo(9.71f * scaleX, 227.93f * scaleY, 14.17f * scaleX, 233.85f * scaleY, 19.85f * scaleX, 238.95f * scaleY);
        clipPath.lineTo(19.85f * scaleX, 238.95f * scaleY);
        clipPath.cubicTo(26.26f * scaleX, 244.71f * scaleY, 31.27f * scaleX, 251.71f * scaleY, 34.65f * scaleX, 259.41f * scaleY);
        clipPath.cubicTo(38.35f * scaleX, 267.86f * scaleY, 40.10f * scaleX, 277.16f * scaleY, 39.59f * scaleX, 286.60f * scaleY);
        clipPath.lineTo(39.59f * scaleX, 286.60f * scaleY);
        clipPath.cubicTo(38.33f * scaleX, 310.15f * scaleY, 50.82f * scaleX, 330.98f * scaleY, 69.74f * scaleX, 341.76f * scaleY);
        clipPath.cubicTo(79.31f * scaleX, 347.21f * scaleY, 90.53f * scaleX, 350.09f * scaleY, 102.45f * scaleX, 349.45f * scaleY);
        clipPath.lineTo(102.45f * scaleX, 349.45f * scaleY);
        clipPath.cubicTo(111.48f * scaleX, 348.96f * scaleY, 120.37f * scaleX, 350.54f * scaleY, 128.51f * scaleX, 353.91f * scaleY);
        clipPath.cubicTo(136.66f * scaleX, 357.28f * scaleY, 144.06f * scaleX, 362.46f * scaleY, 150.09f * scaleX, 369.18f * scaleY);
        clipPath.lineTo(150.09f * scaleX, 369.18f * scaleY);
        clipPath.cubicTo(167.61f * scaleX, 388.69f * scaleY, 194.76f * scaleX, 393.79f * scaleY, 217.32f * scaleX, 384.50f * scaleY);
        clipPath.cubicTo(225.33f * scaleX, 381.20f * scaleY, 232.76f * scaleX, 376.09f * scaleY, 238.98f * scaleX, 369.17f * scaleY);
        clipPath.lineTo(238.98f * scaleX, 369.17f * scaleY);
        clipPath.cubicTo(244.76f * scaleX, 362.74f * scaleY, 251.78f * scaleX, 357.72f * scaleY, 259.51f * scaleX, 354.34f * scaleY);
        clipPath.cubicTo(267.94f * scaleX, 350.66f * scaleY, 277.21f * scaleX, 348.92f * scaleY, 286.63f * scaleX, 349.43f * scaleY);
        clipPath.lineTo(286.63f * scaleX, 349.43f * scaleY);
        clipPath.cubicTo(303.21f * scaleX, 350.32f * scaleY, 318.44f * scaleX, 344.39f * scaleY, 329.76f * scaleX, 334.21f * scaleY);
        clipPath.cubicTo(342.66f * scaleX, 322.60f * scaleY, 350.49f * scaleX, 305.47f * scaleY, 349.48f * scaleX, 286.57f * scaleY);
        clipPath.lineTo(349.48f * scaleX, 286.57f * scaleY);
        clipPath.cubicTo(348.99f * scaleX, 277.54f * scaleY, 350.57f * scaleX, 268.65f * scaleY, 353.94f * scaleX, 260.51f * scaleY);
        clipPath.cubicTo(357.31f * scaleX, 252.36f * scaleY, 362.49f * scaleX, 244.96f * scaleY, 369.21f * scaleX, 238.93f * scaleY);
        clipPath.lineTo(369.21f * scaleX, 238.93f * scaleY);
        clipPath.cubicTo(387.53f * scaleX, 222.48f * scaleY, 393.15f * scaleX, 197.53f * scaleY, 386.07f * scaleX, 175.86f * scaleY);
        clipPath.cubicTo(382.94f * scaleX, 166.27f * scaleY, 377.31f * scaleX, 157.32f * scaleY, 369.21f * scaleX, 150.04f * scaleY);
        clipPath.close();

        // Clip the canvas with the path
        canvas.clipPath(clipPath);

        // Set the fill style
        paint.setStyle(Paint.Style.FILL);

        // Draw the bitmap to fill the clipped area
        canvas.drawBitmap(bitmap, 0, 0, paint);

        if (borderThickness > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderThickness, context, R.color.bg_color, true);
            canvas.drawPath(clipPath, borderPaint);
        }

        return output;
    }

    /**
     * Returns the widget's image strings. The JSON list stored under "imagesc_list_" takes
     * priority, then the single-string form under "imagec_". The result is never null: an empty
     * list means nothing is stored.
     */
    public static List getImageList(Context context, int appWidgetId) {
        // Try the JSON list format first
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        String questJson = PrefsAccess.getString("imagesc_list_", appWidgetId, prefs, null);
        if (questJson != null) {
            Gson gson = new Gson();
            Type type = new com.google.gson.reflect.TypeToken<List<String>>(){}.getType();
            List list = gson.fromJson(questJson, type);
            // Gson returns null for a JSON "null" value, so that case is mapped to an empty list
            // to keep callers free of null checks.
            return list != null ? list : new ArrayList<>();
        }

        // Fall back to the older single-string format
        String imageString = PrefsAccess.getString("imagec_", appWidgetId, prefs, null);
        if (imageString != null) {
            return WidgetPrefs.parseImageList(imageString);
        }

        return new ArrayList<>();
    }

    /**
     * Moves the stored index one step forward, wrapping at the end of the list.
     */
    public static void advanceImageIndex(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        List<String> imageList = getImageList(context, appWidgetId);
        // Also guards the modulo below from a zero divisor.
        if (imageList.size() <= 1) return; // No need to advance with one image or none

        // The stored index plus one, wrapped by the list size. With 3 images and a stored index of
        // 2, the result is 3 % 3 = 0.
        int nextIndex = PrefsAccess.getIntPlus("current_image_index_", appWidgetId, prefs, 0, 1) % imageList.size();
        PaintFactory.putInt("current_image_index_", appWidgetId, prefs.edit(), nextIndex);
    }
    /**
     * Arms a one-shot alarm for this widget. The chain continues only because onReceive calls this
     * again after each update.
     */
    public static void scheduleImageUpdate(Context context, int appWidgetId) {
        List<String> imageList = getImageList(context, appWidgetId);
        // With zero or one image nothing would change, so no alarm is set and the chain stops.
        if (imageList.size() <= 1) return; // No need to schedule updates for a single image

        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        // The stored interval is multiplied by 1000 to get milliseconds for the alarm.
        long triggerTime = PathHelper.getIntScaled("intervalc_", appWidgetId, prefs, 30, 60) * 1000L;

        Intent intent = PrefsAccess.createBroadcastIntent(context, PhotoCustom2.class,
                "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE", AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Using the widget id as the request code gives each widget its own PendingIntent.
        // Rescheduling with the same id replaces that widget's pending alarm instead of adding
        // another, and FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                appWidgetId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Elapsed realtime matches the ELAPSED_REALTIME_WAKEUP type used below, and it is
            // unaffected by wall-clock changes.
            long nextUpdateTime = SystemClock.elapsedRealtime() + triggerTime;

            try {
                // Use exact alarm only if permission is granted
                if (alarmManager.canScheduleExactAlarms()) {
                    alarmManager.setExactAndAllowWhileIdle(
                            AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            nextUpdateTime,
                            pendingIntent
                    );
                } else {
                    // Fallback to inexact alarm - still works, just less precise
                    alarmManager.set(
                            AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            nextUpdateTime,
                            pendingIntent
                    );
                }
            } catch (Exception e) {
                // Fallback to inexact alarm if exact fails
                WidgetUtils.logFailure(e, new StringBuilder("Exact alarm scheduling failed, falling back to inexact: "),
                        "PhotoCircle");
                // A second failure is only logged, which stops rotation for this widget until
                // something calls scheduleImageUpdate again.
                try {
                    alarmManager.set(
                            AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            nextUpdateTime,
                            pendingIntent
                    );
                } catch (Exception fallbackError) {
                    WidgetUtils.logFailure(fallbackError, new StringBuilder("Alarm scheduling completely failed: "),
                            "PhotoCircle");
                }
            }
        }
    }

    /**
     * Builds the widget's RemoteViews, sizes it, picks the current image and hands rendering to a
     * background task. When newOptions is null the layout is not resized and a 150 x 150 size is
     * assumed for rendering.
     */
    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, @Nullable Bundle newOptions) {
        Intent resizeIntent = PrefsAccess.createIntent(context, PhotoActivityCircle2.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // The widget id doubles as the request code so each widget opens its own editor.
        PendingIntent resizePendingIntent = PendingIntent.getActivity(
                context, appWidgetId, resizeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        int layoutId;
        int borderThickness = WidgetPrefs.getInt("borderc_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 12);

        RemoteViews views;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Without this flag the widget shows only the store prompt, although rendering still runs
        // below.
        boolean isLicensed = sp.getBoolean("PhotoCustom2", false);

        if (!isLicensed) {
            // Unlicensed: show the unlicensed layout
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            // The market intent uses request code 0 because it is identical for every widget.
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), marketIntent);
            PendingIntent marketPendingIntent = PendingIntent.getActivity(
                    context, 0, marketIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, marketPendingIntent);
        } else {
            if (sp.getBoolean("material_you", false)) {
                layoutId = R.layout.photo_circle_you;
            } else {
                layoutId = R.layout.photo_circle;
            }
            views = new RemoteViews(context.getPackageName(), layoutId);
        }
        // The editor click is attached in both branches, so an unlicensed widget also opens the
        // editor when its image view is tapped.
        views.setOnClickPendingIntent(R.id.widgetImage, resizePendingIntent);
        int minHeightThreshold = sp.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sp.getInt("widget_max_width_for_scaling", 200);

        int widgetWidth = 150;
        int widgetHeight = 150;
        if (newOptions != null) {
            widgetWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 150);
            widgetHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 150);
            float calculatedSize;
            // A short widget takes its size from the width, capped at maxWidthForScaling. With the
            // defaults, 250 x 120 dp gives min(250, 200) = 200. Otherwise the smaller side is
            // used, so 180 x 300 gives 180, keeping the image square.
            if (widgetHeight < minHeightThreshold) {
                calculatedSize = Math.min(widgetWidth, maxWidthForScaling);
            } else {
                calculatedSize = Math.min(widgetWidth, widgetHeight);
            }
            views.setViewLayoutHeight(R.id.photo_circle, calculatedSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.photo_circle, calculatedSize, TypedValue.COMPLEX_UNIT_DIP);
            int currentLayoutId = views.getLayoutId();
            // The image view is resized only in the licensed layouts, where it is present.
            if (currentLayoutId == R.layout.photo_circle || currentLayoutId == R.layout.photo_circle_you) {
                views.setViewLayoutHeight(R.id.widgetImage, calculatedSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widgetImage, calculatedSize, TypedValue.COMPLEX_UNIT_DIP);
            }
        }

        // Load and display the current image
        List<String> imageList = getImageList(context, appWidgetId);
        String currentImage = null;

        if (!imageList.isEmpty()) {
            // Get current image index
            int currentImageIndex = WidgetPrefs.getInt("current_image_index_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0);
            // The list may have shrunk since the index was saved. Resetting to 0 and storing it
            // avoids an out-of-range get and keeps later advances starting from a valid value.
            if (currentImageIndex >= imageList.size()) {
                currentImageIndex = 0; // Reset if index is out of bounds
                // Reset the saved index
                PaintFactory.putInt("current_image_index_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).edit(), currentImageIndex);
            }
            currentImage = imageList.get(currentImageIndex);
        }

        // Get background setting
        int backgroundType = context.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE)
                .getInt(WidgetPrefs.buildClassKey(PhotoCustom2.class, new StringBuilder(), "_background_", appWidgetId), 1);

        String nameText = PrefsAccess.getString("name_text_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), "");
        float namePosition;
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        // Reading a float where an int was stored throws ClassCastException, which sends older
        // settings to the conversion below.
        try {
            namePosition = prefs.getFloat("name_position_" + appWidgetId, 0f);
        } catch (ClassCastException e) {
            // Older versions stored the position as an int
            int oldPosition = WidgetPrefs.getInt("name_position_", appWidgetId, prefs, 0);
            // Maps the stored int to an offset: 1 becomes -0.42, 3 becomes 0.42, and 0 or any
            // other value becomes centred (0).
            switch (oldPosition) {
                case 0:
                    namePosition = 0f;
                    break;
                case 1:
                    namePosition = -0.42f;
                    break;
                case 3:
                    namePosition = 0.42f;
                    break;
                default:
                    namePosition = 0f;
                    break;
            }
        }
        float textSize = WidgetPrefs.getFloat("text_size_", appWidgetId,
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0.25f);

        final float calculatedSize;
        // Recomputed here so it is also defined when newOptions was null. There, 150 x 150 meets
        // the default 145 threshold and gives 150.
        if (widgetHeight < minHeightThreshold) {
            calculatedSize = Math.min(widgetWidth, maxWidthForScaling);
        } else {
            calculatedSize = Math.min(widgetWidth, widgetHeight);
        }
        // Decoding and shaping bitmaps is slow, so it runs off the broadcast thread. The task
        // receives the same views instance built above.
        new Thread(new ImageRenderTask(
                this,
                context,
                appWidgetId,
                currentImage,
                backgroundType,
                borderThickness,
                views,
                nameText,
                (int) calculatedSize,
                textSize,
                namePosition,
                appWidgetManager,
                12
        )).start();
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start ThemeCheckerService if not already running
        ServiceHelper.startServiceIfNotStarted(context, PhotoCustom2.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));

            // Schedule periodic image changes
            scheduleImageUpdate(context, appWidgetId);

            // Register unlock receiver if needed per widget
            SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
            boolean changeOnUnlock = WidgetPrefs.getBoolean("change_on_unlock_", appWidgetId, prefs, false);

            // Registered at most once per process, and only when at least one widget wants unlock
            // changes. Widgets that turn the option on later are picked up on their next update.
            if (changeOnUnlock && unlockReceiver == null) {
                unlockReceiver = new UnlockReceiver(8);
                IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                context.getApplicationContext().registerReceiver(unlockReceiver, filter);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, int appWidgetId, @NonNull Bundle newOptions) {
        // The new size arrives in newOptions, so it is passed straight through instead of being
        // read back from the manager.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom2.class);

        // Cancel the alarm of each deleted widget, matching the per-widget request code
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int appWidgetId : appWidgetIds) {
            Intent intent = PrefsAccess.createBroadcastIntent(context, PhotoCustom2.class,
                    "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE", AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    appWidgetId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            alarmManager.cancel(pendingIntent);
        }
        if (remainingWidgetIds.length == 0) {
            Log.d("PhotoCircle", "Cancelled all periodic updates - no widgets remaining");
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The field is cleared only after unregistering succeeds, so a later update will not
        // register a second receiver while the old one is still active.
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
        // The super call dispatches the standard widget broadcasts to onUpdate, onDeleted and the
        // other callbacks before the custom actions below.
        super.onReceive(context, intent);

        if ("com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE".equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // An alarm without a widget id is ignored, which also ends that alarm chain.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // Advance the image for this specific widget
                advanceImageIndex(context, appWidgetId);

                // Update widget with the new image
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);

                // Schedule next update for this widget
                scheduleImageUpdate(context, appWidgetId);
            }
        } else if ("com.renroza.nothing.widgetspro.ACTION_SCREEN_UNLOCK".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] allWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom2.class);

            for (int widgetId : allWidgetIds) {
                SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
                boolean changeOnUnlock = WidgetPrefs.getBoolean("change_on_unlock_", widgetId, prefs, false);

                if (changeOnUnlock) {
                    advanceImageIndex(context, widgetId);
                    Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                    updateWidget(context, appWidgetManager, widgetId, options);
                }
            }
        }
    }
}
