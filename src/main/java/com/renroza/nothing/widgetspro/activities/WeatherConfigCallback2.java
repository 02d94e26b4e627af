package com.renroza.nothing.widgetspro.activities;

import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import androidx.activity.result.ActivityResultCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single callback object for the weather setup screen. It handles location search results, the
 * permission result, request errors, and the location lookup.
 */
public final class WeatherConfigCallback2 implements Response.Listener, ActivityResultCallback, OnSuccessListener, OnFailureListener, Response.ErrorListener {
    public final int mode;
    public final WeatherConfigActivity activity;

    public WeatherConfigCallback2(WeatherConfigActivity weatherConfigActivity, int mode) {
        this.mode = mode;
        this.activity = weatherConfigActivity;
    }

    @Override // Response.Listener
    public final void onResponse(Object result) {
        String response = (String) result;
        WeatherConfigActivity weatherConfigActivity = this.activity;
        int i = WeatherConfigActivity.UNSET_TYPE;
        weatherConfigActivity.getClass();
        try {
            // Parses a JSON array of places. Any entry without name, region or country throws, and
            // that aborts the whole batch.
            JSONArray places = new JSONArray(response);
            ArrayList suggestions = weatherConfigActivity.suggestions;
            suggestions.clear();
            for (int index = 0; index < places.length(); index++) {
                JSONObject place = places.getJSONObject(index);
                String name = place.getString("name");
                String region = place.getString("region");
                String country = place.getString("country");
                // Has no effect: an empty region still gives a label like "Name, , Country".
                if (region.isEmpty()) {
                    region = "";
                }
                String label = name + ", " + region + ", " + country;
                // Places with the same label are listed once; contains is a linear scan, so the
                // check is quadratic in the number of results.
                if (!suggestions.contains(label)) {
                    suggestions.add(label);
                }
            }
            weatherConfigActivity.suggestionAdapter.notifyDataSetChanged();
            weatherConfigActivity.loadingIndicator.setVisibility(View.GONE);
            // With no suggestions, the location card is hidden.
            if (suggestions.isEmpty()) {
                weatherConfigActivity.locationCard.setVisibility(View.GONE);
                return;
            }
            return;
        } catch (org.json.JSONException e) {
            Log.e("WeatherConfigActivity", "JSON parsing error", e);
            weatherConfigActivity.loadingIndicator.setVisibility(View.GONE);
            return;
        }
    }

    @Override // ActivityResultCallback
    public final void onActivityResult(Object result) {
        Boolean granted = (Boolean) result;
        WeatherConfigActivity weatherConfigActivity = this.activity;
        int i = WeatherConfigActivity.UNSET_TYPE;
        weatherConfigActivity.getClass();
        // true means the permission was granted.
        if (granted.booleanValue()) {
            weatherConfigActivity.fetchCurrentLocation();
        } else {
            Toast.makeText(weatherConfigActivity, "Location permission denied", Toast.LENGTH_SHORT).show();
        }
    }

    @Override // Response.ErrorListener
    public final void onErrorResponse(VolleyError lVar) {
        WeatherConfigActivity weatherConfigActivity = this.activity;
        // Mode 0 handles errors from the search request and logs them quietly. Other modes handle
        // a failed verification and also tell the user.
        switch (this.mode) {
            case 0:
                int i = WeatherConfigActivity.UNSET_TYPE;
                weatherConfigActivity.getClass();
                Log.e("WeatherConfigActivity", "Location search error", lVar);
                weatherConfigActivity.loadingIndicator.setVisibility(View.GONE);
                break;
            default:
                int i2 = WeatherConfigActivity.UNSET_TYPE;
                weatherConfigActivity.getClass();
                Log.e("WeatherConfigActivity", "Location verification error", lVar);
                weatherConfigActivity.loadingIndicator.setVisibility(View.GONE);
                Toast.makeText(weatherConfigActivity, "Unable to verify location. Please try again.", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override // OnSuccessListener
    public final void onSuccess(Object result) {
        Location location = (Location) result;
        WeatherConfigActivity weatherConfigActivity = this.activity;
        // A null location, as when no position is available yet, ends loading with a retry
        // message.
        if (location != null) {
            // A location was found; the follow-up work runs on the executor, not on the calling
            // thread.
            weatherConfigActivity.executor.execute(new TaskRunnable(1, weatherConfigActivity, location));
        } else {
            weatherConfigActivity.loadingIndicator.setVisibility(View.GONE);
            Toast.makeText(weatherConfigActivity, "Unable to get location. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override // OnFailureListener
    public final void onFailure(Exception exc) {
        WeatherConfigActivity weatherConfigActivity = this.activity;
        weatherConfigActivity.loadingIndicator.setVisibility(View.GONE);
        Toast.makeText(weatherConfigActivity, "Failed to get location: " + exc.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
