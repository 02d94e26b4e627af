package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

/**
 * Plain holder for an app row; the fields start null until the creating code binds them.
 */
public final class AppItemViewHolder2 extends RecyclerView.ViewHolder {
    public ImageView icon, trailingIcon;
    public MaterialTextView title,subtitle;
    public MaterialCardView card;
    public AppItemViewHolder2(@NonNull View itemView) {
        super(itemView);
    }
}
