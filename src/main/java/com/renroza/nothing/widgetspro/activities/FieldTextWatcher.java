package com.renroza.nothing.widgetspro.activities;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Text watcher shared by screens with a text field; {@code kind} names the screen. Kind 2, the
 * horizontal folder's search field, filters its app list as the text changes. Kinds 9
 * (ClipBoardActivity) and 10 (ClipBoardActivityR) flag an entry over the 50 characters their add
 * accepts as it is typed.
 */
public final class FieldTextWatcher implements TextWatcher {
    public final int kind;
    public final AppCompatActivity host;

    public FieldTextWatcher(int kind, AppCompatActivity host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (kind) {
            case 2:
                ((AppSelectionActivityHorizontal) host).filterApps(s.toString());
                break;
            case 12: // MusicAppSelectActivity's search field, the same live filter
                ((MusicAppSelectActivity) host).filterApps(s.toString().trim());
                break;
            default:
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String error = s.toString().trim().length() > 50 ? "Maximum 50 characters allowed" : null;
        switch (kind) {
            case 9:
                ((ClipBoardActivity) host).contentField.setError(error);
                break;
            case 10:
                ((ClipBoardActivityR) host).contentEditText.setError(error);
                break;
            default:
                break;
        }
    }
}
