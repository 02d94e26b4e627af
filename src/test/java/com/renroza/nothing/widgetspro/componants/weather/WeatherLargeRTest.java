/*
 * Places the large forecast widget at 250 by 180 dp with a saved place, then checks the current
 * weather, today's range, later days and the fallback for an unknown place. placeAt runs the full
 * sequence: place with a size, settle, and save the place under the widget's id. It then delivers
 * ACTION_APPWIDGET_UPDATE for that id straight to a new provider instance, settles again and
 * returns the view by id. The last test sets the place through the widget's own settings screen
 * instead, and checks that saving there redraws the same layout with the new place.
 */
package com.renroza.nothing.widgetspro.componants.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WeatherConfigActivityR;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import weatherapi.WeatherApiServer;

/** The large forecast tile at the size the launcher gives it (250 x 180 dp: cells of 56 dp). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWidgetHost.class)
public class WeatherLargeRTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WeatherTestSupport.useKey(WeatherApiServer.KEY);
        WeatherTestSupport.unlock(app, WeatherLargeR.class);
    }

    private View placeAt(String place) throws Exception {
        WidgetHost host = new WidgetHost(app);
        // The pair gives the width and height in dp for the widget's options.
        int id = host.place(WeatherLargeR.class, new int[] {250, 180});
        WeatherTestSupport.settle();
        WeatherTestSupport.saveLocation(app, id, place);
        // onReceive is called directly with the update action and only this id in
        // EXTRA_APPWIDGET_IDS, so only this widget is refreshed.
        new WeatherLargeR().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        WeatherTestSupport.settle();
        return host.view(id);
    }

    @Test
    public void showsTheCurrentWeatherAndTodaysRange() throws Exception {
        View widget = placeAt("New York, New York, United States of America");

        // observations.csv: New York 8.6 °C, sunny, 4..10 °C today
        assertTrue(WeatherTestSupport.showsText(widget, R.id.temp, "9°", 20, 7, 3));
        // From the full saved name, only New York is shown as the place.
        assertTrue(WeatherTestSupport.showsText(widget, R.id.temper, "New York", 8, 7, 3));
        assertTrue(WeatherTestSupport.showsText(widget, R.id.weather_desc, "Sunny", 8, 7, 3));
        assertTrue(WeatherTestSupport.showsText(widget, R.id.max_temp, "H 10°", 8, 7, 3));
        assertTrue(WeatherTestSupport.showsText(widget, R.id.min_temp, "L 4°", 8, 7, 3));
    }

    @Test
    public void theLastThreeColumnsShowTheirOwnDays() throws Exception {
        // The short name New York is enough to find the place here.
        View widget = placeAt("New York");

        // observations.csv: New York 4..10 °C today, 1.5 °C warmer each day: 8.5..14.5 °C three days ahead
        assertTrue(WeatherTestSupport.showsText(widget, R.id.day1_max_temp, "15°", 8, 7, 3));
        // Three days ahead, 14.5 shows as 15° and 8.5 as 9°, so halves round up.
        assertTrue(WeatherTestSupport.showsText(widget, R.id.day1_min_temp, "9°", 8, 7, 3));
    }

    @Test
    public void anUnknownPlaceShowsTheFallback() throws Exception {
        View widget = placeAt("Atlantis");

        // An unknown place hides main_layout with GONE instead of showing empty values.
        assertEquals(View.GONE, widget.findViewById(R.id.main_layout).getVisibility());
    }

    @Test
    public void savingAPlaceInItsScreenKeepsItsOwnLayout() throws Exception {
        WidgetHost host = new WidgetHost(app);
        // placeAt is not used here: the place is set through the screen started by tapping title.
        int id = host.place(WeatherLargeR.class, new int[] {250, 180});
        WeatherTestSupport.settle();
        shadowOf(app).clearNextStartedActivities();
        host.view(id).findViewById(R.id.title).performClick();
        WeatherConfigActivityR screen = Robolectric.buildActivity(WeatherConfigActivityR.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        screen.locationInput.setText("Tokyo");
        screen.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen's delayed redraw
        WeatherTestSupport.settle();

        View widget = host.view(id);
        // title is still found after the redraw, so the save kept this widget's own layout.
        assertNotNull(widget.findViewById(R.id.title));
        // observations.csv: Tokyo 16.9 °C
        assertTrue(WeatherTestSupport.showsText(widget, R.id.temp, "17°", 20, 7, 3));
        assertTrue(WeatherTestSupport.showsText(widget, R.id.temper, "Tokyo", 8, 7, 3));
    }
}
