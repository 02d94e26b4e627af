package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

/**
 * Holder whose view fields are left null here and must be assigned by the adapter that creates it.
 */
public final class ItemViewHolder2 extends RecyclerView.ViewHolder {
    public ShapeableImageView iconView;
    public TextView titleView;
    public TextView subtitleView;

    public ItemViewHolder2(@NonNull View itemView) {
        super(itemView);
    }
}
