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
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle3;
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

/**
 * Home-screen photo widget. It crops the chosen image to one of ten outline shapes, rotates
 * through a list of images on a timer or on unlock, and renders off the calling thread.
 */
public class PhotoCustom3 extends AppWidgetProvider {

    private static final String PREFS_NAME = "WidgetPrefsc";
    private static final String PREFS_NAME_BACKGROUND = "WidgetBackgroundPrefs";

    /**
     * Shared by every instance of this provider. It is set at most once per process while it is
     * non-null, so one unlock broadcast reaches all widgets.
     */
    public static UnlockReceiver unlockReceiver;

    /**
     * All ten shape croppers share one coordinate scheme. Outlines are written in a 389 x 389
     * design box and scaled per axis by sx and sy, so non-square bitmaps stretch the shape. For
     * example, a 194 x 194 bitmap gives sx = sy = 194 / 389 ≈ 0.4987, so design x 193.4 lands at
     * about 96.4 px. The output has the same size as the input, and pixels outside the outline
     * stay transparent.
     */
    public static Bitmap cropToShape1(Bitmap bitmap, int strokeWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);
        float sx = (float) width / 389.0f;
        float sy = (float) height / 389.0f;
        Path path = new Path();
        // Every segment after the first point uses relative coordinates. Each offset builds on the
        // previous end point, so reordering or dropping one segment shifts the rest of the
        // outline.
        path.rCubicTo(PathHelper.moveToScaled(sy, 0.0f, path, sx * 193.4f, sx, -56.53f), sy * 0.31f, sx * -107.34f, sy * 24.74f, sx * -142.68f, sy * 63.51f);
        path.rCubicTo(sx * -31.28f, sy * 34.32f, sx * -50.44f, sy * 79.87f, sx * -50.72f, sy * 129.89f);
        path.rCubicTo(sx * -0.22f, sy * 38.83f, sx * 11.34f, sy * 75.28f, sx * 31.26f, sy * 105.95f);
        path.rCubicTo(sx * 16.6f, sy * 25.56f, sx * 39.01f, sy * 47.1f, sx * 65.26f, sy * 62.65f);
        path.rCubicTo(sx * 29.18f, sy * 17.29f, sx * 63.11f, sy * 27.19f, sx * 99.08f, sy * 26.99f);
        path.rCubicTo(sx * 43.92f, sy * -0.24f, sx * 84.39f, sy * -15.04f, sx * 116.83f, sy * -39.81f);
        path.rCubicTo(sx * 46.27f, sy * -35.33f, sx * 76.22f, sy * -90.95f, sx * 76.57f, sy * -153.58f);
        path.rCubicTo(sx * 0.17f, sy * -31.05f, sx * -7.18f, sy * -60.58f, sx * -20.32f, sy * -86.84f);
        path.rCubicTo(sx * -19.17f, sy * -38.32f, sx * -50.64f, sy * -69.7f, sx * -89.04f, sy * -88.74f);
        path.rCubicTo(sx * -26.11f, sy * -13.95f, sx * -55.42f, sy * -21.19f, sx * -86.24f, sy * -21.02f);

        path.close();

        // The clip stays active for the rest of this method. That includes the stroke below, so
        // only the half of the stroke inside the outline is visible.
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        // The shape is filled first, then the bitmap is drawn with SRC_IN. This keeps image pixels
        // only where the fill left opaque coverage, so the anti-aliased edge of the path becomes
        // the edge of the photo.
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // The transfer mode is cleared so that later use of this Paint draws normally.
        paint.setXfermode(null);
        // A width of zero or less means no border. Any positive width draws the outline again on
        // top of the cropped image.
        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStroke(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return output;
    }

    /**
     * This shape uses absolute coordinates. Unlike the first cropper, it relies on the clip alone,
     * with no SRC_IN pass, so the edge quality depends on clip anti-aliasing.
     */
    public static Bitmap cropToShape2(Bitmap bitmap, int strokeWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);
        float sx = width / 389f;
        float sy = height / 389f;

        Path path = new Path();

