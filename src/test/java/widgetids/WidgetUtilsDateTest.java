package widgetids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The date texts of the clock and forecast widgets. */
@RunWith(RobolectricTestRunner.class)
public class WidgetUtilsDateTest {

    /** The forecast rows (miretro/WeatherLargeWidget.java:349-354) format "tomorrow" after add(DAY_OF_YEAR, 1). */
    @Test
    public void calendarIsFormattedAtItsOwnTimeAcrossTheYearEnd() {
        Calendar calendar = Calendar.getInstance();
        // Without clear(), the seconds and milliseconds of the current time would stay in the
        // calendar.
        calendar.clear();
        calendar.set(2024, Calendar.DECEMBER, 31, 23, 30);
        // One day after 31 December 2024 is Wednesday 1 January 2025: add carries into the year
        // and keeps 23:30.
        calendar.add(Calendar.DAY_OF_YEAR, 1);

        assertEquals("Wed", WidgetUtils.formatCalendar(calendar, new SimpleDateFormat("EEE", Locale.US)));
        assertEquals("2025-01-01 23:30",
                WidgetUtils.formatCalendar(calendar, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)));
    }

    /** The clock widgets' time text (DateClockWidget.java:93-100). */
    @Test
    public void nowIsFormattedAtTheCurrentTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

        String before = format.format(new Date());
        String now = WidgetUtils.formatNow(format);
        String after = format.format(new Date());

        // The minute may turn between the calls, so either bracketing reading passes.
        assertTrue(now + " is not between " + before + " and " + after, now.equals(before) || now.equals(after));
    }
}
