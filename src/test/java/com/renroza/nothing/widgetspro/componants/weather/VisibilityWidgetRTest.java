package com.renroza.nothing.widgetspro.componants.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import weatherapi.WeatherApiServer;

/** The visibility tile after the config screen saved a place: its value, its tap, and an unknown place. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWidgetHost.class)
public class VisibilityWidgetRTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WidgetHost host;
    private int id;

    @Before
    public void setUp() throws Exception {
        WeatherTestSupport.useKey(WeatherApiServer.KEY);
        // Without the unlock flag the widget would not draw its weather views.
        WeatherTestSupport.unlock(app, VisibilityWidgetR.class);
        host = new WidgetHost(app);
        id = host.place(VisibilityWidgetR.class);
        WeatherTestSupport.settle();
    }

    private View savePlace(String place) throws Exception {
        WeatherTestSupport.saveLocation(app, id, place);
        // The rounded widget's action string carries the app's own package prefix.
        WeatherTestSupport.locationUpdated(app, id, 200, new VisibilityWidgetR(), "com.renroza.nothing.widgetspro.LOCATION_UPDATED");
        WeatherTestSupport.settle();
        return host.view(id);
    }

    @Test
    public void showsTheVisibilityOfTheSavedPlaceAndTapOpensItsConfigScreen() throws Exception {
        View widget = savePlace("Mumbai, Maharashtra, India");

        // observations.csv: Mumbai 5.0 km
        assertTrue(WeatherTestSupport.showsText(widget, R.id.weather_aqi_value, "5 Km", 200 * 0.08f, 4, 3));
        shadowOf(app).clearNextStartedActivities();
        // Tapping the refresh view opens the config screen, not a new fetch.
        widget.findViewById(R.id.widget_refresh).performClick();
        Intent config = shadowOf(app).getNextStartedActivity();
        assertEquals("com.renroza.nothing.widgetspro.activities.WeatherConfigActivityR", config.getComponent().getClassName());
        // -1 is only the fallback. The screen must receive the id of the widget that was tapped.
        assertEquals(id, config.getIntExtra("appWidgetId", -1));
    }

    @Test
    public void anUnknownPlaceAsksForARetry() throws Exception {
        View widget = savePlace("Atlantis");

        // The retry message is drawn at 9 % of 200 dp, which is 18, larger than the 16 of a value.
        assertTrue(WeatherTestSupport.showsText(widget, R.id.weather_aqi_value, "Tap to retry...!", 200 * 0.09f, 4, 3));
    }
}
