package com.renroza.nothing.widgetspro.componants.weather;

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
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.helper.WeatherIntentHelper;

import intents.WidgetIntents;

import network.RequestQueueProvider;

import widgetids.WidgetUtils;

import com.android.volley.DefaultRetryPolicy;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.JsonObjectRequest;

import app.ui.main.ApiKeyProvider;

/**
 * Variant of the wind widget with an oversized background image behind the text. It has its own
 * pro flag, its own layouts and its own margin fractions, but shares the refresh action string
 * with WindSpeedProvider.
 */
public class WindSpeedProviderR extends AppWidgetProvider {
    public static final int requestCode = 0;

    /**
     * Draws a placeholder state immediately, then requests current weather for this widget's saved
     * location. The same options bundle is carried into the success and error callbacks.
     */
    public static void loadWeather(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The pro flag is keyed by this class name, so it is independent of the flag used by
        // WindSpeedProvider.
        boolean isPro = prefs.getBoolean("WindSpeedProviderR", false);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        int widgetLayoutId;
        if (!isPro) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_not_active_layout);
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            storeIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent storePendingIntent = PendingIntent.getActivity(context, 0, storeIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.not_active_widget_layout, storePendingIntent);
        } else {
            boolean isDynamic = prefs.getBoolean("material_you", false);
            widgetLayoutId = isDynamic ? R.layout.weather_wind_speed_widget_layout_r : R.layout.weather_wind_speed_widget_layout_r_fexible_size;
            views = new RemoteViews(context.getPackageName(), widgetLayoutId);
        }
        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.mainSpeedWidget, appWidgetId, WindSpeedProviderR.class);
        SharedPreferences widgetPrefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // Location is stored per widget in WeatherWidgetPrefs, with the app-wide default as
        // fallback.
        String savedLocation = widgetPrefs.getString(WidgetUtils.widgetKey(appWidgetId, "location"), WeatherIntentHelper.getDefaultWeatherLocation(context));

        float scaleFactor = 1.0f;
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Short widgets scale by width (capped), others by their smaller side
            scaleFactor = (minHeight < minHeightThreshold) ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);

            // Background image, drawn larger than the widget itself
            float iconSize = scaleFactor * 1.3f;
            views.setViewLayoutHeight(R.id.wind_speed_bg_image, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.wind_speed_bg_image, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            // Rebound on every render, because each pass starts from a fresh RemoteViews.
            views.setImageViewResource(R.id.wind_speed_bg_image, R.drawable.weatherwidget_bg);

            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, "Wind Speed | ...", scaleFactor * 0.09f, 4, 3, false);
            // The title sits 16.5% of the scale from the top, which is 33 dp at a scale of 200.
            views.setViewLayoutMargin(R.id.wind_speed, RemoteViews.MARGIN_TOP, scaleFactor * .165f, TypedValue.COMPLEX_UNIT_DIP);
            views.setImageViewBitmap(R.id.wind_speed, textBitmap);

            Bitmap wind_speed_placeholder = TextBitmapCreator.createTextBitmap(context, "... km/h", scaleFactor * 0.08f, 4, 3, false);
            // The value line is placed by a bottom margin of 5% of the scale rather than a top
            // margin.
            views.setViewLayoutMargin(R.id.wind_speed_placeholder, RemoteViews.MARGIN_BOTTOM, scaleFactor * .05f, TypedValue.COMPLEX_UNIT_DIP);
            views.setImageViewBitmap(R.id.wind_speed_placeholder, wind_speed_placeholder);

            // 0.18% of the scale is under 1 dp below a scale of about 556.
            views.setViewLayoutMargin(R.id.wind_speed_bg_image, RemoteViews.MARGIN_TOP, scaleFactor * .0018f, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Shown before the request, so the user sees the placeholder while the fetch is in flight.
        appWidgetManager.updateAppWidget(appWidgetId, views);

        String encodedLocation = Uri.encode(savedLocation);
        String url = "https://api.weatherapi.com/v1/current.json?key=" + ApiKeyProvider.getApiKey() + "&q=" + encodedLocation + "&aqi=no";

        RequestQueue queue = RequestQueueProvider.getRequestQueue(context);
        Request<?> request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> renderWeather(context, appWidgetManager, appWidgetId, response, options),
                error -> showError(context, appWidgetManager, appWidgetId, options));
        // 10000 and 2 go to RetryPolicy, which defines their meaning.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Error state: same background and sizing, with ERROR in the title. Unlike the placeholder
     * path, the value line gets no bottom margin set here.
     */
    public static void showError(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isPro = prefs.getBoolean("WindSpeedProviderR", false);
        RemoteViews views;
        int widgetLayoutId;
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        if (!isPro) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_not_active_layout);
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            storeIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent storePendingIntent = PendingIntent.getActivity(context, 0, storeIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.not_active_widget_layout, storePendingIntent);
        } else {
            boolean isDynamic = prefs.getBoolean("material_you", false);
            widgetLayoutId = isDynamic ? R.layout.weather_wind_speed_widget_layout_r : R.layout.weather_wind_speed_widget_layout_r_fexible_size;
            views = new RemoteViews(context.getPackageName(), widgetLayoutId);
        }
        float scaleFactor = 1.0f;
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            scaleFactor = (minHeight < minHeightThreshold) ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);

            float iconSize = scaleFactor * 1.3f;
            views.setViewLayoutHeight(R.id.wind_speed_bg_image, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.wind_speed_bg_image, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setImageViewResource(R.id.wind_speed_bg_image, R.drawable.weatherwidget_bg);

            // textSize and lineSpacing are computed but never passed to anything here. Math.max
            // keeps each at least 1 after truncation to int.
            float textSize = Math.max(1, (int) (scaleFactor * 0.1916f));
            float lineSpacing = Math.max(1, (int) (scaleFactor * 0.1716f));

            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, "Wind Speed | ERROR", scaleFactor * 0.09f, 4, 3, false);
            views.setViewLayoutMargin(R.id.wind_speed, RemoteViews.MARGIN_TOP, scaleFactor * .165f, TypedValue.COMPLEX_UNIT_DIP);
            views.setImageViewBitmap(R.id.wind_speed, textBitmap);

            Bitmap wind_speed_placeholder = TextBitmapCreator.createTextBitmap(context, "... km/h", scaleFactor * 0.08f, 4, 3, false);
            views.setImageViewBitmap(R.id.wind_speed_placeholder, wind_speed_placeholder);

            views.setViewLayoutMargin(R.id.wind_speed_bg_image, RemoteViews.MARGIN_TOP, scaleFactor * .0018f, TypedValue.COMPLEX_UNIT_DIP);
        }
        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.mainSpeedWidget, appWidgetId, WindSpeedProviderR.class);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Parses current.wind_kph and current.wind_dir. On a JSONException, it logs and leaves the
     * previously pushed view in place.
     */
    public static void renderWeather(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject response, Bundle options) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isPro = prefs.getBoolean("WindSpeedProviderR", false);
            RemoteViews views;
            int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
            int widgetLayoutId;
            if (!isPro) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_not_active_layout);
                Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                storeIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                PendingIntent storePendingIntent = PendingIntent.getActivity(context, 0, storeIntent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.not_active_widget_layout, storePendingIntent);
            } else {
                boolean isDynamic = prefs.getBoolean("material_you", false);
                widgetLayoutId = isDynamic ? R.layout.weather_wind_speed_widget_layout_r : R.layout.weather_wind_speed_widget_layout_r_fexible_size;
                views = new RemoteViews(context.getPackageName(), widgetLayoutId);
            }
            JSONObject current = response.getJSONObject("current");
            double windSpeedKph = current.getDouble("wind_kph");
            String windDir = current.getString("wind_dir");

            float scaleFactor = 1.0f;
            if (options != null) {
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                scaleFactor = (minHeight < minHeightThreshold) ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);

                float iconSize = scaleFactor * 1.3f;
                views.setViewLayoutHeight(R.id.wind_speed_bg_image, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.wind_speed_bg_image, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setImageViewResource(R.id.wind_speed_bg_image, R.drawable.weatherwidget_bg);

                float textSize = Math.max(1, (int) (scaleFactor * 0.1916f));
                float lineSpacing = Math.max(1, (int) (scaleFactor * 0.1716f));

                Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, "Wind Speed | " + windDir, scaleFactor * 0.09f, 4, 3, false);
                views.setImageViewBitmap(R.id.wind_speed, textBitmap);

                // %.0f rounds to whole km/h using the device locale.
                Bitmap wind_speed_placeholder = TextBitmapCreator.createTextBitmap(context, String.format(Locale.getDefault(), "%.0f km/h", windSpeedKph), scaleFactor * 0.08f, 4, 3, false);
                views.setImageViewBitmap(R.id.wind_speed_placeholder, wind_speed_placeholder);

                // The success state places the title with a bottom margin of 19.5% of the scale.
                // The placeholder and error states use a 16.5% top margin instead, so the title
                // can shift when real data arrives.
                views.setViewLayoutMargin(R.id.wind_speed, RemoteViews.MARGIN_BOTTOM, scaleFactor * .195f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.wind_speed_placeholder, RemoteViews.MARGIN_BOTTOM, scaleFactor * .05f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.wind_speed_bg_image, RemoteViews.MARGIN_TOP, scaleFactor * .0018f, TypedValue.COMPLEX_UNIT_DIP);
            }
            WeatherIntentHelper.setupWeatherIntent(context, views, R.id.mainSpeedWidget, appWidgetId, WindSpeedProviderR.class);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (JSONException e) {
            Log.e("WindSpeedProvider", "Error parsing weather data", e);
        }
    }

    /**
     * Resizing refetches weather, so the render after the response also uses the new size.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, options);
        loadWeather(context, appWidgetManager, appWidgetId, options);
        // Reads options only for logging, with no null check here.
        int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        Log.d("WindSpeedProvider", "Widget resized: " + appWidgetId + " - Width: " + minWidth + ", Height: " + minHeight);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, WindSpeedProviderR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            loadWeather(context, appWidgetManager, appWidgetId, options);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = WidgetIntents.createActionIntent(context, WindSpeedProviderR.class, "com.renroza.nothing.widgetspro.WIND_SPEED_UPDATE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // 30 * 60 * 1000 = 1,800,000 ms. ELAPSED_REALTIME does not wake the device.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 30 * 60 * 1000, 30 * 60 * 1000, pendingIntent);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive runs first so the standard widget lifecycle callbacks still fire. After
        // that, the custom actions are handled.
        super.onReceive(context, intent);
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case "com.example.weatherwidget.LOCATION_UPDATED":
                    // Only the listed widget ids are refreshed. A null or empty array is ignored.
                    int[] ids = intent.getIntArrayExtra("appWidgetIds");
                    if (ids != null && ids.length > 0) {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        for (int widgetId : ids) {
                            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                            loadWeather(context, appWidgetManager, widgetId, options);
                        }
                    }
                    break;
                case "com.renroza.nothing.widgetspro.WIND_SPEED_UPDATE":
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    // The alarm tick refreshes all live instances of this provider.
                    int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WindSpeedProviderR.class);
                    for (int widgetId : widgetIds) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                        loadWeather(context, appWidgetManager, widgetId, options);
                    }
                    break;
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        int[] remainingWidgets = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, WindSpeedProviderR.class);
        if (remainingWidgets.length == 0) {
            Intent intent = WidgetIntents.createActionIntent(context, WindSpeedProviderR.class, "com.renroza.nothing.widgetspro.WIND_SPEED_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }
}
