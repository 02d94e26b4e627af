package com.renroza.nothing.widgetspro.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The adapter assigns these fields in onCreateViewHolder; until then they are null.
 */
public final class AppUsageViewHolder extends RecyclerView.ViewHolder {
    public TextView appName, usageTime;
    public ImageView icon;

    public AppUsageViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
