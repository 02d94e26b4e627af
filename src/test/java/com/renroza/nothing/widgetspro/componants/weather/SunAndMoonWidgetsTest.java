package com.renroza.nothing.widgetspro.componants.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.view.View;
import android.widget.ImageView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import java.time.ZonedDateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import weatherapi.WeatherApiServer;

/** Sun times and moon phase of the saved place on a given day (the stand-in's clock set to the summer solstice). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWidgetHost.class)
public class SunAndMoonWidgetsTest {
    /**
     * Shared by both tests and by the helpers, which take it as the context for preferences and
     * broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The clock must be fixed before any widget is placed, since placing triggers the first fetch.
     */
    @Before
    public void solstice() throws Exception {
        WeatherTestSupport.useKey(WeatherApiServer.KEY);
        // With a fixed noon UTC, the sun times and the moon phase below give the same answer on
        // every run.
        WeatherTestSupport.server().clock = ZonedDateTime.parse("2026-06-21T12:00:00Z");
    }

    @After
    public void now() throws Exception {
        // Clears the fixed clock so tests that run after this class don't get solstice answers.
        WeatherTestSupport.server().clock = null;
    }

    private View placeAt(Class<? extends BroadcastReceiver> widget, String place) throws Exception {
        WeatherTestSupport.unlock(app, widget);
        WidgetHost host = new WidgetHost(app);
        int id = host.place(widget);
        // Lets the placement's own update and its requests finish before the place is saved.
        WeatherTestSupport.settle();
        WeatherTestSupport.saveLocation(app, id, place);
        // The receiver is built by reflection, so each widget class needs a public no-argument
        // constructor.
        WeatherTestSupport.locationUpdated(app, id, 200, widget.getDeclaredConstructor().newInstance(), AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        WeatherTestSupport.settle();
        return host.view(id);
    }

    @Test
    public void sunriseAndSunsetOfReykjavikAtMidsummer() throws Exception {
        View widget = placeAt(SunsetAndSunrise.class, "Reykjavik, Capital Region, Iceland");

        // The text is expected at 10 % of the 200 dp handed to locationUpdated: 200 × 0.1 = 20.
        assertTrue(WeatherTestSupport.showsText(widget, R.id.sunrise_text, "02:54 AM", 200 * 0.1f, 4, 3));
        // The sunset falls after midnight, so it reads 12:03 AM. It is drawn in colour 2, not the
        // sunrise's 3.
        assertTrue(WeatherTestSupport.showsText(widget, R.id.sunset_text, "12:03 AM", 200 * 0.1f, 4, 2));
    }

    @Test
    public void moonPhaseIconOfTheDay() throws Exception {
        View widget = placeAt(MoonPhaseIconWidget.class, "Tokyo");

        // 2026-06-21: first quarter
        assertEquals(R.drawable.ic_moon_6, Launcher.imageResource((ImageView) widget.findViewById(R.id.imgMoonIcon)));
    }
}
