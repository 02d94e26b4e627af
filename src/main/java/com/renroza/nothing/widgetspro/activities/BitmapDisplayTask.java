package com.renroza.nothing.widgetspro.activities;

import android.graphics.Bitmap;

/**
 * Shows a loaded bitmap in one of the two previews and refreshes the save button; a null bitmap
 * leaves everything unchanged.
 */
public final class BitmapDisplayTask implements Runnable {
    public final int mode; // 0: second preview, otherwise first preview
    public final PhotoLoveActivity activity;
    public final Bitmap bitmap;

    public BitmapDisplayTask(PhotoLoveActivity activity, Bitmap bitmap, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        Bitmap childBitmap = this.bitmap;
        PhotoLoveActivity childActivity = this.activity;

        if (mode == 0) { // previewImage2 logic
            if (childBitmap != null) {
                childActivity.previewImage2.setImageBitmap(childBitmap);
                // Grayscale is reapplied each time, so a new image follows the current toggle.
                PhotoLoveActivity.setGrayscale(childActivity.previewImage2, childActivity.grayscale);
                childActivity.updateSaveButton(); // Update save button after preview update
            }
        } else { // previewImage1 logic
            if (childBitmap != null) {
                childActivity.previewImage1.setImageBitmap(childBitmap);
                PhotoLoveActivity.setGrayscale(childActivity.previewImage1, childActivity.grayscale);
                childActivity.updateSaveButton();
            }
        }
    }
}
