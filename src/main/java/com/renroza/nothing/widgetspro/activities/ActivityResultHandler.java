package com.renroza.nothing.widgetspro.activities;

import androidx.activity.result.ActivityResultCallback;

/**
 * Answer of WorldClockConfigActivity's location permission request (kind 1): once granted, the
 * device position is looked up for the active field.
 */
public final class ActivityResultHandler implements ActivityResultCallback<Boolean> {
    public final WorldClockConfigActivity screen;
    public final int kind;

    public ActivityResultHandler(WorldClockConfigActivity screen, int kind) {
        this.screen = screen;
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(Boolean granted) {
        // A null result counts as refused. A refusal does nothing and shows no message.
        if (Boolean.TRUE.equals(granted)) {
            screen.requestCurrentLocation();
        }
    }
}
