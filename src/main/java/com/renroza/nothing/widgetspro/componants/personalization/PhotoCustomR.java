/*
 * Builds a photo widget variant whose configuration screen is PhotoActivityCircleR, plus a static
 * helper that masks a bitmap to a centred circle and can outline it with the bg_color resource.
 * applyCircle keeps no state: it reads only its arguments and the context's resources, and it
 * returns a new bitmap the same size as the input.
 */
package com.renroza.nothing.widgetspro.componants.personalization;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import com.renroza.nothing.widgetspro.activities.PhotoActivityCircleR;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom;
import intents.WidgetIntents;

import com.renroza.nothing.widgetspro.R;
/**
 * Resizable photo widget: the PhotoCustom widget whose renderer (PhotoShapeRenderer mode 0) also
 * offers a plain circle, drawn by applyCircle.
 */
public class PhotoCustomR extends PhotoCustom {

    @Override
    protected Class<?> configScreen() {
        return PhotoActivityCircleR.class;
    }

    /** Crops the image to the largest centred circle, with a stroke of borderWidth when above 0. */
    public static Bitmap applyCircle(Bitmap image, int borderWidth, Context context) {
        int w = image.getWidth();
        int h = image.getHeight();
        // ARGB_8888 gives an alpha channel, and a new bitmap starts fully transparent, so
        // everything outside the circle stays see-through.
        Bitmap convertedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(convertedBitmap);

        Paint shapePaint = WidgetIntents.newPaint(true, true, true);
        // The radius is half the shorter side, so the circle touches the short edges. For example,
        // a 300x200 image gives a radius of 100.
        float radius = Math.min(w, h) / 2f;
        shapePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(w / 2f, h / 2f, radius, shapePaint);
        // SRC_IN keeps image pixels only where the circle was already painted, so the fill has to
        // come first. Drawing the bitmap before the fill would leave the full rectangle unmasked.
        shapePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(image, 0, 0, shapePaint);
        shapePaint.setXfermode(null);

        if (borderWidth > 0) {
            Paint strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(borderWidth);
            strokePaint.setColor(context.getResources().getColor(R.color.bg_color));
            strokePaint.setAntiAlias(true);
            // A stroke is centred on its path, so the radius is pulled in by half the width to
            // keep the ring inside the circle. For example, radius 100 and width 8 draw at 96 and
            // cover 92 to 100.
            canvas.drawCircle(w / 2f, h / 2f, radius - borderWidth / 2f, strokePaint);
        }

        return convertedBitmap;
    }
}
