package com.renroza.nothing.widgetspro.activities;

import android.widget.Toast;

/**
 * Shows a failure message from PhotoActivityCircle. Mode 0 also enables save again so the user can
 * retry.
 */
public final class SaveFailureRunnable implements Runnable {
    public final int mode;
    public final PhotoActivityCircle activity;

    public SaveFailureRunnable(PhotoActivityCircle activity, int mode) {
        this.mode = mode;
        this.activity = activity;

    }

    @Override
    public final void run() {
        PhotoActivityCircle activity = this.activity;
        switch (mode) {
            case 0:
                activity.saveButton.setEnabled(true);
                Toast.makeText(activity, "Failed to save images. Please try again.", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(activity, "Failed to process image", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
