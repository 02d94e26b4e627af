/*
 * Tests AlarmClock2R and its digital_clock twin AlarmClock2 through the test WidgetHost. The first
 * test compares the next-alarm bitmap with TextBitmapCreator output, first for "NO ALARM", then
 * for the formatted trigger time once an alarm clock is set and ACTION_NEXT_ALARM_CLOCK_CHANGED is
 * sent. The second test backs the clock app's alarm table with a one-row provider and checks the
 * Monday and Sunday icons. Native graphics mode makes Bitmap.sameAs compare real drawn pixels.
 */
package com.renroza.nothing.widgetspro.componants.clock_r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.digital_clock.AlarmClock2;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.host.Launcher;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** AlarmClock2R follows the system's next alarm: a change of it reaches the widget through its registered receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmClock2RTest {
    @Test
    public void aNewAlarmReplacesNoAlarmWhenTheNextAlarmChanges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The widget keeps its receiver in a static field that outlives the previous test's
        // application, so it is cleared first.
        AlarmClock2R.timeReceiver = null; // a new process for each test
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("AlarmClock2R", true).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(AlarmClock2R.class);
        // 250 × 110 dp: 110 is below the default height threshold of 145, so the width rule
        // applies, min(250, 200) = 200.
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 110);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);
        // A time tick is sent and the looper idled so the widget has drawn before the first
        // comparison.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        // 250 x 110 is a single row: the cell is the width capped at 200
        float textSize = 200 * 0.109f;
        // 200 × 0.109 = 21.8. sameAs needs the exact text, size and other arguments, so the
        // expected bitmap is built with the same call the widget is assumed to make.
        assertTrue(nextAlarm(host, id).sameAs(TextBitmapCreator.createTextBitmap(app, "NO ALARM", textSize, 4, 3, false)));

        // Five hours ahead is 18,000,000 ms. The PendingIntent exists only because setAlarmClock
        // needs one.
        long trigger = System.currentTimeMillis() + 5 * 60 * 60 * 1000L;
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).setAlarmClock(
                new AlarmManager.AlarmClockInfo(trigger, null),
                PendingIntent.getBroadcast(app, 0, new Intent("alarm"), PendingIntent.FLAG_IMMUTABLE));
        app.sendBroadcast(new Intent(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        // The expected text is formatted from the same trigger in the default locale, e.g. a
        // trigger at 14:05 gives "02:05 PM".
        String time = new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(trigger));
        assertTrue(nextAlarm(host, id).sameAs(TextBitmapCreator.createTextBitmap(app, time, textSize, 4, 3, false)));
    }

    /** The clock app's alarm table: one enabled alarm repeating on Mondays (its days bits are Monday first). */
    public static class MondayAlarm extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"daysofweek", "enabled"});
            // 0b0000001 is 1, so only the lowest bit, Monday, is set. The second column, 1, marks
            // the alarm as enabled.
            cursor.addRow(new Object[] {0b0000001, 1});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aMondayAlarmMarksMondayNotSunday() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmClock2R.timeReceiver = null; // a new process for each test
        AlarmClock2.clockReceiver = null;
        // Registered under the clock app's authority, so the widgets' queries of the alarm table
        // reach MondayAlarm.
        ShadowContentResolver.registerProviderInternal("com.android.deskclock", new MondayAlarm());
        WidgetHost host = new WidgetHost(app);
        for (Class<?> widget : new Class<?>[] {AlarmClock2R.class, AlarmClock2.class}) { // and its digital_clock twin
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(widget.getSimpleName(), true).commit();
            // Each widget is unlocked, then placed at 250 × 110 dp.
            int id = host.place(widget, new int[] {250, 110});

            // The class name is the assertion message, so a failure shows which of the two widgets
            // broke.
            assertEquals(widget.getSimpleName(), R.drawable.monday_red, Launcher.imageResource((ImageView) host.view(id).findViewById(R.id.day_mon)));
            assertEquals(widget.getSimpleName(), R.drawable.s_normal, Launcher.imageResource((ImageView) host.view(id).findViewById(R.id.day_sun)));
        }
    }

    private static Bitmap nextAlarm(WidgetHost host, int id) {
        // The cast to BitmapDrawable holds only while next_alarm is given a bitmap.
        return ((BitmapDrawable) ((ImageView) host.view(id).findViewById(R.id.next_alarm)).getDrawable()).getBitmap();
    }
}
