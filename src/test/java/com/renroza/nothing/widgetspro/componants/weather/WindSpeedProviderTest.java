package com.renroza.nothing.widgetspro.componants.weather;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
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

/** The wind tile fetches current weather for its saved place; a refused key shows its error line. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWidgetHost.class)
public class WindSpeedProviderTest {
    /**
     * The refresh action passed to resizeAndRefresh, which hands it to a fresh WindSpeedProvider
     * instance.
     */
    private static final String REFRESH = "com.renroza.nothing.widgetspro.WIND_SPEED_UPDATE";

    @Before
    public void setKey() throws Exception {
        // Every test starts with the accepted key; the refused-key test replaces it before placing
        // the widget.
        WeatherTestSupport.useKey(WeatherApiServer.KEY);
    }

    private View placeAt(String place) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WeatherTestSupport.unlock(app, WindSpeedProvider.class);
        WidgetHost host = new WidgetHost(app);
        int id = host.place(WindSpeedProvider.class);
        WeatherTestSupport.settle();
        // The location is saved only after place has returned the widget id, and the refresh that
        // follows makes the widget read it.
        WeatherTestSupport.saveLocation(app, id, place);
        WeatherTestSupport.resizeAndRefresh(app, id, 200, new WindSpeedProvider(), REFRESH);
        WeatherTestSupport.settle();
        return host.view(id);
    }

    @Test
    public void showsTheWindOfTheSavedPlace() throws Exception {
        View widget = placeAt("Sydney, New South Wales, Australia");

        // observations.csv: Sydney 17.6 km/h from the SE
        assertTrue(WeatherTestSupport.showsText(widget, R.id.wind_speed_placeholder, "18 km/h", 200 * 0.08f, 4, 3));
        // Text sizes scale with the 200 width given to resizeAndRefresh: the speed at 200 * 0.08 =
        // 16 and this label at 200 * 0.09 = 18.
        assertTrue(WeatherTestSupport.showsText(widget, R.id.wind_speed, "Wind Speed | SE", 200 * 0.09f, 4, 3));
    }

    @Test
    public void aRefusedKeyShowsTheErrorLine() throws Exception {
        WeatherTestSupport.useKey("not-the-key");
        View widget = placeAt("Sydney");

        assertTrue(WeatherTestSupport.showsText(widget, R.id.wind_speed, "Wind Speed | ERROR", 200 * 0.09f, 4, 3));
        // With a refused key the speed must not appear, so a value left from another fetch fails
        // here.
        assertFalse(WeatherTestSupport.showsText(widget, R.id.wind_speed_placeholder, "18 km/h", 200 * 0.08f, 4, 3));
    }
}
