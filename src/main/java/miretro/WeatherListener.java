package miretro;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroza.nothing.widgetspro.componants.weather.WeatherRounded;

import org.json.JSONObject;

/**
 * Success (type 5) and failure (type 6) callback of one WeatherRounded widget's forecast request.
 */
public final class WeatherListener implements Response.Listener<JSONObject>, Response.ErrorListener {
    public final Context context;
    public final AppWidgetManager appWidgetManager;
    public final int appWidgetId;
    public final Bundle options;
    public final String location;
    public final int type;

    public WeatherListener(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options, String location, int type) {
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
        this.options = options;
        this.location = location;
        this.type = type;
    }

    /**
     * Overload with the options and location swapped; both orders build the same object.
     */
    public WeatherListener(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String location, Bundle options, int type) {
        this(context, appWidgetManager, appWidgetId, options, location, type);
    }

    @Override
    public void onResponse(JSONObject response) {
        // Every response goes to WeatherRounded, whatever the type.
        WeatherRounded.applyWeatherData(context, appWidgetManager, appWidgetId, response, options);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The location appears only in the log message; showErrorState is not given it.
        Log.e("WeatherRounded", "Error fetching weather data for " + location + ": " + error);
        WeatherRounded.showErrorState(context, appWidgetManager, appWidgetId, options);
    }
}
