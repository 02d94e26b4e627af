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
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle16;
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

public class PhotoCustom16 extends AppWidgetProvider {
    public static UnlockReceiver unlockReceiver;
    private static final String PREFS_NAME_ = "WidgetPrefsc";
    private static final String IMAGE_PREF_KEY_ = "imagec_";
    private static final String INTERVAL_PREF_KEY_ = "intervalc_";
    private static final String CURRENT_IMAGE_INDEX_KEY_ = "current_image_index_";
    private static final String IMAGES_KEY_ = "imagesc_list_";
    private static final String IMAGE_UPDATE_ACTION = "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE";
    /**
     * Clips the source to a blob outline and optionally strokes it. All shape coordinates are
     * written for a 389 x 389 box and scaled to the bitmap, so a 778 px wide source gives scaleX =
     * 2. A non-square source stretches the shape.
     */
    public static Bitmap maskBlob(Bitmap source, int border, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        Path path = new Path();

        // These relative curves continue from wherever the previous segment ended. Reordering them
        // or changing one endpoint moves every later point and breaks the closed outline.
        path.rCubicTo(
                PathHelper.moveToAndScale(scaleY, 0f, path, 193.4f * scaleX, scaleX, -56.53f),
                0.31f * scaleY,
                -107.34f * scaleX,
                24.74f * scaleY,
                -142.68f * scaleX,
                63.51f * scaleY
        );
        path.rCubicTo(-31.28f * scaleX,
                34.32f * scaleY,
                -50.44f * scaleX,
                79.87f * scaleY,
                -50.72f * scaleX,
                129.89f * scaleY
        );
        path.rCubicTo(-0.22f * scaleX,
                38.83f * scaleY,
                11.34f * scaleX,
                75.28f * scaleY,
                31.26f * scaleX,
                105.95f * scaleY
        );
        path.rCubicTo(16.60f * scaleX,
                25.56f * scaleY,
                39.01f * scaleX,
                47.10f * scaleY,
                65.26f * scaleX,
                62.65f * scaleY
        );
        path.rCubicTo(29.18f * scaleX,
                17.29f * scaleY,
                63.11f * scaleX,
                27.19f * scaleY,
                99.08f * scaleX,
                26.99f * scaleY
        );
        path.rCubicTo(43.92f * scaleX,
                -0.24f * scaleY,
                84.39f * scaleX,
                -15.04f * scaleY,
                116.83f * scaleX,
                -39.81f * scaleY
        );
        path.rCubicTo(46.27f * scaleX,
                -35.33f * scaleY,
                76.22f * scaleX,
                -90.95f * scaleY,
                76.57f * scaleX,
                -153.58f * scaleY
        );
        path.rCubicTo(0.17f * scaleX,
                -31.05f * scaleY,
                -7.18f * scaleX,
                -60.58f * scaleY,
                -20.32f * scaleX,
                -86.84f * scaleY
        );
        path.rCubicTo(-19.17f * scaleX,
                -38.32f * scaleY,
                -50.64f * scaleX,
                -69.70f * scaleY,
                -89.04f * scaleX,
                -88.74f * scaleY
        );
        path.rCubicTo(-26.11f * scaleX,
                -13.95f * scaleY,
                -55.42f * scaleX,
                -21.19f * scaleY,
                -86.24f * scaleX,
                -21.02f * scaleY
        );
        path.close();
        // Clipping gives the shape a hard edge. The filled path drawn next becomes the destination
        // that SRC_IN keeps.
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

        // SRC_IN keeps source pixels only where the filled shape already has alpha, so the corners
        // outside the blob stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        // The Xfermode is cleared so later drawing with this paint blends normally.
        paint.setXfermode(null);


        // The stroke is drawn last so it sits on top of the image. The clip is still active, so
        // only the inner half of the stroke width is visible.
        if (border > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStroke(strokePaint, border, context, R.color.bg_color, true);
            // use the same path (unique to your shape)
            canvas.drawPath(path, strokePaint);
        }

        return output;
    }

    /**
     * Clips the source to a sunburst outline. Unlike the blob, this uses clipping only and no
     * SRC_IN pass.
     */
    public static Bitmap maskSunburst(Bitmap source, int border, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);
        float scaleX = width / 389f;
        float scaleY = height / 389f;

        // --- build sunburst path (original coords scaled) ---
        Path path = new Path();
        // startY is reused below as the y of the shape's left and right middle points, so the
        // outline closes on the same height it started from.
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
        // The last curve ends at startY so that close() adds no visible straight segment.
        path.cubicTo(392.44f * scaleX, 206.79f * scaleY, 392.44f * scaleX, 182.21f * scaleY, 378.69f * scaleX, startY);
        path.close();

        // clip to sunburst (so corners are removed)
        canvas.clipPath(path);

        // draw copy of bitmap (no SRC_IN), which will be clipped to the sunburst
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(source, 0, 0, paint);

        // draw the stroke last so it is on top of the image
        if (border > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);

            // use helper to set width & color
            WidgetPrefs.applyStroke(strokePaint, border, context, R.color.bg_color, true);

