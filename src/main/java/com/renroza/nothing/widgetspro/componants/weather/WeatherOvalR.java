/*
 * Drives an oval home-screen weather widget. Each refresh builds a fresh RemoteViews, sizes its
 * views from the host's reported dimensions, pushes a placeholder at once and then fetches a
 * three-day forecast through Volley. A successful JSON reply goes to updateWidgetFromJson, which
 * fills in the temperature, the city and a condition icon from getConditionDrawable; a failed
 * request goes to showErrorState, which shows a dash placeholder instead. All three rendering
 * paths start from createWidgetViews, whose layout choice depends on a license flag and a
 * material_you flag in the default shared preferences. onUpdate, a 30-minute repeating alarm and a
 * location-change broadcast handled in onReceive all lead into updateWidget, and onDeleted cancels
 * the alarm once no instance remains.
 */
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

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.helper.WeatherIntentHelper;

import f9.FeelsLikeCalculator;

import graphics.PaintFactory;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import network.RequestQueueProvider;
import com.android.volley.DefaultRetryPolicy;
import app.ui.main.ApiKeyProvider;

import java.util.Locale;

import widgetids.WidgetUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;





/**
 * Holds no fields. Every method reads its state from shared preferences and the options bundle, so
 * each call rebuilds the whole widget rather than patching an earlier one.
 */
public class WeatherOvalR extends AppWidgetProvider {
    /**
     * Zero, the same value getConditionDrawable returns when it is given no context.
     */
    public static final int NO_CONDITION = 0;

    /**
     * Picks a drawable by matching the lower-cased condition text against fixed phrases, so
     * "Partly Cloudy" and "partly cloudy" give the same icon. isDay matters only for partly
     * cloudy. Text that matches no phrase falls through to the sunny icon, so any call with a
     * non-null context returns a drawable id. The condition itself must not be null, because
     * toLowerCase is called on it.
     */
    public static int getConditionDrawable(Context context, String condition, int isDay) {
        // Add debug logging
        Log.d("BitmapDebug", "Condition: " + condition + ", is_day: " + isDay);

        // A null context ends the method before the switch and yields 0 instead of a drawable id.
        if (context == null) {
            Log.e("BitmapError", "Context is null");
            return 0;
        }

        // Many phrases share one of five icons. Rain, drizzle, mist and fog use the rain/mist art;
        // sleet, snow, blizzard and ice pellets use snowfall; anything with thunder uses the
        // thunder art.
        switch (condition.toLowerCase()) {
            case "clear":
                return R.drawable.clear_r3;
            case "sunny":
                return R.drawable.sunny_r3;

            // Only an isDay of exactly 1 selects the day art. For example, isDay 0 with "partly
            // cloudy" returns partly_cloudy_night_r3.
            case "partly cloudy":
                return isDay == 1 ? R.drawable.partly_cloudy_day_r3 : R.drawable.partly_cloudy_night_r3;

            case "cloudy":
                return R.drawable.cloudy_r3;

            case "overcast":
                return R.drawable.cloudy_r3;

            case "mist":
                return R.drawable.rain_or_mist_r3;

            case "patchy rain possible":
                return R.drawable.rain_or_mist_r3;

            case "patchy snow possible":
                return R.drawable.snow_fall_r3;

            case "patchy sleet possible":
                return R.drawable.snow_fall_r3;

            case "patchy freezing drizzle possible":
                return R.drawable.rain_or_mist_r3;

            case "thundery outbreaks possible":
                return R.drawable.thunder_r3;

            case "blowing snow":
                return R.drawable.snow_fall_r3;

            case "blizzard":
                return R.drawable.snow_fall_r3;

            case "fog":
                return R.drawable.rain_or_mist_r3;

            case "freezing fog":
                return R.drawable.rain_or_mist_r3;

            case "patchy light drizzle":
                return R.drawable.rain_or_mist_r3;

            case "light drizzle":
                return R.drawable.rain_or_mist_r3;

            case "freezing drizzle":
                return R.drawable.rain_or_mist_r3;

            case "heavy freezing drizzle":
                return R.drawable.rain_or_mist_r3;

            case "patchy light rain":
                return R.drawable.rain_or_mist_r3;

            case "light rain":
                return R.drawable.rain_or_mist_r3;

            case "moderate rain at times":
            case "moderate rain":
            case "heavy rain at times":
            case "heavy rain":
                return R.drawable.rain_or_mist_r3;

            case "light freezing rain":
            case "moderate or heavy freezing rain":
                return R.drawable.rain_or_mist_r3;

            case "light sleet":
            case "moderate or heavy sleet":
            case "patchy moderate snow":
            case "patchy heavy snow":
            case "moderate snow":
            case "heavy snow":
                return R.drawable.snow_fall_r3;

            case "ice pellets":
            case "light snow showers":
            case "moderate or heavy snow showers":
            case "moderate or heavy showers of ice pellets":
            case "patchy light snow":
            case "light snow":
            case "light showers of ice pellets":
            case "light sleet showers":
            case "moderate or heavy sleet showers":
                return R.drawable.snow_fall_r3;

            case "patchy light rain with thunder":
            case "moderate or heavy rain with thunder":
            case "patchy light snow with thunder":
            case "moderate or heavy snow with thunder":
                return R.drawable.thunder_r3;

            case "moderate or heavy rain shower":
            case "light rain shower":
            case "torrential rain shower":
                return R.drawable.rain_or_mist_r3;

            default:
                return R.drawable.sunny_r3; // Returning a default icon instead of 0
        }
    }


