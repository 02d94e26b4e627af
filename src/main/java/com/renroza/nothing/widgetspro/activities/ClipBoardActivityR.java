package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.adapter.ItemActionListener;
import com.renroza.nothing.widgetspro.componants.creative.ClipBoardListWidgetR;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Arrays;

import listeners.SelectTimeClickListener;

/**
 * Edits the bullet list of one widget instance. The list is stored as one newline-joined string in
 * a prefs file and key that both carry the widget id.
 */
public class ClipBoardActivityR extends AppCompatActivity implements ItemActionListener {

    public ArrayList items;
    public ItemAdapter adapter;
    public TextInputEditText contentEditText;
    public RecyclerView reminderList;
    public int widgetId;

    @Override
    public void onItemEdited(int pos, String newText) {
        // ✅ Trim spaces before processing
        newText = newText.trim();

        // Trimming runs first, so "  • a" keeps its bullet and "a" becomes "• a". An item is never
        // prefixed twice.
        if (!newText.startsWith("• ")) {
            newText = "• " + newText;
        }

        items.set(pos, newText);
        saveItems();
    }

    @Override
    public void onItemRemoved(int pos) {
        items.remove(pos);
        adapter.notifyItemRemoved(pos);
        // Rows after the removed one move up by one, so they are rebound to their new positions.
        adapter.notifyItemRangeChanged(pos, items.size());
        saveItems();
    }

    public void addItemFromInput() {
        String input = contentEditText.getText().toString().trim();

        if (input.isEmpty()) return;

        // The limit applies to the trimmed text before the bullet is added, so a stored item can
        // be up to 52 characters.
        if (input.length() > 50) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
            }
            Toast.makeText(this, "Maximum 50 characters allowed", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!input.startsWith("• ")) {
            input = "• " + input;
        }

        items.add(input);
        adapter.notifyItemInserted(items.size() - 1);
        contentEditText.setText("");
        saveItems();
    }

    public void saveItems() {
        StringBuilder content = new StringBuilder();
        // Items are joined with "\n" and onCreate splits on "\n", so a newline inside an item
        // comes back as separate items.
        for (Object entry : items) {

            String item = (String) entry;

            if (content.length() > 0) content.append("\n");
            content.append(item);
        }

        // The file name and key must match the ones onCreate reads. Both include widgetId, so each
        // widget keeps its own list.
        SharedPreferences prefs = getSharedPreferences("ReminderPrefs_" + widgetId, MODE_PRIVATE);
        prefs.edit().putString("content_" + widgetId, content.toString()).apply();

        // This is an explicit broadcast to ClipBoardListWidgetR carrying only this widget's id.
        Intent updateIntent = new Intent(this, ClipBoardListWidgetR.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
        sendBroadcast(updateIntent);
    }

    public static final String[] DEFAULT_MESSAGES = {
        "• This text is now in your clipboard-use it anytime.",
        "• You can paste this text wherever you want.",
        "• Whatever you copy will show up here for quick access.",
        "• Tap here to copy this message instantly.",
        "• Your text is saved safely in the clipboard for later use."
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_board_r);

        // If the extra is absent, INVALID_APPWIDGET_ID becomes the suffix of the prefs names.
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        contentEditText = findViewById(R.id.contentEditText);
        reminderList = findViewById(R.id.reminderList);

        contentEditText.addTextChangedListener(new FieldTextWatcher(10, this));

        items = new ArrayList();
        adapter = new ItemAdapter(this, items, this);

        reminderList.setLayoutManager(new LinearLayoutManager(this));
        reminderList.setAdapter(adapter);

        SharedPreferences prefs = getSharedPreferences("ReminderPrefs_" + widgetId, MODE_PRIVATE);
        String savedContent = prefs.getString("content_" + widgetId, "");

        items.clear();
        // A missing key and a stored empty string look the same here. Removing every item saves
        // "", so the next launch seeds the defaults again.
        if (!savedContent.isEmpty()) {
            String[] lines = savedContent.split("\n");
            items.addAll(Arrays.asList(lines));
        } else {
            items.addAll(Arrays.asList(DEFAULT_MESSAGES));

            // These are the same join, store and broadcast steps as saveItems, so the widget shows
            // the defaults right away.
            StringBuilder content = new StringBuilder();
            for (Object entry : items) {

                String item = (String) entry;

                if (content.length() > 0) content.append("\n");
                content.append(item);
            }

            SharedPreferences prefsToSave = getSharedPreferences("ReminderPrefs_" + widgetId, MODE_PRIVATE);
            prefsToSave.edit().putString("content_" + widgetId, content.toString()).apply();

            Intent updateIntent = new Intent(this, ClipBoardListWidgetR.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
            sendBroadcast(updateIntent);
        }

        // The adapter was created before the list was filled, so it needs a full refresh.
        adapter.notifyDataSetChanged();

        contentEditText.setOnEditorActionListener(new EditorActionListener(5, this));
        findViewById(R.id.addButton).setOnClickListener(new SelectTimeClickListener(5, this));
    }

}
