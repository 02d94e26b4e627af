package com.renroza.nothing.widgetspro.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;


import com.renroza.nothing.widgetspro.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Mode 0 opens the add-quote dialog; any other mode saves the quotes.
 */
public final class QuotesDialogClickListener implements View.OnClickListener {

    public final int mode;
    public final CustomQuotesConfigActivity activity;

    public QuotesDialogClickListener(CustomQuotesConfigActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;

    }

    @Override
    public final void onClick(View v) {
        CustomQuotesConfigActivity activity = this.activity;
        switch (mode) {
            case 0:
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                View view = activity.getLayoutInflater().inflate(R.layout.custom_quote_item, null);
                builder.setView(view);
                EditText quoteInput = view.findViewById(R.id.quote_input);
                EditText authorInput = view.findViewById(R.id.author_input);
                builder.setTitle(R.string.add_quote_author);
                // The confirm listener holds both inputs so it can read them when the add button
                // is pressed.
                builder.setPositiveButton(R.string.add_quote, new DialogConfirmListener(activity, quoteInput, authorInput, 0));
                // A null listener on cancel lets the dialog just close.
                builder.setNegativeButton(android.R.string.cancel, null);
                Dialog dialog = builder.create();
                // Assumes the dialog has a window; getWindow returning null would throw here.
                dialog.getWindow().setElevation(10f);
                dialog.show();
                break;
            default:
                activity.saveQuotes();
                break;
        }
    }
}
