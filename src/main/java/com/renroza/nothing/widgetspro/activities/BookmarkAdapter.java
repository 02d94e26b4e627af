/*
 * Binds each model.Bookmark in items to a row with name and URL fields and edit, save and delete
 * buttons. Rows start read-only, and edit unlocks both fields. Save locks them again and passes
 * the row's current position and the typed texts to the screen's updateBookmark. Delete removes
 * the entry from the shared list itself, animates the removal, and then leaves saving the list to
 * the screen's saveAndNotify.
 */
package com.renroza.nothing.widgetspro.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;

import helpers.PrefsHelper;

import java.util.ArrayList;

/**
 * Rows of BookmarkActivityR: name and URL, edited in place (edit, then save) or deleted; each
 * change is saved through the screen. The screen sets the three fields after construction.
 */
public final class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.Holder> {
    public Context context;
    /**
     * A raw list shared with the screen; delete changes it directly, so the screen sees the
     * removal without a copy.
     */
    public ArrayList items;
    public BookmarkActivityR listener;

    static final class Holder extends RecyclerView.ViewHolder {
        EditText name, url;
        View edit, save, delete;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.bookmarkName);
            url = view.findViewById(R.id.bookmarkUrl);
            edit = view.findViewById(R.id.editItemButton);
            save = view.findViewById(R.id.saveItemButton);
            delete = view.findViewById(R.id.deleteItemButton);
        }
    }

    @Override
    public final Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(PrefsHelper.inflate(parent, R.layout.item_bookmark_row, parent, false));
    }

    @Override
    public final void onBindViewHolder(Holder holder, int position) {
        model.Bookmark bookmark = (model.Bookmark) items.get(position);
        holder.name.setText(bookmark.name);
        holder.url.setText(bookmark.url);
        // Every bind resets the row to read-only, so a recycled row never keeps another row's edit
        // state.
        setEditing(holder, false);
        holder.edit.setOnClickListener(v -> setEditing(holder, true));
        holder.save.setOnClickListener(v -> {
            setEditing(holder, false);
            // The position is read at click time rather than taken from bind, because deletions
            // shift rows; NO_POSITION, for a row being removed, drops the save.
            int at = holder.getAdapterPosition();
            if (at != RecyclerView.NO_POSITION) listener.updateBookmark(at, holder.name.getText().toString(), holder.url.getText().toString());
        });
        holder.delete.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (at == RecyclerView.NO_POSITION) return;
            // The list shrinks before notifyItemRemoved, so the adapter's count already matches
            // when the removal animates; saveAndNotify then stores the shortened list.
            items.remove(at);
            notifyItemRemoved(at);
            listener.saveAndNotify();
        });
    }

    /**
     * Edit and save swap visibility, so exactly one of them is shown at any time.
     */
    private static void setEditing(Holder holder, boolean editing) {
        holder.name.setEnabled(editing);
        holder.url.setEnabled(editing);
        holder.edit.setVisibility(editing ? View.GONE : View.VISIBLE);
        holder.save.setVisibility(editing ? View.VISIBLE : View.GONE);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}
