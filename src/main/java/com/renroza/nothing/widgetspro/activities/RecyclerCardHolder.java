package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

/**
 * Holds the card, icon, title and check views for one list row; the constructor leaves all four
 * fields null until they are assigned.
 */
public final class RecyclerCardHolder extends RecyclerView.ViewHolder {
    public MaterialCardView cardView;
    public ImageView iconView;
    public TextView titleView;
    public ImageView checkView;

    public RecyclerCardHolder(View view) {
        super(view);
    }
}
