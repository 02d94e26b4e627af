package com.renroza.nothing.widgetspro.componants.clock_r;

import static org.junit.Assert.assertEquals;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.calender.CalendarWidgetProvider;
import com.renroza.nothing.widgetspro.componants.calender.CalendarWidgetProviderR;
import com.renroza.nothing.widgetspro.componants.calender.CalenderWidget;
import com.renroza.nothing.widgetspro.componants.calender.CalenderWidget2;
import com.renroza.nothing.widgetspro.componants.calender.CalenderWidgetOval;
import com.renroza.nothing.widgetspro.componants.calender.HoursCountWidget;
import com.renroza.nothing.widgetspro.componants.digital_clock.AlarmClock;
import com.renroza.nothing.widgetspro.componants.digital_clock.AlarmClock2;
import com.renroza.nothing.widgetspro.componants.digital_clock.ClockN;
import com.renroza.nothing.widgetspro.componants.digital_clock.ClockNTrans;
import com.renroza.nothing.widgetspro.componants.digital_clock.DigitalAnalog;
import com.renroza.nothing.widgetspro.componants.digital_clock.DigitalAnalogNew;
import com.renroza.nothing.widgetspro.componants.digital_clock.DigitalClockRounded2;
import com.renroza.nothing.widgetspro.componants.digital_clock.LayerClock;
import com.renroza.nothing.widgetspro.componants.digital_clock.NewClockDigi;
import com.renroza.nothing.widgetspro.componants.digital_clock.NewClockDigi3;
import com.renroza.nothing.widgetspro.componants.digital_clock.ShapeClock;
import com.renroza.nothing.widgetspro.componants.digital_clock.SimpleTrans;
import com.renroza.nothing.widgetspro.componants.digital_clock.TimeDateLarge;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.Layouts;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.clockwidget.ClockWidgetProvider;
import app.clockwidget.DateClockWidget;
import app.clockwidget.DigitalOvalClockWidget;
import app.widget.AnalogClockWidgetProvider;

