package com.renroza.nothing.widgetspro.activities;

import android.content.pm.ResolveInfo;

/**
 * A launcher entry whose label doubles as its text form.
 */
public final class AppInfoEntry {
    public String label;
    public ResolveInfo info;

    @Override
    public String toString() {
        // The label may be null, so toString can return null.
        return label;
    }
}
