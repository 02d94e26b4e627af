package com.renroza.nothing.widgetspro.activities;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import callbacks.LocationCallback;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import app.ui.main.ApiKeyProvider;
import androidx.core.content.ContextCompat;
import intents.WidgetIntents;

public final class ClickActionHandler implements View.OnClickListener {
    public final int action;
    public final WeatherConfigActivity activity;

    public ClickActionHandler(WeatherConfigActivity weatherConfigActivity, int action) {
        this.action = action;
        this.activity = weatherConfigActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        WeatherConfigActivity weatherConfigActivity = this.activity;
        switch (this.action) {
            case 0:
                int defaultCode = WeatherConfigActivity.UNSET_TYPE;
                // When the fine location permission is already granted, the location is fetched
                // directly instead of prompting.
                if (ContextCompat.checkSelfPermission(weatherConfigActivity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    weatherConfigActivity.fetchCurrentLocation();
                } else {
                    weatherConfigActivity.permissionLauncher.launch("android.permission.ACCESS_FINE_LOCATION");
                }
                return;
            default:
                String trim = weatherConfigActivity.locationInput.getText().toString().trim();
                // A blank or whitespace-only entry stops with a toast and sends no request.
                if (trim.isEmpty()) {
                    Toast.makeText(weatherConfigActivity, "Please enter a location", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The loading indicator is shown before the request is queued, so the callbacks
                // are left to hide it again.
                weatherConfigActivity.loadingIndicator.setVisibility(View.VISIBLE);
                // The trimmed text is inserted into the query unencoded, and the same text is also
                // handed to the success callback.
                weatherConfigActivity.repository.add(new StringRequest(Request.Method.GET, WidgetIntents.concatFour("https://api.weatherapi.com/v1/search.json?key=", ApiKeyProvider.getApiKey(), "&q=", trim), new LocationCallback(9, weatherConfigActivity, trim), new WeatherConfigCallback2(weatherConfigActivity, 2)));
                return;
        }
    }
}
