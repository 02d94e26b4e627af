package com.renroza.nothing.widgetspro.activities;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves a bitmap as a PNG in Pictures/Wallpapers, then updates the button and shows a message on
 * the main thread.
 */
public final class WallpaperSaveTask extends AsyncTask<Bitmap, Void, Boolean> {

    public final WallpaperDetailActivity activity;

    public final Bitmap bitmap;

    public WallpaperSaveTask(final WallpaperDetailActivity activity, final Bitmap bitmap) {
        super();
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public Boolean doInBackground(Bitmap... bitmaps) {
        try {
            // Public "Pictures/Wallpapers" directory
            File picturesDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "Wallpapers"
            );

            // Create the directory if it doesn't exist
            if (!picturesDir.exists()) {
                // The save fails if the folder is missing and cannot be created.
                boolean dirCreated = picturesDir.mkdirs();
                if (!dirCreated) {
                    return false;
                }
            }

            // Create a file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                    .format(new Date());
            // A seconds-resolution timestamp plus the wallpaper name, for example
            // IMG_20240101_120000_name.png, keeps repeat saves from colliding except within the
            // same second.
            String fileName = "IMG_" + timeStamp + "_" + activity.wallpaperName + ".png";

            // Create the file
            File file = new File(picturesDir, fileName);

            // Write the bitmap to the file
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

            // Add the file to the media scanner
            MediaScannerConnection.scanFile(
                    activity,
                    new String[]{file.getAbsolutePath()},
                    new String[]{"image/png"},
                    new MediaScanNoopListener()
            );

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean success) {
        WallpaperDetailActivity activity = this.activity;

        // Hide loading indicator
        activity.loadingIndicator.setVisibility(View.GONE);
        activity.downloadButton.setEnabled(true);

        if (success) {
            // Show success animation on button
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                if (activity.downloadButton != null && activity.downloadButton.isAttachedToWindow()) {
                    try {
                        PropertyValuesHolder scaleUpX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.2f, 1.0f);
                        PropertyValuesHolder scaleUpY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.2f, 1.0f);

                        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(activity.downloadButton, scaleUpX, scaleUpY);
                        animator.setDuration(500);
                        animator.setInterpolator(new AnticipateOvershootInterpolator());
                        animator.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            WallpaperDetailActivity.showSnackbar(activity, "Wallpaper saved to gallery");
        } else {
            activity.showError("Failed to save wallpaper");
        }
    }
}
