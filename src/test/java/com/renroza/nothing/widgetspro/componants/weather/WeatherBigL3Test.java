/*
 * Checks the big three-day weather tile, placed at 250 × 180 dp with native graphics. Each test
 * selects the server key, unlocks and places the tile, and settles. It then saves a location for
 * that widget id and calls onReceive with an update naming the id, then settles again. After that
 * it reads the place name, the condition icon or the precipitation row from the drawn view. Saving
 * the location between placement and the update is required because the update reads the saved
 * place for that id.
 */
package com.renroza.nothing.widgetspro.componants.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import weatherapi.WeatherApiServer;

/** The big three-day tile at the launcher's size (250 x 180 dp: scaled by 180 dp). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWidgetHost.class)
public class WeatherBigL3Test {

    @Test
    public void showsThePlaceAndTheIconOfItsWeather() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WeatherTestSupport.useKey(WeatherApiServer.KEY);
        WeatherTestSupport.unlock(app, WeatherBigL3.class);
        WidgetHost host = new WidgetHost(app);
        // Placed at 250 × 180 dp; the size in text checks below is scaled from the 180.
        int id = host.place(WeatherBigL3.class, new int[] {250, 180});
        WeatherTestSupport.settle();
        WeatherTestSupport.saveLocation(app, id, "Cairo, Al Qahirah, Egypt");
        // The update goes straight to a new provider instance, with this widget's id in
        // EXTRA_APPWIDGET_IDS.
        new WeatherBigL3().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        WeatherTestSupport.settle();
        View widget = host.view(id);

        // The full saved name is "Cairo, Al Qahirah, Egypt", but only "Cairo" is expected on the
        // tile.
        assertTrue(WeatherTestSupport.showsText(widget, R.id.big_location_text, "Cairo", 180 * 0.08f, 15, 3));
        // observations.csv: Cairo sunny
        assertEquals(R.drawable.big_sunny, Launcher.imageResource((ImageView) widget.findViewById(R.id.weather_condition_icon)));
    }

    @Test
    public void showsThePrecipitationInMillimetres() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WeatherTestSupport.useKey(WeatherApiServer.KEY);
        WeatherTestSupport.unlock(app, WeatherBigL3.class);
        WidgetHost host = new WidgetHost(app);
        int id = host.place(WeatherBigL3.class, new int[] {250, 180});
        WeatherTestSupport.settle();
        WeatherTestSupport.saveLocation(app, id, "London");
        new WeatherBigL3().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        WeatherTestSupport.settle();

        // observations.csv: London 0.6 mm of rain (precip_mm)
        assertTrue(WeatherTestSupport.showsText(host.view(id), R.id.big_row_top_1,
                String.format(java.util.Locale.getDefault(), "Precipitation: %.1f mm", 0.6), 180 * 0.08f, 23, 3));
    }
}
