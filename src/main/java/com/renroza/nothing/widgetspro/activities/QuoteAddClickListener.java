package com.renroza.nothing.widgetspro.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.renroza.nothing.widgetspro.R;
/**
 * Mode 0 opens the add-quote dialog; anything else saves the quote list.
 */
public final class QuoteAddClickListener implements View.OnClickListener {
    public final int mode;
    public final CustomQuotesConfigActivityR activity;

    public QuoteAddClickListener(CustomQuotesConfigActivityR customQuotesConfigActivityR, int mode) {
        this.mode = mode;
        this.activity = customQuotesConfigActivityR;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        final CustomQuotesConfigActivityR customQuotesConfigActivityR = this.activity;
        switch (i) {
            case 0:
                AlertDialog.Builder builder = new AlertDialog.Builder(customQuotesConfigActivityR);
                View dialogView = customQuotesConfigActivityR.getLayoutInflater().inflate(R.layout.dialog_add_quote, null);
                builder.setView(dialogView);
                EditText quoteInput = dialogView.findViewById(R.id.add_quote_text);
                EditText authorInput = dialogView.findViewById(R.id.add_quote_author_input);
                builder.setTitle(R.string.add_quote_title);
                // Mode 1 of the confirm listener takes the quote and author fields.
                builder.setPositiveButton(R.string.add_quote_button, new DialogConfirmListener(customQuotesConfigActivityR, quoteInput, authorInput, 1));
                builder.setNegativeButton(android.R.string.cancel, null);
                Dialog dialog = builder.create();
                // getWindow is non-null only after create, so the elevation is set between create
                // and show.
                dialog.getWindow().setElevation(10.0f);
                dialog.show();
                return;
            default:
                customQuotesConfigActivityR.saveQuotes();
                return;
        }
    }
}
