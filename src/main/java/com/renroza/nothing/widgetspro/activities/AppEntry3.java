package com.renroza.nothing.widgetspro.activities;

import android.content.pm.ResolveInfo;

/**
 * Pairs an activity with its display label; toString gives the label, for views that show items as
 * text.
 */
public final class AppEntry3 {
    public ResolveInfo resolveInfo;
    public String label;

    @Override
    public final String toString(){
        return label;
    }
}
