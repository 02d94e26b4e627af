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


import miretro.WeatherWidgetCallback;

import widgetids.WidgetUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home-screen provider for the humidity widget. Each refresh draws a placeholder view first, then
 * asks the weather service, and the callback redraws the widget through renderWeather.
 */
public class HumidityWidgetR extends AppWidgetProvider {
    private static final String TAG = "HumidityWidget";

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize re-runs the whole fetch, not just a relayout, so every size change costs one
        // network request.
        fetchWeather(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Refreshing the widget also ensures the theme checker service runs, keyed by this
        // provider class.
        ServiceHelper.startServiceIfNotStarted(context, HumidityWidgetR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            fetchWeather(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    /**
     * Builds the view from the license and theme preferences, sizes the image, pushes it at once
     * and then queues the request. The widget therefore shows a sized blank card until the
     * response arrives or for good if it fails.
     */
    public static void fetchWeather(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The license flag is keyed by the class name itself. Renaming the class without changing
        // this key will lock existing users out.
        boolean isLicensed = sharedPreferences.getBoolean("HumidityWidgetR", false);
        // Retrieve threshold values from SharedPreferences
        int widgetMinHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int widgetMaxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
        RemoteViews remoteViews;

        // Without a license the widget still fetches weather below. Only the layout and click
        // target differ.
        if (!isLicensed) {
            // Load unlicensed layout
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_unlicensed);

            // When unlicensed user clicks, open Play Store
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            // A market: link needs a store app on the device to handle it. Without one, the click
            // does nothing visible.
            playStoreIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent playStorePendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    playStoreIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            remoteViews.setOnClickPendingIntent(R.id.unlicensed_layout, playStorePendingIntent);
        } else {
            // Load licensed layout
            boolean isMaterialYou = sharedPreferences.getBoolean("material_you", false);
            if (isMaterialYou) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.humidity_widget_material_you);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.humidity_widget);
            }
        }

        // Locations are stored per widget in a separate preferences file, so two humidity widgets
        // can show different places. When no location is stored, the shared default is used.
        SharedPreferences widgetPrefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        String location = widgetPrefs.getString(
                WidgetUtils.prefKey(appWidgetId, "location"),
                WeatherIntentHelper.getDefaultWeatherLocation(context)
        );

        Log.d(TAG, "Updating widget id: " + appWidgetId + " with location: " + location);

        WeatherIntentHelper.setupWeatherIntent(context, remoteViews, R.id.humidity_container, appWidgetId, HumidityWidgetR.class);

        // Options can be null when called from elsewhere. The image then keeps its layout size and
        // no drawable is set here.
        if (options != null) {
            int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            float baseSize;
            // Short widgets size by width, capped at the stored maximum. Taller ones size by the
            // smaller side. For example, 300x120 with the default threshold 145 and cap 200 gives
            // a base of 200, while 180x250 gives 180.
            if (height < widgetMinHeightThreshold) {
                baseSize = Math.min(width, widgetMaxWidthForScaling);
            } else {
                baseSize = Math.min(width, height);
            }

            // The image is drawn 30% larger than the base. For example, a base of 200 gives 260
            // dp, which the layout has to clip or allow.
            float imageSize = baseSize * 1.3f;

            remoteViews.setViewLayoutHeight(R.id.humidity_image, imageSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.humidity_image, imageSize, TypedValue.COMPLEX_UNIT_DIP);
            // The view must be pushed before the request is sent. The response arrives
            // asynchronously and renders over it.
            remoteViews.setImageViewResource(R.id.humidity_image, R.drawable.humidity_base);
        }

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

        // The location is URL-encoded so spaces and commas in place names don't break the query
        // string.
        String encodedLocation = Uri.encode(location);
        String apiUrl = WidgetUtils.concat(
                "https://api.weatherapi.com/v1/current.json?key=",
                ApiKeyProvider.getApiKey(),
                "&q=", encodedLocation,
                "&aqi=no"
        );
        Log.d(TAG, "Fetching weather for location: " + location);

        RequestQueue requestQueue = RequestQueueProvider.getRequestQueue(context);
        // Listener that handles the response
        WeatherWidgetCallback responseListener = new WeatherWidgetCallback(appWidgetId, 1, appWidgetManager, context, options);

        // Errors are ignored, so a failed fetch leaves the placeholder from above in place.
        Request<?> stringRequest = new JsonObjectRequest(Request.Method.GET,apiUrl, null, responseListener, error -> {
        });

