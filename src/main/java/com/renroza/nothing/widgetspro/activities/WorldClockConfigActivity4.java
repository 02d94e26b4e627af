package com.renroza.nothing.widgetspro.activities;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.renroza.nothing.widgetspro.R;

import app.ui.main.ApiKeyProvider;
import intents.WidgetIntents;
import network.RequestQueueProvider;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Single-location variant stored under "world_clock_location_full"; it reuses the two-field layout
 * and hides the second field.
 */
public class WorldClockConfigActivity4 extends AppCompatActivity {

    public EditText locationEditText;
    public ListView suggestionsListView;
    public Button saveButton;
    public ImageButton locationButton;
    public ProgressBar progressBar;
    public com.google.android.material.card.MaterialCardView suggestionsCard;
    public RequestQueue requestQueue;
    public FusedLocationProviderClient locationClient;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public ArrayAdapter<String> suggestionsAdapter;
    public final ArrayList<String> suggestionsItems = new ArrayList<>();
    public boolean updatingLocation = false;
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Report cancel first, so any early exit tells the host that configuration did not finish.
        setResult(RESULT_CANCELED, resultValue);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID
            );
        }

        // Without a valid widget id the screen closes before any layout is inflated.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        setContentView(R.layout.activity_world_clock_config_activity4_r);

        View mainView = findViewById(R.id.main);

        ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, 0);
            return insets;
        });

        requestQueue = RequestQueueProvider.getRequestQueue(this);
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        locationEditText = findViewById(R.id.location1_edit_text);
        suggestionsListView = findViewById(R.id.suggestions1_list_view);
        locationButton = findViewById(R.id.location1_button);
        progressBar = findViewById(R.id.progress_bar1);
        suggestionsCard = findViewById(R.id.suggestions1_card);
        saveButton = findViewById(R.id.save_button);

        // The layout has a second location's views, which are hidden here because this screen
        // handles one location.
        findViewById(R.id.location2_label).setVisibility(View.GONE);
        findViewById(R.id.location2_card).setVisibility(View.GONE);
        findViewById(R.id.suggestions2_card).setVisibility(View.GONE);

        suggestionsAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_1,
                suggestionsItems
        );
        suggestionsListView.setAdapter(suggestionsAdapter);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        String savedLocation = prefs.getString(
                "world_clock_location_full",
                "London, England, United Kingdom"
        );

        // The flag suppresses the search the restored text would otherwise start.
        updatingLocation = true;
        locationEditText.setText(savedLocation);
        updatingLocation = false;

        locationEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every user edit sends a request, and replies can arrive out of order.
                if (!updatingLocation) {
                    searchLocations(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        suggestionsListView.setOnItemClickListener((parent, view, position, id) -> {
            String selectedItem = suggestionsItems.get(position);

            updatingLocation = true;
            locationEditText.setText(selectedItem);
            updatingLocation = false;

            suggestionsListView.setVisibility(View.GONE);
            suggestionsCard.setVisibility(View.GONE);
        });

        locationButton.setOnClickListener(v -> detectCurrentLocation());

        saveButton.setOnClickListener(v -> {

            String enteredLocation = locationEditText.getText().toString().trim();

            // Blank input falls back to the same default that is shown when nothing is saved.
            String selectedLocation = enteredLocation.isEmpty()
                    ? "London, England, United Kingdom"
                    : enteredLocation;

            SharedPreferences.Editor editor = prefs.edit();

            editor.putString(
                    "world_clock_location_full",
                    selectedLocation
            );

            // Written asynchronously; finish() does not wait for the write to disk.
            editor.apply();

            Intent resultIntent = new Intent();

            resultIntent.putExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    appWidgetId
            );

            setResult(RESULT_OK, resultIntent);

            finish();

        });
    }

    public final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    granted -> {
                        if (Boolean.TRUE.equals(granted)) {
                            detectCurrentLocation();
                        }
                    }
            );

    public final void detectCurrentLocation() {

        progressBar.setVisibility(View.VISIBLE);

        // Without permission the spinner is hidden and the permission is requested; detection
        // runs again once it is granted.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
        ) != PackageManager.PERMISSION_GRANTED) {
            progressBar.setVisibility(View.GONE);
            permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
            return;
        }

        Task<Location> locationTask =
                locationClient.getLastLocation();

        locationTask.addOnSuccessListener(
                this,
                location -> {

                    // The query is "lat,lon", for example "48.8,2.35"; a null location only hides
                    // the spinner.
                    if (location != null) {

                        // Search for places at the current coordinates
                        searchLocations(
                                location.getLatitude() + "," + location.getLongitude()
                        );

                    } else {

                        progressBar.setVisibility(View.GONE);
                    }
                }
        );

        locationTask.addOnFailureListener(
                e -> progressBar.setVisibility(View.GONE)
        );
    }

    private void searchLocations(String query) {

        progressBar.setVisibility(View.VISIBLE);
        suggestionsCard.setVisibility(View.VISIBLE);
        suggestionsListView.setVisibility(View.VISIBLE);

        String url = WidgetIntents.concatFour("https://api.weatherapi.com/v1/search.json?key=", ApiKeyProvider.getApiKey(), "&q=", Uri.encode(query));

        JsonArrayRequest request = new JsonArrayRequest(
                url,
                response -> {
                    // Each reply replaces the list; entries that are not objects are skipped and
                    // empty region or country parts are left out.
                    suggestionsItems.clear();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject place = response.optJSONObject(i);
                        if (place != null) {
                            StringBuilder fullLocation = new StringBuilder(place.optString("name"));
                            String region = place.optString("region");
                            String country = place.optString("country");

                            if (!region.isEmpty()) {
                                fullLocation.append(", ").append(region);
                            }

                            if (!country.isEmpty()) {
                                fullLocation.append(", ").append(country);
                            }
                            suggestionsItems.add(fullLocation.toString());
                        }
                    }
                    suggestionsAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                },
                error -> progressBar.setVisibility(View.GONE)
        );

        requestQueue.add(request);
    }
}
