package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

/**
 * Holder for a contact photo row of ContactPhotoAdapter mode 2; the views are assigned by the code
 * that creates it, not by this constructor.
 */
public final class ContactPhotoHolder2 extends RecyclerView.ViewHolder {
    public ShapeableImageView iconView;
    public TextView titleView;
    public TextView subtitleView;

    public ContactPhotoHolder2(View view) {
        super(view);
    }
}
