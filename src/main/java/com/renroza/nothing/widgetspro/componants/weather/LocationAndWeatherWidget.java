package com.renroza.nothing.widgetspro.componants.weather;

import f9.FeelsLikeCalculator;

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
import com.renroza.nothing.widgetspro.helper.TextBitmapCreatorDot;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.helper.WeatherIntentHelp;

import intents.WidgetIntents;


import widgetids.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import network.RequestQueueProvider;
import com.android.volley.DefaultRetryPolicy;
import app.ui.main.ApiKeyProvider;



import miretro.WeatherWidgetCallback;

/**
 * Home-screen widget that shows today's date, current conditions and temperature, and a three-day
 * min/max forecast. All drawing is done through static methods so that request callbacks can
 * redraw a widget without an instance.
 */
public class LocationAndWeatherWidget extends AppWidgetProvider {
    public static final int NONE = 0;

    // Maps a weather condition to its drawable resource
    public static int getWeatherIconRes(Context context, String condition, int isDay) {
        Log.d("BitmapDebug", "Condition: " + condition + ", is_day: " + isDay);
        if (context == null) {
            Log.e("BitmapError", "Context is null");
            return NONE;
        }

        int resId = NONE;
        switch (condition.toLowerCase()) {
            case "sunny":
                resId = R.drawable.sunny;
                break;
            case "clear":
                resId = R.drawable.clear;
                break;
            case "partly cloudy":
                // Only "partly cloudy" looks at isDay. The value 1 picks the day icon, and any
                // other value picks the night icon.
                resId = (isDay == 1) ? R.drawable.cloudy_sunny : R.drawable.cloudy_night;
                break;
            case "overcast":
            case "cloudy":
                resId = R.drawable.cloudy;
                break;
            // Mist shares the rain icon with the rain family below.
            case "fog":
            case "freezing fog":
            case "mist":
                resId = R.drawable.rainy;
                break;
            case "patchy rain possible":
            case "patchy light rain":
            case "light rain":
            case "moderate rain at times":
            case "moderate rain":
            case "heavy rain at times":
            case "heavy rain":
            case "light freezing rain":
            case "moderate or heavy freezing rain":
            case "light rain shower":
            case "moderate or heavy rain shower":
            case "torrential rain shower":
                resId = R.drawable.rainy;
                break;
            case "patchy snow possible":
            case "blowing snow":
            case "patchy light snow":
            case "light snow":
            case "patchy moderate snow":
            case "moderate snow":
            case "patchy heavy snow":
            case "heavy snow":
            case "light snow showers":
            case "moderate or heavy snow showers":
                resId = R.drawable.snowy_heavy;
                break;
            case "thundery outbreaks possible":
            case "patchy light rain with thunder":
            case "moderate or heavy rain with thunder":
            case "patchy light snow with thunder":
            case "moderate or heavy snow with thunder":
                resId = R.drawable.thunderstorm;
                break;
            default:
                resId = R.drawable.sunny;
                break;
        }

        // Log if no drawable was found
        if (resId == NONE) {
            Log.e("BitmapError", "Invalid drawable ID for condition: " + condition);
        }

        return resId;
    }

    // Method to get the corresponding weather label from the condition
    public static String getWeatherLabel(Context context, String condition) {
        if (context == null) {
            return "Sunny";  // Return default if context is null
        }

        // Map weather conditions to the desired labels
        switch (condition.toLowerCase()) {
            case "clear":
                return "Clear";
            case "partly cloudy":
                return "Partly cloudy";
            case "overcast":
            case "cloudy":
                return "Cloudy";

            case "fog":
            case "freezing fog":
            case "mist":
                return "Mist";

            case "patchy rain possible":
                return "Rain Possible";
            case "patchy light rain":
            case "light rain shower":
            case "light rain":
                return "Light Rain";
            case "moderate rain at times":
            case "moderate rain":
            case "moderate or heavy rain shower":
                return "Moderate Rain";
            case "heavy rain at times":
            case "heavy rain":
            case "torrential rain shower":
                return "Heavy Rain";
            case "moderate or heavy rain with thunder":
            case "patchy light rain with thunder":
                return "Rain Thunder";
            case "thundery outbreaks possible":
                return "Thunder";

            case "light freezing rain":
            case "moderate or heavy freezing rain":
                return "Freezing Rain";
            case "patchy snow possible":
            case "patchy light snow":
            case "light snow":
            case "blowing snow":
                return "Light Snow";
            case "patchy moderate snow":
            case "moderate snow":
                return "Snow";
            case "patchy heavy snow":
            case "heavy snow":
            case "moderate or heavy snow showers":
                return "Heavy Snow";
            case "light snow showers":
                return "Snow Showers";
            case "moderate or heavy snow with thunder":
            case "patchy light snow with thunder":
                return "Snow Thunder";
            default:
                return "Sunny";  // Default label
        }
    }


