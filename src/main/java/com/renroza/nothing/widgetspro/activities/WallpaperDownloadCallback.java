package com.renroza.nothing.widgetspro.activities;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

// ================================================================
// WallpaperDownloadCallback — applies a downloaded wallpaper bitmap
// ================================================================
public final class WallpaperDownloadCallback extends com.bumptech.glide.request.target.CustomTarget {
    public final WallpaperDetailActivity activity;
    public final int option;
    public final ProgressDialog progressDialog;

    public WallpaperDownloadCallback(WallpaperDetailActivity activity, int option, ProgressDialog progressDialog) {
        this.activity = activity;
        this.option = option;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onResourceReady(Object resource, com.bumptech.glide.request.transition.Transition result) {
        Bitmap bitmap = (Bitmap) resource;
        // Cached on the activity before applying, so the bitmap stays reachable after the task
        // starts.
        activity.cachedBitmap = bitmap;

        // Execute wallpaper setting task
        WallpaperApplyTask setTask = new WallpaperApplyTask(
                activity, bitmap, option, progressDialog);
        setTask.execute();
    }

    @Override
    public final void onLoadFailed(Drawable errorDrawable) {
        // The dialog is dismissed here because no apply task runs on failure.
        progressDialog.dismiss();
        activity.showError("Failed to download wallpaper");
    }

    @Override
    public final void onLoadCleared(Drawable placeholderDrawable) {
    }
}
