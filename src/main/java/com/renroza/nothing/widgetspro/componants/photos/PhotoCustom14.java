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
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle14;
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

import java.util.ArrayList;
import java.util.List;

/**
 * App widget provider that crops the chosen photo into one of several outlines, cycles through a
 * per-widget image list on a timer or on unlock, and shows a store prompt layout until the
 * "PhotoCustom14" default preference is true.
 */
public class PhotoCustom14 extends AppWidgetProvider {
    /**
     * Shared by every instance of this provider in the process; it is created at most once in
     * onUpdate and released in onDisabled, so a second registration is avoided while it is
     * non-null.
     */
    public static UnlockReceiver unlockReceiver;

    /**
     * Clips the bitmap to a blob outline drawn in a 389x389 design space and scaled to the bitmap
     * size, then strokes an optional border along the same path. The output always has the input's
     * dimensions, and pixels outside the outline stay transparent.
     */
    public static Bitmap cropToBlob(Bitmap originalBitmap, int borderSize, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);
        Path path = new Path();

        // Scale factors for 389x389 viewport
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // Every segment here is relative, so each curve starts where the previous one ended;
        // reordering or removing a segment shifts all the later ones.
        path.rCubicTo(
                PathHelper.moveToAndScale(scaleY, 0F, path, 193.4f * scaleX, scaleX, -56.53f), // x
                0.31f * scaleY,           // y
                -107.34f * scaleX,        // x
                24.74f * scaleY,          // y
                -142.68f * scaleX,        // x
                63.51f * scaleY           // y
        );

        path.rCubicTo(
                -31.28f * scaleX,         // x
                34.32f * scaleY,          // y
                -50.44f * scaleX,         // x
                79.87f * scaleY,          // y
                -50.72f * scaleX,         // x
                129.89f * scaleY          // y
        );

        path.rCubicTo(
                -0.22f * scaleX,          // x
                38.830f * scaleY,         // y
                11.34f * scaleX,         // x
                75.28f * scaleY,          // y
                31.26f * scaleX,         // x
                105.95f * scaleY          // y
        );

        path.rCubicTo(
                16.60f * scaleX,                   // x
                25.56f * scaleY,         // y
                39.01f * scaleX,         // x
                47.10f * scaleY,               // y
                65.26f * scaleX,         // x
                62.65f * scaleY             // y
        );

        path.rCubicTo(
                29.18f * scaleX,          // x
                17.29f * scaleY,                  // y
                63.11f * scaleX,                         // x
                27.19f * scaleY,          // y
                99.08f * scaleX,                         // x
                26.99f * scaleY           // y
        );

        path.rCubicTo(
                43.92f * scaleX,                         // x
                -0.240f * scaleY,        // y
                84.39f * scaleX,         // x
                -15.04f * scaleY,           // y
                116.83f * scaleX,        // x
                -39.81f * scaleY          // y
        );

        path.rCubicTo(
                46.27f * scaleX,         // x
                -35.330f * scaleY,             // y
                76.22f * scaleX,         // x
                -90.95f * scaleY,        // y
                76.57f * scaleX,         // x
                -153.58f * scaleY           // y
        );

        path.rCubicTo(
                0.17f * scaleX,          // x
                -31.05f * scaleY,                        // y
                -7.18f * scaleX,         // x
                -60.58f * scaleY,        // y
                -20.32f * scaleX,        // x
                -86.84f * scaleY         // y
        );

        path.rCubicTo(
                -19.17f * scaleX,        // x
                -38.32f * scaleY,         // y
                -50.64f * scaleX,        // x
                -69.70f * scaleY,         // y
                -89.04f * scaleX,        // x
                -88.74f * scaleY          // y
        );

        path.rCubicTo(
                -26.11f * scaleX,        // x
                -13.95f * scaleY,        // y
                -55.42f * scaleX,        // x
                -21.19f * scaleY,        // y
                -86.24f * scaleX,        // x
                -21.02f * scaleY         // y
        );

        // Closing joins the last segment back to the start, so the fill and the border stroke
        // follow one continuous outline.
        path.close();

        // The clip keeps the antialiased fill and the later border inside the outline.
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        // The filled shape becomes the destination that SRC_IN keeps the photo against.
        canvas.drawPath(path, paint);

        // With SRC_IN only the photo pixels that fall on the opaque shape just drawn survive, so
        // this must come after the fill.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(originalBitmap, 0, 0, paint);

        // Reset paint to remove xfermode for border
        paint.setXfermode(null);

