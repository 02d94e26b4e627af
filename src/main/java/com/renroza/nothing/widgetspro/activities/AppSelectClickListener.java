package com.renroza.nothing.widgetspro.activities;

import android.view.View;

import animation.ViewAnimationEndAction;

/**
 * Mode 0 and default both clear the search but use different press scales; 1 runs the search; 2
 * closes the screen.
 */
public final class AppSelectClickListener
        implements View.OnClickListener {

    public final int mode;
    public final AppSelectActivity activity;

    public AppSelectClickListener(AppSelectActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                activity.searchInput.setText("");
                activity.searchInput.clearFocus();
                // Shrinks the pressed view to 90 %; the end action is handed view to undo the
                // press.
                view.animate().scaleX(0.9F).scaleY(0.9F).setDuration(100L).withEndAction(new ViewAnimationEndAction(4, view));
                return;

            case 1:
                activity.filterApps(activity.searchInput.getText().toString());
                activity.searchInput.clearFocus();
                return;

            case 2:
                int ignored = AppSelectActivity.DEFAULT_CODE;
                activity.finish();
                // Must follow finish so the closing screen uses these slide animations.
                activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return;

            default:
                activity.searchInput.setText("");
                activity.searchInput.clearFocus();
                // Same as mode 0 but a lighter 95 % press.
                view.animate().scaleX(0.95F).scaleY(0.95F).setDuration(100L).withEndAction(new ViewAnimationEndAction(3, view));
                break;
        }
    }
}
