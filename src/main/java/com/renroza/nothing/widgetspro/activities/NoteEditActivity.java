package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import app.icons.ClearSearchClickListener;
import helpers.PrefsHelper;

import com.renroza.nothing.widgetspro.R;
import com.google.android.material.button.MaterialButton;

/**
 * Edits the text of a single note widget identified by the launching widget id.
 */
public class NoteEditActivity extends AppCompatActivity {

    public int noteId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public EditText noteInput;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_edit);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            noteId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Without a widget id there is no key to load or save under, so the screen closes straight
        // away.
        if (noteId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // Setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.edit_note);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        noteInput = findViewById(R.id.noteInput);

        // Load previously saved note
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Text is read from the default shared preferences under a key suffixed with the widget
        // id.
        String savedNote = PrefsHelper.getPrefString(new StringBuilder("stylenotewidget_notetext_"), noteId, prefs, "");
        if (!TextUtils.isEmpty(savedNote)) {
            noteInput.setText(savedNote);
            // Puts the cursor after the loaded text so typing continues at the end.
            noteInput.setSelection(savedNote.length());
        }

        MaterialButton saveButton = findViewById(R.id.saveButton);
        // Saving is handled by the shared dispatcher; the code 12 selects this screen's save
        // action.
        saveButton.setOnClickListener(new ClearSearchClickListener(12, this));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves the same as the system back action.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
