package com.renroza.nothing.widgetspro.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.timepicker.MaterialTimePicker;
import com.renroza.nothing.widgetspro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Oval2 screen-time screen: its button's picker sets the daily limit the screen then shows. */
@RunWith(RobolectricTestRunner.class)
public class TimePickerActivityOval2Test {
    @Test
    public void pickedTimeBecomesTheShownDailyLimit() {
        Application app = RuntimeEnvironment.getApplication();
        TimePickerActivityOval2 screen = Robolectric.buildActivity(TimePickerActivityOval2.class).setup().get();
        TextView limit = screen.findViewById(R.id.current_limit_text);
        // The text reads "Not set" when nothing is stored under "timeLimit".
        assertEquals("Current limit: Not set", limit.getText().toString());

        screen.findViewById(R.id.select_time_button).performClick();
        // The picker is shown through a fragment transaction, so the looper is idled before the
        // picker is looked up by its "time_picker" tag.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialTimePicker picker = (MaterialTimePicker) screen.getSupportFragmentManager().findFragmentByTag("time_picker");
        picker.setHour(2);
        picker.setMinute(15);
        picker.requireView().findViewById(com.google.android.material.R.id.material_timepicker_ok_button).performClick();
        // The OK listener's work is run by idling the looper before the stored limit is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The limit is stored in minutes: 2 h 15 min = 2*60 + 15 = 135.
        assertEquals(135, app.getSharedPreferences("ScreenTimePrefs", 0).getInt("timeLimit", -1));
        assertEquals("Current limit: 2:15 hours", limit.getText().toString());
    }
}
