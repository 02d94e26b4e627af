package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

public final class WidgetViewHolderAlt extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public ShapeableImageView iconView;

    public WidgetViewHolderAlt(View itemView) {
        super(itemView);
    }
}
