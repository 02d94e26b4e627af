package com.renroza.nothing.widgetspro.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.renroza.nothing.widgetspro.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import insets.InsetsListener;

/**
 * Edits the counter target flag and value. The keys live in the default prefs with no widget id,
 * so every widget using them shares one setting. CounterTargetSettingsActivity2 and 4 use the same
 * keys.
 */
public class CounterTargetSettingsActivity5 extends AppCompatActivity {

    public SharedPreferences prefs;
    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	public static final int DEFAULT_FLAGS = View.VISIBLE;


    public MaterialSwitch targetSwitch;
    public TextInputLayout targetInputLayout;
    public TextInputEditText targetEditText;
    public MaterialDivider divider;
    public MaterialButton saveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counter_target_settings);

        // Handle edge-to-edge insets
        View mainView = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(mainView, new InsetsListener(9));

        // Initialize SharedPreferences
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Get the widget ID from the intent that launched this activity
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 
                               AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Set the result to OK with the widget ID
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            // RESULT_OK is set before any input, so leaving with back still confirms the widget
            // configuration.
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(Activity.RESULT_OK, resultValue);
        }

        // Initialize UI elements
        targetSwitch = findViewById(R.id.target_switch);
        targetInputLayout = findViewById(R.id.target_input_layout);
        targetEditText = findViewById(R.id.target_edit_text);
        divider = findViewById(R.id.divider);
        saveButton = findViewById(R.id.save_button);

        // Load saved settings
		boolean isTargetEnabled = prefs.getBoolean("counter_target_enabled_rh", true);
		targetSwitch.setChecked(isTargetEnabled); // ✅ Only mirrors saved value
		int targetValue = prefs.getInt("counter_target_value_rh", 100);
		targetEditText.setText(String.valueOf(targetValue));

		// If OFF, hide input layout and divider (no saving yet)
		if (isTargetEnabled) {
			divider.setVisibility(View.VISIBLE);
			targetInputLayout.setVisibility(View.VISIBLE);
		} else {
			divider.setVisibility(View.GONE);
			targetInputLayout.setVisibility(View.GONE);
		}

		// Just enable/disable UI when toggled, no saving
		targetSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {
				divider.setVisibility(View.VISIBLE);
				targetInputLayout.setVisibility(View.VISIBLE);
			} else {
				divider.setVisibility(View.GONE);
				targetInputLayout.setVisibility(View.GONE);
			}
		});


        // Saving leaves this screen open.
        saveButton.setOnClickListener(v -> saveTargetSettings());

    }

    private void saveTargetSettings() {
        // 1️⃣ Get value from EditText
        String targetValueText = targetEditText.getText().toString().trim();

        // 2️⃣ Validate
        if (targetValueText.isEmpty()) {
            Toast.makeText(this, "Please enter a target value", Toast.LENGTH_SHORT).show();
            return;
        }

        int targetValue;
        try {
            // Non-digits and values past int range fail here. For example, "2147483648" shows
            // "Invalid number".
            targetValue = Integer.parseInt(targetValueText);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Invalid number", Toast.LENGTH_SHORT).show();
            return;
        }

        // Zero and negative values such as "-5" parse but are rejected.
        if (targetValue <= 0) {
            Toast.makeText(this, "Target must be greater than 0", Toast.LENGTH_SHORT).show();
            return;
        }

        // 3️⃣ Save only on button tap
        prefs.edit()
            .putBoolean("counter_target_enabled_rh", targetSwitch.isChecked()) // keep whatever is selected
            .putInt("counter_target_value_rh", targetValue)
            .apply();

        // 4️⃣ Inform widget to update
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Address the provider of the launching widget and all of its widget ids.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        AppWidgetProviderInfo info = widgetId != AppWidgetManager.INVALID_APPWIDGET_ID
                ? appWidgetManager.getAppWidgetInfo(widgetId) : null;
        if (info != null) {
            intent.setComponent(info.provider);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetManager.getAppWidgetIds(info.provider));
        }
        sendBroadcast(intent);

    }
}
