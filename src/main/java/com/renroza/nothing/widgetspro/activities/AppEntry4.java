package com.renroza.nothing.widgetspro.activities;

import android.content.pm.ResolveInfo;

/**
 * Mutable app entry; toString returns the label, so adapters display it directly.
 */
public final class AppEntry4 {
    public ResolveInfo resolveInfo;
    public String label;

    @Override
    public final String toString() {
        return label;
    }
}
