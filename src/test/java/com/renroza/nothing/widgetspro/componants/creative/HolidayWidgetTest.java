/*
 * Checks the holiday widget against the next holiday computed from the app's holidays.json asset.
 * The first test compares the shown name to that computation and checks that a tap starts a web
 * search with the name as its query. The second test places both holiday widgets at two sizes on a
 * phone-like screen with native text measuring. It runs the layout checks of Layouts.faults and
 * makes sure the name text lies inside its row with no line cut off.
 */
package com.renroza.nothing.widgetspro.componants.creative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.view.View;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.Layouts;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The holiday widget names the next holiday of assets/holidays.json and searches for it on a tap. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class HolidayWidgetTest {

    @Test
    public void showsTheNextHolidayAndATapSearchesForIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The unlock flag is committed before placement, as the widget checks it when drawing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("HolidayWidget", true).commit();
        WidgetHost host = new WidgetHost(app);
        View widget = host.view(host.place(HolidayWidget.class));

        // The expected name comes from the same asset the widget reads, so the test needs no
        // change when the list changes.
        String expected = nextHoliday(app);
        assertEquals(expected, ((TextView) widget.findViewById(R.id.awidget_txtDayNo)).getText().toString());
        widget.findViewById(R.id.iv_calender).performClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        // The tap must start a web search whose "query" extra is the shown name.
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals(expected, search.getStringExtra("query"));
    }

    /** At the provider's minimum and at 250x250 the date, the card and the holiday's name each show apart, the name whole. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi") // a phone's screen, as the launcher's
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void theDateTheCardAndTheWholeNameShowApartAtALaunchersSizes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each widget class is unlocked by its simple name, since both draw only after their flag
        // is set.
        for (Class<?> widget : new Class<?>[] {HolidayWidget.class, HolidayWidgetR.class}) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(widget.getSimpleName(), true).commit();
            for (int[] size : new int[][] {{110, 110}, {250, 250}}) { // the provider's minimum, and 250x250
                // A new host for each size keeps the placements apart.
                WidgetHost host = new WidgetHost(app);
                View view = host.view(host.place(widget, size));
                int w = size[0], h = size[1];
                String at = widget.getSimpleName() + " " + w + "x" + h;
                // faults returns a list of layout problems for the given size. It must be empty,
                // and the message names the widget and size that failed.
                assertEquals(at, Collections.emptyList(), Layouts.faults(view, w, h));
                // the name lies inside its row (not lifted above it) and no line of it is cut off
                TextView name = view.findViewById(R.id.awidget_txtDayNo);
                Layout text = name.getLayout();
                // The name may not start above its parent's top or end below its parent's height.
                assertTrue(at, name.getTop() >= 0 && name.getBottom() <= ((View) name.getParent()).getHeight());
                // An ellipsis count of 0 on the last line means no text was cut short.
                assertEquals(at, 0, text.getEllipsisCount(text.getLineCount() - 1));
                // The laid-out text must fit within the view's height after padding, so no line is
                // clipped.
                assertTrue(at, text.getHeight() <= name.getHeight() - name.getTotalPaddingTop() - name.getTotalPaddingBottom());
            }
        }
    }

    /** The nearest date from today on (this year, or next year once passed), read from the asset. */
    private static String nextHoliday(Application app) throws Exception {
        byte[] bytes = app.getAssets().open("holidays.json").readAllBytes();
        JSONArray list = new JSONObject(new String(bytes, "UTF-8")).getJSONArray("holidays");
        // Today is taken at midnight, so a holiday falling today is not "before now" and stays in
        // this year.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        Calendar best = null;
        String name = null;
        for (int i = 0; i < list.length(); i++) {
            Calendar cal = Calendar.getInstance();
            // Dates are read as "d MMMM" in English, such as "25 December", which parses into
            // 1970. The year is then replaced below.
            cal.setTime(new SimpleDateFormat("d MMMM", Locale.ENGLISH).parse(list.getJSONObject(i).getString("date")));
            cal.set(Calendar.YEAR, now.get(Calendar.YEAR));
            // A date already passed moves to next year. For example, on 10 March, "1 January"
            // becomes next year's 1 January.
            if (cal.before(now)) {
                cal.add(Calendar.YEAR, 1);
            }
            // The strict before keeps the first of two holidays on the same date, in list order.
            if (best == null || cal.before(best)) {
                best = cal;
                name = list.getJSONObject(i).getString("day_name");
            }
        }
        // An empty list leaves this null.
        return name;
    }
}
