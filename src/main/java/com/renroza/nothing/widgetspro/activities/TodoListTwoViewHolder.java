package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import com.renroza.nothing.widgetspro.R;
public final class TodoListTwoViewHolder extends RecyclerView.ViewHolder {
    public final TodoAdapter adapter;
    public final CheckBox checkBox;
    public final TextView text;
    public final MaterialButton editButton;
    public final MaterialButton deleteButton;

    public TodoListTwoViewHolder(TodoAdapter todoAdapter, View view) {
        super(view);
        this.adapter = todoAdapter;
        this.checkBox = view.findViewById(R.id.todo_check);
        this.text = view.findViewById(R.id.todo_text);
        this.editButton = view.findViewById(R.id.todo_edit_button);
        this.deleteButton = view.findViewById(R.id.todo_delete_button);
    }
}
