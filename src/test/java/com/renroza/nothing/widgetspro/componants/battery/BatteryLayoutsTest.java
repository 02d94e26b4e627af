package com.renroza.nothing.widgetspro.componants.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.bat_r.BatteryPercentageOval;
import com.renroza.nothing.widgetspro.componants.bat_r.BatteryWidget1R;
import com.renroza.nothing.widgetspro.componants.bat_r.BatteryWidgetDot5R;
import com.renroza.nothing.widgetspro.componants.bat_r.BatteryWidgetDotR;
import com.renroza.nothing.widgetspro.componants.bat_r.BatteryWidgetRounded3R;
import com.renroza.nothing.widgetspro.componants.earbuds.EarBudsBattery;
import com.renroza.nothing.widgetspro.componants.earbuds.EarBudsBattery2;
import com.renroza.nothing.widgetspro.componants.earbuds.EarBudsBattery2R;
import com.renroza.nothing.widgetspro.componants.earbuds.EarBudsBatteryMini;
import com.renroza.nothing.widgetspro.componants.earbuds.EarBudsBatteryR;
import com.renroza.nothing.widgetspro.componants.earbuds.EarBudsBatteryRounded;
import com.renroza.nothing.widgetspro.componants.earbuds.EarBudsOval2R;
import com.renroza.nothing.widgetspro.componants.earbuds.EarBudsOvalR;
import com.renroza.nothing.widgetspro.componants.earbuds.WatchBattery;
import com.renroza.nothing.widgetspro.componants.earbuds.WatchBatteryR;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.Layouts;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The battery and earbuds widgets unlocked at launcher sizes: every value in its own place, and the Bluetooth prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = ShadowWidgetHost.class)
public class BatteryLayoutsTest {
    /**
     * View names passed to Layouts.faults. ring(...) appends widget-specific names after these
     * two.
     */
    private static final String[] RING = {"circularProgressBar", "rotate_this"};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a new process for each test: the receivers were registered with the last test's application
        BatteryWidgetRounded.batteryReceiver = null;
        BatteryWidgetRounded2.batteryReceiver = null;
        BatteryWidgetRounded3R.receiver = null;
        BatteryPercentageOval.receiver = null;
        BatteryWidget1R.batteryReceiver = null;
        BatteryWidgetDotR.batteryReceiver = null;
        BatteryWidgetDot5R.batteryReceiver = null;
        BatteryLevelWidget.RECEIVERS.clear();
        WatchBattery.clockReceiver = null;
        // The adapter is enabled in every test, so only the BLUETOOTH_CONNECT grant differs
        // between the two tests.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * Unlocks by simple class name, then places the widget with a new host at the given width and
     * height.
     */
    private View place(Class<?> widget, int width, int height) throws Exception {
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(widget.getSimpleName(), true).commit();
        WidgetHost host = new WidgetHost(app);
        return host.view(host.place(widget, new int[] {width, height}));
    }

    /**
     * Example: ring("phone") gives {"circularProgressBar", "rotate_this", "phone"}.
     */
    private static String[] ring(String... inside) {
        String[] names = Arrays.copyOf(RING, RING.length + inside.length);
        System.arraycopy(inside, 0, names, RING.length, inside.length);
        return names;
    }

