package com.renroza.nothing.widgetspro.componants.personalization;

import intents.WidgetIntents;
import helpers.PrefsHelper;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom;

import com.renroza.nothing.widgetspro.R;
/**
 * Runnable that decodes the chosen photo or builds a placeholder, cuts it into a shape and hands
 * the result to WidgetTextRenderer on the main thread. It is meant to run off the main thread,
 * since decoding a file and drawing large bitmaps there would stall the UI.
 */
public final class PhotoShapeRenderer implements Runnable {
    // 0 renders for PhotoCustomR, anything else for PhotoCustom
    public final int mode;
    public final AppWidgetProvider provider;
    public final Context context;
    public final int widgetId;
    public final String imagePath;
    public final int shapeIndex;
    public final int borderWidth;
    public final RemoteViews views;
    public final String label;
    public final int style;
    public final float offsetX;
    public final float offsetY;
    public final AppWidgetManager widgetManager;

    public PhotoShapeRenderer(
            AppWidgetProvider provider, Context context, int widgetId, String imagePath, int shapeIndex,
            int borderWidth, RemoteViews views, String label, int style, float offsetX, float offsetY,
            AppWidgetManager manager, int mode) {
        this.mode = mode;
        this.provider = provider;
        this.context = context;
        this.widgetId = widgetId;
        this.imagePath = imagePath;
        this.shapeIndex = shapeIndex;
        this.borderWidth = borderWidth;
        this.views = views;
        this.label = label;
        this.style = style;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        widgetManager = manager;
    }


