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
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle25;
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
 * Home-screen widget provider that shows a rotating photo cut into one of several outlines. Each
 * maskWith method returns a new bitmap the size of its input, with pixels outside the outline left
 * transparent, so the input bitmap is not drawn on.
 */
public class PhotoCustom25 extends AppWidgetProvider {
    /**
     * A single receiver is shared by every instance and every widget id. It is registered at most
     * once, on the application context, because a provider instance lives only for one broadcast.
     */
    public static UnlockReceiver unlockReceiver;

    /**
     * Every outline is drawn in a 389 x 389 design space and scaled on each axis separately, so a
     * non-square bitmap stretches the shape rather than cropping it. The steps are: clip to the
     * path, fill the path, then draw the photo with SRC_IN so it shows only where the fill put
     * alpha.
     */
    public static Bitmap maskWithRoundedBlob(Bitmap originalBitmap, int borderWidth, Context context) {
        int w = originalBitmap.getWidth();
        int h = originalBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint maskPaint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();
        // Worked example: for a 194 px wide bitmap, scaleX = 194 / 389 ≈ 0.4987, so the design x
        // of 193.4 lands at about 96.5 px, near the horizontal centre.
        float scaleX = w / 389.0f;
        float scaleY = h / 389.0f;

        // The rest of the outline uses relative cubics. Each segment starts where the previous one
        // ended, so reordering, removing or rescaling a single segment shifts every segment after
        // it and the outline will no longer meet its start.
        path.rCubicTo(PathHelper.moveToScaledY(scaleY, 0.0f, path, 193.4f * scaleX, scaleX, -56.53f),
                0.31f * scaleY, -107.34f * scaleX, 24.74f * scaleY, -142.68f * scaleX, 63.51f * scaleY);
        path.rCubicTo(-31.28f * scaleX, 34.32f * scaleY,
                -50.44f * scaleX, 79.87f * scaleY,
                -50.72f * scaleX, 129.89f * scaleY);
        path.rCubicTo(-0.22f * scaleX, 38.83f * scaleY,
                11.34f * scaleX, 75.28f * scaleY,
                31.26f * scaleX, 105.95f * scaleY);
        path.rCubicTo(16.6f * scaleX, 25.56f * scaleY,
                39.01f * scaleX, 47.1f * scaleY,
                65.26f * scaleX, 62.65f * scaleY);
        path.rCubicTo(29.18f * scaleX, 17.29f * scaleY,
                63.11f * scaleX, 27.19f * scaleY,
                99.08f * scaleX, 26.99f * scaleY);
        path.rCubicTo(43.92f * scaleX, -0.24f * scaleY,
                84.39f * scaleX, -15.04f * scaleY,
                116.83f * scaleX, -39.81f * scaleY);
        path.rCubicTo(46.27f * scaleX, -35.33f * scaleY,
                76.22f * scaleX, -90.95f * scaleY,
                76.57f * scaleX, -153.58f * scaleY);
        path.rCubicTo(0.17f * scaleX, -31.05f * scaleY,
                -7.18f * scaleX, -60.58f * scaleY,
                -20.32f * scaleX, -86.84f * scaleY);
        path.rCubicTo(-19.17f * scaleX, -38.32f * scaleY,
                -50.64f * scaleX, -69.7f * scaleY,
                -89.04f * scaleX, -88.74f * scaleY);
        path.rCubicTo(-26.11f * scaleX, -13.95f * scaleY,
                -55.42f * scaleX, -21.19f * scaleY,
                -86.24f * scaleX, -21.02f * scaleY);

        // Closing joins the last relative segment back to the start so the fill and the clip both
        // see a closed region.
        path.close();

        // Clip, draw image, apply mask
        canvas.clipPath(path);
        maskPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, maskPaint);
        // SRC_IN keeps the photo only where the destination already has alpha. That is the filled
        // path drawn just above, so the fill must come before this mode is set.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(originalBitmap, 0, 0, maskPaint);
        // The mode is cleared so this paint does not carry SRC_IN into any later draw.
        maskPaint.setXfermode(null);