        // Set a custom retry policy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add the request to the request queue
        requestQueue.add(stringRequest);
    }

    /**
     * Redraws the widget from a current-weather JSON response. It rebuilds the full view rather
     * than patching it, because updateAppWidget replaces the previous one.
     */
    public static void renderWeather(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject data, Bundle options) {
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Same license key and size rules as fetchWeather. Both must stay in step, or the
            // image jumps size when data arrives.
            boolean isLicensed = sharedPreferences.getBoolean("HumidityWidgetR", false);
            // Retrieve threshold values from SharedPreferences
            int widgetMinHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
            int widgetMaxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
            RemoteViews remoteViews;
            if (!isLicensed) {
                // Load unlicensed layout
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_unlicensed);

                // When unlicensed user clicks, open Play Store
                Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
                playStoreIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                PendingIntent playStorePendingIntent = PendingIntent.getActivity(
                        context,
                        0,
                        playStoreIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
                remoteViews.setOnClickPendingIntent(R.id.unlicensed_layout, playStorePendingIntent);
            } else {
                // Load licensed layout
                boolean isMaterialYou = sharedPreferences.getBoolean("material_you", false);
                if (isMaterialYou) {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.humidity_widget_material_you);
                } else {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.humidity_widget);
                }
            }

            // Extract weather data
            JSONObject current = data.getJSONObject("current");
            JSONObject location = data.getJSONObject("location");

            int humidity = current.getInt("humidity");

            Log.d(TAG, "Updating widget with location: " + location.getString("name") + " | Humidity: " + humidity);

            // Check if temperature preference is in Fahrenheit
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isFahrenheit = preferences.getBoolean("show_temp_fahrenheit", false);
            // Dew point follows the Fahrenheit preference. The unit is not printed, only the
            // number.
            double dewPoint = isFahrenheit ? current.getDouble("dewpoint_f") : current.getDouble("dewpoint_c");

            // Update RemoteViews
            WeatherIntentHelper.setupWeatherIntent(context, remoteViews, R.id.humidity_container, appWidgetId, HumidityWidgetR.class);

            // All text is drawn as bitmaps inside this block. With null options the widget updates
            // without any humidity text.
            if (options != null) {
                int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                float baseSize;
                if (height < widgetMinHeightThreshold) {
                    baseSize = Math.min(width, widgetMaxWidthForScaling);
                } else {
                    baseSize = Math.min(width, height);
                }

                float imageSize = baseSize * 1.3f;

                remoteViews.setViewLayoutHeight(R.id.humidity_image, imageSize, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutWidth(R.id.humidity_image, imageSize, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setImageViewResource(R.id.humidity_image, R.drawable.humidity_base);

                // The label shows the humidity value read above as a percentage.
                String text = humidity + "%";
                Bitmap bitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        text,
                        baseSize * 0.09f,
                        4,
                        3,
                        false
                );
                remoteViews.setImageViewBitmap(R.id.humidity, bitmap);

                // Locale.US forces a dot decimal, giving for example "12.3 Dew Point" whatever the
                // device locale.
                String dewPointText = String.format(Locale.US, "%.1f Dew Point", dewPoint);
                Bitmap dewPointBitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        dewPointText,
                        baseSize * 0.08f,
                        4,
                        3,
                        false
                );
                remoteViews.setImageViewBitmap(R.id.dew_val, dewPointBitmap);

                // Margins scale with the base. For example, a base of 200 gives 38 dp under the
                // label, 10 dp under the dew point and 0.36 dp above the image.
                remoteViews.setViewLayoutMargin(R.id.humidity, RemoteViews.MARGIN_BOTTOM, baseSize * 0.19f, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutMargin(R.id.dew_val, RemoteViews.MARGIN_BOTTOM, baseSize * 0.05f, TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutMargin(R.id.humidity_image, RemoteViews.MARGIN_TOP, baseSize * 0.0018f, TypedValue.COMPLEX_UNIT_DIP);
            }

            // Update the widget
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing weather data", e);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Both the location-change broadcast and the standard update action end up in a fetch. A
        // standard update can therefore also reach onUpdate through super, fetching twice.
        if (intent.getAction() != null &&
                (intent.getAction().equals("com.example.weatherwidget.LOCATION_UPDATED") ||
                        intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))) {

            // An explicit id list refreshes just those widgets. Otherwise every placed instance of
            // this provider is refreshed.
            int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                for (int appWidgetId : appWidgetIds) {
                    Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    fetchWeather(context, appWidgetManager, appWidgetId, options);
                }
            } else {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, HumidityWidgetR.class);
                for (int appWidgetId : widgetIds) {
                    Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    fetchWeather(context, appWidgetManager, appWidgetId, options);
                }
            }
        }
    }
}
