/*
 * Renders a home-screen weather widget as RemoteViews built from three inputs: the stored
 * preferences, each instance's size options and a three-day forecast fetched over HTTP.
 * updateWidget is the main entry point. It picks a layout through buildWidgetViews, pushes a
 * scaled placeholder view at once, then queues a request whose two WeatherCallback listeners
 * receive the outcome. applyWeatherData draws a parsed forecast and showErrorState draws dashes,
 * and both scale every text bitmap and margin with the same "smaller dimension" rule. A repeating
 * half-hour alarm and two custom broadcasts lead back into updateWidget, and the alarm is
 * cancelled when the last instance is removed.
 */
package com.renroza.nothing.widgetspro.componants.weather;

import static com.renroza.nothing.widgetspro.helper.TextBitmapCreator.createTextBitmap;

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

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.componants.personalization.PathHelper;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.helper.WeatherIntentHelper;

import f9.FeelsLikeCalculator;

import graphics.PaintFactory;

import miretro.WeatherCallback;


import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import widgetids.WidgetUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import network.RequestQueueProvider;
import com.android.volley.DefaultRetryPolicy;
import app.ui.main.ApiKeyProvider;




import helpers.PrefsHelper;

/**
 * The class has no instance fields. Every entry point reads preferences and size options afresh
 * and pushes a complete RemoteViews set, so nothing carries over between calls except what
 * SharedPreferences and AppWidgetManager hold.
 */
public class LocationAndWeatherWidget2R extends AppWidgetProvider {
    /**
     * Request code for the alarm PendingIntent in onUpdate and the market PendingIntent in
     * buildWidgetViews. onDeleted passes a literal 0, which must stay equal to this value for its
     * cancel to match the alarm's PendingIntent.
     */
    public static final int DEFAULT_VALUE = 0;


