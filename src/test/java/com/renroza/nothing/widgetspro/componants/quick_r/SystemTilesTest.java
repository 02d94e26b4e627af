package com.renroza.nothing.widgetspro.componants.quick_r;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ImageView;

import com.renroza.nothing.widgetspro.componants.rounded_system.AirplaneLarge;
import com.renroza.nothing.widgetspro.componants.rounded_system.BluetoothLarge;
import com.renroza.nothing.widgetspro.componants.rounded_system.HotspotLarge;
import com.renroza.nothing.widgetspro.componants.rounded_system.LocationLarge;
import com.renroza.nothing.widgetspro.componants.rounded_system.MobileDataLarge;
import com.renroza.nothing.widgetspro.componants.small_system.AirplaneModeWidgetProvider;
import com.renroza.nothing.widgetspro.componants.small_system.BluetoothWidgetProvider;
import com.renroza.nothing.widgetspro.componants.small_system.HotspotWidgetProvider;
import com.renroza.nothing.widgetspro.componants.small_system.LocationWidget;
import com.renroza.nothing.widgetspro.componants.small_system.MobileDataWidgetProvider;
import com.renroza.nothing.widgetspro.host.Launcher;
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
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The tiles an app may only show (airplane mode, Bluetooth, hotspot, location, mobile data, the Wi-Fi R
 * sizes), unlocked by the test's own call: a tap opens the system screen or panel for the setting, and
 * when the setting then changes, the receiver the tile registered redraws it with the new state.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class SystemTilesTest {
    /**
     * These must stay compile-time constants, because setSetting uses them as case labels. Each
     * action also serves as the kind of setting.
     */
    private static final String AIRPLANE = Settings.ACTION_AIRPLANE_MODE_SETTINGS;
    private static final String BLUETOOTH = Settings.ACTION_BLUETOOTH_SETTINGS;
    /**
     * Hotspot tiles open the wireless settings screen.
     */
    private static final String HOTSPOT = Settings.ACTION_WIRELESS_SETTINGS;
    private static final String LOCATION = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
    /**
     * Both Wi-Fi and mobile data open this panel, so setSetting tells them apart by class name.
     */
    private static final String INTERNET = Settings.Panel.ACTION_INTERNET_CONNECTIVITY;

    @Parameters(name = "{0}")
    public static List<Object[]> tiles() {
        // tile, the view tapped and redrawn, the screen it opens, its art off and on (hotspot: no state
        // an app can set here, so only the tap)
        return Arrays.asList(new Object[][] {
            {AirplaneLargeR.class, "airplane_mode", AIRPLANE, "airplane_mode_icon", "airplane_mode_icon_active"},
            {AirplaneModeWidgetProviderR.class, "airplane_mode", AIRPLANE, "airplane_r_off", "airplane_r_on"},
            {AirplaneOvalR.class, "airplane_mode", AIRPLANE, "airplan_mode_oval_light", "airplan_mode_oval_dark"},
            {AirplaneLarge.class, "icon", AIRPLANE, "settings_tile_airplanemode_inactive", "settings_tile_airplanemode_active"},
            {AirplaneModeWidgetProvider.class, "imgIcon", AIRPLANE, "ic_aairplane_off", "ic_aairplane_on"},
            {BluetoothLargeR.class, "airplane_mode", BLUETOOTH, "icon_bluetooth", "icon_bluetooth_active"},
            {BluetoothOvalR.class, "barrierIcon", BLUETOOTH, "bluetooth_disabled", "bluetooth_enabled"},
            {BluetoothWidgetProviderR.class, "barrierIcon", BLUETOOTH, "bluetooth_disabled_circle", "bluetooth_enabled_circle"},
            {BluetoothLarge.class, "icon", BLUETOOTH, "settings_tile_bluetooth_inactive", "settings_tile_bluetooth_active"},
            {BluetoothWidgetProvider.class, "imgIcon", BLUETOOTH, "ic_bluetooth_off", "ic_bluetooth_on"},
            {HotspotLargeR.class, "hotspot_icon", HOTSPOT, "hotspot_large_off", null},
            {HotspotOvalR.class, "hotspot_icon", HOTSPOT, "hotspot_oval_off", null},
            {HotspotWidgetProviderR.class, "hotspot_icon", HOTSPOT, "hotspot_r_off", null},
            {HotspotLarge.class, "hotspot_icon", HOTSPOT, "settings_tile_hotspot_inactive", null},
            {HotspotWidgetProvider.class, "hotspot_wifi", HOTSPOT, "hotspot_off", null},
            {LocationLargeR.class, "location_icon", LOCATION, "location_large_off", "location_large_on"},
            {LocationOvalR.class, "location_icon", LOCATION, "location_oval_off", "location_oval_on"},
            {LocationWidgetR.class, "location_icon", LOCATION, "location_off", "ic_location"},
            {LocationLarge.class, "location_icon", LOCATION, "settings_tile_location_inactive", "settings_tile_location_active"},
            {LocationWidget.class, "location", LOCATION, "location_off", "location_on"},
            {MobileDataLargeR.class, "main_image", INTERNET, "mobile_data_off", "mobile_data_on"},
            {MobileDataOvalR.class, "main_image", INTERNET, "mobile_data_oval_off", "mobile_data_oval_on"},
            {MobileDataWidgetProviderR.class, "mobile_data_icon", INTERNET, "mobile_data_disabled", "mobile_data_enabled"},
            {MobileDataLarge.class, "mobile_data_icon", INTERNET, "settings_tile_mobiledata_inactive", "settings_tile_mobiledata_active"},
            {MobileDataWidgetProvider.class, "mobile_data", INTERNET, "mobile_data_off", "mobile_data_on"},
            {WifiLargeR.class, "status", INTERNET, "os2_wifioff", "os2_wifion"},
            {WifiWidgetProviderR.class, "status", INTERNET, "bxwifi_wifioff", "bxwifi_wifion"},
            {WifiovalR.class, "status", INTERNET, "v730wf_wifioff", "v730wf_wifion"},
        });
    }

    private final Class<?> tile;
    private final String view;
    private final String screen;
    private final String offArt;
    private final String onArt;
    private final Application app = RuntimeEnvironment.getApplication();

    public SystemTilesTest(Class<?> tile, String view, String screen, String offArt, String onArt) {
        this.tile = tile;
        this.view = view;
        this.screen = screen;
        this.offArt = offArt;
        this.onArt = onArt;
    }

    /**
     * Resolved at run time from the name; an unknown name gives 0.
     */
    private int res(String name, String type) {
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    /** Sets the setting as the system would, and returns the broadcast the system then sends. */
    private Intent setSetting(boolean on) {
        // Hotspot rows reach the default branch: no state is set, only an intent is built.
        switch (screen) {
            case AIRPLANE:
                Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
                // the platform answers the System table's read of this moved key from Global; Robolectric does not
                Settings.System.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
                // The intent is only returned; a caller that wants the tile to hear it must send
                // it, as the test does below.
                return new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            case BLUETOOTH:
                BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                shadowOf(adapter).setEnabled(on);
                // Both the enabled flag and the adapter state are set, so a tile reading either
                // one sees the same value.
                shadowOf(adapter).setState(on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
                return new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
            case LOCATION:
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(on);
                return new Intent(LocationManager.PROVIDERS_CHANGED_ACTION);
            case INTERNET:
                // Any tile whose simple name starts with "Wifi" takes this branch, WifiovalR
                // included; every other INTERNET tile sets mobile data.
                if (tile.getSimpleName().startsWith("Wifi")) {
                    ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
                    return new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
                }
                // Mobile network info with subtype 0 and available true; only the state values
                // follow on.
                shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                        ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                                ConnectivityManager.TYPE_MOBILE, 0, true,
                                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
                return new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
            default:
                return new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED");
        }
    }

    private int art(WidgetHost host, int id) {
        return Launcher.imageResource((ImageView) host.view(id).findViewById(res(view, "id")));
    }

    @Test
    public void tapOpensTheSystemScreenAndTheTileFollowsTheNewState() throws Exception {
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(tile.getSimpleName(), true).commit();
        // Granted before placement, along with the unlock, for every row.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // The off state is set before placing, so the first draw must show offArt. The returned
        // intent is not sent because the placement reads the state directly.
        setSetting(false);
        WidgetHost host = new WidgetHost(app);
        int id = host.place(tile);
        // Art is compared by resource entry name, which is how the table lists it.
        assertEquals(offArt, app.getResources().getResourceEntryName(art(host, id)));

        // The tap goes to the same view whose art is checked.
        host.view(id).findViewById(res(view, "id")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // For mobile data and Wi-Fi this is the internet connectivity panel action, not a settings
        // screen.
        assertEquals(screen, shadowOf(app).getNextStartedActivity().getAction());

        // Hotspot rows have no on art and end after the tap.
        if (onArt != null) {
            // The test sends the broadcast the system would; only a receiver the tile registered
            // can redraw it.
            app.sendBroadcast(setSetting(true));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(onArt, app.getResources().getResourceEntryName(art(host, id)));
        }
    }
}
