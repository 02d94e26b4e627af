package com.renroza.nothing.widgetspro.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's done action on a screen's input field; the kind names the screen. 1
 * (BookmarkActivityR, on the URL field) adds the bookmark; 4
 * (ClipBoardActivity) and 5 (ClipBoardActivityR) add the typed entry.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int kind;
    public final Object target;

    public EditorActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (this.kind == 1 && actionId == EditorInfo.IME_ACTION_DONE) {
            ((BookmarkActivityR) this.target).addBookmark();
            return true;
        }
        if (this.kind == 4 && actionId == EditorInfo.IME_ACTION_DONE) {
            ((ClipBoardActivity) this.target).addItem();
            return true;
        }
        if (this.kind == 5 && actionId == EditorInfo.IME_ACTION_DONE) {
            ((ClipBoardActivityR) this.target).addItemFromInput();
            return true;
        }
        return false;
    }
}
