package com.renroza.nothing.widgetspro.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.renroza.nothing.widgetspro.componants.small_system.DNDWidget;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The light/dark hand-over: widgets give their class to ThemeCheckerService, which redraws them. */
@RunWith(RobolectricTestRunner.class)
public class ThemeCheckerServiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Replaces ActivityManager's running-service list; an empty list means ThemeCheckerService is
     * not running.
     */
    private void setRunning(boolean running) {
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = Collections.emptyList();
        if (running) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            // Only the component is set, since only it identifies the service in the list.
            info.service = new ComponentName(app, ThemeCheckerService.class);
            services = Collections.singletonList(info);
        }
        shadowOf(manager).setServices(services);
    }

    /** Called from 265 widgets' onUpdate (e.g. miretro/WeatherLargeWidget.java:90). */
    @Test
    public void widgetClassIsHandedOverOnceEvenToARunningServiceAndAgainAfterItStopped() {
        // running for other widgets already: this class still has to be handed over
        setRunning(true);
        // Although the service is already running, this class has not been handed over yet, so a
        // start intent must still go out.
        ServiceHelper.startServiceIfNotStarted(app, DNDWidget.class, ThemeCheckerService.class);

        Intent first = shadowOf(app).getNextStartedService();
        assertNotNull(first);
        assertEquals(new ComponentName(app, ThemeCheckerService.class), first.getComponent());
        // The simple name goes in class_to and the full name in class_toup.
        assertEquals("DNDWidget", first.getStringExtra("class_to"));
        assertEquals(DNDWidget.class.getName(), first.getStringExtra("class_toup"));
        // The WidgetPrefs flag records the hand-over; while the service runs, it stops a second
        // start.
        assertTrue(app.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE).getBoolean("DNDWidget", false));

        ServiceHelper.startServiceIfNotStarted(app, DNDWidget.class, ThemeCheckerService.class);
        // The first start was taken off the queue above, so null proves nothing new was queued.
        assertNull("started again while running", shadowOf(app).getNextStartedService());

        setRunning(false);
        // Once the service is gone, the flag no longer stops a start.
        ServiceHelper.startServiceIfNotStarted(app, DNDWidget.class, ThemeCheckerService.class);
        Intent again = shadowOf(app).getNextStartedService();
        assertNotNull("not restarted after the service stopped", again);
        assertEquals(DNDWidget.class.getName(), again.getStringExtra("class_toup"));
    }

    @Test
    public void nightModeChangeSendsAnUpdateToTheHandedOverWidgetsAndTheSameModeSendsNone() {
        ComponentName provider = new ComponentName(app, DNDWidget.class);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = provider;
        widgets.addInstalledProvider(info);
        // Two ids are bound so the update must carry all of them, not only the first.
        widgets.bindAppWidgetId(4, provider);
        widgets.bindAppWidgetId(9, provider);

        Intent handOver = new Intent(app, ThemeCheckerService.class)
                .putExtra("class_to", "DNDWidget")
                .putExtra("class_toup", DNDWidget.class.getName());
        // startCommand delivers the hand-over intent; configuration changes are then called
        // directly.
        ThemeCheckerService service = Robolectric.buildService(ThemeCheckerService.class, handOver)
                .create().startCommand(0, 1).get();
        // A copy of the current configuration, so its night mode is unchanged.
        Configuration same = new Configuration(service.getResources().getConfiguration());
        Configuration flipped = new Configuration(same);
        // Only the night bits flip and the type bits stay, e.g. uiMode 0x11 (TYPE_NORMAL |
        // NIGHT_NO) becomes 0x21.
        flipped.uiMode = (same.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                | ((same.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                        ? Configuration.UI_MODE_NIGHT_NO : Configuration.UI_MODE_NIGHT_YES);
        // Cleared so only broadcasts caused by the configuration changes are counted.
        shadowOf(app).clearBroadcastIntents();

        service.onConfigurationChanged(same);
        assertEquals(0, shadowOf(app).getBroadcastIntents().size());

        service.onConfigurationChanged(flipped);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // One update for the handed-over provider, holding every bound id.
        assertEquals(1, sent.size());
        Intent update = sent.get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(provider, update.getComponent());
        int[] ids = update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        assertNotNull(ids);
        // Sorted because the order of the ids is not fixed.
        Arrays.sort(ids);
        assertArrayEquals(new int[] {4, 9}, ids);
    }
}
