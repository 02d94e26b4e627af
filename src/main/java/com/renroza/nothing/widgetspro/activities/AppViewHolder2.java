package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

/**
 * Plain holder whose views are filled in by the code that creates it; all fields start null.
 */
public final class AppViewHolder2 extends RecyclerView.ViewHolder {
    public ImageView icon, trailingIcon;
    public MaterialTextView title, subtitle;
    public MaterialCardView card;
    public AppViewHolder2(@NonNull View itemView) {
        super(itemView);
    }
}
