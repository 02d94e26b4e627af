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
 * Click handler for the photo screen. Action 0 picks slot 1, action 1 picks slot 2, and any other
 * action saves both images.
 */
public final class PhotoLoveRClickListener implements View.OnClickListener {
    public final int action;
    public final PhotoLoveActivityR activity;

    public PhotoLoveRClickListener(PhotoLoveActivityR activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PhotoLoveActivityR activity = this.activity;
        switch (action) {
            case 0:
                // The slot is set before picking, so the picked image lands in slot 1.
                activity.selectedSlot = 1;
                activity.pickImageWithPermission();
                break;
            case 1:
                activity.selectedSlot = 2;
                activity.pickImageWithPermission();
                break;

            default:
                // Disabled for the whole save; it is turned back on only on the no-image path
                // here.
                activity.saveButton.setEnabled(false);
                Toast.makeText(activity, "Processing images, please wait...",
                        Toast.LENGTH_SHORT).show();

                // Use a flag to track if either image is uploaded
                boolean hasImage1 = activity.image1Uri != null || activity.previewImage1.getDrawable() != null;
                boolean hasImage2 = activity.image2Uri != null || activity.previewImage2.getDrawable() != null;

                // Validate requirements
                if (!hasImage1 && !hasImage2) {
                    Toast.makeText(activity, "Please select at least one image", Toast.LENGTH_SHORT).show();
                    // Re-enabled so the user can pick an image and tap again.
                    activity.saveButton.setEnabled(true);
                    return;
                }

                // Shared by both listeners so each can see the other's outcome; index 0 is image 1
                // and index 1 is image 2.
                boolean[] results = {true, true}; // Store results for both images
                boolean[] processingComplete = {false, false}; // Track completion status

                // Create a shared handler for post operations
                Handler handler = activity.mainHandler;
                // Work runs on this executor; completion listeners are sent to the main handler so
                // they can touch views.
                Executor executor = activity.executor;

                // Process Image 1
                if (hasImage1) {
                    // May be null when image 1 comes only from the preview's drawable.
                    Uri uri1 = activity.image1Uri;
                    ImageView preview1 = activity.previewImage1;
                    // Handed to the task below. Its listener runs on the main handler through
                    // HandlerExecutor, so it may touch views.
                    ResolvableFuture future1 = ResolvableFuture.create();

                    executor.execute(
                            new WidgetUpdateTask2(
                                    activity,
                                    uri1,
                                    1,
                                    preview1,
                                    future1,
                                    9));
                    // Given hasImage2 so this listener knows whether to wait for the second image
                    // before finishing.
                    future1.addListener(
                            new PhotoImageLoadTask(
                                    activity,
                                    future1,
                                    results,
                                    processingComplete,
                                    hasImage2,
                                    1),
                            new HandlerExecutor(handler));
                } else {
                    // Set as processed since it's not uploaded
                    processingComplete[0] = true;
                }

                // Process Image 2
                if (hasImage2) {
                    // May be null when image 2 comes only from the preview's drawable.
                    Uri uri2 = activity.image2Uri;
                    ImageView preview2 = activity.previewImage2;
                    ResolvableFuture future2 = ResolvableFuture.create();

                    executor.execute(
                            new WidgetUpdateTask2(
                                    activity,
                                    uri2,
                                    2,
                                    preview2,
                                    future2,
                                    9));
                    // The final argument differs from image 1's listener (0 rather than 1).
                    future2.addListener(
                            new PhotoImageLoadTask(
                                    activity,
                                    future2,
                                    results,
                                    processingComplete,
                                    hasImage1,
                                    0),
                            new HandlerExecutor(handler));
                } else {
                    // Set as processed since it's not uploaded
                    processingComplete[1] = true;
                }

                // If neither image is being processed (unreachable after the check above)
                if (!hasImage1 && !hasImage2) {
                    activity.saveAndFinish(false);
                }
        }
    }
}
