package com.renroza.nothing.widgetspro.activities;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.Event;
import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.Collections;
import java.util.Date;

import quotes.QuoteEntry;
import quotes.QuoteEntryR;

/**
 * Positive-button handler shared by several edit dialogs; kind decides how activity, range and
 * holder are cast, so each caller must pass the matching types.
 */
public final class DialogConfirmClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object activity;
    public final EditText input;
    public final Object range;
    public final Object holder;

    public DialogConfirmClickListener(Object activity, EditText input, Object range, Object holder, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.input = input;
        this.range = range;
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        switch (this.kind) {
            case 0:
                CustomQuotesConfigActivity customQuotesConfigActivity = (CustomQuotesConfigActivity) this.activity;
                // Title and quote are trimmed, so a title of only spaces counts as empty and is
                // rejected.
                String newTitle = this.input.getText().toString().trim();
                String newQuote = ((EditText) this.range).getText().toString().trim();
                if (!TextUtils.isEmpty(newTitle)) {
                    QuoteEntry quote = (QuoteEntry) this.holder;
                    quote.quote = newTitle;
                    quote.author = newQuote;
                    // The list is sorted again after editing because the changed title may move
                    // the entry; the direction follows the activity's current sort flag.
                    if (customQuotesConfigActivity.sortAscending) {
                        Collections.sort(customQuotesConfigActivity.quotes);
                    } else {
                        Collections.sort(customQuotesConfigActivity.quotes, Collections.reverseOrder());
                    }
                    // A full data-set refresh is used since sorting can move any row.
                    customQuotesConfigActivity.adapter.notifyDataSetChanged();
                } else {
                    // On an empty title nothing is changed and a toast is shown instead.
                    Toast.makeText(customQuotesConfigActivity, R.string.title_cannot_be_empty, Toast.LENGTH_SHORT).show();
                }
                return;
            case 1:
                CustomQuotesConfigActivityR customQuotesConfigActivityR = (CustomQuotesConfigActivityR) this.activity;
                String newTitleR = this.input.getText().toString().trim();
                String newQuoteR = ((EditText) this.range).getText().toString().trim();
                if (!TextUtils.isEmpty(newTitleR)) {
                    QuoteEntryR quoteR = (QuoteEntryR) this.holder;
                    quoteR.quote = newTitleR;
                    quoteR.author = newQuoteR;
                    if (customQuotesConfigActivityR.sortAscending) {
                        Collections.sort(customQuotesConfigActivityR.quotes);
                    } else {
                        Collections.sort(customQuotesConfigActivityR.quotes, Collections.reverseOrder());
                    }
                    customQuotesConfigActivityR.adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(customQuotesConfigActivityR, R.string.title_cannot_be_empty, Toast.LENGTH_SHORT).show();
                }
                return;
            case 2:
                EventListActivity eventListActivity = (EventListActivity) this.activity;
                // Event titles are not trimmed, so a title of only spaces is accepted; an empty
                // title is skipped without any message.
                String title = this.input.getText().toString();
                if (!title.isEmpty()) {
                    // range is a one-element Date array, so the date picked in the dialog is read
                    // from index 0 when the button is pressed rather than when the listener was
                    // built.
                    eventListActivity.eventRepository.addEvent(title, ((Date[]) this.range)[0], ((MaterialSwitch) this.holder).isChecked());
                    eventListActivity.refreshEvents();
                }
                return;
            case 3:
                EventViewHolder viewHolder = (EventViewHolder) this.activity;
                String updatedTitle = this.input.getText().toString();
                if (!updatedTitle.isEmpty()) {
                    // Building a new Event with the same id makes the repository update the
                    // existing entry instead of adding one.
                    Event updatedEvent = new Event(viewHolder.event.getId(), updatedTitle, ((Date[]) this.range)[0], ((MaterialSwitch) this.holder).isChecked());
                    AppListAdapter2 adapter = viewHolder.adapter;
                    ((EventListActivity) adapter.host).eventRepository.updateEvent(updatedEvent);
                    ((EventListActivity) adapter.host).refreshEvents();
                }
                return;
            case 4:
                EventListActivityR activity = (EventListActivityR) this.activity;
                String title1 = this.input.getText().toString();
                if (!title1.isEmpty()) {
                    activity.eventRepository.addEvent(title1, ((Date[]) this.range)[0], ((MaterialSwitch) this.holder).isChecked());
                    activity.refreshEvents();
                }
                return;
            default:
                GalleryItemViewHolder viewHolder1 = (GalleryItemViewHolder) this.activity;
                String updatedTitle1 = this.input.getText().toString();
                if (!updatedTitle1.isEmpty()) {
                    Event updatedEvent = new Event(viewHolder1.event.getId(), updatedTitle1, ((Date[]) this.range)[0], ((MaterialSwitch) this.holder).isChecked());
                    AppListAdapter2 adapter = viewHolder1.adapter;
                    ((EventListActivityR) adapter.host).eventRepository.updateEvent(updatedEvent);
                    ((EventListActivityR) adapter.host).refreshEvents();
                }
        }
    }
}
