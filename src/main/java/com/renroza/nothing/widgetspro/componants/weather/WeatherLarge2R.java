/*
 * Renders a resizable home-screen weather widget and keeps it current. `refreshWeather` shows a
 * placeholder state, then starts a forecast request through Volley, passing
 * `WeatherWidgetCallback` instances as the response and error listeners. Filled views come from
 * `bindWeatherData` and the failure view from `showErrorState`. All three rebuild the
 * `RemoteViews` from scratch with `buildWidgetViews`, size them from the widget's reported
 * options, and push them with `updateAppWidget`. Refreshes are triggered by `onUpdate`, by option
 * (resize) changes, by a location broadcast that also sets the `"WeatherLarge2R"` preference flag,
 * and by a 30-minute repeating alarm that is cancelled once no instances remain.
 */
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
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.helper.WeatherIntentHelper;


import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;


import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import network.RequestQueueProvider;
import com.android.volley.DefaultRetryPolicy;
import app.ui.main.ApiKeyProvider;



import miretro.WeatherWidgetCallback;

public class WeatherLarge2R extends AppWidgetProvider {
    /**
     * Shared zero used as the no-drawable result, as the `PendingIntent` request code and in the
     * array-length checks. The alarm `PendingIntent` in `onDeleted` only matches the one from
     * `onUpdate` because both use this same request code.
     */
    public static final int DEFAULT_ZERO = 0;

    // Metode untuk mendapatkan ikon cuaca
    public static int getWeatherIconRes(Context context, String condition, int isDay) {
        // The icon is picked from the lower-cased condition text, so matching ignores case. Only
        // "partly cloudy" also depends on `isDay`.
        Log.d("BitmapDebug", "Condition: " + condition + ", is_day: " + isDay);
        // Periksa apakah context null
        if (context == null) {
            Log.e("BitmapError", "Context is null");
            // A null context short-circuits before the switch and returns 0, which callers receive
            // as the resource id.
            return DEFAULT_ZERO;
        }
        int drawableRes;
        switch (condition.toLowerCase()) {
            case "clear":
                // Several API conditions share one drawable. For example "mist", "fog" and every
                // plain or freezing rain variant map to the same `n_09d` icon.
                drawableRes = R.drawable.n_50d;
                break;
            case "partly cloudy":
                // Sesuaikan ikon berdasarkan is_day
                drawableRes = (isDay == 1) ? R.drawable.n_02d : R.drawable.n_02n;
                break;
            case "overcast":
            case "cloudy":
                drawableRes = R.drawable.n_03d;
                break;
            case "fog":
            case "freezing fog":
            case "mist":
            case "light rain shower":
            case "patchy rain possible":
            case "patchy light rain":
            case "light rain":
            case "moderate rain at times":
            case "moderate rain":
            case "heavy rain at times":
            case "heavy rain":
            case "moderate or heavy rain shower":
            case "torrential rain shower":
            case "moderate or heavy freezing rain":
            case "light freezing rain":
                drawableRes = R.drawable.n_09d;
                break;
            case "moderate or heavy rain with thunder":
            case "thundery outbreaks possible":
            case "patchy light rain with thunder":
            case "moderate or heavy snow with thunder":
            case "patchy light snow with thunder":
                drawableRes = R.drawable.n_11d_sd;
                break;
            case "blowing snow":
            case "heavy snow":
            case "patchy snow possible":
            case "patchy light snow":
            case "patchy moderate snow":
            case "patchy heavy snow":
            case "moderate snow":
            case "light snow":
            case "light snow showers":
            case "moderate or heavy snow showers":
                drawableRes = R.drawable.n_13d;
                break;
            // Any text not listed above falls through to the default icon. That includes "sunny"
            // and exact strings the switch does not spell out.
            default:
                // Ikon untuk "sunny" dan kondisi yang tidak dikenal
                drawableRes = R.drawable.ic_weather_default;
                break;
        }
        // Logging jika drawableRes bernilai 0
        if (drawableRes == DEFAULT_ZERO) {
            Log.e("BitmapError", "Invalid drawable ID for condition: " + condition);
        }
        return drawableRes;
    }

