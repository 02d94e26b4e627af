package com.renroza.nothing.widgetspro.componants.weather;

import f9.FeelsLikeCalculator;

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


import intents.WidgetIntents;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreatorDot;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.helper.WeatherIntentHelper;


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
import network.RequestQueueProvider;
import com.android.volley.DefaultRetryPolicy;
import app.ui.main.ApiKeyProvider;


import miretro.WeatherWidgetCallback;

/**
 * App widget provider that draws the current location's weather and a three-day forecast. Each
 * render builds a fresh RemoteViews, so every call must set the click intent, sizes and texts
 * again.
 */
public class LocationAndWeatherWidgetR extends AppWidgetProvider {

    public static final int UNKNOWN_CODE = 0;

    public static int getWeatherIconResource(Context context, String condition, int isDay) {
        Log.d("BitmapDebug", "Condition: " + condition + ", is_day: " + isDay);

        if (context == null) {
            Log.e("BitmapError", "Context is null");
            return 0;
        }

        // Determine the condition code based on the string
        int conditionCode = UNKNOWN_CODE;
        // Matching is on the lowercased condition text, so the API's casing does not matter. A
        // null condition throws here before any icon is chosen.
        switch (condition.toLowerCase()) {
            case "moderate or heavy snow with thunder":
                conditionCode = 0;
                break;
            case "patchy light snow with thunder":
                conditionCode = 1;
                break;
            case "heavy rain at times":
                conditionCode = 2;
                break;
            case "moderate rain at times":
                conditionCode = 3;
                break;
            case "blowing snow":
                conditionCode = 4;
                break;
            case "moderate or heavy rain shower":
                conditionCode = 5;
                break;
            case "moderate or heavy freezing rain":
                conditionCode = 6;
                break;
            case "overcast":
            case "cloudy":
                conditionCode = 7;
                break;
            case "light freezing rain":
                conditionCode = 8;
                break;
            case "moderate or heavy rain with thunder":
                conditionCode = 9;
                break;
            case "patchy light rain with thunder":
                conditionCode = 10;
                break;
            case "patchy rain possible":
                conditionCode = 11;
                break;
            case "patchy light rain":
                conditionCode = 12;
                break;
            case "patchy light snow":
                conditionCode = 13;
                break;
            case "light rain":
                conditionCode = 14;
                break;
            case "light snow":
                conditionCode = 15;
                break;
            case "fog":
            case "freezing fog":
            case "mist":
                conditionCode = 16;
                break;
            case "clear":
                conditionCode = 17;
                break;
            case "sunny":
                conditionCode = 18;
                break;
            case "patchy snow possible":
                conditionCode = 19;
                break;
            case "light snow showers":
                conditionCode = 20;
                break;
            case "partly cloudy":
                conditionCode = 21;
                break;
            case "light rain shower":
                conditionCode = 22;
                break;
            case "thundery outbreaks possible":
                conditionCode = 23;
                break;
            case "patchy heavy snow":
                conditionCode = 24;
                break;
            case "moderate or heavy snow showers":
                conditionCode = 25;
                break;
            case "heavy rain":
                conditionCode = 26;
                break;
            case "heavy snow":
                conditionCode = 27;
                break;
            case "torrential rain shower":
                conditionCode = 28;
                break;
            case "patchy moderate snow":
                conditionCode = 29;
                break;
            case "moderate rain":
                conditionCode = 30;
                break;
            case "moderate snow":
                conditionCode = 31;
                break;
            default:
                // -1 matches no case in the next switch and falls to its default icon, the same
                // one "sunny" (18) gets.
                conditionCode = -1; // Default for unknown/ambiguous conditions
        }

        int drawableId;
        switch (conditionCode) {
            case 0: // Moderate or heavy snow with thunder
            case 9: // Moderate or heavy rain with thunder
            case 10: // Patchy light rain with thunder
            case 1: // Patchy light snow with thunder
            case 23: // Thundery outbreaks possible
                drawableId = R.drawable.heavy_thunder;
                break;
            case 2:  // Heavy rain at times
            case 3:  // Moderate rain at times
            case 5:  // Moderate or heavy rain shower
            case 6:  // Moderate or heavy freezing rain
            case 8:  // Light freezing rain
            case 11: // Patchy rain possible
            case 12: // Patchy light rain
            case 14: // Light rain
            case 16: // Mist
            case 22: // Light rain shower
            case 26: // Heavy rain
            case 28: // Torrential rain shower
            case 30: // Moderate rain
                drawableId = R.drawable.heavy_rain;
                break;
            case 4:  // Blowing snow
            case 13: // Patchy light snow
            case 15: // Light snow
            case 19: // Patchy snow possible
            case 20: // Light snow showers
            case 24: // Patchy heavy snow
            case 25: // Moderate or heavy snow showers
            case 27: // Heavy snow
            case 29: // Patchy moderate snow
            case 31: // Moderate snow
                drawableId = R.drawable.heavy_snow;
                break;
            case 7:  // Cloudy
                drawableId = R.drawable.cloud_only;
                break;
            case 17: // Clear
                drawableId = R.drawable.clear;
                break;
            case 21: // Partly cloudy
                // Only "partly cloudy" has a night variant. Any isDay other than exactly 1 picks
                // the night icon.
                drawableId = (isDay == 1) ? R.drawable.partly_cloudy : R.drawable.partly_cloudy_night;
                break;
            default: // Sunny and unknown conditions
                drawableId = R.drawable.weather_icon_background;
        }

        if (drawableId == 0) {
            Log.e("BitmapError", "Invalid drawable ID for condition: " + condition);
        }
        return drawableId;
    }




