package com.renroza.nothing.widgetspro.activities;

import android.util.Log;

import androidx.concurrent.futures.ResolvableFuture;

/**
 * PhotoLoveActivityR's twin of ImageResultRunnable: finishes saving one picture slot once its
 * background result is ready. Mode 1 handles image 1 and any other mode image 2.
 */
public final class PhotoImageLoadTask implements Runnable {
    public final int mode;
    public final PhotoLoveActivityR activity;
    public final ResolvableFuture future;
    public final boolean[] successList;
    public final boolean[] isProcessed;
    public final boolean bothRequired;

    public PhotoImageLoadTask(PhotoLoveActivityR activity, ResolvableFuture future, boolean[] successList, boolean[] isProcessed, boolean bothRequired, int mode) {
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
        int slot = this.mode == 1 ? 0 : 1;
        try {
            String path = (String) future.get();
            if (path != null) {
                activity.putPrefString(activity.widgetId, slot == 0 ? "image1_" : "image2_", path);
            } else {
                // A null path counts as failure. The flags start true, so only failures are
                // written.
                successList[slot] = false;
            }
        } catch (Exception e) {
            Log.e("PhotoLoveActivityR", "Error processing image " + (slot + 1), e);
            successList[slot] = false;
        }
        isProcessed[slot] = true;
        if (bothRequired) {
            // When both tasks are posted to one handler, as PhotoLoveRClickListener does, the
            // second to finish sees the first's flag, and saveAndFinish runs once.
            if (isProcessed[1 - slot]) {
                activity.saveAndFinish(successList[0] && successList[1]);
            }
        } else {
            // With a single image, that image's result alone decides.
            activity.saveAndFinish(successList[slot]);
        }
    }
}
