package com.renroza.nothing.widgetspro.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file off the main thread, then hands the bitmap to the main handler. Modes 0
 * and 1 map to targets 1 and 2; any other mode maps to 0.
 */
public final class BitmapDecodeTask implements Runnable {
    public final int mode;
    public final PhotoActivityCircle activity;
    public final String path;

    public BitmapDecodeTask(PhotoActivityCircle activity, String path, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.path = path;
    }

    @Override
    public final void run() {
        String path = this.path;
        PhotoActivityCircle activity = this.activity;
        switch (mode) {
            case 0: {
                // The bitmap is null if the file is missing or cannot be decoded; it is passed on
                // unchecked.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                activity.mainHandler.post(
                        new BitmapAnimationRunnable(activity, bitmap, 1));
                break;
            }
            case 1: {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                activity.mainHandler.post(
                        new BitmapAnimationRunnable(activity, bitmap, 2));
                break;
            }
            default: {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                activity.mainHandler.post(
                        new BitmapAnimationRunnable(activity, bitmap, 0));
                break;
            }
        }
    }
}
