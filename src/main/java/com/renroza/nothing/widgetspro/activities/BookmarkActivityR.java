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
import com.renroza.nothing.widgetspro.componants.creative.BookmarkListWidgetR;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import androidx.activity.EdgeToEdge;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits the bookmarks of one bookmark widget. They are stored as JSON in "BookmarkPrefs_<id>"
 * under "bookmarks_json_<id>".
 */
public class BookmarkActivityR extends AppCompatActivity {
    public static final model.Bookmark[] DEFAULT_BOOKMARKS = {
            new model.Bookmark("Google", "https://www.google.com"),
            new model.Bookmark("Example", "https://www.example.com"),
            new model.Bookmark("Wikipedia", "https://www.wikipedia.org")
    };

    public ArrayList bookmarks;

    public BookmarkAdapter adapter;

    public TextInputEditText nameField;

    public Gson gson;
    public int widgetId;

    public RecyclerView bookmarkList;

    public TextInputEditText urlField;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);

        gson = new Gson();
        // A missing id falls back to 0, and data is then read and written under the id 0 keys.
        widgetId = getIntent().getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);

        nameField = findViewById(R.id.nameEditText);
        urlField = findViewById(R.id.urlEditText);
        bookmarkList = findViewById(R.id.bookmarkList);

        nameField.addTextChangedListener(new BookmarkTextWatcher(this, 0));
        urlField.addTextChangedListener(new BookmarkTextWatcher(this, 1));

        bookmarks = new ArrayList();
        adapter = new BookmarkAdapter();
        adapter.context = this;
        // The adapter holds this same list, so changes to bookmarks appear once a notify call
        // follows.
        adapter.items = bookmarks;
        adapter.listener = this;
        bookmarkList.setLayoutManager(new LinearLayoutManager(this));
        bookmarkList.setAdapter(adapter);

        // Load saved bookmarks JSON or initialize
        SharedPreferences prefs = getSharedPreferences("BookmarkPrefs_" + widgetId, Context.MODE_PRIVATE);
        String json = prefs.getString("bookmarks_json_" + widgetId, "");
        bookmarks.clear();
        // An empty string means nothing was ever saved, so the defaults are written and broadcast.
        // A saved "[]" loads as an empty list and does not bring the defaults back.
        if (!json.isEmpty()) {
            Type type = (new BookmarkListType()).getType();
            List<model.Bookmark> loadedBookmarks = gson.fromJson(json, type);
            // Gson returns null for the JSON text "null"; the list then stays empty.
            if (loadedBookmarks != null) bookmarks.addAll(loadedBookmarks);
        } else {
            for (model.Bookmark bookmark : DEFAULT_BOOKMARKS) bookmarks.add(bookmark);
            String defaultJson = gson.toJson(bookmarks);
            SharedPreferences.Editor editor = getSharedPreferences("BookmarkPrefs_" + widgetId, Context.MODE_PRIVATE).edit();
            editor.putString("bookmarks_json_" + widgetId, defaultJson);
            editor.apply();

            // Notify widget only when setting defaults
            Intent intent = new Intent(this, BookmarkListWidgetR.class);
            intent.setAction(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
            sendBroadcast(intent);
        }
        adapter.notifyDataSetChanged();

        urlField.setOnEditorActionListener(new EditorActionListener(1, this));
        findViewById(R.id.addButton).setOnClickListener(new listeners.SelectTimeClickListener(3,this));
    }

    // Validates the input and adds a new bookmark
    public final void addBookmark() {
        // Both fields are trimmed first, so the length limits count trimmed text.
        String name = nameField.getText().toString().trim();
        String url = urlField.getText().toString().trim();

        if (!name.isEmpty() && !url.isEmpty()) {
            // Validate name length (50 characters max)
            if (name.length() > 50) {
                vibrateError();
                Toast.makeText(this, "Maximum 50 characters for name", android.widget.Toast.LENGTH_SHORT).show();
                return;
            }

            // Validate URL length (200 characters max)
            if (url.length() > 200) {
                vibrateError();
                Toast.makeText(this, "Maximum 200 characters for URL", android.widget.Toast.LENGTH_SHORT).show();
                return;
            }

            // Ensure URL starts with http/https
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "https://" + url;
            }

            model.Bookmark newBookmark = new model.Bookmark(name, url);
            bookmarks.add(newBookmark);
            // The new item is always appended, so its index is size - 1.
            adapter.notifyItemInserted(bookmarks.size() - 1);
            nameField.setText("");
            urlField.setText("");
            nameField.requestFocus();
            saveAndNotify();
        } else {
            android.widget.Toast.makeText(this, "Please enter both name and URL", android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    // Updates an existing bookmark
    public final void updateBookmark(int position, String name, String url) {
        // Trim inputs
        String cleanUrl = url.trim();
        String cleanName = name.trim();

        // Ensure URL starts with http/https
        if (!cleanUrl.startsWith("http://") && !cleanUrl.startsWith("https://")) {
            cleanUrl = "https://" + cleanUrl;
        }

        ((model.Bookmark) bookmarks.get(position)).name = cleanName;
        ((model.Bookmark) bookmarks.get(position)).url = cleanUrl;
        saveAndNotify();
    }

    public final void vibrateError() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) {
            // A single 300 ms buzz at the default strength.
            vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }

    // Save bookmarks and update widget
    public final void saveAndNotify() {
        String json = gson.toJson(bookmarks);
        SharedPreferences.Editor editor = getSharedPreferences("BookmarkPrefs_" + widgetId, Context.MODE_PRIVATE).edit();
        editor.putString("bookmarks_json_" + widgetId, json);
        editor.apply();

        Intent intent = new Intent(this, BookmarkListWidgetR.class);
        intent.setAction(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
        sendBroadcast(intent);
    }
}
