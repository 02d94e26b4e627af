/*
 * Holds one widget's manager, id and options, and serves as both the success and the error
 * callback of a string request. On success the body's "current", "location" and first six
 * "forecastday" entries are read into local arrays and passed in one call to
 * WeatherLargeR.renderWeatherWidget. A network error or any JSONException leads to
 * WeatherLargeR.renderFallbackWidget for the same widget, so every response redraws it.
 */
package listeners;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroza.nothing.widgetspro.componants.weather.WeatherLargeR;

import intents.WidgetIntents;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback of WeatherLargeR's six-day forecast request: type 17 parses the response body and
 * renders it (temperatures rounded, in Fahrenheit when show_temp_fahrenheit is set), 18 draws the
 * fallback views on a failure, as does a body that lacks a field.
 */
public final class WeatherResponseListener implements Response.Listener<String>, Response.ErrorListener {
    /**
     * Captured at construction because the callbacks get only the body or the error.
     */
    public final Context context;
    public final AppWidgetManager appWidgetManager;
    public final int appWidgetId;
    public final Bundle options;
    public final int type;

    public WeatherResponseListener(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options, int type) {
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
        this.options = options;
        this.type = type;
    }

    /**
     * Math.round rounds half up before the narrowing cast, e.g. 21.5 gives 22 and -0.5 gives 0.
     * When fahrenheit is set, the value from WidgetIntents.scaleAndOffset is rounded instead of
     * the Celsius value.
     */
    private int degrees(double celsius, boolean fahrenheit) {
        return (int) Math.round(fahrenheit ? WidgetIntents.scaleAndOffset(celsius, 9.0d, 5.0d, 32.0d) : celsius);
    }

    @Override
    public void onResponse(String body) {
        try {
            JSONObject root = new JSONObject(body);
            JSONObject current = root.getJSONObject("current");
            JSONArray days = root.getJSONObject("forecast").getJSONArray("forecastday");
            boolean fahrenheit = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_temp_fahrenheit", false);
            // Flat min/max pairs: day i's min sits at 2i and its max at 2i+1, e.g. day 2 uses
            // indexes 4 and 5. Twelve slots hold six days.
            int[] minMax = new int[12];
            String[] conditions = new String[6];
            // getJSONObject(i) throws when the forecast has fewer than six days, so a short
            // forecast ends in the fallback, not a partial render.
            for (int i = 0; i < 6; i++) {
                JSONObject day = days.getJSONObject(i).getJSONObject("day");
                minMax[2 * i] = degrees(day.getDouble("mintemp_c"), fahrenheit);
                minMax[2 * i + 1] = degrees(day.getDouble("maxtemp_c"), fahrenheit);
                conditions[i] = day.getJSONObject("condition").getString("text");
            }
            // The argument order is fixed: location name, current temperature with a degree sign,
            // current condition, six min/max pairs day by day, six day conditions, the is_day
            // integer, then options.
            WeatherLargeR.renderWeatherWidget(context, appWidgetManager, appWidgetId,
                    root.getJSONObject("location").getString("name"),
                    degrees(current.getDouble("temp_c"), fahrenheit) + "°",
                    current.getJSONObject("condition").getString("text"),
                    minMax[0], minMax[1], minMax[2], minMax[3], minMax[4], minMax[5],
                    minMax[6], minMax[7], minMax[8], minMax[9], minMax[10], minMax[11],
                    conditions[0], conditions[1], conditions[2], conditions[3], conditions[4], conditions[5],
                    current.getInt("is_day"), options);
        } catch (JSONException e) {
            Log.e("WeatherLargeR", "Error parsing JSON", e);
            WeatherLargeR.renderFallbackWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // getMessage() may be null, which string concatenation prints as "null".
        Log.e("WeatherLargeR", "Error fetching weather data: " + error.getMessage(), error);
        WeatherLargeR.renderFallbackWidget(context, appWidgetManager, appWidgetId, options);
    }
}
