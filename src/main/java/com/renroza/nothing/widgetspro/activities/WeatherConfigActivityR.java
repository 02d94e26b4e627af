package com.renroza.nothing.widgetspro.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import network.RequestQueueProvider;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.weather.HumidityWidgetR;
import com.renroza.nothing.widgetspro.componants.weather.LocationAndWeatherWidgetR;
import com.renroza.nothing.widgetspro.componants.weather.LocationWeatherCenterR;
import com.renroza.nothing.widgetspro.componants.weather.MoonPhaseIconWidgetR;
import com.renroza.nothing.widgetspro.componants.weather.SunTimesProvider2R;
import com.renroza.nothing.widgetspro.componants.weather.SunTimesProviderR;
import com.renroza.nothing.widgetspro.componants.weather.VisibilityWidgetR;
import com.renroza.nothing.widgetspro.componants.weather.WeatherBigL3;
import com.renroza.nothing.widgetspro.componants.weather.WeatherLarge2R;
import com.renroza.nothing.widgetspro.componants.weather.WeatherRoundedCenterR;
import com.renroza.nothing.widgetspro.componants.weather.WeatherSquareR;
import com.renroza.nothing.widgetspro.componants.weather.WindSpeedProviderR;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.icons.SearchTextWatcher;
import app.viewmodel.helper.FilterResultRunnable;
import intents.WidgetIntents;
import com.renroza.nothing.widgetspro.componants.weather.WeatherLargeR;
import miretro.WeatherLargeWidget2;

