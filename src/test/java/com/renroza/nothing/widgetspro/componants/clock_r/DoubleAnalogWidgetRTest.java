package com.renroza.nothing.widgetspro.componants.clock_r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

/** The analog clock DoubleAnalogWidgetR: its hands are turned to the time on each tick. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class DoubleAnalogWidgetRTest {
    @Test
    public void handsPointAtTheCurrentHourAndMinute() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The static receiver is cleared so this test's placement registers its own.
        DoubleAnalogWidgetR.timeReceiver = null;
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("DoubleAnalogWidgetR", true).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(DoubleAnalogWidgetR.class);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 72);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 100);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);

        // The time is read before and after the tick, and either reading is accepted, since the
        // minute can change while the looper idles.
        Calendar before = Calendar.getInstance();
        app.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        Calendar after = Calendar.getInstance();

        View widget = host.view(id);
        float hourHand = widget.findViewById(R.id.cl22).getRotation();
        float minuteHand = widget.findViewById(R.id.cl23).getRotation();
        assertTrue(hourHand == hourAngle(before) || hourHand == hourAngle(after));
        // Each minute is 6 degrees, e.g. minute 15 gives 90.
        assertTrue(minuteHand == before.get(Calendar.MINUTE) * 6 || minuteHand == after.get(Calendar.MINUTE) * 6);
        // the height is capped at 72 dp, and each dial is 51% of it
        float density = app.getResources().getDisplayMetrics().density;
        // 72 * 0.51 = 36.72 dp; at density 2 that is 73.44, rounded to 73 px. The delta of 1
        // absorbs rounding done differently in the widget.
        assertEquals(Math.round(72 * 0.51f * density), widget.findViewById(R.id.cl22).getLayoutParams().height, 1);
    }

    private static float hourAngle(Calendar c) {
        // HOUR runs 0 to 11: 30 degrees per hour plus 0.5 per minute, e.g. 3:30 gives 90 + 15 =
        // 105.
        return c.get(Calendar.HOUR) * 30 + c.get(Calendar.MINUTE) * 0.5f;
    }
}
