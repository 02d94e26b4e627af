package com.renroza.nothing.widgetspro.componants.pedometer;

import app.ripple.IndexedClickListener;

import insets.InsetsListener;

import app.widget4.IndexedCheckedListener;

import androidx.core.view.ViewCompat;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renroza.nothing.widgetspro.R;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputLayout;


/**
 * Settings screen for the step target. It shares the "target_enabled" and "target_steps" keys with
 * both widget variants, so saving here changes every step widget.
 */
public class StepSettingsActivity extends Activity {
    
    public SharedPreferences prefs;
    
    // UI Components
    public MaterialSwitch targetSwitch;
    public TextInputLayout targetInputLayout;
    public EditText stepsEditText;
    public MaterialDivider divider;
    public Button saveButton;
    
    // Constants
    public static final int DEFAULT_VALUE = 0;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_settings_step);
        
        // Apply window insets to the root view
        View rootView = findViewById(R.id.main);
        // Index 14 selects this screen's behaviour inside InsetsListener.
        InsetsListener insetsListener = new InsetsListener(14);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, insetsListener);
        
        // Initialize SharedPreferences
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        // Initialize UI components
        targetSwitch = findViewById(R.id.target_switch);
        targetInputLayout = findViewById(R.id.target_input_layout);
        stepsEditText = findViewById(R.id.target_steps_input);
        divider = findViewById(R.id.divider);
        saveButton = findViewById(R.id.save_button);
        
        // Load saved preferences
        boolean isEnabled = prefs.getBoolean("target_enabled", false);
        targetSwitch.setChecked(isEnabled);
        
        // Set initial visibility based on current state
        updateTargetVisibility(isEnabled);
        
        // Update steps text if enabled
        if (isEnabled) {
            int steps = prefs.getInt("target_steps", 7000);
            stepsEditText.setText(String.valueOf(steps));
        }
        
        // Switch change listener
        targetSwitch.setOnCheckedChangeListener(new IndexedCheckedListener(this, 0));
        
        // Save button click listener
        saveButton.setOnClickListener(new IndexedClickListener(2, this));
    }
    
    /**
     * Shows or hides the target input. When enabled, an empty field is prefilled with 7000 and
     * selected.
     */
    public final void updateTargetVisibility(boolean enabled) {
        if (enabled) {
            targetInputLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            // Give focus to the text field
            stepsEditText.requestFocus();
            // Prefill the default target and select it for quick editing
            if (stepsEditText.getText().toString().isEmpty()) {
                stepsEditText.setText("7000");
                stepsEditText.selectAll();
            }
        } else {
            targetInputLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }
}
