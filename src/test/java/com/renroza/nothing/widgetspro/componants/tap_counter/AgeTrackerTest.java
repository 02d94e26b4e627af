package com.renroza.nothing.widgetspro.componants.tap_counter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.AgeTrackerConfigActivity;
import com.renroza.nothing.widgetspro.activities.AgeTrackerConfigActivityResp;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** The age tracker widgets placed through their manifest receivers and set up through their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class AgeTrackerTest {
    private Application app;
    private SharedPreferences ages;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ages = app.getSharedPreferences("AgeTrackerWidgetPrefs", Context.MODE_PRIVATE);
        // Static receiver fields outlive a single test, so both are cleared to keep a receiver
        // from an earlier test's application from handling this one's broadcasts.
        AgeTrackerWidgetProvider.dateReceiver = null;
        AgeTrackerWidgetProviderResp.dateReceiver = null;
    }

    /**
     * Locked state is read from the default preferences under the provider's simple class name, so
     * true here unlocks only that widget.
     */
    private void unlock(String widget) {
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(widget, true).commit();
    }

    /**
     * Reads a TextView inside the host's current view of the widget, so it reflects the latest
     * update, not the first one.
     */
    private static String text(WidgetHost host, int id, int viewId) {
        return ((TextView) host.view(id).findViewById(viewId)).getText().toString();
    }

    private static Intent configure(Class<?> screen, int id) {
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(RuntimeEnvironment.getApplication(), screen)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    }

    @Test
    public void lockedWidgetLinksToTheStorePage() throws Exception {
        WidgetHost host = new WidgetHost(app);
        int id = host.place(AgeTrackerWidgetProvider.class);
        host.view(id).findViewById(R.id.unlicensedLayout).performClick();

        assertEquals("market://details?id=com.renroza.nothing.widgetspro",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void birthDatePickedInTheScreenShowsAsAgeOnTheWidget() throws Exception {
        unlock("AgeTrackerWidgetProvider");
        WidgetHost host = new WidgetHost(app);
        int id = host.place(AgeTrackerWidgetProvider.class);
        // No birth date is saved yet, so the years field shows the placeholder.
        assertEquals("--", text(host, id, R.id.age_years));

        host.view(id).findViewById(R.id.age_root).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AgeTrackerConfigActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        ActivityController<AgeTrackerConfigActivity> controller = Robolectric.buildActivity(AgeTrackerConfigActivity.class, opened).setup();
        AgeTrackerConfigActivity screen = controller.get();
        screen.birthdateField.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        // January 1 of the year 30 years back has always passed its 30th anniversary by today and
        // never its 31st, so the expected age is exactly "30 years" on any run day.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 30;
        picker.updateDate(year, Calendar.JANUARY, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picker's date callback is posted, so the looper runs it before the field text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.birthdateField.getText().toString().endsWith(String.valueOf(year)));

        screen.saveButton.performClick();
        assertTrue(screen.isFinishing());
        // The screen is finished and torn down before the widget is read, so the check sees the
        // widget after the whole save path has run.
        controller.pause().stop().destroy();

        assertEquals("30 years", text(host, id, R.id.age_years));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void savingWithoutADateKeepsTheScreenOpen() throws Exception {
        AgeTrackerConfigActivityResp screen = Robolectric.buildActivity(AgeTrackerConfigActivityResp.class,
                configure(AgeTrackerConfigActivityResp.class, 7)).setup().get();
        screen.saveButton.performClick();

        assertEquals("Please pick your birth date", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Saved dates live under "widget_birthdate_" plus the widget id, here 7 from the configure
        // intent.
        assertFalse(ages.contains("widget_birthdate_7"));
    }

    @Test
    public void screenWithoutAWidgetIdClosesAtOnce() {
        // With no widget id extra, creating the screen alone is enough for it to finish.
        AgeTrackerConfigActivity screen = Robolectric.buildActivity(AgeTrackerConfigActivity.class).create().get();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDateChangeRedrawsThePlacedWidgets() throws Exception {
        unlock("AgeTrackerWidgetProviderResp");
        WidgetHost host = new WidgetHost(app);
        int id = host.place(AgeTrackerWidgetProviderResp.class);
        Calendar birth = Calendar.getInstance();
        // The same instant five years back gives exactly 5 completed years today.
        birth.add(Calendar.YEAR, -5);
        ages.edit().putLong("widget_birthdate_" + id, birth.getTimeInMillis()).commit();

        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("5 years", text(host, id, R.id.age_years));
    }

    /**
     * The end date carries 15:30 and the birth date midnight, so a time of day must not cost a
     * day. The result is years, months and days.
     */
    private static int[] age(int y1, int m1, int d1, int y2, int m2, int d2) {
        return AgeTrackerWidgetProvider.age(new GregorianCalendar(y1, m1, d1), new GregorianCalendar(y2, m2, d2, 15, 30));
    }

    @Test
    public void ageCountsCompletedYearsMonthsAndDays() {
        assertArrayEquals(new int[] {24, 0, 0}, age(2000, Calendar.MAY, 10, 2024, Calendar.MAY, 10));
        // One day short of the 24th birthday: April 10 to May 9 is 29 days.
        assertArrayEquals(new int[] {23, 11, 29}, age(2000, Calendar.MAY, 10, 2024, Calendar.MAY, 9));
        // a month from the 31st ends on the last day of a shorter month
        assertArrayEquals(new int[] {0, 1, 1}, age(2023, Calendar.JANUARY, 31, 2023, Calendar.MARCH, 1));
        // A birth date after today counts as zero, never negative.
        assertArrayEquals(new int[] {0, 0, 0}, age(2030, Calendar.JANUARY, 1, 2024, Calendar.JANUARY, 1));
    }
}
