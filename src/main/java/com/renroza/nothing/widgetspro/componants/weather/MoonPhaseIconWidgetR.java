package com.renroza.nothing.widgetspro.componants.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.helper.WeatherIntentHelper;



import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import network.RequestQueueProvider;
import com.android.volley.DefaultRetryPolicy;
import app.ui.main.ApiKeyProvider;


import miretro.WeatherWidgetCallback;

public class MoonPhaseIconWidgetR extends AppWidgetProvider {
    
    private static final String TAG = "MoonPhaseIconWidget";
    public static final int DEFAULT_FLAG = 0 ;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, MoonPhaseIconWidgetR.class, ThemeCheckerService.class);
        // Update each widget instance
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }

        // Schedule a repeating update alarm
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent updateIntent = new Intent(context, MoonPhaseIconWidgetR.class);
        updateIntent.setAction("com.renroza.nothing.widgetspro.MOON_WIDGET_UPDATE");
        // The request code, target class and action must match the PendingIntent built in
        // onDeleted, otherwise cancel would not find this alarm. FLAG_UPDATE_CURRENT means a
        // repeated onUpdate reuses the same PendingIntent, and setRepeating with it replaces the
        // earlier alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
            context, DEFAULT_FLAG, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE
        );

        // ELAPSED_REALTIME does not wake the device, so a refresh due during sleep is delivered at
        // the next wake-up.
        alarmManager.setRepeating(
            AlarmManager.ELAPSED_REALTIME, 
            SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR, // Initial delay (30 minutes from now)
            AlarmManager.INTERVAL_HALF_HOUR, // Interval (every 30 minutes)
            pendingIntent
        );
    }


    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // Retrieve shared preferences for persistent state
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Every render path reads this flag first. When it is false the upgrade layout is used, no
        // icon is sized, and no network request is made.
        boolean hasAccess = prefs.getBoolean("MoonPhaseIconWidgetR", false);

        // Get threshold from PreferenceManager
        int heightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int fallbackWidth = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;

        // Choose layout based on access status
