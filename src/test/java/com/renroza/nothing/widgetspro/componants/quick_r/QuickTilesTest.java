/*
 * Parameterized tests cover fourteen quick tiles. Each row gives the provider, the view to tap
 * while locked, the toggle to tap once unlocked, and which system value to read: the DND
 * interruption filter, the ACCELEROMETER_ROTATION setting, or the ringer mode. Each tap happens on
 * the host's inflated copy of the widget, and the main looper then runs so any work queued by the
 * click finishes before the value is read. The unlocked tests grant notification policy access and
 * WRITE_SETTINGS and set rotation to 0 first, so the starting value is known.
 */
package com.renroza.nothing.widgetspro.componants.quick_r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.rounded_system.DNDLarge;
import com.renroza.nothing.widgetspro.componants.rounded_system.RotateLarge;
import com.renroza.nothing.widgetspro.componants.rounded_system.VibrateLarge;
import com.renroza.nothing.widgetspro.componants.small_system.AutoRotateWidget;
import com.renroza.nothing.widgetspro.componants.small_system.VibrateWidget;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/**
 * The quick tiles that SettingsObserver refreshes (DNDWidget has its own test): each placed through its
 * manifest receiver shows its store link until its preference is set; set by the test's own call, a tap
 * on its toggle changes the system setting it shows.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class QuickTilesTest {
    /**
     * The keys that settingValue switches on to choose which system value to read.
     */
    private static final String DND = "dnd";
    private static final String ROTATE = "rotate";
    private static final String VIBRATE = "vibrate";

    /**
     * The name pattern puts the provider class into each test's name.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> tiles() {
        return Arrays.asList(new Object[][] {
            {AutoRotateWidget.class, R.id.play_market_root, R.id.imgRotateIcon, ROTATE},
            {VibrateWidget.class, R.id.parent, R.id.vibrator, VIBRATE},
            {AutoRotateWidgetR.class, R.id.btn_purchase, R.id.rotation_imge, ROTATE},
            {DNDLargeR.class, R.id.upgrade_pro, R.id.dnd_toggle, DND},
            {DNDOvalR.class, R.id.upgrade_pro, R.id.dnd_toggle, DND},
            {DNDWidgetR.class, R.id.upgrade_pro, R.id.dnd_toggle, DND},
            {RotateLargeR.class, R.id.main_card, R.id.rotate_icon, ROTATE},
            {RotateOvalR.class, R.id.widget_root, R.id.rotateIcon, ROTATE},
            {VibrateLargeR.class, R.id.widget_root, R.id.vibrateIcon, VIBRATE},
            {VibrateOvalR.class, R.id.view_details_button, 2131363281, VIBRATE},
            {VibrateWidgetR.class, R.id.view_details_button, 2131363281, VIBRATE},
            {DNDLarge.class, R.id.layout, R.id.dnd_icon, DND},
            {RotateLarge.class, R.id.clickme, R.id.rotateic, ROTATE},
            {VibrateLarge.class, R.id.clickme, R.id.vibic, VIBRATE},
        });
    }

    private final Class<?> tile;
    private final int lockView;
    private final int toggleView;
    private final String setting;
    private final Application app = RuntimeEnvironment.getApplication();

    public QuickTilesTest(Class<?> tile, int lockView, int toggleView, String setting) {
        this.tile = tile;
        this.lockView = lockView;
        this.toggleView = toggleView;
        this.setting = setting;
    }

    /**
     * A new host each time, so no views from an earlier test are reused.
     */
    private void placeAndTap(int viewId) throws Exception {
        WidgetHost host = new WidgetHost(app);
        View widget = host.view(host.place(tile));
        widget.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lockedTileOpensTheStorePage() throws Exception {
        placeAndTap(lockView);
        Intent store = shadowOf(app).getNextStartedActivity();
        // The started activity must point at the store details page of the app's own package.
        assertEquals("market://details?id=com.renroza.nothing.widgetspro", store.getDataString());
    }

    /**
     * VIBRATE and any other key fall through to the ringer mode.
     */
    private int settingValue() {
        switch (setting) {
            case DND:
                return ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getCurrentInterruptionFilter();
            case ROTATE:
                // An unset rotation setting reads as 0.
                return Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            default:
                return ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
        }
    }

    @Test
    public void unlockedTileTogglesItsSetting() throws Exception {
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(tile.getSimpleName(), true).commit();
        // Changing the interruption filter needs notification policy access, so DND tiles could
        // not act without this grant.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        int before = settingValue();

        placeAndTap(toggleView);

        // Only a change is asserted, not its direction, so one check fits on/off filters, rotation
        // 0/1 and ringer modes.
        assertNotEquals(tile.getSimpleName() + " left " + setting + " as it was", before, settingValue());
    }

    @Test
    public void afterATapAndARotationASecondTapTogglesItBack() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(tile.getSimpleName(), true).commit();
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        int before = settingValue();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(tile);
        // Shadow.extract returns the ShadowWidgetHost that the Config annotation installs for
        // AppWidgetManager.
        ShadowWidgetHost launcher = Shadow.extract(AppWidgetManager.getInstance(app));

        // Two taps, each followed by a rebuild, must return the value to its start; a tile whose
        // second tap acts on lost state leaves the value changed and fails.
        for (int tap = 0; tap < 2; tap++) {
            host.view(id).findViewById(toggleView).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // the launcher draws the widget again from the views it last got, as after a rotation
            launcher.reconstructWidgetViewAsIfPhoneWasRotated(id);
        }

        assertEquals(tile.getSimpleName() + " ignored the second tap", before, settingValue());
    }
}
