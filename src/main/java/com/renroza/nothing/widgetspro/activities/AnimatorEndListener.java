package com.renroza.nothing.widgetspro.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Runs follow-up work when an animation ends; mode picks the target type and what is done with
 * value.
 */
public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final int mode;
    public final Object target;
    public final Object value;

    public AnimatorEndListener(int mode, Object target, Object value) {
        this.mode = mode;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        Object target = this.target;
        Object val = this.value;
        switch (mode) {
            // Modes 0 to 2 need a PhotoActivityCircleDuplicate target and a Bitmap value, and each
            // swaps the image in before running its own entrance animation.
            case 0:
                PhotoActivityCircleDuplicate photoActivityCircleDuplicate = (PhotoActivityCircleDuplicate) target;
                photoActivityCircleDuplicate.imageView.setImageBitmap((Bitmap) val);
                // The current mode is reapplied after the new bitmap is set, so the new image gets
                // it too.
                photoActivityCircleDuplicate.applyMode(photoActivityCircleDuplicate.currentMode);
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(photoActivityCircleDuplicate.imageView, "alpha", 0f, 1f);
                alphaAnimator.setDuration(500L);
                alphaAnimator.start();
                break;
            case 1:
                PhotoActivityCircleDuplicate photoActivityCircleDuplicate2 = (PhotoActivityCircleDuplicate) target;
                photoActivityCircleDuplicate2.imageView.setImageBitmap((Bitmap) val);
                photoActivityCircleDuplicate2.applyMode(photoActivityCircleDuplicate2.currentMode);
                // The scale is set to 0.3 first so the view does not flash at full size before the
                // animators start.
                photoActivityCircleDuplicate2.imageView.setScaleX(0.3f);
                photoActivityCircleDuplicate2.imageView.setScaleY(0.3f);
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(photoActivityCircleDuplicate2.imageView, "scaleX", 0.3f, 1f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(photoActivityCircleDuplicate2.imageView, "scaleY", 0.3f, 1f);
                scaleX.setDuration(500L);
                scaleY.setDuration(500L);
                scaleX.start();
                scaleY.start();
                break;
            case 2:
                PhotoActivityCircleDuplicate photoActivityCircleDuplicate3 = (PhotoActivityCircleDuplicate) target;
                photoActivityCircleDuplicate3.imageView.setImageBitmap((Bitmap) val);
                photoActivityCircleDuplicate3.applyMode(photoActivityCircleDuplicate3.currentMode);
                // Setting the rotation to 180 first makes the 180-to-360 turn start from where the
                // view already is.
                photoActivityCircleDuplicate3.imageView.setRotation(180f);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(photoActivityCircleDuplicate3.imageView, "rotation", 180f, 360f);
                objectAnimator.setDuration(500L);
                objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                objectAnimator.addListener(new app.ripple.TypedAnimatorListener(12, this));
                objectAnimator.start();
                break;
            default:
                // Kind 3 was androidx.transition's own running-animator bookkeeping that R8 merged
                // in; the app never constructs it and the library keeps its own.
                break;
        }
    }

    /** No kind the app builds acts on start. */
    @Override
    public void onAnimationStart(Animator animator) {
        switch (mode) {
            default:
                super.onAnimationStart(animator);
                break;
        }
    }
}