    @Override
    public void run() {
        // The mode decides which provider type the provider field is cast to. A provider of the
        // other type throws ClassCastException at the cast.
        switch (mode) {
            case 0: {
                PhotoCustomR renderer = (PhotoCustomR) provider;
                // getClass() on the cast reference throws NullPointerException right here if
                // provider is null, before any decoding work starts.
                renderer.getClass();

                Context context = this.context;
                // The flag is read per widget id. A widget with no stored value renders in colour.
                boolean grayscaleEnabled = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                        .getBoolean("bwc_" + widgetId, false);

                int borderWidth = this.borderWidth;

                SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
                // Read on this thread and passed along, so the main-thread renderer does not touch
                // preferences.
                int animationStyle = PrefsHelper.getPrefInt("animationc_", widgetId, prefs, 0);

                Bitmap bitmap;

                if (imagePath != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass only fills outWidth and outHeight and allocates no pixels, so
                    // huge images can be measured cheaply.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imagePath, options);
                    int targetHeight = options.outHeight;
                    int targetWidth = options.outWidth;
                    int sampleSize = 1;
                    // Images no larger than 300 in both dimensions decode at full size.
                    if (targetHeight > 300 || targetWidth > 300) {
                        int halfHeight = targetHeight / 2;
                        int halfWidth = targetWidth / 2;
                        // Doubles the sample size while both halved dimensions still reach 300.
                        // For 4000x3000 the halves are 2000x1500, the loop gives 2, 4, then 8, and
                        // the image decodes at about 500x375. Both sides stay at or above 300
                        // whenever the source allowed it.
                        while (halfHeight / sampleSize >= 300 && halfWidth / sampleSize >= 300) {
                            sampleSize *= 2;
                        }
                    }
                    options.inSampleSize = sampleSize;
                    // Must be reset, or the second decode would again return only bounds and no
                    // bitmap.
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(imagePath, options);

                    if (bitmap == null) {
                        bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
                        bitmap.eraseColor(PhotoCustomR.colorPalette[shapeIndex % 14]);
                    } else if (grayscaleEnabled) {
                        // Drawn into a new ARGB_8888 bitmap because the decoded bitmap may be
                        // immutable. The original is dropped once the copy replaces it.
                        Bitmap grayscale = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(grayscale);
                        Paint grayscalePaint = new Paint();
                        ColorMatrix colorMatrix = new ColorMatrix();
                        // Saturation 0 maps every pixel to its luminance and keeps alpha.
                        colorMatrix.setSaturation(0);
                        grayscalePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                        canvas.drawBitmap(bitmap, 0f, 0f, grayscalePaint);
                        bitmap = grayscale;
                    }

                } else {
                    // Create a default solid color bitmap
                    int size = 300;
                    // With no image, a flat 300x300 colour square stands in, so the shape and
                    // border code always has a bitmap.
                    bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    Paint fillPaint = new Paint();
                    fillPaint.setAntiAlias(true);
                    // The shape index chooses the colour, wrapping after 14. The palette must hold
                    // at least 14 entries.
                    int colorIndex = shapeIndex % 14;
                    fillPaint.setColor(PhotoCustomR.colorPalette[colorIndex]);
                    canvas.drawRect(0, 0, size, size, fillPaint);
                }


                PrefsHelper.logWithValues(shapeIndex, borderWidth, "Applying shape index: ", " with border width: ",
                        "PhotoCircle");


                Bitmap shapedBitmap;
                Bitmap tempBitmap;
                Canvas canvas;
                Paint paint;
                Path path;
                switch (shapeIndex) {
                    // Cases 1 to 3 build their outline in a 389x389 design box and scale it to the
                    // bitmap. Case 0 and any unknown index fall back to the circle helper.
                    case 0: // Circle with stroke
                        shapedBitmap = PhotoCustomR.applyCircle(bitmap, borderWidth, context);
                        break;

                    case 1: // rounded square
                    {
                        tempBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        canvas = new Canvas(tempBitmap);
                        paint = WidgetIntents.createPaint(true, true, true);
                        path = new Path();
                        // X and Y scale separately, so a non-square photo stretches the outline to
                        // fit rather than cropping it. For a 500x375 bitmap, scaleX is about 1.285
                        // and scaleY about 0.964.
                        float scaleX = tempBitmap.getWidth() / 389f;
                        float scaleY = tempBitmap.getHeight() / 389f;

                        // The straight edges run 298.5 units and each corner spans 45.25 units.
                        // Together 45.25 + 298.5 + 45.25 = 389 covers the full box.
                        path.moveTo(45.25f * scaleX, 0f * scaleY);
                        path.rLineTo(298.5f * scaleX, 0f);
                        path.rCubicTo(24.990887f * scaleX, 0f, 45.25f * scaleX, 20.259113f * scaleY, 45.25f * scaleX, 45.25f * scaleY);
                        // extendPath adds to the path itself and returns a value used as this
                        // curve's control coordinate. Its side effect must happen before this
                        // rCubicTo appends.
                        path.rCubicTo(0f, PrefsHelper.extendPath(298.5f, scaleY, path, 0f, scaleY, 24.990887f),
                                -20.259113f * scaleX, 45.25f * scaleY, -45.25f * scaleX, 45.25f * scaleY);
                        path.rLineTo(-298.5f * scaleX, 0f);
                        path.rCubicTo(-24.990887f * scaleX, 0f, -45.25f * scaleX, -20.259113f * scaleY, -45.25f * scaleX, -45.25f * scaleY);
                        path.rCubicTo(0f, PrefsHelper.extendPath(-298.5f, scaleY, path, 0f, -24.990887f, scaleY),
                                20.259113f * scaleX, -45.25f * scaleY, 45.25f * scaleX, -45.25f * scaleY);
                        path.close();

                        // Clipping comes before both the fill and the border. Because the stroke
                        // is centred on the path, only its inner half stays visible and the border
                        // never spills past the shape.
                        canvas.clipPath(path);
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawPath(path, paint);
                        // SRC_IN keeps photo pixels only where the fill just painted, which gives
                        // the anti-aliased shape edge.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        canvas.drawBitmap(bitmap, 0f, 0f, paint);
                        // Cleared so later draws with this paint are not composited against the
                        // shape.
                        paint.setXfermode(null);
                        // A width of 0 or less draws no border.
                        if (borderWidth > 0) {
                            Paint strokePaint = new Paint();
                            strokePaint.setStyle(Paint.Style.STROKE);
                            strokePaint.setStrokeWidth(borderWidth);
                            // The border colour comes from an app colour resource shared by all
                            // three drawn shapes.
                            strokePaint.setColor(context.getResources().getColor(R.color.bg_color));
                            strokePaint.setAntiAlias(true);
                            canvas.drawPath(path, strokePaint);
                        }

                        shapedBitmap = tempBitmap;
                        break;
                    }

                    case 2: // rotated rounded square
                    {
                        tempBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        canvas = new Canvas(tempBitmap);
                        paint = WidgetIntents.createPaint(true, true, true);
                        path = new Path();
                        float scaleX = tempBitmap.getWidth() / 389f;
                        float scaleY = tempBitmap.getHeight() / 389f;

                        // The outline is a square turned 45 degrees. Each straight rLineTo of
                        // 95.32 by 95.32 runs diagonally, and the curve pairs between them round
                        // the four corners.
                        path.moveTo(359.95f * scaleX, 124.37f * scaleY);
                        path.rLineTo(-95.32f * scaleX, -95.32f * scaleY);
                        path.rCubicTo(-10.23f * scaleX, -10.23f * scaleY, -22.13f * scaleX, -17.75f * scaleY, -34.83f * scaleX, -22.58f * scaleY);
                        path.rCubicTo(-35.39f * scaleX, -13.45f * scaleY, -76.93f * scaleX, -5.93f * scaleY, -105.43f * scaleX, 22.58f * scaleY);
                        path.rLineTo(-95.32f * scaleX, 95.32f * scaleY);
                        path.rCubicTo(-29.82f * scaleX, 29.82f * scaleY, -36.68f * scaleX, 73.91f * scaleY, -20.58f * scaleX, 110.29f * scaleY);
                        path.rCubicTo(4.81f * scaleX, 10.87f * scaleY, 11.67f * scaleX, 21.06f * scaleY, 20.58f * scaleX, 29.97f * scaleY);
                        path.rLineTo(95.32f * scaleX, 95.32f * scaleY);
                        path.rCubicTo(30.54f * scaleX, 30.54f * scaleY, 76.04f * scaleX, 37.0f * scaleY, 112.91f * scaleX, 19.38f * scaleY);
                        path.rCubicTo(9.89f * scaleX, -4.73f * scaleY, 19.16f * scaleX, -11.19f * scaleY, 27.35f * scaleX, -19.38f * scaleY);
                        path.rLineTo(95.32f * scaleX, -95.32f * scaleY);
                        path.rCubicTo(26.9f * scaleX, -26.9f * scaleY, 35.12f * scaleX, -65.4f * scaleY, 24.65f * scaleX, -99.39f * scaleY);
                        path.rCubicTo(-4.6f * scaleX, -14.95f * scaleY, -12.82f * scaleX, -29.03f * scaleY, -24.65f * scaleX, -40.87f * scaleY);
                        path.close();

                        // Here the photo is drawn straight into the clip with no SRC_IN pass, so
                        // the shape edge depends on the clip alone.
                        canvas.clipPath(path);
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawBitmap(bitmap, 0f, 0f, paint);
                        paint.setXfermode(null);
                        if (borderWidth > 0) {
                            Paint strokePaint = new Paint();
                            strokePaint.setStyle(Paint.Style.STROKE);
                            strokePaint.setStrokeWidth(borderWidth);
                            strokePaint.setColor(context.getResources().getColor(R.color.bg_color));
                            strokePaint.setAntiAlias(true);
                            canvas.drawPath(path, strokePaint);

                        }

                        shapedBitmap = tempBitmap;
                        break;
                    }

                    case 3: // heart
                    {
                        tempBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        canvas = new Canvas(tempBitmap);
                        paint = WidgetIntents.createPaint(true, true, true);
                        path = new Path();
                        float scaleX = tempBitmap.getWidth() / 389f;
                        float scaleY = tempBitmap.getHeight() / 389f;

                        // Absolute cubicTo is used here, not relative, so every point is a
                        // position in the 389 box. Some control points fall slightly outside it
                        // (-9.1, -5.5, 397.47), and clipping to the bitmap bounds trims those
                        // bulges.
                        path.moveTo(357.28f * scaleX, 223.13f * scaleY);
                        path.cubicTo(336.08f * scaleX, 248.87f * scaleY, 311.4f * scaleX, 271.91f * scaleY, 286.93f * scaleX, 294.8f * scaleY);
                        path.cubicTo(263.2f * scaleX, 317.06f * scaleY, 237.78f * scaleX, 337.57f * scaleY, 212.99f * scaleX, 358.72f * scaleY);
                        path.cubicTo(199.22f * scaleX, 370.43f * scaleY, 189.26f * scaleX, 370.48f * scaleY, 175.7f * scaleX, 358.46f * scaleY);
                        path.cubicTo(133.67f * scaleX, 321.12f * scaleY, 91.21f * scaleX, 284.25f * scaleY, 50.28f * scaleX, 245.7f * scaleY);
                        path.cubicTo(27.07f * scaleX, 223.81f * scaleY, 10.3f * scaleX, 196.92f * scaleY, 3.03f * scaleX, 164.95f * scaleY);
                        path.cubicTo(-9.1f * scaleX, 111.8f * scaleY, 16.11f * scaleX, 55.21f * scaleY, 62.26f * scaleX, 32.63f * scaleY);
                        path.cubicTo(102.87f * scaleX, 12.8f * scaleY, 147.54f * scaleX, 19.76f * scaleY, 179.92f * scaleX, 51.19f * scaleY);
                        path.cubicTo(184.72f * scaleX, 55.88f * scaleY, 189.04f * scaleX, 61.0f * scaleY, 194.48f * scaleX, 66.8f * scaleY);
                        path.cubicTo(197.22f * scaleX, 63.74f * scaleY, 199.6f * scaleX, 61.21f * scaleY, 201.81f * scaleX, 58.63f * scaleY);
                        path.cubicTo(257.29f * scaleX, -5.5f * scaleY, 353.96f * scaleX, 18.13f * scaleY, 380.86f * scaleX, 94.65f * scaleY);
                        path.cubicTo(397.47f * scaleX, 141.8f * scaleY, 388.19f * scaleX, 185.47f * scaleY, 357.29f * scaleX, 223.12f * scaleY);
                        // close() joins the end point 357.29,223.12 back to the start
                        // 357.28,223.13, closing a gap of a hundredth of a unit.
                        path.close();

                        canvas.clipPath(path);
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawBitmap(bitmap, 0f, 0f, paint);
                        if (borderWidth > 0) {
                            Paint strokePaint = new Paint();
                            strokePaint.setStyle(Paint.Style.STROKE);
                            strokePaint.setStrokeWidth(borderWidth);
                            strokePaint.setColor(context.getResources().getColor(R.color.bg_color));
                            strokePaint.setAntiAlias(true);
                            canvas.drawPath(path, strokePaint);
                        }

                        shapedBitmap = tempBitmap;
                        break;
                    }

                    default:
                        shapedBitmap = PhotoCustomR.applyCircle(bitmap, borderWidth, context);
                        break;
                }


                // The finished bitmap goes to the main looper, where WidgetTextRenderer applies
                // text and pushes the RemoteViews. The last argument 0 marks the PhotoCustomR
                // path.
                new Handler(Looper.getMainLooper()).post(new WidgetTextRenderer(
                        views,
                        shapedBitmap,
                        label,
                        style,
                        offsetX,
                        context,
                        offsetY,
                        animationStyle,
                        widgetManager,
                        widgetId,
                        0
                ));
                return;
            }

            default: {
                // Same preparation as above, but the shape and colour choices come from
                // PhotoCustom.
                PhotoCustom photoCustom = (PhotoCustom) provider;
                photoCustom.getClass();

                Context context = this.context;
                boolean grayscaleEnabled = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                        .getBoolean("bwc_" + widgetId, false);

                SharedPreferences prefs = context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
                int animationStyle = PrefsHelper.getPrefInt("animationc_", widgetId, prefs, 0);

                Bitmap bitmap;

                if (imagePath != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imagePath, options);
                    int targetHeight = options.outHeight;
                    int targetWidth = options.outWidth;
                    int sampleSize = 1;
                    // Same sampling rule as above: halve repeatedly while both halved sides reach
                    // 300.
                    if (targetHeight > 300 || targetWidth > 300) {
                        int halfHeight = targetHeight / 2;
                        int halfWidth = targetWidth / 2;
                        while (halfHeight / sampleSize >= 300 && halfWidth / sampleSize >= 300) {
                            sampleSize *= 2;
                        }
                    }
                    options.inSampleSize = sampleSize;
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(imagePath, options);

                    if (bitmap == null) {
                        bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
                        bitmap.eraseColor(PhotoCustom.colorPalette[shapeIndex % 14]);
                    } else if (grayscaleEnabled) {
                        Bitmap grayscale = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(grayscale);
                        Paint grayscalePaint = new Paint();
                        ColorMatrix colorMatrix = new ColorMatrix();
                        colorMatrix.setSaturation(0);
                        grayscalePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                        canvas.drawBitmap(bitmap, 0f, 0f, grayscalePaint);
                        bitmap = grayscale;
                    }

                } else {
                    // Create a default solid color bitmap
                    int size = 300;
                    bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    Paint fillPaint = new Paint();
                    fillPaint.setAntiAlias(true);
                    // The index wraps after 14 colours, as above, so PhotoCustom.colorPalette must
                    // hold at least 14 entries.
                    int colorIndex = shapeIndex % 14;
                    fillPaint.setColor(PhotoCustom.colorPalette[colorIndex]);
                    canvas.drawRect(0, 0, size, size, fillPaint);
                }

                // All shape selection, including border handling and the fallback for unknown
                // indexes, is delegated to PhotoCustom.applyShape.
                Bitmap shapedBitmap = PhotoCustom.applyShape(bitmap, shapeIndex, borderWidth, context);

                // The final argument 1 tells WidgetTextRenderer the result belongs to the
                // PhotoCustom path.
                new Handler(Looper.getMainLooper()).post(new WidgetTextRenderer(
                        views,
                        shapedBitmap,
                        label,
                        style,
                        offsetX,
                        context,
                        offsetY,
                        animationStyle,
                        widgetManager,
                        widgetId,
                        1
                ));
                return;
            }
        }
    }
}
