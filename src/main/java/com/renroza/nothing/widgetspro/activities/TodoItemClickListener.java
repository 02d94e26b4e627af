package com.renroza.nothing.widgetspro.activities;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import app.icons.DismissDialogListener;

import com.renroza.nothing.widgetspro.helper.TodoItem;

import com.renroza.nothing.widgetspro.R;
public final class TodoItemClickListener implements View.OnClickListener {
    public final int mode;
    public final TodoItemViewHolder holder;
    public final TodoItem item;

    public TodoItemClickListener(TodoItemViewHolder todoItemViewHolder, TodoItem todoItem, int mode) {
        this.mode = mode;
        this.holder = todoItemViewHolder;
        this.item = todoItem;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        TodoItem todoItem = this.item;
        TodoItemViewHolder todoItemViewHolder = this.holder;
        switch (i) {
            case 0:
                // Reads the checkbox after the click has toggled it, so the item takes its new
                // state.
                todoItem.setChecked(todoItemViewHolder.checkBox.isChecked());
                ((TodoListActivity) todoItemViewHolder.adapter.host).viewModel.update(todoItem);
                return;
            case 1:
                // Opens an edit dialog for the item's text
                Activity host = (TodoListActivity) todoItemViewHolder.adapter.host;
                AlertDialog.Builder builder = new AlertDialog.Builder(host);
                builder.setTitle(R.string.edit_todo_title);
                View dialogView = host.getLayoutInflater().inflate(R.layout.dialog_todo_input, null);
                EditText editText = dialogView.findViewById(R.id.todo_input);
                // Prefills the field so confirming without edits keeps the current text.
                editText.setText(todoItem.getText());
                builder.setView(dialogView);
                // Mode 2 of the confirm listener writes the edited text back to this item.
                builder.setPositiveButton(R.string.save_todo, new DialogConfirmListener(host, editText, todoItem, 2));
                builder.setNegativeButton(R.string.cancel_todo, new DismissDialogListener(3));
                builder.show();
                return;
            default:
                ((TodoListActivity) todoItemViewHolder.adapter.host).viewModel.delete(todoItem);
                return;
        }
    }
}
