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
import com.renroza.nothing.widgetspro.componants.personalization.PathHelper;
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
 * Home-screen provider for the UV widget. Each refresh draws a placeholder at once, then asks the
 * weather API for current data; the response listener built with code 28 is expected to hand the
 * JSON to bindWeatherData.
 */
public class UVWidget extends AppWidgetProvider {

    public static final int INITIAL_VALUE = 0;

    /**
     * Called for resize, update and location-change events. Both branches rebuild the whole
     * RemoteViews, so any setting not repeated here is lost on the next update.
     */
    public static void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The licence flag is keyed by the class name; while it is false, every layout call below
        // targets the unlicensed layout.
        boolean isLicensed = prefs.getBoolean("UVWidget", false);
        // Both limits can be changed through preferences. With the defaults, a widget shorter than
        // 145 dp uses its width capped at 200 dp.
        int THRESHOLD = prefs.getInt("widget_min_height_threshold", 145);
        int MAX = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        if (!isLicensed) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent playStore = new Intent(Intent.ACTION_VIEW);
            // The market URI is completed by WidgetUtils here but built inline in bindWeatherData;
            // both should point at the same store page.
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


        SharedPreferences weatherPrefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // The location is stored per widget id; widgets without a saved location fall back to the
        // shared default.
        String location = weatherPrefs.getString(PaintFactory.prefKey(appWidgetId, "location"), WeatherIntentHelp.getDefaultWeatherLocation(context));
        PathHelper.logUpdate("Updating widget id: ", appWidgetId, " with location: ", location, "UVWidget");

        // The click target is rebuilt on every refresh because updateAppWidget replaces the whole
        // view tree.
        WeatherIntentHelp.setupWeatherIntent(context, views, R.id.humidity_container, appWidgetId, UVWidget.class);

        // Without options nothing is resized, and the layout keeps its XML sizes.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Short widgets use width, capped by MAX; taller ones use the smaller side. Example:
            // 180x110 with defaults gives min(180,200)=180; 180x220 gives 180.
            int size = minHeight < THRESHOLD ? Math.min(minWidth, MAX) : Math.min(minWidth, minHeight);

            // Placeholder gauge and texts are shown until the network response arrives.
            views.setImageViewResource(R.id.uv_progress, R.drawable.uv_p_0);

            views.setImageViewBitmap(R.id.uv_status, TextBitmapCreator.createTextBitmap(
                    context, "Loading..", size * 0.072f, 26, 1, false));
            views.setImageViewBitmap(R.id.uv_value, TextBitmapCreator.createTextBitmap(
                    context, "--", size * 0.12f, 4, 3, false));

