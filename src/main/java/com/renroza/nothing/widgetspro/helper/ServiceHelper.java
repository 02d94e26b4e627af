/*
 * Decides on each call whether to start a widget's service. A set per-class flag together with a
 * matching entry among the running services skips the start. Any other outcome sends an explicit
 * intent carrying both class names, and the flag is set once startService returns. The class keeps
 * no state of its own.
 */
package com.renroza.nothing.widgetspro.helper;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Keeps a service running for the placed widgets: a widget class is handed to the service with its
 * simple name (class_to) and full name (class_toup) on its first update, marked by a flag named after
 * the class in the "WidgetPrefs" file, and later updates start the service again only when it is not
 * running (after a reboot or when the system stopped it).
 */
public final class ServiceHelper {

    private ServiceHelper() {
    }

    public static void startServiceIfNotStarted(Context context, Class<?> widgetClass, Class<? extends Service> serviceClass) {
        SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        String simpleName = widgetClass.getSimpleName();
        // The flag is checked first, so the running-services query only happens for a class that
        // is already marked.
        if (widgetPrefs.getBoolean(simpleName, false) && isRunning(context, serviceClass)) {
            return;
        }
        Intent serviceIntent = new Intent(context, serviceClass);
        serviceIntent.putExtra("class_to", simpleName);
        serviceIntent.putExtra("class_toup", widgetClass.getCanonicalName());
        try {
            context.startService(serviceIntent);
            // This line is reached only if startService did not throw, so a rejected start leaves
            // the flag unset and the next update tries again.
            widgetPrefs.edit().putBoolean(simpleName, true).apply();
        } catch (IllegalStateException ignored) {
            // Background start not allowed right now; try again on a later update.
        }
    }

    @SuppressWarnings("deprecation")
    private static boolean isRunning(Context context, Class<? extends Service> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // getName gives the binary name, for example Outer$Inner for a nested class, which is
            // the form ComponentName reports, whereas the canonical name would use a dot.
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
