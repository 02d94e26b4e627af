/*
 * Robolectric tests of SettingsFragment hosted in a plain AppCompatActivity. Each test taps or
 * toggles one control, then checks the next started activity, a dialog, a toast or a stored
 * default preference. The tests read the fragment's fields directly (billingDialog, heightSlider,
 * heightText and the switches) and call refreshBatteryOptimizationSwitch, so those members must
 * stay visible to this package. Clicks go through a helper that idles the main looper, so posted
 * work has run before any assertion.
 */
package app.icons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WidgetSizeControlActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen's buttons (CalendarInitTask kinds) open what they name. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private AppCompatActivity activity;
    private SettingsFragment fragment;

    @Before
    public void setUp() {
        // setup() moves the activity to resumed. The theme is set before the fragment is added, so
        // its views inflate with the app theme.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.Theme_WidgetsPro);
        fragment = new SettingsFragment();
        // commitNow attaches the fragment at once, so requireView works in every test without
        // idling first.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private void click(int id) {
        fragment.requireView().findViewById(id).performClick();
        // Runs anything the click posted to the main thread, such as starting an activity or
        // showing a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsButtonOpensWidgetSizeScreen() {
        click(R.id.settingsButton);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WidgetSizeControlActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void rateOpensThisAppsStorePage() {
        click(R.id.buttonStar);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Built from the running package name, so the check holds under any application id.
        assertEquals("market://details?id=" + activity.getPackageName(), started.getDataString());
    }

    @Test
    public void removeAdsOpensBillingDialogThatCloseDismisses() {
        click(R.id.primaryButton);
        // The fragment keeps the dialog it shows in billingDialog, which is how the test reaches
        // it and its close icon.
        AlertDialog dialog = fragment.billingDialog;
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.icon_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void buyInBillingDialogReportsTheStoreUnreachable() {
        // The footer button opens the same billing dialog. Under Robolectric no billing connection
        // exists, so the dialog stays open and the toast text is checked.
        click(R.id.buttonFooterBuyNow);
        fragment.billingDialog.findViewById(R.id.button_buy_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.billingDialog.isShowing());
        assertEquals("Billing service not connected. Please try again.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetPaddingAsksThenStoresTheDefault() {
        // Slider and stored value are both moved off the default first, so the reset shows in the
        // preference, the slider and the label. 145 is the same default that widget code reads for
        // "widget_min_height_threshold".
        fragment.heightSlider.setValue(200);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("widget_min_height_threshold", 200).commit();
        click(R.id.resetPaddingButton);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the positive button of the confirmation applies the reset.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(145, PreferenceManager.getDefaultSharedPreferences(activity).getInt("widget_min_height_threshold", 0));
        assertEquals(145f, fragment.heightSlider.getValue(), 0f);
        assertEquals("145", fragment.heightText.getText().toString());
    }

    @Test
    public void socialButtonOpensTheXProfileAfterItsFade() {
        click(R.id.socialIcon5);
        // The link opens after a fade, so the clock is advanced 200 ms before reading the started
        // intent.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertTrue(started.getDataString(), started.getDataString().contains("ExampleStudio"));
    }

    @Test
    public void updateNotesListTheInstalledVersion() {
        click(R.id.buttonUpdateNotes);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A RecyclerView creates its rows only on layout, so the list is measured and laid out by
        // hand before row 0 can be read.
        androidx.recyclerview.widget.RecyclerView list = findList(dialog.getWindow().getDecorView());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        TextView version = list.getChildAt(0).findViewById(R.id.changelogVersion);
        assertEquals("Version 7.1.1", version.getText().toString());
    }

    @Test
    public void batterySwitchAsksToIgnoreOptimisationsAndFollowsTheAnswer() {
        // "power" is the value of Context.POWER_SERVICE.
        android.os.PowerManager power = (android.os.PowerManager) activity.getSystemService("power");
        assertFalse(fragment.batteryOptSwitch.isChecked());
        // Turning the switch on starts the system request for this package, addressed with a
        // "package:" URI, and waits for a result.
        fragment.batteryOptSwitch.setChecked(true);
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, asked.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), asked.intent.getDataString());

        // refused: the switch shows the real state again
        shadowOf(activity).receiveResult(asked.intent, android.app.Activity.RESULT_CANCELED, null);
        assertFalse(fragment.batteryOptSwitch.isChecked());

        // The shadow grants the exemption, and the refresh reads that real state back into the
        // switch.
        shadowOf(power).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        fragment.refreshBatteryOptimizationSwitch();
        assertTrue(fragment.batteryOptSwitch.isChecked());
        // switching off stays on and opens the system list, where only the user can undo it
        fragment.batteryOptSwitch.setChecked(false);
        assertTrue(fragment.batteryOptSwitch.isChecked());
        assertEquals(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void materialYouSwitchStoresTheChoiceAndRestartsTheScreen() {
        // Storing the choice also finishes the activity and starts its own component again, so the
        // new theme applies.
        fragment.materialYouSwitch.setChecked(true);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("material_you", false));
        assertTrue(activity.isFinishing());
        assertEquals(activity.getIntent().getComponent(), shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void materialYouSwitchedOnThenOffLeavesTheNextScreensPlain() {
        fragment.materialYouSwitch.setChecked(true);
        // A fresh activity shows whether the stored choice reaches screens created afterwards.
        // Either theme name is accepted.
        String theme = Robolectric.buildActivity(android.app.Activity.class).create().get().getTheme().toString();
        assertTrue(theme, theme.contains("style/AppTheme.MaterialYou") || theme.contains("style/Theme.Widget.Material"));
        fragment.materialYouSwitch.setChecked(false);
        theme = Robolectric.buildActivity(android.app.Activity.class).create().get().getTheme().toString();
        assertFalse(theme, theme.contains("style/AppTheme.MaterialYou") || theme.contains("style/Theme.Widget.Material"));
    }

    @Test
    public void clockAndUnitSwitchesStoreTheirSettings() {
        fragment.clock24Switch.setChecked(true);
        fragment.fahrenheitSwitch.setChecked(true);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("enable_24_hour_clock", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("show_temp_fahrenheit", false));
    }

    /**
     * Depth-first search that returns the first RecyclerView under v, or null when there is none.
     */
    private static androidx.recyclerview.widget.RecyclerView findList(android.view.View v) {
        if (v instanceof androidx.recyclerview.widget.RecyclerView) return (androidx.recyclerview.widget.RecyclerView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView r = findList(g.getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }
}