        // A border of zero or less leaves the shape with no stroke.
        if (borderSize > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderSize, context, R.color.bg_color, true);
            // The stroke is centred on the path and the clip is still active, so only the inner
            // half of the border width shows.
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Same pipeline as cropToBlob but for a scalloped badge. It relies on the clip alone and draws
     * the bitmap directly, without the fill and SRC_IN pass.
     */
    public static Bitmap cropToScallopedBadge(Bitmap originalBitmap, int borderDp, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // High-quality paint setup
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Path for the scalloped badge
        Path path = new Path();

        // Scale factors for 389x389 viewport
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // This x is shared by the start point and by the closing curves on the right edge, so the
        // outline ends exactly where it began.
        float rightX = 378.69f * scaleX;
        // Starts the path on the right edge; the returned y closes the outline later
        float startY = PathHelper.moveToScaledY(scaleY, 164.77f, path, rightX, rightX);
        // The repeated lineTo calls to the point the previous curve already reached add
        // zero-length segments; the outline keeps its shape without them.
        path.cubicTo(370.53f*scaleX, 154.43f*scaleY, 366.99f*scaleX, 141.18f*scaleY, 368.88f*scaleX, 128.15f*scaleY);
        path.lineTo(368.88f*scaleX, 128.15f*scaleY);
        path.cubicTo(372.07f*scaleX, 106.18f*scaleY, 359.77f*scaleX, 84.89f*scaleY, 339.15f*scaleX, 76.66f*scaleY);
        path.lineTo(339.15f*scaleX, 76.66f*scaleY);
        path.cubicTo(334.55f*scaleX, 74.83f*scaleY, 330.32f*scaleX, 72.31f*scaleY, 326.56f*scaleX, 69.24f*scaleY);
        path.cubicTo(320.31f*scaleX, 64.14f*scaleY, 315.39f*scaleX, 57.49f*scaleY, 312.34f*scaleX, 49.85f*scaleY);
        path.lineTo(312.34f*scaleX, 49.85f*scaleY);
        path.cubicTo(304.11f*scaleX, 29.23f*scaleY, 282.82f*scaleX, 16.93f*scaleY, 260.85f*scaleX, 20.12f*scaleY);
        path.cubicTo(247.81f*scaleX, 22.01f*scaleY, 234.57f*scaleX, 18.46f*scaleY, 224.23f*scaleX, 10.31f*scaleY);
        path.lineTo(224.23f*scaleX, 10.31f*scaleY);
        path.cubicTo(206.79f*scaleX, -3.44f*scaleY, 182.21f*scaleX, -3.44f*scaleY, 164.77f*scaleX, 10.31f*scaleY);
        path.lineTo(164.77f*scaleX, 10.31f*scaleY);
        path.cubicTo(154.43f*scaleX, 18.47f*scaleY, 141.19f*scaleX, 22.01f*scaleY, 128.15f*scaleX, 20.12f*scaleY);
        path.lineTo(128.15f*scaleX, 20.12f*scaleY);
        path.cubicTo(106.18f*scaleX, 16.93f*scaleY, 84.89f*scaleX, 29.23f*scaleY, 76.66f*scaleX, 49.85f*scaleY);
        path.lineTo(76.66f*scaleX, 49.85f*scaleY);
        path.cubicTo(74.07f*scaleX, 56.35f*scaleY, 70.12f*scaleX, 62.12f*scaleY, 65.16f*scaleX, 66.85f*scaleY);
        path.cubicTo(60.77f*scaleX, 71.02f*scaleY, 55.59f*scaleX, 74.37f*scaleY, 49.85f*scaleX, 76.66f*scaleY);
        path.lineTo(49.85f*scaleX, 76.66f*scaleY);
        path.cubicTo(29.23f*scaleX, 84.89f*scaleY, 16.93f*scaleX, 106.18f*scaleY, 20.12f*scaleX, 128.15f*scaleY);
        path.cubicTo(22.01f*scaleX, 141.19f*scaleY, 18.46f*scaleX, 154.43f*scaleY, 10.31f*scaleX, startY);
        path.lineTo(10.31f*scaleX, startY);
        path.cubicTo(-3.44f*scaleX, 182.21f*scaleY, -3.44f*scaleX, 206.79f*scaleY, 10.31f*scaleX, 224.23f*scaleY);
        path.lineTo(10.31f*scaleX, 224.23f*scaleY);
        path.cubicTo(18.47f*scaleX, 234.57f*scaleY, 22.01f*scaleX, 247.82f*scaleY, 20.12f*scaleX, 260.85f*scaleY);
        path.lineTo(20.12f*scaleX, 260.85f*scaleY);
        path.cubicTo(16.93f*scaleX, 282.82f*scaleY, 29.23f*scaleX, 304.11f*scaleY, 49.85f*scaleX, 312.34f*scaleY);
        path.lineTo(49.85f*scaleX, 312.34f*scaleY);
        path.cubicTo(55.4f*scaleX, 314.55f*scaleY, 60.42f*scaleX, 317.75f*scaleY, 64.71f*scaleX, 321.73f*scaleY);
        path.cubicTo(69.89f*scaleX, 326.53f*scaleY, 73.99f*scaleX, 332.46f*scaleY, 76.66f*scaleX, 339.15f*scaleY);
        path.lineTo(76.66f*scaleX, 339.15f*scaleY);
        path.cubicTo(84.89f*scaleX, 359.77f*scaleY, 106.18f*scaleX, 372.07f*scaleY, 128.15f*scaleX, 368.88f*scaleY);
        path.cubicTo(141.19f*scaleX, 366.99f*scaleY, 154.43f*scaleX, 370.54f*scaleY, 164.77f*scaleX, 378.69f*scaleY);
        path.lineTo(164.77f*scaleX, 378.69f*scaleY);
        path.cubicTo(182.21f*scaleX, 392.44f*scaleY, 206.79f*scaleX, 392.44f*scaleY, 224.23f*scaleX, 378.69f*scaleY);
        path.lineTo(224.23f*scaleX, 378.69f*scaleY);
        path.cubicTo(234.57f*scaleX, 370.53f*scaleY, 247.81f*scaleX, 366.99f*scaleY, 260.85f*scaleX, 368.88f*scaleY);
        path.lineTo(260.85f*scaleX, 368.88f*scaleY);
        path.cubicTo(282.82f*scaleX, 372.07f*scaleY, 304.11f*scaleX, 359.77f*scaleY, 312.34f*scaleX, 339.15f*scaleY);
        path.lineTo(312.34f*scaleX, 339.15f*scaleY);
        path.cubicTo(314.73f*scaleX, 333.15f*scaleY, 318.29f*scaleX, 327.76f*scaleY, 322.73f*scaleX, 323.25f*scaleY);
        path.cubicTo(327.34f*scaleX, 318.57f*scaleY, 332.92f*scaleX, 314.83f*scaleY, 339.15f*scaleX, 312.34f*scaleY);
        path.lineTo(339.15f*scaleX, 312.34f*scaleY);
        path.cubicTo(359.77f*scaleX, 304.11f*scaleY, 372.07f*scaleX, 282.82f*scaleY, 368.88f*scaleX, 260.85f*scaleY);
        path.cubicTo(366.99f*scaleX, 247.81f*scaleY, 370.54f*scaleX, 234.57f*scaleY, rightX, 224.23f*scaleY);
        path.lineTo(rightX, 224.23f*scaleY);
        // This final curve returns to the start point before close(), so close() adds no visible
        // straight edge.
        path.cubicTo(392.44f*scaleX, 206.79f*scaleY, 392.44f*scaleX, 182.21f*scaleY, rightX, startY);
        path.close();

        // The clip alone defines the visible area; antialiasing of the clip edge depends on the
        // canvas, not on the paint.
        canvas.clipPath(path);

        // Draw the bitmap
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0, 0, paint);


