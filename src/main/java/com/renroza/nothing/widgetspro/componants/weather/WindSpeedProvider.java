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
import com.renroza.nothing.widgetspro.helper.WeatherIntentHelp;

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
 * Home-screen widget showing current wind speed and direction. Each entry point rebuilds the whole
 * RemoteViews and pushes it, so every render path repeats the pro check, layout choice and sizing
 * rules.
 */
public class WindSpeedProvider extends AppWidgetProvider {
    public static final int requestCode = 0;

    /**
     * Draws a placeholder state at once, then fetches current weather for this widget's saved
     * location. The response re-renders the widget; a failure draws the error state. The same
     * options bundle is passed on, so the later render uses the size known when the request was
     * made.
     */
    public static void loadWeather(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The pro flag is keyed by this provider's class name. When it is false, the widget shows
        // the not-active layout. That layout lacks the wind views, yet the sizing block below
        // still targets them when options are present.
        boolean isPro = prefs.getBoolean("WindSpeedProvider", false);
        // Both sizing limits can be overridden in default preferences. 145 and 200 are only the
        // fallbacks.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        int widgetLayoutId;
        if (!isPro) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_not_active_layout);
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            storeIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            // Tapping the not-active layout opens the store page for this package. FLAG_IMMUTABLE
            // is needed for PendingIntents on recent Android versions.
            PendingIntent storePendingIntent = PendingIntent.getActivity(context, 0, storeIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.not_active_widget_layout, storePendingIntent);
        } else {
            boolean isDynamic = prefs.getBoolean("material_you", false);
            // With material_you off, the flexible-size layout is used.
            widgetLayoutId = isDynamic ? R.layout.weather_wind_speed_widget_layout : R.layout.weather_wind_speed_widget_layout_fexible_size;
            views = new RemoteViews(context.getPackageName(), widgetLayoutId);
        }
        WeatherIntentHelp.setupWeatherIntent(context, views, R.id.mainSpeedWidget, appWidgetId, WindSpeedProvider.class);
        SharedPreferences widgetPrefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // Uses a per-widget key, so each widget instance can follow its own location. With no
        // saved value, it falls back to the app default.
        String savedLocation = widgetPrefs.getString(WidgetUtils.widgetKey(appWidgetId, "location"), WeatherIntentHelp.getDefaultWeatherLocation(context));
        float scaleFactor = 1.0f;
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Short widgets scale by width (capped), others by their smaller side
            scaleFactor = (minHeight < minHeightThreshold) ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);

            // The root is set square at scaleFactor dp. Text size and margins below are fixed
            // fractions of that value, so the layout scales as one unit.
            views.setViewLayoutHeight(R.id.mainSpeedWidget, scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.mainSpeedWidget, scaleFactor, TypedValue.COMPLEX_UNIT_DIP);

            // Text is drawn into a bitmap at 9% of the scale, because RemoteViews cannot apply
            // arbitrary fonts to a TextView.
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, "Wind Speed |...", scaleFactor * 0.09f, 4, 3, false);
            views.setViewLayoutMargin(R.id.wind_speed, RemoteViews.MARGIN_TOP, scaleFactor * 0.4f, TypedValue.COMPLEX_UNIT_DIP);
            views.setImageViewBitmap(R.id.wind_speed, textBitmap);

            Bitmap wind_speed_placeholder = TextBitmapCreator.createTextBitmap(context, "... km/h", scaleFactor * 0.08f, 4, 3, false);
            views.setViewLayoutMargin(R.id.wind_speed_placeholder, RemoteViews.MARGIN_TOP, scaleFactor * 0.7f, TypedValue.COMPLEX_UNIT_DIP);
            views.setImageViewBitmap(R.id.wind_speed_placeholder, wind_speed_placeholder);
        }

        // Pushes the placeholder before the network call, so the widget never sits on a stale or
        // empty view while it waits.
        appWidgetManager.updateAppWidget(appWidgetId, views);

        // Location text is URL-encoded so that spaces or commas in a place name stay inside the q
        // parameter.
        String encodedLocation = Uri.encode(savedLocation);
        String url = "https://api.weatherapi.com/v1/current.json?key=" + ApiKeyProvider.getApiKey() + "&q=" + encodedLocation + "&aqi=no";

        RequestQueue queue = RequestQueueProvider.getRequestQueue(context);
        Request<?> request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> renderWeather(context, appWidgetManager, appWidgetId, response, options),
                error -> showError(context, appWidgetManager, appWidgetId, options));
        // 10000 and 2 are passed to RetryPolicy as shown. Their meaning is defined by that class.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Same layout and sizing as the placeholder, but with ERROR in the title line. Called from the
     * request's error callback.
     */
    public static void showError(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isPro = prefs.getBoolean("WindSpeedProvider", false);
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
            widgetLayoutId = isDynamic ? R.layout.weather_wind_speed_widget_layout : R.layout.weather_wind_speed_widget_layout_fexible_size;
            views = new RemoteViews(context.getPackageName(), widgetLayoutId);
        }
        float scaleFactor = 1.0f;
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            scaleFactor = (minHeight < minHeightThreshold) ? Math.min(minWidth, maxWidthForScaling) : Math.min(minWidth, minHeight);
            views.setViewLayoutHeight(R.id.mainSpeedWidget, scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.mainSpeedWidget, scaleFactor, TypedValue.COMPLEX_UNIT_DIP);

            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, "Wind Speed | ERROR", scaleFactor * 0.09f, 4, 3, false);
            views.setViewLayoutMargin(R.id.wind_speed, RemoteViews.MARGIN_TOP, scaleFactor * 0.4f, TypedValue.COMPLEX_UNIT_DIP);
            views.setImageViewBitmap(R.id.wind_speed, textBitmap);

            Bitmap wind_speed_placeholder = TextBitmapCreator.createTextBitmap(context, "... km/h", scaleFactor * 0.08f, 4, 3, false);
            views.setViewLayoutMargin(R.id.wind_speed_placeholder, RemoteViews.MARGIN_TOP, scaleFactor * 0.7f, TypedValue.COMPLEX_UNIT_DIP);
            views.setImageViewBitmap(R.id.wind_speed_placeholder, wind_speed_placeholder);
        }
        // The click intent is attached after sizing here, while in loadWeather it is attached
        // before. The order does not matter because RemoteViews applies its actions to separate
        // attributes.
        WeatherIntentHelp.setupWeatherIntent(context, views, R.id.mainSpeedWidget, appWidgetId, WindSpeedProvider.class);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Runs on a successful response. It expects current.wind_kph and current.wind_dir. If either
     * is missing, a JSONException is logged and the widget keeps whatever view it last showed.
     */
    public static void renderWeather(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject response, Bundle options) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isPro = prefs.getBoolean("WindSpeedProvider", false);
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
                widgetLayoutId = isDynamic ? R.layout.weather_wind_speed_widget_layout : R.layout.weather_wind_speed_widget_layout_fexible_size;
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

                views.setViewLayoutHeight(R.id.mainSpeedWidget, scaleFactor, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.mainSpeedWidget, scaleFactor, TypedValue.COMPLEX_UNIT_DIP);

                Bitmap textBitmap = TextBitmapCreator.createTextBitmap(context, "Wind Speed | " + windDir, scaleFactor * 0.09f, 4, 3, false);
                views.setImageViewBitmap(R.id.wind_speed, textBitmap);

                // Rounds to a whole number in the device locale. For example, 12.6 becomes "13
                // km/h".
                Bitmap wind_speed_placeholder = TextBitmapCreator.createTextBitmap(context, String.format(Locale.getDefault(), "%.0f km/h", windSpeedKph), scaleFactor * 0.08f, 4, 3, false);
                views.setImageViewBitmap(R.id.wind_speed_placeholder, wind_speed_placeholder);

                // Margins are set after the bitmaps but match the placeholder values, 40% and 70%
                // of the scale, so the layout does not jump when real data arrives.
                views.setViewLayoutMargin(R.id.wind_speed, RemoteViews.MARGIN_TOP, scaleFactor * 0.4f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.wind_speed_placeholder, RemoteViews.MARGIN_TOP, scaleFactor * 0.7f, TypedValue.COMPLEX_UNIT_DIP);
            }
            WeatherIntentHelp.setupWeatherIntent(context, views, R.id.mainSpeedWidget, appWidgetId, WindSpeedProvider.class);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (JSONException e) {
            Log.e("WindSpeedProvider", "Error parsing weather data", e);
        }
    }

    /**
     * Fires on resize. It refetches weather rather than only re-laying out, because every render
     * path rebuilds the views from scratch.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, options);
        loadWeather(context, appWidgetManager, appWidgetId, options);
        // Reads options only for the log line below. It assumes the bundle is non-null here,
        // unlike loadWeather, which checks for null.
        int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        Log.d("WindSpeedProvider", "Widget resized: " + appWidgetId + " - Width: " + minWidth + ", Height: " + minHeight);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, WindSpeedProvider.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            loadWeather(context, appWidgetManager, appWidgetId, options);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = WidgetIntents.createActionIntent(context, WindSpeedProvider.class, "com.renroza.nothing.widgetspro.WIND_SPEED_UPDATE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // ELAPSED_REALTIME does not wake the device. A tick missed while asleep is delivered once
        // the device wakes. 30 * 60 * 1000 = 1,800,000 ms.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 30 * 60 * 1000, 30 * 60 * 1000, pendingIntent);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case "com.example.weatherwidget.LOCATION_UPDATED":
                    // Only the widgets listed in the appWidgetIds extra are refreshed. If the list
                    // is missing or empty, nothing happens.
                    int[] ids = intent.getIntArrayExtra("appWidgetIds");
                    if (ids != null && ids.length > 0) {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        for (int widgetId : ids) {
                            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                            loadWeather(context, appWidgetManager, widgetId, options);
                        }
                    }
                    break;
                // The alarm tick refreshes every live instance of this provider, not just one.
                case "com.renroza.nothing.widgetspro.WIND_SPEED_UPDATE":
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WindSpeedProvider.class);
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
        int[] remainingWidgets = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, WindSpeedProvider.class);
        if (remainingWidgets.length == 0) {
            Intent intent = WidgetIntents.createActionIntent(context, WindSpeedProvider.class, "com.renroza.nothing.widgetspro.WIND_SPEED_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }
}