        // startY is reused as the y of two later points on the outline. Changing the value
        // returned here moves all three together.
        float startY = PathHelper.moveToReturningY(sy, 164.77f, path, sx * 378.69f, sx * 378.69f);
        path.cubicTo(sx * 370.53f, sy * 154.43f, sx * 366.99f, sy * 141.18f, sx * 368.88f, sy * 128.15f);
        // These lineTo calls go to the point the previous curve already ended on, so they add no
        // visible length.
        path.lineTo(sx * 368.88f, sy * 128.15f);
        path.cubicTo(sx * 372.07f, sy * 106.18f, sx * 359.77f, sy * 84.89f, sx * 339.15f, sy * 76.66f);
        path.lineTo(sx * 339.15f, sy * 76.66f);
        path.cubicTo(sx * 334.55f, sy * 74.83f, sx * 330.32f, sy * 72.31f, sx * 326.56f, sy * 69.24f);
        path.cubicTo(sx * 320.31f, sy * 64.14f, sx * 315.39f, sy * 57.49f, sx * 312.34f, sy * 49.85f);
        path.lineTo(sx * 312.34f, sy * 49.85f);
        path.cubicTo(sx * 304.11f, sy * 29.23f, sx * 282.82f, sy * 16.93f, sx * 260.85f, sy * 20.12f);
        path.cubicTo(sx * 247.81f, sy * 22.01f, sx * 234.57f, sy * 18.46f, sx * 224.23f, sy * 10.31f);
        path.lineTo(sx * 224.23f, sy * 10.31f);
        path.cubicTo(sx * 206.79f, sy * -3.44f, sx * 182.21f, sy * -3.44f, sx * 164.77f, sy * 10.31f);
        path.lineTo(sx * 164.77f, sy * 10.31f);
        path.cubicTo(sx * 154.43f, sy * 18.47f, sx * 141.19f, sy * 22.01f, sx * 128.15f, sy * 20.12f);
        path.lineTo(sx * 128.15f, sy * 20.12f);
        path.cubicTo(sx * 106.18f, sy * 16.93f, sx * 84.89f, sy * 29.23f, sx * 76.66f, sy * 49.85f);
        path.lineTo(sx * 76.66f, sy * 49.85f);
        path.cubicTo(sx * 74.07f, sy * 56.35f, sx * 70.12f, sy * 62.12f, sx * 65.16f, sy * 66.85f);
        path.cubicTo(sx * 60.77f, sy * 71.02f, sx * 55.59f, sy * 74.37f, sx * 49.85f, sy * 76.66f);
        path.lineTo(sx * 49.85f, sy * 76.66f);
        path.cubicTo(sx * 29.23f, sy * 84.89f, sx * 16.93f, sy * 106.18f, sx * 20.12f, sy * 128.15f);
        path.cubicTo(sx * 22.01f, sy * 141.19f, sx * 18.46f, sy * 154.43f, sx * 10.31f, startY);
        path.lineTo(sx * 10.31f, startY);
        path.cubicTo(sx * -3.44f, sy * 182.21f, sx * -3.44f, sy * 206.79f, sx * 10.31f, sy * 224.23f);
        path.lineTo(sx * 10.31f, sy * 224.23f);
        path.cubicTo(sx * 18.47f, sy * 234.57f, sx * 22.01f, sy * 247.82f, sx * 20.12f, sy * 260.85f);
        path.lineTo(sx * 20.12f, sy * 260.85f);
        path.cubicTo(sx * 16.93f, sy * 282.82f, sx * 29.23f, sy * 304.11f, sx * 49.85f, sy * 312.34f);
        path.lineTo(sx * 49.85f, sy * 312.34f);
        path.cubicTo(sx * 55.4f, sy * 314.55f, sx * 60.42f, sy * 317.75f, sx * 64.71f, sy * 321.73f);
        path.cubicTo(sx * 69.89f, sy * 326.53f, sx * 73.99f, sy * 332.46f, sx * 76.66f, sy * 339.15f);
        path.lineTo(sx * 76.66f, sy * 339.15f);
        path.cubicTo(sx * 84.89f, sy * 359.77f, sx * 106.18f, sy * 372.07f, sx * 128.15f, sy * 368.88f);
        path.cubicTo(sx * 141.19f, sy * 366.99f, sx * 154.43f, sy * 370.54f, sx * 164.77f, sy * 378.69f);
        path.lineTo(sx * 164.77f, sy * 378.69f);
        path.cubicTo(sx * 182.21f, sy * 392.44f, sx * 206.79f, sy * 392.44f, sx * 224.23f, sy * 378.69f);
        path.lineTo(sx * 224.23f, sy * 378.69f);
        path.cubicTo(sx * 234.57f, sy * 370.53f, sx * 247.81f, sy * 366.99f, sx * 260.85f, sy * 368.88f);
        path.lineTo(sx * 260.85f, sy * 368.88f);
        path.cubicTo(sx * 282.82f, sy * 372.07f, sx * 304.11f, sy * 359.77f, sx * 312.34f, sy * 339.15f);
        path.lineTo(sx * 312.34f, sy * 339.15f);
        path.cubicTo(sx * 314.73f, sy * 333.15f, sx * 318.29f, sy * 327.76f, sx * 322.73f, sy * 323.25f);
        path.cubicTo(sx * 327.34f, sy * 318.57f, sx * 332.92f, sy * 314.83f, sx * 339.15f, sy * 312.34f);
        path.lineTo(sx * 339.15f, sy * 312.34f);
        path.cubicTo(sx * 359.77f, sy * 304.11f, sx * 372.07f, sy * 282.82f, sx * 368.88f, sy * 260.85f);
        path.cubicTo(sx * 366.99f, sy * 247.81f, sx * 370.54f, sy * 234.57f, sx * 378.69f, sy * 224.23f);
        path.lineTo(sx * 378.69f, sy * 224.23f);
        path.cubicTo(sx * 392.44f, sy * 206.79f, sx * 392.44f, sy * 182.21f, sx * 378.69f, startY);

        path.close();

        // Drawing the bitmap at 0,0 under the clip relies on the input and the output having the
        // same size. A different-size bitmap would not be centred.
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStroke(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return output;
    }

    public static Bitmap cropToShape3(Bitmap bitmap, int strokeWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);
        float sx = width / 389f;
        float sy = height / 389f;

        Path path = new Path();

        path.moveTo(sx * 384.52f, sy * 98.71f);
        path.cubicTo(sx * 381.69f, sy * 88.06f, sx * 377.51f, sy * 77.7f, sx * 372.0f, sy * 67.89f);
        path.cubicTo(sx * 366.18f, sy * 57.53f, sx * 358.85f, sy * 47.78f, sx * 350.04f, sy * 38.96f);
        path.lineTo(sx * 350.04f, sy * 38.96f);
        path.cubicTo(sx * 331.34f, sy * 20.26f, sx * 308.45f, sy * 8.29f, sx * 284.39f, sy * 3.05f);
        path.cubicTo(sx * 254.29f, sy * -3.5f, sx * 222.37f, sy * 0.5f, sx * 194.51f, sy * 15.03f);
        path.cubicTo(sx * 166.64f, sy * 0.5f, sx * 134.71f, sy * -3.5f, sx * 104.62f, sy * 3.05f);
        path.cubicTo(sx * 80.56f, sy * 8.29f, sx * 57.67f, sy * 20.26f, sx * 38.97f, sy * 38.96f);
        path.lineTo(sx * 38.97f, sy * 38.96f);
        path.cubicTo(sx * 21.8f, sy * 56.13f, sx * 10.3f, sy * 76.82f, sx * 4.48f, sy * 98.71f);
        path.cubicTo(sx * -3.98f, sy * 130.5f, sx * -0.46f, sy * 164.81f, sx * 15.02f, sy * 194.51f);
        path.cubicTo(sx * 6.41f, sy * 211.04f, sx * 1.5f, sy * 228.99f, sx * 0.3f, sy * 247.15f);
        path.cubicTo(sx * -1.0f, sy * 266.73f, sx * 2.02f, sy * 286.54f, sx * 9.35f, sy * 305.04f);
        path.cubicTo(sx * 15.84f, sy * 321.43f, sx * 25.71f, sy * 336.78f, sx * 38.97f, sy * 350.04f);
        path.lineTo(sx * 38.97f, sy * 350.04f);
        path.cubicTo(sx * 45.71f, sy * 356.78f, sx * 53.0f, sy * 362.65f, sx * 60.69f, sy * 367.64f);
        path.cubicTo(sx * 88.52f, sy * 385.71f, sx * 121.62f, sy * 392.32f, sx * 153.3f, sy * 387.46f);
        path.cubicTo(sx * 157.11f, sy * 386.88f, sx * 160.89f, sy * 386.13f, sx * 164.64f, sy * 385.21f);
        path.cubicTo(sx * 174.91f, sy * 382.7f, sx * 184.95f, sy * 378.95f, sx * 194.5f, sy * 373.96f);
        path.cubicTo(sx * 207.55f, sy * 380.76f, sx * 221.48f, sy * 385.28f, sx * 235.7f, sy * 387.46f);
        path.cubicTo(sx * 264.24f, sy * 391.83f, sx * 293.94f, sy * 386.91f, sx * 319.89f, sy * 372.68f);
        path.cubicTo(sx * 330.71f, sy * 366.75f, sx * 340.87f, sy * 359.2f, sx * 350.03f, sy * 350.04f);
        path.lineTo(sx * 350.03f, sy * 350.04f);
        path.cubicTo(sx * 363.29f, sy * 336.78f, sx * 373.16f, sy * 321.43f, sx * 379.65f, sy * 305.04f);
        path.cubicTo(sx * 390.51f, sy * 277.62f, sx * 391.9f, sy * 247.33f, sx * 383.82f, sy * 219.18f);
        path.cubicTo(sx * 381.39f, sy * 210.72f, sx * 378.11f, sy * 202.45f, sx * 373.97f, sy * 194.51f);
        path.cubicTo(sx * 389.45f, sy * 164.81f, sx * 392.97f, sy * 130.5f, sx * 384.52f, sy * 98.71f);

