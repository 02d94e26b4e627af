package app.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import app.compat.ColorMixer;

import com.google.android.material.carousel.CarouselLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Draws one line per debug item over the carousel. debugItems is built as an empty unmodifiable
 * list, so as constructed only the stroke width is set.
 */
public final class CarouselDebugDecoration extends RecyclerView.ItemDecoration {
    public final Paint strokePaint;
    public final List debugItems;

    public CarouselDebugDecoration() {
        Paint paint = new Paint();
        this.strokePaint = paint;
        this.debugItems = Collections.unmodifiableList(new ArrayList());
        paint.setStrokeWidth(5.0f);
        // -65281 is opaque magenta, 0xFFFF00FF.
        paint.setColor(-65281);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
    public final void onDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        super.onDrawOver(canvas, recyclerView, state);
        Canvas lineCanvas;
        Iterator it = this.debugItems.iterator();
        Paint paint = this.strokePaint;
        // The stroke width is reread from resources on every draw, replacing the constructor's 5.
        paint.setStrokeWidth(recyclerView.getResources().getDimension(2131165431));
        while (it.hasNext()) {
            ItemClickListener itemClickListener = (ItemClickListener) it.next();
            itemClickListener.getClass();
            paint.setColor(ColorMixer.blend(-65281, 0.0f, -16776961));
            // When e() is true the line is vertical at x 0, otherwise it is horizontal at y 0.
            if (((CarouselLayoutManager) recyclerView.getLayoutManager()).e()) {
                lineCanvas = canvas;
                canvas.drawLine(0.0f, ((CarouselLayoutManager) recyclerView.getLayoutManager()).b.f(), 0.0f, ((CarouselLayoutManager) recyclerView.getLayoutManager()).b.b(), paint);
            } else {
                lineCanvas = canvas;
                canvas.drawLine(((CarouselLayoutManager) recyclerView.getLayoutManager()).b.c(), 0.0f, ((CarouselLayoutManager) recyclerView.getLayoutManager()).b.d(), 0.0f, paint);
            }
            canvas = lineCanvas;
        }
    }
}
