package com.renroza.nothing.widgetspro.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.renroza.nothing.widgetspro.R;

/**
 * The app's settings screen: the theme (light, dark or the system's), kept in the default preferences
 * under "app_theme" (the Application applies it at start; RadioCheckListener mode 0 saves it).
 */
public class SettingsActivity extends AppCompatActivity {

    public static final int DEFAULT_VALUE = 0;
    public SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        RadioGroup themeGroup = findViewById(R.id.themeRadioGroup);
        // A missing key means follow the system. Any stored value other than light or dark also
        // checks the system button.
        int theme = prefs.getInt("app_theme", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        if (theme == AppCompatDelegate.MODE_NIGHT_NO) {
            themeGroup.check(R.id.lightThemeRadio);
        } else if (theme == AppCompatDelegate.MODE_NIGHT_YES) {
            themeGroup.check(R.id.darkThemeRadio);
        } else {
            themeGroup.check(R.id.systemThemeRadio);
        }
        // The listener is attached after the initial check. Attaching it first would make opening
        // the screen save the theme again.
        themeGroup.setOnCheckedChangeListener(new RadioCheckListener(0, this));
    }
}
