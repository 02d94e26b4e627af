package com.renroza.nothing.widgetspro.activities;

import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.concurrent.futures.ResolvableFuture;
import app.widget.task.WidgetUpdateTask2;

import java.util.concurrent.Executor;

/**
 * Handles the two image-slot pickers (modes 0 and 1) and the save button (any other mode) of the
 * photo widget screen.
 */
public final class PhotoLoveClickListener implements View.OnClickListener {
    public final int mode;
    public final PhotoLoveActivity activity;

    public PhotoLoveClickListener(PhotoLoveActivity activity, int mode) {

        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final PhotoLoveActivity photoLoveActivity = this.activity;
        switch (this.mode) {
            case 0:
                // Records the slot number first so the picker result knows which preview it fills.
                photoLoveActivity.selectedSlot = 1;
                photoLoveActivity.pickImageWithPermission();
                break;
            case 1:
                photoLoveActivity.selectedSlot = 2;
                photoLoveActivity.pickImageWithPermission();
                break;
            default:
                // The button stays disabled while images are processed, which blocks a second
                // save; every early exit must enable it again.
                photoLoveActivity.saveButton.setEnabled(false);
                Toast.makeText(photoLoveActivity, "Processing images, please wait...", Toast.LENGTH_SHORT).show();

                // A slot counts as filled if a new image was picked or the preview already shows
                // one.
                boolean hasImage1 = photoLoveActivity.image1Uri != null || photoLoveActivity.previewImage1.getDrawable() != null;
                boolean hasImage2 = photoLoveActivity.image2Uri != null || photoLoveActivity.previewImage2.getDrawable() != null;

                if (!hasImage1 && !hasImage2) {
                    Toast.makeText(photoLoveActivity, "Please select at least one image", Toast.LENGTH_SHORT).show();
                    photoLoveActivity.saveButton.setEnabled(true);
                    break;
                } else {
                    // Both result callbacks share these arrays; each marks its own index through
                    // its last argument, 0 or 1.
                    boolean[] successFlags = {true, true};
                    final boolean[] doneFlags = {false, false};
                    final Handler handler = photoLoveActivity.mainHandler;
                    final Executor executor = photoLoveActivity.executor;

                    if (hasImage1) {
                        Uri uri = photoLoveActivity.image1Uri;
                        ImageView imageView = photoLoveActivity.previewImage1;
                        ResolvableFuture bitmapCallbackImpl = ResolvableFuture.create();
                        // Decoding runs on the background executor; the listener below is posted
                        // through the main handler so UI work happens on the main thread.
                        executor.execute(new WidgetUpdateTask2(photoLoveActivity, uri, 1, imageView, bitmapCallbackImpl, 8));
                        
                        ImageResultRunnable imageResultRunnable = new ImageResultRunnable(photoLoveActivity, bitmapCallbackImpl, successFlags, doneFlags, hasImage2, 0);
                        bitmapCallbackImpl.addListener(imageResultRunnable, new HandlerExecutor(handler));
                    } else {
                        // An empty slot is marked done at once, so completion depends only on the
                        // slots actually being processed.
                        doneFlags[0] = true;
                    }

                    if (hasImage2) {
                        Uri uri2 = photoLoveActivity.image2Uri;
                        ImageView imageView2 = photoLoveActivity.previewImage2;
                        ResolvableFuture bitmapCallbackImpl2 = ResolvableFuture.create();
                        executor.execute(new WidgetUpdateTask2(photoLoveActivity, uri2, 2, imageView2, bitmapCallbackImpl2, 8));

                        ImageResultRunnable imageResultRunnable2 = new ImageResultRunnable(photoLoveActivity, bitmapCallbackImpl2, successFlags, doneFlags, hasImage1, 1);
                        bitmapCallbackImpl2.addListener(imageResultRunnable2, new HandlerExecutor(handler));
                    } else {
                        doneFlags[1] = true;
                    }

                    // The earlier branch already handled the case with no images, so this check is
                    // never true here.
                    if (!hasImage1 && !hasImage2) {
                        photoLoveActivity.saveAndFinish(false);
                        break;
                    }
                }
                break;
        }
    }
}
