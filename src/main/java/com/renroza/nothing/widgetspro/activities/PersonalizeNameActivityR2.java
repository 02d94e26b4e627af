package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renroza.nothing.widgetspro.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Edits the text shown by one name widget.
 */
public class PersonalizeNameActivityR2 extends AppCompatActivity {
    public MaterialButton saveButton;
    public TextInputEditText nameEditText;
    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_edit_activitys_r);
        // Canceled by default, so finishing before saving, or on a missing id, does not confirm
        // the widget.
        setResult(RESULT_CANCELED);

        nameEditText = findViewById(R.id.name_edit_text);
        this.saveButton = findViewById(R.id.save_button);
        MaterialButton editShapeButton = findViewById(R.id.edit_shape_button);
        Bundle extras = getIntent().getExtras();
        // Without extras, or without the key, the id stays INVALID_APPWIDGET_ID and the check
        // below ends the screen.
        if (extras != null) {
            this.widgetId = extras.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (this.widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            Toast.makeText(this, "Widget ID not found", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        SharedPreferences sharedPreferences = getSharedPreferences("NameWidgetPrefs", MODE_PRIVATE);
        // Stored per widget as "nametext_<id>"; "Your Name" is prefilled when nothing was saved
        // yet.
        String savedText = sharedPreferences.getString("nametext_" + this.widgetId, "Your Name");
        this.nameEditText.setText(savedText);
        this.saveButton.setOnClickListener(new NameSaveListener(2, this));
    }
}
