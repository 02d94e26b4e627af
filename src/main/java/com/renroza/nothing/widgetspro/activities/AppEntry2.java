package com.renroza.nothing.widgetspro.activities;

import android.graphics.drawable.Drawable;

/**
 * Holds one app for the picker lists; the lowercase forms are made once so each search does not
 * have to redo them.
 */
public final class AppEntry2 {
    public final String label, packageName, className, lowerLabel, lowerPackageName, lowerClassName;
    public final Drawable icon;

    public AppEntry2(String label, String packageName, Drawable icon, String className) {
        this.label = label;
        this.packageName = packageName;
        this.icon = icon;
        this.className = className;

        // All three strings must be non-null, or this throws a NullPointerException.
        this.lowerLabel = label.toLowerCase();
        this.lowerPackageName = packageName.toLowerCase();
        this.lowerClassName = className.toLowerCase();
    }
}
