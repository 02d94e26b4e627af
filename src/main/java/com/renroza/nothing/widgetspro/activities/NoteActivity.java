package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.icons.ClearSearchClickListener;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.adapter.EditListener;
import com.renroza.nothing.widgetspro.componants.creative.NoteWidget;
import com.google.android.material.textfield.TextInputEditText;

import androidx.activity.EdgeToEdge;
import touch.TouchListener;
import helpers.PrefsHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Edits a bulleted note for one widget and pushes every change straight to that widget.
 */
public class NoteActivity extends androidx.appcompat.app.AppCompatActivity
        implements EditListener {

    public static final int DEFAULT_RESULT = 0;

    public int widgetId;
    public TextInputEditText titleInput, contentInput;
    public RecyclerView recyclerView;

    public ArrayList<String> items;
    public AppListAdapter2 adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so edge-to-edge is active before any layout is inflated.
        EdgeToEdge.enable(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_list_layout);

        // No early exit on a missing id, so an invalid id still gives its own preferences file and
        // keys.
        widgetId = getIntent().getIntExtra(
                android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        titleInput = findViewById(R.id.titleInput);
        contentInput = findViewById(R.id.contentInput);
        recyclerView = findViewById(R.id.itemList);

        contentInput.addTextChangedListener(new NoteTextLengthLimiter(this, 0));
        titleInput.addTextChangedListener(new NoteTextLengthLimiter(this, 1));
        titleInput.setOnTouchListener(new TouchListener(1, this));

        items = new ArrayList<>();
        adapter = new AppListAdapter2(this, items, this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // ---- Load saved data ----
        SharedPreferences prefs = getSharedPreferences("ReminderPrefs_" + widgetId, MODE_PRIVATE);

        String title = PrefsHelper.loadPrefKey(new StringBuilder("title_"), widgetId, prefs, "");
        String content = PrefsHelper.loadPrefKey(new StringBuilder("content_"), widgetId, prefs, "");

        titleInput.setText(title);

        // An empty string would split into one empty line, so an empty note leaves the list empty.
        if (!content.isEmpty()) {
            // Lines are stored joined by newline, the same format saveNote writes.
            String[] lines = content.split("\n");
            items.clear();
            items.addAll(Arrays.asList(lines));
            adapter.notifyDataSetChanged();
        }

        contentInput.setOnEditorActionListener(new ActivitySearchEditorListener(4, this));

        findViewById(R.id.saveButton).setOnClickListener(new ClearSearchClickListener(10, this));
    }

    /**
     * Adds the typed text as a new bullet line, rejecting empty input and anything over 50
     * characters.
     */
    public final void addNote() {
        final String text = PrefsHelper.readText(contentInput);
        if (text.isEmpty())
            return;

        // Same 50-character limit the content watcher enforces, checked again here before anything
        // is added.
        if (text.length() > 50) {
            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (v != null)
                v.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
            Toast.makeText(this, "Maximum 50 characters allowed", Toast.LENGTH_SHORT).show();
            return;
        }

        // The bullet is added only when missing, so "• milk" and "milk" both end up as "• milk".
        final String line = text.startsWith("• ") ? text
                : "• " + text;

        items.add(line);
        // The new line is always last, so only that position is announced to the adapter.
        adapter.notifyItemInserted(items.size() - 1);
        contentInput.setText("");

        saveNote();
    }

    @Override
    public final void onEditSaved(int position, String text) {
        // Edited text is trimmed before the bullet check, so leading spaces do not cause a second
        // bullet.
        String clean = text.trim();
        if (!clean.startsWith("• "))
            clean = "• " + clean;
        // Only the list changes here; the adapter is not told about the new text.
        items.set(position, clean);
        saveNote();
    }

    @Override
    public final void onEditDeleted(int position) {
        items.remove(position);
        adapter.notifyItemRemoved(position);
        // Rows after the removed one shift up, so their positions are refreshed to keep later edit
        // and delete callbacks pointing at the right item.
        adapter.notifyItemRangeChanged(position, items.size());
        saveNote();

    }

    /**
     * Writes the title and the newline-joined lines, then asks the widget to redraw; an empty list
     * is saved as an empty string.
     */
    public final void saveNote() {
        StringBuilder sb = new StringBuilder();

        for (String line : items) {
            if (sb.length() > 0)
                sb.append("\n");
            sb.append(line);
        }

        SharedPreferences prefs = getSharedPreferences("ReminderPrefs_" + widgetId, MODE_PRIVATE);

        // apply writes in the background, so the broadcast can run before the disk write has
        // finished.
        prefs.edit().putString("title_" + widgetId, titleInput.getText().toString()).putString("content_" + widgetId, sb.toString()).apply();

        Intent updateIntent = new Intent(this, NoteWidget.class);
        updateIntent.setAction(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Only this widget id is listed, so other instances of the note widget are left as they
        // are.
        updateIntent.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
        sendBroadcast(updateIntent);
    }
}
