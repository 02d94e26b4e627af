package widget.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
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

/** The battery widgets placed through their manifest receivers, following ACTION_BATTERY_CHANGED. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class BatteryWidgetProvidersTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a new process for each test: the receivers were registered with the last test's application
        BatteryPercentWidgetProvider.batteryReceiver = null;
        BatterySizeWidgetProvider.batteryReceiver = null;
        BatteryVerticalWidgetProvider.batteryReceiver = null;
    }

    private void unlock(Class<?> widget) {
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(widget.getSimpleName(), true).commit();
    }

    private void setLevel(int percent) {
        BatteryManager battery = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        // The level is set through the battery capacity property, which is what the widget shows
        // when placed.
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent);
    }

    @Test
    public void percentWidgetShowsTheLevelAndFollowsBatteryChanged() throws Exception {
        unlock(BatteryPercentWidgetProvider.class);
        setLevel(40);
        WidgetHost host = new WidgetHost(app);
        int id = host.place(BatteryPercentWidgetProvider.class);
        assertEquals("40% Battery", ((TextView) host.view(id).findViewById(R.id.device_battery_text)).getText().toString());

        // The property and the broadcast extras are both set to 75, so the widget shows 75
        // whichever of the two it reads.
        setLevel(75);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 75).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("75% Battery", ((TextView) host.view(id).findViewById(R.id.device_battery_text)).getText().toString());
    }

    @Test
    public void lockedWidgetLinksToTheStorePageAndStartsThemeCheckerOnce() throws Exception {
        WidgetHost host = new WidgetHost(app);
        // Not unlocked: the tap lands on the unlicensed layout.
        host.view(host.place(BatteryPercentWidgetProvider.class)).findViewById(R.id.unlicensedLayout).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.renroza.nothing.widgetspro", store.getDataString());
        // Placing a locked widget also starts a service whose "class_to" extra is the provider's
        // simple name.
        assertEquals("BatteryPercentWidgetProvider", shadowOf(app).getNextStartedService().getStringExtra("class_to"));

        // A second locked placement starts no further service. The first was already taken from
        // the queue above.
        host.place(BatteryPercentWidgetProvider.class);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void lastWidgetRemovedUnregistersTheReceiver() throws Exception {
        unlock(BatteryPercentWidgetProvider.class);
        new WidgetHost(app).place(BatteryPercentWidgetProvider.class);
        // onDisabled runs when the last widget of this provider is gone. It has to clear the
        // static receiver and unregister it.
        new BatteryPercentWidgetProvider().onDisabled(app);
        assertNull(BatteryPercentWidgetProvider.batteryReceiver);
        // No receiver for ACTION_BATTERY_CHANGED stays registered.
        assertEquals(0, shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.getIntentFilter().hasAction(Intent.ACTION_BATTERY_CHANGED)).count());
    }

    @Test
    public void sizeAndVerticalWidgetsFillTheirBarsWhenSized() throws Exception {
        unlock(BatterySizeWidgetProvider.class);
        unlock(BatteryVerticalWidgetProvider.class);
        setLevel(60);
        WidgetHost host = new WidgetHost(app);
        int size = host.place(BatterySizeWidgetProvider.class);
        int vertical = host.place(BatteryVerticalWidgetProvider.class);
        // Both bars are filled with the level at placement, with no broadcast sent.
        assertEquals(60, ((ProgressBar) host.view(size).findViewById(R.id.percent_progress)).getProgress());
        View tall = host.view(vertical);
        assertEquals(60, ((ProgressBar) tall.findViewById(R.id.progress_vertical)).getProgress());
    }
}
