/*
 * Checks the custom quote widgets under Robolectric, drawn through ShadowWidgetHost. Each test
 * places a widget through WidgetHost and writes quotes into the default shared preferences under
 * the keys the config screen uses. It then clicks a view or sends the update broadcast, and reads
 * back the host's drawn views, the alarm queue, the started activity or the stored quote index.
 * The static receiver fields of both widget classes are cleared before every test. Every click is
 * followed by idling the main looper, so the broadcast it sends and the widget's redraw finish
 * before anything is asserted.
 */
package com.renroza.nothing.widgetspro.componants.quotes_and_facts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.CustomQuotesConfigActivity;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** The custom quote widgets placed through their manifest receivers, with quotes stored as the config screen stores them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class CustomQuotesWidgetsTest {
    /**
     * The action carried both by the scheduled quote alarm and by the broadcast sent by hand.
     * placingAndTappingLeaveOneQuoteAlarmPending counts pending alarms by this action.
     */
    private static final String ACTION_UPDATE_QUOTE = "com.renroza.nothing.widgetspro.ACTION_UPDATE_QUOTE";
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Both fields are static, so they keep their value from one test to the next; nulling them
        // means each test starts with no receiver held from an earlier application.
        CustomQuotesWidget.updateReceiver = null;
        CustomQuotesWidgetR.receiver = null;
    }

    /** The keys CustomQuotesConfigActivity.saveQuotes writes. */
    private void store(int id, int intervalMinutes, String... quoteAndAuthor) {
        SharedPreferences.Editor editor = prefs.edit();
        // The varargs alternate quote and author, and the loop stores pair i under index i. An odd
        // trailing element is dropped because length / 2 rounds down. For example, ("First",
        // "Ann", "Second", "") stores indices 0 and 1 with a count of 2.
        for (int i = 0; i < quoteAndAuthor.length / 2; i++) {
            editor.putString("customquoteswidget_quote_" + id + "_" + i, quoteAndAuthor[2 * i]);
            editor.putString("customquoteswidget_author_" + id + "_" + i, quoteAndAuthor[2 * i + 1]);
        }
        // commit() writes synchronously, so the widget sees the quotes and the interval (in
        // minutes) as soon as it next reads preferences.
        editor.putInt("customquoteswidget_quotes_count_" + id, quoteAndAuthor.length / 2)
                .putInt("customquoteswidget_interval_" + id, intervalMinutes).commit();
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static void tap(View widget, int id) {
        widget.findViewById(id).performClick();
        // Idling runs the click's broadcast and the widget's redraw; without it the view read next
        // would still show the old quote.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapMovesToTheNextStoredQuoteAndSchedulesTheNextMove() throws Exception {
        WidgetHost host = new WidgetHost(app);
        int id = host.place(CustomQuotesWidget.class);
        store(id, 30, "First", "Ann", "Second", "");
        // The quotes are stored after placement, so the widget is redrawn by calling updateWidget
        // directly with the host's options for this id.
        CustomQuotesWidget.updateWidget(app, AppWidgetManager.getInstance(app), id, AppWidgetManager.getInstance(app).getAppWidgetOptions(id));
        // Android hands the tap's explicit broadcast to the provider only; Robolectric would also
        // hand it to the receiver registered for the action, so that one is taken away here.
        app.unregisterReceiver(CustomQuotesWidget.updateReceiver);
        assertEquals("First", text(host.view(id), R.id.quote_text));
        assertEquals("- Ann", text(host.view(id), R.id.quote_author));

        // Taken before the tap, this gives a lower bound for the alarm: 30 minutes × 60,000 ms =
        // 1,800,000 ms later.
        long before = System.currentTimeMillis();
        tap(host.view(id), R.id.quote_text);
        assertEquals("Second", text(host.view(id), R.id.quote_text));
        // The second quote's author is the empty string, and the widget hides the author view
        // rather than showing "- ".
        assertEquals(View.GONE, host.view(id).findViewById(R.id.quote_author).getVisibility());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(alarm.getTriggerAtMs() >= before + 30 * 60_000L);

        // With two quotes the index runs 0, 1 and then back to 0, so the third quote shown is the
        // first again.
        tap(host.view(id), R.id.quote_text);
        assertEquals("First", text(host.view(id), R.id.quote_text));
    }

    @Test
    public void placingAndTappingLeaveOneQuoteAlarmPending() throws Exception {
        WidgetHost host = new WidgetHost(app);
        int id = host.place(CustomQuotesWidget.class);
        store(id, 30, "First", "Ann", "Second", "");
        app.unregisterReceiver(CustomQuotesWidget.updateReceiver); // as above: the provider alone gets the tap
        tap(host.view(id), R.id.quote_text);
        tap(host.view(id), R.id.quote_text);

        // Placement and two taps each may schedule a quote alarm. Counting only alarms with
        // ACTION_UPDATE_QUOTE and expecting exactly 1 shows that every new schedule replaces the
        // one before it.
        int pending = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (ACTION_UPDATE_QUOTE.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                pending++;
            }
        }
        assertEquals(1, pending);
    }

    @Test
    public void settingsAreaOpensTheConfigScreenForTheWidget() throws Exception {
        WidgetHost host = new WidgetHost(app);
        int id = host.place(CustomQuotesWidget.class);
        tap(host.view(id), R.id.legacy_settings_layout);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomQuotesConfigActivity.class.getName(), opened.getComponent().getClassName());
        // A default of -1 makes a missing widget id fail the check instead of matching a real id.
        assertEquals(id, opened.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void withoutQuotesTheWidgetAsksForOneAndATapChangesNothing() throws Exception {
        WidgetHost host = new WidgetHost(app);
        int id = host.place(CustomQuotesWidgetR.class);
        // The rounded variant with no stored quotes shows this prompt in place of a quote.
        assertEquals("Add your custom quote here", text(host.view(id), R.id.quote_text));

        tap(host.view(id), R.id.quote_text);
        // getInt's default is 0, so the check passes whether the tap wrote 0 or wrote nothing at
        // all.
        assertEquals(0, prefs.getInt("customquoteswidget_current_index_" + id, 0));
    }

    @Test
    public void theScheduledUpdateBroadcastMovesTheRoundedWidgetThroughItsReceiver() throws Exception {
        WidgetHost host = new WidgetHost(app);
        int id = host.place(CustomQuotesWidgetR.class);
        store(id, 60, "One", "A", "Two", "B", "Three", "C");
        // Index 2 is the last of three quotes, so one advance must wrap it to 0.
        prefs.edit().putInt("customquoteswidget_current_index_" + id, 2).commit();

        // An implicit broadcast with no component set; in this test it is the rounded widget's
        // registered receiver that handles it. That receiver advances the index and redraws,
        // filling R.id.author rather than quote_author.
        app.sendBroadcast(new Intent(ACTION_UPDATE_QUOTE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, prefs.getInt("customquoteswidget_current_index_" + id, -1));
        assertEquals("One", text(host.view(id), R.id.quote_text));
        assertEquals("- A", text(host.view(id), R.id.author));
    }
}
