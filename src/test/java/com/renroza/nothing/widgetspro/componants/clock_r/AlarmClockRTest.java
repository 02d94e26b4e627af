package com.renroza.nothing.widgetspro.componants.clock_r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The alarm clock AlarmClockR: shows the next alarm and opens the clock app through ClockIntentHelper. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmClockRTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AlarmClockR.receiver = null; // a new process for each test
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("AlarmClockR", true).commit();
    }

    /**
     * The casts throw ClassCastException unless the view is an ImageView holding a BitmapDrawable.
     */
    private static Bitmap bitmapOf(View view) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    @Test
    public void showsTheNextAlarmAndTapOpensTheInstalledClockApp() throws Exception {
        // The clock app is registered for ACTION_MAIN with CATEGORY_DEFAULT so the tap can resolve
        // it. Without it, the tap falls back as in the next test.
        ComponentName deskClock = new ComponentName("com.google.android.deskclock", "com.android.deskclock.DeskClock");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(deskClock);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(deskClock, main);
        // Three hours ahead, so the alarm is always in the future.
        long trigger = System.currentTimeMillis() + 3 * 60 * 60 * 1000L;
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        alarms.setAlarmClock(new AlarmManager.AlarmClockInfo(trigger, null),
                PendingIntent.getBroadcast(app, 0, new Intent("alarm"), PendingIntent.FLAG_IMMUTABLE));

        WidgetHost host = new WidgetHost(app);
        // The widget is placed at 200 x 200 dp, the size the text factors below are applied to.
        int id = host.place(AlarmClockR.class, new int[] {200, 200});
        View widget = host.view(id);

        // at 200 dp the time is drawn at 58 px (0.290 of the size), in 12-hour form
        String time = new SimpleDateFormat("hh:mm", Locale.getDefault()).format(new Date(trigger));
        // "hh:mm" has no AM/PM marker, matching the 12-hour form the widget draws.
        assertTrue(bitmapOf(widget.findViewById(R.id.next_alarm_time))
                .sameAs(TextBitmapCreator.createTextBitmap(app, time, 200 * 0.290f, 21, 2, false)));

        // close_btn carries the tap that opens the clock app.
        widget.findViewById(R.id.close_btn).performClick();
        // Idling runs any work the tap posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals("com.google.android.deskclock", started.getPackage());
    }

    @Test
    public void withoutAnAlarmItSaysNoAlarmAndTapFallsBackToDateSettings() throws Exception {
        // No alarm is set in this test, so the widget has no next alarm to show.
        WidgetHost host = new WidgetHost(app);
        int id = host.place(AlarmClockR.class, new int[] {200, 200});
        View widget = host.view(id);

        // The no-alarm text is drawn at 200 x 0.13 = 26 px, a smaller factor than the time's
        // 0.290.
        assertTrue(bitmapOf(widget.findViewById(R.id.next_alarm_time))
                .sameAs(TextBitmapCreator.createTextBitmap(app, "NO ALARM", 200 * 0.13f, 21, 2, false)));

        widget.findViewById(R.id.close_btn).performClick();
        // No clock app is registered in this test, so the tap falls back to date settings.
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
