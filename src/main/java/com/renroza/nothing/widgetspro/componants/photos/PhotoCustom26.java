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
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle26;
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

/**
 * Home-screen photo widget. It clips the chosen image into one of several shapes, rotates through
 * a list of images on a timer or on unlock, and overlays an optional name.
 */
public class PhotoCustom26 extends AppWidgetProvider {

    public static UnlockReceiver unlockReceiver;

    /**
     * Clips the source into a blob shape. The output keeps the source's size. The filled path is
     * drawn first and the bitmap is composited with SRC_IN, so only pixels inside the shape stay
     * opaque.
     */
    public static Bitmap makeBlobBitmap(Bitmap sourceBitmap, int strokeWidth, Context context) {
        int size = 389;
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();

        // Shape coordinates are defined on a 389x389 grid and scaled to the bitmap size.
        float scaleX = (float) width / size;
        float scaleY = (float) height / size;

        path.rCubicTo(PathHelper.moveToThenScale(scaleY, 0.0F, path, 193.4F * scaleX, scaleX, -56.53F), 0.31F * scaleY, -107.34F * scaleX, 24.74F * scaleY, -142.68F * scaleX, 63.51F * scaleY);
        path.rCubicTo(-31.28F * scaleX, 34.32F * scaleY, -50.44F * scaleX, 79.87F * scaleY, -50.72F * scaleX, 129.89F * scaleY);
        path.rCubicTo(-0.22F * scaleX, 38.83F * scaleY, 11.34F * scaleX, 75.28F * scaleY, 31.26F * scaleX, 105.95F * scaleY);
        path.rCubicTo(16.6F * scaleX, 25.56F * scaleY, 39.01F * scaleX, 47.1F * scaleY, 65.26F * scaleX, 62.65F * scaleY);
        path.rCubicTo(29.18F * scaleX, 17.29F * scaleY, 63.11F * scaleX, 27.19F * scaleY, 99.08F * scaleX, 26.99F * scaleY);
        path.rCubicTo(43.92F * scaleX, -0.24F * scaleY, 84.39F * scaleX, -15.04F * scaleY, 116.83F * scaleX, -39.81F * scaleY);
        path.rCubicTo(46.27F * scaleX, -35.33F * scaleY, 76.22F * scaleX, -90.95F * scaleY, 76.57F * scaleX, -153.58F * scaleY);
        path.rCubicTo(0.17F * scaleX, -31.05F * scaleY, -7.18F * scaleX, -60.58F * scaleY, -20.32F * scaleX, -86.84F * scaleY);
        path.rCubicTo(-19.17F * scaleX, -38.32F * scaleY, -50.64F * scaleX, -69.7F * scaleY, -89.04F * scaleX, -88.74F * scaleY);
        path.rCubicTo(-26.11F * scaleX, -13.95F * scaleY, -55.42F * scaleX, -21.19F * scaleY, -86.24F * scaleX, -21.02F * scaleY);
        path.close();

        // The clip already limits drawing to the shape; SRC_IN also takes the shape's antialiased
        // edge alpha.
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        // The xfermode is cleared so the same paint is not left in SRC_IN mode.
        paint.setXfermode(null);

        // A width of 0 or less draws no border.
        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }

