package com.renroza.nothing.widgetspro.adapter;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * Starts a drag on long press through the adapter's touch helper, and always
 * consumes the press.
 */
public final class DragStartListener implements View.OnLongClickListener {
    public final LocalImageAdapter adapter;
    public final LocalImageViewHolder holder;

    public DragStartListener(LocalImageAdapter adapter, LocalImageViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View view) {
        ItemTouchHelper touchHelper = adapter.touchHelper;
        if (touchHelper != null) {
            // startDrag asks the callback whether this holder may be dragged, checks that the
            // holder belongs to the controlled RecyclerView (else only a log is written), gives the
            // drag a fresh velocity tracker and zero offsets, then selects the holder for dragging.
            touchHelper.startDrag(holder);
        }
        // Returns true even when no drag started, so a normal click never follows the long press.
        return true;
    }
}
