package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

/**
 * Row holder; all fields are set by the adapter after construction.
 */
public final class ShapeableItemHolder extends RecyclerView.ViewHolder {
    public ShapeableImageView iconView;
    public TextView titleView, subtitleView;

    public ShapeableItemHolder(View itemView) {
        super(itemView);
    }
}
