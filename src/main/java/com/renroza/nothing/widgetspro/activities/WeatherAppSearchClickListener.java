package com.renroza.nothing.widgetspro.activities;

import android.view.View;

import animation.ViewAnimationEndAction;

/**
 * Click handling for the search controls and back button of WeatherAppSelectActivity
 */
public final class WeatherAppSearchClickListener implements View.OnClickListener {
    public final int action;
    public final WeatherAppSelectActivity activity;

    public WeatherAppSearchClickListener(WeatherAppSelectActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        WeatherAppSelectActivity activity = this.activity;
        if (this.action == 0) {
            activity.searchInput.setText("");
            activity.searchInput.clearFocus();
            // The press animation is only configured here; the end action receives the view.
            view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).withEndAction(new ViewAnimationEndAction(18, view));
        } else if (this.action == 1) {
            // Filtering runs on the raw text; an empty string is passed through as-is.
            activity.filterAppsInBackground(activity.searchInput.getText().toString());
            activity.searchInput.clearFocus();
        } else if (this.action == 2) {
            activity.searchInput.setText("");
            activity.searchInput.clearFocus();
            view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).withEndAction(new ViewAnimationEndAction(19, view));
        } else {
            activity.finish();
            // A slide-out transition is set so the exit animation matches a back navigation.
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }
}
