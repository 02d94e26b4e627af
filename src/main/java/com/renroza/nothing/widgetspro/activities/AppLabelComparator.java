package com.renroza.nothing.widgetspro.activities;

import java.util.Comparator;

/**
 * Orders the app list of a selection screen by label, ignoring case; {@code kind} names the
 * screen that sorts.
 */
public final class AppLabelComparator implements Comparator<AppInfo> {
    public final int kind;

    public AppLabelComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(AppInfo first, AppInfo second) {
        // Case is ignored, so "apple" sorts before "Zoom". Labels must not be null.
        return first.label.compareToIgnoreCase(second.label);
    }
}
