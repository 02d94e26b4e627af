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
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle24;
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
 * Home-screen photo widget that rotates through a per-widget image list, on a timer and optionally
 * on unlock. It also offers static helpers that clip a bitmap to one of several shapes. All
 * per-widget settings live in the "WidgetPrefsc" preferences, keyed by prefix plus widget id.
 */
public class PhotoCustom24 extends AppWidgetProvider {

    /**
     * A single receiver is shared by every instance of this widget. It is static so that onUpdate
     * registers it at most once per process and onDisabled can find it again.
     */
    public static UnlockReceiver unlockReceiver;

    /**
     * Returns a new ARGB_8888 bitmap the same size as the input. It is transparent outside the
     * shape, and the input bitmap is only read. Every clipTo*Shape method below follows this
     * contract.
     */
    public static Bitmap clipToBlobShape(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.newPaint(true, true, true);

        Path path = new Path();
        // Original coordinates (design size 389x389)
        float designWidth = 389f;
        // All shape coordinates are authored in a 389x389 box and scaled per axis. A non-square
        // bitmap therefore stretches the shape rather than cropping it.
        float designHeight = 389f;

        // Scale factors
        float scaleX = width / designWidth;
        // For example, a 194 px wide bitmap gives scaleX = 194 / 389 ≈ 0.499, so design x = 389
        // maps to about 194 px.
        float scaleY = height / designHeight;

        // Start path
        path.rCubicTo(PathHelper.moveToThenScale(scaleY, 0.0f, path, 193.4f * scaleX, scaleX, -56.53f), 0.31f * scaleY, (-107.34f) * scaleX, 24.74f * scaleY, (-142.68f) * scaleX, 63.51f * scaleY);
        // The segments are relative (rCubicTo), so each one starts where the previous one ended.
        // Reordering or dropping one shifts everything after it.
        path.rCubicTo((-31.28f) * scaleX, 34.32f * scaleY, (-50.44f) * scaleX, 79.87f * scaleY, (-50.72f) * scaleX, 129.89f * scaleY);
        path.rCubicTo((-0.22f) * scaleX, 38.83f * scaleY, 11.34f * scaleX, 75.28f * scaleY, 31.26f * scaleX, 105.95f * scaleY);
        path.rCubicTo(16.6f * scaleX, 25.56f * scaleY, 39.01f * scaleX, 47.10f * scaleY, 65.26f * scaleX, 62.65f * scaleY);
        path.rCubicTo(29.18f * scaleX, 17.29f * scaleY, 63.11f * scaleX, 27.19f * scaleY, 99.08f * scaleX, 26.99f * scaleY);
        path.rCubicTo(43.92f * scaleX, (-0.24f) * scaleY, 84.39f * scaleX, (-15.04f) * scaleY, 116.83f * scaleX, (-39.81f) * scaleY);
        path.rCubicTo(46.27f * scaleX, (-35.33f) * scaleY, 76.22f * scaleX, (-90.95f) * scaleY, 76.57f * scaleX, (-153.58f) * scaleY);
        path.rCubicTo(0.17f * scaleX, (-31.05f) * scaleY, (-7.18f) * scaleX, (-60.58f) * scaleY, (-20.32f) * scaleX, (-86.84f) * scaleY);
        path.rCubicTo((-19.17f) * scaleX, (-38.32f) * scaleY, (-50.64f) * scaleX, (-69.7f) * scaleY, (-89.04f) * scaleX, (-88.74f) * scaleY);
        path.rCubicTo((-26.11f) * scaleX, (-13.95f) * scaleY, (-55.42f) * scaleX, (-21.19f) * scaleY, (-86.24f) * scaleX, (-21.02f) * scaleY);
        // Close path
        path.close();
        
        // Clip and draw bitmap with shape
        canvas.clipPath(path);
        
        // The path is first filled opaque. This fill is the destination alpha that the SRC_IN draw
        // below keeps the photo inside.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        
        // SRC_IN draws the photo only where pixels were already painted, which combines with the
        // clip to give anti-aliased shape edges.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // The xfermode is reset so that any later draw with this paint composites normally.
        paint.setXfermode(null);

        // Draw border if needed
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            // A stroke is centred on the path, and the clip set above is still active. So only the
            // inner half of borderWidth shows.
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * The result has the same size and transparency contract as clipToBlobShape. Here the photo is
     * drawn under the clip alone, without the SRC_IN pass.
     */
    public static Bitmap clipToWavyShape(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.newPaint(true, true, true);

        Path path = new Path();
        // Original coordinates (design size 389x389)
        float designWidth = 389f;
        float designHeight = 389f;

        // Scale factors
        float scaleX = width / designWidth;
        float scaleY = height / designHeight;

        // Start path
    float startY = PathHelper.moveToReturningY(scaleY, 164.77f, path, 378.69f * scaleX, 378.69f * scaleX);
    path.cubicTo(370.53f * scaleX, 154.43f * scaleY, 366.99f * scaleX, 141.18f * scaleY, 368.88f * scaleX, 128.15f * scaleY);
    path.lineTo(368.88f * scaleX, 128.15f * scaleY);
    path.cubicTo(372.07f * scaleX, 106.18f * scaleY, 359.77f * scaleX, 84.89f * scaleY, 339.15f * scaleX, 76.66f * scaleY);
    path.lineTo(339.15f * scaleX, 76.66f * scaleY);
    path.cubicTo(334.55f * scaleX, 74.83f * scaleY, 330.32f * scaleX, 72.31f * scaleY, 326.56f * scaleX, 69.24f * scaleY);
    path.cubicTo(320.31f * scaleX, 64.14f * scaleY, 315.39f * scaleX, 57.49f * scaleY, 312.34f * scaleX, 49.85f * scaleY);
    path.lineTo(312.34f * scaleX, 49.85f * scaleY);
    path.cubicTo(304.11f * scaleX, 29.23f * scaleY, 282.82f * scaleX, 16.93f * scaleY, 260.85f * scaleX, 20.12f * scaleY);
    path.cubicTo(247.81f * scaleX, 22.01f * scaleY, 234.57f * scaleX, 18.46f * scaleY, 224.23f * scaleX, 10.31f * scaleY);
    path.lineTo(224.23f * scaleX, 10.31f * scaleY);
    path.cubicTo(206.79f * scaleX, (-3.44f) * scaleY, 182.21f * scaleX, (-3.44f) * scaleY, 164.77f * scaleX, 10.31f * scaleY);
    path.lineTo(164.77f * scaleX, 10.31f * scaleY);
    path.cubicTo(154.43f * scaleX, 18.47f * scaleY, 141.19f * scaleX, 22.01f * scaleY, 128.15f * scaleX, 20.12f * scaleY);
    path.lineTo(128.15f * scaleX, 20.12f * scaleY);
    path.cubicTo(106.18f * scaleX, 16.93f * scaleY, 84.89f * scaleX, 29.23f * scaleY, 76.66f * scaleX, 49.85f * scaleY);
    path.lineTo(76.66f * scaleX, 49.85f * scaleY);
    path.cubicTo(74.07f * scaleX, 56.35f * scaleY, 70.12f * scaleX, 62.12f * scaleY, 65.16f * scaleX, 66.85f * scaleY);
    path.cubicTo(60.77f * scaleX, 71.02f * scaleY, 55.59f * scaleX, 74.37f * scaleY, 49.85f * scaleX, 76.66f * scaleY);
    path.lineTo(49.85f * scaleX, 76.66f * scaleY);
    path.cubicTo(29.23f * scaleX, 84.89f * scaleY, 16.93f * scaleX, 106.18f * scaleY, 20.12f * scaleX, 128.15f * scaleY);
    // The end point reuses startY so that this side lands exactly on the height where the outline
    // began.
    path.cubicTo(22.01f * scaleX, 141.19f * scaleY, 18.46f * scaleX, 154.43f * scaleY, 10.31f * scaleX, startY);
    path.lineTo(10.31f * scaleX, startY);
    path.cubicTo((-3.44f) * scaleX, 182.21f * scaleY, (-3.44f) * scaleX, 206.79f * scaleY, 10.31f * scaleX, 224.23f * scaleY);
    path.lineTo(10.31f * scaleX, 224.23f * scaleY);
    path.cubicTo(18.47f * scaleX, 234.57f * scaleY, 22.01f * scaleX, 247.82f * scaleY, 20.12f * scaleX, 260.85f * scaleY);
    path.lineTo(20.12f * scaleX, 260.85f * scaleY);
    path.cubicTo(16.93f * scaleX, 282.82f * scaleY, 29.23f * scaleX, 304.11f * scaleY, 49.85f * scaleX, 312.34f * scaleY);
    path.lineTo(49.85f * scaleX, 312.34f * scaleY);
    path.cubicTo(55.4f * scaleX, 314.55f * scaleY, 60.42f * scaleX, 317.75f * scaleY, 64.71f * scaleX, 321.73f * scaleY);
    path.cubicTo(69.89f * scaleX, 326.53f * scaleY, 73.99f * scaleX, 332.46f * scaleY, 76.66f * scaleX, 339.15f * scaleY);
    path.lineTo(76.66f * scaleX, 339.15f * scaleY);
    path.cubicTo(84.89f * scaleX, 359.77f * scaleY, 106.18f * scaleX, 372.07f * scaleY, 128.15f * scaleX, 368.88f * scaleY);
    path.cubicTo(141.19f * scaleX, 366.99f * scaleY, 154.43f * scaleX, 370.54f * scaleY, 164.77f * scaleX, 378.69f * scaleY);
    path.lineTo(164.77f * scaleX, 378.69f * scaleY);
    path.cubicTo(182.21f * scaleX, 392.44f * scaleY, 206.79f * scaleX, 392.44f * scaleY, 224.23f * scaleX, 378.69f * scaleY);
    path.lineTo(224.23f * scaleX, 378.69f * scaleY);
    path.cubicTo(234.57f * scaleX, 370.53f * scaleY, 247.81f * scaleX, 366.99f * scaleY, 260.85f * scaleX, 368.88f * scaleY);
    path.lineTo(260.85f * scaleX, 368.88f * scaleY);
    path.cubicTo(282.82f * scaleX, 372.07f * scaleY, 304.11f * scaleX, 359.77f * scaleY, 312.34f * scaleX, 339.15f * scaleY);
    path.lineTo(312.34f * scaleX, 339.15f * scaleY);
    path.cubicTo(314.73f * scaleX, 333.15f * scaleY, 318.29f * scaleX, 327.76f * scaleY, 322.73f * scaleX, 323.25f * scaleY);
    path.cubicTo(327.34f * scaleX, 318.57f * scaleY, 332.92f * scaleX, 314.83f * scaleY, 339.15f * scaleX, 312.34f * scaleY);
    path.lineTo(339.15f * scaleX, 312.34f * scaleY);
    path.cubicTo(359.77f * scaleX, 304.11f * scaleY, 372.07f * scaleX, 282.82f * scaleY, 368.88f * scaleX, 260.85f * scaleY);
    path.cubicTo(366.99f * scaleX, 247.81f * scaleY, 370.54f * scaleX, 234.57f * scaleY, 378.69f * scaleX, 224.23f * scaleY);
    path.lineTo(378.69f * scaleX, 224.23f * scaleY);
    // The final curve returns to (378.69, startY), the start point, before close(), so the outline
    // has no seam.
    path.cubicTo(392.44f * scaleX, 206.79f * scaleY, 392.44f * scaleX, 182.21f * scaleY, 378.69f * scaleX, startY);
    path.close();

    // Clip and draw
    canvas.clipPath(path);
    paint.setStyle(Paint.Style.FILL);
    canvas.drawBitmap(bitmap, 0, 0, paint);

    // Draw border if needed
    if (borderWidth > 0) {
        Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
        canvas.drawPath(path, borderPaint);
    }

    return output;
    }
    // Scallop Shape
    public static Bitmap clipToScallopShape(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.newPaint(true, true, true);
        Path path = new Path();

        // Original coordinates (design size 389x389)
        float designWidth = 389f;
        float designHeight = 389f;

        // Scale factors
        float scaleX = width / designWidth;
        float scaleY = height / designHeight;

        // Start path
        path.moveTo(384.52f * scaleX, 98.71f * scaleY);
        path.cubicTo(381.69f * scaleX, 88.06f * scaleY, 377.51f * scaleX, 77.70f * scaleY, 372.00f * scaleX, 67.89f * scaleY);
        path.cubicTo(366.18f * scaleX, 57.53f * scaleY, 358.85f * scaleX, 47.78f * scaleY, 350.04f * scaleX, 38.96f * scaleY);
        path.lineTo(350.04f * scaleX, 38.96f * scaleY);
        path.cubicTo(331.34f * scaleX, 20.26f * scaleY, 308.45f * scaleX, 8.29f * scaleY, 284.39f * scaleX, 3.05f * scaleY);
        // The curve meets the top centre at x 194.51, and the matching bottom dip is at 194.50.
        // Together they form the two lobes of each scallop.
        path.cubicTo(254.29f * scaleX, -3.50f * scaleY, 222.37f * scaleX, 0.50f * scaleY, 194.51f * scaleX, 15.03f * scaleY);
        path.cubicTo(166.64f * scaleX, 0.50f * scaleY, 134.71f * scaleX, -3.50f * scaleY, 104.62f * scaleX, 3.05f * scaleY);
        path.cubicTo(80.56f * scaleX, 8.29f * scaleY, 57.67f * scaleX, 20.26f * scaleY, 38.97f * scaleX, 38.96f * scaleY);
        path.lineTo(38.97f * scaleX, 38.96f * scaleY);
        path.cubicTo(21.80f * scaleX, 56.13f * scaleY, 10.30f * scaleX, 76.82f * scaleY, 4.48f * scaleX, 98.71f * scaleY);
        path.cubicTo(-3.98f * scaleX, 130.50f * scaleY, -0.46f * scaleX, 164.81f * scaleY, 15.02f * scaleX, 194.51f * scaleY);
        path.cubicTo(6.41f * scaleX, 211.04f * scaleY, 1.50f * scaleX, 228.99f * scaleY, 0.30f * scaleX, 247.15f * scaleY);
        path.cubicTo(-1.00f * scaleX, 266.73f * scaleY, 2.02f * scaleX, 286.54f * scaleY, 9.35f * scaleX, 305.04f * scaleY);
        path.cubicTo(15.84f * scaleX, 321.43f * scaleY, 25.71f * scaleX, 336.78f * scaleY, 38.97f * scaleX, 350.04f * scaleY);
        path.lineTo(38.97f * scaleX, 350.04f * scaleY);
        path.cubicTo(45.71f * scaleX, 356.78f * scaleY, 53.00f * scaleX, 362.65f * scaleY, 60.69f * scaleX, 367.64f * scaleY);
        path.cubicTo(88.52f * scaleX, 385.71f * scaleY, 121.62f * scaleX, 392.32f * scaleY, 153.30f * scaleX, 387.46f * scaleY);
        path.cubicTo(157.11f * scaleX, 386.88f * scaleY, 160.89f * scaleX, 386.13f * scaleY, 164.64f * scaleX, 385.21f * scaleY);
        path.cubicTo(174.91f * scaleX, 382.70f * scaleY, 184.95f * scaleX, 378.95f * scaleY, 194.50f * scaleX, 373.96f * scaleY);
        path.cubicTo(207.55f * scaleX, 380.76f * scaleY, 221.48f * scaleX, 385.28f * scaleY, 235.70f * scaleX, 387.46f * scaleY);
        path.cubicTo(264.24f * scaleX, 391.83f * scaleY, 293.94f * scaleX, 386.91f * scaleY, 319.89f * scaleX, 372.68f * scaleY);
        path.cubicTo(330.71f * scaleX, 366.75f * scaleY, 340.87f * scaleX, 359.20f * scaleY, 350.03f * scaleX, 350.04f * scaleY);
        path.lineTo(350.03f * scaleX, 350.04f * scaleY);
        path.cubicTo(363.29f * scaleX, 336.78f * scaleY, 373.16f * scaleX, 321.43f * scaleY, 379.65f * scaleX, 305.04f * scaleY);
        path.cubicTo(390.51f * scaleX, 277.62f * scaleY, 391.90f * scaleX, 247.33f * scaleY, 383.82f * scaleX, 219.18f * scaleY);
        path.cubicTo(381.39f * scaleX, 210.72f * scaleY, 378.11f * scaleX, 202.45f * scaleY, 373.97f * scaleX, 194.51f * scaleY);
        path.cubicTo(389.45f * scaleX, 164.81f * scaleY, 392.97f * scaleX, 130.50f * scaleY, 384.52f * scaleX, 98.71f * scaleY);
        path.close();

        // Clip and draw
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // Draw border if needed
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * This rounded-square variant fills the path and then composites the photo with SRC_IN, as the
     * blob shape does.
     */
    public static Bitmap clipToRoundedPetalShape(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.newPaint(true, true, true);

        Path path = new Path();
        float designWidth = 389f;
        float designHeight = 389f;

        float scaleX = width / designWidth;
        float scaleY = height / designHeight;

        // Shape path data (scaled)
        float rx = 45.25f * scaleX;
        float ry = 45.25f * scaleY;
        // These are unscaled design lengths for the corner curves and are multiplied by scaleX or
        // scaleY where used. The straight sides are 298.5 long.
        float radius = 24.990887f;
        float handle = 20.259113f;

        path.rLineTo(PathHelper.moveToThenScale(scaleY, 0.0f, path, rx, 298.5f, scaleX), 0.0f);
        // The corners are relative curves of size rx by ry (45.25 design units). The four corner
        // curves plus the four straight runs close the square.
        path.rCubicTo(radius * scaleX, 0.0f, rx, handle * scaleY, rx, ry);
        float bottomRightControl = PathHelper.rLineToThenScale(298.5f, scaleY, path, 0.0f, scaleY, radius);
        path.rCubicTo(0.0f, bottomRightControl, -handle * scaleX, ry, -rx, ry);
        float bottomLeftControl = PathHelper.rLineToXThenScale(-298.5f, scaleX, path, 0.0f, -radius, scaleX);
        path.rCubicTo(bottomLeftControl, 0.0f, -rx, -handle * scaleY, -rx, -ry);
        path.rCubicTo(0.0f, PathHelper.rLineToThenScale(-298.5f, scaleY, path, 0.0f, -radius, scaleY), handle * scaleX, -ry, rx, -ry);
        path.close();

        // The clip is set before the fill so that even the fill is limited to the path.
        canvas.clipPath(path);

        // Draw bitmap inside the path
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);

        // Draw border if needed
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Outline built from relative segments. Several control values come from PathHelper calls that
     * also append segments to the path, so the order of nested calls matters.
     */
    public static Bitmap clipToSproutShape(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.newPaint(true, true, true);

        Path path = new Path();

        // Original coordinates (design size 389x389)
        float designWidth = 389f;
        float designHeight = 389f;

        // Scale factors
        float scaleX = width / designWidth;
        float scaleY = height / designHeight;

        // Start path
        // Sprout Shape
        float startControlX = PathHelper.moveToThenScale(scaleY, 293.32f, path, 388.99f * scaleX, scaleX, -0.82f);
        path.rCubicTo(startControlX, 52.21f * scaleY, (-43.47f) * scaleX, 94.85f * scaleY, (-95.68f) * scaleX, 95.67f * scaleY);
        path.rCubicTo((-15.6f) * scaleX, 0.25f * scaleY, (-30.38f) * scaleX, (-3.19f) * scaleY, (-43.52f) * scaleX, (-9.49f) * scaleY);
        float lineX = PathHelper.rLineToThenScale(scaleY, -1.12f, path, (-2.27f) * scaleX, scaleX, -0.1f);
        path.rLineTo(lineX, (-0.05f) * scaleY);
        path.rCubicTo((-16.01f) * scaleX, (-7.72f) * scaleY, (-33.96f) * scaleX, (-12.04f) * scaleY, (-52.92f) * scaleX, (-12.04f) * scaleY);
        path.rCubicTo(0.0f * scaleX, 0.0f * scaleY, (-36.73f) * scaleX, 4.28f * scaleY, (-52.68f) * scaleX, 11.92f * scaleY);
        float controlX = PathHelper.rLineToThenScale(scaleY, 0.12f, path, (-0.24f) * scaleX, scaleX, -2.36f);
        // The innermost PathHelper call runs first and appends its segment before the outer ones.
        // Changing the nesting changes the order of the path segments.
        path.rCubicTo(PathHelper.rLineToThenScale(scaleY, 0.14f, path, PathHelper.rLineToThenScale(scaleY, 1.17f, path, controlX, scaleX, -0.29f), scaleX, -13.07f), 6.21f * scaleY, (-27.74f) * scaleX, 9.59f * scaleY, (-43.24f) * scaleX, 9.35f * scaleY);
        path.rCubicTo((-52.22f) * scaleX, (-0.82f) * scaleY, (-94.87f) * scaleX, (-43.46f) * scaleY, (-95.68f) * scaleX, (-95.67f) * scaleY);
        path.rCubicTo((-0.25f) * scaleX, (-15.58f) * scaleY, 3.17f * scaleX, (-30.35f) * scaleY, 9.45f * scaleX, (-43.47f) * scaleY);
        path.rLineTo(PathHelper.rLineToThenScale(scaleY, -0.06f, path, 0.03f * scaleX, scaleX, 0.02f), (-0.05f) * scaleY);
        path.rCubicTo(PathHelper.rLineToThenScale(scaleY, -0.1f, path, PathHelper.rLineToThenScale(scaleY, -2.22f, path, 1.11f * scaleX, scaleX, 0.04f), scaleX, 7.73f), (-16.01f) * scaleY, 12.04f * scaleX, (-33.96f) * scaleY, 12.04f * scaleX, (-52.92f) * scaleY);
        path.rCubicTo(0.0f * scaleX, 0.0f * scaleY, (-4.28f) * scaleX, (-36.73f) * scaleY, (-11.91f) * scaleX, (-52.68f) * scaleY);
        path.rLineTo((-0.13f) * scaleX, (-0.24f) * scaleY);
        path.rCubicTo(PathHelper.rLineToThenScale(scaleY, -1.94f, path, (-0.96f) * scaleX, scaleX, -6.43f), (-13.26f) * scaleY, (-9.94f) * scaleX, (-28.19f) * scaleY, (-9.69f) * scaleX, (-43.96f) * scaleY);
        path.rCubicTo(0.24f * scaleX, (-15.26f) * scaleY, 4.05f * scaleX, (-29.69f) * scaleY, 10.62f * scaleX, (-42.51f) * scaleY);
        path.rCubicTo(5.24f * scaleX, (-10.21f) * scaleY, 12.22f * scaleX, (-19.38f) * scaleY, 20.56f * scaleX, (-27.13f) * scaleY);
        path.rCubicTo(17.03f * scaleX, (-15.81f) * scaleY, 39.68f * scaleX, (-25.64f) * scaleY, 64.49f * scaleX, (-26.03f) * scaleY);
        path.rCubicTo(15.35f * scaleX, (-0.24f) * scaleY, 29.9f * scaleX, 3.07f * scaleY, 42.88f * scaleX, 9.17f * scaleY);
        path.rCubicTo(PathHelper.rLineToThenScale(scaleY, 0.06f, path, PathHelper.rLineToThenScale(scaleY, 1.68f, path, 3.4f * scaleX, scaleX, 0.11f), scaleX, 15.88f), 7.57f * scaleY, 33.65f * scaleX, 11.8f * scaleY, 52.42f * scaleX, 11.8f * scaleY);
        path.rCubicTo(0.0f * scaleX, 0.0f * scaleY, 36.61f * scaleX, (-4.25f) * scaleY, 52.51f * scaleX, (-11.85f) * scaleY);
        path.rLineTo(0.03f * scaleX, 0.0f * scaleY);
        path.rCubicTo(PathHelper.rLineToThenScale(scaleY, -1.63f, path, 3.3f * scaleX, scaleX, 13.01f), (-5.14f) * scaleY, 27.58f * scaleX, (-8.47f) * scaleY, 42.98f * scaleX, (-8.23f) * scaleY);
        path.rCubicTo(52.21f * scaleX, 0.81f * scaleY, 94.86f * scaleX, 43.46f * scaleY, 95.68f * scaleX, 95.67f * scaleY);
        path.rCubicTo(0.24f * scaleX, 15.35f * scaleY, (-3.07f) * scaleX, 29.90f * scaleY, (-9.17f) * scaleX, 42.88f * scaleY);
        // This is the same nesting rule: the deepest call contributes the first segment.
        path.rCubicTo(PathHelper.rLineToThenScale(scaleY, 0.11f, path, PathHelper.rLineToThenScale(scaleY, 3.37f, path, PathHelper.rLineToThenScale(scaleY, 0.03f, path, 0.0f * scaleX, scaleX, -1.68f), scaleX, -0.05f), scaleX, -7.58f), 15.88f * scaleY, (-11.8f) * scaleX, 33.65f * scaleY, (-11.81f) * scaleX, 52.42f * scaleY);
        path.rCubicTo(0.0f * scaleX, 18.8f * scaleY, 4.25f * scaleX, 36.61f * scaleY, 11.86f * scaleX, 52.51f * scaleY);
        path.rCubicTo(PathHelper.rLineToThenScale(scaleY, 0.17f, path, PathHelper.rLineToThenScale(scaleY, 3.3f, path, PathHelper.rLineToThenScale(scaleY, 0.02f, path, PathHelper.rLineToThenScale(scaleY, 0.01f, path, (-0.01f) * scaleX, scaleX, 0.01f), scaleX, 1.63f), scaleX, 0.09f), scaleX, 6.08f), 12.96f * scaleY, 9.38f * scaleX, 27.49f * scaleY, 9.14f * scaleX, 42.81f * scaleY);
        path.close();

        // Clip and draw
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);

        // Draw border if needed
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * The drop shape starts at top centre (194.5, 0) and is drawn with relative curves.
     */
    public static Bitmap clipToDropShape(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.newPaint(true, true, true);

        Path path = new Path();
        float designWidth = 389f;
        float designHeight = 389f;

        float scaleX = width / designWidth;
        float scaleY = height / designHeight;

        // Shape path data (scaled)
        path.moveTo(194.5f * scaleX, 0.0f * scaleY);
        path.rCubicTo(PathHelper.rLineToXThenScale(scaleX, -115.5f, path, 0.0f * scaleY, scaleX, -28.39f), 0.0f * scaleY, (-53.28f) * scaleX, 14.98f * scaleY, (-67.21f) * scaleX, 37.46f * scaleY);
        path.rCubicTo((-7.47f) * scaleX, 12.07f * scaleY, (-11.79f) * scaleX, 26.3f * scaleY, (-11.79f) * scaleX, 41.54f * scaleY);
        path.rCubicTo(0.0f * scaleX, PathHelper.rLineToThenScale(scaleY, 115.5f, path, 0.0f * scaleX, scaleY, 47.32f), 16.9f * scaleX, 90.69f * scaleY, 44.99f * scaleX, 124.41f * scaleY);
        // A zero-length rLineTo adds no visible geometry and only splits the curve chain.
        path.rCubicTo(35.68f * scaleX, 42.83f * scaleY, 89.41f * scaleX, 70.09f * scaleY, 149.51f * scaleX, 70.09f * scaleY);
        path.rLineTo(0.0f * scaleX, 0.0f * scaleY);

        path.rCubicTo(45.4f * scaleX, 0.0f * scaleY, 87.17f * scaleX, (-15.56f) * scaleY, 120.27f * scaleX, (-41.63f) * scaleY);
        path.rCubicTo(45.21f * scaleX, (-35.62f) * scaleY, 74.23f * scaleX, (-90.85f) * scaleY, 74.23f * scaleX, (-152.87f) * scaleY);
        path.rLineTo(0.0f * scaleX, 0.0f * scaleY);
        path.rCubicTo(0.0f * scaleX, (-53.71f) * scaleY, (-21.77f) * scaleX, (-102.34f) * scaleY, (-56.97f) * scaleX, (-137.53f) * scaleY);
        path.rCubicTo((-35.2f) * scaleX, (-35.2f) * scaleY, (-83.82f) * scaleX, (-56.97f) * scaleY, (-137.53f) * scaleX, (-56.97f) * scaleY);
        path.close();

        // Clip and draw bitmap with shape
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // No xfermode was set on this paint, so this reset changes nothing for the draw above.
        paint.setXfermode(null);

        // Draw border if needed
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * One design size is shared by both axes. The scale is still computed separately for X and Y.
     */
    public static Bitmap clipToGearShape(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.newPaint(true, true, true);
        Path path = new Path();

        float designSize = 389f;
        float scaleX = width / designSize;
        float scaleY = height / designSize;

        // Main segment (scaled)
        float sideX = PathHelper.moveToThenScale(scaleY, 124.37f, path, 359.95f * scaleX, scaleX, -95.32f);
        // The returned side length is reused for both diagonal sides, so they stay equal.
        path.rLineTo(sideX, (-95.32f) * scaleY);
        path.rCubicTo((-10.23f) * scaleX, (-10.23f) * scaleY, (-22.13f) * scaleX, (-17.75f) * scaleY, (-34.83f) * scaleX, (-22.58f) * scaleY);
        path.rCubicTo((-35.39f) * scaleX, (-13.45f) * scaleY, (-76.93f) * scaleX, (-5.93f) * scaleY, (-105.43f) * scaleX, 22.58f * scaleY);
        path.rLineTo(sideX, 95.32f * scaleY);
        path.rCubicTo((-29.82f) * scaleX, 29.82f * scaleY, (-36.68f) * scaleX, 73.91f * scaleY, (-20.58f) * scaleX, 110.29f * scaleY);
        path.rCubicTo(4.81f * scaleX, 10.87f * scaleY, 11.67f * scaleX, 21.06f * scaleY, 20.58f * scaleX, 29.97f * scaleY);
        // The gear teeth are 95.32 by 95.32 design-unit diagonal runs joined by rounded curves.
        path.rLineTo(95.32f * scaleX, 95.32f * scaleY);
        path.rCubicTo(30.54f * scaleX, 30.54f * scaleY, 76.04f * scaleX, 37.0f * scaleY, 112.91f * scaleX, 19.38f * scaleY);
        path.rCubicTo(9.89f * scaleX, (-4.73f) * scaleY, 19.16f * scaleX, (-11.19f) * scaleY, 27.35f * scaleX, (-19.38f) * scaleY);
        path.rLineTo(95.32f * scaleX, (-95.32f) * scaleY);
        path.rCubicTo(26.9f * scaleX, (-26.9f) * scaleY, 35.12f * scaleX, (-65.4f) * scaleY, 24.65f * scaleX, (-99.39f) * scaleY);
        path.rCubicTo((-4.6f) * scaleX, (-14.95f) * scaleY, (-12.82f) * scaleX, (-29.03f) * scaleY, (-24.65f) * scaleX, (-40.87f) * scaleY);
        path.close();

        // Clip and draw bitmap
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);

        // Draw border if needed
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * The shield outline starts at its upper-right corner and is traced counter-clockwise with
     * absolute coordinates.
     */
    public static Bitmap clipToShieldShape(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.newPaint(true, true, true);
        Path path = new Path();

        float designWidth = 389f;
        float designHeight = 389f;

        float scaleX = width / designWidth;
        float scaleY = height / designHeight;

        // Scaled path data
        path.moveTo(333.99f * scaleX, 68.3f * scaleY);

    path.lineTo(234.05f * scaleX, 10.6f * scaleY);
    path.cubicTo(221.81f * scaleX, 3.53f * scaleY, 208.16f * scaleX, 0f * scaleY, 194.5f * scaleX, 0f * scaleY);
    path.cubicTo(180.84f * scaleX, 0f * scaleY, 167.19f * scaleX, 3.53f * scaleY, 154.95f * scaleX, 10.6f * scaleY);
    path.lineTo(55.01f * scaleX, 68.3f * scaleY);

    path.cubicTo(39.68f * scaleX, 77.15f * scaleY, 28.03f * scaleX, 90.71f * scaleY, 21.47f * scaleX, 106.55f * scaleY);
    path.cubicTo(17.56f * scaleX, 115.99f * scaleY, 15.46f * scaleX, 126.25f * scaleY, 15.46f * scaleX, 136.8f * scaleY);
    path.lineTo(15.46f * scaleX, 252.2f * scaleY);

    path.cubicTo(15.46f * scaleX, 264.78f * scaleY, 18.45f * scaleX, 276.94f * scaleY, 23.92f * scaleX, 287.8f * scaleY);
    path.cubicTo(30.74f * scaleX, 301.34f * scaleY, 41.43f * scaleX, 312.86f * scaleY, 55.01f * scaleX, 320.7f * scaleY);
    path.lineTo(154.95f * scaleX, 378.4f * scaleY);

    path.cubicTo(169.23f * scaleX, 386.65f * scaleY, 185.45f * scaleX, 390.08f * scaleY, 201.35f * scaleX, 388.7f * scaleY);
    path.cubicTo(212.69f * scaleX, 387.72f * scaleY, 223.86f * scaleX, 384.28f * scaleY, 234.05f * scaleX, 378.4f * scaleY);
    path.lineTo(333.99f * scaleX, 320.7f * scaleY);

    path.cubicTo(346.23f * scaleX, 313.63f * scaleY, 356.11f * scaleX, 303.57f * scaleY, 362.94f * scaleX, 291.75f * scaleY);
    path.cubicTo(369.77f * scaleX, 279.92f * scaleY, 373.54f * scaleX, 266.33f * scaleY, 373.54f * scaleX, 252.2f * scaleY);
    path.lineTo(373.54f * scaleX, 136.8f * scaleY);

    path.cubicTo(373.54f * scaleX, 125.13f * scaleY, 370.97f * scaleX, 113.83f * scaleY, 366.23f * scaleX, 103.59f * scaleY);
    path.cubicTo(359.49f * scaleX, 89.02f * scaleY, 348.36f * scaleX, 76.6f * scaleY, 333.99f * scaleX, 68.3f * scaleY);

    path.close();


    // Clip and draw
    canvas.clipPath(path);
    paint.setStyle(Paint.Style.FILL);
    canvas.drawBitmap(bitmap, 0, 0, paint);

    // Draw border if needed
    if (borderWidth > 0) {
        Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
        canvas.drawPath(path, borderPaint);
    }

    return output;
    }

    /**
     * The cloud outline ends back at its starting point (366.56, 224.54) before closing.
     */
    public static Bitmap clipToCloudShape(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.newPaint(true, true, true);
        Path path = new Path();

        float designWidth = 389f;
        float designHeight = 389f;

        float scaleX = width / designWidth;
        float scaleY = height / designHeight;

        // Original path, scaled
        path.moveTo(366.56f * scaleX, 224.54f * scaleY);
        path.cubicTo(362.33f * scaleX, 214.97f * scaleY, 360.22f * scaleX, 204.74f * scaleY, 360.22f * scaleX, 194.50f * scaleY);
        path.cubicTo(360.22f * scaleX, 184.26f * scaleY, 362.33f * scaleX, 174.03f * scaleY, 366.56f * scaleX, 164.46f * scaleY);
        path.lineTo(366.56f * scaleX, 164.46f * scaleY);
        path.cubicTo(372.81f * scaleX, 150.31f * scaleY, 374.27f * scaleX, 135.55f * scaleY, 371.85f * scaleX, 121.74f * scaleY);
        path.cubicTo(366.39f * scaleX, 90.60f * scaleY, 341.20f * scaleX, 64.26f * scaleY, 306.54f * scaleX, 60.51f * scaleY);
        path.lineTo(306.54f * scaleX, 60.51f * scaleY);
        path.cubicTo(296.14f * scaleX, 59.39f * scaleY, 286.22f * scaleX, 56.10f * scaleY, 277.36f * scaleX, 50.98f * scaleY);
        path.cubicTo(268.50f * scaleX, 45.86f * scaleY, 260.69f * scaleX, 38.91f * scaleY, 254.51f * scaleX, 30.47f * scaleY);
        path.lineTo(254.51f * scaleX, 30.47f * scaleY);
        path.cubicTo(247.69f * scaleX, 21.13f * scaleY, 239.23f * scaleX, 13.94f * scaleY, 229.88f * scaleX, 8.90f * scaleY);
        path.cubicTo(198.57f * scaleX, -8.01f * scaleY, 157.35f * scaleX, -0.82f * scaleY, 134.47f * scaleX, 30.47f * scaleY);
        path.lineTo(134.47f * scaleX, 30.47f * scaleY);
        path.cubicTo(128.79f * scaleX, 38.24f * scaleY, 121.73f * scaleX, 44.74f * scaleY, 113.73f * scaleX, 49.71f * scaleY);
        path.cubicTo(104.34f * scaleX, 55.55f * scaleY, 93.67f * scaleX, 59.29f * scaleY, 82.44f * scaleX, 60.50f * scaleY);
        path.lineTo(82.44f * scaleX, 60.50f * scaleY);
        path.cubicTo(73.63f * scaleX, 61.45f * scaleY, 65.44f * scaleX, 63.86f * scaleY, 58.02f * scaleX, 67.44f * scaleY);
        path.cubicTo(23.32f * scaleX, 84.20f * scaleY, 5.68f * scaleX, 126.53f * scaleY, 22.44f * scaleX, 164.46f * scaleY);
        path.lineTo(22.44f * scaleX, 164.46f * scaleY);
        path.cubicTo(30.89f * scaleX, 183.59f * scaleY, 30.89f * scaleX, 205.40f * scaleY, 22.44f * scaleX, 224.54f * scaleY);
        path.lineTo(22.44f * scaleX, 224.54f * scaleY);
        path.cubicTo(8.03f * scaleX, 257.16f * scaleY, 19.06f * scaleX, 293.03f * scaleY, 44.50f * scaleX, 313.09f * scaleY);
        path.cubicTo(54.97f * scaleX, 321.34f * scaleY, 67.87f * scaleX, 326.92f * scaleY, 82.45f * scaleX, 328.49f * scaleY);
        path.lineTo(82.45f * scaleX, 328.49f * scaleY);
        path.cubicTo(103.25f * scaleX, 330.74f * scaleY, 122.13f * scaleX, 341.64f * scaleY, 134.48f * scaleX, 358.53f * scaleY);
        path.lineTo(134.48f * scaleX, 358.53f * scaleY);
        path.cubicTo(154.78f * scaleX, 386.30f * scaleY, 189.54f * scaleX, 395.09f * scaleY, 218.99f * scaleX, 384.89f * scaleY);
        path.cubicTo(232.62f * scaleX, 380.17f * scaleY, 245.12f * scaleX, 371.38f * scaleY, 254.51f * scaleX, 358.53f * scaleY);
        path.lineTo(254.51f * scaleX, 358.53f * scaleY);
        path.cubicTo(266.85f * scaleX, 341.64f * scaleY, 285.74f * scaleX, 330.74f * scaleY, 306.54f * scaleX, 328.49f * scaleY);
        path.lineTo(306.54f * scaleX, 328.49f * scaleY);
        path.cubicTo(320.51f * scaleX, 326.98f * scaleY, 332.95f * scaleX, 321.80f * scaleY, 343.17f * scaleX, 314.11f * scaleY);
        path.cubicTo(369.55f * scaleX, 294.26f * scaleY, 381.21f * scaleX, 257.72f * scaleY, 366.56f * scaleX, 224.54f * scaleY);

        // Close the path and clip the canvas to it
        PathHelper.closeAndClip(path, 366.56f * scaleX, 224.54f * scaleY, canvas, path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // Draw border if needed
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * The flower outline's start point serves both as the move target and as the first control x.
     */
    public static Bitmap clipToFlowerShape(Bitmap bitmap, int borderWidth, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.newPaint(true, true, true);

        Path path = new Path();
        float designWidth = 389f;
        float designHeight = 389f;

        float scaleX = width / designWidth;
        float scaleY = height / designHeight;

        // Scaled path
        float startX = 369.18f * scaleX;
        // The helper both moves and lines to the start and supplies the first control x, so it
        // must run before any other segment.
        path.cubicTo(PathHelper.moveAndLineToThenScale(scaleY, 150.05f, path, startX, startX, scaleX, 363.83f), 145.25f * scaleY, 359.46f * scaleX, 139.58f * scaleY, 356.20f * scaleX, 133.37f * scaleY);
        path.cubicTo(351.26f * scaleX, 123.96f * scaleY, 348.86f * scaleX, 113.28f * scaleY, 349.44f * scaleX, 102.41f * scaleY);
        path.lineTo(349.44f * scaleX, 102.41f * scaleY);
        path.cubicTo(350.70f * scaleX, 78.88f * scaleY, 338.24f * scaleX, 58.08f * scaleY, 319.36f * scaleX, 47.29f * scaleY);
        path.cubicTo(309.77f * scaleX, 41.81f * scaleY, 298.53f * scaleX, 38.92f * scaleY, 286.59f * scaleX, 39.56f * scaleY);
        path.lineTo(286.59f * scaleX, 39.56f * scaleY);
        path.cubicTo(277.77f * scaleX, 40.03f * scaleY, 269.09f * scaleX, 38.55f * scaleY, 261.10f * scaleX, 35.33f * scaleY);
        path.cubicTo(252.73f * scaleX, 31.96f * scaleY, 245.13f * scaleX, 26.70f * scaleY, 238.95f * scaleX, 19.82f * scaleY);
        path.lineTo(238.95f * scaleX, 19.82f * scaleY);
        path.cubicTo(235.43f * scaleX, 15.90f * scaleY, 231.53f * scaleX, 12.57f * scaleY, 227.35f * scaleX, 9.81f * scaleY);
        path.cubicTo(207.84f * scaleX, -3.06f * scaleY, 182.37f * scaleX, -3.27f * scaleY, 162.66f * scaleX, 9.17f * scaleY);
        path.cubicTo(158.11f * scaleX, 12.04f * scaleY, 153.86f * scaleX, 15.59f * scaleY, 150.07f * scaleX, 19.82f * scaleY);
        path.lineTo(150.07f * scaleX, 19.82f * scaleY);
        path.cubicTo(145.55f * scaleX, 24.86f * scaleY, 140.26f * scaleX, 29.03f * scaleY, 134.46f * scaleX, 32.22f * scaleY);
        path.cubicTo(124.79f * scaleX, 37.55f * scaleY, 113.71f * scaleX, 40.16f * scaleY, 102.42f * scaleX, 39.56f * scaleY);
        path.lineTo(102.42f * scaleX, 39.56f * scaleY);
        path.cubicTo(92.60f * scaleX, 39.03f * scaleY, 83.26f * scaleX, 40.90f * scaleY, 74.92f * scaleX, 44.62f * scaleY);
        path.cubicTo(67.43f * scaleX, 47.96f * scaleY, 60.75f * scaleX, 52.81f * scaleY, 55.26f * scaleX, 58.77f * scaleY);
        path.cubicTo(44.79f * scaleX, 70.15f * scaleY, 38.67f * scaleX, 85.58f * scaleY, 39.58f * scaleX, 102.42f * scaleY);
        path.cubicTo(39.94f * scaleX, 109.21f * scaleY, 39.15f * scaleX, 115.92f * scaleY, 37.29f * scaleX, 122.30f * scaleY);
        path.cubicTo(34.21f * scaleX, 132.88f * scaleY, 28.23f * scaleX, 142.53f * scaleY, 19.84f * scaleX, 150.07f * scaleY);
        path.lineTo(19.84f * scaleX, 150.07f * scaleY);
        path.cubicTo(14.13f * scaleX, 155.20f * scaleY, 9.66f * scaleX, 161.15f * scaleY, 6.42f * scaleX, 167.56f * scaleY);
        path.cubicTo(-2.13f * scaleX, 184.48f * scaleY, -2.11f * scaleX, 204.65f * scaleY, 6.47f * scaleX, 221.55f * scaleY);
        path.cubicTo(9.71f * scaleX, 227.93f * scaleY, 14.17f * scaleX, 233.85f * scaleY, 19.85f * scaleX, 238.95f * scaleY);
        path.lineTo(19.85f * scaleX, 238.95f * scaleY);
        path.cubicTo(26.26f * scaleX, 244.71f * scaleY, 31.27f * scaleX, 251.71f * scaleY, 34.65f * scaleX, 259.41f * scaleY);
        path.cubicTo(38.35f * scaleX, 267.86f * scaleY, 40.10f * scaleX, 277.16f * scaleY, 39.59f * scaleX, 286.60f * scaleY);
        path.lineTo(39.59f * scaleX, 286.60f * scaleY);
        path.cubicTo(38.33f * scaleX, 310.15f * scaleY, 50.82f * scaleX, 330.98f * scaleY, 69.74f * scaleX, 341.76f * scaleY);
        path.cubicTo(79.31f * scaleX, 347.21f * scaleY, 90.53f * scaleX, 350.09f * scaleY, 102.45f * scaleX, 349.45f * scaleY);
        path.lineTo(102.45f * scaleX, 349.45f * scaleY);
        path.cubicTo(111.48f * scaleX, 348.96f * scaleY, 120.37f * scaleX, 350.54f * scaleY, 128.51f * scaleX, 353.91f * scaleY);
        path.cubicTo(136.66f * scaleX, 357.28f * scaleY, 144.06f * scaleX, 362.46f * scaleY, 150.09f * scaleX, 369.18f * scaleY);
        path.lineTo(150.09f * scaleX, 369.18f * scaleY);
        path.cubicTo(167.61f * scaleX, 388.69f * scaleY, 194.76f * scaleX, 393.79f * scaleY, 217.32f * scaleX, 384.50f * scaleY);
        path.cubicTo(225.33f * scaleX, 381.20f * scaleY, 232.76f * scaleX, 376.09f * scaleY, 238.98f * scaleX, 369.17f * scaleY);
        path.lineTo(238.98f * scaleX, 369.17f * scaleY);
        path.cubicTo(244.76f * scaleX, 362.74f * scaleY, 251.78f * scaleX, 357.72f * scaleY, 259.51f * scaleX, 354.34f * scaleY);
        path.cubicTo(267.94f * scaleX, 350.66f * scaleY, 277.21f * scaleX, 348.92f * scaleY, 286.63f * scaleX, 349.43f * scaleY);
        path.lineTo(286.63f * scaleX, 349.43f * scaleY);
        path.cubicTo(303.21f * scaleX, 350.32f * scaleY, 318.44f * scaleX, 344.39f * scaleY, 329.76f * scaleX, 334.21f * scaleY);
        path.cubicTo(342.66f * scaleX, 322.60f * scaleY, 350.49f * scaleX, 305.47f * scaleY, 349.48f * scaleX, 286.57f * scaleY);
        path.lineTo(349.48f * scaleX, 286.57f * scaleY);
        path.cubicTo(348.99f * scaleX, 277.54f * scaleY, 350.57f * scaleX, 268.65f * scaleY, 353.94f * scaleX, 260.51f * scaleY);
        path.cubicTo(357.31f * scaleX, 252.36f * scaleY, 362.49f * scaleX, 244.96f * scaleY, 369.21f * scaleX, 238.93f * scaleY);
        path.lineTo(369.21f * scaleX, 238.93f * scaleY);
        path.cubicTo(387.53f * scaleX, 222.48f * scaleY, 393.15f * scaleX, 197.53f * scaleY, 386.07f * scaleX, 175.86f * scaleY);
        path.cubicTo(382.94f * scaleX, 166.27f * scaleY, 377.31f * scaleX, 157.32f * scaleY, 369.21f * scaleX, 150.04f * scaleY);
        path.close();

        // Clip and draw
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // Draw border if needed
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Returns a list that is never null. The list may be empty, and its elements are path strings
     * from JSON.
     */
    public static List loadImagePaths(Context context, int widgetId) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        String jsonPaths = PrefsAccess.getIndexedString("imagesc_list_", widgetId, sharedPrefs, null);
        if (jsonPaths != null) {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<String>>() {}.getType();
            // Gson returns null for the literal JSON "null", and the next line maps that case to
            // an empty list.
            List paths = gson.fromJson(jsonPaths, listType);
            return paths != null ? paths : new ArrayList<>();
        }

        // Backward compatibility: load single string from SharedPreferences
        String singlePath = PrefsAccess.getIndexedString("imagec_", widgetId, sharedPrefs, null);

        if (singlePath != null) {
            return WidgetPrefs.toSingleList(singlePath);
        }
        return new ArrayList<>();
    }

    /**
     * Moves the widget's stored image index on by one step, wrapping to the start of the list.
     */
    public static void advanceImageIndex(Context context, int widgetId) {
        List imagePaths = loadImagePaths(context, widgetId);
        // With zero or one image there is nothing to rotate, so the index is left untouched.
        if (imagePaths.size() <= 1) {
            return; // No rotation needed for single image
        }

        SharedPreferences sharedPrefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        // The modulo keeps the stored index below the list size. For example, with 3 images an
        // index of 2 steps to 0.
        int currentIndex = PrefsAccess.getIndexedIntPlus("current_image_index_", widgetId, sharedPrefs, 0, 1) % imagePaths.size();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        PaintFactory.putIndexedInt("current_image_index_", widgetId, editor, currentIndex);
    }

    /**
     * Arms the next rotation alarm for one widget. Each run arms exactly one alarm, and onReceive
     * re-arms after it fires, which forms a chain.
     */
    public static void scheduleImageRotation(Context context, int widgetId) {
        List imagePaths = loadImagePaths(context, widgetId);
        // With zero or one image no alarm is set, so the chain stops until onUpdate runs again.
        if (imagePaths.size() <= 1) {
            return;
        }

        SharedPreferences sharedPrefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        // The 1000L turns the value into milliseconds in long arithmetic. With the defaults 30 and
        // 60 the result would be 30 × 60 × 1000 = 1,800,000 ms.
        long interval = PathHelper.getIndexedIntMultiplied("intervalc_", widgetId, sharedPrefs, 30, 60) * 1000L;
        Intent intent = PrefsAccess.newBroadcastIntent(context, PhotoCustom24.class, "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE", "appWidgetId", widgetId);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        // The widget id is the request code, so each widget gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes its extras instead of creating a duplicate.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId, intent, flags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // ELAPSED_REALTIME_WAKEUP counts from boot, so wall-clock changes do not shift it, and
            // it can wake the device.
            PathHelper.scheduleAlarm(interval, alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, pendingIntent);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme service is started before the widgets render.
        ServiceHelper.startServiceIfNotStarted(context, PhotoCustom24.class, ThemeCheckerService.class);
        
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
            // Each update re-arms the rotation alarm. Because of the shared request code, this
            // replaces any pending one for the widget.
            scheduleImageRotation(context, appWidgetId);
            
            SharedPreferences sharedPrefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
            boolean changeOnUnlock = WidgetPrefs.getIndexedBoolean("change_on_unlock_", appWidgetId, sharedPrefs, false);
            if (changeOnUnlock) {
                // The shared receiver is registered once, the first time any widget has
                // unlock-change enabled.
                if (unlockReceiver == null) {
                    unlockReceiver = new UnlockReceiver(13);
                    IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                    // It is registered on the application context so that the registration
                    // outlives this short-lived broadcast's context.
                    context.getApplicationContext().registerReceiver(unlockReceiver, filter);
                }
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // The widget is re-rendered with the new options so that the size-based scaling follows a
        // resize.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass call runs first so that standard widget broadcasts still reach onUpdate,
        // onDeleted and the other handlers.
        super.onReceive(context, intent);

        if ("com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE".equals(intent.getAction())) {
            int widgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            // A missing extra yields INVALID_APPWIDGET_ID, and such an intent is ignored.
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // The index advances before the render so that the new image is the one shown.
                advanceImageIndex(context, widgetId);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                updateWidget(context, appWidgetManager, widgetId, options);
                // The alarm is re-armed after each tick, which continues the chain.
                scheduleImageRotation(context, widgetId);
            }
        } else if ("com.renroza.nothing.widgetspro.ACTION_SCREEN_UNLOCK".equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom24.class);
            // Only widgets whose own unlock setting is on change image. Their alarms are not
            // rescheduled here.
            for (int widgetId : widgetIds) {
                SharedPreferences sharedPrefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
                boolean changeOnUnlock = WidgetPrefs.getIndexedBoolean("change_on_unlock_", widgetId, sharedPrefs, false);
                if (changeOnUnlock) {
                    advanceImageIndex(context, widgetId);
                    Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                    updateWidget(context, appWidgetManager, widgetId, options);
                }
            }
        }
    }

    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Get default size
        int defaultWidth = 150;
        int defaultHeight = 150;

        // Create PendingIntent to open PhotoActivityCircle24
        Intent clickIntent = PrefsAccess.newActivityIntent(context, PhotoActivityCircle24.class, "appWidgetId", appWidgetId);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, clickIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        RemoteViews views;

    // Check purchase status
    SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    // The purchase flag is keyed by the class's simple name in the default preferences.
    boolean isPurchased = defaultPrefs.getBoolean("PhotoCustom24", false);

    // Unlicensed widgets show the purchase layout, whose panel opens the store page.
    if (!isPurchased) {
        // Show unlicensed layout
        views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

        // Create PendingIntent to open Play Store
        Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
        playStoreIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));

        PendingIntent playStorePendingIntent = PendingIntent.getActivity(context, 0, playStoreIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.unlicensedLayout, playStorePendingIntent);
        // Even unlicensed, the image still opens the configuration activity.
        views.setOnClickPendingIntent(R.id.widgetImage, pendingIntent);

    } else {
        // Purchased user
        boolean materialYouEnabled = defaultPrefs.getBoolean("material_you", false);

        if (materialYouEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.photo_circle_you);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.photo_circle);
        }

        // Enable click to open activity
        views.setOnClickPendingIntent(R.id.widgetImage, pendingIntent);
    }
        // Get threshold from SharedPreferences
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // These two stored values steer the size choice below, with defaults of 145 dp height and
        // 200 dp width.
        int threshold = sharedPrefs.getInt("widget_min_height_threshold", 145); // Default to 145 if not set
        int maxWidthForScale = sharedPrefs.getInt("widget_max_width_for_scaling", 200); // Default to 200 if not set