    /**
     * Renders every instance the host asks for, then registers the refresh alarm. Setting an alarm
     * with an equal PendingIntent replaces the earlier one instead of adding another, so repeated
     * onUpdate calls keep a single schedule.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs on every update, before any rendering; ServiceHelper decides whether
        // ThemeCheckerService needs starting for this provider.
        ServiceHelper.startServiceIfNotStarted(context, LocationAndWeatherWidget2R.class,
                ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // Each instance is rendered with its own options bundle, because all text sizes and
            // margins are derived from that instance's minimum width and height.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm broadcasts WIDGET_UPDATE back to this provider, and onReceive turns that into
        // a refresh of every placed instance.
        Intent intent = WidgetUtils.createActionIntent(context, LocationAndWeatherWidget2R.class,
                  "com.renroza.materialyou.widgetspro.WIDGET_UPDATE");
        // FLAG_UPDATE_CURRENT reuses one PendingIntent for an equal intent and request code. Newer
        // Android releases require FLAG_IMMUTABLE or FLAG_MUTABLE to be given explicitly.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, DEFAULT_VALUE,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // ELAPSED_REALTIME does not wake the device, so a sleeping phone gets the refresh when it
        // next wakes. The first fire comes half an hour from now and then every half hour, and the
        // system may batch setRepeating alarms inexactly.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR,
                pendingIntent);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // The base class runs first, then the instance is fully re-rendered with the new bundle so
        // sizes follow the resize. Each resize therefore also issues a fresh forecast request.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        // Log the new size
        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        // Logs the id, the new minimum width and the new minimum height under the
        // WeatherWidgetProvider tag, with the message text built by PrefsHelper from the given
        // labels.
        WidgetPrefs.appendAndLog(PrefsHelper.buildMessage(appWidgetId, minWidth, "Widget resized: ", " - Width: ",
                ", Height: "), minHeight, "WeatherWidgetProvider");
    }

    /**
     * Renders one instance. It either shows a configure prompt and stops, or pushes a size-scaled
     * loading state and then queues a forecast request for the stored location. Each push replaces
     * the whole view set, so anything not set here shows the layout's defaults. options may be
     * null, in which case only the click intent is set before pushing.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId, Bundle options) {
        RemoteViews views = buildWidgetViews(context);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        
        // Get the height threshold for widget size adaptation
        int heightThreshold = preferences.getInt("widget_min_height_threshold", 145);
        // Get the maximum width to use when height is very small
        int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);
        // The boolean stored under this class's name also picks the layout in buildWidgetViews. It
        // defaults to false and, in this class, is set only to true, by the LOCATION_UPDATED
        // broadcast.
        boolean isMaterialYou = preferences.getBoolean("LocationAndWeatherWidget2R", false);
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // The location is kept per instance in the WeatherWidgetPrefs file, under a key built from
        // the widget id. When nothing is stored, the default location string comes back, and the
        // next check reads that as "not configured".
        String location = sharedPreferences.getString(PaintFactory.buildPrefKey
                (appWidgetId, "location"), WeatherIntentHelper.getDefaultWeatherLocation(context));

        // The prompt shows only when the flag is false and the stored location equals the default.
        // The text size is 18% of the smaller minimum dimension: 250x180 gives 180 and a size of
        // 32.4, and missing options use 200, giving 36. The method returns before any network
        // request is made.
        if (!isMaterialYou && location.equals(WeatherIntentHelper.getDefaultWeatherLocation(context))) {
            // Prompt the user to configure a location
            int minDimension = options != null ? Math.min(
                    options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
                    options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)) : 200;
            Bitmap bigBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    "Tap to Configure",
                    minDimension * 0.18f,
                    23, 2,
                    false
            );
            views.setImageViewBitmap(R.id.temperature, bigBitmap);
            // The container still receives the instance's weather intent, so the prompt responds
            // to a tap.
            WeatherIntentHelper.setupWeatherIntent(context, views, R.id.widget_container, 
                    appWidgetId, LocationAndWeatherWidget2R.class);
            appWidgetManager.updateAppWidget(appWidgetId, views);
            return;
        }
        // Setup intents only
        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.widget_container, 
                appWidgetId, LocationAndWeatherWidget2R.class);
        // Apply scaling if needed
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // When the height is very small, scale from the capped width instead of the height
            int smallerDimension;
            // Short widgets scale from the width capped at maxWidthForScaling rather than from
            // their small height. With the defaults 145 and 200: 320x110 gives min(320,200)=200,
            // 150x110 gives 150, and 250x180 is not short, so it gives min(250,180)=180.
            if (minHeight < heightThreshold) {
                // Use the smaller of the width or the maximum allowed width
                // This prevents text from becoming tiny just because the widget is short
                smallerDimension = Math.min(minWidth, maxWidthForScaling);
            } else {
                // Standard case - use the smaller dimension for scaling
                smallerDimension = Math.min(minWidth, minHeight);
            }
            PathHelper.logDimension(smallerDimension,"Scaling dimension: ", "WeatherWidgetProvider");
            
            // Get margin scale from preferences
            int marginScale = preferences.getInt("widget1_margin_scale", 0);
            // marginScale is a percentage of the scaling dimension, divided as a float so that 5
            // becomes 0.05 and not 0. A value of 10 with a dimension of 180 gives 18dp at the top
            // and bottom of the container, and the default 0 adds no margin.
            float scale = marginScale / 100f;
            float marginPercentage = scale * smallerDimension;
            views.setViewLayoutMargin(R.id.widget_container, RemoteViews.MARGIN_TOP,
                    marginPercentage, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_container, RemoteViews.MARGIN_BOTTOM,
                    marginPercentage, TypedValue.COMPLEX_UNIT_DIP);

            // The city name shows the stored location string as entered, at 7.7% of the dimension
            // (13.86 at 180). applyWeatherData draws the name the service returns instead.
            views.setImageViewBitmap(R.id.city_name,
                    createTextBitmap(context, location, smallerDimension * 0.077f, 26, 3, false));

            views.setViewLayoutHeight(R.id.weather_icon, smallerDimension * 0.28f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon, smallerDimension * 0.28f, TypedValue.COMPLEX_UNIT_DIP);


            // The icon is square at 32% of the dimension, for example 57.6dp at 180, with an 8%
            // end margin.
            views.setViewLayoutHeight(R.id.weather_icon, smallerDimension * 0.32f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon, smallerDimension * 0.32f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.weather_icon,RemoteViews.MARGIN_END, smallerDimension * 0.08f,
                    TypedValue.COMPLEX_UNIT_DIP);

            // The city and temperature offsets are all proportional, so the arrangement keeps its
            // shape at any size; for example 21% of 180 is a 37.8dp bottom margin for the city
            // name.
            views.setViewLayoutMargin(R.id.city_name,RemoteViews.MARGIN_START, smallerDimension * 0.069f,
                    TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.city_name,RemoteViews.MARGIN_BOTTOM, smallerDimension * 0.21f,
                    TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.temperature,RemoteViews.MARGIN_TOP, smallerDimension * 0.1f,
                    TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temperature,RemoteViews.MARGIN_START, smallerDimension * 0.07f,
                    TypedValue.COMPLEX_UNIT_DIP);

            // "Loading.." fills the temperature slot at 8% of the dimension until a response is
            // drawn.
            Bitmap loading = createTextBitmap(context, "Loading..", smallerDimension * 0.08f, 28, 2, false);
            views.setImageViewBitmap(R.id.temperature, loading);

            // The forecast row gaps are 11.2% of the dimension (20.16dp at 180). showErrorState
            // and applyWeatherData repeat the same values, so the rows stay in place when real
            // data or an error replaces the placeholders.
            views.setViewLayoutMargin(R.id.day1,RemoteViews.MARGIN_BOTTOM, smallerDimension * 0.112f,
                    TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day2,RemoteViews.MARGIN_BOTTOM, smallerDimension * 0.112f,
                    TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day3,RemoteViews.MARGIN_BOTTOM, smallerDimension * 0.112f,
                    TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.temp1,RemoteViews.MARGIN_TOP, smallerDimension * 0.112f,
                    TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp2,RemoteViews.MARGIN_TOP, smallerDimension * 0.112f,
                    TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp3,RemoteViews.MARGIN_TOP, smallerDimension * 0.112f,
                    TypedValue.COMPLEX_UNIT_DIP);


            // Labels for today and the next two days come from the device clock, not from the
            // response. On a Monday in an English locale they read "MON", "TUE", "WED", and
            // toUpperCase uses the default locale.
            String day1Name = getDayLabel(0).toUpperCase();
            Bitmap day1Bitmap = createTextBitmap(
                    context,
                    day1Name,
                    (smallerDimension * 0.075f),
                    28,
                    3,
                    false
            );
            views.setImageViewBitmap(R.id.day1, day1Bitmap);

            String day2Name = getDayLabel(1).toUpperCase();
            Bitmap day2Bitmap = createTextBitmap(
                    context,
                    day2Name,
                    (smallerDimension * 0.075f),
                    28,
                    3,
                    false
            );
            views.setImageViewBitmap(R.id.day2, day2Bitmap);

            String day3Name = getDayLabel(2).toUpperCase();
            Bitmap day3Bitmap = createTextBitmap(
                    context,
                    day3Name,
                    (smallerDimension * 0.075f),
                    28,
                    3,
                    false
            );
            views.setImageViewBitmap(R.id.day3, day3Bitmap);

            // The placeholder temperatures are drawn at 12% of the dimension (21.6 at 180) and
            // hold the three slots until the forecast replaces them.
            String day1Temp = "..°";
            Bitmap day1TempBitmap = createTextBitmap(
                    context,
                    day1Temp,
                    (smallerDimension * 0.12f),
                    28,
                    3,
                    false
            );
            views.setImageViewBitmap(R.id.temp1, day1TempBitmap);

            String day2Temp = ".°";
            Bitmap day2TempBitmap = createTextBitmap(
                    context,
                    day2Temp,
                    (smallerDimension * 0.12f),
                    28,
                    3,
                    false
            );
            views.setImageViewBitmap(R.id.temp2, day2TempBitmap);

            String day3Temp = "..°";
            Bitmap day3TempBitmap = createTextBitmap(
                    context,
                    day3Temp,
                    (smallerDimension * 0.12f),
                    28,
                    3,
                    false
            );
            views.setImageViewBitmap(R.id.temp3, day3TempBitmap);
        }
        // The view is pushed before the request so the loading state is visible while the call is
        // in flight; the response path builds and pushes its own fresh view set.
        appWidgetManager.updateAppWidget(appWidgetId, views);
        // Request the forecast for the saved location
        String encodedLoc = Uri.encode(location);
        // The query asks for three forecast days with air quality off, which matches the three
        // slots the forecast loop in applyWeatherData fills at most.
        String url = PaintFactory.buildForecastUrl("https://api.weatherapi.com/v1/forecast.json?key=",
                ApiKeyProvider.getApiKey(),
                "&q=",
                encodedLoc,
                "&aqi=no&days=3");

        // The shared queue runs the request asynchronously, and this method returns right after
        // enqueuing it.
        RequestQueue queue = RequestQueueProvider.getRequestQueue(context);
        // Volley uses the first WeatherCallback as the success listener and the second as the
        // error listener. Both receive the same instance data, but in a different argument order
        // and with the codes 4 and 5, and their constructors decide how each one uses them.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new WeatherCallback(context, appWidgetManager, appWidgetId, options, location
                        , 4),
                new WeatherCallback(context, appWidgetManager, appWidgetId, location,
                        options, 5));

        // Each attempt times out after 10 seconds, with up to 2 retries, so at most three attempts
        // are made; the default backoff multiplier increases the timeout on each retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        queue.add(jsonObjectRequest);
    }

    /**
     * Draws a failure state for one instance: the given location and "Error" in the
     * current-weather area, and "--" in every forecast slot, then pushes it. Unlike updateWidget,
     * it makes no request and does not check for the unconfigured case.
     */
    public static void showErrorState(int appWidgetId, AppWidgetManager appWidgetManager,
                                      Context context, Bundle options, String location) {
        RemoteViews views = buildWidgetViews(context);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        
        // Get the height threshold for widget size adaptation
        int heightThreshold = preferences.getInt("widget_min_height_threshold", 145);
        // Get the maximum width to use when height is very small
        int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);
        
