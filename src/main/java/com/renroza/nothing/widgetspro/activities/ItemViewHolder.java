package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

/**
 * Holds one row's icon, title and subtitle views; the fields start null and are filled by whoever
 * binds the row.
 */
public final class ItemViewHolder extends RecyclerView.ViewHolder {

    public ShapeableImageView iconView;

    public TextView titleView;

    public TextView subtitleView;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
