package com.renroza.nothing.widgetspro.helper;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Called on every animator frame. Each update is passed to the elevation effect together with the
 * view captured here.
 */
public final class ElevationUpdateListener implements android.animation.ValueAnimator.AnimatorUpdateListener {
    public final View view;

    public ElevationUpdateListener(View view) {
        this.view = view;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        ItemElevationEffect.onElevationUpdate(this.view, valueAnimator);
    }
}
