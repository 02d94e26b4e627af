package com.renroza.nothing.widgetspro.activities;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Handles city search and verification responses for WeatherSettingsActivity; onSuccess ignores
 * mode, while onError uses it to tell verification (0) from search.
 */
public final class WeatherErrorListener
        implements Response.Listener, Response.ErrorListener {

    public final int mode;
    public final WeatherSettingsActivity activity;

    public WeatherErrorListener(
            WeatherSettingsActivity activity,
            int mode
    ) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onResponse(Object input) {

        String response = (String) input;

        WeatherSettingsActivity settings = activity;

        try {
            JSONArray locations = new JSONArray(response);

            // Old results are cleared before parsing, so a JSON error partway through leaves a
            // partial list.
            settings.cityItems.clear();

            for (int i = 0; i < locations.length(); i++) {

                JSONObject location =
                        locations.getJSONObject(i);

                String cityName =
                        location.getString("name");

                String region =
                        location.getString("region");

                String country =
                        location.getString("country");

                // This only reassigns an empty value; an empty region still produces a label like
                // "City, , Country".
                if (region.isEmpty()) {
                    region = "";
                }

                String displayLabel =
                        cityName + ", " + region + ", " + country;

                // Drops repeated labels; the check is a linear search of cityItems.
                if (!settings.cityItems.contains(displayLabel)) {

                    settings.cityItems.add(displayLabel);
                }
            }

            settings.cityAdapter.notifyDataSetChanged();
            settings.progressBar.setVisibility(View.GONE);

            // The card is hidden only when nothing was found; it is never shown again here.
            if (settings.cityItems.isEmpty()) {

                settings.listCard.setVisibility(View.GONE);
            }
        } catch (JSONException e) {

            Log.e(
                    "WeatherSettingssss",
                    "JSON parsing error",
                    e
            );

            settings.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        WeatherSettingsActivity settings = activity;

        switch (mode) {

            case 0: {

                Log.e(
                        "WeatherSettingssss",
                        "Location verification error",
                        error
                );

                settings.progressBar.setVisibility(View.GONE);

                Toast.makeText(
                        settings,
                        "Unable to verify location. Please try again.",
                        Toast.LENGTH_SHORT
                ).show();

                break;
            }

            default: {

                Log.e(
                        "WeatherSettingssss",
                        "Location search error",
                        error
                );

                settings.progressBar.setVisibility(View.GONE);
                break;
            }
        }
    }
}
