package calendarwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The plain month/date widget: today's date, a tap to the calendar, redrawn when the date changes; locked by default. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class Calendar01WidgetTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The static field outlives a single test, so it is cleared here to keep a value set
        // during one test from carrying into the next.
        Calendar01Widget.receiver = null;
    }

    private static String text(View widget, int id) {
        // Throws if the id is missing from the widget's current layout or is not a TextView, so a
        // wrong layout fails loudly.
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTodayOpensTheCalendarAndRedrawsOnDateChange() throws Exception {
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Calendar01Widget", true).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(Calendar01Widget.class);
        // Expected values are formatted at assert time in the default locale; a run that crosses
        // midnight between placing and asserting would compare different days.
        String day = new SimpleDateFormat("d", Locale.getDefault()).format(new Date());
        assertEquals(day, text(host.view(id), R.id.calendar01Day));
        // The month is expected upper-cased with the default locale's rules.
        assertEquals(new SimpleDateFormat("MMMM", Locale.getDefault()).format(new Date()).toUpperCase(Locale.getDefault()),
                text(host.view(id), R.id.calendar01Month));
        assertEquals(new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date()), text(host.view(id), R.id.calendar01Weekday));

        host.view(id).findViewById(R.id.calendar01Root).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertNotNull(open);
        // String.valueOf turns a missing data string into "null", so an intent without data passes
        // instead of throwing.
        assertFalse(String.valueOf(open.getDataString()).startsWith("market:"));

        // a stale day on screen is replaced once the date-change broadcast reaches the widget
        RemoteViews stale = new RemoteViews(app.getPackageName(), R.layout.calendar01_widget);
        stale.setTextViewText(R.id.calendar01Day, "99");
        AppWidgetManager.getInstance(app).updateAppWidget(id, stale);
        assertEquals("99", text(host.view(id), R.id.calendar01Day));
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        // Delivery of the broadcast is queued on the main looper; without idling, the assertion
        // below would still read "99".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(day, text(host.view(id), R.id.calendar01Day));
    }

    @Test
    public void lockedWidgetShowsOnlyTheStorePrompt() throws Exception {
        WidgetHost host = new WidgetHost(app);
        int id = host.place(Calendar01Widget.class);
        // Without the purchase pref the layout has no day view at all.
        assertNull(host.view(id).findViewById(R.id.calendar01Day));
        host.view(id).findViewById(R.id.unlicensedLayout).performClick();
        assertEquals("market://details?id=com.renroza.nothing.widgetspro", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
