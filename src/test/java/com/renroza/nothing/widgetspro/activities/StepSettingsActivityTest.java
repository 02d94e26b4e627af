/*
 * Builds each step-target settings screen for a widget id and checks what its save button writes
 * to default shared preferences, the update broadcast it sends and the input it refuses. Each
 * screen class writes under its own suffix: StepSettingsActivity3 uses target_enabled_3 and
 * target_steps_3, and StepSettingsActivity2R uses the "_2r" keys. The widget id in the intent only
 * decides whether the screen runs, because the keys never contain it; StepSettingsActivity5 opened
 * for widget 4 still writes the "_5" keys.
 */
package com.renroza.nothing.widgetspro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.renroza.nothing.widgetspro.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The step widgets' target screens: what they save, under which keys, and what they refuse. */
@RunWith(RobolectricTestRunner.class)
public class StepSettingsActivityTest {
    private Application app;
    /**
     * Default shared preferences, which the screens write to and the tests read back.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * The screens read the id from the standard app widget extra; without it they close at once.
     */
    private static Intent forWidget(int id) {
        return new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    }

    @Test
    public void savesTheTargetAndTellsTheWidgets() {
        StepSettingsActivity3 screen = Robolectric.buildActivity(StepSettingsActivity3.class, forWidget(7)).setup().get();
        // With nothing stored yet, this screen starts its field at 7000.
        assertEquals("7000", screen.editText.getText().toString());
        screen.editText.setText("12000");
        // Not idled: Robolectric would hand this explicit broadcast to every update receiver.
        screen.saveButton.performClick();

        // Saving turns the target on and stores the number parsed from the field.
        assertTrue(prefs.getBoolean("target_enabled_3", false));
        assertEquals(12000, prefs.getInt("target_steps_3", -1));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        // The first broadcast is an explicit update addressed to the widget class that belongs to
        // this screen.
        Intent update = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals("com.renroza.nothing.widgetspro.componants.pedometer.StepCounterWidget3",
                update.getComponent().getClassName());
    }

    @Test
    public void rSavesUnderTheKeysItsWidgetReads() {
        StepSettingsActivity2R screen = Robolectric.buildActivity(StepSettingsActivity2R.class, forWidget(3)).setup().get();
        screen.editText.setText("9000");
        screen.saveButton.performClick();

        // StepCounterWidget2R reads getBoolean("target_enabled_2r") and getInt("target_steps_2r").
        assertTrue(prefs.getBoolean("target_enabled_2r", false));
        assertEquals(9000, prefs.getInt("target_steps_2r", -1));
        assertEquals("com.renroza.nothing.widgetspro.componants.pedometer.StepCounterWidget2R",
                shadowOf(app).getBroadcastIntents().get(0).getComponent().getClassName());
    }

    @Test
    public void refusesAZeroTargetAndKeepsTheOldOneWhenSwitchedOff() {
        // An old target is stored first so the test can check that switching the target off leaves
        // it in place.
        prefs.edit().putInt("target_steps_5", 8000).apply();
        StepSettingsActivity5 screen = Robolectric.buildActivity(StepSettingsActivity5.class, forWidget(4)).setup().get();
        screen.editText.setText("0");
        // Zero is refused with a toast and nothing is written, not even the enabled flag, and the
        // screen stays open.
        screen.saveButton.performClick();
        assertEquals("Step target must be greater than 0", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("target_enabled_5"));
        assertFalse(screen.isFinishing());

        // Switching off hides the input. Saving then writes enabled as false and leaves the stored
        // 8000 as it was.
        screen.targetSwitch.setChecked(false);
        assertEquals(View.GONE, screen.inputLayout.getVisibility());
        screen.saveButton.performClick();
        assertFalse(prefs.getBoolean("target_enabled_5", true));
        assertEquals(8000, prefs.getInt("target_steps_5", -1));
    }

    /** A target past int range is refused like an empty one, and the screen stays open. */
    @Test
    public void refusesATargetTooLargeToRead() {
        // Runs the same check over all six screens, and the failure message names the class that
        // failed.
        for (Class<? extends Activity> screenClass : Arrays.asList(StepSettingsActivity2.class, StepSettingsActivity2R.class,
                StepSettingsActivity3.class, StepSettingsActivity3R.class, StepSettingsActivity4.class, StepSettingsActivity5.class)) {
            Activity screen = Robolectric.buildActivity(screenClass, forWidget(8)).setup().get();
            ((EditText) screen.findViewById(R.id.target_edit_text)).setText("99999999999");
            screen.findViewById(R.id.save_button).performClick();
            assertEquals(screenClass.getSimpleName(), "Please enter a valid step target", ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void closesWithoutAWidgetId() {
        // Built without an intent, so there is no widget id; the screen finishes during setup and
        // writes nothing.
        StepSettingsActivity4 screen = Robolectric.buildActivity(StepSettingsActivity4.class).setup().get();
        assertTrue(screen.isFinishing());
        assertFalse(prefs.contains("target_enabled_4"));
    }
}
