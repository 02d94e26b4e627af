package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

/**
 * Row holder whose view fields stay null until the adapter assigns them; the constructor binds
 * nothing.
 */
public final class WallpaperItemHolder extends RecyclerView.ViewHolder {
    public MaterialCardView cardView;
    public ImageView imageView;
    public MaterialTextView titleView;
    public MaterialTextView subtitleView;
    public ImageView iconView;

    public WallpaperItemHolder(View itemView) {
        super(itemView);
    }
}
