package com.renroza.nothing.widgetspro.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file off the main thread and posts the result to the activity's handler for
 * animation.
 */
public final class BitmapLoadTask implements Runnable {
    public final int mode;
    public final PhotoActivityCircleR activity;
    public final String path;

    public BitmapLoadTask(PhotoActivityCircleR activity, String path, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.path = path;
    }

    @Override
    public final void run() {
        String path = this.path;
        PhotoActivityCircleR photoActivityCircleR = this.activity;
        // Each mode maps to a different animation code: 0 to 1, 1 to 2, any other to 0.
        switch (mode) {
            case 0:
                int DEFAULT_VALUE3 = PhotoActivityCircleR.DEFAULT_VALUE;
                // decodeFile returns null if the file cannot be decoded, and that null is passed
                // on as is.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                photoActivityCircleR.handler.post(new PhotoAnimationRunnable(photoActivityCircleR, bitmap, 1));
                break;
            case 1:
                int DEFAULT_VALUE2 = PhotoActivityCircleR.DEFAULT_VALUE;
                Bitmap bitmap_2 = BitmapFactory.decodeFile(path);
                photoActivityCircleR.handler.post(new PhotoAnimationRunnable(photoActivityCircleR, bitmap_2, 2));
                break;
            default:
                int DEFAULT_VALUE = PhotoActivityCircleR.DEFAULT_VALUE;
                Bitmap bitmap_3 = BitmapFactory.decodeFile(path);
                photoActivityCircleR.handler.post(new PhotoAnimationRunnable(photoActivityCircleR, bitmap_3, 0));
                break;
        }
    }
}
