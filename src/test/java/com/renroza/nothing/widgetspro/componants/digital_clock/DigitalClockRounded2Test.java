package com.renroza.nothing.widgetspro.componants.digital_clock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** DigitalClockRounded2 is redrawn through its ClockReceiver when the time zone changes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class DigitalClockRounded2Test {
    @Test
    public void timeZoneChangeRedrawsTheFaceAtTheWidgetsSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared so the placement below registers the receiver anew.
        DigitalClockRounded2.clockReceiver = null; // a new process for each test
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("DigitalClockRounded2", true).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(DigitalClockRounded2.class);
        // a tall widget (300 x 200 dp) is sized from its smaller side, 200 dp
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 300);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 200);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);

        // Only this broadcast drives the redraw; idling runs the receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        float density = app.getResources().getDisplayMetrics().density;
        // With density 2.625 the face is Math.round(200 * 2.625) = 525 px wide; at density 1.0 it
        // is 200 px.
        assertEquals(Math.round(200 * density), host.view(id).findViewById(R.id.digi_oval).getLayoutParams().width);
    }
}
