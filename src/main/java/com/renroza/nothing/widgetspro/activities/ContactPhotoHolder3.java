package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

/**
 * Holder for a contact photo row; the views are assigned by the code that creates it, not by this
 * constructor.
 */
public final class ContactPhotoHolder3 extends RecyclerView.ViewHolder {
    public ShapeableImageView photoView;
    public TextView titleView;
    public TextView subtitleView;

    public ContactPhotoHolder3(View view) {
        super(view);
    }
}
