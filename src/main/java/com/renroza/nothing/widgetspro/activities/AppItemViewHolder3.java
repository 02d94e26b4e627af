package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

/**
 * Holds the views of one app row. The fields are left null here and must be set before the holder
 * is bound.
 */
public final class AppItemViewHolder3 extends RecyclerView.ViewHolder {
    public ImageView badge;
    public MaterialCardView card;
    public ImageView icon;
    public TextView title;

    public AppItemViewHolder3(View view) {
        super(view);
    }
}
