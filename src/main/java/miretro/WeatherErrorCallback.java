package miretro;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroza.nothing.widgetspro.componants.weather.WeatherRoundedCenterR;
import com.renroza.nothing.widgetspro.componants.weather.WeatherSquare;
import com.renroza.nothing.widgetspro.componants.weather.WeatherSquareR;

import org.json.JSONObject;

/**
 * Callback of one weather request for one widget: WeatherRoundedCenterR's failure (the
 * four-argument constructor), WeatherSquare's response (type 1) and failure (2), WeatherSquareR's
 * response (3) and failure (4). The six-argument constructors differ only in the order of the
 * options and the location.
 */
public final class WeatherErrorCallback implements Response.Listener<JSONObject>, Response.ErrorListener {
    public final Context context;
    public final AppWidgetManager appWidgetManager;
    public final int appWidgetId;
    public final Bundle options;
    public final String location;
    public final int type;

    /**
     * Type 0 with a null location: failures take the default branch, which never reads the
     * location, and any response would go to WeatherSquare.
     */
    public WeatherErrorCallback(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        this(context, appWidgetManager, appWidgetId, options, null, 0);
    }

    public WeatherErrorCallback(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options, String location, int type) {
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
        this.options = options;
        this.location = location;
        this.type = type;
    }

    /**
     * Overload with the options and location swapped; it delegates, so both orders build the same
     * object.
     */
    public WeatherErrorCallback(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String location, Bundle options, int type) {
        this(context, appWidgetManager, appWidgetId, options, location, type);
    }

    @Override
    public void onResponse(JSONObject response) {
        // Only type 3 goes to WeatherSquareR; every other type, 0 included, renders through
        // WeatherSquare.
        if (type == 3) {
            WeatherSquareR.renderWeather(context, appWidgetManager, appWidgetId, response, options);
        } else {
            WeatherSquare.bindWeatherData(context, appWidgetManager, appWidgetId, response, options);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Types other than 2 and 4 take the default branch, which passes the error to Log.e so
        // that its stack trace is logged too.
        switch (type) {
            case 2:
                // A null location shows as the word null in the message.
                Log.e("WeatherSquare", "Error fetching weather data for " + location + ": " + error);
                WeatherSquare.showErrorState(context, appWidgetManager, appWidgetId, options);
                return;
            case 4:
                Log.e("WeatherSquareR", "Error fetching weather data for " + location + ": " + error);
                // A WeatherSquareR failure shows its placeholder rather than an error state.
                WeatherSquareR.showPlaceholder(context, appWidgetManager, appWidgetId, options);
                return;
            default:
                Log.e("WeatherRoundedCenterTikdi", "Error fetching weather data " + error.getMessage(), error);
                WeatherRoundedCenterR.showErrorState(context, appWidgetManager, appWidgetId, options);
        }
    }
}
