package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import app.ripple.IndexedClickListener;
import helpers.PrefsHelper;

import com.renroza.nothing.widgetspro.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Configuration screen for the name widget, storing the name under "nametext_" plus the widget id.
 */
public class PersonalizeNameActivity extends AppCompatActivity {

    public TextInputEditText nameInput;
    public MaterialButton saveButton;
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalize_name);

        // Default result
        setResult(RESULT_CANCELED);

        nameInput = findViewById(R.id.nameInput);
        saveButton = findViewById(R.id.save_button);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // With no widget id there is nothing to configure, so the screen closes and stays
        // cancelled.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            Toast.makeText(this, "Widget ID not found", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        SharedPreferences prefs = getSharedPreferences("NameWidgetPrefs", Context.MODE_PRIVATE);
        // If nothing is saved, the field is pre-filled with the same default the save path uses.
        String existingName = PrefsHelper.getPrefString(new StringBuilder("nametext_"), appWidgetId, prefs, "Your Name");
        nameInput.setText(existingName);

        // Saving goes through the shared listener; index 5 selects this screen's save handler.
        saveButton.setOnClickListener(new IndexedClickListener(5, this));
    }

}
