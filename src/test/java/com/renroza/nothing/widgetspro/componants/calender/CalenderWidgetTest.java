package com.renroza.nothing.widgetspro.componants.calender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import receivers.TimeChangeReceiver;

/** The day/date/time widget: locked behind its pref, drawn when unlocked, redrawn by its time receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class CalenderWidgetTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CalenderWidget.timeReceiver = null; // a new process for each test
    }

    @Test
    public void lockedWidgetLinksToTheStorePage() throws Exception {
        WidgetHost host = new WidgetHost(app);
        int id = host.place(CalenderWidget.class);
        // With no unlock preference set, the placed view is the locked layout, and its click must
        // start the store activity.
        host.view(id).findViewById(R.id.unlicensedLayout).performClick();

        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.renroza.nothing.widgetspro", store.getDataString());
        // The locked layout has no content container, so the widget itself is not drawn.
        assertNull(host.view(id).findViewById(R.id.containert));
    }

    @Test
    public void dateChangeRedrawsTheDayDateAndTimeThroughTheRegisteredReceiver() throws Exception {
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("CalenderWidget", true).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(CalenderWidget.class);
        // Placing an unlocked widget creates the static receiver. The date-change broadcast below
        // reaches the widget only through it.
        assertNotNull(CalenderWidget.timeReceiver);
        boolean registered = false;
        // A registration counts only if it is this same instance and its filter has
        // ACTION_DATE_CHANGED. Any other receiver or action leaves registered false.
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            registered |= w.broadcastReceiver == CalenderWidget.timeReceiver && w.intentFilter.hasAction(Intent.ACTION_DATE_CHANGED);
        }
        assertTrue(registered);
        View placed = host.view(id);
        assertNotNull(placed.findViewById(R.id.containert));

        Bundle size = new Bundle(); // resized on the home screen
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 250);
        // The options are stored before the broadcast, so the redraw sees the new size.
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, size);
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        // Broadcasts are delivered on the main looper. Without idling, the receiver would not have
        // run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        View redrawn = host.view(id);
        float density = app.getResources().getDisplayMetrics().density;
        // The width is 250 dp in pixels: 250 px at density 1, 750 px at density 3.
        assertEquals(Math.round(250 * density), redrawn.findViewById(R.id.containert).getLayoutParams().width);
        // Every one of the four images must hold a drawable, so the redraw drew day, date, hour
        // and minute.
        for (int view : new int[] {R.id.day, R.id.date, R.id.hour, R.id.minute}) {
            assertNotNull(((ImageView) redrawn.findViewById(view)).getDrawable());
        }
    }
}
