package com.renroza.nothing.widgetspro.componants.digital_clock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;

/**
 * Every clock widget of the part, placed locked, unlocked and unlocked in Material You, then
 * resized and ticked: each draws its views without an error (a size the launcher has not sent
 * yet, a view of the wrong kind, a font asset missing).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class ClockWidgetsDrawTest {
    /**
     * Classes are loaded by name. A renamed or removed class makes Class.forName throw outside the
     * try, which ends the test at once instead of being collected.
     */
    static final String[] ALL = {
            "app.clockwidget.ClockWidgetProvider",
            "app.widget.ClockWidgetVariantA",
            "app.widget.ClockWidgetVariantB",
            "app.widget.ClockWidgetVariantC",
            "com.renroza.nothing.widgetspro.componants.analog_clock.Analog11Widget",
            "com.renroza.nothing.widgetspro.componants.analog_clock.Analog12Widget",
            "com.renroza.nothing.widgetspro.componants.analog_clock.Analog13Widget",
            "com.renroza.nothing.widgetspro.componants.analog_clock.Analog1Widget",
            "com.renroza.nothing.widgetspro.componants.analog_clock.Analog2Widget",
            "com.renroza.nothing.widgetspro.componants.analog_clock.Analog3Widget",
            "com.renroza.nothing.widgetspro.componants.analog_clock.Analog4Widget",
            "com.renroza.nothing.widgetspro.componants.analog_clock.Analog7Widget",
            "com.renroza.nothing.widgetspro.componants.analog_clock.Analog9Widget",
            "com.renroza.nothing.widgetspro.componants.clock_r.AlarmClock2R",
            "com.renroza.nothing.widgetspro.componants.clock_r.AlarmClockOvalR",
            "com.renroza.nothing.widgetspro.componants.clock_r.AlarmClockR",
            "com.renroza.nothing.widgetspro.componants.clock_r.AlarmClockWidgetBarR",
            "com.renroza.nothing.widgetspro.componants.clock_r.AmPmWidgetR",
            "com.renroza.nothing.widgetspro.componants.clock_r.ClockNR",
            "com.renroza.nothing.widgetspro.componants.clock_r.DigitalAnalogR",
            "com.renroza.nothing.widgetspro.componants.clock_r.DigitalClockOval2R",
            "com.renroza.nothing.widgetspro.componants.clock_r.DigitalOvalClockWidgetR",
            "com.renroza.nothing.widgetspro.componants.clock_r.DoubleAnalogWidgetR",
            "com.renroza.nothing.widgetspro.componants.clock_r.HorizantalClock1",
            "com.renroza.nothing.widgetspro.componants.clock_r.HorizantalClock2",
            "com.renroza.nothing.widgetspro.componants.clock_r.HorizantalTimeWidgetR",
            "com.renroza.nothing.widgetspro.componants.clock_r.LayerClock2R",
            "com.renroza.nothing.widgetspro.componants.clock_r.LayerClockR",
            "com.renroza.nothing.widgetspro.componants.clock_r.NewClockDigi2R",
            "com.renroza.nothing.widgetspro.componants.clock_r.NewClockDigi3R",
            "com.renroza.nothing.widgetspro.componants.clock_r.NewClockDigi4R",
            "com.renroza.nothing.widgetspro.componants.clock_r.NewClockDigiR",
            "com.renroza.nothing.widgetspro.componants.clock_r.ShapeClockR",
            "com.renroza.nothing.widgetspro.componants.clock_r.TimeDateLargeR",
            "com.renroza.nothing.widgetspro.componants.digital_clock.AlarmClock",
            "com.renroza.nothing.widgetspro.componants.digital_clock.AlarmClock2",
            "com.renroza.nothing.widgetspro.componants.digital_clock.ClockN",
            "com.renroza.nothing.widgetspro.componants.digital_clock.ClockNTrans",
            "com.renroza.nothing.widgetspro.componants.digital_clock.DigitalClockRounded2",
            "com.renroza.nothing.widgetspro.componants.digital_clock.DigitalClockRounded3",
            "com.renroza.nothing.widgetspro.componants.digital_clock.NewClockDigi3"
    };

    @Test
    public void everyClockDrawsLockedAndUnlockedThroughPlacementResizeAndTick() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StringBuilder fails = new StringBuilder();
        for (String name : ALL) {
            Class<?> c = Class.forName(name);
            // Each pass places a new widget, so every clock is placed three times.
            for (int state = 0; state < 3; state++) {
                // one widget at a time: the receivers the last one registered are let go
                for (ShadowApplication.Wrapper w : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
                    // The loop walks a copy, so unregistering cannot change the list being
                    // iterated.
                    app.unregisterReceiver(w.getBroadcastReceiver());
                }
                // locked, unlocked, unlocked with Material You colours
                PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(c.getSimpleName(), state > 0)
                        .putBoolean("material_you", state == 2).commit();
                // Any Throwable, errors included, is recorded and the loop goes on. One run
                // therefore lists every failing clock and state.
                try {
                    WidgetHost host = new WidgetHost(app);
                    int id = host.place(c);
                    Bundle o = new Bundle();
                    // Placement has already drawn without options. These options then resize it
                    // with all four bounds set: min 250 x 110 dp, max 300 x 200 dp.
                    o.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
                    o.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 110);
                    o.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 300);
                    o.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 200);
                    AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, o);
                    // The tick reaches whatever receivers this widget registered while it was
                    // placed.
                    app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
                    shadowOf(Looper.getMainLooper()).idle();
                    // Reading the hosted view is inside the try, so a failure there is recorded
                    // too.
                    host.view(id);
                } catch (Throwable t) {
                    fails.append(name).append(" state ").append(state).append(": ").append(t).append('\n');
                }
            }
        }
        // Comparing with the empty string puts every collected failure, one per line, into the
        // assertion message.
        assertEquals("", fails.toString());
    }
}
