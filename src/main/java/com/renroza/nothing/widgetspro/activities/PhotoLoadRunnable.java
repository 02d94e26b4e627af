package com.renroza.nothing.widgetspro.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import helpers.PrefsHelper;

/**
 * Mode 0 re-enables saving after a failed save; any other mode reads stored image paths and hands
 * the decoded bitmaps to the main thread.
 */
public final class PhotoLoadRunnable implements Runnable {

public final int mode;
public final PhotoLoveActivity activity;

public PhotoLoadRunnable(PhotoLoveActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
}

public final void run() {
    switch (this.mode) {
        case 0: {
            PhotoLoveActivity act = this.activity;

            // The button is enabled again so the user can retry the save.
            act.saveButton.setEnabled(true);
            Toast.makeText(act, "Failed to save images. Please try again.", Toast.LENGTH_SHORT).show();
            return;
        }

        default: { // load saved images
            PhotoLoveActivity act = this.activity;

            // ---- load image1 ----
            String path1 = PrefsHelper.loadPrefString("image1_", act.widgetId, act.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE), null);
            if (path1 != null) {
                // decodeFile returns null when the file is gone or unreadable, so the display task
                // may receive a null bitmap.
                Bitmap bmp = BitmapFactory.decodeFile(path1);
                // Views may only be touched on the main thread, so the bitmap is posted rather
                // than set here; image1 goes to slot 1.
                act.mainHandler.post(new BitmapDisplayTask(act, bmp, 1));
            }

            // ---- load image2 ----
            String path2 = PrefsHelper.loadPrefString("image2_", act.widgetId, act.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE), null);
            if (path2 != null) {
                Bitmap bmp = BitmapFactory.decodeFile(path2);
                // image2 is shown in slot 0, the reverse of its number.
                act.mainHandler.post(new BitmapDisplayTask(act, bmp, 0));
            }
            return;
        }
    }
}
}
