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
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle28;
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

public class PhotoCustom28 extends AppWidgetProvider {
    private static final String TAG = "PhotoCircle";
    public static UnlockReceiver unlockReceiver = null;

    /**
     * Draws a petal outline over the photo and returns a new bitmap the same size as the input.
     * Pixels outside the outline stay transparent. The path is designed on a 389 by 389 grid and
     * stretched to the bitmap. A non-square bitmap therefore gets a stretched petal, not a
     * letterboxed one.
     */
    public static Bitmap cropToPetalShape(Bitmap originalBitmap, int width, Context context) {
        // Despite its name, height holds the bitmap width, and width1 holds the bitmap height.
        // Every scale factor below depends on this pairing.
        int height = originalBitmap.getWidth();
        int width1 = originalBitmap.getHeight();

        // Create the output bitmap with the same size as the original
        Bitmap resultBitmap = Bitmap.createBitmap(height, width1, Bitmap.Config.ARGB_8888);

        // Create a canvas to draw the petal shape
        Canvas canvas = new Canvas(resultBitmap);

        // Paint settings
        Paint paint = PaintFactory.newPaintWithFlags(true, true, true);

        // Define the path for the petal shape
        Path path = new Path();

        // This is the vertical scale from the 389 grid to the bitmap. For a bitmap 200 pixels tall
        // it is 200 / 389 ≈ 0.514, so a grid y of 194.5 lands at about 100.
        float mid_percent = width1 / 389f;
        // This is the horizontal scale. All x values in the path are multiplied by it, and all y
        // values by mid_percent. Swapping them would mirror the shape across the diagonal on
        // non-square bitmaps.
        float quad_percent = height / 389f;

        // The path is built from relative segments, so each offset is measured from where the
        // previous segment ended. Changing one segment shifts every segment after it.
        path.rCubicTo(PathHelper.moveToScaledYThenScale(mid_percent, 0.0f, path, 193.4f * quad_percent, quad_percent, -56.53f), 0.31f * mid_percent, -107.34f * quad_percent, 24.74f * mid_percent, -142.68f * quad_percent, 63.51f * mid_percent);
        path.rCubicTo(-31.28f * quad_percent, 34.32f * mid_percent, -50.44f * quad_percent, 79.87f * mid_percent, -50.72f * quad_percent, 129.89f * mid_percent);
        path.rCubicTo(-0.22f * quad_percent, 38.83f * mid_percent, 11.34f * quad_percent, 75.28f * mid_percent, 31.26f * quad_percent, 105.95f * mid_percent);
        path.rCubicTo(16.6f * quad_percent, 25.56f * mid_percent, 39.01f * quad_percent, 47.1f * mid_percent, 65.26f * quad_percent, 62.65f * mid_percent);
        path.rCubicTo(29.18f * quad_percent, 17.29f * mid_percent, 63.11f * quad_percent, 27.19f * mid_percent, 99.08f * quad_percent, 26.99f * mid_percent);
        path.rCubicTo(43.92f * quad_percent, -0.24f * mid_percent, 84.39f * quad_percent, -15.04f * mid_percent, 116.83f * quad_percent, -39.81f * mid_percent);
        path.rCubicTo(46.27f * quad_percent, -35.33f * mid_percent, 76.22f * quad_percent, -90.95f * mid_percent, 76.57f * quad_percent, -153.58f * mid_percent);
        path.rCubicTo(0.17f * quad_percent, -31.05f * mid_percent, -7.18f * quad_percent, -60.58f * mid_percent, -20.32f * quad_percent, -86.84f * mid_percent);
        path.rCubicTo(-19.17f * quad_percent, -38.32f * mid_percent, -50.64f * quad_percent, -69.7f * mid_percent, -89.04f * quad_percent, -88.74f * mid_percent);
        path.rCubicTo(-26.11f * quad_percent, -13.95f * mid_percent, -55.42f * quad_percent, -21.19f * mid_percent, -86.24f * quad_percent, -21.02f * mid_percent);
        path.close();

        // Clip the canvas with the petal shape
        canvas.clipPath(path);
        // The filled path is painted first so the SRC_IN pass below has destination alpha to keep.
        // Its antialiased edge gives the photo a soft border rather than the hard edge a clip
        // alone produces.
        paint.setStyle(Paint.Style.FILL); // Ensure it's filled
        canvas.drawPath(path, paint); // Draw the filled shape

        // With SRC_IN, the photo is kept only where the petal fill already has alpha. Drawing the
        // bitmap before the fill would leave nothing visible.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(originalBitmap, 0, 0, paint);
        // The Xfermode is cleared so that any later use of this paint draws normally again.
        paint.setXfermode(null);

        // Draw the stroke
        if (width > 0) {
            // The stroke is drawn last so it sits on top of the photo. The clip is still active,
            // so only the inner half of a centred stroke stays visible. A stroke width of 0 or
            // less skips the border entirely.
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE); // Stroke only
            WidgetPrefs.setBorderPaint(strokePaint, width, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return resultBitmap;
    }

    /**
     * Crops the photo to a scalloped outline on the same 389 grid. This shape relies on the clip
     * alone, with no fill-plus-SRC_IN pass, so its edge is as sharp as the clip.
     */
    public static Bitmap cropToScallopShape(Bitmap originalBitmap, int width, Context context) {
        // height holds the bitmap width, and width1 holds the bitmap height, as in the other
        // shapes.
        int height = originalBitmap.getWidth();
        int width1 = originalBitmap.getHeight();

        // Create the output bitmap with the same size as the original
        Bitmap resultBitmap = Bitmap.createBitmap(height, width1, Bitmap.Config.ARGB_8888);

        // Create a canvas to draw the scallop shape
        Canvas canvas = new Canvas(resultBitmap);

        // Paint settings
        Paint paint = PaintFactory.newPaintWithFlags(true, true, true);

        // Define the path for the scallop shape
        Path path = new Path();

        // This is the vertical scale from the 389 grid. It equals 1.0 when the bitmap is 389
        // pixels tall.
        float mid_percent = width1 / 389f;
        float quad_percent = height / 389f;

        // Scallop shape semicircles arranged in a scalloped pattern
        float startY = PathHelper.moveAndLineToReturningY(mid_percent, 164.77f, path, 378.69f * quad_percent, 378.69f * quad_percent); // Start point
        // The path uses absolute coordinates. Each lineTo repeats the end point of the curve
        // before it, which adds no visible length to the outline.
        path.cubicTo(370.53f * quad_percent, 154.43f * mid_percent, 366.99f * quad_percent, 141.18f * mid_percent, 368.88f * quad_percent, 128.15f * mid_percent);
        path.lineTo(368.88f * quad_percent, 128.15f * mid_percent);
        path.cubicTo(372.07f * quad_percent, 106.18f * mid_percent, 359.77f * quad_percent, 84.89f * mid_percent, 339.15f * quad_percent, 76.66f * mid_percent);
        path.lineTo(339.15f * quad_percent, 76.66f * mid_percent);
        path.cubicTo(334.55f * quad_percent, 74.83f * mid_percent, 330.32f * quad_percent, 72.31f * mid_percent, 326.56f * quad_percent, 69.24f * mid_percent);
        path.cubicTo(320.31f * quad_percent, 64.14f * mid_percent, 315.39f * quad_percent, 57.49f * mid_percent, 312.34f * quad_percent, 49.85f * mid_percent);
        path.lineTo(312.34f * quad_percent, 49.85f * mid_percent);
        path.cubicTo(304.11f * quad_percent, 29.23f * mid_percent, 282.82f * quad_percent, 16.93f * mid_percent, 260.85f * quad_percent, 20.12f * mid_percent);
        path.cubicTo(247.81f * quad_percent, 22.01f * mid_percent, 234.57f * quad_percent, 18.46f * mid_percent, 224.23f * quad_percent, 10.31f * mid_percent);
        path.lineTo(224.23f * quad_percent, 10.31f * mid_percent);
        path.cubicTo(206.79f * quad_percent, -3.44f * mid_percent, 182.21f * quad_percent, -3.44f * mid_percent, 164.77f * quad_percent, 10.31f * mid_percent);
        path.lineTo(164.77f * quad_percent, 10.31f * mid_percent);
        path.cubicTo(154.43f * quad_percent, 18.47f * mid_percent, 141.19f * quad_percent, 22.01f * mid_percent, 128.15f * quad_percent, 20.12f * mid_percent);
        path.lineTo(128.15f * quad_percent, 20.12f * mid_percent);
        path.cubicTo(106.18f * quad_percent, 16.93f * mid_percent, 84.89f * quad_percent, 29.23f * mid_percent, 76.66f * quad_percent, 49.85f * mid_percent);
        path.lineTo(76.66f * quad_percent, 49.85f * mid_percent);
        path.cubicTo(74.07f * quad_percent, 56.35f * mid_percent, 70.12f * quad_percent, 62.12f * mid_percent, 65.16f * quad_percent, 66.85f * mid_percent);
        path.cubicTo(60.77f * quad_percent, 71.02f * mid_percent, 55.59f * quad_percent, 74.37f * mid_percent, 49.85f * quad_percent, 76.66f * mid_percent);
        path.lineTo(49.85f * quad_percent, 76.66f * mid_percent);
        path.cubicTo(29.23f * quad_percent, 84.89f * mid_percent, 16.93f * quad_percent, 106.18f * mid_percent, 20.12f * quad_percent, 128.15f * mid_percent);
        // startY is reused as the y of the left and right middle points. Editing it therefore
        // moves both sides of the scallop together.
        path.cubicTo(22.01f * quad_percent, 141.19f * mid_percent, 18.46f * quad_percent, 154.43f * mid_percent, 10.31f * quad_percent, startY);
        path.lineTo(10.31f * quad_percent, startY);
        path.cubicTo(-3.44f * quad_percent, 182.21f * mid_percent, -3.44f * quad_percent, 206.79f * mid_percent, 10.31f * quad_percent, 224.23f * mid_percent);
        path.lineTo(10.31f * quad_percent, 224.23f * mid_percent);
        path.cubicTo(18.47f * quad_percent, 234.57f * mid_percent, 22.01f * quad_percent, 247.82f * mid_percent, 20.12f * quad_percent, 260.85f * mid_percent);
        path.lineTo(20.12f * quad_percent, 260.85f * mid_percent);
        path.cubicTo(16.93f * quad_percent, 282.82f * mid_percent, 29.23f * quad_percent, 304.11f * mid_percent, 49.85f * quad_percent, 312.34f * mid_percent);
        path.lineTo(49.85f * quad_percent, 312.34f * mid_percent);
        path.cubicTo(55.4f * quad_percent, 314.55f * mid_percent, 60.42f * quad_percent, 317.75f * mid_percent, 64.71f * quad_percent, 321.73f * mid_percent);
        path.cubicTo(69.89f * quad_percent, 326.53f * mid_percent, 73.99f * quad_percent, 332.46f * mid_percent, 76.66f * quad_percent, 339.15f * mid_percent);
        path.lineTo(76.66f * quad_percent, 339.15f * mid_percent);
        path.cubicTo(84.89f * quad_percent, 359.77f * mid_percent, 106.18f * quad_percent, 372.07f * mid_percent, 128.15f * quad_percent, 368.88f * mid_percent);
        path.cubicTo(141.19f * quad_percent, 366.99f * mid_percent, 154.43f * quad_percent, 370.54f * mid_percent, 164.77f * quad_percent, 378.69f * mid_percent);
        path.lineTo(164.77f * quad_percent, 378.69f * mid_percent);
        path.cubicTo(182.21f * quad_percent, 392.44f * mid_percent, 206.79f * quad_percent, 392.44f * mid_percent, 224.23f * quad_percent, 378.69f * mid_percent);
        path.lineTo(224.23f * quad_percent, 378.69f * mid_percent);
        path.cubicTo(234.57f * quad_percent, 370.53f * mid_percent, 247.81f * quad_percent, 366.99f * mid_percent, 260.85f * quad_percent, 368.88f * mid_percent);
        path.lineTo(260.85f * quad_percent, 368.88f * mid_percent);
        path.cubicTo(282.82f * quad_percent, 372.07f * mid_percent, 304.11f * quad_percent, 359.77f * mid_percent, 312.34f * quad_percent, 339.15f * mid_percent);
        path.lineTo(312.34f * quad_percent, 339.15f * mid_percent);
        path.cubicTo(314.73f * quad_percent, 333.15f * mid_percent, 318.29f * quad_percent, 327.76f * mid_percent, 322.73f * quad_percent, 323.25f * mid_percent);
        path.cubicTo(327.34f * quad_percent, 318.57f * mid_percent, 332.92f * quad_percent, 314.83f * mid_percent, 339.15f * quad_percent, 312.34f * mid_percent);
        path.lineTo(339.15f * quad_percent, 312.34f * mid_percent);
        path.cubicTo(359.77f * quad_percent, 304.11f * mid_percent, 372.07f * quad_percent, 282.82f * mid_percent, 368.88f * quad_percent, 260.85f * mid_percent);
        path.cubicTo(366.99f * quad_percent, 247.81f * mid_percent, 370.54f * quad_percent, 234.57f * mid_percent, 378.69f * quad_percent, 224.23f * mid_percent);
        path.lineTo(378.69f * quad_percent, 224.23f * mid_percent);
        // This last curve must end on the start point so the outline closes without a visible
        // seam.
        path.cubicTo(392.44f * quad_percent, 206.79f * mid_percent, 392.44f * quad_percent, 182.21f * mid_percent, 378.69f * quad_percent, startY);
        path.close(); // Close the path

        // Clip the canvas with the scallop shape
        canvas.clipPath(path);
        // The style is set to FILL here, but only the bitmap is drawn, so the clip alone decides
        // the visible area.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0, 0, paint);

        if (width > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE); // Stroke only
            WidgetPrefs.setBorderPaint(strokePaint, width, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return resultBitmap;
    }

    /**
     * Crops the photo to a seal-like outline drawn with absolute coordinates on the 389 grid. The
     * clip defines the visible area.
     */
    public static Bitmap cropToSealShape(Bitmap originalBitmap, int width, Context context) {
        // height holds the bitmap width, and width1 holds the bitmap height.
        int height = originalBitmap.getWidth();
        int width1 = originalBitmap.getHeight();

        // Create the output bitmap with the same size as the original
        Bitmap resultBitmap = Bitmap.createBitmap(height, width1, Bitmap.Config.ARGB_8888);

        // Create a canvas to draw the seal shape
        Canvas canvas = new Canvas(resultBitmap);

        // Paint settings
        Paint paint = PaintFactory.newPaintWithFlags(true, true, true);

        // Define the path for the seal shape
        Path path = new Path();

        float mid_percent = width1 / 389f;
        float quad_percent = height / 389f;

        // The start point is on the right edge. The final curve below returns to this exact point
        // before close.
        path.moveTo(384.52f * quad_percent, 98.71f * mid_percent);
        path.cubicTo(381.69f * quad_percent, 88.06f * mid_percent, 377.51f * quad_percent, 77.7f * mid_percent, 372.0f * quad_percent, 67.89f * mid_percent);
        path.cubicTo(366.18f * quad_percent, 57.53f * mid_percent, 358.85f * quad_percent, 47.78f * mid_percent, 350.04f * quad_percent, 38.96f * mid_percent);
        path.lineTo(350.04f * quad_percent, 38.96f * mid_percent);
        path.cubicTo(331.34f * quad_percent, 20.26f * mid_percent, 308.45f * quad_percent, 8.29f * mid_percent, 284.39f * quad_percent, 3.05f * mid_percent);
        // The top centre dip at grid x 194.51 is reached twice, once from each side. That shared
        // point is where the two upper lobes meet.
        path.cubicTo(254.29f * quad_percent, -3.5f * mid_percent, 222.37f * quad_percent, 0.5f * mid_percent, 194.51f * quad_percent, 15.03f * mid_percent);
        path.cubicTo(166.64f * quad_percent, 0.5f * mid_percent, 134.71f * quad_percent, -3.5f * mid_percent, 104.62f * quad_percent, 3.05f * mid_percent);
        path.cubicTo(80.56f * quad_percent, 8.29f * mid_percent, 57.67f * quad_percent, 20.26f * mid_percent, 38.97f * quad_percent, 38.96f * mid_percent);
        path.lineTo(38.97f * quad_percent, 38.96f * mid_percent);
        path.cubicTo(21.8f * quad_percent, 56.13f * mid_percent, 10.3f * quad_percent, 76.82f * mid_percent, 4.48f * quad_percent, 98.71f * mid_percent);
        path.cubicTo(-3.98f * quad_percent, 130.5f * mid_percent, -0.46f * quad_percent, 164.81f * mid_percent, 15.02f * quad_percent, 194.51f * mid_percent);
        path.cubicTo(6.41f * quad_percent, 211.04f * mid_percent, 1.5f * quad_percent, 228.99f * mid_percent, 0.3f * quad_percent, 247.15f * mid_percent);
        path.cubicTo(-1.0f * quad_percent, 266.73f * mid_percent, 2.02f * quad_percent, 286.54f * mid_percent, 9.35f * quad_percent, 305.04f * mid_percent);
        path.cubicTo(15.84f * quad_percent, 321.43f * mid_percent, 25.71f * quad_percent, 336.78f * mid_percent, 38.97f * quad_percent, 350.04f * mid_percent);
        path.lineTo(38.97f * quad_percent, 350.04f * mid_percent);
        path.cubicTo(45.71f * quad_percent, 356.78f * mid_percent, 53.0f * quad_percent, 362.65f * mid_percent, 60.69f * quad_percent, 367.64f * mid_percent);
        path.cubicTo(88.52f * quad_percent, 385.71f * mid_percent, 121.62f * quad_percent, 392.32f * mid_percent, 153.3f * quad_percent, 387.46f * mid_percent);
        path.cubicTo(157.11f * quad_percent, 386.88f * mid_percent, 160.89f * quad_percent, 386.13f * mid_percent, 164.64f * quad_percent, 385.21f * mid_percent);
        path.cubicTo(174.91f * quad_percent, 382.7f * mid_percent, 184.95f * quad_percent, 378.95f * mid_percent, 194.5f * quad_percent, 373.96f * mid_percent);
        path.cubicTo(207.55f * quad_percent, 380.76f * mid_percent, 221.48f * quad_percent, 385.28f * mid_percent, 235.7f * quad_percent, 387.46f * mid_percent);
        path.cubicTo(264.24f * quad_percent, 391.83f * mid_percent, 293.94f * quad_percent, 386.91f * mid_percent, 319.89f * quad_percent, 372.68f * mid_percent);
        path.cubicTo(330.71f * quad_percent, 366.75f * mid_percent, 340.87f * quad_percent, 359.2f * mid_percent, 350.03f * quad_percent, 350.04f * mid_percent);
        path.lineTo(350.03f * quad_percent, 350.04f * mid_percent);
        path.cubicTo(363.29f * quad_percent, 336.78f * mid_percent, 373.16f * quad_percent, 321.43f * mid_percent, 379.65f * quad_percent, 305.04f * mid_percent);
        path.cubicTo(390.51f * quad_percent, 277.62f * mid_percent, 391.9f * quad_percent, 247.33f * mid_percent, 383.82f * quad_percent, 219.18f * mid_percent);
        path.cubicTo(381.39f * quad_percent, 210.72f * mid_percent, 378.11f * quad_percent, 202.45f * mid_percent, 373.97f * quad_percent, 194.51f * mid_percent);
        path.cubicTo(389.45f * quad_percent, 164.81f * mid_percent, 392.97f * quad_percent, 130.5f * mid_percent, 384.52f * quad_percent, 98.71f * mid_percent);
        path.close();

        // Clip the canvas with the seal shape
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL); // Ensure it's filled
        // Only pixels inside the clipped seal path reach the result bitmap.
        canvas.drawBitmap(originalBitmap, 0, 0, paint);

        // Draw the stroke
        if (width > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE); // Stroke only
            WidgetPrefs.setBorderPaint(strokePaint, width, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return resultBitmap;
    }

    /**
     * Crops the photo to a rounded square. The straight runs and the 45.25 grid-unit corners are
     * both scaled by the bitmap size.
     */
    public static Bitmap cropToRoundedRectShape(Bitmap originalBitmap, int width, Context context) {
        // height holds the bitmap width, and width1 holds the bitmap height.
        int height = originalBitmap.getWidth();
        int width1 = originalBitmap.getHeight();

        // Create the output bitmap with the same size as the original
        Bitmap resultBitmap = Bitmap.createBitmap(height, width1, Bitmap.Config.ARGB_8888);

        // Create a canvas to draw the shape
        Canvas canvas = new Canvas(resultBitmap);

        // Paint settings
        Paint paint = PaintFactory.newPaintWithFlags(true, true, true);

        // Define the path for the filled shape
        Path path = new Path();

        float mid_percent = width1 / 389f;
        float quad_percent = height / 389f;

        // This is the corner size along x. On a 389-pixel-wide bitmap it stays at 45.25 pixels. On
        // a 194.5-pixel-wide bitmap it becomes about 22.6 pixels.
        float rounded_rect_width = 45.25f * quad_percent;
        // This is the corner size along y, scaled separately so corners on non-square bitmaps
        // become elliptical.
        float rounded_rect_height = 45.25f * mid_percent;

        path.rLineTo(PathHelper.moveToScaledYThenScale(mid_percent, 0.0f, path, rounded_rect_width, 298.5f, quad_percent), 0);
        // The corner curve runs from the end of the top edge down to the start of the right edge.
        // Both of its control points are built from the same 45.25 size, so all four corners stay
        // identical.
        path.rCubicTo(24.990887f * quad_percent, 0, rounded_rect_width, 20.259113f * mid_percent, rounded_rect_width, rounded_rect_height);

        float rightControlY = PathHelper.rLineToScaledYThenScale(298.5f, mid_percent, path, 0.0f, mid_percent, 24.990887f);
        path.rCubicTo(0, rightControlY, -20.259113f * quad_percent, rounded_rect_height, -rounded_rect_width, rounded_rect_height);

        float bottomControlX = PathHelper.rLineToScaledXThenScale(-298.5f, quad_percent, path, 0.0f, -24.990887f, quad_percent);
        path.rCubicTo(bottomControlX, 0, -rounded_rect_width, -20.259113f * mid_percent, -rounded_rect_width, -rounded_rect_height);

        path.rCubicTo(0, PathHelper.rLineToScaledYThenScale(-298.5f, mid_percent, path, 0.0f, -24.990887f, mid_percent), 20.259113f * quad_percent, -rounded_rect_height, rounded_rect_width, -rounded_rect_height);

        path.close(); // Close the path

        // Clip the canvas with the filled shape
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL); // Ensure it's filled
        // As with the petal, the fill is painted first so that SRC_IN below keeps the photo only
        // inside the rounded square.
        canvas.drawPath(path, paint); // Draw the filled shape

        // SRC_IN makes the photo take the alpha of the fill, including its antialiased corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(originalBitmap, 0, 0, paint);
        paint.setXfermode(null);

        // Draw the stroke
        if (width > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE); // Stroke only
            WidgetPrefs.setBorderPaint(strokePaint, width, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return resultBitmap;
    }

    /**
     * Crops the photo to a four-lobed cloud. Like the petal, it fills the path first and then
     * composites the photo with SRC_IN.
     */
    public static Bitmap cropToCloudShape(Bitmap originalBitmap, int width, Context context) {
        // height holds the bitmap width, and width1 holds the bitmap height.
        int height = originalBitmap.getWidth();
        int width1 = originalBitmap.getHeight();

        // Create the output bitmap with the same size as the original
        Bitmap resultBitmap = Bitmap.createBitmap(height, width1, Bitmap.Config.ARGB_8888);

        // Create a canvas to draw the cloud shape
        Canvas canvas = new Canvas(resultBitmap);

        // Paint settings
        Paint paint = PaintFactory.newPaintWithFlags(true, true, true);

        // Define the path for the cloud shape
        Path path = new Path();

        float mid_percent = width1 / 389f;
        float quad_percent = height / 389f;

        // Every later segment is relative, so the first dx sets where the whole outline sits.
        float dx1 = PathHelper.moveToScaledYThenScale(mid_percent, 293.32f, path, 388.99f * quad_percent, quad_percent, -0.82f);
        path.rCubicTo(dx1, 52.21f * mid_percent, -43.47f * quad_percent, 94.85f * mid_percent, -95.68f * quad_percent, 95.67f * mid_percent);
        path.rCubicTo(-15.6f * quad_percent, 0.25f * mid_percent, -30.38f * quad_percent, -3.19f * mid_percent, -43.52f * quad_percent, -9.49f * mid_percent);
        float dx2 = PathHelper.rLineToScaledYThenScale(mid_percent, -1.12f, path, -2.27f * quad_percent, quad_percent, -0.1f);
        path.rLineTo(dx2, -0.05f * mid_percent);
        path.rCubicTo(-16.01f * quad_percent, -7.72f * mid_percent, -33.96f * quad_percent, -12.04f * mid_percent, -52.92f * quad_percent, -12.04f * mid_percent);
        // The zero first control point makes this curve start tangent to the previous end, which
        // keeps the lobe joint smooth.
        path.rCubicTo(0 * quad_percent, 0 * mid_percent, -36.73f * quad_percent, 4.28f * mid_percent, -52.68f * quad_percent, 11.92f * mid_percent);
        float dx3 = PathHelper.rLineToScaledYThenScale(mid_percent, 0.12f, path, -0.24f * quad_percent, quad_percent, -2.36f);
        path.rCubicTo(PathHelper.rLineToScaledYThenScale(mid_percent, 0.14f, path, PathHelper.rLineToScaledYThenScale(mid_percent, 1.17f, path, dx3, quad_percent, -0.29f), quad_percent, -13.07f), 6.21f * mid_percent, -27.74f * quad_percent, 9.59f * mid_percent, -43.24f * quad_percent, 9.35f * mid_percent);
        path.rCubicTo(-52.22f * quad_percent, -0.82f * mid_percent, -94.87f * quad_percent, -43.46f * mid_percent, -95.68f * quad_percent, -95.67f * mid_percent);
        path.rCubicTo(-0.25f * quad_percent, -15.58f * mid_percent, 3.17f * quad_percent, -30.35f * mid_percent, 9.45f * quad_percent, -43.47f * mid_percent);
        path.rLineTo(PathHelper.rLineToScaledYThenScale(mid_percent, -0.06f, path, 0.03f * quad_percent, quad_percent, 0.02f), -0.05f * mid_percent);
        float dx4 = PathHelper.rLineToScaledYThenScale(mid_percent, -0.1f, path, PathHelper.rLineToScaledYThenScale(mid_percent, -2.22f, path, 1.11f * quad_percent, quad_percent, 0.04f), quad_percent, 7.73f);
        path.rCubicTo(dx4, -16.01f * mid_percent, 12.04f * quad_percent, -33.96f * mid_percent, 12.04f * quad_percent, -52.92f * mid_percent);
        path.rCubicTo(0 * quad_percent, 0 * mid_percent, -4.28f * quad_percent, -36.73f * mid_percent, -11.91f * quad_percent, -52.68f * mid_percent);
        path.rLineTo(-0.13f * quad_percent, -0.24f * mid_percent);
        path.rCubicTo(PathHelper.rLineToScaledYThenScale(mid_percent, -1.94f, path, -0.96f * quad_percent, quad_percent, -6.43f), -13.26f * mid_percent, -9.94f * quad_percent, -28.19f * mid_percent, -9.69f * quad_percent, -43.96f * mid_percent);
        path.rCubicTo(0.24f * quad_percent, -15.26f * mid_percent, 4.05f * quad_percent, -29.69f * mid_percent, 10.62f * quad_percent, -42.51f * mid_percent);
        path.rCubicTo(5.24f * quad_percent, -10.21f * mid_percent, 12.22f * quad_percent, -19.38f * mid_percent, 20.56f * quad_percent, -27.13f * mid_percent);
        path.rCubicTo(17.03f * quad_percent, -15.81f * mid_percent, 39.68f * quad_percent, -25.64f * mid_percent, 64.49f * quad_percent, -26.03f * mid_percent);
        path.rCubicTo(15.35f * quad_percent, -0.24f * mid_percent, 29.9f * quad_percent, 3.07f * mid_percent, 42.88f * quad_percent, 9.17f * mid_percent);
        float dx5 = PathHelper.rLineToScaledYThenScale(mid_percent, 0.06f, path, PathHelper.rLineToScaledYThenScale(mid_percent, 1.68f, path, 3.4f * quad_percent, quad_percent, 0.11f), quad_percent, 15.88f);
        path.rCubicTo(dx5, 7.57f * mid_percent, 33.65f * quad_percent, 11.8f * mid_percent, 52.42f * quad_percent, 11.8f * mid_percent);
        path.rCubicTo(0 * quad_percent, 0 * mid_percent, 36.61f * quad_percent, -4.25f * mid_percent, 52.51f * quad_percent, -11.85f * mid_percent);
        path.rLineTo(0.03f * quad_percent, 0 * mid_percent);
        path.rCubicTo(PathHelper.rLineToScaledYThenScale(mid_percent, -1.63f, path, 3.3f * quad_percent, quad_percent, 13.01f), -5.14f * mid_percent, 27.58f * quad_percent, -8.47f * mid_percent, 42.98f * quad_percent, -8.23f * mid_percent);
        path.rCubicTo(52.21f * quad_percent, 0.81f * mid_percent, 94.86f * quad_percent, 43.46f * mid_percent, 95.68f * quad_percent, 95.67f * mid_percent);
        path.rCubicTo(0.24f * quad_percent, 15.35f * mid_percent, -3.07f * quad_percent, 29.9f * mid_percent, -9.17f * quad_percent, 42.88f * mid_percent);
        path.rCubicTo(PathHelper.rLineToScaledYThenScale(mid_percent, 0.11f, path, PathHelper.rLineToScaledYThenScale(mid_percent, 3.37f, path, PathHelper.rLineToScaledYThenScale(mid_percent, 0.03f, path, 0 * quad_percent, quad_percent, -1.68f), quad_percent, -0.05f), quad_percent, -7.58f), 15.88f * mid_percent, -11.8f * quad_percent, 33.65f * mid_percent, -11.81f * quad_percent, 52.42f * mid_percent);
        path.rCubicTo(0 * quad_percent, 18.8f * mid_percent, 4.25f * quad_percent, 36.61f * mid_percent, 11.86f * quad_percent, 52.51f * mid_percent);
        path.rCubicTo(PathHelper.rLineToScaledYThenScale(mid_percent, 0.17f, path, PathHelper.rLineToScaledYThenScale(mid_percent, 3.3f, path, PathHelper.rLineToScaledYThenScale(mid_percent, 0.02f, path, PathHelper.rLineToScaledYThenScale(mid_percent, 0.01f, path, -0.01f * quad_percent, quad_percent, 0.01f), quad_percent, 1.63f), quad_percent, 0.09f), quad_percent, 6.08f), 12.96f * mid_percent, 9.38f * quad_percent, 27.49f * mid_percent, 9.14f * quad_percent, 42.81f * mid_percent);
        path.close(); // Close the path

        // Clip the canvas with the cloud shape
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL); // Ensure it's filled
        // The fill supplies the alpha that SRC_IN keeps in the next draw.
        canvas.drawPath(path, paint); // Draw the filled shape

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(originalBitmap, 0, 0, paint);
        paint.setXfermode(null);

        // Draw the stroke
        if (width > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE); // Stroke only
            WidgetPrefs.setBorderPaint(strokePaint, width, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return resultBitmap;
    }

    /**
     * Crops the photo to a drop shape that starts at the top centre, grid x 194.5 and y 0. The
     * outline is closed back to that same point.
     */
    public static Bitmap cropToDropShape(Bitmap originalBitmap, int width, Context context) {
        // height holds the bitmap width, and width1 holds the bitmap height.
        int height = originalBitmap.getWidth();
        int width1 = originalBitmap.getHeight();

        // Create the output bitmap with the same size as the original
        Bitmap resultBitmap = Bitmap.createBitmap(height, width1, Bitmap.Config.ARGB_8888);

        // Create a canvas to draw the drop shape
        Canvas canvas = new Canvas(resultBitmap);

        // Paint settings
        Paint paint = PaintFactory.newPaintWithFlags(true, true, true);

        // Define the path for the drop shape
        Path path = new Path();

        float mid_percent = width1 / 389f;
        float quad_percent = height / 389f;

        // 194.5 is half of the 389 grid, so the tip lands at the horizontal middle for any bitmap
        // width.
        path.moveTo(194.5f * quad_percent, 0 * mid_percent); // Start at top

        path.rCubicTo(PathHelper.rLineToScaledXThenScale(quad_percent, -115.5f, path, 0 * mid_percent, quad_percent, -28.39f), 0 * mid_percent, -53.28f * quad_percent, 14.98f * mid_percent, -67.21f * quad_percent, 37.46f * mid_percent);
        path.rCubicTo(-7.47f * quad_percent, 12.07f * mid_percent, -11.79f * quad_percent, 26.3f * mid_percent, -11.79f * quad_percent, 41.54f * mid_percent);
        path.rCubicTo(0 * quad_percent, PathHelper.rLineToScaledYThenScale(mid_percent, 115.5f, path, 0 * quad_percent, mid_percent, 47.32f), 16.9f * quad_percent, 90.69f * mid_percent, 44.99f * quad_percent, 124.41f * mid_percent);
        path.rCubicTo(35.68f * quad_percent, 42.83f * mid_percent, 89.41f * quad_percent, 70.09f * mid_percent, 149.51f * quad_percent, 70.09f * mid_percent);
        // This zero-length relative line leaves the current point unchanged. The curves on either
        // side join directly.
        path.rLineTo(0 * quad_percent, 0 * mid_percent);
        path.rCubicTo(45.4f * quad_percent, 0 * mid_percent, 87.17f * quad_percent, -15.56f * mid_percent, 120.27f * quad_percent, -41.63f * mid_percent);
        path.rCubicTo(45.21f * quad_percent, -35.62f * mid_percent, 74.23f * quad_percent, -90.85f * mid_percent, 74.23f * quad_percent, -152.87f * mid_percent);
        path.rLineTo(0 * quad_percent, 0 * mid_percent);
        path.rCubicTo(0 * quad_percent, -53.71f * mid_percent, -21.77f * quad_percent, -102.34f * mid_percent, -56.97f * quad_percent, -137.53f * mid_percent);
        path.rCubicTo(-35.2f * quad_percent, -35.2f * mid_percent, -83.82f * quad_percent, -56.97f * mid_percent, -137.53f * quad_percent, -56.97f * mid_percent);

        path.close(); // Close the path

        // Clip the canvas with the drop shape
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL); // Ensure it's filled
        canvas.drawBitmap(originalBitmap, 0, 0, paint);
        paint.setXfermode(null);

        if (width > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE); // Stroke only
            WidgetPrefs.setBorderPaint(strokePaint, width, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return resultBitmap;
    }

    /**
     * Crops the photo to a rounded blob made of curves joined by straight 95.32-unit diagonals.
     */
    public static Bitmap cropToBlobShape(Bitmap originalBitmap, int width, Context context) {
        // height holds the bitmap width, and width1 holds the bitmap height.
        int height = originalBitmap.getWidth();
        int width1 = originalBitmap.getHeight();

        // Create the output bitmap with the same size as the original
        Bitmap resultBitmap = Bitmap.createBitmap(height, width1, Bitmap.Config.ARGB_8888);

        // Create a canvas to draw the blob shape
        Canvas canvas = new Canvas(resultBitmap);

        // Paint settings
        Paint paint = PaintFactory.newPaintWithFlags(true, true, true);

        // Define the path for the blob shape
        Path path = new Path();

        float mid_percent = width1 / 389f;
        float quad_percent = height / 389f;

        float stepX = PathHelper.moveToScaledYThenScale(mid_percent, 124.37f, path, 359.95f * quad_percent, quad_percent, -95.32f);
        // The straight diagonals are all 95.32 grid units along y. Their paired curves must return
        // to the matching corner for close to meet the start point.
        path.rLineTo(stepX, -95.32f * mid_percent);
        path.rCubicTo(-10.23f * quad_percent, -10.23f * mid_percent, -22.13f * quad_percent, -17.75f * mid_percent, -34.83f * quad_percent, -22.58f * mid_percent);
        path.rCubicTo(-35.39f * quad_percent, -13.45f * mid_percent, -76.93f * quad_percent, -5.93f * mid_percent, -105.43f * quad_percent, 22.58f * mid_percent);
        path.rLineTo(stepX, 95.32f * mid_percent);
        path.rCubicTo(-29.82f * quad_percent, 29.82f * mid_percent, -36.68f * quad_percent, 73.91f * mid_percent, -20.58f * quad_percent, 110.29f * mid_percent);
        path.rCubicTo(4.81f * quad_percent, 10.87f * mid_percent, 11.67f * quad_percent, 21.06f * mid_percent, 20.58f * quad_percent, 29.97f * mid_percent);
        // This diagonal and the ones before and after it are the same length, which keeps the blob
        // symmetric on a square bitmap.
        path.rLineTo(95.32f * quad_percent, 95.32f * mid_percent);
        path.rCubicTo(30.54f * quad_percent, 30.54f * mid_percent, 76.04f * quad_percent, 37f * mid_percent, 112.91f * quad_percent, 19.38f * mid_percent);
        path.rCubicTo(9.89f * quad_percent, -4.73f * mid_percent, 19.16f * quad_percent, -11.19f * mid_percent, 27.35f * quad_percent, -19.38f * mid_percent);
        path.rLineTo(95.32f * quad_percent, -95.32f * mid_percent);
        path.rCubicTo(26.9f * quad_percent, -26.9f * mid_percent, 35.12f * quad_percent, -65.4f * mid_percent, 24.65f * quad_percent, -99.39f * mid_percent);
        path.rCubicTo(-4.6f * quad_percent, -14.95f * mid_percent, -12.82f * quad_percent, -29.03f * mid_percent, -24.65f * quad_percent, -40.87f * mid_percent);

        path.close(); // Close the blob

        // Clip the canvas with the blob shape
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL); // Ensure it's filled
        canvas.drawBitmap(originalBitmap, 0, 0, paint);
        paint.setXfermode(null);

        // Draw the stroke
        if (width > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE); // Stroke only
            WidgetPrefs.setBorderPaint(strokePaint, width, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return resultBitmap;
    }

    /**
     * Crops the photo to a shield-like hexagon with rounded corners, in absolute coordinates on
     * the 389 grid.
     */
    public static Bitmap cropToShieldShape(Bitmap originalBitmap, int width, Context context) {
        // height holds the bitmap width, and width1 holds the bitmap height.
        int height = originalBitmap.getWidth();
        int width1 = originalBitmap.getHeight();

        // Create the output bitmap with the same size as the original
        Bitmap resultBitmap = Bitmap.createBitmap(height, width1, Bitmap.Config.ARGB_8888);

        // Create a canvas to draw the shield shape
        Canvas canvas = new Canvas(resultBitmap);

        // Paint settings
        Paint paint = PaintFactory.newPaintWithFlags(true, true, true);

        // Define the path for the shield shape
        Path path = new Path();

        float mid_percent = width1 / 389f;
        float quad_percent = height / 389f;

        // The path starts at the upper right corner. The last curve returns here so that close
        // adds no extra edge.
        path.moveTo(333.99f * quad_percent, 68.3f * mid_percent);  // Moving to starting point
        path.lineTo(234.05f * quad_percent, 10.6f * mid_percent);
        // The top point is at grid x 194.5, which is half of the 389 grid, so it stays centred at
        // any width.
        path.cubicTo(221.81f * quad_percent, 3.53f * mid_percent, 208.16f * quad_percent, 0 * mid_percent, 194.5f * quad_percent, 0 * mid_percent);
        path.cubicTo(180.84f * quad_percent, 0 * mid_percent, 167.19f * quad_percent, 3.53f * mid_percent, 154.95f * quad_percent, 10.6f * mid_percent);
        path.lineTo(55.01f * quad_percent, 68.3f * mid_percent);
        path.cubicTo(39.68f * quad_percent, 77.15f * mid_percent, 28.03f * quad_percent, 90.71f * mid_percent, 21.47f * quad_percent, 106.55f * mid_percent);
        path.cubicTo(17.56f * quad_percent, 115.99f * mid_percent, 15.46f * quad_percent, 126.25f * mid_percent, 15.46f * quad_percent, 136.8f * mid_percent);
        // The left side is a straight vertical run from grid y 136.8 to 252.2. The right side
        // mirrors it at x 373.54.
        path.lineTo(15.46f * quad_percent, 252.2f * mid_percent);
        path.cubicTo(15.46f * quad_percent, 264.78f * mid_percent, 18.45f * quad_percent, 276.94f * mid_percent, 23.92f * quad_percent, 287.8f * mid_percent);
        path.cubicTo(30.74f * quad_percent, 301.34f * mid_percent, 41.43f * quad_percent, 312.86f * mid_percent, 55.01f * quad_percent, 320.7f * mid_percent);
        path.lineTo(154.95f * quad_percent, 378.4f * mid_percent);
        path.cubicTo(169.23f * quad_percent, 386.65f * mid_percent, 185.45f * quad_percent, 390.08f * mid_percent, 201.35f * quad_percent, 388.7f * mid_percent);
        path.cubicTo(212.69f * quad_percent, 387.72f * mid_percent, 223.86f * quad_percent, 384.28f * mid_percent, 234.05f * quad_percent, 378.4f * mid_percent);
        path.lineTo(333.99f * quad_percent, 320.7f * mid_percent);
        path.cubicTo(346.23f * quad_percent, 313.63f * mid_percent, 356.11f * quad_percent, 303.57f * mid_percent, 362.94f * quad_percent, 291.75f * mid_percent);
        path.cubicTo(369.77f * quad_percent, 279.92f * mid_percent, 373.54f * quad_percent, 266.33f * mid_percent, 373.54f * quad_percent, 252.2f * mid_percent);
        path.lineTo(373.54f * quad_percent, 136.8f * mid_percent);
        path.cubicTo(373.54f * quad_percent, 125.13f * mid_percent, 370.97f * quad_percent, 113.83f * mid_percent, 366.23f * quad_percent, 103.59f * mid_percent);
        path.cubicTo(359.49f * quad_percent, 89.02f * mid_percent, 348.36f * quad_percent, 76.6f * mid_percent, 333.99f * quad_percent, 68.3f * mid_percent);

        path.close(); // Close the path

        // Clip the canvas with the shield shape
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL); // Ensure it's filled
        canvas.drawBitmap(originalBitmap, 0, 0, paint);

        // Draw the stroke
        if (width > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE); // Stroke only
            WidgetPrefs.setBorderPaint(strokePaint, width, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return resultBitmap;
    }

    /**
     * Crops the photo to a flower outline in absolute coordinates on the 389 grid.
     */
    public static Bitmap cropToFlowerShape(Bitmap originalBitmap, int width, Context context) {
        // height holds the bitmap width, and width1 holds the bitmap height.
        int height = originalBitmap.getWidth();
        int width1 = originalBitmap.getHeight();

        // Create the output bitmap with the same size as the original
        Bitmap resultBitmap = Bitmap.createBitmap(height, width1, Bitmap.Config.ARGB_8888);

        // Create a canvas to draw the flower shape
        Canvas canvas = new Canvas(resultBitmap);

        // Paint settings
        Paint paint = PaintFactory.newPaintWithFlags(true, true, true);

        // Define the path for the flower shape
        Path path = new Path();

        float mid_percent = width1 / 389f;
        float quad_percent = height / 389f;

        // The first point, grid 366.56 by 224.54, is also where the last curve ends and what is
        // passed to PathHelper.closePathAndClip below.
        path.moveTo(366.56f * quad_percent, 224.54f * mid_percent);  // Moving to the first point

        path.cubicTo(362.33f * quad_percent, 214.97f * mid_percent, 360.22f * quad_percent, 204.74f * mid_percent, 360.22f * quad_percent, 194.5f * mid_percent);
        path.cubicTo(360.22f * quad_percent, 184.26f * mid_percent, 362.33f * quad_percent, 174.03f * mid_percent, 366.56f * quad_percent, 164.46f * mid_percent);
        path.lineTo(366.56f * quad_percent, 164.46f * mid_percent);

        path.cubicTo(372.81f * quad_percent, 150.31f * mid_percent, 374.27f * quad_percent, 135.55f * mid_percent, 371.85f * quad_percent, 121.74f * mid_percent);
        path.cubicTo(366.39f * quad_percent, 90.6f * mid_percent, 341.2f * quad_percent, 64.26f * mid_percent, 306.54f * quad_percent, 60.51f * mid_percent);
        path.lineTo(306.54f * quad_percent, 60.51f * mid_percent);

        path.cubicTo(296.14f * quad_percent, 59.39f * mid_percent, 286.22f * quad_percent, 56.1f * mid_percent, 277.36f * quad_percent, 50.98f * mid_percent);
        path.cubicTo(268.5f * quad_percent, 45.86f * mid_percent, 260.69f * quad_percent, 38.91f * mid_percent, 254.51f * quad_percent, 30.47f * mid_percent);
        path.lineTo(254.51f * quad_percent, 30.47f * mid_percent);

        path.cubicTo(247.69f * quad_percent, 21.13f * mid_percent, 239.23f * quad_percent, 13.94f * mid_percent, 229.88f * quad_percent, 8.9f * mid_percent);
        path.cubicTo(198.57f * quad_percent, -8.01f * mid_percent, 157.35f * quad_percent, -0.82f * mid_percent, 134.47f * quad_percent, 30.47f * mid_percent);
        path.lineTo(134.47f * quad_percent, 30.47f * mid_percent);

        path.cubicTo(128.79f * quad_percent, 38.24f * mid_percent, 121.73f * quad_percent, 44.74f * mid_percent, 113.73f * quad_percent, 49.71f * mid_percent);
        path.cubicTo(104.34f * quad_percent, 55.55f * mid_percent, 93.67f * quad_percent, 59.29f * mid_percent, 82.44f * quad_percent, 60.5f * mid_percent);
        path.lineTo(82.44f * quad_percent, 60.5f * mid_percent);

        path.cubicTo(73.63f * quad_percent, 61.45f * mid_percent, 65.44f * quad_percent, 63.86f * mid_percent, 58.02f * quad_percent, 67.44f * mid_percent);
        path.cubicTo(23.32f * quad_percent, 84.2f * mid_percent, 5.68f * quad_percent, 126.53f * mid_percent, 22.44f * quad_percent, 164.46f * mid_percent);
        path.lineTo(22.44f * quad_percent, 164.46f * mid_percent);

        // This single curve forms the narrow waist between the left petals. Its control points
        // share one x value, so it bows symmetrically.
        path.cubicTo(30.89f * quad_percent, 183.59f * mid_percent, 30.89f * quad_percent, 205.4f * mid_percent, 22.44f * quad_percent, 224.54f * mid_percent);
        path.lineTo(22.44f * quad_percent, 224.54f * mid_percent);

        path.cubicTo(8.03f * quad_percent, 257.16f * mid_percent, 19.06f * quad_percent, 293.03f * mid_percent, 44.5f * quad_percent, 313.09f * mid_percent);
        path.cubicTo(54.97f * quad_percent, 321.34f * mid_percent, 67.87f * quad_percent, 326.92f * mid_percent, 82.45f * quad_percent, 328.49f * mid_percent);
        path.lineTo(82.45f * quad_percent, 328.49f * mid_percent);

        path.cubicTo(103.25f * quad_percent, 330.74f * mid_percent, 122.13f * quad_percent, 341.64f * mid_percent, 134.48f * quad_percent, 358.53f * mid_percent);
        path.lineTo(134.48f * quad_percent, 358.53f * mid_percent);

        path.cubicTo(154.78f * quad_percent, 386.3f * mid_percent, 189.54f * quad_percent, 395.09f * mid_percent, 218.99f * quad_percent, 384.89f * mid_percent);
        path.cubicTo(232.62f * quad_percent, 380.17f * mid_percent, 245.12f * quad_percent, 371.38f * mid_percent, 254.51f * quad_percent, 358.53f * mid_percent);
        path.lineTo(254.51f * quad_percent, 358.53f * mid_percent);

        path.cubicTo(266.85f * quad_percent, 341.64f * mid_percent, 285.74f * quad_percent, 330.74f * mid_percent, 306.54f * quad_percent, 328.49f * mid_percent);
        path.lineTo(306.54f * quad_percent, 328.49f * mid_percent);
        path.cubicTo(320.51f * quad_percent, 326.98f * mid_percent, 332.95f * quad_percent, 321.8f * mid_percent, 343.17f * quad_percent, 314.11f * mid_percent);
        path.cubicTo(369.55f * quad_percent, 294.26f * mid_percent, 381.21f * quad_percent, 257.72f * mid_percent, 366.56f * quad_percent, 224.54f * mid_percent);

        // Clip the canvas with the flower shape
        PathHelper.closePathAndClip(path, 366.56f * quad_percent, 224.54f * mid_percent, canvas, path);

        paint.setStyle(Paint.Style.FILL); // Ensure it's filled
        canvas.drawBitmap(originalBitmap, 0, 0, paint);

        // Draw the stroke
        if (width > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE); // Stroke only
            WidgetPrefs.setBorderPaint(strokePaint, width, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return resultBitmap;
    }

    /**
     * Crops the photo to a rounded many-pointed star in absolute coordinates on the 389 grid.
     */
    public static Bitmap cropToStarShape(Bitmap originalBitmap, int width, Context context) {
        // height holds the bitmap width, and width1 holds the bitmap height.
        int height = originalBitmap.getWidth();
        int width1 = originalBitmap.getHeight();

        // Create the output bitmap with the same size as the original
        Bitmap resultBitmap = Bitmap.createBitmap(height, width1, Bitmap.Config.ARGB_8888);

        // Create a canvas to draw the star shape
        Canvas canvas = new Canvas(resultBitmap);

        // Paint settings
        Paint paint = PaintFactory.newPaintWithFlags(true, true, true);

        // Define the path for the star shape
        Path path = new Path();

        float mid_percent = width1 / 389f;
        float quad_percent = height / 389f;

        path.cubicTo(PathHelper.moveAndLineToScaledYThenScale(mid_percent, 150.05f, path, 369.18f * quad_percent, 369.18f * quad_percent, quad_percent, 363.83f), 145.25f * mid_percent, 359.46f * quad_percent, 139.58f * mid_percent, 356.2f * quad_percent, 133.37f * mid_percent);
        path.cubicTo(351.26f * quad_percent, 123.96f * mid_percent, 348.86f * quad_percent, 113.28f * mid_percent, 349.44f * quad_percent, 102.41f * mid_percent);
        path.lineTo(349.44f * quad_percent, 102.41f * mid_percent);
        path.cubicTo(350.7f * quad_percent, 78.88f * mid_percent, 338.24f * quad_percent, 58.08f * mid_percent, 319.36f * quad_percent, 47.29f * mid_percent);
        path.cubicTo(309.77f * quad_percent, 41.81f * mid_percent, 298.53f * quad_percent, 38.92f * mid_percent, 286.59f * quad_percent, 39.56f * mid_percent);
        path.lineTo(286.59f * quad_percent, 39.56f * mid_percent);
        path.cubicTo(277.77f * quad_percent, 40.03f * mid_percent, 269.09f * quad_percent, 38.55f * mid_percent, 261.1f * quad_percent, 35.33f * mid_percent);
        path.cubicTo(252.73f * quad_percent, 31.96f * mid_percent, 245.13f * quad_percent, 26.7f * mid_percent, 238.95f * quad_percent, 19.82f * mid_percent);
        path.lineTo(238.95f * quad_percent, 19.82f * mid_percent);
        path.cubicTo(235.43f * quad_percent, 15.9f * mid_percent, 231.53f * quad_percent, 12.57f * mid_percent, 227.35f * quad_percent, 9.81f * mid_percent);
        path.cubicTo(207.84f * quad_percent, -3.06f * mid_percent, 182.37f * quad_percent, -3.27f * mid_percent, 162.66f * quad_percent, 9.17f * mid_percent);
        path.cubicTo(158.11f * quad_percent, 12.04f * mid_percent, 153.86f * quad_percent, 15.59f * mid_percent, 150.07f * quad_percent, 19.82f * mid_percent);
        path.lineTo(150.07f * quad_percent, 19.82f * mid_percent);
        path.cubicTo(145.55f * quad_percent, 24.86f * mid_percent, 140.26f * quad_percent, 29.03f * mid_percent, 134.46f * quad_percent, 32.22f * mid_percent);
        path.cubicTo(124.79f * quad_percent, 37.55f * mid_percent, 113.71f * quad_percent, 40.16f * mid_percent, 102.42f * quad_percent, 39.56f * mid_percent);
        path.lineTo(102.42f * quad_percent, 39.56f * mid_percent);
        path.cubicTo(92.6f * quad_percent, 39.03f * mid_percent, 83.26f * quad_percent, 40.9f * mid_percent, 74.92f * quad_percent, 44.62f * mid_percent);
        path.cubicTo(67.43f * quad_percent, 47.96f * mid_percent, 60.75f * quad_percent, 52.81f * mid_percent, 55.26f * quad_percent, 58.77f * mid_percent);
        path.cubicTo(44.79f * quad_percent, 70.15f * mid_percent, 38.67f * quad_percent, 85.58f * mid_percent, 39.58f * quad_percent, 102.42f * mid_percent);
        path.cubicTo(39.94f * quad_percent, 109.21f * mid_percent, 39.15f * quad_percent, 115.92f * mid_percent, 37.29f * quad_percent, 122.3f * mid_percent);
        path.cubicTo(34.21f * quad_percent, 132.88f * mid_percent, 28.23f * quad_percent, 142.53f * mid_percent, 19.84f * quad_percent, 150.07f * mid_percent);
        path.lineTo(19.84f * quad_percent, 150.07f * mid_percent);
        path.cubicTo(14.13f * quad_percent, 155.2f * mid_percent, 9.66f * quad_percent, 161.15f * mid_percent, 6.42f * quad_percent, 167.56f * mid_percent);
        path.cubicTo(-2.13f * quad_percent, 184.48f * mid_percent, -2.11f * quad_percent, 204.65f * mid_percent, 6.47f * quad_percent, 221.55f * mid_percent);
        path.cubicTo(9.71f * quad_percent, 227.93f * mid_percent, 14.17f * quad_percent, 233.85f * mid_percent, 19.85f * quad_percent, 238.95f * mid_percent);
        path.lineTo(19.85f * quad_percent, 238.95f * mid_percent);
        path.cubicTo(26.26f * quad_percent, 244.71f * mid_percent, 31.27f * quad_percent, 251.71f * mid_percent, 34.65f * quad_percent, 259.41f * mid_percent);
        path.cubicTo(38.35f * quad_percent, 267.86f * mid_percent, 40.1f * quad_percent, 277.16f * mid_percent, 39.59f * quad_percent, 286.6f * mid_percent);
        path.lineTo(39.59f * quad_percent, 286.6f * mid_percent);
        path.cubicTo(38.33f * quad_percent, 310.15f * mid_percent, 50.82f * quad_percent, 330.98f * mid_percent, 69.74f * quad_percent, 341.76f * mid_percent);
        path.cubicTo(79.31f * quad_percent, 347.21f * mid_percent, 90.53f * quad_percent, 350.09f * mid_percent, 102.45f * quad_percent, 349.45f * mid_percent);
        path.lineTo(102.45f * quad_percent, 349.45f * mid_percent);
        path.cubicTo(111.48f * quad_percent, 348.96f * mid_percent, 120.37f * quad_percent, 350.54f * mid_percent, 128.51f * quad_percent, 353.91f * mid_percent);
        path.cubicTo(136.66f * quad_percent, 357.28f * mid_percent, 144.06f * quad_percent, 362.46f * mid_percent, 150.09f * quad_percent, 369.18f * mid_percent);
        path.lineTo(150.09f * quad_percent, 369.18f * mid_percent);
        path.cubicTo(167.61f * quad_percent, 388.69f * mid_percent, 194.76f * quad_percent, 393.79f * mid_percent, 217.32f * quad_percent, 384.5f * mid_percent);
        path.cubicTo(225.33f * quad_percent, 381.2f * mid_percent, 232.76f * quad_percent, 376.09f * mid_percent, 238.98f * quad_percent, 369.17f * mid_percent);
        path.lineTo(238.98f * quad_percent, 369.17f * mid_percent);
        path.cubicTo(244.76f * quad_percent, 362.74f * mid_percent, 251.78f * quad_percent, 357.72f * mid_percent, 259.51f * quad_percent, 354.34f * mid_percent);
        path.cubicTo(267.94f * quad_percent, 350.66f * mid_percent, 277.21f * quad_percent, 348.92f * mid_percent, 286.63f * quad_percent, 349.43f * mid_percent);
        path.lineTo(286.63f * quad_percent, 349.43f * mid_percent);
        path.cubicTo(303.21f * quad_percent, 350.32f * mid_percent, 318.44f * quad_percent, 344.39f * mid_percent, 329.76f * quad_percent, 334.21f * mid_percent);
        path.cubicTo(342.66f * quad_percent, 322.6f * mid_percent, 350.49f * quad_percent, 305.47f * mid_percent, 349.48f * quad_percent, 286.57f * mid_percent);
        path.lineTo(349.48f * quad_percent, 286.57f * mid_percent);
        path.cubicTo(348.99f * quad_percent, 277.54f * mid_percent, 350.57f * quad_percent, 268.65f * mid_percent, 353.94f * quad_percent, 260.51f * mid_percent);
        path.cubicTo(357.31f * quad_percent, 252.36f * mid_percent, 362.49f * quad_percent, 244.96f * mid_percent, 369.21f * quad_percent, 238.93f * mid_percent);
        path.lineTo(369.21f * quad_percent, 238.93f * mid_percent);
        path.cubicTo(387.53f * quad_percent, 222.48f * mid_percent, 393.15f * quad_percent, 197.53f * mid_percent, 386.07f * quad_percent, 175.86f * mid_percent);
        // This curve ends at grid 369.21 by 150.04, so close has only a negligible gap to bridge.
        path.cubicTo(382.94f * quad_percent, 166.27f * mid_percent, 377.31f * quad_percent, 157.32f * mid_percent, 369.21f * quad_percent, 150.04f * mid_percent);

        path.close(); // Close the path

        // Clip the canvas with the star shape
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL); // Ensure it's filled
        canvas.drawBitmap(originalBitmap, 0, 0, paint);

        // Draw the stroke
        if (width > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE); // Stroke only
            WidgetPrefs.setBorderPaint(strokePaint, width, context, R.color.bg_color, true);
            canvas.drawPath(path, strokePaint);
        }
        return resultBitmap;
    }

    /**
     * Returns the image paths for one widget, never null. A stored JSON list takes priority over a
     * single stored image. If neither is stored, the result is an empty list.
     */
    public static List<String> getImageList(Context context, int appWidgetId) {
        // All per-widget photo settings live in the "WidgetPrefsc" file, keyed by a prefix plus
        // the widget id.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);

        String json = PrefsAccess.getStringForWidget("imagesc_list_", appWidgetId, prefs, null);

        if (json != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<String>>() {
            }.getType();
            List<String> list = gson.fromJson(json, type);
            // Gson returns null for JSON such as "null", so that case is turned into an empty list
            // as well.
            return (list != null) ? list : new ArrayList<>();
        }

        String single = PrefsAccess.getStringForWidget("imagec_", appWidgetId, prefs, null);
        if (single != null) {
            return WidgetPrefs.newSingleItemList(single);
        }
        return new ArrayList<>();
    }

    /**
     * Moves the widget to its next image and wraps to 0 at the end. A list of 0 or 1 images is
     * left untouched, because there is nothing to rotate.
     */
    public static void advanceImageIndex(Context context, int appWidgetId) {
        List<String> imageList = getImageList(context, appWidgetId);
        if (imageList.size() <= 1) return;

        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        // Stored index plus one, wrapped around the list
        int nextIndex = PrefsAccess.getIntForWidgetPlus("current_image_index_", appWidgetId, prefs, 0, 1) % imageList.size();
        PaintFactory.putIntAndApply("current_image_index_", appWidgetId, prefs.edit(), nextIndex);
    }

    /**
     * Sets up the timed image change, but only for widgets that have more than one image to rotate
     * through.
     */
    public static void scheduleImageUpdate(Context context, int appWidgetId) {
        List<String> imageList = getImageList(context, appWidgetId);

        if (imageList.size() > 1) {
            SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
            // The stored interval is treated as seconds. 1000L forces long arithmetic, so large
            // intervals do not overflow int before conversion to milliseconds.
            long intervalMillis = PathHelper.getIntForWidgetTimes("intervalc_", appWidgetId, prefs, 30, 60) * 1000L;

            Intent intent = PrefsAccess.newActionIntentWithIntExtra(context, PhotoCustom28.class, "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE", AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The widget id is used as the request code so each widget gets its own PendingIntent
            // and alarm. FLAG_UPDATE_CURRENT replaces the extras of an existing one instead of
            // creating a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                PathHelper.scheduleExactAlarm(intervalMillis, alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, pendingIntent);
            }
        }
    }

    /**
     * Builds the widget views, picks the current image and its settings, and hands rendering to a
     * background thread that updates the widget when done.
     */
    public final void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Intent configIntent = PrefsAccess.newIntentWithIntExtra(context, PhotoActivityCircle28.class, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The request code is per widget, so tapping one widget opens the settings for that widget
        // id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Inflate layout
        RemoteViews views;

        // When the "PhotoCustom28" flag is false, a different layout is shown, and tapping it
        // opens a market link instead of the photo.
        if (!sharedPref.getBoolean("PhotoCustom28", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent1 = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketDetailsUri(context, new StringBuilder("market://details?id="), intent1);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            if (sharedPref.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.photo_circle_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.photo_circle);
            }
        }

        // This click target is set on every layout. On the layout without the photo, it only takes
        // effect if that layout contains widgetImage.
        views.setOnClickPendingIntent(R.id.widgetImage, pendingIntent);

        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);

        // Get threshold settings
        int sizeThreshold = sharedPref.getInt("widget_min_height_threshold", 145);
        // Widgets shorter than sizeThreshold are sized from their width, but never larger than
        // this cap.
        int maxSizeForFallback = sharedPref.getInt("widget_max_width_for_scaling", 200);

        // These defaults of 150 are used when no options bundle is given. In that case no view
        // sizes are changed here.
        int widgetWidth = 150;
        int widgetHeight = 150;
        if (newOptions != null) {
            widgetWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 150);
            widgetHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 150);

