package com.renroza.nothing.widgetspro.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The fields stay null until whatever creates the holder assigns them.
 */
public final class PreviewViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView title, subtitle;
    public PreviewViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