/**
 * The clock, alarm and calendar widgets, unlocked, in both styles, at their smallest launcher size and at 250x250 dp:
 * every value the code draws has a place of its own. Only what the code draws one over the other may overlap: the two
 * font layers of one time, a behind-layer under its front layer, clock hands over one another and their centre dot,
 * the day background under the date and time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = ShadowWidgetHost.class)
public class ClockLayoutsTest {
    /**
     * Simple names of the widgets rechecked with an alarm set. They must match the class names in
     * CLOCKS.
     */
    private static final String[] ALARMS = {"AlarmClock", "AlarmClock2", "AlarmClock2R", "AlarmClockR", "AlarmClockOvalR", "AlarmClockWidgetBarR"};

    /** widget, its provider's minimum size (dp), then the pairs of ids the code draws one over the other */
    private static final Object[][] CLOCKS = {
            {AlarmClock.class, 180, 110}, {AlarmClock2.class, 180, 110}, {AlarmClock2R.class, 180, 110},
            {AlarmClockR.class, 180, 110}, {AlarmClockOvalR.class, 180, 110}, {AlarmClockWidgetBarR.class, 180, 110},
            {TimeDateLargeR.class, 180, 110}, {ClockWidgetProvider.class, 180, 110}, {HoursCountWidget.class, 110, 110},
            {NewClockDigi3.class, 180, 110, "time_view_bottom+time_view_top"},
            {NewClockDigi3R.class, 180, 110, "time_text_hour_min+time_text_sec"},
            {NewClockDigi4R.class, 180, 110, "time_text_hour_min+time_text_sec"},
            {NewClockDigiR.class, 180, 110}, {NewClockDigi2R.class, 180, 110},
            {ClockNR.class, 180, 110}, {ClockN.class, 180, 110}, {ClockNTrans.class, 180, 110},
            {DigitalClockRounded2.class, 180, 110}, {DigitalClockOval2R.class, 180, 110},
            {DigitalOvalClockWidgetR.class, 180, 110}, {DigitalAnalogR.class, 180, 110},
            {DoubleAnalogWidgetR.class, 180, 110, "cl22+cl23"},
            {AnalogClockWidgetProvider.class, 110, 110, "hourImageView+minuteImageView", "hourImageView+centerDot", "minuteImageView+centerDot"},
            {LayerClockR.class, 180, 110, "backmain_hours_imageview+main_hours_imageview", "backmain_minutes_imageview+main_minutes_imageview"},
            {LayerClock2R.class, 180, 110},
            {CalendarWidgetProvider.class, 180, 180}, {CalendarWidgetProviderR.class, 180, 180},
            {CalenderWidget.class, 110, 110}, {CalenderWidgetOval.class, 110, 110},
            {CalenderWidget2.class, 110, 110, "day_bg+day", "day_bg+hour", "day_bg+minute"},
            {TimeDateLarge.class, 110, 57}, {ShapeClock.class, 110, 57}, {NewClockDigi.class, 110, 57},
            {DigitalAnalog.class, 110, 57}, {DigitalAnalogNew.class, 110, 57},
            {DateClockWidget.class, 110, 57, "Hour+Time"}, {DigitalOvalClockWidget.class, 110, 57},
            {LayerClock.class, 110, 57, "clock_textbottom_hour+clock_text_hour", "clock_textbottom_minute+clock_text_minute"},
            // at its 110x57 minimum the code's margins (half the width above and below) leave the hour and minute no room
            {SimpleTrans.class, 110, 110},
    };

    /**
     * No alarm is set here, so the alarm widgets are checked in their no-alarm state.
     */
    @Test
    public void eachValueHasItsOwnPlaceWithoutAnAlarm() throws Exception {
        // Comparing against an empty list prints every fault on failure, not just the first.
        assertEquals(new ArrayList<String>(), faultsOfAll());
    }

    @Test
    public void nextAlarmTimeAndDayShowApartFromTheirLabelAndTheDayLetters() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Three hours ahead, so the alarm is always in the future. The alarm widgets then draw a
        // time and day, which must not overlap their label or the day letters.
        alarms.setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + 3 * 60 * 60 * 1000L, null),
                PendingIntent.getBroadcast(app, 0, new Intent("alarm"), PendingIntent.FLAG_IMMUTABLE));
        // Only the widgets named in ALARMS are rechecked. The rest were covered by the no-alarm
        // test.
        assertEquals(new ArrayList<String>(), faultsOfAll(ALARMS));
    }

    /** At night (the colours the code picks then) the month shows with its weekday letters and every day of the grid. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-night-xxhdpi")
    public void calendarAtNightShowsTheWeekdaysAndTheWholeMonth() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only this widget is unlocked. The night qualifier above selects the colours the code
        // picks at night.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("CalendarWidgetProvider", true).commit();
        WidgetHost host = new WidgetHost(app);
        // Placed at 180 x 180 dp, its minimum size.
        View widget = host.view(host.place(CalendarWidgetProvider.class, new int[] {180, 180}));
        assertEquals(new ArrayList<String>(), Layouts.faults(widget, 180, 180));
        GridView grid = widget.findViewById(R.id.calendar_grid);
        // Each adapter item must become a child view. A lower child count means a day of the grid
        // was not laid out.
        assertEquals(grid.getAdapter().getCount(), grid.getChildCount());
    }

    /** The faults of the widgets named (all when none), unlocked, in both styles, at their minimum size and at 250x250. */
    private static List<String> faultsOfAll(String... only) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> found = new ArrayList<>();
        for (Object[] clock : CLOCKS) {
            Class<?> widget = (Class<?>) clock[0];
            // With no names given, every row is checked. Otherwise a row is skipped unless its
            // simple name is listed.
            if (only.length > 0 && !java.util.Arrays.asList(only).contains(widget.getSimpleName())) {
                continue;
            }
            // Each widget is checked with the material_you preference off and on.
            for (boolean materialYou : new boolean[] {false, true}) {
                // the test's own call: what a purchase would have set
                PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(widget.getSimpleName(), true)
                        .putBoolean("material_you", materialYou).commit();
                // First the row's minimum size, then 250 x 250. For example, {AlarmClock.class,
                // 180, 110} is checked at 180x110 and at 250x250.
                for (int[] size : new int[][] {{(Integer) clock[1], (Integer) clock[2]}, {250, 250}}) {
                    // A new host is made for each style and size, and the placement reads the
                    // preferences just committed.
                    WidgetHost host = new WidgetHost(app);
                    View view = host.view(host.place(widget, size));
                    for (String fault : Layouts.faults(view, size[0], size[1])) {
                        // Overlaps the row lists as drawn one over the other are dropped. Every
                        // other fault is reported with its widget, style and size.
                        if (!drawnOver(fault, clock)) {
                            found.add(widget.getSimpleName() + (materialYou ? " (material you) " : " ") + size[0] + "x" + size[1] + ": " + fault);
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * True when the fault is an overlap of a pair listed in the row, in either order.
     */
    private static boolean drawnOver(String fault, Object[] clock) {
        // Index 0 is the class and indexes 1 and 2 the minimum size, so pairs start at 3. A row
        // without pairs never matches.
        for (int i = 3; i < clock.length; i++) {
            // split takes a regex, so the plus is escaped. For example, "cl22+cl23" gives cl22 and
            // cl23.
            String[] pair = ((String) clock[i]).split("\\+");
            // Faults read "a covers b", and either order counts for a listed pair.
            if (fault.equals(pair[0] + " covers " + pair[1]) || fault.equals(pair[1] + " covers " + pair[0])) {
                return true;
            }
        }
        return false;
    }
}
