/*
 * Adapts a list of strings to editable rows for any screen that implements ItemActionListener. The
 * adapter never changes items itself. Save and delete only report the row's current position, and
 * for save the new text, to the listener, which must change the list and notify the adapter. Views
 * are looked up once per holder when it is created, and bind only sets text, visibility and click
 * handlers.
 */
package com.renroza.nothing.widgetspro.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.adapter.EditableViewHolder;
import com.renroza.nothing.widgetspro.adapter.ItemActionListener;

import helpers.PrefsHelper;

import java.util.ArrayList;

/**
 * Rows of text items that can be edited in place (edit, then save) or deleted; the listener gets
 * each change. The list passed in is the screen's own list.
 */
public final class ItemAdapter extends RecyclerView.Adapter<EditableViewHolder> {
    public final Context host;
    public final ArrayList items;
    public final ItemActionListener listener;

    public ItemAdapter(Context host, ArrayList items, ItemActionListener listener) {
        this.host = host;
        // Kept by reference, not copied, so getItemCount follows the changes the listener makes.
        this.items = items;
        this.listener = listener;
    }

    @Override
    public final EditableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = PrefsHelper.inflate(parent, R.layout.item_editable_row, parent, false);
        EditableViewHolder holder = new EditableViewHolder(view);
        // The four views are assigned here rather than in the holder's constructor, once per
        // holder.
        holder.editText = view.findViewById(R.id.itemText);
        holder.editButton = view.findViewById(R.id.editItemButton);
        holder.saveButton = view.findViewById(R.id.saveItemButton);
        holder.deleteButton = view.findViewById(R.id.deleteItemButton);
        return holder;
    }

    @Override
    public final void onBindViewHolder(EditableViewHolder holder, int position) {
        holder.editText.setText((String) items.get(position));
        // Each bind starts read-only with only the edit button shown, clearing any edit state left
        // on a recycled row.
        holder.editText.setEnabled(false);
        holder.saveButton.setVisibility(View.GONE);
        holder.editButton.setVisibility(View.VISIBLE);
        holder.editButton.setOnClickListener(v -> {
            holder.editText.setEnabled(true);
            holder.editText.requestFocus();
            // Puts the cursor after the last character, so typing appends to the existing text.
            holder.editText.setSelection(holder.editText.length());
            holder.editButton.setVisibility(View.GONE);
            holder.saveButton.setVisibility(View.VISIBLE);
        });
        holder.saveButton.setOnClickListener(v -> {
            holder.editText.setEnabled(false);
            holder.saveButton.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.VISIBLE);
            int at = holder.getAdapterPosition();
            // The position is read at click time because it may have shifted since binding; a row
            // already removed (NO_POSITION) reports nothing.
            if (at != RecyclerView.NO_POSITION) listener.onItemEdited(at, holder.editText.getText().toString());
        });
        holder.deleteButton.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            // This only reports the delete; the row stays until the listener changes items and
            // notifies the adapter.
            if (at != RecyclerView.NO_POSITION) listener.onItemRemoved(at);
        });
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}
