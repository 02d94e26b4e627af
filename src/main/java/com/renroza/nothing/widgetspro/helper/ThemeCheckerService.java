package com.renroza.nothing.widgetspro.helper;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.IBinder;
import android.util.Log;

import java.util.Map;

/**
 * Follows the system's light/dark mode: widgets hand their class to this service (extras class_to,
 * the simple name, and class_toup, the full class name), and every class handed over is asked to
 * redraw with an APPWIDGET_UPDATE broadcast when the night mode changes. The classes are kept in
 * the "ThemeCheckerService" preferences, so they survive a restart of the service.
 */
public class ThemeCheckerService extends Service {
    private static final String TAG = "ThemeCheckerService";
    static final String PREFS_NAME = "ThemeCheckerService";

    private int nightMode;

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the night bits are kept, so other uiMode changes never trigger updates.
        nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("class_to") && intent.hasExtra("class_toup")) {
            // Keyed by simple name, so a second class with the same simple name replaces the
            // first. Sending the same class again only rewrites its entry.
            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
                    .putString(intent.getStringExtra("class_to"), intent.getStringExtra("class_toup"))
                    .apply();
        }
        // After a kill, the system restarts the service with a null intent, which the check above
        // lets through.
        return START_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (newNightMode == nightMode) {
            return;
        }
        nightMode = newNightMode;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Every value here is a class name written by onStartCommand.
            notifyWidgetUpdated(this, entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /** Sends APPWIDGET_UPDATE with all placed ids of the widget class named className. */
    public static void notifyWidgetUpdated(ThemeCheckerService service, String simpleName, String className) {
        try {
            ComponentName provider = new ComponentName(service, Class.forName(className));
            // The array is empty when no widget of this class is placed. The broadcast is still
            // sent.
            int[] ids = AppWidgetManager.getInstance(service).getAppWidgetIds(provider);
            Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            update.setComponent(provider);
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            service.sendBroadcast(update);
            Log.d(TAG, "Theme changed, updating " + simpleName);
        } catch (ClassNotFoundException e) {
            // A stored class that no longer exists is logged and skipped. The remaining classes
            // are still updated.
            Log.e(TAG, "Unknown widget class " + className, e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
