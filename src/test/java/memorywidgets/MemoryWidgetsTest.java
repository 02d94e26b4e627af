package memorywidgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.Locale;

/** The memory and data-usage widgets, refreshed by WidgetUpdateReceiver kinds 18 and 17. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class MemoryWidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // a new process for each test: no receiver registered yet
        MemoryWidget.batteryReceiver = null;
        DataUsageWidget.usageReceiver = null;
    }

    private void unlock(String name) {
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(name, true).commit();
    }

    /**
     * Arguments are in tenths of a GB: 80 gives 8 * 1024^3 bytes. The multiplication happens in
     * long before the divide; in int, 80 * 1024^3 would overflow.
     */
    private void setMemory(long totalGb10, long availGb10) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = totalGb10 * 1024L * 1024L * 1024L / 10;
        info.availMem = availGb10 * 1024L * 1024L * 1024L / 10;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    private String text(WidgetHost host, int id, int view) {
        return ((TextView) host.view(id).findViewById(view)).getText().toString();
    }

    @Test
    public void lockedMemoryWidgetLinksToTheStorePage() throws Exception {
        // No unlock call here, so the widget is placed locked.
        WidgetHost host = new WidgetHost(app);
        int id = host.place(MemoryWidget.class);
        host.view(id).findViewById(R.id.theme_button).performClick();
        assertEquals("market://details?id=com.renroza.nothing.widgetspro",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void memoryWidgetShowsUsedOfTotalAndFollowsTheBatteryBroadcast() throws Exception {
        // The US locale fixes the decimal point in "3.0 GB" regardless of the machine's locale.
        Locale.setDefault(Locale.US);
        unlock("MemoryWidget");
        setMemory(80, 50);
        WidgetHost host = new WidgetHost(app);
        int id = host.place(MemoryWidget.class);
        // Shown is used memory, total minus available: 8.0 - 5.0 = 3.0 GB.
        assertEquals("3.0 GB / 8.0 GB", text(host, id, R.id.memory_text));

        setMemory(80, 20);
        // The memory widget reads memory again on the battery broadcast: 8.0 - 2.0 = 6.0 GB.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6.0 GB / 8.0 GB", text(host, id, R.id.memory_text));
    }

    @Test
    public void dataUsageWidgetShowsMobileDataAndCatchesUpOnScreenOn() throws Exception {
        unlock("DataUsageWidget");
        // Received plus sent mobile bytes: 300 MB + 20 MB = 320 MB.
        ShadowTrafficStats.setMobileRxBytes(300 * 1024 * 1024);
        ShadowTrafficStats.setMobileTxBytes(20 * 1024 * 1024);
        WidgetHost host = new WidgetHost(app);
        int id = host.place(DataUsageWidget.class);
        assertEquals("320 MB", text(host, id, R.id.data_usage_text));

        // 1024 MB + 512 MB = 1536 MB, shown as 1.5 GB once past a gigabyte. Each product still
        // fits in an int.
        ShadowTrafficStats.setMobileRxBytes(1024 * 1024 * 1024);
        ShadowTrafficStats.setMobileTxBytes(512 * 1024 * 1024);
        // Nothing else refreshes the widget here, so the new total must come from the screen-on
        // broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.5 GB", text(host, id, R.id.data_usage_text));
    }
}
