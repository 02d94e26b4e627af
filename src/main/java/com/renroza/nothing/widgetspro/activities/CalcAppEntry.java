package com.renroza.nothing.widgetspro.activities;

import android.graphics.drawable.Drawable;

/**
 * One entry in the calculator app list. The lowercase copies are made once here, so the filter
 * does not lowercase them again on every search.
 */
public final class CalcAppEntry {
    public final String description;
    public final String descriptionLower;
    public final Drawable icon;
    public final String name;
    public final String nameLower;
    public final String packageName;
    public final String packageNameLower;

    public CalcAppEntry(String name, String packageName, Drawable drawable, String description) {
        this.name = name;
        this.packageName = packageName;
        this.icon = drawable;
        this.description = description;
        // All three strings must be non-null; a null value throws here.
        this.nameLower = name.toLowerCase();
        this.packageNameLower = packageName.toLowerCase();
        // toLowerCase uses the default locale, so the result can depend on locale (for example, a
        // dotted or dotless i).
        this.descriptionLower = description.toLowerCase();
    }
}
