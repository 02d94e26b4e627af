/*
 * Checks the humidity widgets against WeatherApiServer's data, with native graphics so text can be
 * measured. Each test selects the server key, unlocks and places the widget, and settles. It then
 * saves "London" for that widget id, sends the location-updated broadcast through a new provider
 * instance, and settles again before reading the ring and text. The location is saved after
 * placement because it is stored per widget id, which exists only once the widget is placed.
 */
package com.renroza.nothing.widgetspro.componants.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.ProgressBar;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import weatherapi.WeatherApiServer;

/** The humidity ring of the saved place, with its dew point in the chosen unit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWidgetHost.class)
public class HumidityWidgetTest {

    @Test
    public void ringShowsTheHumidityAndTheDewPointFollowsTheUnit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WeatherTestSupport.useKey(WeatherApiServer.KEY);
        WeatherTestSupport.unlock(app, HumidityWidget.class);
        // Choosing Fahrenheit makes the widget show the dew point in °F.
        WeatherTestSupport.useFahrenheit(app);
        WidgetHost host = new WidgetHost(app);
        int id = host.place(HumidityWidget.class);
        WeatherTestSupport.settle();
        WeatherTestSupport.saveLocation(app, id, "London");
        WeatherTestSupport.locationUpdated(app, id, 200, new HumidityWidget(), "com.example.weatherwidget.LOCATION_UPDATED");
        WeatherTestSupport.settle();
        View widget = host.view(id);

        // observations.csv: London 11.4 °C at 82 % humidity
        assertEquals(82, ((ProgressBar) widget.findViewById(R.id.circular_progress_humidity)).getProgress());
        // The expected dew point uses the same server helpers: dewPoint(11.4, 82) gives °C, f
        // converts it to °F, and round1 keeps one decimal. The number is therefore never written
        // out by hand.
        double dewPointF = WeatherApiServer.round1(WeatherApiServer.f(WeatherApiServer.dewPoint(11.4, 82)));
        // The expected text joins the rounded double with " Dew Point" through Java's default
        // double-to-string conversion.
        assertTrue(WeatherTestSupport.showsText(widget, R.id.humidity_dewpoint, dewPointF + " Dew Point", 200 * 0.08f, 4, 3));
    }

    @Test
    public void theRTileShowsTheHumidityValue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WeatherTestSupport.useKey(WeatherApiServer.KEY);
        WeatherTestSupport.unlock(app, HumidityWidgetR.class);
        WidgetHost host = new WidgetHost(app);
        // The rounded variant gets no Fahrenheit setting, and its check is only the humidity
        // percentage.
        int id = host.place(HumidityWidgetR.class);
        WeatherTestSupport.settle();
        WeatherTestSupport.saveLocation(app, id, "London");
        WeatherTestSupport.locationUpdated(app, id, 200, new HumidityWidgetR(), "com.example.weatherwidget.LOCATION_UPDATED");
        WeatherTestSupport.settle();

        // observations.csv: London at 82 % humidity
        assertTrue(WeatherTestSupport.showsText(host.view(id), R.id.humidity, "82%", 200 * 0.09f, 4, 3));
    }
}
