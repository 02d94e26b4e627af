package com.renroza.nothing.widgetspro.activities;

import android.view.View;

import animation.ViewAnimationEndAction;

/**
 * Click handler for the gallery picker, where mode selects clear, search, back, or a second clear
 * button with a lighter press scale.
 */
public final class SimpleClickListener implements View.OnClickListener {

    public final int mode;

    public final GallerySelectActivity activity;

    public SimpleClickListener(final GallerySelectActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        GallerySelectActivity activity = this.activity;

        switch (mode) {
            case 0:
                // Lighter clear button animation
                activity.searchInput.setText("");
                activity.searchInput.clearFocus();
                // The press-scale animation is never started explicitly, so it relies on
                // ViewPropertyAnimator starting itself.
                v.animate()
                        .scaleX(0.9f)
                        .scaleY(0.9f)
                        .setDuration(100)
                        .withEndAction(new ViewAnimationEndAction(13, v));
                return;
            case 1:
                // Search with the current text
                activity.filterApps(activity.searchInput.getText().toString());
                activity.searchInput.clearFocus();
                return;
            case 2:
                // Handle back button click
                activity.finish();
                // The override must follow finish() so that the slide replaces the default exit
                // animation.
                activity.overridePendingTransition(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                return;
            default:
                // Lighter clear button animation
                activity.searchInput.setText("");
                activity.searchInput.clearFocus();
                v.animate()
                        .scaleX(0.95f)
                        .scaleY(0.95f)
                        .setDuration(100)
                        .withEndAction(new ViewAnimationEndAction(12, v));
                return;
        }
    }
}
