package com.renroza.nothing.widgetspro.componants.clock_r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import calendarwidgets.ClockTickReceiver;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The digital clock ClockNR: drawn from the time and the widget's size, kept fresh by the minute tick. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockNRTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // timeReceiver is static, so it outlives a test in the shared JVM; clearing it makes each
        // test start as if no clock had been placed yet.
        ClockNR.timeReceiver = null; // a new process for each test
    }

    private void unlock() {
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ClockNR", true).commit();
    }

    /**
     * Throws ClassCastException unless the view is an ImageView whose drawable is a
     * BitmapDrawable.
     */
    private static Bitmap bitmapOf(View view) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    @Test
    public void lockedClockLinksToTheStorePage() throws Exception {
        WidgetHost host = new WidgetHost(app);
        int id = host.place(ClockNR.class);
        host.view(id).findViewById(R.id.button).performClick();

        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.renroza.nothing.widgetspro", store.getDataString());
    }

    @Test
    public void minuteTickRedrawsTheHourAtTheWidgetsSizeIn24HourForm() throws Exception {
        unlock();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_24_hour_clock", true).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(ClockNR.class);

        // the launcher resizes the widget to 250 x 110 dp: short, so it is sized from its width capped at 200
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 110);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);
        // The hour is read on both sides of the tick because it may roll over in between; the
        // assertion accepts either.
        String before = new SimpleDateFormat("HH", Locale.getDefault()).format(new Date());
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        String after = new SimpleDateFormat("HH", Locale.getDefault()).format(new Date());

        Bitmap hour = bitmapOf(host.view(id).findViewById(R.id.cl1));
        // 200 * 0.3f = 60 px text size. The other arguments must match what the widget passes, or
        // sameAs fails on a pixel difference.
        boolean matches = hour.sameAs(TextBitmapCreator.createTextBitmap(app, before, 200 * 0.3f, 4, 3, false))
                || hour.sameAs(TextBitmapCreator.createTextBitmap(app, after, 200 * 0.3f, 4, 3, false));
        assertTrue("the hour image is the 24-hour hour drawn at 60 px text", matches);
    }

    @Test
    public void secondWidgetSharesTheOneTickReceiverAndTheLastRemovalUnregistersIt() throws Exception {
        unlock();
        WidgetHost host = new WidgetHost(app);
        host.place(ClockNR.class);
        host.place(ClockNR.class);
        // Two placements must leave exactly one registered tick receiver.
        assertEquals(1, tickReceivers());

        // onDisabled is called on a fresh instance; passing depends on the receiver being held
        // statically rather than per instance.
        new ClockNR().onDisabled(app);
        assertNull(ClockNR.timeReceiver);
        assertEquals(0, tickReceivers());
    }

    private int tickReceivers() {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver r = w.getBroadcastReceiver();
            // Only ClockTickReceivers registered for ACTION_TIME_TICK are counted, so other
            // receivers the app registers do not skew the result.
            if (r instanceof ClockTickReceiver && w.getIntentFilter().hasAction(Intent.ACTION_TIME_TICK)) {
                n++;
            }
        }
        return n;
    }
}
