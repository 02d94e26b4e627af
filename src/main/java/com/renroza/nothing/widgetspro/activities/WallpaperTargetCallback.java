package com.renroza.nothing.widgetspro.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Image-load callback for the wallpaper screen, where mode 0 saves the loaded bitmap and any other
 * mode shows it.
 */
public final class WallpaperTargetCallback extends com.bumptech.glide.request.target.CustomTarget {

    public final int mode;

    public final WallpaperDetailActivity activity;

    public WallpaperTargetCallback(final WallpaperDetailActivity activity, final int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    private void onErrorHidden(Drawable placeholder) {
    }

    private void onPlaceholderHidden(Drawable placeholder) {
    }

    @Override
    public void onResourceReady(Object resource, com.bumptech.glide.request.transition.Transition transition) {
        switch (mode) {
            case 0:
                Bitmap bitmap = (Bitmap) resource;
                // The bitmap is cached before saving so the activity keeps the last loaded copy.
                this.activity.cachedBitmap = bitmap;
                (new WallpaperSaveTask(this.activity, bitmap)).execute(new Bitmap[]{bitmap});
                break;
            default:
                bitmap = (Bitmap) resource;
                this.activity.cachedBitmap = bitmap;
                // The image is set and the spinner hidden before the lifecycle checks, so the
                // result shows even when the zoom-in animation is skipped.
                this.activity.photoView.setImageBitmap(bitmap);
                this.activity.loadingIndicator.setVisibility(View.GONE);

                // A finishing or destroyed activity gets no animation.
                if (this.activity.isFinishing() || this.activity.isDestroyed()) {
                    return;
                }

                // Check if photoView is still attached
                if (this.activity.photoView == null || !this.activity.photoView.isAttachedToWindow()) {
                    return;
                }

                try {
                    View imageView = this.activity.photoView;
                    // The image starts at 110% and eases down to 100% over 800 ms, which gives a
                    // short zoom-settle effect.
                    imageView.setScaleX(1.1f);
                    imageView.setScaleY(1.1f);
                    imageView.animate()
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setDuration(800)
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        switch (mode) {
            case 0:
                // On failure the spinner is always hidden, and in mode 0 the download button is
                // enabled again so the user can retry.
                activity.loadingIndicator.setVisibility(View.GONE);
                activity.downloadButton.setEnabled(true);
                activity.showError("Failed to download wallpaper");
                break;
            default:
                activity.loadingIndicator.setVisibility(View.GONE);
                activity.showError("Failed to load wallpaper");
                break;
        }
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }
    }

}
