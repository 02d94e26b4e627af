package com.renroza.nothing.widgetspro.componants.weather;

import intents.WidgetIntents;

import helpers.PrefsHelper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.helper.WeatherIntentHelp;



import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import network.RequestQueueProvider;
import app.ui.main.ApiKeyProvider;


import miretro.WeatherWidgetCallback;

import widgetids.WidgetUtils;

/**
 * Weather center widget: location name, temperature and a condition icon. It refreshes on a
 * 20-minute alarm as well as on system updates.
 */
public class LocationWeatherCenter extends AppWidgetProvider {

    private static final String TAG = "LocationWeatherCenterTikdi";
    /**
     * Private action used by the repeating alarm. It must match in scheduling, receiving and
     * cancelling so the same PendingIntent is found.
     */
    private static final String ACTION_UPDATE = "com.renroza.nothing.widgetspro.LOCATION_WEATHER_CENTER_UPDATE";

    /**
     * A fixed request code means all widgets share one alarm PendingIntent, and rescheduling
     * replaces it instead of adding more.
     */
    private static final int DEFAULT_REQUEST_CODE = 0;

    /**
     * Starts a repeating inexact alarm on elapsed time. The first one fires 20 minutes out, which
     * is 1,200,000 ms, and it does not wake the device from sleep.
     */
    public static void scheduleUpdateAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = WidgetIntents.buildIntent(context, LocationWeatherCenter.class, ACTION_UPDATE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, DEFAULT_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Each call restarts the 20-minute countdown. It is called from both onUpdate and the
        // alarm's own receipt, so frequent updates can push the next alarm back.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 20 * 60 * 1000, // 20 minutes initial delay
                20 * 60 * 1000, // Repeat every 20 minutes
                pendingIntent);
    }

    /**
     * Sends a current-weather request for this widget's stored location. Success and failure both
     * go through the shared callback in modes 6 and 7.
     */
    public static void fetchWeather(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle options) {
        SharedPreferences widgetPrefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        String location = widgetPrefs.getString(
                WidgetUtils.prefKey(widgetId, "location"),
                WeatherIntentHelp.getDefaultWeatherLocation(context)
        );

        String encodedLocation = Uri.encode(location);
        String apiUrl = WidgetUtils.concat(
                "https://api.weatherapi.com/v1/current.json?key=",
                ApiKeyProvider.getApiKey(),
                "&q=", encodedLocation,
                "&aqi=no"
        );

        RequestQueue requestQueue = RequestQueueProvider.getRequestQueue(context);
        // Listeners for the response and for errors
        WeatherWidgetCallback responseListener = new WeatherWidgetCallback(widgetId, 6, appWidgetManager, context, options);
        // Unlike the humidity widget, errors get their own callback, so a failed fetch can still
        // redraw the widget.
        WeatherWidgetCallback errorListener = new WeatherWidgetCallback(widgetId, 7, appWidgetManager, context, options);

        // The trailing 1 is passed through to the request as-is. It differs from the humidity
        // widget's 0.
        Request<?> stringRequest = new StringRequest(Request.Method.GET,apiUrl, responseListener, errorListener);
        // Add the request to the request queue
        requestQueue.add(stringRequest);
    }

    /**
     * Renders the final view from values already pulled out of the response. isDay is compared to
     * 1, so any other value counts as night.
     */
    public static void renderWidget(Context context, AppWidgetManager appWidgetManager, int widgetId,
                                     String locationName, String temperatureText, String condition,
                                     int isDay, Bundle options) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The license flag is keyed by this class's name, separate from other widgets.
        boolean isLicensed = sharedPreferences.getBoolean("LocationWeatherCenter", false);
        // Retrieve threshold values from SharedPreferences
        int widgetMinHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int widgetMaxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
        RemoteViews remoteViews;

        if (!isLicensed) {
            // Load unlicensed layout
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_unlicensed);

            // When unlicensed user clicks, open Play Store
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            playStoreIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent playStorePendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    playStoreIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            remoteViews.setOnClickPendingIntent(R.id.unlicensed_layout, playStorePendingIntent);
        } else {
            // Load licensed layout
            boolean isMaterialYou = sharedPreferences.getBoolean("material_you", false);
            if (isMaterialYou) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_center_widget_material_you);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_center_widget);
            }
        }

        // The content layout is made visible on every render, since a view rebuilt from a fresh
        // RemoteViews starts with whatever the XML declares.
        try {
            // Make UI elements visible
            remoteViews.setViewVisibility(R.id.content_layout, View.VISIBLE);
        } catch (Exception e) {
            Log.e(TAG, "Error setting visibility for UI elements", e);
        }

        if (options != null) {
            int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            float baseSize;
            if (height < widgetMinHeightThreshold) {
                baseSize = Math.min(width, widgetMaxWidthForScaling);
            } else {
                baseSize = Math.min(width, height);
            }

            // The main layout is made square at the base size. For example, 300x120 with defaults
            // gives 200x200 dp.
            remoteViews.setViewLayoutHeight(R.id.mainLayout, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.mainLayout, baseSize, TypedValue.COMPLEX_UNIT_DIP);

            try {
                // The icon is about 27% of the base. For example, a base of 200 gives 53.88 dp
                // square.
                float iconSize = baseSize * 0.2694f;

                remoteViews.setViewLayoutHeight(R.id.imageView, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutWidth(R.id.imageView, iconSize, TypedValue.COMPLEX_UNIT_DIP);

                remoteViews.setViewLayoutMargin(R.id.status_text, RemoteViews.MARGIN_TOP, baseSize * 0.07f, TypedValue.COMPLEX_UNIT_DIP);

                remoteViews.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, baseSize * 0.025f, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, baseSize * 0.0179f, TypedValue.COMPLEX_UNIT_DIP);

                // Text sizes are about 10.8% and 10.5% of the base. For example, a base of 200
                // gives 21.54 and 21.0.
                float textSize = baseSize * 0.1077f;
                float temperatureTextSize = baseSize * 0.105f;

                Bitmap statusTextBitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        locationName.toUpperCase(),
                        textSize,
                        4,
                        3,
                        false
                );
                remoteViews.setImageViewBitmap(R.id.status_text, statusTextBitmap);

                Bitmap locationTextBitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        temperatureText,
                        temperatureTextSize,
                        4,
                        3,
                        false
                );
                remoteViews.setImageViewBitmap(R.id.temperature, locationTextBitmap);

                // Icon mapping by weather condition
                int drawableResId;
                // This null check comes after context has already been used above, so in practice
                // it never takes this branch.
                if (context == null) {
                    Log.e("BitmapError", "Context is null");
                    drawableResId = 0;
                } else {
                    // The match is on exact condition text, including case and spacing. Any text
                    // not listed here shows the warning icon, and a null condition throws, which
                    // the outer catch logs.
                    switch (condition) {
                        // Rain Conditions
                        case "Patchy rain possible":
                        case "Patchy light rain":
                        case "Light rain":
                        case "Light rain shower":
                        case "Moderate rain at times":
                        case "Moderate rain":
                        case "Heavy rain at times":
                        case "Heavy rain":
                        case "Moderate or heavy rain shower":
                        case "Torrential rain shower":
                        case "Light freezing rain":
                        case "Moderate or heavy freezing rain":
                        // Mist is deliberately grouped with rain and gets the rain image.
                        case "Mist":  // Adding Mist to rain category
                            drawableResId = R.drawable.rain_background;
                            break;
                        // Snow Conditions
                        case "Patchy light snow":
                        case "Patchy moderate snow":
                        case "Moderate snow":
                        case "Patchy heavy snow":
                        case "Heavy snow":
                        case "Moderate or heavy snow showers":
                        case "Light snow showers":
                        case "Patchy snow possible":
                        case "Light snow":
                        case "Blowing snow":
                            drawableResId = R.drawable.snow_background;
                            break;
                        // Thunder Conditions
                        case "Patchy light rain with thunder":
                        case "Patchy light snow with thunder":
                        case "Moderate or heavy snow with thunder":
                        case "Moderate or heavy rain with thunder":
                        case "Thundery outbreaks possible":
                            drawableResId = R.drawable.thunder_background;
                            break;
                        // Basic Conditions
                        case "Clear":
                        case "Sunny":
                            drawableResId = R.drawable.sunny_with_background;
                            break;

                        // Only "Partly Cloudy" changes with day or night. The other icons are the
                        // same at all hours.
                        case "Partly Cloudy":
                        case "Partly cloudy":
                            if (isDay == 1) {
                                drawableResId = R.drawable.partly_cloudy_day;
                            } else {
                                drawableResId = R.drawable.partly_cloudy_night;
                            }
                            break;

                        case "Cloudy":
                            drawableResId = R.drawable.cloudy_background;
                            break;
                        // Default fallback
                        default:
                            drawableResId = R.drawable.fallback_warning;
                            break;
                    }

                    // This only catches a zero from the null-context path. Every switch branch
                    // sets a real resource.
                    if (drawableResId == 0) {
                        Log.e("BitmapError", "Invalid drawable ID for condition: " + condition);
                    }
                }


                try {
                    remoteViews.setImageViewResource(R.id.imageView, drawableResId);
                } catch (Exception e) {
                    Log.e(TAG, "Error setting UI elements", e);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error setting UI elements", e);
            }
        }

        // The click target is set even when options are null. In the unlicensed layout, where
        // mainLayout may not exist, it targets that id anyway.
        WeatherIntentHelp.setupWeatherIntent(context, remoteViews, R.id.mainLayout, widgetId, LocationWeatherCenter.class);

        // Update widget
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
        Log.d(TAG, "Widget Updated: " + locationName + ", " + temperatureText + ", " + condition);
    }

    /**
     * Redraws size and click target only, without weather data. It is used when a fresh layout is
     * needed without fetching again.
     */
    public static void updateLayoutSizes(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle options) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isLicensed = sharedPreferences.getBoolean("LocationWeatherCenter", false);
        // Retrieve threshold values from SharedPreferences
        int widgetMinHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int widgetMaxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
        RemoteViews remoteViews;

        if (!isLicensed) {
            // Load unlicensed layout
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_unlicensed);

            // When unlicensed user clicks, open Play Store
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            playStoreIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent playStorePendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    playStoreIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            remoteViews.setOnClickPendingIntent(R.id.unlicensed_layout, playStorePendingIntent);

            // Add size updates
            if (options != null) {
                int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                float baseSize;
                if (height < widgetMinHeightThreshold) {
                    baseSize = Math.min(width, widgetMaxWidthForScaling);
                } else {
                    baseSize = Math.min(width, height);
                }

                // Update size for unlicensed layout elements
                remoteViews.setViewLayoutHeight(R.id.unlicensed_layout, baseSize, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutWidth(R.id.unlicensed_layout, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            }
        } else {
            // Load licensed layout
            boolean isMaterialYou = sharedPreferences.getBoolean("material_you", false);
            if (isMaterialYou) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_center_widget_material_you);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_center_widget);
            }
        }

        if (options != null) {
            try {
                int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                float baseSize;
                if (height < widgetMinHeightThreshold) {
                    baseSize = Math.min(width, widgetMaxWidthForScaling);
                } else {
                    baseSize = Math.min(width, height);
                }
                remoteViews.setViewLayoutHeight(R.id.mainLayout, baseSize, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutWidth(R.id.mainLayout, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            } catch (Exception e) {
                Log.e(TAG, "Error setting visibility for error elements", e);
            }
        }

        WeatherIntentHelp.setupWeatherIntent(context, remoteViews, R.id.mainLayout, widgetId, LocationWeatherCenter.class);
        // Update widget
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, LocationWeatherCenter.class, ThemeCheckerService.class);
        for (int widgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            fetchWeather(context, appWidgetManager, widgetId, options);
        }
        // Calling this on every update resets the alarm's 20-minute countdown, as noted at
        // scheduleUpdateAlarm.
        scheduleUpdateAlarm(context);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // newOptions is read without a null check, unlike the other paths that tolerate null
        // options.
        fetchWeather(context, appWidgetManager, appWidgetId, newOptions);
        // Log the resize event
        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        PrefsHelper.logResize(
                PrefsHelper.buildResizeMessage(
                        appWidgetId,
                        minWidth,
                        "Widget resized: ",
                        " - Width: ",
                        ", Height: "
                ),
                minHeight,
                TAG
        );
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent.getAction() == null) return;

        switch (intent.getAction()) {
            // Three location-update actions are accepted. Without explicit ids in the intent, this
            // case refreshes nothing.
            case "com.example.weatherwidget.LOCATION_UPDATED":
            case "com.renroza.nothing.widgetspro.LOCATION_UPDATED":
            case "com.renroza.materialyou.widgetspro.LOCATION_UPDATED":
                int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                if (appWidgetIds != null && appWidgetIds.length > 0) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int widgetId : appWidgetIds) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                        fetchWeather(context, appWidgetManager, widgetId, options);
                    }
                }
                break;

            // Alarm and system updates refresh every instance and re-arm the alarm, keeping the
            // 20-minute chain alive.
            case ACTION_UPDATE:
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, LocationWeatherCenter.class);
                for (int widgetId : widgetIds) {
                    Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                    fetchWeather(context, appWidgetManager, widgetId, options);
                }
                // Reschedule the alarm
                scheduleUpdateAlarm(context);
                break;
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, LocationWeatherCenter.class);
        // The alarm is cancelled only once the last instance is gone. The PendingIntent must be
        // built exactly as when scheduled, with the same action, class and request code, for
        // cancel to match it.
        if (remainingWidgetIds.length == 0) {
            Intent intent = WidgetIntents.buildIntent(context, LocationWeatherCenter.class, ACTION_UPDATE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, DEFAULT_REQUEST_CODE, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
                Log.d(TAG, "Alarm canceled as all widgets are removed.");
            }
        }
    }
}
