package com.renroza.nothing.widgetspro.activities;

/**
 * One contact row of ContactPhotoActivity4 (TaskRunner fills it from the phone contacts by
 * position: label the display name, packageName the number, activityName the photo URI,
 * timestamp the contact id).
 */
public final class AppEntry {
    public String label;
    public String packageName;
    public String activityName;
    /**
     * This holds the contact id, so it is a long and not a time.
     */
    public long timestamp;
}
