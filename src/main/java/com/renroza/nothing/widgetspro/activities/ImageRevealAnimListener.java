package com.renroza.nothing.widgetspro.activities;

import app.ripple.TypedAnimatorListener;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;


/**
 * Runs after the outgoing image's exit animation and brings in the new bitmap with one of four
 * entry styles.
 */
public final class ImageRevealAnimListener extends AnimatorListenerAdapter {
    public final int style;
    public final PhotoActivityCircleR activity;
    public final Bitmap bitmap;

    public ImageRevealAnimListener(PhotoActivityCircleR activity, Bitmap bitmap, int style) {
        this.style = style;
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Every style sets the bitmap and reapplies the current effect first, so a new image never
        // shows without the active effect.
        switch (this.style) {
            case 0:
                this.activity.photoView.setImageBitmap(this.bitmap);
                this.activity.applyEffect(this.activity.effectEnabled);
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this.activity.photoView, "alpha", new float[]{0.0f, 1.0f});
                fadeIn.setDuration(500);
                fadeIn.start();
                return;
            case 1:
                this.activity.photoView.setImageBitmap(this.bitmap);
                this.activity.applyEffect(this.activity.effectEnabled);
                // Starts one container width to the right, then slides back to zero, e.g. a 1080px
                // container animates from 1080 to 0.
                this.activity.photoView.setTranslationX((float) this.activity.photoContainer.getWidth());
                ObjectAnimator slideIn = ObjectAnimator.ofFloat(this.activity.photoView, "translationX", new float[]{(float) this.activity.photoContainer.getWidth(), 0.0f});
                slideIn.setDuration(500);
                slideIn.start();
                return;
            case 2:
                this.activity.photoView.setImageBitmap(this.bitmap);
                this.activity.applyEffect(this.activity.effectEnabled);
                // The scale is preset to 0.3 so the first frame matches the animator's start
                // value.
                this.activity.photoView.setScaleX(0.3f);
                this.activity.photoView.setScaleY(0.3f);
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(this.activity.photoView, "scaleX", new float[]{0.3f, 1.0f});
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(this.activity.photoView, "scaleY", new float[]{0.3f, 1.0f});
                scaleX.setDuration(500);
                scaleY.setDuration(500);
                scaleX.start();
                scaleY.start();
                return;
            default:
                this.activity.photoView.setImageBitmap(this.bitmap);
                this.activity.applyEffect(this.activity.effectEnabled);
                // Rotation runs 180 to 360 degrees, ending upright; the end listener takes this
                // listener as its argument.
                this.activity.photoView.setRotation(180.0f);
                ObjectAnimator rotate = ObjectAnimator.ofFloat(this.activity.photoView, "rotation", new float[]{180.0f, 360.0f});
                rotate.setDuration(500);
                rotate.setInterpolator(new AccelerateDecelerateInterpolator());
                rotate.addListener(new TypedAnimatorListener(13, this));
                rotate.start();
                return;
        }
    }
}
