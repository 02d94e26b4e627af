package com.renroza.nothing.widgetspro.activities;

import android.widget.CompoundButton;

import java.util.Collections;

/**
 * Sort switch of the custom quotes screens: kind 1 is CustomQuotesConfigActivity, any other kind
 * CustomQuotesConfigActivityR. Checked sorts the list ascending, unchecked in reverse, and the list
 * is redrawn; the order is saved with the quotes.
 */
public final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final Object activity;
    public final int kind;

    public SwitchCheckedListener(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // kind must match the activity's class; a mismatch throws ClassCastException.
        if (kind == 1) {
            CustomQuotesConfigActivity screen = (CustomQuotesConfigActivity) activity;
            // The flag is set before sorting so that the saved order matches the list.
            screen.sortAscending = isChecked;
            if (isChecked) {
                // Natural ordering requires the quotes to be Comparable. Collections.sort is
                // stable, so equal quotes keep their relative order.
                Collections.sort(screen.quotes);
            } else {
                Collections.sort(screen.quotes, Collections.reverseOrder());
            }
            // The adapter is told only after the sort, so the list redraws once.
            screen.adapter.notifyDataSetChanged();
        } else {
            CustomQuotesConfigActivityR screen = (CustomQuotesConfigActivityR) activity;
            screen.sortAscending = isChecked;
            if (isChecked) {
                Collections.sort(screen.quotes);
            } else {
                Collections.sort(screen.quotes, Collections.reverseOrder());
            }
            screen.adapter.notifyDataSetChanged();
        }
    }
}
