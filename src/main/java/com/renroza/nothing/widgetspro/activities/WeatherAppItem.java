package com.renroza.nothing.widgetspro.activities;

import android.graphics.drawable.Drawable;

/**
 * Data class for app items with pre-computed lowercase values
 */
public final class WeatherAppItem {
    public final String title;
    public final String packageName;
    public final Drawable icon;
    public final String description;

    // Lowercase copies of the fields above
    public final String titleLower;
    public final String packageNameLower;
    public final String descriptionLower;

    public WeatherAppItem(String title, String packageName, Drawable icon, String description) {
        this.title = title;
        this.packageName = packageName;
        this.icon = icon;
        this.description = description;

        // Pre-compute lowercase values
        this.titleLower = title.toLowerCase();
        this.packageNameLower = packageName.toLowerCase();
        this.descriptionLower = description.toLowerCase();
    }
}
