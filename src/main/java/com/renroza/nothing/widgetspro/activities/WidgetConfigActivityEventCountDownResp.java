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

/**
 * Same flow as WidgetConfigActivityEventCountDown, using CountdownRespClickListener and different
 * codes for the insets and back-press handlers.
 */
public class WidgetConfigActivityEventCountDownResp extends AppCompatActivity  {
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
        InsetsListener insetsListener = new InsetsListener(Integer.parseInt("27"));
        ViewCompat.setOnApplyWindowInsetsListener(main, insetsListener);

        // Recorded before the id check, so finishing early or leaving without saving always
        // returns RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // The per-widget keys read below depend on this id, so an invalid one closes the screen
        // immediately.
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
        // Formats as day, abbreviated month and full year according to the device locale.
        dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

        // Load saved values
        SharedPreferences prefs = getSharedPreferences(
                "CountdownWidgetPrefs", MODE_PRIVATE);

        // Each widget instance has its own date and title keys. A date of 0, stored or defaulted,
        // is treated as unset.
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

        getOnBackPressedDispatcher().addCallback(this, new CountdownBackCallback(2, this));

        // Set click listeners
        dateEdit.setOnClickListener(new CountdownRespClickListener(this, Integer.parseInt("0")));
        // Keeps the soft keyboard from opening so taps go to the click listener.
        dateEdit.setFocusable(false);
        dateEdit.setClickable(true);


        saveButton.setOnClickListener(new CountdownRespClickListener(this, Integer.parseInt("1")));

    }

}
