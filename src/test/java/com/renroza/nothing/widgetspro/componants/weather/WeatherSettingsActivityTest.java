package com.renroza.nothing.widgetspro.componants.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WeatherAppSelectActivity;
import com.renroza.nothing.widgetspro.activities.WeatherSettingsActivity;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import weatherapi.WeatherApiServer;

/** WeatherSettingsActivity: the default place (checked against the search API) and the tap action; widgets without a place of their own use it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWidgetHost.class)
public class WeatherSettingsActivityTest {

    @Test
    public void unknownPlaceIsRefusedAKnownOneBecomesTheWidgetsDefault() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WeatherTestSupport.useKey(WeatherApiServer.KEY);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Started without an intent: this screen is not tied to a widget id.
        WeatherSettingsActivity screen = Robolectric.buildActivity(WeatherSettingsActivity.class).setup().get();

        // Tapping the location card opens the weather app picker.
        screen.locationCard.performClick();
        assertEquals(WeatherAppSelectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The custom option is chosen before saving, so the typed place is used.
        screen.customRadio.setChecked(true);
        screen.locationInput.setText("Atlantis");
        screen.saveButton.performClick();
        WeatherTestSupport.settle();
        assertEquals("Location not found. Please try again.", ShadowToast.getTextOfLatestToast());
        // The action type is stored as 1 even though the place was refused.
        assertEquals(1, prefs.getInt("weather_action_type", -1));
        // A refused place keeps the screen open so the user can retry.
        assertFalse(screen.isFinishing());

        screen.locationInput.setText("London");
        screen.saveButton.performClick();
        WeatherTestSupport.settle();
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
        // The default is stored exactly as typed, not as a full place name.
        assertEquals("London", prefs.getString("default_weather_location", null));
        assertTrue(screen.isFinishing());

        // a humidity widget with no place saved for it fetches for the default: observations.csv London 82 %
        WeatherTestSupport.unlock(app, HumidityWidget.class);
        WidgetHost host = new WidgetHost(app);
        // No saveLocation for this id, so the widget can fetch only for the default place.
        int id = host.place(HumidityWidget.class, new int[] {200, 200});
        WeatherTestSupport.settle();
        View widget = host.view(id);
        assertEquals(82, ((ProgressBar) widget.findViewById(R.id.circular_progress_humidity)).getProgress());
    }
}
