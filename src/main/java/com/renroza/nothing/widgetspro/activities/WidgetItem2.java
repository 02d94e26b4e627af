package com.renroza.nothing.widgetspro.activities;

import android.graphics.drawable.Drawable;

/**
 * Search entry; lowercase copies are made once here so filtering doesn't have to lowercase on
 * every query.
 */
public final class WidgetItem2 {
    public final String title;
    public final String subtitle;
    public final Drawable icon;
    public final String key;
    public final String lowerTitle;
    public final String lowerSubtitle;
    public final String lowerKey;

    public WidgetItem2(String title, String subtitle, Drawable icon, String key) {
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.key = key;
        // title, subtitle and key must not be null, or the constructor throws
        // NullPointerException. Lowercasing uses the default locale.
        this.lowerTitle = title.toLowerCase();
        this.lowerSubtitle = subtitle.toLowerCase();
        this.lowerKey = key.toLowerCase();
    }
}