            int neededSize;
            // For example, with the defaults 145 and 200, a widget 300 wide and 120 tall gets
            // min(300, 200) = 200. A widget 250 wide and 160 tall gets min(250, 160) = 160.
            if (widgetHeight < sizeThreshold) {
                // Use width but cap at maxSizeForFallback
                neededSize = Math.min(widgetWidth, maxSizeForFallback);
            } else {
                neededSize = Math.min(widgetWidth, widgetHeight);
            }

            views.setViewLayoutHeight(R.id.photo_circle, neededSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.photo_circle, neededSize, TypedValue.COMPLEX_UNIT_DIP);

            // Only the photo layouts get their image resized. The other layout keeps its own image
            // size.
            if (views.getLayoutId() == R.layout.photo_circle || views.getLayoutId() == R.layout.photo_circle_you) {
                views.setViewLayoutHeight(R.id.widgetImage, neededSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widgetImage, neededSize, TypedValue.COMPLEX_UNIT_DIP);
            }
        }

        String imagePath = null;
        List<String> imageList = getImageList(context, appWidgetId);
        if (!imageList.isEmpty()) {
            int currentIndex = WidgetPrefs.getIntForWidget("current_image_index_", appWidgetId, prefs, 0);
            // If the list has shrunk below the stored index, the index is reset and saved as 0 so
            // the lookup below stays in range.
            if (currentIndex >= imageList.size()) {
                PaintFactory.putIntAndApply("current_image_index_", appWidgetId, prefs.edit(), 0);
                currentIndex = 0;
            }
            imagePath = imageList.get(currentIndex);
        }

        int borderColor = WidgetPrefs.getIntForWidget("borderc_", appWidgetId, prefs, 12);
        int backgroundValue = context.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE)
                .getInt(WidgetPrefs.buildClassNameKey(PhotoCustom28.class, new StringBuilder(), "_background_", appWidgetId), 27);
        String nameText = PrefsAccess.getStringForWidget("name_text_", appWidgetId, prefs, "");

        float namePosition = 0f;
        try {
            // name_position_ may have been saved as an int instead of a float. getFloat then
            // throws ClassCastException, and the stored int is mapped below.
            namePosition = prefs.getFloat("name_position_" + appWidgetId, namePosition);
        } catch (ClassCastException e) {
            int fallbackPosition = WidgetPrefs.getIntForWidget("name_position_", appWidgetId, prefs, 0);

            // 1 maps to -0.42 and 3 maps to 0.42. Every other value, including 2, maps to 0
            // (centred).
            switch (fallbackPosition) {
                case 1:
                    namePosition = -0.42f;
                    break;
                case 3:
                    namePosition = 0.42f;
                    break;
                case 0:
                default:
                    namePosition = 0f;
                    break;
            }
        }

        float textSizeMultiplier = WidgetPrefs.getFloatForWidget("text_size_", appWidgetId, prefs, 0.25f);

        // Determine final widget size
        int widgetSize;
        // This repeats the size rule above, so the render size matches the layout size. With no
        // options bundle it uses the 150 defaults.
        if (widgetHeight < sizeThreshold) {
            // Small widget - use width but cap at maxSizeForFallback
            widgetSize = Math.min(widgetWidth, maxSizeForFallback);
        } else {
            // Normal widget - use the smaller dimension
            widgetSize = Math.min(widgetWidth, widgetHeight);
        }

        // Asynchronous image processing
        new Thread(new ImageRenderTask(this, context, appWidgetId, imagePath, backgroundValue, borderColor, views,
                nameText, widgetSize, textSizeMultiplier, namePosition, appWidgetManager, 21)).start();
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Any resize goes straight to a full refresh, so the photo is re-rendered at the new size.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Immediate refresh when dimensions change
        refreshWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Check if all widgets are deleted
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // These are the widgets of this provider that still exist after the deletion.
        int[] remainingWidgetIds = WidgetUtils.getPlacedWidgetIds(appWidgetManager, context, PhotoCustom28.class);

        // Cancelling here requires a PendingIntent that matches the scheduled one, so each deleted
        // widget id is used as the request code, as in scheduleImageUpdate.
        for (int deletedWidgetId : appWidgetIds) {
            Intent intent = WidgetUtils.newComponentActionIntent(context, PhotoCustom28.class, "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, deletedWidgetId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // getSystemService is not null-checked here, unlike in scheduleImageUpdate.
            alarmManager.cancel(pendingIntent);
        }

        if (remainingWidgetIds.length == 0) {
            Log.d(TAG, "Cancelled all periodic updates - no widgets remaining");
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The receiver was registered on the application context, so it is unregistered on the
        // same context. The field is cleared only when unregistering succeeds. A failure is logged
        // and the field stays set.
        if (unlockReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(unlockReceiver);
                unlockReceiver = null;
            } catch (Exception e) {
                Log.e(TAG, "Error unregistering unlock receiver", e);
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // On a timed tick, the index is advanced before the refresh, so the new image is shown.
        // The update is then rescheduled with the current interval and list size.
        if ("com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE".equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

            // An intent without a widget id is ignored rather than treated as widget 0.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                advanceImageIndex(context, appWidgetId);

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                refreshWidget(context, appWidgetManager, appWidgetId, options);
                scheduleImageUpdate(context, appWidgetId);
            }
        } else if ("com.renroza.nothing.widgetspro.ACTION_SCREEN_UNLOCK".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            int[] widgetIds = WidgetUtils.getPlacedWidgetIds(appWidgetManager, context, PhotoCustom28.class);
            SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);

            for (int appWidgetId : widgetIds) {
                if (WidgetPrefs.getBooleanForWidget("change_on_unlock_", appWidgetId, prefs, false)) {
                    advanceImageIndex(context, appWidgetId);
                    Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    refreshWidget(context, appWidgetManager, appWidgetId, options);
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The service is started on every update, and the helper decides whether it is already
        // running.
        ServiceHelper.startServiceIfNotStarted(context, PhotoCustom28.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            refreshWidget(context, appWidgetManager, appWidgetId, options);
            scheduleImageUpdate(context, appWidgetId);

            // The unlock receiver is shared through a static field. It is registered only once,
            // and only when at least one widget has change_on_unlock_ enabled.
            SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);

            if (WidgetPrefs.getBooleanForWidget("change_on_unlock_", appWidgetId, prefs, false)) {
                if (unlockReceiver == null) {
                    unlockReceiver = new UnlockReceiver(17);
                    // The receiver is registered at runtime on the application context for
                    // ACTION_USER_PRESENT, so it lives as long as the process does.
                    IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                    context.getApplicationContext().registerReceiver(unlockReceiver, filter);
                }
            }
        }
    }
}
