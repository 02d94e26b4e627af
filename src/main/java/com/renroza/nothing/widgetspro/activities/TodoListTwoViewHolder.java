package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

public final class TodoListTwoViewHolder extends RecyclerView.ViewHolder {
    public final TodoAdapter adapter;
    public final CheckBox checkBox;
    public final TextView text;
    public final MaterialButton editButton;
    public final MaterialButton deleteButton;

    public TodoListTwoViewHolder(TodoAdapter todoAdapter, View view) {
        super(view);
        this.adapter = todoAdapter;
        this.checkBox = (CheckBox) view.findViewById(2131362085);
        this.text = (TextView) view.findViewById(2131363129);
        this.editButton = (MaterialButton) view.findViewById(2131362371);
        this.deleteButton = (MaterialButton) view.findViewById(2131362215);
    }
}
