/*
 * Drives a home-screen weather widget that fetches a three-day forecast over HTTP and draws every
 * piece of text as a bitmap sized from the widget's current dimensions. updateWidget is the single
 * entry point for the alarm, the location broadcast, resizes and onUpdate. It either paints a
 * configure prompt and stops, or paints placeholders and queues a Volley request whose callbacks
 * call bindForecastData on success or showErrorState on failure. Each painter builds a fresh
 * RemoteViews, recomputes the same scaling dimension from shared preferences and the options
 * bundle, and replaces the whole widget view. A 30-minute repeating alarm, armed in onUpdate and
 * cancelled in onDeleted once no instance remains, keeps refreshes coming.
 */
package com.renroza.nothing.widgetspro.componants.weather;

import f9.FeelsLikeCalculator;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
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
import com.renroza.nothing.widgetspro.helper.WeatherIntentHelper;



import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import network.RequestQueueProvider;
import com.android.volley.DefaultRetryPolicy;
import app.ui.main.ApiKeyProvider;


import com.renroza.nothing.widgetspro.R;
/**
 * Holds no instance state: every member is static so network callbacks and broadcast handlers can
 * call it with only a Context, and all shared state lives in SharedPreferences.
 */
public class WeatherBigL3 extends AppWidgetProvider {

