/*
 * Tests the world clock setup screens, each opened with the shared open helper and filled in
 * through pick, which types into a location field and chooses from that field's suggestion list. A
 * local WeatherApiServer is started before each test, and every save is read back from the default
 * shared preferences. Two-place screens must write both full names under keys carrying their
 * suffix. One-place screens hide the second card and write a single key. Every screen must show
 * its list again when the text changes after a pick, and must ask for fine location when its
 * location button is pressed without that permission.
 */
package com.renroza.nothing.widgetspro.activities;

import static com.renroza.nothing.widgetspro.activities.WorldClockConfigActivityTest.open;
import static com.renroza.nothing.widgetspro.activities.WorldClockConfigActivityTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;

import com.renroza.nothing.widgetspro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import weatherapi.WeatherApiServer;

/** The other world clock screens: each saves the picked place(s) under its own keys. */
@RunWith(RobolectricTestRunner.class)
public class WorldClockConfigScreensTest {
    private SharedPreferences prefs;

    /**
     * Runs before each test, so the server is up and prefs is set before any screen opens.
     */
    @Before
    public void setUp() throws Exception {
        WeatherApiServer.start();
        // Screens write their picks to the app's default preferences, so the assertions read from
        // the same store.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs one two-place screen from open to save, then checks the two keys formed by adding
     * suffix to the shared base names. For example, suffix "_r" gives
     * "world_clock_location1_full_r".
     */
    private void twoPlaces(Class<? extends Activity> screenClass, String suffix) throws Exception {
        Activity screen = open(screenClass, 5);
        pick(screen, R.id.location1_edit_text, "Par", R.id.suggestions1_list_view);
        // The second field holds only spaces. The assertion below expects the New York name under
        // the second key, so a blank field still leaves that key filled.
        screen.<android.widget.EditText>findViewById(R.id.location2_edit_text).setText("  ");
        screen.findViewById(R.id.save_button).performClick();
        assertEquals("Paris, Ile-de-France, France", prefs.getString("world_clock_location1_full" + suffix, null));
        assertEquals("New York, New York, United States", prefs.getString("world_clock_location2_full" + suffix, null));
        // A save must also report RESULT_OK and close the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    private void onePlace(Class<? extends Activity> screenClass, String key) throws Exception {
        Activity screen = open(screenClass, 6);
        // One-place screens hide the second card before anything is typed.
        assertEquals(View.GONE, screen.findViewById(R.id.location2_card).getVisibility());
        pick(screen, R.id.location1_edit_text, "Syd", R.id.suggestions1_list_view);
        screen.findViewById(R.id.save_button).performClick();
        assertEquals("Sydney, New South Wales, Australia", prefs.getString(key, null));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void twoPlaceScreensSaveUnderTheirSuffixes() throws Exception {
        // Each suffix names its own keys, so saves left by earlier calls in this method cannot
        // make a later check pass.
        twoPlaces(WorldClockConfigActivityR.class, "_r");
        twoPlaces(WorldClockConfigActivity2R.class, "_2r");
        twoPlaces(WorldClockConfigActivity3R.class, "_3r");
    }

    @Test
    public void onePlaceScreensHideTheSecondFieldAndSaveTheirKey() throws Exception {
        onePlace(WorldClockConfigActivity4.class, "world_clock_location_full");
        onePlace(WorldClockConfigActivity4R.class, "world_clock_location_full_4r");
    }

    /** In every world clock screen a search after a pick shows its list again, and the location button without the permission asks for it. */
    @Test
    public void searchAfterAPickShowsItsListAndLocationAsksForThePermission() throws Exception {
        // The base screen is included here, so the rule holds for all six screens.
        for (Class<? extends Activity> screenClass : Arrays.asList(WorldClockConfigActivity.class, WorldClockConfigActivityR.class,
                WorldClockConfigActivity2R.class, WorldClockConfigActivity3R.class, WorldClockConfigActivity4.class, WorldClockConfigActivity4R.class)) {
            Activity screen = open(screenClass, 9);
            pick(screen, R.id.location1_edit_text, "Par", R.id.suggestions1_list_view);
            // New text after a completed pick starts a fresh search, which must show the list that
            // the pick had hidden.
            screen.<EditText>findViewById(R.id.location1_edit_text).setText("Syd");
            WorldClockConfigActivityTest.settle();
            // The screen's simple name is the assertion message, so a failure names the screen
            // that broke.
            assertEquals(screenClass.getSimpleName(), View.VISIBLE, screen.findViewById(R.id.suggestions1_list_view).getVisibility());

            // The test never grants location, so this press must end in a permission request
            // rather than a location lookup.
            screen.findViewById(R.id.location1_button).performClick();
            assertEquals(screenClass.getSimpleName(), Manifest.permission.ACCESS_FINE_LOCATION,
                    shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        }
    }
}
