package com.renroza.nothing.widgetspro.componants.earbuds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** The earbuds widget's states besides a connected pair: Bluetooth off, and paired devices that are no earbuds. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class EarBudsStatusTest {

    /**
     * One widget is walked through two states: Bluetooth off, then Bluetooth on with only a
     * non-earbuds device bonded.
     */
    @Test
    public void bluetoothOffAndAPairedCarKitShowNoLevel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The permission is granted before placing, so the prompt view is expected hidden and the
        // off state shows instead.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("EarBudsBatteryR", true).commit();
        // This is set before the host places the widget, because the first render is the one
        // checked.
        shadowOf(adapter).setEnabled(false);
        WidgetHost host = new WidgetHost(app);
        View widget = host.view(host.place(EarBudsBatteryR.class, new int[] {160, 160}));
        assertEquals(R.drawable.ic_bluetooth_disable, Launcher.imageResource((ImageView) widget.findViewById(R.id.mainIcon)));
        assertEquals(View.GONE, widget.findViewById(R.id.tv_show_permission).getVisibility());
        assertEquals("Bluetooth Off", EarBudsBatteryR.getEarBudsBattery(app).text);

        // From here on the reader is called directly. The placed view is not rendered again.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice car = adapter.getRemoteDevice("00:11:22:33:44:77");
        shadowOf(car).setName("Car Kit");
        shadowOf(car).setConnected(true);
        // The car kit is connected and reports 90%, yet it must still read "No Earbuds" with level
        // -1. A battery level alone does not make a device count.
        shadowOf(car).setBatteryLevel(90);
        shadowOf(adapter).setBondedDevices(Collections.singleton(car));
        assertEquals("No Earbuds", EarBudsBatteryR.getEarBudsBattery(app).text);
        assertEquals(-1, EarBudsBatteryR.getEarBudsBattery(app).level);
    }
}
