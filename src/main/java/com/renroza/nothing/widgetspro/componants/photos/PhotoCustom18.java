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
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle18;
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

public class PhotoCustom18 extends AppWidgetProvider {

    public static UnlockReceiver unlockReceiver;

    /**
     * Masks the source into a blob outline and returns a new ARGB_8888 bitmap of the same size;
     * pixels outside the outline stay transparent. The source bitmap is only read.
     */
    public static Bitmap cropToBlob(Bitmap source, int borderColor, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);

        // Create the blob path
        Path path = new Path();

        // Scale factors for the 389-unit shape
        float sx = width / 389f;
        float sy = height / 389f;

        // Define the blob shape with organic curves using relative coordinates
        path.rCubicTo(
                PathHelper.moveToScaledY(sy, 0.0f, path, 193.4f * sx, sx, -56.53f), 0.31f * sy,
                -107.34f * sx, 24.74f * sy,
                -142.68f * sx, 63.51f * sy);

        path.rCubicTo(
                -31.28f * sx, 34.32f * sy,
                -50.44f * sx, 79.87f * sy,
                -50.72f * sx, 129.89f * sy);

        path.rCubicTo(
                -0.22f * sx, 38.83f * sy,
                11.34f * sx, 75.28f * sy,
                31.26f * sx, 105.95f * sy);

        path.rCubicTo(
                16.6f * sx, 25.56f * sy,
                39.01f * sx, 47.1f * sy,
                65.26f * sx, 62.65f * sy);

        path.rCubicTo(
                29.18f * sx, 17.29f * sy,
                63.11f * sx, 27.19f * sy,
                99.08f * sx, 26.99f * sy);

        path.rCubicTo(
                43.92f * sx, -0.24f * sy,
                84.39f * sx, -15.04f * sy,
                116.83f * sx, -39.81f * sy);

        path.rCubicTo(
                46.27f * sx, -35.33f * sy,
                76.22f * sx, -90.95f * sy,
                76.57f * sx, -153.58f * sy);

        path.rCubicTo(
                0.17f * sx, -31.05f * sy,
                -7.18f * sx, -60.58f * sy,
                -20.32f * sx, -86.84f * sy);

        path.rCubicTo(
                -19.17f * sx, -38.32f * sy,
                -50.64f * sx, -69.7f * sy,
                -89.04f * sx, -88.74f * sy);

        path.rCubicTo(
                -26.11f * sx, -13.95f * sy,
                -55.42f * sx, -21.19f * sy,
                -86.24f * sx, -21.02f * sy);

        path.close();

        // Clip to blob shape
        canvas.clipPath(path);

        // Draw background with blob shape
        paint.setStyle(Paint.Style.FILL);
        // The fill puts alpha where the shape is. SRC_IN then keeps source pixels only where this
        // alpha exists, so the fill must come first.
        canvas.drawPath(path, paint);

        // Draw image clipped to blob shape
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        // Resetting the transfer mode keeps SRC_IN off any later draw that reuses this paint.
        paint.setXfermode(null);

