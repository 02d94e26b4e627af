package com.renroza.nothing.widgetspro.componants.creative;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The holiday widget names the next holiday of assets/holidays.json and searches for it on a tap. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class HolidayWidgetTest {

    @Test
    public void showsTheNextHolidayAndATapSearchesForIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("HolidayWidget", true).commit();
        WidgetHost host = new WidgetHost(app);
        View widget = host.view(host.place(HolidayWidget.class));

        String expected = nextHoliday(app);
        assertEquals(expected, ((TextView) widget.findViewById(R.id.awidget_txtDayNo)).getText().toString());
        widget.findViewById(R.id.iv_calender).performClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals(expected, search.getStringExtra("query"));
    }

    /** The nearest date from today on (this year, or next year once passed), read from the asset. */
    private static String nextHoliday(Application app) throws Exception {
        byte[] bytes = app.getAssets().open("holidays.json").readAllBytes();
        JSONArray list = new JSONObject(new String(bytes, "UTF-8")).getJSONArray("holidays");
        Calendar now = Calendar.getInstance();
        Calendar best = null;
        String name = null;
        for (int i = 0; i < list.length(); i++) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new SimpleDateFormat("d MMMM", Locale.ENGLISH).parse(list.getJSONObject(i).getString("date")));
            cal.set(Calendar.YEAR, now.get(Calendar.YEAR));
            if (cal.before(now)) {
                cal.add(Calendar.YEAR, 1);
            }
            if (best == null || cal.before(best)) {
                best = cal;
                name = list.getJSONObject(i).getString("day_name");
            }
        }
        return name;
    }
}
