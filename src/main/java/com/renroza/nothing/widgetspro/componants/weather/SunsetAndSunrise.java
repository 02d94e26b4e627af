package com.renroza.nothing.widgetspro.componants.weather;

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
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.helper.WeatherIntentHelp;


import widgetids.WidgetUtils;


import miretro.WeatherWidgetCallback;

import intents.WidgetIntents;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import network.RequestQueueProvider;
import com.android.volley.DefaultRetryPolicy;
import app.ui.main.ApiKeyProvider;



import com.renroza.nothing.widgetspro.R;
public class SunsetAndSunrise extends AppWidgetProvider {
    public static final int ZERO = 0;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start the ThemeCheckerService if it is not running yet
        ServiceHelper.startServiceIfNotStarted(
                context,
                SunsetAndSunrise.class,
                ThemeCheckerService.class
        );
        String action = "com.renroza.nothing.widgetspro.SUNTIMES_WIDGET_UPDATE";
        // Update all widgets
        for (int appWidgetId : appWidgetIds) {
            fetchWeather(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }

        // Schedule periodic updates
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = WidgetIntents.createIntent(context, SunsetAndSunrise.class, action);

        // The alarm is keyed only by request code ZERO and the intent action, so every call
        // replaces the one repeating alarm instead of adding another. onDeleted relies on building
        // a matching PendingIntent to cancel it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ZERO, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Update every hour
        long interval = 60 * 60 * 1000;

        // Use elapsed real time; the alarm does not wake the device
        alarmManager.setRepeating(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + interval,
                interval,
                pendingIntent);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class is called first so that standard widget broadcasts still reach onUpdate
        // and onDeleted; the custom actions below are handled in addition to them.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.d("SunTimesProvider", "Received action: " + action);

        if (action != null) {
            String action1 = "com.example.weatherwidget.LOCATION_UPDATED";
            // This action comes with a caller-supplied set of ids, so only those widgets are
            // refreshed. A missing or empty array is logged and ignored.
            if (action.equals(action1)) {
                // Get widget ids from intent extras
                int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                if (appWidgetIds != null && appWidgetIds.length > 0) {
                    Log.d("SunTimesProvider", "Updating widgets from LOCATION_UPDATED broadcast: " +
                            java.util.Arrays.toString(appWidgetIds));
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int appWidgetId : appWidgetIds) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        fetchWeather(context, appWidgetManager, appWidgetId, options);
                    }
                } else {
                    Log.e("SunTimesProvider", "No widget IDs found in LOCATION_UPDATED broadcast");
                }
            } else if (action.equals("com.renroza.nothing.widgetspro.SUNTIMES_WIDGET_UPDATE")) {
                // Update all widgets when the periodic update alarm goes off
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // The periodic alarm carries no ids, so every current instance of this provider is
                // looked up and refreshed.
                int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SunsetAndSunrise.class);
                Log.d("SunTimesProvider", "Updating all widgets from periodic update: " +
                        java.util.Arrays.toString(appWidgetIds));

                for (int appWidgetId : appWidgetIds) {
                    Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    fetchWeather(context, appWidgetManager, appWidgetId, options);
                }
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Check if this is the last widget being deleted
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // By the time onDeleted runs, the deleted ids are expected to be gone from the host, so an
        // empty result means the last instance was removed.
        int[] remainingWidgets = WidgetUtils.getWidgetIds(appWidgetManager, context, SunsetAndSunrise.class);

        if (remainingWidgets.length == 0) {
            // No widgets left, cancel the alarm
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            String action = "com.renroza.nothing.widgetspro.SUNTIMES_WIDGET_UPDATE";
            Intent intent = WidgetIntents.createIntent(context, SunsetAndSunrise.class, action);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ZERO, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Re-query the server with the new dimensions/options
        fetchWeather(context, appWidgetManager, appWidgetId, newOptions);
        int width = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        Log.d("SunTimesProvider", "Widget resized: " + appWidgetId + " - Width: " + width + ", Height: " + height);
    }

