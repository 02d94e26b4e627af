package com.renroza.nothing.widgetspro.activities;

/**
 * Plain data holder with no behaviour.
 */
public final class WidgetRecord {
    public long timestamp;
    public String packageName;
    public String title;
    public String imagePath;
}
