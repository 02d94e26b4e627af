package com.renroza.nothing.widgetspro.activities;

/**
 * An icon pack the folder selection screen offers: its label, and its package ("default" for no
 * pack). The spinner shows the label.
 */
public final class IconPackOption {
    public final String label;
    public final String packageName;

    public IconPackOption(String label, String packageName) {
        this.label = label;
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return label;
    }
}
