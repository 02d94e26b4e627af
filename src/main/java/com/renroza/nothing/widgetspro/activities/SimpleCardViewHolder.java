package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

/**
 * Holder whose view fields start null until they are assigned after construction.
 */
public final class SimpleCardViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

    public MaterialCardView card;
    public TextView text;
    public ImageView icon;
    public ImageView image;

    public SimpleCardViewHolder(View v) {
        super(v);
    }

}
