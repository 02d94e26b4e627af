package com.renroza.nothing.widgetspro.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The adapter fills these fields after inflating, so they are null before that.
 */
public final class LocalImageViewHolder extends RecyclerView.ViewHolder {
    public CardView card;
    public ImageView image, removeButton;

    public LocalImageViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
