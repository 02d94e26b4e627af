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
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle13;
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

public class PhotoCustom13 extends AppWidgetProvider {


    public static UnlockReceiver unlockReceiver;

    /**
     * Produces a copy of the bitmap, same size, cut to shape 1; pixels outside the shape stay
     * fully transparent. A size above zero also strokes the outline as a border.
     */
    public static Bitmap maskBitmapShape1(Bitmap bitmap, int size, Context context) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Scale the path based on the bitmap's dimensions
        float baseSize = 389f;
        float scaleX = w / baseSize;
        float scaleY = h / baseSize;

        Path path = new Path();
        // PathHelper calls append segments to the path and return the next scaled value
        path.rCubicTo(PathHelper.moveToAndScale(scaleY, 0.0f, path, 193.4f * scaleX, scaleX, -56.53f), 0.31f * scaleY, -107.34f * scaleX, 24.74f * scaleY, -142.68f * scaleX, 63.51f * scaleY);

        path.rCubicTo(-31.28f * scaleX, 34.32f * scaleY, -50.44f * scaleX, 79.87f * scaleY, -50.72f * scaleX, 129.89f * scaleY);

        path.rCubicTo(-0.22f * scaleX, 38.83f * scaleY, 11.34f * scaleX, 75.28f * scaleY, 31.26f * scaleX, 105.95f * scaleY);
        path.rCubicTo(16.6f * scaleX, 25.56f * scaleY, 39.01f * scaleX, 47.1f * scaleY, 65.26f * scaleX, 62.65f * scaleY);
        path.rCubicTo(29.18f * scaleX, 17.29f * scaleY, 63.11f * scaleX, 27.19f * scaleY, 99.08f * scaleX, 26.99f * scaleY);
        path.rCubicTo(43.92f * scaleX, -0.24f * scaleY, 84.39f * scaleX, -15.04f * scaleY, 116.83f * scaleX, -39.81f * scaleY);
        path.rCubicTo(46.27f * scaleX, -35.33f * scaleY, 76.22f * scaleX, -90.95f * scaleY, 76.57f * scaleX, -153.58f * scaleY);
        path.rCubicTo(0.17f * scaleX, -31.05f * scaleY, -7.18f * scaleX, -60.58f * scaleY, -20.32f * scaleX, -86.84f * scaleY);
        path.rCubicTo(-19.17f * scaleX, -38.32f * scaleY, -50.64f * scaleX, -69.7f * scaleY, -89.04f * scaleX, -88.74f * scaleY);
        path.rCubicTo(-26.11f * scaleX, -13.95f * scaleY, -55.42f * scaleX, -21.19f * scaleY, -86.24f * scaleX, -21.02f * scaleY);
        path.close();
        // The clip keeps both the fill and the border stroke inside the outline, so half of the
        // stroke width is cut off at the edge.
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        // SRC_IN keeps the photo only where the filled path already put alpha. The fill must be
        // drawn before this line or nothing shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // Clears the transfer mode so the paint is back to normal after the masking.
        paint.setXfermode(null);

