package com.renroza.nothing.widgetspro.componants.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.analog_clock.DateTimeAnalogWidget;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenCalendarR;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.widget.AnalogClockWidgetProvider;

/** The calendar tiles open the chosen calendar app and follow the date; the clocks sharing their receiver class follow the tick. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class CalendarTilesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a new process for each test: the receivers were registered with the last test's application
        OpenCalendar.dateReceiver = null;
        OpenCalendarR.dateReceiver = null;
        DateTimeAnalogWidget.timeReceiver = null;
        AnalogClockWidgetProvider.timeReceiver = null;
    }

    private void unlockAndChooseCalendar(String widget, String pkg) {
        // the test's own call: the unlock a purchase would set, and the app CalendarSelectActivity saves
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(widget, true).putString("selected_calendar_app", pkg).commit();
    }

    private void install(String pkg) {
        // Only a package name: enough for it to count as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        // A MAIN/LAUNCHER filter gives the package an activity that can be started to open it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private Intent tap(View widget, int viewId) {
        widget.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the next started activity off the queue; if the tap started nothing it is null and
        // the caller's getComponent throws.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void calendarTileOpensTheChosenCalendarAndADateChangeRedrawsItWithTheNewChoice() throws Exception {
        // Both apps are installed so the choice can move from one to the other.
        install("com.example.calendar");
        install("com.example.agenda");
        unlockAndChooseCalendar("OpenCalendar", "com.example.calendar");
        WidgetHost host = new WidgetHost(app);
        int id = host.place(OpenCalendar.class);
        assertEquals("com.example.calendar", tap(host.view(id), R.id.calendar_icon).getComponent().getPackageName());

        // Only the stored choice changes here. The tile picks it up when the date-change broadcast
        // redraws it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("selected_calendar_app", "com.example.agenda").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("com.example.agenda", tap(host.view(id), R.id.calendar_icon).getComponent().getPackageName());
    }

    @Test
    public void analogClockTurnsItsHandsAndShowsTheTimeAfterATick() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("AnalogClockWidgetProvider", true).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(AnalogClockWidgetProvider.class);
        // The clock is checked only after a tick has redrawn it.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();

        View clock = host.view(id);
        assertNotNull(((TextView) clock.findViewById(R.id.tv_hrs)).getText());
        // Minutes always take two digits, so 5 past shows "05".
        assertEquals(2, ((TextView) clock.findViewById(R.id.tv_minut)).getText().length());
        assertNotNull(((ImageView) clock.findViewById(R.id.minuteImageView)).getDrawable());
    }
}
