package com.renroza.nothing.widgetspro.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;

import com.renroza.nothing.widgetspro.R;
import com.google.android.material.textfield.TextInputEditText;
import app.icons.SettingsClickListener;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen for editing the owner name, stored under "ownerName" in the private "OwnerWidgetPrefs"
 * file.
 */
public class EditNameActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);

        TextInputEditText editTextName = findViewById(R.id.editTextName);
        Button btnSave = findViewById(R.id.btnSave);

        SharedPreferences prefs = getSharedPreferences("OwnerWidgetPrefs", Context.MODE_PRIVATE);
        // Falls back to the default_owner string when no name has been saved yet, so the field is
        // never left blank on first open.
        String currentName = prefs.getString("ownerName", getString(R.string.default_owner));
        editTextName.setText(currentName);

        btnSave.setOnClickListener(new SettingsClickListener(this, editTextName, prefs, 1));
    }
}
