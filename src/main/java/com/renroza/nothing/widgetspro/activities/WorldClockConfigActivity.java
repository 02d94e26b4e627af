package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import androidx.core.view.ViewCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.renroza.nothing.widgetspro.R;
import com.google.android.material.card.MaterialCardView;

import app.ui.main.ApiKeyProvider;
import insets.InsetsListener;
import intents.WidgetIntents;
import network.RequestQueueProvider;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WorldClockConfigActivity extends AppCompatActivity {
    public static final int ZERO_VALUE = Integer.parseInt("0");
    public int appWidgetId;

    public EditText location1Edit;
    public ListView suggestions1List;
    public ImageButton location1Button;
    public ProgressBar progress1;
    public MaterialCardView suggestions1Card;

    public EditText location2Edit;
    public ListView suggestions2List;
    public ImageButton location2Button;
    public ProgressBar progress2;
    public MaterialCardView suggestions2Card;

    public Button saveButton;

    public ArrayAdapter<String> adapter1;
    public ArrayAdapter<String> adapter2;

    public FusedLocationProviderClient locationClient;

    // Shared queue for network calls
    public RequestQueue requestQueue;


    public final ExecutorService executor = Executors.newSingleThreadExecutor();


    // Lists for suggestions
    public final ArrayList<String> suggestions1Items = new ArrayList<>();
    public final ArrayList<String> suggestions2Items = new ArrayList<>();

    // Permission launcher
    public final ActivityResultLauncher<String> locationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultHandler(this, 1));

    /**
     * 0 means no field chosen yet. requestCurrentLocation treats any value other than 1 as the
     * second field.
     */
    public int activeField = Integer.parseInt("0"); // 1 for location1, 2 for location2
    public boolean updatingLocation1 = false;
    public boolean updatingLocation2 = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the id check, so any early finish leaves a cancelled result.
        setResult(RESULT_CANCELED, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID
            );
        }

        // An id equal to INVALID_APPWIDGET_ID ends the activity before the layout is inflated.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        setContentView(R.layout.activity_world_clock_config_r);

        View main = findViewById(R.id.main);
        InsetsListener insetsListener = new InsetsListener(5);

        ViewCompat.setOnApplyWindowInsetsListener(main, insetsListener);

        requestQueue = RequestQueueProvider.getRequestQueue(this);
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        location1Edit = findViewById(R.id.location1_edit_text);
        suggestions1List = findViewById(R.id.suggestions1_list_view);
        location1Button = findViewById(R.id.location1_button);
        progress1 = findViewById(R.id.progress_bar1);
        suggestions1Card = findViewById(R.id.suggestions1_card);

        location2Edit = findViewById(R.id.location2_edit_text);
        suggestions2List = findViewById(R.id.suggestions2_list_view);
        location2Button = findViewById(R.id.location2_button);
        progress2 = findViewById(R.id.progress_bar2);
        suggestions2Card = findViewById(R.id.suggestions2_card);

        saveButton = findViewById(R.id.save_button);

        adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, suggestions1Items);
        suggestions1List.setAdapter(adapter1);

        adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, suggestions2Items);
        suggestions2List.setAdapter(adapter2);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // These full names are shown until a location has been saved.
        String savedLocation1Full = sharedPref.getString("world_clock_location1_full", "London, England, United Kingdom");
        // The flag is raised only around this setText. The text watchers are attached further
        // down, so this prefill never reaches them.
        updatingLocation1 = true;
        location1Edit.setText(savedLocation1Full);
        updatingLocation1 = false;

        String savedLocation2Full = sharedPref.getString("world_clock_location2_full", "New York, New York, United States");
        updatingLocation2 = true;
        location2Edit.setText(savedLocation2Full);
        updatingLocation2 = false;

        location1Edit.addTextChangedListener(new TextWatcherAdapter(this, 0));

        suggestions1List.setOnItemClickListener(new SuggestionItemClickListener(this, 0));

        location1Button.setOnClickListener(new ClickListener(this, 0));


        location2Edit.addTextChangedListener(new TextWatcherAdapter(this, 1));


        suggestions2List.setOnItemClickListener(new SuggestionItemClickListener(this, 1));

        location2Button.setOnClickListener(new ClickListener(this, 1));


        saveButton.setOnClickListener(new ClickListener(this, 2));

    }

    /**
     * fieldNumber 1 selects the first field's progress bar, card, list and adapter; any other
     * value selects the second field's. Progress and card become visible before the request is
     * sent, and the listeners receive them to update afterwards.
     */
    public static void fetchSuggestions(WorldClockConfigActivity _this, String query, int fieldNumber) {

        ProgressBar progress = fieldNumber == 1 ? _this.progress1 : _this.progress2;
        View cardToShow = fieldNumber == 1 ? _this.suggestions1Card : _this.suggestions2Card;
        ArrayList<String> targetList = fieldNumber == 1 ? _this.suggestions1Items : _this.suggestions2Items;
        ArrayAdapter<String> adapter = fieldNumber == 1 ? _this.adapter1 : _this.adapter2;

        progress.setVisibility(View.VISIBLE);
        cardToShow.setVisibility(View.VISIBLE); // Show the card immediately
        (fieldNumber == 1 ? _this.suggestions1List : _this.suggestions2List).setVisibility(View.VISIBLE);

        String url = WidgetIntents.concatFour("https://api.weatherapi.com/v1/search.json?key=", ApiKeyProvider.getApiKey(), "&q=", query);

        JsonArrayRequest request = new JsonArrayRequest(
                url,
                new SuccessListener(targetList, adapter, progress, cardToShow, 0),
                new ErrorListener(progress, 0)
        );

        // Each call adds a new request to the shared queue; earlier requests for the same field
        // are not cancelled here.
        _this.requestQueue.add(request);
    }

    public final void requestCurrentLocation() {
        int currentActiveField = activeField;
        ProgressBar progress = (currentActiveField == 1) ? progress1 : progress2;
        progress.setVisibility(View.VISIBLE);

        // Without ACCESS_FINE_LOCATION the spinner is hidden again and the permission is asked
        // for; a grant runs this method again.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            progress.setVisibility(View.GONE);
            locationPermissionLauncher.launch(android.Manifest.permission.ACCESS_FINE_LOCATION);
            return;
        }

        Task<Location> task = locationClient
                .getLastLocation();

        task.addOnSuccessListener(this, new LocationCallback(this, progress));

        task.addOnFailureListener(new LocationCallback(this, progress));
    }


}
