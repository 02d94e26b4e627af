package com.renroza.nothing.widgetspro.activities;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Posted work that shows a loaded bitmap, where modes 0 and 1 swap it in directly and any other
 * mode animates the change by transitionType.
 */
public final class PhotoAnimationRunnable implements Runnable {

    public final int mode;

    public final PhotoActivityCircleR activity;

    public final Bitmap bitmap;

    public PhotoAnimationRunnable(final PhotoActivityCircleR activity, final Bitmap bitmap, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        Bitmap finalBitmap = this.bitmap;
        PhotoActivityCircleR activity = this.activity;

        // A null bitmap does nothing in every mode, so the previous image stays on screen.
        switch (mode) {
            case 0:
                if (finalBitmap != null) {
                    activity.photoView.setImageBitmap(finalBitmap);
                    // The style is applied again after every setImageBitmap, so the current style
                    // also covers the new image.
                    activity.applyImageStyle(activity.imageStyle);
                    activity.onImageShown();
                }
                break;
            case 1:
                if (finalBitmap != null) {
                    activity.photoView.setImageBitmap(finalBitmap);
                    activity.applyImageStyle(activity.imageStyle);
                    activity.onImageShown();
                }
                break;
            default:
                if (finalBitmap != null) {
                    // transitionType values are 0 fade, 1 slide, 2 scale, 3 flip, and any other
                    // value swaps the image with no animation and does not call onImageShown.
                    if (activity.transitionType == 0) {
                        // Fade animation
                        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(activity.photoView, "alpha", 1f, 0f);
                        alphaAnim.setDuration(500);
                        alphaAnim.addListener(new ImageRevealAnimListener(activity, finalBitmap, 0));
                        alphaAnim.start();
                    } else if (activity.transitionType == 1) {
                        // Slide animation
                        ObjectAnimator slideAnim = ObjectAnimator.ofFloat(activity.photoView, "translationX", 0,
                                -activity.previewContainer.getWidth());
                        slideAnim.setDuration(500);
                        slideAnim.addListener(new ImageRevealAnimListener(activity, finalBitmap, 1));
                        slideAnim.start();
                    } else if (activity.transitionType == 2) {
                        // Scale animation
                        ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(activity.photoView, "scaleX", 1f, 0.3f);
                        ObjectAnimator scaleAnim2 = ObjectAnimator.ofFloat(activity.photoView, "scaleY", 1f, 0.3f);
                        scaleAnim.setDuration(500);
                        scaleAnim2.setDuration(500);
                        // Only the X animator carries the listener, so the follow-up runs once,
                        // and both animators share a 500 ms duration so they finish together.
                        scaleAnim.addListener(new ImageRevealAnimListener(activity, finalBitmap, 2));
                        scaleAnim.start();
                        scaleAnim2.start();
                    } else if (activity.transitionType == 3) {
                        // Flip animation
                        ObjectAnimator flipAnim = ObjectAnimator.ofFloat(activity.photoView, "rotation", 0f, 180f);
                        flipAnim.setDuration(500);
                        flipAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                        flipAnim.addListener(new ImageRevealAnimListener(activity, finalBitmap, 3));
                        flipAnim.start();
                    } else {
                        // Fallback - just change source
                        activity.photoView.setImageBitmap(finalBitmap);
                        activity.applyImageStyle(activity.imageStyle);
                    }
                }
                break;
        }
    }
}
