package com.renroza.nothing.widgetspro.helper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.List;

/**
 * Tap action and default location of the weather widgets, from the choices of
 * WeatherSettingsActivity and WeatherAppSelectActivity (default preferences):
 * "weather_action_type" 1 (the default, custom) opens the widget's location config screen,
 * 0 (auto) opens the app in "selected_weather_app" ("auto" searches for a weather app,
 * "config" opens the config screen, any other value is a package name).
 * This class opens WeatherConfigActivityR (the rounded widgets); WeatherIntentHelp does the same
 * for the widgets that WeatherConfigActivity serves.
 */
public final class WeatherIntentHelper {

    private static final String TAG = "WeatherIntentHelper";

    /**
     * These keys must match the ones the settings screens write.
     */
    public static final String PREF_ACTION_TYPE = "weather_action_type";
    public static final int ACTION_AUTO = 0;
    public static final int ACTION_CUSTOM = 1;
    public static final String PREF_SELECTED_WEATHER_APP = "selected_weather_app";
    public static final String PREF_DEFAULT_LOCATION = "default_weather_location";
    public static final String DEFAULT_LOCATION = "New York";
    public static final String AUTO = "auto";
    public static final String CONFIG = "config";
    /** Extra read by both config activities to know which provider the widget id belongs to. */
    public static final String EXTRA_PROVIDER_CLASS = "provider_class";

    /**
     * Named by class name so that the widgets do not depend on the config screens at compile
     * time.
     */
    public static final String CONFIG_ACTIVITY_R =
            "com.renroza.nothing.widgetspro.activities.WeatherConfigActivityR";
    /**
     * Both names must stay in step with the activity classes, since nothing checks them at compile
     * time.
     */
    public static final String CONFIG_ACTIVITY =
            "com.renroza.nothing.widgetspro.activities.WeatherConfigActivity";

    /** Same list as WeatherAppSelectActivity; the first installed one wins. */
    private static final String[] WEATHER_PACKAGES = {
            "com.google.android.apps.weather",
            "com.weather.Weather",
            "com.accuweather.android",
            "com.weather.forecast",
            "com.sec.android.app.weather",
            "com.sec.android.daemonapp.ap.weather",
            "com.sec.android.daemonapp",
            "com.miui.weather2",
            "com.oneplus.weather",
            "com.htc.weather",
            "com.lge.weather",
            "com.sony.weather",
            "com.oppo.weather",
            "com.vivo.weather",
            "com.realme.weather"
    };

    private WeatherIntentHelper() {
    }

    /**
     * The location a widget uses until one is saved for it ("location" + id in
     * WeatherWidgetPrefs). Widgets compare their location with it to show "Tap to Configure".
     */
    public static String getDefaultWeatherLocation(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(PREF_DEFAULT_LOCATION, DEFAULT_LOCATION);
    }

    /**
     * Sets the weather tap of widget appWidgetId (a widgetClass provider) on viewId.
     */
    public static void setupWeatherIntent(Context context, RemoteViews views, int viewId,
                                          int appWidgetId, Class<?> widgetClass) {
        setupWeatherIntent(context, views, viewId, appWidgetId, widgetClass, CONFIG_ACTIVITY_R);
    }

    /**
     * As above with the config screen named. The widget id is the request code, so each widget
     * keeps its own PendingIntent (extras alone do not make PendingIntents differ).
     */
    public static void setupWeatherIntent(Context context, RemoteViews views, int viewId,
                                          int appWidgetId, Class<?> widgetClass,
                                          String configActivity) {
        Intent intent = getWeatherIntent(context, appWidgetId, widgetClass, configActivity);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so a changed choice applies on the next update. FLAG_IMMUTABLE keeps the
        // host from altering it. Example: widgets 12 and 13 get separate intents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(viewId, pendingIntent);
    }

    /**
     * The intent a weather tap starts; never null, the config screen is the last resort.
     */
    public static Intent getWeatherIntent(Context context, int appWidgetId, Class<?> widgetClass,
                                          String configActivity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Any value other than 0, including an unknown one, opens the config screen.
        if (prefs.getInt(PREF_ACTION_TYPE, ACTION_CUSTOM) != ACTION_AUTO) {
            return getConfigIntent(context, appWidgetId, widgetClass, configActivity);
        }
        String selectedApp = prefs.getString(PREF_SELECTED_WEATHER_APP, AUTO);
        Intent intent;
        switch (selectedApp) {
            // Null here sends the tap to the config screen through the shared fallback below.
            case CONFIG:
                intent = null;
                break;
            case AUTO:
                intent = getAutoDetectedWeatherIntent(context);
                break;
            default:
                intent = getLaunchIntent(context, selectedApp);
                // An uninstalled or unlaunchable choice falls back to auto-detection, and then to
                // the config screen.
                if (intent == null) {
                    Log.w(TAG, "Weather app not available: " + selectedApp);
                    intent = getAutoDetectedWeatherIntent(context);
                }
                break;
        }
        if (intent == null) {
            return getConfigIntent(context, appWidgetId, widgetClass, configActivity);
        }
        // Needed because the tap starts an activity from outside an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Opens the location config screen for this widget: EXTRA_APPWIDGET_ID and "provider_class"
     * (the provider's class name).
     */
    public static Intent getConfigIntent(Context context, int appWidgetId, Class<?> widgetClass,
                                         String configActivity) {
        Intent intent = new Intent();
        intent.setClassName(context, configActivity);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // With a null class, the "provider_class" extra is left out.
        if (widgetClass != null) {
            intent.putExtra(EXTRA_PROVIDER_CLASS, widgetClass.getName());
        }
        // CLEAR_TOP closes the activities above an existing config screen in its task, so repeated
        // taps do not stack screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Known weather packages, then any launcher app whose package name contains "weather";
     * null when there is none.
     */
    private static Intent getAutoDetectedWeatherIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String pkg : WEATHER_PACKAGES) {
            Intent intent = pm.getLaunchIntentForPackage(pkg);
            if (intent != null) {
                return intent;
            }
        }
        // Launcher scan: the match is case-insensitive, and this app's own package is skipped so a
        // tap never reopens it. The first match in the platform's order wins. Any failure ends the
        // search with null.
        try {
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> apps = pm.queryIntentActivities(launcherIntent, 0);
            for (ResolveInfo app : apps) {
                String packageName = app.activityInfo.packageName;
                if (packageName.toLowerCase().contains("weather")
                        && !packageName.equals(context.getPackageName())) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setClassName(packageName, app.activityInfo.name);
                    return intent;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Weather app search failed", e);
        }
        return null;
    }

    /** Launch intent of an installed package, or null. */
    private static Intent getLaunchIntent(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // Checks the package is installed first; a missing one gives null without building an
            // intent.
            pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        // With no launch intent, a main/launcher intent limited to the package is used, but only
        // if it resolves to an activity.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(packageName);
            if (intent.resolveActivity(pm) == null) {
                return null;
            }
        }
        return intent;
    }
}
