package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

/**
 * Holds row views for a list; the fields start null and the constructor leaves them unset, so
 * whoever binds rows must assign them first.
 */
public final class AppItemViewHolder4 extends RecyclerView.ViewHolder {
    public TextView subtitle;
    public TextView title;
    public ShapeableImageView icon;

    public AppItemViewHolder4(View view) {
        super(view);
    }
}