@SuppressLint("MissingPermission")
public class WeatherConfigActivityR extends AppCompatActivity {
    public static final int DEFAULT_WIDGET_TYPE = 0;
    /**
     * The single-thread executor is created with the activity. It is not used anywhere in this
     * class.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    public FusedLocationProviderClient placesClient;
    public EditText locationInput;
    public ListView resultList;
    public Button confirmButton;
    public ImageButton clearButton;
    public ProgressBar progressBar;
    public ArrayAdapter<String> resultAdapter;
    public final ArrayList<String> suggestions = new ArrayList<>();
    public MaterialCardView resultCard;
    public RequestQueue widgetSettings;
    public int widgetType = 1;

    /**
     * The launcher is registered as a field initialiser so it exists before the activity is
     * started, as registerForActivityResult requires. Only a granted permission leads to
     * fetchCurrentLocation. A denial does nothing.
     */
    public final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    fetchCurrentLocation();
                }
            });

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_weather_widget_config2);
        Window window = getWindow();
        // Index 3 is passed to resolveColor for both the status bar and the navigation bar, so the
        // two bars share one color.
        window.setStatusBarColor(WidgetIntents.resolveColor(3, this));
        // Set navigation bar color
        window.setNavigationBarColor(WidgetIntents.resolveColor(3, this));
        // The Volley queue is created on every onCreate and kept in widgetSettings.
        widgetSettings = RequestQueueProvider.getRequestQueue(this);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // The "provider_class" extra lets a caller name the widget directly, which avoids
            // scanning every provider. Only the simple class name after the last '.' is compared.
            // A name with no '.' is used whole, because lastIndexOf then returns -1 and substring
            // starts at 0.
            String providerClass = intent.getStringExtra("provider_class");
            if (providerClass != null) {
                String widgetClassName = providerClass.substring(providerClass.lastIndexOf('.') + 1);
                Log.d("WeatherConfigActivity", "Provider class name: " + widgetClassName);
                // Each case must give the same number as the provider lookup in the else branch,
                // and as the widgetType branches in saveLocation, or the wrong widget gets
                // refreshed. The callers are the rounded (R) widgets, which send their own class.
                switch (widgetClassName) {
                    case "WeatherLargeR":
                    case "WeatherLargeWidget2":
                        widgetType = 16;
                        break;
                    case "WeatherLarge2R":
                        widgetType = 19;
                        break;
                    case "MoonPhaseIconWidgetR":
                        widgetType = 10;
                        break;
                    case "WeatherBigL3":
                        widgetType = 20;
                        break;
                    case "WeatherSquareR":
                        widgetType = 18;
                        break;
                    case "LocationWeatherCenterR":
                        widgetType = 14;
                        break;
                    case "HumidityWidgetR":
                        widgetType = 9;
                        break;
                    case "SunTimesProvider2R":
                        widgetType = 17;
                        break;
                    case "WeatherRoundedCenterR":
                        widgetType = 15;
                        break;
                    case "VisibilityWidgetR":
                        widgetType = 12;
                        break;
                    case "WindSpeedProviderR":
                        widgetType = 5;
                        break;
                    case "LocationAndWeatherWidgetR":
                        widgetType = 13;
                        break;
                    case "SunTimesProviderR":
                        widgetType = 6;
                        break;
                    // An unrecognised class name falls back to type 1. No branch in saveLocation
                    // handles 1, so for that type only the final runnable is posted.
                    default:
                        Log.w("WeatherConfigActivity", "Unknown widget class: " + widgetClassName + ", using default widget type");
                        widgetType = 1;
                        break;
                }
                Log.d("WeatherConfigActivity", "Detected widget type: " + widgetType + " for class: " + widgetClassName);

            } else {
                // Find which provider owns this widget ID, falling back to the stored type
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, WeatherBigL3.class));
                boolean isWeatherLarge = false;
                for (int id : appWidgetIds) {
                    if (id == appWidgetId) {
                        isWeatherLarge = true;
                        break;
                    }
                }

                if (isWeatherLarge) {
                    widgetType = 20;
                } else {
                    appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, WeatherLarge2R.class));
                    boolean isWeatherLarge2 = false;
                    for (int id : appWidgetIds) {
                        if (id == appWidgetId) {
                            isWeatherLarge2 = true;
                            break;
                        }
                    }

                    if (isWeatherLarge2) {
                        widgetType = 19;
                    } else {
                        appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, WeatherLargeR.class));
                        boolean isWeatherLarge3 = false;
                        for (int id : appWidgetIds) {
                            if (id == appWidgetId) {
                                isWeatherLarge3 = true;
                                break;
                            }
                        }

                        if (isWeatherLarge3) {
                            widgetType = 16;
                        } else {
                            appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, SunTimesProvider2R.class));
                            boolean isSunTimesProvider2 = false;
                            for (int id : appWidgetIds) {
                                if (id == appWidgetId) {
                                    isSunTimesProvider2 = true;
                                    break;
                                }
                            }

                            if (isSunTimesProvider2) {
                                widgetType = 17;
                            } else {
                                appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, SunTimesProviderR.class));
                                boolean isSunTimesProvider = false;
                                for (int id : appWidgetIds) {
                                    if (id == appWidgetId) {
                                        isSunTimesProvider = true;
                                        break;
                                    }
                                }

                                if (isSunTimesProvider) {
                                    widgetType = 6;
                                } else {
                                    appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, MoonPhaseIconWidgetR.class));
                                    boolean isMoonPhaseWidget = false;
                                    for (int id : appWidgetIds) {
                                        if (id == appWidgetId) {
                                            isMoonPhaseWidget = true;
                                            break;
                                        }
                                    }

                                    if (isMoonPhaseWidget) {
                                        widgetType = 10;
                                    } else {
                                        appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, LocationWeatherCenterR.class));
                                        boolean islocationwidget = false;
                                        for (int id : appWidgetIds) {
                                            if (id == appWidgetId) {
                                                islocationwidget = true;
                                                break;
                                            }
                                        }

                                        if (islocationwidget) {
                                            widgetType = 14;
                                        } else {
                                            appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, WeatherRoundedCenterR.class));
                                            boolean isweatherwidget = false;
                                            for (int id : appWidgetIds) {
                                                if (id == appWidgetId) {
                                                    isweatherwidget = true;
                                                    break;
                                                }
                                            }

                                            if (isweatherwidget) {
                                                widgetType = 15;
                                            } else {
                                                appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, WeatherSquareR.class));
                                                boolean isweatherwidget2 = false;
                                                for (int id : appWidgetIds) {
                                                    if (id == appWidgetId) {
                                                        isweatherwidget2 = true;
                                                        break;
                                                    }
                                                }

                                                if (isweatherwidget2) {
                                                    widgetType = 18;
                                                } else {
                                                    appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, HumidityWidgetR.class));
                                                    boolean ishumitywidget = false;
                                                    for (int id : appWidgetIds) {
                                                        if (id == appWidgetId) {
                                                            ishumitywidget = true;
                                                            break;
                                                        }
                                                    }

                                                    if (ishumitywidget) {
                                                        widgetType = 9;
                                                    } else {
                                                        appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, LocationAndWeatherWidgetR.class));
                                                        boolean iscomwidget = false;
                                                        for (int id : appWidgetIds) {
                                                            if (id == appWidgetId) {
                                                                iscomwidget = true;
                                                                break;
                                                            }
                                                        }

                                                        if (iscomwidget) {
                                                            widgetType = 13;
                                                        } else {
                                                            appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, VisibilityWidgetR.class));
                                                            boolean isviswidget = false;
                                                            for (int id : appWidgetIds) {
                                                                if (id == appWidgetId) {
                                                                    isviswidget = true;
                                                                    break;
                                                                }
                                                            }

                                                            if (isviswidget) {
                                                                widgetType = 12;
                                                            } else {
                                                                appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, WindSpeedProviderR.class));
                                                                boolean iswindwidget = false;
                                                                for (int id : appWidgetIds) {
                                                                    if (id == appWidgetId) {
                                                                        iswindwidget = true;
                                                                        break;
                                                                    }
                                                                }

                                                                if (iswindwidget) {
                                                                    widgetType = 5;
                                                                } else {
                                                                    // When no provider claims the ID, the type stored by
                                                                    // an earlier launch is used. If nothing was stored,
                                                                    // it falls back to 1, the same value the default
                                                                    // switch case uses.
                                                                    SharedPreferences widgetPrefs = getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
                                                                    widgetType = widgetPrefs.getInt("widget_type" + appWidgetId, 1);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Without a valid widget ID there is nothing to configure or save under, so the activity
        // closes at once. This also covers a launch with no extras at all, since appWidgetId then
        // keeps its INVALID_APPWIDGET_ID default.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        // The detected type is written back under "widget_type" plus the widget ID, so a later
        // launch without "provider_class" can still fall back to it. The write happens on every
        // launch, even when the default type 1 was used.
        SharedPreferences widgetPrefs = getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor typeEditor = widgetPrefs.edit();
        typeEditor.putInt("widget_type" + appWidgetId, widgetType);
        typeEditor.apply();

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The result is set to RESULT_CANCELED before any input is taken, so backing out of this
        // screen tells the host that the widget was not configured. The widget ID goes in the
        // extras because the host reads it from there.
        setResult(RESULT_CANCELED, resultValue);
        locationInput = findViewById(R.id.locationInput);
        resultList = findViewById(R.id.resultList);
        confirmButton = findViewById(R.id.confirmButton);
        clearButton = findViewById(R.id.clearButton);
        progressBar = findViewById(R.id.progressBar);
        resultCard = findViewById(R.id.result_card);
        placesClient = LocationServices.getFusedLocationProviderClient(this);
        // A widget with no saved location starts with an empty field.
        String savedLocation = widgetPrefs.getString("location" + appWidgetId, "");
        locationInput.setText(savedLocation);
        resultAdapter = new ArrayAdapter<>(this, R.layout.item_text, suggestions);
        resultList.setAdapter(resultAdapter);


        // Typing only shows or hides the progress bar and result card. A trimmed, empty query
        // hides both, so a field that holds only whitespace counts as empty.
        locationInput.addTextChangedListener(new SearchTextWatcher(12, this));
        // The position indexes the suggestions list, which also backs resultAdapter. Changing that
        // list without notifying the adapter can make the position point at a different entry than
        // the one shown.
        resultList.setOnItemClickListener((parent, view, position, id) -> {
            String selectedLocation = suggestions.get(position);
            // Setting the text fires the text watcher, which shows the result card again for a
            // non-empty value. The card is therefore hidden after this call, not before.
            locationInput.setText(selectedLocation);
            // Hide results and clear button immediately
            resultList.setVisibility(View.GONE);
            resultCard.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            saveLocation(selectedLocation);
        });
        // Clear button
        clearButton.setOnClickListener(v -> {
            locationInput.setText("");
            resultList.setVisibility(View.GONE);
            resultCard.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
        });

        // Confirm button
        confirmButton.setOnClickListener(v -> {
            // Blank or whitespace-only input is ignored, so confirming an empty field saves
            // nothing and leaves the result as RESULT_CANCELED.
            String location = locationInput.getText().toString().trim();
            if (!location.isEmpty()) {
                saveLocation(location);
            }
        });
    }

    /**
     * The progress bar is shown first, and it is hidden again on every exit path: when the
     * permission is missing, on success, and on failure. The permission check repeats here because
     * the method is public and may be called without going through the launcher.
     */
    public final void fetchCurrentLocation() {
        progressBar.setVisibility(View.VISIBLE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        Task<Location> task = placesClient.getLastLocation();

        // Handle success
        task.addOnSuccessListener(this, location -> {
            runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
            });
        });

        // Handle failure
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                });
            }
        });
    }

    /**
     * The location is saved under "location" plus the widget ID, and then the widget matching
     * widgetType is refreshed. Each branch runs in the same order. First it does a direct update
     * with the current options. Then it broadcasts LOCATION_UPDATED, limited to this one widget
     * ID. Last, it schedules a follow-up update on the main looper.
     */
    public final void saveLocation(String location) {
        SharedPreferences prefs = getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // commit() writes synchronously, unlike apply() elsewhere in this class. This makes sure
        // the new location is on disk before the widget code below reads it.
        prefs.edit()
                .putString("location" + appWidgetId, location)
                .commit();
        // The moon widgets this screen serves (MoonPhaseIconWidgetR, MoonriseOvalR, MoonsetOvalR)
        // read their place under the same key from the default preferences.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("location" + appWidgetId, location).commit();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // The moon widgets redraw the ids that their LOCATION_UPDATED carries; the ovals have no type here.
        if (appWidgetManager.getAppWidgetInfo(appWidgetId) != null) {
            sendBroadcast(new Intent("com.example.moonwidget.LOCATION_UPDATED").setComponent(appWidgetManager.getAppWidgetInfo(appWidgetId).provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId}));
        }
        Handler handler = new Handler(Looper.getMainLooper());
        Log.d("WeatherConfigActivity", "Updating widget ID: " + appWidgetId + " of type: " + widgetType + " with location: " + location);

        // For WindSpeedProvider
        if (widgetType == 5) {
            try {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                Log.d("WeatherConfigActivity", "Updating wind speed widget ID: " + appWidgetId + " with location: " + location);

                WindSpeedProviderR.loadWeather(this, appWidgetManager, appWidgetId, options);

                // Broadcast the location update
                Intent updateIntent = new Intent(this, WindSpeedProviderR.class);
                updateIntent.setAction("com.renroza.materialyou.widgetspro.LOCATION_UPDATED");
                // EXTRA_APPWIDGET_IDS holds only this widget's ID, so other instances of the same
                // provider are not touched by this broadcast.
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                sendBroadcast(updateIntent);
                Log.d("WeatherConfigActivity", "Broadcast sent to update wind speed widget " + appWidgetId);

                // Delayed widget update
                Handler delayHandler = new Handler(Looper.getMainLooper());
                // The integer passed to DelayedWidgetUpdateTask differs from widgetType. Each
                // branch passes its own fixed value, and these must stay paired with the branch
                // they belong to.
                delayHandler.postDelayed(new DelayedWidgetUpdateTask(this, appWidgetManager, 5), 1000);

            } catch (Exception e) {
                Log.e("WeatherConfigActivity", "Error updating WindSpeedProvider", e);
            }
        }
        // For SunTimesProvider2
        else if (widgetType == 17) {
            try {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                Log.d("WeatherConfigActivity", "Updating sun times widget ID: " + appWidgetId + " with location: " + location);
                SunTimesProvider2R.loadInitialState(this, appWidgetManager, appWidgetId, options);

                // Broadcast the location update
                Intent updateIntent = new Intent(this, SunTimesProvider2R.class);
                updateIntent.setAction("com.renroza.materialyou.widgetspro.LOCATION_UPDATED");
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                sendBroadcast(updateIntent);
                Log.d("WeatherConfigActivity", "Broadcast sent to update sun times widget " + appWidgetId);

                // Delayed widget update
                Handler delayHandler = new Handler(Looper.getMainLooper());
                delayHandler.postDelayed(new DelayedWidgetUpdateTask(this, appWidgetManager, 7), 1000);

            } catch (Exception e) {
                Log.e("WeatherConfigActivity", "Error updating SunTimesProvider", e);
            }
        } else if (widgetType == 6) {
            try {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                Log.d("WeatherConfigActivity", "Updating sun times widget ID: " + appWidgetId + " with location: " + location);
                SunTimesProviderR.loadWeather(this, appWidgetManager, appWidgetId, options);

                // Broadcast the location update
                Intent updateIntent = new Intent(this, SunTimesProviderR.class);
                updateIntent.setAction("com.renroza.materialyou.widgetspro.LOCATION_UPDATED");
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                sendBroadcast(updateIntent);
                Log.d("WeatherConfigActivity", "Broadcast sent to update sun times widget " + appWidgetId);

                // Delayed widget update
                Handler delayHandler = new Handler(Looper.getMainLooper());
                delayHandler.postDelayed(new DelayedWidgetUpdateTask(this, appWidgetManager, 6), 1000);

            } catch (Exception e) {
                Log.e("WeatherConfigActivity", "Error updating SunTimesProvider", e);
            }
        }
        // For MoonPhaseIconWidgetR
        else if (widgetType == 10) {
            try {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                Log.d("WeatherConfigActivity", "Updating moon phase widget ID: " + appWidgetId + " with location: " + location);

                MoonPhaseIconWidgetR.updateWidget(this, appWidgetManager, appWidgetId, options);

                // Broadcast the location update
                Intent updateIntent = new Intent(this, MoonPhaseIconWidgetR.class);
                updateIntent.setAction("com.renroza.nothing.widgetspro.LOCATION_UPDATED");
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                sendBroadcast(updateIntent);
                Log.d("WeatherConfigActivity", "Broadcast sent to update moon phase widget " + appWidgetId);

                // Delayed widget update
                Handler delayHandler = new Handler(Looper.getMainLooper());
                delayHandler.postDelayed(new DelayedWidgetUpdateTask(this, appWidgetManager, 0), 1000);

            } catch (Exception e) {
                Log.e("WeatherConfigActivity", "Error updating MoonPhaseIconWidget", e);
            }
        }
        // For HumidityWidget
        else if (widgetType == 9) {
            try {
                // Get widget options
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                Log.d("WeatherConfigActivity", "Updating humidity widget ID: " + appWidgetId + " with location: " + location);

                HumidityWidgetR.fetchWeather(this, appWidgetManager, appWidgetId, options);

                // Broadcast the location update
                Intent updateIntent = new Intent(this, HumidityWidgetR.class);
                updateIntent.setAction("com.renroza.materialyou.widgetspro.LOCATION_UPDATED");
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                sendBroadcast(updateIntent);
                Log.d("WeatherConfigActivity", "Broadcast sent to update humidity widget " + appWidgetId);

                // Delayed widget update
                Handler delayHandler = new Handler(Looper.getMainLooper());
                delayHandler.postDelayed(new DelayedWidgetUpdateTask(this, appWidgetManager, 4), 1000);
            } catch (Exception e) {
                Log.e("WeatherConfigActivity", "Error updating HumidityWidget", e);
            }
        }
        // For LocationWeatherCenter
        else if (widgetType == 14) {
            try {
                // Get widget options
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                Log.d("WeatherConfigActivity", "Updating location weather center widget ID: " + appWidgetId + " with location: " + location);

                LocationWeatherCenterR.fetchWeather(this, appWidgetManager, appWidgetId, options);

                // Broadcast the location update
                Intent updateIntent = new Intent(this, LocationWeatherCenterR.class);
                updateIntent.setAction("com.renroza.nothing.widgetspro.LOCATION_UPDATED");
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                sendBroadcast(updateIntent);
                Log.d("WeatherConfigActivity", "Broadcast sent to update location weather center widget " + appWidgetId);

                // Delayed widget update
                Handler delayHandler = new Handler(Looper.getMainLooper());
                delayHandler.postDelayed(new DelayedWidgetUpdateTask(this, appWidgetManager, 3),  1000);
            } catch (Exception e) {
                Log.e("WeatherConfigActivity", "Error updating LocationWeatherCenter", e);
            }
        }
        // For WeatherRoundedCenter
        else if (widgetType == 15) {
            try {
                // Get widget options
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                Log.d("WeatherConfigActivity", "Updating weather rounded center widget ID: " + appWidgetId + " with location: " + location);
                WeatherRoundedCenterR.fetchWeather(this, appWidgetManager, appWidgetId, options);

                // Broadcast the location update
                Intent updateIntent = new Intent(this, WeatherRoundedCenterR.class);
                updateIntent.setAction("com.renroza.nothing.widgetspro.LOCATION_UPDATED");
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                sendBroadcast(updateIntent);
                Log.d("WeatherConfigActivity", "Broadcast sent to update weather rounded center widget " + appWidgetId);

                // Delayed widget update
                Handler delayHandler = new Handler(Looper.getMainLooper());
                delayHandler.postDelayed(new DelayedWidgetUpdateTask(this, appWidgetManager, 1),  1000);
            } catch (Exception e) {
                Log.e("WeatherConfigActivity", "Error updating WeatherRoundedCenter", e);
            }
        }

        else if (widgetType == 16) {
            try {
                // Get widget options
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                Log.d("WeatherConfigActivity", "Updating weather large widget ID: " + appWidgetId + " with location: " + location);

                ComponentName provider = fetchLargeWeather(this, appWidgetManager, appWidgetId, options);

                // Broadcast the location update
                Intent updateIntent = new Intent().setComponent(provider);
                updateIntent.setAction("com.renroza.nothing.widgetspro.LOCATION_UPDATED");
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                sendBroadcast(updateIntent);
                Log.d("WeatherConfigActivity", "Broadcast sent to update weather large widget " + appWidgetId);

                // Delayed widget update
                Handler delayHandler = new Handler(Looper.getMainLooper());
                delayHandler.postDelayed(new DelayedWidgetUpdateTask(this, appWidgetManager, 2),1000);
            } catch (Exception e) {
                Log.e("WeatherConfigActivity", "Error updating WeatherLargeR", e);
            }
        }
        // For WeatherLarge2R
        else if (widgetType == 19) {
            try {

                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                Log.d("WeatherConfigActivity", "Updating sun times widget ID: " + appWidgetId + " with location: " + location);
                WeatherLarge2R.refreshWeather(this, appWidgetManager, appWidgetId, options);
                // Broadcast the location update
                Intent updateIntent = new Intent(this, WeatherLarge2R.class);
                updateIntent.setAction("com.renroza.materialyou.widgetspro.LOCATION_UPDATED");
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                sendBroadcast(updateIntent);
                Log.d("WeatherConfigActivity", "Broadcast sent to update sun times widget " + appWidgetId);

                // Delayed widget update
                Handler delayHandler = new Handler(Looper.getMainLooper());
                delayHandler.postDelayed(new DelayedWidgetUpdateTask(this, appWidgetManager, 9),  1000);

            } catch (Exception e) {
                Log.e("WeatherConfigActivity", "Error updating SunTimesProvider", e);
            }

        }
        // For WeatherSquareR
        else if (widgetType == 18) {
            try {

                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                Log.d("WeatherConfigActivity", "Updating sun times widget ID: " + appWidgetId + " with location: " + location);
                WeatherSquareR.updateWidget(this, appWidgetManager, appWidgetId, options);
                // Broadcast the location update
                Intent updateIntent = new Intent(this, WeatherSquareR.class);
                updateIntent.setAction("com.renroza.materialyou.widgetspro.LOCATION_UPDATED");
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                sendBroadcast(updateIntent);
                Log.d("WeatherConfigActivity", "Broadcast sent to update sun times widget " + appWidgetId);

                // Delayed widget update
                Handler delayHandler = new Handler(Looper.getMainLooper());
                delayHandler.postDelayed(new DelayedWidgetUpdateTask(this, appWidgetManager, 8),  1000);

            } catch (Exception e) {
                Log.e("WeatherConfigActivity", "Error updating SunTimesProvider", e);
            }

        }
        else if (widgetType == 20) {
            try {

                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                Log.d("WeatherConfigActivity", "Updating sun times widget ID: " + appWidgetId + " with location: " + location);
                WeatherBigL3.updateWidget(this, appWidgetManager, appWidgetId, options);
                // Broadcast the location update
                Intent updateIntent = new Intent(this, WeatherBigL3.class);
                updateIntent.setAction("com.renroza.materialyou.widgetspro.LOCATION_UPDATED");
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                sendBroadcast(updateIntent);
                Log.d("WeatherConfigActivity", "Broadcast sent to update sun times widget " + appWidgetId);

                // Delayed widget update
                Handler delayHandler = new Handler(Looper.getMainLooper());
                delayHandler.postDelayed(new DelayedWidgetUpdateTask(this, appWidgetManager, 10),  1000);

            } catch (Exception e) {
                Log.e("WeatherConfigActivity", "Error updating SunTimesProvider", e);
            }

        }
        // For LocationAndWeatherWidget
        else if (widgetType == 13) {
            try {
                // Get widget options
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                Log.d("WeatherConfigActivity", "Updating location and weather widget ID: " + appWidgetId + " with location: " + location);

                LocationAndWeatherWidgetR.fetchWeatherForWidget(this, appWidgetManager, appWidgetId, options);

                // Broadcast the location update
                Intent updateIntent = new Intent(this, LocationAndWeatherWidgetR.class);
                updateIntent.setAction("com.renroza.nothing.widgetspro.LOCATION_UPDATED");
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                sendBroadcast(updateIntent);
                Log.d("WeatherConfigActivity", "Broadcast sent to update location and weather widget " + appWidgetId);

                // Delayed widget update
                Handler delayHandler = new Handler(Looper.getMainLooper());
                delayHandler.postDelayed(new DelayedWidgetUpdateTask(this, appWidgetManager, 11),  1000);
            } catch (Exception e) {
                Log.e("WeatherConfigActivity", "Error updating LocationAndWeatherWidget", e);
            }
        }
        // For VisibilityWidget
        else if (widgetType == 12) {
            try {
                // Get widget options
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                Log.d("WeatherConfigActivity", "Updating visibility widget ID: " + appWidgetId + " with location: " + location);

                VisibilityWidgetR.updateWidget(this, appWidgetManager, appWidgetId, options);

                // Broadcast the location update
                Intent updateIntent = new Intent(this, VisibilityWidgetR.class);
                updateIntent.setAction("com.renroza.materialyou.widgetspro.LOCATION_UPDATED");
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                sendBroadcast(updateIntent);

                // Delayed widget update
                Handler delayHandler = new Handler();
                delayHandler.postDelayed(new FilterResultRunnable(this, appWidgetManager, options, 20),  500);
            } catch (Exception e) {
                Log.e("WeatherConfigActivity", "Error updating VisibilityWidget", e);
            }
        }

        // This is posted for every widget type, including types that match no branch, one second
        // after the widget-specific work has been scheduled.
        handler.postDelayed(new WeatherConfigRunnable(this, 0), 1000);
    }

    /**
     * Type 16 serves WeatherLargeR and miretro.WeatherLargeWidget2: the id is fetched and drawn by
     * the provider it is bound to, which is returned for the LOCATION_UPDATED that follows.
     */
    static ComponentName fetchLargeWeather(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        ComponentName provider = appWidgetManager.getAppWidgetInfo(appWidgetId).provider;
        if (provider.getClassName().equals(WeatherLargeWidget2.class.getName())) {
            WeatherLargeWidget2.fetchWeatherForWidget(context, appWidgetManager, appWidgetId, options);
        } else {
            WeatherLargeR.fetchWeather(context, appWidgetManager, appWidgetId, options);
        }
        return provider;
    }
}
