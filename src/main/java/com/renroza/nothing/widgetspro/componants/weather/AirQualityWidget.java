package com.renroza.nothing.widgetspro.componants.weather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.renroza.nothing.widgetspro.helper.WeatherIntentHelp;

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
 * Air quality widget: shows a loading state at once, fetches current conditions with AQI for the
 * widget's stored location, then redraws from the JSON reply.
 */
public class AirQualityWidget extends AppWidgetProvider {

    public static final int defaultIndex = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Responds both to the app's location-changed broadcast and to the standard update
        // broadcast; super.onReceive has already routed the latter to onUpdate, so that broadcast
        // starts two fetches per widget.
        if (intent.getAction() != null && (intent.getAction().equals("com.example.weatherwidget.LOCATION_UPDATED") || intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))) {
            // Check if the intent contains specific widget IDs
            int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            
            // A broadcast with no id list, or an empty one, refreshes every placed instance of
            // this widget.
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                // Update only the given widget IDs
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                for (int appWidgetId : appWidgetIds) {
                    Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    requestAirQualityData(context, appWidgetManager, appWidgetId, options);
                }
            } else {
                // Update all widgets
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] allWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, AirQualityWidget.class);
                for (int appWidgetId : allWidgetIds) {
                    Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    requestAirQualityData(context, appWidgetManager, appWidgetId, options);
                }
            }
        }
    }
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, AirQualityWidget.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            // Request fresh data for each widget
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            requestAirQualityData(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        requestAirQualityData(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Draws placeholder text right away so the widget is never left blank while the network
     * request is pending; the reply is handled by ResponseListener.
     */
    public static void requestAirQualityData(Context context, AppWidgetManager appWidgetManager, final int appWidgetId, Bundle options) {
        
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isFullVersion = defaultPrefs.getBoolean("AirQualityWidget", false);

        RemoteViews views;
        final int MY_DEFAULT_MIN_HEIGHT = defaultPrefs.getInt("widget_min_height_threshold", 145); // Adjust default as needed
        final int MY_DEFAULT_MAX_WIDTH = defaultPrefs.getInt("widget_max_width_for_scaling", 200);
        if (!isFullVersion) {
            // Show Material You layout for unlicensed users
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            playStoreIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent playStorePendingIntent;
            playStorePendingIntent = PendingIntent.getActivity(context, 0, playStoreIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, playStorePendingIntent);
        } else {
            // Show the appropriate widget layout based on user preference
            if (defaultPrefs.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.air_quality_widget_r_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.air_quality_widget_r);
            }
        }

        // Retrieve the location for this specific widget ID
        SharedPreferences prefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // Location is stored per widget id; a widget with none saved falls back to the app-wide
        // default location.
        String location = prefs.getString(PaintFactory.appendInt(appWidgetId, "location"), WeatherIntentHelp.getDefaultWeatherLocation(context));
        
        // Debug logging
        android.util.Log.d("AirQualityWidget", "Updating widget id: " + appWidgetId + " with location: " + location);
        
        WeatherIntentHelp.setupWeatherIntent(context, views, R.id.humidity_container, appWidgetId, AirQualityWidget.class);
        // Set minimum dimensions
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            final int squareSize;
            // Special Rule: If height is less than the threshold, pick the smaller of the two.
            // Otherwise, use the standard smaller dimension logic.
            if (minHeight < MY_DEFAULT_MIN_HEIGHT) {
                // Same sizing rule as the tap counter: below the height threshold the square
                // follows width, capped at the max-width setting, e.g. 300x120 gives 200.
                squareSize = Math.min(minWidth, MY_DEFAULT_MAX_WIDTH); // Your special condition
            } else {
                squareSize = Math.min(minWidth, minHeight); // Your standard logic
            }

            views.setImageViewResource(R.id.aqi_progress_bar, R.drawable.uv_p_0);
            // Text size is a fraction of the square: a 200 dp square gives about 14.4 for the
            // status line and 24 for the value.
            views.setImageViewBitmap(R.id.uv_status, TextBitmapCreator.createTextBitmap(context, "Loading..", squareSize * 0.072f, 26, 1, false));
            views.setImageViewBitmap(R.id.uv_value, TextBitmapCreator.createTextBitmap(context, "--", squareSize * 0.120f, 0x00000004, 0x00000003, false));

            views.setViewLayoutHeight(R.id.humidity_container, (float) squareSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.humidity_container, (float) squareSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.uv_text, (float) squareSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.uv_text, (float)squareSize, TypedValue.COMPLEX_UNIT_DIP);
            // Progress bar is 66.3% wide by 10% high of the square, e.g. 132.6 x 20 dp on a 200 dp
            // square.
            views.setViewLayoutHeight(R.id.aqi_progress_bar, (float) squareSize * 0.100f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.aqi_progress_bar, (float) squareSize * 0.663f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.aqi_progress_bar, RemoteViews.MARGIN_BOTTOM, (float) squareSize * .114f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.uv_status, RemoteViews.MARGIN_BOTTOM, (float) squareSize * .043f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.uv_value, RemoteViews.MARGIN_BOTTOM, (float) squareSize * .137f, TypedValue.COMPLEX_UNIT_DIP);

        }

        // Update widget with loading text
        appWidgetManager.updateAppWidget(appWidgetId, views);

        // The location is URL-encoded so spaces and commas in place names keep the query string
        // well formed.
        String encodedLocationKey = android.net.Uri.encode(location);
        String urlString = "https://api.weatherapi.com/v1/current.json?key=" + ApiKeyProvider.getApiKey()+ "&q=" + encodedLocationKey + "&aqi=yes";
        android.util.Log.d("AirQualityWidget", "Fetching weather for location: " + location);

        RequestQueue queue = RequestQueueProvider.getRequestQueue(context);
        Request<?> jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                urlString, null,
               new ResponseListener(context, appWidgetManager, appWidgetId, options, defaultIndex), new ErrorHandler(24));

        // Set the retry policy with a 5 second timeout
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(jsonObjectRequest);
    }

    /**
     * Rebuilds the views from the API reply; any missing JSON field throws JSONException, which is
     * only logged, so the widget keeps showing the loading state.
     */
    public static void updateFromJson(Context context, AppWidgetManager appWidgetManager, final int appWidgetId, JSONObject json, Bundle options) {
        try {

            // Get shared preferences
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isFullVersion = defaultPrefs.getBoolean("AirQualityWidget", false);
            RemoteViews views;


            final int MY_DEFAULT_MIN_HEIGHT = defaultPrefs.getInt("widget_min_height_threshold", 145); // Adjust default as needed
            final int MY_DEFAULT_MAX_WIDTH = defaultPrefs.getInt("widget_max_width_for_scaling", 200);

            if (!isFullVersion) {
                // Show Material You layout for unlicensed users
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                // Setting a different click action for the "get license" layout
                Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
                playStoreIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                PendingIntent playStorePendingIntent;
                playStorePendingIntent = PendingIntent.getActivity(context, 0, playStoreIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.unlicensedLayout, playStorePendingIntent);
            } else {
                // Show the appropriate widget layout based on user preference
                if (defaultPrefs.getBoolean("material_you", false)) {
                    views = new RemoteViews(context.getPackageName(), R.layout.air_quality_widget_r_you);
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.air_quality_widget_r);
                }
            }

            // Parse current weather data
            JSONObject current = json.getJSONObject("current");
            JSONObject location = json.getJSONObject("location");
            // Extract air quality data
            int humidity = current.getInt("humidity");
            android.util.Log.d("AirQualityWidget", "Updating widget with location: " + location.getString("name") + " | Humidity: " + humidity);
            boolean isFahrenheit = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_temp_fahrenheit", false);
            double dewPoint = isFahrenheit ? current.getDouble("dewpoint_f") : current.getDouble("dewpoint_c");
            JSONObject airQuality = current.getJSONObject("air_quality");
            // getInt truncates the reading to a whole number, so fractional values such as 12.05
            // never fall between the breakpoint bands below.
            double pm2_5 = airQuality.getInt("pm2_5");
            String city = location.getString("name");
            // Text label comes from the API's EPA index, while the number shown is computed
            // locally from PM2.5, so the two can disagree.
            String airLevel = switch (airQuality.getInt("us-epa-index")) {
                case 1 -> "Good";
                case 2 -> "Fair";
                case 3 -> "Poor";
                case 4 -> "Unhealthy";
                case 5 -> "Very Unhealthy";
                case 6 -> "Dangerous";
                default -> "Unknown";
            };
            int aqi;
            // Piecewise linear map of PM2.5 to a 0-500 AQI, one band per range; e.g. 20 gives 51 +
            // (7.9/23.3)*49 = 67 after truncation.
            if (pm2_5 >= 0 && pm2_5 <= 12.0) {
                aqi = (int) ((pm2_5 / 12.0) * 50);
            } else if (pm2_5 > 12.0 && pm2_5 <= 35.4) {
                aqi = (int) (51 + ((pm2_5 - 12.1) / (35.4 - 12.1)) * (100 - 51));
            } else if (pm2_5 > 35.4 && pm2_5 <= 55.4) {
                aqi = (int) (101 + ((pm2_5 - 35.5) / (55.4 - 35.5)) * (150 - 101));
            } else if (pm2_5 > 55.4 && pm2_5 <= 150.4) {
                aqi = (int) (151 + ((pm2_5 - 55.5) / (150.4 - 55.5)) * (200 - 151));
            } else if (pm2_5 > 150.4 && pm2_5 <= 250.4) {
                aqi = (int) (201 + ((pm2_5 - 150.5) / (250.4 - 150.5)) * (300 - 201));
            } else if (pm2_5 > 250.4 && pm2_5 <= 350.4) {
                aqi = (int) (301 + ((pm2_5 - 250.5) / (350.4 - 250.5)) * (400 - 301));
            } else if (pm2_5 > 350.4 && pm2_5 <= 500.4) {
                aqi = (int) (401 + ((pm2_5 - 350.5) / (500.4 - 350.5)) * (500 - 401));
            } else {
                // Readings above 500.4 show 500; a negative reading matches no band and also lands
                // here.
                aqi = 500; // Hazardous level
            }
            // Eleven progress images in steps of 25 up to 150, then wider steps; e.g. an AQI of 67
            // is over 50 and not over 75, giving uv_p_2.
            int progressDrawable = aqi > 450  ? R.drawable.uv_p_10
                    : aqi > 350  ? R.drawable.uv_p_9
                     : aqi > 250  ? R.drawable.uv_p_8 :
                            aqi > 200  ? R.drawable.uv_p_7 :
                                    aqi > 150  ? R.drawable.uv_p_6 :
                                            aqi > 125 ? R.drawable.uv_p_5 :
                                                    aqi > 100 ? R.drawable.uv_p_4 :
                                                            aqi > 75  ? R.drawable.uv_p_3 :
                                                                    aqi > 50  ? R.drawable.uv_p_2 :
                                                                            aqi > 25  ? R.drawable.uv_p_1 :
                                                                                    R.drawable.uv_p_0;
            views.setImageViewResource(R.id.aqi_progress_bar, progressDrawable);
            WeatherIntentHelp.setupWeatherIntent(context, views, R.id.humidity_container, appWidgetId, AirQualityWidget.class);
            // Set minimum dimensions
            if (options != null) {
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                final int squareSize;
                // Special Rule: If height is less than the threshold, pick the smaller of the two.
                // Otherwise, use the standard smaller dimension logic.
                if (minHeight < MY_DEFAULT_MIN_HEIGHT) {
                    squareSize = Math.min(minWidth, MY_DEFAULT_MAX_WIDTH); // Your special condition
                } else {
                    squareSize = Math.min(minWidth, minHeight); // Your standard logic
                }
                String airLevelText = airLevel.toUpperCase();
                views.setImageViewBitmap(R.id.uv_status, TextBitmapCreator.createTextBitmap(context, airLevelText, squareSize * 0.072f, 26, 1, false));
                views.setImageViewBitmap(R.id.uv_value, TextBitmapCreator.createTextBitmap(context, aqi+"", squareSize * 0.120f, 0x00000004, 0x00000003, false));

                views.setViewLayoutHeight(R.id.humidity_container, (float) squareSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.humidity_container, (float) squareSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.uv_text, (float) squareSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.uv_text, (float)squareSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.aqi_progress_bar, (float) squareSize * .100f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.aqi_progress_bar, (float) squareSize * 0.663f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.aqi_progress_bar, RemoteViews.MARGIN_BOTTOM, (float) squareSize * .114f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.uv_status, RemoteViews.MARGIN_BOTTOM, (float) squareSize * .043f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.uv_value, RemoteViews.MARGIN_BOTTOM, (float) squareSize * .137f, TypedValue.COMPLEX_UNIT_DIP);
            }

            // Update widget content
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (JSONException e) {
            android.util.Log.e("AirQualityWidget", "Error parsing weather data", e);
        }
    }

}
