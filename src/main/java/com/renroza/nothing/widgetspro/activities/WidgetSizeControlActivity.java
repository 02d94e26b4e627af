package com.renroza.nothing.widgetspro.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import app.icons.TouchFeedbackListener;

import com.renroza.nothing.widgetspro.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;

public class WidgetSizeControlActivity extends AppCompatActivity  {
    public static final int ZERO_VALUE = Integer.parseInt("0");
    public Slider heightSlider;
    public SharedPreferences prefs;
    public MaterialTextView heightValueText;
    public Slider margin1Slider;
    public MaterialTextView margin1ValueText;

    public Slider ovalHeightSlider;
    public MaterialTextView ovalHeightValueText;


    public ArrayList<View> cards;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_widget_size_control);

        View main = findViewById(R.id.main);
        MultiTypeFactory insetsListener = new MultiTypeFactory(4);

        ViewCompat.setOnApplyWindowInsetsListener(main, insetsListener);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // --- SETTINGS TOOLBAR ---
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new ActionClickListener(this, 1));

        // -----------------------------------------
        // INITIALIZE STATE
        // -----------------------------------------
        cards = new ArrayList<>();

// Add card IDs
        cards.clear();
        cards.add(findViewById(R.id.description_card));
        cards.add(findViewById(R.id.widget_size_card));
        cards.add(findViewById(R.id.widget1_margin_card));


        //Widget 1 Height Slider
        heightSlider = findViewById(R.id.heightThresholdSlider);
        heightValueText = findViewById(R.id.heightValueText); // The TextView next to the title
        ImageView infoButton = findViewById(R.id.info_btn);

        // Each slider block runs only when both the slider and its value label exist, so a missing
        // view silently leaves that setting unwired.
        if (heightSlider != null && heightValueText != null) {
            // Load saved value or use default (145)
            int savedHeight = prefs.getInt("widget_min_height_threshold", Integer.parseInt("145"));
            heightSlider.setValue(savedHeight);
            heightValueText.setText(String.valueOf(savedHeight));

            // The width 200 is rewritten on every open of this screen whenever the height slider
            // is present, replacing any earlier value.
            int staticWidth = Integer.parseInt("200");
            prefs.edit().putInt("widget_max_width_for_scaling", staticWidth).apply();

            // Add listener to save and update text
            heightSlider.addOnChangeListener(new SizeSliderListener(this, 2));
        }

        //Widget 1 Height Info Button
        if (infoButton != null) {
            infoButton.setOnTouchListener(new TouchFeedbackListener(1));

            infoButton.setOnClickListener(new ActionClickListener(this, 4));
        }


        //Widget 2 Height Slider
        ovalHeightSlider = findViewById(R.id.ovalWidgetHeightSlider);
        ovalHeightValueText = findViewById(R.id.ovalWidgetHeightValueText); // The TextView next to the title
        ImageView ovalInfoButton = findViewById(R.id.oval_widget_info_btn);

        if (ovalHeightSlider != null && ovalHeightValueText != null) {
            // Load saved value or use default (72)
            int savedHeight = prefs.getInt("pref_oval_max_height", Integer.parseInt("72"));
            ovalHeightSlider.setValue(savedHeight);
            ovalHeightValueText.setText(String.valueOf(savedHeight));

            // Add listener to save and update text
            ovalHeightSlider.addOnChangeListener(new SizeSliderListener(this, 1));
        }

        //Widget 2 Height Info Button
        if (ovalInfoButton != null) {
            ovalInfoButton.setOnTouchListener(new TouchFeedbackListener(1));
            ovalInfoButton.setOnClickListener(new ActionClickListener(this, 0));
        }


        // Widget 1 Margin Slider
        margin1Slider = findViewById(R.id.widget1MarginSlider);
        // Find margin value text view
        margin1ValueText = findViewById(R.id.widget1MarginValueText);
        if (margin1Slider != null && margin1ValueText != null) {
            // Load saved value or use default (0)
            int savedMargin = prefs.getInt("widget1_margin_scale", Integer.parseInt("0"));
            margin1Slider.setValue(savedMargin);
            margin1ValueText.setText(String.format("%.2f", (savedMargin / Float.parseFloat("100.0"))));

            // Add listener to save and update text
            margin1Slider.addOnChangeListener(new SizeSliderListener(this, 0));
        }


        // -----------------------------------------
        // INITIALIZE ACTION BUTTONS
        // -----------------------------------------
        // SAVE BUTTON
        MaterialButton saveButton = findViewById(R.id.saveButton);
        MaterialButton resetButton = findViewById(R.id.resetButton);

        if (saveButton != null) {

            saveButton.setOnTouchListener(new TouchFeedbackListener(1));

            saveButton.setOnClickListener(new ActionClickListener(this, 2));
        }

        if (resetButton != null) {
            resetButton.setOnTouchListener(new TouchFeedbackListener(1));

            resetButton.setOnClickListener(new ActionClickListener(this, 3));
        }


        // PRE-LAYOUT (before anything draws)
        for (View v : cards) {
            if (v != null) {
                v.setAlpha(0f);
                v.setTranslationY(100);
                v.setScaleX(0.85f);
                v.setScaleY(0.85f);
            }
        }

        // WAIT FOR LAYOUT PASS
        findViewById(android.R.id.content).post(this::animateCards);

    }

    /** The cards come back from their hidden start (alpha 0, 100 px low, 85% scale), one after another. */
    public final void animateCards() {
        int index = 0;
        for (View v : cards) {
            if (v != null) {
                v.animate().alpha(1f).translationY(0f).scaleX(1f).scaleY(1f)
                        .setDuration(400).setStartDelay(index * 80L).start();
            }
            index++;
        }
    }
}
