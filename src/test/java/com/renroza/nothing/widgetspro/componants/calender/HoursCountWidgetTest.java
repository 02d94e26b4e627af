package com.renroza.nothing.widgetspro.componants.calender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** The hours-left widget: one dot an hour, the hours gone white, the current one red, the rest grey. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class HoursCountWidgetTest {

    @Test
    public void dotsShowTheHoursPassedAndLeft() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The static receiver is cleared so placement registers it afresh, as in a new process.
        HoursCountWidget.receiver = null;
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("HoursCountWidget", true).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(HoursCountWidget.class);
        // The expected hour comes from the same default Calendar the widget reads.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        View widget = host.view(id);
        assertNotNull(((ImageView) widget.findViewById(R.id.remaining_hours_text)).getDrawable());
        for (int h = 0; h < 24; h++) {
            // Dots are looked up by name, hour_dot_0 to hour_dot_23. A name missing from the
            // resources yields id 0.
            int dot = app.getResources().getIdentifier("hour_dot_" + h, "id", app.getPackageName());
            int shown = Launcher.imageResource((ImageView) widget.findViewById(dot));
            // For example, at hour 9, dots 0 to 8 are white, dot 9 is red and dots 10 to 23 are
            // grey.
            int expected = h < hour ? R.drawable.white_dot_r2 : h == hour ? R.drawable.red_dot_r : R.drawable.grey_dot_r2;
            assertEquals("hour " + h, expected, shown);
        }
    }
}
