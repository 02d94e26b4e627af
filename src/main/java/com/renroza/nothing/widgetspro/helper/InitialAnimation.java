package com.renroza.nothing.widgetspro.helper;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** First appearance of a list: its rows slide up and fade in one after another (50 ms apart). */
public final class InitialAnimation {
    private InitialAnimation() {
    }

    public static void applyStaggeredAnimation(RecyclerView recyclerView) {
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            // Counts the rows animated so far for this list. It is never reset.
            private int shown;

            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Only the first 12 rows attached ever animate. Rows recycled in on a later scroll
                // appear at once.
                if (shown >= 12) {
                    return;
                }
                view.setAlpha(0f);
                view.setTranslationY(60f);
                // Row 0 starts at once and row 11 after 550 ms.
                view.postDelayed(() -> runAnimation(view), 50L * shown++);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static void runAnimation(View view) {
        view.animate().alpha(1f).translationY(0f).setDuration(300).start();
    }
}
