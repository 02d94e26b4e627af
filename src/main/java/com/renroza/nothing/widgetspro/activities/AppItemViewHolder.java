package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

/**
 * Holder for an app row with an icon, title and subtitle; the fields are bound by the adapter.
 */
public final class AppItemViewHolder extends RecyclerView.ViewHolder {
        public ShapeableImageView iconView;

        public TextView titleView;

        public TextView subtitleView;

        public AppItemViewHolder(View itemView) {
            super(itemView);
        }
    }
