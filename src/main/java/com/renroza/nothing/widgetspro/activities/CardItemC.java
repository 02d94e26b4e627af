package com.renroza.nothing.widgetspro.activities;

import android.graphics.drawable.Drawable;

/** One row of a music app picker: the app's label, package (null = system default), icon and whether it is chosen. */
public final class CardItemC {

    public final String title;
    public final String packageName;
    public final Drawable icon;
    /**
     * This is the only mutable field, flipped as the user picks; the rest are fixed at
     * construction.
     */
    public boolean selected;

    public CardItemC(String title, String packageName, Drawable icon, boolean selected) {
        this.title = title;
        this.packageName = packageName;
        this.icon = icon;
        this.selected = selected;
    }
}
