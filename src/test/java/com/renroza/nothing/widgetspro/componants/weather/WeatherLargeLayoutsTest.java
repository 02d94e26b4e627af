/*
 * Checks that the large, two-row and square weather widgets lay out so each value fits at their
 * launcher size, and that an unknown place swaps the forecast for the error panel. setUp hands
 * WeatherTestSupport the server's key before every test. placeAt stores the Material You flag,
 * then passes the size as a {width, height} pair to WeatherTestSupport.placeFetched. placeFetched
 * returns the widget's view, which goes to Layouts.faults. The first test collects the faults of
 * every widget in both modes and asserts once at the end.
 */
package com.renroza.nothing.widgetspro.componants.weather;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Layouts;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import miretro.WeatherLargeWidget;
import miretro.WeatherLargeWidget2;
import weatherapi.WeatherApiServer;

/**
 * The large weather widgets (and the other layouts of their part) placed unlocked at their launcher
 * size with a place fetched show each value apart; an unknown place shows the error panel in place of the forecast.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = ShadowWidgetHost.class)
public class WeatherLargeLayoutsTest {
    /**
     * The Robolectric application that placeAt writes the default preferences of and places
     * widgets into.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every placement in either test happens after the key is set.
        WeatherTestSupport.useKey(WeatherApiServer.KEY);
    }

    /** Places the widget unlocked (the test's own call) at widthDp x heightDp, saves the place and refreshes it. */
    private View placeAt(Class<? extends BroadcastReceiver> widget, int widthDp, int heightDp, String place, boolean materialYou)
            throws Exception {
        // commit writes synchronously, so the flag is stored before the widget below is placed and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("material_you", materialYou).commit();
        return WeatherTestSupport.placeFetched(app, widget, new int[] {widthDp, heightDp}, place);
    }

    @Test
    public void eachValueHasAPlaceOfItsOwnAtTheLauncherSize() throws Exception {
        // Each row is {widget class, width dp, height dp}: the larger widgets at 250x180, the
        // location-and-weather ones at 250x110 and the squares at 110x110.
        Object[][] widgets = {
            {WeatherLargeWidget2.class, 250, 180}, {WeatherLargeWidget.class, 250, 180}, {WeatherLargeR.class, 250, 180},
            {WeatherBigL3.class, 250, 180}, {WeatherLarge2R.class, 250, 180},
            {LocationAndWeatherWidget2.class, 250, 110}, {LocationAndWeatherWidget2R.class, 250, 110},
            {LocationAndWeatherWidget.class, 250, 110}, {LocationAndWeatherWidgetR.class, 250, 110},
            {WeatherSquare.class, 110, 110}, {WeatherSquareR.class, 110, 110}};
        // Faults are gathered rather than asserted per widget, so one run names every failing
        // widget and mode.
        List<String> faults = new ArrayList<>();
        for (Object[] w : widgets) {
            @SuppressWarnings("unchecked")
            Class<? extends BroadcastReceiver> widget = (Class<? extends BroadcastReceiver>) w[0];
            // Each widget is placed twice, once with material_you off and once on, and each
            // placement is checked.
            for (boolean materialYou : new boolean[] {false, true}) {
                View view = placeAt(widget, (Integer) w[1], (Integer) w[2], "New York", materialYou);
                // LocationAndWeatherWidgetR draws its icon over a backdrop of the same drawable.
                for (String fault : Layouts.faults(view, (Integer) w[1], (Integer) w[2], "weather_icon_background", "weather_icon")) {
                    // Each fault is prefixed with the widget's simple name and, when it applies,
                    // the mode, so an entry tells which placement it came from.
                    faults.add(widget.getSimpleName() + (materialYou ? " (material you): " : ": ") + fault);
                }
            }
        }
        // Comparing with an empty list, rather than asserting emptiness, makes a failure print
        // every collected fault.
        assertEquals(new ArrayList<String>(), faults);
    }

    @Test
    public void anUnknownPlaceShowsTheErrorPanelInsteadOfTheForecast() throws Exception {
        // Row i holds {error panel id, forecast panel id} for widgets[i]; the two widgets use
        // different ids for the same two panels.
        int[][] panels = {{R.id.errorLayout, R.id.weatherLayout}, {R.id.sus_layout, R.id.main_layout}};
        Class<?>[] widgets = {WeatherLargeWidget2.class, WeatherLargeR.class};
        // Both widgets are placed with Material You off at 250x180 with "Atlantis" as the place.
        for (int i = 0; i < widgets.length; i++) {
            @SuppressWarnings("unchecked")
            View view = placeAt((Class<? extends BroadcastReceiver>) widgets[i], 250, 180, "Atlantis", false);

            // The error state itself must also lay out without a single fault at that size.
            assertEquals(List.of(), Layouts.faults(view, 250, 180));
            ViewGroup error = view.findViewById(panels[i][0]);
            assertEquals(View.VISIBLE, error.getVisibility());
            // The message must be the panel's first child; a different first child fails the cast
            // and so fails the test.
            assertEquals("Couldn't load weather", ((TextView) error.getChildAt(0)).getText().toString());
            // The forecast panel must be GONE, so it takes no room, not merely hidden.
            assertEquals(View.GONE, view.findViewById(panels[i][1]).getVisibility());
        }
    }
}
