/*
 * Runs one of two jobs for PhotoLoveActivityR, picked by mode: mode 0 reports a failed save by
 * re-enabling the save button and showing a toast, and any other mode looks up two stored image
 * paths for the activity's widget id and posts each decoded bitmap through mainHandler as slot 0
 * or 1.
 */
package com.renroza.nothing.widgetspro.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import helpers.PrefsHelper;

/**
 * PhotoLoveActivityR's twin of PhotoLoadRunnable: mode 0 re-enables saving after a failed save;
 * any other mode reads the stored image paths ("PhotoLoveSquareR" prefs) and hands the decoded
 * bitmaps to the main thread.
 */
public final class PhotoLoveRRunnable implements Runnable {

    public final int mode;
    public final PhotoLoveActivityR activity;

    public PhotoLoveRRunnable(PhotoLoveActivityR activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        PhotoLoveActivityR act = this.activity;
        if (this.mode == 0) {
            act.saveButton.setEnabled(true);
            Toast.makeText(act, "Failed to save images. Please try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        // With null as the default, a path of null skips only this slot; the second path is looked
        // up on its own.
        String path1 = PrefsHelper.loadPrefString("image1_", act.widgetId, act.getSharedPreferences("PhotoLoveSquareR", Context.MODE_PRIVATE), null);
        if (path1 != null) {
            // decodeFile returns null for a missing or undecodable file, and that null is still
            // posted.
            Bitmap bmp = BitmapFactory.decodeFile(path1);
            act.mainHandler.post(new BitmapSetTask(act, bmp, 0));
        }
        String path2 = PrefsHelper.loadPrefString("image2_", act.widgetId, act.getSharedPreferences("PhotoLoveSquareR", Context.MODE_PRIVATE), null);
        if (path2 != null) {
            Bitmap bmp = BitmapFactory.decodeFile(path2);
            act.mainHandler.post(new BitmapSetTask(act, bmp, 1));
        }
    }
}
