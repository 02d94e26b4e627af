package com.renroza.nothing.widgetspro.activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches a screen's input field; the kind names the screen. 9 (ClipBoardActivity): an entry over
 * the 50 characters addItem accepts is flagged on the field as it is typed; 10 (ClipBoardActivityR)
 * does the same for addItemFromInput.
 */
public final class FieldTextWatcher implements TextWatcher {
    public final int kind;
    public final Object target;

    public FieldTextWatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (this.kind == 9) {
            ClipBoardActivity activity = (ClipBoardActivity) this.target;
            activity.contentField.setError(s.toString().trim().length() > 50 ? "Maximum 50 characters allowed" : null);
        } else if (this.kind == 10) {
            ClipBoardActivityR activity = (ClipBoardActivityR) this.target;
            activity.contentEditText.setError(s.toString().trim().length() > 50 ? "Maximum 50 characters allowed" : null);
        }
    }
}