        return output;
    }

    /**
     * Scallop shape on the same 389 grid. It relies only on clipPath, with no SRC_IN pass, so edge
     * smoothing depends on the clip.
     */
    public static Bitmap makeScallopBitmap(Bitmap sourceBitmap, int strokeWidth, Context context) {
        int size = 389;
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);

        Path scallopBitmapPath = new Path();

        float scaleX = (float) width / size;
        float scaleY = (float) height / size;

        // The returned Y is reused as the end point of the left and right lobes so those lobes
        // meet at the same height.
        float startY = PathHelper.moveToReturningY(scaleY, 164.77F, scallopBitmapPath, 378.69F * scaleX, 378.69F * scaleX);

        scallopBitmapPath.cubicTo(370.53F * scaleX, 154.43F * scaleY, 366.99F * scaleX, 141.18F * scaleY, 368.88F * scaleX, 128.15F * scaleY);
        scallopBitmapPath.lineTo(368.88F * scaleX, 128.15F * scaleY);

        scallopBitmapPath.cubicTo(372.07F * scaleX, 106.18F * scaleY, 359.77F * scaleX, 84.89F * scaleY, 339.15F * scaleX, 76.66F * scaleY);
        scallopBitmapPath.lineTo(339.15F * scaleX, 76.66F * scaleY);

        scallopBitmapPath.cubicTo(334.55F * scaleX, 74.83F * scaleY, 330.32F * scaleX, 72.31F * scaleY, 326.56F * scaleX, 69.24F * scaleY);
        scallopBitmapPath.cubicTo(320.31F * scaleX, 64.14F * scaleY, 315.39F * scaleX, 57.49F * scaleY, 312.34F * scaleX, 49.85F * scaleY);
        scallopBitmapPath.lineTo(312.34F * scaleX, 49.85F * scaleY);

        scallopBitmapPath.cubicTo(304.11F * scaleX, 29.23F * scaleY, 282.82F * scaleX, 16.93F * scaleY, 260.85F * scaleX, 20.12F * scaleY);
        scallopBitmapPath.cubicTo(247.81F * scaleX, 22.01F * scaleY, 234.57F * scaleX, 18.46F * scaleY, 224.23F * scaleX, 10.31F * scaleY);
        scallopBitmapPath.lineTo(224.23F * scaleX, 10.31F * scaleY);

        scallopBitmapPath.cubicTo(206.79F * scaleX, -3.44F * scaleY, 182.21F * scaleX, -3.44F * scaleY, 164.77F * scaleX, 10.31F * scaleY);
        scallopBitmapPath.lineTo(164.77F * scaleX, 10.31F * scaleY);

        scallopBitmapPath.cubicTo(154.43F * scaleX, 18.47F * scaleY, 141.19F * scaleX, 22.01F * scaleY, 128.15F * scaleX, 20.12F * scaleY);
        scallopBitmapPath.lineTo(128.15F * scaleX, 20.12F * scaleY);

        scallopBitmapPath.cubicTo(106.18F * scaleX, 16.93F * scaleY, 84.89F * scaleX, 29.23F * scaleY, 76.66F * scaleX, 49.85F * scaleY);
        scallopBitmapPath.lineTo(76.66F * scaleX, 49.85F * scaleY);

        scallopBitmapPath.cubicTo(74.07F * scaleX, 56.35F * scaleY, 70.12F * scaleX, 62.12F * scaleY, 65.16F * scaleX, 66.85F * scaleY);
        scallopBitmapPath.cubicTo(60.77F * scaleX, 71.02F * scaleY, 55.59F * scaleX, 74.37F * scaleY, 49.85F * scaleX, 76.66F * scaleY);
        scallopBitmapPath.lineTo(49.85F * scaleX, 76.66F * scaleY);

        scallopBitmapPath.cubicTo(29.23F * scaleX, 84.89F * scaleY, 16.93F * scaleX, 106.18F * scaleY, 20.12F * scaleX, 128.15F * scaleY);
        scallopBitmapPath.cubicTo(22.01F * scaleX, 141.19F * scaleY, 18.46F * scaleX, 154.43F * scaleY, 10.31F * scaleX, startY);
        scallopBitmapPath.lineTo(10.31F * scaleX, startY);

        scallopBitmapPath.cubicTo(-3.44F * scaleX, 182.21F * scaleY, -3.44F * scaleX, 206.79F * scaleY, 10.31F * scaleX, 224.23F * scaleY);
        scallopBitmapPath.lineTo(10.31F * scaleX, 224.23F * scaleY);

        scallopBitmapPath.cubicTo(18.47F * scaleX, 234.57F * scaleY, 22.01F * scaleX, 247.82F * scaleY, 20.12F * scaleX, 260.85F * scaleY);
        scallopBitmapPath.lineTo(20.12F * scaleX, 260.85F * scaleY);

        scallopBitmapPath.cubicTo(16.93F * scaleX, 282.82F * scaleY, 29.23F * scaleX, 304.11F * scaleY, 49.85F * scaleX, 312.34F * scaleY);
        scallopBitmapPath.lineTo(49.85F * scaleX, 312.34F * scaleY);

        scallopBitmapPath.cubicTo(55.4F * scaleX, 314.55F * scaleY, 60.42F * scaleX, 317.75F * scaleY, 64.71F * scaleX, 321.73F * scaleY);
        scallopBitmapPath.cubicTo(69.89F * scaleX, 326.53F * scaleY, 73.99F * scaleX, 332.46F * scaleY, 76.66F * scaleX, 339.15F * scaleY);
        scallopBitmapPath.lineTo(76.66F * scaleX, 339.15F * scaleY);

        scallopBitmapPath.cubicTo(84.89F * scaleX, 359.77F * scaleY, 106.18F * scaleX, 372.07F * scaleY, 128.15F * scaleX, 368.88F * scaleY);
        scallopBitmapPath.cubicTo(141.19F * scaleX, 366.99F * scaleY, 154.43F * scaleX, 370.54F * scaleY, 164.77F * scaleX, 378.69F * scaleY);
        scallopBitmapPath.lineTo(164.77F * scaleX, 378.69F * scaleY);

        scallopBitmapPath.cubicTo(182.21F * scaleX, 392.44F * scaleY, 206.79F * scaleX, 392.44F * scaleY, 224.23F * scaleX, 378.69F * scaleY);
        scallopBitmapPath.lineTo(224.23F * scaleX, 378.69F * scaleY);

        scallopBitmapPath.cubicTo(234.57F * scaleX, 370.53F * scaleY, 247.81F * scaleX, 366.99F * scaleY, 260.85F * scaleX, 368.88F * scaleY);
        scallopBitmapPath.lineTo(260.85F * scaleX, 368.88F * scaleY);

        scallopBitmapPath.cubicTo(282.82F * scaleX, 372.07F * scaleY, 304.11F * scaleX, 359.77F * scaleY, 312.34F * scaleX, 339.15F * scaleY);
        scallopBitmapPath.lineTo(312.34F * scaleX, 339.15F * scaleY);

        scallopBitmapPath.cubicTo(314.73F * scaleX, 333.15F * scaleY, 318.29F * scaleX, 327.76F * scaleY, 322.73F * scaleX, 323.25F * scaleY);
        scallopBitmapPath.cubicTo(327.34F * scaleX, 318.57F * scaleY, 332.92F * scaleX, 314.83F * scaleY, 339.15F * scaleX, 312.34F * scaleY);
        scallopBitmapPath.lineTo(339.15F * scaleX, 312.34F * scaleY);

        scallopBitmapPath.cubicTo(359.77F * scaleX, 304.11F * scaleY, 372.07F * scaleX, 282.82F * scaleY, 368.88F * scaleX, 260.85F * scaleY);
        scallopBitmapPath.cubicTo(366.99F * scaleX, 247.81F * scaleY, 370.54F * scaleX, 234.57F * scaleY, 378.69F * scaleX, 224.23F * scaleY);
        scallopBitmapPath.lineTo(378.69F * scaleX, 224.23F * scaleY);

        scallopBitmapPath.cubicTo(392.44F * scaleX, 206.79F * scaleY, 392.44F * scaleX, 182.21F * scaleY, 378.69F * scaleX, startY);
        scallopBitmapPath.close();

        canvas.clipPath(scallopBitmapPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);

        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(scallopBitmapPath, strokePaint);
        }

        return output;
    }

    /**
     * Badge shape. The top and bottom have inward notches at x 194.5 on the 389 grid; it is
     * clipped and drawn like the scallop.
     */
    public static Bitmap makeBadgeBitmap(Bitmap sourceBitmap, int strokeWidth, Context context) {
        int size = 389;
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);

        Path squareBitmapPath = new Path();

        float scaleX = (float) width / size;
        float scaleY = (float) height / size;
        squareBitmapPath.moveTo(384.52F * scaleX, 98.71F * scaleY);

        squareBitmapPath.cubicTo(381.69F * scaleX, 88.06F * scaleY, 377.51F * scaleX, 77.7F * scaleY, 372.0F * scaleX, 67.89F * scaleY);
        squareBitmapPath.cubicTo(366.18F * scaleX, 57.53F * scaleY, 358.85F * scaleX, 47.78F * scaleY, 350.04F * scaleX, 38.96F * scaleY);
        squareBitmapPath.lineTo(350.04F * scaleX, 38.96F * scaleY);

        squareBitmapPath.cubicTo(331.34F * scaleX, 20.26F * scaleY, 308.45F * scaleX, 8.29F * scaleY, 284.39F * scaleX, 3.05F * scaleY);
        squareBitmapPath.cubicTo(254.29F * scaleX, -3.5F * scaleY, 222.37F * scaleX, 0.5F * scaleY, 194.51F * scaleX, 15.03F * scaleY);
        squareBitmapPath.cubicTo(166.64F * scaleX, 0.5F * scaleY, 134.71F * scaleX, -3.5F * scaleY, 104.62F * scaleX, 3.05F * scaleY);
        squareBitmapPath.cubicTo(80.56F * scaleX, 8.29F * scaleY, 57.67F * scaleX, 20.26F * scaleY, 38.97F * scaleX, 38.96F * scaleY);
        squareBitmapPath.lineTo(38.97F * scaleX, 38.96F * scaleY);

        squareBitmapPath.cubicTo(21.8F * scaleX, 56.13F * scaleY, 10.3F * scaleX, 76.82F * scaleY, 4.48F * scaleX, 98.71F * scaleY);
        squareBitmapPath.cubicTo(-3.98F * scaleX, 130.5F * scaleY, -0.46F * scaleX, 164.81F * scaleY, 15.02F * scaleX, 194.51F * scaleY);
        squareBitmapPath.cubicTo(6.41F * scaleX, 211.04F * scaleY, 1.5F * scaleX, 228.99F * scaleY, 0.3F * scaleX, 247.15F * scaleY);
        squareBitmapPath.cubicTo(-1.0F * scaleX, 266.73F * scaleY, 2.02F * scaleX, 286.54F * scaleY, 9.35F * scaleX, 305.04F * scaleY);
        squareBitmapPath.cubicTo(15.84F * scaleX, 321.43F * scaleY, 25.71F * scaleX, 336.78F * scaleY, 38.97F * scaleX, 350.04F * scaleY);
        squareBitmapPath.lineTo(38.97F * scaleX, 350.04F * scaleY);

        squareBitmapPath.cubicTo(45.71F * scaleX, 356.78F * scaleY, 53.0F * scaleX, 362.65F * scaleY, 60.69F * scaleX, 367.64F * scaleY);
        squareBitmapPath.cubicTo(88.52F * scaleX, 385.71F * scaleY, 121.62F * scaleX, 392.32F * scaleY, 153.3F * scaleX, 387.46F * scaleY);
        squareBitmapPath.cubicTo(157.11F * scaleX, 386.88F * scaleY, 160.89F * scaleX, 386.13F * scaleY, 164.64F * scaleX, 385.21F * scaleY);
        squareBitmapPath.cubicTo(174.91F * scaleX, 382.7F * scaleY, 184.95F * scaleX, 378.95F * scaleY, 194.5F * scaleX, 373.96F * scaleY);
        squareBitmapPath.cubicTo(207.55F * scaleX, 380.76F * scaleY, 221.48F * scaleX, 385.28F * scaleY, 235.7F * scaleX, 387.46F * scaleY);
        squareBitmapPath.cubicTo(264.24F * scaleX, 391.83F * scaleY, 293.94F * scaleX, 386.91F * scaleY, 319.89F * scaleX, 372.68F * scaleY);
        squareBitmapPath.cubicTo(330.71F * scaleX, 366.75F * scaleY, 340.87F * scaleX, 359.2F * scaleY, 350.03F * scaleX, 350.04F * scaleY);
        squareBitmapPath.lineTo(350.03F * scaleX, 350.04F * scaleY);

        squareBitmapPath.cubicTo(363.29F * scaleX, 336.78F * scaleY, 373.16F * scaleX, 321.43F * scaleY, 379.65F * scaleX, 305.04F * scaleY);
        squareBitmapPath.cubicTo(390.51F * scaleX, 277.62F * scaleY, 391.9F * scaleX, 247.33F * scaleY, 383.82F * scaleX, 219.18F * scaleY);
        squareBitmapPath.cubicTo(381.39F * scaleX, 210.72F * scaleY, 378.11F * scaleX, 202.45F * scaleY, 373.97F * scaleX, 194.51F * scaleY);
        squareBitmapPath.cubicTo(389.45F * scaleX, 164.81F * scaleY, 392.97F * scaleX, 130.5F * scaleY, 384.52F * scaleX, 98.71F * scaleY);
        squareBitmapPath.close();

        canvas.clipPath(squareBitmapPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);

        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(squareBitmapPath, strokePaint);
        }

        return output;
    }

    /**
     * Rounded square with 45.25 corners on a 389 grid. The straight sides are 298.5, so 45.25 +
     * 298.5 + 45.25 = 389 spans the full width. It uses the same fill and SRC_IN compositing as
     * the blob.
     */
    public static Bitmap makeRoundedSquareBitmap(Bitmap sourceBitmap, int strokeWidth, Context context) {
        int size = 389;
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);

        Path squareBitmapPath = new Path();

        float scaleX = (float) width / size;
        float scaleY = (float) height / size;

        squareBitmapPath.rLineTo(PathHelper.moveToThenScale(scaleY, 0.0F, squareBitmapPath, 45.25F * scaleX, 298.5F, scaleX), 0.0F);
        // 24.990887 is the control offset for a 45.25 radius; it is 0.5523 x 45.25, the usual
        // cubic approximation of a quarter circle.
        squareBitmapPath.rCubicTo(24.990887F * scaleX, 0.0F, 45.25F * scaleX, 20.259113F * scaleY, 45.25F * scaleX, 45.25F * scaleY);

        float controlDy = PathHelper.rLineToThenScale(298.5F, scaleY, squareBitmapPath, 0.0F, scaleY, 24.990887F);
        squareBitmapPath.rCubicTo(0.0F, controlDy, -20.259113F * scaleX, 45.25F * scaleY, -45.25F * scaleX, 45.25F * scaleY);

        float controlDx = PathHelper.rLineToXThenScale(-298.5F, scaleX, squareBitmapPath, 0.0F, -24.990887F, scaleX);
        squareBitmapPath.rCubicTo(controlDx, 0.0F, -45.25F * scaleX, -20.259113F * scaleY, -45.25F * scaleX, -45.25F * scaleY);

        squareBitmapPath.rCubicTo(0.0F, PathHelper.rLineToThenScale(-298.5F, scaleY, squareBitmapPath, 0.0F, -24.990887F, scaleY), 20.259113F * scaleX, -45.25F * scaleY, 45.25F * scaleX, -45.25F * scaleY);

        squareBitmapPath.close();

        canvas.clipPath(squareBitmapPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(squareBitmapPath, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        paint.setXfermode(null);

        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(squareBitmapPath, strokePaint);
        }

        return output;
    }


    /**
     * Cookie shape built mostly from relative segments. Each control value comes from a helper
     * that also adds a path segment, so the order of the nested calls fixes the order of the
     * segments.
     */
    public static Bitmap makeCookieBitmap(Bitmap sourceBitmap, int strokeWidth, Context context) {
        int size = 389;
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);

        Path squareBitmapPath = new Path();

        float scaleX = (float) width / size;
        float scaleY = (float) height / size;

        float startControlDx = PathHelper.moveToThenScale(scaleY, 293.32F, squareBitmapPath, 388.99F * scaleX, scaleX, -0.82F);
        squareBitmapPath.rCubicTo(startControlDx, 52.21F * scaleY, -43.47F * scaleX, 94.85F * scaleY, -95.68F * scaleX, 95.67F * scaleY);
        squareBitmapPath.rCubicTo(-15.6F * scaleX, 0.25F * scaleY, -30.38F * scaleX, -3.19F * scaleY, -43.52F * scaleX, -9.49F * scaleY);

        float nextLineDx = PathHelper.rLineToThenScale(scaleY, -1.12F, squareBitmapPath, -2.27F * scaleX, scaleX, -0.1F);
        squareBitmapPath.rLineTo(nextLineDx, -0.05F * scaleY);
        squareBitmapPath.rCubicTo(-16.01F * scaleX, -7.72F * scaleY, -33.96F * scaleX, -12.04F * scaleY, -52.92F * scaleX, -12.04F * scaleY);
        squareBitmapPath.rCubicTo(0.0F * scaleX, 0.0F * scaleY, -36.73F * scaleX, 4.28F * scaleY, -52.68F * scaleX, 11.92F * scaleY);

        float joinDx = PathHelper.rLineToThenScale(scaleY, 0.12F, squareBitmapPath, -0.24F * scaleX, scaleX, -2.36F);
        // The inner helper calls run first and add their line segments before this curve is
        // appended; reordering the arguments would change the outline.
        squareBitmapPath.rCubicTo(PathHelper.rLineToThenScale(scaleY, 0.14F, squareBitmapPath,
                PathHelper.rLineToThenScale(scaleY, 1.17F, squareBitmapPath, joinDx, scaleX, -0.29F), scaleX, -13.07F),
                6.21F * scaleY, -27.74F * scaleX, 9.59F * scaleY, -43.24F * scaleX, 9.35F * scaleY);
        squareBitmapPath.rCubicTo(-52.22F * scaleX, -0.82F * scaleY, -94.87F * scaleX, -43.46F * scaleY, -95.68F * scaleX, -95.67F * scaleY);
        squareBitmapPath.rCubicTo(-0.25F * scaleX, -15.58F * scaleY, 3.17F * scaleX, -30.35F * scaleY, 9.45F * scaleX, -43.47F * scaleY);
        squareBitmapPath.rLineTo(PathHelper.rLineToThenScale(scaleY, -0.06F, squareBitmapPath, 0.03F * scaleX, scaleX, 0.02F), -0.05F * scaleY);

        float leftControlDx = PathHelper.rLineToThenScale(scaleY, -0.1F, squareBitmapPath,
                PathHelper.rLineToThenScale(scaleY, -2.22F, squareBitmapPath, 1.11F * scaleX, scaleX, 0.04F), scaleX, 7.73F);
        squareBitmapPath.rCubicTo(leftControlDx, -16.01F * scaleY, 12.04F * scaleX, -33.96F * scaleY, 12.04F * scaleX, -52.92F * scaleY);
        squareBitmapPath.rCubicTo(0.0F * scaleX, 0.0F * scaleY, -4.28F * scaleX, -36.73F * scaleY, -11.91F * scaleX, -52.68F * scaleY);
        squareBitmapPath.rLineTo(-0.13F * scaleX, -0.24F * scaleY);
        squareBitmapPath.rCubicTo(PathHelper.rLineToThenScale(scaleY, -1.94F, squareBitmapPath, -0.96F * scaleX, scaleX, -6.43F),
                -13.26F * scaleY, -9.94F * scaleX, -28.19F * scaleY, -9.69F * scaleX, -43.96F * scaleY);
        squareBitmapPath.rCubicTo(0.24F * scaleX, -15.26F * scaleY, 4.05F * scaleX, -29.69F * scaleY, 10.62F * scaleX, -42.51F * scaleY);
        squareBitmapPath.rCubicTo(5.24F * scaleX, -10.21F * scaleY, 12.22F * scaleX, -19.38F * scaleY, 20.56F * scaleX, -27.13F * scaleY);
        squareBitmapPath.rCubicTo(17.03F * scaleX, -15.81F * scaleY, 39.68F * scaleX, -25.64F * scaleY, 64.49F * scaleX, -26.03F * scaleY);
        squareBitmapPath.rCubicTo(15.35F * scaleX, -0.24F * scaleY, 29.9F * scaleX, 3.07F * scaleY, 42.88F * scaleX, 9.17F * scaleY);

        float topControlDx = PathHelper.rLineToThenScale(scaleY, 0.06F, squareBitmapPath,
                PathHelper.rLineToThenScale(scaleY, 1.68F, squareBitmapPath, 3.4F * scaleX, scaleX, 0.11F), scaleX, 15.88F);
        squareBitmapPath.rCubicTo(topControlDx, 7.57F * scaleY, 33.65F * scaleX, 11.8F * scaleY, 52.42F * scaleX, 11.8F * scaleY);
        squareBitmapPath.rCubicTo(0.0F * scaleX, 0.0F * scaleY, 36.61F * scaleX, -4.25F * scaleY, 52.51F * scaleX, -11.85F * scaleY);
        squareBitmapPath.rLineTo(0.03F * scaleX, 0.0F * scaleY);
        squareBitmapPath.rCubicTo(PathHelper.rLineToThenScale(scaleY, -1.63F, squareBitmapPath, 3.3F * scaleX, scaleX, 13.01F),
                -5.14F * scaleY, 27.58F * scaleX, -8.47F * scaleY, 42.98F * scaleX, -8.23F * scaleY);
        squareBitmapPath.rCubicTo(52.21F * scaleX, 0.81F * scaleY, 94.86F * scaleX, 43.46F * scaleY, 95.68F * scaleX, 95.67F * scaleY);
        squareBitmapPath.rCubicTo(0.24F * scaleX, 15.35F * scaleY, -3.07F * scaleX, 29.9F * scaleY, -9.17F * scaleX, 42.88F * scaleY);
        squareBitmapPath.rCubicTo(PathHelper.rLineToThenScale(scaleY, 0.11F, squareBitmapPath,
                PathHelper.rLineToThenScale(scaleY, 3.37F, squareBitmapPath,
                PathHelper.rLineToThenScale(scaleY, 0.03F, squareBitmapPath, 0.0F * scaleX, scaleX, -1.68F), scaleX,
                -0.05F), scaleX, -7.58F), 15.88F * scaleY, -11.8F * scaleX, 33.65F * scaleY, -11.81F * scaleX, 52.42F * scaleY);
        squareBitmapPath.rCubicTo(0.0F * scaleX, 18.8F * scaleY, 4.25F * scaleX, 36.61F * scaleY, 11.86F * scaleX, 52.51F * scaleY);
        squareBitmapPath.rCubicTo(PathHelper.rLineToThenScale(scaleY, 0.17F, squareBitmapPath,
                PathHelper.rLineToThenScale(scaleY, 3.3F, squareBitmapPath,
                PathHelper.rLineToThenScale(scaleY, 0.02F, squareBitmapPath,
                PathHelper.rLineToThenScale(scaleY, 0.01F, squareBitmapPath, -0.01F * scaleX, scaleX, 0.01F),
                scaleX, 1.63F), scaleX, 0.09F), scaleX, 6.08F), 12.96F * scaleY, 9.38F * scaleX, 27.49F * scaleY, 9.14F * scaleX, 42.81F * scaleY);

        squareBitmapPath.close();

        canvas.clipPath(squareBitmapPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(squareBitmapPath, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        paint.setXfermode(null);

        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(squareBitmapPath, strokePaint);
        }

        return output;
    }

    /**
     * Shape with a pointed top-left corner and rounded elsewhere. It is clipped only; the xfermode
     * reset below has no effect because none was set.
     */
    public static Bitmap makeHalfRoundBitmap(Bitmap sourceBitmap, int strokeWidth, Context context) {
        int size = 389;
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);

        Path squareBitmapPath = new Path();

        float scaleX = (float) width / size;
        float scaleY = (float) height / size;

        squareBitmapPath.moveTo(194.5F * scaleX, 0.0F * scaleY);
        squareBitmapPath.rCubicTo(PathHelper.rLineToXThenScale(scaleX, -115.5F, squareBitmapPath, 0.0F * scaleY, scaleX, -28.39F),
                0.0F * scaleY, -53.28F * scaleX, 14.98F * scaleY, -67.21F * scaleX, 37.46F * scaleY);
        squareBitmapPath.rCubicTo(-7.47F * scaleX, 12.07F * scaleY, -11.79F * scaleX, 26.3F * scaleY, -11.79F * scaleX, 41.54F * scaleY);
        squareBitmapPath.rCubicTo(0.0F * scaleX,
                PathHelper.rLineToThenScale(scaleY, 115.5F, squareBitmapPath, 0.0F * scaleX, scaleY, 47.32F),
                16.9F * scaleX, 90.69F * scaleY, 44.99F * scaleX, 124.41F * scaleY);
        squareBitmapPath.rCubicTo(35.68F * scaleX, 42.83F * scaleY, 89.41F * scaleX, 70.09F * scaleY, 149.51F * scaleX, 70.09F * scaleY);
        squareBitmapPath.rLineTo(0.0F * scaleX, 0.0F * scaleY);
        squareBitmapPath.rCubicTo(45.4F * scaleX, 0.0F * scaleY, 87.17F * scaleX, -15.56F * scaleY, 120.27F * scaleX, -41.63F * scaleY);
        squareBitmapPath.rCubicTo(45.21F * scaleX, -35.62F * scaleY, 74.23F * scaleX, -90.85F * scaleY, 74.23F * scaleX, -152.87F * scaleY);
        squareBitmapPath.rLineTo(0.0F * scaleX, 0.0F * scaleY);
        squareBitmapPath.rCubicTo(0.0F * scaleX, -53.71F * scaleY, -21.77F * scaleX, -102.34F * scaleY, -56.97F * scaleX, -137.53F * scaleY);
        squareBitmapPath.rCubicTo(-35.2F * scaleX, -35.2F * scaleY, -83.82F * scaleX, -56.97F * scaleY, -137.53F * scaleX, -56.97F * scaleY);
        squareBitmapPath.close();

        canvas.clipPath(squareBitmapPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);

        paint.setXfermode(null);

        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(squareBitmapPath, strokePaint);
        }

        return output;
    }


    /**
     * Four-petal flower: diagonal 95.32 lines joined by rounded petal ends.
     */
    public static Bitmap makeFlowerBitmap(Bitmap sourceBitmap, int strokeWidth, Context context) {
        int size = 389;
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);

        Path squareBitmapPath = new Path();

        float scaleX = (float) width / size;
        float scaleY = (float) height / size;

        float diagonalDx = PathHelper.moveToThenScale(scaleY, 124.37F, squareBitmapPath, 359.95F * scaleX, scaleX, -95.32F);
        // The same returned dx is used for both diagonal lines, so they stay symmetric.
        squareBitmapPath.rLineTo(diagonalDx, -95.32F * scaleY);
        squareBitmapPath.rCubicTo(-10.23F * scaleX, -10.23F * scaleY, -22.13F * scaleX, -17.75F * scaleY, -34.83F * scaleX, -22.58F * scaleY);
        squareBitmapPath.rCubicTo(-35.39F * scaleX, -13.45F * scaleY, -76.93F * scaleX, -5.93F * scaleY, -105.43F * scaleX, 22.58F * scaleY);
        squareBitmapPath.rLineTo(diagonalDx, 95.32F * scaleY);
        squareBitmapPath.rCubicTo(-29.82F * scaleX, 29.82F * scaleY, -36.68F * scaleX, 73.91F * scaleY, -20.58F * scaleX, 110.29F * scaleY);
        squareBitmapPath.rCubicTo(4.81F * scaleX, 10.87F * scaleY, 11.67F * scaleX, 21.06F * scaleY, 20.58F * scaleX, 29.97F * scaleY);
        squareBitmapPath.rLineTo(95.32F * scaleX, 95.32F * scaleY);
        squareBitmapPath.rCubicTo(30.54F * scaleX, 30.54F * scaleY, 76.04F * scaleX, 37.0F * scaleY, 112.91F * scaleX, 19.38F * scaleY);
        squareBitmapPath.rCubicTo(9.89F * scaleX, -4.73F * scaleY, 19.16F * scaleX, -11.19F * scaleY, 27.35F * scaleX, -19.38F * scaleY);
        squareBitmapPath.rLineTo(95.32F * scaleX, -95.32F * scaleY);
        squareBitmapPath.rCubicTo(26.9F * scaleX, -26.9F * scaleY, 35.12F * scaleX, -65.4F * scaleY, 24.65F * scaleX, -99.39F * scaleY);
        squareBitmapPath.rCubicTo(-4.6F * scaleX, -14.95F * scaleY, -12.82F * scaleX, -29.03F * scaleY, -24.65F * scaleX, -40.87F * scaleY);
        squareBitmapPath.close();


        canvas.clipPath(squareBitmapPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);

        paint.setXfermode(null);

        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(squareBitmapPath, strokePaint);
        }

        return output;
    }

    /**
     * Rounded hexagon made of straight edges and short corner curves; clip only.
     */
    public static Bitmap makeShieldBitmap(Bitmap sourceBitmap, int strokeWidth, Context context) {
        int size = 389;
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);

        Path squareBitmapPath = new Path();

        float scaleX = (float) width / size;
        float scaleY = (float) height / size;

        squareBitmapPath.moveTo(333.99F * scaleX, 68.3F * scaleY);
        squareBitmapPath.lineTo(234.05F * scaleX, 10.6F * scaleY);

        squareBitmapPath.cubicTo(221.81F * scaleX, 3.53F * scaleY, 208.16F * scaleX, 0.0F * scaleY, 194.5F * scaleX, 0.0F * scaleY);
        squareBitmapPath.cubicTo(180.84F * scaleX, 0.0F * scaleY, 167.19F * scaleX, 3.53F * scaleY, 154.95F * scaleX, 10.6F * scaleY);

        squareBitmapPath.lineTo(55.01F * scaleX, 68.3F * scaleY);

        squareBitmapPath.cubicTo(39.68F * scaleX, 77.15F * scaleY, 28.03F * scaleX, 90.71F * scaleY, 21.47F * scaleX, 106.55F * scaleY);
        squareBitmapPath.cubicTo(17.56F * scaleX, 115.99F * scaleY, 15.46F * scaleX, 126.25F * scaleY, 15.46F * scaleX, 136.8F * scaleY);

        squareBitmapPath.lineTo(15.46F * scaleX, 252.2F * scaleY);

        squareBitmapPath.cubicTo(15.46F * scaleX, 264.78F * scaleY, 18.45F * scaleX, 276.94F * scaleY, 23.92F * scaleX, 287.8F * scaleY);
        squareBitmapPath.cubicTo(30.74F * scaleX, 301.34F * scaleY, 41.43F * scaleX, 312.86F * scaleY, 55.01F * scaleX, 320.7F * scaleY);

        squareBitmapPath.lineTo(154.95F * scaleX, 378.4F * scaleY);

        squareBitmapPath.cubicTo(169.23F * scaleX, 386.65F * scaleY, 185.45F * scaleX, 390.08F * scaleY, 201.35F * scaleX, 388.7F * scaleY);
        squareBitmapPath.cubicTo(212.69F * scaleX, 387.72F * scaleY, 223.86F * scaleX, 384.28F * scaleY, 234.05F * scaleX, 378.4F * scaleY);

        squareBitmapPath.lineTo(333.99F * scaleX, 320.7F * scaleY);

        squareBitmapPath.cubicTo(346.23F * scaleX, 313.63F * scaleY, 356.11F * scaleX, 303.57F * scaleY, 362.94F * scaleX, 291.75F * scaleY);
        squareBitmapPath.cubicTo(369.77F * scaleX, 279.92F * scaleY, 373.54F * scaleX, 266.33F * scaleY, 373.54F * scaleX, 252.2F * scaleY);

        squareBitmapPath.lineTo(373.54F * scaleX, 136.8F * scaleY);

        squareBitmapPath.cubicTo(373.54F * scaleX, 125.13F * scaleY, 370.97F * scaleX, 113.83F * scaleY, 366.23F * scaleX, 103.59F * scaleY);
        squareBitmapPath.cubicTo(359.49F * scaleX, 89.02F * scaleY, 348.36F * scaleX, 76.6F * scaleY, 333.99F * scaleX, 68.3F * scaleY);
        squareBitmapPath.close();

        canvas.clipPath(squareBitmapPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);

        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(squareBitmapPath, strokePaint);
        }

        return output;
    }


    /**
     * Seal shape with eight wavy lobes.
     */
    public static Bitmap makeSealBitmap(Bitmap sourceBitmap, int strokeWidth, Context context) {
        int size = 389;
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);

        Path squareBitmapPath = new Path();

        float scaleX = (float) width / size;
        float scaleY = (float) height / size;

        squareBitmapPath.moveTo(366.56F * scaleX, 224.54F * scaleY);

        squareBitmapPath.cubicTo(362.33F * scaleX, 214.97F * scaleY, 360.22F * scaleX, 204.74F * scaleY, 360.22F * scaleX, 194.5F * scaleY);
        squareBitmapPath.cubicTo(360.22F * scaleX, 184.26F * scaleY, 362.33F * scaleX, 174.03F * scaleY, 366.56F * scaleX, 164.46F * scaleY);
        squareBitmapPath.lineTo(366.56F * scaleX, 164.46F * scaleY);

        squareBitmapPath.cubicTo(372.81F * scaleX, 150.31F * scaleY, 374.27F * scaleX, 135.55F * scaleY, 371.85F * scaleX, 121.74F * scaleY);
        squareBitmapPath.cubicTo(366.39F * scaleX, 90.6F * scaleY, 341.2F * scaleX, 64.26F * scaleY, 306.54F * scaleX, 60.51F * scaleY);
        squareBitmapPath.lineTo(306.54F * scaleX, 60.51F * scaleY);

        squareBitmapPath.cubicTo(296.14F * scaleX, 59.39F * scaleY, 286.22F * scaleX, 56.1F * scaleY, 277.36F * scaleX, 50.98F * scaleY);
        squareBitmapPath.cubicTo(268.5F * scaleX, 45.86F * scaleY, 260.69F * scaleX, 38.91F * scaleY, 254.51F * scaleX, 30.47F * scaleY);
        squareBitmapPath.lineTo(254.51F * scaleX, 30.47F * scaleY);

        squareBitmapPath.cubicTo(247.69F * scaleX, 21.13F * scaleY, 239.23F * scaleX, 13.94F * scaleY, 229.88F * scaleX, 8.9F * scaleY);
        squareBitmapPath.cubicTo(198.57F * scaleX, -8.01F * scaleY, 157.35F * scaleX, -0.82F * scaleY, 134.47F * scaleX, 30.47F * scaleY);
        squareBitmapPath.lineTo(134.47F * scaleX, 30.47F * scaleY);

        squareBitmapPath.cubicTo(128.79F * scaleX, 38.24F * scaleY, 121.73F * scaleX, 44.74F * scaleY, 113.73F * scaleX, 49.71F * scaleY);
        squareBitmapPath.cubicTo(104.34F * scaleX, 55.55F * scaleY, 93.67F * scaleX, 59.29F * scaleY, 82.44F * scaleX, 60.5F * scaleY);
        squareBitmapPath.lineTo(82.44F * scaleX, 60.5F * scaleY);

        squareBitmapPath.cubicTo(73.63F * scaleX, 61.45F * scaleY, 65.44F * scaleX, 63.86F * scaleY, 58.02F * scaleX, 67.44F * scaleY);
        squareBitmapPath.cubicTo(23.32F * scaleX, 84.2F * scaleY, 5.68F * scaleX, 126.53F * scaleY, 22.44F * scaleX, 164.46F * scaleY);
        squareBitmapPath.lineTo(22.44F * scaleX, 164.46F * scaleY);

        squareBitmapPath.cubicTo(30.89F * scaleX, 183.59F * scaleY, 30.89F * scaleX, 205.4F * scaleY, 22.44F * scaleX, 224.54F * scaleY);
        squareBitmapPath.lineTo(22.44F * scaleX, 224.54F * scaleY);

        squareBitmapPath.cubicTo(8.03F * scaleX, 257.16F * scaleY, 19.06F * scaleX, 293.03F * scaleY, 44.5F * scaleX, 313.09F * scaleY);
        squareBitmapPath.cubicTo(54.97F * scaleX, 321.34F * scaleY, 67.87F * scaleX, 326.92F * scaleY, 82.45F * scaleX, 328.49F * scaleY);
        squareBitmapPath.lineTo(82.45F * scaleX, 328.49F * scaleY);

        squareBitmapPath.cubicTo(103.25F * scaleX, 330.74F * scaleY, 122.13F * scaleX, 341.64F * scaleY, 134.48F * scaleX, 358.53F * scaleY);
        squareBitmapPath.lineTo(134.48F * scaleX, 358.53F * scaleY);

        squareBitmapPath.cubicTo(154.78F * scaleX, 386.3F * scaleY, 189.54F * scaleX, 395.09F * scaleY, 218.99F * scaleX, 384.89F * scaleY);
        squareBitmapPath.cubicTo(232.62F * scaleX, 380.17F * scaleY, 245.12F * scaleX, 371.38F * scaleY, 254.51F * scaleX, 358.53F * scaleY);
        squareBitmapPath.lineTo(254.51F * scaleX, 358.53F * scaleY);

        squareBitmapPath.cubicTo(266.85F * scaleX, 341.64F * scaleY, 285.74F * scaleX, 330.74F * scaleY, 306.54F * scaleX, 328.49F * scaleY);
        squareBitmapPath.lineTo(306.54F * scaleX, 328.49F * scaleY);

        squareBitmapPath.cubicTo(320.51F * scaleX, 326.98F * scaleY, 332.95F * scaleX, 321.8F * scaleY, 343.17F * scaleX, 314.11F * scaleY);
        squareBitmapPath.cubicTo(369.55F * scaleX, 294.26F * scaleY, 381.21F * scaleX, 257.72F * scaleY, 366.56F * scaleX, 224.54F * scaleY);

        // The helper closes the path and applies the clip; the fill below relies on that clip
        // already being set.
        PathHelper.closeAndClip(squareBitmapPath, 366.56F * scaleX, 224.54F * scaleY, canvas, squareBitmapPath);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);

        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(squareBitmapPath, strokePaint);
        }


        return output;
    }

    /**
     * Starburst shape with curved points. The first cubic's control point comes from the helper,
     * which also begins the path.
     */
    public static Bitmap makeStarBurstBitmap(Bitmap sourceBitmap, int strokeWidth, Context context) {
        int size = 389;
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);

        Path squareBitmapPath = new Path();

        float scaleX = (float) width / size;
        float scaleY = (float) height / size;

        squareBitmapPath.cubicTo(
                PathHelper.startPathThenScale(scaleY, 150.05F, squareBitmapPath, 369.18F * scaleX, 369.18F * scaleX, scaleX, 363.83F), 145.25F * scaleY,
                359.46F * scaleX, 139.58F * scaleY,
                356.2F * scaleX, 133.37F * scaleY
        );

        squareBitmapPath.cubicTo(
                351.26F * scaleX, 123.96F * scaleY,
                348.86F * scaleX, 113.28F * scaleY,
                349.44F * scaleX, 102.41F * scaleY
        );
        squareBitmapPath.lineTo(349.44F * scaleX, 102.41F * scaleY);

        squareBitmapPath.cubicTo(
                350.7F * scaleX, 78.88F * scaleY,
                338.24F * scaleX, 58.08F * scaleY,
                319.36F * scaleX, 47.29F * scaleY
        );
        squareBitmapPath.cubicTo(
                309.77F * scaleX, 41.81F * scaleY,
                298.53F * scaleX, 38.92F * scaleY,
                286.59F * scaleX, 39.56F * scaleY
        );
        squareBitmapPath.lineTo(286.59F * scaleX, 39.56F * scaleY);

        squareBitmapPath.cubicTo(
                277.77F * scaleX, 40.03F * scaleY,
                269.09F * scaleX, 38.55F * scaleY,
                261.1F * scaleX, 35.33F * scaleY
        );
        squareBitmapPath.cubicTo(
                252.73F * scaleX, 31.96F * scaleY,
                245.13F * scaleX, 26.7F * scaleY,
                238.95F * scaleX, 19.82F * scaleY
        );
        squareBitmapPath.lineTo(238.95F * scaleX, 19.82F * scaleY);

        squareBitmapPath.cubicTo(
                235.43F * scaleX, 15.9F * scaleY,
                231.53F * scaleX, 12.57F * scaleY,
                227.35F * scaleX, 9.81F * scaleY
        );
        squareBitmapPath.cubicTo(
                207.84F * scaleX, -3.06F * scaleY,
                182.37F * scaleX, -3.27F * scaleY,
                162.66F * scaleX, 9.17F * scaleY
        );
        squareBitmapPath.cubicTo(
                158.11F * scaleX, 12.04F * scaleY,
                153.86F * scaleX, 15.59F * scaleY,
                150.07F * scaleX, 19.82F * scaleY
        );
        squareBitmapPath.lineTo(150.07F * scaleX, 19.82F * scaleY);

        squareBitmapPath.cubicTo(
                145.55F * scaleX, 24.86F * scaleY,
                140.26F * scaleX, 29.03F * scaleY,
                134.46F * scaleX, 32.22F * scaleY
        );
        squareBitmapPath.cubicTo(
                124.79F * scaleX, 37.55F * scaleY,
                113.71F * scaleX, 40.16F * scaleY,
                102.42F * scaleX, 39.56F * scaleY
        );
        squareBitmapPath.lineTo(102.42F * scaleX, 39.56F * scaleY);

        squareBitmapPath.cubicTo(
                92.6F * scaleX, 39.03F * scaleY,
                83.26F * scaleX, 40.9F * scaleY,
                74.92F * scaleX, 44.62F * scaleY
        );
        squareBitmapPath.cubicTo(
                67.43F * scaleX, 47.96F * scaleY,
                60.75F * scaleX, 52.81F * scaleY,
                55.26F * scaleX, 58.77F * scaleY
        );
        squareBitmapPath.cubicTo(
                44.79F * scaleX, 70.15F * scaleY,
                38.67F * scaleX, 85.58F * scaleY,
                39.58F * scaleX, 102.42F * scaleY
        );
        squareBitmapPath.cubicTo(
                39.94F * scaleX, 109.21F * scaleY,
                39.15F * scaleX, 115.92F * scaleY,
                37.29F * scaleX, 122.3F * scaleY
        );
        squareBitmapPath.cubicTo(
                34.21F * scaleX, 132.88F * scaleY,
                28.23F * scaleX, 142.53F * scaleY,
                19.84F * scaleX, 150.07F * scaleY
        );
        squareBitmapPath.lineTo(19.84F * scaleX, 150.07F * scaleY);

        squareBitmapPath.cubicTo(
                14.13F * scaleX, 155.2F * scaleY,
                9.66F * scaleX, 161.15F * scaleY,
                6.42F * scaleX, 167.56F * scaleY
        );
        squareBitmapPath.cubicTo(
                -2.13F * scaleX, 184.48F * scaleY,
                -2.11F * scaleX, 204.65F * scaleY,
                6.47F * scaleX, 221.55F * scaleY
        );
        squareBitmapPath.cubicTo(
                9.71F * scaleX, 227.93F * scaleY,
                14.17F * scaleX, 233.85F * scaleY,
                19.85F * scaleX, 238.95F * scaleY
        );
        squareBitmapPath.lineTo(19.85F * scaleX, 238.95F * scaleY);

        squareBitmapPath.cubicTo(
                26.26F * scaleX, 244.71F * scaleY,
                31.27F * scaleX, 251.71F * scaleY,
                34.65F * scaleX, 259.41F * scaleY
        );
        squareBitmapPath.cubicTo(
                38.35F * scaleX, 267.86F * scaleY,
                40.1F * scaleX, 277.16F * scaleY,
                39.59F * scaleX, 286.6F * scaleY
        );
        squareBitmapPath.lineTo(39.59F * scaleX, 286.6F * scaleY);

        squareBitmapPath.cubicTo(
                38.33F * scaleX, 310.15F * scaleY,
                50.82F * scaleX, 330.98F * scaleY,
                69.74F * scaleX, 341.76F * scaleY
        );
        squareBitmapPath.cubicTo(
                79.31F * scaleX, 347.21F * scaleY,
                90.53F * scaleX, 350.09F * scaleY,
                102.45F * scaleX, 349.45F * scaleY
        );
        squareBitmapPath.lineTo(102.45F * scaleX, 349.45F * scaleY);

        squareBitmapPath.cubicTo(
                111.48F * scaleX, 348.96F * scaleY,
                120.37F * scaleX, 350.54F * scaleY,
                128.51F * scaleX, 353.91F * scaleY
        );
        squareBitmapPath.cubicTo(
                136.66F * scaleX, 357.28F * scaleY,
                144.06F * scaleX, 362.46F * scaleY,
                150.09F * scaleX, 369.18F * scaleY
        );
        squareBitmapPath.lineTo(150.09F * scaleX, 369.18F * scaleY);

        squareBitmapPath.cubicTo(
                167.61F * scaleX, 388.69F * scaleY,
                194.76F * scaleX, 393.79F * scaleY,
                217.32F * scaleX, 384.5F * scaleY
        );
        squareBitmapPath.cubicTo(
                225.33F * scaleX, 381.2F * scaleY,
                232.76F * scaleX, 376.09F * scaleY,
                238.98F * scaleX, 369.17F * scaleY
        );
        squareBitmapPath.lineTo(238.98F * scaleX, 369.17F * scaleY);

        squareBitmapPath.cubicTo(
                244.76F * scaleX, 362.74F * scaleY,
                251.78F * scaleX, 357.72F * scaleY,
                259.51F * scaleX, 354.34F * scaleY
        );
        squareBitmapPath.cubicTo(
                267.94F * scaleX, 350.66F * scaleY,
                277.21F * scaleX, 348.92F * scaleY,
                286.63F * scaleX, 349.43F * scaleY
        );
        squareBitmapPath.lineTo(286.63F * scaleX, 349.43F * scaleY);

        squareBitmapPath.cubicTo(
                303.21F * scaleX, 350.32F * scaleY,
                318.44F * scaleX, 344.39F * scaleY,
                329.76F * scaleX, 334.21F * scaleY
        );
        squareBitmapPath.cubicTo(
                342.66F * scaleX, 322.6F * scaleY,
                350.49F * scaleX, 305.47F * scaleY,
                349.48F * scaleX, 286.57F * scaleY
        );
        squareBitmapPath.lineTo(349.48F * scaleX, 286.57F * scaleY);

        squareBitmapPath.cubicTo(
                348.99F * scaleX, 277.54F * scaleY,
                350.57F * scaleX, 268.65F * scaleY,
                353.94F * scaleX, 260.51F * scaleY
        );
        squareBitmapPath.cubicTo(
                357.31F * scaleX, 252.36F * scaleY,
                362.49F * scaleX, 244.96F * scaleY,
                369.21F * scaleX, 238.93F * scaleY
        );
        squareBitmapPath.lineTo(369.21F * scaleX, 238.93F * scaleY);

        squareBitmapPath.cubicTo(
                387.53F * scaleX, 222.48F * scaleY,
                393.15F * scaleX, 197.53F * scaleY,
                386.07F * scaleX, 175.86F * scaleY
        );
        squareBitmapPath.cubicTo(
                382.94F * scaleX, 166.27F * scaleY,
                377.31F * scaleX, 157.32F * scaleY,
                369.21F * scaleX, 150.04F * scaleY
        );

        squareBitmapPath.close();


        canvas.clipPath(squareBitmapPath);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);

        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStrokeStyle(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(squareBitmapPath, strokePaint);
        }


        return output;
    }

    /**
     * Returns the image paths for a widget. It never returns null; when nothing is stored the list
     * is empty.
     */
    public static List getImageList(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        String imagesJson = PrefsAccess.getPrefString("imagesc_list_", appWidgetId, prefs, null);
        // A stored JSON list takes priority; a single stored image is only used when no list
        // exists. If the JSON parses to null, the result is an empty list rather than null.
        if (imagesJson != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<String>>() {
            }.getType();
            List imageList = gson.fromJson(imagesJson, type);
            return imageList != null ? imageList : new ArrayList<>();
        }
        String singleImage = PrefsAccess.getPrefString("imagec_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), null);
        if (singleImage != null) {
            return WidgetPrefs.toImageList(singleImage);
        }
        return new ArrayList<>();
    }

    /**
     * Moves the stored image index one step forward and wraps at the end of the list.
     */
    public static void advanceImageIndex(Context context, int appWidgetId) {
        List wallpaperList = getImageList(context, appWidgetId);
        // With zero or one image there is nothing to rotate, so the stored index is left
        // unchanged.
        if (wallpaperList.size() <= 1) {
            return;
        }

        int currentIndex = PrefsAccess.getPrefIntPlus("current_image_index_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0, 1);
        // The getter is read with a +1 offset, so this stores the next slot wrapped into range;
        // with 3 images a stored 2 becomes 3 % 3 = 0.
        int nextIndex = (currentIndex % wallpaperList.size());

        PaintFactory.putPrefInt("current_image_index_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).edit(), nextIndex);
    }

    /**
     * Sets a one-shot alarm for this widget's next image change; onReceive re-arms it after each
     * change.
     */
    public static void scheduleImageUpdate(Context context, int appWidgetId) {
        List wallpaperList = getImageList(context, appWidgetId);
        // No alarm is set for zero or one image, so a widget with a single photo never reschedules
        // itself.
        if (wallpaperList.size() <= 1) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        // The interval preference is in seconds with a default of 30 and is scaled by 60 before
        // the conversion below; 30 becomes 1800 seconds, or 1,800,000 ms.
        long updateIntervalSeconds = PathHelper.getScaledInt("intervalc_", appWidgetId, prefs, 30, 60);
        long intervalMillis = updateIntervalSeconds * 1000L;

        Intent intent = PrefsAccess.createBroadcastIntent(context, PhotoCustom26.class, "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE", AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The widget id is the request code, so each widget gets its own PendingIntent and
        // FLAG_UPDATE_CURRENT replaces only that widget's earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            PathHelper.scheduleAlarm(intervalMillis, alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, pendingIntent);
        }
    }

    /**
     * Builds the RemoteViews for one widget: the layout depends on the unlock and Material You
     * flags, then it picks the size and current image and hands off to the background render.
     * newOptions may be null, and then no size is applied to the views here.
     */
    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Intent activityIntent = PrefsAccess.createActivityIntent(context, PhotoActivityCircle26.class, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent activityPendingIntent = PendingIntent.getActivity(context, appWidgetId, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        RemoteViews views;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The unlock flag is read from the default preferences, not from the per-widget
        // "WidgetPrefsc" file.
        if (!sharedPreferences.getBoolean("PhotoCustom26", false)) {
            // Not unlocked: show the unlicensed layout that opens the store page.
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), intent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else {
            boolean isMaterialYou = sharedPreferences.getBoolean("material_you", false);
            if (isMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.photo_circle_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.photo_circle);
            }
        }

        // The activity click is set on every layout, including the unlicensed one.
        views.setOnClickPendingIntent(R.id.widgetImage, activityPendingIntent);

        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        int scaledSize;
        int minWidth = 150;
        int minHeight = 150;
        if (newOptions != null) {
            minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 150);
            minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 150);
            // A short widget is sized from its width, capped by the configured maximum; e.g.
            // minWidth 250, minHeight 120 and a cap of 200 give 200 dp.
            if (minHeight < minHeightThreshold) {
                scaledSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                // Otherwise the square side is the smaller dimension, so the image always fits
                // both ways; e.g. 180 x 220 gives 180 dp.
                scaledSize = Math.min(minWidth, minHeight);
            }
            views.setViewLayoutHeight(R.id.photo_circle, scaledSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.photo_circle, scaledSize, TypedValue.COMPLEX_UNIT_DIP);

            // Only the licensed layouts are given an explicit image size; the unlicensed layout
            // keeps its own sizing.
            if (views.getLayoutId() == R.layout.photo_circle || views.getLayoutId() == R.layout.photo_circle_you) {
                views.setViewLayoutHeight(R.id.widgetImage, scaledSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widgetImage, scaledSize, TypedValue.COMPLEX_UNIT_DIP);
            }
        }

        String imagePath = null;
        List imageList = getImageList(context, appWidgetId);
        if (!imageList.isEmpty()) {
            int currentIndex = WidgetPrefs.getPrefInt("current_image_index_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0);
            // The list can shrink after the index was saved, so an out-of-range index is reset to
            // 0 and written back; without this, get() would throw IndexOutOfBoundsException.
            if (currentIndex >= imageList.size()) {
                currentIndex = 0;
                PaintFactory.putPrefInt("current_image_index_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).edit(), currentIndex);
            }
            imagePath = (String) imageList.get(currentIndex);
        }

        // The border defaults to 12 and the background transparency to 25 when nothing is stored.
        int strokeWidth = WidgetPrefs.getPrefInt("borderc_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 12);
        SharedPreferences bgPrefs = context.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE);
        int transparency = bgPrefs.getInt(WidgetPrefs.buildPrefKey(PhotoCustom26.class, new StringBuilder(), "_background_", appWidgetId), 25);

        String nameText = PrefsAccess.getPrefString("name_text_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), "");
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        float namePosition;

        // The position may be stored as a float or as an older int; getFloat throws
        // ClassCastException on an int entry, which selects the int fallback below.
        try {
            // Try to read as float first
            namePosition = prefs.getFloat("name_position_" + appWidgetId, 0.0f);
        } catch (ClassCastException e) {
            // If stored as int, get as int and convert
            int positionValue = WidgetPrefs.getPrefInt("name_position_", appWidgetId, prefs, 0);

            // Map the stored int to a float position
            switch (positionValue) {
                // Int 1 maps to -0.42 and int 3 to 0.42; any other value, including 2 and 0,
                // centres the name at 0.0.
                case 1:
                    namePosition = -0.42f;
                    break;
                case 3:
                    namePosition = 0.42f;
                    break;
                default:
                    namePosition = 0.0f;
                    break;
            }
        }


        float textSize = WidgetPrefs.getPrefFloat("text_size_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0.25F);

        // This recomputes the same size rule as the block above so a value exists even when
        // newOptions is null; then minWidth and minHeight stay 150 and the result is min(150, 150)
        // = 150 unless the threshold is above 150.
        int finalScaledSize = minHeight < minHeightThreshold ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);
        // Rendering happens off the calling thread; the task receives the RemoteViews built here
        // and is given the manager to push the result.
        new Thread(new ImageRenderTask(this, context, appWidgetId, imagePath, transparency, strokeWidth, views, nameText, finalScaledSize, textSize, namePosition, appWidgetManager, 19)).start();
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize triggers a full redraw with the new sizes.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom26.class);
        // Each deleted widget's rotation alarm is cancelled.
        for (int appWidgetId : appWidgetIds) {
            // This uses the widget id as request code, as scheduleImageUpdate does; the missing
            // widget id extra does not matter, as PendingIntent matching ignores extras.
            PendingIntent intent = PendingIntent.getBroadcast(context, appWidgetId, WidgetUtils.createActionIntent(context, PhotoCustom26.class, "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // getSystemService is not null-checked here, unlike in scheduleImageUpdate.
            alarmManager.cancel(intent);
        }
        if (remainingWidgetIds.length == 0) {
            Log.d("PhotoCircle", "Cancelled all periodic updates - no widgets remaining");
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The receiver is registered on the application context, so it has to be unregistered
        // there. The field is only cleared when unregistering succeeds.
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
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // The index is advanced before rendering so the update shows the next image. The
                // alarm is then re-armed, which keeps the rotation going one interval at a time.
                advanceImageIndex(context, appWidgetId);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, newOptions);
                scheduleImageUpdate(context, appWidgetId);
            }
        } else if ("com.renroza.nothing.widgetspro.ACTION_SCREEN_UNLOCK".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom26.class);
            // Each widget opts in separately; those without change-on-unlock keep their current
            // image.
            for (int i : widgetIds) {
                SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
                boolean changeOnUnlock = WidgetPrefs.getPrefBoolean("change_on_unlock_", i, widgetPrefs, false);

                if (changeOnUnlock) {
                    advanceImageIndex(context, i);
                    Bundle newOptions = appWidgetManager.getAppWidgetOptions(i);
                    updateWidget(context, appWidgetManager, i, newOptions);
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme service is started before any widget is drawn.
        ServiceHelper.startServiceIfNotStarted(context, PhotoCustom26.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // Every update also re-arms the rotation alarm, replacing any pending one for the same
            // widget id.
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
            scheduleImageUpdate(context, appWidgetId);
            SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
            boolean changeOnUnlock = WidgetPrefs.getPrefBoolean("change_on_unlock_", appWidgetId, widgetPrefs, false);
            // A single static receiver serves every widget, so it is registered only once, by the
            // first widget that enables change-on-unlock.
            if (changeOnUnlock && unlockReceiver == null) {
                unlockReceiver = new UnlockReceiver(15);
                IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                context.getApplicationContext().registerReceiver(unlockReceiver, filter);
            }
        }
    }
}
