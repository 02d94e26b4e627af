package com.renroza.nothing.widgetspro.componants.weather;

import miretro.WeatherWidgetCallback;

import intents.WidgetIntents;

import helpers.PrefsHelper;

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
import com.renroza.nothing.widgetspro.helper.WeatherIntentHelp;


import widgetids.WidgetUtils;


import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import network.RequestQueueProvider;
import com.android.volley.DefaultRetryPolicy;
import app.ui.main.ApiKeyProvider;


/**
 * Humidity tile that draws a square progress ring from a weather API response, refreshed by a
 * repeating alarm and by location-change broadcasts.
 */
public class HumidityWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, HumidityWidget.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
        // Schedule periodic alarm
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm intent must match the one built in onDeleted exactly (same class, action and
        // request code 0) or the cancel there will not find this alarm.
        Intent intent = WidgetIntents.createActionIntent(context, HumidityWidget.class, "com.renroza.nothing.widgetspro.HUMIDITY_WIDGET_UPDATE");
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
        long interval = 30 * 60 * 1000; // 30 minutes
        // ELAPSED_REALTIME does not wake the device, so a refresh due while asleep waits until the
        // device wakes. Rescheduling with an equal PendingIntent replaces the earlier alarm
        // instead of adding another.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval, pendingIntent);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        // Extract the min width and height for logging
        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        // Logging happens after the redraw, so a failure while building the message cannot block
        // the resize update.
        PrefsHelper.logMessage(PrefsHelper.buildMessage(appWidgetId, minWidth, "Widget resized: ", " - Width: ", ", Height: "), minHeight, "HumidityWidget");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Cancels the shared alarm only when no widget of this class is left, since one alarm
        // serves all of them.
        int[] allWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, HumidityWidget.class);
        if (allWidgetIds.length == 0) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = WidgetIntents.createActionIntent(context, HumidityWidget.class, "com.renroza.nothing.widgetspro.HUMIDITY_WIDGET_UPDATE");
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // A null action is ignored; the switch on a null string would otherwise throw.
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case "com.renroza.nothing.widgetspro.HUMIDITY_WIDGET_UPDATE":
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] allWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, HumidityWidget.class);
                    for (int appWidgetId : allWidgetIds) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        updateWidget(context, appWidgetManager, appWidgetId, options);
                    }
                    break;

                case "com.example.weatherwidget.LOCATION_UPDATED":
                    int[] updatedWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                    if (updatedWidgetIds != null && updatedWidgetIds.length > 0) {
                        AppWidgetManager appWidgetManager2 = AppWidgetManager.getInstance(context);
                        for (int appWidgetId : updatedWidgetIds) {
                            Bundle options = appWidgetManager2.getAppWidgetOptions(appWidgetId);
                            updateWidget(context, appWidgetManager2, appWidgetId, options);
                        }
                    }
                    break;

                // Handles the standard update broadcast directly as well as through super; with no
                // IDs in the extra, every existing widget of this class is refreshed instead.
                case "android.appwidget.action.APPWIDGET_UPDATE":
                    int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                    if (appWidgetIds != null && appWidgetIds.length > 0) {
                        AppWidgetManager appWidgetManager3 = AppWidgetManager.getInstance(context);
                        for (int appWidgetId : appWidgetIds) {
                            Bundle options = appWidgetManager3.getAppWidgetOptions(appWidgetId);
                            updateWidget(context, appWidgetManager3, appWidgetId, options);
                        }
                    } else {
                        // If no IDs are provided, get all widget IDs
                        AppWidgetManager appWidgetManager4 = AppWidgetManager.getInstance(context);
                        int[] allWidgetIds2 = WidgetUtils.getWidgetIds(appWidgetManager4, context, HumidityWidget.class);
                        for (int appWidgetId : allWidgetIds2) {
                            Bundle options = appWidgetManager4.getAppWidgetOptions(appWidgetId);
                            updateWidget(context, appWidgetManager4, appWidgetId, options);
                        }
                    }
                    break;
            }
        }
    }

    public static final int FLAG_NONE = 0;

    /**
     * Two-phase refresh: first pushes a placeholder with the ring at 0 so the layout sizes right
     * away, then queues a network request whose callback fills in real data.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isPremiumUser = prefs.getBoolean("HumidityWidget", false);

        // Both limits are in dp and can be overridden through preferences; the defaults are 145
        // and 200.
        int MIN_HEIGHT_THRESHOLD = prefs.getInt("widget_min_height_threshold", 145);
        final int MAX_WIDTH_FOR_SCALING =  prefs.getInt("widget_max_width_for_scaling", 200);

        if (!isPremiumUser) {
            views = new RemoteViews(context.getPackageName(), R.layout.non_pro_widget);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.buildMarketUri(context, new StringBuilder("market://details?id="), intent);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.nonprolayout, pendingIntent);
        }
        else {

            boolean isMaterialYou = prefs.getBoolean("material_you", false);
            if (isMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.row_humidity_material_condition);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.row_humidity_condition_inf);
            }
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // Location is stored per widget ID, so two humidity widgets can show different places;
        // unset IDs fall back to the default location.
        String location = sharedPreferences.getString(WidgetUtils.prefKey(appWidgetId, "location"), WeatherIntentHelp.getDefaultWeatherLocation(context));
        Log.d("HumidityWidget", "Updating widget id: " + appWidgetId + " with location: " + location);


        WeatherIntentHelp.setupWeatherIntent(context, views, R.id.root_layout_humidity, appWidgetId, HumidityWidget.class);

        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // A short widget is sized from its width, capped at the max scaling width; otherwise
            // it is sized from its smaller side. For example, 250x120 gives min(250, 200) = 200,
            // while 180x160 gives min(180, 160) = 160.
            int size=minHeight<MIN_HEIGHT_THRESHOLD? Math.min(minWidth, MAX_WIDTH_FOR_SCALING):Math.min(minWidth, minHeight);
            views.setViewLayoutHeight(R.id.root_layout_humidity, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.root_layout_humidity, size, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.imageView_humidity, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.imageView_humidity, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setImageViewResource(R.id.imageView_humidity, R.drawable.humidity_draw);
            views.setProgressBar(R.id.circular_progress_humidity, 100, 0, false);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);

        // The location goes into a query parameter, so it is URI-encoded; names with spaces or
        // commas would otherwise break the URL.
        String encodedLocation = Uri.encode(location);
        String url = WidgetUtils.buildUrl(
                "https://api.weatherapi.com/v1/current.json?key=",
                ApiKeyProvider.getApiKey(),
                "&q=",
                encodedLocation,
                "&aqi=no"
        );
        Log.d("HumidityWidget", "Fetching weather for location: " + location);

        RequestQueue requestQueue = RequestQueueProvider.getRequestQueue(context);
        Request<?> stringRequest = new JsonObjectRequest(Request.Method.GET,url, null,
                new WeatherWidgetCallback(appWidgetId, FLAG_NONE, appWidgetManager, context, newOptions),
                error -> Log.e("HumidityWidget", "Error fetching weather data: " + error));
        // Sets a 10000 ms request timeout with 2 retries on the request object before it is
        // queued.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Called with a parsed API response. A missing "current" or "location" object or field raises
     * JSONException, which is logged, and the widget keeps its previous views.
     */
    public static void updateWidgetWithData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject responseObject, Bundle newOptions) {
        try {
            RemoteViews views;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isPremiumUser = prefs.getBoolean("HumidityWidget", false);
            int MIN_HEIGHT_THRESHOLD = prefs.getInt("widget_min_height_threshold", 145);
            final int MAX_WIDTH_FOR_SCALING =  prefs.getInt("widget_max_width_for_scaling", 200);

            if (!isPremiumUser) {
                views = new RemoteViews(context.getPackageName(), R.layout.non_pro_widget);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.nonprolayout, pendingIntent);
            }
            else {
            boolean isMaterialYou = prefs.getBoolean("material_you", false);
            if (isMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.row_humidity_material_condition);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.row_humidity_condition_inf);
            }
            }

            JSONObject currentObj = responseObject.getJSONObject("current");
            JSONObject locationObj = responseObject.getJSONObject("location");
            int humidity = currentObj.getInt("humidity");
            String locationNameFromResponse = locationObj.getString("name");
            Log.d("HumidityWidget", "Updating widget with location: " + locationNameFromResponse + " | Humidity: " + humidity);

         // Dew point follows the Fahrenheit preference, reading dewpoint_f or dewpoint_c to match.
         double dewpoint = prefs.getBoolean("show_temp_fahrenheit", false)
                    ? currentObj.getDouble("dewpoint_f")
                    : currentObj.getDouble("dewpoint_c");

            WeatherIntentHelp.setupWeatherIntent(context, views, R.id.root_layout_humidity, appWidgetId, HumidityWidget.class);

            if (newOptions != null) {
                int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                // Same size rule as updateWidget, so the placeholder and the filled view have the
                // same dimensions.
                int size=minHeight < MIN_HEIGHT_THRESHOLD ? Math.min(minWidth, MAX_WIDTH_FOR_SCALING):Math.min(minWidth, minHeight);
                views.setViewLayoutHeight(R.id.root_layout_humidity, size, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.root_layout_humidity, size, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutHeight(R.id.imageView_humidity, size, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.imageView_humidity, size, TypedValue.COMPLEX_UNIT_DIP);
                views.setImageViewResource(R.id.imageView_humidity, R.drawable.humidity_draw);
                // The ring's maximum is 100 because the humidity field is a percentage.
                views.setProgressBar(R.id.circular_progress_humidity, 100, humidity, false);
                views.setImageViewBitmap(R.id.humidity_dewpoint, TextBitmapCreator.createTextBitmap
                        (context, String.valueOf(dewpoint)+" Dew Point", size*0.08f, 4, 3, false));
                views.setImageViewBitmap(R.id.humidii, TextBitmapCreator.createTextBitmap
                        (context, "Humidity", size*0.09f, 4, 3, false));

                // Margins are proportional to size so the text keeps its position inside the ring;
                // at size 200 they are 80 and 140 dp.
                views.setViewLayoutMargin(R.id.imageView_humidity_TEXT, RemoteViews.MARGIN_TOP, 0.4f * size, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.humidity_dewpoint, RemoteViews.MARGIN_TOP, 0.7f * size, TypedValue.COMPLEX_UNIT_DIP);


            }
            // Update the widget with the new data
            appWidgetManager.updateAppWidget(appWidgetId, views);

        } catch (JSONException e) {
            Log.e("HumidityWidget", "Error parsing weather data", e);
        }
    }
}
