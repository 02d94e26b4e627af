package com.renroza.nothing.widgetspro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
public class TimePickerActivityTest {
    /** The screen-time limit screen: its picker opens at the stored limit, and the picked time becomes the new one. */
    @Test
    public void pickerOpensAtTheStoredLimitAndSavesThePickedOne() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ScreenTimePrefs", 0).edit().putInt("timeLimit", 135).commit();
        TimePickerActivity screen = Robolectric.buildActivity(TimePickerActivity.class).setup().get();

        screen.findViewById(R.id.select_time_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialTimePicker picker = (MaterialTimePicker) screen.getSupportFragmentManager().findFragmentByTag("time_picker");
        assertEquals(2, picker.getHour());
        assertEquals(15, picker.getMinute());
        picker.setHour(1);
        picker.setMinute(30);
        picker.requireView().findViewById(com.google.android.material.R.id.material_timepicker_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(90, app.getSharedPreferences("ScreenTimePrefs", 0).getInt("timeLimit", -1));
        TextView limit = screen.findViewById(R.id.current_limit_text);
        assertTrue(limit.getText().toString(), limit.getText().toString().contains("1:30"));
    }
}