    // Metode untuk mendapatkan label kondisi cuaca
    public static String getConditionLabel(Context context, String condition) {
        // "Sunny" is returned both for an unmatched condition and whenever `context` is null,
        // since the switch is skipped then.
        String label = "Sunny"; // Default value
        if (context != null) {
            // Labels are grouped more finely than icons. For example "light rain" and "heavy rain"
            // share an icon but get "Light Rain" and "Heavy Rain" here.
            switch (condition.toLowerCase()) {
                case "clear":
                    label = "Clear";
                    break;
                case "partly cloudy":
                    label = "Partly";
                    break;
                case "overcast":
                case "cloudy":
                    label = "Cloudy";
                    break;
                case "fog":
                case "freezing fog":
                case "mist":
                    label = "Mist";
                    break;
                case "light rain shower":
                case "light rain":
                case "patchy light rain":
                    label = "Light Rain";
                    break;
                case "moderate rain at times":
                case "moderate rain":
                case "moderate or heavy rain shower":
                    label = "Moderate Rain";
                    break;
                case "heavy rain at times":
                case "heavy rain":
                case "torrential rain shower":
                    label = "Heavy Rain";
                    break;
                case "patchy rain possible":
                    label = "Rain Possible";
                    break;
                case "moderate or heavy rain with thunder":
                case "patchy light rain with thunder":
                    label = "Rain Thunder";
                    break;
                case "moderate or heavy snow with thunder":
                case "patchy light snow with thunder":
                    label = "Snow Thunder";
                    break;
                case "moderate or heavy freezing rain":
                case "light freezing rain":
                    label = "Freezing Rain";
                    break;
                case "thundery outbreaks possible":
                    label = "Thunder";
                    break;
                case "blowing snow":
                case "patchy light snow":
                case "light snow":
                case "patchy snow possible":
                    label = "Light Snow";
                    break;
                case "heavy snow":
                case "patchy heavy snow":
                case "moderate or heavy snow showers":
                    label = "Heavy Snow";
                    break;
                case "patchy moderate snow":
                case "moderate snow":
                    label = "Snow";
                    break;
                case "light snow showers":
                    label = "Snow Showers";
                    break;
            }
        }
        return label;
    }

