package com.renroza.nothing.widgetspro.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.renroza.nothing.widgetspro.R;

import java.util.Calendar;

/**
 * Click listener of AgeTrackerConfigActivity: kind 0 is the birth date field, which opens a date picker
 * (no later than today) and shows the picked date; any other kind is the save button, which stores
 * the date under "widget_birthdate_" plus the widget id and closes the screen (its onDestroy then
 * redraws the widget).
 */
public final class AgeClickListener implements View.OnClickListener {
    public final AgeTrackerConfigActivity activity;
    public final int kind;

    public AgeClickListener(AgeTrackerConfigActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        final AgeTrackerConfigActivity screen = activity;
        if (kind == 0) {
            // The dialog starts at the screen's Calendar and writes back into it, so reopening
            // shows the last date picked.
            Calendar calendar = screen.calendar;
            DatePickerDialog dialog = new DatePickerDialog(screen, (picker, year, month, day) -> {
                // The picker's month is zero-based like Calendar's, so it is passed as is. The
                // time-of-day fields keep their earlier values.
                calendar.set(year, month, day);
                screen.birthdateField.setText(screen.dateFormat.format(calendar.getTime()));
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            // Dates after now cannot be picked, so a future birth date is never stored.
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            dialog.show();
            return;
        }
        // An empty field means no date has been picked, so nothing is stored and the screen stays
        // open.
        if (screen.birthdateField.getText() == null || screen.birthdateField.getText().length() == 0) {
            Toast.makeText(screen, R.string.age_tracker_pick_date, Toast.LENGTH_SHORT).show();
            return;
        }
        // The stored value comes from the Calendar's milliseconds, not from parsing the field
        // text; widget 42 uses the key "widget_birthdate_42".
        screen.getSharedPreferences("AgeTrackerWidgetPrefs", Context.MODE_PRIVATE).edit()
                .putLong("widget_birthdate_" + screen.widgetId, screen.calendar.getTimeInMillis())
                .apply();
        screen.finish();
    }
}
