/*
 * Draws a square weather widget per widget id and refreshes it from a remote forecast service. On
 * each update the provider builds a RemoteViews layout, shows a placeholder sized from the
 * widget's reported dimensions, then queues a network request whose listeners receive the result
 * later. The same sizing rules recur in the loading, error and data paths, so a widget keeps one
 * geometry across states. A half-hourly alarm sends a private update broadcast back to this
 * provider, and the alarm is cancelled once the last widget is removed. Layout choice and the
 * "WeatherRounded" and "material_you" flags come from default shared preferences, while each
 * widget's location lives in a separate preferences file.
 */
package com.renroza.nothing.widgetspro.componants.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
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

import f9.FeelsLikeCalculator;

import graphics.PaintFactory;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import network.RequestQueueProvider;
import com.android.volley.DefaultRetryPolicy;
import app.ui.main.ApiKeyProvider;




import miretro.WeatherListener;


import java.util.Locale;

import widgetids.WidgetUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherRounded extends AppWidgetProvider {

    /**
     * Holds the platform's sentinel for "no widget id".
     */
    public static final int DEFAULT_ID = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, WeatherRounded.class, ThemeCheckerService.class);
        // Each widget is sized from its own options bundle, so widgets of different sizes on the
        // same home screen get different scale dimensions.
        for (int appWidgetId : appWidgetIds) {
            Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetOptions);
        }
        // Schedule periodic updates every 30 minutes
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // This action string must match the one handled in onReceive and the one rebuilt in
        // onDeleted, or the alarm's broadcasts are ignored or it cannot be cancelled.
        Intent intent = WidgetUtils.createActionIntent(context, WeatherRounded.class, "com.renroza.materialyou.widgetspro.WIDGET_UPDATE");
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every onUpdate,
        // so setRepeating replaces the earlier alarm instead of stacking a new one each time.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // ELAPSED_REALTIME does not wake the device; a missed alarm is delivered when the device
        // next wakes, and the first one fires half an hour from now.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
    }

    /**
     * Maps a condition label and day flag to a drawable; returns 0 only when context is null, and
     * conditionText must not be null because it is lowercased before matching.
     */
    public static int getWeatherIconRes(Context context, String conditionText, int isDay) {
        Log.d("BitmapDebug", "Condition: " + conditionText + ", is_day: " + isDay);

        if (context == null) {
            Log.e("BitmapError", "Context is null");
            return 0;
        }

        int iconResId = R.drawable.sunny_r; // Default
        // Matching is done on the lowercased label, so "Partly cloudy" with isDay 0 picks
        // partly_cloudy_night_r, while any label not listed here, such as "Sunny", falls to the
        // default sunny_r.
        switch (conditionText.toLowerCase()) {
            case "clear":
                iconResId = R.drawable.clear_r;
                break;
            case "partly cloudy":
                // Only the partly cloudy case looks at isDay; every other condition uses one icon
                // for day and night.
                iconResId = isDay == 1 ? R.drawable.partly_cloudy_day_r : R.drawable.partly_cloudy_night_r;
                break;
            case "cloudy":
            case "overcast":
                iconResId = R.drawable.cloudy_r;
                break;
            case "mist":
            case "fog":
            case "freezing fog":
            case "patchy rain possible":
            case "patchy light drizzle":
            case "light drizzle":
            case "freezing drizzle":
            case "heavy freezing drizzle":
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
            case "patchy freezing drizzle possible":
                // Mist and fog share the rain icon with every drizzle and rain variant.
                iconResId = R.drawable.rain_or_mist_r;
                break;
            case "patchy snow possible":
            case "patchy sleet possible":
            case "patchy light snow":
            case "light snow":
            case "patchy moderate snow":
            case "moderate snow":
            case "patchy heavy snow":
            case "heavy snow":
            case "ice pellets":
            case "light sleet":
            case "moderate or heavy sleet":
            case "light sleet showers":
            case "moderate or heavy sleet showers":
            case "light snow showers":
            case "moderate or heavy snow showers":
            case "light showers of ice pellets":
            case "moderate or heavy showers of ice pellets":
                iconResId = R.drawable.snow_fall_r;
                break;
            case "moderate or heavy snow with thunder":
            case "moderate or heavy rain with thunder":
            case "thundery outbreaks possible":
            case "patchy light rain with thunder":
            case "patchy light snow with thunder":
                iconResId = R.drawable.thunder_r;
                break;
            // Blowing snow and blizzard reuse the snowfall icon rather than a separate one.
            case "blowing snow":
            case "blizzard":
                iconResId = R.drawable.snow_fall_r;
                break;
            default:
                iconResId = R.drawable.sunny_r;
        }

        if (iconResId == 0) {
            Log.e("BitmapError", "Invalid drawable ID for condition: " + conditionText);
        }
        return iconResId;
    }

    /**
     * Shows either a configure prompt or a loading placeholder at once, then starts an
     * asynchronous fetch; the shown views stay until the request's listeners push a later update.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle appWidgetOptions) {
        RemoteViews views = createWidgetViews(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both limits can be changed through preferences; the defaults are 145 and 200 dp.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        boolean isMaterialYou = prefs.getBoolean("WeatherRounded", false);

        SharedPreferences locationPrefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // Each widget's location is stored under a key built from its id, and a widget with
        // nothing saved falls back to the default location.
        String locationQuery = locationPrefs.getString(PaintFactory.buildKey(appWidgetId, "location"), WeatherIntentHelper.getDefaultWeatherLocation(context));
        // The prompt branch is taken only when the flag is false and the location is still the
        // default; with the flag false but a saved location, the code goes on to fetch weather.
        if (!isMaterialYou && locationQuery.equals(WeatherIntentHelper.getDefaultWeatherLocation(context))) {
            // Without options the text size is 36; with a 250 by 120 dp widget it is min(250, 120)
            // * 0.18 = 21.6.
            float textSize = 0.18f * 200;
            if (appWidgetOptions != null) {
                int minWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                int scaleDimension = Math.min(minWidth, minHeight);
                textSize = scaleDimension * 0.18f;
            }
            views.setImageViewBitmap(R.id.temperature, TextBitmapCreator.createTextBitmap(context, "Tap to Configure", textSize, 23, 2, false));
            // The click intent is attached before the early return so that tapping the prompt
            // still reaches the configure flow.
            WeatherIntentHelper.setupWeatherIntent(context, views, R.id.widget_container, appWidgetId, WeatherRounded.class);
            appWidgetManager.updateAppWidget(appWidgetId, views);
            return;
        }

        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.widget_container, appWidgetId, WeatherRounded.class);
        if (appWidgetOptions != null) {
            int minWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Short widgets are sized by width capped at maxWidthForScaling; for example width
            // 180, height 110 and threshold 145 give 110 < 145, so the result is min(180, 200) =
            // 180, while a 160 by 170 widget gives min(160, 170) = 160.
            int scaleDimension = minHeight < minHeightThreshold ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);
            Log.d("WeatherWidgetProvider", "Scaling dimension: " + scaleDimension);

            // Resets the icon to the sunny placeholder so a reused layout never shows the previous
            // condition while loading.
            views.setImageViewResource(R.id.weather_icon, R.drawable.sunny_r);
            // The container is forced square, with both sides set to scaleDimension in dp.
            views.setViewLayoutHeight(R.id.widget_container, scaleDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, scaleDimension, TypedValue.COMPLEX_UNIT_DIP);

            // With scaleDimension 180 these give an icon of 64.8 dp, a top margin of 17.1 dp and a
            // bottom margin of 17.46 dp.
            float weatherIconSize = scaleDimension * 0.36f;
            float temperatureMarginTop = scaleDimension * 0.095f;
            float highLowTempMarginTop = scaleDimension * 0.097f;
            views.setViewLayoutHeight(R.id.weather_icon, weatherIconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon, weatherIconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_TOP, temperatureMarginTop, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.high_temp_low_temp, RemoteViews.MARGIN_BOTTOM, highLowTempMarginTop, TypedValue.COMPLEX_UNIT_DIP);

            // Text is 8% of the square side, 14.4 at 180 dp; the same factor is used in the error
            // and data paths so the text does not change size when real data arrives.
            float textSize = scaleDimension * 0.08f;
            views.setImageViewBitmap(R.id.high_temp_low_temp, TextBitmapCreator.createTextBitmap(context, "__°   __°", textSize, 26, 3, false));
            views.setImageViewBitmap(R.id.temperature, TextBitmapCreator.createTextBitmap(context, "Loading...", textSize, 26, 3, false));
        }

        // Pushed before the request starts so the user sees the placeholder straight away instead
        // of waiting for the network.
        appWidgetManager.updateAppWidget(appWidgetId, views);

        // The location is URI-encoded so spaces and commas in a place name do not break the query
        // string.
        String encodedLocation = Uri.encode(locationQuery);
        String url = "https://api.weatherapi.com/v1/forecast.json?key=" + ApiKeyProvider.getApiKey() + "&q=" + encodedLocation + "&aqi=no&days=3";

        RequestQueue requestQueue = RequestQueueProvider.getRequestQueue(context);
        // One listener class serves as both the success and the error callback, built through two
        // constructors whose argument order differs, so any change to those constructors must keep
        // the matching order.
        Request<?> jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new WeatherListener(context, appWidgetManager, appWidgetId, appWidgetOptions, locationQuery, 5),
                new WeatherListener(context, appWidgetManager, appWidgetId, locationQuery, appWidgetOptions, 6));
        // Each attempt times out after 10 seconds and is retried at most twice using Volley's
        // default backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Redraws the widget with placeholder dashes and an "Error" label, keeping the same geometry
     * as the loading and data states; it does not set the icon, so the layout's own icon source is
     * shown.
     */
    public static void showErrorState(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle appWidgetOptions) {
        RemoteViews views = createWidgetViews(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        // updateAppWidget replaces the whole view set, so the click intent has to be attached
        // again or taps would stop working in the error state.
        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.widget_container, appWidgetId, WeatherRounded.class);

        if (appWidgetOptions != null) {
            int minWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int scaleDimension = minHeight < minHeightThreshold ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);
            Log.d("WeatherWidgetProvider", "Scaling dimension: " + scaleDimension);

            views.setViewLayoutHeight(R.id.widget_container, scaleDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, scaleDimension, TypedValue.COMPLEX_UNIT_DIP);

            float weatherIconSize = scaleDimension * 0.36f;
            float temperatureMarginTop = scaleDimension * 0.095f;
            float highLowTempMarginTop = scaleDimension * 0.097f;
            views.setViewLayoutHeight(R.id.weather_icon, weatherIconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon, weatherIconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_TOP, temperatureMarginTop, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.high_temp_low_temp, RemoteViews.MARGIN_BOTTOM, highLowTempMarginTop, TypedValue.COMPLEX_UNIT_DIP);

            float textSize = scaleDimension * 0.08f;
            // The dash placeholder here has no degree signs, unlike the loading text "__°   __°".
            views.setImageViewBitmap(R.id.high_temp_low_temp, TextBitmapCreator.createTextBitmap(context, "__   __", textSize, 26, 3, false));
            views.setImageViewBitmap(R.id.temperature, TextBitmapCreator.createTextBitmap(context, "Error", textSize, 26, 3, false));
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
        Log.d("WeatherWidgetProvider", "Widget " + appWidgetId + " updated with error state");
    }

    /**
     * Parses a forecast response and renders the current temperature, condition icon and today's
     * high and low; any missing field ends the method through the JSONException handler and leaves
     * the previous views on screen.
     */
    public static void applyWeatherData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject response, Bundle appWidgetOptions) {
        try {
            RemoteViews views = createWidgetViews(context);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

            JSONObject location = response.getJSONObject("location");
            JSONObject current = response.getJSONObject("current");
            JSONObject condition = current.getJSONObject("condition");
            JSONObject forecast = response.getJSONObject("forecast");
            JSONArray forecastDay = forecast.getJSONArray("forecastday");
            // Only the first forecast day is read; when the array is empty, getJSONObject(0)
            // throws and the update is skipped.
            JSONObject day = forecastDay.getJSONObject(0).getJSONObject("day");

            int isDay = current.getInt("is_day");
            String conditionText = condition.getString("text");
            double windKph = current.getDouble("wind_kph");
            double tempC = current.getDouble("temp_c");
            int humidity = current.getInt("humidity");
            double precipMm = current.getDouble("precip_mm");

            boolean useFahrenheit = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_temp_fahrenheit", false);

            // Math.round returns a long, hence the int cast; for example 21.4°C becomes 21.4 * 9 /
            // 5 + 32 = 70.52, which rounds to 71°F, or 21 in Celsius.
            int tempRounded = (int) (useFahrenheit ? Math.round(tempC * 9 / 5 + 32) : Math.round(tempC));
            views.setImageViewResource(R.id.weather_icon, getWeatherIconRes(context, conditionText, isDay));

            double maxtempC = day.getDouble("maxtemp_c");
            double mintempC = day.getDouble("mintemp_c");

            // High and low use the same conversion and rounding as the current temperature, so all
            // three values use the same unit.
            int hightempRounded = (int) (useFahrenheit ? Math.round(maxtempC * 9 / 5 + 32) : Math.round(maxtempC));
            int lowtempRounded = (int) (useFahrenheit ? Math.round(mintempC * 9 / 5 + 32) : Math.round(mintempC));

            String locationName = location.getString("name");

            // Calculate feels-like temperature
            double feelsLikeC = FeelsLikeCalculator.calculate(tempC, humidity, windKph);
            int feelsLike = (int) (useFahrenheit ? Math.round(feelsLikeC * 9 / 5 + 32) : Math.round(feelsLikeC));

            // Without an options bundle no text bitmaps are drawn, and the layout's own text
            // remains in place.
            if (appWidgetOptions != null) {
                int minWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                int scaleDimension = minHeight < minHeightThreshold ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);
                Log.d("WeatherWidgetProvider", "Scaling dimension: " + scaleDimension);

                views.setViewLayoutHeight(R.id.widget_container, scaleDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widget_container, scaleDimension, TypedValue.COMPLEX_UNIT_DIP);

                float weatherIconSize = scaleDimension * 0.36f;
                float temperatureMarginTop = scaleDimension * 0.095f;
                float highLowTempMarginTop = scaleDimension * 0.097f;
                views.setViewLayoutHeight(R.id.weather_icon, weatherIconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weather_icon, weatherIconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_TOP, temperatureMarginTop, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.high_temp_low_temp, RemoteViews.MARGIN_BOTTOM, highLowTempMarginTop, TypedValue.COMPLEX_UNIT_DIP);

                // The default locale is used for formatting, so digits follow the device's locale
                // settings.
                String fullLabel = String.format(Locale.getDefault(), "%d°", tempRounded);
                float textSize = scaleDimension * 0.08f;
                views.setImageViewBitmap(R.id.temperature, TextBitmapCreator.createTextBitmap(context, fullLabel, textSize, 26, 3, false));
                views.setImageViewBitmap(R.id.high_temp_low_temp, TextBitmapCreator.createTextBitmap(context, String.format(Locale.getDefault(), "H:%d°   L:%d°", hightempRounded, lowtempRounded), textSize, 26, 3, false));
            }

            WeatherIntentHelper.setupWeatherIntent(context, views, R.id.widget_container, appWidgetId, WeatherRounded.class);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (JSONException e) {
            // Parse failures are only logged; the widget is not switched to the error state from
            // here.
            Log.e("WeatherWidgetProvider", "Error parsing weather data", e);
        }
    }

    /**
     * Picks the layout used by every render path: while the "WeatherRounded" flag is false it
     * returns a layout whose unlicensedLayout view opens the store page; otherwise "material_you"
     * chooses between the two rounded layouts, which must share the view ids used above.
     */
    public static RemoteViews createWidgetViews(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isMaterialYou = prefs.getBoolean("WeatherRounded", false);
        Log.d("WeatherWidgetProvider", "isMaterialYou: " + isMaterialYou);

        if (!isMaterialYou) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            // The helper completes the market URI on the builder and sets it on the intent;
            // request code 0 means every call reuses one PendingIntent.
            WidgetUtils.applyStoreUri(context, new StringBuilder("market://details?id="), marketIntent);
            PendingIntent marketPendingIntent = PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, marketPendingIntent);
            return views;
        }

        boolean isMonet = prefs.getBoolean("material_you", false);
        if (isMonet) {
            return new RemoteViews(context.getPackageName(), R.layout.weather_rounded_you);
        }
        return new RemoteViews(context.getPackageName(), R.layout.weather_rounded);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The id list is read after super.onDeleted, and the alarm is cancelled only when no
        // widget of this provider remains, so removing one of several widgets keeps refreshes
        // running.
        int[] remainingWidgets = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherRounded.class);
        if (remainingWidgets.length == 0) {
            // Rebuilt with the same action, class and request code as in onUpdate so the
            // PendingIntent matches and cancel removes the repeating alarm.
            Intent intent = WidgetUtils.createActionIntent(context, WeatherRounded.class, "com.renroza.materialyou.widgetspro.WIDGET_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class first dispatches the standard widget broadcasts to onUpdate, onDeleted
        // and onAppWidgetOptionsChanged; the custom actions are then handled here.
        super.onReceive(context, intent);
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                // A location change sets the "WeatherRounded" flag to true before redrawing, so
                // the following updateWidget calls fetch weather instead of showing the configure
                // prompt.
                case "com.example.weatherwidget.LOCATION_UPDATED":
                    int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    // A missing or empty id array leaves the flag unchanged and redraws nothing.
                    if (appWidgetIds != null && appWidgetIds.length > 0) {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        prefs.edit().putBoolean("WeatherRounded", true).apply();
                        for (int appWidgetId : appWidgetIds) {
                            Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                            updateWidget(context, appWidgetManager, appWidgetId, appWidgetOptions);
                        }
                    }
                    break;
                // The alarm broadcast carries no ids, so every current widget of this provider is
                // looked up and refreshed.
                case "com.renroza.materialyou.widgetspro.WIDGET_UPDATE":
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherRounded.class);
                    for (int appWidgetId : widgetIds) {
                        Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        updateWidget(context, appWidgetManager, appWidgetId, appWidgetOptions);
                    }
                    break;
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Each resize redraws the widget and starts a new network request, because the sizes come
        // from the new options bundle.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        Log.d("WeatherWidgetProvider", "Widget resized: " + appWidgetId + " - Width: " + minWidth + ", Height: " + minHeight);
    }
}
