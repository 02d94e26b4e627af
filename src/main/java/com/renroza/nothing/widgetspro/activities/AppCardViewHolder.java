package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

/**
 * Holder for a selectable app card; all fields start null and must be bound by the adapter.
 */
public final class AppCardViewHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;
    public TextView titleView;
    public MaterialCardView cardView;
    public ImageView checkView;

    public AppCardViewHolder(View itemView) {
        super(itemView);
    }
}
