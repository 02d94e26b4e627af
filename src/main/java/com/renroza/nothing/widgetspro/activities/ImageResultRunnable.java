package com.renroza.nothing.widgetspro.activities;

import android.util.Log;

import androidx.concurrent.futures.ResolvableFuture;

/**
 * Finishes saving one of the two picture slots once its background result is ready. Mode 0 handles
 * slot 1 and any other mode handles slot 2.
 */
public final class ImageResultRunnable implements Runnable {
    public final int mode;
    public final PhotoLoveActivity activity;
    public final ResolvableFuture future;
    public final boolean[] successList;
    public final boolean[] isProcessed;
    public final boolean bothRequired;

    public ImageResultRunnable(PhotoLoveActivity activity, ResolvableFuture future, boolean[] successList, boolean[] isProcessed, boolean bothRequired, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.future = future;
        this.successList = successList;
        this.isProcessed = isProcessed;
        this.bothRequired = bothRequired;
    }

    @Override
    public final void run() {
        // When both images are saved, only the one that finishes last completes the save
        switch (this.mode) {
            case 0:
                PhotoLoveActivity activity = this.activity;
                ResolvableFuture future = this.future;
                boolean[] successList = this.successList;
                boolean[] isProcessed = this.isProcessed;
                boolean bothRequired = this.bothRequired;
                int slot = 0;

                try {
                    // Blocks until the bitmap save is done, so this must not run on the main
                    // thread.
                    String path = (String) future.get();
                    if (path != null) {
                        activity.putPrefString(activity.widgetId, "image1_", path);
                    } else {
                        // Slots start as successful and are only ever set to false here.
                        successList[slot] = false;
                    }
                } catch (Exception e) {
                    Log.e("PhotoLoveActivity", "Error processing image 1", e);
                    successList[slot] = false;
                }
                isProcessed[slot] = true;
                if (bothRequired) {
                    if (isProcessed[1]) {
                        activity.saveAndFinish(successList[0] && successList[1]);
                    }
                } else {
                    activity.saveAndFinish(successList[slot]);
                }
                return;
            default:
                PhotoLoveActivity activity2 = this.activity;
                ResolvableFuture future2 = this.future;
                boolean[] successList2 = this.successList;
                boolean[] isProcessed2 = this.isProcessed;
                boolean bothRequired2 = this.bothRequired;
                int slot2 = 1;

                try {
                    String path2 = (String) future2.get();
                    if (path2 != null) {
                        activity2.putPrefString(activity2.widgetId, "image2_", path2);
                    } else {
                        successList2[slot2] = false;
                    }
                } catch (Exception e2) {
                    Log.e("PhotoLoveActivity", "Error processing image 2", e2);
                    successList2[slot2] = false;
                }
                isProcessed2[slot2] = true;
                if (bothRequired2) {
                    if (isProcessed2[0]) {
                        activity2.saveAndFinish(successList2[0] && successList2[1]);
                    }
                } else {
                    activity2.saveAndFinish(successList2[slot2]);
                }
                return;
        }
    }
}