            // same path (unique shape)
            canvas.drawPath(path, strokePaint);
        }

        return output;
    }

    /**
     * Clips the source to a cloud outline and optionally strokes it. The coordinates are absolute
     * in the 389-unit box.
     */
    public static Bitmap maskCloud(Bitmap source, int border, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        float scaleX = width / 389f;
        float scaleY = height / 389f;

        Path path = new Path();
        path.moveTo(384.52f * scaleX, 98.71f * scaleY);
        path.cubicTo(381.69f * scaleX, 88.06f * scaleY, 377.51f * scaleX, 77.7f * scaleY, 372f * scaleX, 67.89f * scaleY);
        path.cubicTo(366.18f * scaleX, 57.53f * scaleY, 358.85f * scaleX, 47.78f * scaleY, 350.04f * scaleX, 38.96f * scaleY);
        path.lineTo(350.04f * scaleX, 38.96f * scaleY);
        path.cubicTo(331.34f * scaleX, 20.26f * scaleY, 308.45f * scaleX, 8.29f * scaleY, 284.39f * scaleX, 3.05f * scaleY);
        path.cubicTo(254.29f * scaleX, -3.5f * scaleY, 222.37f * scaleX, 0.5f * scaleY, 194.51f * scaleX, 15.03f * scaleY);
        path.cubicTo(166.64f * scaleX, 0.5f * scaleY, 134.71f * scaleX, -3.50f * scaleY, 104.62f * scaleX, 3.05f * scaleY);
        path.cubicTo(80.56f * scaleX, 8.29f * scaleY, 57.67f * scaleX, 20.26f * scaleY, 38.97f * scaleX, 38.96f * scaleY);
        path.lineTo(38.97f * scaleX, 38.96f * scaleY);
        path.cubicTo(21.8f * scaleX, 56.13f * scaleY, 10.3f * scaleX, 76.82f * scaleY, 4.48f * scaleX, 98.71f * scaleY);
        path.cubicTo(-3.98f * scaleX, 130.5f * scaleY, -0.46f * scaleX, 164.81f * scaleY, 15.02f * scaleX, 194.51f * scaleY);
        path.cubicTo(6.41f * scaleX, 211.04f * scaleY, 1.5f * scaleX, 228.99f * scaleY, 0.3f * scaleX, 247.15f * scaleY);
        path.cubicTo(-1f * scaleX, 266.73f * scaleY, 2.02f * scaleX, 286.54f * scaleY, 9.35f * scaleX, 305.04f * scaleY);
        path.cubicTo(15.84f * scaleX, 321.43f * scaleY, 25.71f * scaleX, 336.78f * scaleY, 38.97f * scaleX, 350.04f * scaleY);
        path.lineTo(38.97f * scaleX, 350.04f * scaleY);
        path.cubicTo(45.71f * scaleX, 356.78f * scaleY, 53f * scaleX, 362.65f * scaleY, 60.69f * scaleX, 367.64f * scaleY);
        path.cubicTo(88.52f * scaleX, 385.71f * scaleY, 121.62f * scaleX, 392.32f * scaleY, 153.3f * scaleX, 387.46f * scaleY);
        path.cubicTo(157.11f * scaleX, 386.88f * scaleY, 160.89f * scaleX, 386.13f * scaleY, 164.64f * scaleX, 385.21f * scaleY);
        path.cubicTo(174.91f * scaleX, 382.7f * scaleY, 184.95f * scaleX, 378.95f * scaleY, 194.5f * scaleX, 373.96f * scaleY);
        path.cubicTo(207.55f * scaleX, 380.76f * scaleY, 221.48f * scaleX, 385.28f * scaleY, 235.7f * scaleX, 387.46f * scaleY);
        path.cubicTo(264.24f * scaleX, 391.83f * scaleY, 293.94f * scaleX, 386.91f * scaleY, 319.89f * scaleX, 372.68f * scaleY);
        path.cubicTo(330.71f * scaleX, 366.75f * scaleY, 340.87f * scaleX, 359.2f * scaleY, 350.03f * scaleX, 350.04f * scaleY);
        path.lineTo(350.03f * scaleX, 350.04f * scaleY);
        path.cubicTo(363.29f * scaleX, 336.78f * scaleY, 373.16f * scaleX, 321.43f * scaleY, 379.65f * scaleX, 305.04f * scaleY);
        path.cubicTo(390.51f * scaleX, 277.62f * scaleY, 391.9f * scaleX, 247.33f * scaleY, 383.82f * scaleX, 219.18f * scaleY);
        path.cubicTo(381.39f * scaleX, 210.72f * scaleY, 378.11f * scaleX, 202.45f * scaleY, 373.97f * scaleX, 194.51f * scaleY);
        path.cubicTo(389.45f * scaleX, 164.81f * scaleY, 392.97f * scaleX, 130.50f * scaleY, 384.52f * scaleX, 98.71f * scaleY);
        path.close();


        // clip and draw
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(source, 0, 0, paint);

        // draw stroke
        if (border > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStroke(strokePaint, border, context, R.color.bg_color, true);
            canvas.drawPath(path,strokePaint);
        }

        return output;
    }

    /**
     * Clips the source to a rounded square with 298.5-unit straight sides and 45.25-unit corners
     * in the 389 box. 45.25 + 298.5 + 45.25 = 389, so the shape fills the box edge to edge.
     */
    public static Bitmap maskRoundedSquare(Bitmap source, int border, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        float scaleX = width / 389f;
        float scaleY = height / 389f;
        Path path = new Path();

        // Top edge
        path.rLineTo(PathHelper.moveToAndScale(scaleY, 0f, path, 45.25f * scaleX, 298.5f, scaleX), 0f);
        // Top-right corner curve
        path.rCubicTo(24.990887f * scaleX, 0f, 45.25f * scaleX, 20.259113f * scaleY,
                45.25f * scaleX, 45.25f * scaleY);
        // Right edge, then bottom-right corner curve
        path.rCubicTo(0f, PathHelper.rLineToAndScale(298.5f, scaleY, path, 0f, scaleY, 24.990887f), -20.259113f * scaleX, 45.25f * scaleY, -45.25f * scaleX, 45.25f * scaleY);
        // Bottom edge, then bottom-left corner curve
        path.rCubicTo(PathHelper.rLineToXAndScale(-298.5f, scaleX, path, 0f, -24.990887f, scaleX), 0f, -45.25f * scaleX, -20.259113f * scaleY, -45.25f * scaleX, -45.25f * scaleY);
        // Left edge, then top-left corner curve
        path.rCubicTo(0f, PathHelper.rLineToAndScale(-298.5f, scaleY, path, 0f, -24.990887f, scaleY), 20.259113f * scaleX, -45.25f * scaleY, 45.25f * scaleX, -45.25f * scaleY);
        // The side helpers append their straight edge before each corner curve, so the corners
        // must stay in this clockwise order.
        path.close();

        // Use clip to limit drawing to the path
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path,paint);
        // Draw the bitmap clipped to the shape
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        paint.setXfermode(null);

        if (border > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);

            WidgetPrefs.applyStroke(strokePaint, border, context, R.color.bg_color, true);

            // use the same path
            canvas.drawPath(path,strokePaint);
        }

        return output;
    }

    /**
     * Clips the source to a four-lobed flower with a fill, SRC_IN and stroke sequence. The nested
     * helper calls append short segments to the path before the enclosing curve, so the segments
     * are emitted innermost first.
     */
    public static Bitmap maskFlower(Bitmap source, int border, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        float scaleX = width / 389f;
        float scaleY = height / 389f;

        Path path = new Path();
        path.rCubicTo(PathHelper.moveToAndScale(scaleY, 293.32f, path, 388.99f * scaleX, scaleX, -0.82f),
                52.21f * scaleY, -43.47f * scaleX, 94.85f * scaleY, -95.68f * scaleX, 95.67f * scaleY);
        path.rCubicTo(-15.6f * scaleX, 0.25f * scaleY, -30.38f * scaleX, -3.19f * scaleY, -43.52f * scaleX, -9.49f * scaleY);
        path.rLineTo(PathHelper.rLineToAndScale(scaleY, -1.12f, path, -2.27f * scaleX, scaleX, -0.1f), -0.05f * scaleY);
        path.rCubicTo(-16.01f * scaleX, -7.72f * scaleY, -33.96f * scaleX, -12.04f * scaleY, -52.92f * scaleX, -12.04f * scaleY);
        path.rCubicTo(0f * scaleX, 0f * scaleY, -36.73f * scaleX, 4.28f * scaleY, -52.68f * scaleX, 11.92f * scaleY);
        path.rCubicTo(PathHelper.rLineToAndScale(scaleY, 0.14f, path,
                        PathHelper.rLineToAndScale(scaleY, 1.17f, path,
                                PathHelper.rLineToAndScale(scaleY, 0.12f, path, -0.24f * scaleX, scaleX, -2.36f),
                                scaleX, -0.29f),
                        scaleX, -13.07f),
                6.21f * scaleY, -27.74f * scaleX, 9.59f * scaleY, -43.24f * scaleX, 9.35f * scaleY);
        path.rCubicTo(-52.22f * scaleX, -0.82f * scaleY, -94.87f * scaleX, -43.46f * scaleY,
                -95.68f * scaleX, -95.67f * scaleY);
        path.rCubicTo(-0.25f * scaleX, -15.58f * scaleY, 3.17f * scaleX, -30.35f * scaleY, 9.45f * scaleX, -43.47f * scaleY);
        path.rLineTo(PathHelper.rLineToAndScale(scaleY, -0.06f, path, 0.03f * scaleX, scaleX, 0.02f), -0.05f * scaleY);
        path.rCubicTo(PathHelper.rLineToAndScale(scaleY, -0.1f, path,
                        PathHelper.rLineToAndScale(scaleY, -2.22f, path, 1.11f * scaleX, scaleX, 0.04f),
                        scaleX, 7.73f),
                -16.01f * scaleY, 12.04f * scaleX, -33.96f * scaleY, 12.04f * scaleX, -52.92f * scaleY);
        path.rCubicTo(0f * scaleX, 0f * scaleY, -4.28f * scaleX, -36.73f * scaleY, -11.91f * scaleX, -52.68f * scaleY);
        path.rLineTo(-0.13f * scaleX, -0.24f * scaleY);
        path.rCubicTo(PathHelper.rLineToAndScale(scaleY, -1.94f, path, -0.96f * scaleX, scaleX, -6.43f),
                -13.26f * scaleY, -9.94f * scaleX, -28.19f * scaleY, -9.69f * scaleX, -43.96f * scaleY);
        path.rCubicTo(0.24f * scaleX, -15.26f * scaleY, 4.05f * scaleX, -29.69f * scaleY, 10.62f * scaleX, -42.51f * scaleY);
        path.rCubicTo(5.24f * scaleX, -10.21f * scaleY, 12.22f * scaleX, -19.38f * scaleY,
                20.56f * scaleX, -27.13f * scaleY);
        path.rCubicTo(17.03f * scaleX, -15.81f * scaleY, 39.68f * scaleX, -25.64f * scaleY,
                64.49f * scaleX, -26.03f * scaleY);
        path.rCubicTo(15.35f * scaleX, -0.24f * scaleY, 29.90f * scaleX,
                3.07f * scaleY, 42.88f * scaleX, 9.17f * scaleY);
        path.rCubicTo(PathHelper.rLineToAndScale(scaleY, 0.06f, path,
                        PathHelper.rLineToAndScale(scaleY, 1.68f, path, 3.4f * scaleX, scaleX, 0.11f),
                        scaleX, 15.88f),
                7.57f * scaleY, 33.65f * scaleX, 11.8f * scaleY, 52.42f * scaleX, 11.8f * scaleY);
        path.rCubicTo(0f * scaleX, 0f * scaleY, 36.61f * scaleX, -4.25f * scaleY, 52.51f * scaleX, -11.85f * scaleY);
        path.rLineTo(0.03f * scaleX, 0f * scaleY);
        path.rCubicTo(PathHelper.rLineToAndScale(scaleY, -1.63f, path, 3.3f * scaleX, scaleX, 13.01f),
                -5.14f * scaleY, 27.58f * scaleX, -8.47f * scaleY, 42.98f * scaleX, -8.23f * scaleY);
        path.rCubicTo(52.21f * scaleX, 0.81f * scaleY, 94.86f * scaleX, 43.46f * scaleY, 95.68f * scaleX, 95.67f * scaleY);
        path.rCubicTo(0.24f * scaleX, 15.35f * scaleY, -3.07f * scaleX, 29.90f * scaleY,
                -9.17f * scaleX, 42.88f * scaleY);
        path.rCubicTo(PathHelper.rLineToAndScale(scaleY, 0.11f, path,
                        PathHelper.rLineToAndScale(scaleY, 3.37f, path,
                                PathHelper.rLineToAndScale(scaleY, 0.03f, path, 0f * scaleX, scaleX, -1.68f),
                                scaleX, -0.05f),
                        scaleX, -7.58f),
                15.88f * scaleY, -11.8f * scaleX, 33.65f * scaleY, -11.81f * scaleX, 52.42f * scaleY);
        path.rCubicTo(0f * scaleX, 18.80f * scaleY, 4.25f * scaleX, 36.61f * scaleY,
                11.86f * scaleX, 52.51f * scaleY);
        path.rCubicTo(PathHelper.rLineToAndScale(scaleY, 0.17f, path,
                        PathHelper.rLineToAndScale(scaleY, 3.3f, path,
                                PathHelper.rLineToAndScale(scaleY, 0.02f, path,
                                        PathHelper.rLineToAndScale(scaleY, 0.01f, path, -0.01f * scaleX, scaleX, 0.01f),
                                        scaleX, 1.63f),
                                scaleX, 0.09f),
                        scaleX, 6.08f),
                12.96f * scaleY, 9.38f * scaleX, 27.49f * scaleY, 9.14f * scaleX, 42.81f * scaleY);
        path.close();

        // clip and draw
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

        // draw actual image
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        paint.setXfermode(null);

        // draw stroke
        if (border > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStroke(strokePaint, border, context, R.color.bg_color, true);
            canvas.drawPath(path,strokePaint);

        }

        return output;
    }
    /**
     * Clips the source to a drop outline. The path starts at the top middle (194.5, 0) and every
     * later step is relative.
     */
    public static Bitmap maskDrop(Bitmap source, int border, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        float scaleX = width / 389f;
        float scaleY = height / 389f;

        Path path = new Path();
        path.moveTo(194.5f * scaleX, 0 * scaleY);
        path.rCubicTo(PathHelper.rLineToXAndScale(scaleX, -115.5f, path, 0 * scaleY, scaleX, -28.39f),
                0 * scaleY, -53.28f * scaleX, 14.98f * scaleY, -67.21f * scaleX, 37.46f * scaleY);
        path.rCubicTo(-7.47f * scaleX, 12.07f * scaleY, -11.79f * scaleX, 26.30f * scaleY, -11.79f * scaleX, 41.54f * scaleY);
        path.rCubicTo(0 * scaleX, PathHelper.rLineToAndScale(scaleY, 115.5f, path, 0 * scaleX, scaleY, 47.32f),
                16.90f * scaleX, 90.69f * scaleY, 44.99f * scaleX, 124.41f * scaleY);
        path.rCubicTo(35.68f * scaleX, 42.83f * scaleY, 89.41f * scaleX, 70.09f * scaleY, 149.51f * scaleX, 70.09f * scaleY);
        path.rLineTo(0 * scaleX, 0 * scaleY);
        path.rCubicTo(45.40f * scaleX, 0 * scaleY, 87.17f * scaleX, -15.56f * scaleY, 120.27f * scaleX, -41.63f * scaleY);
        path.rCubicTo(45.21f * scaleX, -35.62f * scaleY, 74.23f * scaleX, -90.85f * scaleY, 74.23f * scaleX, -152.87f * scaleY);
        path.rLineTo(0 * scaleX, 0 * scaleY);
        path.rCubicTo(0 * scaleX, -53.71f * scaleY, -21.77f * scaleX, -102.34f * scaleY, -56.97f * scaleX, -137.53f * scaleY);
        path.rCubicTo(-35.20f * scaleX, -35.20f * scaleY, -83.82f * scaleX, -56.97f * scaleY, -137.53f * scaleX, -56.97f * scaleY);
        path.close();

        // Clip to drop shape
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(source, 0, 0, paint);

        paint.setXfermode(null);

        if (border > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStroke(strokePaint, border, context, R.color.bg_color, true);
            canvas.drawPath(path,strokePaint);
        }



        return output;
    }
    /**
     * Clips the source to a seal outline. edgeX is computed once and reused for two mirrored
     * straight edges, so the shape stays symmetric.
     */
    public static Bitmap maskSeal(Bitmap source, int border, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        float scaleX = width / 389f;
        float scaleY = height / 389f;

        Path path = new Path();
        float edgeX = PathHelper.moveToAndScale(scaleY, 124.37f, path, 359.95f * scaleX, scaleX, -95.32f);
        path.rLineTo(edgeX, -95.32f* scaleY);
        path.rCubicTo(-10.23f* scaleX, -10.23f* scaleY, -22.13f* scaleX, -17.75f* scaleY, -34.83f* scaleX, -22.58f* scaleY);
        path.rCubicTo(-35.39f* scaleX, -13.45f* scaleY, -76.93f* scaleX, -5.93f* scaleY, -105.43f* scaleX, 22.58f* scaleY);
        path.rLineTo(edgeX, 95.32f* scaleY);
        path.rCubicTo(-29.82f* scaleX, 29.82f* scaleY, -36.68f* scaleX, 73.91f* scaleY, -20.58f* scaleX, 110.29f* scaleY);
        path.rCubicTo(4.81f* scaleX, 10.87f* scaleY, 11.67f* scaleX, 21.06f* scaleY, 20.58f* scaleX, 29.97f* scaleY);
        path.rLineTo(95.32f* scaleX, 95.32f* scaleY);
        path.rCubicTo(30.54f* scaleX, 30.54f* scaleY, 76.04f* scaleX, 37f* scaleY, 112.91f* scaleX, 19.38f* scaleY);
        path.rCubicTo(9.89f* scaleX, -4.73f* scaleY, 19.16f* scaleX, -11.19f* scaleY, 27.35f* scaleX, -19.38f* scaleY);
        path.rLineTo(95.32f* scaleX, -95.32f* scaleY);
        path.rCubicTo(26.9f* scaleX, -26.9f* scaleY, 35.12f* scaleX, -65.4f* scaleY, 24.65f* scaleX, -99.39f* scaleY);
        path.rCubicTo(-4.6f* scaleX, -14.95f* scaleY, -12.82f* scaleX, -29.03f* scaleY, -24.65f* scaleX, -40.87f* scaleY);
        path.close();

        // Clip
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(source, 0, 0, paint);

        paint.setXfermode(null);

        if (border > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStroke(strokePaint, border, context, R.color.bg_color, true);
            canvas.drawPath(path,strokePaint);
        }

        return output;
    }
    /**
     * Clips the source to a shield outline with straight edges joined by rounded corners, all in
     * absolute 389-unit coordinates.
     */
    public static Bitmap maskShield(Bitmap source, int border, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        float scaleX = width / 389f;
        float scaleY = height / 389f;

        Path path = new Path();
        path.moveTo(333.99f * scaleX, 68.30f * scaleY);
        path.lineTo(234.05f * scaleX, 10.60f * scaleY); // Top-right
        path.cubicTo(221.81f * scaleX, 3.53f * scaleY, 208.16f * scaleX, 0 * scaleY, 194.50f * scaleX, 0 * scaleY);
        path.cubicTo(180.84f * scaleX, 0 * scaleY, 167.19f * scaleX, 3.53f * scaleY, 154.95f * scaleX, 10.60f * scaleY);
        path.lineTo(55.01f * scaleX, 68.30f * scaleY); // Top-left
        path.cubicTo(39.68f * scaleX, 77.15f * scaleY, 28.03f * scaleX, 90.71f * scaleY, 21.47f * scaleX, 106.55f * scaleY);
        path.cubicTo(17.56f * scaleX, 115.99f * scaleY, 15.46f * scaleX, 126.25f * scaleY, 15.46f * scaleX, 136.80f * scaleY);
        path.lineTo(15.46f * scaleX, 252.20f * scaleY); // Left
        path.cubicTo(15.46f * scaleX, 264.78f * scaleY, 18.45f * scaleX, 276.94f * scaleY, 23.92f * scaleX, 287.80f * scaleY);
        path.cubicTo(30.74f * scaleX, 301.34f * scaleY, 41.43f * scaleX, 312.86f * scaleY, 55.01f * scaleX, 320.70f * scaleY);
        path.lineTo(154.95f * scaleX, 378.40f * scaleY);
        path.cubicTo(169.23f * scaleX, 386.65f * scaleY, 185.45f * scaleX, 390.08f * scaleY, 201.35f * scaleX, 388.70f * scaleY);
        path.cubicTo(212.69f * scaleX, 387.72f * scaleY, 223.86f * scaleX, 384.28f * scaleY, 234.05f * scaleX, 378.40f * scaleY);
        path.lineTo(333.99f * scaleX, 320.70f * scaleY);
        path.cubicTo(346.23f * scaleX, 313.63f * scaleY, 356.11f * scaleX, 303.57f * scaleY, 362.94f * scaleX, 291.75f * scaleY);
        path.cubicTo(369.77f * scaleX, 279.92f * scaleY, 373.54f * scaleX, 266.33f * scaleY, 373.54f * scaleX, 252.20f * scaleY);
        path.lineTo(373.54f * scaleX, 136.80f * scaleY); // Right
        path.cubicTo(373.54f * scaleX, 125.13f * scaleY, 370.97f * scaleX, 113.83f * scaleY, 366.23f * scaleX, 103.59f * scaleY);
        path.cubicTo(359.49f * scaleX, 89.02f * scaleY, 348.36f * scaleX, 76.60f * scaleY, 333.99f * scaleX, 68.30f * scaleY);
        path.close();

        canvas.clipPath(path);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(source, 0, 0, paint);

        if (border > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStroke(strokePaint, border, context, R.color.bg_color, true);
            canvas.drawPath(path,strokePaint);
        }

        return output;

    }
    /**
     * Clips the source to a scallop outline. The final curve ends exactly at the moveTo point, so
     * closing adds no extra edge.
     */
    public static Bitmap maskScallop(Bitmap source, int border, Context context) {
        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        float scaleX = width / 389f;
        float scaleY = height / 389f;

        Path path = new Path();
        path.moveTo(366.56f * scaleX, 224.54f * scaleY);

        // Right edge curve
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
        path.cubicTo(30.89f * scaleX, 183.59f * scaleY, 30.89f * scaleX, 205.40f * scaleY, 22.44f * scaleX, 224.54f * scaleY); // Curve to left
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
        // Close the scallop and clip the canvas to it
        PathHelper.closeToStart(path, 366.56f * scaleX, 224.54f * scaleY, canvas, path);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(source, 0, 0, paint);

        if (border > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStroke(strokePaint, border, context, R.color.bg_color, true);
            canvas.drawPath(path,strokePaint);
        }


        return output;

    }

    /**
     * Clips the source to a starburst outline. The first curve's start point comes from the
     * helper, and the closing curve returns to nearly the same point.
     */
    public static Bitmap maskStarburst(Bitmap source, int border, Context context) {

        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        float scaleX = width / 389f;
        float scaleY = height / 389f;

        Path path = new Path();
        path.cubicTo(PathHelper.startPathAndScale(scaleY, 150.05f, path, 369.18f * scaleX, 369.18f * scaleX, scaleX, 363.83f), 145.25f * scaleY, 359.46f * scaleX, 139.58f * scaleY, 356.20f * scaleX, 133.37f * scaleY);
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
        path.cubicTo(158.11f * scaleX, 12.04f * scaleY, 153.86f * scaleX,  15.59f * scaleY, 150.07f * scaleX, 19.82f * scaleY);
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
        path.cubicTo(14.13f * scaleX, 155.2f * scaleY, 9.66f * scaleX, 161.15f * scaleY, 6.42f * scaleX, 167.56f * scaleY);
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

        // Clip with starburst
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(source, 0, 0, paint);

        // Apply stroke using WidgetPrefs
        if (border > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyStroke(strokePaint, border, context, R.color.bg_color, true);
            canvas.drawPath(path,strokePaint);
        }

        return output;
    }


    /**
     * Runs on the caller's thread. Everything up to the thread start only reads and writes
     * preferences.
     */
    public final void updateWidget(final Context context, AppWidgetManager appWidgetManager, final int appWidgetId, Bundle newOptions) {
        Intent configIntent = PrefsAccess.buildActivityIntent(context, PhotoActivityCircle16.class, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Using appWidgetId as the request code keeps one PendingIntent per widget. With
        // FLAG_UPDATE_CURRENT, a shared request code would make every widget open the settings of
        // the last one updated.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        RemoteViews views;
        // The locked state shows a layout whose tap opens the store listing. The widgetImage click
        // below is still attached to whichever layout was chosen.
        Boolean isUnlocked =PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PhotoCustom16", false);
        if (!isUnlocked) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent = new Intent("android.intent.action.VIEW");
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), intent);
            PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pending);
        } else {
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.photo_circle_you);
            }else {
                views = new RemoteViews(context.getPackageName(), R.layout.photo_circle);
            }


        }
        views.setOnClickPendingIntent(R.id.widgetImage, pendingIntent);

        // Load dynamic dimensions thresholds from SharedPreferences
        int minHeightPref = PreferenceManager.getDefaultSharedPreferences(context).getInt("widget_min_height_threshold", 145);
        int maxWidthPref = PreferenceManager.getDefaultSharedPreferences(context).getInt("widget_max_width_for_scaling", 200);

        // Default to 150 dp if dimensions are not available
        int minWidth = 150;
        int minHeight = 150;

        if (newOptions != null) {
            minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 150);
            minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 150);

            int widgetSize;
            // A short widget takes its size from the width, capped at maxWidthPref. For example,
            // minHeight 110 < 145 and minWidth 250 give min(250, 200) = 200 dp. A taller widget
            // uses the smaller side, so 250 x 180 gives 180 dp.
            if (minHeight < minHeightPref) {
                // Adapt to the smaller dimension for short widgets, but cap at loaded threshold
                widgetSize = Math.min(minWidth, maxWidthPref);
            } else {
                // Use the smaller dimension for taller widgets
                widgetSize = Math.min(minWidth, minHeight);
            }

            // Set the size of the photo_circle container and the ImageView
            views.setViewLayoutHeight(R.id.photo_circle, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.photo_circle, widgetSize, TypedValue.COMPLEX_UNIT_DIP);

            // Set the size of the ImageView itself for Pro layouts
            if (views.getLayoutId() == R.layout.photo_circle || views.getLayoutId() == R.layout.photo_circle_you) {
                views.setViewLayoutHeight(R.id.widgetImage, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widgetImage, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
            }
        }

        List<String> imageUris = loadImages(context, appWidgetId);
        String imageUri;
        // With no images configured, a null URI is passed on and the render task decides what to
        // show.
        if (imageUris.isEmpty()) {
            imageUri = null;
        } else {
            int currentIndex = WidgetPrefs.getIntPref(CURRENT_IMAGE_INDEX_KEY_, appWidgetId, context.getSharedPreferences(PREFS_NAME_, Context.MODE_PRIVATE), 0);
            // A stored index can point past the end after the image list shrinks. It is reset to 0
            // and saved so the next rotation starts from the first image instead of throwing.
            if (currentIndex >= imageUris.size()) {
                PaintFactory.saveInt(CURRENT_IMAGE_INDEX_KEY_, appWidgetId, context.getSharedPreferences(PREFS_NAME_, Context.MODE_PRIVATE).edit(), 0);
                currentIndex = 0;
            }
            imageUri = imageUris.get(currentIndex);
        }
        int border = WidgetPrefs.getIntPref("borderc_", appWidgetId, context.getSharedPreferences(PREFS_NAME_, Context.MODE_PRIVATE), 12);

        String prefsName = "WidgetBackgroundPrefs";
        String key = WidgetPrefs.buildClassKey(PhotoCustom16.class, new StringBuilder(), "_background_", appWidgetId);
        int savedPosition = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, 15);
        String nameText = PrefsAccess.getString("name_text_", appWidgetId, context.getSharedPreferences(PREFS_NAME_, Context.MODE_PRIVATE), "");
        // Name position logic
        float textYOffset = 0f;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_, Context.MODE_PRIVATE);
        // name_position_ may hold either a float or an int. Reading an int-valued key as a float
        // throws ClassCastException, which sends the read to the int path below.
        try {
            // Try to read as a float
            textYOffset = prefs.getFloat("name_position_" + appWidgetId, 0f);
        } catch (ClassCastException e) {
            // Fallback to old integer value or default
            int oldPosition = WidgetPrefs.getIntPref("name_position_", appWidgetId, prefs, 0);
            // Maps the int values to vertical offsets: 1 becomes -0.42 and 3 becomes 0.42. Any
            // other int, including 2, leaves the offset at 0.
            switch (oldPosition) {
                case 1: textYOffset = -0.42f; break;
                case 3: textYOffset = 0.42f; break;
            }
        }
        float textSize = WidgetPrefs.getFloatPref("text_size_", appWidgetId, context.getSharedPreferences(PREFS_NAME_, Context.MODE_PRIVATE), 0.25f);

        // This repeats the size rule from the options block so it also has a value when newOptions
        // is null. With the defaults 150 x 150 and thresholds 145 and 200, minHeight is not below
        // 145, so the size is min(150, 150) = 150.
        final int finalWidgetSize = minHeight < minHeightPref ? Math.min(minWidth, maxWidthPref) : Math.min(minWidth, minHeight);

        // The rendered image reaches the launcher only from this background thread. Callers must
        // not assume the widget has been redrawn when updateWidget returns.
        new Thread(new ImageRenderTask(PhotoCustom16.this, context, appWidgetId, imageUri, savedPosition, border, views,
                nameText, finalWidgetSize, textSize, textYOffset, appWidgetManager, 8)).start();
    }

    /**
     * A JSON list under imagesc_list_ takes priority over the single imagec_ value. Malformed JSON
     * is not caught here, while a JSON null falls back to an empty list.
     */
    public static List<String> loadImages(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_, Context.MODE_PRIVATE);
        String imagesJson = PrefsAccess.getString(IMAGES_KEY_, appWidgetId, prefs, null);
        if (imagesJson != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<String>>() {}.getType();
            List<String> list = gson.fromJson(imagesJson, type);
            return list != null ? list : new ArrayList<>();
        }
        String single = PrefsAccess.getString(IMAGE_PREF_KEY_, appWidgetId, prefs, null);
        if (single != null) {
            return WidgetPrefs.parseImageList(single);
        }
        return new ArrayList<>();
    }

    public static void advanceImageIndex(Context context, int appWidgetId) {
        List<String> uris = loadImages(context, appWidgetId);
        if (uris.size() <= 1) return;
        // The modulo keeps the stored index inside the list. For example, with 3 images the saved
        // value always stays in 0..2. Lists of 0 or 1 images return early so there is nothing to
        // rotate and no division by zero.
        int next = PrefsAccess.getInt(CURRENT_IMAGE_INDEX_KEY_, appWidgetId, context.getSharedPreferences(PREFS_NAME_, Context.MODE_PRIVATE), 0, 1) % uris.size();
        PaintFactory.saveInt(CURRENT_IMAGE_INDEX_KEY_, appWidgetId, context.getSharedPreferences(PREFS_NAME_, Context.MODE_PRIVATE).edit(), next);
    }

    public static void scheduleImageUpdates(Context context, int appWidgetId) {
        List<String> uris = loadImages(context, appWidgetId);
        // Rotation alarms are set only when there is more than one image. A single image never
        // schedules a wake-up.
        if (uris.size() <= 1) return;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_, Context.MODE_PRIVATE);
        // The interval is multiplied by the long literal 1000L, so the milliseconds are computed
        // in long arithmetic and cannot overflow int for large intervals.
        long updateInterval = PathHelper.getIntervalValue(INTERVAL_PREF_KEY_, appWidgetId, prefs, 30, 60) * 1000L;
        Intent intent = PrefsAccess.buildBroadcastIntent(context, PhotoCustom16.class, IMAGE_UPDATE_ACTION, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The request code is the widget id, so each widget keeps its own alarm. Rescheduling
        // replaces that widget's pending broadcast instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            PathHelper.scheduleAlarm(updateInterval, alarmManager,
                    AlarmManager.ELAPSED_REALTIME_WAKEUP, pendingIntent);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Resizing the widget recalculates its size rules and re-renders it with the new options.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Check if all widgets of this type are deleted
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context,
                PhotoCustom16.class);

        // Each deleted widget's alarm is cancelled. Deleting one of several widgets leaves the
        // others rotating.
        for (int appWidgetId : appWidgetIds) {
            Intent intent = PrefsAccess.buildBroadcastIntent(context, PhotoCustom16.class, IMAGE_UPDATE_ACTION, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
        if (remainingWidgetIds.length == 0) {
            Log.d("PhotoCircle", "Cancelled all periodic updates - no widgets remaining");
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The receiver was registered on the application context, so it is unregistered there too.
        // Clearing the static field lets a later onUpdate register a fresh one.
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
        // Calling super first lets the standard widget broadcasts still reach onUpdate, onDeleted
        // and the other callbacks.
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Each rotation advances the index, redraws, then sets the next alarm. The chain continues
        // only as long as this broadcast keeps arriving.
        if (IMAGE_UPDATE_ACTION.equals(action)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // A broadcast without a widget id is ignored, so no preferences are read or written
            // under the invalid id.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                advanceImageIndex(context, appWidgetId);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
                scheduleImageUpdates(context, appWidgetId);
            }
        } else if ("com.renroza.nothing.widgetspro.ACTION_SCREEN_UNLOCK".equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom16.class);
            for (int appWidgetId : appWidgetIds) {
                SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
                boolean changeOnUnlock = WidgetPrefs.getBooleanPref("change_on_unlock_", appWidgetId, prefs, false);
                if (changeOnUnlock) {
                    advanceImageIndex(context, appWidgetId);
                    Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    updateWidget(context, appWidgetManager, appWidgetId, options);
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme checker service is started before any widget is drawn, and only if it is not
        // already running.
        ServiceHelper.startServiceIfNotStarted(context, PhotoCustom16.class,
                ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
            // Every onUpdate re-arms the rotation alarm for each widget, and this is how the chain
            // resumes after an update.
            scheduleImageUpdates(context, appWidgetId);
            // Register the unlock receiver once if any widget wants a new image on unlock
            if (WidgetPrefs.getBooleanPref("change_on_unlock_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), false) && unlockReceiver == null) {
                unlockReceiver = new UnlockReceiver(4);
                IntentFilter filter = new IntentFilter("android.intent.action.USER_PRESENT");
                context.getApplicationContext().registerReceiver(unlockReceiver, filter);
            }
        }
    }
}
