package com.renroza.nothing.widgetspro.helper;

import android.content.Context;

/**
 * The shape a photo widget is cut to, kept per provider class and widget id in "WidgetBackgroundPrefs"
 * under "<provider class name>_background_<id>" (the key the photo providers read).
 */
public final class BackgroundPrefs {

    private BackgroundPrefs() {
    }

    /**
     * Example key: a provider named "a.PhotoWidget" with widget id 42 is stored under
     * "a.PhotoWidget_background_42". A new choice overwrites the old one, and apply writes it
     * asynchronously.
     */
    public static void saveSelectedShapeIndex(Context context, String providerClassName, int appWidgetId, int shapeIndex) {
        context.getSharedPreferences("WidgetBackgroundPrefs", Context.MODE_PRIVATE).edit()
                .putInt(providerClassName + "_background_" + appWidgetId, shapeIndex).apply();
    }
}
