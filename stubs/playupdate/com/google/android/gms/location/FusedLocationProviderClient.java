package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Play services' FusedLocationProviderClient (play-services-location is not on Maven
 * Central): the last location comes from the platform LocationManager, the newest fix of its
 * providers; a missing permission completes the task with that failure.
 */
public class FusedLocationProviderClient {
    private final Context context;

    public FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return new Task<>(null, e);
        }
        return new Task<>(best);
    }
}
