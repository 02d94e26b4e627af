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
import com.renroza.nothing.widgetspro.componants.tap_counter.AgeTrackerWidgetProviderResp;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import insets.InsetsListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Same flow as AgeTrackerConfigActivity but redraws through AgeTrackerWidgetProviderResp.
 */
public class AgeTrackerConfigActivityResp extends AppCompatActivity {

    private static final int INVALID_ID = AppWidgetManager.INVALID_APPWIDGET_ID;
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
        ViewCompat.setOnApplyWindowInsetsListener(mainView, new InsetsListener(3));

        // Get the widget ID from the intent
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, INVALID_ID);
        }

        // If the widget ID is invalid, finish the activity
        if (widgetId == INVALID_ID) {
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
        // Reads the same preference file and key pattern as AgeTrackerConfigActivity. A widget id
        // therefore maps to one stored date whichever screen wrote it.
        long birthdateMillis = prefs.getLong("widget_birthdate_" + widgetId, 0);

        // 0 is the default for an absent key and leaves the field empty. Values at or before the
        // epoch are treated the same way.
        if (birthdateMillis > 0) {
            calendar.setTimeInMillis(birthdateMillis);
            birthdateField.setText(dateFormat.format(calendar.getTime()));
        }

        // Set up click listener for date picker
        birthdateField.setOnClickListener(new AgeRespClickListener(this,0));

        // Make the field non-editable and clickable
        birthdateField.setFocusable(false);
        birthdateField.setClickable(true);

        // Set up save button
        saveButton.setOnClickListener(new AgeRespClickListener(this ,1));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Set to true to close without redrawing the widget or setting a result.
        if (skipUpdate) {
            return;
        }

        // Get the saved birthdate and update widget
        SharedPreferences prefs = getSharedPreferences("AgeTrackerWidgetPrefs", MODE_PRIVATE);
        long birthdateMillis = prefs.getLong("widget_birthdate_" + widgetId, 0);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // Redraws the widget on every close, using its current size options from the manager.
        AgeTrackerWidgetProviderResp.updateWidget(
                widgetId,
                appWidgetManager,
                this,
                appWidgetManager.getAppWidgetOptions(widgetId),
                false
        );

        // Returns the widget id with an OK result.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);
    }
}
