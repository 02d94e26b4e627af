package com.renroza.nothing.widgetspro.activities;

/**
 * Plain data for one app row; fields start null or 0.
 */
public final class AppListEntry {
    public String label;
    public String packageName;
    public long   timestamp;
    public String className;
}
