package com.renroza.nothing.widgetspro.activities;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.renroza.nothing.widgetspro.adapter.EditableViewHolder;

/**
 * Limits title length and gives feedback when the limit is passed; mode picks the owner and view
 * types.
 */
public final class MaxLengthTextWatcher implements TextWatcher {
    public final int mode;
    public final Object owner;
    public final Object view;

    public MaxLengthTextWatcher(int mode, Object owner, Object view) {
        this.mode = mode;
        this.owner = owner;
        this.view = view;
    }

    // Empty per-mode hooks
    private final void afterEventListTitleChanged(Editable editable) {}

    private final void afterEventHolderTitleChanged(Editable editable) {}

    private final void afterEventListRTitleChanged(Editable editable) {}

    private final void afterGalleryHolderTitleChanged(Editable editable) {}

    private final void afterFieldTextChanged(Editable editable) {}

    private final void beforeEventListTitleChanged(int start, int count, int after, CharSequence charSequence) {}

    private final void beforeEventHolderTitleChanged(int start, int count, int after, CharSequence charSequence) {}

    private final void beforeEventListRTitleChanged(int start, int count, int after, CharSequence charSequence) {}

    private final void beforeGalleryHolderTitleChanged(int start, int count, int after, CharSequence charSequence) {}

    private final void beforeFieldTextChanged(int start, int count, int after, CharSequence charSequence) {}

    /**
     * The before and after callbacks do nothing; all the work is in onTextChanged.
     */
    @Override
    public final void afterTextChanged(Editable editable) {
        int i = mode;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        int i = mode;
    }

    /**
     * When the text is too long it is cut back, the cursor goes to the end, the device vibrates
     * for 300 ms and a toast is shown.
     */
    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        int length = charSequence.length();

        // Modes 0 to 3 limit titles to 16 characters; any other mode limits to 50.
        switch (mode) {
            case 0:
                // At exactly 16 characters nothing happens; a 17th character triggers the cut.
                if (length > 16) {
                    CharSequence truncated = charSequence.subSequence(0, 16);
                    EditText editText = (EditText) view;
                    // setText calls this watcher again, but then the length is 16, which is not
                    // over the limit, so it does not loop.
                    editText.setText(truncated);
                    // The cursor goes to 16, the end of the cut text; any other index could be
                    // past it.
                    editText.setSelection(16);

                    EventListActivity eventListActivity = (EventListActivity) owner;

                    Vibrator vibrator = (Vibrator) eventListActivity.getSystemService(Context.VIBRATOR_SERVICE);
                    // getSystemService may return null, so the vibrator is checked first.
                    if (vibrator != null) vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));

                    Toast.makeText(eventListActivity, "Maximum 16 characters allowed in title", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                if (length > 16) {
                    CharSequence truncated = charSequence.subSequence(0, 16);
                    EditText editText = (EditText) view;
                    editText.setText(truncated);
                    editText.setSelection(16);

                    GalleryItemViewHolder galleryItemViewHolder = (GalleryItemViewHolder) owner;

                    // A holder has no context of its own, so vibration and the toast use the
                    // adapter's host, which must be an EventListActivityR.
                    Vibrator vibrator = (Vibrator) ((EventListActivityR) galleryItemViewHolder.adapter.host).getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));

                    Toast.makeText((EventListActivityR) galleryItemViewHolder.adapter.host, "Maximum 16 characters allowed in title", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                if (length > 16) {
                    CharSequence truncated = charSequence.subSequence(0, 16);
                    EditText editText = (EditText) view;
                    editText.setText(truncated);
                    editText.setSelection(16);

                    EventViewHolder eventViewHolder = (EventViewHolder) owner;

                    // Here the host must be an EventListActivity.
                    Vibrator vibrator = (Vibrator) ((EventListActivity) eventViewHolder.adapter.host).getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));

                    Toast.makeText((EventListActivity) eventViewHolder.adapter.host, "Maximum 16 characters allowed in title", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (length > 16) {
                    CharSequence truncated = charSequence.subSequence(0, 16);
                    EditText editText = (EditText) view;
                    editText.setText(truncated);
                    editText.setSelection(16);

                    EventListActivityR eventListActivityR = (EventListActivityR) owner;

                    Vibrator vibrator = (Vibrator) eventListActivityR.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));

                    Toast.makeText(eventListActivityR, "Maximum 16 characters allowed in title", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                if (length > 50) {
                    CharSequence truncated = charSequence.subSequence(0, 50);
                    // In the default mode, view is the holder rather than the EditText, and owner
                    // is the adapter.
                    EditableViewHolder editableViewHolder = (EditableViewHolder) view;
                    editableViewHolder.editText.setText(truncated);
                    editableViewHolder.editText.setSelection(50);
                    Toast.makeText((Context) ((AppListAdapter2) owner).selection, "Maximum 50 characters allowed", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
