package com.renroza.nothing.widgetspro.activities;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.location.Location;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.weather.HumidityWidget;
import com.renroza.nothing.widgetspro.componants.weather.LocationAndWeatherWidget;
import com.renroza.nothing.widgetspro.componants.weather.LocationWeatherCenter;
import com.renroza.nothing.widgetspro.componants.weather.MoonPhaseIconWidget;
import com.renroza.nothing.widgetspro.componants.weather.SunTimesProvider;
import com.renroza.nothing.widgetspro.componants.weather.SunsetAndSunrise;
import com.renroza.nothing.widgetspro.componants.weather.VisibilityWidget;
import com.renroza.nothing.widgetspro.componants.weather.WeatherRoundedCenter;
import com.renroza.nothing.widgetspro.componants.weather.WeatherSquare;
import com.renroza.nothing.widgetspro.componants.weather.WindSpeedProvider;
import com.google.android.material.card.MaterialCardView;
import app.icons.SearchTextWatcher;
import miretro.WeatherLargeWidget;
import intents.WidgetIntents;
import network.RequestQueueProvider;
import app.viewmodel.helper.FilterResultRunnable;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Configuration screen for the weather widgets: it resolves which widget kind is being set up,
 * lets the user pick a location, stores it per widget ID and refreshes that widget.
 */
