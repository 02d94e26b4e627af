package com.renroza.nothing.widgetspro.activities;

import android.widget.Toast;

/**
 * Shows a failure toast. Mode 0 reports an image that could not be processed. Any other mode turns
 * the save button back on, so the user can retry, and then reports the failed save.
 */
public final class PhotoFailureToast implements Runnable {
    public final int mode;
    public final PhotoActivityCircleRounded activity;

    public PhotoFailureToast(PhotoActivityCircleRounded photoActivityCircleRounded, int mode) {
        this.mode = mode;
        this.activity = photoActivityCircleRounded;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PhotoActivityCircleRounded photoActivityCircleRounded = this.activity;
        switch (this.mode) {
            case 0:
                int i = PhotoActivityCircleRounded.CLASS_MARKER;
                photoActivityCircleRounded.getClass();
                Toast.makeText(photoActivityCircleRounded, "Failed to process image", Toast.LENGTH_SHORT).show();
                return;
            default:
                photoActivityCircleRounded.saveButton.setEnabled(true);
                Toast.makeText(photoActivityCircleRounded, "Failed to save images. Please try again.", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
