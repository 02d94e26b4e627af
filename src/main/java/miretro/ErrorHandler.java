package miretro;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Failure callback of the air-quality (24) and UV (28, 29) requests: the error is logged and
 * the widget keeps the view it shows.
 */
public final class ErrorHandler implements Response.ErrorListener {
    public final int type;

    public ErrorHandler(int type) {
        this.type = type;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Type 24 selects the air-quality log tag; any other value logs under the UV tag.
        Log.e(type == 24 ? "AirQualityWidget" : "UVWidget", "Error fetching weather data: " + error);
    }
}
