package com.renroza.nothing.widgetspro.helper;

import android.graphics.drawable.Drawable;

import java.util.Objects;

/**
 * One row of the usage list: an app's name, icon and today's time. Rows are equal when the app and
 * its time are, so an unchanged list is not redrawn.
 */
public final class AppUsageInfo {
    private final String appName;
    private final String packageName;
    private final long usageTime;
    private final Drawable appIcon;

    public AppUsageInfo(String appName, String packageName, long usageTime, Drawable appIcon) {
        this.appName = appName;
        this.packageName = packageName;
        this.usageTime = usageTime;
        this.appIcon = appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getFormattedTime() {
        return TimeFormatter.formatTime(usageTime);
    }

    /**
     * Name and icon are left out: a row counts as changed only when its package or its time
     * differs.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AppUsageInfo)) {
            return false;
        }
        AppUsageInfo info = (AppUsageInfo) other;
        return usageTime == info.usageTime && Objects.equals(packageName, info.packageName);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal rows hash alike.
        return Objects.hash(packageName, usageTime);
    }
}
