package com.renroza.nothing.widgetspro.activities;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

/**
 * NoteActivity's twin of TextLengthLimiter (NoteActivityR): one watcher class serves two fields: mode 0 limits content input to 50 characters, any other
 * mode limits the title to 20.
 */
public final class NoteTextLengthLimiter implements TextWatcher {

public final int mode;
public final NoteActivity activity;

public NoteTextLengthLimiter(NoteActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
}

// ---- not used ----
private final void ignoreTextChange(int start, int before, int count, CharSequence text) {}
private final void ignoreTextChangeCount(int start, int before, int count, CharSequence text) {}
private final void ignoreBeforeText(Editable editable) {}
private final void ignoreAfterText(Editable editable) {}

@Override
public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    switch (this.mode) { case 0: default:  return; }
}

@Override
public final void onTextChanged(CharSequence s, int start, int before, int count) {
    switch (this.mode) {
        case 0:
            // content input limit = 50
            if (s.length() > 50) {
                NoteActivity act = this.activity;

                // Replacing the text fires this watcher again, but the truncated text is exactly
                // 50 characters, so the limit check stops the loop.
                act.contentInput.setText(s.subSequence(0, 50));
                // Puts the cursor at the end, because setText would otherwise move it back to the
                // start.
                act.contentInput.setSelection(50);

                // The vibrator may be missing on some devices, so the null check skips the
                // feedback instead of crashing.
                Vibrator v = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
                if (v != null) v.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));

                Toast.makeText(act, "Maximum 50 characters allowed", Toast.LENGTH_SHORT).show();
            }
            return;
            
        default: // titleInput limit = 20
            if (s.length() > 20) {
                NoteActivity act = this.activity;

                // Same truncation as the content case; 20 characters passes the check, so the
                // second callback does nothing.
                act.titleInput.setText(s.subSequence(0, 20));
                act.titleInput.setSelection(20);

                Vibrator v = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
                if (v != null) v.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));

                Toast.makeText(act, "Maximum 20 characters allowed in title", Toast.LENGTH_SHORT).show();
            }
            return;
    }
}

@Override
public final void afterTextChanged(Editable s) {
    switch (this.mode) { case 0: default:  return; }
}
}