    /**
     * Turns an API condition text into a short display label. A null context, or any text not
     * listed, yields "Sunny". A null text throws.
     */
    public static String getConditionLabel(Context context, String text) {
        if (context == null) {
            return "Sunny";  // Return a default in case of errors
        }

        String lowerCaseText = text.toLowerCase();
        switch(lowerCaseText) {
            case "clear":
                return "Clear";

            case "sunny":
                return "Sunny";

            case "overcast":
            case "cloudy":
                return "Cloudy";

            case "fog":
            case "freezing fog":
            case "mist":
                return "Mist";

            case "partly cloudy":
                return "Partly cloudy";

            case "heavy rain":
            case "heavy rain at times":
            case "torrential rain shower":
                return "Heavy Rain";

            case "moderate rain":
            case "moderate rain at times":
            case "moderate or heavy rain shower":
                return "Moderate Rain";

            case "light rain":
            case "light rain shower":
            case "patchy light rain":
                return "Light Rain";

            case "patchy rain possible":
                return "Rain Possible";

            case "heavy snow":
            case "moderate or heavy snow showers":
            case "patchy heavy snow":
                return "Heavy Snow";

            case "moderate snow":
            case "patchy moderate snow":
                return "Snow";

            case "light snow":
            case "blowing snow":
            case "patchy snow possible":
            case "patchy light snow":
                return "Light Snow";

            case "light snow showers":
                return "Snow Showers";

            case "thundery outbreaks possible":
                return "Thunder";

            case "light freezing rain":
            case "moderate or heavy freezing rain":
                return "Freezing Rain";

            case "patchy light snow with thunder":
            case "moderate or heavy snow with thunder":
                return "Snow Thunder";

            case "moderate or heavy rain with thunder":
            case "patchy light rain with thunder":
                return "Rain Thunder";


        }

        return "Sunny";
    }



    /**
     * Draws the widget straight away with layout, sizes and today's date, pushes it, then queues
     * the network request. The callbacks tagged 4 and 5 get the response and finish the render.
     */
    public static void fetchWeatherForWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Get your fallback dimension values
        int thresholdHeight = defaultPrefs.getInt("widget_min_height_threshold", 145);
        int cappedWidth = defaultPrefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews remoteViews;
        // The premium flag is stored under the class name as its key. When false, the purchase
        // layout is shown, with a store link on buy_premium.
        boolean isPremium =  defaultPrefs.getBoolean("LocationAndWeatherWidgetR", false);

