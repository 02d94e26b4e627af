package com.renroza.nothing.widgetspro.componants.weather;

import intents.WidgetIntents;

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
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.helper.WeatherIntentHelp;


import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import network.RequestQueueProvider;
import app.ui.main.ApiKeyProvider;


import miretro.WeatherWidgetCallback;

import widgetids.WidgetUtils;

public class WeatherRoundedCenter extends AppWidgetProvider {
    public static final int defaultRequestCode = 0;


    /**
     * Sets an inexact half-hour repeating alarm on elapsed time. ELAPSED_REALTIME does not wake
     * the device, so alarms that come due during sleep are held until it wakes. Calling this again
     * with an equal PendingIntent replaces the alarm rather than adding another.
     */
    public static void scheduleUpdates(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = WidgetIntents.createActionIntent(context, WeatherRoundedCenter.class, "com.renroza.nothing.widgetspro.WEATHER_ROUNDED_CENTER_UPDATE");
        // Request code 0 and this action must match those in onDeleted and onDisabled, so the
        // PendingIntents compare equal and cancel() finds this alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long INTERVAL = AlarmManager.INTERVAL_HALF_HOUR;
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + INTERVAL, INTERVAL, pendingIntent);
    }
    /**
     * Queues an asynchronous request for current conditions. The result arrives through
     * WeatherWidgetCallback, with 27 for success and 28 for failure, and not in this method.
     */
    public static void fetchWeatherData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // The location is stored per widget id. If none is stored, the default location is used.
        String location = sharedPreferences.getString(WidgetUtils.prefKey(appWidgetId, "location"), WeatherIntentHelp.getDefaultWeatherLocation(context));

        String API_KEY = ApiKeyProvider.getApiKey();
        // The location is URL-encoded because it may contain spaces or commas.
        String url = WidgetUtils.concat("https://api.weatherapi.com/v1/current.json?key=", API_KEY, "&q=", Uri.encode(location), "&aqi=no");

        RequestQueueProvider.getRequestQueue(context).add(new StringRequest(Request.Method.GET,url,
                new WeatherWidgetCallback(appWidgetId, 27, appWidgetManager, context, options),
                new WeatherWidgetCallback(appWidgetId, 28, appWidgetManager, context, options)));
    }


    public static void applyWeatherToViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String temperature, String humidity, String condition, int isDay, Bundle options) {
        RemoteViews remoteViews;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean configdone = preferences.getBoolean("WeatherRoundedCenter", false);
        int threshold = preferences.getInt("widget_min_height_threshold", 145);
        int maxWidth = preferences.getInt("widget_max_width_for_scaling", 200);

        // Until the "WeatherRoundedCenter" flag is set, the widget shows an error layout. Tapping
        // its image opens the market page for this package.
        if (!configdone) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.no_widget_error_layout);
            Intent playstore = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageData(context, new StringBuilder("market://details?id="), playstore);
            // getActivity uses the fixed request code 0 with FLAG_UPDATE_CURRENT. All widget
            // instances therefore share one PendingIntent, and it is refreshed on each update.
            PendingIntent storePendingIntent = PendingIntent.getActivity(context, defaultRequestCode, playstore, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.errorimg, storePendingIntent);
        } else {
            if (preferences.getBoolean("material_you", false)) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_weather_rounded_center);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_weather_rounded_center);
            }
        }

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Shrinks a short widget to a square: below the height threshold the side follows the
            // width, capped at maxWidth, otherwise the smaller of width and height. With threshold
            // 145 and maxWidth 200, a 250x110 dp widget gets a side of 200 and a 180x160 dp widget
            // gets 160. If the options lack these keys, getInt returns 0, so the side becomes 0.
            float size = minHeight < threshold ? Math.min(minWidth, maxWidth) : Math.min(minWidth, minHeight);
            // Sizing the views may throw on some launchers or platform levels. The exception is
            // logged and the update still goes out at the layout's default size.
            try {
                remoteViews.setViewLayoutHeight(R.id.widget_container, size, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutWidth(R.id.widget_container, size, TypedValue.COMPLEX_UNIT_DIP);

                // The icon takes 65% of the container side, so a 160 dp container gets a 104 dp
                // icon.
                float weather_size = size * 0.65f;
                remoteViews.setViewLayoutHeight(R.id.weathericon, weather_size, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutWidth(R.id.weathericon, weather_size, TypedValue.COMPLEX_UNIT_DIP);
            } catch (Exception e) {
                WidgetUtils.logError(e, new StringBuilder("Error setting widget dimensions: "), "WeatherRoundedCenterTikdi");
            }
        }

        int drawableId = 0;
        try {

            // The loading indicator is made visible and nothing here hides it again. Any later
            // change to its visibility must come from the layout or another update.
            remoteViews.setViewVisibility(R.id.loading_indicator, View.VISIBLE);

            if (context == null) {
                Log.e("BitmapError", "Context is null");
            } else {
                // These are the condition texts from the weather API, compared exactly, case
                // included. Any text not listed falls to the default cloudy icon.
                switch (condition) {
                    case "Clear":
                    case "Sunny":
                        drawableId = R.drawable.weather_sun;
                        break;
                    case "Partly Cloudy":
                    case "Partly cloudy":
                        // Only "Partly Cloudy" checks isDay, where 1 means daytime. "Clear" shows
                        // the sun even at night.
                        drawableId = isDay == 1 ? R.drawable.weather_sunwcloud : R.drawable.weather_moon_white;
                        break;
                    case "Cloudy":
                        drawableId = R.drawable.weather_cloud_new;
                        break;
                    // "Mist" is mapped to the rain icon together with the rain conditions.
                    case "Patchy rain possible", "Patchy light rain", "Light rain", "Moderate rain at times",
                         "Moderate rain", "Heavy rain at times", "Heavy rain",
                         "Light freezing rain", "Moderate or heavy freezing rain",
                         "Light rain shower", "Moderate or heavy rain shower",
                         "Torrential rain shower", "Mist":
                        drawableId = R.drawable.weather_rain;
                        break;
                    case "Patchy snow possible", "Blowing snow", "Light snow", "Patchy light snow",
                         "Patchy moderate snow", "Moderate snow", "Patchy heavy snow", "Heavy snow",
                         "Light snow showers", "Moderate or heavy snow showers":
                        drawableId = R.drawable.weather_snow_new;
                        break;
                    case "Thundery outbreaks possible", "Patchy light rain with thunder",
                         "Moderate or heavy rain with thunder", "Patchy light snow with thunder",
                         "Moderate or heavy snow with thunder":
                        drawableId = R.drawable.weather_thunder_new;
                        break;
                    default:
                        drawableId = R.drawable.cloudy;
                        break;
                }
                // Every branch above sets a nonzero resource, so this only logs when the
                // null-context path left drawableId at 0.
                if (drawableId == 0) {
                    Log.e("BitmapError", "Invalid drawable ID for condition: " + condition);
                }
            }

            // This runs even when the context was null. drawableId is then 0, and the call sits
            // inside the same catch block.
            remoteViews.setImageViewResource(R.id.weathericon, drawableId); // Set directly to ImageView

        } catch (Exception e) {
            WidgetUtils.logError(e, new StringBuilder("Error setting widget visibility or icon: "), "WeatherRoundedCenterTikdi");
        }



        WeatherIntentHelp.setupWeatherIntent(context, remoteViews,R.id.widget_container, appWidgetId, WeatherRoundedCenter.class);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

        Log.d("WeatherRoundedCenterTikdi", "Widget Updated: " + temperature + ", " + humidity + ", " + condition);
    }


    /**
     * Rebuilds the views for new size options without requesting weather, so no icon is set here.
     */
    public static void resizeWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews remoteViews;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int threshold = preferences.getInt("widget_min_height_threshold", 145);
        int maxWidth = preferences.getInt("widget_max_width_for_scaling", 200);


        boolean configdone = preferences.getBoolean("WeatherRoundedCenter", false);
        if (!configdone) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.no_widget_error_layout);
            Intent playstore = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageData(context, new StringBuilder("market://details?id="), playstore);
            PendingIntent storePendingIntent = PendingIntent.getActivity(context, defaultRequestCode, playstore, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.errorimg, storePendingIntent);

            // In the error layout the image is also sized to the square side before the container
            // is sized below.
            if (options != null) {
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                float size = minHeight < threshold ? Math.min(minWidth, maxWidth) : Math.min(minWidth, minHeight);
                remoteViews.setViewLayoutHeight(R.id.errorimg, size, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutWidth(R.id.errorimg, size, TypedValue.COMPLEX_UNIT_DIP);
            }
        } else {
            if (preferences.getBoolean("material_you", false)) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_weather_rounded_center);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_weather_rounded_center);
            }
        }

        if (options != null) {
            try {
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                float size = minHeight < threshold ? Math.min(minWidth, maxWidth) : Math.min(minWidth, minHeight);
                remoteViews.setViewLayoutHeight(R.id.widget_container, size, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutWidth(R.id.widget_container, size, TypedValue.COMPLEX_UNIT_DIP);
            } catch (Exception e) {
                WidgetUtils.logError(e, new StringBuilder("Error setting error visibility: "), "WeatherRoundedCenterTikdi");
            }
        }

        WeatherIntentHelp.setupWeatherIntent(context, remoteViews,R.id.widget_container, appWidgetId, WeatherRoundedCenter.class);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize triggers a full network fetch, not resizeWidget, so every size change costs one
        // API request.
        fetchWeatherData(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The ids are read again after deletion. The shared alarm is cancelled only when no
        // instance of this widget is left.
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherRoundedCenter.class);

        if (widgetIds.length == 0) {
            Intent intent = WidgetIntents.createActionIntent(context, WeatherRoundedCenter.class, "com.renroza.nothing.widgetspro.WEATHER_ROUNDED_CENTER_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        Intent intent = WidgetIntents.createActionIntent(context, WeatherRoundedCenter.class, "com.renroza.nothing.widgetspro.WEATHER_ROUNDED_CENTER_UPDATE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Here a null AlarmManager is tolerated. onDeleted and scheduleUpdates do not check for
        // null.
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
            Log.d("WeatherRoundedCenterTikdi", "Alarm canceled.");
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Calls super first so the framework's dispatch to onUpdate, onDeleted and the others
        // still happens. APPWIDGET_UPDATE is therefore handled twice: once through onUpdate and
        // again below.
        if (intent.getAction() != null) {
            switch (intent.getAction()) {

                case "com.renroza.nothing.widgetspro.WEATHER_ROUNDED_CENTER_UPDATE":
                // The custom alarm action and the system update both refresh every instance, then
                // re-arm the alarm.
                case "android.appwidget.action.APPWIDGET_UPDATE":
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherRoundedCenter.class);
                    for (int appWidgetId : appWidgetIds) {
                        Log.d("WeatherRoundedCenterTikdi", "Widget is being updated.");
                        fetchWeatherData(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                    scheduleUpdates(context);
                    break;
                // Three location broadcast actions are accepted. Only the ids listed in the
                // "appWidgetIds" extra are refreshed, and a missing or empty extra does nothing.
                case "com.renroza.nothing.widgetspro.LOCATION_UPDATED":
                case "com.renroza.materialyou.widgetspro.LOCATION_UPDATED":
                case "com.example.weatherwidget.LOCATION_UPDATED":
                    int[] widgetIds = intent.getIntArrayExtra("appWidgetIds");
                    if (widgetIds != null && widgetIds.length > 0) {
                        AppWidgetManager appWidgetManagerloc = AppWidgetManager.getInstance(context);
                        for (int widgetId : widgetIds) {
                            Bundle options = appWidgetManagerloc.getAppWidgetOptions(widgetId);
                            fetchWeatherData(context, appWidgetManagerloc, widgetId, options);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The theme service is started before fetching, so layout choices stay in step with theme
        // changes.
        ServiceHelper.startServiceIfNotStarted(context, WeatherRoundedCenter.class , ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            fetchWeatherData(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
        scheduleUpdates(context);
    }
}
