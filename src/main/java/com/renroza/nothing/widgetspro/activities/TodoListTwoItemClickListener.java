package com.renroza.nothing.widgetspro.activities;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import app.icons.DismissDialogListener;

import com.renroza.nothing.widgetspro.helper.TodoItem;

public final class TodoListTwoItemClickListener implements View.OnClickListener {
    public final int mode;
    public final TodoListTwoViewHolder holder;
    public final TodoItem item;

    public TodoListTwoItemClickListener(TodoListTwoViewHolder todoListTwoViewHolder, TodoItem todoItem, int mode) {
        this.mode = mode;
        this.holder = todoListTwoViewHolder;
        this.item = todoItem;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        TodoItem todoItem = this.item;
        TodoListTwoViewHolder todoListTwoViewHolder = this.holder;
        switch (i) {
            case 0:
                todoItem.setChecked(todoListTwoViewHolder.checkBox.isChecked());
                ((TodoListActivity2) todoListTwoViewHolder.adapter.host).viewModel.update(todoItem);
                return;
            case 1:
                // Opens an edit dialog for the item's text
                Activity host = (TodoListActivity2) todoListTwoViewHolder.adapter.host;
                AlertDialog.Builder builder = new AlertDialog.Builder(host);
                builder.setTitle(2132017257);
                View inflate = host.getLayoutInflater().inflate(2131558763, null);
                EditText editText = (EditText) inflate.findViewById(2131362374);
                editText.setText(todoItem.getText());
                builder.setView(inflate);
                builder.setPositiveButton(2132017487, new DialogConfirmListener(host, editText, todoItem, 3));
                builder.setNegativeButton(2132017211, new DismissDialogListener(5));
                builder.show();
                return;
            default:
                ((TodoListActivity2) todoListTwoViewHolder.adapter.host).viewModel.delete(todoItem);
                return;
        }
    }
}
