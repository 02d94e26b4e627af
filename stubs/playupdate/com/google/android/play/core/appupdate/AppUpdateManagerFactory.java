package com.google.android.play.core.appupdate;

import android.content.Context;

/** Stand-in for Play Core's factory: one manager per process, bound to the application context. */
public final class AppUpdateManagerFactory {
    private static AppUpdateManager manager;

    private AppUpdateManagerFactory() {
    }

    public static synchronized AppUpdateManager create(Context context) {
        if (manager == null) {
            Context app = context.getApplicationContext();
            manager = new AppUpdateManager(app == null ? context : app);
        }
        return manager;
    }
}
