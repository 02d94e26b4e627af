package com.renroza.nothing.widgetspro.activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text watcher of WorldClockConfigActivity's location fields (kind 0: first field, 1: second):
 * user typing makes that field the active one and searches for matching places; text the screen
 * sets itself (the restore flag raised) starts no search.
 */
public final class TextWatcherAdapter implements TextWatcher {
    public final WorldClockConfigActivity screen;
    public final int kind;

    public TextWatcherAdapter(WorldClockConfigActivity screen, int kind) {
        this.screen = screen;
        this.kind = kind;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Kind 0 sets the 1-based activeField to 1, and any other kind sets it to 2.
        if (kind == 0) {
            if (!screen.updatingLocation1) {
                screen.activeField = 1;
                // Every change starts a search, including one for the empty text left when the
                // field is cleared.
                WorldClockConfigActivity.fetchSuggestions(screen, s.toString(), 1);
            }
        } else if (!screen.updatingLocation2) {
            screen.activeField = 2;
            WorldClockConfigActivity.fetchSuggestions(screen, s.toString(), 2);
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
