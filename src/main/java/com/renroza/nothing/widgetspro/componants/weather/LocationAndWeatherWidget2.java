/*
 * Draws a home-screen widget with one place's current temperature, a condition icon and a
 * three-day strip of high temperatures. Every text element is rendered into a bitmap sized from
 * the widget's current dimensions. The platform callbacks (onUpdate, onReceive and resize) all
 * lead to updateWidget, which shows a placeholder view at once and then queues a Volley GET to the
 * forecast endpoint, with WeatherCallback objects as listeners. renderWeatherJson and
 * showErrorState rebuild the whole view from a parsed response or for a failure, using the same
 * scaling rule. There are no instance fields; shared state is the default SharedPreferences
 * (layout flags, size thresholds, unit choice) plus a per-widget location in the
 * "WeatherWidgetPrefs" file, and a 30-minute repeating alarm drives periodic refreshes.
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
import com.renroza.nothing.widgetspro.helper.WeatherIntentHelp;

import graphics.PaintFactory;

import miretro.WeatherCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import widgetids.WidgetUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;





import f9.FeelsLikeCalculator;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import network.RequestQueueProvider;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import app.ui.main.ApiKeyProvider;

/**
 * The platform creates this provider. Every helper is static and takes a Context, so the receiver
 * keeps nothing between broadcasts and each callback must reload preferences and rebuild
 * RemoteViews from scratch.
 */
public class LocationAndWeatherWidget2 extends AppWidgetProvider {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Maps a condition text to a drawable id by lowercasing it and matching whole phrases exactly,
     * so a phrase with extra words such as "light rain nearby" matches no case. isDay only matters
     * for "partly cloudy": 1 picks the day variant and any other value picks the night one. A null
     * context returns 0 before the switch, and a null condition would throw from toLowerCase.
     */
    public static int getConditionIconRes(Context context, String condition, int isDay) {

        Log.d("BitmapDebug", "Condition: " + condition + ", is_day: " + isDay);

        if (context == null) {
            Log.e("BitmapError", "Context is null");
            return 0;
        }

        // Conditions that are not listed fall back to the sunny icon
        int iconRes = R.drawable.sunny_r;
        switch (condition.toLowerCase()) {
            case "sunny":
                iconRes = R.drawable.sunny_r;
                break;
            case "clear":
                iconRes = R.drawable.clear_r;
                break;
            // Rain and shower phrases share the rain-or-mist drawable with the fog and drizzle
            // group further down; there is no separate rain icon.
            case "moderate or heavy rain shower":
            case "light rain shower":
            case "torrential rain shower":
            case "patchy rain possible":
            case "patchy light rain":
            case "moderate rain":
            case "moderate rain at times":
            case "heavy rain":
            case "heavy rain at times":
            case "light rain":
                iconRes = R.drawable.rain_or_mist_r;
                break;
            case "partly cloudy":
                if (isDay == 1) {
                    iconRes = R.drawable.partly_cloudy_day_r;
                } else {
                    iconRes = R.drawable.partly_cloudy_night_r;
                }
                break;
            case "cloudy":
            case "overcast":
                iconRes = R.drawable.cloudy_r;
                break;
            // Every phrase that mentions thunder maps here, including the two snow-with-thunder
            // phrases, so for those inputs thunder wins over snow.
            case "patchy light rain with thunder":
            case "moderate or heavy rain with thunder":
            case "moderate or heavy snow with thunder":
            case "patchy light snow with thunder":
            case "thundery outbreaks possible":
                iconRes = R.drawable.thunder_r;
                break;
            // Sleet and ice-pellet phrases are grouped with snow and all use the snowfall
            // drawable.
            case "patchy snow possible":
            case "patchy light snow":
            case "patchy heavy snow":
            case "patchy moderate snow":
            case "light snow":
            case "moderate snow":
            case "heavy snow":
            case "light snow showers":
            case "moderate or heavy snow showers":
            case "blizzard":
            case "blowing snow":
            case "moderate or heavy sleet showers":
            case "light sleet showers":
            case "light sleet":
            case "moderate or heavy sleet":
            case "patchy sleet possible":
            case "ice pellets":
            case "moderate or heavy showers of ice pellets":
            case "light showers of ice pellets":
                iconRes = R.drawable.snow_fall_r;
                break;
            case "mist":
            case "patchy freezing drizzle possible":
            case "moderate or heavy freezing rain":
            case "heavy freezing drizzle":
            case "freezing drizzle":
            case "freezing fog":
            case "fog":
            case "light freezing rain":
            case "light drizzle":
            case "patchy light drizzle":
                iconRes = R.drawable.rain_or_mist_r;
                break;
        }

        // This check is only reached with a non-null context; it logs and still returns the value
        // unchanged.
        if (iconRes == 0) {
            Log.e("BitmapError", "Invalid drawable ID for condition: " + condition);
        }

        return iconRes;
    }

