package com.renroza.nothing.widgetspro.activities;

import android.location.Location;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Result of WorldClockConfigActivity's last-location lookup: a position searches places at
 * "lat,lon" for the active field; no position or a failure only hides the spinner.
 */
public final class LocationCallback implements OnSuccessListener<Location>, OnFailureListener {
    public final WorldClockConfigActivity screen;
    public final ProgressBar progress;

    public LocationCallback(WorldClockConfigActivity screen, ProgressBar progress) {
        this.screen = screen;
        this.progress = progress;
    }

    @Override
    public final void onSuccess(Location location) {
        if (location != null) {
            WorldClockConfigActivity.fetchSuggestions(screen, location.getLatitude() + "," + location.getLongitude(), screen.activeField);
        } else {
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onFailure(Exception e) {
        progress.setVisibility(View.GONE);
    }
}
