package com.renroza.nothing.widgetspro.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.renroza.nothing.widgetspro.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

/**
 * Settings screen showing the globally chosen music app name.
 */
public class MusicSettingsActivity extends AppCompatActivity {

    public static final int DEFAULT_VALUE = 0;
    public SharedPreferences prefs;
    public MaterialTextView selectedMusicText;

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Slide animation when going back.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_settings);
        View mainView = findViewById(R.id.main);
        insets.InsetsListener insetsListener = new insets.InsetsListener(12);
        ViewCompat.setOnApplyWindowInsetsListener(mainView, insetsListener);

        // Same preference file as the per-widget music config screens.
        prefs = getSharedPreferences("music_widget_prefs", MODE_PRIVATE);
        androidx.appcompat.widget.Toolbar toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Music Widget Configuration");
        }
        toolbar.setNavigationOnClickListener(new ActivityClickListener(this, 1));

        this.selectedMusicText = findViewById(R.id.selectedMusicAppText);
        ((MaterialCardView) findViewById(R.id.musicAppCard)).setOnClickListener(new ActivityClickListener(this, 0));
    }

    /**
     * Read in onResume rather than onCreate, so a name picked on another screen shows on return.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // Falls back to "System Default" when no global app name has been stored.
        String appName = prefs.getString("global_music_app_name", "System Default");
        selectedMusicText.setText(appName);
    }
}
