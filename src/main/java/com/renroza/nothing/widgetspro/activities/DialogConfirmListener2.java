package com.renroza.nothing.widgetspro.activities;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Positive-button handler shared by two to-do screens and one other dialog; the int chooses which,
 * and owner and type are cast to match.
 */
public final class DialogConfirmListener2 implements DialogInterface.OnClickListener {
    public final int host;

    public final Object owner;
    public final KeyEvent.Callback type;

    public DialogConfirmListener2(Object owner, KeyEvent.Callback view, int host) {
        this.host = host;
        this.owner = owner;
        this.type = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.host) {
            case 0: {
                TodoListActivity activity = (TodoListActivity) this.owner;
                // Input is trimmed, so blank or whitespace-only text adds nothing; new items start
                // unchecked and belong to the activity's current list.
                String text = ((EditText) this.type).getText().toString().trim();
                if (!text.isEmpty()) {
                    activity.viewModel.addTodoItem(text);
                }
                return;
            }
            case 1: {
                TodoListActivity2 activity = (TodoListActivity2) this.owner;
                String text = ((EditText) this.type).getText().toString().trim();
                if (!text.isEmpty()) {
                    activity.viewModel.addTodoItem(text);
                }
                return;
            }
            default:
                // Other codes were the push library's own dialog (the app builds only 0 and 1): dropped.
                return;
        }
    }
}
