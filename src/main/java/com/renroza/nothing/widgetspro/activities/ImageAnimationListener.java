package com.renroza.nothing.widgetspro.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.ripple.TypedAnimatorListener;

/**
 * Runs when an outgoing image animation ends: swaps in the new bitmap, re-applies the current
 * shape, then plays an incoming animation chosen by mode (0 fade, 1 scale, anything else rotate).
 */
public final class ImageAnimationListener extends AnimatorListenerAdapter {
    public final PhotoActivityCircleRounded activity;
    public final Bitmap bitmap;
    public final int mode;

    public ImageAnimationListener(PhotoActivityCircleRounded activity, Bitmap bitmap, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Bitmap bitmap = this.bitmap;
        PhotoActivityCircleRounded activity = this.activity;
        switch (mode) {
            case 0:
                activity.photoView.setImageBitmap(bitmap);
                // The shape is re-applied after every bitmap swap, so the new image gets the same
                // outline as the one it replaces.
                activity.applyShape(activity.currentShape);
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(activity.photoView, "alpha", 0f, 1f);
                fadeIn.setDuration(500);
                fadeIn.start();
                break;
            case 1:
                activity.photoView.setImageBitmap(bitmap);
                activity.applyShape(activity.currentShape);
                // Scale is set before the animators start so the first frame already shows 0.3,
                // not the full-size image.
                activity.photoView.setScaleX(0.3f);
                activity.photoView.setScaleY(0.3f);
                ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(activity.photoView, "scaleX", 0.3f, 1f);
                ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(activity.photoView, "scaleY", 0.3f, 1f);
                scaleUpX.setDuration(500);
                scaleUpY.setDuration(500);
                scaleUpX.start();
                scaleUpY.start();
                break;
            default:
                activity.photoView.setImageBitmap(bitmap);
                activity.applyShape(activity.currentShape);
                // Starts at 180 so the spin from 180 to 360 ends at the upright orientation.
                activity.photoView.setRotation(180f);
                ObjectAnimator rotate = ObjectAnimator.ofFloat(activity.photoView, "rotation", 180f, 360f);
                rotate.setDuration(500);
                rotate.setInterpolator(new AccelerateDecelerateInterpolator());
                rotate.addListener(new TypedAnimatorListener(14, this));
                rotate.start();
                break;
        }
    }
}
