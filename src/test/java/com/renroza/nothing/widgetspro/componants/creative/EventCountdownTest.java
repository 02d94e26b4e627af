/*
 * Tests the event countdown widget together with its setup screen. A tap on the widget must start
 * the screen with the widget's id. The title and date chosen there are saved to the
 * "CountdownWidgetPrefs" file under keys ending in that id, and the widget's day-count image is
 * redrawn. Back on a new widget cancels, and a screen started without an id closes at once. Days
 * left are counted in calendar days: the test stores the event date directly and sends a
 * time-changed broadcast for a redraw, then compares the image to rendered text.
 */
package com.renroza.nothing.widgetspro.componants.creative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WidgetConfigActivityEventCountDown;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The countdown widget opens its config screen; the date and title saved there are what it draws. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class EventCountdownTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The static receiver is cleared, and the unlock flag set, before any placement in each
        // test.
        EventWidget2.dateTimeReceiver = null;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("EventWidget2", true).commit();
    }

    @Test
    public void tapOpensConfigWhereTheChosenDateAndTitleAreSavedForTheWidget() throws Exception {
        WidgetHost host = new WidgetHost(app);
        int id = host.place(EventWidget2.class);
        host.view(id).findViewById(R.id.widget_root).performClick();
        Intent config = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetConfigActivityEventCountDown.class.getName(), config.getComponent().getClassName());
        // The -1 default makes the test fail when the id extra is missing, not just when it is
        // wrong.
        assertEquals(id, config.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        ActivityController<WidgetConfigActivityEventCountDown> controller =
                Robolectric.buildActivity(WidgetConfigActivityEventCountDown.class, config).setup();
        WidgetConfigActivityEventCountDown screen = controller.get();
        ((EditText) screen.findViewById(R.id.et_title)).setText("Trip");
        screen.findViewById(R.id.et_date).performClick();
        // The date field opens a DatePickerDialog. Setting the date and pressing its positive
        // button stands in for a user's choice.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2030, Calendar.MARCH, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dots are removed before comparing, since some locales write the short month with one,
        // such as "Mar.".
        assertEquals("14 Mar 2030", ((EditText) screen.findViewById(R.id.et_date)).getText().toString().replace(".", ""));

        screen.findViewById(R.id.btn_save).performClick();
        // Mode 0 is MODE_PRIVATE. Keys join a prefix and the widget id; for id 3, for example,
        // "widget_title_3".
        SharedPreferences prefs = app.getSharedPreferences("CountdownWidgetPrefs", 0);
        assertEquals("Trip", prefs.getString("widget_title_" + id, null));
        Calendar saved = Calendar.getInstance();
        // A missing date would read as 0, the 1970 epoch, and fail the year check below.
        saved.setTimeInMillis(prefs.getLong("widget_date_" + id, 0));
        assertEquals(2030, saved.get(Calendar.YEAR));
        assertEquals(14, saved.get(Calendar.DAY_OF_MONTH));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        // A drawable on the count image shows that the save redrew the widget.
        assertNotNull(((ImageView) host.view(id).findViewById(R.id.iv_days_count)).getDrawable());
    }

    @Test
    public void backOnANewWidgetCancelsAndWithoutAnIdTheScreenCloses() {
        // Id 42 marks this as a new widget's setup, so back must end it with RESULT_CANCELED.
        Intent intent = new Intent(app, WidgetConfigActivityEventCountDown.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42);
        WidgetConfigActivityEventCountDown screen = Robolectric.buildActivity(WidgetConfigActivityEventCountDown.class, intent).setup().get();
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        // Without an id extra the screen must finish during setup.
        WidgetConfigActivityEventCountDown noId = Robolectric.buildActivity(WidgetConfigActivityEventCountDown.class).setup().get();
        assertTrue(noId.isFinishing());
    }

    /** An event saved earlier in the day for today counts 0 days left, and one for tomorrow 1. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void daysLeftCountCalendarDaysWhateverTheTimeOfDay() throws Exception {
        // Midnight today comes before the current time, so the date is earlier the same day.
        Calendar morning = Calendar.getInstance(); // today, at a time of day before now
        morning.set(Calendar.HOUR_OF_DAY, 0);
        morning.set(Calendar.MINUTE, 0);
        morning.set(Calendar.SECOND, 0);
        WidgetHost host = new WidgetHost(app);
        // The 200 x 200 placement sets the size the helper below renders at.
        int id = host.place(EventWidget2.class, new int[] {200, 200});
        SharedPreferences prefs = app.getSharedPreferences("CountdownWidgetPrefs", 0);

        prefs.edit().putLong("widget_date_" + id, morning.getTimeInMillis()).commit();
        // Preferences written directly trigger no redraw, so a time-changed broadcast is sent and
        // the looper idled to deliver it.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // An event earlier today must count 0, not -1 as a plain time difference would give.
        assertTrue(daysLeft(host, id, "0"));

        // One day later at the same hour counts 1, whatever the current hour.
        morning.add(Calendar.DAY_OF_MONTH, 1);
        prefs.edit().putLong("widget_date_" + id, morning.getTimeInMillis()).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(daysLeft(host, id, "1"));
    }

    private boolean daysLeft(WidgetHost host, int id, String days) {
        ImageView count = host.view(id).findViewById(R.id.iv_days_count);
        // The expected text is 200 * 0.11 = 22 in size. sameAs needs the native graphics mode this
        // method's test sets.
        return ((BitmapDrawable) count.getDrawable()).getBitmap().sameAs(TextBitmapCreator.createTextBitmap(app, days, 200 * 0.11f, 4, 3, false));
    }
}
