package com.renroza.nothing.widgetspro.activities;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * One Runnable whose behaviour is chosen by kind; target and argument are cast per case, so each
 * kind needs its matching pair of types or the cast throws ClassCastException.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public TaskRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        Object argument = this.argument;
        switch (this.kind) {
            case 0:
                WeatherConfigActivity configActivity1 = (WeatherConfigActivity) this.target;
                configActivity1.loadingIndicator.setVisibility(View.GONE);
                Toast.makeText(configActivity1, "Error getting address: " + ((IOException) argument).getMessage(), Toast.LENGTH_SHORT).show();
                return;
            case 1:
                // Runs the blocking Geocoder lookup, so it belongs off the UI thread; every result
                // is posted back with runOnUiThread.
                Location location = (Location) argument;
                int unsetType = WeatherConfigActivity.UNSET_TYPE;
                WeatherConfigActivity configActivity2 = (WeatherConfigActivity) this.target;
                configActivity2.getClass();
                Geocoder geocoder = new Geocoder(configActivity2, Locale.getDefault());
                try {
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    // Only the first address is used. The city falls back from locality to
                    // sub-admin area to admin area, and may still be null.
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        String cityName = address.getLocality();
                        if (cityName == null) {
                            cityName = address.getSubAdminArea();
                        }
                        if (cityName == null) {
                            cityName = address.getAdminArea();
                        }
                        configActivity2.runOnUiThread(new ActionRunnable(29, configActivity2, cityName));
                    } else {
                        // No address found: a separate UI-thread task handles this case instead of
                        // sending a null city.
                        configActivity2.runOnUiThread(new WeatherConfigTask(configActivity2, 1));
                    }
                } catch (IOException e) {
                    Log.e("WeatherConfigActivity", "Error getting address from location", e);
                    // Posts kind 0 so the loading indicator is hidden and the IO error is shown on
                    // the UI thread.
                    configActivity2.runOnUiThread(new TaskRunnable(0, configActivity2, e));
                }
                break;
            case 2:
                Location loc = (Location) argument;
                int defaultType = WeatherConfigActivityR.DEFAULT_WIDGET_TYPE;
                WeatherConfigActivityR configActivity = (WeatherConfigActivityR) this.target;
                configActivity.getClass();
                Geocoder geocoder2 = new Geocoder(configActivity, Locale.getDefault());
                try {
                    List<Address> addresses = geocoder2.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        String cityName = address.getLocality();
                        if (cityName == null) {
                            cityName = address.getSubAdminArea();
                        }
                        if (cityName == null) {
                            cityName = address.getAdminArea();
                        }
                        // Posts kind 3, which hides the progress bar and fills the field, or shows
                        // a toast when the city name is null.
                        configActivity.runOnUiThread(new TaskRunnable(3, configActivity, cityName));
                    } else {
                        configActivity.runOnUiThread(new WeatherConfigRunnable(configActivity, 1));
                    }
                } catch (IOException e) {
                    Log.e("WeatherConfigActivity", "Error getting address from location", e);
                    // Posts kind 4, the error path for WeatherConfigActivityR.
                    configActivity.runOnUiThread(new TaskRunnable(4, configActivity, e));
                }
                break;
            case 3:
                WeatherConfigActivityR weatherConfigActivityR1 = (WeatherConfigActivityR) this.target;
                weatherConfigActivityR1.progressBar.setVisibility(View.GONE);
                String displayName = (String) argument;
                if (displayName != null) {
                    weatherConfigActivityR1.locationInput.setText(displayName);
                } else {
                    Toast.makeText(weatherConfigActivityR1, "Could not determine your location", Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                WeatherConfigActivityR weatherConfigActivityR2 = (WeatherConfigActivityR) this.target;
                weatherConfigActivityR2.progressBar.setVisibility(View.GONE);
                Toast.makeText(weatherConfigActivityR2, "Error getting address: " + ((IOException) argument).getMessage(), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
