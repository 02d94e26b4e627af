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
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle8;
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
 * Home screen photo widget that shows one or more user images cropped to a shape, can cycle
 * through them on a timer or on unlock, and shows a store link instead while its "PhotoCustom8"
 * preference flag is off.
 */
public class PhotoCustom8 extends AppWidgetProvider {

    /**
     * Static so one receiver is shared by every instance of this widget; onUpdate registers it
     * only while it is null and onDisabled clears it.
     */
    public static UnlockReceiver unlockReceiver;

    /**
     * Crops the source to a scallop outline, optionally strokes that outline, and returns a new
     * ARGB_8888 bitmap the same size as the source; the source is not modified.
     */
    public static Bitmap maskScallop(Bitmap source, int borderWidth, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Define scallop path
        Path path = new Path();
        // The outline is authored on a 389 by 389 grid and stretched to the bitmap, so a 194 px
        // wide source gives sx of about 0.499 and every x coordinate is halved; non-square sources
        // stretch the shape unevenly.
        float sx = width / 389.0F; // Scale from the 389x389 path coordinates
        float sy = height / 389.0F;
        path.rCubicTo(PathHelper.moveToAndScale(sy, 0.0F, path, sx * 193.4F, sx, -56.53F), sy * 0.31F, sx * -107.34F, sy * 24.74F, sx * -142.68F, sy * 63.51F);
        path.rCubicTo(sx * -31.28F, sy * 34.32F, sx * -50.44F, sy * 79.87F, sx * -50.72F, sy * 129.89F);
        path.rCubicTo(sx * -0.22F, sy * 38.83F, sx * 11.34F, sy * 75.28F, sx * 31.26F, sy * 105.95F);
        path.rCubicTo(sx * 16.6F, sy * 25.56F, sx * 39.01F, sy * 47.1F, sx * 65.26F, sy * 62.65F);
        path.rCubicTo(sx * 29.18F, sy * 17.29F, sx * 63.11F, sy * 27.19F, sx * 99.08F, sy * 26.99F);
        path.rCubicTo(sx * 43.92F, sy * -0.24F, sx * 84.39F, sy * -15.04F, sx * 116.83F, sy * -39.81F);
        path.rCubicTo(sx * 46.27F, sy * -35.33F, sx * 76.22F, sy * -90.95F, sx * 76.57F, sy * -153.58F);
        path.rCubicTo(sx * 0.17F, sy * -31.05F, sx * -7.18F, sy * -60.58F, sx * -20.32F, sy * -86.84F);
        path.rCubicTo(sx * -19.17F, sy * -38.32F, sx * -50.64F, sy * -69.7F, sx * -89.04F, sy * -88.74F);
        path.rCubicTo(sx * -26.11F, sy * -13.95F, sx * -55.42F, sy * -21.19F, sx * -86.24F, sy * -21.02F);
        path.close();

        // Clip to path
        canvas.clipPath(path);

        // Draw background
        paint.setStyle(Paint.Style.FILL);
        // The filled path must be drawn first, because the SRC_IN draw below keeps source pixels
        // only where this fill left coverage.
        canvas.drawPath(path, paint);
        // Crop and draw bitmap
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // With SRC_IN the bitmap takes the path's alpha, which gives anti-aliased edges on top of
        // the hard clip.
        canvas.drawBitmap(source, 0, 0, paint);
        // Cleared so the paint does not carry the transfer mode into later draws.
        paint.setXfermode(null);

        // Draw border if applicable
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Crops the source to a starburst outline; unlike the scallop mask it relies on the clip
     * alone, with no SRC_IN pass.
     */
    public static Bitmap maskStarburst(Bitmap source, int borderWidth, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Define starburst path
        Path path = new Path();
        float sx = width / 389.0F; // Scale from the 389x389 path coordinates
        float sy = height / 389.0F;
        // The y value returned here is reused as the end point of several segments, so the left
        // and right points of the star share one height.
        float startY = PathHelper.moveToAndGetY(sy, 164.77F, path, sx * 378.69F, sx * 378.69F);
        path.cubicTo(sx * 370.53F, sy * 154.43F, sx * 366.99F, sy * 141.18F, sx * 368.88F, sy * 128.15F);
        path.lineTo(sx * 368.88F, sy * 128.15F);
        path.cubicTo(sx * 372.07F, sy * 106.18F, sx * 359.77F, sy * 84.89F, sx * 339.15F, sy * 76.66F);
        path.lineTo(sx * 339.15F, sy * 76.66F);
        path.cubicTo(sx * 334.55F, sy * 74.83F, sx * 330.32F, sy * 72.31F, sx * 326.56F, sy * 69.24F);
        path.cubicTo(sx * 320.31F, sy * 64.14F, sx * 315.39F, sy * 57.49F, sx * 312.34F, sy * 49.85F);
        path.lineTo(sx * 312.34F, sy * 49.85F);
        path.cubicTo(sx * 304.11F, sy * 29.23F, sx * 282.82F, sy * 16.93F, sx * 260.85F, sy * 20.12F);
        path.cubicTo(sx * 247.81F, sy * 22.01F, sx * 234.57F, sy * 18.46F, sx * 224.23F, sy * 10.31F);
        path.lineTo(sx * 224.23F, sy * 10.31F);
        path.cubicTo(sx * 206.79F, sy * -3.44F, sx * 182.21F, sy * -3.44F, sx * 164.77F, sy * 10.31F);
        path.lineTo(sx * 164.77F, sy * 10.31F);
        path.cubicTo(sx * 154.43F, sy * 18.47F, sx * 141.19F, sy * 22.01F, sx * 128.15F, sy * 20.12F);
        path.lineTo(sx * 128.15F, sy * 20.12F);
        path.cubicTo(sx * 106.18F, sy * 16.93F, sx * 84.89F, sy * 29.23F, sx * 76.66F, sy * 49.85F);
        path.lineTo(sx * 76.66F, sy * 49.85F);
        path.cubicTo(sx * 74.07F, sy * 56.35F, sx * 70.12F, sy * 62.12F, sx * 65.16F, sy * 66.85F);
        path.cubicTo(sx * 60.77F, sy * 71.02F, sx * 55.59F, sy * 74.37F, sx * 49.85F, sy * 76.66F);
        path.lineTo(sx * 49.85F, sy * 76.66F);
        path.cubicTo(sx * 29.23F, sy * 84.89F, sx * 16.93F, sy * 106.18F, sx * 20.12F, sy * 128.15F);
        path.cubicTo(sx * 22.01F, sy * 141.19F, sx * 18.46F, sy * 154.43F, sx * 10.31F, startY);
        path.lineTo(sx * 10.31F, startY);
        path.cubicTo(sx * -3.44F, sy * 182.21F, sx * -3.44F, sy * 206.79F, sx * 10.31F, sy * 224.23F);
        path.lineTo(sx * 10.31F, sy * 224.23F);
        path.cubicTo(sx * 18.47F, sy * 234.57F, sx * 22.01F, sy * 247.82F, sx * 20.12F, sy * 260.85F);
        path.lineTo(sx * 20.12F, sy * 260.85F);
        path.cubicTo(sx * 16.93F, sy * 282.82F, sx * 29.23F, sy * 304.11F, sx * 49.85F, sy * 312.34F);
        path.lineTo(sx * 49.85F, sy * 312.34F);
        path.cubicTo(sx * 55.4F, sy * 314.55F, sx * 60.42F, sy * 317.75F, sx * 64.71F, sy * 321.73F);
        path.cubicTo(sx * 69.89F, sy * 326.53F, sx * 73.99F, sy * 332.46F, sx * 76.66F, sy * 339.15F);
        path.lineTo(sx * 76.66F, sy * 339.15F);
        path.cubicTo(sx * 84.89F, sy * 359.77F, sx * 106.18F, sy * 372.07F, sx * 128.15F, sy * 368.88F);
        path.cubicTo(sx * 141.19F, sy * 366.99F, sx * 154.43F, sy * 370.54F, sx * 164.77F, sy * 378.69F);
        path.lineTo(sx * 164.77F, sy * 378.69F);
        path.cubicTo(sx * 182.21F, sy * 392.44F, sx * 206.79F, sy * 392.44F, sx * 224.23F, sy * 378.69F);
        path.lineTo(sx * 224.23F, sy * 378.69F);
        path.cubicTo(sx * 234.57F, sy * 370.53F, sx * 247.81F, sy * 366.99F, sx * 260.85F, sy * 368.88F);
        path.lineTo(sx * 260.85F, sy * 368.88F);
        path.cubicTo(sx * 282.82F, sy * 372.07F, sx * 304.11F, sy * 359.77F, sx * 312.34F, sy * 339.15F);
        path.lineTo(sx * 312.34F, sy * 339.15F);
        path.cubicTo(sx * 314.73F, sy * 333.15F, sx * 318.29F, sy * 327.76F, sx * 322.73F, sy * 323.25F);
        path.cubicTo(sx * 327.34F, sy * 318.57F, sx * 332.92F, sy * 314.83F, sx * 339.15F, sy * 312.34F);
        path.lineTo(sx * 339.15F, sy * 312.34F);
        path.cubicTo(sx * 359.77F, sy * 304.11F, sx * 372.07F, sy * 282.82F, sx * 368.88F, sy * 260.85F);
        path.cubicTo(sx * 366.99F, sy * 247.81F, sx * 370.54F, sy * 234.57F, sx * 378.69F, sy * 224.23F);
        path.lineTo(sx * 378.69F, sy * 224.23F);
        path.cubicTo(sx * 392.44F, sy * 206.79F, sx * 392.44F, sy * 182.21F, sx * 378.69F, startY);
        path.close();

        // Clip to path
        canvas.clipPath(path);

        // Draw bitmap
        paint.setStyle(Paint.Style.FILL);

        canvas.drawBitmap(source, 0, 0, paint);

        // Draw border if applicable
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Crops the source to a four-lobed flower outline given in absolute 389-grid coordinates.
     */
    public static Bitmap maskFlower(Bitmap source, int borderWidth, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Define flower path
        Path path = new Path();
        float sx = width / 389.0F; // Scale from the 389x389 path coordinates
        float sy = height / 389.0F;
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

        // Clip to path
        canvas.clipPath(path);

        // Draw bitmap
        paint.setStyle(Paint.Style.FILL);

        canvas.drawBitmap(source, 0, 0, paint);

        // Draw border if applicable
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Crops the source to a rounded square: 45.25 unit corners on the 389 grid joined by 298.5
     * unit straight sides, so 45.25 + 298.5 + 45.25 = 389 fills the width.
     */
    public static Bitmap maskRoundedSquare(Bitmap source, int borderWidth, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Define rounded square path
        Path path = new Path();
        float sx = width / 389.0F; // Scale from the 389x389 path coordinates
        float sy = height / 389.0F;
        path.rLineTo(PathHelper.moveToAndScale(sy, 0.0F, path, sx * 45.25F, 298.5F, sx), 0.0F);
        path.rCubicTo(sx * 24.990887F, 0.0F, sx * 45.25F, sy * 20.259113F, sx * 45.25F, sy * 45.25F);
        float cornerDy = PathHelper.rLineToScaledDy(298.5F, sy, path, 0.0F, sy, 24.990887F);
        path.rCubicTo(0.0F, cornerDy, sx * -20.259113F, sy * 45.25F, sx * -45.25F, sy * 45.25F);
        float cornerDx = PathHelper.rLineToScaledDx(-298.5F, sx, path, 0.0F, -24.990887F, sx);
        path.rCubicTo(cornerDx, 0.0F, sx * -45.25F, sy * -20.259113F, sx * -45.25F, sy * -45.25F);
        path.rCubicTo(0.0F, PathHelper.rLineToScaledDy(-298.5F, sy, path, 0.0F, -24.990887F, sy), sx * 20.259113F, sy * -45.25F, sx * 45.25F, sy * -45.25F);
        path.close();

        // Clip to path
        canvas.clipPath(path);

        // Draw background
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        // Draw bitmap
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(source, 0, 0, paint);
        paint.setXfermode(null);
        // Draw border if applicable
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Crops the source to a blob outline built mostly from relative segments, so each step depends
     * on where the previous one ended; reordering any call moves every later point.
     */
    public static Bitmap maskBlob(Bitmap source, int borderWidth, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Define blob path
        Path path = new Path();
        float sx = width / 389.0F; // Scale from the 389x389 path coordinates
        float sy = height / 389.0F;
        float startDx = PathHelper.moveToAndScale(sy, 293.32F, path, sx * 388.99F, sx, -0.82F);
        path.rCubicTo(startDx, sy * 52.21F, sx * -43.47F, sy * 94.85F, sx * -95.68F, sy * 95.67F);
        path.rCubicTo(sx * -15.6F, sy * 0.25F, sx * -30.38F, sy * -3.19F, sx * -43.52F, sy * -9.49F);
        float lineDx = PathHelper.rLineToScaledDy(sy, -1.12F, path, sx * -2.27F, sx, -0.1F);
        path.rLineTo(lineDx, sy * -0.05F);
        path.rCubicTo(sx * -16.01F, sy * -7.72F, sx * -33.96F, sy * -12.04F, sx * -52.92F, sy * -12.04F);
        path.rCubicTo(sx * 0.0F, sy * 0.0F, sx * -36.73F, sy * 4.28F, sx * -52.68F, sy * 11.92F);
        float lineDx2 = PathHelper.rLineToScaledDy(sy, 0.12F, path, sx * -0.24F, sx, -2.36F);
        path.rCubicTo(PathHelper.rLineToScaledDy(sy, 0.14F, path, PathHelper.rLineToScaledDy(sy, 1.17F, path, lineDx2, sx, -0.29F), sx, -13.07F), sy * 6.21F, sx * -27.74F, sy * 9.59F, sx * -43.24F, sy * 9.35F);
        path.rCubicTo(sx * -52.22F, sy * -0.82F, sx * -94.87F, sy * -43.46F, sx * -95.68F, sy * -95.67F);
        path.rCubicTo(sx * -0.25F, sy * -15.58F, sx * 3.17F, sy * -30.35F, sx * 9.45F, sy * -43.47F);
        path.rLineTo(PathHelper.rLineToScaledDy(sy, -0.06F, path, sx * 0.03F, sx, 0.02F), sy * -0.05F);
        float lineDx3 = PathHelper.rLineToScaledDy(sy, -0.1F, path, PathHelper.rLineToScaledDy(sy, -2.22F, path, sx * 1.11F, sx, 0.04F), sx, 7.73F);
        path.rCubicTo(lineDx3, sy * -16.01F, sx * 12.04F, sy * -33.96F, sx * 12.04F, sy * -52.92F);
        path.rCubicTo(sx * 0.0F, sy * 0.0F, sx * -4.28F, sy * -36.73F, sx * -11.91F, sy * -52.68F);
        path.rLineTo(sx * -0.13F, sy * -0.24F);
        path.rCubicTo(PathHelper.rLineToScaledDy(sy, -1.94F, path, sx * -0.96F, sx, -6.43F), sy * -13.26F, sx * -9.94F, sy * -28.19F, sx * -9.69F, sy * -43.96F);
        path.rCubicTo(sx * 0.24F, sy * -15.26F, sx * 4.05F, sy * -29.69F, sx * 10.62F, sy * -42.51F);
        path.rCubicTo(sx * 5.24F, sy * -10.21F, sx * 12.22F, sy * -19.38F, sx * 20.56F, sy * -27.13F);
        path.rCubicTo(sx * 17.03F, sy * -15.81F, sx * 39.68F, sy * -25.64F, sx * 64.49F, sy * -26.03F);
        path.rCubicTo(sx * 15.35F, sy * -0.24F, sx * 29.9F, sy * 3.07F, sx * 42.88F, sy * 9.17F);
        float lineDx4 = PathHelper.rLineToScaledDy(sy, 0.06F, path, PathHelper.rLineToScaledDy(sy, 1.68F, path, sx * 3.4F, sx, 0.11F), sx, 15.88F);
        path.rCubicTo(lineDx4, sy * 7.57F, sx * 33.65F, sy * 11.8F, sx * 52.42F, sy * 11.8F);
        path.rCubicTo(sx * 0.0F, sy * 0.0F, sx * 36.61F, sy * -4.25F, sx * 52.51F, sy * -11.85F);
        path.rLineTo(sx * 0.03F, sy * 0.0F);
        path.rCubicTo(PathHelper.rLineToScaledDy(sy, -1.63F, path, sx * 3.3F, sx, 13.01F), sy * -5.14F, sx * 27.58F, sy * -8.47F, sx * 42.98F, sy * -8.23F);
        path.rCubicTo(sx * 52.21F, sy * 0.81F, sx * 94.86F, sy * 43.46F, sx * 95.68F, sy * 95.67F);
        path.rCubicTo(sx * 0.24F, sy * 15.35F, sx * -3.07F, sy * 29.9F, sx * -9.17F, sy * 42.88F);
        path.rCubicTo(PathHelper.rLineToScaledDy(sy, 0.11F, path, PathHelper.rLineToScaledDy(sy, 3.37F, path, PathHelper.rLineToScaledDy(sy, 0.03F, path, sx * 0.0F, sx, -1.68F), sx, -0.05F), sx, -7.58F), sy * 15.88F, sx * -11.8F, sy * 33.65F, sx * -11.81F, sy * 52.42F);
        path.rCubicTo(sx * 0.0F, sy * 18.8F, sx * 4.25F, sy * 36.61F, sx * 11.86F, sy * 52.51F);
        path.rCubicTo(PathHelper.rLineToScaledDy(sy, 0.17F, path, PathHelper.rLineToScaledDy(sy, 3.3F, path, PathHelper.rLineToScaledDy(sy, 0.02F, path, PathHelper.rLineToScaledDy(sy, 0.01F, path, sx * -0.01F, sx, 0.01F), sx, 1.63F), sx, 0.09F), sx, 6.08F), sy * 12.96F, sx * 9.38F, sy * 27.49F, sx * 9.14F, sy * 42.81F);
        path.close();

        // Clip to path
        canvas.clipPath(path);

        // Draw background
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        // Draw bitmap
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        paint.setXfermode(null);
        // Draw border if applicable
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Crops the source to an arch outline starting at the top centre, x = 194.5 on the 389 grid.
     */
    public static Bitmap maskArch(Bitmap source, int borderWidth, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Define arched path
        Path path = new Path();
        float sx = width / 389.0F; // Scale from the 389x389 path coordinates
        float sy = height / 389.0F;
        path.moveTo(sx * 194.5F, sy * 0.0F);
        path.rCubicTo(PathHelper.rLineToScaledDx(sx, -115.5F, path, sy * 0.0F, sx, -28.39F), sy * 0.0F, sx * -53.28F, sy * 14.98F, sx * -67.21F, sy * 37.46F);
        path.rCubicTo(sx * -7.47F, sy * 12.07F, sx * -11.79F, sy * 26.3F, sx * -11.79F, sy * 41.54F);
        path.rCubicTo(sx * 0.0F, PathHelper.rLineToScaledDy(sy, 115.5F, path, sx * 0.0F, sy, 47.32F), sx * 16.9F, sy * 90.69F, sx * 44.99F, sy * 124.41F);
        path.rCubicTo(sx * 35.68F, sy * 42.83F, sx * 89.41F, sy * 70.09F, sx * 149.51F, sy * 70.09F);
        path.rLineTo(sx * 0.0F, sy * 0.0F);
        path.rCubicTo(sx * 45.4F, sy * 0.0F, sx * 87.17F, sy * -15.56F, sx * 120.27F, sy * -41.63F);
        path.rCubicTo(sx * 45.21F, sy * -35.62F, sx * 74.23F, sy * -90.85F, sx * 74.23F, sy * -152.87F);
        path.rLineTo(sx * 0.0F, sy * 0.0F);
        path.rCubicTo(sx * 0.0F, sy * -53.71F, sx * -21.77F, sy * -102.34F, sx * -56.97F, sy * -137.53F);
        path.rCubicTo(sx * -35.2F, sy * -35.2F, sx * -83.82F, sy * -56.97F, sx * -137.53F, sy * -56.97F);
        path.close();

        // Clip canvas to the arched path
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        // Draw bitmap within the arch
        canvas.drawBitmap(source, 0, 0, paint);

        paint.setXfermode(null);

        // Draw border if borderWidth > 0
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Crops the source to a cog outline; the same sideDx value is used for two diagonal edges so
     * they stay parallel.
     */
    public static Bitmap maskCog(Bitmap source, int borderWidth, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Define cog path
        Path path = new Path();
        float sx = width / 389.0F; // Scale from the 389x389 path coordinates
        float sy = height / 389.0F;
        float sideDx = PathHelper.moveToAndScale(sy, 124.37F, path, sx * 359.95F, sx, -95.32F);

        path.rLineTo(sideDx, sy * -95.32F);
        path.rCubicTo(sx * -10.23F, sy * -10.23F, sx * -22.13F, sy * -17.75F, sx * -34.83F, sy * -22.58F);
        path.rCubicTo(sx * -35.39F, sy * -13.45F, sx * -76.93F, sy * -5.93F, sx * -105.43F, sy * 22.58F);
        path.rLineTo(sideDx, sy * 95.32F);
        path.rCubicTo(sx * -29.82F, sy * 29.82F, sx * -36.68F, sy * 73.91F, sx * -20.58F, sy * 110.29F);
        path.rCubicTo(sx * 4.81F, sy * 10.87F, sx * 11.67F, sy * 21.06F, sx * 20.58F, sy * 29.97F);
        path.rLineTo(sx * 95.32F, sy * 95.32F);
        path.rCubicTo(sx * 30.54F, sy * 30.54F, sx * 76.04F, sy * 37.0F, sx * 112.91F, sy * 19.38F);
        path.rCubicTo(sx * 9.89F, sy * -4.73F, sx * 19.16F, sy * -11.19F, sx * 27.35F, sy * -19.38F);
        path.rLineTo(sx * 95.32F, sy * -95.32F);
        path.rCubicTo(sx * 26.9F, sy * -26.9F, sx * 35.12F, sy * -65.4F, sx * 24.65F, sy * -99.39F);
        path.rCubicTo(sx * -4.6F, sy * -14.95F, sx * -12.82F, sy * -29.03F, sx * -24.65F, sy * -40.87F);
        path.close();

        // Clip path
        canvas.clipPath(path);

        // Draw bitmap
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(source, 0, 0, paint);

        paint.setXfermode(null);

        // Draw border if borderWidth > 0
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }


    /**
     * Crops the source to a shield outline with straight sides at x = 15.46 and 373.54 on the 389
     * grid.
     */
    public static Bitmap maskShield(Bitmap source, int borderWidth, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Define shield path
        Path path = new Path();
        float sx = width / 389.0F; // Scale from the 389x389 path coordinates
        float sy = height / 389.0F;
        float offsetX = 333.99f;
        float offsetY = 68.3f;
        path.moveTo(offsetX * sx, offsetY * sy);
        path.lineTo(234.05f * sx, 10.6f * sy);
        path.cubicTo(221.81f * sx, 3.53f * sy, 208.16f * sx, 0f * sy, 194.5f * sx, 0f * sy);
        path.cubicTo(180.84f * sx, 0f * sy, 167.19f * sx, 3.53f * sy, 154.95f * sx, 10.6f * sy);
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

        // Clip path
        canvas.clipPath(path);

        // Draw bitmap
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(source, 0, 0, paint);

        // Draw border if applicable
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Crops the source to a seal outline; startX and startY are reused as the final point so the
     * outline ends where it began.
     */
    public static Bitmap maskSeal(Bitmap source, int borderWidth, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Define seal path
        Path path = new Path();
        float sx = width / 389.0F; // Scale from the 389x389 path coordinates
        float sy = height / 389.0F;
        float startX = sx * 366.56F;
        float startY = sy * 224.54F;
        path.moveTo(startX, startY);
        path.cubicTo(sx * 362.33F, sy * 214.97F, sx * 360.22F, sy * 204.74F, sx * 360.22F, sy * 194.5F);
        path.cubicTo(sx * 360.22F, sy * 184.26F, sx * 362.33F, sy * 174.03F, startX, sy * 164.46F);
        path.lineTo(startX, sy * 164.46F);
        path.cubicTo(sx * 372.81F, sy * 150.31F, sx * 374.27F, sy * 135.55F, sx * 371.85F, sy * 121.74F);
        path.cubicTo(sx * 366.39F, sy * 90.6F, sx * 341.2F, sy * 64.26F, sx * 306.54F, sy * 60.51F);
        path.lineTo(sx * 306.54F, sy * 60.51F);
        path.cubicTo(sx * 296.14F, sy * 59.39F, sx * 286.22F, sy * 56.1F, sx * 277.36F, sy * 50.98F);
        path.cubicTo(sx * 268.5F, sy * 45.86F, sx * 260.69F, sy * 38.91F, sx * 254.51F, sy * 30.47F);
        path.lineTo(sx * 254.51F, sy * 30.47F);
        path.cubicTo(sx * 247.69F, sy * 21.13F, sx * 239.23F, sy * 13.94F, sx * 229.88F, sy * 8.9F);
        path.cubicTo(sx * 198.57F, sy * -8.01F, sx * 157.35F, sy * -0.82F, sx * 134.47F, sy * 30.47F);
        path.lineTo(sx * 134.47F, sy * 30.47F);
        path.cubicTo(sx * 128.79F, sy * 38.24F, sx * 121.73F, sy * 44.74F, sx * 113.73F, sy * 49.71F);
        path.cubicTo(sx * 104.34F, sy * 55.55F, sx * 93.67F, sy * 59.29F, sx * 82.44F, sy * 60.5F);
        path.lineTo(sx * 82.44F, sy * 60.5F);
        path.cubicTo(sx * 73.63F, sy * 61.45F, sx * 65.44F, sy * 63.86F, sx * 58.02F, sy * 67.44F);
        path.cubicTo(sx * 23.32F, sy * 84.2F, sx * 5.68F, sy * 126.53F, sx * 22.44F, sy * 164.46F);
        path.lineTo(sx * 22.44F, sy * 164.46F);
        path.cubicTo(sx * 30.89F, sy * 183.59F, sx * 30.89F, sy * 205.4F, sx * 22.44F, startY);
        path.lineTo(sx * 22.44F, startY);
        path.cubicTo(sx * 8.03F, sy * 257.16F, sx * 19.06F, sy * 293.03F, sx * 44.5F, sy * 313.09F);
        path.cubicTo(sx * 54.97F, sy * 321.34F, sx * 67.87F, sy * 326.92F, sx * 82.45F, sy * 328.49F);
        path.lineTo(sx * 82.45F, sy * 328.49F);
        path.cubicTo(sx * 103.25F, sy * 330.74F, sx * 122.13F, sy * 341.64F, sx * 134.48F, sy * 358.53F);
        path.lineTo(sx * 134.48F, sy * 358.53F);
        path.cubicTo(sx * 154.78F, sy * 386.3F, sx * 189.54F, sy * 395.09F, sx * 218.99F, sy * 384.89F);
        path.cubicTo(sx * 232.62F, sy * 380.17F, sx * 245.12F, sy * 371.38F, sx * 254.51F, sy * 358.53F);
        path.lineTo(sx * 254.51F, sy * 358.53F);
        path.cubicTo(sx * 266.85F, sy * 341.64F, sx * 285.74F, sy * 330.74F, sx * 306.54F, sy * 328.49F);
        path.lineTo(sx * 306.54F, sy * 328.49F);
        path.cubicTo(sx * 320.51F, sy * 326.98F, sx * 332.95F, sy * 321.8F, sx * 343.17F, sy * 314.11F);
        path.cubicTo(sx * 369.55F, sy * 294.26F, sx * 381.21F, sy * 257.72F, startX, startY);

        // Close and clip path
        PathHelper.lineToCloseAndClip(path, startX, startY, canvas, path);

        // Draw bitmap
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(source, 0, 0, paint);

        // Draw border if applicable
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Crops the source to a badge outline with scalloped edges.
     */
    public static Bitmap maskBadge(Bitmap source, int borderWidth, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Define badge path
        Path path = new Path();
        float sx = width / 389.0F; // Scale from the 389x389 path coordinates
        float sy = height / 389.0F;

        float startX = sx * 369.18F;
        path.cubicTo(PathHelper.startPathAndScale(sy, 150.05F, path, startX, startX, sx, 363.83F), sy * 145.25F, sx * 359.46F, sy * 139.58F, sx * 356.2F, sy * 133.37F);
        path.cubicTo(sx * 351.26F, sy * 123.96F, sx * 348.86F, sy * 113.28F, sx * 349.44F, sy * 102.41F);
        path.lineTo(sx * 349.44F, sy * 102.41F);
        path.cubicTo(sx * 350.7F, sy * 78.88F, sx * 338.24F, sy * 58.08F, sx * 319.36F, sy * 47.29F);
        path.cubicTo(sx * 309.77F, sy * 41.81F, sx * 298.53F, sy * 38.92F, sx * 286.59F, sy * 39.56F);
        path.lineTo(sx * 286.59F, sy * 39.56F);
        path.cubicTo(sx * 277.77F, sy * 40.03F, sx * 269.09F, sy * 38.55F, sx * 261.1F, sy * 35.33F);
        path.cubicTo(sx * 252.73F, sy * 31.96F, sx * 245.13F, sy * 26.7F, sx * 238.95F, sy * 19.82F);
        path.lineTo(sx * 238.95F, sy * 19.82F);
        path.cubicTo(sx * 235.43F, sy * 15.9F, sx * 231.53F, sy * 12.57F, sx * 227.35F, sy * 9.81F);
        path.cubicTo(sx * 207.84F, sy * -3.06F, sx * 182.37F, sy * -3.27F, sx * 162.66F, sy * 9.17F);
        path.cubicTo(sx * 158.11F, sy * 12.04F, sx * 153.86F, sy * 15.59F, sx * 150.07F, sy * 19.82F);
        path.lineTo(sx * 150.07F, sy * 19.82F);
        path.cubicTo(sx * 145.55F, sy * 24.86F, sx * 140.26F, sy * 29.03F, sx * 134.46F, sy * 32.22F);
        path.cubicTo(sx * 124.79F, sy * 37.55F, sx * 113.71F, sy * 40.16F, sx * 102.42F, sy * 39.56F);
        path.lineTo(sx * 102.42F, sy * 39.56F);
        path.cubicTo(sx * 92.6F, sy * 39.03F, sx * 83.26F, sy * 40.9F, sx * 74.92F, sy * 44.62F);
        path.cubicTo(sx * 67.43F, sy * 47.96F, sx * 60.75F, sy * 52.81F, sx * 55.26F, sy * 58.77F);
        path.cubicTo(sx * 44.79F, sy * 70.15F, sx * 38.67F, sy * 85.58F, sx * 39.58F, sy * 102.42F);
        path.cubicTo(sx * 39.94F, sy * 109.21F, sx * 39.15F, sy * 115.92F, sx * 37.29F, sy * 122.3F);
        path.cubicTo(sx * 34.21F, sy * 132.88F, sx * 28.23F, sy * 142.53F, sx * 19.84F, sy * 150.07F);
        path.lineTo(sx * 19.84F, sy * 150.07F);
        path.cubicTo(sx * 14.13F, sy * 155.2F, sx * 9.66F, sy * 161.15F, sx * 6.42F, sy * 167.56F);
        path.cubicTo(sx * -2.13F, sy * 184.48F, sx * -2.11F, sy * 204.65F, sx * 6.47F, sy * 221.55F);
        path.cubicTo(sx * 9.71F, sy * 227.93F, sx * 14.17F, sy * 233.85F, sx * 19.85F, sy * 238.95F);
        path.lineTo(sx * 19.85F, sy * 238.95F);
        path.cubicTo(sx * 26.26F, sy * 244.71F, sx * 31.27F, sy * 251.71F, sx * 34.65F, sy * 259.41F);
        path.cubicTo(sx * 38.35F, sy * 267.86F, sx * 40.1F, sy * 277.16F, sx * 39.59F, sy * 286.6F);
        path.lineTo(sx * 39.59F, sy * 286.6F);
        path.cubicTo(sx * 38.33F, sy * 310.15F, sx * 50.82F, sy * 330.98F, sx * 69.74F, sy * 341.76F);
        path.cubicTo(sx * 79.31F, sy * 347.21F, sx * 90.53F, sy * 350.09F, sx * 102.45F, sy * 349.45F);
        path.lineTo(sx * 102.45F, sy * 349.45F);
        path.cubicTo(sx * 111.48F, sy * 348.96F, sx * 120.37F, sy * 350.54F, sx * 128.51F, sy * 353.91F);
        path.cubicTo(sx * 136.66F, sy * 357.28F, sx * 144.06F, sy * 362.46F, sx * 150.09F, sy * 369.18F);
        path.lineTo(sx * 150.09F, sy * 369.18F);
        path.cubicTo(sx * 167.61F, sy * 388.69F, sx * 194.76F, sy * 393.79F, sx * 217.32F, sy * 384.5F);
        path.cubicTo(sx * 225.33F, sy * 381.2F, sx * 232.76F, sy * 376.09F, sx * 238.98F, sy * 369.17F);
        path.lineTo(sx * 238.98F, sy * 369.17F);
        path.cubicTo(sx * 244.76F, sy * 362.74F, sx * 251.78F, sy * 357.72F, sx * 259.51F, sy * 354.34F);
        path.cubicTo(sx * 267.94F, sy * 350.66F, sx * 277.21F, sy * 348.92F, sx * 286.63F, sy * 349.43F);
        path.lineTo(sx * 286.63F, sy * 349.43F);
        path.cubicTo(sx * 303.21F, sy * 350.32F, sx * 318.44F, sy * 344.39F, sx * 329.76F, sy * 334.21F);
        path.cubicTo(sx * 342.66F, sy * 322.6F, sx * 350.49F, sy * 305.47F, sx * 349.48F, sy * 286.57F);
        path.lineTo(sx * 349.48F, sy * 286.57F);
        path.cubicTo(sx * 348.99F, sy * 277.54F, sx * 350.57F, sy * 268.65F, sx * 353.94F, sy * 260.51F);
        path.cubicTo(sx * 357.31F, sy * 252.36F, sx * 362.49F, sy * 244.96F, sx * 369.21F, sy * 238.93F);
        path.lineTo(sx * 369.21F, sy * 238.93F);
        path.cubicTo(sx * 387.53F, sy * 222.48F, sx * 393.15F, sy * 197.53F, sx * 386.07F, sy * 175.86F);
        path.cubicTo(sx * 382.94F, sy * 166.27F, sx * 377.31F, sy * 157.32F, sx * 369.21F, sy * 150.04F);
        path.close();

        // Clip to the badge path
        canvas.clipPath(path);

        // Draw bitmap
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(source, 0, 0, paint);

        // Draw border if applicable
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Returns this widget's image paths, never null: the saved slideshow list if one exists,
     * otherwise the single saved image, otherwise an empty list.
     */
    public static List<String> loadImages(Context context, int widgetId) {
        List<String> imagePaths;
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);

        // Try loading image list (for slideshow)
        String imagePathsJson = PrefsAccess.getString("imagesc_list_", widgetId, prefs, null);
        // If a list entry exists but parses to null, the single-image entry is not tried and an
        // empty list is returned.
        if (imagePathsJson != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<String>>() {
            }.getType();
            imagePaths = gson.fromJson(imagePathsJson, type);
            if (imagePaths != null) {
                return imagePaths;
            }
        } else {
            // Fallback to single image
            String singleImagePath = PrefsAccess.getString("imagec_", widgetId, prefs, null);

            if (singleImagePath != null) {
                imagePaths = WidgetPrefs.toSingletonList(singleImagePath);
                return imagePaths;
            }
        }

        // Return empty list if none found
        return new ArrayList<>();
    }

    /**
     * Moves this widget's slideshow to the next image and saves the new index.
     */
    public static void advanceImageIndex(Context ctx, int widgetId) {
        List<String> paths = loadImages(ctx, widgetId);
        // With zero or one image there is nothing to rotate, so the saved index is left alone.
        if (paths.size() <= 1) return;
        SharedPreferences prefs = ctx.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        int idx = PrefsAccess.getIntPlus("current_image_index_", widgetId, prefs, 0, 1);
        // Wraps the index into range, so with 3 images an index of 3 becomes 0 and the show loops.
        idx = idx % paths.size();
        PaintFactory.putInt("current_image_index_", widgetId,
                prefs.edit(), idx);
    }

    /**
     * Sets a one-off alarm for the next slideshow step; onReceive calls this again after every
     * step, which keeps the cycle going.
     */
    public static void scheduleImageUpdate(Context context, int widgetId) {
        List<String> imagePaths = loadImages(context, widgetId);
        // Only schedule when there is more than one image
        if (imagePaths.size() <= 1) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        // The stored interval is in seconds and is converted to milliseconds; for example 30
        // becomes 30000. The 1000L keeps the product in long arithmetic.
        long intervalMillis = PathHelper.getScaledInt("intervalc_", widgetId, prefs, 30, 60) * 1000L;

        // Using the widget id as the request code gives each widget its own alarm intent, and
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one instead of creating a
        // duplicate.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId,
                PrefsAccess.createBroadcastIntent(context, PhotoCustom8.class, "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE",
                        AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // With no alarm service the slideshow does not advance on a timer; unlock and manual
        // updates still work.
        if (alarmManager == null) {
            return;
        }

        PathHelper.setAlarm(intervalMillis, alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, pendingIntent);
    }

    /**
     * Builds the RemoteViews for one widget, sizes it from the options bundle, reads this widget's
     * settings, and hands the final rendering to a background thread.
     */
    public final void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, Bundle newOptions) {
        // Create click pending intent for PhotoActivity
        Intent clickIntent = PrefsAccess.createActivityIntent(
                context, PhotoActivityCircle8.class,
                AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent clickPending = PendingIntent.getActivity(context, appWidgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews rv;

        // While the flag is false the widget shows a store layout whose tap opens the store
        // listing instead of the photo.
        if (!sharedPrefs.getBoolean("PhotoCustom8", false)) {
            rv = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // Non-licensed-mode click behavior
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setStoreUri(context, new StringBuilder("market://details?id="), browserIntent);
            rv.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, browserIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else if (sharedPrefs.getBoolean("material_you", false)) {
            // Choose layout based on material_you setting
            rv = new RemoteViews(context.getPackageName(), R.layout.photo_circle_you);
        } else {
            rv = new RemoteViews(context.getPackageName(), R.layout.photo_circle);
        }
        // This is set on every layout, including the store layout.
        rv.setOnClickPendingIntent(R.id.widgetImage, clickPending);

        int minHeightThreshold = sharedPrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPrefs.getInt("widget_max_width_for_scaling", 200);

        // Get widget size from the options bundle
        int minWidth = 150;
        int minHeight = 150;
        // With no options bundle the layout sizes are left as they are, and the render size below
        // falls back to the 150 dp defaults.
        if (newOptions != null) {
            minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 150);
            minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 150);

            // Short widgets scale by width, capped at the configured maximum
            int dim;
            // A widget shorter than the threshold sizes by width, capped at the maximum; for
            // example, min height 100 and min width 300 with defaults 145 and 200 gives dim = 200.
            if (minHeight < minHeightThreshold) {
                dim = Math.min(minWidth, maxWidthForScaling);
            } else {
                dim = Math.min(minWidth, minHeight);
            }

            rv.setViewLayoutHeight(R.id.photo_circle, dim, TypedValue.COMPLEX_UNIT_DIP);
            rv.setViewLayoutWidth(R.id.photo_circle, dim, TypedValue.COMPLEX_UNIT_DIP);
            // Only the photo layouts have a widgetImage view that needs resizing.
            if (rv.getLayoutId() == R.layout.photo_circle || rv.getLayoutId() == R.layout.photo_circle_you) {
                rv.setViewLayoutHeight(R.id.widgetImage, dim, TypedValue.COMPLEX_UNIT_DIP);
                rv.setViewLayoutWidth(R.id.widgetImage, dim, TypedValue.COMPLEX_UNIT_DIP);
            }
        }

        List<String> imagePaths = loadImages(context, appWidgetId);
        String selectedImagePath = null;
        if (!imagePaths.isEmpty()) {
            int currentIndex = WidgetPrefs.getInt(
                    "current_image_index_", appWidgetId,
                    context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0);
            // Ensure index is valid, reset if out of bounds
            if (currentIndex >= imagePaths.size()) {
                currentIndex = 0;
                PaintFactory.putInt("current_image_index_", appWidgetId,
                        context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).edit(), currentIndex);
            }
            selectedImagePath = imagePaths.get(currentIndex);
        }

        int borderWidth = WidgetPrefs.getInt("borderc_", appWidgetId,
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 12);
        int bgColor = context.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE)
                .getInt(WidgetPrefs.buildPrefKey(PhotoCustom8.class, new StringBuilder(), "_background_", appWidgetId), 6);
        String name = PrefsAccess.getString(
                "name_text_", appWidgetId,
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), "");

        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        float namePositionValue = 0.0f;
        // The name position may be stored as a float or an int; reading an int entry with getFloat
        // throws ClassCastException, which is handled below.
        try {
            // Try to retrieve as float
            namePositionValue = prefs.getFloat("name_position_" + appWidgetId, 0.0f);
        } catch (ClassCastException e) {
            // Stored as int: map it to a float position
            int oldValue = WidgetPrefs.getInt(
                    "name_position_", appWidgetId, prefs, 0);
            // Maps the int codes to float offsets: 3 becomes 0.42, 1 becomes -0.42, and any other
            // value centres the name.
            namePositionValue = switch (oldValue) {
                case 3 -> 0.42f;
                case 1 -> -0.42f;
                default -> 0.0f;
            };
        }
        float textSize = WidgetPrefs.getFloat("text_size_", appWidgetId,
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0.25F);

        // Calculate size for image rendering based on the same logic
        int dim;
        // Uses the same rule as above, so the rendered bitmap matches the size set on the layout.
        if (minHeight < minHeightThreshold) {
            dim = Math.min(minWidth, maxWidthForScaling);
        } else {
            dim = Math.min(minWidth, minHeight);
        }
        // Load image in background thread
        Thread imageLoadThread = new Thread(new ImageRenderTask(
                this,
                context,
                appWidgetId,
                selectedImagePath,
                bgColor,
                borderWidth,
                rv,
                name,
                dim,
                textSize,
                namePositionValue,
                appWidgetManager,
                27
        ));
        imageLoadThread.start();
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize changes the dimensions used for layout and rendering, so the widget is rebuilt
        // with the new options.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIdsRemaining = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom8.class);

        // Cancel the slideshow alarm of each deleted widget
        for (int appWidgetId : appWidgetIds) {
            Intent intent = WidgetUtils.createActionIntent(context, PhotoCustom8.class, "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
        if (appWidgetIdsRemaining.length == 0) {
            Log.d("PhotoCircle", "Cancelled all periodic updates - no widgets remaining");
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The receiver was registered on the application context, so it is unregistered there; the
        // field is reset only if that succeeds.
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
        // Timer step: advance, redraw, then set the next alarm. An invalid id is ignored so no
        // widget is touched.
        if ("com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE".equals(action)) {
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                advanceImageIndex(context, widgetId);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                updateWidget(context, appWidgetManager, widgetId, appWidgetManager.getAppWidgetOptions(widgetId));

                scheduleImageUpdate(context, widgetId);
            }
        } else if ("com.renroza.nothing.widgetspro.ACTION_SCREEN_UNLOCK".equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom8.class);

            // An unlock applies to every widget of this type, but only widgets with "change on
            // unlock" enabled move to their next image.
            for (int appWidgetId : appWidgetIds) {
                // Only update if "Change on Unlock" is enabled for this widget
                boolean changeOnUnlock = WidgetPrefs.getBoolean("change_on_unlock_", appWidgetId,
                        context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), false);
                if (changeOnUnlock) {
                    advanceImageIndex(context, appWidgetId);
                    updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // For each widget this draws the widget, sets its slideshow alarm, and registers the
        // shared unlock receiver if any widget needs it.
        ServiceHelper.startServiceIfNotStarted(context, PhotoCustom8.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));

            scheduleImageUpdate(context, appWidgetId);

            boolean changeOnUnlock = WidgetPrefs.getBoolean(
                    "change_on_unlock_", appWidgetId,
                    context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), false);
            // Registered on the application context so it stays active after this call returns;
            // the null check makes sure it is registered only once.
            if (changeOnUnlock && unlockReceiver == null) {
                unlockReceiver = new UnlockReceiver(23);
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                context.getApplicationContext().registerReceiver(unlockReceiver, intentFilter);
            }
        }
    }
}
