package com.renroza.nothing.widgetspro.activities;

import android.widget.Toast;

/**
 * Shows an error toast on the photo screen, where mode 0 also enables the save button again after
 * a failed save.
 */
public final class ErrorToastRunnable implements Runnable {

    public final int mode;

    public final PhotoActivityCircleR activity;

    public ErrorToastRunnable(final PhotoActivityCircleR activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        PhotoActivityCircleR activity = this.activity;

        switch (mode) {
            case 0:
                activity.saveButton.setEnabled(true);
                Toast.makeText(activity, "Failed to save images. Please try again.",
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(activity, "Failed to process image", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
