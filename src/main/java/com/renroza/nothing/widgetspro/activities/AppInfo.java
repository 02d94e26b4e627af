package com.renroza.nothing.widgetspro.activities;

import android.graphics.drawable.Drawable;

/**
 * Lowercase copies are made once here so filtering can compare without converting each entry
 * again; none of the inputs may be null.
 */
public final class AppInfo {

    /**
     * Fields are final, so an entry never changes after it is built.
     */
    public final String label, packageName, className, lowerLabel, lowerPackageName, lowerClassName;
    public final Drawable icon;

    public AppInfo(String label, String packageName, Drawable icon, String className) {
        this.label = label;
        this.packageName = packageName;
        this.icon = icon;
        this.className = className;

        // toLowerCase uses the default locale, so results depend on the device language.
        this.lowerLabel = label.toLowerCase();
        this.lowerPackageName = packageName.toLowerCase();
        this.lowerClassName = className.toLowerCase();
    }
}