    /**
     * Returns the short weekday name (pattern "EEE", default locale) for today plus offset days.
     * Calendar.add carries over month and year ends, so an offset that crosses a month end gives
     * the following month's weekday. Callers uppercase the result, so "Mon" becomes "MON" in an
     * English locale.
     */
    public static String getDayLabel(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, offset);
        SimpleDateFormat sdf = new SimpleDateFormat("EEE", Locale.getDefault());
        return sdf.format(calendar.getTime());
    }

    public static RemoteViews createRemoteViews(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isMaterialYou = preferences.getBoolean("LocationAndWeatherWidget2", false);
        Log.d("WeatherWidgetProvider", "isMaterialYou: " + isMaterialYou);

        if (!isMaterialYou) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName()));
            // The two flags are distinct single bits, so adding them gives the same value as
            // OR-ing them; with request code 0 and this intent, repeated calls reuse and update
            // one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE + PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
            return views;
        }

        if (preferences.getBoolean("material_you", false)) {
            return new RemoteViews(context.getPackageName(), R.layout.location_and_weather_widget2_r_you);
        } else {
            return new RemoteViews(context.getPackageName(), R.layout.location_and_weather_widget2_r);
        }
    }

    /**
     * Runs for the platform's update broadcasts, which reach it through super.onReceive, and for
     * the ids the platform passes in.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Called on every update pass with both this provider class and ThemeCheckerService.
        ServiceHelper.startServiceIfNotStarted(context, LocationAndWeatherWidget2.class, ThemeCheckerService.class);

        // Each id is redrawn with its own options bundle, because scaling depends on that
        // instance's reported minimum width and height.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // onDeleted uses the same helper, class and action string, so the PendingIntent built
        // there matches this one and cancel can remove the alarm.
        Intent refreshIntent = WidgetUtils.createActionIntent(context, LocationAndWeatherWidget2.class, "com.renroza.materialyou.widgetspro.WIDGET_UPDATE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // 1000 * 60 * 30 = 1,800,000 ms, or 30 minutes; this fits easily in an int before it
        // widens to long.
        long intervalMillis = 1000 * 60 * 30;
        // ELAPSED_REALTIME counts from boot and does not wake the device, so a refresh that falls
        // due during sleep fires at the next wake. Because the same PendingIntent is passed each
        // time, every onUpdate replaces the earlier alarm and restarts the 30-minute countdown
        // instead of adding another alarm.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + intervalMillis, intervalMillis, pendingIntent);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class sends the standard widget broadcasts (update, options changed, deleted)
        // to the overridden callbacks. The custom actions below are handled after that, and a null
        // action is ignored.
        super.onReceive(context, intent);

        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                // An alarm tick refreshes every instance of this provider that is placed right
                // now. The ids are looked up fresh because the alarm intent carries none.
                case "com.renroza.materialyou.widgetspro.WIDGET_UPDATE": {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    ComponentName thisWidget = new ComponentName(context, LocationAndWeatherWidget2.class);
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
                    for (int appWidgetId : appWidgetIds) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        updateWidget(context, appWidgetManager, appWidgetId, options);
                    }
                    break;
                }
                // Acts only when the broadcast carries a non-empty "appWidgetIds" int array;
                // anything else is ignored. It sets the "LocationAndWeatherWidget2" flag to true
                // before redrawing, so createRemoteViews stops returning the store-link layout for
                // these and all later renders.
                case "com.example.weatherwidget.LOCATION_UPDATED": {
                    int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                    if (appWidgetIds != null && appWidgetIds.length > 0) {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                        // apply() writes to disk in the background but updates the in-memory
                        // preferences at once, so the updateWidget calls just below already read
                        // the flag as true.
                        preferences.edit().putBoolean("LocationAndWeatherWidget2", true).apply();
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

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                         int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Each resize redraws with the new bundle, which also queues a fresh network request every
        // time the size changes.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        // These are read again only for the log line below; a missing key reads as 0.
        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        Log.d("WeatherWidgetProvider", "Widget resized: " + appWidgetId +
                " - Width: " + minWidth + ", Height: " + minHeight);
    }

    /**
     * Shows a placeholder view at once, then asks for forecast data for the saved location in the
     * background. The size thresholds default to 145 for height and 200 for width, and the default
     * preferences can override both. If options is null, no scaling happens and the layout is
     * pushed at its own sizes.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, Bundle options) {
        RemoteViews views = createRemoteViews(context);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = preferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);

        boolean isMaterialYou = preferences.getBoolean("LocationAndWeatherWidget2", false);
        // The location is stored per widget in the "WeatherWidgetPrefs" file under the key
        // PaintFactory.keyFor builds from the widget id and "location". When nothing is stored,
        // the fallback is WeatherIntentHelp's default location.
        String savedLocation = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE)
                .getString(PaintFactory.keyFor(appWidgetId, "location"), WeatherIntentHelp.getDefaultWeatherLocation(context));

        // The configure prompt appears only when both conditions hold: the flag is still false and
        // the location equals the default. With the flag true, the default location is fetched
        // normally. With a custom location stored, the code below runs even while the flag is
        // false.
        if (!isMaterialYou && savedLocation.equals(WeatherIntentHelp.getDefaultWeatherLocation(context))) {
            int baseDimension = 200;
            if (options != null) {
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                // Example: a min width of 250 and a min height of 110 give 110, so the prompt text
                // size is 110 * 0.18 = 19.8; without options it is 200 * 0.18 = 36.
                baseDimension = Math.min(minWidth, minHeight);
            }
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, "Tap to Configure", baseDimension * .18f, 23, 2, false);
            views.setImageViewBitmap(R.id.temperature, textBitmap);
            WeatherIntentHelp.setupWeatherIntent(context, views, R.id.widget_container, appWidgetId, LocationAndWeatherWidget2.class);
            appWidgetManager.updateAppWidget(appWidgetId, views);
            // Returns before any request is built, so an unconfigured widget never contacts the
            // weather service.
            return;
        }

        // Setup widget intent
        WeatherIntentHelp.setupWeatherIntent(context, views, R.id.widget_container, appWidgetId, LocationAndWeatherWidget2.class);

        // Scaling logic
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // A short widget (height under the threshold) scales from its width capped at
            // maxWidthForScaling; otherwise the smaller side is used. With the defaults, 320 x 120
            // gives min(320, 200) = 200, while 180 x 300 gives min(180, 300) = 180. Every size,
            // margin and text height below is a fixed fraction of this value in dp.
            int baseDimension = (minHeight < minHeightThreshold)
                    ? Math.min(minWidth, maxWidthForScaling)
                    : Math.min(minWidth, minHeight);

            Log.d("WeatherWidgetProvider", "Scaling dimension: " + baseDimension);
            // The container is forced square, baseDimension dp on both axes, whatever the cell's
            // real aspect ratio.
            views.setViewLayoutHeight(R.id.widget_container, baseDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, baseDimension, TypedValue.COMPLEX_UNIT_DIP);

            // Set city name bitmap
            Bitmap cityBitmap = TextBitmapCreator.createTextBitmap(context, savedLocation, baseDimension * .077f, 26, 3, false);
            views.setImageViewBitmap(R.id.city_name, cityBitmap);

            // Icon is sized twice; the second size is the one that applies
            views.setViewLayoutHeight(R.id.weather_icon, baseDimension * 0.28f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon, baseDimension * 0.28f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.weather_icon, baseDimension * 0.32f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon, baseDimension * 0.32f, TypedValue.COMPLEX_UNIT_DIP);

            float iconEndMargin = baseDimension * 0.08f;
            views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_END, iconEndMargin, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_START, baseDimension * 0.069f, TypedValue.COMPLEX_UNIT_DIP);

            float bottomMargin = baseDimension * 0.21f;
            views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, bottomMargin, TypedValue.COMPLEX_UNIT_DIP);

            float topMargin = baseDimension * 0.1f;
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_TOP, topMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, baseDimension * 0.07f, TypedValue.COMPLEX_UNIT_DIP);

            // The text size is 0.08 of the base, smaller than the 0.18 renderWeatherJson uses for
            // the real temperature: 16 versus 36 at a base of 200.
            views.setImageViewBitmap(R.id.temperature, TextBitmapCreator.createTextBitmap(context, "Loading..", baseDimension * .08f, 28, 2, false));

            // The same 0.112 factor lifts the day labels and pushes the temperatures down, 22.4 dp
            // each at a base of 200. renderWeatherJson and showErrorState use the same factor, so
            // the row does not shift between states.
            views.setViewLayoutMargin(R.id.day1, RemoteViews.MARGIN_BOTTOM, baseDimension * 0.112f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day2, RemoteViews.MARGIN_BOTTOM, baseDimension * 0.112f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day3, RemoteViews.MARGIN_BOTTOM, baseDimension * 0.112f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp1, RemoteViews.MARGIN_TOP, baseDimension * 0.112f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp2, RemoteViews.MARGIN_TOP, baseDimension * 0.112f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temp3, RemoteViews.MARGIN_TOP, baseDimension * 0.112f, TypedValue.COMPLEX_UNIT_DIP);

            // Offsets 0, 1 and 2 label today and the next two days from the device clock.
            Bitmap day1Bitmap = TextBitmapCreator.createTextBitmap(context, getDayLabel(0).toUpperCase(), baseDimension * 0.075f, 28, 3, false);
            views.setImageViewBitmap(R.id.day1, day1Bitmap);

            Bitmap day2Bitmap = TextBitmapCreator.createTextBitmap(context, getDayLabel(1).toUpperCase(), baseDimension * 0.075f, 28, 3, false);
            views.setImageViewBitmap(R.id.day2, day2Bitmap);

            Bitmap day3Bitmap = TextBitmapCreator.createTextBitmap(context, getDayLabel(2).toUpperCase(), baseDimension * 0.075f, 28, 3, false);
            views.setImageViewBitmap(R.id.day3, day3Bitmap);

            // Placeholder temperatures that stay until a later render draws the forecast into the
            // same slots.
            Bitmap tempLoading = TextBitmapCreator.createTextBitmap(context, "..°",baseDimension * 0.12f, 28, 3, false);
            views.setImageViewBitmap(R.id.temp1, tempLoading);
            Bitmap tempLoading2 = TextBitmapCreator.createTextBitmap(context, ".°",baseDimension * 0.12f, 28, 3, false);
            views.setImageViewBitmap(R.id.temp2, tempLoading2);
            Bitmap tempLoading3 = TextBitmapCreator.createTextBitmap(context, "..°",baseDimension * 0.12f, 28, 3, false);
            views.setImageViewBitmap(R.id.temp3, tempLoading3);
        }

        // Pushes the placeholder state before the request is queued, so the loading text is on
        // screen while the fetch runs.
        appWidgetManager.updateAppWidget(appWidgetId, views);
        // Uri.encode percent-escapes characters such as spaces, so "New York" is sent as
        // "New%20York" in the q parameter.
        String encodedLocation = Uri.encode(savedLocation);
        // days=3 asks for three forecast days to fill the three slots, and aqi=no leaves out
        // air-quality data; the key comes from ApiKeyProvider.
        String url = "https://api.weatherapi.com/v1/forecast.json?key=" + ApiKeyProvider.getApiKey() + "&q=" + encodedLocation + "&aqi=no&days=3";
        RequestQueue queue = RequestQueueProvider.getRequestQueue(context);

        // The success and error listeners are separate WeatherCallback instances. They are built
        // from the same values, but location and options are in swapped positions and the last
        // argument is 2 or 3. WeatherCallback decides what each one does with the result.
        Request<?> jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,url, null,
                new WeatherCallback(context, appWidgetManager, appWidgetId, options, savedLocation, 2),
                new WeatherCallback(context, appWidgetManager, appWidgetId, savedLocation, options, 3));

        int socketTimeout = 10000;
        // A 10,000 ms first timeout with two retries allows up to three attempts; Volley's default
        // backoff multiplier makes the timeout longer after each retry.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);

        queue.add(jsonObjectRequest);
    }

    /**
     * Redraws the widget in a failure state: the city label from savedLocation, "Error" in the
     * temperature slot and "--" in each forecast slot. Unlike updateWidget it sends no request, so
     * the widget stays like this until another refresh path runs.
     */
    public static void showErrorState(int appWidgetId, AppWidgetManager appWidgetManager,
                                       Context context, Bundle options, String savedLocation) {
        RemoteViews views = createRemoteViews(context);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = preferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);

        WeatherIntentHelp.setupWeatherIntent(context, views, R.id.widget_container, appWidgetId, LocationAndWeatherWidget2.class);

        // Declared outside the block so the second section below can reuse them; that section
        // assigns both again before using them.
        int minWidth, minHeight;
        if (options != null) {
            minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int baseDimension = (minHeight < minHeightThreshold) ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);
            Log.d("WeatherWidgetProvider", "Scaling dimension: " + baseDimension);
            views.setViewLayoutHeight(R.id.widget_container, baseDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, baseDimension, TypedValue.COMPLEX_UNIT_DIP);

            // The label shows the location string the caller supplied, not a name from any
            // response.
            Bitmap cityBitmap = TextBitmapCreator.createTextBitmap(context, savedLocation, baseDimension * .077f, 26, 3, false);
            views.setImageViewBitmap(R.id.city_name, cityBitmap);

            views.setViewLayoutHeight(R.id.weather_icon, baseDimension * 0.32f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon, baseDimension * 0.32f, TypedValue.COMPLEX_UNIT_DIP);

            float iconEndMargin = baseDimension * 0.08f;
            views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_END, iconEndMargin, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_START, baseDimension * 0.069f, TypedValue.COMPLEX_UNIT_DIP);

            float bottomMargin = baseDimension * 0.21f;
            views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, bottomMargin, TypedValue.COMPLEX_UNIT_DIP);

            float topMargin = baseDimension * 0.1f;
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_TOP, topMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, baseDimension * 0.07f, TypedValue.COMPLEX_UNIT_DIP);

            // The text size reuses topMargin, 0.1 of the base, so at a base of 200 the word is
            // drawn at 20.
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, "Error", topMargin, 23, 2, false);
            views.setImageViewBitmap(R.id.temperature, textBitmap);
        }

        // This second pass runs even when options is null, falling back to 200 x 200. The day row
        // and the dashes are therefore always drawn, while the upper part is sized only when
        // options exist. With no options, 200 is not below the default 145 threshold, so min(200,
        // 200) = 200 is used.
        int dimensionForScaling;
        if (options != null) {
            minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        } else {
            minWidth = 200;
            minHeight = 200;
        }

        if (minHeight < minHeightThreshold) {
            dimensionForScaling = Math.min(minWidth, maxWidthForScaling);
            Log.d("WeatherWidgetProvider", "Height too small - using capped width for scaling: " + dimensionForScaling);
        } else {
            dimensionForScaling = Math.min(minWidth, minHeight);
            Log.d("WeatherWidgetProvider", "Using standard smaller dimension: " + dimensionForScaling);
        }

        views.setViewLayoutMargin(R.id.day1, RemoteViews.MARGIN_BOTTOM, dimensionForScaling * 0.112f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.day2, RemoteViews.MARGIN_BOTTOM, dimensionForScaling * 0.112f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.day3, RemoteViews.MARGIN_BOTTOM, dimensionForScaling * 0.112f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.temp1, RemoteViews.MARGIN_TOP, dimensionForScaling * 0.112f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.temp2, RemoteViews.MARGIN_TOP, dimensionForScaling * 0.112f, TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutMargin(R.id.temp3, RemoteViews.MARGIN_TOP, dimensionForScaling * 0.112f, TypedValue.COMPLEX_UNIT_DIP);

        Bitmap day1Bitmap = TextBitmapCreator.createTextBitmap(context, getDayLabel(0).toUpperCase(), dimensionForScaling * 0.075f, 28, 3, false);
        views.setImageViewBitmap(R.id.day1, day1Bitmap);

        Bitmap day2Bitmap = TextBitmapCreator.createTextBitmap(context, getDayLabel(1).toUpperCase(), dimensionForScaling * 0.075f, 28, 3, false);
        views.setImageViewBitmap(R.id.day2, day2Bitmap);

        Bitmap day3Bitmap = TextBitmapCreator.createTextBitmap(context, getDayLabel(2).toUpperCase(), dimensionForScaling * 0.075f, 28, 3, false);
        views.setImageViewBitmap(R.id.day3, day3Bitmap);

        Bitmap tempLoading = TextBitmapCreator.createTextBitmap(context, "--",dimensionForScaling * 0.12f, 28, 3, false);
        views.setImageViewBitmap(R.id.temp1, tempLoading);
        Bitmap tempLoading2 = TextBitmapCreator.createTextBitmap(context, "--", dimensionForScaling * 0.12f, 28, 3, false);
        views.setImageViewBitmap(R.id.temp2, tempLoading2);
        Bitmap tempLoading3 = TextBitmapCreator.createTextBitmap(context, "--", dimensionForScaling * 0.12f, 28, 3, false);
        views.setImageViewBitmap(R.id.temp3, tempLoading3);

        appWidgetManager.updateAppWidget(appWidgetId, views);
        Log.d("WeatherWidgetProvider", "Widget " + appWidgetId + " updated with error state");
    }

    /**
     * Turns a forecast JSON object into the full widget view. It reads location.name,
     * current.temp_c, current.is_day, current.condition.text and forecast.forecastday. A missing
     * key or an empty forecastday array throws JSONException, which is caught and logged;
     * updateAppWidget only runs at the end, so the widget then keeps whatever it showed before.
     */
    public static void renderWeatherJson(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, JSONObject response, Bundle options) {
        try {
            RemoteViews views = createRemoteViews(context);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeightThreshold = preferences.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);

            JSONObject locationObj = response.getJSONObject("location");
            JSONObject current = response.getJSONObject("current");
            JSONObject condition = current.getJSONObject("condition");
            JSONObject forecast = response.getJSONObject("forecast");
            JSONArray forecastArray = forecast.getJSONArray("forecastday");
            JSONObject todayForecast = forecastArray.getJSONObject(0).getJSONObject("day");

            // The label uses the name the service resolved, which can differ from the saved
            // location text shown by the placeholder and error views.
            String cityName = locationObj.getString("name");
            boolean useFahrenheit = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("show_temp_fahrenheit", false);

            double tempC = current.getDouble("temp_c");
            // When "show_temp_fahrenheit" is set, the Celsius value goes through
            // PaintFactory.mulDivAdd with 9, 5 and 32; otherwise Celsius is shown. Math.round
            // rounds halves upward, so 21.5 becomes 22 and -2.5 becomes -2 before the int cast.
            int temp = (int) Math.round(useFahrenheit ? PaintFactory.mulDivAdd(tempC, 9.0, 5.0, 32.0) : tempC);
            int isDay = current.getInt("is_day");
            // The current icon uses the reported is_day value, so "Partly cloudy" after dark gets
            // the night drawable.
            views.setImageViewResource(R.id.weather_icon, getConditionIconRes(context, condition.getString("text"), isDay));

            double tempMaxC = todayForecast.getDouble("maxtemp_c");
            double tempMinC = todayForecast.getDouble("mintemp_c");
            int tempMax = (int) Math.round(useFahrenheit ? PaintFactory.mulDivAdd(tempMaxC, 9.0, 5.0, 32.0) : tempMaxC);
            int tempMin = (int) Math.round(useFahrenheit ? PaintFactory.mulDivAdd(tempMinC, 9.0, 5.0, 32.0) : tempMinC);
            double precipMM = current.getDouble("precip_mm");
            int humidity = current.getInt("humidity");
            double windKph = current.getDouble("wind_kph");
            double feelsLikeC = FeelsLikeCalculator.calculate(tempC, humidity, windKph);
            int temp1 = (int) Math.round(useFahrenheit ? PaintFactory.mulDivAdd(feelsLikeC, 9.0, 5.0, 32.0) : feelsLikeC);

            // The city label and the main temperature are drawn only when options exist; without
            // options, those views keep the layout's own content.
            if (options != null) {
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                int baseDimension = (minHeight < minHeightThreshold) ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);
                Log.d("WeatherWidgetProvider", "Scaling dimension: " + baseDimension);
                views.setViewLayoutHeight(R.id.widget_container, baseDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widget_container, baseDimension, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutHeight(R.id.weather_icon, baseDimension * 0.32f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weather_icon, baseDimension * 0.32f, TypedValue.COMPLEX_UNIT_DIP);

                float iconEndMargin = baseDimension * 0.08f;
                views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_END, iconEndMargin, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_START, baseDimension * 0.069f, TypedValue.COMPLEX_UNIT_DIP);

                float bottomMargin = baseDimension * 0.21f;
                views.setViewLayoutMargin(R.id.city_name, RemoteViews.MARGIN_BOTTOM, bottomMargin, TypedValue.COMPLEX_UNIT_DIP);

                float topMargin = baseDimension * 0.1f;
                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_TOP, topMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_START, baseDimension * 0.07f, TypedValue.COMPLEX_UNIT_DIP);

                Bitmap cityBitmap = TextBitmapCreator.createTextBitmap(context, cityName, baseDimension * 0.077f, 26, 3, false);
                views.setImageViewBitmap(R.id.city_name, cityBitmap);

                // Formatted with the default locale, so the digits follow the device's number
                // system; the text size is 0.18 of the base, 36 at a base of 200.
                Bitmap tempBitmap = TextBitmapCreator.createTextBitmap(context, String.format(Locale.getDefault(), "%d°", temp), baseDimension * 0.18f, 28, 2, false);
                views.setImageViewBitmap(R.id.temperature, tempBitmap);
            }

            Bitmap day1Bitmap, day2Bitmap, day3Bitmap;
            Bitmap temp1Bitmap, temp2Bitmap, temp3Bitmap;

            // Stops at three slots. If the response has fewer days, the unfilled slots keep the
            // layout's own content, because these views were created fresh.
            for (int i = 0; i < Math.min(forecastArray.length(), 3); i++) {
                JSONObject forecastObj = forecastArray.getJSONObject(i).getJSONObject("day");
                JSONObject dayCondition = forecastObj.getJSONObject("condition");
                double minTempC = forecastObj.getDouble("mintemp_c");
                double maxTempC = forecastObj.getDouble("maxtemp_c");
                int minTemp = (int) Math.round(useFahrenheit ? PaintFactory.mulDivAdd(minTempC, 9.0, 5.0, 32.0) : minTempC);
                int maxTemp = (int) Math.round(useFahrenheit ? PaintFactory.mulDivAdd(maxTempC, 9.0, 5.0, 32.0) : maxTempC);
                int icon = getConditionIconRes(context, dayCondition.getString("text"), 1);

                // Each forecast slot shows only that day's rounded maximum. The day label comes
                // from offset i from the device's date, not from the response.
                String forecastText = String.format(Locale.getDefault(), "%d°", maxTemp);

                // Without options the slot size falls back to 200 x 200, which gives a scaling
                // value of 200 with the default thresholds; the same value is worked out again on
                // every pass of the loop.
                int minWidth = options != null ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) : 200;
                int minHeight = options != null ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) : 200;
                int dimensionForScaling = (minHeight < minHeightThreshold) ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);

                Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, forecastText, dimensionForScaling * 0.12f, 28, 3, false);
                Bitmap dayBitmap = TextBitmapCreator.createTextBitmap(context, getDayLabel(i).toUpperCase(), dimensionForScaling * 0.075f, 28, 3, false);

                // Index i picks which of the three fixed temp/day view pairs gets the two bitmaps.
                switch (i) {
                    case 0:
                        temp1Bitmap = textBitmap;
                        day1Bitmap = dayBitmap;
                        views.setImageViewBitmap(R.id.temp1, temp1Bitmap);
                        views.setImageViewBitmap(R.id.day1, day1Bitmap);
                        break;
                    case 1:
                        temp2Bitmap = textBitmap;
                        day2Bitmap = dayBitmap;
                        views.setImageViewBitmap(R.id.temp2, temp2Bitmap);
                        views.setImageViewBitmap(R.id.day2, day2Bitmap);
                        break;
                    case 2:
                        temp3Bitmap = textBitmap;
                        day3Bitmap = dayBitmap;
                        views.setImageViewBitmap(R.id.temp3, temp3Bitmap);
                        views.setImageViewBitmap(R.id.day3, day3Bitmap);
                        break;
                }

                views.setViewLayoutMargin(R.id.day1, RemoteViews.MARGIN_BOTTOM, dimensionForScaling * 0.112f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.day2, RemoteViews.MARGIN_BOTTOM, dimensionForScaling * 0.112f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.day3, RemoteViews.MARGIN_BOTTOM, dimensionForScaling * 0.112f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temp1, RemoteViews.MARGIN_TOP, dimensionForScaling * 0.112f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temp2, RemoteViews.MARGIN_TOP, dimensionForScaling * 0.112f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temp3, RemoteViews.MARGIN_TOP, dimensionForScaling * 0.112f, TypedValue.COMPLEX_UNIT_DIP);

            }

            // The tap intent is attached again because this RemoteViews is new and carries no
            // earlier click handlers.
            WeatherIntentHelp.setupWeatherIntent(context, views, R.id.widget_container, appWidgetId, LocationAndWeatherWidget2.class);
            appWidgetManager.updateAppWidget(appWidgetId, views);

        } catch (JSONException e) {
            Log.e("WeatherWidgetProvider", "Error parsing weather data", e);
        }
    }


    /**
     * getAppWidgetIds after the deletion returns only the instances that remain. The shared alarm
     * is cancelled only when none are left, so removing one of several widgets keeps the refreshes
     * running for the others.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName provider = new ComponentName(context, LocationAndWeatherWidget2.class);
        int[] remainingWidgetIds = appWidgetManager.getAppWidgetIds(provider);

        if (remainingWidgetIds.length == 0) //if no widget exists
        {
            // Built with the same request code, helper arguments and action as in onUpdate, so it
            // matches the scheduled alarm's PendingIntent; the flags are written in a different
            // order, but OR gives the same result.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, WidgetUtils.createActionIntent(context, LocationAndWeatherWidget2.class, "com.renroza.materialyou.widgetspro.WIDGET_UPDATE"),PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }
}