    // Metode untuk membangun tampilan widget
    public static RemoteViews buildWidgetViews(Context context) {
        // Chooses the layout from two default-preference flags. It returns a fresh `RemoteViews`
        // every call, so each caller starts from the layout's base state and must reapply sizes,
        // text and intents.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // This flag is written as `true` by the `LOCATION_UPDATED` branch of `onReceive`. Until
        // then it is `false`, and the non-flagged branch below is taken.
        boolean isPurchased = sharedPrefs.getBoolean("WeatherLarge2R", false);
        Log.d("WeatherWidgetProvider", "isMaterialYou: " + isPurchased);
        // With the flag set, the `"material_you"` preference switches between the `_mr` and `_r`
        // layouts. Without the flag, only the `_r` layout is used.
        if (isPurchased) {
            if (sharedPrefs.getBoolean("material_you", false)) {
                return new RemoteViews(context.getPackageName(), R.layout.widget_weather_layout2_mr);
            } else {
                return new RemoteViews(context.getPackageName(), R.layout.widget_weather_layout2_r);
            }
        } else {
            // In the unflagged case the layout root gets a click that opens the app's store page
            // via a `market:` view intent.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_weather_layout2_r);
            Intent intentPurchase = new Intent(Intent.ACTION_VIEW);
            // `FLAG_UPDATE_CURRENT` with request code 0 means every call reuses and refreshes the
            // same activity `PendingIntent`.
            intentPurchase.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            views.setOnClickPendingIntent(R.id.widget_weather_layout2_r,
                    PendingIntent.getActivity(context, DEFAULT_ZERO, intentPurchase,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return views;
        }
    }

    // Metode untuk memuat ulang data cuaca dari API
    public static void refreshWeather(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Starts from a freshly built layout, so any earlier bitmaps on this widget are replaced
        // by what this method sets before `updateAppWidget`.
        RemoteViews views = buildWidgetViews(context);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Both tuning values can be overridden in the default preferences and fall back to 145 and
        // 200 dp. They feed the `scalingDimension` rule used by all three render paths.
        int minHeightThreshold = sharedPrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPrefs.getInt("widget_max_width_for_scaling", 200);

        boolean isPurchased = sharedPrefs.getBoolean("WeatherLarge2R", false);

        // Per-widget locations live in a separate private preference file, keyed as `"location"`
        // plus the widget id, for example `"location42"`.
        SharedPreferences prefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        String defaultWeatherLocation = WeatherIntentHelper.getDefaultWeatherLocation(context);
        // An instance with no stored location falls back to the helper's default location string.
        // That value is compared below to detect an unconfigured widget.
        String location = prefs.getString("location" + appWidgetId, defaultWeatherLocation);

        // The configure prompt is shown only when the flag is unset and the location still equals
        // the default. It updates the widget and returns before any network request is made.
        if (!isPurchased && location.equals(defaultWeatherLocation)) {
            // Lokasi belum dikonfigurasi
            views.setImageViewBitmap(R.id.widget_weather_tv_temperature, TextBitmapCreator.createTextBitmap(context, "Tap to Configure",
                    (newOptions != null ? Math.min(newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH), newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)) : 200) * 0.18f, 23, 2, false));
            WeatherIntentHelper.setupWeatherIntent(context, views, R.id.weather_container, appWidgetId, WeatherLarge2R.class);
            appWidgetManager.updateAppWidget(appWidgetId, views);
            return;
        }

        // Sets up the tap intent on `weather_container` before the first update, so the loading
        // state is already tappable.
        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.weather_container, appWidgetId, WeatherLarge2R.class);

        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Short widgets, whose min height is below the threshold, scale from width capped at
            // `maxWidthForScaling`; others scale from the smaller side. For example, 250 × 110
            // with threshold 145 gives min(250, 200) = 200, and 250 × 180 gives 180.
            int scalingDimension = minHeight < minHeightThreshold
                    ? Math.min(minWidth, maxWidthForScaling)
                    : Math.min(minWidth, minHeight);

            Log.d("WeatherWidgetProvider", "Scaling dimension: " + scalingDimension);

            // Sesuaikan ukuran ikon
            float iconSize = scalingDimension * 0.51f;
            views.setViewLayoutHeight(R.id.widget_weather_iv_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_weather_iv_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_iv_icon, RemoteViews.MARGIN_END, scalingDimension * 0.25f, TypedValue.COMPLEX_UNIT_DIP);

            // Sesuaikan margin untuk berbagai elemen
            views.setViewLayoutMargin(R.id.widget_weather_tv_location, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_tv_location, RemoteViews.MARGIN_TOP, scalingDimension * 0.032f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_tv_temperature, RemoteViews.MARGIN_TOP, scalingDimension * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_tv_temperature, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_tv_condition, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.39f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_tv_condition, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_tv_precipitation, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.24f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_tv_precipitation, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_tv_humidity, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_tv_humidity, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_tv_wind_speed, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_tv_wind_speed, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_tv_high_temp, RemoteViews.MARGIN_TOP, scalingDimension * 0.165f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_tv_high_temp, RemoteViews.MARGIN_START, scalingDimension * 0.396f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_tv_low_temp, RemoteViews.MARGIN_TOP, scalingDimension * 0.25f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_tv_low_temp, RemoteViews.MARGIN_START, scalingDimension * 0.396f, TypedValue.COMPLEX_UNIT_DIP);

