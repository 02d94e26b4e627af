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
import com.renroza.nothing.widgetspro.helper.WeatherIntentHelper;


import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import network.RequestQueueProvider;
import com.android.volley.DefaultRetryPolicy;
import app.ui.main.ApiKeyProvider;


import miretro.WeatherErrorCallback;

import widgetids.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherSquareR extends AppWidgetProvider {
    public static final int DEFAULT_INDEX = 0;


    public static int getWeatherIconResource(Context context, String condition, int isDay) {
        Log.d("BitmapDebug", "Condition: " + condition + ", is_day: " + isDay);
        // A null context returns 0, which setImageViewResource callers would pass on unchanged.
        if (context == null) {
            Log.e("BitmapError", "Context is null");
            return 0;
        }

        int resourceId = 0;
        // The match is case-insensitive on the API's condition text. Unknown conditions fall to
        // the sun icon, so resourceId only stays 0 if a drawable id itself is 0. A null condition
        // throws here, after the context check.
        switch (condition.toLowerCase()) {
            case "clear":
                resourceId = R.drawable.clear_night_square;
                break;
            case "sunny":
                resourceId = R.drawable.w_sun_clear;
                break;
            case "partly cloudy":
                // Only "partly cloudy" depends on isDay: 1 means day, and any other value picks
                // the night drawable.
                resourceId = (isDay == 1) ? R.drawable.w_cloud_partly_day : R.drawable.w_cloud_partly_night;
                break;
            case "overcast":
            case "cloudy":
                resourceId = R.drawable.w_clound;
                break;
            case "fog":
            case "freezing fog":
            case "mist":
                resourceId = R.drawable.w_rain_light;
                break;
            case "patchy rain possible":
                resourceId = R.drawable.w_rain_light;
                break;
            case "patchy light rain":
                resourceId = R.drawable.w_rain_light;
                break;
            case "light rain":
                resourceId = R.drawable.w_rain_light;
                break;
            case "light rain shower":
                resourceId = R.drawable.w_rain_light;
                break;
            case "moderate rain":
                resourceId = R.drawable.w_rain_light;
                break;
            case "moderate or heavy rain shower":
                resourceId = R.drawable.w_rain_light;
                break;
            case "torrential rain shower":
                resourceId = R.drawable.w_rain_light;
                break;
            case "patchy light snow":
                resourceId = R.drawable.w_snow_light;
                break;
            case "light snow":
                resourceId = R.drawable.w_snow_light;
                break;
            case "patchy snow possible":
                resourceId = R.drawable.w_snow_light;
                break;
            case "moderate rain at times":
                resourceId = R.drawable.w_rain_light;
                break;
            case "moderate snow":
                resourceId = R.drawable.w_snow_light;
                break;
            case "light snow showers":
                resourceId = R.drawable.w_snow_light;
                break;
            case "moderate or heavy snow showers":
                resourceId = R.drawable.w_snow_light;
                break;
            case "heavy snow":
                resourceId = R.drawable.w_snow_light;
                break;
            case "heavy rain":
                resourceId = R.drawable.w_rain_light;
                break;
            case "heavy rain at times":
                resourceId = R.drawable.w_rain_light;
                break;
            case "patchy heavy snow":
                resourceId = R.drawable.w_snow_light;
                break;
            case "moderate or heavy snow with thunder":
                resourceId = R.drawable.w_thunder;
                break;
            case "light freezing rain":
                resourceId = R.drawable.w_rain_light;
                break;
            case "moderate or heavy freezing rain":
                resourceId = R.drawable.w_rain_light;
                break;
            case "blowing snow":
                resourceId = R.drawable.w_snow_light;
                break;
            case "patchy light snow with thunder":
                resourceId = R.drawable.w_thunder;
                break;
            case "patchy light rain with thunder":
                resourceId = R.drawable.w_thunder;
                break;
            case "thundery outbreaks possible":
                resourceId = R.drawable.w_thunder;
                break;
            case "moderate or heavy rain with thunder":
                resourceId = R.drawable.w_thunder;
                break;
            case "patchy moderate snow":
                resourceId = R.drawable.w_snow_light;
                break;
            default:
                resourceId = R.drawable.w_sun_clear;
                break;
        }


        if (resourceId == 0) {
            Log.e("BitmapError", "Invalid drawable ID for condition: " + condition);
        }

        return resourceId;
    }
    /**
     * This maps the API's condition text to the short label shown on the widget. Unknown text, and
     * a null context, both yield "Sunny", matching the icon fallback. A null condition throws.
     */
    public static String getConditionLabel(Context context, String condition) {
        if (context == null) return "Sunny";

        switch (condition.toLowerCase()) {
            case "clear": return "Clear";
            case "sunny": return "Sunny";
            case "partly cloudy": return "Partly";
            case "overcast":
            case "cloudy": return "Cloudy";
            case "fog":
            case "freezing fog":
            case "mist": return "Mist";
            case "patchy rain possible": return "Rain Possible";
            case "patchy light rain": return "Light Rain";
            case "light rain": return "Light Rain";
            case "light rain shower": return "Light Rain";
            case "moderate rain": return "Moderate Rain";
            case "heavy rain": return "Heavy Rain";
            case "moderate or heavy rain shower": return "Moderate Rain";
            case "torrential rain shower": return "Heavy Rain";
            case "patchy light snow": return "Light Snow";
            case "light snow": return "Light Snow";
            case "moderate snow": return "Snow";
            case "heavy snow": return "Heavy Snow";
            case "patchy moderate snow": return "Snow";
            case "moderate or heavy snow showers": return "Heavy Snow";
            case "light snow showers": return "Snow Showers";
            case "moderate rain at times": return "Moderate Rain";
            case "heavy rain at times": return "Heavy Rain";
            case "patchy heavy snow": return "Heavy Snow";
            case "patchy snow possible": return "Light Snow";
            case "light freezing rain": return "Freezing Rain";
            case "moderate or heavy freezing rain": return "Freezing Rain";
            case "blowing snow": return "Light Snow";
            case "thundery outbreaks possible": return "Thunder";
            case "patchy light snow with thunder": return "Snow Thunder";
            case "patchy light rain with thunder": return "Rain Thunder";
            case "moderate or heavy rain with thunder": return "Rain Thunder";
            case "moderate or heavy snow with thunder": return "Snow Thunder";
            default: return "Sunny";
        }
    }

    /**
     * The layout choice depends on the "WeatherSquareR" flag in the default preferences. Without
     * it, the widget shows the premium prompt layout, whose button opens this app's store page.
     * With it, "material_you" chooses between the monet and non-monet faces.
     */
    public static RemoteViews buildRemoteViews(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean ispremium = prefs.getBoolean("WeatherSquareR", false);
        Log.d("WeatherWidgetProvider", "isMaterialYou: " + ispremium);

        if(!ispremium)
        {
            RemoteViews views= new RemoteViews(context.getPackageName(), R.layout.layout_premium_wi);

            Intent premiumIntent = new Intent(Intent.ACTION_VIEW);
            String packageName = context.getPackageName();
            premiumIntent.setData(Uri.parse("market://details?id=" + packageName));

            // Request code 0 with FLAG_UPDATE_CURRENT means every premium prompt shares one
            // PendingIntent, and its data is replaced on each build.
            PendingIntent premiumPendingIntent = PendingIntent.getActivity(context, 0, premiumIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.weather_pre_btn, premiumPendingIntent);
            return views;
        }else{
            // Material You widget
            SharedPreferences pref1 = PreferenceManager.getDefaultSharedPreferences(context);
            boolean monet = pref1.getBoolean("material_you", false);
            if(monet)
                return new RemoteViews(context.getPackageName(), R.layout.weather_square_r_face_monet);
            else
                return new RemoteViews(context.getPackageName(), R.layout.weather_square_r_face_nonomonet);
        }

    }
    /**
     * This renders the date immediately, pushes it, and then queues an asynchronous forecast
     * request. Rendering the weather, or the error state, is left to the WeatherErrorCallback
     * instances. options may be null, in which case only the click intent is set before the fetch.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views = buildRemoteViews(context);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeight4Image = pref.getInt("widget_min_height_threshold", 145);
        int maxWidth4Image = pref.getInt("widget_max_width_for_scaling", 200);
        // Check if premium is enabled
        boolean isPremium = pref.getBoolean("WeatherSquareR", false);

        // Get location from SharedPreferences
        SharedPreferences prefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // Location is stored per widget id in "WeatherWidgetPrefs". A widget with no saved
        // location gets the helper's default location.
        String location = prefs.getString(WidgetUtils.prefKey(appWidgetId, "location"), WeatherIntentHelper.getDefaultWeatherLocation(context));

        // Handle non-premium widget with placeholder location
        if (!isPremium && location.equals(WeatherIntentHelper.getDefaultWeatherLocation(context))) {
            // Show "Tap to Configure" options
            float scaleFactor = 0.18f; // Scaling factor for text size
            // The non-premium, unconfigured path ends here without any network request. Text
            // scales with the smaller cell side, or with 200 when the launcher gave no options.
            // For example, a 180 by 150 widget gives 0.18 * 150 = 27.
            int shortestDimension;
            int defaultWid = 23;
            if (options != null) {
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                shortestDimension = Math.min(minWidth, minHeight);
            } else {
                shortestDimension = 200; // Default dimension if options are not available
            }
            Bitmap configureBitmap = TextBitmapCreator.createTextBitmap(context, "Tap to Configure", scaleFactor * shortestDimension, defaultWid, 2, false);
            views.setImageViewBitmap(R.id.tap_conf, configureBitmap);

            // Set up click handling and update the widget
            WeatherIntentHelper.setupWeatherIntent(context, views, R.id.weather_sq_rm, appWidgetId, WeatherSquareR.class);
            appWidgetManager.updateAppWidget(appWidgetId, views);
            return;
        }

        // Set up click interaction
        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.weather_sq_rm, appWidgetId, WeatherSquareR.class);

        // Render dependent on widget dimensions from Bundle
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            int shortestDimension;

            // Short widgets, below the height threshold (145 by default), scale by width, capped
            // at the max width (200 by default), instead of by height. That keeps short but wide
            // widgets from shrinking text to the height. For example, minWidth 300 and minHeight
            // 110 give min(300, 200) = 200.
            if (minHeight < minHeight4Image) {
                // Use the smaller of CELL or maxWidth for scaling
                shortestDimension = Math.min(minWidth, maxWidth4Image);
            } else {
                shortestDimension = Math.min(minWidth, minHeight);
            }
            PrefsHelper.logDimension(shortestDimension, "Scaling dimension: ", "WeatherWidgetProvider");

            // Show date
            views.setViewVisibility(R.id.date_layout, View.VISIBLE);

            // Get date details
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("d", Locale.getDefault());
            SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());

            String date = dateFormat.format(calendar.getTime());
            String month = WidgetUtils.formatDate(calendar, monthFormat);
            String day = WidgetUtils.formatDate(calendar, dayFormat);

            // Generate and set bitmaps for the text
            float datetextsize = shortestDimension * 0.11f;
            int maxLength = 4;

            Bitmap dayBitmap = TextBitmapCreator.createTextBitmap(context, day, datetextsize, maxLength, 3, false);
            views.setImageViewBitmap(R.id.dayTextView, dayBitmap);

            Bitmap dateTextBitmap = TextBitmapCreator.createTextBitmap(context, date + " " + month.toUpperCase(), datetextsize, maxLength, 3, false);
            views.setImageViewBitmap(R.id.dateTextView, dateTextBitmap);

        }

        // The date-only view is pushed before the fetch, so the widget shows something even if the
        // request fails or is slow.
        appWidgetManager.updateAppWidget(appWidgetId, views);
        // Now we fetch the weather, using the location passed, whether default or custom
        // Fetch weather data from WeatherAPI.com
        String encodedLocation = Uri.encode(location);
        // The location is URL-encoded before it is put in the query. "days=3" asks for three
        // forecast days, but only index DEFAULT_INDEX (today) is read in renderWeather.
        String apiUrl = WidgetUtils.buildForecastUrl("https://api.weatherapi.com/v1/forecast.json?key=", ApiKeyProvider.getApiKey(), "&q=", encodedLocation, "&aqi=no&days=3");

        RequestQueue queue = RequestQueueProvider.getRequestQueue(context);
        // The two callbacks differ only in the order of location and options and in the trailing 3
        // or 4, which the callback class uses to tell its roles apart.
        Request<?> stringRequest = new JsonObjectRequest(Request.Method.GET,apiUrl, null,
                new WeatherErrorCallback(context, appWidgetManager, appWidgetId, options, location, 3),
                new WeatherErrorCallback(context, appWidgetManager, appWidgetId, location, options, 4));
        // Add timeout and retry policy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);


    }
    /**
     * This shows the error state: the date, "Error" in the city slot and "--" for the temperature.
     * Without options, only the click intent is set on the chosen layout.
     */
    public static void showPlaceholder(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views = buildRemoteViews(context);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeight4Image = pref.getInt("widget_min_height_threshold", 145);
        int maxWidth4Image = pref.getInt("widget_max_width_for_scaling", 200);
        // Always set up the configuration intent regardless of premium status
        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.weather_sq_rm, appWidgetId, WeatherSquareR.class);
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            int shortestDimension;

            if (minHeight < minHeight4Image) {
                // Use the smaller of CELL or maxWidth for scaling
                shortestDimension = Math.min(minWidth, maxWidth4Image);
            } else {
                shortestDimension = Math.min(minWidth, minHeight);
            }
            Log.d("WeatherWidgetProvider", "Scaling dimension: " + shortestDimension);

                // Get date details
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("d", Locale.getDefault());
                SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
                SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());

                String date = dateFormat.format(calendar.getTime());
                String month = WidgetUtils.formatDate(calendar, monthFormat);
                String day = WidgetUtils.formatDate(calendar, dayFormat);

                // Generate and set bitmaps for the text
                float datetextsize = shortestDimension * 0.11f;
                int maxLength = 4;
                Bitmap dayBitmap = TextBitmapCreator.createTextBitmap(context, day, datetextsize, maxLength, 3, false);
                views.setImageViewBitmap(R.id.dayTextView, dayBitmap);

                Bitmap dateTextBitmap = TextBitmapCreator.createTextBitmap(context, date + " " + month.toUpperCase(), datetextsize, maxLength, 3, false);
                views.setImageViewBitmap(R.id.dateTextView, dateTextBitmap);

            // This reuses the date text size so the error label matches the date line.
            Bitmap tempTextBitmap = TextBitmapCreator.createTextBitmap(context, "Error", datetextsize, maxLength, 3, false);
            views.setImageViewBitmap(R.id.w_city, tempTextBitmap);

                Bitmap resultBitmap = TextBitmapCreator.createTextBitmap(context, "--", 0.115f* shortestDimension, maxLength, 3, false);
                views.setImageViewBitmap(R.id.w_temp, resultBitmap);

        }

        // Update widget with placeholder data
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
    /**
     * This fills the widget from a WeatherAPI forecast response. Any missing key throws
     * JSONException, which is only logged, so the widget keeps whatever it showed before. Every
     * size-dependent text is drawn only when options is non-null.
     */
    public static void renderWeather(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject response, Bundle options) {
        try {
            RemoteViews views = buildRemoteViews(context);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

            int minHeight4Image = pref.getInt("widget_min_height_threshold", 145);
            int maxWidth4Image = pref.getInt("widget_max_width_for_scaling", 200);
            // Parse weather data from the WeatherAPI response
            JSONObject locationObj = response.getJSONObject("location");
            JSONObject current = response.getJSONObject("current");
            JSONObject currentCondition = current.getJSONObject("condition");
            JSONObject forecast = response.getJSONObject("forecast");
            JSONArray forecastDays = forecast.getJSONArray("forecastday");
            // DEFAULT_INDEX 0 is today's entry in forecastday. An empty array throws, and that is
            // handled by the catch below.
            JSONObject todayForecast = forecastDays.getJSONObject(DEFAULT_INDEX);
            JSONObject dayForecast = todayForecast.getJSONObject("day");


            // Extract weather information
            String city = locationObj.getString("name");
            boolean useFahrenheit = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("show_temp_fahrenheit", false);
            double baseTemperatureC = current.getDouble("temp_c");
            // Celsius is converted and then rounded. Both units are computed and one is chosen by
            // "show_temp_fahrenheit". For example, 21.4 C gives 71 F or 21 C.
            double baseTemperatureF = Math.round(WidgetIntents.convertTemperature(baseTemperatureC, 9.0, 5.0, 32.0));
            double baseTemperatureC_rounded = Math.round(baseTemperatureC);
            double baseTemperatureUnit = useFahrenheit ? baseTemperatureF : baseTemperatureC_rounded;
            // Math.round already yields a whole number, so the int cast loses nothing, and the
            // value is shown without a unit sign.
            int baseTemperature = (int) baseTemperatureUnit; // Explicitly cast the result back to int
            String condition = currentCondition.getString("text");
            int isDay = current.getInt("is_day");

            // Set weather icon based on condition
            int iconResource = getWeatherIconResource(context, condition, isDay);
            // The icon is set again on R.id.w_icon once the sizing block has run.
            views.setImageViewResource(R.id.weather_condition_icon, iconResource);

            // Today's min and max, rain, humidity and wind are parsed, so a missing key still
            // aborts rendering, even though none of them is drawn below.
            double maxTempC = dayForecast.getDouble("maxtemp_c");
            double minTempC = dayForecast.getDouble("mintemp_c");
            // Apply unit conversion
            double maxTempF = Math.round(WidgetIntents.convertTemperature(maxTempC, 9.0, 5.0, 32.0));
            double maxTempC_rounded = Math.round(maxTempC);
            double minTempF= Math.round(WidgetIntents.convertTemperature(minTempC, 9.0, 5.0, 32.0));
            double minTempC_rounded= Math.round(minTempC);
            double maxTemperatureUnit = useFahrenheit ? maxTempF : maxTempC_rounded;
            double minTemperatureUnit = useFahrenheit ? minTempF : minTempC_rounded;

            double rain = current.getDouble("precip_mm"); // Use current rain data
            int humidity = current.getInt("humidity");
            double windSpeed = current.getDouble("wind_kph");

            // Handle widget sizing
            if (options != null) {
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
                int shortestDimension;

                if (minHeight < minHeight4Image) {
                    shortestDimension = Math.min(minWidth, maxWidth4Image);
                } else {
                    shortestDimension = Math.min(minWidth, minHeight);
                }

                Log.d("WeatherWidgetProvider", "Scaling dimension: " + shortestDimension);

                // Scale weather icon
                float weatherIconscale = 0.27f;
                // The icon is sized at 27 percent of the scaling dimension, in dp. For example,
                // 200 gives a 54 dp square.
                float scaledDim = weatherIconscale * shortestDimension;
                views.setViewLayoutHeight(R.id.w_icon, scaledDim, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.w_icon, scaledDim, TypedValue.COMPLEX_UNIT_DIP);

                // Show date

                views.setViewVisibility(R.id.date_layout, View.VISIBLE);

                    // Get date details
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("d", Locale.getDefault());
                    SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
                    SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());

                    String date = dateFormat.format(calendar.getTime());
                    // Here the month and day are formatted directly and uppercased, unlike the
                    // WidgetUtils.formatDate path used elsewhere.
                    String month = monthFormat.format(calendar.getTime()).toUpperCase();
                    String day = dayFormat.format(calendar.getTime()).toUpperCase();

                    // Generate and set bitmaps for the text
                    float datetextsize = shortestDimension * 0.11f;
                    int maxLength = 4;
                    Bitmap dayBitmap = TextBitmapCreator.createTextBitmap(context, day, datetextsize, maxLength, 3, false);
                    views.setImageViewBitmap(R.id.dayTextView, dayBitmap);

                    Bitmap dateTextBitmap = TextBitmapCreator.createTextBitmap(context, date + " " + month.toUpperCase(), datetextsize, maxLength, 3, false);
                    views.setImageViewBitmap(R.id.dateTextView, dateTextBitmap);

                    // Create and set text bitmaps
                    String capitalizedCondition = getConditionLabel(context,condition).toUpperCase();
                    Bitmap tempTextBitmap = TextBitmapCreator.createTextBitmap(context, capitalizedCondition, datetextsize, maxLength, 3, false);
                    views.setImageViewBitmap(R.id.w_city, tempTextBitmap);

                    String temperatureText =String.format(Locale.getDefault(), "%d", baseTemperature) ;
                    // The temperature is drawn at 15 percent of the scaling dimension, larger than
                    // the 11 percent used for the date and condition. For example, 200 gives 30.
                    Bitmap resultBitmap = TextBitmapCreator.createTextBitmap(context, temperatureText, shortestDimension * 0.15f, maxLength, 3, false);
                    views.setImageViewBitmap(R.id.w_temp, resultBitmap);

            }

            // Set final weather icon
            views.setImageViewResource(R.id.w_icon, getWeatherIconResource(context, condition, isDay));

            // Set up weather intent
            WeatherIntentHelper.setupWeatherIntent(context, views, R.id.weather_sq_rm, appWidgetId, WeatherSquareR.class);

            // Update widget
            appWidgetManager.updateAppWidget(appWidgetId, views);

        } catch (JSONException e) {
            Log.e("WeatherWidgetProvider", "Error parsing weather data", e);
        }
    }


    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme service is started before any redraw, as the helper's guard allows.
        ServiceHelper.startServiceIfNotStarted(context, WeatherSquareR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and the same action and class as onDeleted, so cancel there matches this
        // alarm. Each onUpdate replaces the repeating alarm instead of stacking another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, WidgetIntents.createUpdateIntent(context, WeatherSquareR.class, "com.renroza.materialyou.widgetspro.WIDGET_UPDATE"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The alarm fires every 30 minutes (1800000 ms) of elapsed time, counted from now.
        // ELAPSED_REALTIME does not wake the device, so a firing due during sleep waits until the
        // device wakes.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1800000L, 1800000L, pendingIntent);
    }
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The alarm is cancelled only once no instance of this provider remains, because all
        // instances share it.
        int[] remainingWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherSquareR.class);

        // Check if this is the last widget instance being deleted
        if (remainingWidgetIds.length == 0) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    WidgetIntents.createUpdateIntent(context, WeatherSquareR.class, "com.renroza.materialyou.widgetspro.WIDGET_UPDATE"),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        // super handles the standard widget broadcasts, such as update, options changed and
        // deleted, before the custom actions below.
        super.onReceive(context, intent);

        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case "com.renroza.materialyou.widgetspro.WIDGET_UPDATE":
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherSquareR.class);
                    for (int appWidgetId : appWidgetIds) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        updateWidget(context, appWidgetManager, appWidgetId, options);
                    }

                    break;
                // This refreshes only the ids listed in the broadcast. A missing or empty list
                // does nothing.
                case "com.example.weatherwidget.LOCATION_UPDATED":
                    // Get widget IDs that were updated
                    appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    if (appWidgetIds != null && appWidgetIds.length > 0) {
                        appWidgetManager = AppWidgetManager.getInstance(context);

                        // Update these specific widgets now that they have a real location
                        for (int widgetId : appWidgetIds) {
                            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                            updateWidget(context, appWidgetManager, widgetId, options);
                        }
                    }
                    break;
            }
        }
    }
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // The widget is redrawn at the new size first. The reads below are only for logging, and
        // they would throw if newOptions were null, after the redraw.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        // Log the resize event
        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        String logMessage = PrefsHelper.formatResize(appWidgetId, minWidth , "Widget resized: ", " - Width: ", ", Height: ");
        PrefsHelper.logResize(logMessage, minHeight, "WeatherWidgetProvider");
    }
}
