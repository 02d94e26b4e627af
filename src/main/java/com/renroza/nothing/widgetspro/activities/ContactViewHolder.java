package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

/**
 * Holder for mode 0 of ContactPhotoAdapter. The three fields are assigned right after
 * construction.
 */
public final class ContactViewHolder extends RecyclerView.ViewHolder {
    public TextView primaryText;
    public ShapeableImageView photo;
    public TextView secondaryText;

    public ContactViewHolder(View v) {
        super(v);
    }
}
