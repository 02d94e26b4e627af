/*
 * Robolectric tests that place battery widgets in the test WidgetHost and read back their rendered
 * views. battery() sets the capacity BatteryManager reports and sends a sticky
 * ACTION_BATTERY_CHANGED, so widgets reading either source see the same level. unlock() writes the
 * default-preferences flag keyed by the widget's simple name. Without it the widget shows its
 * locked layout, as the last test checks. Each test drops static receivers left over from earlier
 * tests before it places anything.
 */
package com.renroza.nothing.widgetspro.componants.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.bat_r.BatteryWidgetDot5R;
import com.renroza.nothing.widgetspro.componants.bat_r.BatteryWidgetRounded3R;
import com.renroza.nothing.widgetspro.host.Launcher;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ring, dot and emoji battery widgets: level, charging state, and the redraw on ACTION_BATTERY_CHANGED. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class BatteryWidgetRoundedTest {
    private Application app;

    @Before
    public void setUp() {
        // Robolectric gives each test a new application, while static fields survive between
        // tests, so receivers held in them are cleared here.
        app = RuntimeEnvironment.getApplication();
        // a new process for each test: the receivers were registered with the last test's application
        BatteryWidgetRounded.batteryReceiver = null;
        BatteryWidgetDot5R.batteryReceiver = null;
        BatteryWidgetRounded3R.receiver = null;
        BatteryLevelWidget.RECEIVERS.clear();
    }

    private void unlock(Class<?> widget) {
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(widget.getSimpleName(), true).commit();
    }

    /** The system's battery state: the capacity BatteryManager reports and the sticky broadcast, which also reaches registered receivers. */
    private void battery(int percent, int plugged) {
        // Level and scale 100 make EXTRA_LEVEL equal the percentage. A plugged value of 0 means
        // not charging.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent);
        // Being sticky, the last intent also reaches receivers registered later, when a widget is
        // placed.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        // Delivers the broadcast to registered receivers before the caller reads any view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ringShowsLevelAndFollowsThePlugThroughItsReceiver() throws Exception {
        unlock(BatteryWidgetRounded.class);
        battery(30, 0);
        WidgetHost host = new WidgetHost(app);
        int id = host.place(BatteryWidgetRounded.class);
        // host.view is read again after each battery change, because an update replaces the
        // widget's views.
        View widget = host.view(id);
        assertEquals(30, ((ProgressBar) widget.findViewById(R.id.circularProgressBar)).getProgress());
        assertEquals(R.drawable.charging_mode_off, Launcher.imageResource((ImageView) widget.findViewById(R.id.phone)));

        battery(35, BatteryManager.BATTERY_PLUGGED_AC);
        widget = host.view(id);
        assertEquals(35, ((ProgressBar) widget.findViewById(R.id.circularProgressBar)).getProgress());
        assertEquals(R.drawable.charging_mode_on, Launcher.imageResource((ImageView) widget.findViewById(R.id.phone)));
        // 35% of 360 degrees is 0.35 × 360 = 126.
        assertEquals(126f, widget.findViewById(R.id.rotate_this).getRotation(), 0.01f); // 35% of a turn
    }

    @Test
    public void roundedThreeShowsThePlugStateOnItsPhone() throws Exception {
        unlock(BatteryWidgetRounded3R.class);
        battery(50, 0);
        WidgetHost host = new WidgetHost(app);
        int id = host.place(BatteryWidgetRounded3R.class);
        assertEquals(R.drawable.charging_mode_off, Launcher.imageResource((ImageView) host.view(id).findViewById(R.id.phone)));

        battery(55, BatteryManager.BATTERY_PLUGGED_AC);
        // This widget uses charging_mode_on2 for the plugged state, not the ring's
        // charging_mode_on.
        assertEquals(R.drawable.charging_mode_on2, Launcher.imageResource((ImageView) host.view(id).findViewById(R.id.phone)));
    }

    @Test
    public void dotsLightOnePerFivePercentWithTheLastOneMarked() throws Exception {
        unlock(BatteryWidgetDot5R.class);
        battery(42, 0);
        WidgetHost host = new WidgetHost(app);
        View widget = host.view(host.place(BatteryWidgetDot5R.class));
        // 42% lights ceil(42 / 5) = 9 dots: 0..7 full, 8 marked, 9.. off
        assertEquals(R.drawable.ic_dot_sq, Launcher.imageResource((ImageView) widget.findViewById(R.id.dot_7)));
        // Dot 8 is the last lit dot, so it takes the marked drawable. Dot 9 and later stay off.
        assertEquals(R.drawable.ic_50dot_sq, Launcher.imageResource((ImageView) widget.findViewById(R.id.dot_8)));
        assertEquals(R.drawable.shape_dot_sq_not, Launcher.imageResource((ImageView) widget.findViewById(R.id.dot_9)));
    }

    @Test
    public void emojiFollowsTheLevelBandAndTurnsToABoltOnThePlug() throws Exception {
        unlock(BatteryWidgetEmoji.class);
        battery(20, 0);
        WidgetHost host = new WidgetHost(app);
        int id = host.place(BatteryWidgetEmoji.class);
        assertEquals("\ud83e\udeab", ((TextView) host.view(id).findViewById(R.id.emoji_text)).getText().toString());
        // The level label is the percentage followed by a % sign.
        assertEquals("20%", ((TextView) host.view(id).findViewById(R.id.battery_level_text)).getText().toString());

        // A USB plug switches the emoji too, not only AC.
        battery(60, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals("\u26a1", ((TextView) host.view(id).findViewById(R.id.emoji_text)).getText().toString());
        assertEquals("60%", ((TextView) host.view(id).findViewById(R.id.battery_level_text)).getText().toString());
    }

    @Test
    public void lockedRingLinksToTheStorePage() throws Exception {
        // No unlock in this test, so the flag reads false and the locked layout's click opens this
        // app's store page.
        WidgetHost host = new WidgetHost(app);
        View widget = host.view(host.place(BatteryWidgetRounded.class));
        widget.findViewById(R.id.unlicensedLayout).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.renroza.nothing.widgetspro", store.getDataString());
    }
}
