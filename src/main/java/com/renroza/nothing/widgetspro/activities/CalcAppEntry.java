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

    public CalcAppEntry(String str, String str2, Drawable drawable, String str3) {
        this.name = str;
        this.packageName = str2;
        this.icon = drawable;
        this.description = str3;
        // All three strings must be non-null; a null value throws here.
        this.nameLower = str.toLowerCase();
        this.packageNameLower = str2.toLowerCase();
        // toLowerCase uses the default locale, so the result can depend on locale (for example, a
        // dotted or dotless i).
        this.descriptionLower = str3.toLowerCase();
    }
}
