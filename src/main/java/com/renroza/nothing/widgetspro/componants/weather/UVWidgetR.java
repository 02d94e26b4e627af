package com.renroza.nothing.widgetspro.componants.weather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.personalization.PathHelper;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.helper.WeatherIntentHelper;

import graphics.PaintFactory;

import miretro.ErrorHandler;

import widgetids.WidgetUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import app.ui.main.ApiKeyProvider;

import miretro.ResponseListener;

import network.RequestQueueProvider;
import com.android.volley.DefaultRetryPolicy;

/**
 * Resizable variant of the UV widget with a user-set vertical margin. It shares its layouts with
 * UVWidget but is licensed separately under its own class-name key.
 */
public class UVWidgetR extends AppWidgetProvider {
    /**
     * One lazily created queue is shared by all instances; it is built from the application
     * context so no short-lived receiver context is kept in a static field.
     */
    public static RequestQueue requestQueue;

    /**
     * Same flow as UVWidget.refreshWidget, plus the margin scaling; listener code 29 sends the
     * response to this class.
     */
    public static void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isLicensed = prefs.getBoolean("UVWidgetR", false);
        int THRESHOLD = prefs.getInt("widget_min_height_threshold", 145);
        int MAX = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent playStore = new Intent(Intent.ACTION_VIEW);
            // The store link is completed by WidgetUtils here and built inline in bindWeatherData.
            WidgetUtils.appendMarketUri(context, new StringBuilder("market://details?id="), playStore);
                    views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(
                            context,
                            0,
                            playStore,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            boolean material = prefs.getBoolean("material_you", false);
            views = material ? new RemoteViews(context.getPackageName(), R.layout.u_v_widget_r_you) : new RemoteViews(context.getPackageName(), R.layout.u_v_widget_r);
        }

        // Use widget-specific preferences
        SharedPreferences weatherPrefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // The location is keyed per widget id in WeatherWidgetPrefs, with the shared default used
        // when none is saved.
        String location = weatherPrefs.getString(PaintFactory.prefKey(appWidgetId, "location"), WeatherIntentHelper.getDefaultWeatherLocation(context));
        PathHelper.logUpdate("Updating widget id: ", appWidgetId, " with location: ", location, "UVWidgetR");