    @Test
    public void withEarbudsAWatchAndABatteryLevelEveryValueHasItsOwnPlace() throws Exception {
        // Granted first, so the earbuds and watch widgets take their level branch instead of the
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Two bonded, connected devices at levels 80 and 64, distinct from the phone's 42, so each
        // widget has something to show.
        BluetoothDevice buds = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(buds).setName("Nothing Ear");
        shadowOf(buds).setConnected(true);
        shadowOf(buds).setBatteryLevel(80);
        BluetoothDevice watch = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(watch).setName("Galaxy Watch");
        shadowOf(watch).setConnected(true);
        shadowOf(watch).setBatteryLevel(64);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(buds, watch)));
        // The phone level is set both through the BatteryManager capacity and the sticky
        // broadcast, so either source a widget reads gives 42.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        // Delivers the broadcast before any widget is placed.
        shadowOf(Looper.getMainLooper()).idle();

        // the views each widget draws one over the other: its ring with the marker turning round it and what sits inside
        Map<Class<?>, String[]> widgets = new LinkedHashMap<>();
        widgets.put(BatteryPercentageOval.class, RING);
        widgets.put(BatteryWidgetRounded.class, RING);
        widgets.put(BatteryWidgetRounded2.class, ring("phone", "betterypercentage"));
        widgets.put(BatteryWidgetRounded3R.class, ring("phone"));
        widgets.put(BatteryWidget1R.class, RING);
        widgets.put(BatteryWidgetDotR.class, RING);
        widgets.put(BatteryWidgetDot5R.class, RING);
        widgets.put(BatteryWidgetDot.class, RING);
        widgets.put(EarBudsBattery.class, RING);
        widgets.put(EarBudsBattery2.class, RING);
        widgets.put(EarBudsBattery2R.class, RING);
        widgets.put(EarBudsBatteryMini.class, RING);
        widgets.put(EarBudsBatteryR.class, RING);
        widgets.put(EarBudsBatteryRounded.class, ring("percentageofbuds"));
        widgets.put(EarBudsOvalR.class, RING);
        widgets.put(EarBudsOval2R.class, RING);
        widgets.put(WatchBattery.class, RING);
        widgets.put(WatchBatteryR.class, RING);
        for (Map.Entry<Class<?>, String[]> widget : widgets.entrySet()) {
            // Every widget is checked at a small 110x110 and a larger 250x250 size, and the fault
            // list must be empty at both.
            for (int[] size : new int[][] {{110, 110}, {250, 250}}) {
                List<String> faults = Layouts.faults(place(widget.getKey(), size[0], size[1]), size[0], size[1], widget.getValue());
                // Compared as a string, so a failure prints the whole fault list.
                assertEquals(widget.getKey().getSimpleName() + " at " + size[0] + "x" + size[1], "[]", faults.toString());
            }
        }
    }

    @Test
    public void withoutTheBluetoothPermissionEachEarbudsAndWatchWidgetShowsItsPrompt() throws Exception {
        // The prompt view id differs between layouts, so each widget is mapped to its own.
        Map<Class<?>, Integer> prompts = new LinkedHashMap<>();
        prompts.put(EarBudsBattery.class, R.id.permissionPromptView);
        prompts.put(EarBudsBattery2.class, R.id.show_if_permission_not_granted);
        prompts.put(EarBudsBattery2R.class, R.id.show_if_permission_not_granted);
        prompts.put(EarBudsBatteryMini.class, R.id.show_if_permission_not_granted);
        prompts.put(EarBudsBatteryR.class, R.id.tv_show_permission);
        prompts.put(EarBudsBatteryRounded.class, R.id.show_if_permission_not_granted);
        prompts.put(EarBudsOvalR.class, R.id.show_if_permission_not_granted);
        prompts.put(EarBudsOval2R.class, R.id.show_if_permission_not_granted);
        prompts.put(WatchBattery.class, R.id.permission);
        prompts.put(WatchBatteryR.class, R.id.permission_button);
        for (Map.Entry<Class<?>, Integer> widget : prompts.entrySet()) {
            // No BLUETOOTH_CONNECT grant in this test, so every widget here has to show its
            // prompt.
            View view = place(widget.getKey(), 110, 110);
            View prompt = view.findViewById(widget.getValue());
            String name = widget.getKey().getSimpleName();
            assertEquals(name, View.VISIBLE, prompt.getVisibility());
            assertEquals(name, "Allow Bluetooth", ((TextView) prompt).getText().toString());
            // The prompt layout must also pass the layout check, with the same view names for
            // every widget here.
            assertEquals(name, "[]", Layouts.faults(view, 110, 110, ring("percentageofbuds")).toString());
        }
    }
}
