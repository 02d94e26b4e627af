package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder exposing a row's title, subtitle and edit and delete buttons; fields are filled by
 * whoever creates it.
 */
public final class ActionViewHolder extends RecyclerView.ViewHolder {
    public ImageButton deleteButton;
    public ImageButton editButton;
    public TextView subtitleView;
    public TextView titleView;

    public ActionViewHolder(View itemView) {
        super(itemView);
    }
}
