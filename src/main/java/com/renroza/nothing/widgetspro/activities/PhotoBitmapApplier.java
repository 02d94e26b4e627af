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
                    int i2 = photoActivityCircleRounded.transitionType;
                    // transitionType 0 fades out, 2 shrinks, 3 rotates; any other value swaps the
                    // image without animation.
                    if (i2 != 0) {
                        if (i2 != 2) {
                            if (i2 != 3) {
                                photoActivityCircleRounded.imageView.setImageBitmap(bitmap);
                                photoActivityCircleRounded.applyShape(photoActivityCircleRounded.currentShape);
                                break;
                            } else {
                                ObjectAnimator objectAnimatorOfFloat = ObjectAnimator.ofFloat(photoActivityCircleRounded.imageView, "rotation", 0.0f, 180.0f);
                                objectAnimatorOfFloat.setDuration(500L);
                                objectAnimatorOfFloat.setInterpolator(new AccelerateDecelerateInterpolator());
                                // The listener swaps in the new bitmap once the outgoing animation
                                // ends.
                                objectAnimatorOfFloat.addListener(new ImageAnimationListener(photoActivityCircleRounded, bitmap, 2));
                                objectAnimatorOfFloat.start();
                                break;
                            }
                        } else {
                            ObjectAnimator objectAnimatorOfFloat2 = ObjectAnimator.ofFloat(photoActivityCircleRounded.imageView, "scaleX", 1.0f, 0.3f);
                            ObjectAnimator objectAnimatorOfFloat3 = ObjectAnimator.ofFloat(photoActivityCircleRounded.imageView, "scaleY", 1.0f, 0.3f);
                            objectAnimatorOfFloat2.setDuration(500L);
                            objectAnimatorOfFloat3.setDuration(500L);
                            // Only the scaleX animator has the listener. Both run for 500 ms, so
                            // they end together.
                            objectAnimatorOfFloat2.addListener(new ImageAnimationListener(photoActivityCircleRounded, bitmap, 1));
                            objectAnimatorOfFloat2.start();
                            objectAnimatorOfFloat3.start();
                            break;
                        }
                    } else {
                        ObjectAnimator objectAnimatorOfFloat4 = ObjectAnimator.ofFloat(photoActivityCircleRounded.imageView, "alpha", 1.0f, 0.0f);
                        objectAnimatorOfFloat4.setDuration(500L);
                        objectAnimatorOfFloat4.addListener(new ImageAnimationListener(photoActivityCircleRounded, bitmap, 0));
                        objectAnimatorOfFloat4.start();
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
