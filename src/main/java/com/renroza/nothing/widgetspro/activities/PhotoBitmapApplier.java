package com.renroza.nothing.widgetspro.activities;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Shows a decoded bitmap on the main thread. Modes 0 and the default set it at once; mode 1 first
 * runs the chosen transition. A null bitmap does nothing in every mode.
 */
public final class PhotoBitmapApplier implements Runnable {
    public final int mode;
    public final PhotoActivityCircleRounded activity;
    public final Bitmap bitmap;

    public PhotoBitmapApplier(PhotoActivityCircleRounded photoActivityCircleRounded, Bitmap bitmap, int mode) {
        this.mode = mode;
        this.activity = photoActivityCircleRounded;
        this.bitmap = bitmap;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Bitmap bitmap = this.bitmap;
        PhotoActivityCircleRounded photoActivityCircleRounded = this.activity;
        switch (this.mode) {
            case 0:
                if (bitmap != null) {
                    photoActivityCircleRounded.imageView.setImageBitmap(bitmap);
                    // The shape is applied again after each new bitmap so the mask matches the new
                    // image.
                    photoActivityCircleRounded.applyShape(photoActivityCircleRounded.currentShape);
                    break;
                } else {
                    int i = PhotoActivityCircleRounded.CLASS_MARKER;
                    photoActivityCircleRounded.getClass();
                    break;
                }
            case 1:
                if (bitmap != null) {
                    int transitionType = photoActivityCircleRounded.transitionType;
                    // transitionType 0 fades out, 2 shrinks, 3 rotates; any other value swaps the
                    // image without animation.
                    if (transitionType != 0) {
                        if (transitionType != 2) {
                            if (transitionType != 3) {
                                photoActivityCircleRounded.imageView.setImageBitmap(bitmap);
                                photoActivityCircleRounded.applyShape(photoActivityCircleRounded.currentShape);
                                break;
                            } else {
                                ObjectAnimator rotateOut = ObjectAnimator.ofFloat(photoActivityCircleRounded.imageView, "rotation", 0.0f, 180.0f);
                                rotateOut.setDuration(500L);
                                rotateOut.setInterpolator(new AccelerateDecelerateInterpolator());
                                // The listener swaps in the new bitmap once the outgoing animation
                                // ends.
                                rotateOut.addListener(new ImageAnimationListener(photoActivityCircleRounded, bitmap, 2));
                                rotateOut.start();
                                break;
                            }
                        } else {
                            ObjectAnimator shrinkX = ObjectAnimator.ofFloat(photoActivityCircleRounded.imageView, "scaleX", 1.0f, 0.3f);
                            ObjectAnimator shrinkY = ObjectAnimator.ofFloat(photoActivityCircleRounded.imageView, "scaleY", 1.0f, 0.3f);
                            shrinkX.setDuration(500L);
                            shrinkY.setDuration(500L);
                            // Only the scaleX animator has the listener. Both run for 500 ms, so
                            // they end together.
                            shrinkX.addListener(new ImageAnimationListener(photoActivityCircleRounded, bitmap, 1));
                            shrinkX.start();
                            shrinkY.start();
                            break;
                        }
                    } else {
                        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(photoActivityCircleRounded.imageView, "alpha", 1.0f, 0.0f);
                        fadeOut.setDuration(500L);
                        fadeOut.addListener(new ImageAnimationListener(photoActivityCircleRounded, bitmap, 0));
                        fadeOut.start();
                        break;
                    }
                } else {
                    int i3 = PhotoActivityCircleRounded.CLASS_MARKER;
                    photoActivityCircleRounded.getClass();
                    break;
                }
            default:
                if (bitmap != null) {
                    photoActivityCircleRounded.imageView.setImageBitmap(bitmap);
                    photoActivityCircleRounded.applyShape(photoActivityCircleRounded.currentShape);
                    break;
                } else {
                    int i4 = PhotoActivityCircleRounded.CLASS_MARKER;
                    photoActivityCircleRounded.getClass();
                    break;
                }
        }
    }
}
