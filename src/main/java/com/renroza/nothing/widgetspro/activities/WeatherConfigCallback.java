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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One callback object serving several async sources of WeatherConfigActivityR; mode picks the
 * error wording.
 */
public final class WeatherConfigCallback implements ActivityResultCallback, OnSuccessListener, OnFailureListener, Response.Listener, Response.ErrorListener {
    public final int mode;
    public final WeatherConfigActivityR activity;

    public WeatherConfigCallback(WeatherConfigActivityR weatherConfigActivityR, int mode) {
        this.mode = mode;
        this.activity = weatherConfigActivityR;
    }

    @Override
    public final void onFailure(Exception e) {
        WeatherConfigActivityR weatherConfigActivityR = this.activity;
        weatherConfigActivityR.progressBar.setVisibility(View.GONE);
        Toast.makeText(weatherConfigActivityR, "Failed to get location: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        WeatherConfigActivityR weatherConfigActivityR = this.activity;
        // Mode 3 is the verification call and also shows a toast; other modes only log and hide
        // the spinner.
        switch (this.mode) {
            case 3:
                Log.e("WeatherConfigActivity", "Location verification error", error);
                weatherConfigActivityR.progressBar.setVisibility(View.GONE);
                Toast.makeText(weatherConfigActivityR, "Unable to verify location. Please try again.", Toast.LENGTH_SHORT).show();
                return;
            default:
                Log.e("WeatherConfigActivity", "Location search error", error);
                weatherConfigActivityR.progressBar.setVisibility(View.GONE);
                return;
        }
    }

    @Override
    public final void onSuccess(Object result) {
        Location location = (Location) result;
        WeatherConfigActivityR weatherConfigActivityR = this.activity;
        if (location != null) {
            // The location lookup is moved onto the activity's executor instead of running on this
            // callback's thread.
            weatherConfigActivityR.executor.execute(new TaskRunnable(2, weatherConfigActivityR, location));
        } else {
            weatherConfigActivityR.progressBar.setVisibility(View.GONE);
            Toast.makeText(weatherConfigActivityR, "Unable to get location. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onResponse(Object result) {
        String response = (String) result;
        WeatherConfigActivityR weatherConfigActivityR = this.activity;
        try {
            // Expects a JSON array of objects with name, region and country; any missing key
            // aborts the whole batch via JSONException.
            JSONArray results = new JSONArray(response);
            ArrayList suggestions = weatherConfigActivityR.suggestions;
            // Old suggestions are cleared first so results from an earlier query do not linger.
            suggestions.clear();
            for (int i = 0; i < results.length(); i++) {
                JSONObject location = results.getJSONObject(i);
                String name = location.getString("name");

                String region = location.getString("region");
                String country = location.getString("country");
                if (region.isEmpty()) {
                    region = "";
                }
                // Example: "Paris", "", "France" gives "Paris, , France", since an empty region
                // still keeps its separator.
                String label = name + ", " + region + ", " + country;
                // Duplicate labels are skipped so identical entries appear only once.
                if (!suggestions.contains(label)) {
                    suggestions.add(label);
                }
            }
            weatherConfigActivityR.resultAdapter.notifyDataSetChanged();
            weatherConfigActivityR.progressBar.setVisibility(View.GONE);
            // The result card is hidden on an empty list but never reshown here.
            if (suggestions.isEmpty()) {
                weatherConfigActivityR.resultCard.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            Log.e("WeatherConfigActivity", "JSON parsing error", e);
            weatherConfigActivityR.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onActivityResult(Object result) {
        // Unboxing assumes a non-null Boolean result.
        boolean granted = (Boolean) result;
        WeatherConfigActivityR weatherConfigActivityR = this.activity;
        if (granted) {
            weatherConfigActivityR.fetchCurrentLocation();
        } else {
            Toast.makeText(weatherConfigActivityR, "Location permission denied", Toast.LENGTH_SHORT).show();
        }
    }
}