        // Draw border if needed
        if (borderColor > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderColor, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Masks the source into a scalloped outline on the same 389-unit grid and returns a new bitmap
     * of the source's size.
     */
    public static Bitmap cropToScallop(Bitmap source, int borderColor, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);

        // Create the scallop path
        Path path = new Path();

        // Scale factors for the 389-unit shape
        float sx = width / 389f;
        float sy = height / 389f;

        // Start point on the right edge; its y is reused to close the shape
        float startY = PathHelper.moveToAndGetY(sy, 164.77f, path, 378.69f * sx, 378.69f * sx);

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

        // Clip to scallop shape
        canvas.clipPath(path);

        // Draw background with scallop shape
        paint.setStyle(Paint.Style.FILL);

        // Here the clip alone shapes the image. Unlike the blob, there is no fill and no SRC_IN
        // pass.
        canvas.drawBitmap(source, 0, 0, paint);

        // Draw border if needed
        if (borderColor > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderColor, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Masks the source into a sunburst outline using absolute coordinates on the 389-unit grid.
     * The first and last points match, so close() adds no extra edge.
     */
    public static Bitmap cropToSunburst(Bitmap source, int borderColor, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);

        // Create the sunburst path
        Path path = new Path();

        // Scale factors for size 389
        float sx = width / 389f;
        float sy = height / 389f;

        // Define the sunburst shape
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
        path.cubicTo(-1f * sx, 266.73f * sy, 2.02f * sx, 286.54f * sy, 9.35f * sx, 305.04f * sy);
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

        // Clip to sunburst shape
        canvas.clipPath(path);

        // Draw background with sunburst shape
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(source, 0, 0, paint);

        // Draw border if needed
        if (borderColor > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderColor, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Masks the source into a cross outline built from relative segments. The fill and SRC_IN
     * order is the same as in cropToBlob.
     */
    public static Bitmap cropToCross(Bitmap source, int borderColor, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);

        // Create the cross path
        Path path = new Path();

        // Scale factors for size 389
        float sx = width / 389f;
        float sy = height / 389f;

        // Define the cross shape using relative coordinates
        path.rLineTo(PathHelper.moveToScaledY(sy, 0.0f, path, 45.25f * sx, 298.5f, sx), 0.0f);
        path.rCubicTo(
                24.990887f * sx, 0.0f,
                45.25f * sx, 20.259113f * sy,
                45.25f * sx, 45.25f * sy);
        // The helper returns the curve's first control offset. Because the path is relative, this
        // call must stay between the two curves around it.
        float curveDy = PathHelper.rLineToScaledY(298.5f, sy, path, 0.0f, sy, 24.990887f);
        path.rCubicTo(
                0.0f, curveDy,
                -20.259113f * sx, 45.25f * sy,
                -45.25f * sx, 45.25f * sy);
        float curveDx = PathHelper.rLineToScaledX(-298.5f, sx, path, 0.0f, -24.990887f, sx);
        path.rCubicTo(
                curveDx, 0.0f,
                -45.25f * sx, -20.259113f * sy,
                -45.25f * sx, -45.25f * sy);
        path.rCubicTo(
                0.0f, PathHelper.rLineToScaledY(-298.5f, sy, path, 0.0f, -24.990887f, sy),
                20.259113f * sx, -45.25f * sy,
                45.25f * sx, -45.25f * sy);
        path.close();

        // Clip to cross shape
        canvas.clipPath(path);

        // Draw background with cross shape
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        paint.setXfermode(null);

        // Draw border if needed
        if (borderColor > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderColor, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Masks the source into a flower outline. Many control offsets come from nested helper calls
     * that each append to the path, so their evaluation order is part of the shape.
     */
    public static Bitmap cropToFlower(Bitmap source, int borderColor, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);

        // Create the flower path
        Path path = new Path();

        // Scale factors for the 389-unit shape
        float sx = width / 389f;
        float sy = height / 389f;

        // Define the flower shape with organic curves using relative coordinates
        float firstDx = PathHelper.moveToScaledY(sy, 293.32f, path, 388.99f * sx, sx, -0.82f);
        path.rCubicTo(firstDx, 52.21f * sy, -43.47f * sx, 94.85f * sy, -95.68f * sx, 95.67f * sy);
        path.rCubicTo(-15.6f * sx, 0.25f * sy, -30.38f * sx, -3.19f * sy, -43.52f * sx, -9.49f * sy);
        float lineDx = PathHelper.rLineToScaledY(sy, -1.12f, path, -2.27f * sx, sx, -0.1f);
        path.rLineTo(lineDx, -0.05f * sy);
        path.rCubicTo(-16.01f * sx, -7.72f * sy, -33.96f * sx, -12.04f * sy, -52.92f * sx, -12.04f * sy);
        path.rCubicTo(0.0f * sx, 0.0f * sy, -36.73f * sx, 4.28f * sy, -52.68f * sx, 11.92f * sy);
        float innerDx = PathHelper.rLineToScaledY(sy, 0.12f, path, -0.24f * sx, sx, -2.36f);
        // Java evaluates the innermost helper first, so its path change lands before the outer
        // call's and before this rCubicTo.
        path.rCubicTo(
                PathHelper.rLineToScaledY(sy, 0.14f, path,
                        PathHelper.rLineToScaledY(sy, 1.17f, path, innerDx, sx, -0.29f), sx, -13.07f),
                6.21f * sy, -27.74f * sx, 9.59f * sy, -43.24f * sx, 9.35f * sy);
        path.rCubicTo(-52.22f * sx, -0.82f * sy, -94.87f * sx, -43.46f * sy, -95.68f * sx, -95.67f * sy);
        path.rCubicTo(-0.25f * sx, -15.58f * sy, 3.17f * sx, -30.35f * sy, 9.45f * sx, -43.47f * sy);
        path.rLineTo(PathHelper.rLineToScaledY(sy, -0.06f, path, 0.03f * sx, sx, 0.02f), -0.05f * sy);
        float leftDx = PathHelper.rLineToScaledY(sy, -0.1f, path,
                PathHelper.rLineToScaledY(sy, -2.22f, path, 1.11f * sx, sx, 0.04f), sx, 7.73f);
        path.rCubicTo(leftDx, -16.01f * sy, 12.04f * sx, -33.96f * sy, 12.04f * sx, -52.92f * sy);
        path.rCubicTo(0.0f * sx, 0.0f * sy, -4.28f * sx, -36.73f * sy, -11.91f * sx, -52.68f * sy);
        path.rLineTo(-0.13f * sx, -0.24f * sy);
        path.rCubicTo(PathHelper.rLineToScaledY(sy, -1.94f, path, -0.96f * sx, sx, -6.43f),
                -13.26f * sy, -9.94f * sx, -28.19f * sy, -9.69f * sx, -43.96f * sy);
        path.rCubicTo(0.24f * sx, -15.26f * sy, 4.05f * sx, -29.69f * sy, 10.62f * sx, -42.51f * sy);
        path.rCubicTo(5.24f * sx, -10.21f * sy, 12.22f * sx, -19.38f * sy, 20.56f * sx, -27.13f * sy);
        path.rCubicTo(17.03f * sx, -15.81f * sy, 39.68f * sx, -25.64f * sy, 64.49f * sx, -26.03f * sy);
        path.rCubicTo(15.35f * sx, -0.24f * sy, 29.9f * sx, 3.07f * sy, 42.88f * sx, 9.17f * sy);
        float topDx = PathHelper.rLineToScaledY(sy, 0.06f, path,
                PathHelper.rLineToScaledY(sy, 1.68f, path, 3.4f * sx, sx, 0.11f), sx, 15.88f);
        path.rCubicTo(topDx, 7.57f * sy, 33.65f * sx, 11.8f * sy, 52.42f * sx, 11.8f * sy);
        path.rCubicTo(0.0f * sx, 0.0f * sy, 36.61f * sx, -4.25f * sy, 52.51f * sx, -11.85f * sy);
        path.rLineTo(0.03f * sx, 0.0f * sy);
        path.rCubicTo(PathHelper.rLineToScaledY(sy, -1.63f, path, 3.3f * sx, sx, 13.01f),
                -5.14f * sy, 27.58f * sx, -8.47f * sy, 42.98f * sx, -8.23f * sy);
        path.rCubicTo(52.21f * sx, 0.81f * sy, 94.86f * sx, 43.46f * sy, 95.68f * sx, 95.67f * sy);
        path.rCubicTo(0.24f * sx, 15.35f * sy, -3.07f * sx, 29.9f * sy, -9.17f * sx, 42.88f * sy);
        path.rCubicTo(
                PathHelper.rLineToScaledY(sy, 0.11f, path,
                        PathHelper.rLineToScaledY(sy, 3.37f, path,
                                PathHelper.rLineToScaledY(sy, 0.03f, path, 0.0f * sx, sx, -1.68f),
                                sx, -0.05f),
                        sx, -7.58f),
                15.88f * sy, -11.8f * sx, 33.65f * sy, -11.81f * sx, 52.42f * sy);
        path.rCubicTo(0.0f * sx, 18.8f * sy, 4.25f * sx, 36.61f * sy, 11.86f * sx, 52.51f * sy);
        path.rCubicTo(
                PathHelper.rLineToScaledY(sy, 0.17f, path,
                        PathHelper.rLineToScaledY(sy, 3.3f, path,
                                PathHelper.rLineToScaledY(sy, 0.02f, path,
                                        PathHelper.rLineToScaledY(sy, 0.01f, path, -0.01f * sx, sx, 0.01f),
                                        sx, 1.63f),
                                sx, 0.09f),
                        sx, 6.08f),
                12.96f * sy, 9.38f * sx, 27.49f * sy, 9.14f * sx, 42.81f * sy);

        path.close();

        // Clip to flower shape
        canvas.clipPath(path);

        // Draw background with flower shape
        paint.setStyle(Paint.Style.FILL);
        // The fill must come before the SRC_IN draw so the source has alpha to land on.
        canvas.drawPath(path, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        paint.setXfermode(null);

        // Draw border if needed
        if (borderColor > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderColor, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Masks the source into a teardrop that starts at the top centre, (194.5, 0) on the 389-unit
     * grid, and returns a new bitmap of the source's size.
     */
    public static Bitmap cropToDrop(Bitmap source, int borderColor, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);

        // Create the teardrop path
        Path path = new Path();

        // Scale factors for size 389
        float sx = width / 389f;
        float sy = height / 389f;

        // Start at the top center
        path.moveTo(194.5f * sx, 0.0f * sy);

        // The helper's return value becomes the first control x. Any segment the helper adds comes
        // before this curve.
        path.rCubicTo(PathHelper.rLineToScaledX(sx, -115.5f, path, 0.0f * sy, sx, -28.39f), 0.0f * sy,
                -53.28f * sx, 14.98f * sy,
                -67.21f * sx, 37.46f * sy);

        path.rCubicTo(-7.47f * sx, 12.07f * sy,
                -11.79f * sx, 26.3f * sy,
                -11.79f * sx, 41.54f * sy);

        path.rCubicTo(0.0f * sx, PathHelper.rLineToScaledY(sy, 115.5f, path, 0.0f * sx, sy, 47.32f),
                16.9f * sx, 90.69f * sy,
                44.99f * sx, 124.41f * sy);

        path.rCubicTo(35.68f * sx, 42.83f * sy,
                89.41f * sx, 70.09f * sy,
                149.51f * sx, 70.09f * sy);

        path.rLineTo(0.0f * sx, 0.0f * sy);

        path.rCubicTo(45.4f * sx, 0.0f * sy,
                87.17f * sx, -15.56f * sy,
                120.27f * sx, -41.63f * sy);

        path.rCubicTo(45.21f * sx, -35.62f * sy,
                74.23f * sx, -90.85f * sy,
                74.23f * sx, -152.87f * sy);

        path.rLineTo(0.0f * sx, 0.0f * sy);

        path.rCubicTo(0.0f * sx, -53.71f * sy,
                -21.77f * sx, -102.34f * sy,
                -56.97f * sx, -137.53f * sy);

        path.rCubicTo(-35.2f * sx, -35.2f * sy,
                -83.82f * sx, -56.97f * sy,
                -137.53f * sx, -56.97f * sy);
        path.close();

        canvas.clipPath(path);

        paint.setStyle(Paint.Style.FILL);

        canvas.drawBitmap(source, 0, 0, paint);

        // Remove xfermode after drawing
        paint.setXfermode(null);

        if (borderColor > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderColor, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Masks the source into a spiky outline built from relative segments. The clip alone shapes
     * the image.
     */
    public static Bitmap cropToSpiky(Bitmap source, int borderColor, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);

        // Create the spiky path using coordinates
        Path path = new Path();

        // Scale factors
        float sx = width / 389f;
        float sy = height / 389f;

        // Starting point; the returned offset is reused for two spikes
        float spikeDx = PathHelper.moveToScaledY(sy, 124.37f, path, 359.95f * sx, sx, -95.32f);
        path.rLineTo(spikeDx, -95.32f * sy);

        // Spike and curve sequence
        path.rCubicTo(-10.23f * sx, -10.23f * sy, -22.13f * sx, -17.75f * sy, -34.83f * sx, -22.58f * sy);
        path.rCubicTo(-35.39f * sx, -13.45f * sy, -76.93f * sx, -5.93f * sy, -105.43f * sx, 22.58f * sy);
        path.rLineTo(spikeDx, 95.32f * sy);
        path.rCubicTo(-29.82f * sx, 29.82f * sy, -36.68f * sx, 73.91f * sy, -20.58f * sx, 110.29f * sy);
        path.rCubicTo(4.81f * sx, 10.87f * sy, 11.67f * sx, 21.06f * sy, 20.58f * sx, 29.97f * sy);
        path.rLineTo(95.32f * sx, 95.32f * sy);
        path.rCubicTo(30.54f * sx, 30.54f * sy, 76.04f * sx, 37.0f * sy, 112.91f * sx, 19.38f * sy);
        path.rCubicTo(9.89f * sx, -4.73f * sy, 19.16f * sx, -11.19f * sy, 27.35f * sx, -19.38f * sy);
        path.rLineTo(95.32f * sx, -95.32f * sy);
        path.rCubicTo(26.9f * sx, -26.9f * sy, 35.12f * sx, -65.4f * sy, 24.65f * sx, -99.39f * sy);
        path.rCubicTo(-4.6f * sx, -14.95f * sy, -12.82f * sx, -29.03f * sy, -24.65f * sx, -40.87f * sy);

        path.close();

        canvas.clipPath(path);

        paint.setStyle(Paint.Style.FILL);

        canvas.drawBitmap(source, 0, 0, paint);

        paint.setXfermode(null);

        if (borderColor > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderColor, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Masks the source into a shield outline of straight sides joined by curved corners, in
     * absolute 389-grid coordinates.
     */
    public static Bitmap cropToShield(Bitmap source, int borderColor, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();

        // Scale factors
        float sx = width / 389f;
        float sy = height / 389f;

        path.moveTo(333.99f * sx, 68.30f * sy);
        path.lineTo(234.05f * sx, 10.60f * sy);
        path.cubicTo(221.81f * sx, 3.53f * sy, 208.16f * sx, 0f * sy, 194.50f * sx, 0f * sy);
        path.cubicTo(180.84f * sx, 0f * sy, 167.19f * sx, 3.53f * sy, 154.95f * sx, 10.60f * sy);
        path.lineTo(55.01f * sx, 68.30f * sy);
        //Side Curve
        path.cubicTo(
                39.68f * sx, 77.15f * sy,
                28.03f * sx, 90.71f * sy,
                21.47f * sx, 106.55f * sy);

        path.cubicTo(
                17.56f * sx, 115.99f * sy,
                15.46f * sx, 126.25f * sy,
                15.46f * sx, 136.80f * sy);

        path.lineTo(15.46f * sx, 252.20f * sy);

        path.cubicTo(
                15.46f * sx, 264.78f * sy,
                18.45f * sx, 276.94f * sy,
                23.92f * sx, 287.80f * sy);

        path.cubicTo(
                30.74f * sx, 301.34f * sy,
                41.43f * sx, 312.86f * sy,
                55.01f * sx, 320.70f * sy);

        // Bottom point
        path.lineTo(154.95f * sx, 378.40f * sy);
        path.cubicTo(
                169.23f * sx, 386.65f * sy,
                185.45f * sx, 390.08f * sy,
                201.35f * sx, 388.70f * sy);
        //Bottom Curve
        path.cubicTo(
                212.69f * sx, 387.72f * sy,
                223.86f * sx, 384.28f * sy,
                234.05f * sx, 378.40f * sy);

        path.lineTo(333.99f * sx, 320.70f * sy);
        //Side Curve
        path.cubicTo(
                346.23f * sx, 313.63f * sy,
                356.11f * sx, 303.57f * sy,
                362.94f * sx, 291.75f * sy);

        path.cubicTo(
                369.77f * sx, 279.92f * sy,
                373.54f * sx, 266.33f * sy,
                373.54f * sx, 252.2f * sy);

        path.lineTo(373.54f * sx, 136.80f * sy);

        path.cubicTo(
                373.54f * sx, 125.13f * sy,
                370.97f * sx, 113.83f * sy,
                366.23f * sx, 103.59f * sy);

        path.cubicTo(
                359.49f * sx, 89.02f * sy,
                348.36f * sx, 76.60f * sy,
                333.99f * sx, 68.30f * sy);

        path.close();

        canvas.clipPath(path);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(source, 0, 0, paint);

        if (borderColor > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderColor, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Masks the source into a wavy outline that starts and ends at the right point (366.56,
     * 224.54).
     */
    public static Bitmap cropToWave(Bitmap source, int borderColor, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();

        // Scale factors
        float sx = width / 389f;
        float sy = height / 389f;

        // Start at right point
        path.moveTo(366.56f * sx, 224.54f * sy);

        path.cubicTo(362.33f * sx, 214.97f * sy, 360.22f * sx, 204.74f * sy, 360.22f * sx, 194.50f * sy);
        path.cubicTo(360.22f * sx, 184.26f * sy, 362.33f * sx, 174.03f * sy, 366.56f * sx, 164.46f * sy);
        path.lineTo(366.56f * sx, 164.46f * sy);
        path.cubicTo(372.81f * sx, 150.31f * sy, 374.27f * sx, 135.55f * sy, 371.85f * sx, 121.74f * sy);
        path.cubicTo(366.39f * sx, 90.60f * sy, 341.20f * sx, 64.26f * sy, 306.54f * sx, 60.51f * sy);
        path.lineTo(306.54f * sx, 60.51f * sy);
        path.cubicTo(296.14f * sx, 59.39f * sy, 286.22f * sx, 56.10f * sy, 277.36f * sx, 50.98f * sy);
        path.cubicTo(268.5f * sx, 45.86f * sy, 260.69f * sx, 38.91f * sy, 254.51f * sx, 30.47f * sy);
        path.lineTo(254.51f * sx, 30.47f * sy);
        path.cubicTo(247.69f * sx, 21.13f * sy, 239.23f * sx, 13.94f * sy, 229.88f * sx, 8.90f * sy);
        path.cubicTo(198.57f * sx, -8.01f * sy, 157.35f * sx, -0.82f * sy, 134.47f * sx, 30.47f * sy);
        path.lineTo(134.47f * sx, 30.47f * sy);
        path.cubicTo(128.79f * sx, 38.24f * sy, 121.73f * sx, 44.74f * sy, 113.73f * sx, 49.71f * sy);
        path.cubicTo(104.34f * sx, 55.55f * sy, 93.67f * sx, 59.29f * sy, 82.44f * sx, 60.50f * sy);
        path.lineTo(82.44f * sx, 60.50f * sy);
        path.cubicTo(73.63f * sx, 61.45f * sy, 65.44f * sx, 63.86f * sy, 58.02f * sx, 67.44f * sy);
        path.cubicTo(23.32f * sx, 84.2f * sy, 5.68f * sx, 126.53f * sy, 22.44f * sx, 164.46f * sy);
        path.lineTo(22.44f * sx, 164.46f * sy);
        path.cubicTo(30.89f * sx, 183.59f * sy, 30.89f * sx, 205.40f * sy, 22.44f * sx, 224.54f * sy);
        path.lineTo(22.44f * sx, 224.54f * sy);
        path.cubicTo(8.03f * sx, 257.16f * sy, 19.06f * sx, 293.03f * sy, 44.50f * sx, 313.09f * sy);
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

        // Back to right point
        path.cubicTo(369.55f * sx, 294.26f * sy, 381.21f * sx, 257.72f * sy, 366.56f * sx, 224.54f * sy);
        // The path closing and the canvas clip both go through this helper, so the draws below
        // depend on it having clipped the canvas.
        PathHelper.closeAndClip(path, 366.56f * sx, 224.54f * sy, canvas, path);

        // Draw background
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(source, 0, 0, paint);

        // Draw border if needed
        if (borderColor > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderColor, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Masks the source into a badge outline. The first curve's control x comes from the helper
     * that also sets the start point.
     */
    public static Bitmap cropToBadge(Bitmap source, int borderColor, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();

        // Scale factors
        float sx = width / 389f;
        float sy = height / 389f;

        // The helper runs before cubicTo takes its arguments, so the start point is in place when
        // the first curve is added.
        path.cubicTo(PathHelper.moveToAndScaleX(sy, 150.05f, path, 369.18f * sx, 369.18f * sx, sx, 363.83f),
                145.25f * sy, 359.46f * sx, 139.58f * sy, 356.20f * sx, 133.37f * sy);
        path.cubicTo(351.26f * sx, 123.96f * sy, 348.86f * sx, 113.28f * sy, 349.44f * sx, 102.41f * sy);
        path.lineTo(349.44f * sx, 102.41f * sy);
        path.cubicTo(350.70f * sx, 78.88f * sy, 338.24f * sx, 58.08f * sy, 319.36f * sx, 47.29f * sy);
        path.cubicTo(309.77f * sx, 41.81f * sy, 298.53f * sx, 38.92f * sy, 286.59f * sx, 39.56f * sy);
        path.lineTo(286.59f * sx, 39.56f * sy);
        path.cubicTo(277.77f * sx, 40.03f * sy, 269.09f * sx, 38.55f * sy, 261.10f * sx, 35.33f * sy);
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

        // Draw background
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(source, 0, 0, paint);

        // Draw border if needed
        if (borderColor > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderColor, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Returns this widget's image paths. The JSON list format is preferred. A single old-format
     * entry is the fallback, and an empty list is returned when neither key exists.
     */
    public static List getImagePaths(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);

        // Try to get the new format first
        String json = PrefsAccess.getIndexedString("imagesc_list_", appWidgetId, prefs, null);
        if (json != null) {
            Type type = new TypeToken<List>() {
            }.getType();
            List paths = new Gson().fromJson(json, type);
            // Gson can return null for some JSON input, such as the literal null. Callers always
            // get a list.
            return paths != null ? paths : new ArrayList<>();
        }

        // Fallback to the old format
        String path = PrefsAccess.getIndexedString("imagec_", appWidgetId, prefs, null);
        if (path != null) {
            return WidgetPrefs.toPathList(path);
        }

        return new ArrayList<>();
    }

    /**
     * Moves the stored image index on for this widget. A list of zero or one image leaves the
     * index untouched.
     */
    public static void advanceImageIndex(Context context, int appWidgetId) {
        List paths = getImagePaths(context, appWidgetId);
        if (paths.size() <= 1) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        int currentIndex = PrefsAccess.getIndexedIntPlus("current_image_index_", appWidgetId, prefs, 0, 1);
        // The modulo keeps the stored index in 0..size-1. With 3 images, a value of 3 wraps to 0.
        int nextIndex = currentIndex % paths.size();

        PaintFactory.putIndexedInt("current_image_index_", appWidgetId, prefs.edit(), nextIndex);
    }

    /**
     * Sets a repeating alarm that broadcasts ACTION_IMAGE_UPDATE for this widget. Nothing is
     * scheduled for zero or one image.
     */
    public static void scheduleImageUpdate(Context context, int appWidgetId) {
        List paths = getImagePaths(context, appWidgetId);

        // Only schedule updates if there are multiple images
        if (paths.size() <= 1) {
            return;
        }

        // Get the interval from preferences
        long intervalMs = PathHelper.getScaledInt("intervalc_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 30, 60) * 1000L;

        // Create the PendingIntent for the update
        Intent intent = PrefsAccess.createBroadcastIntent(context, PhotoCustom18.class, "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE", "appWidgetId", appWidgetId);
        // Using the widget id as the request code gives each widget its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one instead of creating a
        // duplicate.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Schedule the repeating alarm
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            PathHelper.setRepeatingAlarm(
                    intervalMs, alarmManager,
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    pendingIntent
            );
        }
    }

    /**
     * Builds the RemoteViews, sizes them from the widget options, picks the current image and
     * hands the rest to a background render task. The views are not pushed from this thread.
     */
    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle appWidgetOptions) {
        Intent clickIntent = PrefsAccess.createActivityIntent(context, PhotoActivityCircle18.class, "appWidgetId", appWidgetId);
        PendingIntent clickPendingIntent = PendingIntent.getActivity(context, appWidgetId, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        RemoteViews views;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isLicenseValid = prefs.getBoolean("PhotoCustom18", false);

        // Without the stored flag, the inactive layout is used and a tap on it opens the store
        // page. The image tap intent is still set on it.
        if (!isLicenseValid) {
            // Use a layout that indicates the widget is inactive
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setStoreUri(context, new StringBuilder("market://details?id="), playStoreIntent);
            PendingIntent playStorePendingIntent = PendingIntent.getActivity(context, 0, playStoreIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, playStorePendingIntent);
        } else {
            boolean enableAboutSection = prefs.getBoolean("material_you", false);
            if (enableAboutSection) {
                views = new RemoteViews(context.getPackageName(), R.layout.photo_circle_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.photo_circle);
            }
        }
        views.setOnClickPendingIntent(R.id.widgetImage, clickPendingIntent);

        // Get current dimensions
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        // These fallback sizes are used when no options bundle arrives. With the defaults of 150
        // and a threshold of 145, the size works out to 150.
        int width = 150;
        int height = 150;

        if (appWidgetOptions != null) {
            width = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 150);
            height = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 150);

            // Calculate the appropriate size based on height criteria
            int size;
            // Short widgets are sized by width, capped at maxWidthForScaling. With width 250,
            // height 120, threshold 145 and cap 200, the size is 200. With height 180, it is
            // min(250, 180) = 180.
            if (height < minHeightThreshold) {
                size = Math.min(width, maxWidthForScaling);
            } else {
                size = Math.min(width, height);
            }

            // Apply dimensions to the photo background
            views.setViewLayoutHeight(R.id.photo_circle, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.photo_circle, size, TypedValue.COMPLEX_UNIT_DIP);

            // Only the two photo layouts get widgetImage resized. The inactive layout keeps its
            // own sizing.
            if (views.getLayoutId() == R.layout.photo_circle || views.getLayoutId() == R.layout.photo_circle_you) {
                views.setViewLayoutHeight(R.id.widgetImage, size, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widgetImage, size, TypedValue.COMPLEX_UNIT_DIP);
            }
        }

        // Get image paths from the list
        List paths = getImagePaths(context, appWidgetId);
        String currentPath = null;

        if (!paths.isEmpty()) {
            SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
            int currentIndex = WidgetPrefs.getIndexedInt("current_image_index_", appWidgetId, widgetPrefs, 0);

            // Ensure we don't go out of bounds
            if (currentIndex >= paths.size()) {
                PaintFactory.putIndexedInt("current_image_index_", appWidgetId, widgetPrefs.edit(), 0);
                currentIndex = 0;
            }

            currentPath = (String) paths.get(currentIndex);
        }

        SharedPreferences imagePrefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        int borderRadius = WidgetPrefs.getIndexedInt("borderc_", appWidgetId, imagePrefs, 12);

        SharedPreferences widgetBackgroundPrefs = context.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE);
        int backgroundColor = widgetBackgroundPrefs.getInt(WidgetPrefs.buildClassKey(PhotoCustom18.class, new StringBuilder(), "_background_", appWidgetId), 17);

        String name = PrefsAccess.getIndexedString("name_text_", appWidgetId, imagePrefs, "");
        float position = 0.0f;
        try {
            // A float is tried first. getFloat throws ClassCastException when the key holds an
            // int.
            position = imagePrefs.getFloat("name_position_" + appWidgetId, 0.0f);
        } catch (ClassCastException e) {
            // The position may be stored as an int code instead of a float offset
            int positionCode = WidgetPrefs.getIndexedInt("name_position_", appWidgetId, imagePrefs, 0);
            // Int codes map to offsets: 1 gives -0.42, 3 gives 0.42, and any other code leaves 0.
            if (positionCode != 1) {
                if (positionCode == 3) {
                    position = 0.42f;
                }
            } else {
                position = -0.42f;
            }
        }
        float textSize = WidgetPrefs.getIndexedFloat("text_size_", appWidgetId, imagePrefs, 0.25f);

        // This repeats the size rule above so a value exists even when the options bundle was
        // null. In that case 150 by 150 is used.
        int size;
        if (height < minHeightThreshold) {
            size = Math.min(width, maxWidthForScaling);
        } else {
            size = Math.min(width, height);
        }

        // Decoding and drawing run off the main thread. The task receives the views and the
        // manager so it can apply the result itself.
        new Thread(new ImageRenderTask(
                this,
                context,
                appWidgetId,
                currentPath,
                backgroundColor,
                borderRadius,
                views, name,
                size,
                textSize,
                position,
                appWidgetManager,
                10
        )).start();
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget is redrawn and its alarm is rescheduled. The unlock receiver is registered
        // at most once for all widgets.
        ServiceHelper.startServiceIfNotStarted(context, PhotoCustom18.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);

            // Schedule periodic updates if multiple images are selected
            scheduleImageUpdate(context, appWidgetId);

            SharedPreferences imagePrefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
            boolean changeOnUnlock = WidgetPrefs.getIndexedBoolean("change_on_unlock_", appWidgetId, imagePrefs, false);

            // The receiver is static and shared, so one registration serves every instance. Using
            // the application context keeps it alive beyond this provider call.
            if (changeOnUnlock && unlockReceiver == null) {
                unlockReceiver = new UnlockReceiver(6);
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                context.getApplicationContext().registerReceiver(unlockReceiver, intentFilter);
            }
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);

        // The reference is cleared only when unregistering succeeds. After a failure, the next
        // onUpdate will not register a second receiver.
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
        // The super call first runs the standard widget broadcasts, such as update and delete. The
        // custom actions are handled after it.
        super.onReceive(context, intent);
        String action = intent.getAction();

        if ("com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE".equals(action)) {
            // EXTRA_APPWIDGET_ID has the value "appWidgetId", the same key scheduleImageUpdate
            // puts in the intent.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // Update the image index for the next update
                advanceImageIndex(context, appWidgetId);

                // Update the widget with the new image
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));

                // Schedule the next update
                scheduleImageUpdate(context, appWidgetId);
            }
        } else if ("com.renroza.nothing.widgetspro.ACTION_SCREEN_UNLOCK".equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom18.class);

            // Only widgets with change-on-unlock enabled move to the next image. The others are
            // left as they are.
            for (int appWidgetId : appWidgetIds) {
                SharedPreferences imagePrefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
                boolean changeOnUnlock = WidgetPrefs.getIndexedBoolean("change_on_unlock_", appWidgetId, imagePrefs, false);

                if (changeOnUnlock) {
                    advanceImageIndex(context, appWidgetId);
                    updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                }
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize re-runs the full update, so the photo size follows the new bounds.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Check if there are any remaining widgets of this type
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgets = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom18.class);

        // Cancel the pending alarm of each deleted widget
        Intent intent = WidgetUtils.createActionIntent(context, PhotoCustom18.class, "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int appWidgetId : appWidgetIds) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);
        }
        if (remainingWidgets.length == 0) {
            Log.d("PhotoCircle", "Cancelled all periodic updates - no widgets remaining");
        }
    }
}
