package com.renroza.nothing.widgetspro.activities;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatDelegate;

import com.renroza.nothing.widgetspro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The theme choice: light, dark or the system's, shown from and stored to "app_theme" and applied at once. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @After
    public void tearDown() {
        // The default night mode is process-wide, so it is reset to keep the light mode set here
        // out of later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void themeChoiceIsShownStoredAndApplied() {
        // The stored value is the AppCompatDelegate mode constant itself, written with commit()
        // before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("app_theme", AppCompatDelegate.MODE_NIGHT_YES).commit();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RadioGroup group = activity.findViewById(R.id.themeRadioGroup);
        assertEquals(R.id.darkThemeRadio, group.getCheckedRadioButtonId());

        // check() fires the group's listener synchronously, so storing and applying the mode
        // happen before the next line.
        group.check(R.id.lightThemeRadio);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, activity.prefs.getInt("app_theme", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        group.check(R.id.systemThemeRadio);
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, activity.prefs.getInt("app_theme", 0));
    }
}
