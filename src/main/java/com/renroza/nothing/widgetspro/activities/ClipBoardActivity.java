package com.renroza.nothing.widgetspro.activities;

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
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.adapter.ItemActionListener;
import com.renroza.nothing.widgetspro.componants.creative.ClipBoardListWidget;
import com.google.android.material.textfield.TextInputEditText;
import androidx.activity.EdgeToEdge;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Edits the text items of one clipboard widget. They are stored as a single newline-joined string
 * in "ReminderPrefs_<id>" under "content_<id>".
 */
public class ClipBoardActivity extends AppCompatActivity implements ItemActionListener {

    public static final String[] DEFAULT_ITEMS = {
            "• Text copied to clipboard",
            "• Tap to copy quickly",
            "• Content saved here",
            "• Ready to paste anywhere",
            "• Clipboard active"
    };

    // UI Components
    public RecyclerView itemList;
    public TextInputEditText contentField;

    // Data
    public ArrayList items;
    public ItemAdapter adapter;
    public int widgetId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_board_r);

        // A missing id falls back to 0, and the id 0 keys are used.
        widgetId = getIntent().getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        contentField = findViewById(R.id.contentEditText);
        itemList = findViewById(R.id.reminderList);

        contentField.addTextChangedListener(new FieldTextWatcher(9,this));

        items = new ArrayList();
        adapter = new ItemAdapter(this, items, this);
        itemList.setLayoutManager(new LinearLayoutManager(this));
        itemList.setAdapter(adapter);

        SharedPreferences prefs = getSharedPreferences("ReminderPrefs_" + widgetId, Context.MODE_PRIVATE);
        String savedContent = prefs.getString("content_" + widgetId, "");
        items.clear();

        if (!savedContent.isEmpty()) {
            // Items must not contain a newline; one that did would come back as several items on
            // the next load.
            String[] parts = savedContent.split("\n");
            items.addAll(Arrays.asList(parts));
        } else {
            items.addAll(Arrays.asList(DEFAULT_ITEMS));
            // Defaults are joined in the same format saveAndRefreshWidget writes, so the load
            // above reads them back unchanged.
            StringBuilder defaultsText = new StringBuilder();
            for (Object entry : items) {
                String s = (String) entry;
                if (defaultsText.length() > 0) defaultsText.append("\n");
                defaultsText.append(s);
            }
            SharedPreferences.Editor editor = getSharedPreferences("ReminderPrefs_" + widgetId, Context.MODE_PRIVATE).edit();
            editor.putString("content_" + widgetId, defaultsText.toString());
            editor.apply();

            // Trigger initial widget update
            Intent updateIntent = new Intent(this, ClipBoardListWidget.class);
            // The literal strings equal ACTION_APPWIDGET_UPDATE and EXTRA_APPWIDGET_IDS.
            updateIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
            updateIntent.putExtra("appWidgetIds", new int[]{widgetId});
            sendBroadcast(updateIntent);
        }
        adapter.notifyDataSetChanged();

        contentField.setOnEditorActionListener(new EditorActionListener(4,this));
        findViewById(R.id.addButton).setOnClickListener(new listeners.SelectTimeClickListener(4, this));
    }

    public final void addItem() {
        String item = contentField.getText().toString().trim();
        if (!item.isEmpty()) {
            // Check character limit (50 chars)
            if (item.length() > 50) {
                // Show vibration and toast for exceeding limit
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
                }
                Toast.makeText(this, "Maximum 50 characters allowed", android.widget.Toast.LENGTH_SHORT).show();
                return;
            }

            // Add bullet point if not already present
            if (!item.startsWith("• ")) {
                item = "• " + item;
            }

            items.add(item);
            adapter.notifyItemInserted(items.size() - 1);
            contentField.setText("");
            saveAndRefreshWidget();
        }
    }

    @Override
    public final void onItemRemoved(int position) {
        items.remove(position);
        adapter.notifyItemRemoved(position);
        // Rows after the removed one are rebound so their positions stay correct.
        adapter.notifyItemRangeChanged(position, items.size());
        saveAndRefreshWidget();
    }

    @Override
    public final void onItemEdited(int position, String newValue) {
        String trimmedValue = newValue.trim();

        // Add bullet point if not already present
        if (!trimmedValue.startsWith("• ")) {
            trimmedValue = "• " + trimmedValue;
        }

        items.set(position, trimmedValue);
        saveAndRefreshWidget();
    }

    /**
     * An empty list saves "", which the next load treats as never saved and replaces with
     * DEFAULT_ITEMS.
     */
    public final void saveAndRefreshWidget() {
        StringBuilder content = new StringBuilder();
        for (Object entry : items) {
            String item = (String) entry;
            if (content.length() > 0) content.append("\n");
            content.append(item);
        }
        SharedPreferences.Editor editor = getSharedPreferences("ReminderPrefs_" + widgetId, Context.MODE_PRIVATE).edit();
        editor.putString("content_" + widgetId, content.toString());
        editor.apply();

        Intent intent = new Intent(this, ClipBoardListWidget.class);
        intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
        intent.putExtra("appWidgetIds", new int[]{widgetId});
        sendBroadcast(intent);
    }
}
