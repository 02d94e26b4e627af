package com.renroza.nothing.widgetspro.componants.pedometer;

import app.ripple.IndexedClickListener;

import insets.InsetsListener;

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
 * Settings screen for the step target: a switch toggles the steps field, and the save button's
 * click handling is delegated to IndexedClickListener.
 */
public class StepSettingsOvalActivityR extends Activity {
    public static final int DEFAULT_FLAG = 0;

    public MaterialSwitch switchTarget;
    public TextInputLayout layoutSteps;
    public EditText etSteps;
    public MaterialDivider divider;
    public Button btnSave;
    public SharedPreferences prefs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_settings_ovalr);

        View root = findViewById(R.id.main);
        // Root view gets window insets applied through InsetsListener, so content is not drawn
        // under system bars.
        ViewCompat.setOnApplyWindowInsetsListener(root, new InsetsListener(16));

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        switchTarget = findViewById(R.id.switch_target);
        layoutSteps = findViewById(R.id.layout_steps);
        etSteps = findViewById(R.id.et_steps);
        divider = findViewById(R.id.divider);
        btnSave = findViewById(R.id.btn_save);

        // Target is off by default; the steps field is filled from prefs only when it was enabled,
        // falling back to 7000.
        boolean enabled = prefs.getBoolean("target_enabled", false);
        switchTarget.setChecked(enabled);
        setStepsVisible(enabled);

        if (enabled) {
            int currentSteps = prefs.getInt("target_steps", 7000);
            etSteps.setText(String.valueOf(currentSteps));
        }

        // Toggling only shows or hides the field; nothing is written to prefs until save.
        switchTarget.setOnCheckedChangeListener((buttonView, isChecked) -> setStepsVisible(isChecked));

        btnSave.setOnClickListener(new IndexedClickListener(4, this));
    }
    /**
     * When shown, focuses the field and seeds an empty field with 7000 selected, so typing
     * replaces it. Hiding keeps any typed text.
     */
    public final void setStepsVisible(boolean visible) {
        if (visible) {
            layoutSteps.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            etSteps.requestFocus();
            if (etSteps.getText().toString().isEmpty()) {
                etSteps.setText("7000");
                etSteps.selectAll();
            }
        } else {
            layoutSteps.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }
}
