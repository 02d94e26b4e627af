package com.renroza.nothing.widgetspro.componants.weather;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.appwidget.AppWidgetManager;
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

/** The three-day forecast tile: current and daily temperatures in the chosen unit, and its error state. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWidgetHost.class)
public class LocationAndWeatherWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test starts with the accepted key and the widget unlocked; the refused-key test
        // swaps the key afterwards.
        WeatherTestSupport.useKey(WeatherApiServer.KEY);
        WeatherTestSupport.unlock(app, LocationAndWeatherWidget.class);
    }

    /**
     * Places the widget, saves the place, sends an update and returns the view after all fetches
     * have settled.
     */
    private View placeAt(String place) throws Exception {
        WidgetHost host = new WidgetHost(app);
        int id = host.place(LocationAndWeatherWidget.class);
        WeatherTestSupport.settle();
        WeatherTestSupport.saveLocation(app, id, place);
        WeatherTestSupport.locationUpdated(app, id, 200, new LocationAndWeatherWidget(), AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        WeatherTestSupport.settle();
        return host.view(id);
    }

    @Test
    public void showsTodayAndTheForecastInFahrenheit() throws Exception {
        WeatherTestSupport.useFahrenheit(app);
        // Now is 13.2 °C: 13.2 × 9/5 + 32 = 55.76, shown as 56°.
        View widget = placeAt("Paris, Ile-de-France, France");

        // observations.csv: Paris 13.2 °C now, 8.5..15.5 °C today, 0.5 °C cooler each day after
        assertTrue(WeatherTestSupport.showsText(widget, R.id.w_tem, "56°", 200 * 0.115f, 4, 3));
        // Today 8.5 and 15.5 °C give 47.3 and 59.9, shown as 47° 60°. The next day is 0.5 °C
        // cooler: 46.4 and 59.0, shown as 46° 59°.
        assertTrue(WeatherTestSupport.showsText(widget, R.id.forcast_img_3, "47° 60°", 200 * 0.07f, 23, 3));
        assertTrue(WeatherTestSupport.showsText(widget, R.id.forcast_img_2, "46° 59°", 200 * 0.07f, 23, 3));
    }

    @Test
    public void aRefusedKeyShowsTheErrorState() throws Exception {
        // The server refuses this key, so the widget shows "Error" and "--°" in place of a
        // temperature.
        WeatherTestSupport.useKey("expired-key");
        View widget = placeAt("Paris");

        assertTrue(WeatherTestSupport.showsText(widget, R.id.w_desc, "Error", 200 * 0.11f, 4, 3));
        assertTrue(WeatherTestSupport.showsText(widget, R.id.w_tem, "--°", 200 * 0.115f, 4, 3));
    }
}
