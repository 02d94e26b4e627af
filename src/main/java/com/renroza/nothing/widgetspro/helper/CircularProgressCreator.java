package com.renroza.nothing.widgetspro.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws the round progress ring the music widgets lay over their cover art (and the hybrid clock
 * uses as its battery pointer): a faint full track and, from twelve o'clock clockwise, a solid arc
 * for the percentage played, in a square bitmap whose side is given in dp.
 */
public final class CircularProgressCreator {

    private CircularProgressCreator() {
    }

    /**
     * @param progress percent 0..100 (values outside are clamped)
     * @param size     side of the square in dp, as the callers size the ImageView that shows it
     * @param color    colour of the arc; the track is the same colour at a quarter of its alpha
     */
    public static Bitmap getSolidCircularProgressBitmap(Context context, int progress, float size, int color) {
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, at least 1 because a bitmap cannot have zero size. Example: 48 dp
        // at density 2.75 gives 132 px.
        int side = Math.max(1, Math.round(size * density));
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // The stroke is 8% of the side, e.g. 10.56 px for 132 px. The bounds are inset by half a
        // stroke so the ring is not clipped at the bitmap edge.
        float stroke = Math.max(1f, side * 0.08f);
        RectF bounds = new RectF(stroke / 2f, stroke / 2f, side - stroke / 2f, side - stroke / 2f);

        Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(stroke);
        // Example: an opaque colour with alpha 255 gives a track with alpha 63.
        track.setColor(Color.argb(Color.alpha(color) / 4, Color.red(color), Color.green(color), Color.blue(color)));
        canvas.drawOval(bounds, track);

        int clamped = Math.max(0, Math.min(100, progress));
        // At 0 no arc is drawn, since the round cap would still leave a dot.
        if (clamped > 0) {
            Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
            arc.setStyle(Paint.Style.STROKE);
            arc.setStrokeWidth(stroke);
            arc.setStrokeCap(Paint.Cap.ROUND);
            arc.setColor(color);
            // -90 degrees is twelve o'clock and each percent is 3.6 degrees, so 25 gives a 90
            // degree sweep and 100 a full circle.
            canvas.drawArc(bounds, -90f, clamped * 3.6f, false, arc);
        }
        return bitmap;
    }
}
