package com.renroza.nothing.widgetspro.activities;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.animation.AnticipateOvershootInterpolator;

import java.io.IOException;

/**
 * Sets the wallpaper off the main thread and reports the result on the UI thread.
 */
public final class WallpaperApplyTask extends AsyncTask<Void, Void, Boolean> {
    public final WallpaperDetailActivity activity;
    public final Bitmap bitmap;
    public final int which;
    public final ProgressDialog dialog;

    public WallpaperApplyTask(WallpaperDetailActivity activity, Bitmap bitmap, int which, ProgressDialog dialog) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.which = which;
        this.dialog = dialog;
    }

    @Override
    public final Boolean doInBackground(Void[] params) {
        try {
            // which picks the home screen, the lock screen or both; the true flag lets the system
            // keep a backup copy.
            activity.wallpaperManager.setBitmap(this.bitmap, null, true, this.which);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Only IOException maps to false; any other exception is not caught here.
            return false;
        }
    }

    @Override
    public final void onPostExecute(Boolean result) {
        // The dialog is dismissed first, so it closes whether or not the wallpaper was set.
        dialog.dismiss();
        if (result) {
            // The activity may have been closed while the task ran, so it is animated only while
            // it is still alive and its view is attached.
            if (!activity.isFinishing() && !activity.isDestroyed() && activity.photoView != null && activity.photoView.isAttachedToWindow()) {
                try {
                    ObjectAnimator scaleUp = ObjectAnimator.ofPropertyValuesHolder(
                            activity.photoView,
                            PropertyValuesHolder.ofFloat("scaleX", 0.95f, 1.05f, 1.0f),
                            PropertyValuesHolder.ofFloat("scaleY", 0.95f, 1.05f, 1.0f));
                    scaleUp.setDuration(800);
                    scaleUp.setInterpolator(new AnticipateOvershootInterpolator());
                    // The scale goes 0.95 to 1.05 and back to 1.0 over 800 ms.
                    scaleUp.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            WallpaperDetailActivity.showSnackbar(activity,"Wallpaper set successfully");
        } else {
            int defaultMode = WallpaperDetailActivity.DEFAULT_MODE;
            activity.showError("Failed to set wallpaper");
        }
    }
}
