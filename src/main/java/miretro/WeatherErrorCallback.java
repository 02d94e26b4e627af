package miretro;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroza.nothing.widgetspro.componants.weather.WeatherRoundedCenterR;

/**
 * Failure callback of WeatherRoundedCenterR's request: logs the error and draws that widget's
 * error state.
 */
public final class WeatherErrorCallback implements Response.ErrorListener {
    public final Context context;
    public final AppWidgetManager appWidgetManager;
    public final int appWidgetId;
    public final Bundle options;

    public WeatherErrorCallback(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
        this.options = options;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("WeatherRoundedCenterTikdi", "Error fetching weather data " + error.getMessage(), error);
        WeatherRoundedCenterR.showErrorState(context, appWidgetManager, appWidgetId, options);
    }
}
