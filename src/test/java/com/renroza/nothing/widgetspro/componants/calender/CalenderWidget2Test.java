package com.renroza.nothing.widgetspro.componants.calender;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The day marker takes the saved colour, drawn opaque; the red default when none is saved. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class CalenderWidget2Test {

    @Test
    public void dayMarkerTakesTheSavedColourOpaque() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The static receiver outlives a test in the same JVM. Clearing it makes this test start
        // as a new process would.
        CalenderWidget2.timeReceiver = null;
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("CalenderWidget2", true).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(CalenderWidget2.class);
        // With no colour saved, the marker's filter is the default #ff2c4b applied with SRC_ATOP.
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#ff2c4b"), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) host.view(id).findViewById(R.id.day_bg)).getColorFilter());

        // For example, 0x4000C853 has alpha 0x40. The expected filter below is 0xFF00C853, which
        // keeps the same RGB with alpha forced to 0xFF.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("widget_red_color", 0x4000C853).commit();
        // A new placement reads the preferences again, so it picks up the colour saved after the
        // first one.
        int again = host.place(CalenderWidget2.class);
        assertEquals(new PorterDuffColorFilter(0xFF00C853, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) host.view(again).findViewById(R.id.day_bg)).getColorFilter());
    }
}
