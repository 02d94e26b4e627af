package com.renroza.nothing.widgetspro.activities;

import android.graphics.drawable.Drawable;

/**
 * One row of the MusicBarR / MusicLarge2 music app pickers: the app's icon, label, package (null =
 * system default) and whether it is the widget's choice.
 */
public final class MusicAppItem {

    public final Drawable icon;
    public final String name;
    public final String packageName;
    public boolean selected;

    public MusicAppItem(Drawable icon, String name, String packageName, boolean selected) {
        this.icon = icon;
        this.name = name;
        this.packageName = packageName;
        this.selected = selected;
    }
}
