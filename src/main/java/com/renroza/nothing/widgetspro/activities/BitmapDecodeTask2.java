package com.renroza.nothing.widgetspro.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file off the main thread and posts the bitmap to the activity's handler so UI
 * updates run on that handler's thread.
 */
public final class BitmapDecodeTask2 implements Runnable {
    public final int host;
    public final PhotoActivityCircleDuplicate owner;
    public final String path;

    public BitmapDecodeTask2(PhotoActivityCircleDuplicate activity, String path, int type) {
        this.host = type;
        this.owner = activity;
        this.path = path;
    }

    @Override
    public final void run() {
        // Type 0 posts reveal mode 0, type 1 posts mode 2 and any other type posts mode 1; the
        // mapping is not one to one.
        switch (this.host) {
            case 0: {
                // A missing or undecodable file yields a null bitmap, which is still posted.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                owner.handler.post(new PhotoRevealRunnable(owner, bitmap, 0));
                return;
            }
            case 1: {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                owner.handler.post(new PhotoRevealRunnable(owner, bitmap, 2));
                return;
            }
            default:
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                owner.handler.post(new PhotoRevealRunnable(owner, bitmap, 1));
                return;
        }
    }
}
