package com.renroza.nothing.widgetspro.helper;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Rows of a list rise (elevation 2 -> 8 dp) while pressed and settle back when released. */
public final class ItemElevationEffect {
    private ItemElevationEffect() {
    }

    public static void addTouchEffectToItems(RecyclerView recyclerView) {
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Set on every attach, so a recycled row gets a fresh listener, replacing any
                // touch listener it had.
                view.setOnTouchListener(new TouchEffectListener(1, view));
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /** Never consumes the touch, so the row's click still fires. */
    public static boolean handleTouch(View targetView, View view, MotionEvent motionEvent) {
        // Converts dips to pixels: at density 3, 8 dp is 24 px.
        float density = view.getResources().getDisplayMetrics().density;
        int action = motionEvent.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            animateElevation(targetView, 8f * density);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // CANCEL is handled too, so a press taken over by a scroll still settles back.
            animateElevation(targetView, 2f * density);
        }
        return false;
    }

    public static void onElevationUpdate(View view, ValueAnimator valueAnimator) {
        view.setElevation((Float) valueAnimator.getAnimatedValue());
    }

    private static void animateElevation(View view, float to) {
        // Starts from the current elevation, so a release during the rise settles from where it
        // is.
        ValueAnimator animator = ValueAnimator.ofFloat(view.getElevation(), to);
        animator.setDuration(150);
        animator.addUpdateListener(new ElevationUpdateListener(view));
        animator.start();
    }
}
