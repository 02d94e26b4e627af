package com.renroza.nothing.widgetspro.activities;

import android.widget.Toast;

/**
 * Failure messages of the circle photo screens (PhotoActivityCircle and its R / Duplicate screens), posted
 * from their worker: mode 0 a failed save (the save button is turned back on so the user can retry), any other
 * mode a cropped image that could not be processed. The twin of PhotoFailureToast (the rounded screen).
 */
public final class CirclePhotoUiRunnable implements Runnable {
    public final int mode;
    public final PhotoActivityCircle activity;

    public CirclePhotoUiRunnable(PhotoActivityCircle activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Only mode 0 touches the save button; other failures leave it as it was.
                activity.saveButton.setEnabled(true);
                Toast.makeText(activity, "Failed to save images. Please try again.", Toast.LENGTH_SHORT).show();
                return;
            default:
                Toast.makeText(activity, "Failed to process image", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