        if (!isPremium){
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_location_and_weather_r_not_purchase_layout);
            Uri playStoreUri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, playStoreUri);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every widget
            // instance. FLAG_IMMUTABLE is needed for PendingIntents on newer Android releases.
            PendingIntent buyPendingIntent = PendingIntent.getActivity(context, 0, playStoreIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.buy_premium, buyPendingIntent);
        }else{
            // Check if Material You is enabled
            boolean useMaterialYou = defaultPrefs.getBoolean("material_you", false);

            // Select the correct layout based on Material You preference
            if (useMaterialYou) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_location_and_weather_r_layout_material);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_location_and_weather_r_layout);
            }
        }


        // The weather tap target is re-attached because this RemoteViews is new.
        WeatherIntentHelper.setupWeatherIntent(context, remoteViews, R.id.weather_text_widget, appWidgetId, LocationAndWeatherWidgetR.class);
        SharedPreferences prefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // The location is kept per widget id. A widget with nothing saved uses the helper's
        // default location.
        String location = prefs.getString(WidgetUtils.locationPrefKey(appWidgetId, "location"),
                WeatherIntentHelper.getDefaultWeatherLocation(context));
        Log.d("Weather3dayForecast", "Loading widget " + appWidgetId + " with location: " + location);


        int widgetWidth;
        int widgetHeight;

        if (options != null) {
            // Use provided options during update
            widgetWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            widgetHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        } else {
            // Get options from AppWidgetManager during initial creation
            Bundle widgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Only this path has a width default of 200. Height defaults to 0, which is below the
            // threshold and so takes the capped-width branch.
            widgetWidth = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 200);
            widgetHeight = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        }

        int smallerDimension;

        int SMALL_HEIGHT_THRESHOLD =  thresholdHeight;
        int MAX_WIDTH_FOR_SCALING = cappedWidth;

        // Handle different aspect ratios
        if (widgetHeight < SMALL_HEIGHT_THRESHOLD) {
            // Height too small, but width is okay - use a reduced value
            smallerDimension = Math.min(widgetWidth, MAX_WIDTH_FOR_SCALING);

            PrefsHelper.logDimension(smallerDimension, "Height too small - using capped width for scaling: ", "Weather3dayForecast");
        } else {
            // Both dimensions reasonable - use smaller for perfect scaling
            smallerDimension = Math.min(widgetWidth, widgetHeight);

            PrefsHelper.logDimension(smallerDimension, "Using standard smaller dimension: ", "Weather3dayForecast");
        }


            // Every size and margin is a fraction of smallerDimension, in dp, so the layout scales
            // as a whole. Example at 200: icon 90, day top margin 1.8, date top margin 36,
            // description top margin 70, temperature top margin 104.
            float WEATHER_ICON_SIZE = smallerDimension* 0.45f;
            float WEATHER_ICON_MARGIN_BOTTOM = smallerDimension* 0.009f;
            float WEATHER_ICON_MARGIN_START = smallerDimension * 0.045f;
            float DAY_MARGIN_TOP = smallerDimension * 0.18f;
            float DAY_MARGIN_START = smallerDimension * 0.045f;
            float DATE_MARGIN_TOP = smallerDimension * 0.35f;
            float DATE_MARGIN_START = smallerDimension * 0.045f;
            float TEMP_MARGIN_TOP = smallerDimension * 0.07f;
            float TEMP_MARGIN_START = smallerDimension * 0.06f;
            float TEMP_TEXT_MARGIN_TOP = smallerDimension * 0.045f;
            float TEMP_TEXT_MARGIN_BOTTOM = smallerDimension * 0.52f;



            // Layout dimensions and margins
            remoteViews.setViewLayoutHeight(R.id.weather_icon, WEATHER_ICON_SIZE, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.weather_icon, WEATHER_ICON_SIZE, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.day_text, RemoteViews.MARGIN_TOP, WEATHER_ICON_MARGIN_BOTTOM, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.day_text, RemoteViews.MARGIN_START, WEATHER_ICON_MARGIN_START, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.date_text, RemoteViews.MARGIN_TOP, DAY_MARGIN_TOP, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.date_text, RemoteViews.MARGIN_START, DAY_MARGIN_START, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.weather_desc_text, RemoteViews.MARGIN_TOP, DATE_MARGIN_TOP, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.weather_desc_text, RemoteViews.MARGIN_START, DATE_MARGIN_START, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_END, TEMP_MARGIN_TOP, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_BOTTOM, TEMP_MARGIN_START, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.temp_widget, RemoteViews.MARGIN_START, TEMP_TEXT_MARGIN_TOP, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.temp_widget, RemoteViews.MARGIN_TOP, TEMP_TEXT_MARGIN_BOTTOM, TypedValue.COMPLEX_UNIT_DIP);


        // Hides the loading view now, so the date shows before any weather data arrives.
        remoteViews.setViewVisibility(R.id.loading_view, View.GONE);
        remoteViews.setViewVisibility(R.id.content_view, View.VISIBLE);



        // Use calendar functions:
        Calendar calendar = Calendar.getInstance();

        // Set the date
        String dayOfMonth = new SimpleDateFormat("d", Locale.getDefault()).format(calendar.getTime());
        String monthName = WidgetUtils.formatCalendar(calendar,
                new SimpleDateFormat("MMM", Locale.getDefault()));
        String dayName = WidgetUtils.formatCalendar(calendar,
                new SimpleDateFormat("EEEE", Locale.getDefault()));

            // Text is drawn into bitmaps rather than set as text. At smallerDimension 200 the font
            // size is 22.
            remoteViews.setImageViewBitmap(R.id.day_text, TextBitmapCreator.createTextBitmap(context,
                    dayName,
                    smallerDimension * 0.11f,
                    4,
                    3,
                    false));

            remoteViews.setImageViewBitmap(R.id.date_text,
                    TextBitmapCreator.createTextBitmap(context, dayOfMonth + " " + monthName.toUpperCase(),
                            smallerDimension * 0.11f,
                    4,
                    3,
                    false));

        // This first push shows layout and date while the request runs. The later bind replaces
        // the whole view.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

        String apiKey = ApiKeyProvider.getApiKey();

        // Build and encode the URL
        String encodedLocation = Uri.encode(location);
        // Asks for three forecast days, which matches the three forecast rows filled in
        // bindWeatherData.
        String url = WidgetUtils.buildWeatherUrl("https://api.weatherapi.com/v1/forecast.json?key=",
                apiKey,
                "&q=",
                encodedLocation,
                "&aqi=no&days=3");

        Log.d("Weather3dayForecast", "Fetching weather data for widget " + appWidgetId + " for location: " + location);


        RequestQueue requestQueue = RequestQueueProvider.getRequestQueue(context);

        Request<?> stringRequest = new JsonObjectRequest(Request.Method.GET,
                 url, null,
                new WeatherWidgetCallback(appWidgetId, context, appWidgetManager, options, location, 4),
                new WeatherWidgetCallback(appWidgetId, context, appWidgetManager, location, options, 5));

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // The request is queued and answered later. This method returns before any weather is
        // shown.
        requestQueue.add(stringRequest);
    }


    /**
     * Shows "Error" and "--°" with the same layout and sizing as a normal render. With null
     * options, only the layout and the tap intent are set, and no text is drawn.
     */
    public static void showErrorState(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Get your fallback dimension values
        int thresholdHeight = defaultPrefs.getInt("widget_min_height_threshold", 145);
        int cappedWidth = defaultPrefs.getInt("widget_max_width_for_scaling", 200);


        RemoteViews remoteViews;
        boolean isPremium =  defaultPrefs.getBoolean("LocationAndWeatherWidgetR", false);
        
        if (!isPremium) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_location_and_weather_r_not_purchase_layout);
            Uri playStoreUri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, playStoreUri);
            PendingIntent buyPendingIntent = PendingIntent.getActivity(context, 0, playStoreIntent, 
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.buy_premium, buyPendingIntent);
        } else {
            // Check if Material You is enabled
            boolean useMaterialYou = defaultPrefs.getBoolean("material_you", false);
            
            // Select the correct layout based on Material You preference
            if (useMaterialYou) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_location_and_weather_r_layout_material);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_location_and_weather_r_layout);
            }
        }
        
        // The tap intent stays on in the error state, so the widget can still be opened.
        WeatherIntentHelper.setupWeatherIntent(context, remoteViews, R.id.weather_text_widget, appWidgetId, LocationAndWeatherWidgetR.class);

        // Calculate dimensions for all components
        if (options != null) {
            int widgetWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int widgetHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Use the SMALLER dimension for perfect circular scaling
            int smallerDimension;

            int SMALL_HEIGHT_THRESHOLD = thresholdHeight;
            int MAX_WIDTH_FOR_SCALING = cappedWidth;

            // Handle different aspect ratios
            if (widgetHeight < SMALL_HEIGHT_THRESHOLD) {
                // Height too small, but width is okay - use a reduced value
                smallerDimension = Math.min(widgetWidth, MAX_WIDTH_FOR_SCALING);

                PrefsHelper.logDimension(smallerDimension, "Height too small - using capped width for scaling: ", "Weather3dayForecast");
            } else {
                // Both dimensions reasonable - use smaller for perfect scaling
                smallerDimension = Math.min(widgetWidth, widgetHeight);

                PrefsHelper.logDimension(smallerDimension, "Using standard smaller dimension: ", "Weather3dayForecast");
            }

            float WEATHER_ICON_SIZE = smallerDimension* 0.45f;
            float WEATHER_ICON_MARGIN_BOTTOM = smallerDimension* 0.009f;
            float WEATHER_ICON_MARGIN_START = smallerDimension * 0.045f;
            float DAY_MARGIN_TOP = smallerDimension * 0.18f;
            float DAY_MARGIN_START = smallerDimension * 0.045f;
            float DATE_MARGIN_TOP = smallerDimension * 0.35f;
            float DATE_MARGIN_START = smallerDimension * 0.045f;
            float TEMP_MARGIN_TOP = smallerDimension * 0.07f;
            float TEMP_MARGIN_START = smallerDimension * 0.06f;
            float TEMP_TEXT_MARGIN_TOP = smallerDimension * 0.045f;
            float TEMP_TEXT_MARGIN_BOTTOM = smallerDimension * 0.52f;

            // Layout dimensions and margins
            remoteViews.setViewLayoutHeight(R.id.weather_icon, WEATHER_ICON_SIZE, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.weather_icon, WEATHER_ICON_SIZE, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.day_text, RemoteViews.MARGIN_TOP, WEATHER_ICON_MARGIN_BOTTOM, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.day_text, RemoteViews.MARGIN_START, WEATHER_ICON_MARGIN_START, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.date_text, RemoteViews.MARGIN_TOP, DAY_MARGIN_TOP, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.date_text, RemoteViews.MARGIN_START, DAY_MARGIN_START, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.weather_desc_text, RemoteViews.MARGIN_TOP, DATE_MARGIN_TOP, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.weather_desc_text, RemoteViews.MARGIN_START, DATE_MARGIN_START, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_END, TEMP_MARGIN_TOP, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_BOTTOM, TEMP_MARGIN_START, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.temp_widget, RemoteViews.MARGIN_START, TEMP_TEXT_MARGIN_TOP, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.temp_widget, RemoteViews.MARGIN_TOP, TEMP_TEXT_MARGIN_BOTTOM, TypedValue.COMPLEX_UNIT_DIP);

            // Set the date text
            Calendar calendar = Calendar.getInstance();
            String dayOfMonth = new SimpleDateFormat("d", Locale.getDefault()).format(calendar.getTime());
            String monthName = WidgetUtils.formatCalendar(calendar,
                    new SimpleDateFormat("MMM", Locale.getDefault()));
            String dayName = WidgetUtils.formatCalendar(calendar,
                    new SimpleDateFormat("EEEE", Locale.getDefault()));

                remoteViews.setImageViewBitmap(R.id.day_text, TextBitmapCreator.createTextBitmap(context,
                        dayName,
                        smallerDimension * 0.11f,
                        4,
                        3,
                        false));

                remoteViews.setImageViewBitmap(R.id.date_text,
                        TextBitmapCreator.createTextBitmap(context, dayOfMonth + " " + monthName.toUpperCase(),
                                smallerDimension * 0.11f,
                        4,
                        3,
                        false));

            // Set error text
                remoteViews.setImageViewBitmap(R.id.weather_desc_text,
                        TextBitmapCreator.createTextBitmap(context, "Error",
                                smallerDimension * 0.11f,
                                4,
                                3,
                                false));

            remoteViews.setImageViewBitmap(R.id.temp_widget,
                    TextBitmapCreator.createTextBitmap(context, "--°",
                            smallerDimension * 0.115f,
                            4,
                            3,
                            false));
        }

        // Always pushes, even when options was null and only the bare layout was built.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        Log.e("Weather3dayForecast", "Widget " + appWidgetId + " updated with error state");
    }

    /**
     * Fills the widget from a forecast JSON response. Any missing key or wrong type throws
     * JSONException and falls through to the error state. Other exceptions are not caught here.
     */
    public static void bindWeatherData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject weatherData, Bundle options) {
        try {

            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);

            // Get your fallback dimension values
            int thresholdHeight = defaultPrefs.getInt("widget_min_height_threshold", 145);
            int cappedWidth = defaultPrefs.getInt("widget_max_width_for_scaling", 200);


            RemoteViews remoteViews;
            boolean isPremium = defaultPrefs.getBoolean("LocationAndWeatherWidgetR", false);

            if (!isPremium) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_location_and_weather_r_not_purchase_layout);
                Uri playStoreUri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, playStoreUri);
                PendingIntent buyPendingIntent = PendingIntent.getActivity(context, 0, playStoreIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                remoteViews.setOnClickPendingIntent(R.id.buy_premium, buyPendingIntent);
            } else {
                boolean useMaterialYou = defaultPrefs.getBoolean("material_you", false);

                if (useMaterialYou){
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_location_and_weather_r_layout_material);
                } else {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_location_and_weather_r_layout);
                }
            }



            // Parse weather data
            JSONObject location = weatherData.getJSONObject("location");
            JSONObject current = weatherData.getJSONObject("current");
            JSONObject conditionObj = current.getJSONObject("condition");
            JSONArray forecastDays = weatherData.getJSONObject("forecast").getJSONArray("forecastday");

            // Current day data
            JSONObject todayForecast = forecastDays.getJSONObject(0);
            JSONObject todayObject = todayForecast.getJSONObject("day");

            // Get location details
            String cityName = location.getString("name");

            // Check for Fahrenheit preference
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean showFahrenheit = prefs.getBoolean("show_temp_fahrenheit", false);

            // Current temperature
            double tempC = current.getDouble("temp_c");
            // Each temperature is converted first and rounded last, so Fahrenheit values are not
            // built from already-rounded Celsius.
            int currentTemp = (int) Math.round(showFahrenheit ? WidgetIntents.convertTemperature(tempC, 9.0, 5.0, 32.0) : tempC);

            // Weather condition
            String weatherCondition = conditionObj.getString("text");
            int isDay = current.getInt("is_day"); // Get is_day value from current weather data

            // Retrieve the weather parameters based on the value of "is_day" (which is 1 or 0)
            int weatherIcon = getWeatherIconResource(context, weatherCondition, isDay);

            // The background image gets the same drawable as the main icon. This is set even when
            // options is null.
            remoteViews.setImageViewResource(R.id.weather_icon_background, weatherIcon);

            // High and low temperatures
            double maxTempC = todayObject.getDouble("maxtemp_c");
            double minTempC = todayObject.getDouble("mintemp_c");

            int todayMaxTemp = (int) Math.round(showFahrenheit ? WidgetIntents.convertTemperature(maxTempC, 9.0, 5.0, 32.0) : maxTempC);
            int todayMinTemp = (int) Math.round(showFahrenheit ? WidgetIntents.convertTemperature(minTempC, 9.0, 5.0, 32.0) : minTempC);

            // Precipitation
            double totalPrecip = current.getDouble("precip_mm");

            // Calculate feels like temperature
            double humidity = current.getInt("humidity");
            double windSpeed = current.getDouble("wind_kph");
            double feelsLikeC = FeelsLikeCalculator.calculateFeelsLike(tempC, (int)humidity, windSpeed);
            int feelsLike = (int) Math.round(showFahrenheit ?
                    WidgetIntents.convertTemperature(feelsLikeC, 9.0, 5.0, 32.0) : feelsLikeC);

            // With null options, the icon, date, description and current temperature are skipped
            // and keep their layout defaults. The forecast rows below are still filled.
            if (options != null) {
                // Get widget dimensions from options bundle
                int widgetWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int widgetHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                int smallerDimension;

                int SMALL_HEIGHT_THRESHOLD = thresholdHeight;
                int MAX_WIDTH_FOR_SCALING = cappedWidth;

                // Handle different aspect ratios
                if (widgetHeight < SMALL_HEIGHT_THRESHOLD) {
                    // Height too small, but width is okay - use a reduced value
                    smallerDimension = Math.min(widgetWidth, MAX_WIDTH_FOR_SCALING);
                    Log.d("Weather3dayForecast", "Height too small - using capped width for scaling: " + smallerDimension);
                } else {
                    // Both dimensions reasonable - use smaller for perfect scaling
                    smallerDimension = Math.min(widgetWidth, widgetHeight);
                    Log.d("Weather3dayForecast", "Using standard smaller dimension: " + smallerDimension);
                }

                // Call the getWeatherIconResource function with correct parameters
                int drawableId = getWeatherIconResource(context, weatherCondition, isDay);

                // Set the icon resource
                remoteViews.setImageViewResource(R.id.weather_icon, drawableId);

                // Calculate dimensions for all components
                float WEATHER_ICON_SIZE = smallerDimension* 0.45f;
                float WEATHER_ICON_MARGIN_BOTTOM = smallerDimension* 0.009f;
                float WEATHER_ICON_MARGIN_START = smallerDimension * 0.045f;
                float DAY_MARGIN_TOP = smallerDimension * 0.18f;
                float DAY_MARGIN_START = smallerDimension * 0.045f;
                float DATE_MARGIN_TOP = smallerDimension * 0.35f;
                float DATE_MARGIN_START = smallerDimension * 0.045f;
                float TEMP_MARGIN_TOP = smallerDimension * 0.07f;
                float TEMP_MARGIN_START = smallerDimension * 0.06f;
                float TEMP_TEXT_MARGIN_TOP = smallerDimension * 0.045f;
                float TEMP_TEXT_MARGIN_BOTTOM = smallerDimension * 0.52f;

                // Layout dimensions and margins
                remoteViews.setViewLayoutHeight(R.id.weather_icon, WEATHER_ICON_SIZE, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutWidth(R.id.weather_icon, WEATHER_ICON_SIZE, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutMargin(R.id.day_text, RemoteViews.MARGIN_TOP, WEATHER_ICON_MARGIN_BOTTOM, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutMargin(R.id.day_text, RemoteViews.MARGIN_START, WEATHER_ICON_MARGIN_START, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutMargin(R.id.date_text, RemoteViews.MARGIN_TOP, DAY_MARGIN_TOP, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutMargin(R.id.date_text, RemoteViews.MARGIN_START, DAY_MARGIN_START, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutMargin(R.id.weather_desc_text, RemoteViews.MARGIN_TOP, DATE_MARGIN_TOP, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutMargin(R.id.weather_desc_text, RemoteViews.MARGIN_START, DATE_MARGIN_START, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_END, TEMP_MARGIN_TOP, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_BOTTOM, TEMP_MARGIN_START, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutMargin(R.id.temp_widget, RemoteViews.MARGIN_START, TEMP_TEXT_MARGIN_TOP, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutMargin(R.id.temp_widget, RemoteViews.MARGIN_TOP, TEMP_TEXT_MARGIN_BOTTOM, TypedValue.COMPLEX_UNIT_DIP);

                // Set visibility
                remoteViews.setViewVisibility(R.id.loading_view, View.GONE);
                remoteViews.setViewVisibility(R.id.content_view, View.VISIBLE);

                // Day and date text
                Calendar calendar = Calendar.getInstance();
                String dayOfMonth = new SimpleDateFormat("d", Locale.getDefault()).format(calendar.getTime());
                // Month and day name are uppercased here directly. The other two render paths go
                // through WidgetUtils.formatCalendar.
                String monthName = new SimpleDateFormat("MMM", Locale.getDefault()).format(calendar.getTime()).toUpperCase();
                String dayName = new SimpleDateFormat("EEEE", Locale.getDefault()).format(calendar.getTime()).toUpperCase();

                // The day name uses 0.115 of smallerDimension (23 at 200), slightly larger than
                // the 0.11 used in the other two paths.
                remoteViews.setImageViewBitmap(R.id.day_text,
                        TextBitmapCreator.createTextBitmap(context,
                                dayName,
                                smallerDimension * 0.115f,
                                4,
                                3,
                                false));

                remoteViews.setImageViewBitmap(R.id.date_text,
                        TextBitmapCreator.createTextBitmap(context,
                                dayOfMonth + " " + monthName.toUpperCase(),
                                smallerDimension * 0.11f,
                                4,
                                3,
                                false));


                // Set weather description text
                Bitmap textBitmapDot = TextBitmapCreatorDot.createTextBitmapDot(context,
                        getConditionLabel(context, weatherCondition).toUpperCase(),
                        smallerDimension * 0.11f,
                        4,
                        3,
                        false,
                        10);

                remoteViews.setImageViewBitmap(R.id.weather_desc_text, textBitmapDot);
                // Set current temperature
                String tempText = String.format(Locale.getDefault(), "%d°", currentTemp);

                remoteViews.setImageViewBitmap(R.id.temp_widget,
                        TextBitmapCreator.createTextBitmap(context,
                                tempText,
                                smallerDimension * 0.115f,
                                4,
                                3,
                                false));
            }


            // At most three days are drawn. If the response has fewer, the missing rows keep
            // whatever the layout shows.
            for (int i = 0; i < Math.min(forecastDays.length(), 3); i++) {
                JSONObject dayForecast = forecastDays.getJSONObject(i);
                JSONObject dayObject = dayForecast.getJSONObject("day");
                JSONObject dayCondition = dayObject.getJSONObject("condition");
                double minTempCelsius = dayObject.getDouble("mintemp_c");
                double maxTempCelsius = dayObject.getDouble("maxtemp_c");

                // Convert temperatures based on user preference
                int minTemp = showFahrenheit ?
                        (int) Math.round(WidgetIntents.convertTemperature(minTempCelsius,  9.0,  5.0,  32.0)) :
                        (int) Math.round(minTempCelsius);

                int maxTemp = showFahrenheit ?
                        (int) Math.round(WidgetIntents.convertTemperature(maxTempCelsius,  9.0,  5.0,  32.0)) :
                        (int) Math.round(maxTempCelsius);


                // Format temperature text
                String tempFormat = String.format(Locale.getDefault(), "%d° %d°", minTemp, maxTemp);


                // Forecast icons always use the daytime variant
                int dayLabel = 1;
                // forecastIcon is computed but not placed on any view in this loop. Only the
                // temperature text is set.
                int forecastIcon = getWeatherIconResource(context,dayCondition.getString("text"), dayLabel);

                int widgetWidth ;
                int widgetHeight;

                if (options != null) {
                    widgetWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                    widgetHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                } else {
                    // Fall back to a default size
                    widgetWidth = 200;
                    widgetHeight = 200;
                }

                int smallerDimension;

                int SMALL_HEIGHT_THRESHOLD = thresholdHeight;
                int MAX_WIDTH_FOR_SCALING = cappedWidth;

                // Handle different aspect ratios
                if (widgetHeight < SMALL_HEIGHT_THRESHOLD) {
                    // Height too small, but width is okay - use a reduced value
                    smallerDimension = Math.min(widgetWidth, MAX_WIDTH_FOR_SCALING);
                    Log.d("Weather3dayForecast", "Height too small - using capped width for scaling: " + smallerDimension);
                } else {
                    // Both dimensions reasonable - use smaller for perfect scaling
                    smallerDimension = Math.min(widgetWidth, widgetHeight);
                    Log.d("Weather3dayForecast", "Using standard smaller dimension: " + smallerDimension);
                }

                // Generate a bitmap with the temperature text
                Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, tempFormat, smallerDimension * 0.07f, 23, 3, false);

            // Update UI based on the day index

                switch (i) {
                    case 0:
                        remoteViews.setImageViewBitmap(R.id.temp_today, textBitmap);
                        break;
                    case 1:
                        remoteViews.setImageViewBitmap(R.id.temp_tomorrow, textBitmap);
                        break;
                    case 2:
                        remoteViews.setImageViewBitmap(R.id.temp_day_after_tomorrow, textBitmap);
                        break;
                }
            }


            // Set up a new intent for the widget using the helper method
            WeatherIntentHelper.setupWeatherIntent(context, remoteViews, R.id.weather_text_widget, appWidgetId, LocationAndWeatherWidgetR.class);


            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            Log.d("Weather3dayForecast", "Widget " + appWidgetId + " updated successfully with weather data");
        } catch (JSONException e) {
            Log.e("Weather3dayForecast", "Error parsing weather data for widget " + appWidgetId, e);
            // The original options are passed on, so the error view uses the same sizing as the
            // failed render.
            showErrorState(context, appWidgetManager, appWidgetId, options);
        }
    }


    /**
     * Fetches every id it is given, then schedules one repeating alarm for the whole provider.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme checker service if it is not running yet.
        ServiceHelper.startServiceIfNotStarted(context,
                LocationAndWeatherWidgetR.class,
                ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            fetchWeatherForWidget(context, appWidgetManager, appWidgetId, options);
        }

        // Schedule a periodic update just once, not for each widget
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent updateIntent = WidgetIntents.createUpdateIntent(
                context,
                LocationAndWeatherWidgetR.class,
                "com.renroza.materialyou.widgetspro.COMBINED_UPDATE");

        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        // The intent and request code 0 match the ones in onDeleted. With FLAG_UPDATE_CURRENT,
        // each onUpdate replaces the alarm instead of adding another. The cancel in onDeleted
        // depends on this match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, flags);

        // Schedule updates every 30 minutes
        long alarmTime = SystemClock.elapsedRealtime() + 30 * 60 * 1000;
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                alarmTime,
                30 * 60 * 1000,
                pendingIntent);

        // Log all widget IDs being scheduled
        WidgetUtils.logWidgetIds(appWidgetIds,
                new StringBuilder("Scheduled periodic updates for widgets: "),
                "Weather3dayForecast");
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Fetches again with the new options bundle so the new size is used. The data is fetched
        // again, not reused.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Update just this widget
        fetchWeatherForWidget(context, appWidgetManager, appWidgetId, newOptions);

        // Log the new size for debugging
        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        PrefsHelper.logResizeEvent(
        PrefsHelper.buildResizeMessage(appWidgetId, minWidth, "Widget resized: ", " - Width: ", ", Height: "),
        minHeight,
                "Weather3dayForecast"
    );

    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        String action = intent.getAction();
        Log.d("Weather3dayForecast", "Received action: " + action);

        // super.onReceive has already sent the standard widget actions to onUpdate and the other
        // callbacks. Only the custom actions below are handled here.
        if (action == null) return;

        // This broadcast must carry the ids in EXTRA_APPWIDGET_IDS. A missing or empty array is
        // only logged.
        if (action.equals("com.example.weatherwidget.LOCATION_UPDATED")) {
            // Update all widget instances of this type
            int[] widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            if (widgetIds != null && widgetIds.length > 0) {
                Log.d("Weather3dayForecast", "Updating widgets from LOCATION_UPDATED broadcast: " +
                        Arrays.toString(widgetIds));

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                for (int widgetId : widgetIds) {
                    Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                    fetchWeatherForWidget(context, appWidgetManager, widgetId, options);
                }
            } else {
                Log.e("Weather3dayForecast", "No widget IDs found in LOCATION_UPDATED broadcast");
            }
        } else if (action.equals("com.renroza.materialyou.widgetspro.COMBINED_UPDATE")) {
            // Handle periodic update - explicitly update all widgets of this type
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            // Get all widget IDs of this type
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, LocationAndWeatherWidgetR.class);

            // Log all found widget IDs
            WidgetUtils.logWidgetIds(widgetIds,
                    new StringBuilder("Updating all widgets from periodic update: "),
                    "Weather3dayForecast");

            // Update each widget individually
            for (int widgetId : widgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                fetchWeatherForWidget(context, appWidgetManager, widgetId, options);
            }
        }
    }

    /**
     * Cancels the shared alarm only once no widget of this type remains.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Check if there are any remaining widgets of this type
        int[] remainingWidgetIds = WidgetUtils.getWidgetIds(
                AppWidgetManager.getInstance(context), context, LocationAndWeatherWidgetR.class);

        // If no widgets of this type remain, cancel our alarm
        if (remainingWidgetIds.length == 0) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent updateIntent = WidgetIntents.createUpdateIntent(
                    context, LocationAndWeatherWidgetR.class, "com.renroza.materialyou.widgetspro.COMBINED_UPDATE");

            // Must be built exactly like the PendingIntent in onUpdate (same action, class and
            // request code 0), or cancel would match nothing.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            alarmManager.cancel(pendingIntent);
            Log.d("Weather3dayForecast", "Cancelled periodic updates - no widgets left");
        }
    }
}
