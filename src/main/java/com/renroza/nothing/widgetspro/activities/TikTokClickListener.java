package com.renroza.nothing.widgetspro.activities;

import android.view.View;

import animation.ViewAnimationEndAction;

/**
 * Mode 0 and 2 clear the search with different press scales; 1 closes the screen; default runs the
 * search.
 */
public final class TikTokClickListener
        implements View.OnClickListener {

    public final int mode;
    public final TikTokSelectActivity activity;

    public TikTokClickListener(TikTokSelectActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                activity.searchInput.setText("");
                activity.searchInput.clearFocus();
                view.animate().scaleX(0.95F).scaleY(0.95F).setDuration(100L).withEndAction(new ViewAnimationEndAction(16, view));
                return;

            case 1:
                int ignored = TikTokSelectActivity.DEFAULT_VALUE;
                activity.finish();
                // Must follow finish so the exit uses these slide animations.
                activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return;

            case 2:
                activity.searchInput.setText("");
                activity.searchInput.clearFocus();
                view.animate().scaleX(0.9F).scaleY(0.9F).setDuration(100L).withEndAction(new ViewAnimationEndAction(15, view));
                return;

            default:
                // Runs the typed query then drops focus, which usually hides the keyboard.
                activity.queryApps(activity.searchInput.getText().toString());
                activity.searchInput.clearFocus();
                break;
        }
    }
}
