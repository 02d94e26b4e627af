package com.renroza.nothing.widgetspro.componants.small_system;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ImageView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.rounded_system.WifiLarge;
import com.renroza.nothing.widgetspro.host.Launcher;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The Wi-Fi tiles that keep their own Wi-Fi state receivers: unlocked (by the test's own call), a tap
 * opens the system's internet panel (an app may not switch Wi-Fi itself), and a Wi-Fi state change
 * reaches the receiver registered for the placed tile, which redraws it with the new state.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class WifiTilesTest {

    @Parameters(name = "{0}")
    public static List<Object[]> tiles() {
        // Each row: tile class, its static receiver map, view to tap, icon view, on and off
        // drawables; WifiLarge taps and reads the same view.
        return Arrays.asList(new Object[][] {
            {WifiWidgetProvider.class, WifiWidgetProvider.receivers, R.id.toggle_wifi, R.id.wifi_logo, R.drawable.wifi_enabled_new, R.drawable.wifi_},
            {WifiLarge.class, WifiLarge.receivers, R.id.wifiicon, R.id.wifiicon, R.drawable.ic_baseline_wifi_24, R.drawable.ic_baseline_wifi_off_24},
        });
    }

    private final Class<?> tile;
    /**
     * The tile's own static map of receivers; cleared before each test.
     */
    private final Map<Integer, ?> receivers;
    private final int toggleView;
    private final int iconView;
    private final int onIcon;
    private final int offIcon;
    private final Application app = RuntimeEnvironment.getApplication();

    public WifiTilesTest(Class<?> tile, Map<Integer, ?> receivers, int toggleView, int iconView, int onIcon, int offIcon) {
        this.tile = tile;
        this.receivers = receivers;
        this.toggleView = toggleView;
        this.iconView = iconView;
        this.onIcon = onIcon;
        this.offIcon = offIcon;
    }

    @Before
    public void setUp() {
        // a new process for each test: the receivers were registered with the last test's application
        receivers.clear();
        // Unlocks the tile by its simple class name.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(tile.getSimpleName(), true).commit();
    }

    private int icon(WidgetHost host, int id) {
        return Launcher.imageResource((ImageView) host.view(id).findViewById(iconView));
    }

    @Test
    public void tapOpensTheInternetPanel() throws Exception {
        WidgetHost host = new WidgetHost(app);
        int id = host.place(tile);
        host.view(id).findViewById(toggleView).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent panel = shadowOf(app).getNextStartedActivity();
        // The tap opens the system internet panel instead of switching Wi-Fi.
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, panel.getAction());
    }

    @Test
    public void tileFollowsWifiStateChanges() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Enabled before placing so the first draw must show the on icon.
        wifi.setWifiEnabled(true);
        WidgetHost host = new WidgetHost(app);
        int id = host.place(tile);
        assertEquals(onIcon, icon(host, id));

        wifi.setWifiEnabled(false);
        // The test sends the state broadcast itself so the tile's registered receiver runs and
        // redraws with Wi-Fi off.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(offIcon, icon(host, id));
    }
}