    /**
     * Draws the loading state and pushes it to the launcher right away, then queues a network
     * request. The response is handled by the callbacks built at the end of this method. Several
     * preference values are read on every call, so changing them takes effect on the next refresh.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // Get thresholds from SharedPreferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both thresholds are in dp and can be overridden through default SharedPreferences. The
        // fallbacks are 145 dp for height and 200 dp for width.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // The pro flag is stored under the widget's class name. Non-pro users get the reminder
        // layout, whose button opens this app's store page.
        boolean isProUser = prefs.getBoolean("LocationAndWeatherWidget", false);
        if (!isProUser) {
            views = new RemoteViews(context.getPackageName(), R.layout.reminder_pro_widget);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.pro_accsess_all_widgets, pendingIntent);
        } else {
            boolean isMaterialYou = prefs.getBoolean("material_you", false);
            if (isMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.weather_widget_3days_forcast_new_s); // Material You layout
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.weather_widget_3days_forcast_new); // Default for normal pro subscribers
            }
        }

        WeatherIntentHelp.setupWeatherIntent(context, views, R.id.weather_container, appWidgetId, LocationAndWeatherWidget.class);
        SharedPreferences widgetPrefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // The location is stored per widget under a key derived from appWidgetId. Widgets with no
        // saved location fall back to the shared default location.
        String selectedLocation = widgetPrefs.getString(WidgetUtils.widgetKey(appWidgetId, "location"), WeatherIntentHelp.getDefaultWeatherLocation(context));

        Log.d("Weather3dayForecast", "Loading widget " + appWidgetId + " with location: " + selectedLocation);
        // Get widget size from options
        int minWidth;
        int minHeight;
        if (options != null) {
            minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        } else {
            Bundle defaultOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            minWidth = defaultOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 200);
        }
        minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        // Determine which dimension to use based on the configurable threshold
        int smallerDimension;
        // Example: minWidth 250 and minHeight 110 with threshold 145 give min(250, 200) = 200.
        // With minHeight 180 instead, the result is min(250, 180) = 180. The container is forced
        // square at this size, so every size below is a fraction of one number.
        if (minHeight < minHeightThreshold) {
            // For small heights, use the configured maximum width for scaling
            smallerDimension = Math.min(minWidth, maxWidthForScaling);
            Log.d("Weather3dayForecast", "Height too small - using capped width for scaling: " + smallerDimension);
        } else {
            // Otherwise, use the actual smaller dimension
            smallerDimension = Math.min(minWidth, minHeight);
            Log.d("Weather3dayForecast", "Using standard smaller dimension: " + smallerDimension);
        }
        // Set main container size
        views.setViewLayoutWidth(R.id.weather_container, smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(R.id.weather_container, smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
        // Calculate and set icon sizes based on container size
        float iconWidth = smallerDimension * 0.45f;
        // Adjusts the height of the image view
        views.setViewLayoutHeight(R.id.weather_icon, iconWidth, TypedValue.COMPLEX_UNIT_DIP);
        // Adjusts the width of the image view
        views.setViewLayoutWidth(R.id.weather_icon, iconWidth, TypedValue.COMPLEX_UNIT_DIP);
        // Update text sizes and margins
        views.setViewLayoutMargin(R.id.w_day_name, RemoteViews.MARGIN_TOP, smallerDimension * 0.009f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.w_day_name, RemoteViews.MARGIN_START, smallerDimension * 0.045f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.w_day_date, RemoteViews.MARGIN_TOP, smallerDimension * 0.18f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.w_day_date, RemoteViews.MARGIN_START, smallerDimension * 0.045f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.w_desc, RemoteViews.MARGIN_TOP, smallerDimension * 0.35f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.w_desc, RemoteViews.MARGIN_START, smallerDimension * 0.045f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_END, smallerDimension * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_BOTTOM, smallerDimension * 0.06f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.w_tem, RemoteViews.MARGIN_START, smallerDimension * 0.045f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.w_tem, RemoteViews.MARGIN_TOP, smallerDimension * 0.52f, TypedValue.COMPLEX_UNIT_DIP);
        // Set loading state
        views.setViewVisibility(R.id.c_tem, View.GONE);
        views.setViewVisibility(R.id.loader, View.VISIBLE);
        // Set initial text content
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dayFormat = new SimpleDateFormat("d", Locale.getDefault());
        String day = dayFormat.format(calendar.getTime());
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
        String month = monthFormat.format(calendar.getTime());
        SimpleDateFormat dayNameFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        String dayName = dayNameFormat.format(calendar.getTime());
        // Update views with text using TextBitmapCreator
        float textSize = smallerDimension * 0.11f;
        views.setImageViewBitmap(R.id.w_day_name, TextBitmapCreator.createTextBitmap(context, dayName, textSize, 4, 3, false));
        views.setImageViewBitmap(R.id.w_day_date, TextBitmapCreator.createTextBitmap(context, day + " " + month.toUpperCase(), textSize, 4, 3, false));
        // Update the widget with initial state
        appWidgetManager.updateAppWidget(appWidgetId, views);
        // Fetch weather data
        String encodedLocation = Uri.encode(selectedLocation);
        // Request URL
        String url = "https://api.weatherapi.com/v1/forecast.json?key=" + ApiKeyProvider.getApiKey() + "&q=" + encodedLocation + "&aqi=no&days=3";
        // Log the URL without the API key
        Log.d("Weather3dayForecast", "Fetching weather data for widget " + appWidgetId + " with URL: " + url.replaceFirst("key=[^&]*", "key=***"));
        RequestQueue queue = RequestQueueProvider.getRequestQueue(context);
        // Create and configure the request
        Request<?> stringRequest = new JsonObjectRequest(Request.Method.GET,url, null, new WeatherWidgetCallback(appWidgetId, context, appWidgetManager, options, selectedLocation, 2), new WeatherWidgetCallback(appWidgetId, context, appWidgetManager, selectedLocation, options, 3));
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Enqueue the request
        queue.add(stringRequest);
    }

    /**
     * Redraws the widget with "Error" and "--°" in place of the description and temperature. The
     * date and size layout match updateWidget. When options is null, only the layout choice and
     * click intent are applied before the push.
     */
    public static void showErrorState(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        boolean isProUser = prefs.getBoolean("LocationAndWeatherWidget", false);
        if (!isProUser) {
            views = new RemoteViews(context.getPackageName(), R.layout.reminder_pro_widget);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.pro_accsess_all_widgets, pendingIntent);
        } else {
            boolean isMaterialYou = prefs.getBoolean("material_you", false);
            if (isMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.weather_widget_3days_forcast_new_s); // Material You layout
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.weather_widget_3days_forcast_new); // Default for normal pro subscribers
            }
        }

        WeatherIntentHelp.setupWeatherIntent(context, views, R.id.weather_container, appWidgetId, LocationAndWeatherWidget.class);

        // Update views based on widget size
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Determine which dimension to use based on the configurable threshold
            int smallerDimension;
            if (minHeight < minHeightThreshold) {
                // For small heights, use the configured maximum width for scaling
                smallerDimension = Math.min(minWidth, maxWidthForScaling);
                Log.d("Weather3dayForecast", "Height too small - using capped width for scaling: " + smallerDimension);
            } else {
                // Otherwise, use the actual smaller dimension
                smallerDimension = Math.min(minWidth, minHeight);
                Log.d("Weather3dayForecast", "Using standard smaller dimension: " + smallerDimension);
            }
            // Set layouts based on smaller dimension
            views.setViewLayoutWidth(R.id.weather_container, smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.weather_container, smallerDimension, TypedValue.COMPLEX_UNIT_DIP);

            float iconWidth = smallerDimension * 0.45f;
            views.setViewLayoutHeight(R.id.weather_icon, iconWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon, iconWidth, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.w_day_name, RemoteViews.MARGIN_TOP, smallerDimension * 0.009f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.w_day_name, RemoteViews.MARGIN_START, smallerDimension * 0.045f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.w_day_date, RemoteViews.MARGIN_TOP, smallerDimension * 0.18f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.w_day_date, RemoteViews.MARGIN_START, smallerDimension * 0.045f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.w_desc, RemoteViews.MARGIN_TOP, smallerDimension * 0.35f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.w_desc, RemoteViews.MARGIN_START, smallerDimension * 0.045f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_END, smallerDimension * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_BOTTOM, smallerDimension * 0.06f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.w_tem, RemoteViews.MARGIN_START, smallerDimension * 0.045f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.w_tem, RemoteViews.MARGIN_TOP, smallerDimension * 0.52f, TypedValue.COMPLEX_UNIT_DIP);

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dayFormat = new SimpleDateFormat("d", Locale.getDefault());
            String day = dayFormat.format(calendar.getTime());

            SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
            String month = monthFormat.format(calendar.getTime());

            SimpleDateFormat dayNameFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
            String dayName = dayNameFormat.format(calendar.getTime());

            float textSize = smallerDimension * 0.11f;
            views.setImageViewBitmap(R.id.w_day_name, TextBitmapCreator.createTextBitmap(context, dayName, textSize, 4, 3, false));
            views.setImageViewBitmap(R.id.w_day_date, TextBitmapCreator.createTextBitmap(context, day + " " + month.toUpperCase(), textSize, 4, 3, false));
            // The error text uses the same 0.11 size factor as the date lines. The placeholder
            // temperature uses 0.115, matching the size of a real temperature.
            views.setImageViewBitmap(R.id.w_desc, TextBitmapCreator.createTextBitmap(context, "Error", textSize, 4, 3, false));
            views.setImageViewBitmap(R.id.w_tem, TextBitmapCreator.createTextBitmap(context, "--°", smallerDimension * 0.115f, 4, 3, false));

        }

        // Update the widget with error state
        appWidgetManager.updateAppWidget(appWidgetId, views);
        Log.e("Weather3dayForecast", "Widget " + appWidgetId + " updated with error state");
    }

    /**
     * Builds a fresh RemoteViews from a forecast response and pushes it. Any missing key or wrong
     * type in the JSON throws JSONException, which is caught at the end and turns into the error
     * state instead of a partial widget.
     */
    public static void applyWeatherJson(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject resultObject, Bundle options) {
        final RemoteViews views;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

            boolean isProUser = prefs.getBoolean("LocationAndWeatherWidget", false);
            if (!isProUser) {
                views = new RemoteViews(context.getPackageName(), R.layout.reminder_pro_widget);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.pro_accsess_all_widgets, pendingIntent);
            } else {
                boolean isMaterialYou = prefs.getBoolean("material_you", false);
                if (isMaterialYou) {
                    views = new RemoteViews(context.getPackageName(), R.layout.weather_widget_3days_forcast_new_s); // Material You layout
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.weather_widget_3days_forcast_new); // Default for normal pro subscribers
                }
            }

            // Extract location, current weather, and forecast information
            JSONObject location = resultObject.getJSONObject("location");
            JSONObject current = resultObject.getJSONObject("current");
            JSONObject condition = current.getJSONObject("condition");
            JSONObject forecast = resultObject.getJSONObject("forecast");
            JSONArray forecastDays = forecast.getJSONArray("forecastday");
            // Today's high and low come from the first forecastday entry. An empty array throws
            // here and leads to the error state.
            JSONObject todayForecast = forecastDays.getJSONObject(0).getJSONObject("day");

            String locationName = location.getString("name");

            // Check user preference for temperature unit
            boolean showFahrenheit = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_temp_fahrenheit", false);

            // Get current temperature based on unit
            double tempCurrentC = current.getDouble("temp_c");
            int tempCurrent;
            if (showFahrenheit) {
                // Convert °C to °F
                tempCurrent = (int) Math.round((tempCurrentC * 9 / 5) + 32);
            } else {
                // Keep as °C
                tempCurrent = (int) Math.round(tempCurrentC);
            }

            String conditionText = condition.getString("text");
            int isDay = current.getInt("is_day");

            // Set main weather icon
            views.setImageViewResource(R.id.weather_condition_icon, getWeatherIconRes(context, conditionText, isDay));

            // Calculate daily high and low temperatures
            double maxTemperatureC = todayForecast.getDouble("maxtemp_c");
            double minTemperatureC = todayForecast.getDouble("mintemp_c");
            long minTemp, maxTemp;

            if (showFahrenheit) {
                // Convert °C to °F for min/max
                maxTemp = Math.round((maxTemperatureC * 9 / 5) + 32);
                minTemp = Math.round((minTemperatureC * 9 / 5) + 32);
            } else {
                // Keep as °C
                maxTemp = Math.round(maxTemperatureC);
                minTemp = Math.round(minTemperatureC);
            }

            // Get precipitation info
            double precip = current.getDouble("precip_mm");

            // Calculate feels like temperature in Celsius first
            double humidity = current.getInt("humidity");
            double windSpeed = current.getDouble("wind_kph");
            // Feels-like is computed from the Celsius temperature and km/h wind, then converted.
            // Humidity is read as an int, held in a double, and cast back to int for the call.
            double feelsLikeCelsius = FeelsLikeCalculator.calculate(tempCurrentC, (int)humidity, windSpeed);

            // Convert feels like temperature based on unit preference
            long feelsLikeTemp;
            if (showFahrenheit) {
                // Convert °C to °F
                feelsLikeTemp = Math.round((feelsLikeCelsius * 9 / 5) + 32);
            } else {
                // Keep as °C
                feelsLikeTemp = Math.round(feelsLikeCelsius);
            }

            // Get widget size and set layouts
            if (options != null) {
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                // Determine which dimension to use based on the configurable threshold
                int smallerDimension;
                if (minHeight < minHeightThreshold) {
                    // For small heights, use the configured maximum width for scaling
                    smallerDimension = Math.min(minWidth, maxWidthForScaling);
                    Log.d("Weather3dayForecast", "Height too small - using capped width for scaling: " + smallerDimension);
                } else {
                    // Otherwise, use the actual smaller dimension
                    smallerDimension = Math.min(minWidth, minHeight);
                    Log.d("Weather3dayForecast", "Using standard smaller dimension: " + smallerDimension);
                }

                // Icon and layout are set only when options is present. Without options, only the
                // forecast row and click intent are applied.
                views.setImageViewResource(R.id.weather_icon, getWeatherIconRes(context, conditionText, isDay));
                views.setViewLayoutWidth(R.id.weather_container, smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.weather_container, smallerDimension, TypedValue.COMPLEX_UNIT_DIP);

                float iconWidth = smallerDimension * 0.45f;
                views.setViewLayoutHeight(R.id.weather_icon, iconWidth, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weather_icon, iconWidth, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.w_day_name, RemoteViews.MARGIN_TOP, smallerDimension * 0.009f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.w_day_name, RemoteViews.MARGIN_START, smallerDimension * 0.045f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.w_day_date, RemoteViews.MARGIN_TOP, smallerDimension * 0.18f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.w_day_date, RemoteViews.MARGIN_START, smallerDimension * 0.045f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.w_desc, RemoteViews.MARGIN_TOP, smallerDimension * 0.35f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.w_desc, RemoteViews.MARGIN_START, smallerDimension * 0.045f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_END, smallerDimension * 0.07f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_BOTTOM, smallerDimension * 0.06f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.w_tem, RemoteViews.MARGIN_START, smallerDimension * 0.045f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.w_tem, RemoteViews.MARGIN_TOP, smallerDimension * 0.52f, TypedValue.COMPLEX_UNIT_DIP);

                // This response path shows the loader and hides c_tem, the same visibility as the
                // loading state.
                views.setViewVisibility(R.id.c_tem, View.GONE);
                views.setViewVisibility(R.id.loader, View.VISIBLE);

                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat dayFormat = new SimpleDateFormat("d", Locale.getDefault());
                String day = dayFormat.format(calendar.getTime());

                SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
                String month = monthFormat.format(calendar.getTime()).toUpperCase();

                SimpleDateFormat dayNameFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
                String dayName = dayNameFormat.format(calendar.getTime()).toUpperCase();

                // The uppercased day name and the temperature use the 0.115 factor, while the date
                // line keeps 0.11. Example: a 200 dp side gives 23 dp and 22 dp.
                float textSize = smallerDimension * 0.115f;
                views.setImageViewBitmap(R.id.w_day_name, TextBitmapCreator.createTextBitmap(context, dayName, textSize, 4, 3, false));
                views.setImageViewBitmap(R.id.w_day_date, TextBitmapCreator.createTextBitmap(context, day + " " + month.toUpperCase(), smallerDimension * 0.11f, 4, 3, false));

                // Get weather label for dot matrix display
                String weatherLabel = getWeatherLabel(context, conditionText);
                // Create and set the weather label bitmap
                Bitmap precipStatusBitmap = TextBitmapCreatorDot.createTextBitmapDot(
                        context,
                        weatherLabel.toUpperCase(),
                        smallerDimension * 0.11f,
                        4,
                        3,
                        false,
                        10
                );
                views.setImageViewBitmap(R.id.w_desc, precipStatusBitmap);

                // The current temperature is already rounded to an int in the chosen unit. Only
                // the degree sign is added, with no C or F suffix.
                String tempString = String.format(Locale.getDefault(), "%d°", tempCurrent);
                views.setImageViewBitmap(R.id.w_tem, TextBitmapCreator.createTextBitmap(context, tempString, textSize, 4, 3, false));
            }

            // Create daily forecast strings and process content for display
            for (int i = 0; i < Math.min(forecastDays.length(), 3); i++) {
                JSONObject dayObject = forecastDays.getJSONObject(i);
                JSONObject day = dayObject.getJSONObject("day");
                JSONObject dayCondition = day.getJSONObject("condition");

                // Get daily temperatures and convert based on preference
                double dayMinTempC = day.getDouble("mintemp_c");
                double dayMaxTempC = day.getDouble("maxtemp_c");
                int dayMinTemp, dayMaxTemp;

                if (showFahrenheit) {
                    // Convert °C to °F
                    dayMinTemp = (int) Math.round((dayMinTempC * 9 / 5) + 32);
                    dayMaxTemp = (int) Math.round((dayMaxTempC * 9 / 5) + 32);
                } else {
                    // Keep as °C
                    dayMinTemp = (int) Math.round(dayMinTempC);
                    dayMaxTemp = (int) Math.round(dayMaxTempC);
                }

                // Forecast icons always pass isDay 1, so "partly cloudy" shows the day variant
                // here.
                int dayWeatherIcon = getWeatherIconRes(context, dayCondition.getString("text"), 1);
                String minMaxText = String.format(Locale.getDefault(), "%d° %d°", dayMinTemp, dayMaxTemp);

                // Get widget size for scaling text
                int minWidth;
                int minHeight;
                // Unlike updateWidget, missing options fall back to 200 × 200 dp here. That gives
                // a 200 dp side and a 14 dp forecast text size (200 × 0.07).
                if (options != null) {
                    minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                } else {
                    minWidth = 200;
                }

                if (options != null) {
                    minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                } else {
                    minHeight = 200;
                }

                // Determine which dimension to use based on the configurable threshold
                int smallerDimension;
                if (minHeight < minHeightThreshold) {
                    // For small heights, use the configured maximum width for scaling
                    smallerDimension = Math.min(minWidth, maxWidthForScaling);
                    Log.d("Weather3dayForecast", "Height too small - using capped width for scaling: " + smallerDimension);
                } else {
                    // Otherwise, use the actual smaller dimension
                    smallerDimension = Math.min(minWidth, minHeight);
                    Log.d("Weather3dayForecast", "Using standard smaller dimension: " + smallerDimension);
                }

                float forcastTextSize = smallerDimension * 0.07f;

                // Create the bitmap with the calculated text size
                Bitmap forcastBitmap = TextBitmapCreator.createTextBitmap(context, minMaxText, forcastTextSize, 23, 3, false);

                // Set the forecast bitmap on the appropriate view
                switch (i) {
                    case 0:
                        views.setImageViewBitmap(R.id.forcast_img_3, forcastBitmap);
                        break;
                    case 1:
                        views.setImageViewBitmap(R.id.forcast_img_2, forcastBitmap);
                        break;
                    case 2:
                        views.setImageViewBitmap(R.id.forcast_img_1, forcastBitmap);
                        break;
                }
            }


            // Attach the weather intent to the container
            WeatherIntentHelp.setupWeatherIntent(context, views, R.id.weather_container, appWidgetId, LocationAndWeatherWidget.class);

            // Update the widget with the prepared RemoteViews
            appWidgetManager.updateAppWidget(appWidgetId, views);
            Log.d("Weather3dayForecast", "Widget " + appWidgetId + " updated successfully with weather data");

        } catch (JSONException e) {
            Log.e("Weather3dayForecast", "Error parsing weather data for widget " + appWidgetId, e);
            showErrorState(context, appWidgetManager, appWidgetId, options);
        }
    }


    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start ThemeCheckerService if it's not already running
        ServiceHelper.startServiceIfNotStarted(context, LocationAndWeatherWidget.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }

        // Schedule periodic updates (every 30 minutes)
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // This intent must match the one built in onDeleted, with the same action, target class
        // and request code 0. Otherwise the cancel there will not find this alarm.
        Intent intent = WidgetIntents.createActionIntent(context, LocationAndWeatherWidget.class, "com.renroza.materialyou.widgetspro.COMBINED_UPDATE"
        );
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent. Each onUpdate
        // therefore replaces the previous alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Schedule the alarm to repeat every 30 minutes
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR,  // 30 minutes in milliseconds
                pendingIntent);
        Log.d("Weather3dayForecast", "Scheduled periodic updates for widgets: " + Arrays.toString(appWidgetIds));
    }


    @Override
    public final void onReceive(Context context, Intent intent) {
        // The super call runs first so standard widget broadcasts still reach onUpdate, onDeleted
        // and onAppWidgetOptionsChanged before the custom actions below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.d("Weather3dayForecast", "Received action: " + action);

        if (action != null) {
            switch (action) {
                // This broadcast must carry the ids of the widgets to refresh. Without them
                // nothing is redrawn.
                case "com.example.weatherwidget.LOCATION_UPDATED":
                    // Location changed for the given widgets
                    int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    if (appWidgetIds != null && appWidgetIds.length > 0) {
                        Log.d("Weather3dayForecast", "Updating widgets from LOCATION_UPDATED broadcast: " + Arrays.toString(appWidgetIds));
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        for (int appWidgetId : appWidgetIds) {
                            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                            updateWidget(context, appWidgetManager, appWidgetId, options);
                        }
                    } else {
                        Log.e("Weather3dayForecast", "No widget IDs found in LOCATION_UPDATED broadcast");
                    }
                    break;

                // Sent by the repeating alarm. It refreshes every placed instance of this widget,
                // each with its current options.
                case "com.renroza.materialyou.widgetspro.COMBINED_UPDATE":
                    // Periodic refresh of all widgets
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    // Use the helper method for all widget IDs
                    int[] widgetIds = widgetids.WidgetUtils.getWidgetIds(appWidgetManager, context, LocationAndWeatherWidget.class);

                    Log.d("Weather3dayForecast", "Updating all widgets from periodic update: " + Arrays.toString(widgetIds));
                    for (int widgetId : widgetIds) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                        updateWidget(context, appWidgetManager, widgetId, options);
                    }
                    break;
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The deleted ids are expected to be gone from this list already. The alarm is cancelled
        // only when no instance of this widget remains.
        int[] remainingWidgetIds = widgetids.WidgetUtils.getWidgetIds(appWidgetManager, context, LocationAndWeatherWidget.class);

        // If no widgets left, cancel the alarm
        if (remainingWidgetIds.length == 0) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = WidgetIntents.createActionIntent(context, LocationAndWeatherWidget.class, "com.renroza.materialyou.widgetspro.COMBINED_UPDATE"
            );
            // Rebuilt exactly like the one in onUpdate, so cancel matches the scheduled alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            alarmManager.cancel(pendingIntent);
            Log.d("Weather3dayForecast", "Cancelled periodic updates - no widgets left");
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Uses newOptions directly so the redraw uses the new size.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        Log.d("Weather3dayForecast", "Widget resized: " + appWidgetId + " - Width: " + minWidth + ", Height: " + minHeight);
    }
}
