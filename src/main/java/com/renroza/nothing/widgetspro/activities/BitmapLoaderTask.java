package com.renroza.nothing.widgetspro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import androidx.concurrent.futures.ResolvableFuture;

/**
 * Runs one of two jobs chosen by mode: 0 stores the result and closes the activity, any other
 * value loads and saves the bitmap.
 */
public final class BitmapLoaderTask implements Runnable {

    public final PhotoActivitySquare activity;
    public final ResolvableFuture callback;
    public final int mode;

    public BitmapLoaderTask(PhotoActivitySquare activitySquare, ResolvableFuture callbackImpl, int mode) {
        this.mode = mode;
        this.activity = activitySquare;
        this.callback = callbackImpl;
    }

    @Override
    public final void run() {
        PhotoActivitySquare activity = this.activity;
        ResolvableFuture callback = this.callback;
        switch (this.mode) {
            case 0:
                // Stores the processed image path for the widget and closes the activity
                int i = PhotoActivitySquare.defaultFlag;
                Handler handler = activity.mainHandler;
                try {
                    // Blocks until the callback has a value; a null path or any exception leads to
                    // the same UI task with mode 1 on the main handler.
                    String imagePath = (String) callback.get();
                    if (imagePath != null) {
                        int appWidgetId = activity.widgetId;
                        // The key carries the widget id, so each widget instance keeps its own
                        // image path.
                        activity.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE).edit().putString("images_" + appWidgetId, imagePath).apply();
                        Intent intent = new Intent();
                        intent.putExtra("appWidgetId", activity.widgetId);
                        // The extra returns the same widget id that was configured.
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else {
                        handler.post(new PhotoSquareRunnable(activity, 1));
                    }
                    return;
                } catch (Exception e) {
                    Log.e("PhotoActivitySquare", "Error processing image", e);
                    handler.post(new PhotoSquareRunnable(activity, 1));
                    return;
                }
            default:
                // Loads the selected or previewed bitmap and hands the saved result to the callback
                int i2 = PhotoActivitySquare.defaultFlag;
                try {
                    Bitmap bitmap;
                    // A picked URI takes priority; without one, the preview's drawable must be a
                    // BitmapDrawable, or the cast throws and the error goes to the callback.
                    if (activity.selectedUri != null) {
                        bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), activity.selectedUri);
                    } else {
                        bitmap = ((BitmapDrawable) activity.previewImage.getDrawable()).getBitmap();
                    }
                    // The callback receives the saved file's result, not the bitmap.
                    callback.set(activity.saveBitmapToFile(bitmap));
                    return;
                } catch (Exception e2) {
                    callback.setException(e2);
                    return;
                }
        }
    }
}
