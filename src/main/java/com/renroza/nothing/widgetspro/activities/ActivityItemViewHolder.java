package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

/**
 * Fields are filled in by the adapter after construction, so they stay null until that has
 * happened.
 */
public final class ActivityItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public MaterialTextView subtitle, title;
    public MaterialCardView card;
    public ImageView badge;

    public ActivityItemViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
