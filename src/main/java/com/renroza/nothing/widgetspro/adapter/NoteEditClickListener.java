package com.renroza.nothing.widgetspro.adapter;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;

import com.renroza.nothing.widgetspro.activities.AppListAdapter2;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

/**
 * mode 0 begins editing, mode 1 saves the text and ends editing, and any other mode deletes the
 * item.
 */
public final class NoteEditClickListener implements View.OnClickListener {
    public final int mode;
    public final AppListAdapter2 owner;
    public final EditableViewHolder holder;

    public NoteEditClickListener(AppListAdapter2 owner, EditableViewHolder holder, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                AppListAdapter2 owner = this.owner;
                EditableViewHolder holder = this.holder;
                holder.editText.setEnabled(true);
                holder.editText.requestFocus();
                TextInputEditText inputEditText = holder.editText;
                // Puts the cursor at the end so typed text is added to the existing text.
                inputEditText.setSelection(inputEditText.length());
                holder.editButton.setVisibility(View.GONE);
                holder.saveButton.setVisibility(View.VISIBLE);

                
                ((InputMethodManager) ((AppCompatActivity) owner.selection).getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(holder.editText, InputMethodManager.SHOW_IMPLICIT);
                break;
            case 1:
                AppListAdapter2 owner2 = this.owner;
                EditableViewHolder holder2 = this.holder;
                holder2.editText.setEnabled(false);
                holder2.saveButton.setVisibility(View.GONE);
                holder2.editButton.setVisibility(View.VISIBLE);


                if (holder2.getAdapterPosition() != RecyclerView.NO_POSITION)
                    ((EditListener) owner2.host)
                            .onEditSaved(holder2.getAdapterPosition(), holder2.editText.getText().toString());
                ((InputMethodManager) ((AppCompatActivity) owner2.selection).getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
            default:
                if (this.holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    ((EditListener) this.owner.host).onEditDeleted(this.holder.getAdapterPosition());
                break;
        }
    }

}
