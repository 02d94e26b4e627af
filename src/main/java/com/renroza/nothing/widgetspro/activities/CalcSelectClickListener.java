package com.renroza.nothing.widgetspro.activities;

import android.view.View;

import animation.ViewAnimationEndAction;

/**
 * Click handler chosen by mode: 0 and the default clear the search field, 1 applies the filter, 2
 * closes the screen.
 */
public final class CalcSelectClickListener implements View.OnClickListener {
    public final int mode;
    public final CalcSelectActivity activity;

    public CalcSelectClickListener(CalcSelectActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CalcSelectActivity calcSelectActivity = this.activity;
        switch (this.mode) {
            case 0:
                calcSelectActivity.searchInput.setText("");
                calcSelectActivity.searchInput.clearFocus();
                // Press feedback: the view shrinks to 90% over 100 ms and the end action runs
                // afterwards. The animation is never started explicitly.
                view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100L).withEndAction(new ViewAnimationEndAction(7, view));
                break;
            case 1:
                calcSelectActivity.applyFilter(calcSelectActivity.searchInput.getText().toString());
                calcSelectActivity.searchInput.clearFocus();
                break;
            case 2:
                int i = CalcSelectActivity.CLASS_MARKER;
                calcSelectActivity.finish();
                // Plays the slide-back transition on close instead of the default one.
                calcSelectActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            default:
                calcSelectActivity.searchInput.setText("");
                calcSelectActivity.searchInput.clearFocus();
                // Same as mode 0, but with a smaller 95% shrink.
                view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100L).withEndAction(new ViewAnimationEndAction(6, view));
                break;
        }
    }
}
