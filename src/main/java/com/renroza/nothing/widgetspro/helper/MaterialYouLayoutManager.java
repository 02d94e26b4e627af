package com.renroza.nothing.widgetspro.helper;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/** Grid layout manager of the catalogue and wallpaper lists (spanCount columns). */
public class MaterialYouLayoutManager extends GridLayoutManager {
    public MaterialYouLayoutManager(Context context, int spanCount) {
        // spanCount must be at least 1. GridLayoutManager rejects smaller values.
        super(context, spanCount);
    }
}
