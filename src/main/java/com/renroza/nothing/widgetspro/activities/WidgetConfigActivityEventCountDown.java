package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.renroza.nothing.widgetspro.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import insets.InsetsListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WidgetConfigActivityEventCountDown extends AppCompatActivity  {
    public static final int ZERO_VALUE = Integer.parseInt("0");
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public Calendar calendar;
    public SimpleDateFormat dateFormat;
    public TextInputEditText dateEdit;
    public TextInputEditText titleEdit;
    public MaterialButton saveButton;
    public boolean hasExistingData = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_widget_config_count_down);

        View main = findViewById(R.id.widget_config);
        InsetsListener insetsListener = new InsetsListener(Integer.parseInt("26"));
        ViewCompat.setOnApplyWindowInsetsListener(main, insetsListener);

        // Set before any early return, so every exit that does not save reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Both preference keys below are built from the widget id, so an invalid id ends the
        // activity before any views are read.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // Initialize views
        dateEdit = findViewById(R.id.et_date);
        titleEdit = findViewById(R.id.et_title);
        saveButton = findViewById(R.id.btn_save);

        // Initialize calendar and date formatter
        calendar = Calendar.getInstance();
        // Day, short month name and four-digit year, spelled in the device locale.
        dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

        // Load saved values
        SharedPreferences prefs = getSharedPreferences(
                "CountdownWidgetPrefs", MODE_PRIVATE);

        // Keys carry the widget id so each widget instance keeps its own date and title. A stored
        // 0 or a missing key both mean no date.
        long savedDate = prefs.getLong(
                "widget_date_" + appWidgetId, Integer.parseInt("0"));

        String savedTitle = prefs.getString(
                "widget_title_" + appWidgetId, "");

        // Set initial date (either saved date or default to 7 days from now)
        if (savedDate > Integer.parseInt("0")) {
            hasExistingData = true;
            calendar.setTimeInMillis(savedDate);
            dateEdit.setText(dateFormat.format(calendar.getTime()));
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt("7"));
            dateEdit.setText(dateFormat.format(calendar.getTime()));
        }

        // Set initial title
        if (!savedTitle.isEmpty()) {
            hasExistingData = true;
            titleEdit.setText(savedTitle);
        } else {
            titleEdit.setText("My Event");
        }

        getOnBackPressedDispatcher().addCallback(this, new CountdownBackCallback(1, this));

        // Set click listeners
        dateEdit.setOnClickListener(new CountdownClickListener(this, Integer.parseInt("0")));
        // With focus disabled, a tap reaches the click listener instead of raising the keyboard.
        dateEdit.setFocusable(false);
        dateEdit.setClickable(true);


        // The listener code passed here, 1, and the 0 used for the date field select different
        // click behaviour in the shared listener class.
        saveButton.setOnClickListener(new CountdownClickListener(this, Integer.parseInt("1")));

    }

}
