package com.renroza.nothing.widgetspro.activities;

/**
 * Plain data holder for one app's usage row.
 */
public final class AppUsageInfo2 {
    public String appName;
    public String packageName;
    /**
     * Unit is not fixed here; it is whatever the producer stores.
     */
    public long usageTime;
    public String iconUri;
}
