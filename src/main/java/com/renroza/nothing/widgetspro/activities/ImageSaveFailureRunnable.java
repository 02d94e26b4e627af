package com.renroza.nothing.widgetspro.activities;

import android.widget.Toast;

/**
 * Mode 0 reports a failed save and enables the save button again so the user can retry; anything
 * else reports a single image failure.
 */
public final class ImageSaveFailureRunnable implements Runnable {
    public final int mode;
    public final PhotoActivityCircleDuplicate activity;

    public ImageSaveFailureRunnable(PhotoActivityCircleDuplicate photoActivityCircleDuplicate, int mode) {
        this.mode = mode;
        this.activity = photoActivityCircleDuplicate;
    }

    @Override
    public final void run() {
        int i = this.mode;
        PhotoActivityCircleDuplicate photoActivityCircleDuplicate = this.activity;
        switch (i) {
            case 0:
                photoActivityCircleDuplicate.saveButton.setEnabled(true);
                Toast.makeText(photoActivityCircleDuplicate, "Failed to save images. Please try again.", Toast.LENGTH_SHORT).show();
                return;
            default:
                Toast.makeText(photoActivityCircleDuplicate, "Failed to process image", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
