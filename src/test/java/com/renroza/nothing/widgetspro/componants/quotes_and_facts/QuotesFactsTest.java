package com.renroza.nothing.widgetspro.componants.quotes_and_facts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/** The daily quote and fact widgets placed through their manifest receivers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class QuotesFactsTest {
    private Application app;
    /**
     * Captured at construction; the date test changes the JVM-wide default zone, and restoreZone
     * puts this one back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Static receivers outlive each test's application, so each test starts with none held.
        FactsWidget.receiver = null;
        FactsWidgetR.receiver = null;
        QuotesWidget.receiver = null;
        QuotesWidgetR.receiver = null;
    }

    private void unlock(String widget) {
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(widget, true).commit();
    }

    private String today() {
        // Uses the same factOf lookup as the widget, wrapped in double quotes, so the test checks
        // the wiring, not the wording.
        return "\"" + FactsWidgetR.factOf(app, Calendar.getInstance()) + "\"";
    }

    @Test
    public void factWidgetShowsTodaysFactFromTheMonthAsset() throws Exception {
        unlock("FactsWidget");
        WidgetHost host = new WidgetHost(app);
        int id = host.place(FactsWidget.class);

        assertEquals(today(), ((TextView) host.view(id).findViewById(R.id.widget_content_text)).getText().toString());
    }

    @Test
    public void lockedFactWidgetLinksToTheStorePage() throws Exception {
        WidgetHost host = new WidgetHost(app);
        int id = host.place(FactsWidgetR.class);
        host.view(id).findViewById(R.id.lock_widget).performClick();

        assertEquals("market://details?id=com.renroza.nothing.widgetspro",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void dateChangeRedrawsTheFactThroughTheDateReceiver() throws Exception {
        unlock("FactsWidgetR");
        // Start at the westmost offset; the change below moves the same instant 26 hours east.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
        WidgetHost host = new WidgetHost(app);
        int id = host.place(FactsWidgetR.class);
        String before = ((TextView) host.view(id).findViewById(R.id.widget_content_text)).getText().toString();

        // 26 hours east: the calendar day moves on by one or two days
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(today(), ((TextView) host.view(id).findViewById(R.id.widget_content_text)).getText().toString());
        // Confirms the day really changed, so the equality above is not just the old text again.
        assertNotEquals(before, today());
    }

    @Test
    public void everyDayOfALeapYearHasItsOwnFact() {
        Set<String> seen = new HashSet<>();
        // 2024 is a leap year: 366 days including February 29, and the loop ends when the year
        // turns to 2025.
        for (Calendar day = new GregorianCalendar(2024, Calendar.JANUARY, 1); day.get(Calendar.YEAR) == 2024; day.add(Calendar.DAY_OF_MONTH, 1)) {
            String fact = FactsWidgetR.factOf(app, day);
            // Each day needs a fact that is not null and not a placeholder; seen.add returns false
            // on a repeat, so any two days sharing a fact fail.
            assertTrue(day.getTime() + ": " + fact, fact != null && !fact.contains("Placeholder") && seen.add(fact));
        }
    }

    @Test
    public void quoteWidgetShowsTheQuoteOfTheDay() throws Exception {
        unlock("QuotesWidget");
        WidgetHost host = new WidgetHost(app);
        int id = host.place(QuotesWidget.class);

        // The expected drawable comes from the same day index the widget uses.
        int expected = TapQuotas.quoteDrawables[QuotesWidget.quoteOfTheDay(Calendar.getInstance())];
        assertEquals(expected, Launcher.imageResource((ImageView) host.view(id).findViewById(R.id.quotes)));
        assertEquals(0, QuotesWidget.quoteOfTheDay(new GregorianCalendar(2024, Calendar.JANUARY, 1)));
        // February 20 is day 51 of the year, fifty days after January 1.
        assertEquals(0, QuotesWidgetR.quoteOfTheDay(new GregorianCalendar(2024, Calendar.FEBRUARY, 20)));
    }
}
