package com.renroza.nothing.widgetspro.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.android.volley.RequestQueue;
import network.RequestQueueProvider;
import com.renroza.nothing.widgetspro.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import app.icons.SearchTextWatcher;

import java.util.ArrayList;

/**
 * Settings screen for the weather widgets: picks auto or custom location mode and keeps the
 * default location and the app the weather widget opens.
 */
public class WeatherSettingsActivity extends AppCompatActivity {

    public SharedPreferences prefs;
    public RadioGroup actionTypeGroup;
    public RadioButton autoRadio, customRadio;
    public MaterialCardView locationCard, listCard;
    public MaterialTextView appNameText;
    public TextInputEditText locationInput;
    public ListView appList;
    public ProgressBar progressBar;
    public MaterialButton saveButton;

    public ArrayAdapter<String> cityAdapter;
    public RequestQueue weatherService;

    /**
     * Backing list for cityAdapter; the adapter reads this same list, so call
     * cityAdapter.notifyDataSetChanged() after changing it.
     */
    public final ArrayList<String> cityItems = new ArrayList<>();
    public static final int REQUEST_NONE = 0;

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_settings);

        View rootView = findViewById(R.id.mainLayout);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new MultiTypeFactory(7));
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // One Volley queue for this screen, kept as a field so requests can use it later.
        weatherService = RequestQueueProvider.getRequestQueue(this);

        initViews();
        setupToolbar();
        setupListeners();
        // Loading last means setting the saved radio and text fires the listeners already
        // attached, so the card visibility and search watcher react to restored values.
        loadSavedPreferences();
    }

    /**
     * Fills every view field; all later steps assume these lookups succeeded.
     */
    private void initViews() {
        actionTypeGroup = findViewById(R.id.actionTypeGroup);
        autoRadio = findViewById(R.id.autoRadio);
        customRadio = findViewById(R.id.customRadio);
        locationCard = findViewById(R.id.locationCard);
        appNameText = findViewById(R.id.appNameText);
        MaterialCardView locationInputCard = findViewById(R.id.locationInputCard);
        locationInput = findViewById(R.id.locationInput);
        appList = findViewById(R.id.appList);
        progressBar = findViewById(R.id.progressBar);
        listCard = findViewById(R.id.listCard);
        saveButton = findViewById(R.id.saveButton);
    }

    private void setupToolbar() {
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Weather Widgets Configuration");
        }
        // Mode 1 of the shared click listener handles the toolbar navigation button.
        toolbar.setNavigationOnClickListener(new WeatherSettingsClickListener(this, 1));
    }

    private void setupListeners() {
        actionTypeGroup.setOnCheckedChangeListener(new RadioCheckListener(1, this));
        // Mode 2 handles taps on the location card and mode 0 the save button; the modes must
        // match the cases in WeatherSettingsClickListener.
        locationCard.setOnClickListener(new WeatherSettingsClickListener(this, 2));
        cityAdapter = new ArrayAdapter<>(this, R.layout.list_item_card, cityItems);
        appList.setAdapter(cityAdapter);
        locationInput.addTextChangedListener(new SearchTextWatcher(13, this));
        appList.setOnItemClickListener(new ItemClickListener(9, this));
        saveButton.setOnClickListener(new WeatherSettingsClickListener(this, 0));
    }

    /**
     * A missing "weather_action_type" defaults to 1, so the custom option is checked and the
     * location card is hidden.
     */
    private void loadSavedPreferences() {
        int actionType = prefs.getInt("weather_action_type", 1);
        // Only the value 0 selects auto mode; any other stored value is treated as custom.
        if (actionType == 0) {
            autoRadio.setChecked(true);
            locationCard.setVisibility(View.VISIBLE);
        } else {
            customRadio.setChecked(true);
            locationCard.setVisibility(View.GONE);
        }
        String appName = prefs.getString("selected_weather_app_name", "Default (Auto Weather)");
        appNameText.setText(appName);
        String location = prefs.getString("default_weather_location", "New York");
        locationInput.setText(location);
    }

    /**
     * Rereads the app name because another screen can change it while this one is paused.
     */
    @Override
    public final void onResume() {
        super.onResume();
        String appName = prefs.getString("selected_weather_app_name", "Default (Auto Weather)");
        appNameText.setText(appName);
    }
}
