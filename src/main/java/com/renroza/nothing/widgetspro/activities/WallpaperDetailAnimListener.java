package com.renroza.nothing.widgetspro.activities;

import android.animation.Animator;
import android.view.View;

/**
 * Animator listener shared by the detail screen's animations, where mode picks the behaviour: 0
 * restores the content view on cancel, and any other value finishes the activity.
 */
public final class WallpaperDetailAnimListener implements Animator.AnimatorListener {

    public final int mode;

    public final WallpaperDetailActivity activity;

    public WallpaperDetailAnimListener(final WallpaperDetailActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    private void onEndHidden(Animator animation) {
    }

    private void onCancelHidden(Animator animation) {
    }

    private void onRepeatHidden(Animator animation) {
    }

    private void onStartHidden(Animator animation) {
    }

    private void onUnusedHidden(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // A cancelled mode-0 animation could leave the content half faded, so it is forced visible
        // again, and only if the view exists.
        switch (mode) {
            case 0:
                if (this.activity.contentView != null) {
                    this.activity.contentView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                // The isFinishing guard stops a second finishAfterTransition when the activity is
                // already closing.
                if (!this.activity.isFinishing()) {
                    this.activity.finishAfterTransition();
                }
                break;
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (mode) {
            case 0:
                break;
            default:
                // Only a non-zero mode finishes on end, and the isFinishing check keeps a repeat
                // end callback from finishing twice.
                if (!this.activity.isFinishing()) {
                    // Make sure view is hidden
                    this.activity.contentView.setVisibility(View.INVISIBLE);
                    // The view is hidden first so it does not flash back at full opacity while the
                    // exit transition runs.
                    this.activity.finishAfterTransition();
                }
                break;
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }

    }

    @Override
    public void onAnimationStart(Animator animation) {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }
    }
}
