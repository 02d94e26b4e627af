package com.renroza.nothing.widgetspro.helper;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener of the catalogue and wallpaper lists: while scrolling, rows near the top and
 * bottom edges shrink and fade slightly, the middle ones stay whole.
 */
public class MaterialYouScrollController extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        applyToRecyclerView(this, recyclerView);
    }

    public static void applyToRecyclerView(MaterialYouScrollController controller, RecyclerView recyclerView) {
        int height = recyclerView.getHeight();
        // With height 0, before the first layout, the division below would not give a number.
        if (height == 0) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            float center = (child.getTop() + child.getBottom()) / 2f;
            // This is 0 for a row centred in the list and 1 at the top or bottom edge. Larger
            // values are clamped.
            float distance = Math.abs(center - height / 2f) / (height / 2f);
            // At an edge the row gets scale 0.95 and alpha 0.8. Halfway out it gets 0.975 and 0.9.
            float scale = 1f - Math.min(distance, 1f) * 0.05f;
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setAlpha(1f - Math.min(distance, 1f) * 0.2f);
        }
    }
}
