package com.google.android.play.core.appupdate;

import android.app.PendingIntent;

/**
 * Stand-in for Play Core's AppUpdateInfo. Availability: 1 no update, 2 update available, 3 update
 * in progress; an update type is allowed when the store handed an intent for it.
 */
public final class AppUpdateInfo {
    private final String packageName;
    private final int updateAvailability;
    private final PendingIntent immediateUpdateIntent;
    private final PendingIntent flexibleUpdateIntent;

    public AppUpdateInfo(String packageName, int updateAvailability, PendingIntent immediateUpdateIntent, PendingIntent flexibleUpdateIntent) {
        this.packageName = packageName;
        this.updateAvailability = updateAvailability;
        this.immediateUpdateIntent = immediateUpdateIntent;
        this.flexibleUpdateIntent = flexibleUpdateIntent;
    }

    public String packageName() {
        return packageName;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public boolean isUpdateTypeAllowed(AppUpdateOptions options) {
        return intentFor(options) != null;
    }

    PendingIntent intentFor(AppUpdateOptions options) {
        return options.appUpdateType() == 1 ? immediateUpdateIntent : flexibleUpdateIntent;
    }
}
