package com.renroza.nothing.widgetspro.activities;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Swipe-to-delete for the quote lists; kind 0 uses CustomQuotesConfigActivity and any other value
 * uses CustomQuotesConfigActivityR.
 */
public final class SwipeToDeleteCallback extends ItemTouchHelper.Callback {
    public final int kind;
    public final AppCompatActivity activity;

    public SwipeToDeleteCallback(int kind, AppCompatActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Enable swiping in both horizontal directions, no dragging
        return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public final boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        switch (this.kind) {
            case 0:
            default:
                // We don't support moving items
                return false;
        }
    }

    @Override
    public final void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Handle the swipe action: delete item
        switch (this.kind) {
            case 0:
                // The adapter position is taken before removal; removing the item and then calling
                // notifyItemRemoved keeps the list and the RecyclerView in step.
                int position = viewHolder.getAdapterPosition();
                CustomQuotesConfigActivity customQuotesConfigActivity = (CustomQuotesConfigActivity) this.activity;
                // NO_POSITION means the row is no longer bound to the adapter, so the remove is
                // skipped.
                if (position == RecyclerView.NO_POSITION) {
                    break;
                }
                customQuotesConfigActivity.quotes.remove(position);
                customQuotesConfigActivity.adapter.notifyItemRemoved(position);
                break;
            default:
                int positionR = viewHolder.getAdapterPosition();
                CustomQuotesConfigActivityR customQuotesConfigActivityR = (CustomQuotesConfigActivityR) this.activity;
                if (positionR == RecyclerView.NO_POSITION) {
                    break;
                }
                customQuotesConfigActivityR.quotes.remove(positionR);
                customQuotesConfigActivityR.adapter.notifyItemRemoved(positionR);
                break;
        }
    }
}
