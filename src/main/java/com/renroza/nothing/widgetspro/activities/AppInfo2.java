package com.renroza.nothing.widgetspro.activities;

import android.content.pm.ResolveInfo;

/**
 * toString returns the label, so adapters that show toString display the app name.
 */
public final class AppInfo2 {
    public String label;
    public ResolveInfo resolveInfo;

    @Override
    public final String toString() {
        return this.label;
    }
}
