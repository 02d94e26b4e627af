package com.renroza.nothing.widgetspro.activities;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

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
            case 5:
                com.google.android.material.datepicker.w_2 dateTextWatcher = (com.google.android.material.datepicker.w_2) this.target;
                TextInputLayout textInputLayout = dateTextWatcher.h;
                Context context = textInputLayout.getContext();
                // Spaces become non-breaking spaces, so the date examples in the error message are
                // not split across lines.
                String tooltipMessage = String.format(context.getString(2132017374), ((String) argument).replace(' ', '\u00a0'));
                String minYearString = context.getString(2132017373);
                Date minYearDate = new Date(com.google.android.material.datepicker.A_2.d().getTimeInMillis());
                textInputLayout.setError(context.getString(2132017372) + '\n' + tooltipMessage + '\n' + String.format(minYearString, dateTextWatcher.j.format(minYearDate).replace(' ', '\u00a0')));
                dateTextWatcher.q.getError();
                dateTextWatcher.r.getClass();
                dateTextWatcher.p.a();
                break;
            case 6:
                d.o_2._access$addObserverForBackInvoker((d.o_2) this.target, (d.B_2) argument);
                break;
            case 7:
                Runnable runnable = (Runnable) argument;
                a1.h_2 executor = (a1.h_2) this.target;
                executor.getClass();
                // The finally block runs executor.a() even when the task throws, so the next step
                // always follows.
                try {
                    runnable.run();
                    return;
                } finally {
                    executor.a();
                }
            case 8:
                r4.p_2 provider = (r4.p_2) this.target;
                C4.a_2 newProvider = (C4.a_2) argument;
                // The provider can be set only once. A second call finds b changed from the
                // sentinel d and throws.
                if (provider.b != r4.p_2.d) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                MultiTypeFactory multiTypeFactory;
                // The old value is read and swapped under the lock, so a concurrent reader never
                // sees a set provider next to a stale a.
                synchronized (provider) {
                    multiTypeFactory = provider.a;
                    provider.a = null;
                    provider.b = newProvider;
                }
                multiTypeFactory.getClass();
                break;
            case 9:
                r4.o_2 providerSet = (r4.o_2) this.target;
                C4.a_2 addedProvider = (C4.a_2) argument;
                synchronized (providerSet) {
                    // While b is null, providers are queued in a; after that, each is resolved
                    // right away with get() and its value added to b.
                    if (providerSet.b == null) {
                        providerSet.a.add(addedProvider);
                    } else {
                        providerSet.b.add(addedProvider.get());
                    }
                }
                break;
            case 10:
                s4.a_2 threadTask = (s4.a_2) this.target;
                // Applies the task's thread priority, and its StrictMode policy if one is set,
                // before running the wrapped runnable on this thread.
                android.os.Process.setThreadPriority(threadTask.c);
                StrictMode.ThreadPolicy threadPolicy = threadTask.d;
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                ((Runnable) argument).run();
                break;
            default:
                Callable callable = (Callable) this.target;
                x.g_2 future = (s4.g_2) ((i3.j) argument).h;
                try {
                    // Whatever the callable returns or throws is handed on to the future, so it
                    // always ends either completed or failed.
                    future.k(callable.call());
                } catch (Exception e) {
                    future.l(e);
                }
                break;
        }
    }
}
