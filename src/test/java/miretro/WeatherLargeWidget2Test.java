/*
 * Robolectric tests for two weather widgets, run against a local weather API server and a shadowed
 * launcher host that places a widget at a given size and returns its current view. Each test
 * places a widget, stores or types a place, then waits for the server and the main looper to
 * settle before reading the view. The helper shows checks a result by rendering the expected text
 * again with TextBitmapCreator and comparing pixels with the bitmap in the widget's ImageView.
 * Helpers must run in order: place first, then saveInItsScreen or an update broadcast, so that the
 * widget id exists when its location key is written.
 */
package miretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WeatherConfigActivity;
import com.renroza.nothing.widgetspro.activities.WeatherConfigActivityR;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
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
import org.robolectric.shadows.ShadowToast;

import weatherapi.WeatherApiServer;

/**
 * The large forecast widget fed by WeatherWidgetCallback (code 25) at its launcher size (cells of 56 dp);
 * it and WeatherLargeWidget (code 22) redraw for the place saved in the screen their tap opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWidgetHost.class)
public class WeatherLargeWidget2Test {

    /**
     * Fails with a ClassCastException if the view's drawable is not a BitmapDrawable, and with a
     * NullPointerException if the id is not in this view tree.
     */
    private static boolean shows(View root, int viewId, String text, float size) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) root.findViewById(viewId)).getDrawable()).getBitmap();
        // Bitmap.sameAs is true only when size, config and every pixel match, so a different font
        // size, rounding or text all give false.
        return shown.sameAs(TextBitmapCreator.createTextBitmap(root.getContext(), text, size, 7, 3, false));
    }

    @Test
    public void showsTemperaturePlaceAndCondition() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WeatherApiServer.start();
        System.setProperty("weather.api.key", WeatherApiServer.KEY);
        // The flag is keyed by the widget's simple class name, the same key place builds from
        // widget.getSimpleName().
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("WeatherLargeWidget2", true).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(WeatherLargeWidget2.class, new int[] {250, 180});
        // A runnable that runs the tasks queued on the main looper, handed to settle so posted
        // widget work gets done while the server's replies are awaited.
        Runnable idle = () -> org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        WeatherApiServer.start().settle(idle);
        // The key is "location" plus the widget id, so id 3 reads "location3"; commit writes
        // synchronously, so the value is stored before the update below runs.
        app.getSharedPreferences("WeatherWidgetPrefs", 0).edit().putString("location" + id, "New York").commit();
        // The update broadcast goes straight to a new receiver instance and names only this widget
        // id.
        new WeatherLargeWidget2().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        WeatherApiServer.start().settle(idle);
        View widget = host.view(id);

        // observations.csv: New York 8.6 °C, sunny
        assertTrue(shows(widget, R.id.currentTemp, "9°", 20));
        // The view with id todayDate is expected to hold the place and locationName the condition.
        assertTrue(shows(widget, R.id.todayDate, "New York", 8));
        assertTrue(shows(widget, R.id.locationName, "Sunny", 8));
    }

    /**
     * JUnit creates a new test instance for each test method, so each test gets a fresh host built
     * on that test's application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final WidgetHost host = new WidgetHost(app);

    private void settle() throws Exception {
        WeatherApiServer.start().settle(() -> shadowOf(Looper.getMainLooper()).idle());
    }

    /** Places the widget unlocked (the test's own call) at 250 x 180 dp. */
    private int place(Class<?> widget) throws Exception {
        WeatherApiServer.start();
        System.setProperty("weather.api.key", WeatherApiServer.KEY);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(widget.getSimpleName(), true).commit();
        int id = host.place(widget, new int[] {250, 180});
        settle();
        return id;
    }

    /** Taps the widget, checks which screen opens, types the place there and confirms. */
    private View saveInItsScreen(int id, int tapView, Class<?> screen, String place) throws Exception {
        // Clearing first makes getNextStartedActivity return the activity started by this tap, not
        // one left from an earlier call.
        shadowOf(app).clearNextStartedActivities();
        host.view(id).findViewById(tapView).performClick();
        // Returns null when the tap started nothing, and the assertion below then fails with a
        // NullPointerException.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), open.getComponent().getClassName());
        if (screen == WeatherConfigActivity.class) {
            // setup runs create, start and resume, so the input and button fields exist before the
            // test types into them.
            WeatherConfigActivity config = Robolectric.buildActivity(WeatherConfigActivity.class, open).setup().get();
            config.locationInput.setText(place);
            config.confirmButton.performClick();
        } else {
            WeatherConfigActivityR config = Robolectric.buildActivity(WeatherConfigActivityR.class, open).setup().get();
            config.locationInput.setText(place);
            config.confirmButton.performClick();
        }
        settle();
        // The view is read again after settling, because the widget's redraw comes only after the
        // screen's confirm.
        return host.view(id);
    }

    /** Places the widget, saves New York for it and lets it fetch (its own update). */
    private View placeInNewYork(Class<? extends android.content.BroadcastReceiver> widget) throws Exception {
        int id = place(widget);
        app.getSharedPreferences("WeatherWidgetPrefs", 0).edit().putString("location" + id, "New York").commit();
        // Needs a public no-argument constructor on the receiver class; newInstance rethrows any
        // failure and fails the test.
        widget.getDeclaredConstructor().newInstance().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        settle();
        return host.view(id);
    }

    // observations.csv: New York 4..10 °C today, 1.5 °C warmer each day: 8.5..14.5 °C three days ahead

    @Test
    public void weatherLargeWidgetShowsTheFourthColumnsOwnDay() throws Exception {
        View widget = placeInNewYork(WeatherLargeWidget.class);

        // Three days ahead the high is 10 + 3 × 1.5 = 14.5 and the low 4 + 3 × 1.5 = 8.5, shown as
        // 15° and 9°, so halves round up.
        assertTrue(shows(widget, R.id.wlw12j42cdu5, "15°", 26));
        assertTrue(shows(widget, R.id.wlw12h42cdu5, "9°", 26));
    }

    @Test
    public void weatherLargeWidget2ShowsTheFourthColumnsOwnDay() throws Exception {
        View widget = placeInNewYork(WeatherLargeWidget2.class);

        // The same 14.5 and 8.5 °C days, drawn at size 8 in this layout instead of 26.
        assertTrue(shows(widget, R.id.maxTemp4, "15°", 8));
        assertTrue(shows(widget, R.id.minTemp4, "9°", 8));
    }

    @Test
    public void weatherLargeWidgetShowsThePlaceSavedInItsScreen() throws Exception {
        int id = place(WeatherLargeWidget.class);

        // observations.csv: Tokyo 16.9 °C, Cairo 27.5 °C; the temperature large, the place below (180 dp base)
        View widget = saveInItsScreen(id, R.id.wlwp, WeatherConfigActivity.class, "Tokyo");
        // 16.9 °C rounds to 17°, drawn at size 66.
        assertTrue(shows(widget, R.id.today_forecast_image, "17°", 66));
        assertTrue(shows(widget, R.id.wlw12wl, "Tokyo", 28));
        widget = saveInItsScreen(id, R.id.wlwp, WeatherConfigActivity.class, "Cairo");
        // 27.5 °C becomes 28°, again rounding the half up.
        assertTrue(shows(widget, R.id.today_forecast_image, "28°", 66));
        assertTrue(shows(widget, R.id.wlw12wl, "Cairo", 28));
        // The screen checks a typed place first: an unknown one is not saved, the widget keeps Cairo.
        widget = saveInItsScreen(id, R.id.wlwp, WeatherConfigActivity.class, "Atlantis");
        assertEquals("Location not found. Please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(widget, R.id.wlw12wl, "Cairo", 28));
    }

    @Test
    public void weatherLargeWidget2ShowsThePlaceSavedInItsScreen() throws Exception {
        int id = place(WeatherLargeWidget2.class);

        View widget = saveInItsScreen(id, R.id.widgetContainer, WeatherConfigActivityR.class, "Tokyo");
        assertTrue(shows(widget, R.id.currentTemp, "17°", 20));
        assertTrue(shows(widget, R.id.todayDate, "Tokyo", 8));
        saveInItsScreen(id, R.id.widgetContainer, WeatherConfigActivityR.class, "Cairo");
        // idleFor moves the looper clock on by one second, so tasks posted with a delay up to then
        // run before settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen's delayed redraw
        settle();
        widget = host.view(id);
        assertTrue(shows(widget, R.id.currentTemp, "28°", 20));
        assertTrue(shows(widget, R.id.todayDate, "Cairo", 8));
        // This screen saves a typed place as it is: the widget shows its error panel for an unknown one.
        widget = saveInItsScreen(id, R.id.widgetContainer, WeatherConfigActivityR.class, "Atlantis");
        // The error panel replaces the weather panel, so the test checks the visibility of both.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.errorLayout).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.weatherLayout).getVisibility());
    }
}
