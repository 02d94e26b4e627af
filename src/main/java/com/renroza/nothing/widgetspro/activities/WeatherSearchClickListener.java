package com.renroza.nothing.widgetspro.activities;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import intents.WidgetIntents;
import androidx.core.content.ContextCompat;

import com.android.volley.toolbox.StringRequest;

import callbacks.LocationCallback;
import app.ui.main.ApiKeyProvider;

/**
 * mode 0 uses the device location, and any other value searches for the typed text.
 */
public final class WeatherSearchClickListener implements View.OnClickListener {

    public final int mode;
    public final WeatherConfigActivityR activity;

    public WeatherSearchClickListener(WeatherConfigActivityR activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                // Without the permission the location is fetched only after the
                // launcher result.
                if (ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    activity.fetchCurrentLocation();
                    return;
                } else {
                    activity.permissionLauncher.launch("android.permission.ACCESS_FINE_LOCATION");
                    return;
                }
            default:
                String query = activity.locationInput.getText().toString().trim();
                // The input is trimmed, so whitespace only counts as empty.
                if (query.isEmpty()) {
                    Toast.makeText(activity, "Please enter a location", Toast.LENGTH_SHORT).show();
                    return;
                }
                activity.progressBar.setVisibility(View.VISIBLE);
                // The query is URL-encoded so spaces and symbols don't break the request.
                String url = WidgetIntents.buildUrl("https://api.weatherapi.com/v1/search.json?key=", ApiKeyProvider.getKey(), "&q=", Uri.encode(query));
                StringRequest stringRequest = new StringRequest(url, new LocationCallback(10, activity, query), new WeatherConfigCallback(activity, 3));
                // The request is added to the queue and runs asynchronously, and its callbacks are
                // expected to hide the spinner again.
                activity.widgetSettings.add(stringRequest);
                return;
        }
    }
}
