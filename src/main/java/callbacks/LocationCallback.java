package callbacks;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.renroza.nothing.widgetspro.activities.WeatherConfigActivity;
import com.renroza.nothing.widgetspro.activities.WeatherConfigActivityR;
import com.renroza.nothing.widgetspro.activities.WeatherSettingsActivity;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Answer of the location check the weather screens make before saving a typed place (the search
 * API's list of matches): kind 9 = WeatherConfigActivity, 10 = WeatherConfigActivityR (each saves
 * the place for its widget and refreshes it), 11 = WeatherSettingsActivity (saves it as the default weather location and
 * closes the screen). No match leaves everything as it was and says so.
 */
public final class LocationCallback implements Response.Listener<String> {
    public final int kind;
    public final Object target;
    public final String location;

    public LocationCallback(int kind, Object target, String location) {
        this.kind = kind;
        this.target = target;
        this.location = location;
    }

    @Override
    public void onResponse(String response) {
        boolean found;
        try {
            // Any non-empty array counts as a match. The typed string is saved as typed, not the
            // name of the first match. A response that does not parse counts as no match.
            found = new JSONArray(response).length() > 0;
        } catch (JSONException e) {
            Log.e("LocationCallback", "JSON parsing error", e);
            found = false;
        }
        // Kinds 9 and 10 are named; every other kind is handled as WeatherSettingsActivity. The
        // target must be an instance of the class for its kind.
        switch (kind) {
            case 9: {
                WeatherConfigActivity activity = (WeatherConfigActivity) target;
                // The indicator is hidden before either outcome, so a failed check does not leave
                // it spinning.
                activity.loadingIndicator.setVisibility(View.GONE);
                if (found) {
                    activity.saveLocationAndUpdateWidget(location);
                } else {
                    Toast.makeText(activity, "Location not found. Please try again.", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 10: {
                WeatherConfigActivityR activity = (WeatherConfigActivityR) target;
                activity.progressBar.setVisibility(View.GONE);
                if (found) {
                    activity.saveLocation(location);
                } else {
                    Toast.makeText(activity, "Location not found. Please try again.", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default: {
                WeatherSettingsActivity activity = (WeatherSettingsActivity) target;
                activity.progressBar.setVisibility(View.GONE);
                if (found) {
                    // apply updates the in-memory preferences at once and writes to disk later, so
                    // finishing right after does not lose the value.
                    activity.prefs.edit().putString("default_weather_location", location).apply();
                    Toast.makeText(activity, "Settings saved", Toast.LENGTH_SHORT).show();
                    activity.finish();
                } else {
                    Toast.makeText(activity, "Location not found. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
