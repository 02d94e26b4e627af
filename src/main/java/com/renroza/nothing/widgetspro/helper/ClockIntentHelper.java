package com.renroza.nothing.widgetspro.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.widget.RemoteViews;

/**
 * Builds the tap action of the clock widgets from the clock app chosen in AppSelectActivity
 * ("selected_clock_app" in the default preferences): "auto" looks for a known clock app,
 * "settings" opens the date and time settings, any other value is a package name.
 */
public final class ClockIntentHelper {

    /** Global key written by the clock app picker, read by every clock widget. */
    public static final String PREF_SELECTED_CLOCK_APP = "selected_clock_app";
    public static final String AUTO = "auto";
    public static final String SETTINGS = "settings";

    /** Tried in this order by the auto search; the first one that resolves wins. */
    private static final String[] CLOCK_PACKAGES = {
            "com.google.android.deskclock",           // Google clock
            "com.sec.android.app.clockpackage",       // Samsung clock
            "com.oneplus.deskclock",                  // OnePlus clock
            "com.android.deskclock"                   // AOSP clock
    };

    private ClockIntentHelper() {
    }

    /**
     * Sets the clock tap on viewId of views. Request code 0 with FLAG_UPDATE_CURRENT: the choice
     * is global, so every clock widget shares one PendingIntent holding the newest intent.
     */
    public static void setupClockIntent(Context context, RemoteViews views, int viewId) {
        Intent intent = getClockIntent(context);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(viewId, pendingIntent);
    }

    /**
     * The intent a clock tap starts. Never null: when nothing handles the chosen intent, the
     * date settings screen is used.
     */
    public static Intent getClockIntent(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String selectedApp = prefs.getString(PREF_SELECTED_CLOCK_APP, AUTO);
        Intent intent;
        // Any value other than the two keywords is taken as a package name.
        switch (selectedApp) {
            case AUTO:
                intent = getAutoDetectedClockIntent(context);
                break;
            case SETTINGS:
                intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                break;
            default:
                // A saved package that is no longer installed falls back to the auto search.
                if (isPackageInstalled(context, selectedApp)) {
                    // A package without a launcher activity yields no launch intent. The
                    // MAIN/LAUNCHER intent built instead may still fail the resolve check below.
                    intent = context.getPackageManager().getLaunchIntentForPackage(selectedApp);
                    if (intent == null) {
                        intent = new Intent(Intent.ACTION_MAIN);
                        intent.setPackage(selectedApp);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    }
                } else {
                    intent = getAutoDetectedClockIntent(context);
                }
                break;
        }
        // This check covers every branch, so the tap always opens something that resolves, or the
        // date settings.
        if (intent == null || intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_DATE_SETTINGS);
        }
        return intent;
    }

    /**
     * Known clock packages in list order, then any app that shows alarms, then the date settings.
     */
    private static Intent getAutoDetectedClockIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        // One intent is reused and setPackage replaces the package each turn, so the returned
        // intent holds the first package that resolved.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        for (String pkg : CLOCK_PACKAGES) {
            intent.setPackage(pkg);
            if (intent.resolveActivity(pm) != null) {
                return intent;
            }
        }
        // Reaches clock apps outside the known list through the alarm action.
        Intent alarms = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        if (alarms.resolveActivity(pm) != null) {
            return alarms;
        }
        return new Intent(Settings.ACTION_DATE_SETTINGS);
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // NameNotFoundException is the only signal used for a package that is not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
