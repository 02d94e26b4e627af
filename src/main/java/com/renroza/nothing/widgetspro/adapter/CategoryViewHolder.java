package com.renroza.nothing.widgetspro.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;
import com.google.android.material.card.MaterialCardView;

/**
 * Views are looked up once here so that binding does not repeat the findViewById calls.
 */
public final class CategoryViewHolder extends RecyclerView.ViewHolder {
    public final ImageView icon;
    public final TextView label;
    public final MaterialCardView card;

    public CategoryViewHolder(@NonNull View itemView) {
        super(itemView);
        card = itemView.findViewById(R.id.categoryCard);
        icon = itemView.findViewById(R.id.categoryIcon);
        label = itemView.findViewById(R.id.categoryLabel);
    }
}
