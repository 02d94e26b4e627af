package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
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
 * Name widget configuration variant; it uses the same "NameWidgetPrefs" file and keys as
 * PersonalizeNameActivity.
 */
public class PersonalizeNameActivityR extends AppCompatActivity {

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

        // Finishes while still cancelled when launched without a widget id.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            Toast.makeText(this, "Widget ID not found", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        SharedPreferences prefs = getSharedPreferences("NameWidgetPrefs", MODE_PRIVATE);
        // Shares its keys with PersonalizeNameActivity, so both screens edit the same stored name.
        String existingName = PrefsHelper.getPrefString(new StringBuilder("nametext_"), appWidgetId, prefs, "Your Name");
        nameInput.setText(existingName);

        // Index 6 selects this variant's save handler in the shared listener.
        saveButton.setOnClickListener(new IndexedClickListener(6, this));
    }

}
