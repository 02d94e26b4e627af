package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

/**
 * Holder for a contact photo row of ContactPhotoAdapter mode 5; the views are assigned by the code
 * that creates it, not by this constructor.
 */
public final class AppViewHolder extends RecyclerView.ViewHolder {
    public ShapeableImageView iconImage;
    public TextView titleText;
    public TextView subtitleText;

    /**
     * All three view fields stay null until the code that creates the holder assigns them from the
     * row layout.
     */
    public AppViewHolder(View view) {
        super(view);
    }
}
