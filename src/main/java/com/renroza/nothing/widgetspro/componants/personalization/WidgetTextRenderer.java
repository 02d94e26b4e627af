package com.renroza.nothing.widgetspro.componants.personalization;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;

/**
 * Main-thread end of PhotoShapeRenderer: scales the shaped photo to the widget's size, draws the
 * name label on it and pushes the RemoteViews. Mode 0 is the PhotoCustomR path, 1 PhotoCustom's;
 * both show the result in the layout's image view.
 */
public final class WidgetTextRenderer implements Runnable {
    public final RemoteViews views;
    public final Bitmap bitmap;
    public final String label;
    public final int sizeDp;
    public final float textSize;
    public final Context context;
    public final float textPosition;
    public final int animationStyle;
    public final AppWidgetManager widgetManager;
    public final int widgetId;
    public final int mode;

    public WidgetTextRenderer(RemoteViews views, Bitmap bitmap, String label, int sizeDp, float textSize, Context context,
                              float textPosition, int animationStyle, AppWidgetManager manager, int widgetId, int mode) {
        this.views = views;
        this.bitmap = bitmap;
        this.label = label;
        this.sizeDp = sizeDp;
        this.textSize = textSize;
        this.context = context;
        this.textPosition = textPosition;
        this.animationStyle = animationStyle;
        this.widgetManager = manager;
        this.widgetId = widgetId;
        this.mode = mode;
    }

    @Override
    public void run() {
        // The photo is drawn at the widget's size in pixels, e.g. 150 dp at density 2 gives 300 px.
        int sizePx = Math.max(1, (int) (sizeDp * context.getResources().getDisplayMetrics().density));
        // The result is always a square sizePx by sizePx, whatever the aspect ratio of the source.
        Bitmap result = Bitmap.createScaledBitmap(bitmap, sizePx, sizePx, true);
        // createScaledBitmap can return an immutable bitmap, for example the source itself when
        // the size already matches, and a Canvas cannot draw on that.
        if (!result.isMutable()) {
            result = result.copy(Bitmap.Config.ARGB_8888, true);
        }
        // A null or blank label, or a text size of zero or below, leaves the photo without text.
        if (label != null && !label.trim().isEmpty() && textSize > 0f) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xFFFFFFFF);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextAlign(Paint.Align.CENTER);
            // The text size is a fraction of the width: 0.1 at 300 px gives 30 px text, with a 2.4
            // px shadow radius (8%).
            paint.setTextSize(sizePx * textSize);
            paint.setShadowLayer(paint.getTextSize() * 0.08f, 0f, 0f, 0x99000000);
            // The position is a horizontal offset from the centre as a fraction of the width,
            // -0.42 (left) to 0.42 (right); the label sits on the lower part of the photo.
            float x = sizePx * (0.5f + textPosition);
            // The baseline sits 85% of the way down, for example at 255 px on a 300 px photo.
            float baseline = sizePx * 0.85f;
            new Canvas(result).drawText(label, x, baseline, paint);
        }
        views.setImageViewBitmap(R.id.image, result);
        widgetManager.updateAppWidget(widgetId, views);
    }
}
