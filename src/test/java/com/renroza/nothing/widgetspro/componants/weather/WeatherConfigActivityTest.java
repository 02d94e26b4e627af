package com.renroza.nothing.widgetspro.componants.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WeatherConfigActivity;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import weatherapi.WeatherApiServer;

/** Choose a location: the config screen searches places by name, saves the one picked, and the widget fetches for it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWidgetHost.class)
public class WeatherConfigActivityTest {

    @Test
    public void searchPickAndSaveAPlaceThenTheWidgetShowsItsWeather() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WeatherTestSupport.useKey(WeatherApiServer.KEY);
        WeatherTestSupport.unlock(app, HumidityWidget.class);
        WidgetHost host = new WidgetHost(app);
        int id = host.place(HumidityWidget.class);
        WeatherTestSupport.settle();

        shadowOf(app).clearNextStartedActivities();
        // On the humidity widget, the tap target is root_layout_humidity.
        host.view(id).findViewById(R.id.root_layout_humidity).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        // The widget must open the plain config screen, not the rounded one.
        assertEquals(WeatherConfigActivity.class.getName(), open.getComponent().getClassName());
        WeatherConfigActivity screen = Robolectric.buildActivity(WeatherConfigActivity.class, open).setup().get();

        screen.locationInput.setText("Lo"); // under three letters: no search
        assertEquals(View.GONE, screen.locationCard.getVisibility());
        // Typing past the minimum starts the search. Its answers arrive only after settle().
        screen.locationInput.setText("Lond");
        WeatherTestSupport.settle();
        ListView list = screen.suggestionList;
        assertTrue(screen.suggestions.size() > 0);
        // Picking a suggestion fills the input with the full place name.
        list.performItemClick(null, 0, 0);
        String place = screen.locationInput.getText().toString();
        assertTrue(place, place.startsWith("London"));

        screen.confirmButton.performClick();
        // Saving triggers the widget's fetch. settle() waits for it to finish and redraw.
        WeatherTestSupport.settle();
        // The pick is stored as-is, with the region and country included.
        assertEquals(place, app.getSharedPreferences("WeatherWidgetPrefs", 0).getString("location" + id, null));
        // observations.csv: London at 82 % humidity
        assertEquals(82, ((ProgressBar) host.view(id).findViewById(R.id.circular_progress_humidity)).getProgress());
    }
}
