package com.renroza.nothing.widgetspro.activities;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Runs one of three actions picked by mode, all on the activity's image view; meant to be posted
 * to the UI thread since it touches views.
 */
public final class PhotoRevealRunnable implements Runnable {
    public final int mode;
    public final PhotoActivityCircleDuplicate activity;
    public final Bitmap bitmap;

    public PhotoRevealRunnable(PhotoActivityCircleDuplicate activity, Bitmap bitmap, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        final Bitmap bitmap = this.bitmap;
        final PhotoActivityCircleDuplicate activity = this.activity;
        switch (mode) {
            case 0:
                // A null bitmap leaves the current image and shape untouched.
                if (bitmap != null) {
                    activity.imageView.setImageBitmap(bitmap);
                    // Reapplies the shape after the image changes, using the stored circle flag.
                    activity.updateShape(activity.circleMode);
                    return;
                }
                return;
            case 1:
                if (bitmap != null) {
                    // Animation mode 0 fades, 2 shrinks, 3 rotates; any other swaps the image at once
                    int i = activity.animationMode;
                    if (i != 0) {
                        if (i != 2) {
                            if (i != 3) {
                                activity.imageView.setImageBitmap(bitmap);
                                activity.updateShape(activity.circleMode);
                                return;
                            }
                            // Only the first half-turn runs here; the end listener is given the
                            // bitmap so the swap waits until the animation ends.
                            ObjectAnimator rotate = ObjectAnimator.ofFloat(activity.imageView, "rotation", new float[]{0.0f, 180.0f});
                            rotate.setDuration(500);
                            rotate.setInterpolator(new AccelerateDecelerateInterpolator());
                            rotate.addListener(new AnimatorEndListener(2, activity, bitmap));
                            rotate.start();
                            return;
                        }
                        // Both axes shrink to 30 percent over the same 500 ms, so one end listener
                        // on the X animator is enough.
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(activity.imageView, "scaleX", new float[]{1.0f, 0.3f});
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(activity.imageView, "scaleY", new float[]{1.0f, 0.3f});
                        scaleX.setDuration(500);
                        scaleY.setDuration(500);
                        scaleX.addListener(new AnimatorEndListener(1, activity, bitmap));
                        scaleX.start();
                        scaleY.start();
                        return;
                    }
                    // The view fades to fully transparent before the end listener gets the new
                    // bitmap.
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(activity.imageView, "alpha", new float[]{1.0f, 0.0f});
                    alpha.setDuration(500);
                    alpha.addListener(new AnimatorEndListener(0, activity, bitmap));
                    alpha.start();
                    return;
                }
                return;
            default:
                // Any mode other than 0 or 1 acts like mode 0.
                if (bitmap != null) {
                    activity.imageView.setImageBitmap(bitmap);
                    activity.updateShape(activity.circleMode);
                    return;
                }
                return;
        }
    }
}
