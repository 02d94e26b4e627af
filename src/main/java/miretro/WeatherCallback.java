package miretro;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroza.nothing.widgetspro.componants.creative.AllinfoWidget;
import com.renroza.nothing.widgetspro.componants.weather.LocationAndWeatherWidget2;
import com.renroza.nothing.widgetspro.componants.weather.LocationAndWeatherWidget2R;

import org.json.JSONObject;

/**
 * Success and failure callback of the forecast request of one LocationAndWeatherWidget2 (type 2
 * renders the response, 3 the error state), LocationAndWeatherWidget2R (4 and 5) or AllinfoWidget
 * (0 and 1). The two
 * constructors differ only in the order of the options and the saved location.
 */
public final class WeatherCallback implements Response.Listener<JSONObject>, Response.ErrorListener {
    public final Context context;
    public final AppWidgetManager appWidgetManager;
    public final int appWidgetId;
    public final Bundle options;
    /**
     * Read only on failure, where it is handed to showErrorState.
     */
    public final String location;
    public final int type;

    public WeatherCallback(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options, String location, int type) {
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
    public WeatherCallback(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String location, Bundle options, int type) {
        this(context, appWidgetManager, appWidgetId, options, location, type);
    }

    @Override
    public void onResponse(JSONObject response) {
        // Only 0 and 4 are named; every other type, 2 and the failure types included, renders
        // through LocationAndWeatherWidget2.
        if (type == 0) {
            AllinfoWidget.applyWeatherData(context, appWidgetManager, appWidgetId, response, options);
        } else if (type == 4) {
            LocationAndWeatherWidget2R.applyWeatherData(context, appWidgetManager, appWidgetId, response, options);
        } else {
            LocationAndWeatherWidget2.renderWeatherJson(context, appWidgetManager, appWidgetId, response, options);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("WeatherWidget", "Error fetching weather data for widget " + appWidgetId + ": " + error);
        // Only 1 and 5 are named; every other type, 2 and 3 included, draws
        // LocationAndWeatherWidget2's error state.
        if (type == 1) {
            AllinfoWidget.showErrorState(appWidgetId, appWidgetManager, context, options, location);
        } else if (type == 5) {
            LocationAndWeatherWidget2R.showErrorState(appWidgetId, appWidgetManager, context, options, location);
        } else {
            LocationAndWeatherWidget2.showErrorState(appWidgetId, appWidgetManager, context, options, location);
        }
    }
}
