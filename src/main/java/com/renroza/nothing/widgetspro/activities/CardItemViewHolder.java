package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.ImageView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

/**
 * Holder whose view fields start null and are filled in after construction.
 */
public final class CardItemViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

    public MaterialCardView card;
    public MaterialTextView title;
    public MaterialTextView subtitle;
    public ImageView icon;
    public ImageView image;

    public CardItemViewHolder(View v) {
        super(v);
    }

}
