package com.renroza.nothing.widgetspro.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.renroza.nothing.widgetspro.R;

import java.util.ArrayList;

/**
 * Lists the tap actions a widget can be given (calendar, gallery, clock app, weather, calculator, TikTok);
 * each row opens its picker (TapActionNavClickListener); the rows slide in one after another (TaskRunner 7).
 */
public class TapActionConfigurationsActivity extends AppCompatActivity {

    public static final int DEFAULT_VALUE = 0;
    public final ArrayList<View> rowViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tap_action_configurations);
        int[] rows = {R.id.tap_action_calendar, R.id.tap_action_gallery, R.id.tap_action_clock,
                R.id.tap_action_weather, R.id.tap_action_calculator, R.id.tap_action_back, R.id.tap_action_tiktok};
        for (int i = 0; i < rows.length; i++) {
            View row = findViewById(rows[i]);
            // The index is the row's place in rows, so reordering the array changes which picker
            // each row opens. The back row is index 5.
            row.setOnClickListener(new TapActionNavClickListener(this, i));
            // The back row is neither hidden nor animated, so it stays visible from the start.
            if (rows[i] != R.id.tap_action_back) {
                // Rows start hidden and 40 px lower, ready for the slide-in.
                row.setAlpha(0.0f);
                row.setTranslationY(40.0f);
                rowViews.add(row);
            }
        }
        // Posting on the first hidden row runs the slide-in after layout. rowViews.get(0) is the
        // calendar row.
        rowViews.get(0).post(new TaskRunner(7, this));
    }
}
