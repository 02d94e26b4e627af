package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

// App item view holder
    public final class SelectableAppViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public MaterialCardView cardView;
        public ImageView checkView;

        public SelectableAppViewHolder(View itemView) {
            super(itemView);
        }
    }
