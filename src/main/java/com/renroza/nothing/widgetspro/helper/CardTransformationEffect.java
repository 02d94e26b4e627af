package com.renroza.nothing.widgetspro.helper;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Cards of a list shrink a little (to 96%) while pressed and spring back when released; the row
 * also keeps the elevation effect, as this listener hands each touch on to it.
 */
public final class CardTransformationEffect {
    private CardTransformationEffect() {
    }

    public static void addTransformationEffects(RecyclerView recyclerView) {
        // The listener is set on every attach, so recycled and rebound rows get it too; it
        // replaces any touch listener the row had.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnTouchListener(new TouchEffectListener(0, view));
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /** Never consumes the touch, so the card's click still fires. */
    public static boolean handleTouch(View targetView, View view, MotionEvent motionEvent) {
        int action = motionEvent.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Shrinks in 100 ms and grows back in 150 ms. CANCEL also restores the card, so a
            // scroll that takes over the gesture does not leave it shrunk.
            targetView.animate().scaleX(0.96f).scaleY(0.96f).setDuration(100).start();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            targetView.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
        }
        return ItemElevationEffect.handleTouch(targetView, view, motionEvent);
    }
}
