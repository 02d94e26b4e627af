package com.renroza.nothing.widgetspro.componants.personalization;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom10;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom11;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom13;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom14;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom15;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom16;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom17;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom18;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom19;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom2;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom20;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom21;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom22;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom23;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom24;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom25;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom26;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom27;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom28;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom3;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom4;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom5;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom6;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom7;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom8;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom9;

import java.io.InputStream;

/**
 * Runnable that renders the picture of one numbered photo widget (PhotoCustom2..28) off the main
 * thread: it decodes the current photo (or paints a plain placeholder square), cuts it to the
 * widget's chosen shape, writes the name onto it and hands the bitmap to the widget on the main
 * thread. The twin of PhotoShapeRenderer, which does the same for PhotoCustomR and PhotoCustom.
 *
 * <p>{@code mode} says which provider asked (2 = PhotoCustom10, 3 = PhotoCustom11, 5..11 =
 * PhotoCustom13..19, 12 = PhotoCustom2, 13..21 = PhotoCustom20..28, 22..28 = PhotoCustom3..9).
 * {@code shapeIndex} is the value stored under the widget's "_background_" key: 0..9 pick the
 * provider's ten shapes in the order the provider declares them; any other value falls back to the
 * first shape. The same value picks the placeholder colour from PhotoCustom.colorPalette.
 */
public final class ImageRenderTask implements Runnable {
    private static final String TAG = "ImageRenderTask";
    /** Both decoded sides stay at or above this many pixels when the source allows it. */
    private static final int MIN_DECODE_SIDE = 300;
    /** The name is shrunk to fit this fraction of the picture width. */
    private static final float TEXT_WIDTH_FRACTION = 0.9f;

    public final AppWidgetProvider provider;
    public final Context context;
    public final int widgetId;
    /** File path or content/file URI of the current photo; null when the widget has none. */
    public final String imagePath;
    /**
     * This value is used twice: it picks the shape in applyShape and the placeholder colour in
     * placeholder(). It is not range-checked here.
     */
    public final int shapeIndex;
    /**
     * Passed unchanged to every shape method; this class does not read it.
     */
    public final int borderWidth;
    /**
     * Shared with the caller. It is changed and pushed to the widget only inside the main-thread
     * post in run().
     */
    public final RemoteViews views;
    /** Name drawn over the picture; empty for none. */
    public final String label;
    /** Side of the widget picture in dp. */
    public final int size;
    /** Text size as a fraction of the picture height (0.25 by default). */
    public final float textSize;
    /** Vertical offset of the name from the picture centre, as a fraction of its height. */
    public final float position;
    public final AppWidgetManager widgetManager;
    /**
     * Must match one of the cases in applyShape, or the picture is shown without a shape.
     */
    public final int mode;

    /**
     * Arguments are stored as given and none are checked. A null views or manager only fails once
     * the main-thread post runs.
     */
    public ImageRenderTask(AppWidgetProvider provider, Context context, int widgetId, String imagePath,
                           int shapeIndex, int borderWidth, RemoteViews views, String label, int size,
                           float textSize, float position, AppWidgetManager manager, int mode) {
        this.provider = provider;
        this.context = context;
        this.widgetId = widgetId;
        this.imagePath = imagePath;
        this.shapeIndex = shapeIndex;
        this.borderWidth = borderWidth;
        this.views = views;
        this.label = label;
        this.size = size;
        this.textSize = textSize;
        this.position = position;
        widgetManager = manager;
        this.mode = mode;
    }

    @Override
    public void run() {
        Bitmap bitmap = imagePath != null ? decodeSampled(context, imagePath) : null;
        if (bitmap == null) {
            // A null path is the normal state for a widget without a photo, so only a path that
            // fails to decode is logged.
            if (imagePath != null) {
                Log.w(TAG, "Could not decode " + imagePath + " for widget " + widgetId);
            }
            bitmap = placeholder(shapeIndex);
        } else if (context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE)
                .getBoolean("bwc_" + widgetId, false)) {
            // Greying runs before the shape is cut, so any border or outline added by the shape
            // method keeps its own colour.
            bitmap = toGrayscale(bitmap);
        }