    /**
     * Chooses the base layout for every rendering path. When the license flag is off, the
     * unlicensed layout is returned no matter what else is set. When it is on, material_you
     * selects the themed layout, and otherwise the standard oval layout is used. A new RemoteViews
     * is returned on each call, so callers must reapply all sizes, bitmaps and click intents
     * before pushing it.
     */
    public static RemoteViews createWidgetViews(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The flag is stored under the class's own name and is set to true by the location-updated
        // broadcast in onReceive.
        boolean licenseActive = prefs.getBoolean("WeatherOvalR", false);

        // Check license first
        if (!licenseActive) {
            RemoteViews unlicensedView = new RemoteViews(
                    context.getPackageName(),
                    R.layout.material_you_for_2
            );
            // Tapping the unlicensed layout opens this app's store listing through the market
            // scheme. Android 12 and later require a mutability flag on PendingIntents, and
            // request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            storeIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            unlicensedView.setOnClickPendingIntent(R.id.unlicensedLayout,
                    PendingIntent.getActivity(context, 0, storeIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return unlicensedView;
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPref.getBoolean("material_you", false)) {
            return new RemoteViews(context.getPackageName(), R.layout.weather_oval_r_you);
        }

        // Fallback to your normal widget layout
        return new RemoteViews(context.getPackageName(), R.layout.weather_oval_r);

    }

    /**
     * Entry point for every refresh. It resolves the widget's saved location and then takes one of
     * two paths. Either it shows a configure prompt and stops, or it sizes the layout, pushes a
     * loading placeholder and queues an asynchronous forecast request whose callbacks redraw the
     * widget later. The placeholder is pushed before the request so the widget never waits on the
     * network, and whichever callback runs replaces it entirely.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        RemoteViews views = createWidgetViews(context);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Get threshold values from preferences
        final int minHeightThreshold = sharedPref.getInt("widget_min_height_threshold", 145);
        final int maxWidthForScaling = sharedPref.getInt("widget_max_width_for_scaling", 200);

        boolean licenseActive = sharedPref.getBoolean("WeatherOvalR", false);

        SharedPreferences prefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // Default location if not set
        String defaultLocation = WeatherIntentHelper.getDefaultWeatherLocation(context);
        // The location is stored per widget in the WeatherWidgetPrefs store, under a key derived
        // from the widget id. When this widget has none, the helper's default location is used.
        String location = prefs.getString(PaintFactory.widgetKey(appWidgetId, "location"), defaultLocation);

        String city;
        // The city label is the text before the first comma, trimmed, so "Paris, France" gives
        // "Paris". A location made only of commas splits into an empty array, so the raw text is
        // used. A null or empty location gives "Unknown".
        if (location != null && !location.isEmpty()) {
            String[] parts = location.split(",");
            if (parts.length > 0) {
                city = parts[0].trim();
            } else {
                city = location;
            }
        } else {
            city = "Unknown";
        }

        // The configure prompt appears only when the license flag is off and the location still
        // equals the default. A licensed widget on the default location, or an unlicensed one with
        // a chosen location, goes on to fetch weather.
        if (!licenseActive && location.equals(WeatherIntentHelper.getDefaultWeatherLocation(context))) {

            int baseSize = 200; // Base size when no widget options are available

            // The prompt's text size follows the smaller of the reported minimum width and height.
            // Options of 180 by 80 give 80 and a size of 14.4; with no bundle the base of 200
            // gives 36. A key missing from the bundle reads as 0.
            if (newOptions != null) {
                int minWidth = newOptions.getInt("appWidgetMinWidth");
                int minHeight = newOptions.getInt("appWidgetMinHeight");
                baseSize = Math.min(minWidth, minHeight);
            }

            float textSize = baseSize * 0.18f;
            // The prompt is drawn as a bitmap into the temperature view. The click intent is
            // attached before the push so the prompt responds to taps.
            Bitmap tempBitmap = TextBitmapCreator.createTextBitmap(context, "Tap to Configure", textSize, 4, 3, false);
            // Set initial placeholder values
            views.setImageViewBitmap(R.id.temperature, tempBitmap);


            // Set click intents that include the widget ID
            WeatherIntentHelper.setupWeatherIntent(context, views, R.id.widget_container, appWidgetId, WeatherOvalR.class);

            // Update the appWidget immediately with placeholders
            appWidgetManager.updateAppWidget(appWidgetId, views);

            // Don't fetch weather data if no license
            return;

        } else {

            // Tap handling has to be attached to each fresh RemoteViews, because every push
            // replaces the previous views completely.
            WeatherIntentHelper.setupWeatherIntent(context, views, R.id.widget_container, appWidgetId, WeatherOvalR.class);

            // With no options bundle, the layout keeps its XML sizes and shows no loading or city
            // text, but the request is still sent.
            if (newOptions != null) {
                // The base height comes from the options helper and is then capped at the user's
                // maximum. Here that maximum is read from the WeatherWidgetPrefs store, with a
                // default of 72, so a reported 110 becomes 72 while 60 stays 60.
                int baseSize = WidgetUtils.getMaxHeightOption(newOptions, "appWidgetMinWidth", "appWidgetMinHeight", "appWidgetMaxHeight");

                int currentHeight = baseSize, maxHeight = prefs.getInt("pref_oval_max_height", 72);
                Log.d("Check value", String.valueOf(maxHeight));

                if (baseSize > maxHeight) {
                    currentHeight = maxHeight;
                }


                // Every dimension below scales from the one capped height. At 72 dp the icon is
                // 32.4 square, its background is 158.4 wide and 72 high, and the icon start margin
                // is 18.72. The loading text is 20.16, the temperature bottom margin 15.48, the
                // city top margin 23.4, and both start margins 63.
                views.setViewLayoutHeight(R.id.widget_container, currentHeight, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutHeight(R.id.weather_icon, currentHeight * .45f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutWidth(R.id.weather_icon, currentHeight * .45f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutWidth(R.id.weather_icon_bg, currentHeight * 2.2f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutHeight(R.id.weather_icon_bg, currentHeight, TypedValue.COMPLEX_UNIT_DIP);


                views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_START, currentHeight * 0.26f, TypedValue.COMPLEX_UNIT_DIP);

                float textSize = currentHeight * .28f;
                Bitmap tempBitmap = TextBitmapCreator.createTextBitmap(context, "loading", textSize, 4, 3, false);
                views.setImageViewBitmap(R.id.temperature, tempBitmap);

                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, currentHeight * 0.215f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.city, RemoteViews.MARGIN_TOP, currentHeight * 0.325f, TypedValue.COMPLEX_UNIT_DIP);


                // Temperature and city get the same start margin, which keeps the two text bitmaps
                // aligned with each other.
                float targetMarginEndPx = 0.875f * currentHeight;
                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, targetMarginEndPx, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.city, RemoteViews.MARGIN_START, targetMarginEndPx, TypedValue.COMPLEX_UNIT_DIP);

                float customFontSizeDp = 0.173f * currentHeight;


                // The city is drawn in upper case at 0.173 of the height, which is 12.456 at 72
                // dp. It is a bitmap because these ids are filled through setImageViewBitmap.
                Bitmap cityBitmap = TextBitmapCreator.createTextBitmap(context, city.toUpperCase(), customFontSizeDp, 4, 3, false);

                views.setImageViewBitmap(R.id.city, cityBitmap);


            }

            // Update the appWidget immediately with placeholders
            appWidgetManager.updateAppWidget(appWidgetId, views);

            // The location is percent-encoded so that spaces and commas reach the server as part
            // of a single q parameter.
            String encodedLocation = Uri.encode(location);


            // Add 3-day forecast parameter (days=3)
            String url = "https://api.weatherapi.com/v1/forecast.json?key=" + ApiKeyProvider.getKey() + "&q=" + encodedLocation + "&aqi=no&days=3";

            RequestQueue queue = RequestQueueProvider.getRequestQueue(context);
            // Volley runs the request off the main thread and delivers either callback on the main
            // thread. Each callback captures this call's newOptions, so its redraw uses the same
            // size the placeholder used.
            Request<?> jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,url, null,
                    response -> updateWidgetFromJson(context, appWidgetManager, appWidgetId, response, newOptions),
                    error -> showErrorState(appWidgetId, appWidgetManager, context, newOptions, location));

            // Volley waits 10 seconds on the first attempt and retries up to twice, with the
            // default backoff multiplier, before calling the error handler.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            queue.add(jsonObjectRequest);

        }

    }


    /**
     * Rebuilds the widget after a failed fetch, using the same sizing as updateWidget. The
     * temperature shows "__", and the city comes from the saved location string rather than a
     * server-supplied name. The height cap is read from the default preference store here, again
     * with a default of 72. Without an options bundle, it pushes the bare layout with only the
     * click intent attached.
     */
    public static void showErrorState(int appWidgetId, AppWidgetManager appWidgetManager, Context context, Bundle newOptions, String location) {

        RemoteViews views = createWidgetViews(context);


        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        final int minHeightThreshold = sharedPref.getInt("widget_min_height_threshold", 145);
        final int maxWidthForScaling = sharedPref.getInt("widget_max_width_for_scaling", 200);

        String city;
        if (location != null && !location.isEmpty()) {
            String[] parts = location.split(",");
            if (parts.length > 0) {
                city = parts[0].trim();
            } else {
                city = location;
            }
        } else {
            city = "Unknown";
        }

        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.widget_container, appWidgetId, WeatherOvalR.class);


        if (newOptions != null) {
            int baseSize = WidgetUtils.getMaxHeightOption(newOptions, "appWidgetMinWidth", "appWidgetMinHeight", "appWidgetMaxHeight");

            int currentHeight = baseSize, maxHeight = sharedPref.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxHeight));