        // Draw border if needed
        if (borderDp > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
           WidgetPrefs.applyBorderPaint(borderPaint, borderDp, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }


    /**
     * Seal-shaped crop using absolute coordinates in the 389x389 design space. The first and last
     * points are the same, so the outline is closed smoothly.
     */
    public static Bitmap cropToSeal(Bitmap originalBitmap, int borderDp, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // High-quality paint setup
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Path for the seal shape
        Path path = new Path();

        // Scale factors for 389x389 viewport
        float scaleX = width / 389f;
        float scaleY = height / 389f;



        // Start on the right side; the final curve in this method returns to this exact point.
        path.moveTo(384.52f * scaleX, 98.71f * scaleY);

        path.cubicTo(
                381.69f * scaleX, 88.06f * scaleY,   // Control point 1
                377.51f * scaleX, 77.70f * scaleY,   // Control point 2
                372.00f * scaleX, 67.89f * scaleY    // End point
        );

        path.cubicTo(
                366.18f * scaleX, 57.53f * scaleY,   // Control point 1
                358.85f * scaleX, 47.78f * scaleY,   // Control point 2
                350.04f * scaleX, 38.96f * scaleY    // End point
        );

        path.lineTo(350.04f * scaleX, 38.96f * scaleY);

        path.cubicTo(
                331.34f * scaleX, 20.26f * scaleY,   // Control point 1
                308.45f * scaleX, 8.29f * scaleY,    // Control point 2
                284.39f * scaleX, 3.05f * scaleY     // End point
        );

        // Control points with negative y, such as -3.50, bulge just past the top edge. That part
        // of the curve is clipped by the bitmap bounds.
        path.cubicTo(
                254.29f * scaleX, -3.50f * scaleY,   // Control point 1
                222.37f * scaleX,  0.50f * scaleY,   // Control point 2
                194.51f * scaleX, 15.03f * scaleY    // End point
        );

        path.cubicTo(
                166.64f * scaleX, 0.5f * scaleY,   // Control point 1
                134.71f * scaleX, -3.50f * scaleY,   // Control point 2
                104.62f * scaleX, 3.05f * scaleY     // End point
        );

        path.cubicTo(
                80.56f * scaleX, 8.29f * scaleY,   // Control point 1
                57.67f * scaleX, 20.26f * scaleY,   // Control point 2
                38.97f * scaleX, 38.96f * scaleY    // End point
        );

        path.lineTo(38.97f * scaleX, 38.96f * scaleY);

        path.cubicTo(
                21.80f * scaleX, 56.13f * scaleY,       // Control point 1
                10.30f * scaleX, 76.82f * scaleY,      // Control point 2
                4.48f * scaleX, 98.71f * scaleY        // End point
        );

        path.cubicTo(
                -3.98f * scaleX, 130.50f * scaleY,       // Control point 1
                -0.46f * scaleX, 164.81f * scaleY,      // Control point 2
                15.02f * scaleX, 194.51f * scaleY        // End point
        );

        path.cubicTo(
                6.41f * scaleX, 211.04f * scaleY,       // Control point 1
                1.50f * scaleX, 228.99f * scaleY,      // Control point 2
                0.30f * scaleX, 247.15f * scaleY        // End point
        );

        path.cubicTo(
                -1.0f * scaleX, 266.73f * scaleY,       // Control point 1
                2.02f * scaleX, 286.54f * scaleY,      // Control point 2
                9.35f * scaleX, 305.04f * scaleY        // End point
        );

        path.cubicTo(
                15.84f * scaleX, 321.43f * scaleY,       // Control point 1
                25.71f * scaleX, 336.78f * scaleY,      // Control point 2
                38.97f * scaleX, 350.04f * scaleY        // End point
        );

        path.lineTo(38.97f * scaleX, 350.04f * scaleY);

        path.cubicTo(
                45.71f * scaleX, 356.78f * scaleY,       // Control point 1
                53.0f * scaleX, 362.65f * scaleY,      // Control point 2
                60.69f * scaleX, 367.64f * scaleY        // End point
        );

        path.cubicTo(
                88.52f * scaleX, 385.71f * scaleY,       // Control point 1
                121.62f * scaleX, 392.32f * scaleY,      // Control point 2
                153.30f * scaleX, 387.46f * scaleY        // End point
        );

        path.cubicTo(
                157.11f * scaleX, 386.88f * scaleY,       // Control point 1
                160.89f * scaleX, 386.13f * scaleY,      // Control point 2
                164.64f * scaleX, 385.21f * scaleY        // End point
        );

        path.cubicTo(
                174.91f * scaleX, 382.70f * scaleY,       // Control point 1
                184.95f * scaleX, 378.95f * scaleY,      // Control point 2
                194.50f * scaleX, 373.96f * scaleY        // End point
        );

        path.cubicTo(
                207.55f * scaleX, 380.76f * scaleY,       // Control point 1
                221.48f * scaleX, 385.28f * scaleY,      // Control point 2
                235.70f * scaleX, 387.46f * scaleY        // End point
        );

        path.cubicTo(
                264.24f * scaleX, 391.83f * scaleY,       // Control point 1
                293.94f * scaleX, 386.91f * scaleY,      // Control point 2
                319.89f * scaleX, 372.68f * scaleY        // End point
        );

        path.cubicTo(
                330.71f * scaleX, 366.75f * scaleY,       // Control point 1
                340.87f * scaleX, 359.2f * scaleY,      // Control point 2
                350.03f * scaleX, 350.04f * scaleY        // End point
        );

        path.lineTo(350.03f * scaleX, 350.04f * scaleY);

        path.cubicTo(
                363.29f * scaleX, 336.78f * scaleY,       // Control point 1
                373.16f * scaleX, 321.43f * scaleY,      // Control point 2
                379.65f * scaleX, 305.04f * scaleY        // End point
        );

        path.cubicTo(
                390.51f * scaleX, 277.62f * scaleY,       // Control point 1
                391.9f * scaleX, 247.33f * scaleY,      // Control point 2
                383.82f * scaleX, 219.18f * scaleY        // End point
        );

        path.cubicTo(
                381.39f * scaleX, 210.72f * scaleY,       // Control point 1
                378.11f * scaleX, 202.45f * scaleY,      // Control point 2
                373.97f * scaleX, 194.51f * scaleY        // End point
        );

        path.cubicTo(
                389.45f * scaleX, 164.81f * scaleY,       // Control point 1
                392.97f * scaleX, 130.50f * scaleY,      // Control point 2
                384.52f * scaleX, 98.71f * scaleY        // End point
        );

        path.close();

        // Only the clip bounds the bitmap here; no SRC_IN pass is used.
        canvas.clipPath(path);

        // Draw the bitmap
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0, 0, paint);


        // Draw border if needed
        if (borderDp > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
           WidgetPrefs.applyBorderPaint(borderPaint, borderDp, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Rounded square with 45.25-unit corners and a 298.5-unit straight run in the 389 design
     * space. For a 389 px bitmap this gives 45.25 + 298.5 + 45.25 = 389, so the outline touches
     * every edge.
     */
    public static Bitmap cropToRoundedSquare(Bitmap originalBitmap, int borderDp, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        // Create output bitmap
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // High-quality paint setup
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Path for the rounded-rectangle
        Path path = new Path();

        // Scale factors for 389x389 viewport
        float scaleX = width / 389.0f;
        float scaleY = height / 389.0f;

        // The start point and the straight runs between corners come from PathHelper calls nested
        // in the arguments. Because of that nesting, the order in which the arguments are
        // evaluated decides the order of the path segments.
        path.rLineTo(PathHelper.moveToAndScale(scaleY, 0F, path, 45.25f * scaleX, 298.5f, scaleX), 0f);
        // 24.990887 is about 0.5523 times 45.25, the usual control distance for approximating a
        // quarter circle with one cubic.
        path.rCubicTo(24.990887f*scaleX, 0 ,45.25f * scaleX, 20.259113f*scaleY, 45.25f * scaleX, 45.25f*scaleY);
        path.rCubicTo(0, PathHelper.rLineToYAndScale(298.5f, scaleY, path, 0f, scaleY, 24.990887f),
                -20.259113f*scaleX, 45.25f * scaleY, -45.25f * scaleX, 45.25f * scaleY);
        path.rCubicTo(PathHelper.rLineToXAndScale(-298.5f, scaleX, path, 0f, -24.990887f, scaleX), 0,
                -45.25f * scaleX, -20.259113f * scaleY, -45.25f * scaleX, -45.25f * scaleY);
        path.rCubicTo(0, PathHelper.rLineToYAndScale(-298.5f, scaleY, path, 0f, -24.990887f, scaleY), 20.259113f * scaleX,
                -45.25f * scaleY, 45.25f * scaleX, -45.25f * scaleY);

        // Close the sub-path
        path.close();

        canvas.clipPath(path);

        paint.setStyle(Paint.Style.FILL);
        // The fill is the destination for the SRC_IN pass below, just as in cropToBlob.
        canvas.drawPath(path, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(originalBitmap, 0, 0, paint);

        // Reset paint to remove xfermode for border
        paint.setXfermode(null);

        if (borderDp > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderDp, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Gear-like outline built from relative curves and short lines. Many segments are added by
     * PathHelper calls nested inside the arguments of the next call, so the evaluation order of
     * those arguments decides the order of the segments.
     */
    public static Bitmap cropToGear(Bitmap originalBitmap, int borderDp, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        // Create output bitmap
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // High-quality paint setup
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Path for the gear shape
        Path path = new Path();

        // Scale factors for 389x389 viewport
        float scaleX = width / 389.0f;
        float scaleY = height / 389.0f;

        // The nested helper call runs first and sets the start point before the relative curve is
        // added.
        path.rCubicTo(PathHelper.moveToAndScale(scaleY, 293.32f, path, 388.99f*scaleX, scaleX, -0.82f),
                52.21f*scaleY, -43.47f*scaleX, 94.85f*scaleY, -95.68f*scaleX, 95.67f*scaleY);
        path.rCubicTo(-15.6f*scaleX, 0.25f*scaleY, -30.38f*scaleX, -3.19f*scaleY,
                -43.52f*scaleX, -9.49f*scaleY);
        path.rLineTo(PathHelper.rLineToYAndScale(scaleY, -1.12f, path, -2.27f*scaleX, scaleX, -0.1f),
                -0.05f*scaleY);
        path.rCubicTo(-16.01f*scaleX, -7.72f*scaleY, -33.96f*scaleX, -12.04f*scaleY,
                -52.92f*scaleX, -12.04f*scaleY);
        path.rCubicTo(0f*scaleX, 0f*scaleY, -36.73f*scaleX, 4.28f*scaleY,
                -52.68f*scaleX, 11.92f*scaleY);
        // The three nested helpers each add a short segment, innermost first, before this curve is
        // appended.
        path.rCubicTo(PathHelper.rLineToYAndScale(scaleY, 0.14f, path,
                        PathHelper.rLineToYAndScale(scaleY, 1.17f, path,
                                PathHelper.rLineToYAndScale(scaleY, 0.12f, path, -0.24f*scaleX, scaleX, -2.36f),
                                scaleX, -0.29f),
                        scaleX, -13.07f),
                6.21f*scaleY, -27.74f*scaleX, 9.59f*scaleY, -43.24f*scaleX, 9.35f*scaleY);
        path.rCubicTo(-52.22f*scaleX, -0.82f*scaleY, -94.87f*scaleX, -43.46f*scaleY,
                -95.68f*scaleX, -95.67f*scaleY);
        path.rCubicTo(-0.25f*scaleX, -15.58f*scaleY, 3.17f*scaleX, -30.35f*scaleY,
                9.45f*scaleX, -43.47f*scaleY);
        path.rLineTo(PathHelper.rLineToYAndScale(scaleY, -0.06f, path, 0.03f*scaleX, scaleX, 0.02f),
                -0.05f*scaleY);
        path.rCubicTo(PathHelper.rLineToYAndScale(scaleY, -0.1f, path,
                        PathHelper.rLineToYAndScale(scaleY, -2.22f, path, 1.11f*scaleX, scaleX, 0.04f),
                        scaleX, 7.73f),
                -16.01f*scaleY, 12.04f*scaleX, -33.96f*scaleY, 12.04f*scaleX, -52.92f*scaleY);
        path.rCubicTo(0f*scaleX, 0f*scaleY, -4.28f*scaleX, -36.73f*scaleY, -11.91f*scaleX,
                -52.68f*scaleY);
        path.rLineTo(-0.13f*scaleX, -0.24f*scaleY);
        path.rCubicTo(PathHelper.rLineToYAndScale(scaleY, -1.94f, path, -0.96f*scaleX, scaleX, -6.43f),
                -13.26f*scaleY, -9.94f*scaleX, -28.19f*scaleY,
                -9.69f*scaleX, -43.96f*scaleY);
        path.rCubicTo(0.24f*scaleX, -15.26f*scaleY, 4.05f*scaleX, -29.69f*scaleY,
                10.62f*scaleX, -42.51f*scaleY);
        path.rCubicTo(5.24f*scaleX, -10.21f*scaleY, 12.22f*scaleX, -19.38f*scaleY,
                20.56f*scaleX, -27.13f*scaleY);
        path.rCubicTo(17.03f*scaleX, -15.81f*scaleY, 39.68f*scaleX, -25.64f*scaleY,
                64.49f*scaleX, -26.03f*scaleY);
        path.rCubicTo(15.35f*scaleX, -0.24f*scaleY, 29.9f*scaleX, 3.07f*scaleY,
                42.88f*scaleX, 9.17f*scaleY);
        path.rCubicTo(PathHelper.rLineToYAndScale(scaleY, 0.06f, path, PathHelper.rLineToYAndScale(scaleY, 1.68f, path,
                        3.4f * scaleX, scaleX, 0.11f), scaleX, 15.88f), 7.57f * scaleY,
                33.65f * scaleX, 11.8f * scaleY, 52.42f * scaleX, 11.8f * scaleY);
        path.rCubicTo(0f*scaleX, 0f*scaleY, 36.61f*scaleX, -4.25f*scaleY, 52.51f*scaleX,
                -11.85f*scaleY);
        path.rLineTo(0.03f*scaleX, 0f*scaleY);
        path.rCubicTo(PathHelper.rLineToYAndScale(scaleY, -1.63f, path, 3.3f*scaleX, scaleX, 13.01f),
                -5.14f*scaleY, 27.58f*scaleX, -8.47f*scaleY, 42.98f*scaleX, -8.23f*scaleY);
        path.rCubicTo(52.21f*scaleX, 0.81f*scaleY, 94.86f*scaleX, 43.46f*scaleY,
                95.68f*scaleX, 95.67f*scaleY);
        path.rCubicTo(0.24f*scaleX, 15.35f*scaleY, -3.07f*scaleX, 29.9f*scaleY,
                -9.17f*scaleX, 42.88f*scaleY);
        path.rCubicTo(PathHelper.rLineToYAndScale(scaleY, 0.11f, path, PathHelper.rLineToYAndScale(scaleY, 3.37f, path,
                        PathHelper.rLineToYAndScale(scaleY, 0.03f, path, 0f*scaleX, scaleX, -1.68f), scaleX, -0.05f),
                        scaleX, -7.58f), 15.88f*scaleY,
                -11.8f*scaleX, 33.65f*scaleY, -11.81f*scaleX, 52.42f*scaleY);
        path.rCubicTo(0f*scaleX, 18.8f*scaleY, 4.25f*scaleX, 36.61f*scaleY, 11.86f*scaleX,
                52.51f*scaleY);
        path.rCubicTo(PathHelper.rLineToYAndScale(scaleY, 0.17f, path, PathHelper.rLineToYAndScale(scaleY, 3.3f, path, PathHelper.rLineToYAndScale
                        (scaleY, 0.02f, path, PathHelper.rLineToYAndScale(scaleY, 0.01f,
                                        path, -0.01f*scaleX, scaleX, 0.01f), scaleX, 1.63f), scaleX,
                        0.09f), scaleX, 6.08f), 12.96f*scaleY,
                9.38f*scaleX, 27.49f*scaleY, 9.14f*scaleX, 42.81f*scaleY);

        path.close();

        // The clip and the SRC_IN pass below together keep the photo inside the gear.
        canvas.clipPath(path);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(originalBitmap, 0, 0, paint);

        // Reset paint to remove xfermode for border
        paint.setXfermode(null);

        if (borderDp > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderDp, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Teardrop with a rounded left half and a right side drawn by separate curves. The bitmap is
     * drawn under the clip only.
     */
    public static Bitmap cropToTeardrop(Bitmap originalBitmap, int borderDp, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        // Create output bitmap
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // High-quality paint setup
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Path for the teardrop shape
        Path path = new Path();

        // Scale factors for 389x389 viewport
        float scaleX = width / 389.0f;
        float scaleY = height / 389.0f;

        // Start path
        path.moveTo(194.5f*scaleX, 0f*scaleY); // Start
        // The nested helper adds a horizontal run before this curve, so the curve starts from the
        // end of that run.
        path.rCubicTo(PathHelper.rLineToXAndScale(scaleX, -115.5f, path, 0f, scaleX, -28.39f),
                0f, -53.28f*scaleX, 14.98f*scaleY, -67.21f*scaleX, 37.46f*scaleY);
        path.rCubicTo(-7.47f*scaleX, 12.07f*scaleY, -11.79f*scaleX, 26.3f*scaleY,
                -11.79f*scaleX, 41.54f*scaleY);
        path.rCubicTo(0f*scaleX, PathHelper.rLineToYAndScale(scaleY, 115.5f, path, 0f, scaleY, 47.32f),
                16.9f*scaleX, 90.69f*scaleY, 44.99f*scaleX, 124.41f*scaleY);
        path.rCubicTo(35.68f*scaleX, 42.83f*scaleY, 89.41f*scaleX, 70.09f*scaleY,
                149.51f*scaleX, 70.09f*scaleY);
        path.rLineTo(0f*scaleX, 0f*scaleY);
        path.rCubicTo(45.4f*scaleX, 0f*scaleY, 87.17f*scaleX, -15.56f*scaleY,
                120.27f*scaleX, -41.63f*scaleY);
        path.rCubicTo(45.21f*scaleX, -35.62f*scaleY, 74.23f*scaleX, -90.85f*scaleY,
                74.23f*scaleX, -152.87f*scaleY);
        path.rLineTo(0f*scaleX, 0f*scaleY);
        path.rCubicTo(0f*scaleX, -53.71f*scaleY, -21.77f*scaleX, -102.34f*scaleY,
                -56.97f*scaleX, -137.53f*scaleY);
        path.rCubicTo(-35.2f*scaleX, -35.2f*scaleY, -83.82f*scaleX, -56.97f*scaleY,
                -137.53f*scaleX, -56.97f*scaleY);

        // Close the path
        path.close();

        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0f, 0f, paint);

        // No xfermode was ever set on this paint, so this line changes nothing.
        paint.setXfermode(null);

        // Draw the border
        if (borderDp > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderDp, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Four-lobed flower made of diagonal relative lines between curved lobes.
     */
    public static Bitmap cropToFlower(Bitmap originalBitmap, int borderDp, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        // Create output bitmap
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // High-quality paint setup
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Path for the flower shape
        Path path = new Path();

        // Scale factors for 389x389 viewport
        float scaleX = width / 389.0f;
        float scaleY = height / 389.0f;

        // Horizontal step shared by the two diagonal edges on the left
        float lobeStepX = PathHelper.moveToAndScale(scaleY, 124.37f, path, 359.95f*scaleX, scaleX, -95.32f);
        path.rLineTo(lobeStepX, -95.32f*scaleY);
        path.rCubicTo(-10.23f*scaleX, -10.23f*scaleY, -22.13f*scaleX, -17.75f*scaleY,
                -34.83f*scaleX, -22.58f*scaleY);
        path.rCubicTo(-35.39f*scaleX, -13.45f*scaleY, -76.93f*scaleX, -5.93f*scaleY,
                -105.43f*scaleX, 22.58f*scaleY);
        path.rLineTo(lobeStepX, 95.32f*scaleY);
        path.rCubicTo(-29.82f*scaleX, 29.82f*scaleY, -36.68f*scaleX,
                73.91f*scaleY, -20.58f*scaleX, 110.29f*scaleY);
        path.rCubicTo(4.81f*scaleX, 10.87f*scaleY, 11.67f*scaleX, 21.06f*scaleY,
                20.58f*scaleX, 29.97f*scaleY);
        path.rLineTo(95.32f*scaleX, 95.32f*scaleY);
        path.rCubicTo(30.54f*scaleX, 30.54f*scaleY, 76.04f*scaleX, 37f*scaleY,
                112.91f*scaleX, 19.38f*scaleY);
        path.rCubicTo(9.89f*scaleX, -4.73f*scaleY, 19.16f*scaleX, -11.19f*scaleY,
                27.35f*scaleX, -19.38f*scaleY);
        path.rLineTo(95.32f*scaleX, -95.32f*scaleY);
        path.rCubicTo(26.9f*scaleX, -26.9f*scaleY, 35.12f*scaleX, -65.4f*scaleY,
                24.65f*scaleX, -99.39f*scaleY);
        path.rCubicTo(-4.6f*scaleX, -14.95f*scaleY, -12.82f*scaleX, -29.03f*scaleY,
                -24.65f*scaleX, -40.87f*scaleY);

        path.close();

        canvas.clipPath(path);

        // Draw the bitmap within the flower shape
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0f, 0f, paint);

        paint.setXfermode(null);

        // Draw the border
        if (borderDp > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderDp, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Shield or hexagon-like outline with rounded corners, drawn with absolute coordinates and
     * straight flat sides.
     */
    public static Bitmap cropToShield(Bitmap originalBitmap, int borderDp, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();


        // Create output bitmap
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // High-quality paint setup
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Path for the shield shape
        Path path = new Path();

        // Scale factors for 389x389 viewport
        float scaleX = width / 389.0f;
        float scaleY = height / 389.0f;


        // The closing curve at the end of this method returns here, keeping the outline
        // continuous.
        path.moveTo(333.99f*scaleX, 68.3f*scaleY); // Start
        path.lineTo(234.05f*scaleX, 10.6f*scaleY);
        path.cubicTo(221.81f*scaleX, 3.53f*scaleY, 208.16f*scaleX, 0f*scaleY,
                194.5f*scaleX, 0f*scaleY);
        path.cubicTo(180.84f*scaleX, 0f*scaleY, 167.19f*scaleX, 3.53f*scaleY,
                154.95f*scaleX, 10.6f*scaleY);
        path.lineTo(55.01f*scaleX, 68.3f*scaleY);
        path.cubicTo(39.68f*scaleX, 77.15f*scaleY, 28.03f*scaleX, 90.71f*scaleY,
                21.47f*scaleX, 106.55f*scaleY);
        path.cubicTo(17.56f*scaleX, 115.99f*scaleY, 15.46f*scaleX, 126.25f*scaleY,
                15.46f*scaleX, 136.8f*scaleY);
        path.lineTo(15.46f*scaleX, 252.2f*scaleY);
        path.cubicTo(15.46f*scaleX, 264.78f*scaleY, 18.45f*scaleX, 276.94f*scaleY,
                23.92f*scaleX, 287.8f*scaleY);
        path.cubicTo(30.74f*scaleX, 301.34f*scaleY, 41.43f*scaleX, 312.86f*scaleY,
                55.01f*scaleX, 320.7f*scaleY);
        path.lineTo(154.95f*scaleX, 378.4f*scaleY);
        path.cubicTo(169.23f*scaleX, 386.65f*scaleY, 185.45f*scaleX, 390.08f*scaleY,
                201.35f*scaleX, 388.7f*scaleY);
        path.cubicTo(212.69f*scaleX, 387.72f*scaleY, 223.86f*scaleX, 384.28f*scaleY,
                234.05f*scaleX, 378.4f*scaleY);
        path.lineTo(333.99f*scaleX, 320.7f*scaleY);
        path.cubicTo(346.23f*scaleX, 313.63f*scaleY, 356.11f*scaleX, 303.57f*scaleY,
                362.94f*scaleX, 291.75f*scaleY);
        path.cubicTo(369.77f*scaleX, 279.92f*scaleY, 373.54f*scaleX, 266.33f*scaleY,
                373.54f*scaleX, 252.2f*scaleY);
        path.lineTo(373.54f*scaleX, 136.8f*scaleY);
        path.cubicTo(373.54f*scaleX, 125.13f*scaleY, 370.97f*scaleX, 113.83f*scaleY,
                366.23f*scaleX, 103.59f*scaleY);
        path.cubicTo(359.49f*scaleX, 89.02f*scaleY, 348.36f*scaleX, 76.6f*scaleY,
                333.99f*scaleX, 68.3f*scaleY);


        path.close();

        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0f, 0f, paint);

        // Draw the border
        if (borderDp > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderDp, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }



    /**
     * Cloud outline; the outline is closed and clipped through a helper instead of separate close
     * and clipPath calls.
     */
    public static Bitmap cropToCloud(Bitmap originalBitmap, int borderDp, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        // Create output bitmap
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // High-quality paint setup

        Paint paint = PaintFactory.createPaint(true, true, true);

        // Path for the cloud shape
        Path path = new Path();

        // Scale factors for 389x389 viewport
        float scaleX = width / 389.0f;
        float scaleY = height / 389.0f;

        // Start on the right waist; the last curve in the method returns to this point.
        path.moveTo(366.56f*scaleX, 224.54f*scaleY); // Start
        path.cubicTo(362.33f*scaleX, 214.97f*scaleY, 360.22f*scaleX,
                204.74f*scaleY, 360.22f*scaleX, 194.5f*scaleY);
        path.cubicTo(360.22f*scaleX, 184.26f*scaleY, 362.33f*scaleX,
                174.03f*scaleY, 366.56f*scaleX, 164.46f*scaleY);
        path.lineTo(366.56f*scaleX, 164.46f*scaleY);
        path.cubicTo(372.81f*scaleX, 150.31f*scaleY, 374.27f*scaleX,
                135.55f*scaleY, 371.85f*scaleX, 121.74f*scaleY);
        path.cubicTo(366.39f*scaleX, 90.6f*scaleY, 341.2f*scaleX,
                64.26f*scaleY, 306.54f*scaleX, 60.51f*scaleY);
        path.lineTo(306.54f*scaleX, 60.51f*scaleY);
        path.cubicTo(296.14f*scaleX, 59.39f*scaleY, 286.22f*scaleX,
                56.1f*scaleY, 277.36f*scaleX, 50.98f*scaleY);
        path.cubicTo(268.5f*scaleX, 45.86f*scaleY, 260.69f*scaleX,
                38.91f*scaleY, 254.51f*scaleX, 30.47f*scaleY);
        path.lineTo(254.51f*scaleX, 30.47f*scaleY);
        path.cubicTo(247.69f*scaleX, 21.13f*scaleY, 239.23f*scaleX,
                13.94f*scaleY, 229.88f*scaleX, 8.9f*scaleY);
        path.cubicTo(198.57f*scaleX, -8.01f*scaleY, 157.35f*scaleX,
                -0.82f*scaleY, 134.47f*scaleX, 30.47f*scaleY);
        path.lineTo(134.47f*scaleX, 30.47f*scaleY);
        path.cubicTo(128.79f*scaleX, 38.24f*scaleY, 121.73f*scaleX,
                44.74f*scaleY, 113.73f*scaleX, 49.71f*scaleY);
        path.cubicTo(104.34f*scaleX, 55.55f*scaleY, 93.67f*scaleX,
                59.29f*scaleY, 82.44f*scaleX, 60.5f*scaleY);
        path.lineTo(82.44f*scaleX, 60.5f*scaleY);
        path.cubicTo(73.63f*scaleX, 61.45f*scaleY, 65.44f*scaleX,
                63.86f*scaleY, 58.02f*scaleX, 67.44f*scaleY);
        path.cubicTo(23.32f*scaleX, 84.2f*scaleY, 5.68f*scaleX,
                126.53f*scaleY, 22.44f*scaleX, 164.46f*scaleY);
        path.lineTo(22.44f*scaleX, 164.46f*scaleY);
        path.cubicTo(30.89f*scaleX, 183.59f*scaleY, 30.89f*scaleX,
                205.4f*scaleY, 22.44f*scaleX, 224.54f*scaleY);
        path.lineTo(22.44f*scaleX, 224.54f*scaleY);
        path.cubicTo(8.03f*scaleX, 257.16f*scaleY, 19.06f*scaleX,
                293.03f*scaleY, 44.5f*scaleX, 313.09f*scaleY);
        path.cubicTo(54.97f*scaleX, 321.34f*scaleY, 67.87f*scaleX,
                326.92f*scaleY, 82.45f*scaleX, 328.49f*scaleY);
        path.lineTo(82.45f*scaleX, 328.49f*scaleY);
        path.cubicTo(103.25f*scaleX, 330.74f*scaleY, 122.13f*scaleX,
                341.64f*scaleY, 134.48f*scaleX, 358.53f*scaleY);
        path.lineTo(134.48f*scaleX, 358.53f*scaleY);
        path.cubicTo(154.78f*scaleX, 386.3f*scaleY, 189.54f*scaleX,
                395.09f*scaleY, 218.99f*scaleX, 384.89f*scaleY);
        path.cubicTo(232.62f*scaleX, 380.17f*scaleY, 245.12f*scaleX,
                371.38f*scaleY, 254.51f*scaleX, 358.53f*scaleY);
        path.lineTo(254.51f*scaleX, 358.53f*scaleY);
        path.cubicTo(266.85f*scaleX, 341.64f*scaleY, 285.74f*scaleX,
                330.74f*scaleY, 306.54f*scaleX, 328.49f*scaleY);
        path.lineTo(306.54f*scaleX, 328.49f*scaleY);
        path.cubicTo(320.51f*scaleX, 326.98f*scaleY, 332.95f*scaleX,
                321.8f*scaleY, 343.17f*scaleX, 314.11f*scaleY);
        path.cubicTo(369.55f*scaleX, 294.26f*scaleY, 381.21f*scaleX,
                257.72f*scaleY, 366.56f*scaleX, 224.54f*scaleY);

        // Closes the outline at the start point and clips the canvas to it
        PathHelper.lineToCloseAndClip(path, 366.56f*scaleX, 224.54f*scaleY, canvas, path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0f, 0f, paint);

        // Draw the border
        if (borderDp > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderDp, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }
    /**
     * Wavy badge outline. Its start point is set by the helper nested inside the first cubicTo
     * call.
     */
    public static Bitmap cropToWavyBadge(Bitmap originalBitmap, int borderDp, Context context) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        // Create output bitmap
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // High-quality paint setup

        Paint paint = PaintFactory.createPaint(true, true, true);

        // Path for the complex shape
        Path path = new Path();

        // Scale factors for 389x389 viewport
        float scaleX = width / 389.0f;
        float scaleY = height / 389.0f;


        // The helper moves the path to its start point before the first curve is added and returns
        // that curve's first control x.
        path.cubicTo(PathHelper.startAtAndScale(scaleY, 150.05f, path, 369.18f*scaleX, 369.18f*scaleX, scaleX, 363.83f), 145.25f*scaleY, 359.46f*scaleX, 139.58f*scaleY, 356.2f*scaleX, 133.37f*scaleY);
        path.cubicTo(351.26f*scaleX, 123.96f*scaleY, 348.86f*scaleX, 113.28f*scaleY, 349.44f*scaleX, 102.41f*scaleY);
        path.lineTo(349.44f*scaleX, 102.41f*scaleY);
        path.cubicTo(350.7f*scaleX, 78.88f*scaleY, 338.24f*scaleX, 58.08f*scaleY, 319.36f*scaleX, 47.29f*scaleY);
        path.cubicTo(309.77f*scaleX, 41.81f*scaleY, 298.53f*scaleX, 38.92f*scaleY, 286.59f*scaleX, 39.56f*scaleY);
        path.lineTo(286.59f*scaleX, 39.56f*scaleY);
        path.cubicTo(277.77f*scaleX, 40.03f*scaleY, 269.09f*scaleX, 38.55f*scaleY, 261.1f*scaleX, 35.33f*scaleY);
        path.cubicTo(252.73f*scaleX, 31.96f*scaleY, 245.13f*scaleX, 26.7f*scaleY, 238.95f*scaleX, 19.82f*scaleY);
        path.lineTo(238.95f*scaleX, 19.82f*scaleY);
        path.cubicTo(235.43f*scaleX, 15.9f*scaleY, 231.53f*scaleX, 12.57f*scaleY, 227.35f*scaleX, 9.81f*scaleY);
        path.cubicTo(207.84f*scaleX, -3.06f*scaleY, 182.37f*scaleX, -3.27f*scaleY, 162.66f*scaleX, 9.17f*scaleY);
        path.cubicTo(158.11f*scaleX, 12.04f*scaleY, 153.86f*scaleX, 15.59f*scaleY, 150.07f*scaleX, 19.82f*scaleY);
        path.lineTo(150.07f*scaleX, 19.82f*scaleY);
        path.cubicTo(145.55f*scaleX, 24.86f*scaleY, 140.26f*scaleX, 29.03f*scaleY, 134.46f*scaleX, 32.22f*scaleY);
        path.cubicTo(124.79f*scaleX, 37.55f*scaleY, 113.71f*scaleX, 40.16f*scaleY, 102.42f*scaleX, 39.56f*scaleY);
        path.lineTo(102.42f*scaleX, 39.56f*scaleY);
        path.cubicTo(92.6f*scaleX, 39.03f*scaleY, 83.26f*scaleX, 40.9f*scaleY, 74.92f*scaleX, 44.62f*scaleY);
        path.cubicTo(67.43f*scaleX, 47.96f*scaleY, 60.75f*scaleX, 52.81f*scaleY, 55.26f*scaleX, 58.77f*scaleY);
        path.cubicTo(44.79f*scaleX, 70.15f*scaleY, 38.67f*scaleX, 85.58f*scaleY, 39.58f*scaleX, 102.42f*scaleY);
        path.cubicTo(39.94f*scaleX, 109.21f*scaleY, 39.15f*scaleX, 115.92f*scaleY, 37.29f*scaleX, 122.3f*scaleY);
        path.cubicTo(34.21f*scaleX, 132.88f*scaleY, 28.23f*scaleX, 142.53f*scaleY, 19.84f*scaleX, 150.07f*scaleY);
        path.lineTo(19.84f*scaleX, 150.07f*scaleY);
        path.cubicTo(14.13f*scaleX, 155.2f*scaleY, 9.66f*scaleX, 161.15f*scaleY, 6.42f*scaleX, 167.56f*scaleY);
        path.cubicTo(-2.13f*scaleX, 184.48f*scaleY, -2.11f*scaleX, 204.65f*scaleY, 6.47f*scaleX, 221.55f*scaleY);
        path.cubicTo(9.71f*scaleX, 227.93f*scaleY, 14.17f*scaleX, 233.85f*scaleY, 19.85f*scaleX, 238.95f*scaleY);
        path.lineTo(19.85f*scaleX, 238.95f*scaleY);
        path.cubicTo(26.26f*scaleX, 244.71f*scaleY, 31.27f*scaleX, 251.71f*scaleY, 34.65f*scaleX, 259.41f*scaleY);
        path.cubicTo(38.35f*scaleX, 267.86f*scaleY, 40.1f*scaleX, 277.16f*scaleY, 39.59f*scaleX, 286.6f*scaleY);
        path.lineTo(39.59f*scaleX, 286.6f*scaleY);
        path.cubicTo(38.33f*scaleX, 310.15f*scaleY, 50.82f*scaleX, 330.98f*scaleY, 69.74f*scaleX, 341.76f*scaleY);
        path.cubicTo(79.31f*scaleX, 347.21f*scaleY, 90.53f*scaleX, 350.09f*scaleY, 102.45f*scaleX, 349.45f*scaleY);
        path.lineTo(102.45f*scaleX, 349.45f*scaleY);
        path.cubicTo(111.48f*scaleX, 348.96f*scaleY, 120.37f*scaleX, 350.54f*scaleY, 128.51f*scaleX, 353.91f*scaleY);
        path.cubicTo(136.66f*scaleX, 357.28f*scaleY, 144.06f*scaleX, 362.46f*scaleY, 150.09f*scaleX, 369.18f*scaleY);
        path.lineTo(150.09f*scaleX, 369.18f*scaleY);
        path.cubicTo(167.61f*scaleX, 388.69f*scaleY, 194.76f*scaleX, 393.79f*scaleY, 217.32f*scaleX, 384.5f*scaleY);
        path.cubicTo(225.33f*scaleX, 381.2f*scaleY, 232.76f*scaleX, 376.09f*scaleY, 238.98f*scaleX, 369.17f*scaleY);
        path.lineTo(238.98f*scaleX, 369.17f*scaleY);
        path.cubicTo(244.76f*scaleX, 362.74f*scaleY, 251.78f*scaleX, 357.72f*scaleY, 259.51f*scaleX, 354.34f*scaleY);
        path.cubicTo(267.94f*scaleX, 350.66f*scaleY, 277.21f*scaleX, 348.92f*scaleY, 286.63f*scaleX, 349.43f*scaleY);
        path.lineTo(286.63f*scaleX, 349.43f*scaleY);
        path.cubicTo(303.21f*scaleX, 350.32f*scaleY, 318.44f*scaleX, 344.39f*scaleY, 329.76f*scaleX, 334.21f*scaleY);
        path.cubicTo(342.66f*scaleX, 322.6f*scaleY, 350.49f*scaleX, 305.47f*scaleY, 349.48f*scaleX, 286.57f*scaleY);
        path.lineTo(349.48f*scaleX, 286.57f*scaleY);
        path.cubicTo(348.99f*scaleX, 277.54f*scaleY, 350.57f*scaleX, 268.65f*scaleY, 353.94f*scaleX, 260.51f*scaleY);
        path.cubicTo(357.31f*scaleX, 252.36f*scaleY, 362.49f*scaleX, 244.96f*scaleY, 369.21f*scaleX, 238.93f*scaleY);
        path.lineTo(369.21f*scaleX, 238.93f*scaleY);
        path.cubicTo(387.53f*scaleX, 222.48f*scaleY, 393.15f*scaleX, 197.53f*scaleY, 386.07f*scaleX, 175.86f*scaleY);
        // This ends at y 150.04 while the path starts near 150.05; close() covers the tiny gap.
        path.cubicTo(382.94f*scaleX, 166.27f*scaleY, 377.31f*scaleX, 157.32f*scaleY, 369.21f*scaleX, 150.04f*scaleY);
        path.close();

        canvas.clipPath(path);

        // Draw the bitmap
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0, 0, paint);

        // Draw the border
        if (borderDp > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderDp, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Returns the image paths for one widget. A JSON list is preferred, then a single stored path,
     * and otherwise an empty list; null is never returned.
     */
    public static List<String> loadImageList(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        String imageListJson = PrefsAccess.getIndexedString("imagesc_list_", appWidgetId, prefs, null);

        if (imageListJson != null) {
            // Gson may return null for JSON that holds only "null", so the result is checked
            // before use.
            List<String> imageList = new Gson().fromJson(imageListJson, new TypeToken<ArrayList<String>>() {}.getType());
            return imageList != null ? imageList : new ArrayList<>();
        }
        String singleImagePath = PrefsAccess.getIndexedString("imagec_", appWidgetId, prefs, null);
        if (singleImagePath != null) {
            return WidgetPrefs.singleItemList(singleImagePath);
        }

        return new ArrayList<>();
    }


    /**
     * Moves the stored index forward by one and wraps it to the list size; with 0 or 1 images the
     * index is left alone.
     */
    public  static   void advanceImageIndex(Context context, int appWidgetId) {
        List<String> imageList = loadImageList(context, appWidgetId);
        if (imageList.size() <= 1) return;

        // Advance to next image (cycle back to 0 if at end)
        int currentIndex = PrefsAccess.getIncrementedInt("current_image_index_", appWidgetId,
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0, 1) %
                imageList.size();

        // Save the new index
        PaintFactory.putIndexedInt("current_image_index_", appWidgetId,
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).edit(),
                currentIndex);
    }

    /**
     * Arms a single alarm for the next image change. The receiver re-arms it after each change, so
     * the cycle runs as a chain of one-shot alarms.
     */
    public  static    void scheduleImageUpdates(Context context, int appWidgetId) {
        List<String> imageList = loadImageList(context, appWidgetId);
        if (imageList.size() <= 1) return; // No cycling needed for 0 or 1 image

        // Get interval from shared preferences
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        // The stored interval is converted to milliseconds here; a stored value of 45 seconds
        // becomes 45000 ms. The 30 and 60 arguments are passed through to the helper unchanged.
        long interval = PathHelper.getScaledIndexedInt("intervalc_", appWidgetId, prefs,
                30, 60) * 1000L; // Convert to milliseconds

        // Create alarm intent
        Intent intent = PrefsAccess.createBroadcastIntent(context, PhotoCustom14.class,
                "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE",
                AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // Using the widget id as the request code keeps one distinct pending alarm per widget.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing match, so rescheduling does not
        // stack alarms.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                appWidgetId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Schedule the next alarm
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // ELAPSED_REALTIME_WAKEUP counts time since boot and can wake the device when the
            // alarm fires.
            PathHelper.scheduleAlarm(interval, alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, pendingIntent);
        }
    }

    /**
     * Rebuilds the widget's RemoteViews, sizes the photo square from the host options, picks the
     * current image, and hands the rendering to a background thread.
     */
    public final void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                appWidgetId,
                PrefsAccess.createActivityIntent(context, PhotoActivityCircle14.class, AppWidgetManager.EXTRA_APPWIDGET_ID,
                appWidgetId),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );


        RemoteViews views;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Until this flag is true, the store-prompt layout is shown, with a tap opening the store
        // page.
        if (!sharedPreferences.getBoolean("PhotoCustom14", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent launchFromPlay = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setStoreUri(context, new StringBuilder("market://details?id="), launchFromPlay);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                    PendingIntent.getActivity(context, 0, launchFromPlay, PendingIntent.FLAG_IMMUTABLE |
                            PendingIntent.FLAG_UPDATE_CURRENT));

        } else {
            if (sharedPreferences.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.photo_circle_you);
            }else
                views = new RemoteViews(context.getPackageName(), R.layout.photo_circle);
        }

        // On the store-prompt layout this may target a view id that the layout lacks; RemoteViews
        // reports that when it is applied, not here.
        views.setOnClickPendingIntent(R.id.widgetImage, pendingIntent);

        // Hosts that report a minimum height under the threshold get a width-bound size, capped at
        // diff.
        int threshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int diff = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
        int minWidth = 150;
        int minHeight = 150;
        // With no options bundle, no size is applied here, but the 150 fallbacks still feed
        // baseWidth below.
        if(newOptions != null) {
            minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 150);
            minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 150);

            // For example, a height of 120 with threshold 145, width 250 and diff 200 gives 200. A
            // height of 180 with width 160 gives 160.
            float dim = (minHeight < threshold) ? Math.min(minWidth, diff) : Math.min(minWidth, minHeight) ;
            views.setViewLayoutHeight(R.id.photo_circle, dim, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.photo_circle, dim, TypedValue.COMPLEX_UNIT_DIP);

            // Only the photo layouts have a widgetImage of their own to resize.
            if (views.getLayoutId() == R.layout.photo_circle ||  views.getLayoutId() == R.layout.photo_circle_you) {
                views.setViewLayoutHeight(R.id.widgetImage, dim, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widgetImage, dim, TypedValue.COMPLEX_UNIT_DIP);
            }
        }
        // Try to get image list first
        List<String> images = loadImageList(context, appWidgetId);
        String imagePath = null;

        if (!images.isEmpty()) {
            SharedPreferences sharedPrefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
            int currentIndex = WidgetPrefs.getIndexedInt("current_image_index_", appWidgetId, sharedPrefs, 0);
            // If the list shrank since the index was saved, the index is reset to 0 both here and
            // in storage, so get() never goes out of range.
            if (currentIndex >= images.size()) {
                currentIndex = 0;
                PaintFactory.putIndexedInt("current_image_index_", appWidgetId, sharedPrefs.edit(), 0);
            }
            imagePath = images.get(currentIndex);

        }
        int borderDp = WidgetPrefs.getIndexedInt("borderc_", appWidgetId,
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 12);
        // The shape index is read from a separate preferences file, under a key built from this
        // class and the widget id.
        int shapeIndex = context.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE)
                .getInt(WidgetPrefs.buildWidgetKey(PhotoCustom14.class, new StringBuilder(), "_background_", appWidgetId), 12);
        String nickname = PrefsAccess.getIndexedString("name_text_", appWidgetId,
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE),
                "");
        SharedPreferences nameSharedPrefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        float normalizedYOffset;
        // The position may be stored as a float or as an int. getFloat throws ClassCastException
        // on an int, and the catch maps the old int choices onto offsets.
        try {
            normalizedYOffset = nameSharedPrefs.getFloat("name_position_" + appWidgetId, 0f);
        } catch (ClassCastException e) {
            // Older versions stored the position as an int choice
            int savedPosition = WidgetPrefs.getIndexedInt("name_position_", appWidgetId, nameSharedPrefs, 0);
            switch (savedPosition) {
                // Choice 1 moves the name up and choice 3 moves it down by 0.42 of the normalized
                // range; any other value centres it.
                case 1:
                    normalizedYOffset = -0.42f;
                    break;
                case 3:
                    normalizedYOffset = 0.42f;
                    break;
                default:
                    normalizedYOffset = 0f;
                    break;
            }
        }
        float textSizeRatio = WidgetPrefs.getIndexedFloat("text_size_", appWidgetId,
                context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0.25f);

        // This repeats the dim rule, so the rendered bitmap size matches the view size set above.
        int baseWidth = (minHeight < threshold) ? Math.min(minWidth, diff) : Math.min(minWidth, minHeight);

        // Decoding and cropping run off the main thread, because this method runs inside broadcast
        // callbacks.
        new Thread(new ImageRenderTask( this, context, appWidgetId,
                imagePath, shapeIndex, borderDp, views, nickname, baseWidth, textSizeRatio, normalizedYOffset, appWidgetManager, 6)).start();
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, PhotoCustom14.class, ThemeCheckerService.class);

        // Each widget gets its own refresh and its own alarm.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            refreshWidget(context, appWidgetManager, appWidgetId, options);
            scheduleImageUpdates(context,appWidgetId);

            SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
            boolean changeOnUnlock= WidgetPrefs.getIndexedBoolean("change_on_unlock_", appWidgetId, prefs, false);

            // A receiver for ACTION_USER_PRESENT is registered on the application context, once
            // per process, as soon as any widget asks to change on unlock.
            if (changeOnUnlock && unlockReceiver == null) {
                unlockReceiver = new UnlockReceiver(2);
                IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                context.getApplicationContext().registerReceiver(unlockReceiver, filter);
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The super call still dispatches the standard widget actions to onUpdate and the other
        // callbacks.
        super.onReceive(context, intent);

        if ("com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE".equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

            // An alarm intent without a valid id is ignored, and no alarm is re-armed for it.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // Advance to next image
                advanceImageIndex(context, appWidgetId);

                // Update the widget
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                refreshWidget(context, appWidgetManager, appWidgetId, options);

                // Reschedule for next update
                scheduleImageUpdates(context, appWidgetId);
            }
        } else if ("com.renroza.nothing.widgetspro.ACTION_SCREEN_UNLOCK".equals(intent.getAction())) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom14.class);
            for (int appWidgetId : appWidgetIds) {
                SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
                boolean changeOnUnlock = WidgetPrefs.getIndexedBoolean("change_on_unlock_", appWidgetId, prefs,
                        false);
                if (changeOnUnlock) {
                    advanceImageIndex(context, appWidgetId);
                    Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    refreshWidget(context, appWidgetManager, appWidgetId, options);

                }
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgets = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom14.class);

        // Cancel the scheduled updates of each deleted widget
        Intent intent = WidgetUtils.createActionIntent(context, PhotoCustom14.class,
                "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Scheduling used the widget id as the request code, so each deleted id gets a
        // matching pending intent. The alarm is cancelled only if a pending intent with a
        // matching request code and intent is found.
        for (int appWidgetId : appWidgetIds) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            // getSystemService may return null here, unlike the guarded call in
            // scheduleImageUpdates.
            alarmManager.cancel(pendingIntent);
        }

        if (remainingWidgets.length == 0) {
            Log.d("PhotoCircle", "Cancelled all periodic updates - no widgets remaining");
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The receiver was registered on the application context, so it is unregistered there as
        // well. The static field is cleared only if unregistering succeeds.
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

        // A resize recomputes the photo size and re-renders straight away.
        refreshWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

}
