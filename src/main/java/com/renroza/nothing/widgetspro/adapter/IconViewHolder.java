package com.renroza.nothing.widgetspro.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;
import com.google.android.material.imageview.ShapeableImageView;

import app.icons.ClearSearchClickListener;
import app.icons.PickerAdapter;

/**
 * Binds the icon, title and divider views once per item view, and hands clicks to a listener that
 * holds this holder.
 */
public final class IconViewHolder extends RecyclerView.ViewHolder {
    public final ShapeableImageView icon;
    public final TextView title;
    public final View divider;
    public final PickerAdapter listener;

    public IconViewHolder(PickerAdapter listener, View itemView) {
        super(itemView);
        this.listener = listener;
        icon = itemView.findViewById(R.id.frameIcon);
        title = itemView.findViewById(R.id.frameTitle);
        divider = itemView.findViewById(R.id.divider);
        itemView.setOnClickListener(new ClearSearchClickListener(20, this));
    }
}
