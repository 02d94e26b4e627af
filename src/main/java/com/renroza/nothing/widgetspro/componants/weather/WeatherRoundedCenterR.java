package com.renroza.nothing.widgetspro.componants.weather;

import intents.WidgetIntents;

import miretro.WeatherLargeWidget;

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
import com.renroza.nothing.widgetspro.helper.WeatherIntentHelper;


import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import network.RequestQueueProvider;
import app.ui.main.ApiKeyProvider;


import widgetids.WidgetUtils;

import miretro.WeatherWidgetCallback;

import miretro.WeatherErrorCallback;

public class WeatherRoundedCenterR extends AppWidgetProvider {

    public static final int BASE_INDEX = 0;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Ensure the ThemeCheckerService is running
        ServiceHelper.startServiceIfNotStarted(context, WeatherRoundedCenterR.class, ThemeCheckerService.class);

        // Update each widget instance
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            fetchWeather(context, appWidgetManager, appWidgetId, options);
        }

        // Schedule periodic updates
        scheduleUpdateAlarm(context);
    }

    /**
     * Resizing a widget triggers a full refetch so the icon can be resized with fresh data.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        fetchWeather(context, appWidgetManager, appWidgetId, newOptions);
    }

    public static void fetchWeather(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // The location is stored per widget id. An instance with no saved location falls back to
        // the shared default.
        String savedLocation = prefs.getString(WidgetUtils.keyWithId(appWidgetId, "location"), WeatherIntentHelper.getDefaultWeatherLocation(context));

        String url = WidgetUtils.concat(
                "https://api.weatherapi.com/v1/current.json?key=", ApiKeyProvider.getApiKey(),
                "&q=", Uri.encode(savedLocation),
                "&aqi=no"
        );

        // The callbacks carry the widget id and options, so the response or failure is drawn onto
        // this one instance. The update is asynchronous, and the views change only when the
        // request finishes.
        StringRequest request = new StringRequest(Request.Method.GET,url, new WeatherWidgetCallback(appWidgetId, 29, appWidgetManager,context, options), new WeatherErrorCallback(context,appWidgetManager,appWidgetId,options));

        RequestQueueProvider.getRequestQueue(context).add(request);
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String temperature, String city, String condition, int isDay, Bundle options) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The preference key is the class name. A missing value reads as false, so the no-license
        // layout is shown until it is set.
        boolean isLicenseValid = sharedPreferences.getBoolean("WeatherRoundedCenterR", false);
        int widgetMinHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int widgetMaxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        if (!isLicenseValid) {
            views = new RemoteViews(context.getPackageName(), R.layout.weather_no_license);

            // Setup purchase intent
            Intent purchaseIntent = new Intent(Intent.ACTION_VIEW);
            purchaseIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            // Android 12+ targets require a mutability flag. Request code 0 is used for every
            // instance, which is fine here because the purchase intent is identical for all of
            // them.
            PendingIntent purchasePendingIntent = PendingIntent.getActivity(context, 0, purchaseIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.purchase_button, purchasePendingIntent);
        } else {
            boolean isMaterialYouEnabled = sharedPreferences.getBoolean("material_you", false);
            views = isMaterialYouEnabled
                    ? new RemoteViews(context.getPackageName(), R.layout.weather_rounded_center_widget_material)
                    : new RemoteViews(context.getPackageName(), R.layout.weather_rounded_center_widget);
        }

        // Ensure options is not null before using
        if (options != null) {
            // A key missing from the options bundle reads as 0, so the icon can be sized to 0 dp.
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // The icon size comes from the host's reported minimum size. A short widget uses its
            // width, capped at the stored limit. A taller one uses the smaller of its width and
            // height. For example, 250x120 dp with threshold 145 gives min(250, 200) = 200, then
            // 130 dp after scaling. 180x160 dp gives 160, then 104 dp.
            float baseWidgetSize = (minHeight < widgetMinHeightThreshold)
                    ? Math.min(minWidth, widgetMaxWidthForScaling)
                    : Math.min(minWidth, minHeight);

            float widgetSize = baseWidgetSize * 0.65f; // Scale the icon down to 65%

            try {
                // Failures while sizing are logged and the update continues with the layout's own
                // dimensions.
                views.setViewLayoutHeight(R.id.weather_image, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weather_image, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
            } catch (Exception e) {
                Log.e("WeatherRoundedCenterTikdi", "Error setting widget dimensions: " + e.getMessage());
            }
        }

        try {
            views.setViewVisibility(R.id.error_view, View.GONE);
            views.setViewVisibility(R.id.city_layout, View.VISIBLE);
            int drawableId = 0;
            if (context != null) {
                // Switching on a null condition throws NullPointerException. The catch below logs
                // it, and the icon is left unset for this update.
                switch (condition) {
                    case "Clear":
                        drawableId = R.drawable.weather_icon_clear_night_nt;
                        break;
                    case "Partly Cloudy":
                    case "Partly cloudy":
                        if (isDay == 1) {
                            drawableId = R.drawable.weather_icon_partly_cloudy_day_nt;
                        } else {
                            drawableId = R.drawable.weather_icon_partly_cloudy_night_nt;
                        }
                        break;
                    case "Cloudy":
                        drawableId = R.drawable.weather_icon_cloudy_nt;
                        break;
                    case "Mist":
                    case "Patchy rain possible":
                    case "Patchy light rain":
                    case "Light rain":
                    case "Light freezing rain":
                    case "Light rain shower":
                    case "Moderate rain at times":
                    case "Moderate rain":
                    case "Heavy rain at times":
                    case "Heavy rain":
                    case "Moderate or heavy freezing rain":
                    case "Moderate or heavy rain shower":
                    case "Torrential rain shower":
                        drawableId = R.drawable.weather_icon_rain_rounded_nt;
                        break;
                    case "Patchy snow possible":
                    case "Patchy moderate snow":
                    case "Moderate snow":
                    case "Patchy light snow":
                    case "Light snow":
                    case "Patchy heavy snow":
                    case "Heavy snow":
                    case "Light snow showers":
                    case "Moderate or heavy snow showers":
                    case "Blowing snow":
                        drawableId = R.drawable.weather_icon_snow_rounded_nt;
                        break;
                    case "Thundery outbreaks possible":
                    case "Patchy light rain with thunder":
                    case "Moderate or heavy rain with thunder":
                    case "Moderate or heavy snow with thunder":
                    case "Patchy light snow with thunder":
                        drawableId = R.drawable.weather_icon_thunderstorm_nt;
                        break;
                    default:
                        drawableId = R.drawable.weather_icon_default_nt; // Default placeholder
                }
                if (drawableId == 0) {
                    Log.e("BitmapError", "Invalid drawable ID for condition: " + condition);
                }
            } else {
                Log.e("BitmapError", "Context is null");
            }
            views.setImageViewResource(R.id.weather_image, drawableId);
        } catch (Exception e) {
            Log.e("WeatherRoundedCenterTikdi", "Error setting widget visibility or icon: " + e.getMessage());
        }

        // Common click intent
        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.weather_container, appWidgetId, WeatherRoundedCenterR.class);
        // updateAppWidget replaces the whole view tree. Every path therefore sets both error_view
        // and city_layout visibility explicitly instead of relying on the previous state.
        appWidgetManager.updateAppWidget(appWidgetId, views);
        Log.d("WeatherRoundedCenterTikdi", "Widget Updated: " + temperature + ", " + city + ", " + condition);
    }

    public static void showErrorState(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        boolean isLicenseValid = sharedPreferences.getBoolean("WeatherRoundedCenterR", false);
        int widgetMinHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int widgetMaxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;

        if (!isLicenseValid) {
            views = new RemoteViews(context.getPackageName(), R.layout.weather_no_license);

            // Setup purchase intent
            Intent purchaseIntent = new Intent(Intent.ACTION_VIEW);
            purchaseIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent purchasePendingIntent = PendingIntent.getActivity(context, 0, purchaseIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.purchase_button, purchasePendingIntent);

            // Ensure options is not null before using
            if (options != null) {
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                // This uses the same size rule as updateWidget but without the 65% scale, and it
                // sizes the purchase button instead of the icon.
                float baseWidgetSize = (minHeight < widgetMinHeightThreshold)
                        ? Math.min(minWidth, widgetMaxWidthForScaling)
                        : Math.min(minWidth, minHeight);

                views.setViewLayoutHeight(R.id.purchase_button, baseWidgetSize, TypedValue.COMPLEX_UNIT_DIP);
            }
        } else {
            boolean isMaterialYouEnabled = sharedPreferences.getBoolean("material_you", false);
            views = isMaterialYouEnabled
                    ? new RemoteViews(context.getPackageName(), R.layout.weather_rounded_center_widget_material)
                    : new RemoteViews(context.getPackageName(), R.layout.weather_rounded_center_widget);
        }

        try {
            // This is the mirror of updateWidget: the error view is shown and the city block
            // hidden on the same layout.
            views.setViewVisibility(R.id.error_view, View.VISIBLE);
            views.setViewVisibility(R.id.city_layout, View.GONE);

            if (options != null) {
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                float widgetSize = Math.min(minWidth, minHeight);
            }
        } catch (Exception e) {
            Log.e("WeatherRoundedCenterTikdi", "Error setting error visibility: " + e.getMessage());
        }

        // Common click intent
        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.weather_container, appWidgetId, WeatherRoundedCenterR.class);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // The null check is needed because switching on a null String throws.
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case "com.renroza.nothing.widgetspro.WEATHER_ROUNDED_CENTER_UPDATE":
                // The custom alarm action and the system update both refresh every instance of
                // this provider. They also re-arm the repeating alarm.
                case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, WeatherRoundedCenterR.class);
                    for (int appWidgetId : appWidgetIds) {
                        Log.d("WeatherRoundedCenterTikdi", "Widget is being updated.");
                        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        fetchWeather(context, appWidgetManager, appWidgetId, options);
                    }
                    scheduleUpdateAlarm(context);
                    break;

                case "com.example.weatherwidget.LOCATION_UPDATED":
                case "com.renroza.nothing.widgetspro.LOCATION_UPDATED":
                case "com.renroza.materialyou.widgetspro.LOCATION_UPDATED":
                    // Location broadcasts refresh only the ids they carry. A missing or empty
                    // array does nothing, and this path does not reschedule the alarm.
                    int[] widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    if (widgetIds != null && widgetIds.length > 0) {
                        AppWidgetManager manager = AppWidgetManager.getInstance(context);
                        for (int widgetId : widgetIds) {
                            Bundle options = manager.getAppWidgetOptions(widgetId);
                            fetchWeather(context, manager, widgetId, options);
                        }
                    }
                    break;
            }
        }
    }

    public static void scheduleUpdateAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = WidgetIntents.createIntent(context, WeatherRoundedCenterR.class, "com.renroza.nothing.widgetspro.WEATHER_ROUNDED_CENTER_UPDATE");
        // With the same request code and an equal intent, FLAG_UPDATE_CURRENT reuses the existing
        // PendingIntent. setRepeating then replaces the earlier schedule instead of adding a
        // second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                BASE_INDEX,
                intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );
        // 30 * 60 * 1000 = 1,800,000 ms, which fits in int before widening to long.
        long updateInterval = 30 * 60 * 1000;  // 30 minutes in milliseconds
        // ELAPSED_REALTIME does not wake the device, so an alarm due during sleep fires at the
        // next wake. Since API 19, setRepeating delivery is inexact.
        alarmManager.setRepeating(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + updateInterval,
                updateInterval,
                pendingIntent
        );
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgets = WidgetUtils.getAppWidgetIds(appWidgetManager, context, WeatherRoundedCenterR.class);

        // Stop the alarm manager only if there are no remaining widgets of this type
        if (remainingWidgets.length == 0) {
            Intent updateIntent = WidgetIntents.createIntent(context, WeatherRoundedCenterR.class, "com.renroza.nothing.widgetspro.WEATHER_ROUNDED_CENTER_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, BASE_INDEX, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = WidgetIntents.createIntent(context, WeatherRoundedCenterR.class, "com.renroza.nothing.widgetspro.WEATHER_ROUNDED_CENTER_UPDATE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                BASE_INDEX,
                intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        // getSystemService can return null, so the cancel is guarded here.
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
            Log.d("WeatherRoundedCenterTikdi", "Alarm canceled.");
        }
    }

}
