package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.renroza.nothing.widgetspro.R;

/**
 * One checked-change listener for two screens: mode 0 is the theme group in SettingsActivity, any
 * other mode is the weather action group.
 */
public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {

    public final int mode;
    public final AppCompatActivity target;

    public RadioCheckListener(int mode, AppCompatActivity target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        AppCompatActivity target = this.target;
        int mode = this.mode;
        switch (mode) {
            case 0:
                // target must be a SettingsActivity in mode 0, otherwise the cast throws.
                SettingsActivity activity = (SettingsActivity) target;
                int theme;
                if (checkedId == R.id.lightThemeRadio) {
                    theme = AppCompatDelegate.MODE_NIGHT_NO;
                } else if (checkedId == R.id.darkThemeRadio) {
                    theme = AppCompatDelegate.MODE_NIGHT_YES;
                } else {
                    // Any other id, including no selection, means follow the system.
                    theme = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
                }
                // The theme is saved first so it applies again on the next launch;
                // setDefaultNightMode can recreate running activities.
                activity.prefs.edit().putInt("app_theme", theme).apply();
                AppCompatDelegate.setDefaultNightMode(theme);
                break;
            default:
                WeatherSettingsActivity settingsActivity = (WeatherSettingsActivity) target;
                // The location card is shown only for auto mode, as in loadSavedPreferences.
                if (checkedId == R.id.autoRadio) {
                    settingsActivity.locationCard.setVisibility(View.VISIBLE);
                } else {
                    settingsActivity.locationCard.setVisibility(View.GONE);
                }
                break;
        }
    }
}
