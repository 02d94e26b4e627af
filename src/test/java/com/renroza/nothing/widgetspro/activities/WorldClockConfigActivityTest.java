package com.renroza.nothing.widgetspro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.renroza.nothing.widgetspro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import weatherapi.WeatherApiServer;

/**
 * The two-place world clock screen through its listeners: typing searches the weather API's
 * places (the stand-in), a tap fills the field, save stores both places for the widget.
 */
@RunWith(RobolectricTestRunner.class)
public class WorldClockConfigActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Started before each screen opens, so the first search has an answer.
        WeatherApiServer.start();
    }

    static void settle() throws Exception {
        // Waits until the server is settled while running the main looper, so the answer and the
        // views it changes are both in place.
        WeatherApiServer.start().settle(() -> shadowOf(Looper.getMainLooper()).idle());
    }

    /**
     * The id travels as EXTRA_APPWIDGET_ID. Without it the screen closes cancelled, as the test
     * below shows.
     */
    static <T extends Activity> T open(Class<T> screen, int appWidgetId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Types the query into the field, waits for the answer and taps the first suggestion. */
    static void pick(Activity screen, int field, String query, int list) throws Exception {
        ((EditText) screen.findViewById(field)).setText(query);
        settle();
        ListView suggestions = screen.findViewById(list);
        // Clicks position 0 with a null view, so the item listener must work from the position
        // alone.
        suggestions.performItemClick(null, 0, 0);
    }

    @Test
    public void typedPlacesArePickedAndSavedForTheWidget() throws Exception {
        WorldClockConfigActivity screen = open(WorldClockConfigActivity.class, 7);
        // Nothing is saved for id 7 yet, so the field shows the built-in first place.
        assertEquals("London, England, United Kingdom", screen.location1Edit.getText().toString());
        assertEquals(View.GONE, screen.suggestions1Card.getVisibility()); // restoring the saved text searches nothing

        pick(screen, R.id.location1_edit_text, "Tok", R.id.suggestions1_list_view);
        assertEquals("Tokyo, Tokyo, Japan", screen.location1Edit.getText().toString());
        assertEquals(View.GONE, screen.suggestions1Card.getVisibility());
        assertEquals(View.GONE, screen.progress1.getVisibility());

        pick(screen, R.id.location2_edit_text, "New Y", R.id.suggestions2_list_view);
        assertEquals("New York, New York, United States of America", screen.location2Edit.getText().toString());

        screen.saveButton.performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("Tokyo, Tokyo, Japan", prefs.getString("world_clock_location1_full", null));
        assertEquals("New York, New York, United States of America", prefs.getString("world_clock_location2_full", null));
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result carries the same widget id back to the host.
        assertEquals(7, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(screen.isFinishing());

        // Reopening for the same id must read back what save stored.
        WorldClockConfigActivity again = open(WorldClockConfigActivity.class, 7);
        assertEquals("Tokyo, Tokyo, Japan", again.location1Edit.getText().toString());
    }

    @Test
    public void withoutAWidgetIdTheScreenClosesCancelled() {
        ActivityController<WorldClockConfigActivity> controller =
                Robolectric.buildActivity(WorldClockConfigActivity.class).setup();
        // With no widget id the screen finishes at once with RESULT_CANCELED.
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void currentLocationSearchesForTheFieldItsButtonBelongsTo() throws Exception {
        WorldClockConfigActivity screen = open(WorldClockConfigActivity.class, 3);
        screen.location2Button.performClick(); // no location permission: spinner hidden, no search
        assertEquals(View.GONE, screen.progress2.getVisibility());
        assertEquals(View.GONE, screen.suggestions2Card.getVisibility());

        // Location only works after this grant.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.87);
        here.setLongitude(2.33);
        // Stamped with the current time so the reading is recent.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .simulateLocation(here);
        screen.location2Button.performClick();
        settle();
        // The search is tied to the field whose button was tapped: only the second card shows
        // results.
        assertEquals(2, screen.activeField);
        assertEquals(View.VISIBLE, screen.suggestions2Card.getVisibility());
        assertEquals(View.GONE, screen.suggestions1Card.getVisibility());
        assertEquals(View.GONE, screen.progress2.getVisibility());
    }
}
