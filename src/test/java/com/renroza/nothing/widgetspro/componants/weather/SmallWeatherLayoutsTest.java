/*
 * Checks the small weather widgets at a fixed screen size and density. placeFetched places each
 * widget, fetches weather for "Cairo" and returns the drawn view. Layouts.faults reports views
 * that overlap each other; overlaps involving the background images in UNDER are allowed, and
 * every other fault is collected and must come out empty. Further tests check the error panel
 * under a refused key, the sunny icons for Cairo, and that the rounded-centre alarm names its own
 * provider.
 */
package com.renroza.nothing.widgetspro.componants.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher;
import com.renroza.nothing.widgetspro.host.Layouts;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import weatherapi.WeatherApiServer;

/**
 * The small weather widgets (humidity, UV, air quality, visibility, wind, sun and moon times, the rounded,
 * oval and centred ones), unlocked, with their place fetched, at the launcher's size: each value the code
 * draws has a place of its own, and the error panel tells its state.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = ShadowWidgetHost.class)
public class SmallWeatherLayoutsTest {
    /** The base images and the humidity ring the code draws under the values. */
    private static final List<String> UNDER = Arrays.asList(
            "imageView_humidity", "circular_progress_humidity", "humidity_image", "weather_imageView", "wind_speed_bg_image");

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void theStandInsKey() throws Exception {
        // Runs after every test so that a refused key set by one test is not left in place for the
        // next.
        WeatherTestSupport.useKey(WeatherApiServer.KEY);
    }

    @Test
    public void eachValueHasAPlaceOfItsOwn() throws Exception {
        WeatherTestSupport.useKey(WeatherApiServer.KEY);
        List<Class<? extends BroadcastReceiver>> widgets = Arrays.asList(AirQualityWidget.class, AirQualityWidgetR.class,
                HumidityWidget.class, HumidityWidgetR.class, UVWidget.class, UVWidgetR.class, VisibilityWidget.class,
                VisibilityWidgetR.class, WindSpeedProvider.class, WindSpeedProviderR.class, SunTimesProvider.class,
                SunTimesProvider2R.class, SunTimesProviderR.class, SunsetAndSunrise.class, MoonPhaseIconWidget.class,
                MoonPhaseIconWidgetR.class, MoonriseOvalR.class, MoonsetOvalR.class, WeatherOvalR.class, WeatherRounded.class,
                WeatherRoundedR.class, WeatherRoundedCenter.class, WeatherRoundedCenterR.class, LocationWeatherCenter.class,
                LocationWeatherCenterR.class);
        List<String> faults = new ArrayList<>();
        for (Class<? extends BroadcastReceiver> widget : widgets) {
            // The oval widgets are placed at 180 × 80 dp and all others at 110 × 110 dp.
            int[] size = widget.getSimpleName().contains("Oval") ? new int[] {180, 80} : new int[] {110, 110};
            View view = WeatherTestSupport.placeFetched(app, widget, size, "Cairo");
            for (String fault : Layouts.faults(view, size[0], size[1])) {
                // An overlap is reported as "a covers b". Any other kind of fault splits into
                // fewer than two parts and is always kept. An overlap is dropped only if either
                // side is in UNDER; for example "weather_imageView covers x" is dropped.
                String[] pair = fault.split(" covers ");
                if (pair.length < 2 || !(UNDER.contains(pair[0]) || UNDER.contains(pair[1]))) {
                    faults.add(widget.getSimpleName() + ": " + fault);
                }
            }
        }
        // Comparing with an empty list makes a failure print every collected fault together.
        assertEquals(new ArrayList<String>(), faults);
    }

    @Test
    public void aRefusedKeyShowsTheErrorPanel() throws Exception {
        WeatherTestSupport.useKey("not-the-key");
        View center = WeatherTestSupport.placeFetched(app, LocationWeatherCenterR.class, new int[] {110, 110}, "Cairo");
        View rounded = WeatherTestSupport.placeFetched(app, WeatherRoundedCenterR.class, new int[] {110, 110}, "Cairo");

        // The two widgets use different ids for their error panel and content layout.
        assertShowsError(center, R.id.error_msg_layout, R.id.content_layout);
        assertShowsError(rounded, R.id.error_view, R.id.city_layout);
    }

    @Test
    public void aSunnyPlaceShowsTheSun() throws Exception {
        WeatherTestSupport.useKey(WeatherApiServer.KEY);
        // observations.csv: Cairo sunny
        assertEquals(R.drawable.sunny_with_background, icon(LocationWeatherCenter.class, R.id.imageView));
        assertEquals(R.drawable.sunnyw, icon(LocationWeatherCenterR.class, R.id.weather_icon));
        assertEquals(R.drawable.weather_sun, icon(WeatherRoundedCenter.class, R.id.weathericon));
    }

    private int icon(Class<? extends BroadcastReceiver> widget, int viewId) throws Exception {
        View view = WeatherTestSupport.placeFetched(app, widget, new int[] {110, 110}, "Cairo");
        return Launcher.imageResource((ImageView) view.findViewById(viewId));
    }

    @Test
    public void theRoundedCentreRAlarmReachesItsOwnProvider() {
        // The update intent is handed straight to onReceive. The scheduled alarm's saved intent
        // must then name WeatherRoundedCenterR explicitly as its component.
        new WeatherRoundedCenterR().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, WeatherRoundedCenterR.class));

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(WeatherRoundedCenterR.class.getName(), fired.getComponent().getClassName());
    }

    private static void assertShowsError(View widget, int panel, int content) {
        TextView error = widget.findViewById(panel);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Couldn't load weather", error.getText().toString());
        assertEquals(View.GONE, widget.findViewById(content).getVisibility());
        // In the error state the layout must have no overlaps at all, with no UNDER exception
        // applied here.
        assertTrue(Layouts.faults(widget, 110, 110).isEmpty());
    }
}
