package com.renroza.nothing.widgetspro.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Views are assigned after construction and are null until then.
 */
public final class EditableViewHolder extends RecyclerView.ViewHolder {
    public TextInputEditText editText;
    public View editButton, deleteButton, saveButton;

    public EditableViewHolder(View root) {
        super(root);
    }
}