        // A size of 0 or less means no border is drawn.
        if (size > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, size, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }
        return output;

    }
    /**
     * Shape 2 uses absolute coordinates on the same 389 grid. Here the clip alone does the
     * masking; no fill or SRC_IN pass is made.
     */
    public static Bitmap maskBitmapShape2(Bitmap bitmap,int size,Context context) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Scale the path based on the bitmap's dimensions
        float baseSize = 389f;
        float scaleX = w / baseSize;
        float scaleY = h / baseSize;

        Path path = new Path();
        // startX is reused as the x of every point on the right edge at 378.69, so the outline
        // closes exactly where it began.
        float startX = 378.69f * scaleX;
        // startY stands for the scaled 164.77 height. It is used again on the left edge and as the
        // final end point, which closes the contour with no gap.
        float startY = PathHelper.moveToAndLineTo(scaleY, 164.77f, path, startX, startX);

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
        // Ends on startX so this segment meets the closing curve without a seam.
        path.cubicTo(366.99f * scaleX, 247.81f * scaleY, 370.54f * scaleX, 234.57f * scaleY, startX, 224.23f * scaleY);
        path.lineTo(startX, 224.23f * scaleY);
        // The last curve returns to (startX, startY), the point where the path started, before
        // close().
        path.cubicTo(392.44f * scaleX, 206.79f * scaleY, 392.44f * scaleX, 182.21f * scaleY, startX, startY);

        path.close();

        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        if (size > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, size, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }
        return output;
    }
    /**
     * Shape 3, in absolute coordinates. Some control points lie slightly outside 0..389, such as
     * -3.98, so the curve bulges to the bitmap edge; anything beyond the edge is cut off.
     */
    public static Bitmap maskBitmapShape3(Bitmap bitmap,int size ,Context context) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        Paint paint = PaintFactory.createPaint(true, true, true);

        // Scale the path based on the bitmap's dimensions
        float baseSize = 389f;
        float scaleX = w / baseSize;
        float scaleY = h / baseSize;

        Path path = new Path();

        path.moveTo(384.52f * scaleX, 98.71f * scaleY);

        path.cubicTo(381.69f * scaleX, 88.06f * scaleY, 377.51f * scaleX, 77.7f * scaleY, 372.0f * scaleX, 67.89f * scaleY);

        path.cubicTo(366.18f * scaleX, 57.53f * scaleY, 358.85f * scaleX, 47.78f * scaleY, 350.04f * scaleX, 38.96f * scaleY);
        path.lineTo(350.04f * scaleX, 38.96f * scaleY);

        path.cubicTo(331.34f * scaleX, 20.26f * scaleY, 308.45f * scaleX, 8.29f * scaleY, 284.39f * scaleX, 3.05f * scaleY);

        path.cubicTo(254.29f * scaleX, -3.5f * scaleY, 222.37f * scaleX, 0.5f * scaleY, 194.51f * scaleX, 15.03f * scaleY);

        path.cubicTo(166.64f * scaleX, 0.5f * scaleY, 134.71f * scaleX, -3.5f * scaleY, 104.62f * scaleX, 3.05f * scaleY);

        path.cubicTo(80.56f * scaleX, 8.29f * scaleY, 57.67f * scaleX, 20.26f * scaleY, 38.97f * scaleX, 38.96f * scaleY);
        path.lineTo(38.97f * scaleX, 38.96f * scaleY);

        path.cubicTo(21.8f * scaleX, 56.13f * scaleY, 10.3f * scaleX, 76.82f * scaleY, 4.48f * scaleX, 98.71f * scaleY);

        path.cubicTo(-3.98f * scaleX, 130.5f * scaleY, -0.46f * scaleX, 164.81f * scaleY, 15.02f * scaleX, 194.51f * scaleY);
        path.cubicTo(6.41f * scaleX, 211.04f * scaleY, 1.5f * scaleX, 228.99f * scaleY, 0.3f * scaleX, 247.15f * scaleY);
        path.cubicTo(-1.0f * scaleX, 266.73f * scaleY, 2.02f * scaleX, 286.54f * scaleY, 9.35f * scaleX, 305.04f * scaleY);
        path.cubicTo(15.84f * scaleX, 321.43f * scaleY, 25.71f * scaleX, 336.78f * scaleY, 38.97f * scaleX, 350.04f * scaleY);
        path.lineTo(38.97f * scaleX, 350.04f * scaleY);

        path.cubicTo(45.71f * scaleX, 356.78f * scaleY, 53.0f * scaleX, 362.65f * scaleY, 60.69f * scaleX, 367.64f * scaleY);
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
        path.cubicTo(389.45f * scaleX, 164.81f * scaleY, 392.97f * scaleX, 130.5f * scaleY, 384.52f * scaleX, 98.71f * scaleY);
        path.close();


        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        if (size > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, size, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }
        return output;
    }
    /**
     * Rounded square with corner radius 45.25 and straight sides of 298.5 on the 389 grid: 45.25 +
     * 298.5 + 45.25 = 389. The value 24.990887 is the control-point offset for each corner arc.
     */
    public static Bitmap maskBitmapShape4(Bitmap bitmap,int size, Context context) { // rounded square
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Scale the path based on the bitmap's dimensions
        float baseSize = 389f;
        float scaleX = w / baseSize;
        float scaleY = h / baseSize;

        Path path = new Path();
        // Starts at the top edge just past the left corner, then runs the top side to the right.
        path.rLineTo(PathHelper.moveToAndScale(scaleY, 0.0f, path, 45.25f * scaleX, 298.5f, scaleX), 0f);
        path.rCubicTo(24.990887f * scaleX, 0f, 45.25f * scaleX, 20.259113f * scaleY, 45.25f * scaleX, 45.25f * scaleY);
        // The returned value is used as the first control offset of the next corner, so the calls
        // must stay in this order.
        float cornerDy = PathHelper.rLineToScaledDy(298.5f, scaleY, path, 0f, scaleY, 24.990887f);
        path.rCubicTo(0f, cornerDy, -20.259113f * scaleX, 45.25f * scaleY, -45.25f * scaleX, 45.25f * scaleY);
        float cornerDx = PathHelper.rLineToScaledDx(-298.5f, scaleX, path, 0f, -24.990887f, scaleX);
        path.rCubicTo(cornerDx, 0f, -45.25f * scaleX, -20.259113f * scaleY, -45.25f * scaleX, -45.25f * scaleY);
        path.rCubicTo(0f, PathHelper.rLineToScaledDy(-298.5f, scaleY, path, 0f, -24.990887f, scaleY),
                20.259113f * scaleX, -45.25f * scaleY, 45.25f * scaleX, -45.25f * scaleY);
        path.close();

        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        // The fill must come before SRC_IN, as in shape 1.
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);
        if (size > 0) {
         Paint borderPaint = new Paint();
         borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, size, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }
        return output;

    }
    /**
     * Shape 5 is built from relative segments. The nested PathHelper calls append their segments
     * innermost first, and each call's return value becomes an argument of the call around it.
     * Reordering the nesting changes the outline.
     */
    public static Bitmap maskBitmapShape5(Bitmap bitmap,int size, Context context) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Scale the path based on the bitmap's dimensions
        float baseSize = 389f;
        float scaleX = w / baseSize;
        float scaleY = h / baseSize;

        Path path = new Path();

        // PathHelper calls append segments to the path and return the next scaled value
        float startDx = PathHelper.moveToAndScale(scaleY, 293.32f, path, 388.99f * scaleX, scaleX, -0.82f);
        path.rCubicTo(startDx, 52.21f * scaleY, -43.47f * scaleX, 94.85f * scaleY, -95.68f * scaleX, 95.67f * scaleY);
        path.rCubicTo(-15.6f * scaleX, 0.25f * scaleY, -30.38f * scaleX, -3.19f * scaleY, -43.52f * scaleX, -9.49f * scaleY);
        float lineDx1 = PathHelper.rLineToScaledDy(scaleY, -1.12f, path, -2.27f * scaleX, scaleX, -0.1f);
        path.rLineTo(lineDx1, -0.05f * scaleY);
        path.rCubicTo(-16.01f * scaleX, -7.72f * scaleY, -33.96f * scaleX, -12.04f * scaleY, -52.92f * scaleX, -12.04f * scaleY);
        path.rCubicTo(0.0f * scaleX, 0.0f * scaleY, -36.73f * scaleX, 4.28f * scaleY, -52.68f * scaleX, 11.92f * scaleY);
        float lineDx2 = PathHelper.rLineToScaledDy(scaleY, 0.12f, path, -0.24f * scaleX, scaleX, -2.36f);
        // Three segments are appended here. The innermost call runs first and its result is fed to
        // the call around it; the outer result becomes this curve's first control dx.
        path.rCubicTo(PathHelper.rLineToScaledDy(scaleY, 0.14f, path,
                PathHelper.rLineToScaledDy(scaleY, 1.17f, path, lineDx2, scaleX, -0.29f), scaleX, -13.07f),
                6.21f * scaleY, -27.74f * scaleX, 9.59f * scaleY, -43.24f * scaleX, 9.35f * scaleY);
        path.rCubicTo(-52.22f * scaleX, -0.82f * scaleY, -94.87f * scaleX, -43.46f * scaleY, -95.68f * scaleX, -95.67f * scaleY);
        path.rCubicTo(-0.25f * scaleX, -15.58f * scaleY, 3.17f * scaleX, -30.35f * scaleY, 9.45f * scaleX, -43.47f * scaleY);
        path.rLineTo(PathHelper.rLineToScaledDy(scaleY, -0.06f, path, 0.03f * scaleX, scaleX, 0.02f), -0.05f * scaleY);
        float lineDx3 = PathHelper.rLineToScaledDy(scaleY, -0.1f, path,
                PathHelper.rLineToScaledDy(scaleY, -2.22f, path, 1.11f * scaleX, scaleX, 0.04f), scaleX, 7.73f);
        path.rCubicTo(lineDx3, -16.01f * scaleY, 12.04f * scaleX, -33.96f * scaleY, 12.04f * scaleX, -52.92f * scaleY);
        path.rCubicTo(0.0f * scaleX, 0.0f * scaleY, -4.28f * scaleX, -36.73f * scaleY, -11.91f * scaleX, -52.68f * scaleY);
        path.rLineTo(-0.13f * scaleX, -0.24f * scaleY);
        path.rCubicTo(PathHelper.rLineToScaledDy(scaleY, -1.94f, path, -0.96f * scaleX, scaleX, -6.43f),
                -13.26f * scaleY, -9.94f * scaleX, -28.19f * scaleY, -9.69f * scaleX, -43.96f * scaleY);
        path.rCubicTo(0.24f * scaleX, -15.26f * scaleY, 4.05f * scaleX, -29.69f * scaleY, 10.62f * scaleX, -42.51f * scaleY);
        path.rCubicTo(5.24f * scaleX, -10.21f * scaleY, 12.22f * scaleX, -19.38f * scaleY, 20.56f * scaleX, -27.13f * scaleY);
        path.rCubicTo(17.03f * scaleX, -15.81f * scaleY, 39.68f * scaleX, -25.64f * scaleY, 64.49f * scaleX, -26.03f * scaleY);
        path.rCubicTo(15.35f * scaleX, -0.24f * scaleY, 29.9f * scaleX, 3.07f * scaleY, 42.88f * scaleX, 9.17f * scaleY);
        float lineDx4 = PathHelper.rLineToScaledDy(scaleY, 0.06f, path,
                PathHelper.rLineToScaledDy(scaleY, 1.68f, path, 3.4f * scaleX, scaleX, 0.11f), scaleX, 15.88f);
        path.rCubicTo(lineDx4, 7.57f * scaleY, 33.65f * scaleX, 11.8f * scaleY, 52.42f * scaleX, 11.8f * scaleY);
        path.rCubicTo(0.0f * scaleX, 0.0f * scaleY, 36.61f * scaleX, -4.25f * scaleY, 52.51f * scaleX, -11.85f * scaleY);
        path.rLineTo(0.03f * scaleX, 0.0f * scaleY);
        path.rCubicTo(PathHelper.rLineToScaledDy(scaleY, -1.63f, path, 3.3f * scaleX, scaleX, 13.01f),
                -5.14f * scaleY, 27.58f * scaleX, -8.47f * scaleY, 42.98f * scaleX, -8.23f * scaleY);
        path.rCubicTo(52.21f * scaleX, 0.81f * scaleY, 94.86f * scaleX, 43.46f * scaleY, 95.68f * scaleX, 95.67f * scaleY);
        path.rCubicTo(0.24f * scaleX, 15.35f * scaleY, -3.07f * scaleX, 29.9f * scaleY, -9.17f * scaleX, 42.88f * scaleY);
        // The three nested calls append short segments before this curve. Their order must match
        // the nesting.
        path.rCubicTo(PathHelper.rLineToScaledDy(scaleY, 0.11f, path,
                PathHelper.rLineToScaledDy(scaleY, 3.37f, path,
                PathHelper.rLineToScaledDy(scaleY, 0.03f, path, 0.0f * scaleX, scaleX, -1.68f), scaleX, -0.05f),
                scaleX, -7.58f), 15.88f * scaleY, -11.8f * scaleX, 33.65f * scaleY, -11.81f * scaleX, 52.42f * scaleY);
        path.rCubicTo(0.0f * scaleX, 18.8f * scaleY, 4.25f * scaleX, 36.61f * scaleY, 11.86f * scaleX, 52.51f * scaleY);
        // The four nested calls append tiny correction segments so the outline meets its start
        // point before close().
        path.rCubicTo(PathHelper.rLineToScaledDy(scaleY, 0.17f, path,
                PathHelper.rLineToScaledDy(scaleY, 3.3f, path,
                PathHelper.rLineToScaledDy(scaleY, 0.02f, path,
                PathHelper.rLineToScaledDy(scaleY, 0.01f, path, -0.01f * scaleX, scaleX, 0.01f), scaleX, 1.63f),
                scaleX, 0.09f), scaleX, 6.08f), 12.96f * scaleY, 9.38f * scaleX, 27.49f * scaleY, 9.14f * scaleX, 42.81f * scaleY);
        path.close();

        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);
        if (size > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, size, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }

    /**
     * Shape 6 starts at the top centre, x 194.5, and mixes absolute and relative segments. Masking
     * is done by the clip alone.
     */
    public static Bitmap maskBitmapShape6(Bitmap bitmap,int size, Context context) {

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Scale the path based on the bitmap's dimensions
        float baseSize = 389f;
        float scaleX = w / baseSize;
        float scaleY = h / baseSize;

        Path path = new Path();
        path.moveTo(194.5f * scaleX, 0.0f * scaleY);
        path.rCubicTo(PathHelper.rLineToScaledDx(scaleX, -115.5f, path, 0.0f * scaleY, scaleX, -28.39f),
                0.0f * scaleY, -53.28f * scaleX, 14.98f * scaleY, -67.21f * scaleX, 37.46f * scaleY);
        path.rCubicTo(-7.47f * scaleX, 12.07f * scaleY, -11.79f * scaleX, 26.3f * scaleY, -11.79f * scaleX, 41.54f * scaleY);
        path.rCubicTo(0.0f * scaleX, PathHelper.rLineToScaledDy(scaleY, 115.5f, path, 0.0f * scaleX, scaleY, 47.32f),
                16.9f * scaleX, 90.69f * scaleY, 44.99f * scaleX, 124.41f * scaleY);
        path.rCubicTo(35.68f * scaleX, 42.83f * scaleY, 89.41f * scaleX, 70.09f * scaleY, 149.51f * scaleX, 70.09f * scaleY);
        // Zero-length segments add no area; they only keep the segment sequence.
        path.rLineTo(0.0f * scaleX, 0.0f * scaleY);
        path.rCubicTo(45.4f * scaleX, 0.0f * scaleY, 87.17f * scaleX, -15.56f * scaleY, 120.27f * scaleX, -41.63f * scaleY);
        path.rCubicTo(45.21f * scaleX, -35.62f * scaleY, 74.23f * scaleX, -90.85f * scaleY, 74.23f * scaleX, -152.87f * scaleY);
        path.rLineTo(0.0f * scaleX, 0.0f * scaleY);
        path.rCubicTo(0.0f * scaleX, -53.71f * scaleY, -21.77f * scaleX, -102.34f * scaleY, -56.97f * scaleX, -137.53f * scaleY);
        path.rCubicTo(-35.2f * scaleX, -35.2f * scaleY, -83.82f * scaleX, -56.97f * scaleY, -137.53f * scaleX, -56.97f * scaleY);
        path.close();
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // No transfer mode was set on this paint, so this reset changes nothing in the output.
        paint.setXfermode(null);
        if (size > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, size, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }
        return output;
    }

    /**
     * Shape 7 draws four rounded lobes joined by straight 95.32 diagonals. The clip alone masks
     * the photo.
     */
    public static Bitmap maskBitmapShape7(Bitmap bitmap,int size, Context context) {

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Scale the path based on the bitmap's dimensions
        float baseSize = 389f;
        float scaleX = w / baseSize;
        float scaleY = h / baseSize;

        Path path = new Path();
        // edgeDx is used as the dx of two diagonal runs, so both runs share the value the helper
        // returns.
        float edgeDx = PathHelper.moveToAndScale(scaleY, 124.37f, path, 359.95f * scaleX, scaleX, -95.32f);
        path.rLineTo(edgeDx, -95.32f * scaleY);
        path.rCubicTo(-10.23f * scaleX, -10.23f * scaleY,  -22.13f * scaleX, -17.75f * scaleY,  -34.83f * scaleX, -22.58f * scaleY);
        path.rCubicTo(-35.39f * scaleX, -13.45f * scaleY, -76.93f * scaleX, -5.93f * scaleY, -105.43f * scaleX, 22.58f * scaleY);
        path.rLineTo(edgeDx, 95.32f * scaleY);
        path.rCubicTo(-29.82f * scaleX, 29.82f * scaleY, -36.680f * scaleX, 73.91f * scaleY, -20.58f * scaleX, 110.29f * scaleY);
        path.rCubicTo(4.81f * scaleX, 10.87f * scaleY, 11.67f * scaleX, 21.06f * scaleY, 20.58f * scaleX, 29.970f * scaleY);
        path.rLineTo(95.32f * scaleX, 95.32f * scaleY);
        path.rCubicTo(30.54f * scaleX, 30.54f * scaleY, 76.04f * scaleX, 37.0f * scaleY, 112.91f * scaleX, 19.38f * scaleY);
        path.rCubicTo(9.89f * scaleX, -4.73f * scaleY, 19.16f * scaleX, -11.19f * scaleY, 27.35f * scaleX, -19.38f * scaleY);
        path.rLineTo(95.32f * scaleX, -95.32f * scaleY);
        path.rCubicTo(26.9f * scaleX, -26.9f * scaleY, 35.12f * scaleX, -65.40f * scaleY, 24.65f * scaleX, -99.39f * scaleY);
        path.rCubicTo(-4.60f * scaleX, -14.95f * scaleY, -12.82f * scaleX, -29.03f * scaleY, -24.65f * scaleX, -40.87f * scaleY);
        path.close();
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);
        if (size > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, size, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }
        return output;
    }

    /**
     * Shape 8 is a rounded hexagon. It has straight sides, such as x 15.46 to 373.54 between
     * heights 136.8 and 252.2, joined by curved corners.
     */
    public static Bitmap maskBitmapShape8(Bitmap bitmap,int size, Context context) {

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Scale the path based on the bitmap's dimensions
        float baseSize = 389f;
        float scaleX = w / baseSize;
        float scaleY = h / baseSize;

        Path path = new Path();
        path.moveTo(333.99f * scaleX, 68.30f * scaleY);
        path.lineTo(234.05f * scaleX, 10.60f * scaleY);
        path.cubicTo(221.81f * scaleX, 3.53f * scaleY, 208.16f * scaleX, 0.00f * scaleY, 194.50f * scaleX, 0.00f * scaleY);
        path.cubicTo(180.84f * scaleX, 0.00f * scaleY, 167.19f * scaleX, 3.53f * scaleY, 154.95f * scaleX, 10.60f * scaleY);
        path.lineTo(55.01f * scaleX, 68.30f * scaleY);
        path.cubicTo(39.68f * scaleX, 77.15f * scaleY, 28.03f * scaleX, 90.71f * scaleY, 21.47f * scaleX, 106.55f * scaleY);
        path.cubicTo(17.56f * scaleX, 115.99f * scaleY, 15.46f * scaleX, 126.25f * scaleY, 15.46f * scaleX, 136.80f * scaleY);
        path.lineTo(15.46f * scaleX, 252.20f * scaleY);
        path.cubicTo(15.46f * scaleX, 264.78f * scaleY, 18.45f * scaleX, 276.94f * scaleY, 23.92f * scaleX, 287.80f * scaleY);
        path.cubicTo(30.74f * scaleX, 301.34f * scaleY, 41.43f * scaleX, 312.86f * scaleY, 55.01f * scaleX, 320.70f * scaleY);
        path.lineTo(154.95f * scaleX, 378.40f * scaleY);
        path.cubicTo(169.23f * scaleX, 386.65f * scaleY, 185.45f * scaleX, 390.08f * scaleY, 201.35f * scaleX, 388.70f * scaleY);
        path.cubicTo(212.69f * scaleX, 387.72f * scaleY, 223.86f * scaleX, 384.28f * scaleY, 234.05f * scaleX, 378.40f * scaleY);
        path.lineTo(333.99f * scaleX, 320.70f * scaleY);
        path.cubicTo(346.23f * scaleX, 313.63f * scaleY, 356.11f * scaleX, 303.57f * scaleY, 362.94f * scaleX, 291.75f * scaleY);
        path.cubicTo(369.77f * scaleX, 279.92f * scaleY, 373.54f * scaleX, 266.33f * scaleY, 373.54f * scaleX, 252.20f * scaleY);
        path.lineTo(373.54f * scaleX, 136.80f * scaleY);
        path.cubicTo(373.54f * scaleX, 125.13f * scaleY, 370.97f * scaleX, 113.83f * scaleY, 366.23f * scaleX, 103.59f * scaleY);
        path.cubicTo(359.49f * scaleX, 89.02f * scaleY, 348.36f * scaleX, 76.60f * scaleY, 333.99f * scaleX, 68.30f * scaleY);
        path.close();
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        if (size > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, size, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }
        return output;
    }

    /**
     * Shape 9 is a scalloped outline whose start point is also its end point.
     */
    public static Bitmap maskBitmapShape9(Bitmap bitmap,int size, Context context) {

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Scale the path based on the bitmap's dimensions
        float baseSize = 389f;
        float scaleX = w / baseSize;
        float scaleY = h / baseSize;

        Path path = new Path();
        float startX = 366.56f * scaleX;
        float startY = 224.54f * scaleY;
        path.moveTo(startX, startY);
        path.cubicTo(362.33f * scaleX, 214.97f * scaleY, 360.22f * scaleX, 204.74f * scaleY, 360.22f * scaleX, 194.50f * scaleY);
        path.cubicTo(360.22f * scaleX, 184.26f * scaleY, 362.33f * scaleX, 174.03f * scaleY, 366.56f * scaleX, 164.46f * scaleY);
        path.lineTo(366.56f * scaleX, 164.46f * scaleY);
        path.cubicTo(372.81f * scaleX, 150.31f * scaleY, 374.27f * scaleX, 135.55f * scaleY, 371.85f * scaleX, 121.74f * scaleY);
        path.cubicTo(366.39f * scaleX, 90.6f * scaleY, 341.2f * scaleX, 64.26f * scaleY, 306.54f * scaleX, 60.51f * scaleY);
        path.lineTo(306.54f * scaleX, 60.51f * scaleY);
        path.cubicTo(296.14f * scaleX, 59.39f * scaleY, 286.22f * scaleX, 56.10f * scaleY, 277.36f * scaleX, 50.98f * scaleY);
        path.cubicTo(268.5f * scaleX, 45.86f * scaleY, 260.69f * scaleX, 38.91f * scaleY, 254.51f * scaleX, 30.47f * scaleY);
        path.lineTo(254.51f * scaleX, 30.47f * scaleY);
        path.cubicTo(247.69f * scaleX, 21.13f * scaleY, 239.23f * scaleX, 13.94f * scaleY, 229.88f * scaleX, 8.90f * scaleY);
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
        // Closes the contour at the start point and applies the clip in one call, so no separate
        // clipPath call follows here.
        PathHelper.lineToCloseAndClip(path, startX, startY, canvas, path);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        if (size > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, size, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }
        return output;
    }

    /**
     * Shape 10: the first helper call sets the start point at (startX, 150.05 scaled) and returns
     * the first control x of the opening curve.
     */
    public static Bitmap maskBitmapShape10(Bitmap bitmap,int size, Context context) {

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Scale the path based on the bitmap's dimensions
        float baseSize = 389f;
        float scaleX = w / baseSize;
        float scaleY = h / baseSize;
        Path path = new Path();
        float startX = 369.18f * scaleX;
        path.cubicTo(PathHelper.moveLineToAndScale(scaleY, 150.05f, path, startX, startX, scaleX, 363.83f), 145.25f * scaleY, 359.46f * scaleX, 139.58f * scaleY, 356.20f * scaleX, 133.37f * scaleY);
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

        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        if (size > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.applyBorderPaint(borderPaint, size, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return output;
    }
    /**
     * Returns the photo paths for one widget. The JSON list key wins; the single "imagec_" entry
     * is read only when no list is stored. Gson returns null for the text "null", so a list is
     * always returned and never null.
     */
    public static List loadImagePaths(Context context, int appWidgetId) {
        String imageListJson = PrefsAccess.getIndexedString("imagesc_list_", appWidgetId,
            context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), null);

        if (imageListJson != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<String>>(){}.getType();
            List<String> imagePaths = gson.fromJson(imageListJson, type);
            return imagePaths != null ? imagePaths : new ArrayList<>();
        }

        String json = PrefsAccess.getIndexedString("imagec_", appWidgetId,
            context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), null);
        // No stored images at all gives an empty list, so callers show no photo.
        return json != null ? WidgetPrefs.toImageList(json) : new ArrayList<>();
    }

    /**
     * Moves a widget to its next photo and wraps past the end of the list.
     */
    public static void advanceImageIndex(Context context, int appWidgetId) {
        List imagePaths = loadImagePaths(context, appWidgetId);
        // With zero or one photo there is nothing to rotate, so the stored index is left
        // unchanged.
        if (imagePaths.size() <= 1) return;

        // The modulo keeps the stored index within 0..size-1. Example: with 3 photos, a value of 3
        // becomes 0.
        int currentIndex = PrefsAccess.getIncrementedInt("current_image_index_", appWidgetId,
            context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0, 1) % imagePaths.size();
        PaintFactory.putIndexedInt("current_image_index_", appWidgetId,
            context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).edit(), currentIndex);
    }

    /**
     * Arms a single alarm for the next photo change. onReceive re-arms it after each change, so
     * rotation goes on for as long as the list has more than one photo.
     */
    public static void scheduleImageUpdate(Context context, int appWidgetId) {
        List imagePaths = loadImagePaths(context, appWidgetId);
        // No alarm is set for a widget with zero or one photo.
        if (imagePaths.size() <= 1) return;

        // The 1000L factor makes the product a long before it is formed, so a large seconds value
        // does not overflow int.
        long intervalMillis = PathHelper.getScaledInt("intervalc_", appWidgetId,
            context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 30, 60) * 1000L;

        Intent intent = PrefsAccess.createActionIntentWithExtra(context, PhotoCustom13.class, "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE", AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Each widget uses its own id as the request code, so widgets do not overwrite each
        // other's alarm. FLAG_UPDATE_CURRENT refreshes the widget-id extra in the existing intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // getSystemService can return null; if it does, no alarm is scheduled.
        if (alarmManager != null) {
            PathHelper.setAlarm(intervalMillis, alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, pendingIntent);
        }
    }

    /**
     * Runs for every widget of this provider on each system update. It redraws the widget, re-arms
     * its rotation alarm, and may register the unlock listener.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme service once for the provider, not once per widget.
        ServiceHelper.startServiceIfNotStarted(context, PhotoCustom13.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
            scheduleImageUpdate(context, appWidgetId);

            // Register unlock receiver only if needed
            boolean updateOnUnlock = WidgetPrefs.getIndexedBoolean("change_on_unlock_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), false);
            // The receiver is static and created only once. Every widget shares it, and
            // registering it again would deliver each unlock twice.
            if (updateOnUnlock && unlockReceiver == null) {
                unlockReceiver = new UnlockReceiver(1);
                IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                // Registered on the application context so that it outlives this short-lived
                // provider instance. onDisabled unregisters it from the same context.
                context.getApplicationContext().registerReceiver(unlockReceiver, filter);
            }
        }
    }

    /**
     * Builds the RemoteViews for one widget, sizes it, picks the current photo, and hands
     * rendering to a background thread that receives the views.
     */
    public final void updateWidget(Context context, AppWidgetManager appWidgetManager,
                              int appWidgetId, Bundle newOptions) {
        Intent configIntent = PrefsAccess.createIntentWithExtra(context, PhotoActivityCircle13.class, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Request code appWidgetId keeps one config intent per widget; tapping the photo opens the
        // config for that widget.
        PendingIntent configPendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews views;

        // Choose the layout from the license flag and the Material You setting
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The boolean stored under this class's name picks the layout. Without it, the unlicensed
        // layout and its store link are used.
        if (!prefs.getBoolean("PhotoCustom13", false)) {
            // Not licensed: show the unlicensed layout, which opens the store page
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder().append("market://details?id="), storeIntent);
            views.setOnClickPendingIntent(R.id.unlicensedLayout,
                PendingIntent.getActivity(context, 0, storeIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else if (prefs.getBoolean("material_you", false)) {
            // Licensed with material_you enabled
            views = new RemoteViews(context.getPackageName(), R.layout.photo_circle_you);
        } else {
            // Licensed without material_you
            views = new RemoteViews(context.getPackageName(),R.layout.photo_circle);
        }
        // Set on every layout, including the unlicensed one.
        views.setOnClickPendingIntent(R.id.widgetImage, configPendingIntent);

        SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        int widgetMinHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int widgetMaxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        // 150 dp is used when the system supplies no size options.
        int currentWidth = 150;
        int currentHeight = 150;

        if (newOptions != null) {
            currentWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 150);
            currentHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 150);

            float layoutSize;
            // A short widget is sized by its width, capped at the max. Example: height 100 with
            // threshold 145 and width 250 gives min(250, 200) = 200 dp. Otherwise the smaller side
            // wins, so the photo stays square.
            if (currentHeight < widgetMinHeightThreshold) {
                layoutSize = Math.min(currentWidth, widgetMaxWidthForScaling);
            } else {
                layoutSize = Math.min(currentWidth, currentHeight);
            }

            views.setViewLayoutHeight(R.id.photo_circle, layoutSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.photo_circle, layoutSize, TypedValue.COMPLEX_UNIT_DIP);

            // Only these two layouts resize the image view itself.
            if (views.getLayoutId() == R.layout.photo_circle || views.getLayoutId() == R.layout.photo_circle_you ) {
                views.setViewLayoutHeight(R.id.widgetImage, layoutSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widgetImage, layoutSize, TypedValue.COMPLEX_UNIT_DIP);
            }
        }

        List<String> imagePaths = loadImagePaths(context, appWidgetId);
        String imagePath = null;
        if (!imagePaths.isEmpty()) {
            int currentIndex = WidgetPrefs.getIndexedInt("current_image_index_", appWidgetId, widgetPrefs, 0);
            // The list may have shrunk since the index was saved, so an out-of-range index is
            // reset to 0 and saved.
            if (currentIndex >= imagePaths.size()) {
                PaintFactory.putIndexedInt("current_image_index_", appWidgetId, widgetPrefs.edit(), 0);
                currentIndex = 0;
            }
            imagePath = imagePaths.get(currentIndex);
        }

        int borderWidth = WidgetPrefs.getIndexedInt("borderc_", appWidgetId, widgetPrefs, 12);
        SharedPreferences prefsData = context.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE);
        // The class-specific key is built from this class, "_background_" and the widget id. 11 is
        // the default when nothing is stored.
        int backgroundColor = prefsData.getInt(WidgetPrefs.buildClassKey(
            PhotoCustom13.class, new StringBuilder(), "_background_", appWidgetId), 11);

        String textToDisplay = PrefsAccess.getIndexedString("name_text_", appWidgetId, widgetPrefs, "");
        float textPosition = 0.0f;
        // getFloat throws ClassCastException when the key holds an int, so that case is read as an
        // int instead.
        try {
            textPosition = widgetPrefs.getFloat("name_position_" + appWidgetId, 0.0f);
        } catch (ClassCastException e) {
            // Position stored as an int: map it to a float offset
            int oldValue = WidgetPrefs.getIndexedInt("name_position_", appWidgetId, widgetPrefs, 0);
            // Old int positions map to offsets: 1 becomes -0.42 and 3 becomes 0.42. Any other
            // value stays 0.
            if (oldValue == 1) textPosition = -0.42f;
            else if (oldValue == 3) textPosition = 0.42f;
        }
        float textSize = WidgetPrefs.getIndexedFloat("text_size_", appWidgetId, widgetPrefs, 0.25f);
        // Same size rule as the layout above. The result is the square side passed to the
        // renderer; with no options it is 150, because 150 is not below the default 145.
        if (currentHeight < widgetMinHeightThreshold) {
            currentHeight = Math.min(currentWidth, widgetMaxWidthForScaling);
        } else {
            currentHeight = Math.min(currentWidth, currentHeight);
        }

        int finalMinDimension = currentHeight;
        // Render the image off the main thread
        new Thread(new ImageRenderTask(this,context,appWidgetId,
            imagePath, backgroundColor, borderWidth,
            views,textToDisplay,finalMinDimension,textSize,
            textPosition,appWidgetManager, 5)).start();
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // The size changed, so the widget is redrawn with the new options. The alarm is left
        // unchanged.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super first so the standard widget broadcasts still reach onUpdate, onDeleted and the
        // other callbacks.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if ("com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE".equals(action)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // An intent without a widget id is ignored.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                advanceImageIndex(context, appWidgetId);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
                // Re-arms the one-shot alarm so that rotation continues.
                scheduleImageUpdate(context, appWidgetId);
            }
        } else if ("com.renroza.nothing.widgetspro.ACTION_SCREEN_UNLOCK".equals(action)) {
            // Get all widget IDs for this provider
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // The unlock action covers every widget of this provider, not one id.
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom13.class);

            // Update each widget that has the change_on_unlock flag enabled
            SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
            for (int widgetId : widgetIds) {
                boolean updateOnUnlock = WidgetPrefs.getIndexedBoolean("change_on_unlock_", widgetId, prefs, false);
                // Only widgets with the flag advance. No alarm is rescheduled on this path.
                if (updateOnUnlock) {
                    // Update the image index for the next image
                    advanceImageIndex(context, widgetId);

                    // Update the widget with the new image
                    Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                    updateWidget(context, appWidgetManager, widgetId, options);
                }
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // After deleting, check if there are any remaining widgets
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom13.class);

        for (int appWidgetId : appWidgetIds) {
            // This matches the PendingIntent armed with the widget id as request code and the
            // update action.
            PendingIntent updateIntent = PendingIntent.getBroadcast(
                context, appWidgetId,
                WidgetUtils.createBroadcastIntent(context, PhotoCustom13.class, "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE"),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // No null check is made on the AlarmManager here, unlike in scheduleImageUpdate.
            alarmManager.cancel(updateIntent);
        }

        if (remainingWidgetIds.length == 0) {
            Log.d("PhotoCircle", "Cancelled all periodic updates - no widgets remaining");
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Unregister receiver when the last widget is removed
        if (unlockReceiver != null) {
            // Unregistering a receiver that is not registered throws. The static field is cleared
            // only when unregistering succeeds.
            try {
                context.getApplicationContext().unregisterReceiver(unlockReceiver);
                unlockReceiver = null;
            } catch (Exception e) {
                Log.e("PhotoCircle", "Error unregistering unlock receiver", e);
            }
        }
    }

}