    /**
     * Paints one widget id, possibly twice: an immediate update (configure prompt or placeholders)
     * and, unless it returns early, a later one from the request callback. options may be null;
     * then the placeholder sizing block is skipped but the forecast request is still sent.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views = buildRemoteViews(context);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Threshold and cap feed the scaling rule repeated in all three painters, and they are
        // read on every call, so a changed preference takes effect on the next refresh (defaults
        // 145 and 200).
        int heightThreshold = preferences.getInt("widget_min_height_threshold", 145);
        int maxScaleWidth = preferences.getInt("widget_max_width_for_scaling", 200);

        // Same key buildRemoteViews reads to choose a layout, and that the LOCATION_UPDATED
        // broadcast sets to true.
        boolean isEnabled = preferences.getBoolean("WeatherBigL3", false);

        // Get saved location - or default if not set
        String currentLocation = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE)
                .getString("location" + appWidgetId, WeatherIntentHelper.getDefaultWeatherLocation(context));

        // Check if widget needs configuration
        if (!isEnabled && currentLocation.equals(WeatherIntentHelper.getDefaultWeatherLocation(context))) {
            // Fallback when options is null, giving a 200 dp scaling dimension.
            int minWidth = 200;
            int minHeight = 200;

            if (options != null) {
                minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            }

            // This prompt path scales from the smaller side without the height threshold or width
            // cap, e.g. 250×180 gives 180, so the font is 180 × 0.18 = 32.4.
            int scalingDimension = Math.min(minWidth, minHeight);

            float scale = 0.18f;
            float fontSize = scalingDimension * scale;
            // These locals are passed to TextBitmapCreator by position, which shows the argument
            // order the other calls in this class follow: font size, font type, maximum words,
            // ellipsis flag.
            int fontType = 23;
            int maxWords = 2;
            boolean addEllipsis = false;
            String configText = "Tap to Configure";


            // The prompt goes into big_condition_text, the same image view that later holds
            // "Loading..", "Error" or the current temperature.
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    configText,
                    fontSize,
                    fontType,
                    maxWords,
                    addEllipsis
            );
            views.setImageViewBitmap(R.id.big_condition_text, textBitmap);

            // The click target is attached before the early return, so the widget still responds
            // to taps while showing the prompt.
            WeatherIntentHelper.setupWeatherIntent(context, views, R.id.weather_container, appWidgetId, WeatherBigL3.class);

            appWidgetManager.updateAppWidget(appWidgetId, views);
            // Returning here means no forecast request is made until the preference key is true or
            // a non-default location is stored for this id.
            return;
        }
        // Only this RemoteViews gets this call; bindForecastData and showErrorState attach the
        // intent again because each builds its own views and replaces the whole widget.
        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.weather_container, appWidgetId, WeatherBigL3.class);



        // Handle the widget options if provided
        if (options != null) {
            // Bundle.getInt yields 0 for a missing key, which would make the scaling dimension and
            // every size below 0.
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Special handling for very small heights
            int scalingDimension;
            // Short widgets scale from width capped at maxScaleWidth, others from the smaller
            // side. With the defaults, 320×110 gives min(320, 200) = 200, and 150×250 gives
            // min(150, 250) = 150.
            if (minHeight < heightThreshold) {
                // For small heights, use width but apply a cap
                scalingDimension = Math.min(minWidth, maxScaleWidth);
            } else {
                // Standard behavior for normal dimensions
                scalingDimension = Math.min(minWidth, minHeight);
            }


            Log.d("WeatherWidgetProvider", "Scaling dimension: " + scalingDimension);

            // Update font size for LocationTxt using the dimension
            float baseFontSize = scalingDimension * 0.08f;
            // Third and fourth numbers are the word limit and the ellipsis flag, by the argument
            // order above; the location is drawn with up to 3 words and no ellipsis.
            Bitmap bitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    currentLocation,
                    baseFontSize,  // Base font size proportional to the dimension
                    23,
                    3,
                    false
            );
            // Shows the stored location string until bindForecastData replaces it with the name
            // found in the response.
            views.setImageViewBitmap(R.id.big_location_text, bitmap); // ID for the location TextView

            // The icon is square at 0.28 of the dimension, e.g. 200 gives 56 dp per side; DIP
            // units keep sizes density-independent.
            float weatherSize = scalingDimension * 0.28f;
            views.setViewLayoutHeight(R.id.weather_condition_icon, weatherSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_condition_icon, weatherSize, TypedValue.COMPLEX_UNIT_DIP);

            // The placeholder state uses a 0.6 end margin, while the error and data states use
            // 0.4, e.g. 120 dp against 80 dp at 200, so the icon shifts when they replace this
            // view.
            views.setViewLayoutMargin(R.id.weather_condition_icon, RemoteViews.MARGIN_END, scalingDimension * 0.6f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.weather_condition_icon, RemoteViews.MARGIN_TOP, scalingDimension * 0.18f, TypedValue.COMPLEX_UNIT_DIP);

            // Location and condition texts share a 0.065 start margin (13 dp at 200), which lines
            // them up on the left edge.
            views.setViewLayoutMargin(R.id.big_location_text, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.big_location_text, RemoteViews.MARGIN_TOP, scalingDimension * 0.035f, TypedValue.COMPLEX_UNIT_DIP);


            views.setViewLayoutMargin(R.id.big_condition_text, RemoteViews.MARGIN_TOP, scalingDimension * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.big_condition_text, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);

            // The three top rows are spaced by top margins at 0.148, 0.424 and 0.71, i.e. 29.6,
            // 84.8 and 142 dp at 200; the bottom rows mirror the same fractions from the bottom
            // edge.
            views.setViewLayoutMargin(R.id.big_row_top_1, RemoteViews.MARGIN_TOP, scalingDimension * 0.148f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.big_row_top_2, RemoteViews.MARGIN_TOP, scalingDimension * 0.424f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.big_row_top_3, RemoteViews.MARGIN_TOP, scalingDimension * 0.71f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.big_row_bottom_1, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.148f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.big_row_bottom_3, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.71f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.big_row_bottom_2, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.424f, TypedValue.COMPLEX_UNIT_DIP);
            // Divider start margin is 1.1 here and 0.95 in the other two states, e.g. 220 dp
            // against 190 dp at 200.
            views.setViewLayoutMargin(R.id.big_divider, RemoteViews.MARGIN_START, scalingDimension * 1.1f, TypedValue.COMPLEX_UNIT_DIP);

            // "Loading.." occupies the big condition slot until the request callback repaints the
            // widget.
            views.setImageViewBitmap(R.id.big_condition_text, TextBitmapCreator.createTextBitmap(
                    context,
                    "Loading..",
                    scalingDimension * 0.1f,
                    23,
                    3,
                    false));

            // The forecast temperatures stack by bottom margin, 0.311, 0.172 and 0.03, i.e. 62.2,
            // 34.4 and 6 dp at 200, with day labels at 0.307, 0.168 and 0.026 on the same lines.
            views.setViewLayoutMargin(R.id.big_temp1, RemoteViews.MARGIN_END, scalingDimension * 0.6f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.big_temp1, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.311f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.big_temp2, RemoteViews.MARGIN_END, scalingDimension * 0.6f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.big_temp2, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.172f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.big_temp3, RemoteViews.MARGIN_END, scalingDimension * 0.6f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.big_temp3, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.03f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.big_day1, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.307f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.big_day1, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.big_day2, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.168f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.big_day2, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.big_day3, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.026f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.big_day3, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);

            // Day names come from the local calendar, so they show at once without waiting for the
            // network; their font equals baseFontSize (0.08 × dimension).
            views.setImageViewBitmap(R.id.big_day1, TextBitmapCreator.createTextBitmap(
                    context,
                    getDayName(0),  // Day 1 (Today)
                    baseFontSize * 1f,  // Font size
                    23,
                    3,
                    false));

            views.setImageViewBitmap(R.id.big_day2, TextBitmapCreator.createTextBitmap(
                    context,
                    getDayName(1),  // Day 2 (Tomorrow)
                    baseFontSize * 1f,  // Font size
                    23,
                    3,
                    false));

            views.setImageViewBitmap(R.id.big_day3, TextBitmapCreator.createTextBitmap(
                    context,
                    getDayName(2),  // Day 3 (Day after tomorrow)
                    baseFontSize * 1f,  // Font size
                    23,
                    3,
                    false));

            // Placeholder temperatures hold the two-value "min max" shape that bindForecastData
            // later fills.
            views.setImageViewBitmap(R.id.big_temp1, TextBitmapCreator.createTextBitmap(
                    context,
                    "..° ..°", // Placeholder until the forecast arrives
                    scalingDimension * 0.082f,  // Font size
                    23,
                    3,
                    false
            ));

            views.setImageViewBitmap(R.id.big_temp2, TextBitmapCreator.createTextBitmap(
                    context,
                    "..° ..°", // Placeholder until the forecast arrives
                    scalingDimension * 0.082f,  // Font size
                    23,
                    3,
                    false
            ));

            // The third placeholder uses 0.084 where the first two use 0.082.
            views.setImageViewBitmap(R.id.big_temp3, TextBitmapCreator.createTextBitmap(
                    context,
                    "..° ..°", // Placeholder until the forecast arrives
                    scalingDimension * 0.084f,  // Font size
                    23,
                    3,
                    false
            ));

        }
        // Pushed before the request so placeholders appear at once; updateAppWidget replaces the
        // whole view, which is why every later painter resets all sizes and texts it needs.
        appWidgetManager.updateAppWidget(appWidgetId, views);


        // Encoding lets spaces and commas in the location pass through the query string, e.g. "New
        // York" becomes "New%20York".
        String encodedLocation = Uri.encode(currentLocation);

        // Forecast request URL with the encoded location
        String url = "https://api.weatherapi.com/v1/forecast.json?key=" + ApiKeyProvider.getApiKey() +
                "&q=" + encodedLocation + "&aqi=no&days=3";

        // Requests share the queue from RequestQueueProvider rather than one created per call.
        RequestQueue queue = RequestQueueProvider.getRequestQueue(context);
        // Both listeners capture options and currentLocation from this call, so a response
        // arriving after a resize is laid out with the old bundle until the next update. The retry
        // policy set below allows a 10 s initial timeout and 2 retries, with the timeout scaled by
        // the default backoff multiplier on each retry.
        Request<?> stringRequest = new StringRequest(Request.Method.GET,url,
                response -> {
                    try {
                        // The body must parse as a JSON object; a JSONException thrown later
                        // inside bindForecastData is caught there and only logged, so it never
                        // reaches this catch.
                        JSONObject data = new JSONObject(response);
                        bindForecastData(context, appWidgetManager, appWidgetId, data, options);
                    } catch (JSONException e) {
                        // Unparseable bodies get the same error view as network failures.
                        showErrorState(context, appWidgetManager, appWidgetId, options, currentLocation);
                    }
                },
                error -> {
                    // Timeouts, connection errors and error HTTP statuses all land here and show
                    // the error view with the stored location name.
                    showErrorState(context, appWidgetManager, appWidgetId, options, currentLocation);
                });


        // Set a RetryPolicy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add the request to the RequestQueue
        queue.add(stringRequest);
    }

    /**
     * Repaints the widget for a failed fetch: location name, "Error" in the big slot, "Tap To
     * Retry" in the third bottom row and "-- --" in each forecast line. The header block runs only
     * with an options bundle, while the forecast lines are always sized, falling back to 200 dp.
     */
    public static void showErrorState(Context context, AppWidgetManager manager, int appWidgetId, Bundle options, String cityName) {
        // Starts from a fresh layout, so nothing from the placeholder update carries over; every
        // view this state needs is set below.
        RemoteViews views = buildRemoteViews(context);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int heightThreshold = preferences.getInt("widget_min_height_threshold", 145);
        int maxScaleWidth = preferences.getInt("widget_max_width_for_scaling", 200);

        // The same click target as in the other states keeps the widget tappable here.
        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.weather_container, appWidgetId, WeatherBigL3.class);

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Special handling for very small heights
            int scalingDimension;
            // Same threshold and cap rule as updateWidget, e.g. 300×120 with defaults gives 200.
            if (minHeight < heightThreshold) {
                // For small heights, use width but apply a cap
                scalingDimension = Math.min(minWidth, maxScaleWidth);
            } else {
                // Standard behavior for normal dimensions
                scalingDimension = Math.min(minWidth, minHeight);
            }