            if (baseSize > maxHeight) {
                currentHeight = maxHeight;
            }


            views.setViewLayoutHeight(R.id.widget_container, currentHeight, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.weather_icon, currentHeight * .45f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.weather_icon, currentHeight * .45f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.weather_icon_bg, currentHeight * 2.2f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.weather_icon_bg, currentHeight, TypedValue.COMPLEX_UNIT_DIP);

            // On this path the icon's start margin reuses the text size, 0.28 of the height, so at
            // 72 dp it is 20.16 rather than 18.72.
            float textSize = currentHeight * .28f;
            views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_START, textSize, TypedValue.COMPLEX_UNIT_DIP);

            Bitmap tempBitmap = TextBitmapCreator.createTextBitmap(context, "__", textSize, 4, 3, false);
            views.setImageViewBitmap(R.id.temperature, tempBitmap);

            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, currentHeight * 0.215f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.city, RemoteViews.MARGIN_TOP, currentHeight * 0.325f, TypedValue.COMPLEX_UNIT_DIP);


            float targetMarginEndPx = 0.875f * currentHeight;
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, targetMarginEndPx, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.city, RemoteViews.MARGIN_START, targetMarginEndPx, TypedValue.COMPLEX_UNIT_DIP);

            float customFontSizeDp = 0.173f * currentHeight;


            Bitmap cityBitmap = TextBitmapCreator.createTextBitmap(context, city.toUpperCase(), customFontSizeDp, 4, 3, false);

            views.setImageViewBitmap(R.id.city, cityBitmap);


        }


        // This push replaces whatever the loading placeholder showed.
        appWidgetManager.updateAppWidget(appWidgetId, views);
        Log.d("WeatherOvalR", "Widget " + appWidgetId + " updated with error state");
    }

    /**
     * Renders a successful forecast reply. A missing key or wrong type throws JSONException, which
     * is caught and logged; nothing is pushed, so the loading placeholder stays on screen. Sizing
     * starts directly from the reported maximum height, not from the options helper the other
     * paths use, and then caps it at the preference.
     */
    public static void updateWidgetFromJson(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject response, Bundle newOptions) {

        try {

            RemoteViews views = createWidgetViews(context);

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            final int minHeightThreshold = sharedPref.getInt("widget_min_height_threshold", 145);
            final int maxWidthForScaling = sharedPref.getInt("widget_max_width_for_scaling", 200);

            // Extract data from JSON response

            JSONObject location = response.getJSONObject("location");
            // The reply must contain location, current with a nested condition, and
            // forecast.forecastday with at least one entry. Entry 0 supplies today's day summary.
            JSONObject current = response.getJSONObject("current");
            JSONObject condition = current.getJSONObject("condition");


            //forcast
            JSONObject forecast = response.getJSONObject("forecast");
            JSONArray forecastday = forecast.getJSONArray("forecastday");
            JSONObject today = forecastday.getJSONObject(0);
            JSONObject day = today.getJSONObject("day");

            // On success the city is the server's resolved name, which can differ from the saved
            // location text shown by the placeholder paths.
            String city = location.getString("name");

            //Boolean Determines Fahrenheit or Celsius
            boolean isFahrenheit = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_temp_fahrenheit", false);

// Temperature
            double tempCelsius = current.getDouble("temp_c");
            // The unit comes from show_temp_fahrenheit in the default store. The value is rounded
            // after any conversion and the long from Math.round is narrowed to int, so 21.6 °C
            // shows 22 in Celsius mode.
            int temperature = (int) (isFahrenheit
                    ? Math.round(PaintFactory.celsiusToFahrenheit(tempCelsius, 9.0, 5.0, 32.0))
                    : Math.round(tempCelsius));

// Condition
            String conditionText = condition.getString("text");
            // is_day is read from the current block, so the partly-cloudy icon follows day or
            // night at the time of the observation.
            int is_day = current.getInt("is_day"); // Get correct day/night flag here
            int conditionDrawable = getConditionDrawable(context, conditionText, is_day);
            // The icon is set outside the options check, so it appears even when no bundle is
            // given.
            views.setImageViewResource(R.id.weather_icon, conditionDrawable);

// Max/Min Temperatures
            double maxTempC = day.getDouble("maxtemp_c");
            double minTempC = day.getDouble("mintemp_c");
            int maxTemp = (int) (isFahrenheit
                    ? Math.round(PaintFactory.celsiusToFahrenheit(maxTempC, 9.0, 5.0, 32.0))
                    : Math.round(maxTempC));

            int minTemp = (int) (isFahrenheit
                    ? Math.round(PaintFactory.celsiusToFahrenheit(minTempC, 9.0, 5.0, 32.0))
                    : Math.round(minTempC));

// Precipitation (You can convert this to another unit if necessary)
            double precipitationMm = current.getDouble("precip_mm");

// Feels like & Humidity
            int humidityValue = current.getInt("humidity");
            double windKph = current.getDouble("wind_kph");

// Get feels-like temperature from the calculator
            double feelsLikeT = FeelsLikeCalculator.calculate(tempCelsius, humidityValue, windKph);

// Convert from Calculator
            int feelsLikeTemp = (int) (isFahrenheit
                    ? Math.round(PaintFactory.celsiusToFahrenheit(feelsLikeT, 9.0, 5.0, 32.0))
                    : Math.round(feelsLikeT));


            // Without an options bundle, only the icon and click intent are applied, because the
            // temperature and city bitmaps are set only inside this block.
            if (newOptions != null) {
                int currentWidth = newOptions.getInt("appWidgetMinWidth");
                int currentHeight = newOptions.getInt("appWidgetMinHeight");

                int maxHeight = newOptions.getInt("appWidgetMaxHeight");
                // cappedHeight is the smaller of the reported maximum height and the preference. A
                // host reporting 96 with the default 72 gives 72, while 60 stays 60.
                int cappedHeight = maxHeight;

                // Get user's max height preference (default to 72 if not set)

                int maxHeightPref = sharedPref.getInt("pref_oval_max_height", 72);
                Log.d("Check value", String.valueOf(maxHeightPref));

                // Take the smaller of maxHeight and maxHeightPref
                if (maxHeight > maxHeightPref) {
                    cappedHeight = maxHeightPref;
                }


                views.setViewLayoutHeight(R.id.widget_container, cappedHeight, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutHeight(R.id.weather_icon, cappedHeight * .45f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutWidth(R.id.weather_icon, cappedHeight * .45f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutWidth(R.id.weather_icon_bg, cappedHeight * 2.2f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutHeight(R.id.weather_icon_bg, cappedHeight, TypedValue.COMPLEX_UNIT_DIP);


                views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_START, cappedHeight * 0.26f, TypedValue.COMPLEX_UNIT_DIP);


                String tempString = String.format(Locale.getDefault(), "%d°", temperature); // Format the Integer to a String
                // The temperature text here is 0.25 of the height, which is 18 at 72 dp and
                // slightly smaller than the 0.28 used for loading and error text. Only a degree
                // sign follows the number, with no unit letter.
                Bitmap temperatureBitmap = TextBitmapCreator.createTextBitmap(context, tempString, cappedHeight * .25f, 4, 3, false);
                views.setImageViewBitmap(R.id.temperature, temperatureBitmap);


                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_BOTTOM, cappedHeight * 0.215f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.city, RemoteViews.MARGIN_TOP, cappedHeight * 0.325f, TypedValue.COMPLEX_UNIT_DIP);


                float targetMarginEndPx = 0.875f * cappedHeight;
                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, targetMarginEndPx, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.city, RemoteViews.MARGIN_START, targetMarginEndPx, TypedValue.COMPLEX_UNIT_DIP);

                switch (conditionText.toLowerCase()) {
                    case "sunny":

                        break;

                    case "clear":

                        break;

                    case "partly cloudy":

                        break;

                    case "overcast":

                        break;

                    case "mist":

                        break;

                    case "fog":

                        break;

                    case "freezing fog":

                        break;

                    case "patchy rain possible":

                        break;

                    case "light rain shower":

                        break;

                    case "light rain":
                        break;

                    case "moderate rain at times":
                        break;

                    case "moderate rain":
                        break;

                    case "heavy rain at times":
                        break;

                    case "heavy rain":
                        break;

                    case "light sleet":
                        break;

                    case "moderate or heavy sleet":
                        break;

                    case "light sleet showers":
                        break;

                    case "patchy sleet possible":
                        break;

                    case "patchy snow possible":
                        break;

                    case "patchy moderate snow":
                        break;

                    case "patchy heavy snow":
                        break;

                    case "ice pellets":
                        break;

                    case "light showers of ice pellets":
                        break;

                    case "patchy light rain with thunder":

                        break;

                    case "moderate or heavy rain with thunder":
                        break;

                }

                // City text uses 0.176 of the height, which is 12.672 at 72 dp and a little larger
                // than the 0.173 used by the placeholder paths.
                float customFontSizeDp = 0.176f * cappedHeight;

                Bitmap cityBitmap = TextBitmapCreator.createTextBitmap(context, city.toUpperCase(), customFontSizeDp, 4, 3, false);


                views.setImageViewBitmap(R.id.city, cityBitmap);


            }

            // Set click intents that include the widget ID
            WeatherIntentHelper.setupWeatherIntent(context, views, R.id.widget_container, appWidgetId, WeatherOvalR.class);


            // Update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);

        } catch (JSONException e) {
            Log.e("WeatherOvalR", "Error parsing weather data", e);

        }
    }

    /**
     * Refreshes every instance the system lists, then schedules one alarm shared by all instances.
     * ELAPSED_REALTIME does not wake the device, and the first alarm fires one interval after this
     * call rather than immediately. The PendingIntent uses request code 0 and FLAG_UPDATE_CURRENT,
     * so if createUpdateIntent builds an equal intent each time, each onUpdate replaces the
     * earlier alarm instead of adding another.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start the ThemeCheckerService if it's not already running
        ServiceHelper.startServiceIfNotStarted(context, WeatherOvalR.class, ThemeCheckerService.class);
        // Each instance passes its own current options, so its sizing follows its own size on
        // screen.
        for (int appWidgetId : appWidgetIds) {
            // Fetch and update current weather data for each widget
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
        // Set up a repeating alarm to trigger every 30 minutes
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Create the update intent using the utility method with action
        Intent updateIntent = WidgetUtils.createUpdateIntent(context, WeatherOvalR.class,
                "com.renroza.glass.widgets.WIDGET_UPDATE");


        // Schedule the alarm
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 30 × 60 × 1000 gives 1,800,000 ms, and the L suffix makes the result a long, as
        // setRepeating expects.
        long interval = 30 * 60 * 1000L; // 30 minutes in milliseconds
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + interval, interval, pendingIntent);
    }

    /**
     * super.onReceive runs first so the standard widget broadcasts still reach onUpdate, onDeleted
     * and onAppWidgetOptionsChanged. The switch below handles only the two custom actions.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // A broadcast without an action is skipped, because switching on a null string would
        // throw.
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                // The alarm's broadcast carries no widget ids, so all current instances are looked
                // up and refreshed.
                case "com.renroza.glass.widgets.WIDGET_UPDATE":
                    // Get all instances of this widget type and update them
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

                    int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherOvalR.class);
                    for (int widgetId : widgetIds) {
                        updateWidget(context, appWidgetManager, widgetId, appWidgetManager.getAppWidgetOptions(widgetId));
                    }
                    break;
                // The sender supplies the affected ids in the appWidgetIds extra. A missing or
                // empty array does nothing at all, and in that case the flag is not set either.
                case "com.example.weatherwidget.LOCATION_UPDATED":
                    int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                    if (appWidgetIds != null && appWidgetIds.length > 0) {
                        AppWidgetManager appWidgetManager1 = AppWidgetManager.getInstance(context);

                        // The license flag is written before the loop because createWidgetViews
                        // and updateWidget read it. apply() updates the in-memory preferences at
                        // once, so the updates below already see true and skip the configure
                        // prompt.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("WeatherOvalR", true).apply();

                        // Update all widgets immediately when location changes

                        for (int appWidgetId : appWidgetIds) {
                            updateWidget(context, appWidgetManager1, appWidgetId, appWidgetManager1.getAppWidgetOptions(appWidgetId));
                        }

                    }
                    break;

            }

        }
    }

    /**
     * Cancels the shared alarm only when the last instance is gone. cancel matches by an equal
     * PendingIntent, so this intent must be built with the same class, action and request code 0
     * as in onUpdate; otherwise the alarm keeps firing.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);


        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherOvalR.class);

        if (remainingWidgetIds.length == 0) {
            Intent intent = WidgetUtils.createUpdateIntent(context, WeatherOvalR.class,
                    "com.renroza.glass.widgets.WIDGET_UPDATE");

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * A resize triggers a full refresh with the new bundle, including a new network request,
     * because every size in the layout is derived from the options rather than stored.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        // Retrieve new width and height
        int newWidth = newOptions.getInt("appWidgetMinWidth");
        int newHeight = newOptions.getInt("appWidgetMinHeight");
        Log.d("WeatherOvalR", "Widget resized: " + appWidgetId + " - Width: " + newWidth + ", Height: " + newHeight);
    }

}