        path.close();

        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStroke(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }

        return output;
    }

    /**
     * Rounded square. Its straight edges are 298.5 design units long and its corners have a radius
     * of 45.25, so 45.25 + 298.5 + 45.25 = 389 fills the design box exactly.
     */
    public static Bitmap cropToShape4(Bitmap bitmap, int strokeWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);
        float sx = width / 389f;
        float sy = height / 389f;

        Path path = new Path();

        // Rounded square: straight edges joined by corner curves
        path.rLineTo(PathHelper.moveToScaled(sy, 0.0f, path, sx * 45.25f, 298.5f, sx), 0.0f);
        // 24.990887 is the Bezier control offset for a 45.25 radius quarter circle: 45.25 × 0.5523
        // ≈ 24.99.
        path.rCubicTo(sx * 24.990887f, 0.0f, sx * 45.25f, sy * 20.259113f, sx * 45.25f, sy * 45.25f);
        path.rCubicTo(0.0f, PathHelper.rLineToScaled(298.5f, sy, path, 0.0f, sy, 24.990887f), sx * -20.259113f, sy * 45.25f, sx * -45.25f, sy * 45.25f);
        path.rCubicTo(PathHelper.rLineToScaledX(-298.5f, sx, path, 0.0f, -24.990887f, sx), 0.0f, sx * -45.25f, sy * -20.259113f, sx * -45.25f, sy * -45.25f);
        path.rCubicTo(0.0f, PathHelper.rLineToScaled(-298.5f, sy, path, 0.0f, -24.990887f, sy), sx * 20.259113f, sy * -45.25f, sx * 45.25f, sy * -45.25f);

        path.close();
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);

        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStroke(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }

        return output;
    }

    public static Bitmap cropToShape5(Bitmap bitmap, int strokeWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);
        float sx = width / 389f;
        float sy = height / 389f;

        Path path = new Path();

        // Relative path like the first cropper. The nested helper calls are evaluated inside-out,
        // so each one appends its segment before the enclosing call appends its own. The argument
        // nesting therefore fixes the order of segments.
        path.rCubicTo(PathHelper.moveToScaled(sy, 293.32f, path, sx * 388.99f, sx, -0.82f), sy * 52.21f, sx * -43.47f, sy * 94.85f, sx * -95.68f, sy * 95.67f);
        path.rCubicTo(sx * -15.6f, sy * 0.25f, sx * -30.38f, sy * -3.19f, sx * -43.52f, sy * -9.49f);
        path.rLineTo(PathHelper.rLineToScaled(sy, -1.12f, path, sx * -2.27f, sx, -0.1f), sy * -0.05f);
        path.rCubicTo(sx * -16.01f, sy * -7.72f, sx * -33.96f, sy * -12.04f, sx * -52.92f, sy * -12.04f);
        path.rCubicTo(sx * 0.0f, sy * 0.0f, sx * -36.73f, sy * 4.28f, sx * -52.68f, sy * 11.92f);
        float innerDx = PathHelper.rLineToScaled(sy, 0.12f, path, sx * -0.24f, sx, -2.36f);
        path.rCubicTo(PathHelper.rLineToScaled(sy, 0.14f, path, PathHelper.rLineToScaled(sy, 1.17f, path, innerDx, sx, -0.29f), sx, -13.07f), sy * 6.21f, sx * -27.74f, sy * 9.59f, sx * -43.24f, sy * 9.35f);
        path.rCubicTo(sx * -52.22f, sy * -0.82f, sx * -94.87f, sy * -43.46f, sx * -95.68f, sy * -95.67f);
        path.rCubicTo(sx * -0.25f, sy * -15.58f, sx * 3.17f, sy * -30.35f, sx * 9.45f, sy * -43.47f);
        path.rLineTo(PathHelper.rLineToScaled(sy, -0.06f, path, sx * 0.03f, sx, 0.02f), sy * -0.05f);
        path.rCubicTo(PathHelper.rLineToScaled(sy, -0.1f, path, PathHelper.rLineToScaled(sy, -2.22f, path, sx * 1.11f, sx, 0.04f), sx, 7.73f), sy * -16.01f, sx * 12.04f, sy * -33.96f, sx * 12.04f, sy * -52.92f);
        path.rCubicTo(sx * 0.0f, sy * 0.0f, sx * -4.28f, sy * -36.73f, sx * -11.91f, sy * -52.68f);
        path.rLineTo(sx * -0.13f, sy * -0.24f);
        path.rCubicTo(PathHelper.rLineToScaled(sy, -1.94f, path, sx * -0.96f, sx, -6.43f), sy * -13.26f, sx * -9.94f, sy * -28.19f, sx * -9.69f, sy * -43.96f);
        path.rCubicTo(sx * 0.24f, sy * -15.26f, sx * 4.05f, sy * -29.69f, sx * 10.62f, sy * -42.51f);
        path.rCubicTo(sx * 5.24f, sy * -10.21f, sx * 12.22f, sy * -19.38f, sx * 20.56f, sy * -27.13f);
        path.rCubicTo(sx * 17.03f, sy * -15.81f, sx * 39.68f, sy * -25.64f, sx * 64.49f, sy * -26.03f);
        path.rCubicTo(sx * 15.35f, sy * -0.24f, sx * 29.9f, sy * 3.07f, sx * 42.88f, sy * 9.17f);
        path.rCubicTo(PathHelper.rLineToScaled(sy, 0.06f, path, PathHelper.rLineToScaled(sy, 1.68f, path, sx * 3.4f, sx, 0.11f), sx, 15.88f), sy * 7.57f, sx * 33.65f, sy * 11.8f, sx * 52.42f, sy * 11.8f);
        path.rCubicTo(sx * 0.0f, sy * 0.0f, sx * 36.61f, sy * -4.25f, sx * 52.51f, sy * -11.85f);
        path.rLineTo(sx * 0.03f, sy * 0.0f);
        path.rCubicTo(PathHelper.rLineToScaled(sy, -1.63f, path, sx * 3.3f, sx, 13.01f), sy * -5.14f, sx * 27.58f, sy * -8.47f, sx * 42.98f, sy * -8.23f);
        path.rCubicTo(sx * 52.21f, sy * 0.81f, sx * 94.86f, sy * 43.46f, sx * 95.68f, sy * 95.67f);
        path.rCubicTo(sx * 0.24f, sy * 15.35f, sx * -3.07f, sy * 29.9f, sx * -9.17f, sy * 42.88f);
        path.rCubicTo(PathHelper.rLineToScaled(sy, 0.11f, path, PathHelper.rLineToScaled(sy, 3.37f, path, PathHelper.rLineToScaled(sy, 0.03f, path, sx * 0.0f, sx, -1.68f), sx, -0.05f), sx, -7.58f), sy * 15.88f, sx * -11.8f, sy * 33.65f, sx * -11.81f, sy * 52.42f);
        path.rCubicTo(sx * 0.0f, sy * 18.8f, sx * 4.25f, sy * 36.61f, sx * 11.86f, sy * 52.51f);
        path.rCubicTo(PathHelper.rLineToScaled(sy, 0.17f, path, PathHelper.rLineToScaled(sy, 3.3f, path, PathHelper.rLineToScaled(sy, 0.02f, path, PathHelper.rLineToScaled(sy, 0.01f, path, sx * -0.01f, sx, 0.01f), sx, 1.63f), sx, 0.09f), sx, 6.08f), sy * 12.96f, sx * 9.38f, sy * 27.49f, sx * 9.14f, sy * 42.81f);

        path.close();
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);
        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStroke(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return output;
    }

    /**
     * A closed shape built from relative segments, starting at the top centre (194.5, 0).
     */
    public static Bitmap cropToShape6(Bitmap bitmap, int strokeWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);


        float sx = width / 389f;
        float sy = height / 389f;

        Path path = new Path();
        path.moveTo(sx * 194.5f, sy * 0.0f);
        path.rCubicTo(PathHelper.rLineToScaledX(sx, -115.5f, path, sy * 0.0f, sx, -28.39f), sy * 0.0f, sx * -53.28f, sy * 14.98f, sx * -67.21f, sy * 37.46f);
        path.rCubicTo(sx * -7.47f, sy * 12.07f, sx * -11.79f, sy * 26.3f, sx * -11.79f, sy * 41.54f);
        path.rCubicTo(sx * 0.0f, PathHelper.rLineToScaled(sy, 115.5f, path, sx * 0.0f, sy, 47.32f), sx * 16.9f, sy * 90.69f, sx * 44.99f, sy * 124.41f);
        path.rCubicTo(sx * 35.68f, sy * 42.83f, sx * 89.41f, sy * 70.09f, sx * 149.51f, sy * 70.09f);
        path.rLineTo(sx * 0.0f, sy * 0.0f);
        path.rCubicTo(sx * 45.4f, sy * 0.0f, sx * 87.17f, sy * -15.56f, sx * 120.27f, sy * -41.63f);
        path.rCubicTo(sx * 45.21f, sy * -35.62f, sx * 74.23f, sy * -90.85f, sx * 74.23f, sy * -152.87f);
        path.rLineTo(sx * 0.0f, sy * 0.0f);
        path.rCubicTo(sx * 0.0f, sy * -53.71f, sx * -21.77f, sy * -102.34f, sx * -56.97f, sy * -137.53f);
        path.rCubicTo(sx * -35.2f, sy * -35.2f, sx * -83.82f, sy * -56.97f, sx * -137.53f, sy * -56.97f);
        path.close();
        // Clip-only crop. The bitmap is drawn inside the path without an SRC_IN pass.
        canvas.clipPath(path);


        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);

        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStroke(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return output;
    }

    public static Bitmap cropToShape7(Bitmap bitmap, int strokeWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);
        float sx = width / 389f, sy = height / 389f;

        Path path = new Path();
        // diagonalX is the x offset for two of the diagonal edges. The first is drawn with dy
        // -95.32 and the second with +95.32, so both edges change if this value changes.
        float diagonalX = PathHelper.moveToScaled(sy, 124.37f, path, sx * 359.95f, sx, -95.32f);
        path.rLineTo(diagonalX, sy * -95.32f);
        path.rCubicTo(sx * -10.23f, sy * -10.23f, sx * -22.13f, sy * -17.75f, sx * -34.83f, sy * -22.58f);
        path.rCubicTo(sx * -35.39f, sy * -13.45f, sx * -76.93f, sy * -5.93f, sx * -105.43f, sy * 22.58f);
        path.rLineTo(diagonalX, sy * 95.32f);
        path.rCubicTo(sx * -29.82f, sy * 29.82f, sx * -36.68f, sy * 73.91f, sx * -20.58f, sy * 110.29f);
        path.rCubicTo(sx * 4.81f, sy * 10.87f, sx * 11.67f, sy * 21.06f, sx * 20.58f, sy * 29.97f);
        path.rLineTo(sx * 95.32f, sy * 95.32f);
        path.rCubicTo(sx * 30.54f, sy * 30.54f, sx * 76.04f, sy * 37.0f, sx * 112.91f, sy * 19.38f);
        path.rCubicTo(sx * 9.89f, sy * -4.73f, sx * 19.16f, sy * -11.19f, sx * 27.35f, sy * -19.38f);
        path.rLineTo(sx * 95.32f, sy * -95.32f);
        path.rCubicTo(sx * 26.9f, sy * -26.9f, sx * 35.12f, sy * -65.4f, sx * 24.65f, sy * -99.39f);
        path.rCubicTo(sx * -4.6f, sy * -14.95f, sx * -12.82f, sy * -29.03f, sx * -24.65f, sy * -40.87f);
        path.close();

        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);
        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStroke(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return output;
    }

    /**
     * A rounded hexagon with flat left and right sides, at x 15.46 and 373.54 in design units.
     */
    public static Bitmap cropToShape8(Bitmap bitmap, int strokeWidth, Context context) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);
        float sx = width / 389f, sy = height / 389f;

        Path path = new Path();
        path.moveTo(sx * 333.99f, sy * 68.3f);
        path.lineTo(sx * 234.05f, sy * 10.6f);
        path.cubicTo(sx * 221.81f, sy * 3.53f, sx * 208.16f, sy * 0.0f, sx * 194.5f, sy * 0.0f);
        path.cubicTo(sx * 180.84f, sy * 0.0f, sx * 167.19f, sy * 3.53f, sx * 154.95f, sy * 10.6f);
        path.lineTo(sx * 55.01f, sy * 68.3f);
        path.cubicTo(sx * 39.68f, sy * 77.15f, sx * 28.03f, sy * 90.71f, sx * 21.47f, sy * 106.55f);
        path.cubicTo(sx * 17.56f, sy * 115.99f, sx * 15.46f, sy * 126.25f, sx * 15.46f, sy * 136.8f);
        path.lineTo(sx * 15.46f, sy * 252.2f);
        path.cubicTo(sx * 15.46f, sy * 264.78f, sx * 18.45f, sy * 276.94f, sx * 23.92f, sy * 287.8f);
        path.cubicTo(sx * 30.74f, sy * 301.34f, sx * 41.43f, sy * 312.86f, sx * 55.01f, sy * 320.7f);
        path.lineTo(sx * 154.95f, sy * 378.4f);
        path.cubicTo(sx * 169.23f, sy * 386.65f, sx * 185.45f, sy * 390.08f, sx * 201.35f, sy * 388.7f);
        path.cubicTo(sx * 212.69f, sy * 387.72f, sx * 223.86f, sy * 384.28f, sx * 234.05f, sy * 378.4f);
        path.lineTo(sx * 333.99f, sy * 320.7f);
        path.cubicTo(sx * 346.23f, sy * 313.63f, sx * 356.11f, sy * 303.57f, sx * 362.94f, sy * 291.75f);
        path.cubicTo(sx * 369.77f, sy * 279.92f, sx * 373.54f, sy * 266.33f, sx * 373.54f, sy * 252.2f);
        path.lineTo(sx * 373.54f, sy * 136.8f);
        path.cubicTo(sx * 373.54f, sy * 125.13f, sx * 370.97f, sy * 113.83f, sx * 366.23f, sy * 103.59f);
        path.cubicTo(sx * 359.49f, sy * 89.02f, sx * 348.36f, sy * 76.6f, sx * 333.99f, sy * 68.3f);
        path.close();

        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStroke(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return output;
    }

    public static Bitmap cropToShape9(Bitmap bitmap, int strokeWidth, Context context) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);
        float sx = width/389f, sy = height/389f;

        Path path = new Path();
        path.moveTo(sx * 366.56f, sy * 224.54f);
        path.cubicTo(sx * 362.33f, sy * 214.97f, sx * 360.22f, sy * 204.74f, sx * 360.22f, sy * 194.5f);
        path.cubicTo(sx * 360.22f, sy * 184.26f, sx * 362.33f, sy * 174.03f, sx * 366.56f, sy * 164.46f);
        path.lineTo(sx * 366.56f, sy * 164.46f);
        path.cubicTo(sx * 372.81f, sy * 150.31f, sx * 374.27f, sy * 135.55f, sx * 371.85f, sy * 121.74f);
        path.cubicTo(sx * 366.39f, sy * 90.6f, sx * 341.2f, sy * 64.26f, sx * 306.54f, sy * 60.51f);
        path.lineTo(sx * 306.54f, sy * 60.51f);
        path.cubicTo(sx * 296.14f, sy * 59.39f, sx * 286.22f, sy * 56.1f, sx * 277.36f, sy * 50.98f);
        path.cubicTo(sx * 268.5f, sy * 45.86f, sx * 260.69f, sy * 38.91f, sx * 254.51f, sy * 30.47f);
        path.lineTo(sx * 254.51f, sy * 30.47f);
        path.cubicTo(sx * 247.69f, sy * 21.13f, sx * 239.23f, sy * 13.94f, sx * 229.88f, sy * 8.9f);
        path.cubicTo(sx * 198.57f, sy * -8.01f, sx * 157.35f, sy * -0.82f, sx * 134.47f, sy * 30.47f);
        path.lineTo(sx * 134.47f, sy * 30.47f);
        path.cubicTo(sx * 128.79f, sy * 38.24f, sx * 121.73f, sy * 44.74f, sx * 113.73f, sy * 49.71f);
        path.cubicTo(sx * 104.34f, sy * 55.55f, sx * 93.67f, sy * 59.29f, sx * 82.44f, sy * 60.5f);
        path.lineTo(sx * 82.44f, sy * 60.5f);
        path.cubicTo(sx * 73.63f, sy * 61.45f, sx * 65.44f, sy * 63.86f, sx * 58.02f, sy * 67.44f);
        path.cubicTo(sx * 23.32f, sy * 84.2f, sx * 5.68f, sy * 126.53f, sx * 22.44f, sy * 164.46f);
        path.lineTo(sx * 22.44f, sy * 164.46f);
        path.cubicTo(sx * 30.89f, sy * 183.59f, sx * 30.89f, sy * 205.4f, sx * 22.44f, sy * 224.54f);
        path.lineTo(sx * 22.44f, sy * 224.54f);
        path.cubicTo(sx * 8.03f, sy * 257.16f, sx * 19.06f, sy * 293.03f, sx * 44.5f, sy * 313.09f);
        path.cubicTo(sx * 54.97f, sy * 321.34f, sx * 67.87f, sy * 326.92f, sx * 82.45f, sy * 328.49f);
        path.lineTo(sx * 82.45f, sy * 328.49f);
        path.cubicTo(sx * 103.25f, sy * 330.74f, sx * 122.13f, sy * 341.64f, sx * 134.48f, sy * 358.53f);
        path.lineTo(sx * 134.48f, sy * 358.53f);
        path.cubicTo(sx * 154.78f, sy * 386.3f, sx * 189.54f, sy * 395.09f, sx * 218.99f, sy * 384.89f);
        path.cubicTo(sx * 232.62f, sy * 380.17f, sx * 245.12f, sy * 371.38f, sx * 254.51f, sy * 358.53f);
        path.lineTo(sx * 254.51f, sy * 358.53f);
        path.cubicTo(sx * 266.85f, sy * 341.64f, sx * 285.74f, sy * 330.74f, sx * 306.54f, sy * 328.49f);
        path.lineTo(sx * 306.54f, sy * 328.49f);
        path.cubicTo(sx * 320.51f, sy * 326.98f, sx * 332.95f, sy * 321.8f, sx * 343.17f, sy * 314.11f);
        path.cubicTo(sx * 369.55f, sy * 294.26f, sx * 381.21f, sy * 257.72f, sx * 366.56f, sy * 224.54f);

        // The outline is ended at its own start point (366.56, 224.54) and clipped here, instead
        // of with close() and clipPath() as in the other shapes.
        PathHelper.clipArc(path, sx * 366.56f, sy * 224.54f, canvas, path);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        if (strokeWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStroke(strokePaint, strokeWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return output;
    }

    /**
     * The parameter is called borderWidth here, but it follows the same rule as strokeWidth in the
     * other croppers.
     */
    public static Bitmap cropToShape10(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);
        float scaleX = width / 389.0f;
        float scaleY = height / 389.0f;

        Path path = new Path();

        path.cubicTo(PathHelper.moveAndLineTo(scaleY, 150.05f, path, scaleX * 369.18f, scaleX * 369.18f, scaleX, 363.83f), scaleY * 145.25f, scaleX * 359.46f, scaleY * 139.58f, scaleX * 356.2f, scaleY * 133.37f);
        path.cubicTo(scaleX * 351.26f, scaleY * 123.96f, scaleX * 348.86f, scaleY * 113.28f, scaleX * 349.44f, scaleY * 102.41f);
        path.lineTo(scaleX * 349.44f, scaleY * 102.41f);
        path.cubicTo(scaleX * 350.7f, scaleY * 78.88f, scaleX * 338.24f, scaleY * 58.08f, scaleX * 319.36f, scaleY * 47.29f);
        path.cubicTo(scaleX * 309.77f, scaleY * 41.81f, scaleX * 298.53f, scaleY * 38.92f, scaleX * 286.59f, scaleY * 39.56f);
        path.lineTo(scaleX * 286.59f, scaleY * 39.56f);
        path.cubicTo(scaleX * 277.77f, scaleY * 40.03f, scaleX * 269.09f, scaleY * 38.55f, scaleX * 261.1f, scaleY * 35.33f);
        path.cubicTo(scaleX * 252.73f, scaleY * 31.96f, scaleX * 245.13f, scaleY * 26.7f, scaleX * 238.95f, scaleY * 19.82f);
        path.lineTo(scaleX * 238.95f, scaleY * 19.82f);
        path.cubicTo(scaleX * 235.43f, scaleY * 15.9f, scaleX * 231.53f, scaleY * 12.57f, scaleX * 227.35f, scaleY * 9.81f);
        path.cubicTo(scaleX * 207.84f, scaleY * -3.06f, scaleX * 182.37f, scaleY * -3.27f, scaleX * 162.66f, scaleY * 9.17f);
        path.cubicTo(scaleX * 158.11f, scaleY * 12.04f, scaleX * 153.86f, scaleY * 15.59f, scaleX * 150.07f, scaleY * 19.82f);
        path.lineTo(scaleX * 150.07f, scaleY * 19.82f);
        path.cubicTo(scaleX * 145.55f, scaleY * 24.86f, scaleX * 140.26f, scaleY * 29.03f, scaleX * 134.46f, scaleY * 32.22f);
        path.cubicTo(scaleX * 124.79f, scaleY * 37.55f, scaleX * 113.71f, scaleY * 40.16f, scaleX * 102.42f, scaleY * 39.56f);
        path.lineTo(scaleX * 102.42f, scaleY * 39.56f);
        path.cubicTo(scaleX * 92.6f, scaleY * 39.03f, scaleX * 83.26f, scaleY * 40.9f, scaleX * 74.92f, scaleY * 44.62f);
        path.cubicTo(scaleX * 67.43f, scaleY * 47.96f, scaleX * 60.75f, scaleY * 52.81f, scaleX * 55.26f, scaleY * 58.77f);
        path.cubicTo(scaleX * 44.79f, scaleY * 70.15f, scaleX * 38.67f, scaleY * 85.58f, scaleX * 39.58f, scaleY * 102.42f);
        path.cubicTo(scaleX * 39.94f, scaleY * 109.21f, scaleX * 39.15f, scaleY * 115.92f, scaleX * 37.29f, scaleY * 122.3f);
        path.cubicTo(scaleX * 34.21f, scaleY * 132.88f, scaleX * 28.23f, scaleY * 142.53f, scaleX * 19.84f, scaleY * 150.07f);
        path.lineTo(scaleX * 19.84f, scaleY * 150.07f);
        path.cubicTo(scaleX * 14.13f, scaleY * 155.2f, scaleX * 9.66f, scaleY * 161.15f, scaleX * 6.42f, scaleY * 167.56f);
        path.cubicTo(scaleX * -2.13f, scaleY * 184.48f, scaleX * -2.11f, scaleY * 204.65f, scaleX * 6.47f, scaleY * 221.55f);
        path.cubicTo(scaleX * 9.71f, scaleY * 227.93f, scaleX * 14.17f, scaleY * 233.85f, scaleX * 19.85f, scaleY * 238.95f);
        path.lineTo(scaleX * 19.85f, scaleY * 238.95f);
        path.cubicTo(scaleX * 26.26f, scaleY * 244.71f, scaleX * 31.27f, scaleY * 251.71f, scaleX * 34.65f, scaleY * 259.41f);
        path.cubicTo(scaleX * 38.35f, scaleY * 267.86f, scaleX * 40.1f, scaleY * 277.16f, scaleX * 39.59f, scaleY * 286.6f);
        path.lineTo(scaleX * 39.59f, scaleY * 286.6f);
        path.cubicTo(scaleX * 38.33f, scaleY * 310.15f, scaleX * 50.82f, scaleY * 330.98f, scaleX * 69.74f, scaleY * 341.76f);
        path.cubicTo(scaleX * 79.31f, scaleY * 347.21f, scaleX * 90.53f, scaleY * 350.09f, scaleX * 102.45f, scaleY * 349.45f);
        path.lineTo(scaleX * 102.45f, scaleY * 349.45f);
        path.cubicTo(scaleX * 111.48f, scaleY * 348.96f, scaleX * 120.37f, scaleY * 350.54f, scaleX * 128.51f, scaleY * 353.91f);
        path.cubicTo(scaleX * 136.66f, scaleY * 357.28f, scaleX * 144.06f, scaleY * 362.46f, scaleX * 150.09f, scaleY * 369.18f);
        path.lineTo(scaleX * 150.09f, scaleY * 369.18f);
        path.cubicTo(scaleX * 167.61f, scaleY * 388.69f, scaleX * 194.76f, scaleY * 393.79f, scaleX * 217.32f, scaleY * 384.5f);
        path.cubicTo(scaleX * 225.33f, scaleY * 381.2f, scaleX * 232.76f, scaleY * 376.09f, scaleX * 238.98f, scaleY * 369.17f);
        path.lineTo(scaleX * 238.98f, scaleY * 369.17f);
        path.cubicTo(scaleX * 244.76f, scaleY * 362.74f, scaleX * 251.78f, scaleY * 357.72f, scaleX * 259.51f, scaleY * 354.34f);
        path.cubicTo(scaleX * 267.94f, scaleY * 350.66f, scaleX * 277.21f, scaleY * 348.92f, scaleX * 286.63f, scaleY * 349.43f);
        path.lineTo(scaleX * 286.63f, scaleY * 349.43f);
        path.cubicTo(scaleX * 303.21f, scaleY * 350.32f, scaleX * 318.44f, scaleY * 344.39f, scaleX * 329.76f, scaleY * 334.21f);
        path.cubicTo(scaleX * 342.66f, scaleY * 322.6f, scaleX * 350.49f, scaleY * 305.47f, scaleX * 349.48f, scaleY * 286.57f);
        path.lineTo(scaleX * 349.48f, scaleY * 286.57f);
        path.cubicTo(scaleX * 348.99f, scaleY * 277.54f, scaleX * 350.57f, scaleY * 268.65f, scaleX * 353.94f, scaleY * 260.51f);
        path.cubicTo(scaleX * 357.31f, scaleY * 252.36f, scaleX * 362.49f, scaleY * 244.96f, scaleX * 369.21f, scaleY * 238.93f);
        path.lineTo(scaleX * 369.21f, scaleY * 238.93f);
        path.cubicTo(scaleX * 387.53f, scaleY * 222.48f, scaleX * 393.15f, scaleY * 197.53f, scaleX * 386.07f, scaleY * 175.86f);
        path.cubicTo(scaleX * 382.94f, scaleY * 166.27f, scaleX * 377.31f, scaleY * 157.32f, scaleX * 369.21f, scaleY * 150.04f);
        path.close();

        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        if (borderWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStroke(strokePaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return output;
    }

    /**
     * A stored JSON list takes precedence. The single-image key is read only when no list was
     * saved. A list that parses to null gives an empty list, so the result is never null.
     */
    public static List<String> loadImageList(Context context, int appWidgetId) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String imagesJson = PrefsAccess.getStringPref("imagesc_list_", appWidgetId, sharedPrefs, null);
        if (imagesJson != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List>() {}.getType();
            List<String> uris = gson.fromJson(imagesJson, type);
            return uris != null ? uris : new ArrayList<>();
        }
        String imageUri = PrefsAccess.getStringPref("imagec_", appWidgetId, sharedPrefs, null);
        if (imageUri != null) {
            return WidgetPrefs.parseImageList(imageUri);
        }
        return new ArrayList<>();
    }


    public static void advanceImageIndex(Context context, int appWidgetId) {
        List<String> imageUris = loadImageList(context, appWidgetId);
        // With zero or one image there is nothing to rotate, and the stored index is left
        // untouched.
        if (imageUris.size() <= 1) return;
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Taking the value modulo the list size keeps the stored index between 0 and size - 1. For
        // example, with 3 images the index can only be 0, 1 or 2.
        int nextIndex = PrefsAccess.getIntPrefRange("current_image_index_", appWidgetId, sharedPrefs, 0, 1) % imageUris.size();
        PaintFactory.putIntPref("current_image_index_", appWidgetId, sharedPrefs.edit(), nextIndex);
    }

    /**
     * Schedules the next image change for one widget. Nothing is scheduled for fewer than two
     * images.
     */
    public static void scheduleImageUpdate(Context context, int appWidgetId) {
        List<String> imageUris = loadImageList(context, appWidgetId);
        if (imageUris.size() <= 1) return;
        // The stored interval is in seconds and is multiplied by 1000L for the alarm. For example,
        // 30 s gives 30,000 ms. The long literal keeps large values from overflowing int.
        long intervalMillis = PathHelper.readInterval("intervalc_", appWidgetId, context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE), 30, 60) * 1000L;
        Intent intent = PrefsAccess.createBroadcastIntent(context, PhotoCustom3.class, "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE", "appWidgetId", appWidgetId);
        // Using the widget id as the request code gives each widget its own PendingIntent.
        // FLAG_UPDATE_CURRENT then refreshes that widget's extras instead of making a new entry.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            PathHelper.setAlarm(intervalMillis, alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, pendingIntent);
        }
    }
    /**
     * Each widget is redrawn and its timer re-armed. The unlock receiver is registered once for
     * all widgets, but only if at least one of them has change-on-unlock turned on.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        ServiceHelper.startServiceIfNotStarted(context, PhotoCustom3.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
            scheduleImageUpdate(context, appWidgetId);
            boolean changeOnUnlock = WidgetPrefs.getBoolPref("change_on_unlock_", appWidgetId, context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE), false);
            if (changeOnUnlock && unlockReceiver == null) {
                unlockReceiver = new UnlockReceiver(18);
                IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                // The receiver is registered on the application context, because a receiver
                // registered on the broadcast context would not outlive this call.
                context.getApplicationContext().registerReceiver(unlockReceiver, filter);
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The super call runs first so that standard widget broadcasts still reach onUpdate,
        // onDeleted and the other callbacks.
        super.onReceive(context, intent);
        String action = intent.getAction();

        if ("com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE".equals(action)) {
            int appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            // A broadcast without a widget id is ignored, so no index is advanced for an unknown
            // widget.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                advanceImageIndex(context, appWidgetId);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                // Re-arming after each tick keeps the rotation going. The next change comes one
                // interval after this redraw.
                scheduleImageUpdate(context, appWidgetId);
            }
        } else if ("com.renroza.nothing.widgetspro.ACTION_SCREEN_UNLOCK".equals(action)) {
            android.appwidget.AppWidgetManager appWidgetManager = android.appwidget.AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom3.class);
            // Only widgets that opted in change on unlock. The rest keep their current image.
            for (int appWidgetId : appWidgetIds) {
                boolean changeOnUnlock = WidgetPrefs.getBoolPref("change_on_unlock_", appWidgetId, context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE), false);
                if (changeOnUnlock) {
                    advanceImageIndex(context, appWidgetId);
                    updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                }
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The static field is cleared only if unregistering succeeded. After a failure it stays
        // set, so onUpdate will not register a second receiver.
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
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom3.class);

        // Each removed widget's alarm is cancelled.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int appWidgetId : appWidgetIds) {
            Intent intent = PrefsAccess.createBroadcastIntent(context, PhotoCustom3.class, "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE", "appWidgetId", appWidgetId);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);
        }
        if (remainingWidgetIds.length == 0) {
            Log.d("PhotoCircle", "Cancelled all periodic updates - no widgets remaining");
        }

    }
    /**
     * Builds the RemoteViews for one widget on the calling thread. Image decoding, cropping and
     * the final push to the widget are handed to a background ImageRenderTask.
     */
    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {


        Intent clickIntent = PrefsAccess.createActivityIntent(context, PhotoActivityCircle3.class,
                "appWidgetId", appWidgetId);
        PendingIntent clickPendingIntent = PendingIntent.getActivity(context, appWidgetId, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        RemoteViews views;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // While the "PhotoCustom3" flag in the default preferences is false, a fallback layout is
        // shown and tapping it opens the store page. The photo layouts are used only when the flag
        // is true.
        if (!prefs.getBoolean("PhotoCustom3", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.sMarketUri(context, new StringBuilder("market://details?id="), intent);
            PendingIntent storePendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, storePendingIntent);
        } else {
            if (prefs.getBoolean("material_you",false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.photo_circle_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.photo_circle);

            }
        }
        // The tap that opens the per-widget configuration activity is attached in every case,
        // including the fallback layout.
        views.setOnClickPendingIntent(R.id.widgetImage, clickPendingIntent);


        int thresholdHeight = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthCap = prefs.getInt("widget_max_width_for_scaling", 200);
        int widgetMaxSizeDp = 150;  // Default widget size
        int minWidth = 150;
        int minHeight = 150;
        if (newOptions != null) {
            minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 150);
            minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 150);
            // If height < thresholdHeight, cap the width by maxWidthCap, else use min(w, h)
            if (minHeight < thresholdHeight) {
                widgetMaxSizeDp = Math.min(minWidth, maxWidthCap);
            } else {
                widgetMaxSizeDp = Math.min(minWidth, minHeight);
            }
            float widgetSize = widgetMaxSizeDp;
            views.setViewLayoutHeight(R.id.photo_circle, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.photo_circle, widgetSize, TypedValue.COMPLEX_UNIT_DIP);

            // Only the photo layouts contain widgetImage, so its size is set only for them.
            if (views.getLayoutId()==R.layout.photo_circle || views.getLayoutId()==R.layout.photo_circle_you) {
                views.setViewLayoutHeight(R.id.widgetImage, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widgetImage, widgetSize, TypedValue.COMPLEX_UNIT_DIP);

            }
        }


        List<String> imageUris = loadImageList(context, appWidgetId);
        String selectedImageUri = null;
        if (!imageUris.isEmpty()) {
            int currentIndex = WidgetPrefs.getIntPref("current_image_index_", appWidgetId, context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE), 0);
            // If the list has shrunk below the saved index, the index is reset to 0 and saved, so
            // get() below stays in range.
            if (currentIndex >= imageUris.size()) {
                currentIndex = 0;
                PaintFactory.putIntPref("current_image_index_", appWidgetId, context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit(), currentIndex);
            }
            selectedImageUri = imageUris.get(currentIndex);
        }


        int borderWidth = WidgetPrefs.getIntPref("borderc_", appWidgetId, context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE), 12);

        SharedPreferences bgPrefs = context.getSharedPreferences(PREFS_NAME_BACKGROUND, Context.MODE_PRIVATE);
        // 13 is the default background value when none has been saved for this widget.
        int backgroundColor = bgPrefs.getInt(WidgetPrefs.buildKey(PhotoCustom3.class, new StringBuilder(), "_background_", appWidgetId), 13);
        String customText = PrefsAccess.getStringPref("name_text_", appWidgetId, context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE), "");

        SharedPreferences nameSharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        float namePosition;
        // The name position may have been saved either as a float or as an int. Reading an int
        // with getFloat throws ClassCastException, which selects the legacy path.
        try {
            namePosition = nameSharedPrefs.getFloat("name_position_" + appWidgetId, 0f);
        } catch (ClassCastException e) {
            int storedValue = WidgetPrefs.getIntPref("name_position_", appWidgetId, nameSharedPrefs, 0);
            // Legacy int mapping: 1 becomes -0.42, 3 becomes 0.42, and any other value becomes 0
            // (centred).
            if (storedValue == 1) {
                namePosition = -0.42f;
            } else if (storedValue == 3) {
                namePosition = 0.42f;
            } else {
                namePosition = 0f;
            }
        }

        float fontSize = WidgetPrefs.getFloatPref("text_size_", appWidgetId, context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE), 0.25f);
        // The size is computed again outside the options check. Without options, the defaults of
        // 150 / 150 give min(150, 150) = 150 dp, because 150 is not below the default threshold of
        // 145.
        if (minHeight < thresholdHeight) {
            widgetMaxSizeDp = Math.min(minWidth, maxWidthCap);
        } else {
            widgetMaxSizeDp = Math.min(minWidth, minHeight);
        }

        // Rendering runs on a new thread so that image loading and shape cropping do not block the
        // broadcast callback.
        new Thread(new ImageRenderTask(this, context,
                appWidgetId, selectedImageUri, backgroundColor,
                borderWidth, views, customText, widgetMaxSizeDp, fontSize, namePosition,
                appWidgetManager, 22)).start();

    }

}
