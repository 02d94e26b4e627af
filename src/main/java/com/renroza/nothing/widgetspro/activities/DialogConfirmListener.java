package com.renroza.nothing.widgetspro.activities;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.TodoItem;

import java.util.Collections;
import java.util.List;

import quotes.QuoteEntry;
import quotes.QuoteEntryR;

/**
 * Dialog confirm handler whose owner, input and second fields mean different things per mode; each
 * mode casts them to its own types.
 */
public final class DialogConfirmListener
        implements DialogInterface.OnClickListener {

    public final int mode;
    public final Object owner;
    public final Object input;
    public final Object second;

    public DialogConfirmListener(Object owner, Object input, Object second, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.input = input;
        this.second = second;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                int ignored = CustomQuotesConfigActivity.DEFAULT_CONSTANT;
                CustomQuotesConfigActivity quotesActivity = (CustomQuotesConfigActivity) owner;
                // Quote text is required; the second field may be empty after trimming.
                String quote = ((EditText) input).getText().toString().trim();
                String author = ((EditText) second).getText().toString().trim();
                if (!TextUtils.isEmpty(quote)) {
                    quotesActivity.quotes.size();
                    quotesActivity.quotes.add(new QuoteEntry(quote, author));
                    // Re-sorts after every add so the new quote lands in the chosen order.
                    if (quotesActivity.sortAscending)
                        Collections.sort(quotesActivity.quotes);
                    else
                        Collections.sort(quotesActivity.quotes, Collections.reverseOrder());
                    quotesActivity.adapter.notifyDataSetChanged();
                    return;
                } else {
                    Toast.makeText(quotesActivity, R.string.quotes_toast_empty, Toast.LENGTH_SHORT).show();
                    return;
                }

            // Same as mode 0 for the R screen and its entry type.
            case 1:
                int ignored1 = CustomQuotesConfigActivityR.DEFAULT_CONSTANT;
                CustomQuotesConfigActivityR quotesActivityR = (CustomQuotesConfigActivityR) owner;
                String quoteR = ((EditText) input).getText().toString().trim();
                String authorR = ((EditText) second).getText().toString().trim();
                if (!TextUtils.isEmpty(quoteR)) {
                    quotesActivityR.quotes.size();
                    quotesActivityR.quotes.add(new QuoteEntryR(quoteR, authorR));
                    if (quotesActivityR.sortAscending)
                        Collections.sort(quotesActivityR.quotes);
                    else
                        Collections.sort(quotesActivityR.quotes, Collections.reverseOrder());
                    quotesActivityR.adapter.notifyDataSetChanged();
                    return;
                } else {
                    Toast.makeText(quotesActivityR, R.string.quotes_toast_empty, Toast.LENGTH_SHORT).show();
                    return;
                }

            case 2:
                int ignored2 = TodoListActivity.defaultWidgetId;
                TodoListActivity todoListActivity = (TodoListActivity) owner;
                String todoText = ((EditText) input).getText().toString().trim();
                // Blank edits are ignored with no message and the item keeps its text.
                if (!todoText.isEmpty()) {
                    TodoItem todoItem = (TodoItem) second;
                    todoItem.setText(todoText);
                    todoListActivity.viewModel.update(todoItem);
                    return;
                }
                break;

            case 3:
                int ignored3 = TodoListActivity2.defaultWidgetId;
                TodoListActivity2 todoListActivity2 = (TodoListActivity2) owner;
                String todoText2 = ((EditText) input).getText().toString().trim();
                if (!todoText2.isEmpty()) {
                    TodoItem todoItem2 = (TodoItem) second;
                    todoItem2.setText(todoText2);
                    todoListActivity2.viewModel.update(todoItem2);
                    return;
                }
                break;

            // Modes above 3 were OneSignal's in-app message dialog handler, which R8 had merged in
            // here; nothing in the app builds one and the real library keeps it.
            default:
                return;
        }
    }
}
