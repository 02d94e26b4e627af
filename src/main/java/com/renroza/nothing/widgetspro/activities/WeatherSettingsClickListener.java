package com.renroza.nothing.widgetspro.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import callbacks.LocationCallback;
import app.ui.main.ApiKeyProvider;
import com.android.volley.toolbox.StringRequest;
import intents.WidgetIntents;
import helpers.PrefsHelper;

/**
 * Click handler for WeatherSettingsActivity. Action 0 saves and searches, 1 closes, and any other
 * value opens app selection.
 */
public final class WeatherSettingsClickListener implements View.OnClickListener {
    public final int action;
    public final WeatherSettingsActivity host;

    public WeatherSettingsClickListener(WeatherSettingsActivity weatherSettingsActivity, int action) {
        this.action = action;
        this.host = weatherSettingsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        WeatherSettingsActivity weatherSettingsActivity = this.host;
        switch (this.action) {
            case 0:
                SharedPreferences.Editor edit = weatherSettingsActivity.prefs.edit();
                // Stores 0 when the auto radio is checked, otherwise 1.
                edit.putInt("weather_action_type", !weatherSettingsActivity.autoRadio.isChecked() ? 1 : 0);
                // The preference is written before the location check, so it persists even when
                // the location is empty.
                edit.apply();
                String location = PrefsHelper.getText(weatherSettingsActivity.locationInput);
                if (!location.isEmpty()) {
                    weatherSettingsActivity.progressBar.setVisibility(View.VISIBLE);
                    // The location is URI-encoded so spaces and symbols survive in the query
                    // string.
                    String url = WidgetIntents.concat("https://api.weatherapi.com/v1/search.json?key=", ApiKeyProvider.getApiKey(), "&q=", Uri.encode(location));
                    // The request runs asynchronously. The progress bar is shown first, so the
                    // callbacks are responsible for hiding it.
                    StringRequest apiRequest = new StringRequest(url, new LocationCallback(11, weatherSettingsActivity, location), new WeatherErrorListener(weatherSettingsActivity, 0));
                    weatherSettingsActivity.weatherService.add(apiRequest);
                    return;
                }
                Toast.makeText(weatherSettingsActivity, "Please enter a location", Toast.LENGTH_SHORT).show();
                return;
            case 1:
                int requestCode = WeatherSettingsActivity.REQUEST_NONE;
                weatherSettingsActivity.finish();
                // Plays a left-to-right slide animation as the activity closes.
                weatherSettingsActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return;
            default:
                int requestCode2 = WeatherSettingsActivity.REQUEST_NONE;
                weatherSettingsActivity.getClass();
                weatherSettingsActivity.startActivity(new Intent(weatherSettingsActivity, WeatherAppSelectActivity.class));
                return;
        }
    }
}
