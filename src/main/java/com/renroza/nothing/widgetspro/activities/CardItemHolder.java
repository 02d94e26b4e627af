package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

/**
 * Holds a card, an icon, a label and a thumbnail. The fields start as null and are set by whoever
 * creates the holder.
 */
public final class CardItemHolder extends RecyclerView.ViewHolder {
    public MaterialCardView card;
    public ImageView icon;
    public TextView label;
    public ImageView thumbnail;

    public CardItemHolder(View v) {
        super(v);
    }
}
