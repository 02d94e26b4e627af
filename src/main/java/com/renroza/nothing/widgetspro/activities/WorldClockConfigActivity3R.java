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
 * Configuration screen for a two-location world clock widget; choices are stored under keys ending
 * in "_3r".
 */
public class WorldClockConfigActivity3R extends AppCompatActivity {

    public EditText location1EditText;
    public EditText location2EditText;
    public ListView suggestions1ListView;
    public ListView suggestions2ListView;
    public Button saveButton;
    public ImageButton location1Button;
    public ImageButton location2Button;
    public ProgressBar progressBar1;
    public ProgressBar progressBar2;
    public com.google.android.material.card.MaterialCardView suggestions1Card;
    public com.google.android.material.card.MaterialCardView suggestions2Card;
    public RequestQueue requestQueue;
    public FusedLocationProviderClient locationClient;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ArrayAdapter<String> suggestions1Adapter;
    public final ArrayList<String> suggestions1Items = new ArrayList<>();

    public ArrayAdapter<String> suggestions2Adapter;
    public final ArrayList<String> suggestions2Items = new ArrayList<>();

    public int activeLocation = 0;
    public boolean updatingLocation1 = false;
    public boolean updatingLocation2 = false;

    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Report cancel first, so backing out or finishing early leaves the widget host with
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED, resultValue);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID
            );
        }

        // Without a widget id there is nothing to configure, so the screen closes and the cancel
        // result stands.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // This uses the same layout as the other two-location screens; only the preference keys
        // are different.
        setContentView(R.layout.activity_world_clock_config_r);

        View mainView = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Bottom padding stays 0, so only the top and side system bars push the content
            // inward.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, 0);
            return insets;
        });

        requestQueue = RequestQueueProvider.getRequestQueue(this);
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        location1EditText = findViewById(R.id.location1_edit_text);
        suggestions1ListView = findViewById(R.id.suggestions1_list_view);
        location1Button = findViewById(R.id.location1_button);
        progressBar1 = findViewById(R.id.progress_bar1);
        suggestions1Card = findViewById(R.id.suggestions1_card);

        location2EditText = findViewById(R.id.location2_edit_text);
        suggestions2ListView = findViewById(R.id.suggestions2_list_view);
        location2Button = findViewById(R.id.location2_button);
        progressBar2 = findViewById(R.id.progress_bar2);
        suggestions2Card = findViewById(R.id.suggestions2_card);

        saveButton = findViewById(R.id.save_button);

        suggestions1Adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_1,
                suggestions1Items
        );
        suggestions1ListView.setAdapter(suggestions1Adapter);

        suggestions2Adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_1,
                suggestions2Items
        );
        suggestions2ListView.setAdapter(suggestions2Adapter);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        String savedLocation1 = prefs.getString(
                "world_clock_location1_full_3r",
                "London, England, United Kingdom"
        );
        // The flag stops the text watcher from starting a search while the saved text is being
        // restored.
        updatingLocation1 = true;
        location1EditText.setText(savedLocation1);
        updatingLocation1 = false;

        String savedLocation2 = prefs.getString(
                "world_clock_location2_full_3r",
                "New York, New York, United States"
        );
        updatingLocation2 = true;
        location2EditText.setText(savedLocation2);
        updatingLocation2 = false;

        location1EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only user edits search; programmatic setText calls raise the flag first.
                if (!updatingLocation1) {
                    activeLocation = 1;
                    // Each keystroke sends its own request, so replies can come back out of order
                    // and a stale list may win.
                    searchLocations(WorldClockConfigActivity3R.this, s.toString(), 1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        suggestions1ListView.setOnItemClickListener((parent, view, position, id) -> {
            // Position indexes the backing list shared with the adapter.
            String selectedItem = suggestions1Items.get(position);
            updatingLocation1 = true;
            location1EditText.setText(selectedItem);
            updatingLocation1 = false;
            suggestions1ListView.setVisibility(View.GONE);
            suggestions1Card.setVisibility(View.GONE);
        });

        location1Button.setOnClickListener(v -> {
            activeLocation = 1;
            detectCurrentLocation();
        });

        location2EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!updatingLocation2) {
                    activeLocation = 2;
                    searchLocations(WorldClockConfigActivity3R.this, s.toString(), 2);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        suggestions2ListView.setOnItemClickListener((parent, view, position, id) -> {
            String selectedItem =
                    suggestions2Items.get(position);

            updatingLocation2 = true;

            location2EditText.setText(selectedItem);

            updatingLocation2 = false;

            suggestions2ListView.setVisibility(View.GONE);
            suggestions2Card.setVisibility(View.GONE);
        });

        location2Button.setOnClickListener(v -> {
            activeLocation = 2;
            detectCurrentLocation();
        });

        saveButton.setOnClickListener(v -> {

            String enteredLocation1 =
                    location1EditText.getText()
                            .toString()
                            .trim();

            String enteredLocation2 =
                    location2EditText.getText()
                            .toString()
                            .trim();

            // Blank or whitespace-only input falls back to the same default that is shown when
            // nothing is saved.
            String selectedLocation1 =
                    enteredLocation1.isEmpty()
                            ? "London, England, United Kingdom"
                            : enteredLocation1;

            String selectedLocation2 =
                    enteredLocation2.isEmpty()
                            ? "New York, New York, United States"
                            : enteredLocation2;

            // apply() writes asynchronously, so the values may not be on disk yet when finish()
            // runs.
            prefs.edit()
                    .putString(
                            "world_clock_location1_full_3r",
                            selectedLocation1
                    )
                    .putString(
                            "world_clock_location2_full_3r",
                            selectedLocation2
                    )
                    .apply();

            Intent resultIntent =
                    new Intent();

            resultIntent.putExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    appWidgetId
            );

            setResult(
                    RESULT_OK,
                    resultIntent
            );

            finish();
        });
    }

    public final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),

                    granted -> {

                        if (Boolean.TRUE.equals(granted))
                            detectCurrentLocation();

                    }
            );

    /**
     * Finds the device position and searches with it for the field given by activeLocation; any
     * value other than 1 means field 2.
     */
    public final void detectCurrentLocation() {

        ProgressBar progressBar =
                (activeLocation == 1)
                        ? progressBar1
                        : progressBar2;

        progressBar.setVisibility(
                View.VISIBLE
        );

        // Without fine location permission the spinner is hidden, the permission is requested and
        // the method returns; a grant runs it again.
        if (
                ContextCompat
                        .checkSelfPermission(
                                this,
                                Manifest.permission
                                        .ACCESS_FINE_LOCATION
                        ) !=
                        PackageManager
                                .PERMISSION_GRANTED
        ) {

            progressBar.setVisibility(
                    View.GONE
            );

            permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);

            return;
        }

        Task<Location> locationTask =
                locationClient.getLastLocation();

        locationTask.addOnSuccessListener(
                this,

                location -> {

                    // A null location means no fix is available, so the spinner is hidden and no
                    // search is made.
                    if (location != null) {

                        // Search for places at the current coordinates
                        searchLocations(
                                this,
                                location.getLatitude() + "," + location.getLongitude(),
                                activeLocation
                        );

                    } else {

                        progressBar.setVisibility(
                                View.GONE
                        );

                    }
                }
        );

        locationTask.addOnFailureListener(
                e ->
                        progressBar.setVisibility(
                                View.GONE
                        )
        );
    }

    /**
     * Field 1 selects the first set of views; any other value selects the second set.
     */
    public static void searchLocations(
            WorldClockConfigActivity3R activity,
            String query,
            int field
    ) {

        ProgressBar progressBar =
                (field == 1)
                        ? activity.progressBar1
                        : activity.progressBar2;

        View suggestionsCard =
                (field == 1)
                        ? activity.suggestions1Card
                        : activity.suggestions2Card;

        ArrayList<String> suggestionsItems =
                (field == 1)
                        ? activity.suggestions1Items
                        : activity.suggestions2Items;

        ArrayAdapter<String> suggestionsAdapter =
                (field == 1)
                        ? activity.suggestions1Adapter
                        : activity.suggestions2Adapter;

        progressBar.setVisibility(
                View.VISIBLE
        );

        // The card is shown before any reply arrives and stays visible if the request fails.
        suggestionsCard.setVisibility(
                View.VISIBLE
        );

        ((field == 1)
                ? activity.suggestions1ListView
                : activity.suggestions2ListView)
                .setVisibility(View.VISIBLE);

        String url =
                WidgetIntents.concatFour(
                        "https://api.weatherapi.com/v1/search.json?key=",
                        ApiKeyProvider.getApiKey(),
                        "&q=",
                        Uri.encode(query)
                );

        JsonArrayRequest request =
                new JsonArrayRequest(
                        url,

                        response -> {

                            // Each reply replaces the earlier suggestions.
                            suggestionsItems.clear();

                            for (
                                    int i = 0;
                                    i < response.length();
                                    i++
                            ) {

                                JSONObject place =
                                        response.optJSONObject(i);

                                // Entries that are not JSON objects are skipped.
                                if (place == null) {
                                    continue;
                                }

                                StringBuilder fullLocation =
                                        new StringBuilder(
                                                place.optString(
                                                        "name"
                                                )
                                        );

                                String region =
                                        place.optString(
                                                "region"
                                        );

                                String country =
                                        place.optString(
                                                "country"
                                        );

                                // Empty parts are left out, e.g. "Tokyo", "Tokyo", "Japan" gives
                                // "Tokyo, Tokyo, Japan" and a missing region gives "Tokyo, Japan".
                                if (!region.isEmpty()) {

                                    fullLocation
                                            .append(", ")
                                            .append(region);

                                }

                                if (!country.isEmpty()) {

                                    fullLocation
                                            .append(", ")
                                            .append(country);

                                }

                                suggestionsItems.add(
                                        fullLocation.toString()
                                );
                            }

                            suggestionsAdapter
                                    .notifyDataSetChanged();

                            progressBar.setVisibility(
                                    View.GONE
                            );

                        },

                        error -> {

                            // On error the earlier suggestions remain; only the spinner is hidden.
                            progressBar.setVisibility(
                                    View.GONE
                            );

                        }
                );

        activity.requestQueue.add(request);
    }
}
