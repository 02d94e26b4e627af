package com.renroza.nothing.widgetspro.activities;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import app.icons.DismissDialogListener;

import com.renroza.nothing.widgetspro.helper.TodoItem;

import com.renroza.nothing.widgetspro.R;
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
                builder.setTitle(R.string.edit_todo_title);
                View dialogView = host.getLayoutInflater().inflate(R.layout.dialog_todo_input, null);
                EditText editText = dialogView.findViewById(R.id.todo_input);
                editText.setText(todoItem.getText());
                builder.setView(dialogView);
                builder.setPositiveButton(R.string.save_todo, new DialogConfirmListener(host, editText, todoItem, 3));
                builder.setNegativeButton(R.string.cancel_todo, new DismissDialogListener(5));
                builder.show();
                return;
            default:
                ((TodoListActivity2) todoListTwoViewHolder.adapter.host).viewModel.delete(todoItem);
                return;
        }
    }
}