        int height = defaultHeight;
        int width = defaultWidth;
        
        if (newOptions != null) {
            width = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, defaultWidth);
            height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, defaultHeight);

            // Use threshold to determine which dimension (height or width) to use for scaling
            float scalingDimension;
            // For example, at width 250 and height 120 (below 145) the side is min(250, 200) =
            // 200. At width 160 and height 180 it is min(160, 180) = 160.
            if (height < threshold) {
                // If height is below threshold, use minimum of width and maxWidthForScale
                scalingDimension = Math.min(width, maxWidthForScale);
            } else {
                // If height is above threshold, use minimum of width and height as before
                scalingDimension = Math.min(width, height);
            }

            // Apply scaling dimension to the layout
            views.setViewLayoutHeight(R.id.photo_circle, scalingDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.photo_circle, scalingDimension, TypedValue.COMPLEX_UNIT_DIP);

            // The image view is only resized in the licensed layouts.
            if (views.getLayoutId() == R.layout.photo_circle || views.getLayoutId() == R.layout.photo_circle_you) {
                views.setViewLayoutHeight(R.id.widgetImage, scalingDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widgetImage, scalingDimension, TypedValue.COMPLEX_UNIT_DIP);
            }
        }
        // Use the same scaling dimension logic for image size (for ImageRenderTask)
        int imageSizeDimension;
        // This runs even without options. Then the defaults are 150 by 150, and since 150 is not
        // below 145 the size is min(150, 150) = 150.
        if (height < threshold) {
            // If height is below threshold, use minimum of width and maxWidthForScale
            imageSizeDimension = Math.min(width, maxWidthForScale);
        } else {
            // If height is above threshold, use minimum of width and height as before
            imageSizeDimension = Math.min(width, height);
        }

        // Load image
        SharedPreferences sharedPref = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        List imagePaths = loadImagePaths(context, appWidgetId);
        String selectedImagePath = null;
        if (!imagePaths.isEmpty()) {
            int currentIndex = WidgetPrefs.getIndexedInt("current_image_index_", appWidgetId, sharedPref, 0);
            // If the list shrank, an out-of-range index is reset to 0 and saved, so get() below
            // stays in bounds.
            if (currentIndex >= imagePaths.size()) {
                currentIndex = 0;
                SharedPreferences.Editor editor = sharedPref.edit();
                PaintFactory.putIndexedInt("current_image_index_", appWidgetId, editor, currentIndex);
            }
            selectedImagePath = (String) imagePaths.get(currentIndex);
        }
        // If nothing is stored, the border color falls back to 12 and the background value to 23.
        int defaultBorderColor = 12;
        int selectedColor = WidgetPrefs.getIndexedInt("borderc_", appWidgetId, sharedPref, defaultBorderColor);
        SharedPreferences backgroundPrefs = context.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE);
        int defaultColorResId = 23;
        int bgColor = backgroundPrefs.getInt(WidgetPrefs.buildClassKey(PhotoCustom24.class, new StringBuilder(), "_background_", appWidgetId), defaultColorResId);
        String nameText = PrefsAccess.getIndexedString("name_text_", appWidgetId, sharedPref, "");
        
        // Handle position with backward compatibility for float values
        float positionValue = 0f;
        // getFloat throws ClassCastException when the key holds an int. That case occurs with the
        // older int positions.
        try {
            // Try to get as float first
            SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
            positionValue = prefs.getFloat("name_position_" + appWidgetId, 0f);
        } catch (ClassCastException e) {
            // If stored as int, convert it
            int oldPosition = WidgetPrefs.getIndexedInt("name_position_", appWidgetId, sharedPref, 0);
            // Old position codes map to offsets as follows: 1 becomes -0.42 and 3 becomes 0.42.
            // Code 0, and any other code, becomes 0.
            switch (oldPosition) {
                case 0: positionValue = 0f; break;
                case 1: positionValue = -0.42f; break;
                case 3: positionValue = 0.42f; break;
                default: positionValue = 0f; break;
            }
        }
        float textSizeMultiplier = WidgetPrefs.getIndexedFloat("text_size_", appWidgetId, sharedPref, 0.25f);
        int styledSize = imageSizeDimension;
        
        // Rendering runs on a new thread so that image loading and shaping stay off the broadcast
        // thread. That task receives the views and the manager.
        new Thread(new ImageRenderTask(this, context, appWidgetId, selectedImagePath, bgColor, selectedColor, views, nameText, styledSize, textSizeMultiplier, positionValue, appWidgetManager,17)).start();

    }
    
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The last instance is gone, so the shared receiver is unregistered and cleared. A later
        // onUpdate can then register it anew.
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
        
        // Check if any widgets remain
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgets = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom24.class);
        
        // Each deleted widget's alarm is cancelled, using the widget id as request code.
        for (int deletedId : appWidgetIds) {
            Intent updateIntent = PrefsAccess.newBroadcastIntent(context, PhotoCustom24.class, "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE", "appWidgetId", deletedId);
            
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, deletedId, updateIntent, flags);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
        if (remainingWidgets.length == 0) {
            Log.d("PhotoCircle", "Cancelled all periodic updates - no widgets remaining");
        }
    }
}
