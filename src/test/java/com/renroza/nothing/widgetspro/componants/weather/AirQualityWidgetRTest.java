package com.renroza.nothing.widgetspro.componants.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.appwidget.AppWidgetManager;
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

/** The air-quality tile: the US AQI worked out from PM2.5 and its gauge step. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWidgetHost.class)
public class AirQualityWidgetRTest {

    @Test
    public void showsTheAqiOfThePm25Reading() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server answers only this key.
        WeatherTestSupport.useKey(WeatherApiServer.KEY);
        WeatherTestSupport.unlock(app, AirQualityWidgetR.class);
        WidgetHost host = new WidgetHost(app);
        int id = host.place(AirQualityWidgetR.class);
        // The placing updates finish before the place is saved and the update is sent.
        WeatherTestSupport.settle();
        WeatherTestSupport.saveLocation(app, id, "Cairo");
        WeatherTestSupport.locationUpdated(app, id, 200, new AirQualityWidgetR(), AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        WeatherTestSupport.settle();
        View widget = host.view(id);

        // observations.csv: Cairo PM2.5 48 -> (48 - 35.5) / 19.9 * 49 + 101 = 131
        assertTrue(WeatherTestSupport.showsText(widget, R.id.uv_value, "131", 200 * 0.12f, 4, 3));
        // 131 falls on the sixth gauge image, uv_p_5.
        assertEquals(R.drawable.uv_p_5, Launcher.imageResource((ImageView) widget.findViewById(R.id.aqi_progress_bar)));
    }
}
