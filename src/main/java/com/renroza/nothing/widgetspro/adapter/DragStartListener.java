package com.renroza.nothing.widgetspro.adapter;

import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Starts a drag on long press, going straight into the touch helper's internals, and always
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
            RecyclerView.ViewHolder viewHolder = holder;
            // The callback decides whether this holder may be dragged; when it may not, nothing is
            // selected and only a log is written.
            ItemTouchHelper.Callback callback = touchHelper.mCallback;
            RecyclerView recyclerView = touchHelper.mRecyclerView;

            // Check if drag flag is set
            if (callback.hasDragFlag(recyclerView, viewHolder)) {

                // The holder must belong to the controlled RecyclerView
                if (viewHolder.itemView.getParent() != touchHelper.mRecyclerView) {
                    Log.e("ItemTouchHelper", "Start drag has been called with a view holder which is not a child of the RecyclerView which is controlled by this ItemTouchHelper.");
                } else {
                    // Reset velocity tracker
                    if (touchHelper.mVelocityTracker != null) {
                        touchHelper.mVelocityTracker.recycle();
                    }
                    // Each drag gets a fresh tracker, so speed measured in an earlier gesture
                    // cannot affect this one.
                    touchHelper.mVelocityTracker = VelocityTracker.obtain();

                    // Reset the drag offsets
                    touchHelper.i = 0.0f;
                    touchHelper.h = 0.0f;

                    // Start drag
                    touchHelper.select(viewHolder, 2);
                }

            } else {
                Log.e("ItemTouchHelper", "Start drag has been called but dragging is not enabled");
            }
        }
        // Returns true even when no drag started, so a normal click never follows the long press.
        return true;
    }
}
