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
 * Edits a note widget's text; same layout and preference key as NoteEditActivity, but saving goes
 * through dispatcher code 13.
 */
public class NoteEditActivity2 extends AppCompatActivity {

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

        // Closes immediately when no widget id was supplied, since every key depends on it.
        if (noteId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.edit_note);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        noteInput = findViewById(R.id.noteInput);

        // Load previously saved note
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads from the same "stylenotewidget_notetext_" key family as NoteEditActivity, so both
        // screens show the same stored text.
        String savedNote = PrefsHelper.getPrefString(new StringBuilder("stylenotewidget_notetext_"), noteId, prefs, "");
        if (!TextUtils.isEmpty(savedNote)) {
            noteInput.setText(savedNote);
            // The cursor goes to the end of the restored text.
            noteInput.setSelection(savedNote.length());
        }

        MaterialButton saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new ClearSearchClickListener(13, this));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is routed to the back action.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