            // Buat teks bitmap
            views.setImageViewBitmap(R.id.widget_weather_tv_location, TextBitmapCreator.createTextBitmap(context, location, scalingDimension * 0.075f, 4, 4, false));
            views.setImageViewBitmap(R.id.widget_weather_tv_temperature, TextBitmapCreator.createTextBitmap(context, "Loading...", scalingDimension * 0.18f, 23, 2, false));
        }

        // Pushes the placeholder state immediately so the user sees it while the request is in
        // flight.
        appWidgetManager.updateAppWidget(appWidgetId, views);

        // Fetch weather data
        String encodedLocation = Uri.encode(location);
        // Requests the forecast endpoint with three forecast days and air quality disabled.
        // `bindWeatherData` later reads only the first day of that forecast.
        String url = "https://api.weatherapi.com/v1/forecast.json?key=" + ApiKeyProvider.getApiKey() +
                "&q=" + encodedLocation + "&aqi=no&days=3";
        RequestQueue queue = RequestQueueProvider.getRequestQueue(context);
        // Volley's `JsonObjectRequest` takes the response listener first and the error listener
        // second. Two separate callback objects fill those slots, built from the same values
        // passed in a different argument order.
        Request<?> weatherRequest = new JsonObjectRequest(Request.Method.GET,url, null,
                new WeatherWidgetCallback(context, appWidgetManager, appWidgetId,newOptions,location),
                new WeatherWidgetCallback(context, appWidgetManager, appWidgetId,location,newOptions));
        // Uses a 10 000 ms initial timeout and up to 2 retries, so at most three attempts. Volley
        // grows the timeout on each retry by the default backoff multiplier.
        weatherRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Requests go to the provider-supplied queue, so completion is asynchronous and this
        // method returns before any result is bound.
        queue.add(weatherRequest);
    }


    // Metode untuk menampilkan status error
    public static void showErrorState(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Mirrors the sizing in `refreshWeather` so the error view lines up with the loading and
        // data views at the same widget size.
        RemoteViews views = buildWidgetViews(context);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = sharedPrefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPrefs.getInt("widget_max_width_for_scaling", 200);

        // The container keeps its tap intent in the error state, which is what makes the "Tap To
        // Retry" text actionable.
        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.weather_container, appWidgetId, WeatherLarge2R.class);

        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int scalingDimension = minHeight < minHeightThreshold
                    ? Math.min(minWidth, maxWidthForScaling)
                    : Math.min(minWidth, minHeight);

            Log.d("WeatherWidgetProvider", "Scaling dimension: " + scalingDimension);

            // Sesuaikan ukuran ikon
            float iconSize = scalingDimension * 0.51f;
            views.setViewLayoutHeight(R.id.widget_weather_iv_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_weather_iv_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_iv_icon, RemoteViews.MARGIN_END, scalingDimension * 0.25f, TypedValue.COMPLEX_UNIT_DIP);

            // Sesuaikan margin untuk berbagai elemen
            views.setViewLayoutMargin(R.id.widget_weather_tv_location, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_tv_location, RemoteViews.MARGIN_TOP, scalingDimension * 0.032f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_tv_temperature, RemoteViews.MARGIN_TOP, scalingDimension * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_tv_temperature, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
            // Unlike the other two render paths, the condition view here is positioned with a top
            // margin (0.41 × dimension) rather than a bottom margin.
            views.setViewLayoutMargin(R.id.widget_weather_tv_condition, RemoteViews.MARGIN_TOP, scalingDimension * 0.41f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_tv_condition, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_tv_precipitation, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.24f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_tv_precipitation, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_tv_humidity, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_tv_humidity, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_tv_wind_speed, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_tv_wind_speed, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_tv_high_temp, RemoteViews.MARGIN_TOP, scalingDimension * 0.165f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_tv_high_temp, RemoteViews.MARGIN_START, scalingDimension * 0.396f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_tv_low_temp, RemoteViews.MARGIN_TOP, scalingDimension * 0.25f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_weather_tv_low_temp, RemoteViews.MARGIN_START, scalingDimension * 0.396f, TypedValue.COMPLEX_UNIT_DIP);

            // Error text is drawn only when options are present; with null options the widget
            // shows the bare layout plus the tap intent.
            views.setImageViewBitmap(R.id.widget_weather_tv_condition, TextBitmapCreator.createTextBitmap(context, "Tap To Retry", scalingDimension * 0.08f, 23, 4, false));
            views.setImageViewBitmap(R.id.widget_weather_tv_temperature, TextBitmapCreator.createTextBitmap(context, "Error", scalingDimension * 0.18f, 23, 2, false));
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    // Metode untuk mengikat data cuaca ke widget
    public static void bindWeatherData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject response, Bundle newOptions) {
        // Every JSON lookup below throws on a missing key. The `catch` then leaves the widget
        // showing its previous state, because `updateAppWidget` is inside the `try`.
        try {
            RemoteViews views = buildWidgetViews(context);

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeightThreshold = sharedPrefs.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = sharedPrefs.getInt("widget_max_width_for_scaling", 200);

            // Extract data from response
            JSONObject location = response.getJSONObject("location");
            JSONObject current = response.getJSONObject("current");
            JSONObject condition = current.getJSONObject("condition");
            JSONObject forecast = response.getJSONObject("forecast");
            // Index 0 of "forecastday" supplies today's high and low; the other requested days are
            // not read here.
            JSONObject forecastDay = forecast.getJSONArray("forecastday").getJSONObject(0);
            JSONObject day = forecastDay.getJSONObject("day");
            // Despite the variable name, this holds the place name returned by the API, and that
            // name is what is drawn in the location view.
            String defaultWeatherLocation = location.getString("name");

            // Data cuaca
            boolean showFahrenheit = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_temp_fahrenheit", false);
            double tempC = current.getDouble("temp_c");
            // `Math.round` on a double returns a long, hence the cast. For example 21.4 °C shows
            // as 21, or as 32 + 38.52 = 70.52, rounded to 71, in Fahrenheit.
            int temperature = (int) (showFahrenheit ? Math.round(32 + (tempC * 9 / 5)) : Math.round(tempC));
            String conditionText = condition.getString("text");
            int isDay = current.getInt("is_day");
            // The icon is set before the options check, so it appears even when no sizing bundle
            // is available.
            int iconRes = getWeatherIconRes(context, conditionText,isDay);
            views.setImageViewResource(R.id.widget_weather_iv_icon, iconRes);

            double maxTempC = day.getDouble("maxtemp_c");
            double minTempC = day.getDouble("mintemp_c");
            // High and low use the same conversion and rounding as the current temperature. For
            // example a max of 28.6 °C gives 29, or 83.48 → 83 in Fahrenheit.
            int highTemp = (int) (showFahrenheit ? Math.round(32 + (maxTempC * 9 / 5)) : Math.round(maxTempC));
            int lowTemp = (int) (showFahrenheit ? Math.round(32 + (minTempC * 9 / 5)) : Math.round(minTempC));

            double precipitation = current.getDouble("precip_mm");
            int humidity = current.getInt("humidity");
            double windSpeed = current.getDouble("wind_kph"); // Ganti ke wind_mph jika diperlukan

            // All text bitmaps depend on `scalingDimension`, so with null options only the icon
            // and tap intent are updated.
            if (newOptions != null) {
                int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                int scalingDimension = minHeight < minHeightThreshold
                        ? Math.min(minWidth, maxWidthForScaling)
                        : Math.min(minWidth, minHeight);

                Log.d("WeatherWidgetProvider", "Scaling dimension: " + scalingDimension);

                // Sesuaikan ukuran ikon
                float iconSize = scalingDimension * 0.51f;
                views.setViewLayoutHeight(R.id.widget_weather_iv_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widget_weather_iv_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.widget_weather_iv_icon, RemoteViews.MARGIN_END, scalingDimension * 0.25f, TypedValue.COMPLEX_UNIT_DIP);

                // Sesuaikan margin untuk berbagai elemen
                views.setViewLayoutMargin(R.id.widget_weather_tv_location, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.widget_weather_tv_location, RemoteViews.MARGIN_TOP, scalingDimension * 0.032f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.widget_weather_tv_temperature, RemoteViews.MARGIN_TOP, scalingDimension * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.widget_weather_tv_temperature, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.widget_weather_tv_condition, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.36f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.widget_weather_tv_condition, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.widget_weather_tv_precipitation, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.24f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.widget_weather_tv_precipitation, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.widget_weather_tv_humidity, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.13f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.widget_weather_tv_humidity, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.widget_weather_tv_wind_speed, RemoteViews.MARGIN_BOTTOM, scalingDimension * 0.02f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.widget_weather_tv_wind_speed, RemoteViews.MARGIN_START, scalingDimension * 0.065f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.widget_weather_tv_high_temp, RemoteViews.MARGIN_TOP, scalingDimension * 0.165f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.widget_weather_tv_high_temp, RemoteViews.MARGIN_START, scalingDimension * 0.396f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.widget_weather_tv_low_temp, RemoteViews.MARGIN_TOP, scalingDimension * 0.25f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.widget_weather_tv_low_temp, RemoteViews.MARGIN_START, scalingDimension * 0.396f, TypedValue.COMPLEX_UNIT_DIP);

                // Update UI dengan data cuaca
                views.setImageViewBitmap(R.id.widget_weather_tv_condition, TextBitmapCreator.createTextBitmap(context, getConditionLabel(context,conditionText), scalingDimension * 0.08f, 23, 3, false));
                views.setImageViewBitmap(R.id.widget_weather_tv_location, TextBitmapCreator.createTextBitmap(context, defaultWeatherLocation, scalingDimension * 0.08f, 23, 3, false));
                // Only the main temperature passes `true` as the last bitmap argument. All other
                // text here passes `false`.
                views.setImageViewBitmap(R.id.widget_weather_tv_temperature, TextBitmapCreator.createTextBitmap(context, String.format(Locale.getDefault(), "%d°", temperature), scalingDimension * 0.18f, 23, 2, true));
                views.setImageViewBitmap(R.id.widget_weather_tv_high_temp, TextBitmapCreator.createTextBitmap(context,String.format(Locale.getDefault(), "H %d°", highTemp), scalingDimension * 0.06f, 23, 1, false));
                views.setImageViewBitmap(R.id.widget_weather_tv_low_temp, TextBitmapCreator.createTextBitmap(context, String.format(Locale.getDefault(), "L %d°", lowTemp), scalingDimension * 0.06f, 23, 1, false));
                // Precipitation keeps one decimal (2.35 → "2.4 mm") and wind is rounded to whole
                // km/h (12.6 → "13 km/h"), both formatted with the default locale.
                views.setImageViewBitmap(R.id.widget_weather_tv_precipitation, TextBitmapCreator.createTextBitmap(context,String.format(Locale.getDefault(), "Precipitation: %.1f mm", precipitation), scalingDimension * 0.08f, 23, 3, false));
                views.setImageViewBitmap(R.id.widget_weather_tv_humidity, TextBitmapCreator.createTextBitmap(context,   String.format(Locale.getDefault(), "Humidity: %d%%", humidity), scalingDimension * 0.08f, 23, 3, false));
                views.setImageViewBitmap(R.id.widget_weather_tv_wind_speed, TextBitmapCreator.createTextBitmap(context, String.format(Locale.getDefault(), "Wind: %.0f km/h", windSpeed), scalingDimension * 0.08f, 23, 3, false));

            }

            // The tap intent is reapplied because `buildWidgetViews` returned a layout without it.
            WeatherIntentHelper.setupWeatherIntent(context, views, R.id.weather_container, appWidgetId, WeatherLarge2R.class);
            appWidgetManager.updateAppWidget(appWidgetId, views);

        } catch (JSONException e) {
            Log.e("WeatherWidgetProvider", "Error parsing weather data", e);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Each resize re-renders through `refreshWeather`, which issues a new network request
        // rather than only rescaling.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        refreshWeather(context, appWidgetManager, appWidgetId, newOptions);

        // `newOptions` is read without a null check here, unlike the render methods, which guard
        // against null.
        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        Log.d("WeatherWidgetProvider", "Widget resized: " + appWidgetId + " - Width: " + minWidth + ", Height: " + minHeight);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Asks the helper to start `ThemeCheckerService` for this provider before rendering.
        ServiceHelper.startServiceIfNotStarted(context, WeatherLarge2R.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // The stored options for each instance give the render methods their size.
            // `refreshWeather` tolerates a null bundle by skipping sizing.
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            refreshWeather(context, appWidgetManager, appWidgetId, newOptions);
        }

        // The repeating alarm is scheduled on every `onUpdate`. Because the `PendingIntent`
        // matches on component, action and request code, a new schedule replaces the earlier one
        // rather than adding another.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent updateIntent = new Intent(context, WeatherLarge2R.class);
        updateIntent.setAction("com.renroza.materialyou.widgetspro.WIDGET_UPDATE");
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, DEFAULT_ZERO, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // 30 × 60 × 1000 = 1 800 000 ms, so the first broadcast comes 30 minutes from now and then
        // every 30 minutes. `ELAPSED_REALTIME` does not wake a sleeping device; a missed alarm
        // fires when it next wakes.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 30 * 60 * 1000, 30 * 60 * 1000, alarmIntent);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // `super.onReceive` still dispatches the standard widget broadcasts to `onUpdate`,
        // `onDeleted` and the other callbacks; the switch handles only the two custom actions.
        super.onReceive(context, intent);
        if(intent.getAction() != null) {
            switch (intent.getAction()) {
                // Expects the affected ids under the `"appWidgetIds"` extra. A missing or empty
                // array makes this broadcast a no-op, including not setting the flag.
                case "com.example.weatherwidget.LOCATION_UPDATED":
                    int[] widgetIds = intent.getIntArrayExtra("appWidgetIds");
                    if (widgetIds != null && widgetIds.length > DEFAULT_ZERO) {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
                        // Sets the same flag `buildWidgetViews` and `refreshWeather` read. From
                        // then on, stock default locations no longer trigger the configure prompt,
                        // and the layout follows `material_you`.
                        sharedpref.edit().putBoolean("WeatherLarge2R", true).apply();

                        for (int appWidgetId : widgetIds) {
                            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                            refreshWeather(context, appWidgetManager, appWidgetId, newOptions);
                        }
                    }
                    break;

                // Sent by the repeating alarm; it refreshes every current instance of this
                // provider rather than a list carried in the intent.
                case "com.renroza.materialyou.widgetspro.WIDGET_UPDATE":
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    // Ids are looked up fresh here, so instances removed since the alarm was set
                    // are not refreshed.
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherLarge2R.class));
                    for (int appWidgetId : appWidgetIds) {
                        Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        refreshWeather(context, appWidgetManager, appWidgetId, newOptions);
                    }
                    break;
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // By the time `onDeleted` runs, the deleted ids are expected to be gone from this list, so
        // its length counts the survivors.
        int[] remainingWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherLarge2R.class));

        // The alarm is kept while any instance remains and is cancelled only when the last one is
        // removed.
        if (remainingWidgetIds.length == DEFAULT_ZERO) {
            Intent updateIntent = new Intent(context, WeatherLarge2R.class);
            updateIntent.setAction("com.renroza.materialyou.widgetspro.WIDGET_UPDATE");
            // This `PendingIntent` is rebuilt with the same component, action and request code as
            // in `onUpdate`, so it matches the scheduled one for cancellation.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, DEFAULT_ZERO, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Cancelling stops future `WIDGET_UPDATE` broadcasts. A later `onUpdate` schedules
            // them again.
            alarmManager.cancel(alarmIntent);
        }
    }
}
