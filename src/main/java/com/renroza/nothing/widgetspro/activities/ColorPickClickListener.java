package com.renroza.nothing.widgetspro.activities;

import android.content.DialogInterface;
import android.util.Log;

import com.skydoves.colorpickerview.ColorPickerView;

/**
 * Dialog OK handler that saves the picked color and updates the preview.
 */
public final class ColorPickClickListener implements DialogInterface.OnClickListener {
    public final SettingsActivity settingsActivity;
    public final ColorPickerView colorPicker;

    public ColorPickClickListener(SettingsActivity settingsActivity, ColorPickerView colorPicker) {
        this.settingsActivity = settingsActivity;
        this.colorPicker = colorPicker;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int selectedColor = colorPicker.getColor();
        // The stored value is the full ARGB int; only the log drops alpha, e.g. 0xFF336699 logs as
        // "#336699".
        settingsActivity.prefs.edit().putInt("widget_color", selectedColor).apply();
        settingsActivity.colorPreview.setBackgroundColor(selectedColor);
        Log.d("SettingsActivity", "Selected color: " + String.format("#%06X", (0xFFFFFF & selectedColor)));
    }
}
