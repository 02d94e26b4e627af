package com.renroza.nothing.widgetspro.componants.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.compass_r.CompassSmallR;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;
import com.renroza.nothing.widgetspro.services.CompassService;
import com.renroza.nothing.widgetspro.services.CompassSmallRService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Compass widgets: a tap turns one on, its service reads the host's orientation sensor, and the dial follows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class CompassWidgetsTest {
    private Application app;
    private SensorManager sensors;
    private Sensor orientation;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The shadow SensorManager lists only sensors added to it, so this orientation sensor is
        // what the compass services find.
        orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        // These are static and persist between tests; the pulse gate is reopened and the last
        // direction forgotten.
        CompassWidgetLarge.compassEnabled = true;
        CompassWidgetLarge.lastDirection = null;
    }

    private void unlock(Class<?> widget) {
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(widget.getSimpleName(), true).commit();
    }

    private void heading(float degrees) {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] {degrees, 0f, 0f}).setTimestamp(1L).build());
    }

    @Test
    public void tapTurnsTheCompassOnAndTheDialFollowsTheSensorWithOnePulsePerDirection() throws Exception {
        unlock(CompassWidgetLarge.class);
        WidgetHost host = new WidgetHost(app);
        int id = host.place(CompassWidgetLarge.class);
        host.view(id).findViewById(R.id.compass_background).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CompassWidgetLarge.isWidgetActive(app, id));
        Intent started = shadowOf(app).getNextStartedService();
        // The tap may start other services first; skip them until CompassService appears. This
        // throws NullPointerException if it never starts.
        while (!started.getComponent().getClassName().equals(CompassService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }

        // Starting a service is only recorded, not run, so the service is created by hand to
        // register its sensor listener.
        Robolectric.buildService(CompassService.class).create();
        heading(89.6f);
        View dial = host.view(id).findViewById(R.id.compass_background);
        // 89.6 degrees is drawn as a rotation of -90: rounded to a whole degree and turned against
        // the heading.
        assertEquals(-90f, dial.getRotation(), 0f);
        assertEquals("East", CompassWidgetLarge.lastDirection);
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // One pulse shuts the gate; the assertions below show it reopens within 600 ms of looper
        // time.
        assertFalse(CompassWidgetLarge.compassEnabled); // no second pulse until the reset task runs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(CompassWidgetLarge.compassEnabled);
    }

    @Test
    public void headingsBetweenTheCardinalWindowsNameNoDirection() {
        // 355 lies in the North window, which spans 0 degrees.
        assertEquals("North", CompassWidgetLarge.headingToDirection(355f));
        assertEquals("West", CompassWidgetLarge.headingToDirection(258f));
        assertNull(CompassWidgetLarge.headingToDirection(45f));
        // Negative headings are not wrapped to 359, so -1 falls outside every window.
        assertNull(CompassWidgetLarge.headingToDirection(-1f));
    }

    @Test
    public void anInactiveSmallCompassRestsUnrotatedWhileItsServiceRuns() throws Exception {
        unlock(CompassSmallR.class);
        WidgetHost host = new WidgetHost(app);
        int id = host.place(CompassSmallR.class);
        Robolectric.buildService(CompassSmallRService.class).create();
        heading(120f);
        // An inactive widget is left unrotated and its north label hidden, even while its service
        // receives sensor events.
        assertEquals(0f, host.view(id).findViewById(R.id.compass_background).getRotation(), 0f);
        assertEquals(View.GONE, host.view(id).findViewById(R.id.textViewNorth).getVisibility());
    }
}