            Log.d("WeatherWidgetProvider", "Scaling dimension: " + scalingDimension);

            // Location text
            Bitmap bitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    cityName,
                    scalingDimension * 0.075f,
                    23,
                    3,
                    false
            );
            // Drawn at 0.075 of the dimension, slightly below the 0.08 the placeholder and data
            // states use.
            views.setImageViewBitmap(R.id.big_location_text, bitmap);

            float weatherSize = scalingDimension * 0.28f;
            views.setViewLayoutHeight(R.id.weather_condition_icon, weatherSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_condition_icon, weatherSize, TypedValue.COMPLEX_UNIT_DIP);

            // End margin 0.4 here matches bindForecastData, so the icon keeps its place between
            // error and data states.
            views.setViewLayoutMargin(R.id.weather_condition_icon, RemoteViews.MARGIN_END, scalingDimension * 0.4f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.weather_condition_icon, RemoteViews.MARGIN_TOP, scalingDimension * 0.18f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.big_location_text, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.big_location_text, RemoteViews.MARGIN_TOP, scalingDimension * 0.035f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.big_condition_text, RemoteViews.MARGIN_TOP, scalingDimension * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.big_condition_text, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.big_row_top_1, RemoteViews.MARGIN_TOP, scalingDimension * 0.148f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.big_row_top_2, RemoteViews.MARGIN_TOP, scalingDimension * 0.424f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.big_row_top_3, RemoteViews.MARGIN_TOP, scalingDimension * 0.71f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.big_row_bottom_1, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.148f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.big_row_bottom_3, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.71f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.big_row_bottom_2, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.424f, TypedValue.COMPLEX_UNIT_DIP);
            // Divider at 0.95, matching bindForecastData.
            views.setViewLayoutMargin(R.id.big_divider, RemoteViews.MARGIN_START, scalingDimension * 0.95f, TypedValue.COMPLEX_UNIT_DIP);


            // Condition label
            bitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    "Tap To Retry",
                    scalingDimension * 0.08f,
                    23,
                    3,
                    false
            );
            // The retry hint reuses the third bottom row, the slot bindForecastData fills with the
            // condition label.
            views.setImageViewBitmap(R.id.big_row_bottom_3, bitmap);

            // Temp message
            bitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    "Error",
                    scalingDimension * 0.1f,
                    23,
                    2,
                    false
            );
            // "Error" is drawn at 0.1 of the dimension with a two-word limit, in the slot that
            // shows the temperature on success.
            views.setImageViewBitmap(R.id.big_condition_text, bitmap);
        }

        // --- alignment of forecast placeholders ---
        // Use provided options if available, otherwise use defaults
        int optWidthOrDefault = 200;
        // This second computation gives the same dimension as the block above when options exist,
        // and lets the forecast lines be sized when options is null.
        int optHeightOrDefault = 200;
        // With the 200×200 defaults and the default 145 threshold, the else branch below applies
        // and the dimension is min(200, 200) = 200.
        if (options != null) {
            optWidthOrDefault = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            optHeightOrDefault = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        }

        // Determine scalingDimension using same thresholds/caps as normal method
        int forecastScalingDimension;
        // Height below threshold selects the capped width, e.g. 260×100 with defaults gives 200.
        if (optHeightOrDefault < heightThreshold) {
            forecastScalingDimension = Math.min(optWidthOrDefault, maxScaleWidth);
            Log.d("WeatherWidgetProvider", "Height too small - using capped width for scaling: " + forecastScalingDimension);
        } else {
            forecastScalingDimension = Math.min(optWidthOrDefault, optHeightOrDefault);
            Log.d("WeatherWidgetProvider", "Using standard smaller dimension: " + forecastScalingDimension);
        }

        // Same margin fractions as bindForecastData uses, so the dash placeholders line up with
        // where real temperatures would appear.
        views.setViewLayoutMargin(R.id.big_temp1, RemoteViews.MARGIN_END, forecastScalingDimension * 0.4f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.big_temp1, RemoteViews.MARGIN_BOTTOM, forecastScalingDimension * 0.311f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.big_temp2, RemoteViews.MARGIN_END, forecastScalingDimension * 0.4f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.big_temp2, RemoteViews.MARGIN_BOTTOM, forecastScalingDimension * 0.172f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.big_temp3, RemoteViews.MARGIN_END, forecastScalingDimension * 0.4f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.big_temp3, RemoteViews.MARGIN_BOTTOM, forecastScalingDimension * 0.03f, TypedValue.COMPLEX_UNIT_DIP);

        views.setViewLayoutMargin(R.id.big_day1, RemoteViews.MARGIN_BOTTOM, forecastScalingDimension * 0.307f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.big_day1, RemoteViews.MARGIN_START, forecastScalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.big_day2, RemoteViews.MARGIN_BOTTOM, forecastScalingDimension * 0.168f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.big_day2, RemoteViews.MARGIN_START, forecastScalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.big_day3, RemoteViews.MARGIN_BOTTOM, forecastScalingDimension * 0.026f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.big_day3, RemoteViews.MARGIN_START, forecastScalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);


        // Day labels are drawn even on failure, from the local calendar at 0.08 of the dimension.
        views.setImageViewBitmap(R.id.big_day1, TextBitmapCreator.createTextBitmap(
                context,
                getDayName(0),
                forecastScalingDimension * 0.08f,  // Use forecastScalingDimension
                23,
                3,
                false));

        views.setImageViewBitmap(R.id.big_day2, TextBitmapCreator.createTextBitmap(
                context,
                getDayName(1),
                forecastScalingDimension * 0.08f,  // Use forecastScalingDimension
                23,
                3,
                false));

        views.setImageViewBitmap(R.id.big_day3, TextBitmapCreator.createTextBitmap(
                context,
                getDayName(2),
                forecastScalingDimension * 0.08f,  // Use forecastScalingDimension
                23,
                3,
                false));

        // Placeholders for temperature text views with forecastScalingDimension
        views.setImageViewBitmap(R.id.big_temp1, TextBitmapCreator.createTextBitmap(
                context,
                "-- --",
                forecastScalingDimension * 0.083f, // Font size
                23,
                3,
                false
        ));

        // The second and third dash placeholders use the same 0.083 size as the first.
        views.setImageViewBitmap(R.id.big_temp2, TextBitmapCreator.createTextBitmap(
                context,
                "-- --",
                forecastScalingDimension * 0.083f, // Font size
                23,
                3,
                false
        ));

        views.setImageViewBitmap(R.id.big_temp3, TextBitmapCreator.createTextBitmap(
                context,
                "-- --",
                forecastScalingDimension * 0.083f, // Font size
                23,
                3,
                false
        ));
        // --- end alignment ---

        // Update widget
        manager.updateAppWidget(appWidgetId, views);
        // Logged at error level after the update is pushed, with the widget id for tracing.
        Log.e("WeatherWidgetProvider", "Widget " + appWidgetId + " updated with error state");
    }


    /**
     * Turns a parsed response into the full data view. Any missing key or wrong type throws
     * JSONException, caught at the end, and then no update is pushed, so the widget keeps whatever
     * the previous update painted, typically the placeholders. The header rows are only drawn with
     * an options bundle; the icon and forecast lines are drawn always.
     */
    public static void bindForecastData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject data, Bundle options) {
        try {
            RemoteViews views = buildRemoteViews(context);

            // Get thresholds from shared preferences
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Read again here because this runs later, from the request callback, with its own
            // fresh views.
            int heightThreshold = preferences.getInt("widget_min_height_threshold", 145);
            int maxScaleWidth = preferences.getInt("widget_max_width_for_scaling", 200);

            // Extract relevant data
            JSONObject location = data.getJSONObject("location");
            JSONObject current = data.getJSONObject("current");
            JSONObject condition = current.getJSONObject("condition");
            JSONObject forecast = data.getJSONObject("forecast");
            JSONArray forecastDay = forecast.getJSONArray("forecastday");

            // Index 0 of the forecast array is treated as today, and its day record supplies the
            // low and high shown in the header.
            JSONObject todayForecast = forecastDay.getJSONObject(0).getJSONObject("day");

            // The city name from the response replaces the stored location string shown during
            // loading.
            String city = location.getString("name");

            // Get temperature preference (true = Fahrenheit, false = Celsius)
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The same default preferences are read again; false keeps Celsius.
            boolean useFahrenheit = prefs.getBoolean("show_temp_fahrenheit", false);

            // Always use Celsius from the API and convert if needed
            double tempCelsius = current.getDouble("temp_c");
            int temperature;
            if (useFahrenheit) {
                // Converts then rounds, e.g. 21.4 °C gives 70.52, shown as 71. Math.round rounds
                // halves upward, so -2.5 °C in Celsius mode shows -2.
                temperature = (int) Math.round((tempCelsius * 9.0 / 5.0) + 32.0);
            } else {
                temperature = (int) Math.round(tempCelsius);
            }

            String weatherCondition = condition.getString("text");
            // is_day only changes the icon for "partly cloudy", choosing the day or night variant.
            int isDay = current.getInt("is_day");
            // Set outside the options block, so the icon appears even when options is null.
            views.setImageViewResource(R.id.weather_condition_icon, getConditionIcon(context, weatherCondition, isDay));

            // Get high/low temps in Celsius or Fahrenheit based on preference
            double maxCelsius = todayForecast.getDouble("maxtemp_c");
            // Today's low and high go through the same convert-then-round step as the current
            // temperature.
            double minCelsius = todayForecast.getDouble("mintemp_c");
            int maxTemp;
            int minTemp;

            if (useFahrenheit) {
                maxTemp = (int) Math.round((maxCelsius * 9.0 / 5.0) + 32.0);
                minTemp = (int) Math.round((minCelsius * 9.0 / 5.0) + 32.0);
            } else {
                maxTemp = (int) Math.round(maxCelsius);
                minTemp = (int) Math.round(minCelsius);
            }

            // Raw precipitation, humidity and wind values are shown without unit conversion; only
            // temperatures follow the Fahrenheit preference.
            double rain = current.getDouble("precip_mm");
            int humidity = current.getInt("humidity");
            double windSpeed = current.getDouble("wind_kph");

            // Calculate feels like temp in Celsius then convert if needed
            double feelsLikeCelsius = FeelsLikeCalculator.calculate(tempCelsius, humidity, windSpeed);
            int feelsLikeTemp;
            if (useFahrenheit) {
                feelsLikeTemp = (int) Math.round((feelsLikeCelsius * 9.0 / 5.0) + 32.0);
            } else {
                feelsLikeTemp = (int) Math.round(feelsLikeCelsius);
            }

            if (options != null) {
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                // Special handling for very small heights
                int scalingDimension;
                // Same scaling rule as updateWidget, so the header matches the layout the
                // placeholders used.
                if (minHeight < heightThreshold) {
                    // For small heights, use width but apply a cap
                    scalingDimension = Math.min(minWidth, maxScaleWidth);
                } else {
                    // Standard behavior for normal dimensions
                    scalingDimension = Math.min(minWidth, minHeight);
                }

                android.util.Log.d("WeatherWidgetProvider", "Scaling dimension: " + scalingDimension);

                // The icon keeps 0.28 of the dimension and the 0.4 end margin used in the error
                // state.
                float weatherSize = scalingDimension * 0.28f;
                views.setViewLayoutHeight(R.id.weather_condition_icon, weatherSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weather_condition_icon, weatherSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.weather_condition_icon, RemoteViews.MARGIN_END, scalingDimension * 0.4f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.weather_condition_icon, RemoteViews.MARGIN_TOP, scalingDimension * 0.18f, TypedValue.COMPLEX_UNIT_DIP);


                // Location text
                Bitmap bitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        city,
                        scalingDimension * 0.08f,  // Max font size
                        15,
                        3,
                        false
                );
                views.setImageViewBitmap(R.id.big_location_text, bitmap); // ID for the location TextView

                views.setViewLayoutMargin(R.id.big_location_text, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.big_location_text, RemoteViews.MARGIN_TOP, scalingDimension * 0.035f, TypedValue.COMPLEX_UNIT_DIP);


                views.setViewLayoutMargin(R.id.big_condition_text, RemoteViews.MARGIN_TOP, scalingDimension * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.big_condition_text, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);


                views.setViewLayoutMargin(R.id.big_row_top_1, RemoteViews.MARGIN_TOP, scalingDimension * 0.148f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.big_row_top_2, RemoteViews.MARGIN_TOP, scalingDimension * 0.424f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.big_row_top_3, RemoteViews.MARGIN_TOP, scalingDimension * 0.71f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.big_row_bottom_1, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.148f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.big_row_bottom_3, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.71f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.big_row_bottom_2, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.424f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.big_divider, RemoteViews.MARGIN_START, scalingDimension * 0.95f, TypedValue.COMPLEX_UNIT_DIP);

                // Condition: Apply proportional scaling
                bitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        getConditionLabel(context, weatherCondition),
                        scalingDimension * 0.08f,
                        23,
                        3,
                        false
                );
                views.setImageViewBitmap(R.id.big_row_bottom_3, bitmap);

                // Feels Like: Apply proportional scaling
                bitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        String.format(Locale.getDefault(), "Feels like %d°", feelsLikeTemp),                        scalingDimension * 0.08f,
                        23,
                        3,
                        false
                );
                views.setImageViewBitmap(R.id.big_row_bottom_2, bitmap);

                // The current temperature is the largest text, 0.18 of the dimension (36 at 200),
                // and the only call here with a two-word limit and the ellipsis flag set.
                bitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        String.format(Locale.getDefault(), "%d°", temperature),
                        scalingDimension * 0.18f,
                        23,
                        2,
                        true
                );
                views.setImageViewBitmap(R.id.big_condition_text, bitmap);

                bitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        String.format(Locale.getDefault(), "Low: %d°  |  High: %d°", minTemp, maxTemp),
                        scalingDimension * 0.08f,
                        23,
                        3,
                        false
                );
                views.setImageViewBitmap(R.id.big_row_bottom_1, bitmap);

                // Rain: Apply proportional scaling
                bitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        String.format(Locale.getDefault(), "Precipitation: %.1f mm", rain),
                        scalingDimension * 0.08f,
                        23,
                        3,
                        false
                );
                views.setImageViewBitmap(R.id.big_row_top_1, bitmap);

                // Humidity: Apply proportional scaling
                bitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        String.format(Locale.getDefault(), "Humidity: %d%%", humidity),
                        scalingDimension * 0.08f,
                        23,
                        3,
                        false
                );
                views.setImageViewBitmap(R.id.big_row_top_2, bitmap);

                // Wind: Apply proportional scaling
                bitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        String.format(Locale.getDefault(), "Wind: %.0f km/h", windSpeed),
                        scalingDimension * 0.08f,
                        23,
                        3,
                        false
                );
                views.setImageViewBitmap(R.id.big_row_top_3, bitmap);
            }

            // Loop for forecast days
            for (int i = 0; i < Math.min(forecastDay.length(), 3); i++) {
                // Each entry's day record holds that date's temperature range and condition.
                JSONObject day = forecastDay.getJSONObject(i).getJSONObject("day");
                JSONObject condDay = day.getJSONObject("condition");

                // Get min/max temps in either Celsius or Fahrenheit
                double minTempC = day.getDouble("mintemp_c");
                double maxTempC = day.getDouble("maxtemp_c");
                int minTempDay;
                int maxTempDay;

                if (useFahrenheit) {
                    minTempDay = (int) Math.round((minTempC * 9.0 / 5.0) + 32.0);
                    maxTempDay = (int) Math.round((maxTempC * 9.0 / 5.0) + 32.0);
                } else {
                    minTempDay = (int) Math.round(minTempC);
                    maxTempDay = (int) Math.round(maxTempC);
                }

                String conditionText = condDay.getString("text");

                // Forecast days are always treated as daytime, so "partly cloudy" picks the day
                // icon.
                int isItDay = 1;
                int conditionIcon = getConditionIcon(context, conditionText, isItDay);

                // Minimum first, e.g. "12° 21°", matching the order of the "..° ..°" placeholders.
                String temperatureText = String.format(Locale.getDefault(), "%d° %d°", minTempDay, maxTempDay);

                // If no options are provided, assume default width and height
                int defaultWidth = 200;
                int defaultHeight = 200;

                // Use defaults only if options are null, otherwise extract the real dimensions
                int optMinWidth = (options != null) ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) : defaultWidth;
                int optMinHeight = (options != null) ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) : defaultHeight;

                // Determine scaling dimension using the same logic as in updateWidget
                int scalingDimension;
                if (optMinHeight < heightThreshold) {
                    // For very small heights, use width but apply a cap
                    scalingDimension = Math.min(optMinWidth, maxScaleWidth);
                } else {
                    // Standard behavior for normal dimensions
                    scalingDimension = Math.min(optMinWidth, optMinHeight);
                }

                // Forecast temperatures use 0.07 of the dimension, smaller than the 0.082
                // placeholders.
                float textSizeTemp = scalingDimension * 0.07f;


                // Convert temperatures to bitmap
                Bitmap tempBitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        temperatureText,
                        textSizeTemp,
                        23,
                        3,
                        false
                );

                // Convert day names to bitmap
                Bitmap dayBitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        getDayName(i), // Day name (e.g., "Mon", "Tue", "Wed")
                        scalingDimension * 0.08f, // Adjusted font size
                        23,
                        3,
                        false
                );

                // Assign forecast details
                switch (i) {
                    // Index i maps to the i-th row's temperature and day views; the loop bound of
                    // three means no other index reaches this switch.
                    case 0:
                        views.setImageViewBitmap(R.id.big_temp1, tempBitmap);
                        views.setImageViewBitmap(R.id.big_day1, dayBitmap);
                        break;
                    case 1:
                        views.setImageViewBitmap(R.id.big_temp2, tempBitmap);
                        views.setImageViewBitmap(R.id.big_day2, dayBitmap);
                        break;
                    case 2:
                        views.setImageViewBitmap(R.id.big_temp3, tempBitmap);
                        views.setImageViewBitmap(R.id.big_day3, dayBitmap);
                        break;
                }

                // Set layout margins
                views.setViewLayoutMargin(R.id.big_temp1, RemoteViews.MARGIN_END, scalingDimension * 0.4f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.big_temp1, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.311f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.big_temp2, RemoteViews.MARGIN_END, scalingDimension * 0.4f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.big_temp2, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.172f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.big_temp3, RemoteViews.MARGIN_END, scalingDimension * 0.4f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.big_temp3, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.03f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.big_day1, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.307f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.big_day1, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.big_day2, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.168f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.big_day2, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.big_day3, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.026f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.big_day3, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
            }

            // The click target is attached after all content, on the same views that are pushed
            // below.
            WeatherIntentHelper.setupWeatherIntent(context, views, R.id.weather_container, appWidgetId, WeatherBigL3.class);

            // Update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);

        } catch (JSONException e) {
            // Only logged: no update is pushed, so the widget keeps the placeholders painted by
            // updateWidget.
            android.util.Log.e("WeatherWidgetProvider", "Error parsing weather data", e);
        }
    }


    /**
     * Maps a condition text, matched case-insensitively but otherwise exactly, to a short label
     * such as "Partly" or "Rain Thunder". Any text not listed, or a null context, returns "Sunny".
     * weatherCondition must not be null, since toLowerCase is called on it.
     */
    public static String getConditionLabel(Context context, String weatherCondition) {
        if (context != null) {
            switch (weatherCondition.toLowerCase()) {
                case "sunny":
                    return "Sunny";
                case "clear":
                    return "Clear";
                case "partly cloudy":
                    return "Partly";
                case "cloudy":
                    return "Cloudy";
                case "overcast":
                    return "Overcast";
                case "mist":
                    return "Mist";
                case "fog":
                case "freezing fog":
                    return "Fog";
                case "patchy rain possible":
                    return "Rain Possible";
                case "patchy light rain":
                case "light rain":
                case "light rain shower":
                    return "Light Rain";
                case "heavy rain at times":
                case "heavy rain":
                case "torrential rain shower":
                    return "Heavy Rain";
                case "moderate or heavy freezing rain":
                case "light freezing rain":
                    return "Freezing Rain";
                case "moderate rain at times":
                case "moderate rain":
                case "moderate or heavy rain shower":
                    return "Moderate Rain";
                case "patchy snow possible":
                case "patchy light snow":
                case "light snow":
                case "blowing snow":
                    return "Light Snow";
                case "light snow showers":
                    return "Snow Showers";
                case "patchy heavy snow":
                case "moderate or heavy snow showers":
                case "heavy snow":
                    return "Heavy Snow";
                case "patchy light snow with thunder":
                case "moderate or heavy snow with thunder":
                    return "Snow Thunder";
                case "patchy moderate snow":
                case "moderate snow":
                    return "Snow";
                case "thundery outbreaks possible":
                    return "Thunder";
                case "patchy light rain with thunder":
                case "moderate or heavy rain with thunder":
                    return "Rain Thunder";
            }
        }
        return "Sunny";
    }

    /**
     * Zero marks "no drawable"; Android resource ids are never 0, so it cannot collide with a real
     * icon.
     */
    public static final int NO_CONDITION = 0;


    /**
     * Maps a condition text to a drawable id, with only "partly cloudy" depending on isDay (1 is
     * day). A null context returns NO_CONDITION; otherwise the default branch means every text,
     * known or not, gets a drawable.
     */
    public static int getConditionIcon(Context context, String weatherCondition, int isDay) {
        int iconResId = NO_CONDITION;

        // Debugging: Log function parameters
        Log.d("BitmapDebug", "Condition: " + weatherCondition + ", is_day: " + isDay);

        // Checked before the switch so a null context returns 0 without touching resources.
        if (context == null) {
            Log.e("BitmapError", "Context is null");
            return iconResId;
        }

        // Normalize weatherCondition to lower case for consistent matching
        String condition = weatherCondition.toLowerCase();
        // Matching is on the whole lowercased string, so extra spaces or other wording fall to the
        // sunny default.
        switch (condition) {
            case "clear":
                iconResId = R.drawable.big_clear;
                break;
            case "partly cloudy":
                iconResId = isDay == 1 ? R.drawable.big_partly_cloudy_day : R.drawable.big_partly_cloudy_night;
                break;
            case "cloudy":
            case "overcast":
                iconResId = R.drawable.big_cloudy;
                break;
            case "mist":
            case "fog":
            case "freezing fog":
                iconResId = R.drawable.big_rain;
                break;
            case "patchy rain possible":
            case "patchy light rain":
            case "light rain":
            case "light rain shower":
                iconResId = R.drawable.big_rain;
                break;
            case "heavy rain at times":
            case "heavy rain":
            case "torrential rain shower":
                iconResId = R.drawable.big_rain;
                break;
            case "moderate rain at times":
            case "moderate rain":
            case "moderate or heavy rain shower":
                iconResId = R.drawable.big_rain;
                break;
            case "patchy light snow":
            case "patchy snow possible":
            case "light snow":
            case "light snow showers":
            case "patchy heavy snow":
            case "moderate or heavy snow showers":
            case "heavy snow":
            case "blowing snow":
            case "patchy moderate snow":
            case "moderate snow":
                iconResId = R.drawable.big_snow;
                break;
            case "thundery outbreaks possible":
            case "patchy light rain with thunder":
            case "moderate or heavy rain with thunder":
            case "moderate or heavy snow with thunder":
            case "patchy light snow with thunder":
                iconResId = R.drawable.big_thunder;
                break;
            case "moderate or heavy freezing rain":
            case "light freezing rain":
                iconResId = R.drawable.big_rain;
                break;
            // "sunny" shares the default branch with any text not listed above.
            case "sunny":
            default:
                // Sunny icon is also the fallback for unknown conditions
                iconResId = R.drawable.big_sunny;
                break;
        }

        // Log when no drawable was assigned
        if (iconResId == NO_CONDITION) {
            Log.e("BitmapError", "Invalid drawable ID for condition: " + weatherCondition);
        }

        return iconResId;
    }

    /**
     * Adds offset days to the current date; adding to DAY_OF_YEAR rolls into the next month or
     * year, e.g. 31 December plus 1 gives 1 January. "EEE" yields the short weekday in the default
     * locale, e.g. "Mon" in English.
     */
    public static String getDayName(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, offset);
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE", Locale.getDefault());
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Chooses among three layouts by preference. With "WeatherBigL3" false it returns
     * material_you_for_2, whose tap opens the app's store listing; otherwise "material_you" picks
     * the material or plain layout. Callers then set views on whichever layout is returned.
     */
    public static RemoteViews buildRemoteViews(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isEnabled = sp.getBoolean("WeatherBigL3", false);

        Log.d("WeatherWidgetProvider", "isMaterialYou: " + isEnabled);

        if (!isEnabled) {
            RemoteViews unlicensedViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent web = new Intent(Intent.ACTION_VIEW);
            // The market scheme is handled by an installed store app; the package name picks this
            // app's listing.
            web.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls;
            // FLAG_IMMUTABLE is required on recent Android versions.
            PendingIntent pi = PendingIntent.getActivity(
                    context,
                    0,
                    web,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            unlicensedViews.setOnClickPendingIntent(R.id.unlicensedLayout, pi);
            return unlicensedViews;
        } else if (sp.getBoolean("material_you", false)) {
            return new RemoteViews(context.getPackageName(), R.layout.weather_big_l3_material);
        } else {
            return new RemoteViews(context.getPackageName(), R.layout.weather_big_l3);
        }
    }

    /**
     * Starts ThemeCheckerService through ServiceHelper, refreshes every id passed in with its
     * current options, then arms the refresh alarm.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, WeatherBigL3.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }

        // ELAPSED_REALTIME does not wake the device, so a refresh due during sleep is delivered on
        // wake; the first fires 30 minutes from now, then every 30 minutes. Re-arming with an
        // equal PendingIntent replaces the previous alarm, so repeated onUpdate calls do not stack
        // alarms.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent updateIntent = new Intent(context, WeatherBigL3.class);
        updateIntent.setAction("com.renroza.materialyou.widgetspro.WIDGET_UPDATE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                updateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        alarmManager.setRepeating(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + TimeUnit.MINUTES.toMillis(30),
                TimeUnit.MINUTES.toMillis(30),
                pendingIntent
        );
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to onUpdate, onDeleted and
        // onAppWidgetOptionsChanged; only the custom actions below are handled here.
        super.onReceive(context, intent);

        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                // The alarm's action refreshes every instance of this provider, each with its own
                // options.
                case "com.renroza.materialyou.widgetspro.WIDGET_UPDATE": {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherBigL3.class));
                    for (int appWidgetId : appWidgetIds) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        updateWidget(context, appWidgetManager, appWidgetId, options);
                    }
                    break;
                }
                // Only the ids in the extra are refreshed, and nothing happens if it is missing or
                // empty. The key is set to true first, so updateWidget skips the configure prompt
                // and buildRemoteViews picks the full layout; apply updates the in-memory value at
                // once, so those reads see it.
                case "com.example.weatherwidget.LOCATION_UPDATED": {
                    int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    if (appWidgetIds != null && appWidgetIds.length > 0) {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                        sp.edit().putBoolean("WeatherBigL3", true).apply();

                        for (int appWidgetId : appWidgetIds) {
                            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                            updateWidget(context, appWidgetManager, appWidgetId, options);
                        }
                    }
                    break;
                }

            }
        }
    }


    /**
     * Every resize triggers a full repaint and a new forecast request with the new bundle.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        Log.d("WeatherWidgetProvider", "Widget resized: " + appWidgetId + " - Width: " + minWidth + ", Height: " + minHeight);

    }

    /**
     * Cancels the alarm only when no instance of this provider remains, so deleting one of several
     * widgets keeps refreshes running for the others.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherBigL3.class));
        if (remainingWidgetIds.length == 0) {
            Intent updateIntent = new Intent(context, WeatherBigL3.class);
            updateIntent.setAction("com.renroza.materialyou.widgetspro.WIDGET_UPDATE");
            // This must match the PendingIntent from onUpdate (same component, action and request
            // code 0) for cancel to find the alarm; extras are not part of that match.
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
