package com.renroza.nothing.widgetspro.componants.earbuds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.MainActivity;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** The earbuds widgets: the connected device's name and battery, the permission request, and no device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class EarBudsWidgetsTest {
    private Application app;
    private BluetoothAdapter adapter;

    /**
     * Every test starts with Bluetooth on. The connect permission is granted only by earbuds() or
     * by a test itself.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    /**
     * The preference key is the provider's simple class name, e.g. "EarBudsOval2R".
     */
    private void unlock(Class<?> widget) {
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(widget.getSimpleName(), true).commit();
    }

    /** A paired "Nothing Ear"; connected at the given level, or only paired when level is null. */
    private BluetoothDevice earbuds(Integer level) {
        // earbuds() also grants the connect permission, so tests using it never see the permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Nothing Ear");
        // With a null level the device stays bonded but unconnected, and no battery level is set.
        if (level != null) {
            shadowOf(device).setConnected(true);
            shadowOf(device).setBatteryLevel(level);
        }
        // The bonded set holds only this one device.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return device;
    }

    private String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheConnectedEarbudsNameAndBattery() throws Exception {
        unlock(EarBudsOval2R.class);
        earbuds(80);
        WidgetHost host = new WidgetHost(app);
        View widget = host.view(host.place(EarBudsOval2R.class));
        assertEquals("80%", text(widget, R.id.percentageofbuds));
        assertEquals("Nothing Ear", text(widget, R.id.percentageofbuds_status));
        assertEquals(View.GONE, widget.findViewById(R.id.show_if_permission_not_granted).getVisibility());

        // The tap target is the whole ear_buds view, and it opens the system Bluetooth settings.
        widget.findViewById(R.id.ear_buds).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutThePermissionATapAsksForItThroughTheMainScreen() throws Exception {
        // There is no earbuds() call here, so BLUETOOTH_CONNECT stays ungranted and the widget
        // shows its prompt.
        unlock(EarBudsBattery.class);
        WidgetHost host = new WidgetHost(app);
        View widget = host.view(host.place(EarBudsBattery.class));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.permissionPromptView).getVisibility());
        assertEquals(R.drawable.ear_buds_no_permission, Launcher.imageResource((ImageView) widget.findViewById(R.id.batteryImageEarBudsWidget)));

        widget.findViewById(R.id.permissionPromptView).performClick();
        // The prompt routes through MainActivity. The intent carries the widget class, a request
        // flag and the permission type "BLUETOOTH".
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(EarBudsBattery.class.getName(), ask.getStringExtra("widget_class"));
        assertTrue(ask.getBooleanExtra("request_permission", false));
        assertEquals("BLUETOOTH", ask.getStringExtra("permission_type"));
    }

    @Test
    public void pairedButNotConnectedShowsTheEmptyState() throws Exception {
        unlock(EarBudsOval2R.class);
        earbuds(null);
        WidgetHost host = new WidgetHost(app);
        View widget = host.view(host.place(EarBudsOval2R.class));
        // The view and the reader word the same state differently: "Not Connect" on the widget,
        // "Not Connected" from readBatteryStatus.
        assertEquals("N/A", text(widget, R.id.percentageofbuds));
        assertEquals("Not Connect", text(widget, R.id.percentageofbuds_status));
        assertEquals("Not Connected", EarBudsBattery.readBatteryStatus(app).text);
    }

    @Test
    public void watchWidgetsReadTheConnectedWatch() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice watch = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(watch).setName("Galaxy Watch");
        shadowOf(watch).setConnected(true);
        shadowOf(watch).setBatteryLevel(64);
        shadowOf(adapter).setBondedDevices(Collections.singleton(watch));
        unlock(WatchBatteryR.class);
        // The watch widget is only placed. The name is read through WatchBatteryR and the level
        // through WatchBattery.
        new WidgetHost(app).place(WatchBatteryR.class);
        assertEquals("Galaxy Watch", WatchBatteryR.getBatteryInfo(app).text);
        assertEquals(64, WatchBattery.findWatchBattery(app).level);
    }
}
