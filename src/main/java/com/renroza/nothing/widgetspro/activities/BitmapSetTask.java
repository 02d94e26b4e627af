package com.renroza.nothing.widgetspro.activities;

import android.graphics.Bitmap;

/**
 * Main-thread step that puts a decoded bitmap into preview 1 (mode 0) or preview 2 (any other
 * mode).
 */
public final class BitmapSetTask implements Runnable {
    public final int mode;
    public final PhotoLoveActivityR activity;
    public final Bitmap bitmap;

    public BitmapSetTask(PhotoLoveActivityR activity, Bitmap bitmap, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        Bitmap bitmap = this.bitmap;
        PhotoLoveActivityR activity = this.activity;
        switch (mode) {
            case 0:
                // A null bitmap from a failed decode leaves the preview and the save button
                // unchanged.
                if (bitmap != null) {
                    activity.previewImage1.setImageBitmap(bitmap);
                    // Grayscale is reapplied on each new image so the preview matches the current
                    // toggle.
                    PhotoLoveActivityR.setGrayscale(
                            activity.previewImage1,
                            activity.grayscale);
                    activity.updateSaveButton();
                }
                break;

            default:
                if (bitmap != null) {
                    activity.previewImage2.setImageBitmap(bitmap);
                    PhotoLoveActivityR.setGrayscale(
                            activity.previewImage2,
                            activity.grayscale);
                    activity.updateSaveButton();
                }
        }
    }
}
