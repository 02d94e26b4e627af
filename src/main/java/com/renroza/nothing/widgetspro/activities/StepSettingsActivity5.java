package com.renroza.nothing.widgetspro.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.renroza.nothing.widgetspro.R;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Configuration screen for one step widget: a switch turns the daily target on or off, and a field
 * holds the target step count. Both are stored in the default shared preferences under keys ending
 * in _5.
 */
public class StepSettingsActivity5 extends Activity {

    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public SharedPreferences prefs;
    public MaterialSwitch targetSwitch;
    public TextInputLayout inputLayout;
    public EditText editText;
    public MaterialDivider divider;
    public Button saveButton;

    /**
     * Shows or hides the target field and its divider together. When shown with an empty field, it
     * fills in 7000 and selects it, so typing replaces the default.
     */
    public final void setInputVisible(boolean visible) {
        if (visible) {
            inputLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            editText.requestFocus();
            if (editText.getText().toString().isEmpty()) {
                editText.setText("7000");
                editText.selectAll();
            }
        } else {
            inputLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_settings);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing extras bundle or a missing id both leave widgetId invalid, and the screen
            // closes below.
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Without a widget id there is nothing to configure, so the screen closes before any view
        // lookups.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // The result is set to OK before any user input. Leaving the screen without saving still
        // keeps the widget, using whatever preferences already exist.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        targetSwitch = findViewById(R.id.target_switch);
        inputLayout = findViewById(R.id.target_input_layout);
        editText = findViewById(R.id.target_edit_text);
        divider = findViewById(R.id.divider);
        saveButton = findViewById(R.id.save_button);

        // With no stored value, the switch starts on and the target shows 7000.
        boolean enabled = prefs.getBoolean("target_enabled_5", true);
        targetSwitch.setChecked(enabled);
        setInputVisible(enabled);
        // When disabled, the field is left as setInputVisible filled it. Turning the switch on
        // later shows 7000 rather than the stored target.
        if (enabled) {
            int target = prefs.getInt("target_steps_5", 7000);
            editText.setText(String.valueOf(target));
        }

        targetSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> setInputVisible(isChecked));

        saveButton.setOnClickListener(v -> {
            boolean switchEnabled = targetSwitch.isChecked();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("target_enabled_5", switchEnabled);
            if (switchEnabled) {
                String input = editText.getText().toString().trim();
                // Returning here drops the whole editor, so the switch state is not saved either.
                if (input.isEmpty()) {
                    Toast.makeText(this, "Please enter a valid step target", Toast.LENGTH_SHORT).show();
                    return;
                }
                int value;
                try {
                    value = Integer.parseInt(input);
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "Please enter a valid step target", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Zero and negative targets are rejected. As with an empty field, nothing is
                // written.
                if (value <= 0) {
                    Toast.makeText(this, "Step target must be greater than 0", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The previous target is kept when the switch is off, because only the enabled
                // flag is written.
                editor.putInt("target_steps_5", value);
            }
            // apply writes asynchronously. The notifications below run without waiting for the
            // disk write.
            editor.apply();

            // Trigger widget update via PreferenceUpdater
            PreferenceUpdater.notifyPreferenceChanged(getApplicationContext(), "target_enabled_5");
            // Both keys are announced even if only one changed, so listeners refresh on either.
            PreferenceUpdater.notifyPreferenceChanged(getApplicationContext(), "target_steps_5");
            
            Toast.makeText(this, "Target settings saved", Toast.LENGTH_SHORT).show();
            finish();
        });
    }
}
