package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

/**
 * Row holder; the check icon and other views are assigned after construction.
 */
public final class ThemeItemHolder extends RecyclerView.ViewHolder {
    public MaterialCardView cardView;
    public ImageView imageView;
    public ImageView checkIcon;
    public TextView titleView;

    public ThemeItemHolder(View itemView) {
        super(itemView);
    }
}
