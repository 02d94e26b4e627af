package com.renroza.nothing.widgetspro.helper;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import widgetids.WidgetUtils;

/**
 * Tells whether a widget provider of this app has at least one instance placed on the home screen,
 * so that boot and refresh code touches only the widgets in use.
 */
public class WidgetManager {
    private final Context context;

    public WidgetManager(Context context) {
        this.context = context;
    }

    /** True when the host holds at least one widget id bound to the given provider class. */
    public boolean isWidgetActive(Class<?> providerClass) {
        // A null or empty array counts as no placed widget.
        int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, providerClass);
        return ids != null && ids.length > 0;
    }
}