public class WeatherConfigActivity extends AppCompatActivity {
    public static final int UNSET_TYPE;
    /**
     * Stays invalid until read from the launching intent; onCreate finishes the screen if it is
     * still invalid.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID; // Default ID for invalid widget
    /**
     * Type codes match the cases in saveLocationAndUpdateWidget, for example 5 for wind speed and
     * 10 for moon phase.
     */
    public int widgetType = 1; // Default type
    public RequestQueue repository;
    public EditText locationInput;
    public ListView suggestionList;
    public ArrayAdapter<String> suggestionAdapter;
    public Button confirmButton;
    public ImageButton clearButton;
    public FusedLocationProviderClient locationClient;
    /**
     * A single worker thread, so background jobs run one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Backing list of suggestionAdapter; change it and then notify the adapter, on the main
     * thread.
     */
    public final ArrayList<String> suggestions = new ArrayList<>();
    public ProgressBar loadingIndicator;
    public com.google.android.material.card.MaterialCardView locationCard;
    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            new WeatherConfigCallback2(this, 1));

    static {
        UNSET_TYPE = 0;
    }

    /**
     * Shows the spinner first and hides it again if fine location permission is missing; without
     * permission no request is made and nothing else happens.
     */
    public final void fetchCurrentLocation() {
        loadingIndicator.setVisibility(View.VISIBLE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            loadingIndicator.setVisibility(View.GONE);
            return;
        }
        FusedLocationProviderClient client = this.locationClient;
        // Request the location; success and failure are handled by the callbacks
        Task<Location> task = client.getLastLocation();
        // The success callback is tied to this activity so it is not delivered after the activity
        // is gone.
        task.addOnSuccessListener(this, new WeatherConfigCallback2(this, 3));
        WeatherConfigCallback2 failureCallback = new WeatherConfigCallback2(this, 4);
        // Failures are delivered through a separate callback so the spinner can be hidden and the
        // user informed.
        task.addOnFailureListener(TaskExecutors.MAIN_THREAD, failureCallback);
    }

    public final void saveLocationAndUpdateWidget(String location) {
        SharedPreferences.Editor editor = getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE).edit();
        // The key is per widget, for example "location42" for widget ID 42; the providers read
        // this same key.
        editor.putString("location" + appWidgetId, location);
        // commit writes synchronously, so the provider updates below read the new location rather
        // than the old one.
        editor.commit();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        Handler handler = new Handler(Looper.getMainLooper());
        Log.d("WeatherConfigActivity", "Updating widget ID: " + appWidgetId + " of type: " + widgetType
                + " with location: " + location);
        // Each case refreshes one provider directly, then broadcasts LOCATION_UPDATED to that
        // provider for this single ID, then schedules another refresh after a delay so data
        // fetched in the background can be shown; types with no case, such as 1, only store the
        // location.
        switch (widgetType) {
            case 5:
                // Failures are logged and swallowed so the finishing step posted at the end of the
                // method still runs.
                try {
                    Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    Log.d("WeatherConfigActivity", "Updating wind speed widget ID: " + appWidgetId
                            + " with location: " + location);
                    WindSpeedProvider.loadWeather(this, appWidgetManager, appWidgetId, appWidgetOptions);
                    Intent intent = new Intent(this, WindSpeedProvider.class);
                    intent.setAction("com.renroza.materialyou.widgetspro.LOCATION_UPDATED");
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                    sendBroadcast(intent);
                    Log.d("WeatherConfigActivity", "Broadcast sent to update wind speed widget " + appWidgetId);
                    new Handler(Looper.getMainLooper()).postDelayed(
                            new WeatherWidgetUpdater(this, appWidgetManager, 3), 1000L);
                } catch (Exception e) {
                    Log.e("WeatherConfigActivity", "Error updating WindSpeedProvider", e);
                }
                break;
            case 6:
                try {
                    Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    Log.d("WeatherConfigActivity", "Updating sun times widget ID: " + appWidgetId
                            + " with location: " + location);
                    SunTimesProvider.loadWeather(this, appWidgetManager, appWidgetId, appWidgetOptions);
                    Intent intent = new Intent(this, SunTimesProvider.class);
                    intent.setAction("com.renroza.materialyou.widgetspro.LOCATION_UPDATED");
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                    sendBroadcast(intent);
                    Log.d("WeatherConfigActivity", "Broadcast sent to update sun times widget " + appWidgetId);
                    new Handler(Looper.getMainLooper()).postDelayed(
                            new WeatherWidgetUpdater(this, appWidgetManager, 4), 1000L);
                } catch (Exception e) {
                    Log.e("WeatherConfigActivity", "Error updating SunTimesProvider", e);
                }
                break;
            case 9:
                try {
                    Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    Log.d("WeatherConfigActivity", "Updating humidity widget ID: " + appWidgetId
                            + " with location: " + location);
                    HumidityWidget.updateWidget(this, appWidgetManager, appWidgetId, appWidgetOptions);
                    Intent intent = new Intent(this, HumidityWidget.class);
                    intent.setAction("com.renroza.materialyou.widgetspro.LOCATION_UPDATED");
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                    sendBroadcast(intent);
                    Log.d("WeatherConfigActivity", "Broadcast sent to update humidity widget " + appWidgetId);
                    new Handler(Looper.getMainLooper()).postDelayed(
                            new WeatherWidgetUpdater(this, appWidgetManager, 2), 1000L);
                } catch (Exception e) {
                    Log.e("WeatherConfigActivity", "Error updating HumidityWidget", e);
                }
                break;
            case 10:
                try {
                    Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    Log.d("WeatherConfigActivity", "Updating moon phase widget ID: " + appWidgetId
                            + " with location: " + location);
                    // MoonPhaseIconWidget keeps its place in MoonWidgetPrefs, keyed by widget id.
                    getSharedPreferences("MoonWidgetPrefs", Context.MODE_PRIVATE).edit().putString("location" + appWidgetId, location).commit();
                    MoonPhaseIconWidget.fetchMoonPhase(this, appWidgetManager, appWidgetId, appWidgetOptions);
                    Intent intent = new Intent(this, MoonPhaseIconWidget.class);
                    intent.setAction("com.renroza.nothing.widgetspro.LOCATION_UPDATED");
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                    sendBroadcast(intent);
                    Log.d("WeatherConfigActivity", "Broadcast sent to update moon phase widget " + appWidgetId);
                    new Handler(Looper.getMainLooper()).postDelayed(
                            new WeatherWidgetUpdater(this, appWidgetManager, 0), 1000L);
                } catch (Exception e) {
                    Log.e("WeatherConfigActivity", "Error updating MoonPhaseIconWidget", e);
                }
                break;
            case 12:
                try {
                    Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    Log.d("WeatherConfigActivity", "Updating visibility widget ID: " + appWidgetId
                            + " with location: " + location);
                    VisibilityWidget.updateWidget(this, appWidgetManager, appWidgetId, appWidgetOptions);
                    Intent intent = new Intent(this, VisibilityWidget.class);
                    intent.setAction("com.renroza.materialyou.widgetspro.LOCATION_UPDATED");
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                    sendBroadcast(intent);
                    // This case waits 500 ms instead of 1000 ms and uses a Handler bound to the
                    // current thread's looper rather than explicitly to the main looper.
                    new Handler().postDelayed(
                            new FilterResultRunnable(this, appWidgetManager, appWidgetOptions, 19), 500L);
                } catch (Exception e) {
                    Log.e("WeatherConfigActivity", "Error updating VisibilityWidget", e);
                }
                break;
            case 13:
                try {
                    Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    Log.d("WeatherConfigActivity", "Updating location and weather widget ID: " + appWidgetId
                            + " with location: " + location);
                    LocationAndWeatherWidget.updateWidget(this, appWidgetManager, appWidgetId, appWidgetOptions);
                    Intent intent = new Intent(this, LocationAndWeatherWidget.class);
                    intent.setAction("com.renroza.nothing.widgetspro.LOCATION_UPDATED");
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                    sendBroadcast(intent);
                    Log.d("WeatherConfigActivity", "Broadcast sent to update location and weather widget "
                            + appWidgetId);
                    new Handler(Looper.getMainLooper()).postDelayed(
                            new WeatherWidgetUpdater(this, appWidgetManager, 6), 1000L);
                } catch (Exception e) {
                    Log.e("WeatherConfigActivity", "Error updating LocationAndWeatherWidget", e);
                }
                break;
            case 14:
                try {
                    Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    Log.d("WeatherConfigActivity", "Updating location weather center widget ID: " + appWidgetId
                            + " with location: " + location);
                    LocationWeatherCenter.fetchWeather(this, appWidgetManager, appWidgetId, appWidgetOptions);
                    Intent intent = new Intent(this, LocationWeatherCenter.class);
                    intent.setAction("com.renroza.nothing.widgetspro.LOCATION_UPDATED");
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                    sendBroadcast(intent);
                    Log.d("WeatherConfigActivity", "Broadcast sent to update location weather center widget "
                            + appWidgetId);
                    new Handler(Looper.getMainLooper()).postDelayed(
                            new WeatherWidgetUpdater(this, appWidgetManager, 1), 1000L);
                } catch (Exception e) {
                    Log.e("WeatherConfigActivity", "Error updating LocationWeatherCenter", e);
                }
                break;
            case 15:
                try {
                    Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    Log.d("WeatherConfigActivity", "Updating weather rounded center widget ID: " + appWidgetId
                            + " with location: " + location);
                    WeatherRoundedCenter.fetchWeatherData(this, appWidgetManager, appWidgetId, appWidgetOptions);
                    Intent intent = new Intent(this, WeatherRoundedCenter.class);
                    intent.setAction("com.renroza.nothing.widgetspro.LOCATION_UPDATED");
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                    sendBroadcast(intent);
                    Log.d("WeatherConfigActivity", "Broadcast sent to update weather rounded center widget "
                            + appWidgetId);
                    new Handler(Looper.getMainLooper()).postDelayed(
                            new WeatherWidgetUpdater(this, appWidgetManager, 8), 1000L);
                } catch (Exception e) {
                    Log.e("WeatherConfigActivity", "Error updating WeatherRoundedCenter", e);
                }
                break;
            case 16:
                try {
                    Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    Log.d("WeatherConfigActivity", "Updating weather large widget ID: " + appWidgetId
                            + " with location: " + location);
                    WeatherLargeWidget.fetchForecast(this, appWidgetManager, appWidgetId, appWidgetOptions);
                    Intent intent = new Intent(this, WeatherLargeWidget.class);
                    intent.setAction("com.renroza.nothing.widgetspro.LOCATION_UPDATED");
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                    sendBroadcast(intent);
                    Log.d("WeatherConfigActivity", "Broadcast sent to update weather large widget " + appWidgetId);
                    new Handler(Looper.getMainLooper()).postDelayed(
                            new WeatherWidgetUpdater(this, appWidgetManager, 9), 1000L);
                } catch (Exception e) {
                    Log.e("WeatherConfigActivity", "Error updating WeatherLarge", e);
                }
                break;
            case 17:
                try {
                    Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    Log.d("WeatherConfigActivity", "Updating sun times widget ID: " + appWidgetId
                            + " with location: " + location);
                    SunsetAndSunrise.fetchWeather(this, appWidgetManager, appWidgetId, appWidgetOptions);
                    Intent intent = new Intent(this, SunsetAndSunrise.class);
                    intent.setAction("com.renroza.materialyou.widgetspro.LOCATION_UPDATED");
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                    sendBroadcast(intent);
                    Log.d("WeatherConfigActivity", "Broadcast sent to update sun times widget " + appWidgetId);
                    new Handler(Looper.getMainLooper()).postDelayed(
                            new WeatherWidgetUpdater(this, appWidgetManager, 5), 1000L);
                } catch (Exception e) {
                    Log.e("WeatherConfigActivity", "Error updating SunTimesProvider2", e);
                }
                break;
            case 18:
                try {
                    Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    Log.d("WeatherConfigActivity", "Updating location and weather widget ID: " + appWidgetId
                            + " with location: " + location);
                    WeatherSquare.updateWidget(this, appWidgetManager, appWidgetId, appWidgetOptions);
                    Intent intent = new Intent(this, WeatherSquare.class);
                    intent.setAction("com.renroza.nothing.widgetspro.LOCATION_UPDATED");
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                    sendBroadcast(intent);
                    Log.d("WeatherConfigActivity", "Broadcast sent to update location and weather widget "
                            + appWidgetId);
                    new Handler(Looper.getMainLooper()).postDelayed(
                            new WeatherWidgetUpdater(this, appWidgetManager, 7), 1000L);
                } catch (Exception e) {
                    Log.e("WeatherConfigActivity", "Error updating LocationAndWeatherWidget", e);
                }
                break;
            default:
                break;
        }
        // Runs after every branch, including the default; the delay matches the one-second refresh
        // most cases schedule.
        handler.postDelayed(new WeatherConfigTask(this, 0), 1000L);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_component);

        getWindow().setStatusBarColor(WidgetIntents.resolveColor(3, this));
        getWindow().setNavigationBarColor(WidgetIntents.resolveColor(3, this));

        // Initialize the request queue
        repository = RequestQueueProvider.getRequestQueue(this);

        // Get widget ID and provider class from intent
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID
            );

            // Check provider class name
            String providerClass = intent.getStringExtra("provider_class");
            if (providerClass == null) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

                // Check for specific providers
                ComponentName moonPhaseWidget = new ComponentName(this,
                        MoonPhaseIconWidget.class);
                int[] moonIds = appWidgetManager.getAppWidgetIds(moonPhaseWidget);
                boolean isMoonPhaseWidget = false;
                // A linear scan is fine because a provider usually has only a few installed
                // widgets.
                for (int id : moonIds) {
                    if (id == appWidgetId) {
                        isMoonPhaseWidget = true;
                        widgetType = 10; // MOON_PHASE = 10 based on switch statement
                        break;
                    }
                }
                if (!isMoonPhaseWidget) {
                    ComponentName locationWeatherCenterWidget = new ComponentName(this,
                            LocationWeatherCenter.class);
                    int[] locationWeatherCenterIds = appWidgetManager.getAppWidgetIds(
                            locationWeatherCenterWidget);
                    for (int id : locationWeatherCenterIds) {
                        if (id == appWidgetId) {
                            widgetType = 14; // LOCATION_WEATHER_CENTER = 14 based on switch statement
                            break;
                        }
                    }
                }

                // Each later probe is skipped once an earlier provider claimed the ID, so the
                // first match in this order decides the type; a widget ID belongs to one provider,
                // so the order only matters for how many lookups run.
                if (!isMoonPhaseWidget && !(widgetType == 14)) {
                    ComponentName weatherLargeWidget = new ComponentName(this,
                            WeatherLargeWidget.class);
                    int[] weatherLargeIds = appWidgetManager.getAppWidgetIds(weatherLargeWidget);
                    for (int id : weatherLargeIds) {
                        if (id == appWidgetId) {
                            widgetType = 16; // WEATHER_LARGE = 16 based on switch statement
                            break;
                        }
                    }
                }

                if (!isMoonPhaseWidget && !(widgetType == 14) && !(widgetType == 16)) {
                    ComponentName weatherRoundedCenterWidget = new ComponentName(this,
                            WeatherRoundedCenter.class);
                    int[] weatherRoundedCenterIds = appWidgetManager.getAppWidgetIds(
                            weatherRoundedCenterWidget);
                    for (int id : weatherRoundedCenterIds) {
                        if (id == appWidgetId) {
                            widgetType = 15; // WEATHER_ROUNDED_CENTER = 15 based on switch statement
                            break;
                        }
                    }
                }

                // If not found as new widget types, check for SunTimesProvider
                if (!isMoonPhaseWidget && !(widgetType == 14) && !(widgetType == 16)
                        && !(widgetType == 15)) {
                    ComponentName sunTimesWidget = new ComponentName(this,
                            SunTimesProvider.class);
                    int[] sunIds = appWidgetManager.getAppWidgetIds(sunTimesWidget);
                    for (int id : sunIds) {
                        if (id == appWidgetId) {
                            widgetType = 6; // SUN = 6 based on switch statement
                            break;
                        }
                    }
                    // Check for SunsetAndSunrise widget
                    ComponentName sunsetAndSunriseWidget = new ComponentName(this,
                            SunsetAndSunrise.class);
                    int[] sunsetAndSunriseIds = appWidgetManager.getAppWidgetIds(
                            sunsetAndSunriseWidget);
                    for (int id : sunsetAndSunriseIds) {
                        if (id == appWidgetId) {
                            widgetType = 17; // SUNSET_SUNRISE = 17
                            break;
                        }
                    }
                }

                // Check for the WeatherSquare widget if not found in earlier sections
                if (!isMoonPhaseWidget && !(widgetType == 14) && !(widgetType == 16)
                        && !(widgetType == 15) && !(widgetType == 6) && widgetType != 17) {
                    ComponentName weatherSquareWidget = new ComponentName(this,
                            WeatherSquare.class);
                    int[] weatherSquareIds = appWidgetManager.getAppWidgetIds(weatherSquareWidget);
                    for (int id : weatherSquareIds) {
                        if (id == appWidgetId) {
                            widgetType = 18; // WEATHER_SQUARE = 18
                            break;
                        }
                    }
                }

                // If not found as new widget types, check for HumidityWidget
                if (!isMoonPhaseWidget && !(widgetType == 14) && !(widgetType == 16)
                        && !(widgetType == 15) && !(widgetType == 6) && !(widgetType == 17)
                        && !(widgetType == 18)) {
                    ComponentName humidityWidget = new ComponentName(this, HumidityWidget.class);
                    int[] humidityIds = appWidgetManager.getAppWidgetIds(humidityWidget);
                    for (int id : humidityIds) {
                        if (id == appWidgetId) {
                            widgetType = 9; // HUMIDITY = 9 based on switch statement
                            break;
                        }
                    }
                }

                // Check for LocationAndWeatherWidget ONLY if not already found
                if (!isMoonPhaseWidget && !(widgetType == 14) && !(widgetType == 16)
                        && !(widgetType == 15) && !(widgetType == 6) && !(widgetType == 17)
                        && !(widgetType == 18) && !(widgetType == 9)) {
                    ComponentName locationWeatherWidget = new ComponentName(this,
                            LocationAndWeatherWidget.class);
                    int[] locationWeatherIds = appWidgetManager.getAppWidgetIds(
                            locationWeatherWidget);
                    for (int id : locationWeatherIds) {
                        if (id == appWidgetId) {
                            widgetType = 13; // LOCATION_WEATHER = 13 based on switch statement
                            break;
                        }
                    }
                }

                // Check for VisibilityWidget
                if (!isMoonPhaseWidget && !(widgetType == 14) && !(widgetType == 16)
                        && !(widgetType == 15) && !(widgetType == 6) && !(widgetType == 17)
                        && !(widgetType == 18) && !(widgetType == 9) && !(widgetType == 13)) {
                    ComponentName visibilityWidget = new ComponentName(this,
                            VisibilityWidget.class);
                    int[] visibilityIds = appWidgetManager.getAppWidgetIds(visibilityWidget);
                    for (int id : visibilityIds) {
                        if (id == appWidgetId) {
                            widgetType = 12; // VISIBILITY = 12 based on switch statement
                            break;
                        }
                    }
                }

                // Check for WindSpeedProvider
                if (!isMoonPhaseWidget && !(widgetType == 14) && !(widgetType == 16)
                        && !(widgetType == 15) && !(widgetType == 6) && !(widgetType == 17)
                        && !(widgetType == 18) && !(widgetType == 9) && !(widgetType == 13)
                        && !(widgetType == 12)) {
                    ComponentName windSpeedWidget = new ComponentName(this,
                            WindSpeedProvider.class);
                    int[] windSpeedIds = appWidgetManager.getAppWidgetIds(windSpeedWidget);
                    for (int id : windSpeedIds) {
                        if (id == appWidgetId) {
                            widgetType = 5; // WIND_SPEED = 5 based on switch statement
                            break;
                        }
                    }
                }

                // If no provider matched, fall back to the stored type
                if (!isMoonPhaseWidget && !(widgetType == 14) && !(widgetType == 16)
                        && !(widgetType == 15) && !(widgetType == 6) && !(widgetType == 17)
                        && !(widgetType == 18) && !(widgetType == 9) && !(widgetType == 13)
                        && !(widgetType == 12) && !(widgetType == 5)) {
                    SharedPreferences prefs = getSharedPreferences("WeatherWidgetPrefs",
                            Context.MODE_PRIVATE);
                    // The key is per widget, for example "widget_type42" for widget ID 42, so
                    // several widgets of different kinds keep separate types.
                    widgetType = prefs.getInt("widget_type" + appWidgetId, 1);
                }
            } else {
                // Provider class is specified in the intent
                String providerClassName = providerClass.substring(
                        providerClass.lastIndexOf('.') + 1
                );
                Log.d("WeatherConfigActivity", "Provider class name: " + providerClassName);

                // These names must match the simple class names of the providers exactly; anything
                // else falls back to type 1, which no case in saveLocationAndUpdateWidget handles.
                switch (providerClassName) {
                    case "MoonPhaseIconWidget":
                        widgetType = 10;
                        break;
                    case "SunTimesProvider":
                        widgetType = 6;
                        break;
                    case "LocationWeatherCenter":
                        widgetType = 14;
                        break;
                    case "WeatherLarge":
                    case "WeatherLargeWidget":
                        widgetType = 16;
                        break;
                    case "WeatherRoundedCenter":
                        widgetType = 15;
                        break;
                    case "SunsetAndSunrise":
                        widgetType = 17;
                        break;
                    case "WeatherSquare":
                        widgetType = 18;
                        break;
                    case "HumidityWidget":
                        widgetType = 9;
                        break;
                    case "LocationAndWeatherWidget":
                        widgetType = 13;
                        break;
                    case "VisibilityWidget":
                        widgetType = 12;
                        break;
                    case "WindSpeedProvider":
                        widgetType = 5;
                        break;
                    default:
                        // Fall back to the default widget type
                        Log.w("WeatherConfigActivity",
                                "Unknown widget class: " + providerClassName + ", using default widget type");
                        widgetType = 1;
                        break;
                }
                Log.d("WeatherConfigActivity", "Detected widget type: " + widgetType + " for class: " + providerClassName);
            }
        }

        // Check if we got a valid widget ID
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // Store the widget type
        SharedPreferences prefs = getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("widget_type" + appWidgetId, widgetType);
        prefsEditor.apply();

        // Set the result preemptively
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_CANCELED, resultValue);

        // Initialize UI components
        locationInput = findViewById(R.id.location_input);
        suggestionList = findViewById(R.id.suggestion_list);
        confirmButton = findViewById(R.id.confirm_button);
        clearButton = findViewById(R.id.clear_button);
        loadingIndicator = findViewById(R.id.loading_indicator);
        locationCard = findViewById(R.id.location_card);

        // Initialize location client
        // The client is created after the layout is set because its callbacks touch the views
        // found above.
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        // Load saved location from SharedPreferences if available
        String savedLocation = prefs.getString("location" + appWidgetId, "");
        locationInput.setText(savedLocation);

        // The adapter wraps the same suggestions list, so changes to that list show after a
        // notify.
        suggestionAdapter = new ArrayAdapter<>(this,
                R.layout.list_language_item, suggestions);
        suggestionList.setAdapter(suggestionAdapter);

        // Set up text change listener
        locationInput.addTextChangedListener(new SearchTextWatcher(11, this));

        // Set up list item click listener
        suggestionList.setOnItemClickListener(new ItemClickListener(7, this));

        // Set up button listeners
        clearButton.setOnClickListener(new ClickActionHandler(this, 0));

        // Confirm saves the chosen location and triggers the widget refresh in
        // saveLocationAndUpdateWidget.
        confirmButton.setOnClickListener(new ClickActionHandler(
                this, 1));
    }

}
