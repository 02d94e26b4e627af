/*
 * The test places the circle Bluetooth tile unlocked, with BLUETOOTH_CONNECT granted, and taps it
 * so the tile starts listening. It then delivers APPWIDGET_DISABLED to a fresh provider instance
 * and expects the static receiverRegistered flag to be cleared. The flag is static, so it is
 * shared between the instance behind the tap and the new one, and it is reset first.
 */
package com.renroza.nothing.widgetspro.componants.quick_r;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The circle Bluetooth tile: removing the last one after a tap, as a launcher does, ends its state listening. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class BluetoothWidgetProviderRTest {

    @Test
    public void removingTheLastTileAfterATapEndsTheListening() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothWidgetProviderR.receiverRegistered = false; // a new process
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("BluetoothWidgetProviderR", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        WidgetHost host = new WidgetHost(app);
        int id = host.place(BluetoothWidgetProviderR.class);
        host.view(id).findViewById(R.id.barrierIcon).performClick();
        // idle runs the work the tap queued, so the listening has started before the widget is
        // disabled.
        shadowOf(Looper.getMainLooper()).idle();

        // the widget service hands APPWIDGET_DISABLED to a new instance of the manifest receiver
        new BluetoothWidgetProviderR().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));

        // The check reads the static flag, so it sees a change made by any provider instance.
        assertFalse(BluetoothWidgetProviderR.receiverRegistered);
    }
}
