package com.renroza.nothing.widgetspro.componants.weather;

import intents.WidgetIntents;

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
import com.renroza.nothing.widgetspro.helper.WeatherIntentHelp;


import widgetids.WidgetUtils;


import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import network.RequestQueueProvider;
import com.android.volley.DefaultRetryPolicy;
import app.ui.main.ApiKeyProvider;



import miretro.WeatherErrorCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherSquare extends AppWidgetProvider {

    public static final int DEFAULT_CONDITION = 0;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Keeps the theme checker service running whenever the widget updates.
        ServiceHelper.startServiceIfNotStarted(context, WeatherSquare.class, ThemeCheckerService.class);

        for (int widgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            updateWidget(context, appWidgetManager, widgetId, options);
        }

        // Schedules a repeating broadcast every 30 minutes, which is 1,800,000 ms, on the elapsed
        // clock. ELAPSED_REALTIME does not wake the device, so an alarm that falls due while
        // asleep is delivered on wake.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The intent, request code and flags here must match the ones in onDeleted exactly.
        // Otherwise cancel() will not find this alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                WidgetIntents.actionIntent(context, WeatherSquare.class, "com.renroza.materialyou.widgetspro.WIDGET_UPDATE"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        long interval = 1000 * 60 * 30;
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval, pendingIntent);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws at once so the scaling follows the new size. The size values read below are used
        // only for the log line.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        Log.d("WeatherWidgetProvider", "Widget resized: " + appWidgetId +
                " - Width: " + minWidth + ", Height: " + minHeight);
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, Bundle options) {
        RemoteViews views = createViews(context); // This handles both material you and non-material you

        // Get preferences for scaling
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int thresholdHeight = prefs.getInt("widget_min_height_threshold", 145);
        int thresholdWidth = prefs.getInt("widget_max_width_for_scaling", 200);

        // Shared preferences
        SharedPreferences sharedPreferences = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        String location = sharedPreferences.getString(WidgetUtils.widgetKey(appWidgetId, "location"),
                WeatherIntentHelp.getDefaultWeatherLocation(context));
        boolean isMaterialYou = prefs.getBoolean("WeatherSquare", false);

        // Check if this is the default location and not material you
        if (!isMaterialYou && location.equals(WeatherIntentHelp.getDefaultWeatherLocation(context))) {
            // When options are missing, both sides default to 200. For example, a 180x110 widget
            // gives min 110 and a text size of 110 * 0.18 = 19.8.
            int width = options != null ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) : 200;
            int height = options != null ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) : 200;
            int minDimension = Math.min(width, height);
            float textSize = minDimension * 0.18f;

            String text = "Tap to Configure";

            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, text, textSize, 23, 2, false);
            views.setImageViewBitmap(R.id.configure_text, textBitmap);

            WeatherIntentHelp.setupWeatherIntent(context, views, R.id.weather_widget, appWidgetId, WeatherSquare.class);
            appWidgetManager.updateAppWidget(appWidgetId, views);
            return;
        }

        // Always set up the click intent
        WeatherIntentHelp.setupWeatherIntent(context, views, R.id.weather_widget, appWidgetId, WeatherSquare.class);

        // Only apply scaling if options are available
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            int smallerDimension;
            // On short widgets the scale follows the width, capped at thresholdWidth, instead of
            // the height. For example, 250x120 with the defaults 145/200 gives min(250, 200) =
            // 200. A 250x180 widget gives min(250, 180) = 180.
            if (minHeight < thresholdHeight) {
                smallerDimension = Math.min(minWidth, thresholdWidth);
            } else {
                smallerDimension = Math.min(minWidth, minHeight);
            }

            Log.d("WeatherWidgetProvider", "Scaling dimension: " + smallerDimension);

            // Every size below is a fixed fraction of smallerDimension in dp. At 200 this gives
            // main_layout 54, icon, temp and condition 88, error 92, date and day 90, icon top
            // margin 5.2, temp start margin 2. The same fractions are repeated in showErrorState
            // and bindWeatherData, so change all three together.
            views.setViewLayoutHeight(R.id.main_layout, 0.27f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.main_layout, 0.27f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.weather_icon, 0.44f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            // The icon's width is the full dimension, while its height is 0.44 of it.
            views.setViewLayoutWidth(R.id.weather_icon, smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.weather_temp, 0.44f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_temp, 0.44f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.weather_condition, 0.44f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_condition, 0.44f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.error_text, 0.46f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.date_container, 0.45f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.date_container, 0.45f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_container, 0.45f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_container, 0.45f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_TOP, 0.026f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.weather_temp, RemoteViews.MARGIN_START, 0.01f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewVisibility(R.id.date_section, View.VISIBLE);
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
            String shortDayName = WidgetUtils.formatDate(calendar, new SimpleDateFormat("EEEE", Locale.getDefault()));
            String dateNumber = new SimpleDateFormat("d", Locale.getDefault()).format(calendar.getTime());
            String monthName = WidgetUtils.formatDate(calendar, monthFormat).toUpperCase();
            float fontsize = 0.11f * smallerDimension;

            Bitmap dayBitmap = TextBitmapCreator.createTextBitmap(context, shortDayName, fontsize, 4, 3, false);
            views.setImageViewBitmap(R.id.day_text, dayBitmap);

            String dateText = dateNumber + " " + monthName;
            Bitmap dateTextBitmap = TextBitmapCreator.createTextBitmap(context, dateText.toUpperCase(), fontsize, 4, 3, false);
            views.setImageViewBitmap(R.id.date_text, dateTextBitmap);
        }

        // Set the views and update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);

        // Load weather data for all location types
        String encodedCity = Uri.encode(location);
        // The location is URI-encoded before it is joined in, so spaces and commas in city names
        // stay inside the q parameter. days=3 asks for three forecast days, and bindWeatherData
        // reads only index 0.
        String apiUrl = WidgetUtils.concat("https://api.weatherapi.com/v1/forecast.json?key=", ApiKeyProvider.getApiKey(), "&q=", encodedCity, "&aqi=no&days=3");

        RequestQueue queue = RequestQueueProvider.getRequestQueue(context);
        // Both callbacks get the same widget, options and location. The trailing 1 and 2 are what
        // tell them apart, so keep each number with its own callback. The two constructors also
        // take location and options in a different order.
        Request<?> stringRequest = new JsonObjectRequest(Request.Method.GET,apiUrl, null,
                new WeatherErrorCallback(context, appWidgetManager, appWidgetId, options, location, 1),
                new WeatherErrorCallback(context, appWidgetManager, appWidgetId, location, options, 2));

        // The timeout and retry values are set on the request before it is queued, so the first
        // attempt already uses them. Moving this after queue.a could let the request start with
        // whatever it had before.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    public static void showErrorState(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // The error view is built with the same layout choice as a normal update, so it replaces
        // whatever is showing in place.
        RemoteViews views = createViews(context);

        // Get preferences for scaling
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int thresholdHeight = prefs.getInt("widget_min_height_threshold", 145);
        int thresholdWidth = prefs.getInt("widget_max_width_for_scaling", 200);

        // Always set up the click intent
        WeatherIntentHelp.setupWeatherIntent(context, views, R.id.weather_widget, appWidgetId, WeatherSquare.class);

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            int smallerDimension;
            if (minHeight < thresholdHeight) {
                smallerDimension = Math.min(minWidth, thresholdWidth);
            } else {
                smallerDimension = Math.min(minWidth, minHeight);
            }

            Log.d("WeatherWidgetProvider", "Scaling dimension: " + smallerDimension);

            // Apply scaling like in success case
            views.setViewLayoutHeight(R.id.weather_widget, smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_widget, smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.main_layout, 0.27f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.main_layout, 0.27f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.weather_icon, 0.44f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon, smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.weather_temp, 0.44f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_temp, 0.44f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.weather_condition, 0.44f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_condition, 0.44f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.error_text, 0.46f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.date_container, 0.45f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.date_container, 0.45f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_container, 0.45f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_container, 0.45f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_TOP, 0.026f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.weather_temp, RemoteViews.MARGIN_START, 0.01f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);

            // Set date info
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
            String shortDayName = WidgetUtils.formatDate(calendar, new SimpleDateFormat("EEEE", Locale.getDefault()));
            String dateNumber = new SimpleDateFormat("d", Locale.getDefault()).format(calendar.getTime());
            String monthName = WidgetUtils.formatDate(calendar, monthFormat).toUpperCase();
            float fontSize = smallerDimension * 0.11f;

            Bitmap dayBitmap = TextBitmapCreator.createTextBitmap(context, shortDayName, fontSize, 4, 3, false);
            views.setImageViewBitmap(R.id.day_text, dayBitmap);

            String dateText = dateNumber + " " + monthName;
            // Here the date text is not upper-cased again, but monthName is already upper case, so
            // the result matches the success case.
            Bitmap dateBitmap = TextBitmapCreator.createTextBitmap(context, dateText, fontSize, 4, 3, false);
            views.setImageViewBitmap(R.id.date_text, dateBitmap);

            // Set error state text
            String conditionText = "Error";
            float conditionTextSize = smallerDimension * 0.09f;
            Bitmap conditionBitmap = TextBitmapCreator.createTextBitmap(context, conditionText, conditionTextSize, 4, 3, false);
            views.setImageViewBitmap(R.id.condition_text, conditionBitmap);

            // A placeholder temperature in the same slot as the real one. Its size factor of 0.115
            // is a little smaller than the 0.13 used in bindWeatherData.
            String tempText = "--°";
            float tempFontSize = smallerDimension * 0.115f;
            Bitmap tempBitmap = TextBitmapCreator.createTextBitmap(context, tempText, tempFontSize, 4, 3, false);
            views.setImageViewBitmap(R.id.temp_text, tempBitmap);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Draws fetched weather into the widget. A missing or mistyped field raises JSONException,
     * which is only logged. In that case the widget keeps whatever it showed before and no error
     * state is drawn.
     */
    public static void bindWeatherData(
            Context context, AppWidgetManager appWidgetManager, int appWidgetId,
            JSONObject json, Bundle options) {

        try {
            RemoteViews views = createViews(context);

            // Get preferences for scaling
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int thresholdHeight = prefs.getInt("widget_min_height_threshold", 145);
            int thresholdWidth = prefs.getInt("widget_max_width_for_scaling", 200);

            JSONObject locationObj = json.getJSONObject("location");
            JSONObject current = json.getJSONObject("current");
            JSONObject condition = current.getJSONObject("condition");

            JSONObject forecast = json.getJSONObject("forecast");
            JSONArray forecastDays = forecast.getJSONArray("forecastday");
            // Today's high and low come from the first forecast day. An empty forecastday array
            // throws here and ends up in the catch.
            JSONObject dayForecast = forecastDays.getJSONObject(0).getJSONObject("day");

            String cityName = locationObj.getString("name");

            // This is the same default preferences file as prefs above. The unit setting and the
            // Material You flag both live there.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isFahrenheit = sharedPreferences.getBoolean("show_temp_fahrenheit", false);

            double temp_c = current.getDouble("temp_c");
            // Temperatures arrive in Celsius and are converted before rounding. For example,
            // 20.0°C gives 20 * 9 / 5 + 32 = 68°F, and -3.4°C gives 25.88, which rounds to 26.
            int tempDisplay = isFahrenheit ?
                    (int) Math.round(WidgetIntents.mulDivAdd(temp_c, 9.0, 5.0, 32.0)) :
                    (int) Math.round(temp_c);

            // is_day is 1 for daytime. getConditionIcon checks for exactly 1, so any other value
            // picks the night variant.
            int isDay = current.getInt("is_day");

            String conditionText = condition.getString("text");
            int conditionIcon = getConditionIcon(context, conditionText, isDay);
            views.setImageViewResource(R.id.weather_icon_small, conditionIcon);

            double max_temp_c = dayForecast.getDouble("maxtemp_c");
            double min_temp_c = dayForecast.getDouble("mintemp_c");

            int highTemp = isFahrenheit ?
                    (int) Math.round(WidgetIntents.mulDivAdd(max_temp_c, 9.0, 5.0, 32.0)) :
                    (int) Math.round(max_temp_c);

            int lowTemp = isFahrenheit ?
                    (int) Math.round(WidgetIntents.mulDivAdd(min_temp_c, 9.0, 5.0, 32.0)) :
                    (int) Math.round(min_temp_c);

            // These three values are read from the response but never drawn. A missing field still
            // throws and skips the update.
            double precip_mm = current.getDouble("precip_mm");
            int humidity = current.getInt("humidity");
            double wind_kph = current.getDouble("wind_kph");

            if (options != null) {
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                int smallerDimension;
                if (minHeight < thresholdHeight) {
                    smallerDimension = Math.min(minWidth, thresholdWidth);
                } else {
                    smallerDimension = Math.min(minWidth, minHeight);
                }

                Log.d("WeatherWidgetProvider", "Scaling dimension: " + smallerDimension);

                views.setViewLayoutHeight(R.id.weather_widget, smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weather_widget, smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.main_layout, 0.27f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.main_layout, 0.27f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutHeight(R.id.weather_icon, 0.44f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weather_icon, smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.weather_temp, 0.44f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weather_temp, 0.44f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.weather_condition, 0.44f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weather_condition, 0.44f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutHeight(R.id.error_text, 0.46f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.date_container, 0.45f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.date_container, 0.45f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.day_container, 0.45f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.day_container, 0.45f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.weather_icon, RemoteViews.MARGIN_TOP, 0.026f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.weather_temp, RemoteViews.MARGIN_START, 0.01f * smallerDimension, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewVisibility(R.id.date_section, View.VISIBLE);
                Calendar calendar = Calendar.getInstance();
                String fullDayName = new SimpleDateFormat("EEEE", Locale.getDefault()).format(calendar.getTime()).toUpperCase();
                String dateNumber = new SimpleDateFormat("d", Locale.getDefault()).format(calendar.getTime());
                // Despite the variable name, this holds the abbreviated month, so the date reads
                // like "5 MAR".
                String shortDayName = new SimpleDateFormat("MMM", Locale.getDefault()).format(calendar.getTime()).toUpperCase();
                float fontsize = 0.11f * smallerDimension;

                Bitmap dayBitmap = TextBitmapCreator.createTextBitmap(context, fullDayName, fontsize, 4, 3, false);
                views.setImageViewBitmap(R.id.day_text, dayBitmap);

                String dateText = dateNumber + " " + shortDayName;
                dayBitmap = TextBitmapCreator.createTextBitmap(context, dateText.toUpperCase(), fontsize, 4, 3, false);
                views.setImageViewBitmap(R.id.date_text, dayBitmap);

                String conditionLabel = getConditionLabel(context, conditionText).toUpperCase();
                float conditionFontsize = 0.09f * smallerDimension;
                Bitmap conditionBitmap = TextBitmapCreator.createTextBitmap(context, conditionLabel, conditionFontsize, 4, 3, false);
                views.setImageViewBitmap(R.id.condition_text, conditionBitmap);

                String tempText = String.format(Locale.getDefault(), "%d°", tempDisplay);
                float tempFontsize = 0.13f * smallerDimension;
                Bitmap tempBitmap = TextBitmapCreator.createTextBitmap(context, tempText, tempFontsize, 4, 3, false);
                views.setImageViewBitmap(R.id.temp_text, tempBitmap);
            }

            // main_layout receives the condition icon whether or not options were present. It is
            // set again after the sizing block.
            views.setImageViewResource(R.id.main_layout, getConditionIcon(context, conditionText, isDay));
            WeatherIntentHelp.setupWeatherIntent(context, views, R.id.weather_widget, appWidgetId, WeatherSquare.class);
            appWidgetManager.updateAppWidget(appWidgetId, views);

        } catch (JSONException e) {
            Log.e("WeatherWidgetProvider", "Error parsing weather data", e);
        }
    }

    /**
     * Chooses the layout for every render path. Non-Material You always gets the configure layout,
     * whose container opens this app's store page. Inside Material You, the separate
     * "material_you" flag picks between the two small layouts.
     */
    public static RemoteViews createViews(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isMaterialYou = sharedPreferences.getBoolean("WeatherSquare", false);
        Log.d("WeatherWidgetProvider", "isMaterialYou: " + isMaterialYou);

        RemoteViews views;
        if (!isMaterialYou) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_configure_layout);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.applyPackageUri(context, new StringBuilder("market://details?id="), marketIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT means every widget shares one store
            // PendingIntent. FLAG_IMMUTABLE is required on newer Android releases.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, marketIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.configure_container, pendingIntent);
        } else {
            boolean isMaterialYouEnabled = sharedPreferences.getBoolean("material_you", false);
            if (isMaterialYouEnabled) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_small_material);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_small_old_material);
            }
        }
        return views;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                // The periodic alarm refreshes every placed instance of this provider, not just
                // the ids passed to onUpdate.
                case "com.renroza.materialyou.widgetspro.WIDGET_UPDATE":
                    // Handle regular updates
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherSquare.class);
                    for (int widgetId : widgetIds) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                        updateWidget(context, appWidgetManager, widgetId, options);
                    }
                    break;

                // A location change turns on the "WeatherSquare" flag, so the widgets leave the
                // configure layout. The flag is written before the loop because createViews reads
                // it for each widget.
                case "com.example.weatherwidget.LOCATION_UPDATED":
                    // Handle manual refresh when location changes
                    int[] updatedWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                    // A missing or empty id list does nothing, including not setting the flag.
                    if (updatedWidgetIds != null && updatedWidgetIds.length > 0) {
                        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

                        // Enable Material You
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                        // apply() writes asynchronously, but the in-memory preferences already
                        // show the new value to the reads that follow.
                        sharedPreferences.edit().putBoolean("WeatherSquare", true).apply();

                        // Update the widgets listed in the intent
                        for (int widgetId : updatedWidgetIds) {
                            Bundle options = widgetManager.getAppWidgetOptions(widgetId);
                            updateWidget(context, widgetManager, widgetId, options);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] widgetIds) {
        super.onDeleted(context, widgetIds);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherSquare.class);

        // The alarm is shared by all instances, so it is cancelled only when the last widget is
        // removed.
        if (remainingWidgetIds.length == 0) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                    WidgetIntents.actionIntent(context, WeatherSquare.class, "com.renroza.materialyou.widgetspro.WIDGET_UPDATE"),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Maps a condition text, matched case-insensitively, to a drawable. A null context returns
     * DEFAULT_CONDITION, which is 0 and not a real drawable. A null condition would throw at
     * toLowerCase.
     */
    public static int getConditionIcon(Context context, String condition, int isDay) {
        int iconResId = DEFAULT_CONDITION;

        Log.d("BitmapDebug", "Condition: " + condition + ", is_day: " + isDay);

        if (context == null) {
            Log.e("BitmapError", "Context is null");
            return DEFAULT_CONDITION;
        }

        switch (condition.toLowerCase()) {
            case "clear":
                iconResId = R.drawable.clear;
                break;

            case "partly cloudy":
                // Partly cloudy uses a separate drawable for night, when isDay is not 1.
                iconResId = isDay == 1 ? R.drawable.partly : R.drawable.mist;
                break;

            case "overcast":
            case "cloudy":
                iconResId = R.drawable.pcloudy;
                break;

            case "patchy rain possible":
            case "patchy light rain":
            case "light rain":
            case "moderate rain at times":
            case "heavy rain at times":
            case "moderate rain":
            case "heavy rain":
            case "light rain shower":
            case "moderate or heavy rain shower":
            case "torrential rain shower":
            case "light freezing rain":
            case "moderate or heavy freezing rain":
            case "fog":
            case "freezing fog":
            case "mist":
                iconResId = R.drawable.rain;
                break;

            case "patchy snow possible":
            case "patchy light snow":
            case "light snow":
            case "patchy moderate snow":
            case "moderate snow":
            case "patchy heavy snow":
            case "heavy snow":
            case "blowing snow":
            case "light snow showers":
            case "moderate or heavy snow showers":
                iconResId = R.drawable.snow;
                break;

            case "thundery outbreaks possible":
            case "patchy light rain with thunder":
            case "moderate or heavy rain with thunder":
            case "patchy light snow with thunder":
            case "moderate or heavy snow with thunder":
                iconResId = R.drawable.tstorm;
                break;

            // "sunny" and unrecognised conditions share the sunny icon
            case "sunny":
            default:
                iconResId = R.drawable.unknown;
        }

        // Only the null-context path above can leave the id at 0, because every switch branch
        // assigns a drawable.
        if (iconResId == 0) {
            Log.e("BitmapError", "Invalid drawable ID for condition: " + condition);
        }

        return iconResId;
    }

    /**
     * Returns a short display label for a condition. Several texts share one label, and any
     * unknown text, or a null context, gives "Sunny". The caller upper-cases the result.
     */
    public static String getConditionLabel(Context context, String condition) {
        if (context == null) return "Sunny";

        switch (condition.toLowerCase()) {
            case "clear":
                return "Clear";

            case "partly cloudy":
                return "Partly";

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
            case "light rain":
            case "light rain shower":
                return "Light Rain";

            case "moderate rain at times":
            case "moderate or heavy rain shower":
            case "moderate rain":
                return "Moderate Rain";

            case "heavy rain at times":
            case "heavy rain":
            case "torrential rain shower":
                return "Heavy Rain";

            case "patchy snow possible":
            case "patchy light snow":
            case "light snow":
            case "blowing snow":
                return "Light Snow";

            case "patchy moderate snow":
            case "moderate snow":
                return "Snow";

            case "light snow showers":
                return "Snow Showers";

            case "patchy heavy snow":
            case "heavy snow":
            case "moderate or heavy snow showers":
                return "Heavy Snow";

            case "thundery outbreaks possible":
                return "Thunder";

            case "patchy light rain with thunder":
            case "moderate or heavy rain with thunder":
                return "Rain Thunder";

            case "patchy light snow with thunder":
            case "moderate or heavy snow with thunder":
                return "Snow Thunder";

            case "light freezing rain":
            case "moderate or heavy freezing rain":
                return "Freezing Rain";

            default:
                return "Sunny";
        }
    }
}
