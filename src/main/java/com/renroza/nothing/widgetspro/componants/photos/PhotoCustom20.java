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
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircle20;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.componants.personalization.ImageRenderTask;
import com.renroza.nothing.widgetspro.componants.personalization.PathHelper;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import graphics.PaintFactory;
import widgetids.WidgetUtils;
import prefs.PrefsAccess;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo widget provider. It shows one image from a per-widget list, masked to a chosen shape, and
 * moves to the next image on a repeating alarm or, if enabled, on device unlock. Per-widget
 * settings live in the "WidgetPrefsc" preferences file.
 */
public class PhotoCustom20 extends AppWidgetProvider {
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme checker service before any widget is drawn. The helper's name says it
        // does nothing if the service is already running.
        ServiceHelper.startServiceIfNotStarted(context, PhotoCustom20.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
            scheduleImageUpdates(context, appWidgetId);
            SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
            boolean changeOnUnlock = WidgetPrefs.getBoolean("change_on_unlock_", appWidgetId, sharedPreferences, false);
            // unlockReceiver is static, so the null check stops a second registration while the
            // process lives. It is registered on the application context rather than the
            // short-lived broadcast context, so it outlives this onUpdate call. It is registered
            // at most once, however many widgets have change_on_unlock set.
            if (changeOnUnlock && unlockReceiver == null) {
                unlockReceiver = new UnlockReceiver(9);
                IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                context.getApplicationContext().registerReceiver(unlockReceiver, filter);
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();

        // Alarm tick for one widget. The steps run in a fixed order: advance the index, redraw
        // with the new index, then arm the next alarm. Each tick schedules the one after it, so if
        // scheduling is skipped the rotation stops.
        if ("com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE".equals(action)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // A broadcast without a widget id extra is ignored rather than acting on
            // INVALID_APPWIDGET_ID.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                advanceImageIndex(context, appWidgetId);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
                scheduleImageUpdates(context, appWidgetId);
            }
        }
        else if ("com.renroza.nothing.widgetspro.ACTION_SCREEN_UNLOCK".equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom20.class);
            for (int appWidgetId : appWidgetIds) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
                boolean changeOnUnlock = WidgetPrefs.getBoolean("change_on_unlock_", appWidgetId, sharedPreferences, false);
                if (changeOnUnlock) {
                    advanceImageIndex(context, appWidgetId);
                    Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    updateWidget(context, appWidgetManager, appWidgetId, options);
                }
            }
        }
    }

    /**
     * Every shape method uses the same pattern. A closed path drawn on a 389 by 389 design grid is
     * scaled to the input bitmap's size. The bitmap is drawn clipped to that path, and an optional
     * border is stroked along it. The result is a new ARGB_8888 bitmap of the same size,
     * transparent outside the shape. The input bitmap is not modified.
     */
    public static Bitmap archShape(Bitmap inputBitmap, int borderWidth, Context context) {
        int width = inputBitmap.getWidth();
        int height = inputBitmap.getHeight();

        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Original SVG dimensions
        float svgWidth = 389f;
        float svgHeight = 389f;

        // Scaling factors
        float widthScale = width / svgWidth;
        // The x and y scales are separate, so a non-square input stretches the shape instead of
        // keeping it round. Example: a 778 by 389 bitmap gives widthScale 2 and heightScale 1, so
        // the design point (194.5, 0) lands at (389, 0).
        float heightScale = height / svgHeight;

        Path path = new Path();
        // The start point (194.5, 0) is the top centre of the grid, because 389 / 2 = 194.5. The
        // relative curves that follow depend on this pen position.
        path.moveTo(194.5f * widthScale, 0 * heightScale);
        path.rCubicTo(
                PathHelper.rLineToXAndScale(widthScale, -115.5f, path, 0 * heightScale, widthScale, -28.39f), 0 * heightScale,
                -53.28f * widthScale, 14.98f * heightScale,
                -67.21f * widthScale, 37.46f * heightScale
        );
        path.rCubicTo(
                -7.47f * widthScale, 12.07f * heightScale,
                -11.79f * widthScale, 26.3f * heightScale,
                -11.79f * widthScale, 41.54f * heightScale
        );
        path.rCubicTo(
                0 * widthScale, PathHelper.rLineToYAndScale(heightScale, 115.5f, path, 0 * widthScale, heightScale, 47.32f),
                16.9f * widthScale, 90.69f * heightScale,
                44.99f * widthScale, 124.41f * heightScale
        );
        path.rCubicTo(
                35.68f * widthScale, 42.83f * heightScale,
                89.41f * widthScale, 70.09f * heightScale,
                149.51f * widthScale, 70.09f * heightScale
        );
        path.rLineTo(0 * widthScale, 0 * heightScale);
        path.rCubicTo(
                45.4f * widthScale, 0 * heightScale,
                87.17f * widthScale, -15.56f * heightScale,
                120.27f * widthScale, -41.63f * heightScale
        );
        path.rCubicTo(
                45.21f * widthScale, -35.62f * heightScale,
                74.23f * widthScale, -90.85f * heightScale,
                74.23f * widthScale, -152.87f * heightScale
        );
        path.rLineTo(0 * widthScale, 0 * heightScale);
        path.rCubicTo(
                0 * widthScale, -53.71f * heightScale,
                -21.77f * widthScale, -102.34f * heightScale,
                -56.97f * widthScale, -137.53f * heightScale
        );
        path.rCubicTo(
                -35.2f * widthScale, -35.2f * heightScale,
                -83.82f * widthScale, -56.97f * heightScale,
                -137.53f * widthScale, -56.97f * heightScale
        );
        path.close();

        // The clip must be set before drawBitmap; pixels outside the path are never written and
        // stay transparent.
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(inputBitmap, 0f, 0f, paint);

        // This resets the transfer mode so later draws with this paint use plain source-over.
        paint.setXfermode(null);

        // Draw border if specified
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.configureBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return outputBitmap;
    }

    public static Bitmap badgeShape(Bitmap inputBitmap, int borderWidth, Context context) {
        int width = inputBitmap.getWidth();
        int height = inputBitmap.getHeight();

        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Original SVG dimensions
        float svgWidth = 389f;
        float svgHeight = 389f;

        // Scaling factors
        float widthScale = width / svgWidth;
        float heightScale = height / svgHeight;

        Path path = new Path();
        float startX = 369.18f * widthScale;
        // The value returned by moveLineToAndScale is used as the first control x of this curve,
        // so the helper call must run before the curve is added to the path.
        path.cubicTo(PathHelper.moveLineToAndScale(heightScale, 150.05f, path, startX, startX, widthScale, 363.83f), 145.25f * heightScale, 359.46f * widthScale, 139.58f * heightScale, 356.2f * widthScale, 133.37f * heightScale);
        path.cubicTo(351.26f * widthScale, 123.96f * heightScale, 348.86f * widthScale, 113.28f * heightScale, 349.44f * widthScale, 102.41f * heightScale);
        path.lineTo(349.44f * widthScale, 102.41f * heightScale);
        path.cubicTo(350.7f * widthScale, 78.88f * heightScale, 338.24f * widthScale, 58.08f * heightScale, 319.36f * widthScale, 47.29f * heightScale);
        path.cubicTo(309.77f * widthScale, 41.81f * heightScale, 298.53f * widthScale, 38.92f * heightScale, 286.59f * widthScale, 39.56f * heightScale);
        path.lineTo(286.59f * widthScale, 39.56f * heightScale);
        path.cubicTo(277.77f * widthScale, 40.03f * heightScale, 269.09f * widthScale, 38.55f * heightScale, 261.1f * widthScale, 35.33f * heightScale);
        path.cubicTo(252.73f * widthScale, 31.96f * heightScale, 245.13f * widthScale, 26.7f * heightScale, 238.95f * widthScale, 19.82f * heightScale);
        path.lineTo(238.95f * widthScale, 19.82f * heightScale);
        path.cubicTo(235.43f * widthScale, 15.9f * heightScale, 231.53f * widthScale, 12.57f * heightScale, 227.35f * widthScale, 9.81f * heightScale);
        path.cubicTo(207.84f * widthScale, -3.06f * heightScale, 182.37f * widthScale, -3.27f * heightScale, 162.66f * widthScale, 9.17f * heightScale);
        path.cubicTo(158.11f * widthScale, 12.04f * heightScale, 153.86f * widthScale, 15.59f * heightScale, 150.07f * widthScale, 19.82f * heightScale);
        path.lineTo(150.07f * widthScale, 19.82f * heightScale);
        path.cubicTo(145.55f * widthScale, 24.86f * heightScale, 140.26f * widthScale, 29.03f * heightScale, 134.46f * widthScale, 32.22f * heightScale);
        path.cubicTo(124.79f * widthScale, 37.55f * heightScale, 113.71f * widthScale, 40.16f * heightScale, 102.42f * widthScale, 39.56f * heightScale);
        path.lineTo(102.42f * widthScale, 39.56f * heightScale);
        path.cubicTo(92.6f * widthScale, 39.03f * heightScale, 83.26f * widthScale, 40.9f * heightScale, 74.92f * widthScale, 44.62f * heightScale);
        path.cubicTo(67.43f * widthScale, 47.96f * heightScale, 60.75f * widthScale, 52.81f * heightScale, 55.26f * widthScale, 58.77f * heightScale);
        path.cubicTo(44.79f * widthScale, 70.15f * heightScale, 38.67f * widthScale, 85.58f * heightScale, 39.58f * widthScale, 102.42f * heightScale);
        path.cubicTo(39.94f * widthScale, 109.21f * heightScale, 39.15f * widthScale, 115.92f * heightScale, 37.29f * widthScale, 122.3f * heightScale);
        path.cubicTo(34.21f * widthScale, 132.88f * heightScale, 28.23f * widthScale, 142.53f * heightScale, 19.84f * widthScale, 150.07f * heightScale);
        path.lineTo(19.84f * widthScale, 150.07f * heightScale);
        path.cubicTo(14.13f * widthScale, 155.2f * heightScale, 9.66f * widthScale, 161.15f * heightScale, 6.42f * widthScale, 167.56f * heightScale);
        path.cubicTo(-2.13f * widthScale, 184.48f * heightScale, -2.11f * widthScale, 204.65f * heightScale, 6.47f * widthScale, 221.55f * heightScale);
        path.cubicTo(9.71f * widthScale, 227.93f * heightScale, 14.17f * widthScale, 233.85f * heightScale, 19.85f * widthScale, 238.95f * heightScale);
        path.lineTo(19.85f * widthScale, 238.95f * heightScale);
        path.cubicTo(26.26f * widthScale, 244.71f * heightScale, 31.27f * widthScale, 251.71f * heightScale, 34.65f * widthScale, 259.41f * heightScale);
        path.cubicTo(38.35f * widthScale, 267.86f * heightScale, 40.1f * widthScale, 277.16f * heightScale, 39.59f * widthScale, 286.6f * heightScale);
        path.lineTo(39.59f * widthScale, 286.6f * heightScale);
        path.cubicTo(38.33f * widthScale, 310.15f * heightScale, 50.82f * widthScale, 330.98f * heightScale, 69.74f * widthScale, 341.76f * heightScale);
        path.cubicTo(79.31f * widthScale, 347.21f * heightScale, 90.53f * widthScale, 350.09f * heightScale, 102.45f * widthScale, 349.45f * heightScale);
        path.lineTo(102.45f * widthScale, 349.45f * heightScale);
        path.cubicTo(111.48f * widthScale, 348.96f * heightScale, 120.37f * widthScale, 350.54f * heightScale, 128.51f * widthScale, 353.91f * heightScale);
        path.cubicTo(136.66f * widthScale, 357.28f * heightScale, 144.06f * widthScale, 362.46f * heightScale, 150.09f * widthScale, 369.18f * heightScale);
        path.lineTo(150.09f * widthScale, 369.18f * heightScale);
        path.cubicTo(167.61f * widthScale, 388.69f * heightScale, 194.76f * widthScale, 393.79f * heightScale, 217.32f * widthScale, 384.5f * heightScale);
        path.cubicTo(225.33f * widthScale, 381.2f * heightScale, 232.76f * widthScale, 376.09f * heightScale, 238.98f * widthScale, 369.17f * heightScale);
        path.lineTo(238.98f * widthScale, 369.17f * heightScale);
        path.cubicTo(244.76f * widthScale, 362.74f * heightScale, 251.78f * widthScale, 357.72f * heightScale, 259.51f * widthScale, 354.34f * heightScale);
        path.cubicTo(267.94f * widthScale, 350.66f * heightScale, 277.21f * widthScale, 348.92f * heightScale, 286.63f * widthScale, 349.43f * heightScale);
        path.lineTo(286.63f * widthScale, 349.43f * heightScale);
        path.cubicTo(303.21f * widthScale, 350.32f * heightScale, 318.44f * widthScale, 344.39f * heightScale, 329.76f * widthScale, 334.21f * heightScale);
        path.cubicTo(342.66f * widthScale, 322.6f * heightScale, 350.49f * widthScale, 305.47f * heightScale, 349.48f * widthScale, 286.57f * heightScale);
        path.lineTo(349.48f * widthScale, 286.57f * heightScale);
        path.cubicTo(348.99f * widthScale, 277.54f * heightScale, 350.57f * widthScale, 268.65f * heightScale, 353.94f * widthScale, 260.51f * heightScale);
        path.cubicTo(357.31f * widthScale, 252.36f * heightScale, 362.49f * widthScale, 244.96f * heightScale, 369.21f * widthScale, 238.93f * heightScale);
        path.lineTo(369.21f * widthScale, 238.93f * heightScale);
        path.cubicTo(387.53f * widthScale, 222.48f * heightScale, 393.15f * widthScale, 197.53f * heightScale, 386.07f * widthScale, 175.86f * heightScale);
        path.cubicTo(382.94f * widthScale, 166.27f * heightScale, 377.31f * widthScale, 157.32f * heightScale, 369.21f * widthScale, 150.04f * heightScale);
        path.close();

        // The badge outline is drawn with absolute coordinates, each multiplied by the scale.
        // Absolute segments can be edited one at a time without shifting the rest of the outline.
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(inputBitmap, 0f, 0f, paint);

        // Draw border if specified
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.configureBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return outputBitmap;
    }

    public static Bitmap blobShape(Bitmap inputBitmap, int borderWidth, Context context) {
        int width = inputBitmap.getWidth();
        int height = inputBitmap.getHeight();

        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Original SVG dimensions
        float svgWidth = 389f;
        float svgHeight = 389f;

        // Scaling factors
        float widthScale = width / svgWidth;
        float heightScale = height / svgHeight;

        Path path = new Path();
        // The path is built with relative rCubicTo segments. Each offset depends on where the
        // previous segment ended, so reordering or removing a segment moves every later point.
        path.rCubicTo(
                PathHelper.moveToAndScale(heightScale, 0.0f, path, 193.4f * widthScale, widthScale, -56.53f), 0.31f * heightScale,
                -107.34f * widthScale, 24.74f * heightScale,
                -142.68f * widthScale, 63.51f * heightScale
        );
        path.rCubicTo(
                -31.28f * widthScale, 34.32f * heightScale,
                -50.44f * widthScale, 79.87f * heightScale,
                -50.72f * widthScale, 129.89f * heightScale
        );
        path.rCubicTo(
                -0.22f * widthScale, 38.83f * heightScale,
                11.34f * widthScale, 75.28f * heightScale,
                31.26f * widthScale, 105.95f * heightScale
        );
        path.rCubicTo(
                16.6f * widthScale, 25.56f * heightScale,
                39.01f * widthScale, 47.1f * heightScale,
                65.26f * widthScale, 62.65f * heightScale
        );
        path.rCubicTo(
                29.18f * widthScale, 17.29f * heightScale,
                63.11f * widthScale, 27.19f * heightScale,
                99.08f * widthScale, 26.99f * heightScale
        );
        path.rCubicTo(
                43.92f * widthScale, -0.24f * heightScale,
                84.39f * widthScale, -15.04f * heightScale,
                116.83f * widthScale, -39.81f * heightScale
        );
        path.rCubicTo(
                46.27f * widthScale, -35.33f * heightScale,
                76.22f * widthScale, -90.95f * heightScale,
                76.57f * widthScale, -153.58f * heightScale
        );
        path.rCubicTo(
                0.17f * widthScale, -31.05f * heightScale,
                -7.18f * widthScale, -60.58f * heightScale,
                -20.32f * widthScale, -86.84f * heightScale
        );
        path.rCubicTo(
                -19.17f * widthScale, -38.32f * heightScale,
                -50.64f * widthScale, -69.7f * heightScale,
                -89.04f * widthScale, -88.74f * heightScale
        );
        path.rCubicTo(
                -26.11f * widthScale, -13.95f * heightScale,
                -55.42f * widthScale, -21.19f * heightScale,
                -86.24f * widthScale, -21.02f * heightScale
        );
        path.close();

        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        // Blob, flower and rounded square use a second masking step. First the path is filled,
        // then the bitmap is drawn with SRC_IN, which keeps bitmap pixels only where the filled
        // path already has alpha. This works together with the clip.
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(inputBitmap, 0f, 0f, paint);

        // SRC_IN must be cleared here. Otherwise the border stroke below would also be masked by
        // existing pixels.
        paint.setXfermode(null);

        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.configureBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return outputBitmap;
    }

    public static Bitmap cloudShape(Bitmap inputBitmap, int borderWidth, Context context) {
        int width = inputBitmap.getWidth();
        int height = inputBitmap.getHeight();

        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Original SVG dimensions
        float svgWidth = 389f;
        float svgHeight = 389f;

        // Scaling factors
        float widthScale = width / svgWidth;
        float heightScale = height / svgHeight;

        Path path = new Path();
        path.moveTo(384.52f * widthScale, 98.71f * heightScale);
        path.cubicTo(381.69f * widthScale, 88.06f * heightScale, 377.51f * widthScale, 77.7f * heightScale, 372.0f * widthScale, 67.89f * heightScale);
        path.cubicTo(366.18f * widthScale, 57.53f * heightScale, 358.85f * widthScale, 47.78f * heightScale, 350.04f * widthScale, 38.96f * heightScale);
        path.lineTo(350.04f * widthScale, 38.96f * heightScale);
        path.cubicTo(331.34f * widthScale, 20.26f * heightScale, 308.45f * widthScale, 8.29f * heightScale, 284.39f * widthScale, 3.05f * heightScale);
        path.cubicTo(254.29f * widthScale, -3.5f * heightScale, 222.37f * widthScale, 0.5f * heightScale, 194.51f * widthScale, 15.03f * heightScale);
        path.cubicTo(166.64f * widthScale, 0.5f * heightScale, 134.71f * widthScale, -3.5f * heightScale, 104.62f * widthScale, 3.05f * heightScale);
        path.cubicTo(80.56f * widthScale, 8.29f * heightScale, 57.67f * widthScale, 20.26f * heightScale, 38.97f * widthScale, 38.96f * heightScale);
        path.lineTo(38.97f * widthScale, 38.96f * heightScale);
        path.cubicTo(21.8f * widthScale, 56.13f * heightScale, 10.3f * widthScale, 76.82f * heightScale, 4.48f * widthScale, 98.71f * heightScale);
        path.cubicTo(-3.98f * widthScale, 130.5f * heightScale, -0.46f * widthScale, 164.81f * heightScale, 15.02f * widthScale, 194.51f * heightScale);
        path.cubicTo(6.41f * widthScale, 211.04f * heightScale, 1.5f * widthScale, 228.99f * heightScale, 0.3f * widthScale, 247.15f * heightScale);
        path.cubicTo(-1.0f * widthScale, 266.73f * heightScale, 2.02f * widthScale, 286.54f * heightScale, 9.35f * widthScale, 305.04f * heightScale);
        path.cubicTo(15.84f * widthScale, 321.43f * heightScale, 25.71f * widthScale, 336.78f * heightScale, 38.97f * widthScale, 350.04f * heightScale);
        path.lineTo(38.97f * widthScale, 350.04f * heightScale);
        path.cubicTo(45.71f * widthScale, 356.78f * heightScale, 53.0f * widthScale, 362.65f * heightScale, 60.69f * widthScale, 367.64f * heightScale);
        path.cubicTo(88.52f * widthScale, 385.71f * heightScale, 121.62f * widthScale, 392.32f * heightScale, 153.3f * widthScale, 387.46f * heightScale);
        path.cubicTo(157.11f * widthScale, 386.88f * heightScale, 160.89f * widthScale, 386.13f * heightScale, 164.64f * widthScale, 385.21f * heightScale);
        path.cubicTo(174.91f * widthScale, 382.7f * heightScale, 184.95f * widthScale, 378.95f * heightScale, 194.5f * widthScale, 373.96f * heightScale);
        path.cubicTo(207.55f * widthScale, 380.76f * heightScale, 221.48f * widthScale, 385.28f * heightScale, 235.7f * widthScale, 387.46f * heightScale);
        path.cubicTo(264.24f * widthScale, 391.83f * heightScale, 293.94f * widthScale, 386.91f * heightScale, 319.89f * widthScale, 372.68f * heightScale);
        path.cubicTo(330.71f * widthScale, 366.75f * heightScale, 340.87f * widthScale, 359.2f * heightScale, 350.03f * widthScale, 350.04f * heightScale);
        path.lineTo(350.03f * widthScale, 350.04f * heightScale);
        path.cubicTo(363.29f * widthScale, 336.78f * heightScale, 373.16f * widthScale, 321.43f * heightScale, 379.65f * widthScale, 305.04f * heightScale);
        path.cubicTo(390.51f * widthScale, 277.62f * heightScale, 391.9f * widthScale, 247.33f * heightScale, 383.82f * widthScale, 219.18f * heightScale);
        path.cubicTo(381.39f * widthScale, 210.72f * heightScale, 378.11f * widthScale, 202.45f * heightScale, 373.97f * widthScale, 194.51f * heightScale);
        path.cubicTo(389.45f * widthScale, 164.81f * heightScale, 392.97f * widthScale, 130.5f * heightScale, 384.52f * widthScale, 98.71f * heightScale);
        path.close();

        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(inputBitmap, 0f, 0f, paint);

        // Draw border if specified
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.configureBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return outputBitmap;
    }

    public static Bitmap flowerShape(Bitmap inputBitmap, int borderWidth, Context context) {
        int width = inputBitmap.getWidth();
        int height = inputBitmap.getHeight();

        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Original SVG dimensions
        float svgWidth = 389f;
        float svgHeight = 389f;

        // Scaling factors
        float widthScale = width / svgWidth;
        float heightScale = height / svgHeight;

        Path path = new Path();
        // The helper moves the pen and returns a scaled value that is used as the first control x
        // of the next curve. It has to be called before that rCubicTo.
        float startControlX = PathHelper.moveToAndScale(heightScale, 293.32f, path, 388.99f * widthScale, widthScale, -0.82f);
        path.rCubicTo(
                startControlX, 52.21f * heightScale,
                -43.47f * widthScale, 94.85f * heightScale,
                -95.68f * widthScale, 95.67f * heightScale
        );
        path.rCubicTo(
                -15.6f * widthScale, 0.25f * heightScale,
                -30.38f * widthScale, -3.19f * heightScale,
                -43.52f * widthScale, -9.49f * heightScale
        );
        float bottomLineX = PathHelper.rLineToYAndScale(heightScale, -1.12f, path, -2.27f * widthScale, widthScale, -0.1f);
        path.rLineTo(
                bottomLineX, -0.05f * heightScale
        );
        path.rCubicTo(
                -16.01f * widthScale, -7.72f * heightScale,
                -33.96f * widthScale, -12.04f * heightScale,
                -52.92f * widthScale, -12.04f * heightScale
        );
        path.rCubicTo(
                0f * widthScale, 0f * heightScale,
                -36.73f * widthScale, 4.28f * heightScale,
                -52.68f * widthScale, 11.92f * heightScale
        );
        float bottomCornerX = PathHelper.rLineToYAndScale(heightScale, 0.12f, path, -0.24f * widthScale, widthScale, -2.36f);
        // The nested helper calls add their own relative segments to the path before this curve.
        // Evaluation order is innermost first, and that order sets where the curve starts.
        path.rCubicTo(
                PathHelper.rLineToYAndScale(heightScale, 0.14f, path,
                        PathHelper.rLineToYAndScale(heightScale, 1.17f, path, bottomCornerX, widthScale, -0.29f),
                        widthScale, -13.07f), 6.21f * heightScale,
                -27.74f * widthScale, 9.59f * heightScale,
                -43.24f * widthScale, 9.35f * heightScale
        );
        path.rCubicTo(
                -52.22f * widthScale, -0.82f * heightScale,
                -94.87f * widthScale, -43.46f * heightScale,
                -95.68f * widthScale, -95.67f * heightScale
        );
        path.rCubicTo(
                -0.25f * widthScale, -15.58f * heightScale,
                3.17f * widthScale, -30.35f * heightScale,
                9.45f * widthScale, -43.47f * heightScale
        );
        path.rLineTo(
                PathHelper.rLineToYAndScale(heightScale, -0.06f, path, 0.03f * widthScale, widthScale, 0.02f), -0.05f * heightScale
        );
        float leftControlX = PathHelper.rLineToYAndScale(heightScale, -0.1f, path,
                PathHelper.rLineToYAndScale(heightScale, -2.22f, path, 1.11f * widthScale, widthScale, 0.04f),
                widthScale, 7.73f);
        path.rCubicTo(
                leftControlX, -16.01f * heightScale,
                12.04f * widthScale, -33.96f * heightScale,
                12.04f * widthScale, -52.92f * heightScale
        );
        path.rCubicTo(
                0f * widthScale, 0f * heightScale,
                -4.28f * widthScale, -36.73f * heightScale,
                -11.91f * widthScale, -52.68f * heightScale
        );
        path.rLineTo(
                -0.13f * widthScale, -0.24f * heightScale
        );
        path.rCubicTo(
                PathHelper.rLineToYAndScale(heightScale, -1.94f, path, -0.96f * widthScale, widthScale, -6.43f), -13.26f * heightScale,
                -9.94f * widthScale, -28.19f * heightScale,
                -9.69f * widthScale, -43.96f * heightScale
        );
        path.rCubicTo(
                0.24f * widthScale, -15.26f * heightScale,
                4.05f * widthScale, -29.69f * heightScale,
                10.62f * widthScale, -42.51f * heightScale
        );
        path.rCubicTo(
                5.24f * widthScale, -10.21f * heightScale,
                12.22f * widthScale, -19.38f * heightScale,
                20.56f * widthScale, -27.13f * heightScale
        );
        path.rCubicTo(
                17.03f * widthScale, -15.81f * heightScale,
                39.68f * widthScale, -25.64f * heightScale,
                64.49f * widthScale, -26.03f * heightScale
        );
        path.rCubicTo(
                15.35f * widthScale, -0.24f * heightScale,
                29.9f * widthScale, 3.07f * heightScale,
                42.88f * widthScale, 9.17f * heightScale
        );
        float topControlX = PathHelper.rLineToYAndScale(heightScale, 0.06f, path,
                PathHelper.rLineToYAndScale(heightScale, 1.68f, path, 3.4f * widthScale, widthScale, 0.11f),
                widthScale, 15.88f);
        path.rCubicTo(
                topControlX, 7.57f * heightScale,
                33.65f * widthScale, 11.8f * heightScale,
                52.42f * widthScale, 11.8f * heightScale
        );
        path.rCubicTo(
                0f * widthScale, 0f * heightScale,
                36.61f * widthScale, -4.25f * heightScale,
                52.51f * widthScale, -11.85f * heightScale
        );
        path.rLineTo(0.03f * widthScale, 0f * heightScale);
        path.rCubicTo(
                PathHelper.rLineToYAndScale(heightScale, -1.63f, path, 3.3f * widthScale, widthScale, 13.01f), -5.14f * heightScale,
                27.58f * widthScale, -8.47f * heightScale,
                42.98f * widthScale, -8.23f * heightScale
        );
        path.rCubicTo(
                52.21f * widthScale, 0.81f * heightScale,
                94.86f * widthScale, 43.46f * heightScale,
                95.68f * widthScale, 95.67f * heightScale
        );
        path.rCubicTo(
                0.24f * widthScale, 15.35f * heightScale,
                -3.07f * widthScale, 29.9f * heightScale,
                -9.17f * widthScale, 42.88f * heightScale
        );
        path.rCubicTo(
                PathHelper.rLineToYAndScale(heightScale, 0.11f, path,
                        PathHelper.rLineToYAndScale(heightScale, 3.37f, path,
                                PathHelper.rLineToYAndScale(heightScale, 0.03f, path, 0f * widthScale, widthScale, -1.68f),
                                widthScale, -0.05f),
                        widthScale, -7.58f), 15.88f * heightScale,
                -11.8f * widthScale, 33.65f * heightScale,
                -11.81f * widthScale, 52.42f * heightScale
        );
        path.rCubicTo(
                0f * widthScale, 18.8f * heightScale,
                4.25f * widthScale, 36.61f * heightScale,
                11.86f * widthScale, 52.51f * heightScale
        );
        // Four nested helper calls each add a small relative step before the final curve. The
        // closing point is only reached if all of them run in this order.
        path.rCubicTo(
                PathHelper.rLineToYAndScale(heightScale, 0.17f, path,
                        PathHelper.rLineToYAndScale(heightScale, 3.3f, path,
                                PathHelper.rLineToYAndScale(heightScale, 0.02f, path,
                                        PathHelper.rLineToYAndScale(heightScale, 0.01f, path, -0.01f * widthScale, widthScale, 0.01f),
                                        widthScale, 1.63f),
                                widthScale, 0.09f),
                        widthScale, 6.08f), 12.96f * heightScale,
                9.38f * widthScale, 27.49f * heightScale,
                9.14f * widthScale, 42.81f * heightScale
        );
        path.close();

        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(inputBitmap, 0f, 0f, paint);

        paint.setXfermode(null);

        // Draw border if specified
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.configureBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return outputBitmap;
    }

    public static Bitmap roundedSquareShape(Bitmap inputBitmap, int borderWidth, Context context) {
        int width = inputBitmap.getWidth();
        int height = inputBitmap.getHeight();

        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Original SVG dimensions
        float svgWidth = 389f;
        float svgHeight = 389f;

        // Scaling factors
        float widthScale = width / svgWidth;
        float heightScale = height / svgHeight;

        Path path = new Path();
        // The rounded square has a corner radius of 45.25 and straight edges of 298.5. Together
        // 45.25 + 298.5 + 45.25 = 389, so the shape spans the whole grid.
        path.rLineTo(PathHelper.moveToAndScale(heightScale, 0.0f, path, 45.25f * widthScale, 298.5f, widthScale), 0f);
        path.rCubicTo(24.990887f * widthScale, 0f, 45.25f * widthScale, 20.259113f * heightScale, 45.25f * widthScale, 45.25f * heightScale);
        float bottomRightControlY = PathHelper.rLineToYAndScale(298.5f, heightScale, path, 0f, heightScale, 24.990887f);
        path.rCubicTo(0f, bottomRightControlY, -20.259113f * widthScale, 45.25f * heightScale, -45.25f * widthScale, 45.25f * heightScale);
        float bottomLeftControlX = PathHelper.rLineToXAndScale(-298.5f, widthScale, path, 0f, -24.990887f, widthScale);
        path.rCubicTo(bottomLeftControlX, 0f, -45.25f * widthScale, -20.259113f * heightScale, -45.25f * widthScale, -45.25f * heightScale);
        path.rCubicTo(0f, PathHelper.rLineToYAndScale(-298.5f, heightScale, path, 0f, -24.990887f, heightScale), 20.259113f * widthScale, -45.25f * heightScale, 45.25f * widthScale, -45.25f * heightScale);
        path.close();

        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(inputBitmap, 0f, 0f, paint);

        paint.setXfermode(null);

        // Draw border if specified
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.configureBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return outputBitmap;
    }

    public static Bitmap shieldShape(Bitmap inputBitmap, int borderWidth, Context context) {
        int width = inputBitmap.getWidth();
        int height = inputBitmap.getHeight();

        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Original SVG dimensions
        float svgWidth = 389f;
        float svgHeight = 389f;

        // Scaling factors
        float widthScale = width / svgWidth;
        float heightScale = height / svgHeight;

        Path path = new Path();
        // The shield is mirror-symmetric about x = 194.5. Each left-side x equals 389 minus the
        // matching right-side x, for example 55.01 and 333.99.
        path.moveTo(333.99f * widthScale, 68.3f * heightScale);
        path.lineTo(234.05f * widthScale, 10.6f * heightScale);
        path.cubicTo(221.81f * widthScale, 3.53f * heightScale, 208.16f * widthScale, 0f * heightScale, 194.5f * widthScale, 0f * heightScale);
        path.cubicTo(180.84f * widthScale, 0f * heightScale, 167.19f * widthScale, 3.53f * heightScale, 154.95f * widthScale, 10.6f * heightScale);
        path.lineTo(55.01f * widthScale, 68.3f * heightScale);
        path.cubicTo(39.68f * widthScale, 77.15f * heightScale, 28.03f * widthScale, 90.71f * heightScale, 21.47f * widthScale, 106.55f * heightScale);
        path.cubicTo(17.56f * widthScale, 115.99f * heightScale, 15.46f * widthScale, 126.25f * heightScale, 15.46f * widthScale, 136.8f * heightScale);
        path.lineTo(15.46f * widthScale, 252.2f * heightScale);
        path.cubicTo(15.46f * widthScale, 264.78f * heightScale, 18.45f * widthScale, 276.94f * heightScale, 23.92f * widthScale, 287.8f * heightScale);
        path.cubicTo(30.74f * widthScale, 301.34f * heightScale, 41.43f * widthScale, 312.86f * heightScale, 55.01f * widthScale, 320.7f * heightScale);
        path.lineTo(154.95f * widthScale, 378.4f * heightScale);
        path.cubicTo(169.23f * widthScale, 386.65f * heightScale, 185.45f * widthScale, 390.08f * heightScale, 201.35f * widthScale, 388.7f * heightScale);
        path.cubicTo(212.69f * widthScale, 387.72f * heightScale, 223.86f * widthScale, 384.28f * heightScale, 234.05f * widthScale, 378.4f * heightScale);
        path.lineTo(333.99f * widthScale, 320.7f * heightScale);
        path.cubicTo(346.23f * widthScale, 313.63f * heightScale, 356.11f * widthScale, 303.57f * heightScale, 362.94f * widthScale, 291.75f * heightScale);
        path.cubicTo(369.77f * widthScale, 279.92f * heightScale, 373.54f * widthScale, 266.33f * heightScale, 373.54f * widthScale, 252.2f * heightScale);
        path.lineTo(373.54f * widthScale, 136.8f * heightScale);
        path.cubicTo(373.54f * widthScale, 125.13f * heightScale, 370.97f * widthScale, 113.83f * heightScale, 366.23f * widthScale, 103.59f * heightScale);
        path.cubicTo(359.49f * widthScale, 89.02f * heightScale, 348.36f * widthScale, 76.6f * heightScale, 333.99f * widthScale, 68.3f * heightScale);
        path.close();

        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(inputBitmap, 0f, 0f, paint);

        // Draw border if specified
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.configureBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return outputBitmap;
    }

    public static Bitmap sealShape(Bitmap inputBitmap, int borderWidth, Context context) {
        int width = inputBitmap.getWidth();
        int height = inputBitmap.getHeight();

        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Original SVG dimensions
        float svgWidth = 389f;
        float svgHeight = 389f;

        // Scaling factors
        float widthScale = width / svgWidth;
        float heightScale = height / svgHeight;

        Path path = new Path();
        path.moveTo(366.56f * widthScale, 224.54f * heightScale);
        path.cubicTo(362.33f * widthScale, 214.97f * heightScale, 360.22f * widthScale, 204.74f * heightScale, 360.22f * widthScale, 194.5f * heightScale);
        path.cubicTo(360.22f * widthScale, 184.26f * heightScale, 362.33f * widthScale, 174.03f * heightScale, 366.56f * widthScale, 164.46f * heightScale);
        path.lineTo(366.56f * widthScale, 164.46f * heightScale);
        path.cubicTo(372.81f * widthScale, 150.31f * heightScale, 374.27f * widthScale, 135.55f * heightScale, 371.85f * widthScale, 121.74f * heightScale);
        path.cubicTo(366.39f * widthScale, 90.6f * heightScale, 341.2f * widthScale, 64.26f * heightScale, 306.54f * widthScale, 60.51f * heightScale);
        path.lineTo(306.54f * widthScale, 60.51f * heightScale);
        path.cubicTo(296.14f * widthScale, 59.39f * heightScale, 286.22f * widthScale, 56.1f * heightScale, 277.36f * widthScale, 50.98f * heightScale);
        path.cubicTo(268.5f * widthScale, 45.86f * heightScale, 260.69f * widthScale, 38.91f * heightScale, 254.51f * widthScale, 30.47f * heightScale);
        path.lineTo(254.51f * widthScale, 30.47f * heightScale);
        path.cubicTo(247.69f * widthScale, 21.13f * heightScale, 239.23f * widthScale, 13.94f * heightScale, 229.88f * widthScale, 8.9f * heightScale);
        path.cubicTo(198.57f * widthScale, -8.01f * heightScale, 157.35f * widthScale, -0.82f * heightScale, 134.47f * widthScale, 30.47f * heightScale);
        path.lineTo(134.47f * widthScale, 30.47f * heightScale);
        path.cubicTo(128.79f * widthScale, 38.24f * heightScale, 121.73f * widthScale, 44.74f * heightScale, 113.73f * widthScale, 49.71f * heightScale);
        path.cubicTo(104.34f * widthScale, 55.55f * heightScale, 93.67f * widthScale, 59.29f * heightScale, 82.44f * widthScale, 60.5f * heightScale);
        path.lineTo(82.44f * widthScale, 60.5f * heightScale);
        path.cubicTo(73.63f * widthScale, 61.45f * heightScale, 65.44f * widthScale, 63.86f * heightScale, 58.02f * widthScale, 67.44f * heightScale);
        path.cubicTo(23.32f * widthScale, 84.2f * heightScale, 5.68f * widthScale, 126.53f * heightScale, 22.44f * widthScale, 164.46f * heightScale);
        path.lineTo(22.44f * widthScale, 164.46f * heightScale);
        path.cubicTo(30.89f * widthScale, 183.59f * heightScale, 30.89f * widthScale, 205.4f * heightScale, 22.44f * widthScale, 224.54f * heightScale);
        path.lineTo(22.44f * widthScale, 224.54f * heightScale);
        path.cubicTo(8.03f * widthScale, 257.16f * heightScale, 19.06f * widthScale, 293.03f * heightScale, 44.5f * widthScale, 313.09f * heightScale);
        path.cubicTo(54.97f * widthScale, 321.34f * heightScale, 67.87f * widthScale, 326.92f * heightScale, 82.45f * widthScale, 328.49f * heightScale);
        path.lineTo(82.45f * widthScale, 328.49f * heightScale);
        path.cubicTo(103.25f * widthScale, 330.74f * heightScale, 122.13f * widthScale, 341.64f * heightScale, 134.48f * widthScale, 358.53f * heightScale);
        path.lineTo(134.48f * widthScale, 358.53f * heightScale);
        path.cubicTo(154.78f * widthScale, 386.3f * heightScale, 189.54f * widthScale, 395.09f * heightScale, 218.99f * widthScale, 384.89f * heightScale);
        path.cubicTo(232.62f * widthScale, 380.17f * heightScale, 245.12f * widthScale, 371.38f * heightScale, 254.51f * widthScale, 358.53f * heightScale);
        path.lineTo(254.51f * widthScale, 358.53f * heightScale);
        path.cubicTo(266.85f * widthScale, 341.64f * heightScale, 285.74f * widthScale, 330.74f * heightScale, 306.54f * widthScale, 328.49f * heightScale);
        path.lineTo(306.54f * widthScale, 328.49f * heightScale);
        path.cubicTo(320.51f * widthScale, 326.98f * heightScale, 332.95f * widthScale, 321.8f * heightScale, 343.17f * widthScale, 314.11f * heightScale);
        path.cubicTo(369.55f * widthScale, 294.26f * heightScale, 381.21f * widthScale, 257.72f * heightScale, 366.56f * widthScale, 224.54f * heightScale);
        // The helper closes the path back to its start and clips the canvas to it. A separate
        // clipPath call is not needed here.
        PathHelper.lineToCloseAndClip(path, 366.56f * widthScale, 224.54f * heightScale, canvas, path);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(inputBitmap, 0f, 0f, paint);

        // Draw border if specified
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.configureBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return outputBitmap;
    }

    public static Bitmap starShape(Bitmap inputBitmap, int borderWidth, Context context) {
        int width = inputBitmap.getWidth();
        int height = inputBitmap.getHeight();

        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = PaintFactory.createPaint(true, true, true);


        // Original SVG dimensions
        float svgWidth = 389f;
        float svgHeight = 389f;

        // Scaling factors
        float widthScale = width / svgWidth;
        float heightScale = height / svgHeight;

        Path path = new Path();

        float startX = 378.69f * widthScale;
        // startY is reused for the y of the left point and the final point. This keeps the two
        // ends of the outline exactly level and closing at the same spot.
        float startY = PathHelper.moveLineTo(heightScale, 164.77f, path, startX, startX);
        path.cubicTo(370.53f * widthScale, 154.43f * heightScale, 366.99f * widthScale, 141.18f * heightScale, 368.88f * widthScale, 128.15f * heightScale);
        path.lineTo(368.88f * widthScale, 128.15f * heightScale);
        path.cubicTo(372.07f * widthScale, 106.18f * heightScale, 359.77f * widthScale, 84.89f * heightScale, 339.15f * widthScale, 76.66f * heightScale);
        path.lineTo(339.15f * widthScale, 76.66f * heightScale);
        path.cubicTo(334.55f * widthScale, 74.83f * heightScale, 330.32f * widthScale, 72.31f * heightScale, 326.56f * widthScale, 69.24f * heightScale);
        path.cubicTo(320.31f * widthScale, 64.14f * heightScale, 315.39f * widthScale, 57.49f * heightScale, 312.34f * widthScale, 49.85f * heightScale);
        path.lineTo(312.34f * widthScale, 49.85f * heightScale);
        path.cubicTo(304.11f * widthScale, 29.23f * heightScale, 282.82f * widthScale, 16.93f * heightScale, 260.85f * widthScale, 20.12f * heightScale);
        path.cubicTo(247.81f * widthScale, 22.01f * heightScale, 234.57f * widthScale, 18.46f * heightScale, 224.23f * widthScale, 10.31f * heightScale);
        path.lineTo(224.23f * widthScale, 10.31f * heightScale);
        path.cubicTo(206.79f * widthScale, -3.44f * heightScale, 182.21f * widthScale, -3.44f * heightScale, 164.77f * widthScale, 10.31f * heightScale);
        path.lineTo(164.77f * widthScale, 10.31f * heightScale);
        path.cubicTo(154.43f * widthScale, 18.47f * heightScale, 141.19f * widthScale, 22.01f * heightScale, 128.15f * widthScale, 20.12f * heightScale);
        path.lineTo(128.15f * widthScale, 20.12f * heightScale);
        path.cubicTo(106.18f * widthScale, 16.93f * heightScale, 84.89f * widthScale, 29.23f * heightScale, 76.66f * widthScale, 49.85f * heightScale);
        path.lineTo(76.66f * widthScale, 49.85f * heightScale);
        path.cubicTo(74.07f * widthScale, 56.35f * heightScale, 70.12f * widthScale, 62.12f * heightScale, 65.16f * widthScale, 66.85f * heightScale);
        path.cubicTo(60.77f * widthScale, 71.02f * heightScale, 55.59f * widthScale, 74.37f * heightScale, 49.85f * widthScale, 76.66f * heightScale);
        path.lineTo(49.85f * widthScale, 76.66f * heightScale);
        path.cubicTo(29.23f * widthScale, 84.89f * heightScale, 16.93f * widthScale, 106.18f * heightScale, 20.12f * widthScale, 128.15f * heightScale);
        path.cubicTo(22.01f * widthScale, 141.19f * heightScale, 18.46f * widthScale, 154.43f * heightScale, 10.31f * widthScale, startY);
        path.lineTo(10.31f * widthScale, startY);
        path.cubicTo(-3.44f * widthScale, 182.21f * heightScale, -3.44f * widthScale, 206.79f * heightScale, 10.31f * widthScale, 224.23f * heightScale);
        path.lineTo(10.31f * widthScale, 224.23f * heightScale);
        path.cubicTo(18.47f * widthScale, 234.57f * heightScale, 22.01f * widthScale, 247.82f * heightScale, 20.12f * widthScale, 260.85f * heightScale);
        path.lineTo(20.12f * widthScale, 260.85f * heightScale);
        path.cubicTo(16.93f * widthScale, 282.82f * heightScale, 29.23f * widthScale, 304.11f * heightScale, 49.85f * widthScale, 312.34f * heightScale);
        path.lineTo(49.85f * widthScale, 312.34f * heightScale);
        path.cubicTo(55.4f * widthScale, 314.55f * heightScale, 60.42f * widthScale, 317.75f * heightScale, 64.71f * widthScale, 321.73f * heightScale);
        path.cubicTo(69.89f * widthScale, 326.53f * heightScale, 73.99f * widthScale, 332.46f * heightScale, 76.66f * widthScale, 339.15f * heightScale);
        path.lineTo(76.66f * widthScale, 339.15f * heightScale);
        path.cubicTo(84.89f * widthScale, 359.77f * heightScale, 106.18f * widthScale, 372.07f * heightScale, 128.15f * widthScale, 368.88f * heightScale);
        path.cubicTo(141.19f * widthScale, 366.99f * heightScale, 154.43f * widthScale, 370.54f * heightScale, 164.77f * widthScale, 378.69f * heightScale);
        path.lineTo(164.77f * widthScale, 378.69f * heightScale);
        path.cubicTo(182.21f * widthScale, 392.44f * heightScale, 206.79f * widthScale, 392.44f * heightScale, 224.23f * widthScale, 378.69f * heightScale);
        path.lineTo(224.23f * widthScale, 378.69f * heightScale);
        path.cubicTo(234.57f * widthScale, 370.53f * heightScale, 247.81f * widthScale, 366.99f * heightScale, 260.85f * widthScale, 368.88f * heightScale);
        path.lineTo(260.85f * widthScale, 368.88f * heightScale);
        path.cubicTo(282.82f * widthScale, 372.07f * heightScale, 304.11f * widthScale, 359.77f * heightScale, 312.34f * widthScale, 339.15f * heightScale);
        path.lineTo(312.34f * widthScale, 339.15f * heightScale);
        path.cubicTo(314.73f * widthScale, 333.15f * heightScale, 318.29f * widthScale, 327.76f * heightScale, 322.73f * widthScale, 323.25f * heightScale);
        path.cubicTo(327.34f * widthScale, 318.57f * heightScale, 332.92f * widthScale, 314.83f * heightScale, 339.15f * widthScale, 312.34f * heightScale);
        path.lineTo(339.15f * widthScale, 312.34f * heightScale);
        path.cubicTo(359.77f * widthScale, 304.11f * heightScale, 372.07f * widthScale, 282.82f * heightScale, 368.88f * widthScale, 260.85f * heightScale);
        path.cubicTo(366.99f * widthScale, 247.81f * heightScale, 370.54f * widthScale, 234.57f * heightScale, 378.69f * widthScale, 224.23f * heightScale);
        path.lineTo(378.69f * widthScale, 224.23f * heightScale);
        path.cubicTo(392.44f * widthScale, 206.79f * heightScale, 392.44f * widthScale, 182.21f * heightScale, 378.69f * widthScale, startY);

        path.close();

        // Clip canvas to the star shape
        canvas.clipPath(path);

        // Draw the bitmap within the clipped path
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(inputBitmap, 0f, 0f, paint);

        // Draw border if specified
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.configureBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return outputBitmap;
    }

    public static Bitmap teardropShape(Bitmap inputBitmap, int borderWidth, Context context) {
        int width = inputBitmap.getWidth();
        int height = inputBitmap.getHeight();

        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = PaintFactory.createPaint(true, true, true);

        // Original SVG dimensions
        float svgWidth = 389f;
        float svgHeight = 389f;

        // Scaling factors
        float widthScale = width / svgWidth;
        float heightScale = height / svgHeight;

        Path path = new Path();

        // diagonalX is used for both the upward and the downward left diagonal. Changing it moves
        // both diagonals together.
        float diagonalX = PathHelper.moveToAndScale(heightScale, 124.37f, path, 359.95f * widthScale, widthScale, -95.32f);
        path.rLineTo(diagonalX, -95.32f * heightScale);
        path.rCubicTo(-10.23f * widthScale, -10.23f * heightScale, -22.13f * widthScale, -17.75f * heightScale, -34.83f * widthScale, -22.58f * heightScale);
        path.rCubicTo(-35.39f * widthScale, -13.45f * heightScale, -76.93f * widthScale, -5.93f * heightScale, -105.43f * widthScale, 22.58f * heightScale);
        path.rLineTo(diagonalX, 95.32f * heightScale);
        path.rCubicTo(-29.82f * widthScale, 29.82f * heightScale, -36.68f * widthScale, 73.91f * heightScale, -20.58f * widthScale, 110.29f * heightScale);
        path.rCubicTo(4.81f * widthScale, 10.87f * heightScale, 11.67f * widthScale, 21.06f * heightScale, 20.58f * widthScale, 29.97f * heightScale);
        // The 95.32 steps on each axis are 45-degree straight edges. They give the rotated-square
        // teardrop its flat sides between the rounded ends.
        path.rLineTo(95.32f * widthScale, 95.32f * heightScale);
        path.rCubicTo(30.54f * widthScale, 30.54f * heightScale, 76.04f * widthScale, 37.0f * heightScale, 112.91f * widthScale, 19.38f * heightScale);
        path.rCubicTo(9.89f * widthScale, -4.73f * heightScale, 19.16f * widthScale, -11.19f * heightScale, 27.35f * widthScale, -19.38f * heightScale);
        path.rLineTo(95.32f * widthScale, -95.32f * heightScale);
        path.rCubicTo(26.9f * widthScale, -26.9f * heightScale, 35.12f * widthScale, -65.4f * heightScale, 24.65f * widthScale, -99.39f * heightScale);
        path.rCubicTo(-4.6f * widthScale, -14.95f * heightScale, -12.82f * widthScale, -29.03f * heightScale, -24.65f * widthScale, -40.87f * heightScale);

        path.close();

        // Clip canvas to the shape
        canvas.clipPath(path);

        // Draw the bitmap within the clipped path
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(inputBitmap, 0f, 0f, paint);

        paint.setXfermode(null);

        // Draw border if specified
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            WidgetPrefs.configureBorderPaint(borderPaint, borderWidth, context, R.color.bg_color, true);
            canvas.drawPath(path, borderPaint);
        }

        return outputBitmap;
    }
    /**
     * Returns the image URIs for one widget and never returns null. A stored JSON list takes
     * priority. If there is none, a single-image key is wrapped in a list. If neither is stored,
     * the list is empty.
     */
    public static List<String> loadImageList(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        String json = PrefsAccess.getString("imagesc_list_", appWidgetId, prefs, null);

        if (json != null) {
            Gson gson = new Gson();
            List<String> list = gson.fromJson(json, new TypeToken<List<String>>() {}.getType());
            // Gson can return null, for example when the stored JSON is the literal null. Falling
            // back to an empty list keeps callers free of null checks.
            return list != null ? list : new ArrayList<>();
        }

        String singleUri = PrefsAccess.getString("imagec_", appWidgetId, prefs, null);
        if (singleUri != null) {
            return WidgetPrefs.toSingleList(singleUri);
        }

        return new ArrayList<>();
    }

    /**
     * Does nothing when there are 0 or 1 images, so a single image never changes its stored index.
     */
    public static void advanceImageIndex(Context context, int appWidgetId) {
        List<String> images = loadImageList(context, appWidgetId);
        if (images.size() > 1) {
            SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
            int currentIndex = PrefsAccess.getIntPlus("current_image_index_", appWidgetId, prefs, 0, 1);
            // The value is reduced modulo the list size, so the index always stays inside the
            // current list. Example: a value of 3 with three images becomes 0.
            int nextIndex = currentIndex % images.size();
            SharedPreferences.Editor editor = prefs.edit();
            PaintFactory.putInt("current_image_index_", appWidgetId, editor, nextIndex);
        }
    }

    /**
     * Alarms are armed only for widgets with at least two images. With fewer images, no new alarm
     * is set here.
     */
    public static void scheduleImageUpdates(Context context, int appWidgetId) {
        List<String> imageUris = loadImageList(context, appWidgetId);

        if (imageUris.size() > 1) {
            SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
            int intervalSeconds = PathHelper.getIntScaled("intervalc_", appWidgetId, prefs, 30, 60);
            // Multiplying by 1000L makes the product a long, so large second values cannot
            // overflow int arithmetic. Example: 30 seconds becomes 30000 ms.
            long intervalMillis = intervalSeconds * 1000L;

            Intent intent = PrefsAccess.createActionIntent(context, PhotoCustom20.class, "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE", "appWidgetId", appWidgetId);

            // The widget id is the request code, so each widget gets its own PendingIntent and
            // alarm. FLAG_UPDATE_CURRENT replaces the extras of an existing one instead of adding
            // another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    appWidgetId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            if (alarmManager != null) {
                // ELAPSED_REALTIME_WAKEUP counts time since boot, so wall-clock changes do not
                // shift the rotation.
                PathHelper.setAlarm(intervalMillis, alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP, pendingIntent);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize or option change redraws at once with the new size; no index change and no
        // rescheduling happen here.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    public static UnlockReceiver unlockReceiver;
    /**
     * Builds the RemoteViews for one widget and hands the image loading and rendering to a
     * background thread. A tap on the image opens the configuration screen for this widget id.
     */
    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        Intent intent = PrefsAccess.createExtraIntent(context, PhotoActivityCircle20.class, "appWidgetId", appWidgetId);
        // Using the widget id as the request code keeps each widget's configuration intent
        // separate; otherwise they would overwrite one another.
        PendingIntent configPendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        // If the "PhotoCustom20" flag in the default preferences is not true, the restricted
        // layout is shown and tapping it opens a store listing. When the flag is set, the
        // material_you flag chooses between the two photo layouts.
        if(!prefs.getBoolean("PhotoCustom20",false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), storeIntent);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, storeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        }else if (prefs.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.photo_circle_you);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.photo_circle);
        }

        views.setOnClickPendingIntent(R.id.widgetImage, configPendingIntent);

        // Both thresholds can be overridden through preferences; the defaults are 145 and 200 dp.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        int minWidth = 150;
        int minHeight = 150;

        if (options != null) {
            minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 150);
            minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 150);

            float size;
            // A short widget is treated as wide, and its size comes from the width capped at
            // maxWidthForScaling. Otherwise the smaller side is used. Examples: 250 × 120 gives
            // min(250, 200) = 200; 180 × 300 gives 180.
            if (minHeight < minHeightThreshold) {
                size = Math.min(minWidth, maxWidthForScaling);
            } else {
                size = Math.min(minWidth, minHeight);
            }

            // Apply for both square and wide widgets
            views.setViewLayoutHeight(R.id.photo_circle, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.photo_circle, size, TypedValue.COMPLEX_UNIT_DIP);

            // Also resize the image view for the photo layouts
            if (views.getLayoutId() == R.layout.photo_circle || views.getLayoutId() == R.layout.photo_circle_you) {
                views.setViewLayoutHeight(R.id.widgetImage, size, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widgetImage, size, TypedValue.COMPLEX_UNIT_DIP);
            }
        }

        List<String> imageUris = loadImageList(context, appWidgetId);
        String currentImageUri = null;
        if (!imageUris.isEmpty()) {
            int currentIndex = WidgetPrefs.getInt("current_image_index_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0);
            // If the list has shrunk since the index was stored, the index is reset to 0 and
            // saved. This keeps imageUris.get in range.
            if (currentIndex >= imageUris.size()) {
                currentIndex = 0;
                SharedPreferences.Editor editor = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).edit();
                PaintFactory.putInt("current_image_index_", appWidgetId, editor, currentIndex);
            }
            currentImageUri = imageUris.get(currentIndex);
        }
        int savedBorderWidth = WidgetPrefs.getInt("borderc_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 12);
        int savedTransparency = context.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE).getInt(WidgetPrefs.buildKey(PhotoCustom20.class, new StringBuilder(), "_background_", appWidgetId), 19);
        String nameText = PrefsAccess.getString("name_text_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), "");
        float namePosition = 0f;
        // The name position is read as a float. If it was stored as an int, getFloat throws
        // ClassCastException and the int is mapped instead: 1 gives -0.42, 3 gives 0.42, and
        // anything else gives 0.
        try {
            namePosition = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE).getFloat("name_position_" + appWidgetId, 0f);
        } catch (ClassCastException e) {
            int namePositionInt = WidgetPrefs.getInt("name_position_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0);
            switch (namePositionInt) {
                case 1: namePosition = -0.42f; break;
                case 0: default: namePosition = 0f; break;
                case 3: namePosition = 0.42f; break;
            }
        }
        float textSizeMultiplier = WidgetPrefs.getFloat("text_size_", appWidgetId, context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), 0.25f);
        float size;
        // Same sizing rule as above, repeated so that a null options bundle still produces a size
        // from the 150 dp defaults. 150 is at least 145, so the result is min(150, 150) = 150.
        // Both copies must change together.
        if (minHeight < minHeightThreshold) {
            size = Math.min(minWidth, maxWidthForScaling);
        } else {
            size = Math.min(minWidth, minHeight);
        }
        int dimension = (int) size;



        // The render task runs on its own thread so image decoding and shaping stay off the
        // broadcast thread.
        new Thread(new ImageRenderTask(this, context, appWidgetId, currentImageUri, savedTransparency, savedBorderWidth, views, nameText, dimension, textSizeMultiplier, namePosition, appWidgetManager, 13)).start();



    }


    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, PhotoCustom20.class);

        // Each deleted widget's alarm is cancelled. The intent has no extras, which is fine
        // because PendingIntent matching ignores extras.
        Intent intent = WidgetUtils.createActionIntent(context, PhotoCustom20.class, "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Alarms are scheduled with the widget id as request code
        for (int appWidgetId : appWidgetIds) {
            alarmManager.cancel(PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        if (remainingWidgetIds.length == 0) {
            Log.d("PhotoCircle", "Cancelled all periodic updates - no widgets remaining");
        }
    }
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // The field is set to null only after unregistering succeeds. If unregisterReceiver
        // throws, the error is logged and the field is left as it was.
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
