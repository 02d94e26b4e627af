package miretro;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroza.nothing.widgetspro.componants.weather.VisibilityWidget;
import com.renroza.nothing.widgetspro.componants.weather.VisibilityWidgetR;

import org.json.JSONObject;

/**
 * Success and failure callback of one visibility request for one widget: type 0 renders
 * VisibilityWidget's data and 1 its error state, 2 and 3 the same for VisibilityWidgetR.
 * The two constructors differ only in the order of the options and the location.
 */
public final class WeatherResponseListener implements Response.Listener<JSONObject>, Response.ErrorListener {
    public final Context context;
    public final AppWidgetManager appWidgetManager;
    public final int appWidgetId;
    public final Bundle options;
    public final String location;
    public final int type;

    public WeatherResponseListener(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options, String location, int type) {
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
    public WeatherResponseListener(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String location, Bundle options, int type) {
        this(context, appWidgetManager, appWidgetId, options, location, type);
    }

    @Override
    public void onResponse(JSONObject response) {
        // Both widget variants log under the VisibilityWidget tag.
        Log.d("VisibilityWidget", "Weather data received");
        // Only type 2 goes to VisibilityWidgetR; every other type, 1 and 3 included, renders
        // through VisibilityWidget.
        if (type == 2) {
            VisibilityWidgetR.showVisibilityData(context, appWidgetManager, appWidgetId, response, options);
        } else {
            VisibilityWidget.applyVisibilityData(context, appWidgetManager, appWidgetId, response, options);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("VisibilityWidget", "Error fetching weather data: " + error);
        // Only type 3 draws VisibilityWidgetR's error state; every other type draws
        // VisibilityWidget's, location included.
        if (type == 3) {
            VisibilityWidgetR.showErrorState(context, appWidgetManager, appWidgetId, options, location);
        } else {
            VisibilityWidget.showErrorState(context, appWidgetManager, appWidgetId, options, location);
        }
    }
}
