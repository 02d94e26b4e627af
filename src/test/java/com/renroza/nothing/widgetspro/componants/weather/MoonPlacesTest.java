package com.renroza.nothing.widgetspro.componants.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WeatherConfigActivity;
import com.renroza.nothing.widgetspro.activities.WeatherConfigActivityR;
import com.renroza.nothing.widgetspro.host.Launcher;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import java.time.ZonedDateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import weatherapi.WeatherApiServer;

/**
 * The moon widgets show the place saved in their config screen. The stand-in's clock is set to
 * 2026-06-23 20:00 UTC: Tokyo's date is already the 24th (waxing gibbous), Cairo's and New York's
 * the 23rd (first quarter).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWidgetHost.class)
public class MoonPlacesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WidgetHost host = new WidgetHost(app);

    @Before
    public void clock() throws Exception {
        WeatherTestSupport.useKey(WeatherApiServer.KEY);
        // The server's clock is fixed, so moon times and phases come out the same on every run.
        WeatherTestSupport.server().clock = ZonedDateTime.parse("2026-06-23T20:00:00Z");
    }

    @After
    public void now() throws Exception {
        // The fixed clock is cleared so it does not carry into other tests.
        WeatherTestSupport.server().clock = null;
    }

    /** Taps the widget and saves the place in the rounded widgets' screen. */
    private View saveInScreenR(int id, int tapView, String place) throws Exception {
        // Earlier started activities are dropped, so the next one is the screen this tap opened.
        shadowOf(app).clearNextStartedActivities();
        host.view(id).findViewById(tapView).performClick();
        WeatherConfigActivityR screen = Robolectric.buildActivity(WeatherConfigActivityR.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        screen.locationInput.setText(place);
        screen.confirmButton.performClick();
        WeatherTestSupport.settle();
        return host.view(id);
    }

    private boolean showsTime(View widget, String time) {
        // The text size is a quarter of the 72 height these widgets are placed at.
        return WeatherTestSupport.showsText(widget, R.id.moon_time1, time, 72 * 0.25f, 4, 3);
    }

    @Test
    public void moonriseOfTheSavedPlace() throws Exception {
        WeatherTestSupport.unlock(app, MoonriseOvalR.class);
        int id = host.place(MoonriseOvalR.class, new int[] {160, 72});
        WeatherTestSupport.settle();
        // Before any place is saved, the widget shows New York.
        assertTrue(showsTime(host.view(id), "12:06")); // New York, the default

        assertTrue(showsTime(saveInScreenR(id, R.id.widget_container, "Tokyo"), "11:56"));
        assertTrue(showsTime(saveInScreenR(id, R.id.widget_container, "Cairo"), "12:35"));
    }

    @Test
    public void moonsetOfTheSavedPlace() throws Exception {
        WeatherTestSupport.unlock(app, MoonsetOvalR.class);
        int id = host.place(MoonsetOvalR.class, new int[] {160, 72});
        WeatherTestSupport.settle();

        assertTrue(showsTime(saveInScreenR(id, R.id.widget_container, "Tokyo"), "2:30"));
        assertTrue(showsTime(saveInScreenR(id, R.id.widget_container, "Cairo"), "2:40"));
    }

    /**
     * The phase widget opens its config screen from its icon and uses the unrounded screen.
     */
    private int phaseAfterSaving(int id, String place) throws Exception {
        shadowOf(app).clearNextStartedActivities();
        host.view(id).findViewById(R.id.widget_icon).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        WeatherConfigActivity screen = Robolectric.buildActivity(WeatherConfigActivity.class, open).setup().get();
        screen.locationInput.setText(place);
        screen.confirmButton.performClick();
        WeatherTestSupport.settle();
        return Launcher.imageResource((ImageView) host.view(id).findViewById(R.id.imgMoonIcon));
    }

    @Test
    public void moonPhaseOfTheSavedPlace() throws Exception {
        WeatherTestSupport.unlock(app, MoonPhaseIconWidget.class);
        int id = host.place(MoonPhaseIconWidget.class, new int[] {110, 110});
        WeatherTestSupport.settle();

        // At the fixed instant Tokyo's local date is a day ahead of Cairo's, so its phase is one
        // image further on.
        assertEquals(R.drawable.ic_moon_7, phaseAfterSaving(id, "Tokyo"));
        assertEquals(R.drawable.ic_moon_6, phaseAfterSaving(id, "Cairo"));
    }
}