        // Setup weather intent
        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.humidity_container, appWidgetId, UVWidgetR.class);

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Example: a 250x120 widget with defaults gives min(250,200)=200 because 120 is below
            // 145.
            int size = minHeight < THRESHOLD ? Math.min(minWidth, MAX) : Math.min(minWidth, minHeight);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // The margin is a percentage of size; 0 means no margin. With 10 and size 200, top and
            // bottom are each 20 dp.
            int progress = preferences.getInt("widget1_margin_scale", 0);
            float marginFraction = progress / 100f;
            float verticalMargin = size * marginFraction;

            views.setViewLayoutMargin(R.id.humidity_container, RemoteViews.MARGIN_TOP, verticalMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.humidity_container, RemoteViews.MARGIN_BOTTOM, verticalMargin, TypedValue.COMPLEX_UNIT_DIP);

            views.setImageViewResource(R.id.uv_progress, R.drawable.uv_p_0);

            // The bitmaps are not recycled: RemoteViews holds them until updateAppWidget parcels
            // them, and a recycled bitmap cannot be parcelled.
            Bitmap statusBitmap = TextBitmapCreator.createTextBitmap(context, "Loading..", size * 0.072f, 26, 1, false);
            views.setImageViewBitmap(R.id.uv_status, statusBitmap);
            Bitmap valueBitmap = TextBitmapCreator.createTextBitmap(context, "--", size * 0.12f, 4, 3, false);
            views.setImageViewBitmap(R.id.uv_value, valueBitmap);

            // Unlike UVWidget, humidity_container is not resized here; its top and bottom margins
            // are set above instead.
            views.setViewLayoutHeight(R.id.uv_text, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.uv_text, size, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.uv_progress, 0.1f * size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.uv_progress, 0.663f * size, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.uv_progress, RemoteViews.MARGIN_BOTTOM, 0.114f * size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.uv_status, RemoteViews.MARGIN_BOTTOM, 0.043f * size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.uv_value, RemoteViews.MARGIN_BOTTOM, 0.137f * size, TypedValue.COMPLEX_UNIT_DIP);
        }

        // The placeholder is shown before the request so the widget is never empty while loading.
        appWidgetManager.updateAppWidget(appWidgetId, views);

        String encodedLocation = Uri.encode(location);
        String url = PaintFactory.buildUrl("https://api.weatherapi.com/v1/current.json?key=", ApiKeyProvider.getKey(),
                "&q=", encodedLocation, "&aqi=yes");

        Log.d("UVWidgetR", "Fetching weather for location: " + location);

        // The queue is created only on first use and reused after that.
        if (requestQueue == null) {
            requestQueue = RequestQueueProvider.newRequestQueue(context.getApplicationContext());
        }
        Request<?> jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new ResponseListener(context, appWidgetManager, appWidgetId, options, 29),
                new ErrorHandler(29));

        // Presumably a 5000 ms timeout and a single retry are passed to the request policy.
        int cacheTime = 5000;
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(cacheTime, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Fills the widget from the weather JSON. Any missing field aborts the update with only a log
     * entry, and the last drawn views stay on screen.
     */
    public static void bindWeatherData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject weatherData, Bundle options) {
        try {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isLicensed = prefs.getBoolean("UVWidgetR", false);
            int THRESHOLD = prefs.getInt("widget_min_height_threshold", 145);
            int MAX = prefs.getInt("widget_max_width_for_scaling", 200);

            RemoteViews views;

            if (!isLicensed) {
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                Intent playStore = new Intent(Intent.ACTION_VIEW);
                playStore.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(
                        context,
                        0,
                        playStore,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            } else {
                boolean material = prefs.getBoolean("material_you", false);

                views = material ?  new RemoteViews(context.getPackageName(), R.layout.u_v_widget_r_you) :  new RemoteViews(context.getPackageName(), R.layout.u_v_widget_r);
            }
            JSONObject current = weatherData.getJSONObject("current");
            JSONObject location = weatherData.getJSONObject("location");
            int humidity = current.getInt("humidity");

            Log.d("UVWidgetR", "Updating widget with location: " + location.getString("name") + " | Humidity: " + humidity);
            // This reads from the same default preferences as prefs above, so no second lookup is
            // needed.
            boolean useFahrenheit = prefs.getBoolean("show_temp_fahrenheit", false);
            double dew = useFahrenheit ? current.getDouble("dewpoint_f") : current.getDouble("dewpoint_c");

            JSONObject airQuality = current.getJSONObject("air_quality");
            // The UV value is truncated to an int; values above 10 are labelled "Extreme".
            int UV = current.getInt("uv");
            int US = airQuality.getInt("us-epa-index");

            // Level label for the UV index
            String uvIndex = "Extreme";

            if (UV == 0 || UV == 1 || UV == 2) {
                uvIndex = "Low Level";
                // Set UV index for low level
            } else if (UV == 3 || UV == 4 || UV == 5) {
                uvIndex = "Moderate";
                // Set UV index for moderate
            } else if (UV == 6 || UV == 7) {
                uvIndex = "High";
                // Set UV index for high
            } else if (UV == 8 || UV == 9 || UV == 10) {
                uvIndex = "Very High";
                // Set UV index for very high
            }

            // Values outside 1 to 10, including 0 and values above 10, show the empty gauge
            // uv_p_0.
            int icon = switch (UV) {
                case 1 -> R.drawable.uv_p_1;  // UV index 1 - Low Level
                case 2 -> R.drawable.uv_p_2;   // UV index 2 - Low Level
                case 3 -> R.drawable.uv_p_3;  // UV index 3 - Moderate
                case 4 -> R.drawable.uv_p_4;  // UV index 4 - Moderate
                case 5 -> R.drawable.uv_p_5;  // UV index 5 - Moderate
                case 6 -> R.drawable.uv_p_6;  // UV index 6 - High
                case 7 -> R.drawable.uv_p_7;  // UV index 7 - High
                case 8 -> R.drawable.uv_p_8;  // UV index 8 - Very High
                case 9 -> R.drawable.uv_p_9;  // UV index 9 - Very High
                case 10 -> R.drawable.uv_p_10; // UV index 10 - Very High
                default -> R.drawable.uv_p_0;
            };

            // Update the views with the UV index level
            views.setImageViewResource(R.id.uv_progress, icon);
            // Setup weather intent
            WeatherIntentHelper.setupWeatherIntent(context, views, R.id.humidity_container, appWidgetId, UVWidgetR.class);

            // Without options nothing new is drawn into the text images, so they keep whatever
            // they showed before.
            if (options != null) {
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                int size = minHeight < THRESHOLD ? Math.min(minWidth, MAX) : Math.min(minWidth, minHeight);

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

                // This uses the same margin preference as refreshWidget so the layout does not
                // shift when data arrives.
                int progress = preferences.getInt("widget1_margin_scale", 0);
                float marginFraction = progress / 100f;
                float verticalMargin = size * marginFraction;

                views.setViewLayoutMargin(R.id.humidity_container, RemoteViews.MARGIN_TOP, verticalMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.humidity_container, RemoteViews.MARGIN_BOTTOM, verticalMargin, TypedValue.COMPLEX_UNIT_DIP);
                // Update weather icon and text

                uvIndex = uvIndex.toUpperCase();
                // The label is drawn in upper case. As in refreshWidget, the bitmaps are left to
                // RemoteViews, not recycled.
                Bitmap statusBitmap = TextBitmapCreator.createTextBitmap(context, uvIndex, size * 0.072f, 26, 1, false);
                views.setImageViewBitmap(R.id.uv_status, statusBitmap);
                Bitmap valueBitmap = TextBitmapCreator.createTextBitmap(context, String.valueOf(UV), size * 0.12f, 4, 3, false);
                views.setImageViewBitmap(R.id.uv_value, valueBitmap);

                views.setViewLayoutHeight(R.id.uv_text, size, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.uv_text, size, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutHeight(R.id.uv_progress, 0.1f * size, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.uv_progress, 0.663f * size, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.uv_progress, RemoteViews.MARGIN_BOTTOM, 0.114f * size, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.uv_status, RemoteViews.MARGIN_BOTTOM, 0.043f * size, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.uv_value, RemoteViews.MARGIN_BOTTOM, 0.137f * size, TypedValue.COMPLEX_UNIT_DIP);
            }

            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (JSONException e) {
            Log.e("UVWidgetR", "Error parsing weather data", e);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Each resize causes a fresh fetch and redraw.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        refreshWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme service is started before the widgets are refreshed.
        ServiceHelper.startServiceIfNotStarted(context, UVWidgetR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            refreshWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Explicit ids limit the refresh; when none are given, every UVWidgetR instance is
        // refreshed.
        if (intent.getAction() != null && (intent.getAction().equals("com.example.weatherwidget.LOCATION_UPDATED")
                || intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))) {
            int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if (ids != null && ids.length > 0) {
                for (int appWidgetId : ids) {
                    refreshWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                }
            } else {
                int[] allWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, UVWidgetR.class);
                for (int appWidgetId : allWidgetIds) {
                    refreshWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                }
            }
        }
    }
}
