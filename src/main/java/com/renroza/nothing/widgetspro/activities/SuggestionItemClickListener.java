package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on one of WorldClockConfigActivity's place suggestions (kind 0: first field's list, 1:
 * second's): the place goes into its field without starting a new search, and the list and its
 * card are hidden.
 */
public final class SuggestionItemClickListener implements AdapterView.OnItemClickListener {
    public final WorldClockConfigActivity screen;
    public final int kind;

    public SuggestionItemClickListener(WorldClockConfigActivity screen, int kind) {
        this.screen = screen;
        this.kind = kind;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (kind == 0) {
            // position indexes suggestions1Items, so that list must be the one the first adapter
            // shows.
            String selectedItem = screen.suggestions1Items.get(position);
            // Raising the flag around setText makes TextWatcherAdapter skip its search. It must be
            // lowered again afterwards, or later typing in the field would search nothing.
            screen.updatingLocation1 = true;
            screen.location1Edit.setText(selectedItem);
            screen.updatingLocation1 = false;
            screen.suggestions1List.setVisibility(View.GONE);
            screen.suggestions1Card.setVisibility(View.GONE);
        } else {
            String selectedItem = screen.suggestions2Items.get(position);
            screen.updatingLocation2 = true;
            screen.location2Edit.setText(selectedItem);
            screen.updatingLocation2 = false;
            screen.suggestions2List.setVisibility(View.GONE);
            screen.suggestions2Card.setVisibility(View.GONE);
        }
    }
}