            // All dimensions scale off size so proportions stay the same at any widget size. With
            // size 180 the gauge is 18x119.3 dp.
            views.setViewLayoutHeight(R.id.humidity_container, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.humidity_container, size, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.uv_text, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.uv_text, size, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.uv_progress, 0.1f * size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.uv_progress, 0.663f * size, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.uv_progress, RemoteViews.MARGIN_BOTTOM, 0.114f * size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.uv_status, RemoteViews.MARGIN_BOTTOM, 0.043f * size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.uv_value, RemoteViews.MARGIN_BOTTOM, 0.137f * size, TypedValue.COMPLEX_UNIT_DIP);
        }

        // The placeholder is pushed before the fetch so the widget never stays blank while
        // waiting.
        appWidgetManager.updateAppWidget(appWidgetId, views);

        // The location is encoded so spaces and commas survive as a query value.
        String encodedLocation = Uri.encode(location);
        String url = PaintFactory.buildUrl("https://api.weatherapi.com/v1/current.json?key=", ApiKeyProvider.getKey(),
                "&q=", encodedLocation, "&aqi=yes");

        Log.d("UVWidget", "Fetching weather for location: " + location);


        RequestQueue queue = RequestQueueProvider.getRequestQueue(context);
        Request<?> jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new ResponseListener(context, appWidgetManager, appWidgetId, options, 28),
                new ErrorHandler(28));

        // Presumably a 5000 ms timeout and a single retry are passed to the request policy.
        int cacheTime = 5000;
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(cacheTime, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    /**
     * Fills the widget from a current-weather JSON response. A missing key throws JSONException,
     * which is logged, and the widget keeps its previous state.
     */
    public static void bindWeatherData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject weatherData, Bundle options)
    {
        try {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isLicensed = prefs.getBoolean("UVWidget", false);
            int THRESHOLD = prefs.getInt("widget_min_height_threshold", 145);
            int MAX = prefs.getInt("widget_max_width_for_scaling", 200);

            RemoteViews views;

            if (!isLicensed)
            {
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                Intent playStore = new Intent(Intent.ACTION_VIEW);
                playStore.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(
                        context,
                        0,
                        playStore,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            }
            else
            {
        boolean material = prefs.getBoolean("material_you", false);
        views = material ? new RemoteViews(context.getPackageName(), R.layout.u_v_widget_r_you) : new RemoteViews(context.getPackageName(), R.layout.u_v_widget_r);
                }

            JSONObject current = weatherData.getJSONObject("current");
            JSONObject location = weatherData.getJSONObject("location");
            // Humidity, dew point and the EPA index are read, so their keys must be present even
            // though only UV is displayed.
            int humidity = current.getInt("humidity");

            Log.d("UVWidget", "Updating widget with location: " + location.getString("name") + " | Humidity: " + humidity);
            boolean useFahrenheit = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_temp_fahrenheit", false);
            double dew = useFahrenheit ? current.getDouble("dewpoint_f") : current.getDouble("dewpoint_c");

            JSONObject airQuality = current.getJSONObject("air_quality");
            // getInt truncates a fractional UV, so 5.9 is treated as 5.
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
            int icon = R.drawable.uv_p_0;
            // Only 1 to 10 have their own gauge images; 0 and out-of-range values use uv_p_0.
            switch (UV) {
                case 1:
                    icon = R.drawable.uv_p_1;
                    break;  // UV index 1 - Low Level
                case 2:
                    icon = R.drawable.uv_p_2;
                    break;   // UV index 2 - Low Level
                case 3:
                    icon = R.drawable.uv_p_3;
                    break;  // UV index 3 - Moderate
                case 4:
                    icon = R.drawable.uv_p_4;
                    break;  // UV index 4 - Moderate
                case 5:
                    icon = R.drawable.uv_p_5;
                    break;  // UV index 5 - Moderate
                case 6:
                    icon = R.drawable.uv_p_6;
                    break;  // UV index 6 - High
                case 7:
                    icon = R.drawable.uv_p_7;
                    break;  // UV index 7 - High
                case 8:
                    icon = R.drawable.uv_p_8;
                    break;  // UV index 8 - Very High
                case 9:
                    icon = R.drawable.uv_p_9;
                    break;  // UV index 9 - Very High
                case 10:
                    icon = R.drawable.uv_p_10;
                    break; // UV index 10 - Very High
            }

            // Update the views with the UV index level
            views.setImageViewResource(R.id.uv_progress, icon);

            String name = location.getString("name");

            // Setup weather intent
            WeatherIntentHelp.setupWeatherIntent(context, views, R.id.humidity_container, appWidgetId, UVWidget.class);

            // Sizing and both text bitmaps are set only when options exist; without them the
            // status and value images are not set at all.
            if (options != null) {
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                int size = minHeight < THRESHOLD ? Math.min(minWidth, MAX) : Math.min(minWidth, minHeight);

                // Update weather icon and text

                uvIndex = uvIndex.toUpperCase();
                views.setImageViewBitmap(R.id.uv_status, TextBitmapCreator.createTextBitmap(
                context, uvIndex, size * 0.072f, 26, 1, false));
        // The font factors are 0.072 for the label and 0.12 for the number; at size 180 these give
        // 12.96 and 21.6.
        views.setImageViewBitmap(R.id.uv_value, TextBitmapCreator.createTextBitmap(
                context, String.valueOf(UV), size * 0.12f, 4, 3, false));

                // Dynamically adjust layout dimensions based on widget size
                views.setViewLayoutHeight(R.id.humidity_container, size, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.humidity_container, size, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutHeight(R.id.uv_text, size, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.uv_text, size, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutHeight(R.id.uv_progress, 0.1f * size, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.uv_progress, 0.663f * size, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.uv_progress, RemoteViews.MARGIN_BOTTOM, 0.114f * size, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.uv_status, RemoteViews.MARGIN_BOTTOM, 0.043f * size, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.uv_value, RemoteViews.MARGIN_BOTTOM, 0.137f * size, TypedValue.COMPLEX_UNIT_DIP);
            }

            // The view tree is sent whole, which replaces the placeholder from refreshWidget.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (JSONException e) {
            Log.e("UVWidget", "Error parsing weather data", e);
        }
    }


    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Every resize triggers a new network fetch through refreshWidget.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        refreshWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme service is started before drawing so theme changes can trigger later
        // refreshes.
        ServiceHelper.startServiceIfNotStarted(context, UVWidget.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            refreshWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }
   @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // This also handles a custom location broadcast; the extra ids limit the refresh, and when
        // they are absent every UVWidget instance is updated.
        if (intent.getAction() != null && (intent.getAction().equals("com.example.weatherwidget.LOCATION_UPDATED")
                || intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))) {
            int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if (ids != null && ids.length > 0) {
                for (int appWidgetId : ids) {
                    refreshWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                }
            } else {
                int[] allWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, UVWidget.class);
                for (int appWidgetId : allWidgetIds) {
                    refreshWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                }
            }
        }
    }
}
