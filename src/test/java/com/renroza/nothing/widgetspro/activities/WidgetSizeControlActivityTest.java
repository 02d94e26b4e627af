package com.renroza.nothing.widgetspro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.renroza.nothing.widgetspro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The widget size screen shows the stored sizes, stores each slider move, resets to the defaults and saves. */
@RunWith(RobolectricTestRunner.class)
public class WidgetSizeControlActivityTest {
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void slidersStoreTheirValuesAndResetRestoresDefaults() {
        // Non-default values, so the text must come from storage. The margin scale is stored in
        // hundredths: 25 shows as "0.25".
        prefs().edit().putInt("widget_min_height_threshold", 180).putInt("widget1_margin_scale", 25).commit();
        WidgetSizeControlActivity activity = Robolectric.buildActivity(WidgetSizeControlActivity.class).setup().get();
        assertEquals("180", activity.heightValueText.getText().toString());
        assertEquals("0.25", activity.margin1ValueText.getText().toString());

        // Moving a slider writes its value at once, before any save, and updates its label.
        activity.ovalHeightSlider.setValue(100);
        assertEquals(100, prefs().getInt("pref_oval_max_height", 0));
        assertEquals("100", activity.ovalHeightValueText.getText().toString());

        // Reset rewrites the defaults: threshold 145, oval height 72, margin scale 0. It also
        // refreshes the labels.
        activity.findViewById(R.id.resetButton).performClick();
        assertEquals(145, prefs().getInt("widget_min_height_threshold", 0));
        assertEquals(72, prefs().getInt("pref_oval_max_height", 0));
        assertEquals(0, prefs().getInt("widget1_margin_scale", -1));
        assertEquals("145", activity.heightValueText.getText().toString());
    }

    @Test
    public void saveClosesTheScreen() {
        WidgetSizeControlActivity activity = Robolectric.buildActivity(WidgetSizeControlActivity.class).setup().get();
        activity.findViewById(R.id.saveButton).performClick();
        assertTrue(activity.isFinishing());
    }
}