    public static void fetchWeather(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isUnlocked = prefs.getBoolean("SunsetAndSunrise", false);

        // Get user settings
        int widgetMinHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int widgetMaxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        // Locked widgets get their own layout, whose view 2131363269 opens this app's store page.
        // The weather intent set below is applied to every layout, so it must exist in all three.
        RemoteViews views = null;
        if (!isUnlocked) {
            int layoutId = R.layout.material_you_for_2;
            views = new RemoteViews(context.getPackageName(), layoutId);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, ZERO, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else if (prefs.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.sunrise_sunset_widget_material);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.sunrise_sunset_widget);
        }
        int containerId = R.id.weather_container;
        WeatherIntentHelp.setupWeatherIntent(context, views, containerId, appWidgetId, SunsetAndSunrise.class);
        // Without size options nothing is scaled and no placeholder text is drawn, so the layout
        // shows only its own defaults until the response arrives.
        if (options != null) {
            int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Choose which dimension to use for scaling
            float scaleFactor;
            if (height < widgetMinHeightThreshold) {
                scaleFactor = Math.min(width, widgetMaxWidthForScaling);
            } else {
                scaleFactor = Math.min(width, height);
            }
            // Scale the container
            views.setViewLayoutHeight(R.id.weather_container, scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_container, scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
            // Create a text bitmap for placeholder
            float textSize = scaleFactor * 0.1F; // Adjust size relative to scaled width

            Bitmap sunriseBitmap = TextBitmapCreator.createTextBitmap(
                    context, "--:-- --", textSize, 4, 3, false);
            views.setImageViewBitmap(R.id.sunrise_text, sunriseBitmap);
            Bitmap sunsetBitmap = TextBitmapCreator.createTextBitmap(
                    context, "--:-- --", textSize, 4, 2, false);
            views.setImageViewBitmap(R.id.sunset_text, sunsetBitmap);

            // Calculate icon size and offsets
            float iconSize = scaleFactor * 0.42F;
            float marginSize = scaleFactor * 0.27F;
            float sunsetMarginTop = scaleFactor * 0.29F;
            views.setViewLayoutWidth(R.id.sunset_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunset_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.sunrise_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunrise_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunrise_text, RemoteViews.MARGIN_BOTTOM, marginSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_text, RemoteViews.MARGIN_TOP, sunsetMarginTop, TypedValue.COMPLEX_UNIT_DIP);
        }
        // The widget is drawn with placeholders before the request is queued, so it shows "--:--
        // --" while waiting and keeps that text if no callback ever redraws it.
        appWidgetManager.updateAppWidget(appWidgetId, views);
        Log.d("SunTimesProvider", "Loading widget " + appWidgetId + " with initial state");

        // Get location from preferences
        SharedPreferences weatherPrefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        String locationKey = WidgetUtils.widgetKey(appWidgetId, "location");
        // Each widget keeps its own location under a per-widget key. Widgets with no saved
        // location fall back to the default location.
        String location = weatherPrefs.getString(locationKey, WeatherIntentHelp.getDefaultWeatherLocation(context));
        Log.d("SunTimesProvider", "Fetching weather data for location: " + location);

        // Encode the location for URL
        String encodedLocation;
        // Uri.encode escapes spaces and commas, which often appear in place names, so they cannot
        // break the query string.
        encodedLocation = Uri.encode(location);

        // Build the API URL
        String apiKey = ApiKeyProvider.getApiKey();
        String url = "https://api.weatherapi.com/v1/forecast.json?" +
                "key=" + apiKey +
                "&q=" + encodedLocation +
                "&aqi=no" +
                "&days=1";

        // Create the request
        RequestQueue requestQueue;
        requestQueue = RequestQueueProvider.getRequestQueue(context);
        Request request;
        // The two callbacks share one class and differ only by the second argument, 20 or 21; they
        // are passed as the success and error listeners in that order, so swapping them swaps
        // which path handles a response and which handles a failure.
        request = new JsonObjectRequest(Request.Method.GET,url, null,
                new WeatherWidgetCallback(appWidgetId, 20, appWidgetManager, context, options),
                new WeatherWidgetCallback(appWidgetId, 21, appWidgetManager, context, options));
        // Each attempt waits up to 10000 ms; the second argument is passed to RetryPolicy
        // unchanged.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * This shows "Error" in place of both times, using the same layout choice and sizing as the
     * placeholder and data paths. Any change to sizes or ids here must be made in fetchWeather and
     * renderSunTimes too.
     */
    public static void showErrorState(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isUnlocked = prefs.getBoolean("SunsetAndSunrise", false);
        int widgetMinHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int widgetMaxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        // Select the layout for the error state
        RemoteViews views = null;

        if (!isUnlocked) {
            int layoutId;
            layoutId = R.layout.material_you_for_2;
            views = new RemoteViews(context.getPackageName(), layoutId);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, ZERO, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else if (prefs.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.sunrise_sunset_widget_material);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.sunrise_sunset_widget);
        }
        if (options != null) {
            int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Choose which dimension to use for scaling
            float scaleFactor;
            if (height < widgetMinHeightThreshold) {
                scaleFactor = Math.min(width, widgetMaxWidthForScaling);
            } else {
                scaleFactor = Math.min(width, height);
            }
            // Scale the container
            views.setViewLayoutHeight(R.id.weather_container, scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_container, scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
            // Create text bitmaps showing the error
            float textSize = scaleFactor * 0.1F; // Adjust size relative to scaled width

            Bitmap sunriseBitmap = TextBitmapCreator.createTextBitmap(
                    context, "Error", textSize, 4, 3, false);
            views.setImageViewBitmap(R.id.sunrise_text, sunriseBitmap);
            Bitmap sunsetBitmap = TextBitmapCreator.createTextBitmap(
                    context, "Error", textSize, 4, 2, false);
            views.setImageViewBitmap(R.id.sunset_text, sunsetBitmap);

            // Calculate icon size and offsets
            float iconSize = scaleFactor * 0.42F;
            float marginSize = scaleFactor * 0.27F;
            float sunsetMarginTop = scaleFactor * 0.29F;
            views.setViewLayoutWidth(R.id.sunset_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunset_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.sunrise_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunrise_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunrise_text, RemoteViews.MARGIN_BOTTOM, marginSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_text, RemoteViews.MARGIN_TOP, sunsetMarginTop, TypedValue.COMPLEX_UNIT_DIP);
        }
        int containerId = R.id.weather_container;
        WeatherIntentHelp.setupWeatherIntent(context, views, containerId, appWidgetId, SunsetAndSunrise.class);
        // Update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
        Log.e("SunTimesProvider", "Widget " + appWidgetId + " updated with error state");
    }

    /**
     * This draws the sunrise and sunset strings from the response exactly as returned, with no
     * reformatting.
     */
    public static void renderSunTimes(Context context, AppWidgetManager appWidgetManager,
                                      int appWidgetId, JSONObject jsonResponse, Bundle options) {
        try {
            SharedPreferences prefs;
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isUnlocked = prefs.getBoolean("SunsetAndSunrise", false);
            int widgetMinHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int widgetMaxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

            // Select the layout
            RemoteViews views = null;

            if (!isUnlocked) {
                int layoutId = R.layout.material_you_for_2;
                views = new RemoteViews(context.getPackageName(), layoutId);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                int containerId = R.id.unlicensedLayout;
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context, ZERO, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(containerId, pendingIntent);
            } else if (prefs.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.sunrise_sunset_widget_material);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.sunrise_sunset_widget);
            }
            // Only the first forecast day is read. A missing key or an empty forecastday array
            // throws JSONException, and the catch below then shows the error state instead of
            // leaving the widget blank.
            JSONObject forecast = jsonResponse.getJSONObject("forecast");
            JSONArray forecastDays = forecast.getJSONArray("forecastday");
            JSONObject forecastDay = forecastDays.getJSONObject(0);
            JSONObject astro = forecastDay.getJSONObject("astro");

            String sunrise = astro.getString("sunrise");
            String sunset = astro.getString("sunset");

            if (options != null) {
                int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                // Choose which dimension to use for scaling
                float scaleFactor;
                // A short widget is sized by its width, capped at widget_max_width_for_scaling, so
                // a wide one-row widget does not grow past the cap. With the defaults, a 250x100
                // widget gives min(250, 200) = 200, while a 250x180 widget gives min(250, 180) =
                // 180.
                if (height < widgetMinHeightThreshold) {
                    scaleFactor = Math.min(width, widgetMaxWidthForScaling);
                } else {
                    scaleFactor = Math.min(width, height);
                }
                // Scale the container
                views.setViewLayoutHeight(R.id.weather_container, scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weather_container, scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
                // Create text bitmaps for the sunrise and sunset times
                float textSize = scaleFactor * 0.1F; // Adjust size relative to scaled width

                Bitmap sunriseBitmap = TextBitmapCreator.createTextBitmap(
                        context, sunrise, textSize, 4, 3, false);
                views.setImageViewBitmap(R.id.sunrise_text, sunriseBitmap);
                Bitmap sunsetBitmap = TextBitmapCreator.createTextBitmap(
                        context, sunset, textSize, 4, 2, false);
                views.setImageViewBitmap(R.id.sunset_text, sunsetBitmap);

                // Calculate icon size and offsets
                float iconSize = scaleFactor * 0.42F;
                float marginSize = scaleFactor * 0.27F;
                float sunsetMarginTop = scaleFactor * 0.29F;
                views.setViewLayoutWidth(R.id.sunset_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.sunset_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.sunrise_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.sunrise_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunrise_text, RemoteViews.MARGIN_BOTTOM, marginSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunset_text, RemoteViews.MARGIN_TOP, sunsetMarginTop, TypedValue.COMPLEX_UNIT_DIP);
            }
            int containerId = R.id.weather_container;
            WeatherIntentHelp.setupWeatherIntent(context, views, containerId, appWidgetId, SunsetAndSunrise.class);
            appWidgetManager.updateAppWidget(appWidgetId, views);
            Log.d("SunTimesProvider", "Widget " + appWidgetId + " updated with sunrise: " + sunrise + ", sunset: " + sunset);
        } catch (JSONException e) {
            Log.e("SunTimesProvider", "Error parsing sun data", e);
            showErrorState(context, appWidgetManager, appWidgetId, options);
        }
    }
}
