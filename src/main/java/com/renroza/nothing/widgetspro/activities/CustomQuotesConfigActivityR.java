package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import intents.WidgetIntents;
import quotes.QuoteEntryR;
import helpers.PrefsHelper;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.quotes_and_facts.CustomQuotesWidgetR;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Same as CustomQuotesConfigActivity but it uses QuoteEntryR, the _r layout, mode 1 in the shared
 * helpers and CustomQuotesWidgetR, and it shares the same preference keys.
 */
public class CustomQuotesConfigActivityR extends AppCompatActivity {

    public int widgetId = 0;
    static final int DEFAULT_CONSTANT = 0;
    public ArrayList quotes = new ArrayList<>();
    public TodoAdapter adapter;
    public boolean sortAscending = true;
    public int intervalMinutes = 60;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_quotes_config_r);

        // Set result CANCELED initially
        setResult(RESULT_CANCELED);

        // Get widget ID from intent
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // With no extras at all, widgetId stays at 0 and passes the check below.
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // Setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.custom_quotes);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Load existing quotes
        SharedPreferences quotePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The count is written by saveQuotes and decides how many quote and author pairs are read.
        int count = PrefsHelper.getIntPref("customquoteswidget_quotes_count_", widgetId, quotePrefs, 0);
        ArrayList loadedQuotes = new ArrayList<>();
        for (int index = 0; index < count; index++) {
            String quote = quotePrefs.getString(WidgetIntents.buildKey("customquoteswidget_quote_", "_", widgetId, index), "");
            String author = quotePrefs.getString(WidgetIntents.buildKey("customquoteswidget_author_", "_", widgetId, index), "");
            loadedQuotes.add(new QuoteEntryR(quote, author));
        }
        quotes = loadedQuotes;

        // Get widget settings
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        sortAscending = prefs.getBoolean("customquoteswidget_sort_order_" + widgetId, true);
        intervalMinutes = prefs.getInt("customquoteswidget_interval_" + widgetId, 60);

        // Setup RecyclerView
        RecyclerView recyclerView = findViewById(R.id.list_quotes);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Mode 1 makes the shared adapter and swipe callback use the R entry type.
        adapter = new TodoAdapter(this, quotes, 1);
        recyclerView.setAdapter(adapter);

        // Setup swipe to delete
        SwipeToDeleteCallback itemTouchHelper = new SwipeToDeleteCallback(1, this);
        new ItemTouchHelper(itemTouchHelper).attachToRecyclerView(recyclerView);

        // Setup FAB to add new quote
        FloatingActionButton fabAdd = findViewById(R.id.fab_add);
        // The FAB and the add button share one listener class, told apart only by mode 0 and mode
        // 1.
        fabAdd.setOnClickListener(new QuoteAddClickListener(this, DEFAULT_CONSTANT));

        // Setup interval slider
        Slider slider = findViewById(R.id.slider_interval);
        TextView intervalValue = findViewById(R.id.interval_value);
        slider.setValueFrom(30f); // Minimum 30 minutes
        slider.setValueTo(1440f); // Maximum 24 hours
        slider.setValue((float) intervalMinutes);
        updateIntervalText(intervalValue, intervalMinutes);
        slider.addOnChangeListener(new QuotesSliderListener(this, intervalValue, 1));

        // Setup sort switch
        MaterialSwitch sortSwitch = findViewById(R.id.switch_sort);
        sortSwitch.setChecked(sortAscending);
        sortSwitch.setOnCheckedChangeListener(new SwitchCheckedListener(this, 2));

        // Setup add button
        Button btnAdd = findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(new QuoteAddClickListener(this, 1));
    }

    /**
     * Example: 45 gives the minutes string, 120 gives the whole-hour string with 2, and 90 gives
     * the fractional-hours string with 1.5.
     */
    public final void updateIntervalText(TextView textView, int minutes) {
        if (minutes < 60) {
            textView.setText(getString(R.string.quote_update_interval, minutes));
        } else {
            float hours = minutes / 60f;
            if (minutes % 60 == 0) {
                textView.setText(getString(R.string.hour_update_interval, (int) hours));
            } else {
                textView.setText(getString(R.string.hours_update_interval, hours));
            }
        }
    }

    public final void saveQuotes() {
        // Save quotes, sort order and interval
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        if (sortAscending) {
            // Sorting happens before the loop, so the stored indices follow the display order.
            Collections.sort(quotes);
        } else {
            Collections.sort(quotes, Collections.reverseOrder());
        }
        editor.putBoolean("customquoteswidget_sort_order_" + widgetId, sortAscending);
        editor.putInt("customquoteswidget_interval_" + widgetId, intervalMinutes);
        editor.putInt("customquoteswidget_quotes_count_" + widgetId, quotes.size());
        for (int index = 0; index < quotes.size(); index++) {
            QuoteEntryR entry = (QuoteEntryR) quotes.get(index);
            editor.putString(WidgetIntents.buildKey("customquoteswidget_quote_", "_", widgetId, index), entry.quote);
            // The author key is built with plain concatenation, while loading uses buildKey, so
            // the two formats must match.
            editor.putString("customquoteswidget_author_" + widgetId + "_" + index, entry.author);
        }
        // The index is reset so rotation starts at the first quote of the list just saved.
        editor.putInt("customquoteswidget_current_index_" + widgetId, 0);
        editor.apply();

        // Update widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
        CustomQuotesWidgetR.updateWidget(this, appWidgetManager, widgetId, options);

        // Schedule quote updates
        CustomQuotesWidgetR.scheduleNextUpdate(this, widgetId);

        // Return result
        Intent resultIntent = new Intent();
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // RESULT_OK with the widget id is what confirms the widget placement.
        setResult(RESULT_OK, resultIntent);

        Toast.makeText(this, R.string.quotes_saved, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.config_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_save) {
            saveQuotes();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