        // Setup intents only
        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.widget_container, 
                appWidgetId, LocationAndWeatherWidget2R.class);
        // Apply scaling if needed
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // When the height is very small, scale from the capped width instead of the height
            int smallerDimension;
            // Same short-widget rule as updateWidget, with the same preference defaults, so the
            // error view lines up with the loading view it replaces.
            if (minHeight < heightThreshold) {
                // Use the smaller of the width or the maximum allowed width
                // This prevents text from becoming tiny just because the widget is short
                smallerDimension = Math.min(minWidth, maxWidthForScaling);
            } else {
                // Standard case - use the smaller dimension for scaling
                smallerDimension = Math.min(minWidth, minHeight);
            }
            PathHelper.logDimension(smallerDimension,"Scaling dimension: ", "WeatherWidgetProvider");

             // Get margin scale from preferences
            int marginScale = preferences.getInt("widget1_margin_scale", 0);
            float scale = marginScale / 100f;
            float marginPercentage = scale * smallerDimension;
            views.setViewLayoutMargin(R.id.widget_container, RemoteViews.MARGIN_TOP,
                    marginPercentage, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_container, RemoteViews.MARGIN_BOTTOM,
                    marginPercentage, TypedValue.COMPLEX_UNIT_DIP);


            views.setImageViewBitmap(R.id.city_name,
                    createTextBitmap(context, location, smallerDimension * 0.077f, 26, 3, false));

            views.setViewLayoutHeight(R.id.weather_icon, smallerDimension * 0.32f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon, smallerDimension * 0.32f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.weather_icon,RemoteViews.MARGIN_END, smallerDimension * 0.08f,
                    TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.city_name,RemoteViews.MARGIN_START, smallerDimension * 0.069f,
                    TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.city_name,RemoteViews.MARGIN_BOTTOM, smallerDimension * 0.21f,
                    TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.temperature,RemoteViews.MARGIN_TOP, smallerDimension * 0.1f,
                    TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temperature,RemoteViews.MARGIN_START, smallerDimension * 0.07f,
                    TypedValue.COMPLEX_UNIT_DIP);

            // "Error" takes the temperature slot at 10% of the dimension, for example 18 at 180.
            Bitmap loading = createTextBitmap(context, "Error", smallerDimension * 0.1f, 23, 2, false);
            views.setImageViewBitmap(R.id.temperature, loading);
        }

        // Reset forecast positions and default text
        int minWidth = options != null ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) : 200;
        // With null options both dimensions fall back to 200. That height is not below the default
        // threshold of 145, so smallerDimension is 200 and the dashes are drawn at 24.
        int minHeight = options != null ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) : 200;

        // Same height handling as above
        int smallerDimension;
        // Same rule as above, recomputed here, logging which branch was taken.
        if (minHeight < heightThreshold) {
            smallerDimension = Math.min(minWidth, maxWidthForScaling);
            PathHelper.logDimension(smallerDimension,"Height too small - using capped width for scaling: ",
                    "WeatherWidgetProvider");
        } else {
            smallerDimension = Math.min(minWidth, minHeight);
            PathHelper.logDimension(smallerDimension, "Using standard smaller dimension: ",
                    "WeatherWidgetProvider");
        }

            views.setViewLayoutMargin(R.id.day1,RemoteViews.MARGIN_BOTTOM, smallerDimension * 0.112f,
                    TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day2,RemoteViews.MARGIN_BOTTOM, smallerDimension * 0.112f,
                    TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day3,RemoteViews.MARGIN_BOTTOM, smallerDimension * 0.112f,
                    TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.temp1,RemoteViews.MARGIN_TOP, smallerDimension * 0.112f,
                    TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp2,RemoteViews.MARGIN_TOP, smallerDimension * 0.112f,
                    TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp3,RemoteViews.MARGIN_TOP, smallerDimension * 0.112f,
                    TypedValue.COMPLEX_UNIT_DIP);


            String day1Name = getDayLabel(0).toUpperCase();
            Bitmap day1Bitmap = createTextBitmap(
                    context,
                    day1Name,
                    (smallerDimension * 0.075f),
                    28,
                    3,
                    false
            );
            views.setImageViewBitmap(R.id.day1, day1Bitmap);

            String day2Name = getDayLabel(1).toUpperCase();
            Bitmap day2Bitmap = createTextBitmap(
                    context,
                    day2Name,
                    (smallerDimension * 0.075f),
                    28,
                    3,
                    false
            );
            views.setImageViewBitmap(R.id.day2, day2Bitmap);

            String day3Name = getDayLabel(2).toUpperCase();
            Bitmap day3Bitmap = createTextBitmap(
                    context,
                    day3Name,
                    (smallerDimension * 0.075f),
                    28,
                    3,
                    false
            );
            views.setImageViewBitmap(R.id.day3, day3Bitmap);

            // "--" in each slot marks the forecast as unavailable, in place of the "..°" loading
            // placeholders.
            String day1Temp = "--";
            Bitmap day1TempBitmap = createTextBitmap(
                    context,
                    day1Temp,
                    (smallerDimension * 0.12f),
                    28,
                    3,
                    false
            );
            views.setImageViewBitmap(R.id.temp1, day1TempBitmap);

            String day2Temp = "--";
            Bitmap day2TempBitmap = createTextBitmap(
                    context,
                    day2Temp,
                    (smallerDimension * 0.12f),
                    28,
                    3,
                    false
            );
            views.setImageViewBitmap(R.id.temp2, day2TempBitmap);

            String day3Temp = "--";
            Bitmap day3TempBitmap = createTextBitmap(
                    context,
                    day3Temp,
                    (smallerDimension * 0.12f),
                    28,
                    3,
                    false
            );
            views.setImageViewBitmap(R.id.temp3, day3TempBitmap);
        // One push carries the complete error view; the log line follows it.
        appWidgetManager.updateAppWidget(appWidgetId, views);
            PaintFactory.logWidgetMessage(new StringBuilder("Widget ").append(appWidgetId), " updated with error state",
                    "WeatherWidgetProvider");
    }

    /**
     * Parses a forecast object and pushes a full view showing the city, current temperature,
     * condition icon and up to three daily highs. Required keys: location.name, current.temp_c,
     * current.condition.text, current.is_day, current.precip_mm, current.humidity,
     * current.wind_kph, and forecast.forecastday[0].day with maxtemp_c and mintemp_c. A missing
     * key or wrong type throws JSONException, which is only logged.
     */
    public static void applyWeatherData(Context context, AppWidgetManager appWidgetManager,
                                        int appWidgetId, JSONObject data, Bundle options) {
        try {
            RemoteViews views = buildWidgetViews(context);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            
            // Get the height threshold for widget size adaptation
            int heightThreshold = preferences.getInt("widget_min_height_threshold", 145);
            // Get the maximum width to use when height is very small
            int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);
            
            // 1. Parse all API data once at the start
            JSONObject location = data.getJSONObject("location");
            JSONObject current = data.getJSONObject("current");
            JSONObject condition = current.getJSONObject("condition");
            JSONArray forecastArray = data.getJSONObject("forecast").getJSONArray("forecastday");
            // Index 0 is taken as today. An empty forecastday array throws here, so nothing is
            // drawn.
            JSONObject currentDay = forecastArray.getJSONObject(0).getJSONObject("day");

            // 2. Pre-calculate all values once
            String locationName = location.getString("name");
            
            // Get temperature unit preference
            boolean useFahrenheit = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("show_temp_fahrenheit", false);
            
            double tempC = current.getDouble("temp_c");
            // Values stay in Celsius until display and are converted with PaintFactory.mulDivAdd
            // using 9, 5 and 32 only when the Fahrenheit preference is on. Math.round then rounds
            // half up, so 21.5 gives 22 and -2.5 gives -2.
            int currentTemp = (int) Math.round(
                useFahrenheit ? PaintFactory.mulDivAdd(tempC, 9.0, 5.0, 32.0) : tempC
            );

            String conditionText = condition.getString("text");
            // is_day picks between day and night icons where the mapping has both variants; the
            // current icon is the only one here that receives the real value.
            int currentConditionDrawableRes =
                    getDrawableForCondition(context, conditionText, current.getInt("is_day"));

            // 3. Set the current condition icon
            views.setImageViewResource(R.id.weather_icon, currentConditionDrawableRes);
            
            // Today's high and low are read and converted in the same way as the current
            // temperature.
            double maxTempC = currentDay.getDouble("maxtemp_c");
            double minTempC = currentDay.getDouble("mintemp_c");
            int maxTemp = (int) Math.round(
                useFahrenheit ? PaintFactory.mulDivAdd(maxTempC, 9.0, 5.0, 32.0) : maxTempC
            );
            
            int minTemp = (int) Math.round(
                useFahrenheit ? PaintFactory.mulDivAdd(minTempC, 9.0, 5.0, 32.0) : minTempC
            );
            
            double precip = current.getDouble("precip_mm");
            // The calculator receives the raw Celsius temperature, relative humidity and wind in
            // km/h, so any Fahrenheit conversion applies only to its result.
            double feelsLikeC = FeelsLikeCalculator.calculate(
                    tempC, // Use the Celsius value for calculation
                    current.getInt("humidity"),
                    current.getDouble("wind_kph")
            );
            int feelsLike = (int) Math.round(
                useFahrenheit ? PaintFactory.mulDivAdd(feelsLikeC, 9.0, 5.0, 32.0) : feelsLikeC
            );
            
            // ---------------------- Scale the current weather views ----------------
            if (options != null) {
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                
                // When the height is very small, scale from the capped width instead of the height
                int smallerDimension;
                // Same short-widget rule as the loading and error views, so the real data lands in
                // the same positions.
                if (minHeight < heightThreshold) {
                    // Use the smaller of the width or the maximum allowed width
                    // This prevents text from becoming tiny just because the widget is short
                    smallerDimension = Math.min(minWidth, maxWidthForScaling);
                } else {
                    // Standard case - use the smaller dimension for scaling
                    smallerDimension = Math.min(minWidth, minHeight);
                }
                Log.d("WeatherWidgetProvider", "Scaling dimension: " + smallerDimension);
                
                // Get margin scale from preferences
                int marginScale = preferences.getInt("widget1_margin_scale", 0);
                float scale = marginScale / 100f;
                float marginPercentage = scale * smallerDimension;
                views.setViewLayoutMargin(R.id.widget_container, RemoteViews.MARGIN_TOP,
                        marginPercentage, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.widget_container, RemoteViews.MARGIN_BOTTOM,
                        marginPercentage, TypedValue.COMPLEX_UNIT_DIP);

                views.setImageViewBitmap(R.id.city_name,
                            createTextBitmap(context, locationName, smallerDimension * 0.077f, 26, 3, false));

                views.setViewLayoutHeight(R.id.weather_icon, smallerDimension * 0.32f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weather_icon, smallerDimension * 0.32f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.weather_icon,RemoteViews.MARGIN_END, smallerDimension * 0.08f,
                        TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.city_name,RemoteViews.MARGIN_START, smallerDimension * 0.069f,
                        TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.city_name,RemoteViews.MARGIN_BOTTOM, smallerDimension * 0.21f,
                        TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.temperature,RemoteViews.MARGIN_TOP, smallerDimension * 0.1f,
                        TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temperature,RemoteViews.MARGIN_START, smallerDimension * 0.07f,
                        TypedValue.COMPLEX_UNIT_DIP);

                // The current temperature is drawn as, for example, "22°" at 18% of the dimension
                // (32.4 at 180); Locale.getDefault may render the digits in the locale's own
                // script.
                Bitmap loading = createTextBitmap(context, String.format(Locale.getDefault(), "%d°", currentTemp), smallerDimension * 0.18f, 28, 2, false);
                views.setImageViewBitmap(R.id.temperature, loading);
            }
            // Fills at most three slots. A response with fewer days leaves the remaining slots at
            // the layout's defaults, because this view set was built fresh.
            for (int i = 0; i < Math.min(forecastArray.length(), 3); i++) {
                JSONObject day = forecastArray.getJSONObject(i).getJSONObject("day");
                JSONObject dayCondition = day.getJSONObject("condition");

                // Read the forecast temperatures in Celsius
                double dayMinTempC = day.getDouble("mintemp_c");
                double dayMaxTempC = day.getDouble("maxtemp_c");
                
                // Convert to Fahrenheit if needed
                int forecastMaxTemp;
                // Uses the same Celsius-first conversion as the current values, so the forecast
                // highs and the current temperature always share a unit.
                if (useFahrenheit) {
                    int dayMinTemp = (int) Math.round(PaintFactory.mulDivAdd(dayMinTempC, 9.0, 5.0, 32.0));
                    forecastMaxTemp = (int) Math.round(PaintFactory.mulDivAdd(dayMaxTempC, 9.0, 5.0, 32.0));
                } else {
                    // Keep Celsius values
                    int dayMinTemp = (int) Math.round(dayMinTempC);
                    forecastMaxTemp = (int) Math.round(dayMaxTempC);
                }
                // Forecast icons are always looked up with isDay 1, the daytime variant.
                int id = getDrawableForCondition(context, dayCondition.getString("text"), 1);
                String maxTempText = String.format(Locale.getDefault(), "%d°", forecastMaxTemp);
                // Size options are read again on each pass. With null options the base is 200x200,
                // which gives 200 under the default thresholds.
                int minWidth;
                if (options != null) {
                    minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                } else {
                    // Default value if options are unavailable
                    minWidth = 200;
                }

                int minHeight;
                if (options != null) {
                    minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                } else {
                    // Default value if options are unavailable
                    minHeight = 200;
                }
                
                // When the height is very small, scale from the capped width instead of the height
                int smallerDimension;
                if (minHeight < heightThreshold) {
                    // Use the smaller of the width or the maximum allowed width
                    // This prevents text from becoming tiny just because the widget is short
                    smallerDimension = Math.min(minWidth, maxWidthForScaling);
                } else {
                    // Standard case - use the smaller dimension for scaling
                    smallerDimension = Math.min(minWidth, minHeight);
                }
                    Bitmap maxTempBitmap = createTextBitmap(
                            context,
                            maxTempText,
                            (smallerDimension * 0.12f),
                            28,
                            3,
                            false
                    );

                // Slot i is labelled today plus i days from the device date, not from the
                // forecast's own date field.
                String forecastDate = getDayLabel(i);

                    Bitmap sdfBitmap = createTextBitmap(
                            context,
                            forecastDate.toUpperCase(),
                            (smallerDimension * 0.075f),
                            28,
                            3,
                            false
                    );

                // The index picks the slot: 0 for temp1/day1, 1 for temp2/day2, 2 for temp3/day3.
                // The loop bound keeps i below 3, so no other value reaches this switch.
                switch (i) {
                    case 0:
                        views.setImageViewBitmap(R.id.temp1, maxTempBitmap);
                        views.setImageViewBitmap(R.id.day1, sdfBitmap);
                        break;

                    case 1:
                        views.setImageViewBitmap(R.id.temp2, maxTempBitmap);
                        views.setImageViewBitmap(R.id.day2, sdfBitmap);
                        break;

                    case 2:
                        views.setImageViewBitmap(R.id.temp3, maxTempBitmap);
                        views.setImageViewBitmap(R.id.day3, sdfBitmap);
                        break;

                }
                    // All three row gaps are set on every pass with identical values, so they
                    // apply even when fewer than three days arrive.
                    views.setViewLayoutMargin(R.id.day1,RemoteViews.MARGIN_BOTTOM, smallerDimension * 0.112f,
                        TypedValue.COMPLEX_UNIT_DIP);
                    views.setViewLayoutMargin(R.id.day2,RemoteViews.MARGIN_BOTTOM, smallerDimension * 0.112f,
                        TypedValue.COMPLEX_UNIT_DIP);
                    views.setViewLayoutMargin(R.id.day3,RemoteViews.MARGIN_BOTTOM, smallerDimension * 0.112f,
                        TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.temp1,RemoteViews.MARGIN_TOP, smallerDimension * 0.112f,
                        TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temp2,RemoteViews.MARGIN_TOP, smallerDimension * 0.112f,
                        TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temp3,RemoteViews.MARGIN_TOP, smallerDimension * 0.112f,
                        TypedValue.COMPLEX_UNIT_DIP);




            }

            // Setup intents for the widget
            WeatherIntentHelper.setupWeatherIntent(context, views, R.id.widget_container,
                    appWidgetId, LocationAndWeatherWidget2R.class);
            // 4. Update widget once at the end
            appWidgetManager.updateAppWidget(appWidgetId, views);
                        } catch (JSONException e) {
            // Nothing is pushed on a parse failure, so the loading view or the last drawn view
            // stays on screen; no error state is drawn from here.
            Log.e("WeatherWidgetProvider", "Error parsing weather data", e);
        }
    }


    /**
     * Maps a condition description to a drawable in two steps: text to an internal code, then code
     * to an icon. Matching is exact after lowercasing, so different wording or spacing gives code
     * -1 and the sunny icon. conditionText must not be null, because only context is checked; a
     * null context returns 0.
     */
    public static int getDrawableForCondition(Context context, String conditionText, int isDay) {
        Log.d("BitmapDebug", "Condition: " + conditionText + ", is_day: " + isDay);

        // Single null check for context
        if (context == null) {
            Log.e("BitmapError", "Context is null");
            return 0;
        }

        // Conditions are matched in lower case
        String lowerCondition = conditionText.toLowerCase();
        // The codes only link the two switches below and mean nothing outside this method.
        int conditionCode;

        // Map the condition text to an internal code
        switch (lowerCondition) {
            // For example, "Patchy light rain with thunder" lowercases to code 14, which falls in
            // the thunder group below, and "Light rain" gives 22 and rain_or_mist_r.
            case "moderate or heavy snow with thunder": conditionCode = 0; break;
            case "moderate or heavy showers of ice pellets": conditionCode = 1; break;
            case "light drizzle": conditionCode = 2; break;
            case "patchy light snow with thunder": conditionCode = 3; break;
            case "moderate or heavy sleet showers": conditionCode = 4; break;
            case "light sleet showers": conditionCode = 5; break;
            case "heavy rain at times": conditionCode = 6; break;
            case "moderate rain at times": conditionCode = 7; break;
            case "blowing snow": conditionCode = 8; break;
            case "moderate or heavy rain shower": conditionCode = 9; break;
            case "moderate or heavy freezing rain": conditionCode = 10; break;
            case "cloudy": conditionCode = 11; break;
            case "light freezing rain": conditionCode = 12; break;
            case "moderate or heavy rain with thunder": conditionCode = 13; break;
            case "patchy light rain with thunder": conditionCode = 14; break;
            case "patchy freezing drizzle possible": conditionCode = 15; break;
            case "patchy rain possible": conditionCode = 16; break;
            case "blizzard": conditionCode = 17; break;
            case "ice pellets": conditionCode = 18; break;
            case "freezing drizzle": conditionCode = 19; break;
            case "patchy light rain": conditionCode = 20; break;
            case "patchy light snow": conditionCode = 21; break;
            case "light rain": conditionCode = 22; break;
            case "light snow": conditionCode = 23; break;
            case "fog": conditionCode = 24; break;
            case "mist": conditionCode = 25; break;
            case "clear": conditionCode = 26; break;
            case "sunny": conditionCode = 27; break;
            case "heavy freezing drizzle": conditionCode = 28; break;
            case "light sleet": conditionCode = 29; break;
            case "overcast": conditionCode = 30; break;
            case "patchy snow possible": conditionCode = 31; break;
            case "light snow showers": conditionCode = 32; break;
            case "freezing fog": conditionCode = 33; break;
            case "partly cloudy": conditionCode = 34; break;
            case "light rain shower": conditionCode = 35; break;
            case "thundery outbreaks possible": conditionCode = 36; break;
            case "patchy heavy snow": conditionCode = 37; break;
            case "moderate or heavy snow showers": conditionCode = 38; break;
            case "heavy rain": conditionCode = 39; break;
            case "heavy snow": conditionCode = 40; break;
            case "torrential rain shower": conditionCode = 41; break;
            case "patchy moderate snow": conditionCode = 42; break;
            case "moderate or heavy sleet": conditionCode = 43; break;
            case "patchy sleet possible": conditionCode = 44; break;
            case "patchy light drizzle": conditionCode = 45; break;
            case "light showers of ice pellets": conditionCode = 46; break;
            case "moderate rain": conditionCode = 47; break;
            case "moderate snow": conditionCode = 48; break;
            // Any unlisted text gets -1 and keeps the default icon below.
            default:
                conditionCode = -1;
                break;
        }

        // Map the code to the drawable resource
        int drawableId = R.drawable.sunny_r; // Default to sunny
        // Groups the codes by icon; each code appears in exactly one group, and codes not listed
        // keep sunny_r.
        switch (conditionCode) {
            // Thunder conditions
            case 0:
            case 3:
            case 13:
            case 14:
            case 36:
                drawableId = R.drawable.thunder_r;
                break;

            // Snow, sleet and ice pellets
            case 1:
            case 4:
            case 5:
            case 8:
            case 17:
            case 18:
            case 21:
            case 23:
            case 29:
            case 31:
            case 32:
            case 37:
            case 38:
            case 40:
            case 42:
            case 43:
            case 44:
            case 46:
            case 48:
                drawableId = R.drawable.snow_fall_r;
                break;

            // Rain, drizzle, fog and mist
            case 2:
            // Fog, mist and freezing fog share the rain icon here, alongside drizzle and freezing
            // rain.
            case 6:
            case 7:
            case 9:
            case 10:
            case 12:
            case 15:
            case 16:
            case 19:
            case 20:
            case 22:
            case 24:
            case 25:
            case 28:
            case 33:
            case 35:
            case 39:
            case 41:
            case 45:
            case 47:
                drawableId = R.drawable.rain_or_mist_r;
                break;

            case 11: // Cloudy
            case 30: // Overcast
                drawableId = R.drawable.cloudy_r;
                break;

            // "Clear" has no night variant in this mapping and uses clear_r whatever isDay is.
            case 26:
                drawableId = R.drawable.clear_r;
                break;

            // Partly cloudy
            case 34:
                // Only isDay exactly 1 picks the day icon; 0 or any other value gives the night
                // icon.
                if (isDay == 1) {
                    drawableId = R.drawable.partly_cloudy_day_r;
                } else {
                    drawableId = R.drawable.partly_cloudy_night_r;
                }
                break;

            // Codes -1 and 27 ("sunny") end up here and keep sunny_r.
            default:
                break;
        }

        // The zero case is only logged; the value is still returned to the caller.
        if (drawableId == 0) {
            Log.e("BitmapError", "Invalid drawable ID for condition: ".concat(conditionText));
        }
        return drawableId;
    }

    /**
     * Returns the short weekday name for today plus daysAhead, in the device's time zone and
     * locale, for example "Mon" in English.
     */
    public static String getDayLabel(int daysAhead) {
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls over month and year ends, so two days after the last day of
        // a year still gives the correct weekday.
        calendar.add(Calendar.DAY_OF_YEAR, daysAhead);
        // A new formatter on every call avoids sharing a SimpleDateFormat, which is not
        // thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE", Locale.getDefault());
        return sdf.format(calendar.getTime());
    }

    /**
     * Picks one of three layouts from two preferences. Every render path calls this first, so a
     * change to either preference shows on the next render. While the class-named flag is false,
     * the returned layout only gets a tap handler on unlicensedLayout, which opens a market view
     * intent.
     */
    public static RemoteViews buildWidgetViews(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isMaterialYou = preferences.getBoolean("LocationAndWeatherWidget2R", false);
        Log.d("WeatherWidgetProvider", "isMaterialYou: " + isMaterialYou);
        if (!isMaterialYou) {
            RemoteViews unlicensedViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // WidgetUtils.setMarketUri receives the market details prefix and the intent; the tap
            // opens whatever target it sets.
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), intent);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    DEFAULT_VALUE, intent, flags);
            unlicensedViews.setOnClickPendingIntent(R.id.unlicensedLayout,pendingIntent);
            return unlicensedViews;
        }
        // With the class flag true, the material_you preference picks the _you layout, and
        // otherwise the plain layout is used.
        boolean materialYouEnabled = preferences.getBoolean("material_you",false);
        if (materialYouEnabled) {
            return new RemoteViews(context.getPackageName(), R.layout.location_and_weather_widget2_r_you);
        } else {
            return new RemoteViews(context.getPackageName(), R.layout.location_and_weather_widget2_r);
        }
    }

    /**
     * The base class runs first, so standard widget broadcasts still reach onUpdate, onDeleted and
     * onAppWidgetOptionsChanged. The two custom actions are handled afterwards, and any other
     * action is ignored.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // A null action is skipped, since switching on a null String would throw
        // NullPointerException.
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case "com.example.weatherwidget.LOCATION_UPDATED":
                    // Existing location handling logic
                    int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    // A missing or empty id list does nothing, and the class flag is left
                    // unchanged.
                    if (appWidgetIds != null && appWidgetIds.length > 0) {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        boolean isMaterialYou = true;

                        // Save the material you preference
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                        // apply writes to disk asynchronously but updates the in-memory
                        // preferences at once, so the updateWidget calls below already see the
                        // flag as true.
                        preferences.edit()
                                .putBoolean("LocationAndWeatherWidget2R",
                                        isMaterialYou)
                                .apply();

                        // Update all affected widgets
                        for (int appWidgetId : appWidgetIds) {
                            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                            updateWidget(context, appWidgetManager, appWidgetId, options);
                        }
                    }
                    break;

                // This is the action the half-hour alarm sends. It refreshes every placed instance
                // of this provider, not a list taken from the extras.
                case "com.renroza.materialyou.widgetspro.WIDGET_UPDATE":
                    // Get all widget IDs and options
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] allWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, LocationAndWeatherWidget2R.class);

                    // Update all widgets
                    for (int appWidgetId : allWidgetIds) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        updateWidget(context, appWidgetManager, appWidgetId, options);
                    }
                    break;
            }
        }
    }

    /**
     * The alarm is cancelled only when no instances remain; deleting one of several keeps the
     * refresh running for the others.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] allWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager,
                        context, LocationAndWeatherWidget2R.class);
        if (allWidgetIds.length == 0) {
            Intent updateIntent = WidgetUtils.createActionIntent(
                    context,
                    LocationAndWeatherWidget2R.class,
                    "com.renroza.materialyou.widgetspro.WIDGET_UPDATE"
            );
            // Built from the same class, action, request code 0 and flags as in onUpdate so that
            // it can match the alarm's PendingIntent; AlarmManager.cancel removes alarms whose
            // PendingIntent matches.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    updateIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

}
