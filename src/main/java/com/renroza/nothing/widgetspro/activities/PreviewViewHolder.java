package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

/**
 * Holds the views of one preview row; the fields start null and the adapter fills them.
 */
public final class PreviewViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public MaterialCardView card;
    public ImageView icon;
    public ImageView image;

    public PreviewViewHolder(View itemView) {
        super(itemView);
    }
}
