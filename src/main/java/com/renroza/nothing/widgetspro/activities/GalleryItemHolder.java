package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

/**
 * Row holder; view fields stay null until the adapter binds them.
 */
public final class GalleryItemHolder extends RecyclerView.ViewHolder {
    public MaterialCardView cardView;
    public ImageView imageView;
    public MaterialTextView titleView;
    public MaterialTextView subtitleView;
    public ImageView iconView;

    public GalleryItemHolder(View itemView) {
        super(itemView);
    }
}
