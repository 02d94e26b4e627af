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
import com.renroza.nothing.widgetspro.helper.WeatherIntentHelper;


import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import network.RequestQueueProvider;
import app.ui.main.ApiKeyProvider;



import widgetids.WidgetUtils;

import miretro.WeatherWidgetCallback;

/**
 * Home-screen widget that shows a location's date line, time line and a condition icon from the
 * weather API. All rendering goes through static methods so the request callbacks can redraw a
 * widget without an instance.
 */
public class LocationWeatherCenterR extends AppWidgetProvider {

    /**
     * The same request code and action intent are used in schedulePeriodicUpdates and onDeleted,
     * so the cancel matches the PendingIntent that was scheduled.
     */
    public static final int REQUEST_CODE = 0;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme service before any widget is drawn, so each onUpdate makes sure it is
        // running.
        ServiceHelper.startServiceIfNotStarted(context, LocationWeatherCenterR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            fetchWeather(context, appWidgetManager, appWidgetId, options);
        }
        // Rescheduling replaces the existing repeating alarm, because FLAG_UPDATE_CURRENT with the
        // same request code and intent resolves to the same PendingIntent.
        schedulePeriodicUpdates(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Broadcasts without an action cannot match any case below, so they are ignored after the
        // base class has handled them.
        if (intent.getAction() == null) return;

        switch (intent.getAction()) {
            // Three action names are accepted for a location change. Only the widget ids carried
            // in the extra are refreshed, and a missing or empty array does nothing.
            case "com.example.weatherwidget.LOCATION_UPDATED":
            case "com.renroza.nothing.widgetspro.LOCATION_UPDATED":
            case "com.renroza.materialyou.widgetspro.LOCATION_UPDATED":

                int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                if (appWidgetIds != null && appWidgetIds.length > 0) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int appWidgetId : appWidgetIds) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        fetchWeather(context, appWidgetManager, appWidgetId, options);
                    }
                }
                break;

            // The periodic alarm and the system update broadcast both refresh every instance of
            // this provider and then re-arm the alarm.
            case "com.renroza.nothing.widgetspro.LOCATION_WEATHER_CENTER_UPDATE":
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] certainWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, LocationWeatherCenterR.class);
                for (int appWidgetId : certainWidgetIds) {
                    Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    fetchWeather(context, appWidgetManager, appWidgetId, options);
                }
                schedulePeriodicUpdates(context);
                break;
        }
    }

    /**
     * A resize changes the scaling dimension, so the widget is fetched and redrawn with the new
     * options bundle.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        fetchWeather(context, appWidgetManager, appWidgetId, newOptions);
        int width = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        String logMessage = "Widget resized: " + appWidgetId + " - Width: " + width + ", Height: " + height;
        Log.d("LocationWeatherCenterTikdi", logMessage);
    }

    /**
     * Repeats every 20 minutes: 1000 * 60 * 20 = 1,200,000 ms. The first run is one interval from
     * now. ELAPSED_REALTIME does not wake the device, so alarms that fall due during sleep are
     * delivered late.
     */
    public static void schedulePeriodicUpdates(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = WidgetIntents.createActionIntent(context,
                LocationWeatherCenterR.class, "com.renroza.nothing.widgetspro.LOCATION_WEATHER_CENTER_UPDATE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long intervalMillis = (1000 * 60 * 20);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + intervalMillis,
                intervalMillis,
                pendingIntent);

        Log.d("LocationWeatherCenterTikdi", "Scheduled periodic updates for visibility widgets");
    }

    /**
     * Location is stored per widget id in "WeatherWidgetPrefs". If none is saved, the helper's
     * default location is used.
     */
    public static void fetchWeather(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        String savedLocation = prefs.getString(WidgetUtils.buildKey(appWidgetId, "location"),
                WeatherIntentHelper.getDefaultWeatherLocation(context));
        // The location is URI-encoded so that spaces, commas and other reserved characters survive
        // as the q query parameter.
        String encodedLocation = Uri.encode(savedLocation);  // Encode the location

        String url = WidgetUtils.concat("https://api.weatherapi.com/v1/current.json?key=", ApiKeyProvider.getApiKey(), "&q=", encodedLocation, "&aqi=no");
        RequestQueue queue = RequestQueueProvider.getRequestQueue(context);
        // Both callbacks carry the widget id and options, so the response is drawn on the widget
        // that asked. Codes 8 and 9 choose the callback's branch.
        Request<?> stringRequest = new StringRequest(Request.Method.GET,url,
                new WeatherWidgetCallback(
                        appWidgetId,
                        8, appWidgetManager, context, options),
                new WeatherWidgetCallback(
                        appWidgetId,
                        9, appWidgetManager, context, options));

        queue.add(stringRequest);
    }

    /**
     * Draws the success state. date and time are rendered as bitmaps, and condition selects the
     * icon. isDay == 1 picks the day variant where one exists.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                    String date, String time, String condition, int isDay, Bundle appWidgetOptions) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Without the verified flag, the widget shows the unsupported layout and opens the store
        // page on tap. Sizing and the icon are still applied to those views.
        boolean licenseVerified = prefs.getBoolean("LocationWeatherCenterR", false);
        // Widgets shorter than this threshold are scaled by width, capped at the second
        // preference. Otherwise the smaller of width and height is used.
        int widgetMinHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int widgetMaxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;

        if (!licenseVerified) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_unsupported);

            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            playStoreIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent playStorePendingIntent = PendingIntent.getActivity(context, 0, playStoreIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.page, playStorePendingIntent);

        } else {
            boolean isMaterialYouEnabled = prefs.getBoolean("material_you", false);
            if (isMaterialYouEnabled) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_location_weather_center_r_material);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_location_weather_center_r);
            }
        }

        // Hides the error panel and shows the content. The call is guarded because the unsupported
        // layout may lack these ids.
        try {
            views.setViewVisibility(R.id.error_msg_layout, View.GONE);
            views.setViewVisibility(R.id.content_layout, View.VISIBLE);
        } catch (Exception e) {
            Log.e("LocationWeatherCenterTikdi", "Error setting visibility for UI elements", e);
        }

        if (appWidgetOptions != null) {
            int width = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int height = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            float actualLayoutMinDimension;

            // Example: a 250x120 widget is below the 145 threshold, so it uses min(250, 200) =
            // 200. A 180x220 widget uses min(180, 220) = 180.
            if (height < widgetMinHeightThreshold) {
                actualLayoutMinDimension = Math.min(width, widgetMaxWidthForScaling);
            } else {
                actualLayoutMinDimension = Math.min(width, height);
            }

            try {
                // With a dimension of 200, the icon is 200 * 0.2694 ≈ 53.9 and the text size is
                // 200 * 0.1077 ≈ 21.5. The icon size and margins are in dp.
                views.setViewLayoutHeight(R.id.weather_icon, actualLayoutMinDimension * 0.2694f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weather_icon, actualLayoutMinDimension * 0.2694f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.location_id, RemoteViews.MARGIN_BOTTOM, actualLayoutMinDimension * 0.05f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.temperature_id, RemoteViews.MARGIN_TOP, actualLayoutMinDimension * 0.06f, TypedValue.COMPLEX_UNIT_DIP);

                // Text goes through bitmaps instead of setTextViewText so it can scale with the
                // widget. A null date throws here and is caught below, which leaves the icon
                // unset.
                final String locationText = date.toUpperCase();
                Bitmap locationTextBitmap = TextBitmapCreator.createTextBitmap(context, locationText,
                        actualLayoutMinDimension * 0.1077f, 4, 3, false);
                views.setImageViewBitmap(R.id.location_id, locationTextBitmap);

                final String temperatureText = time;
                Bitmap temperatureTextBitmap = TextBitmapCreator.createTextBitmap(context, temperatureText,
                        actualLayoutMinDimension * 0.1077f, 4, 3, false);
                views.setImageViewBitmap(R.id.temperature_id, temperatureTextBitmap);

                int iconResId = 0;
                if (context == null) {
                    Log.e("BitmapError", "Context is null");
                } else {
                    // Matching is exact and case-sensitive on the API condition text. Any unlisted
                    // text falls to the default drawable, so iconResId is only 0 when context is
                    // null.
                    switch (condition) {
                        case "Light freezing rain":
                        case "Light rain":
                        case "Light rain shower":
                        case "Moderate or heavy rain shower":
                        case "Mist":
                        case "Heavy rain at times":
                        case "Heavy rain":
                        case "Moderate rain at times":
                        case "Moderate rain":
                        case "Patchy light rain":
                        case "Patchy rain possible":
                        case "Torrential rain shower":
                        case "Moderate or heavy freezing rain":
                            iconResId = R.drawable.ic_rainy;
                            break;

                        case "Light snow":
                        case "Light snow showers":
                        case "Moderate snow":
                        case "Blowing snow":
                        case "Heavy snow":
                        case "Patchy light snow":
                        case "Patchy heavy snow":
                        case "Moderate or heavy snow showers":
                        case "Patchy snow possible":
                        case "Patchy moderate snow":
                            iconResId = R.drawable.weather03_clouds_04;
                            break;

                        case "Partly Cloudy":
                        case "Partly cloudy":
                            if (isDay == 1) {
                                iconResId = R.drawable.ic_partly_cloudy_day;
                            } else {
                                iconResId = R.drawable.ic_partly_cloudy;
                            }
                            break;

                        case "Cloudy":
                            iconResId = R.drawable.ic_cloudy;
                            break;

                        case "Clear":
                        case "Sunny":
                            iconResId = R.drawable.sunnyw;
                            break;

                        case "Moderate or heavy rain with thunder":
                        case "Patchy light rain with thunder":
                        case "Moderate or heavy snow with thunder":
                        case "Patchy light snow with thunder":
                        case "Thundery outbreaks possible":
                            iconResId = R.drawable.weather11_clouds_storm_03;
                            break;

                        default:
                            iconResId = R.drawable.weather_status;
                            break;
                    }

                    if (iconResId == 0) {
                        Log.e("BitmapError", "Invalid drawable ID for condition: " + condition);
                    }
                }

                // With a null context this passes resource id 0.
                views.setImageViewResource(R.id.weather_icon, iconResId);

            } catch (Exception e) {
                Log.e("LocationWeatherCenterTikdi", "Error setting UI elements", e);
            }
        }

        // Sets the tap target on every path, including the unsupported layout.
        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.userloccl, appWidgetId, LocationWeatherCenterR.class);
        appWidgetManager.updateAppWidget(appWidgetId, views);
        Log.d("LocationWeatherCenterTikdi", "Widget Updated: " + date + ", " + time + ", " + condition);
    }


    /**
     * Mirror of the success state: shows the error panel and hides the content. It uses the same
     * license and layout selection as updateWidget.
     */
    public static void showErrorState(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean licenseVerified = prefs.getBoolean("LocationWeatherCenterR", false);
        int widgetMinHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int widgetMaxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;

        if (!licenseVerified) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_unsupported);

            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            playStoreIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent playStorePendingIntent = PendingIntent.getActivity(context, 0, playStoreIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.page, playStorePendingIntent);

            if (options != null) {
                int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                if (height < widgetMinHeightThreshold) {
                    Math.min(width, widgetMaxWidthForScaling);
                } else {
                    Math.min(width, height);
                }
            }

        } else {

            boolean isMaterialYouEnabled = prefs.getBoolean("material_you", false);
            if (isMaterialYouEnabled) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_location_weather_center_r_material);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_location_weather_center_r);
            }
        }

        try {
            views.setViewVisibility(R.id.error_msg_layout, View.VISIBLE);
            views.setViewVisibility(R.id.content_layout, View.GONE);
        } catch (Exception e) {
            Log.e("LocationWeatherCenterTikdi", "Error setting visibility for error elements", e);
        }

        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.userloccl, appWidgetId, LocationWeatherCenterR.class);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, LocationWeatherCenterR.class);

        // The alarm is cancelled only when the last instance is removed. Otherwise the remaining
        // widgets would stop refreshing.
        if (remainingWidgetIds.length == 0) {
            Intent intent = WidgetIntents.createActionIntent(context,
                    LocationWeatherCenterR.class, "com.renroza.nothing.widgetspro.LOCATION_WEATHER_CENTER_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            Log.d("LocationWeatherCenterTikdi", "Cancelled all periodic updates - no widgets remaining");
        }
    }
}
