package com.renroza.nothing.widgetspro.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.quick_r.DNDWidgetR;
import com.renroza.nothing.widgetspro.host.Launcher;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The monitor service runs in the foreground and, while it runs, redraws the placed widgets each time the screen turns on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class ScreenMonitorServiceTest {

    /**
     * The widget is placed and checked before the service starts, so any later change of icon can
     * only come from the running service.
     */
    @Test
    public void screenOnRedrawsPlacedWidgetsWhileRunning() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("DNDWidgetR", true).commit(); // the test's own unlock
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        WidgetHost host = new WidgetHost(app);
        int id = host.place(DNDWidgetR.class);
        // With no service running and no filter set yet, the toggle shows the disabled circle.
        assertEquals(R.drawable.dnd_disabled_circle, Launcher.imageResource((ImageView) host.view(id).findViewById(R.id.dnd_toggle)));

        // The service is created and given one start command with flags 0 and start id 1, with
        // isFirstLaunch set on the intent.
        ServiceController<ScreenMonitorService> controller = Robolectric.buildService(ScreenMonitorService.class,
                new Intent(app, ScreenMonitorService.class).putExtra("isFirstLaunch", true)).create().startCommand(0, 1);
        // Running in the foreground shows up as a posted foreground notification; without one this
        // assertion fails.
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());

        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        // Only the filter changes here; nothing calls the widget, so the redraw must come from the
        // screen-on broadcast.
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The broadcast is delivered on the main looper, so it has to be idled before the icon is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.dnd_enabled_circle, Launcher.imageResource((ImageView) host.view(id).findViewById(R.id.dnd_toggle)));

        // After destroy the service no longer redraws: the filter goes back to all, yet the toggle
        // keeps the enabled circle from the last redraw.
        controller.destroy();
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.dnd_enabled_circle, Launcher.imageResource((ImageView) host.view(id).findViewById(R.id.dnd_toggle)));
    }
}
