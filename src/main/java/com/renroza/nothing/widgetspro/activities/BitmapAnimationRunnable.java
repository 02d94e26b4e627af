package com.renroza.nothing.widgetspro.activities;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Puts a decoded bitmap into PhotoActivityCircle's preview, on the thread it is posted to.
 */
public final class BitmapAnimationRunnable implements Runnable {

    public final int mode;
    public final PhotoActivityCircle activity;
    public final Bitmap bitmap;

    public BitmapAnimationRunnable(PhotoActivityCircle activity, Bitmap bitmap, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        Bitmap bitmap = this.bitmap;
        PhotoActivityCircle activity = this.activity;
        // Modes 0 and 1 show the image at once; any other mode plays the transition chosen by
        // transitionType.
        switch (mode) {
            case 0:
                // A null bitmap leaves the preview as it was in every mode.
                if (bitmap != null) {
                    activity.imageView.setImageBitmap(bitmap);
                    activity.applyImageStyle(activity.imageStyle);
                    activity.onImageReady();
                }
                return;
            case 1:
                if (bitmap != null) {
                    activity.imageView.setImageBitmap(bitmap);
                    activity.applyImageStyle(activity.imageStyle);
                    activity.onImageReady();
                }
                return;
            default:
                if (bitmap != null) {
                    int i = activity.transitionType;
                    // transitionType 0 fades, 1 slides, 2 scales and 3 rotates; any other value
                    // swaps the image with no animation.
                    if (i != 0) {
                        if (i != 1) {
                            if (i != 2) {
                                if (i != 3) {
                                    activity.imageView.setImageBitmap(bitmap);
                                    activity.applyImageStyle(activity.imageStyle);
                                } else {
                                    // Each animation hides the old image over 500 ms; the listener
                                    // then sets the new bitmap and plays the reveal for the
                                    // matching type.
                                    ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(activity.imageView, "rotation", 0f, 180f);
                                    rotateAnim.setDuration(500);
                                    rotateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                                    rotateAnim.addListener(new ImageRevealAnimatorListener(activity, bitmap, 3));
                                    rotateAnim.start();
                                }
                            } else {
                                ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(activity.imageView, "scaleX", 1f, 0.3f);
                                ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(activity.imageView, "scaleY", 1f, 0.3f);
                                scaleXAnim.setDuration(500);
                                scaleYAnim.setDuration(500);
                                // Only scaleX has the listener, so the swap runs once, when X
                                // ends; both animations share a 500 ms duration.
                                scaleXAnim.addListener(new ImageRevealAnimatorListener(activity, bitmap, 2));
                                scaleXAnim.start();
                                scaleYAnim.start();
                            }
                        } else {
                            // Slides left by the container width, so the image fully leaves the
                            // preview.
                            ObjectAnimator slideAnim = ObjectAnimator.ofFloat(activity.imageView, "translationX", 0, -activity.previewContainer.getWidth());
                            slideAnim.setDuration(500);
                            slideAnim.addListener(new ImageRevealAnimatorListener(activity, bitmap, 1));
                            slideAnim.start();
                        }
                    } else {
                        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(activity.imageView, "alpha", 1f, 0f);
                        fadeAnim.setDuration(500);
                        fadeAnim.addListener(new ImageRevealAnimatorListener(activity, bitmap, 0));
                        fadeAnim.start();
                    }
                }
                return;
        }
    }
}
