/*
 * Drives the tap counter widgets through a Robolectric host: each test unlocks a counter by its
 * simple name, places it, clicks views inside it and reads the counts stored under keys built from
 * the widget id. Depending on the class, counts are kept under counter_value_<id> or
 * counter_widget_<id>. The ring counters read a target under counter_target_value_rh, which is not
 * keyed by id. The target settings activities are built with Robolectric, and a save there is
 * checked both in the preference and in the progress bar of the placed widget. Each click is
 * followed by idling the main looper so the work it posts runs before the asserts.
 */
package com.renroza.nothing.widgetspro.componants.tap_counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.CounterTargetSettingsActivity2;
import com.renroza.nothing.widgetspro.activities.CounterTargetSettingsActivity4;
import com.renroza.nothing.widgetspro.activities.CounterTargetSettingsActivity5;
import com.renroza.nothing.widgetspro.host.Launcher;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The tap counters placed through their manifest receivers, and the target screen they share. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class TapCounterTest {
    private Application app;
    /**
     * The default shared preferences: the store that unlock writes to and that the counts are read
     * from.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Static fields keep their values across tests run in the same class loader, so both
        // dateReceiver fields are cleared before each test.
        CounterSquare3.dateReceiver = null;
        CounterSquare3R.dateReceiver = null;
    }

    /**
     * The key is the widget class's simple name written as a string; a misspelt name leaves the
     * widget locked.
     */
    private void unlock(String widget) {
        // the test's own call: what a purchase would have set
        prefs.edit().putBoolean(widget, true).commit();
    }

    /**
     * Fetches the view for id afresh on each call, clicks viewId in it, and idles the main looper
     * so the update is applied before the caller reads the preferences or the view.
     */
    private static void tap(WidgetHost host, int id, int viewId) {
        host.view(id).findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lockedCounterLinksToTheStorePage() throws Exception {
        WidgetHost host = new WidgetHost(app);
        int id = host.place(CounterSquare4.class);
        // Without an unlock, the placed counter shows unlicensedLayout, whose click opens the
        // app's store page.
        tap(host, id, R.id.unlicensedLayout);

        assertEquals("market://details?id=com.renroza.nothing.widgetspro",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void tapsCountUpAndResetSetsZero() throws Exception {
        unlock("CounterSquare3");
        WidgetHost host = new WidgetHost(app);
        int id = host.place(CounterSquare3.class);

        tap(host, id, R.id.view_ht);
        tap(host, id, R.id.view_ht);
        tap(host, id, R.id.view_ht);
        // Three taps on a fresh widget give 3; the -1 default tells a missing key apart from a
        // zero count.
        assertEquals(3, prefs.getInt("counter_value_" + id, -1));
        // The count is drawn as an image in count, so the only check is that a drawable is set.
        assertTrue(((ImageView) host.view(id).findViewById(R.id.count)).getDrawable() != null);

        tap(host, id, R.id.reset_button);
        // Reset stores 0 rather than removing the key, which would read as -1.
        assertEquals(0, prefs.getInt("counter_value_" + id, -1));
    }

    @Test
    public void materialYouCountersCountUpAndReset() throws Exception {
        // material_you is set once for both classes; each class gets its own host and id, so their
        // counts don't mix.
        prefs.edit().putBoolean("material_you", true).commit();
        for (Class<?> counter : new Class<?>[] {CounterSquare3.class, CounterSquare3R.class}) {
            unlock(counter.getSimpleName());
            WidgetHost host = new WidgetHost(app);
            int id = host.place(counter);
            tap(host, id, R.id.view_ht);
            assertEquals(counter.getSimpleName(), 1, prefs.getInt("counter_value_" + id, -1));
            tap(host, id, R.id.reset_button);
            assertEquals(counter.getSimpleName(), 0, prefs.getInt("counter_value_" + id, -1));
        }
    }

    @Test
    public void targetSavedInTheSettingsScreenBoundsTheRingCounter() throws Exception {
        unlock("CounterSquare4");
        WidgetHost host = new WidgetHost(app);
        int id = host.place(CounterSquare4.class);

        // The configure intent carries the placed widget's id, the way a launcher opens a widget's
        // configuration.
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, CounterTargetSettingsActivity4.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ActivityController<CounterTargetSettingsActivity4> controller =
                Robolectric.buildActivity(CounterTargetSettingsActivity4.class, configure).setup();
        CounterTargetSettingsActivity4 screen = controller.get();
        screen.targetEditText.setText("2");
        screen.saveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The target goes to counter_target_value_rh, which is not keyed by widget id.
        assertEquals(2, prefs.getInt("counter_target_value_rh", -1));
        // RESULT_OK is the result a launcher waits for before it keeps a configured widget.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).getResultCode());

        tap(host, id, R.id.battery_t);
        tap(host, id, R.id.battery_t);
        ProgressBar bar = host.view(id).findViewById(R.id.progress_bar);
        // Two taps with a target of 2 give a max of 2 and a progress of 2.
        assertEquals(2, bar.getMax());
        assertEquals(2, bar.getProgress());
        tap(host, id, R.id.battery_t);
        // A third tap past the target of 2 sets the count back to 0 instead of 3.
        assertEquals(0, prefs.getInt("counter_widget_" + id, -1));
    }

    /** Saving a new target in a counter's screen redraws that counter at once, before any tap. */
    @Test
    public void savedTargetRedrawsThePlacedCounter() throws Exception {
        // Providers and screens pair up by index: CounterSquare4 with screen 4, CounterSquare5
        // with screen 5, and CounterWidgetRH with screen 2.
        Class<?>[] providers = {CounterSquare4.class, CounterSquare5.class, CounterWidgetRH.class};
        List<Class<? extends Activity>> screens = Arrays.asList(
                CounterTargetSettingsActivity4.class, CounterTargetSettingsActivity5.class, CounterTargetSettingsActivity2.class);
        for (int i = 0; i < providers.length; i++) {
            unlock(providers[i].getSimpleName());
            WidgetHost host = new WidgetHost(app);
            int id = host.place(providers[i]);
            // The intent has no action, only the widget id extra; the activity class is given to
            // buildActivity.
            Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            Activity screen = Robolectric.buildActivity(screens.get(i), configure).setup().get();
            ((EditText) screen.findViewById(R.id.target_edit_text)).setText(String.valueOf(i + 5));
            screen.findViewById(R.id.save_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The targets are 5, 6 and 7 by index, and each max is read right after the save with
            // no tap, so the save itself must redraw the counter.
            assertEquals(providers[i].getSimpleName(), i + 5, ((ProgressBar) host.view(id).findViewById(R.id.progress_bar)).getMax());
        }
    }

    @Test
    public void theRingMarkTurnsWithTheShareOfTheTarget() throws Exception {
        // Both counters read this shared target of 50.
        prefs.edit().putInt("counter_target_value_rh", 50).commit();
        for (Class<?> counter : new Class<?>[] {CounterSquare4.class, CounterSquare5.class}) {
            unlock(counter.getSimpleName());
            WidgetHost host = new WidgetHost(app);
            int id = host.place(counter);
            prefs.edit().putInt("counter_widget_" + id, 24).commit();
            tap(host, id, R.id.battery_t);

            assertEquals(25, ((ProgressBar) host.view(id).findViewById(R.id.progress_bar)).getProgress());
            // Starting from 24, one tap makes 25, half of 50, and half a turn of rotate_this is
            // 180 degrees, checked within 0.01.
            assertEquals(counter.getSimpleName(), 180f, host.view(id).findViewById(R.id.rotate_this).getRotation(), 0.01f);
        }
    }

    @Test
    public void settingsScreenRefusesATargetBelowOne() throws Exception {
        // Built with no intent and so no widget id; only the input checks are exercised.
        CounterTargetSettingsActivity4 screen = Robolectric.buildActivity(CounterTargetSettingsActivity4.class).setup().get();
        screen.targetEditText.setText("0");
        screen.saveButton.performClick();

        assertEquals("Target must be greater than 0", ShadowToast.getTextOfLatestToast());
        // After 0 is refused, the target key stays unset and reads as the -1 default.
        assertEquals(-1, prefs.getInt("counter_target_value_rh", -1));
        screen.targetEditText.setText("");
        screen.saveButton.performClick();
        assertEquals("Please enter a target value", ShadowToast.getTextOfLatestToast());
        screen.targetSwitch.setChecked(false);
        // Turning targetSwitch off hides targetInputLayout with GONE.
        assertEquals(View.GONE, screen.targetInputLayout.getVisibility());
    }

    @Test
    public void fixedCounterWrapsAfterAHundred() throws Exception {
        unlock("CounterWidgetRV");
        WidgetHost host = new WidgetHost(app);
        int id = host.place(CounterWidgetRV.class);
        prefs.edit().putInt("counter_widget_" + id, 100).commit();

        tap(host, id, R.id.count_layout);
        // Starting at 100, one tap wraps to 0 rather than going to 101.
        assertEquals(0, prefs.getInt("counter_widget_" + id, -1));
    }

    @Test
    public void dotCounterLightsOneDotPerTapWithTheNewestRed() throws Exception {
        unlock("TapCountWidgetDot");
        WidgetHost host = new WidgetHost(app);
        int id = host.place(TapCountWidgetDot.class);
        tap(host, id, R.id.battery_dots_grid);
        tap(host, id, R.id.battery_dots_grid);

        View widget = host.view(id);
        // After two taps, dot 0 is white, dot 1 (the newest) is red, and dot 2 is still grey.
        assertEquals(R.drawable.white_dot_r2, Launcher.imageResource((ImageView) widget.findViewById(R.id.dot_0)));
        assertEquals(R.drawable.red_dot_r, Launcher.imageResource((ImageView) widget.findViewById(R.id.dot_1)));
        assertEquals(R.drawable.grey_dot_r2, Launcher.imageResource((ImageView) widget.findViewById(R.id.dot_2)));
    }
}