if (!hasAccess) {
    // Inflate upgrade layout if no access
    views = new RemoteViews(context.getPackageName(), R.layout.upgrade_app_widget);

    // Buy Pro button action
    Intent storeIntent = new Intent(Intent.ACTION_VIEW);
    // Opens this app's own store listing through the market scheme, whatever the package name is.
    storeIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
    // The request code DEFAULT_FLAG is shared across all instances, and FLAG_UPDATE_CURRENT makes
    // them share one PendingIntent, which is fine because the intent content does not vary per
    // widget.
    PendingIntent  storePendingIntent = PendingIntent.getActivity(
        context, DEFAULT_FLAG, storeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    views.setOnClickPendingIntent(R.id.bt_upgrade, storePendingIntent);
} else if (prefs.getBoolean("material_you", false)) {
    // Material You design
    views = new RemoteViews(context.getPackageName(), R.layout.widget_moonphase_icon_small_m3);
} else {
    // Standard design
    views = new RemoteViews(context.getPackageName(), R.layout.widget_moonphase_icon_small);
}


            SharedPreferences locationPrefs = context.getSharedPreferences("MoonWidgetPrefs", Context.MODE_PRIVATE);
           // The city is stored per widget under "location" plus the widget id, in default
           // preferences; locationPrefs is not read in this method.
           String cityName = prefs.getString("location" + appWidgetId, WeatherIntentHelper.getDefaultWeatherLocation(context));

           if (hasAccess) {
               // Without options both sides default to 100, which is below the default threshold
               // of 145, so size becomes min(100, 200) * 0.6 = 60 dp.
               int width = options != null ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) : 100;
               int height = options != null ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) : 100;

               // If height is too small, use a fallback width
               float size = (height < heightThreshold ? Math.min(width, fallbackWidth) : Math.min(width, height)) * 0.6f;

               // Scale icon based on calculated size
               views.setViewLayoutWidth(R.id.weatherIcon, size, TypedValue.COMPLEX_UNIT_DIP);
               views.setViewLayoutHeight(R.id.weatherIcon, size, TypedValue.COMPLEX_UNIT_DIP);
               views.setViewVisibility(R.id.weatherIcon, View.VISIBLE);
               views.setImageViewResource(R.id.weatherIcon, R.drawable.icon_fm_moon);
           }


        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.widget_container, appWidgetId, MoonPhaseIconWidgetR.class);

        // Update the widget with the final RemoteViews configuration
        appWidgetManager.updateAppWidget(appWidgetId, views);

        // Fetch astronomy data if access is granted
        if (hasAccess) {
            // Queue a request to load moon data
            String city = Uri.encode(cityName);
            // The city is URL-encoded above so that spaces or commas in a name do not break the
            // query string.
            String astronomyUrl = "https://api.weatherapi.com/v1/astronomy.json?key=" + ApiKeyProvider.getApiKey() + "&q=" + city;
            RequestQueue queue = RequestQueueProvider.getRequestQueue(context);

            // Codes 12 and 13 tell the two WeatherWidgetCallback instances apart as the response
            // and error handlers for this request; options are passed along so a later redraw
            // keeps the same sizing.
            Request<?> request = new JsonObjectRequest(Request.Method.GET,
                astronomyUrl, null,
                new WeatherWidgetCallback(appWidgetId, 12, appWidgetManager, context, options),
                new WeatherWidgetCallback(appWidgetId, 13, appWidgetManager, context, options));

            // Request timeout of 10000 ms with 2 as the second argument; the request must be
            // configured before it is queued.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(request);
        }
    }


    // Fallback method to update the widget with a default icon (when data parsing fails)
    public static void updateWidgetFallback(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // Retrieve shared preferences for persistent state
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean hasAccess = prefs.getBoolean("MoonPhaseIconWidgetR", false);
        
        // Get threshold from PreferenceManager
        int heightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int fallbackWidth = prefs.getInt("widget_max_width_for_scaling", 200);

        // Choose layout based on access status
        RemoteViews views;
        if (!hasAccess) {
            // Inflate upgrade layout if no access
            views = new RemoteViews(context.getPackageName(), R.layout.upgrade_app_widget);

            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            storeIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent  storePendingIntent = PendingIntent.getActivity(
                context, DEFAULT_FLAG, storeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.bt_upgrade, storePendingIntent);

        } else if (prefs.getBoolean("material_you", false)) {
            // Material You design
            views = new RemoteViews(context.getPackageName(), R.layout.widget_moonphase_icon_small_m3);
        } else {
            // Standard design
            views = new RemoteViews(context.getPackageName(), R.layout.widget_moonphase_icon_small);
        }

        if (hasAccess) {
            int width = options != null ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) : 100;
            int height = options != null ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) : 100;
            float size = (height < heightThreshold ? Math.min(width, fallbackWidth) : Math.min(width, height)) * 0.6f;
            // Scale icon based on calculated size
            views.setViewLayoutWidth(R.id.weatherIcon, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.weatherIcon, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewVisibility(R.id.weatherIcon, View.VISIBLE);
            views.setImageViewResource(R.id.weatherIcon, R.drawable.icon_fm_moon);
        }

        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.widget_container, appWidgetId, MoonPhaseIconWidgetR.class);

        // Update the widget with the final RemoteViews configuration
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    // Method to update the widget with data parsed from JSON
    // It updates the widget with the moon phase icon based on the JSON data
    public static void updateWidgetFromJson(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject response, Bundle options) {

        // Retrieve shared preferences for persistent state
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean hasAccess = prefs.getBoolean("MoonPhaseIconWidgetR", false);

        // Get threshold from PreferenceManager
        int heightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int fallbackWidth = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;

        // Choose layout based on access status
if (!hasAccess) {
    // Inflate upgrade layout if no access
    views = new RemoteViews(context.getPackageName(), R.layout.upgrade_app_widget);

    // Buy Pro button action
    Intent storeIntent = new Intent(Intent.ACTION_VIEW);
    storeIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
    PendingIntent  storePendingIntent = PendingIntent.getActivity(
        context, DEFAULT_FLAG, storeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    views.setOnClickPendingIntent(R.id.bt_upgrade, storePendingIntent);
} else if (prefs.getBoolean("material_you", false)) {
    // Material You design
    views = new RemoteViews(context.getPackageName(), R.layout.widget_moonphase_icon_small_m3);
} else {
    // Standard design
    views = new RemoteViews(context.getPackageName(), R.layout.widget_moonphase_icon_small);
}

        try {
            JSONObject astroObj = response.getJSONObject("astronomy");
            String moonPhase = astroObj.getJSONObject("astro").getString("moon_phase");

            int moonResId = R.drawable.icon_fm_moon;
            if (context != null) {
                // Matching ignores letter case. Any phase text not listed here keeps the generic
                // icon instead of failing.
                switch (moonPhase.toLowerCase()) {
                    case "new moon": moonResId = R.drawable.icon_fm_moon_new; break;
                    case "waxing crescent": moonResId = R.drawable.icon_fm_moon_waxing_crescent; break;
                    case "first quarter": moonResId = R.drawable.icon_fm_moon_first_quarter; break;
                    case "waxing gibbous": moonResId = R.drawable.icon_fm_moon_waxing_gibbous; break;
                    case "full moon": moonResId = R.drawable.icon_fm_moon_full; break;
                    case "waning gibbous": moonResId = R.drawable.icon_fm_moon_waning_gibbous; break;
                    case "last quarter":
                    moonResId = R.drawable.icon_fm_moon_last_quarter; break;
                    case "waning crescent": moonResId = R.drawable.icon_fm_moon_waning_crescent; break;
                }
            }

           if (hasAccess) {
            int width = options != null ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) : 100;
            int height = options != null ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) : 100;
            float size = (height < heightThreshold ? Math.min(width, fallbackWidth) : Math.min(width, height)) * 0.6f;
            // Scale icon based on calculated size
            views.setViewLayoutWidth(R.id.weatherIcon, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.weatherIcon, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewVisibility(R.id.weatherIcon, View.VISIBLE);
            views.setImageViewResource(R.id.weatherIcon, moonResId);
        }

            WeatherIntentHelper.setupWeatherIntent(context, views, R.id.widget_container, appWidgetId, MoonPhaseIconWidgetR.class);

            appWidgetManager.updateAppWidget(appWidgetId, views);

        } catch (JSONException e) {
            Log.e(TAG, "Error parsing moon data", e);
            // After a parse error the widget still gets a layout, so it is never left without
            // content.
            updateWidgetFallback(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, MoonPhaseIconWidgetR.class);
        // The ids are read after super.onDeleted; the alarm is cancelled only when no instance of
        // this provider remains, because one alarm serves all instances.
        int[] widgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        if (widgetIds.length == 0) {
            // Create the same PendingIntent to cancel that was used to set the alarm
            Intent updateIntent = new Intent(context, MoonPhaseIconWidgetR.class);
            updateIntent.setAction("com.renroza.nothing.widgetspro.MOON_WIDGET_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,DEFAULT_FLAG,
                updateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            // Cancel the alarm if no widgets are left
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts, such as update and deleted,
        // to the overridden callbacks; the custom actions below are handled on top of that.
        super.onReceive(context, intent);
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case "com.renroza.nothing.widgetspro.MOON_WIDGET_UPDATE":
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    ComponentName thisWidget = new ComponentName(context, MoonPhaseIconWidgetR.class);
                    // The alarm carries no ids, so every current instance of this provider is
                    // refreshed, each with its own stored options.
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

                    for (int widgetId : appWidgetIds) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                        updateWidget(context, appWidgetManager, widgetId, options);
                    }
                    break;

                case "com.example.moonwidget.LOCATION_UPDATED":
                    // This action refreshes only the ids it carries; a missing or empty array is
                    // ignored.
                    int[] ids = intent.getIntArrayExtra("appWidgetIds");
                    if (ids != null && ids.length > 0) {
                        // This assigns the appWidgetManager variable declared in the earlier case,
                        // because all cases share one switch scope.
                        appWidgetManager = AppWidgetManager.getInstance(context);
                        for (int id : ids) {
                            Bundle options = appWidgetManager.getAppWidgetOptions(id);
                            updateWidget(context, appWidgetManager, id, options);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Re-render the widget with new size options
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        // Log for debugging purposes
        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        // newOptions is used without a null check here, unlike in the sizing code.
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        Log.d(TAG, "Widget resized: ID=" + appWidgetId + ", Width=" + minWidth + ", Height=" + minHeight);

    }

}
