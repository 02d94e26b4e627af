package miretro;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroza.nothing.widgetspro.componants.weather.AirQualityWidget;
import com.renroza.nothing.widgetspro.componants.weather.MoonriseOvalR;
import com.renroza.nothing.widgetspro.componants.weather.UVWidget;
import com.renroza.nothing.widgetspro.componants.weather.UVWidgetR;

import org.json.JSONObject;

/**
 * Callback of one JSON weather request for one widget; type picks the widget: 0 AirQualityWidget,
 * 16 MoonriseOvalR (17 is its failure callback, which draws the error state), 28 UVWidget,
 * 29 UVWidgetR.
 */
public final class ResponseListener implements Response.Listener<JSONObject>, Response.ErrorListener {
    public final Context context;
    public final AppWidgetManager appWidgetManager;
    public final int appWidgetId;
    /**
     * Passed unchanged to the renderer, so sizing follows the options given at construction, not
     * the options current when the response arrives.
     */
    public final Bundle options;
    public final int type;

    public ResponseListener(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options, int type) {
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
        this.options = options;
        this.type = type;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Any type other than 16, 28 or 29 falls to AirQualityWidget; that is how type 0 reaches
        // it.
        switch (type) {
            case 16:
                MoonriseOvalR.applyMoonData(context, appWidgetManager, appWidgetId, response, options);
                return;
            case 28:
                UVWidget.bindWeatherData(context, appWidgetManager, appWidgetId, response, options);
                return;
            case 29:
                UVWidgetR.bindWeatherData(context, appWidgetManager, appWidgetId, response, options);
                return;
            default:
                AirQualityWidget.updateFromJson(context, appWidgetManager, appWidgetId, response, options);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("MoonriseOvalR", "Error fetching moon data: " + error);
        MoonriseOvalR.showErrorState(context, appWidgetManager, appWidgetId, options);
    }
}
