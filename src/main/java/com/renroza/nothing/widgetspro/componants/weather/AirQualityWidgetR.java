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

import widgetids.WidgetUtils;


import org.json.JSONException;
import org.json.JSONObject;





import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import network.RequestQueueProvider;
import com.android.volley.DefaultRetryPolicy;
import app.ui.main.ApiKeyProvider;

public class AirQualityWidgetR extends AppWidgetProvider {
    public static RequestQueue requestQueue;
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme service is started from every update so that it is running again after a
        // process restart.
        ServiceHelper.startServiceIfNotStarted(context, AirQualityWidgetR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            fetchWidgetData(context, appWidgetManager, appWidgetId, options);
        }
    }

    public static void fetchWidgetData(Context context,
                                       AppWidgetManager appWidgetManager,
                                       int appWidgetId,
                                       Bundle newOptions) {
        RemoteViews views;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The license flag picks the whole layout. Unlicensed users get a promo layout that opens
        // the store page, but the data fetch below still runs against it.
        boolean isLicensed = prefs.getBoolean("AirQualityWidgetR", false);
        int MIN_HEIGHT_THRESHOLD = prefs.getInt("widget_min_height_threshold", 145);
        int MAX_SQUARE_WIDTH = prefs.getInt("widget_max_width_for_scaling", 200);
        if (!isLicensed) {
            // User is not licensed, show premium view
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            // Request code 0 and FLAG_UPDATE_CURRENT make every widget share one PendingIntent.
            // That is fine here because the store intent is the same for all of them.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else {
            if (prefs.getBoolean("material_you",false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.air_quality_widget_r_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.air_quality_widget_r);
            }
        }
        // Try to load location specific to this widget
        SharedPreferences weatherPrefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // Each widget id may store its own location. Widgets without one fall back to the shared
        // default location.
        String cityName = weatherPrefs.getString(WidgetUtils.prefKey(appWidgetId, "location"),
                WeatherIntentHelper.getDefaultWeatherLocation(context));
        Log.d("AirQualityWidgetR", "Updating widget id: " + appWidgetId + " with location: " + cityName);

        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.humidity_container,appWidgetId, AirQualityWidgetR.class);

        // Apply scaling based on widget size
        if (newOptions != null) {
            // Get widget dimensions
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Calculate base scale factor
            float widgetSize;
            // Check if widget is short
            if (minHeight < MIN_HEIGHT_THRESHOLD) {
                // Use width-based scaling, capped at the maximum width
                widgetSize = Math.min(minWidth, MAX_SQUARE_WIDTH);
            } else {
                // Normal behavior - use the smaller dimension
                widgetSize = Math.min(minWidth, minHeight);
            }

            // The preference is a whole percent of widgetSize. At 10 with a size of 200 this gives
            // a 20 dp top and bottom margin. The default of 0 means no margin.
            int percentFromPrefs = prefs.getInt("widget1_margin_scale", 0);
            float scaleFactor = percentFromPrefs / 100f;

            float margin =  widgetSize * scaleFactor;

            views.setViewLayoutMargin(R.id.humidity_container, RemoteViews.MARGIN_TOP, margin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.humidity_container, RemoteViews.MARGIN_BOTTOM, margin, TypedValue.COMPLEX_UNIT_DIP);
            views.setImageViewResource(R.id.aqi_progress_bar,R.drawable.uv_p_0);

            // These placeholders are sized with the same factors as the real values drawn in
            // updateWidgetFromJson, so the layout keeps its shape when data arrives. Keep the two
            // sets of factors in step.
            Bitmap uv_status_bitmap = TextBitmapCreator.createTextBitmap(context, "Loading..", widgetSize * 0.072f, 26, 1, false);
            views.setImageViewBitmap(R.id.uv_status, uv_status_bitmap);

            Bitmap uvValueBitmap = TextBitmapCreator.createTextBitmap(context, "--", widgetSize * 0.12f, 4, 3, false);
            views.setImageViewBitmap(R.id.uv_value, uvValueBitmap);

            views.setViewLayoutHeight(R.id.uv_text, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.uv_text, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.aqi_progress_bar, widgetSize*0.1f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.aqi_progress_bar, widgetSize*0.663f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.aqi_progress_bar, RemoteViews.MARGIN_BOTTOM, widgetSize*0.114f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.uv_status, RemoteViews.MARGIN_BOTTOM, widgetSize*0.043f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.uv_value, RemoteViews.MARGIN_BOTTOM, widgetSize*0.137f, TypedValue.COMPLEX_UNIT_DIP);
        }

        // This pushes the placeholder views right away, so the widget shows "Loading.." and "--"
        // until the network reply replaces them. If the request fails, the error is logged and
        // the placeholders stay.
        appWidgetManager.updateAppWidget(appWidgetId, views);
        // The location is URL-encoded so that spaces and commas in a city name do not break the
        // query string.
        String encodedCityName = Uri.encode(cityName);
        String url = "https://api.weatherapi.com/v1/current.json?key=" + ApiKeyProvider.getApiKey() + "&q=" + encodedCityName + "&aqi=yes";

        Log.d("AirQualityWidgetR", "Fetching weather for location: " + cityName);

        // A single queue is shared by all widget instances and created lazily. It is built on the
        // application context so it does not hold on to a short-lived receiver context.
        if (requestQueue == null) {
            requestQueue = RequestQueueProvider.newRequestQueue(context.getApplicationContext());
        }
        Request<?> request = new JsonObjectRequest(Request.Method.GET,
                url, null,
                response -> updateWidgetFromJson(context, appWidgetManager, appWidgetId, response, newOptions),
                error -> Log.e("AirQualityWidgetR", "Error fetching weather data: " + error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
    /**
     * A resize makes the fetch run again, so every size change costs one network request.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context,
                                                AppWidgetManager appWidgetManager,
                                                int appWidgetId,
                                                Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        fetchWidgetData(context, appWidgetManager, appWidgetId, newOptions);
    }
    /**
     * This builds the final views from a current.json reply that includes air quality. It needs
     * the "current", "location" and "current.air_quality" objects. A missing key throws
     * JSONException, which is only logged, and the widget keeps whatever it showed last.
     */
    public static void updateWidgetFromJson(Context context,
                                            AppWidgetManager appWidgetManager,
                                            int appWidgetId,
                                            JSONObject weatherData,
                                            Bundle newOptions) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isLicensed = prefs.getBoolean("AirQualityWidgetR", false);
            int MIN_HEIGHT_THRESHOLD = prefs.getInt("widget_min_height_threshold", 145);
            int MAX_SQUARE_WIDTH = prefs.getInt("widget_max_width_for_scaling", 200);
            RemoteViews views;
            // This repeats the layout choice from fetchWidgetData. Both must match, or a reply
            // would swap in a different layout from the placeholder.
            if (!isLicensed) {
                // User is not licensed, show premium view
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
            } else {
                if (prefs.getBoolean("material_you",false)) {
                    views = new RemoteViews(context.getPackageName(), R.layout.air_quality_widget_r_you);
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.air_quality_widget_r);
                }
            }
            JSONObject current = weatherData.getJSONObject("current");
            JSONObject location = weatherData.getJSONObject("location");

            int humidity = current.getInt("humidity");
            String cityName = location.getString("name");
            Log.d("AirQualityWidgetR", "Updating widget with location: " + cityName + " | Humidity: " + humidity);

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean showTempFahrenheit = sharedPrefs.getBoolean("show_temp_fahrenheit", false);

            String dewpoint;
            // The dew point is read in the unit chosen in settings, but nothing below displays it.
            if (showTempFahrenheit) {
                double dewpointF = current.getDouble("dewpoint_f");
                dewpoint = String.valueOf(dewpointF);
            } else {
                double dewpointC = current.getDouble("dewpoint_c");
                dewpoint = String.valueOf(dewpointC);
            }
            JSONObject airQuality = current.getJSONObject("air_quality");

            // The reading is taken as an int, so the fractional part of the concentration is
            // dropped before the band lookup.
            double pm25_concentration= airQuality.getInt("pm2_5");
            String name = location.getString("name");
            int us_epa_index = airQuality.getInt("us-epa-index");
            String airQualityText;
            // Only indices 1 to 6 get a label. Any other value shows "Unknown" while the bar is
            // still drawn from the PM2.5 figure.
            switch (us_epa_index) {
                case 1:
                    airQualityText = "Good";
                    break;
                case 2:
                    airQualityText = "Fair";
                    break;
                case 3:
                    airQualityText = "Poor";
                    break;
                case 4:
                    airQualityText = "Unhealthy";
                    break;
                case 5:
                    airQualityText = "Very Unhealthy";
                    break;
                case 6:
                    airQualityText = "Dangerous";
                    break;
                default:
                    airQualityText = "Unknown";
                    break;
            }

            double aqi = 0.0;

            // PM2.5 is turned into an index by linear interpolation inside each concentration
            // band. For example, 20 falls in the second band: (20 - 12.1) / 23.3 * 49 + 51 ≈ 67.6,
            // which becomes 67 after the int cast. A reading of 6 in the first band gives 6 / 12 *
            // 50 = 25. Negative values and anything above 500.4 fall through to 500.
            if (pm25_concentration >= 0 && pm25_concentration <= 12.0) {
                aqi = pm25_concentration / 12.0 * 50;
            } else if (pm25_concentration > 12.0 && pm25_concentration <= 35.4) {
                aqi = (pm25_concentration - 12.1) / (35.4 - 12.1) * (100 - 51) + 51;
            } else if (pm25_concentration > 35.4 && pm25_concentration <= 55.4) {
                aqi = (pm25_concentration - 35.5) / (55.4 - 35.5) * (150 - 101) + 101;
            } else if (pm25_concentration > 55.4 && pm25_concentration <= 150.4) {
                aqi = (pm25_concentration - 55.5) / (150.4 - 55.5) * (200 - 151) + 151;
            } else if (pm25_concentration > 150.4 && pm25_concentration <= 250.4) {
                aqi = (pm25_concentration - 150.5) / (250.4 - 150.5) * (300 - 201) + 201;
            } else if (pm25_concentration > 250.4 && pm25_concentration <= 350.4) {
                aqi = (pm25_concentration - 250.5) / (350.4 - 250.5) * (400 - 301) + 301;
            } else if (pm25_concentration > 350.4 && pm25_concentration <= 500.4) {
                aqi = (pm25_concentration - 350.5) / (500.4 - 350.5) * (500 - 401) + 401;
            } else {
                aqi = 500;
            }
            // The cast truncates rather than rounds, so 67.6 shows as 67 and picks the same
            // drawable step as 67.
            int calculatedAqi = (int) aqi;
            int resourceId;
            // This maps the index onto eleven progress drawables, in steps of 25 up to 150, then
            // steps of 50, then 100. The 67 from the example lands on uv_p_2, and the uv_p_0 step
            // covers 25 and below.
            if (calculatedAqi <= 25) {
                resourceId = R.drawable.uv_p_0;
            } else if (calculatedAqi <= 50) {
                resourceId = R.drawable.uv_p_1;
            } else if (calculatedAqi <= 75) {
                resourceId = R.drawable.uv_p_2;
            } else if (calculatedAqi <= 100) {
                resourceId = R.drawable.uv_p_3;
            } else if (calculatedAqi <= 125) {
                resourceId = R.drawable.uv_p_4;
            } else if (calculatedAqi <= 150) {
                resourceId = R.drawable.uv_p_5;
            } else if (calculatedAqi <= 200) {
                resourceId = R.drawable.uv_p_6;
            } else if (calculatedAqi <= 250) {
                resourceId = R.drawable.uv_p_7;
            } else if (calculatedAqi <= 350) {
                resourceId = R.drawable.uv_p_8;
            } else if (calculatedAqi <= 450) {
                resourceId = R.drawable.uv_p_9;
            } else {
                resourceId = R.drawable.uv_p_10;
            }
            // Set the single progress bar drawable
            views.setImageViewResource(R.id.aqi_progress_bar, resourceId);
            WeatherIntentHelper.setupWeatherIntent(context, views, R.id.humidity_container,appWidgetId, AirQualityWidgetR.class);

            // Without an options bundle, the text bitmaps are never drawn and only the progress
            // drawable changes.
            if (newOptions != null) {
                // Get widget dimensions
                int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                float widgetSize;
                if (minHeight < MIN_HEIGHT_THRESHOLD) {
                    // Use width-based scaling, capped at the maximum width
                    widgetSize = Math.min(minWidth, MAX_SQUARE_WIDTH);
                } else {
                    // Normal behavior - use the smaller dimension
                    widgetSize = Math.min(minWidth, minHeight);
                }
                int percentFromPrefs = prefs.getInt("widget1_margin_scale", 0);
                float scaleFactor = percentFromPrefs / 100f;

                float margin =widgetSize * scaleFactor;

                views.setViewLayoutMargin(R.id.humidity_container, RemoteViews.MARGIN_TOP, margin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.humidity_container, RemoteViews.MARGIN_BOTTOM, margin, TypedValue.COMPLEX_UNIT_DIP);
                // Set text bitmaps
                Bitmap uv_status_bitmap = TextBitmapCreator.createTextBitmap(context, airQualityText.toUpperCase(), widgetSize * 0.072f, 26, 1, false);
                views.setImageViewBitmap(R.id.uv_status, uv_status_bitmap);

                Bitmap uvValueBitmap = TextBitmapCreator.createTextBitmap(context, calculatedAqi+"", widgetSize * 0.12f, 4, 3, false);
                views.setImageViewBitmap(R.id.uv_value, uvValueBitmap);

                views.setViewLayoutHeight(R.id.uv_text, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.uv_text, widgetSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.aqi_progress_bar, widgetSize*0.1f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.aqi_progress_bar, widgetSize*0.663f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.aqi_progress_bar, RemoteViews.MARGIN_BOTTOM, widgetSize*0.114f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.uv_status, RemoteViews.MARGIN_BOTTOM, widgetSize*0.043f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.uv_value, RemoteViews.MARGIN_BOTTOM, widgetSize*0.137f, TypedValue.COMPLEX_UNIT_DIP);
            }
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (JSONException e) {
            Log.e("AirQualityWidgetR", "Error parsing weather data", e);
        }
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // The custom action lets settings screens ask for a refresh after a location change. It
        // uses the same path as a system update.
        if (action != null && (action.equals("com.example.weatherwidget.LOCATION_UPDATED") ||
                action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))) {
            // Get all widget IDs or just the updated one
            int[] widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            // A broadcast without ids refreshes every instance of this provider.
            if (widgetIds != null && widgetIds.length > 0) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                for (int widgetId : widgetIds) {
                    Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                    fetchWidgetData(context, appWidgetManager, widgetId, options);
                }
            } else {
                // Update all widgets of this type
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] allWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager,context,AirQualityWidgetR.class);
                for (int widgetId : allWidgetIds) {
                    Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                    fetchWidgetData(context, appWidgetManager, widgetId, options);
                }
            }
        }
    }
}
