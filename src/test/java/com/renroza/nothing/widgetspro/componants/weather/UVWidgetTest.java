/*
 * Places the UV widgets with a saved place and a fetched weather answer, then checks the value
 * text, the level text, the gauge image and where a tap leads. The setup runs a fixed sequence:
 * set the key for weather requests, unlock, place, settle, save the place under the widget's id,
 * send the location-updated broadcast, settle again, and only then take the view. The R variant
 * repeats that sequence on its own host, and the tap test sends the update again after writing its
 * preferences, then fetches the view again by id.
 */
package com.renroza.nothing.widgetspro.componants.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher;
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

/** The UV tile for a saved place, and its tap opening the weather app the user chose. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWidgetHost.class)
public class UVWidgetTest {
    /**
     * Initialised for each test, since JUnit creates a new instance for every test method.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private WidgetHost host;
    /**
     * id and widget are set in placeInCairo and read by the tests; tapOpensTheChosenWeatherApp
     * replaces widget after its redraw.
     */
    private int id;
    private View widget;

    @Before
    public void placeInCairo() throws Exception {
        WeatherTestSupport.useKey(WeatherApiServer.KEY);
        WeatherTestSupport.unlock(app, UVWidget.class);
        host = new WidgetHost(app);
        id = host.place(UVWidget.class);
        WeatherTestSupport.settle();
        WeatherTestSupport.saveLocation(app, id, "Cairo, Al Qahirah, Egypt");
        WeatherTestSupport.locationUpdated(app, id, 180, new UVWidget(), "com.example.weatherwidget.LOCATION_UPDATED");
        WeatherTestSupport.settle();
        widget = host.view(id);
    }

    @Test
    public void showsTheUvIndexItsLevelAndGauge() {
        // observations.csv: Cairo UV 8
        assertTrue(WeatherTestSupport.showsText(widget, R.id.uv_value, "8", 180 * 0.12f, 4, 3));
        assertTrue(WeatherTestSupport.showsText(widget, R.id.uv_status, "VERY HIGH", 180 * 0.072f, 26, 1));
        // For UV 8 the gauge image is uv_p_8.
        assertEquals(R.drawable.uv_p_8, Launcher.imageResource((ImageView) widget.findViewById(R.id.uv_progress)));
    }

    @Test
    public void theRTileShowsTheUvIndex() throws Exception {
        WeatherTestSupport.unlock(app, UVWidgetR.class);
        WidgetHost rHost = new WidgetHost(app);
        // The R variant goes through the same steps on its own host and id; only its value text is
        // checked.
        int rId = rHost.place(UVWidgetR.class);
        WeatherTestSupport.settle();
        WeatherTestSupport.saveLocation(app, rId, "Cairo, Al Qahirah, Egypt");
        WeatherTestSupport.locationUpdated(app, rId, 180, new UVWidgetR(), "com.example.weatherwidget.LOCATION_UPDATED");
        WeatherTestSupport.settle();

        // observations.csv: Cairo UV 8
        assertTrue(WeatherTestSupport.showsText(rHost.view(rId), R.id.uv_value, "8", 180 * 0.12f, 4, 3));
    }

    @Test
    public void tapOpensTheChosenWeatherApp() throws Exception {
        String weatherApp = "com.example.weather";
        ComponentName main = new ComponentName(weatherApp, weatherApp + ".Main");
        shadowOf(app.getPackageManager()).installPackage(new android.content.pm.PackageInfo() {{ packageName = weatherApp; }});
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN and LAUNCHER filter makes the package resolvable as a launchable app.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // what WeatherAppSelectActivity saves
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("weather_action_type", 0).putString("selected_weather_app", weatherApp).commit();
        // The weather app choice is written after setup placed the widget, so the update is sent
        // again and the view is taken anew before clicking.
        WeatherTestSupport.locationUpdated(app, id, 180, new UVWidget(), "com.example.weatherwidget.LOCATION_UPDATED");
        WeatherTestSupport.settle();
        widget = host.view(id);
        // Clears activities started during placing and updating, so the next one read comes from
        // the click.
        shadowOf(app).clearNextStartedActivities();

        widget.findViewById(R.id.humidity_container).performClick();

        assertEquals(weatherApp, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }
}
