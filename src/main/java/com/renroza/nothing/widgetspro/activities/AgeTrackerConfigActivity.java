package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.tap_counter.AgeTrackerWidgetProvider;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import insets.InsetsListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Configuration screen for one age tracker widget. The birthdate is kept in
 * "AgeTrackerWidgetPrefs" under "widget_birthdate_<id>", so each widget id has its own date.
 */
public class AgeTrackerConfigActivity extends AppCompatActivity {

    private static final int INVALID_ID = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * When true, onDestroy leaves the widget alone and sets no result.
     */
    public boolean skipUpdate = false;
    public int widgetId = INVALID_ID;
    public TextInputEditText birthdateField;
    public Calendar calendar;
    public SimpleDateFormat dateFormat;
    public MaterialButton saveButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_age_tracker_config);

        View mainView = findViewById(R.id.widget_config);
        ViewCompat.setOnApplyWindowInsetsListener(mainView, new InsetsListener(2));

        // Get the widget ID from the intent
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, INVALID_ID);
        }

        // If the widget ID is invalid, finish the activity
        if (widgetId == INVALID_ID) {
            // Without a widget id there is no preference key to read or write, so the screen
            // closes before any view is set up.
            finish();
            return;
        }

        // Initialize views
        birthdateField = findViewById(R.id.et_birthdate);
        saveButton = findViewById(R.id.btn_save);

        // Initialize calendar
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

        // Load saved birthdate
        SharedPreferences prefs = getSharedPreferences("AgeTrackerWidgetPrefs", MODE_PRIVATE);
        long birthdateMillis = prefs.getLong("widget_birthdate_" + widgetId, 0);

        // 0 is the default when the key is absent and means no date yet. Any value at or before
        // the epoch also leaves the field empty.
        if (birthdateMillis > 0) {
            calendar.setTimeInMillis(birthdateMillis);
            birthdateField.setText(dateFormat.format(calendar.getTime()));
        }

        // Set up click listener for date picker
        birthdateField.setOnClickListener(new AgeClickListener(this ,0));

        // Make the field non-editable and clickable
        birthdateField.setFocusable(false);
        birthdateField.setClickable(true);

        // Set up save button
        saveButton.setOnClickListener(new AgeClickListener(this ,1));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (skipUpdate) {
            return;
        }

        // Get the saved birthdate and update widget
        SharedPreferences prefs = getSharedPreferences("AgeTrackerWidgetPrefs", MODE_PRIVATE);
        long birthdateMillis = prefs.getLong("widget_birthdate_" + widgetId, 0);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // Runs on every close unless skipUpdate is set, and passes the widget's current size
        // options.
        AgeTrackerWidgetProvider.updateWidget(
                widgetId,
                appWidgetManager,
                this,
                appWidgetManager.getAppWidgetOptions(widgetId),
                false
        );

        // Hands the widget id back to the host with an OK result.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);
    }
}
