package com.renroza.nothing.widgetspro.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.ripple.TypedAnimatorListener;

/**
 * Runs when an outgoing animation ends: sets the new bitmap, reapplies the current state, then
 * plays the entry animation chosen by kind.
 */
public final class ImageRevealAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final PhotoActivityCircle circle;
    public final Bitmap bitmap;

    public ImageRevealAnimatorListener(PhotoActivityCircle circle, Bitmap bitmap, int kind) {
        this.kind = kind;
        this.circle = circle;
        this.bitmap = bitmap;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.kind) {
            case 0:
                Bitmap bitmap = this.bitmap;
                this.circle.imageView.setImageBitmap(bitmap);
                // State is applied after the bitmap is set so it covers the new image.
                this.circle.applyState(this.circle.currentState);
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this.circle.imageView, "alpha", 0f, 1f);
                fadeIn.setDuration(500L);
                fadeIn.start();
                return;
            case 1:
                this.circle.imageView.setImageBitmap(this.bitmap);
                this.circle.applyState(this.circle.currentState);
                // The start offset is set before starting so the image does not flash at its final
                // place; it starts one container width to the right, e.g. 1080 px for a 1080 px
                // wide container.
                this.circle.imageView.setTranslationX(this.circle.container.getWidth());
                ObjectAnimator slideIn = ObjectAnimator.ofFloat(this.circle.imageView, "translationX", this.circle.container.getWidth(), 0f);
                slideIn.setDuration(500L);
                slideIn.start();
                return;
            case 2:
                this.circle.imageView.setImageBitmap(this.bitmap);
                this.circle.applyState(this.circle.currentState);
                // The image starts at 30 percent size and both axes grow to full size over 500 ms
                // at the same time.
                this.circle.imageView.setScaleX(0.3F);
                this.circle.imageView.setScaleY(0.3F);
                ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(this.circle.imageView, "scaleX", 0.3F, 1f);
                ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(this.circle.imageView, "scaleY", 0.3F, 1f);
                scaleUpX.setDuration(500);
                scaleUpY.setDuration(500);
                scaleUpX.start();
                scaleUpY.start();
                return;
            default:
                this.circle.imageView.setImageBitmap(this.bitmap);
                this.circle.applyState(this.circle.currentState);
                // The image turns from 180 to 360 degrees, ending upright, and a further end
                // listener is attached with kind 11.
                this.circle.imageView.setRotation(180);
                ObjectAnimator rotateObjectAnimator = ObjectAnimator.ofFloat(this.circle.imageView, "rotation", 180f, 360f);
                rotateObjectAnimator.setDuration(500L);
                rotateObjectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                rotateObjectAnimator.addListener(new TypedAnimatorListener(11, this));
                rotateObjectAnimator.start();
        }
    }
}
