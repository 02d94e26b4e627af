package app.widgets;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;

import com.google.android.material.carousel.CarouselLayoutManager;

/**
 * Smooth scroller for a carousel whose distance methods report 0 and whose scroll vector is null.
 * Each getClass call throws NullPointerException when manager is null.
 */
public final class CarouselSmoothScroller extends LinearSmoothScroller {
    public final CarouselLayoutManager manager;

    public CarouselSmoothScroller(CarouselLayoutManager carouselLayoutManager, Context context) {
        super(context);
        this.manager = carouselLayoutManager;
    }

    @Override // androidx.recyclerview.widget.LinearSmoothScroller
    public final int calculateDxToMakeVisible(View view, int snapPreference) {
        this.manager.getClass();
        return 0;
    }

    @Override // androidx.recyclerview.widget.LinearSmoothScroller
    public final int calculateDyToMakeVisible(View view, int snapPreference) {
        this.manager.getClass();
        return 0;
    }

    @Override // androidx.recyclerview.widget.LinearSmoothScroller
    public final PointF computeScrollVectorForPosition(int targetPosition) {
        this.manager.getClass();
        return null;
    }
}
