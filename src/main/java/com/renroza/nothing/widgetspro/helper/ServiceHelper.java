package com.renroza.nothing.widgetspro.helper;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Hands a widget class to a service once: the first update of each widget class starts the service
 * with the class's simple name (class_to) and full name (class_toup), and a flag named after the
 * class in the "WidgetPrefs" file keeps later updates from starting it again.
 */
public final class ServiceHelper {

    private ServiceHelper() {
    }

    public static void startServiceIfNotStarted(Context context, Class<?> widgetClass, Class<? extends Service> serviceClass) {
        SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        String simpleName = widgetClass.getSimpleName();
        if (widgetPrefs.getBoolean(simpleName, false)) {
            return;
        }
        Intent serviceIntent = new Intent(context, serviceClass);
        serviceIntent.putExtra("class_to", simpleName);
        serviceIntent.putExtra("class_toup", widgetClass.getCanonicalName());
        context.startService(serviceIntent);
        widgetPrefs.edit().putBoolean(simpleName, true).apply();
    }
}
