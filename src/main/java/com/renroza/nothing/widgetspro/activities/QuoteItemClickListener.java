package com.renroza.nothing.widgetspro.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;

import java.util.ArrayList;

import androidx.appcompat.app.AlertDialog;
import quotes.QuoteEntry;

/**
 * kind 0 opens an edit dialog for the tapped quote; any other value removes the tapped row from
 * the adapter.
 */
public final class QuoteItemClickListener implements View.OnClickListener {
    public final int kind;
    public final TodoAdapter adapter;
    public final ActionViewHolder holder;

    public QuoteItemClickListener(TodoAdapter adapter, ActionViewHolder holder, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                TodoAdapter multiTypeAdapter = this.adapter;
                // NO_POSITION means the row is no longer bound to the adapter, so no dialog is
                // opened.
                int position = this.holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    break;
                }
                CustomQuotesConfigActivity context = (CustomQuotesConfigActivity) multiTypeAdapter.host;
                QuoteEntry item = (QuoteEntry) context.quotes.get(position);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                View dialogView = context.getLayoutInflater().inflate(R.layout.dialog_quote, null);
                dialogBuilder.setView(dialogView);
                EditText titleInput = dialogView.findViewById(R.id.quote_title);
                EditText quoteInput = dialogView.findViewById(R.id.quote_text);

                titleInput.setText(item.quote);
                quoteInput.setText(item.author);

                dialogBuilder.setTitle(R.string.edit);
                // The entry itself is passed, so Save edits it in place rather than by index.
                dialogBuilder.setPositiveButton(R.string.save, new DialogConfirmClickListener(context, titleInput, quoteInput, item, 0));
                dialogBuilder.setNegativeButton(android.R.string.cancel, null);

                Dialog dialog = dialogBuilder.create();
                // getWindow is only reliable once the dialog has been created, so elevation is set
                // after create.
                dialog.getWindow().setElevation(10f);

                dialog.show();
                break;
            default:
                int positionB = this.holder.getAdapterPosition();
                // NO_POSITION means the row is no longer bound to the adapter, so the remove is
                // skipped.
                if (positionB != RecyclerView.NO_POSITION) {
                    ((ArrayList) adapter.items).remove(positionB);
                    adapter.notifyItemRemoved(positionB);
                }
                break;
        }
    }
}
