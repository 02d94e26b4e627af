package com.renroza.nothing.widgetspro.activities;

import android.graphics.drawable.Drawable;

/**
 * Immutable gallery-app entry; label, packageName and description must be non-null because they
 * are lowercased in the constructor.
 */
public final class GalleryAppItem {
    public final String label;
    public final String packageName;
    public final Drawable icon;
    public final String description;

    // Cached values for faster searching
    public final String lowerLabel;
    public final String lowerPackageName;
    public final String lowerDescription;

    public GalleryAppItem(String label, String packageName, Drawable icon, String description) {
        this.label = label;
        this.packageName = packageName;
        this.icon = icon;
        this.description = description;

        // Cache lowercase versions
        this.lowerLabel = label.toLowerCase();
        this.lowerPackageName = packageName.toLowerCase();
        this.lowerDescription = description.toLowerCase();
    }
}
