package com.renroza.nothing.widgetspro.activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Flags an over-long entry in BookmarkActivityR as it is typed: field 0 is the name (50
 * characters, as addBookmark allows), field 1 the URL (200).
 */
public final class BookmarkTextWatcher implements TextWatcher {
    public final BookmarkActivityR activity;
    public final int field;

    public BookmarkTextWatcher(BookmarkActivityR activity, int field) {
        this.activity = activity;
        this.field = field;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // The length is trimmed, so spaces at either end don't count: "  abc  " counts 3.
        int length = s.toString().trim().length();
        if (this.field == 0) {
            // This only marks the field and doesn't cut the text; setError(null) clears the mark
            // once the text is back within the limit.
            activity.nameField.setError(length > 50 ? "Maximum 50 characters for name" : null);
        } else {
            activity.urlField.setError(length > 200 ? "Maximum 200 characters for URL" : null);
        }
    }
}
