package com.renroza.nothing.widgetspro.componants.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WeatherConfigActivityR;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import weatherapi.WeatherApiServer;

/** The rounded widgets' config screen: search, pick and save a place for the widget, then close with RESULT_OK. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWidgetHost.class)
public class WeatherConfigActivityRTest {

    @Test
    public void searchPickAndSaveAPlaceForTheRoundedWidget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WeatherTestSupport.useKey(WeatherApiServer.KEY);
        WeatherTestSupport.unlock(app, VisibilityWidgetR.class);
        WidgetHost host = new WidgetHost(app);
        // A square 200 × 200 dp placement, so no size-dependent layout switch applies.
        int id = host.place(VisibilityWidgetR.class, new int[] {200, 200});
        WeatherTestSupport.settle();

        shadowOf(app).clearNextStartedActivities();
        // On this layout, tapping widget_refresh starts the config screen for the widget's id.
        host.view(id).findViewById(R.id.widget_refresh).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        // setup() takes the screen through create, start and resume, so its listeners are live.
        WeatherConfigActivityR screen = Robolectric.buildActivity(WeatherConfigActivityR.class, open).setup().get();
        // Four letters, above the three-letter minimum for a search.
        screen.locationInput.setText("Mumb");
        // The search answers arrive through the test server, so suggestions stay empty until it
        // settles.
        WeatherTestSupport.settle();
        assertTrue(screen.suggestions.size() > 0);
        // The row view may be null. Item 0 is the first suggestion.
        screen.resultList.performItemClick(null, 0, 0);
        String place = screen.locationInput.getText().toString();
        assertTrue(place, place.startsWith("Mumbai"));

        screen.confirmButton.performClick();
        WeatherTestSupport.settle();
        // The config screen writes to the same file and key as saveLocation: "location" plus the
        // id.
        assertEquals(place, app.getSharedPreferences("WeatherWidgetPrefs", 0).getString("location" + id, null));
        // The screen finishes after a delay, so the clock has to move forward before it is
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
