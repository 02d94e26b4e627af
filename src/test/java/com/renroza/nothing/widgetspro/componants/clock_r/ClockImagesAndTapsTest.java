package com.renroza.nothing.widgetspro.componants.clock_r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import app.widget.ClockWidgetVariantA;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** The AM/PM image of AmPmWidgetR follows the clock; ClockWidgetVariantA's tap in Material You mode. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class ClockImagesAndTapsTest {

    @Test
    public void amPmWidgetShowsTheAmImageBeforeNoonAndThePmImageAfter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AmPmWidgetR.receiver = null; // a new process
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("AmPmWidgetR", true).commit();
        Calendar day = Calendar.getInstance();
        // 9:30 in the default time zone is before noon, so the AM image is expected.
        day.set(2024, Calendar.MARCH, 5, 9, 30, 0);
        // Under Robolectric this sets the current time the widget reads. It is set before placing,
        // so the first draw sees 9:30.
        SystemClock.setCurrentTimeMillis(day.getTimeInMillis());
        WidgetHost host = new WidgetHost(app);
        int id = host.place(AmPmWidgetR.class, new int[] {110, 110});
        assertEquals(R.drawable.am_drawable, Launcher.imageResource((ImageView) host.view(id).findViewById(R.id.baby_img)));
        // the image sits before the time, beside it, not over it
        View root = host.view(id);
        // The view is measured and laid out at exactly 110 x 110 px, so its children have real
        // bounds to compare.
        root.measure(View.MeasureSpec.makeMeasureSpec(110, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(110, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 110, 110);
        // The image's right edge is at or left of the time's left edge, so the two sit side by
        // side.
        assertTrue(root.findViewById(R.id.baby_img).getRight() <= root.findViewById(R.id.time_ampm_r).getLeft());

        // 15:00 is after noon. The tick below makes the receiver redraw with the PM image.
        day.set(Calendar.HOUR_OF_DAY, 15);
        SystemClock.setCurrentTimeMillis(day.getTimeInMillis());
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // The broadcast is delivered on the main looper, so idling lets the redraw finish before
        // the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.pm_drawable, Launcher.imageResource((ImageView) host.view(id).findViewById(R.id.baby_img)));
    }

    @Test
    public void variantAInMaterialYouOpensTheClockAppOnTap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The clock app is registered for ACTION_MAIN with CATEGORY_DEFAULT so the tap has an app
        // to open.
        ComponentName deskClock = new ComponentName("com.google.android.deskclock", "com.android.deskclock.DeskClock");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(deskClock);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(deskClock, main);
        // Material You mode is on, and the tap on the hour image must still open the clock app in
        // this mode.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ClockWidgetVariantA", true)
                .putBoolean("material_you", true).commit();

        WidgetHost host = new WidgetHost(app);
        int id = host.place(ClockWidgetVariantA.class);
        host.view(id).findViewById(R.id.hourImageView).performClick();

        assertEquals("com.google.android.deskclock", shadowOf(app).getNextStartedActivity().getPackage());
    }
}
