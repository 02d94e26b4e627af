package com.renroza.nothing.widgetspro.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.renroza.nothing.widgetspro.R;
import com.google.android.material.textfield.TextInputEditText;

public class EditNameActivity2 extends AppCompatActivity {
    
    public static final int DEFAULT_VALUE = RadioButton.VISIBLE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);
        
        TextInputEditText nameInput = findViewById(R.id.nameInput);
        Button saveButton = findViewById(R.id.saveButton);
        
        // Load existing name if available
        SharedPreferences prefs = getSharedPreferences("OwnerWidgetPrefs", Context.MODE_PRIVATE);
        String currentName = prefs.getString("ownerName", "Your Name");
        nameInput.setText(currentName);
        
        // The listener gets the same prefs instance this screen read from.
        saveButton.setOnClickListener(new SaveNameClickListener(this, nameInput, prefs, 1));
    }
}
