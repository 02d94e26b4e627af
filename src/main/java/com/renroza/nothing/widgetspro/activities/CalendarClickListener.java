package com.renroza.nothing.widgetspro.activities;

import android.view.View;

import animation.ViewAnimationEndAction;

/**
 * Click handler; action picks the behaviour: 0 and default clear the search with a press
 * animation, 1 applies the filter, 2 closes the screen.
 */
public final class CalendarClickListener implements View.OnClickListener {
    public final int action;
    public final CalendarSelectActivity activity;

    public CalendarClickListener(CalendarSelectActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        CalendarSelectActivity activity = this.activity;
        switch (this.action) {
            case 0:
                activity.searchInput.setText("");
                // Focus is cleared along with the text.
                activity.searchInput.clearFocus();
                // Shrinks the view to 90% for 100 ms; the end action is responsible for what
                // happens after.
                view.animate()
                        .scaleX(0.9f)
                        .scaleY(0.9f)
                        .setDuration(100)
                        .withEndAction(new ViewAnimationEndAction(10, view));
                return;
            case 1:
                activity.applyFilter(activity.searchInput.getText().toString());
                activity.searchInput.clearFocus();
                return;
            case 2:
                int i = CalendarSelectActivity.ZERO;
                activity.finish();
                // Called straight after finish() so the slide-out animation applies to this exit.
                activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return;
            default:
                activity.searchInput.setText("");
                activity.searchInput.clearFocus();
                // Same as case 0 but with a lighter 95% press scale and a different end action.
                view.animate()
                        .scaleX(0.95f)
                        .scaleY(0.95f)
                        .setDuration(100)
                        .withEndAction(new ViewAnimationEndAction(9, view));
                return;
        }
    }
}
