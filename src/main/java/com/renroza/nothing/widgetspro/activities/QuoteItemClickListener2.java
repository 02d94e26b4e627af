package com.renroza.nothing.widgetspro.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import androidx.appcompat.app.AlertDialog;
import quotes.QuoteEntryR;

import com.renroza.nothing.widgetspro.R;
/**
 * Mode 0 edits the quote at this row's position; anything else removes that row.
 */
public final class QuoteItemClickListener2 implements View.OnClickListener {
    public final int mode;
    public final TodoAdapter adapter;
    public final QuoteViewHolder holder;

    public QuoteItemClickListener2(TodoAdapter todoAdapter, QuoteViewHolder quoteViewHolder, int mode) {
        this.mode = mode;
        this.adapter = todoAdapter;
        this.holder = quoteViewHolder;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // Opens an edit dialog for the quote at this position
                TodoAdapter todoAdapter = this.adapter;
                // Position can be NO_POSITION while the row is being rebound; the click is then
                // ignored, as in removal below.
                int adapterPosition = this.holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                final CustomQuotesConfigActivityR customQuotesConfigActivityR = (CustomQuotesConfigActivityR) todoAdapter.host;
                final QuoteEntryR quoteEntryR = (QuoteEntryR) customQuotesConfigActivityR.quotes.get(adapterPosition);
                AlertDialog.Builder builder = new AlertDialog.Builder(customQuotesConfigActivityR);
                View dialogView = customQuotesConfigActivityR.getLayoutInflater().inflate(R.layout.dialog_add_quote, null);
                builder.setView(dialogView);
                final EditText quoteInput = dialogView.findViewById(R.id.add_quote_text);
                final TextView authorInput = (EditText) dialogView.findViewById(R.id.add_quote_author_input);
                quoteInput.setText(quoteEntryR.quote);
                authorInput.setText(quoteEntryR.author);
                builder.setTitle(R.string.edit_quote_title);
                // Mode 1 of the save listener writes both fields back to this quote entry.
                builder.setPositiveButton(R.string.save_quote, new DialogConfirmClickListener(customQuotesConfigActivityR, quoteInput, authorInput, quoteEntryR, 1));
                builder.setNegativeButton(android.R.string.cancel, null);
                Dialog dialog = builder.create();
                dialog.getWindow().setElevation(10.0f);
                dialog.show();
                return;
            default:
                int adapterPosition2 = this.holder.getAdapterPosition();
                // NO_POSITION comes during removal or a layout change, so the click is
                // ignored.
                if (adapterPosition2 != RecyclerView.NO_POSITION) {
                    ((ArrayList) adapter.items).remove(adapterPosition2);
                    // Signals only the one removed row, which keeps the removal animation and
                    // later positions in step.
                    adapter.notifyItemRemoved(adapterPosition2);
                    return;
                }
                return;
        }
    }
}
