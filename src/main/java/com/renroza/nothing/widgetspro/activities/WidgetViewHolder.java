package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

/**
 * Holder for a widget row; the fields start null and the adapter fills them.
 */
public final class WidgetViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public ShapeableImageView iconView;
    public WidgetViewHolder(View itemView) {
        super(itemView);
    }
}
