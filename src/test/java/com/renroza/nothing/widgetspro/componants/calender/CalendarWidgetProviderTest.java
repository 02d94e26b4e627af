package com.renroza.nothing.widgetspro.componants.calender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;
import com.renroza.nothing.widgetspro.services.CalendarWidgetService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** The month calendar: the widget with its grid, and the service's factory filling the month, today marked. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class CalendarWidgetProviderTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CalendarWidgetProvider.receiver = null; // a new process for each test
    }

    @Test
    public void lockedWidgetShowsTheStoreLinkOnly() throws Exception {
        WidgetHost host = new WidgetHost(app);
        int id = host.place(CalendarWidgetProvider.class);
        host.view(id).findViewById(R.id.warning_text).performClick();

        assertEquals("market://details?id=com.renroza.nothing.widgetspro", shadowOf(app).getNextStartedActivity().getDataString());
        // The locked layout has no grid view at all.
        assertNull(host.view(id).findViewById(R.id.calendar_grid));
    }

    @Test
    public void monthGridComesFromTheServiceWithTodayMarked() throws Exception {
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("CalendarWidgetProvider", true).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(CalendarWidgetProvider.class);
        View placed = host.view(id);
        assertTrue(placed.findViewById(R.id.calendar_grid) instanceof GridView);
        assertNotNull(((ImageView) placed.findViewById(R.id.month_year_image)).getDrawable());
        // Placing an unlocked widget sets the static receiver.
        assertNotNull(CalendarWidgetProvider.receiver);

        // The factory is built from an intent carrying this widget's id.
        Intent bind = new Intent(app, CalendarWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService service = Robolectric.buildService(CalendarWidgetService.class, bind).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(bind);
        factory.onCreate();

        // Blank lead cells cover the weekdays before the 1st, with Sunday counted as 1. The grid
        // is 35 cells when they fit, else 42. Example: the 1st falls on a Saturday, so lead is 6,
        // and 6 + 31 days = 37 > 35, giving 42.
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int lead = first.get(Calendar.DAY_OF_WEEK) - 1;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        assertEquals(lead + days > 35 ? 42 : 35, factory.getCount());

        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        View todayCell = factory.getViewAt(lead + today - 1).apply(app, new FrameLayout(app));
        assertEquals(String.valueOf(today), ((TextView) todayCell.findViewById(R.id.calendar_day_text)).getText().toString());
        // Only today's cell has a background.
        assertNotNull(todayCell.findViewById(R.id.calendar_day_cell).getBackground());

        // A day that is never today: 2 when today is the 1st, otherwise 1.
        int other = today == 1 ? 2 : 1;
        View otherCell = factory.getViewAt(lead + other - 1).apply(app, new FrameLayout(app));
        assertEquals(String.valueOf(other), ((TextView) otherCell.findViewById(R.id.calendar_day_text)).getText().toString());
        assertNull(otherCell.findViewById(R.id.calendar_day_cell).getBackground());

        // Lead cells exist only when the month does not start on Sunday, and they show empty text.
        if (lead > 0) {
            View blank = factory.getViewAt(0).apply(app, new FrameLayout(app));
            assertEquals("", ((TextView) blank.findViewById(R.id.calendar_day_text)).getText().toString());
        }
    }

    @Test
    public void tapOpensTheChosenCalendarAppElseTheDateSettings() throws Exception {
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("CalendarWidgetProvider", true).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(CalendarWidgetProvider.class);
        host.view(id).findViewById(R.id.main_container).performClick();
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction()); // no calendar app here

        // Registers a MAIN/LAUNCHER activity for the package the picker will save.
        ComponentName chosen = new ComponentName("org.example.agenda", "org.example.agenda.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chosen);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chosen, launcher);
        // what the calendar-app picker saves
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("selected_calendar_app", "org.example.agenda").commit();
        // A second placement after the choice is saved. Its tap must start exactly the chosen
        // component.
        int again = host.place(CalendarWidgetProvider.class);
        host.view(again).findViewById(R.id.main_container).performClick();
        assertEquals(chosen, shadowOf(app).getNextStartedActivity().getComponent());
    }
}
