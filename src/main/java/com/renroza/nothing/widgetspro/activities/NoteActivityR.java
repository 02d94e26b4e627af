package com.renroza.nothing.widgetspro.activities;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import app.icons.ClearSearchClickListener;
import androidx.activity.EdgeToEdge;
import touch.TouchListener;
import helpers.PrefsHelper;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.adapter.EditListener;
import com.renroza.nothing.widgetspro.componants.creative.NoteWidgetR;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Editor for a checklist-style note widget; each line of saved content is one bullet item, stored
 * under per-widget preferences.
 */
public class NoteActivityR extends AppCompatActivity implements EditListener {
    public int widgetId;
    public TextInputEditText titleInput, contentInput;
    public AppListAdapter2 adapter;
    public ArrayList<String> items;
    public RecyclerView recyclerView;

    public static final int DEFAULT_VALUE = android.app.Activity.RESULT_CANCELED;

    @SuppressLint({"MissingInflatedId", "ClickableViewAccessibility"})
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_r);


        // If the intent carries no widget id this stays INVALID_APPWIDGET_ID and the prefs file
        // and keys are built from that value.
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        titleInput = findViewById(R.id.titleInput);
        contentInput = findViewById(R.id.contentInput);
        recyclerView = findViewById(R.id.recyclerView);

        contentInput.addTextChangedListener(new TextLengthLimiter(this, 0));
        titleInput.addTextChangedListener(new TextLengthLimiter(this, 1));

        titleInput.setOnTouchListener(new TouchListener(2, this));

        items = new ArrayList<>();

        adapter = new AppListAdapter2(this, items, this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);


        // The prefs file name and the keys both embed widgetId, so each widget instance reads and
        // writes only its own title and content.
        SharedPreferences sharedPreferences = getSharedPreferences("ReminderPrefs_" + widgetId, MODE_PRIVATE);
        String savedTitle = PrefsHelper.getPrefString(new StringBuilder("title_"), widgetId, sharedPreferences, "");
        String savedContent = PrefsHelper.getPrefString(new StringBuilder("content_"), widgetId, sharedPreferences, "");

        titleInput.setText(savedTitle);


        // An empty string would split into one blank item, so empty content leaves the list empty
        // instead.
        if (!savedContent.isEmpty()) {
            // Items are newline-separated; saveNote joins them the same way, so an item must never
            // contain a newline or it splits into two on reload.
            String[] splitItems = savedContent.split("\n");
            items.clear();
            items.addAll(Arrays.asList(splitItems));
            adapter.notifyDataSetChanged();
        }

        contentInput.setOnEditorActionListener(new ActivitySearchEditorListener(5, this));

        findViewById(R.id.addNoteButton).setOnClickListener(new ClearSearchClickListener(11, this));

    }

    /**
     * Appends the typed text as a new bullet item, persists it and refreshes the widget; empty
     * input is ignored.
     */
    public final void addNote() {
        String newItem = PrefsHelper.readText(contentInput);
        if (newItem.isEmpty()) return;
        // The length check runs before the bullet prefix is added, so a stored item can be up to
        // 52 characters.
        if (newItem.length() > 50) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
            }
            Toast.makeText(this, "Maximum 50 characters allowed", Toast.LENGTH_SHORT).show();
            return;
        }

        // Add "•" tag at the beginning
        if (!newItem.startsWith("• ")) {
            newItem = "• " + newItem;
        }

        items.add(newItem);
        // The item is appended at the end, so only the last position needs an insert notification.
        adapter.notifyItemInserted(items.size() - 1);
        contentInput.setText("");
        saveNote();
    }

    /**
     * Joins the items with "\n" and no trailing separator, e.g. ["• a", "• b"] becomes "• a\n• b",
     * the format onCreate splits.
     */
    public final void saveNote() {
        StringBuilder contentBuilder = new StringBuilder();
        for (String item : items) {
            if (contentBuilder.length() > 0) {
                contentBuilder.append("\n");
            }
            contentBuilder.append(item); // Already includes "•"
        }

        // apply() writes asynchronously, so the broadcast below can arrive before the write
        // reaches disk.
        SharedPreferences.Editor editor = getSharedPreferences("ReminderPrefs_" + widgetId, MODE_PRIVATE).edit();
        editor.putString("title_" + widgetId, titleInput.getText().toString());
        editor.putString("content_" + widgetId, contentBuilder.toString());
        editor.apply();

        // Explicit broadcast to the widget provider so that only this widget id is redrawn with
        // the new text.
        Intent updateIntent = new Intent(this, NoteWidgetR.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
        sendBroadcast(updateIntent);
    }

    @Override
    public final void onEditSaved(int position, String newContent) {
        // Trimming first means an edited "  • x" is recognised as already bulleted and is not
        // prefixed twice.
        newContent = newContent.trim();
        if (!newContent.startsWith("• ")) {
            newContent = "• " + newContent;
        }
        // No adapter notification is sent here, unlike in add and delete.
        items.set(position, newContent);
        saveNote();
    }

    @Override
    public final void onEditDeleted(int position) {
        items.remove(position);
        adapter.notifyItemRemoved(position);
        // Positions after the removed row shift down by one, so the rows from there on are
        // rebound.
        adapter.notifyItemRangeChanged(position, items.size());
        saveNote();
    }
}