        // The shape is cut at the decoded resolution, before scaling. It therefore receives the
        // sampled size, for example 500x375, not the widget size.
        Bitmap shaped = applyShape(mode, shapeIndex, bitmap, borderWidth, context);
        shaped = fitToSize(shaped, size, context.getResources().getDisplayMetrics().density);
        // The name is drawn after scaling, so its size fraction applies to the final pixel height
        // and the text is never scaled down afterwards.
        final Bitmap result = drawLabel(shaped, label, textSize, position);
        // Only setting the bitmap and pushing the update run on the main looper. Decoding and
        // drawing stay on whatever thread runs this task. The result is held in a final local so
        // the lambda can capture it.
        new Handler(Looper.getMainLooper()).post(() -> {
            views.setImageViewBitmap(R.id.widgetImage, result);
            widgetManager.updateAppWidget(widgetId, views);
        });
    }

    /**
     * Decodes {@code path} (a file path, or a content:/file: URI) with the largest power-of-two
     * sample size that keeps both halved sides at or above 300 px: 4000x3000 decodes at 500x375.
     * Returns null when the image cannot be read.
     */
    static Bitmap decodeSampled(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass fills outWidth and outHeight but returns no pixels. The path is
        // opened again for the real decode, since a stream consumed here cannot be rewound.
        decode(context, path, options);
        // An unreadable path leaves no positive size here, so the second decode is skipped and the
        // caller falls back to the placeholder.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
        // The same options object is reused, so this flag must be cleared or the second pass would
        // again return no bitmap.
        options.inJustDecodeBounds = false;
        return decode(context, path, options);
    }

    /** Power-of-two sample size for a {@code width} x {@code height} source (1 up to 300 px). */
    static int sampleSize(int width, int height) {
        int sample = 1;
        // Only one side has to exceed 300 px to enter, but the loop needs both halved sides at 300
        // px or more. A 1000x400 source halves to 500x200, never loops, and decodes at full size
        // with sample 1.
        if (height > MIN_DECODE_SIDE || width > MIN_DECODE_SIDE) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // The loop tests the halved sides, so it stops one step before either sampled side
            // would drop below 300 px. 700x700 halves to 350x350; sample 1 passes and becomes 2,
            // then 350/2 = 175 fails, so 700x700 decodes at 350x350.
            while (halfHeight / sample >= MIN_DECODE_SIDE && halfWidth / sample >= MIN_DECODE_SIDE) {
                sample *= 2;
            }
        }
        return sample;
    }

    private static Bitmap decode(Context context, String path, BitmapFactory.Options options) {
        // Only these three URI schemes go through the ContentResolver. Any other string, including
        // one with a different scheme, is passed to decodeFile as a filesystem path.
        if (path.startsWith("content:") || path.startsWith("file:") || path.startsWith("android.resource:")) {
            // The try-with-resources closes the stream on every return. Open or read failures are
            // logged and turned into null, so run() never sees the exception.
            try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(path))) {
                return in == null ? null : BitmapFactory.decodeStream(in, null, options);
            } catch (Exception e) {
                Log.w(TAG, "Error reading " + path, e);
                return null;
            }
        }
        // decodeFile returns null instead of throwing when the file is missing or cannot be
        // decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The fourteen placeholder colours of the photo widgets, as PhotoCustom.colorPalette holds them
     * (PhotoCustom itself waits for app.widget.receiver.WidgetReceiver to enter the build).
     */
    static final int[] COLOR_PALETTE = new int[]{
        -12417548, -1424587, -13326253, -279547, -6543440, -12627531, -16738680, -11751600,
        -8825528, -43230, -10453621, -14575885, -26624, -1499549
    };

    /** A 300x300 square of the palette colour picked by {@code index}, wrapping after 14. */
    static Bitmap placeholder(int index) {
        // The placeholder uses the same 300 px side as the decode floor, so shapes receive a
        // similar size whether or not a photo loaded.
        Bitmap bitmap = Bitmap.createBitmap(MIN_DECODE_SIDE, MIN_DECODE_SIDE, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // floorMod keeps every int index inside the 14 colours, negatives included. Index 14 gives
        // colour 0, and index -1 gives colour 13.
        paint.setColor(COLOR_PALETTE[Math.floorMod(index, COLOR_PALETTE.length)]);
        new Canvas(bitmap).drawRect(0, 0, MIN_DECODE_SIDE, MIN_DECODE_SIDE, paint);
        return bitmap;
    }

    private static Bitmap toGrayscale(Bitmap source) {
        // The copy is always ARGB_8888 and mutable, whatever config the source had. The source
        // bitmap is left as it is.
        Bitmap gray = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        ColorMatrix matrix = new ColorMatrix();
        // A saturation of 0 maps each pixel to a weighted grey and keeps its alpha.
        matrix.setSaturation(0f);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(gray).drawBitmap(source, 0f, 0f, paint);
        return gray;
    }

    /**
     * Scales {@code bitmap} down so its longer side is at most {@code sizeDp} dp in pixels, which
     * keeps the RemoteViews parcel small; smaller bitmaps (or a size of 0 or less) are kept.
     */
    static Bitmap fitToSize(Bitmap bitmap, int sizeDp, float density) {
        // The dp size becomes pixels by density and is rounded. 110 dp at density 2.75 gives
        // 302.5, which rounds to 303 px.
        int maxSide = Math.round(sizeDp * density);
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Bitmaps are never scaled up. A non-positive size also leaves the bitmap untouched
        // instead of dividing by it.
        if (maxSide <= 0 || longer <= maxSide) {
            return bitmap;
        }
        // The longer side is scaled to exactly maxSide and the aspect ratio is kept. A 500x375
        // bitmap with maxSide 303 gives a scale of 0.606 and a size of 303x227.
        float scale = (float) maxSide / longer;
        // The floor of 1 stops a very thin bitmap from rounding to a 0 px side, which
        // createScaledBitmap rejects.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Draws {@code text} centred horizontally, its middle at {@code (0.5 + offset)} of the height, in
     * white bold at {@code sizeFraction} of the height, shrunk to fit 90% of the width. Returns the
     * bitmap drawn on (a mutable copy when {@code bitmap} is immutable); blank text draws nothing.
     */
    static Bitmap drawLabel(Bitmap bitmap, String text, float sizeFraction, float offset) {
        // Whitespace-only or null text, and a zero or negative size fraction, return the input
        // bitmap unchanged without copying it.
        if (text == null || text.trim().isEmpty() || sizeFraction <= 0f) {
            return bitmap;
        }
        // A Canvas cannot draw into an immutable bitmap. In that case the label goes onto a copy,
        // and that copy is what the method returns.
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(height * sizeFraction);
        float textWidth = paint.measureText(text);
        // The 90% limit leaves a margin of 5% of the width on each side of a centred line.
        float maxWidth = width * TEXT_WIDTH_FRACTION;
        if (textWidth > maxWidth) {
            // Text width grows linearly with text size, so scaling by maxWidth/textWidth fits the
            // line. At a 303 px height, 0.25 gives 75.75 px. A 400 px wide line against a 272.7 px
            // limit drops to about 51.6 px.
            paint.setTextSize(paint.getTextSize() * maxWidth / textWidth);
        }
        // The shadow is set after the shrink, so its blur radius of 8% follows the final text
        // size.
        paint.setShadowLayer(paint.getTextSize() * 0.08f, 0f, 0f, 0x99000000);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // An offset of 0 centres the text and 0.3 puts its middle at 80% of the height. The text
        // is drawn wherever this lands, even off the bitmap.
        float centreY = height * (0.5f + offset);
        // Ascent is negative and descent positive, so this shift centres the glyph box on centreY.
        // With ascent -70 and descent 18, the baseline sits 26 px below centreY.
        float baseline = centreY - (metrics.ascent + metrics.descent) / 2f;
        new Canvas(bitmap).drawText(text, width / 2f, baseline, paint);
        return bitmap;
    }

    /**
     * Cuts {@code bitmap} to the shape {@code shapeIndex} of the provider that {@code mode} names.
     * An unknown mode returns the bitmap as it is.
     */
    static Bitmap applyShape(int mode, int shapeIndex, Bitmap bitmap, int borderWidth, Context context) {
        // Each mode number is fixed to one provider, as listed in the class comment. Renumbering a
        // case changes which provider's shapes a caller gets for its stored mode.
        switch (mode) {
            case 2: // PhotoCustom10
                // Index 0 and every value outside 1..9 take the default branch. The default
                // therefore holds each provider's first shape, and every case below keeps that
                // layout. Changing a default changes what all out-of-range stored values render.
                switch (shapeIndex) {
                    case 1: return PhotoCustom10.applyFlowerShape(bitmap, borderWidth, context);
                    case 2: return PhotoCustom10.applyCloudShape(bitmap, borderWidth, context);
                    case 3: return PhotoCustom10.applyCrossShape(bitmap, borderWidth, context);
                    case 4: return PhotoCustom10.applyGearShape(bitmap, borderWidth, context);
                    case 5: return PhotoCustom10.applyDropShape(bitmap, borderWidth, context);
                    case 6: return PhotoCustom10.applyStarShape(bitmap, borderWidth, context);
                    case 7: return PhotoCustom10.applyShieldShape(bitmap, borderWidth, context);
                    case 8: return PhotoCustom10.applySunburstShape(bitmap, borderWidth, context);
                    case 9: return PhotoCustom10.applyScallopShape(bitmap, borderWidth, context);
                    default: return PhotoCustom10.applyBlobShape(bitmap, borderWidth, context);
                }
            case 3: // PhotoCustom11
                switch (shapeIndex) {
                    case 1: return PhotoCustom11.cropToPetal(bitmap, borderWidth, context);
                    case 2: return PhotoCustom11.cropToSeal(bitmap, borderWidth, context);
                    case 3: return PhotoCustom11.cropToRoundedSquare(bitmap, borderWidth, context);
                    case 4: return PhotoCustom11.cropToCloud(bitmap, borderWidth, context);
                    case 5: return PhotoCustom11.cropToDrop(bitmap, borderWidth, context);
                    case 6: return PhotoCustom11.cropToGear(bitmap, borderWidth, context);
                    case 7: return PhotoCustom11.cropToShield(bitmap, borderWidth, context);
                    case 8: return PhotoCustom11.cropToCookie(bitmap, borderWidth, context);
                    case 9: return PhotoCustom11.cropToStarburst(bitmap, borderWidth, context);
                    default: return PhotoCustom11.cropToBlob(bitmap, borderWidth, context);
                }
            case 5: // PhotoCustom13
                switch (shapeIndex) {
                    case 1: return PhotoCustom13.maskBitmapShape2(bitmap, borderWidth, context);
                    case 2: return PhotoCustom13.maskBitmapShape3(bitmap, borderWidth, context);
                    case 3: return PhotoCustom13.maskBitmapShape4(bitmap, borderWidth, context);
                    case 4: return PhotoCustom13.maskBitmapShape5(bitmap, borderWidth, context);
                    case 5: return PhotoCustom13.maskBitmapShape6(bitmap, borderWidth, context);
                    case 6: return PhotoCustom13.maskBitmapShape7(bitmap, borderWidth, context);
                    case 7: return PhotoCustom13.maskBitmapShape8(bitmap, borderWidth, context);
                    case 8: return PhotoCustom13.maskBitmapShape9(bitmap, borderWidth, context);
                    case 9: return PhotoCustom13.maskBitmapShape10(bitmap, borderWidth, context);
                    default: return PhotoCustom13.maskBitmapShape1(bitmap, borderWidth, context);
                }
            case 6: // PhotoCustom14
                switch (shapeIndex) {
                    case 1: return PhotoCustom14.cropToScallopedBadge(bitmap, borderWidth, context);
                    case 2: return PhotoCustom14.cropToSeal(bitmap, borderWidth, context);
                    case 3: return PhotoCustom14.cropToRoundedSquare(bitmap, borderWidth, context);
                    case 4: return PhotoCustom14.cropToGear(bitmap, borderWidth, context);
                    case 5: return PhotoCustom14.cropToTeardrop(bitmap, borderWidth, context);
                    case 6: return PhotoCustom14.cropToFlower(bitmap, borderWidth, context);
                    case 7: return PhotoCustom14.cropToShield(bitmap, borderWidth, context);
                    case 8: return PhotoCustom14.cropToCloud(bitmap, borderWidth, context);
                    case 9: return PhotoCustom14.cropToWavyBadge(bitmap, borderWidth, context);
                    default: return PhotoCustom14.cropToBlob(bitmap, borderWidth, context);
                }
            case 7: // PhotoCustom15
                switch (shapeIndex) {
                    case 1: return PhotoCustom15.createScallopMask(bitmap, borderWidth, context);
                    case 2: return PhotoCustom15.createBadgeMask(bitmap, borderWidth, context);
                    case 3: return PhotoCustom15.createRoundedSquareMask(bitmap, borderWidth, context);
                    case 4: return PhotoCustom15.createGearMask(bitmap, borderWidth, context);
                    case 5: return PhotoCustom15.createTeardropMask(bitmap, borderWidth, context);
                    case 6: return PhotoCustom15.createStarMask(bitmap, borderWidth, context);
                    case 7: return PhotoCustom15.createShieldMask(bitmap, borderWidth, context);
                    case 8: return PhotoCustom15.createCloudMask(bitmap, borderWidth, context);
                    case 9: return PhotoCustom15.createWavyFlowerMask(bitmap, borderWidth, context);
                    default: return PhotoCustom15.createFlowerMask(bitmap, borderWidth, context);
                }
            case 8: // PhotoCustom16
                switch (shapeIndex) {
                    case 1: return PhotoCustom16.maskSunburst(bitmap, borderWidth, context);
                    case 2: return PhotoCustom16.maskCloud(bitmap, borderWidth, context);
                    case 3: return PhotoCustom16.maskRoundedSquare(bitmap, borderWidth, context);
                    case 4: return PhotoCustom16.maskFlower(bitmap, borderWidth, context);
                    case 5: return PhotoCustom16.maskDrop(bitmap, borderWidth, context);
                    case 6: return PhotoCustom16.maskSeal(bitmap, borderWidth, context);
                    case 7: return PhotoCustom16.maskShield(bitmap, borderWidth, context);
                    case 8: return PhotoCustom16.maskScallop(bitmap, borderWidth, context);
                    case 9: return PhotoCustom16.maskStarburst(bitmap, borderWidth, context);
                    default: return PhotoCustom16.maskBlob(bitmap, borderWidth, context);
                }
            case 9: // PhotoCustom17
                switch (shapeIndex) {
                    case 1: return PhotoCustom17.applyRoundedFlowerMask(bitmap, borderWidth, context);
                    case 2: return PhotoCustom17.applyCloudMask(bitmap, borderWidth, context);
                    case 3: return PhotoCustom17.applyRoundedRectMask(bitmap, borderWidth, context);
                    case 4: return PhotoCustom17.applyWavyMask(bitmap, borderWidth, context);
                    case 5: return PhotoCustom17.applyBurstMask(bitmap, borderWidth, context);
                    case 6: return PhotoCustom17.applyStarMask(bitmap, borderWidth, context);
                    case 7: return PhotoCustom17.applyShieldMask(bitmap, borderWidth, context);
                    case 8: return PhotoCustom17.applyBlobMask(bitmap, borderWidth, context);
                    case 9: return PhotoCustom17.applyBadgeMask(bitmap, borderWidth, context);
                    default: return PhotoCustom17.applyScallopMask(bitmap, borderWidth, context);
                }
            case 10: // PhotoCustom18
                switch (shapeIndex) {
                    case 1: return PhotoCustom18.cropToScallop(bitmap, borderWidth, context);
                    case 2: return PhotoCustom18.cropToSunburst(bitmap, borderWidth, context);
                    case 3: return PhotoCustom18.cropToCross(bitmap, borderWidth, context);
                    case 4: return PhotoCustom18.cropToFlower(bitmap, borderWidth, context);
                    case 5: return PhotoCustom18.cropToDrop(bitmap, borderWidth, context);
                    case 6: return PhotoCustom18.cropToSpiky(bitmap, borderWidth, context);
                    case 7: return PhotoCustom18.cropToShield(bitmap, borderWidth, context);
                    case 8: return PhotoCustom18.cropToWave(bitmap, borderWidth, context);
                    case 9: return PhotoCustom18.cropToBadge(bitmap, borderWidth, context);
                    default: return PhotoCustom18.cropToBlob(bitmap, borderWidth, context);
                }
            case 11: // PhotoCustom19
                switch (shapeIndex) {
                    case 1: return PhotoCustom19.applyArchMask(bitmap, borderWidth, context);
                    case 2: return PhotoCustom19.applyShield(bitmap, borderWidth, context);
                    case 3: return PhotoCustom19.applyRoundRectMask(bitmap, borderWidth, context);
                    case 4: return PhotoCustom19.applyBubble(bitmap, borderWidth, context);
                    case 5: return PhotoCustom19.applyFlower(bitmap, borderWidth, context);
                    case 6: return PhotoCustom19.applyFourLeaf(bitmap, borderWidth, context);
                    case 7: return PhotoCustom19.applyClover(bitmap, borderWidth, context);
                    case 8: return PhotoCustom19.applyStarburstMask(bitmap, borderWidth, context);
                    case 9: return PhotoCustom19.applyPetalMask(bitmap, borderWidth, context);
                    default: return PhotoCustom19.applySeal(bitmap, borderWidth, context);
                }
            case 12: // PhotoCustom2
                switch (shapeIndex) {
                    case 1: return PhotoCustom2.squircleShape(bitmap, borderWidth, context);
                    case 2: return PhotoCustom2.scallopShape(bitmap, borderWidth, context);
                    case 3: return PhotoCustom2.pillShape(bitmap, borderWidth, context);
                    case 4: return PhotoCustom2.cloudShape(bitmap, borderWidth, context);
                    case 5: return PhotoCustom2.dropShape(bitmap, borderWidth, context);
                    case 6: return PhotoCustom2.flowerShape(bitmap, borderWidth, context);
                    case 7: return PhotoCustom2.shieldShape(bitmap, borderWidth, context);
                    case 8: return PhotoCustom2.blobShape(bitmap, borderWidth, context);
                    case 9: return PhotoCustom2.burstShape(bitmap, borderWidth, context);
                    default: return PhotoCustom2.petalShape(bitmap, borderWidth, context);
                }
            case 13: // PhotoCustom20
                switch (shapeIndex) {
                    case 1: return PhotoCustom20.badgeShape(bitmap, borderWidth, context);
                    case 2: return PhotoCustom20.blobShape(bitmap, borderWidth, context);
                    case 3: return PhotoCustom20.cloudShape(bitmap, borderWidth, context);
                    case 4: return PhotoCustom20.flowerShape(bitmap, borderWidth, context);
                    case 5: return PhotoCustom20.roundedSquareShape(bitmap, borderWidth, context);
                    case 6: return PhotoCustom20.shieldShape(bitmap, borderWidth, context);
                    case 7: return PhotoCustom20.sealShape(bitmap, borderWidth, context);
                    case 8: return PhotoCustom20.starShape(bitmap, borderWidth, context);
                    case 9: return PhotoCustom20.teardropShape(bitmap, borderWidth, context);
                    default: return PhotoCustom20.archShape(bitmap, borderWidth, context);
                }
            case 14: // PhotoCustom21
                switch (shapeIndex) {
                    case 1: return PhotoCustom21.clipToScallopedShape(bitmap, borderWidth, context);
                    case 2: return PhotoCustom21.clipToCloverShape(bitmap, borderWidth, context);
                    case 3: return PhotoCustom21.clipToRoundedSquare(bitmap, borderWidth, context);
                    case 4: return PhotoCustom21.clipToFlowerShape(bitmap, borderWidth, context);
                    case 5: return PhotoCustom21.clipToBlobShape(bitmap, borderWidth, context);
                    case 6: return PhotoCustom21.clipToDiamondShape(bitmap, borderWidth, context);
                    case 7: return PhotoCustom21.clipToOctagonShape(bitmap, borderWidth, context);
                    case 8: return PhotoCustom21.clipToCookieShape(bitmap, borderWidth, context);
                    case 9: return PhotoCustom21.clipToGearShape(bitmap, borderWidth, context);
                    default: return PhotoCustom21.clipToWavyCircle(bitmap, borderWidth, context);
                }
            case 15: // PhotoCustom22
                switch (shapeIndex) {
                    case 1: return PhotoCustom22.applyScallopMask(bitmap, borderWidth, context);
                    case 2: return PhotoCustom22.applyBurstMask(bitmap, borderWidth, context);
                    case 3: return PhotoCustom22.applyRoundedRectMask(bitmap, borderWidth, context);
                    case 4: return PhotoCustom22.applyBlobMask(bitmap, borderWidth, context);
                    case 5: return PhotoCustom22.applyArchMask(bitmap, borderWidth, context);
                    case 6: return PhotoCustom22.applyDropMask(bitmap, borderWidth, context);
                    case 7: return PhotoCustom22.applyShieldMask(bitmap, borderWidth, context);
                    case 8: return PhotoCustom22.applyBadgeMask(bitmap, borderWidth, context);
                    case 9: return PhotoCustom22.applyCloverMask(bitmap, borderWidth, context);
                    default: return PhotoCustom22.applyPetalMask(bitmap, borderWidth, context);
                }
            case 16: // PhotoCustom23
                switch (shapeIndex) {
                    case 1: return PhotoCustom23.drawFlowerShape(bitmap, borderWidth, context);
                    case 2: return PhotoCustom23.drawBlobShape(bitmap, borderWidth, context);
                    case 3: return PhotoCustom23.drawRoundedRectShape(bitmap, borderWidth, context);
                    case 4: return PhotoCustom23.drawSquiggleShape(bitmap, borderWidth, context);
                    case 5: return PhotoCustom23.drawArchShape(bitmap, borderWidth, context);
                    case 6: return PhotoCustom23.drawSpikeShape(bitmap, borderWidth, context);
                    case 7: return PhotoCustom23.drawShieldShape(bitmap, borderWidth, context);
                    case 8: return PhotoCustom23.drawBadgeShape(bitmap, borderWidth, context);
                    case 9: return PhotoCustom23.drawScallopShape(bitmap, borderWidth, context);
                    default: return PhotoCustom23.drawCloudShape(bitmap, borderWidth, context);
                }
            case 17: // PhotoCustom24
                switch (shapeIndex) {
                    case 1: return PhotoCustom24.clipToWavyShape(bitmap, borderWidth, context);
                    case 2: return PhotoCustom24.clipToScallopShape(bitmap, borderWidth, context);
                    case 3: return PhotoCustom24.clipToRoundedPetalShape(bitmap, borderWidth, context);
                    case 4: return PhotoCustom24.clipToSproutShape(bitmap, borderWidth, context);
                    case 5: return PhotoCustom24.clipToDropShape(bitmap, borderWidth, context);
                    case 6: return PhotoCustom24.clipToGearShape(bitmap, borderWidth, context);
                    case 7: return PhotoCustom24.clipToShieldShape(bitmap, borderWidth, context);
                    case 8: return PhotoCustom24.clipToCloudShape(bitmap, borderWidth, context);
                    case 9: return PhotoCustom24.clipToFlowerShape(bitmap, borderWidth, context);
                    default: return PhotoCustom24.clipToBlobShape(bitmap, borderWidth, context);
                }
            case 18: // PhotoCustom25
                switch (shapeIndex) {
                    case 1: return PhotoCustom25.maskWithWavyCircle(bitmap, borderWidth, context);
                    case 2: return PhotoCustom25.maskWithScallopedSeal(bitmap, borderWidth, context);
                    case 3: return PhotoCustom25.maskWithNotchedRect(bitmap, borderWidth, context);
                    case 4: return PhotoCustom25.maskWithSpikedBadge(bitmap, borderWidth, context);
                    case 5: return PhotoCustom25.maskWithPetalShape(bitmap, borderWidth, context);
                    case 6: return PhotoCustom25.maskWithGearShape(bitmap, borderWidth, context);
                    case 7: return PhotoCustom25.maskWithShieldShape(bitmap, borderWidth, context);
                    case 8: return PhotoCustom25.maskWithCloudShape(bitmap, borderWidth, context);
                    case 9: return PhotoCustom25.maskWithSunburstShape(bitmap, borderWidth, context);
                    default: return PhotoCustom25.maskWithRoundedBlob(bitmap, borderWidth, context);
                }
            case 19: // PhotoCustom26
                switch (shapeIndex) {
                    case 1: return PhotoCustom26.makeScallopBitmap(bitmap, borderWidth, context);
                    case 2: return PhotoCustom26.makeBadgeBitmap(bitmap, borderWidth, context);
                    case 3: return PhotoCustom26.makeRoundedSquareBitmap(bitmap, borderWidth, context);
                    case 4: return PhotoCustom26.makeCookieBitmap(bitmap, borderWidth, context);
                    case 5: return PhotoCustom26.makeHalfRoundBitmap(bitmap, borderWidth, context);
                    case 6: return PhotoCustom26.makeFlowerBitmap(bitmap, borderWidth, context);
                    case 7: return PhotoCustom26.makeShieldBitmap(bitmap, borderWidth, context);
                    case 8: return PhotoCustom26.makeSealBitmap(bitmap, borderWidth, context);
                    case 9: return PhotoCustom26.makeStarBurstBitmap(bitmap, borderWidth, context);
                    default: return PhotoCustom26.makeBlobBitmap(bitmap, borderWidth, context);
                }
            case 20: // PhotoCustom27
                switch (shapeIndex) {
                    case 1: return PhotoCustom27.maskCookie(bitmap, borderWidth, context);
                    case 2: return PhotoCustom27.maskCloud(bitmap, borderWidth, context);
                    case 3: return PhotoCustom27.maskRoundedSquare(bitmap, borderWidth, context);
                    case 4: return PhotoCustom27.maskGear(bitmap, borderWidth, context);
                    case 5: return PhotoCustom27.maskTeardrop(bitmap, borderWidth, context);
                    case 6: return PhotoCustom27.maskSeal(bitmap, borderWidth, context);
                    case 7: return PhotoCustom27.maskShield(bitmap, borderWidth, context);
                    case 8: return PhotoCustom27.maskLeaf(bitmap, borderWidth, context);
                    case 9: return PhotoCustom27.maskScallopBadge(bitmap, borderWidth, context);
                    default: return PhotoCustom27.maskWavyCircle(bitmap, borderWidth, context);
                }
            case 21: // PhotoCustom28
                switch (shapeIndex) {
                    case 1: return PhotoCustom28.cropToScallopShape(bitmap, borderWidth, context);
                    case 2: return PhotoCustom28.cropToSealShape(bitmap, borderWidth, context);
                    case 3: return PhotoCustom28.cropToRoundedRectShape(bitmap, borderWidth, context);
                    case 4: return PhotoCustom28.cropToCloudShape(bitmap, borderWidth, context);
                    case 5: return PhotoCustom28.cropToDropShape(bitmap, borderWidth, context);
                    case 6: return PhotoCustom28.cropToBlobShape(bitmap, borderWidth, context);
                    case 7: return PhotoCustom28.cropToShieldShape(bitmap, borderWidth, context);
                    case 8: return PhotoCustom28.cropToFlowerShape(bitmap, borderWidth, context);
                    case 9: return PhotoCustom28.cropToStarShape(bitmap, borderWidth, context);
                    default: return PhotoCustom28.cropToPetalShape(bitmap, borderWidth, context);
                }
            case 22: // PhotoCustom3
                switch (shapeIndex) {
                    case 1: return PhotoCustom3.cropToShape2(bitmap, borderWidth, context);
                    case 2: return PhotoCustom3.cropToShape3(bitmap, borderWidth, context);
                    case 3: return PhotoCustom3.cropToShape4(bitmap, borderWidth, context);
                    case 4: return PhotoCustom3.cropToShape5(bitmap, borderWidth, context);
                    case 5: return PhotoCustom3.cropToShape6(bitmap, borderWidth, context);
                    case 6: return PhotoCustom3.cropToShape7(bitmap, borderWidth, context);
                    case 7: return PhotoCustom3.cropToShape8(bitmap, borderWidth, context);
                    case 8: return PhotoCustom3.cropToShape9(bitmap, borderWidth, context);
                    case 9: return PhotoCustom3.cropToShape10(bitmap, borderWidth, context);
                    default: return PhotoCustom3.cropToShape1(bitmap, borderWidth, context);
                }
            case 23: // PhotoCustom4
                switch (shapeIndex) {
                    case 1: return PhotoCustom4.cropToShapeB(bitmap, borderWidth, context);
                    case 2: return PhotoCustom4.cropToShapeC(bitmap, borderWidth, context);
                    case 3: return PhotoCustom4.cropToShapeD(bitmap, borderWidth, context);
                    case 4: return PhotoCustom4.cropToShapeE(bitmap, borderWidth, context);
                    case 5: return PhotoCustom4.cropToShapeF(bitmap, borderWidth, context);
                    case 6: return PhotoCustom4.cropToShapeG(bitmap, borderWidth, context);
                    case 7: return PhotoCustom4.cropToShapeH(bitmap, borderWidth, context);
                    case 8: return PhotoCustom4.cropToShapeI(bitmap, borderWidth, context);
                    case 9: return PhotoCustom4.cropToShapeJ(bitmap, borderWidth, context);
                    default: return PhotoCustom4.cropToShapeA(bitmap, borderWidth, context);
                }
            case 24: // PhotoCustom5
                switch (shapeIndex) {
                    case 1: return PhotoCustom5.drawRoundedRectShape(bitmap, borderWidth, context);
                    case 2: return PhotoCustom5.drawFlowerShape(bitmap, borderWidth, context);
                    case 3: return PhotoCustom5.drawDropShape(bitmap, borderWidth, context);
                    case 4: return PhotoCustom5.drawBurstShape(bitmap, borderWidth, context);
                    case 5: return PhotoCustom5.drawShieldShape(bitmap, borderWidth, context);
                    case 6: return PhotoCustom5.drawBadgeShape(bitmap, borderWidth, context);
                    case 7: return PhotoCustom5.drawScallopShape(bitmap, borderWidth, context);
                    case 8: return PhotoCustom5.drawCloudShape(bitmap, borderWidth, context);
                    case 9: return PhotoCustom5.drawStarShape(bitmap, borderWidth, context);
                    default: return PhotoCustom5.drawBlobShape(bitmap, borderWidth, context);
                }
            case 25: // PhotoCustom6
                switch (shapeIndex) {
                    case 1: return PhotoCustom6.maskScallop(bitmap, borderWidth, context);
                    case 2: return PhotoCustom6.maskBlob(bitmap, borderWidth, context);
                    case 3: return PhotoCustom6.maskRoundedSquare(bitmap, borderWidth, context);
                    case 4: return PhotoCustom6.maskPetal(bitmap, borderWidth, context);
                    case 5: return PhotoCustom6.maskCloud(bitmap, borderWidth, context);
                    case 6: return PhotoCustom6.maskCookie(bitmap, borderWidth, context);
                    case 7: return PhotoCustom6.maskFlower(bitmap, borderWidth, context);
                    case 8: return PhotoCustom6.maskSeal(bitmap, borderWidth, context);
                    case 9: return PhotoCustom6.maskStar(bitmap, borderWidth, context);
                    default: return PhotoCustom6.maskWave(bitmap, borderWidth, context);
                }
            case 26: // PhotoCustom7
                switch (shapeIndex) {
                    case 1: return PhotoCustom7.cropToSunburst(bitmap, borderWidth, context);
                    case 2: return PhotoCustom7.cropToCloud(bitmap, borderWidth, context);
                    case 3: return PhotoCustom7.cropToRoundedRect(bitmap, borderWidth, context);
                    case 4: return PhotoCustom7.cropToFlower(bitmap, borderWidth, context);
                    case 5: return PhotoCustom7.cropToDrop(bitmap, borderWidth, context);
                    case 6: return PhotoCustom7.cropToPetal(bitmap, borderWidth, context);
                    case 7: return PhotoCustom7.cropToShield(bitmap, borderWidth, context);
                    case 8: return PhotoCustom7.cropToBadge(bitmap, borderWidth, context);
                    case 9: return PhotoCustom7.cropToScallop(bitmap, borderWidth, context);
                    default: return PhotoCustom7.cropToBlob(bitmap, borderWidth, context);
                }
            case 27: // PhotoCustom8
                switch (shapeIndex) {
                    case 1: return PhotoCustom8.maskStarburst(bitmap, borderWidth, context);
                    case 2: return PhotoCustom8.maskFlower(bitmap, borderWidth, context);
                    case 3: return PhotoCustom8.maskRoundedSquare(bitmap, borderWidth, context);
                    case 4: return PhotoCustom8.maskBlob(bitmap, borderWidth, context);
                    case 5: return PhotoCustom8.maskArch(bitmap, borderWidth, context);
                    case 6: return PhotoCustom8.maskCog(bitmap, borderWidth, context);
                    case 7: return PhotoCustom8.maskShield(bitmap, borderWidth, context);
                    case 8: return PhotoCustom8.maskSeal(bitmap, borderWidth, context);
                    case 9: return PhotoCustom8.maskBadge(bitmap, borderWidth, context);
                    default: return PhotoCustom8.maskScallop(bitmap, borderWidth, context);
                }
            case 28: // PhotoCustom9
                switch (shapeIndex) {
                    case 1: return PhotoCustom9.cropToGear(bitmap, borderWidth, context);
                    case 2: return PhotoCustom9.cropToBadge(bitmap, borderWidth, context);
                    case 3: return PhotoCustom9.cropToRoundedCross(bitmap, borderWidth, context);
                    case 4: return PhotoCustom9.cropToCloud(bitmap, borderWidth, context);
                    case 5: return PhotoCustom9.cropToScallop(bitmap, borderWidth, context);
                    case 6: return PhotoCustom9.cropToFlower(bitmap, borderWidth, context);
                    case 7: return PhotoCustom9.cropToShield(bitmap, borderWidth, context);
                    case 8: return PhotoCustom9.cropToCookie(bitmap, borderWidth, context);
                    case 9: return PhotoCustom9.cropToStar(bitmap, borderWidth, context);
                    default: return PhotoCustom9.cropToBlob(bitmap, borderWidth, context);
                }
            // Modes without a case, such as 1 or 4, still show the photo and name, only without a
            // shape.
            default:
                Log.w(TAG, "Unknown render mode " + mode + ", shape not applied");
                return bitmap;
        }
    }
}
