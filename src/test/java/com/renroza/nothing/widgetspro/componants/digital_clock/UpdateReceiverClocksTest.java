package com.renroza.nothing.widgetspro.componants.digital_clock;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import app.clockwidget.DateClockWidget;
import app.clockwidget.DigitalOvalClockWidget;
import app.clockwidget.TimeTextClockWidget;

import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

/**
 * The clocks kept fresh by app.clockwidget.WidgetUpdateReceiver: each placed clock registers its kind of
 * the dispatcher, and the broadcast that kind listens for redraws it; one the kind ignores does not.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateReceiverClocksTest {
    private static final String TICK = Intent.ACTION_TIME_TICK;
    private static final String BATTERY = Intent.ACTION_BATTERY_CHANGED;

    /**
     * Each case is named by its clock class.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> clocks() {
        // clock, the broadcast its kind redraws on, one its kind ignores
        return Arrays.asList(new Object[][] {
            {DigitalAnalog.class, TICK, BATTERY}, {DigitalAnalogNew.class, TICK, BATTERY},
            {DigitalClockRounded.class, TICK, BATTERY}, {DigitalOvalClockWidget.class, TICK, BATTERY},
            {TimeTextClockWidget.class, TICK, BATTERY}, {HybridClockMulti.class, BATTERY, TICK},
            {LayerClock.class, TICK, BATTERY}, {LayerClock2.class, TICK, BATTERY},
            {NewClockDigi.class, TICK, BATTERY}, {NewClockDigi2.class, TICK, BATTERY},
            {DateClockWidget.class, TICK, BATTERY}, {ShapeClock.class, TICK, BATTERY},
            {SimpleTrans.class, TICK, BATTERY}, {TimeDateLarge.class, TICK, BATTERY},
            {TimeDateLargeEmoji.class, TICK, BATTERY},
        });
    }

    private final Class<?> clock;
    private final String redrawOn;
    private final String ignored;
    private final Application app = RuntimeEnvironment.getApplication();

    public UpdateReceiverClocksTest(Class<?> clock, String redrawOn, String ignored) {
        this.clock = clock;
        this.redrawOn = redrawOn;
        this.ignored = ignored;
    }

    @Test
    public void itsBroadcastRedrawsThePlacedClockAndAnIgnoredOneDoesNot() throws Exception {
        // a new process: the receiver the clock keeps in a static field is not registered yet
        for (Field f : clock.getDeclaredFields()) {
            // Every static BroadcastReceiver field is cleared, whatever its name. setAccessible
            // lets private ones be written.
            if (Modifier.isStatic(f.getModifiers()) && BroadcastReceiver.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(clock.getSimpleName(), true).commit();
        // Every update builds a new view object, so assertSame and assertNotSame below tell
        // whether an update reached the host.
        ShadowWidgetHost shadow = Shadow.extract(AppWidgetManager.getInstance(app));
        shadow.setAlwaysRecreateViewsDuringUpdate(true);
        WidgetHost host = new WidgetHost(app);
        int id = host.place(clock);
        Bundle options = new Bundle();
        // Min and max are the same, one fixed size of 250 x 110 dp.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 110);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 250);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 110);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);
        // Idles before the baseline is taken, so updates from placing and resizing are not
        // mistaken for a redraw.
        shadowOf(Looper.getMainLooper()).idle();

        View before = host.view(id);
        // The ignored broadcast goes first, while the baseline is still the view it must leave
        // unchanged.
        app.sendBroadcast(new Intent(ignored));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame("its kind ignores " + ignored, before, host.view(id));

        // For HybridClockMulti the roles swap: the battery broadcast redraws it and the tick is
        // ignored.
        app.sendBroadcast(new Intent(redrawOn));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(redrawOn + " redrew the clock", before, host.view(id));
    }
}