        // Border
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderStyle(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Unlike the blob, this outline uses absolute coordinates scaled from the 389 design space.
     * The lineTo calls that repeat the point the previous curve ended on are zero-length and do
     * not change the shape. This method relies on the clip alone: the photo is drawn with no fill
     * pass and no transfer mode.
     */
    public static Bitmap maskWithWavyCircle(Bitmap originalBitmap, int borderWidth, Context context) {
        int w = originalBitmap.getWidth();
        int h = originalBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint maskPaint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();
        float scaleX = w / 389.0f;
        float scaleY = h / 389.0f;

        // The y value returned here is reused as the end y of the left and right lobes, so those
        // lobes meet the start height exactly.
        float startY = PathHelper.startAtScaledY(scaleY, 164.77f, path, 378.69f * scaleX, 378.69f * scaleX);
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
        path.cubicTo(206.79f * scaleX, -3.44f * scaleY, 182.21f * scaleX, -3.44f * scaleY, 164.77f * scaleX, 10.31f * scaleY);
        path.lineTo(164.77f * scaleX, 10.31f * scaleY);
        path.cubicTo(154.43f * scaleX, 18.47f * scaleY, 141.19f * scaleX, 22.01f * scaleY, 128.15f * scaleX, 20.12f * scaleY);
        path.lineTo(128.15f * scaleX, 20.12f * scaleY);
        path.cubicTo(106.18f * scaleX, 16.93f * scaleY, 84.89f * scaleX, 29.23f * scaleY, 76.66f * scaleX, 49.85f * scaleY);
        path.lineTo(76.66f * scaleX, 49.85f * scaleY);
        path.cubicTo(74.07f * scaleX, 56.35f * scaleY, 70.12f * scaleX, 62.12f * scaleY, 65.16f * scaleX, 66.85f * scaleY);
        path.cubicTo(60.77f * scaleX, 71.02f * scaleY, 55.59f * scaleX, 74.37f * scaleY, 49.85f * scaleX, 76.66f * scaleY);
        path.lineTo(49.85f * scaleX, 76.66f * scaleY);
        path.cubicTo(29.23f * scaleX, 84.89f * scaleY, 16.93f * scaleX, 106.18f * scaleY, 20.12f * scaleX, 128.15f * scaleY);
        // This segment ends on the shared start height so the left lobe lines up with the right
        // one.
        path.cubicTo(22.01f * scaleX, 141.19f * scaleY, 18.46f * scaleX, 154.43f * scaleY, 10.31f * scaleX, startY);
        path.lineTo(10.31f * scaleX, startY);
        path.cubicTo(-3.44f * scaleX, 182.21f * scaleY, -3.44f * scaleX, 206.79f * scaleY, 10.31f * scaleX, 224.23f * scaleY);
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
        // This final curve returns to the starting point before close(), so close adds no visible
        // straight edge.
        path.cubicTo(392.44f * scaleX, 206.79f * scaleY, 392.44f * scaleX, 182.21f * scaleY, 378.69f * scaleX, startY);
        path.close();

        // Clip + Draw image
        canvas.clipPath(path);
        maskPaint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0, 0, maskPaint);

        // Border
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderStyle(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Scalloped outline in absolute design coordinates. As with the wavy circle, only the clip
     * limits the photo here.
     */
    public static Bitmap maskWithScallopedSeal(Bitmap originalBitmap, int borderWidth, Context context) {
        int w = originalBitmap.getWidth();
        int h = originalBitmap.getHeight();
        float scaleX = w / 389.0f;
        float scaleY = h / 389.0f;

        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint maskPaint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();

        // Start near the right edge, above center
        path.moveTo(384.52f * scaleX, 98.71f * scaleY);

        path.cubicTo(381.69f * scaleX, 88.06f * scaleY,
                377.51f * scaleX, 77.7f * scaleY,
                372.0f * scaleX, 67.89f * scaleY);

        path.cubicTo(366.18f * scaleX, 57.53f * scaleY,
                358.85f * scaleX, 47.78f * scaleY,
                350.04f * scaleX, 38.96f * scaleY);
        path.lineTo(350.04f * scaleX, 38.96f * scaleY);

        path.cubicTo(331.34f * scaleX, 20.26f * scaleY,
                308.45f * scaleX, 8.29f * scaleY,
                284.39f * scaleX, 3.05f * scaleY);

        // Some control points lie at negative y or beyond 389. Control points pull the curve but
        // need not lie on it, and whatever falls outside the bitmap is simply cut off by its
        // bounds.
        path.cubicTo(254.29f * scaleX, -3.5f * scaleY,
                222.37f * scaleX, 0.5f * scaleY,
                194.51f * scaleX, 15.03f * scaleY);

        path.cubicTo(166.64f * scaleX, 0.5f * scaleY,
                134.71f * scaleX, -3.5f * scaleY,
                104.62f * scaleX, 3.05f * scaleY);

        path.cubicTo(80.56f * scaleX, 8.29f * scaleY,
                57.67f * scaleX, 20.26f * scaleY,
                38.97f * scaleX, 38.96f * scaleY);
        path.lineTo(38.97f * scaleX, 38.96f * scaleY);

        path.cubicTo(21.8f * scaleX, 56.13f * scaleY,
                10.3f * scaleX, 76.82f * scaleY,
                4.48f * scaleX, 98.71f * scaleY);

        path.cubicTo(-3.98f * scaleX, 130.5f * scaleY,
                -0.46f * scaleX, 164.81f * scaleY,
                15.02f * scaleX, 194.51f * scaleY);

        path.cubicTo(6.41f * scaleX, 211.04f * scaleY,
                1.5f * scaleX, 228.99f * scaleY,
                0.3f * scaleX, 247.15f * scaleY);

        path.cubicTo(-1.0f * scaleX, 266.73f * scaleY,
                2.02f * scaleX, 286.54f * scaleY,
                9.35f * scaleX, 305.04f * scaleY);

        path.cubicTo(15.84f * scaleX, 321.43f * scaleY,
                25.71f * scaleX, 336.78f * scaleY,
                38.97f * scaleX, 350.04f * scaleY);
        path.lineTo(38.97f * scaleX, 350.04f * scaleY);

        path.cubicTo(45.71f * scaleX, 356.78f * scaleY,
                53.0f * scaleX, 362.65f * scaleY,
                60.69f * scaleX, 367.64f * scaleY);

        path.cubicTo(88.52f * scaleX, 385.71f * scaleY,
                121.62f * scaleX, 392.32f * scaleY,
                153.3f * scaleX, 387.46f * scaleY);

        path.cubicTo(157.11f * scaleX, 386.88f * scaleY,
                160.89f * scaleX, 386.13f * scaleY,
                164.64f * scaleX, 385.21f * scaleY);

        path.cubicTo(174.91f * scaleX, 382.7f * scaleY,
                184.95f * scaleX, 378.95f * scaleY,
                194.5f * scaleX, 373.96f * scaleY);

        path.cubicTo(207.55f * scaleX, 380.76f * scaleY,
                221.48f * scaleX, 385.28f * scaleY,
                235.7f * scaleX, 387.46f * scaleY);

        path.cubicTo(264.24f * scaleX, 391.83f * scaleY,
                293.94f * scaleX, 386.91f * scaleY,
                319.89f * scaleX, 372.68f * scaleY);

        path.cubicTo(330.71f * scaleX, 366.75f * scaleY,
                340.87f * scaleX, 359.2f * scaleY,
                350.03f * scaleX, 350.04f * scaleY);
        path.lineTo(350.03f * scaleX, 350.04f * scaleY);

        path.cubicTo(363.29f * scaleX, 336.78f * scaleY,
                373.16f * scaleX, 321.43f * scaleY,
                379.65f * scaleX, 305.04f * scaleY);

        path.cubicTo(390.51f * scaleX, 277.62f * scaleY,
                391.9f * scaleX, 247.33f * scaleY,
                383.82f * scaleX, 219.18f * scaleY);

        path.cubicTo(381.39f * scaleX, 210.72f * scaleY,
                378.11f * scaleX, 202.45f * scaleY,
                373.97f * scaleX, 194.51f * scaleY);

        path.cubicTo(389.45f * scaleX, 164.81f * scaleY,
                392.97f * scaleX, 130.5f * scaleY,
                384.52f * scaleX, 98.71f * scaleY);

        path.close();

        // Clip + Draw image
        canvas.clipPath(path);
        maskPaint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0, 0, maskPaint);

        // Border
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderStyle(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Rounded square: the corner radius is 45.25 design units and the straight runs are 298.5, and
     * 45.25 + 298.5 + 45.25 = 389, so the shape spans the full width and height.
     */
    public static Bitmap maskWithNotchedRect(Bitmap originalBitmap, int borderWidth, Context context) {
        int w = originalBitmap.getWidth();
        int h = originalBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint maskPaint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();
        float scaleX = w / 389.0f;
        float cornerX = 45.25f * scaleX;
        float scaleY = h / 389.0f;

        // Rounded rectangle: straight edges joined by corner curves
        path.rLineTo(PathHelper.moveToScaledY(scaleY, 0.0f, path, cornerX, 298.5f, scaleX), 0.0f);
        float cornerY = 45.25f * scaleY;
        // 24.990887 is 45.25 x 0.5523, the usual control-point ratio for drawing a quarter circle
        // with a cubic. 45.25 − 24.990887 = 20.259113 is the matching offset, so each corner is
        // close to a circular arc.
        path.rCubicTo(24.990887f * scaleX, 0.0f, cornerX, 20.259113f * scaleY, cornerX, cornerY);
        float controlY = PathHelper.rLineToScaledY(298.5f, scaleY, path, 0.0f, scaleY, 24.990887f);
        // The negated corner sizes drive the bottom and left sides, which run in the opposite
        // direction.
        float negCornerX = -45.25f * scaleX;
        path.rCubicTo(0.0f, controlY, -20.259113f * scaleX, cornerY, negCornerX, cornerY);
        float controlX = PathHelper.rLineToScaledX(-298.5f, scaleX, path, 0.0f, -24.990887f, scaleX);
        float negCornerY = -45.25f * scaleY;
        path.rCubicTo(controlX, 0.0f, negCornerX, -20.259113f * scaleY, negCornerX, negCornerY);
        // The last corner ends at +cornerX, returning to the top-left start, so close adds no
        // extra edge.
        path.rCubicTo(0.0f, PathHelper.rLineToScaledY(-298.5f, scaleY, path, 0.0f, -24.990887f, scaleY),
                20.259113f * scaleX, negCornerY, cornerX, negCornerY);
        path.close();

        canvas.clipPath(path);
        maskPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, maskPaint);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(originalBitmap, 0, 0, maskPaint);
        maskPaint.setXfermode(null);

        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderStyle(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Spiked badge built from relative segments, several of them produced by nested PathHelper
     * calls. As with the blob, order matters: each call appends to the path before its return
     * value is used by the enclosing call.
     */
    public static Bitmap maskWithSpikedBadge(Bitmap originalBitmap, int borderWidth, Context context) {
        int w = originalBitmap.getWidth();
        int h = originalBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint maskPaint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();
        float scaleX = w / 389.0f;
        float scaleY = h / 389.0f;

        path.rCubicTo(PathHelper.moveToScaledY(scaleY, 293.32f, path, 388.99f * scaleX, scaleX, -0.82f),
                52.21f * scaleY, -43.47f * scaleX, 94.85f * scaleY, -95.68f * scaleX, 95.67f * scaleY);
        path.rCubicTo(-15.6f * scaleX, 0.25f * scaleY, -30.38f * scaleX, -3.19f * scaleY, -43.52f * scaleX, -9.49f * scaleY);
        path.rLineTo(PathHelper.rLineToScaledY(scaleY, -1.12f, path, -2.27f * scaleX, scaleX, -0.1f), -0.05f * scaleY);
        path.rCubicTo(-16.01f * scaleX, -7.72f * scaleY, -33.96f * scaleX, -12.04f * scaleY, -52.92f * scaleX, -12.04f * scaleY);
        path.rCubicTo(0.0f, 0.0f, -36.73f * scaleX, 4.28f * scaleY, -52.68f * scaleX, 11.92f * scaleY);
        float lineEndX = PathHelper.rLineToScaledY(scaleY, 0.12f, path, -0.24f * scaleX, scaleX, -2.36f);
        // The innermost helper call runs first and appends its line before the outer call appends
        // its own. Swapping the nesting would change the order of the segments.
        path.rCubicTo(PathHelper.rLineToScaledY(scaleY, 0.14f, path,
                        PathHelper.rLineToScaledY(scaleY, 1.17f, path, lineEndX, scaleX, -0.29f), scaleX, -13.07f),
                6.21f * scaleY, -27.74f * scaleX, 9.59f * scaleY, -43.24f * scaleX, 9.35f * scaleY);
        path.rCubicTo(-52.22f * scaleX, -0.82f * scaleY, -94.87f * scaleX, -43.46f * scaleY, -95.68f * scaleX, -95.67f * scaleY);
        path.rCubicTo(-0.25f * scaleX, -15.58f * scaleY, 3.17f * scaleX, -30.35f * scaleY, 9.45f * scaleX, -43.47f * scaleY);
        path.rLineTo(PathHelper.rLineToScaledY(scaleY, -0.06f, path, 0.03f * scaleX, scaleX, 0.02f), -0.05f * scaleY);
        path.rCubicTo(PathHelper.rLineToScaledY(scaleY, -0.1f, path,
                        PathHelper.rLineToScaledY(scaleY, -2.22f, path, 1.11f * scaleX, scaleX, 0.04f), scaleX, 7.73f),
                -16.01f * scaleY, 12.04f * scaleX, -33.96f * scaleY, 12.04f * scaleX, -52.92f * scaleY);
        path.rCubicTo(0.0f, 0.0f, -4.28f * scaleX, -36.73f * scaleY, -11.91f * scaleX, -52.68f * scaleY);
        // This tiny relative line is part of the outline. Dropping it shifts every point that
        // follows by that offset.
        path.rLineTo(-0.13f * scaleX, -0.24f * scaleY);
        path.rCubicTo(PathHelper.rLineToScaledY(scaleY, -1.94f, path, -0.96f * scaleX, scaleX, -6.43f),
                -13.26f * scaleY, -9.94f * scaleX, -28.19f * scaleY, -9.69f * scaleX, -43.96f * scaleY);
        path.rCubicTo(0.24f * scaleX, -15.26f * scaleY, 4.05f * scaleX, -29.69f * scaleY, 10.62f * scaleX, -42.51f * scaleY);
        path.rCubicTo(5.24f * scaleX, -10.21f * scaleY, 12.22f * scaleX, -19.38f * scaleY, 20.56f * scaleX, -27.13f * scaleY);
        path.rCubicTo(17.03f * scaleX, -15.81f * scaleY, 39.68f * scaleX, -25.64f * scaleY, 64.49f * scaleX, -26.03f * scaleY);
        path.rCubicTo(15.35f * scaleX, -0.24f * scaleY, 29.9f * scaleX, 3.07f * scaleY, 42.88f * scaleX, 9.17f * scaleY);
        path.rCubicTo(PathHelper.rLineToScaledY(scaleY, 0.06f, path,
                        PathHelper.rLineToScaledY(scaleY, 1.68f, path, 3.4f * scaleX, scaleX, 0.11f), scaleX, 15.88f),
                7.57f * scaleY, 33.65f * scaleX, 11.8f * scaleY, 52.42f * scaleX, 11.8f * scaleY);
        path.rCubicTo(0.0f, 0.0f, 36.61f * scaleX, -4.25f * scaleY, 52.51f * scaleX, -11.85f * scaleY);
        path.rLineTo(0.03f * scaleX, 0.0f);
        path.rCubicTo(PathHelper.rLineToScaledY(scaleY, -1.63f, path, 3.3f * scaleX, scaleX, 13.01f),
                -5.14f * scaleY, 27.58f * scaleX, -8.47f * scaleY, 42.98f * scaleX, -8.23f * scaleY);
        path.rCubicTo(52.21f * scaleX, 0.81f * scaleY, 94.86f * scaleX, 43.46f * scaleY, 95.68f * scaleX, 95.67f * scaleY);
        path.rCubicTo(0.24f * scaleX, 15.35f * scaleY, -3.07f * scaleX, 29.9f * scaleY, -9.17f * scaleX, 42.88f * scaleY);
        // Three nested helpers append three short lines in innermost-first order before this cubic
        // is added.
        path.rCubicTo(PathHelper.rLineToScaledY(scaleY, 0.11f, path,
                        PathHelper.rLineToScaledY(scaleY, 3.37f, path,
                                PathHelper.rLineToScaledY(scaleY, 0.03f, path, 0.0f, scaleX, -1.68f),
                                scaleX, -0.05f),
                        scaleX, -7.58f),
                15.88f * scaleY, -11.8f * scaleX, 33.65f * scaleY, -11.81f * scaleX, 52.42f * scaleY);
        path.rCubicTo(0.0f, 18.8f * scaleY, 4.25f * scaleX, 36.61f * scaleY, 11.86f * scaleX, 52.51f * scaleY);
        // Four nested helpers append their lines innermost-first. The last cubic then closes the
        // loop back toward the start.
        path.rCubicTo(PathHelper.rLineToScaledY(scaleY, 0.17f, path,
                        PathHelper.rLineToScaledY(scaleY, 3.3f, path,
                                PathHelper.rLineToScaledY(scaleY, 0.02f, path,
                                        PathHelper.rLineToScaledY(scaleY, 0.01f, path, -0.01f * scaleX, scaleX, 0.01f),
                                        scaleX, 1.63f),
                                scaleX, 0.09f),
                        scaleX, 6.08f),
                12.96f * scaleY, 9.38f * scaleX, 27.49f * scaleY, 9.14f * scaleX, 42.81f * scaleY);

        path.close();

        // Clip + Draw image
        canvas.clipPath(path);
        maskPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, maskPaint);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(originalBitmap, 0, 0, maskPaint);
        maskPaint.setXfermode(null);

        // Border
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderStyle(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Petal outline that starts at the top centre (194.5, 0) and is built from relative segments.
     * The photo is limited by the clip only.
     */
    public static Bitmap maskWithPetalShape(Bitmap originalBitmap, int borderWidth, Context context) {
        int w = originalBitmap.getWidth();
        int h = originalBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint maskPaint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();
        float scaleX = w / 389.0f;
        float scaleY = h / 389.0f;
        path.moveTo(194.5f * scaleX, 0);

        path.rCubicTo(PathHelper.rLineToScaledX(scaleX, -115.5f, path, 0.0f, scaleX, -28.39f), 0.0f,
                -53.28f * scaleX, 14.98f * scaleY,
                -67.21f * scaleX, 37.46f * scaleY);

        path.rCubicTo(-7.47f * scaleX, 12.07f * scaleY,
                -11.79f * scaleX, 26.3f * scaleY,
                -11.79f * scaleX, 41.54f * scaleY);

        path.rCubicTo(0.0f, PathHelper.rLineToScaledY(scaleY, 115.5f, path, 0.0f, scaleY, 47.32f),
                16.9f * scaleX, 90.69f * scaleY,
                44.99f * scaleX, 124.41f * scaleY);

        path.rCubicTo(35.68f * scaleX, 42.83f * scaleY,
                89.41f * scaleX, 70.09f * scaleY,
                149.51f * scaleX, 70.09f * scaleY);

        // Zero-length relative lines do not move the pen, so the curves on either side meet at the
        // same point.
        path.rLineTo(0, 0);

        path.rCubicTo(45.4f * scaleX, 0,
                87.17f * scaleX, -15.56f * scaleY,
                120.27f * scaleX, -41.63f * scaleY);

        path.rCubicTo(45.21f * scaleX, -35.62f * scaleY,
                74.23f * scaleX, -90.85f * scaleY,
                74.23f * scaleX, -152.87f * scaleY);

        path.rLineTo(0, 0);

        path.rCubicTo(0, -53.71f * scaleY,
                -21.77f * scaleX, -102.34f * scaleY,
                -56.97f * scaleX, -137.53f * scaleY);

        path.rCubicTo(-35.2f * scaleX, -35.2f * scaleY,
                -83.82f * scaleX, -56.97f * scaleY,
                -137.53f * scaleX, -56.97f * scaleY);

        path.close();

        // Clip + Draw image
        canvas.clipPath(path);
        maskPaint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0, 0, maskPaint);
        maskPaint.setXfermode(null);

        // Border
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderStyle(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Gear-like outline from relative segments. The value returned by the first helper is reused
     * as the x step of two of the lines, so it must be computed before either of them is added.
     */
    public static Bitmap maskWithGearShape(Bitmap originalBitmap, int borderWidth, Context context) {
        int w = originalBitmap.getWidth();
        int h = originalBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint maskPaint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();
        float scaleX = w / 389.0f;
        float scaleY = h / 389.0f;

        float stepX = PathHelper.moveToScaledY(scaleY, 124.37f, path, 359.95f * scaleX, scaleX, -95.32f);
        path.rLineTo(stepX, -95.32f * scaleY);
        path.rCubicTo(-10.23f * scaleX, -10.23f * scaleY, -22.13f * scaleX, -17.75f * scaleY, -34.83f * scaleX, -22.58f * scaleY);
        path.rCubicTo(-35.39f * scaleX, -13.45f * scaleY, -76.93f * scaleX, -5.93f * scaleY, -105.43f * scaleX, 22.58f * scaleY);
        // This line reuses the same x step as the first line but goes downward (+95.32), the
        // mirror of that first line.
        path.rLineTo(stepX, 95.32f * scaleY);
        path.rCubicTo(-29.82f * scaleX, 29.82f * scaleY, -36.68f * scaleX, 73.91f * scaleY, -20.58f * scaleX, 110.29f * scaleY);
        path.rCubicTo(4.81f * scaleX, 10.87f * scaleY, 11.67f * scaleX, 21.06f * scaleY, 20.58f * scaleX, 29.97f * scaleY);
        path.rLineTo(95.32f * scaleX, 95.32f * scaleY);
        path.rCubicTo(30.54f * scaleX, 30.54f * scaleY, 76.04f * scaleX, 37.0f * scaleY, 112.91f * scaleX, 19.38f * scaleY);
        path.rCubicTo(9.89f * scaleX, -4.73f * scaleY, 19.16f * scaleX, -11.19f * scaleY, 27.35f * scaleX, -19.38f * scaleY);
        path.rLineTo(95.32f * scaleX, -95.32f * scaleY);
        path.rCubicTo(26.9f * scaleX, -26.9f * scaleY, 35.12f * scaleX, -65.4f * scaleY, 24.65f * scaleX, -99.39f * scaleY);
        path.rCubicTo(-4.6f * scaleX, -14.95f * scaleY, -12.82f * scaleX, -29.03f * scaleY, -24.65f * scaleX, -40.87f * scaleY);

        path.close();

        // Apply mask and draw the image
        canvas.clipPath(path);
        maskPaint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0, 0, maskPaint);
        maskPaint.setXfermode(null);

        // Draw border if needed
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderStyle(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Shield outline in absolute coordinates. It reaches y = 388.7 at the bottom tip, just inside
     * the 389 design height.
     */
    public static Bitmap maskWithShieldShape(Bitmap originalBitmap, int borderWidth, Context context) {
        int w = originalBitmap.getWidth();
        int h = originalBitmap.getHeight();
        float scaleX = w / 389.0f;
        float scaleY = h / 389.0f;

        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint maskPaint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();
        path.moveTo(333.99f * scaleX, 68.30f * scaleY);
        path.lineTo(234.05f * scaleX, 10.6f * scaleY);
        path.cubicTo(221.81f * scaleX, 3.53f * scaleY, 208.16f * scaleX, 0, 194.50f * scaleX, 0);
        path.cubicTo(180.84f * scaleX, 0, 167.19f * scaleX, 3.53f * scaleY, 154.95f * scaleX, 10.6f * scaleY);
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
        path.cubicTo(359.49f * scaleX, 89.02f * scaleY, 348.36f * scaleX, 76.60f * scaleY, 333.99f * scaleX, 68.30f * scaleY);
        path.close();

        // Clip + Draw image
        canvas.clipPath(path);
        maskPaint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0, 0, maskPaint);

        // Border
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderStyle(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Cloud outline in absolute coordinates. It ends back on the saved start point.
     */
    public static Bitmap maskWithCloudShape(Bitmap originalBitmap, int borderWidth, Context context) {
        int w = originalBitmap.getWidth();
        int h = originalBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint maskPaint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();
        float scaleX = w / 389.0f;
        float scaleY = h / 389.0f;

        // The start point is saved so the final curve can end exactly where the path began.
        float startX = 366.56f * scaleX;
        float startY = 224.54f * scaleY;
        path.moveTo(startX, startY);
        path.cubicTo(362.33f * scaleX, 214.97f * scaleY, 360.22f * scaleX, 204.74f * scaleY, 360.22f * scaleX, 194.5f * scaleY);
        path.cubicTo(360.22f * scaleX, 184.26f * scaleY, 362.33f * scaleX, 174.03f * scaleY, 366.56f * scaleX, 164.46f * scaleY);
        path.lineTo(366.56f * scaleX, 164.46f * scaleY);
        path.cubicTo(372.81f * scaleX, 150.31f * scaleY, 374.27f * scaleX, 135.55f * scaleY, 371.85f * scaleX, 121.74f * scaleY);
        path.cubicTo(366.39f * scaleX, 90.6f * scaleY, 341.2f * scaleX, 64.26f * scaleY, 306.54f * scaleX, 60.51f * scaleY);
        path.lineTo(306.54f * scaleX, 60.51f * scaleY);
        path.cubicTo(296.14f * scaleX, 59.39f * scaleY, 286.22f * scaleX, 56.1f * scaleY, 277.36f * scaleX, 50.98f * scaleY);
        path.cubicTo(268.5f * scaleX, 45.86f * scaleY, 260.69f * scaleX, 38.91f * scaleY, 254.51f * scaleX, 30.47f * scaleY);
        path.lineTo(254.51f * scaleX, 30.47f * scaleY);
        path.cubicTo(247.69f * scaleX, 21.13f * scaleY, 239.23f * scaleX, 13.94f * scaleY, 229.88f * scaleX, 8.9f * scaleY);
        path.cubicTo(198.57f * scaleX, -8.01f * scaleY, 157.35f * scaleX, -0.82f * scaleY, 134.47f * scaleX, 30.47f * scaleY);
        path.lineTo(134.47f * scaleX, 30.47f * scaleY);
        path.cubicTo(128.79f * scaleX, 38.24f * scaleY, 121.73f * scaleX, 44.74f * scaleY, 113.73f * scaleX, 49.71f * scaleY);
        path.cubicTo(104.34f * scaleX, 55.55f * scaleY, 93.67f * scaleX, 59.29f * scaleY, 82.44f * scaleX, 60.5f * scaleY);
        path.lineTo(82.44f * scaleX, 60.5f * scaleY);
        path.cubicTo(73.63f * scaleX, 61.45f * scaleY, 65.44f * scaleX, 63.86f * scaleY, 58.02f * scaleX, 67.44f * scaleY);
        path.cubicTo(23.32f * scaleX, 84.2f * scaleY, 5.68f * scaleX, 126.53f * scaleY, 22.44f * scaleX, 164.46f * scaleY);
        path.lineTo(22.44f * scaleX, 164.46f * scaleY);
        path.cubicTo(30.89f * scaleX, 183.59f * scaleY, 30.89f * scaleX, 205.4f * scaleY, 22.44f * scaleX, 224.54f * scaleY);
        path.lineTo(22.44f * scaleX, 224.54f * scaleY);
        path.cubicTo(8.03f * scaleX, 257.16f * scaleY, 19.06f * scaleX, 293.03f * scaleY, 44.5f * scaleX, 313.09f * scaleY);
        path.cubicTo(54.97f * scaleX, 321.34f * scaleY, 67.87f * scaleX, 326.92f * scaleY, 82.45f * scaleX, 328.49f * scaleY);
        path.lineTo(82.45f * scaleX, 328.49f * scaleY);
        path.cubicTo(103.25f * scaleX, 330.74f * scaleY, 122.13f * scaleX, 341.64f * scaleY, 134.48f * scaleX, 358.53f * scaleY);
        path.lineTo(134.48f * scaleX, 358.53f * scaleY);
        path.cubicTo(154.78f * scaleX, 386.3f * scaleY, 189.54f * scaleX, 395.09f * scaleY, 218.99f * scaleX, 384.89f * scaleY);
        path.cubicTo(232.62f * scaleX, 380.17f * scaleY, 245.12f * scaleX, 371.38f * scaleY, 254.51f * scaleX, 358.53f * scaleY);
        path.lineTo(254.51f * scaleX, 358.53f * scaleY);
        path.cubicTo(266.85f * scaleX, 341.64f * scaleY, 285.74f * scaleX, 330.74f * scaleY, 306.54f * scaleX, 328.49f * scaleY);
        path.lineTo(306.54f * scaleX, 328.49f * scaleY);
        path.cubicTo(320.51f * scaleX, 326.98f * scaleY, 332.95f * scaleX, 321.8f * scaleY, 343.17f * scaleX, 314.11f * scaleY);
        path.cubicTo(369.55f * scaleX, 294.26f * scaleY, 381.21f * scaleX, 257.72f * scaleY, startX, startY);
        // The helper both closes the path and clips the canvas, so no separate clipPath call
        // follows. The photo drawn next is limited by that clip.
        PathHelper.closeAndClip(path, startX, startY, canvas, path);

        maskPaint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0, 0, maskPaint);

        // Border
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderStyle(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Sunburst outline in absolute coordinates. The helper that starts the path also returns the
     * first control x of the opening cubic.
     */
    public static Bitmap maskWithSunburstShape(Bitmap originalBitmap, int borderWidth, Context context) {
        int w = originalBitmap.getWidth();
        int h = originalBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint maskPaint = PaintFactory.createPaint(true, true, true);

        Path path = new Path();
        float scaleX = w / 389.0f;
        float scaleY = h / 389.0f;

        float startX = 369.18f * scaleX;
        path.cubicTo(PathHelper.beginAtScaledY(scaleY, 150.05f, path, startX, startX, scaleX, 363.83f),
                145.25f * scaleY, 359.46f * scaleX, 139.58f * scaleY, 356.2f * scaleX, 133.37f * scaleY);
        path.cubicTo(351.26f * scaleX, 123.96f * scaleY, 348.86f * scaleX, 113.28f * scaleY, 349.44f * scaleX, 102.41f * scaleY);
        path.lineTo(349.44f * scaleX, 102.41f * scaleY);
        path.cubicTo(350.7f * scaleX, 78.88f * scaleY, 338.24f * scaleX, 58.08f * scaleY, 319.36f * scaleX, 47.29f * scaleY);
        path.cubicTo(309.77f * scaleX, 41.81f * scaleY, 298.53f * scaleX, 38.92f * scaleY, 286.59f * scaleX, 39.56f * scaleY);
        path.lineTo(286.59f * scaleX, 39.56f * scaleY);
        path.cubicTo(277.77f * scaleX, 40.03f * scaleY, 269.09f * scaleX, 38.55f * scaleY, 261.1f * scaleX, 35.33f * scaleY);
        path.cubicTo(252.73f * scaleX, 31.96f * scaleY, 245.13f * scaleX, 26.7f * scaleY, 238.95f * scaleX, 19.82f * scaleY);
        path.lineTo(238.95f * scaleX, 19.82f * scaleY);
        path.cubicTo(235.43f * scaleX, 15.9f * scaleY, 231.53f * scaleX, 12.57f * scaleY, 227.35f * scaleX, 9.81f * scaleY);
        path.cubicTo(207.84f * scaleX, -3.06f * scaleY, 182.37f * scaleX, -3.27f * scaleY, 162.66f * scaleX, 9.17f * scaleY);
        path.cubicTo(158.11f * scaleX, 12.04f * scaleY, 153.86f * scaleX, 15.59f * scaleY, 150.07f * scaleX, 19.82f * scaleY);
        path.lineTo(150.07f * scaleX, 19.82f * scaleY);
        path.cubicTo(145.55f * scaleX, 24.86f * scaleY, 140.26f * scaleX, 29.03f * scaleY, 134.46f * scaleX, 32.22f * scaleY);
        path.cubicTo(124.79f * scaleX, 37.55f * scaleY, 113.71f * scaleX, 40.16f * scaleY, 102.42f * scaleX, 39.56f * scaleY);
        path.lineTo(102.42f * scaleX, 39.56f * scaleY);
        path.cubicTo(92.6f * scaleX, 39.03f * scaleY, 83.26f * scaleX, 40.9f * scaleY, 74.92f * scaleX, 44.62f * scaleY);
        path.cubicTo(67.43f * scaleX, 47.96f * scaleY, 60.75f * scaleX, 52.81f * scaleY, 55.26f * scaleX, 58.77f * scaleY);
        path.cubicTo(44.79f * scaleX, 70.15f * scaleY, 38.67f * scaleX, 85.58f * scaleY, 39.58f * scaleX, 102.42f * scaleY);
        path.cubicTo(39.94f * scaleX, 109.21f * scaleY, 39.15f * scaleX, 115.92f * scaleY, 37.29f * scaleX, 122.3f * scaleY);
        path.cubicTo(34.21f * scaleX, 132.88f * scaleY, 28.23f * scaleX, 142.53f * scaleY, 19.84f * scaleX, 150.07f * scaleY);
        path.lineTo(19.84f * scaleX, 150.07f * scaleY);
        path.cubicTo(14.13f * scaleX, 155.2f * scaleY, 9.66f * scaleX, 161.15f * scaleY, 6.42f * scaleX, 167.56f * scaleY);
        path.cubicTo(-2.13f * scaleX, 184.48f * scaleY, -2.11f * scaleX, 204.65f * scaleY, 6.47f * scaleX, 221.55f * scaleY);
        path.cubicTo(9.71f * scaleX, 227.93f * scaleY, 14.17f * scaleX, 233.85f * scaleY, 19.85f * scaleX, 238.95f * scaleY);
        path.lineTo(19.85f * scaleX, 238.95f * scaleY);
        path.cubicTo(26.26f * scaleX, 244.71f * scaleY, 31.27f * scaleX, 251.71f * scaleY, 34.65f * scaleX, 259.41f * scaleY);
        path.cubicTo(38.35f * scaleX, 267.86f * scaleY, 40.1f * scaleX, 277.16f * scaleY, 39.59f * scaleX, 286.6f * scaleY);
        path.lineTo(39.59f * scaleX, 286.6f * scaleY);
        path.cubicTo(38.33f * scaleX, 310.15f * scaleY, 50.82f * scaleX, 330.98f * scaleY, 69.74f * scaleX, 341.76f * scaleY);
        path.cubicTo(79.31f * scaleX, 347.21f * scaleY, 90.53f * scaleX, 350.09f * scaleY, 102.45f * scaleX, 349.45f * scaleY);
        path.lineTo(102.45f * scaleX, 349.45f * scaleY);
        path.cubicTo(111.48f * scaleX, 348.96f * scaleY, 120.37f * scaleX, 350.54f * scaleY, 128.51f * scaleX, 353.91f * scaleY);
        path.cubicTo(136.66f * scaleX, 357.28f * scaleY, 144.06f * scaleX, 362.46f * scaleY, 150.09f * scaleX, 369.18f * scaleY);
        path.lineTo(150.09f * scaleX, 369.18f * scaleY);
        path.cubicTo(167.61f * scaleX, 388.69f * scaleY, 194.76f * scaleX, 393.79f * scaleY, 217.32f * scaleX, 384.5f * scaleY);
        path.cubicTo(225.33f * scaleX, 381.2f * scaleY, 232.76f * scaleX, 376.09f * scaleY, 238.98f * scaleX, 369.17f * scaleY);
        path.lineTo(238.98f * scaleX, 369.17f * scaleY);
        path.cubicTo(244.76f * scaleX, 362.74f * scaleY, 251.78f * scaleX, 357.72f * scaleY, 259.51f * scaleX, 354.34f * scaleY);
        path.cubicTo(267.94f * scaleX, 350.66f * scaleY, 277.21f * scaleX, 348.92f * scaleY, 286.63f * scaleX, 349.43f * scaleY);
        path.lineTo(286.63f * scaleX, 349.43f * scaleY);
        path.cubicTo(303.21f * scaleX, 350.32f * scaleY, 318.44f * scaleX, 344.39f * scaleY, 329.76f * scaleX, 334.21f * scaleY);
        path.cubicTo(342.66f * scaleX, 322.6f * scaleY, 350.49f * scaleX, 305.47f * scaleY, 349.48f * scaleX, 286.57f * scaleY);
        path.lineTo(349.48f * scaleX, 286.57f * scaleY);
        path.cubicTo(348.99f * scaleX, 277.54f * scaleY, 350.57f * scaleX, 268.65f * scaleY, 353.94f * scaleX, 260.51f * scaleY);
        path.cubicTo(357.31f * scaleX, 252.36f * scaleY, 362.49f * scaleX, 244.96f * scaleY, 369.21f * scaleX, 238.93f * scaleY);
        path.lineTo(369.21f * scaleX, 238.93f * scaleY);
        path.cubicTo(387.53f * scaleX, 222.48f * scaleY, 393.15f * scaleX, 197.53f * scaleY, 386.07f * scaleX, 175.86f * scaleY);
        path.cubicTo(382.94f * scaleX, 166.27f * scaleY, 377.31f * scaleX, 157.32f * scaleY, 369.21f * scaleX, 150.04f * scaleY);
        path.close();

        canvas.clipPath(path);
        maskPaint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(originalBitmap, 0, 0, maskPaint);

        // Border
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderStyle(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Returns the photo paths for one widget. A JSON list stored under the list key takes
     * priority. If there is none, a single stored path is turned into a list. With neither, an
     * empty list is returned, never null. The "WidgetPrefsc" preference file is shared by every
     * method here that reads or writes per-widget settings.
     */
    public static List loadImagePaths(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        List<String> imagePaths;

        String jsonList = PrefsAccess.getString("imagesc_list_", appWidgetId, prefs, null);
        if (jsonList != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<String>>() {}.getType();
            // Gson returns null when the stored JSON is the literal null, which is why the result
            // is guarded on the next line.
            imagePaths = gson.fromJson(jsonList, type);
            return imagePaths != null ? imagePaths : new ArrayList<>();
        }

        String singlePath = PrefsAccess.getString("imagec_", appWidgetId, prefs, null);
        if (singlePath != null) {
            imagePaths = WidgetPrefs.toList(singlePath);
            return imagePaths;
        }

        return new ArrayList<>();
    }

    /**
     * Moves one widget to its next photo. With zero or one photo there is nothing to rotate, so no
     * index is written.
     */
    public static void advanceImageIndex(Context context, int appWidgetId) {
        List<String> imagePaths = loadImagePaths(context, appWidgetId);
        if (imagePaths.size() <= 1) return;

        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        int currentIndex = PrefsAccess.getIntPlus("current_image_index_", appWidgetId, prefs, 0, 1);
        // The modulo wraps the advanced index back into range. With 3 photos, an advanced index of
        // 3 becomes 0.
        currentIndex = currentIndex % imagePaths.size();

        PaintFactory.putInt("current_image_index_", appWidgetId, prefs.edit(), currentIndex); // Store the advanced index
    }

    /**
     * Starts the repeating photo change for one widget, and does nothing for zero or one photo. It
     * is called again after each tick, so every new schedule replaces the one before it.
     */
    public static void scheduleImageUpdate(Context context, int appWidgetId) {
        List<String> imagePaths = loadImagePaths(context, appWidgetId);
        if (imagePaths.size() <= 1) return;

        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        // The multiplier is 1000L, a long, so converting seconds to milliseconds cannot overflow
        // an int.
        long intervalMillis = PathHelper.getScaledInt("intervalc_", appWidgetId, prefs, 30, 60) * 1000L; // Interval converted to millis

        Intent intent = PrefsAccess.createBroadcastIntent(context, PhotoCustom25.class, "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE", "appWidgetId", appWidgetId);

        // The widget id is the request code, so each widget gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras on a matching intent that already exists.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) PathHelper.setRepeatingAlarm(intervalMillis, alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, pendingIntent); // Set the alarm
    }

    /**
     * Builds and pushes the views for one widget. The image work runs on a background thread, so
     * this method returns before the widget shows the new picture.
     */
    public final void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        PendingIntent configIntent = PendingIntent.getActivity(context, appWidgetId, PrefsAccess.createActivityIntent(context, PhotoActivityCircle25.class, "appWidgetId", appWidgetId), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isPremium = sharedPreferences.getBoolean("PhotoCustom25", false);
        boolean isMaterialYou = sharedPreferences.getBoolean("material_you", false);

        RemoteViews views;
        // Without the "PhotoCustom25" flag, the widget shows a layout whose tap opens the store
        // listing. With the flag, the layout follows the material_you setting.
        if (!isPremium) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2); // Unlicensed layout
            Intent unlockIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setStoreUri(context, new StringBuilder("market://details?id="), unlockIntent);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, unlockIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else if (isMaterialYou) {
            views = new RemoteViews(context.getPackageName(), R.layout.photo_circle_you); // Material You layout
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.photo_circle); // Regular layout
        }

        // A tap on the image opens the configuration screen for this widget id.
        views.setOnClickPendingIntent(R.id.widgetImage, configIntent);

        // Size the image from the widget's reported dimensions
        int portraitThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxSizeForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
        int minWidth = 150;
        int minHeight = 150;
        // Options can be null. In that case, the views are not resized and the image size below
        // uses the 150 x 150 defaults.
        if (newOptions != null) {
            minWidth = newOptions.getInt("appWidgetMinWidth", 150);
            minHeight = newOptions.getInt("appWidgetMinHeight", 150);

            float layoutSize;
            // Short widgets are limited by width, capped at the stored maximum. Others use the
            // smaller side. With the defaults of 145 and 200, a 250 x 110 widget gets 200 and a
            // 180 x 220 widget gets 180.
            if (minHeight < portraitThreshold) {
                layoutSize = Math.min(minWidth, maxSizeForScaling);
            } else {
                layoutSize = Math.min(minWidth, minHeight);
            }

            views.setViewLayoutHeight(R.id.photo_circle, layoutSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.photo_circle, layoutSize, TypedValue.COMPLEX_UNIT_DIP);
            // The image view is resized only in the two photo layouts.
            if (views.getLayoutId() == R.layout.photo_circle || views.getLayoutId() == R.layout.photo_circle_you) {
                views.setViewLayoutHeight(R.id.widgetImage, layoutSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widgetImage, layoutSize, TypedValue.COMPLEX_UNIT_DIP);
            }
        }

        List<String> imagePaths = loadImagePaths(context, appWidgetId);
        String currentImagePath = null;
        if (!imagePaths.isEmpty()) {
            SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
            int currentIndex = WidgetPrefs.getInt("current_image_index_", appWidgetId, prefs, 0);
            // If the list has shrunk since the index was stored, the index is reset to 0 and
            // saved, so get() stays in bounds.
            if (currentIndex >= imagePaths.size()) {
                currentIndex = 0;
                PaintFactory.putInt("current_image_index_", appWidgetId, prefs.edit(), currentIndex);
            }
            currentImagePath = imagePaths.get(currentIndex);
        }

        int borderWidth = WidgetPrefs.getInt("borderc_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 12);
        SharedPreferences bghue = context.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE);
        int widgetColor = bghue.getInt(WidgetPrefs.buildKey(PhotoCustom25.class, new StringBuilder(), "_background_", appWidgetId), 24);

        SharedPreferences namePrefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        String imageName = PrefsAccess.getString("name_text_", appWidgetId, namePrefs, "");
        float nameXOffsetPercent = 0f;
        // The name position is read as a float fraction of the width. If it was stored as an int,
        // reading it as a float throws ClassCastException.
        try {
            nameXOffsetPercent = namePrefs.getFloat("name_position_" + appWidgetId, 0f);
        } catch (ClassCastException e) {
            // Older versions stored the position as an int
            int nameXOffsetType = WidgetPrefs.getInt("name_position_", appWidgetId, namePrefs, 0);
            // Int value 1 maps to −0.42 and 3 maps to 0.42. Any other value leaves the name
            // centred at 0.
            if (nameXOffsetType == 1) nameXOffsetPercent = -0.42f;
            else if (nameXOffsetType == 3) nameXOffsetPercent = 0.42f;
        }

        float textSizePercent = WidgetPrefs.getFloat("text_size_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0.25f);

        // Same size rule as above. With null options and the default threshold, this gives
        // min(150, 150) = 150.
        int imageSize = minHeight < portraitThreshold ? Math.min(minWidth, maxSizeForScaling) : Math.min(minWidth, minHeight);

        // Render the image off the main thread
        Thread imageProcessingThread = new Thread(new ImageRenderTask(
                this, context, appWidgetId, currentImagePath, widgetColor, borderWidth, views,
                imageName, imageSize, textSizePercent, nameXOffsetPercent, appWidgetManager, 18));
        // The task receives this provider, the views and the manager, so it can apply the result
        // once decoding and masking finish.
        imageProcessingThread.start();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass is called first so the standard widget actions are still handled before
        // the custom ones.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if ("com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE".equals(action)) {
            // AppWidgetManager.EXTRA_APPWIDGET_ID is the "appWidgetId" key used when the alarm
            // intent was built. A missing extra gives INVALID_APPWIDGET_ID and is ignored.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                advanceImageIndex(context, appWidgetId);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                updateWidgetViews(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                // The alarm is rescheduled after each tick, so the next change follows the current
                // interval setting.
                scheduleImageUpdate(context, appWidgetId);
            }
        } else if ("com.renroza.nothing.widgetspro.ACTION_SCREEN_UNLOCK".equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom25.class);
            for (int appWidgetId : appWidgetIds) {
                // Each widget follows its own unlock setting, so only widgets that opted in change
                // photo on unlock.
                if (WidgetPrefs.getBoolean("change_on_unlock_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), false)) {
                    advanceImageIndex(context, appWidgetId);
                    updateWidgetViews(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme checker service is started here if it is not already running.
        ServiceHelper.startServiceIfNotStarted(context, PhotoCustom25.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidgetViews(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            scheduleImageUpdate(context, appWidgetId);

            boolean changeOnUnlock = WidgetPrefs.getBoolean("change_on_unlock_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), false);
            // The receiver is registered only once, on the application context, so it outlives
            // this short-lived provider instance.
            if (changeOnUnlock && unlockReceiver == null) {
                unlockReceiver = new UnlockReceiver(14);
                IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                context.getApplicationContext().registerReceiver(unlockReceiver, filter);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize or options change redraws the widget with the new dimensions.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgetViews(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgets = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom25.class);
        // Each deleted widget's alarm is cancelled.
        Intent intent = WidgetUtils.createActionIntent(context, PhotoCustom25.class, "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int appWidgetId : appWidgetIds) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
        }
        if (remainingWidgets.length == 0) {
            Log.d("PhotoCircle", "Cancelled all periodic updates - no widgets remaining");
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // onDisabled runs when the last widget is removed. If unregistering throws, the error is
        // logged instead of crashing. The field is cleared only when unregistering succeeds.
        if (unlockReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(unlockReceiver);
                unlockReceiver = null;
            } catch (Exception e) {
                Log.e("PhotoCircle", "Error unregistering unlock receiver", e);
            }
        }
    }
}
