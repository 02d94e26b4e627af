package com.renroza.nothing.widgetspro.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes the image file at path and posts the bitmap to the main thread. The mode sets the apply
 * mode used afterwards: 0 maps to 0, 1 maps to 2, and other values map to 1.
 */
public final class PhotoBitmapLoader implements Runnable {
    public final int mode;
    public final PhotoActivityCircleRounded activity;
    public final String path;

    public PhotoBitmapLoader(PhotoActivityCircleRounded photoActivityCircleRounded, String path, int mode) {
        this.mode = mode;
        this.activity = photoActivityCircleRounded;
        this.path = path;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String path = this.path;
        PhotoActivityCircleRounded photoActivityCircleRounded = this.activity;
        switch (this.mode) {
            case 0:
                int i = PhotoActivityCircleRounded.CLASS_MARKER;
                // decodeFile returns null for a missing or unreadable file; PhotoBitmapApplier
                // ignores a null bitmap.
                Bitmap loadedBitmap = BitmapFactory.decodeFile(path);
                // Views may only be touched on the main thread, so the result is posted there.
                photoActivityCircleRounded.mainHandler.post(new PhotoBitmapApplier(photoActivityCircleRounded, loadedBitmap, 0));
                break;
            case 1:
                int i2 = PhotoActivityCircleRounded.CLASS_MARKER;
                photoActivityCircleRounded.getClass();
                Bitmap plainBitmap = BitmapFactory.decodeFile(path);
                photoActivityCircleRounded.mainHandler.post(new PhotoBitmapApplier(photoActivityCircleRounded, plainBitmap, 2));
                break;
            default:
                int i3 = PhotoActivityCircleRounded.CLASS_MARKER;
                photoActivityCircleRounded.getClass();
                Bitmap transitionBitmap = BitmapFactory.decodeFile(path);
                photoActivityCircleRounded.mainHandler.post(new PhotoBitmapApplier(photoActivityCircleRounded, transitionBitmap, 1));
                break;
        }
    }
}
