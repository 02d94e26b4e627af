package com.renroza.nothing.widgetspro.activities;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Caps note text, trimming anything over the limit, then vibrating and showing a toast.
 */
public final class TextLimitWatcher implements TextWatcher {
    public final int mode; // 0 for the 50-char body limit, otherwise the 20-char title limit
    public final NoteActivity activity;

    public TextLimitWatcher(NoteActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mode != 0) {
            int maxChars = 20;
            // setText below fires this watcher again; the second pass sees exactly 20 characters
            // and stops, so there is no loop.
            if (s.length() > maxChars) {
                EditText editText = activity.titleInput;
                CharSequence truncatedText = s.subSequence(0, maxChars);
                // setText clears the selection, so a paste of 30 characters keeps only the first
                // 20 and the cursor is moved back to the end.
                editText.setText(truncatedText);
                // Ensure cursor is placed at the end of the allowed text
                editText.setSelection(maxChars);

                // Vibrate
                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
                }

                // Show Toast
                Toast.makeText(activity, "Maximum 20 characters allowed in title", Toast.LENGTH_SHORT).show();
            }
        } else {
            int maxChars = 50; // Hardcoded limit for body text
            // Same trimming as the title path, with a 50-character limit on the body field.
            if (s.length() > maxChars) {
                EditText editText = activity.contentInput;
                CharSequence truncatedText = s.subSequence(0, maxChars);
                editText.setText(truncatedText);
                editText.setSelection(maxChars);

                // Vibrate
                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
                }

                // Show Toast
                Toast.makeText(activity, "Maximum 50 characters allowed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // do nothing for both watchers
    }
}
