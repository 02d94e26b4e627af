package com.renroza.nothing.widgetspro.helper;

import android.graphics.drawable.Drawable;

/**
 * One entry of the shapes picker: the id reported to the SelectionListener, a label and an icon.
 */
public final class Shape {
    private final int id;
    private final String name;
    private final Drawable icon;

    public Shape(int id, String name, Drawable icon) {
        this.id = id;
        this.name = name;
        // The Drawable object itself is kept, not a copy. Two Shapes built with one Drawable share
        // it.
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }
}
