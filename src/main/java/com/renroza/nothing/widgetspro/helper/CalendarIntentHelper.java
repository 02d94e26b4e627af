package com.renroza.nothing.widgetspro.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.RemoteViews;

/**
 * Same pattern as CalcIntentHelper, except that the last fallback is the date settings screen.
 */
public class CalendarIntentHelper {

    private static final String PREF_SELECTED_CALENDAR_APP = "selected_calendar_app";

    private static Intent getAutoDetectedCalendarIntent(Context context) {

        String[] calendarPackages = {
                "com.google.android.calendar",            // Default Google Pixel calendar
                "com.samsung.android.calendar",           // Samsung calendar
                "com.oneplus.calendar",                   // OnePlus calendar
                "com.miui.calendar",                      // MIUI calendar
                "com.android.calendar",                   // AOSP calendar
                "com.htc.calendar",                       // HTC calendar
                "com.lge.calendar",                       // LG calendar
                "com.sonyericsson.calendar",              // Sony calendar
        };

        Intent intent = new Intent(Intent.ACTION_MAIN);

        // The first installed package in list order wins; if none is installed, the calendar
        // category or date settings are used.
        for (String pkg : calendarPackages) {
            intent.setPackage(pkg);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                return intent;
            }
        }

        return getDefaultCalendarIntent(context);
    }

    private static Intent getDefaultCalendarIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_CALENDAR);
        // Date settings are used when no app handles the calendar category.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_DATE_SETTINGS);
        }
        return intent;
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void setupCalendarIntent(Context context, RemoteViews views, int viewId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String selectedApp = preferences.getString(PREF_SELECTED_CALENDAR_APP, "auto");

        Intent intent;
        switch (selectedApp) {
            // "settings" opens the date settings screen and skips app lookup.
            case "settings":
                intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                break;

            case "auto":
                intent = getAutoDetectedCalendarIntent(context);
                break;

            default:
                if (isPackageInstalled(context, selectedApp)) {
                    intent = context.getPackageManager().getLaunchIntentForPackage(selectedApp);
                    if (intent == null) {
                        intent = new Intent(Intent.ACTION_MAIN);
                        intent.setPackage(selectedApp);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    }
                } else {
                    intent = getAutoDetectedCalendarIntent(context);
                }
                break;
        }

        // Also covers a saved package whose launch intent no longer resolves.
        if (intent == null || intent.resolveActivity(context.getPackageManager()) == null) {
            intent = getDefaultCalendarIntent(context);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means every calendar PendingIntent from this
        // context is the same one and holds the newest intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        views.setOnClickPendingIntent(viewId, pendingIntent);
    }

    public static void setupSimpleCalendarIntent(Context context, RemoteViews views, int viewId) {
        Intent intent = getAutoDetectedCalendarIntent(context);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(viewId, pendingIntent);
    }
}
