package com.renroza.nothing.widgetspro.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.renroza.nothing.widgetspro.componants.creative.HolidayWidget;
import com.renroza.nothing.widgetspro.componants.pedometer.StepCounterOvalR;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * After a reboot the system sends BOOT_COMPLETED to the manifest's BootReceiver: it starts again the
 * services the placed widgets run on, sets again the alarms of the placed widgets, and clears the
 * "alarm already set" flags so the widgets set theirs again.
 */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A widget placed before the reboot: its id is still bound, but its alarms died with the reboot. */
    private void placedBeforeReboot(Class<?> provider) {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        widgets.addInstalledProvider(info);
        widgets.bindAppWidgetId(1, info.provider);
    }

    private List<String> startedServices() {
        List<String> started = new ArrayList<>();
        // getNextStartedService removes each intent it returns, so the loop drains the list and a
        // later call sees only newer starts.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // The short name is relative to the package, which gives the leading dot in the
            // expected names, e.g. ".services.ScreenMonitorService".
            started.add(i.getComponent().getShortClassName());
        }
        return started;
    }

    private void boot(String action) {
        // The intent has no component, so it goes to every receiver whose filter lists the action.
        app.sendBroadcast(new Intent(action));
        // Runs what the receiver posted to the main looper, so the assertions see its work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootStartsTheCompassAndScreenServicesAndSetsThePlacedWidgetsAlarmsAgain() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("WIDGET_COMPASS_CHECK", true).commit();
        SharedPreferences widgetPrefs = app.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // Both flags start true so that the assertions below can see the receiver clear them.
        widgetPrefs.edit().putBoolean("alarm_already_set_holiday", true).putBoolean("alarm_already_set_event", true).commit();
        placedBeforeReboot(HolidayWidget.class);

        boot(Intent.ACTION_BOOT_COMPLETED);

        // the large compass flag starts both large compass services; the small ones stay off
        assertEquals(List.of(".services.CompassService", ".services.CompassServiceR", ".services.ScreenMonitorService"),
                startedServices());
        // Only the first scheduled alarm is checked, and it must target the placed HolidayWidget.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(HolidayWidget.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The default is true, so a removed key fails this check just as an unchanged one would.
        // The flag must be written false.
        assertFalse(widgetPrefs.getBoolean("alarm_already_set_holiday", true));
        assertFalse(widgetPrefs.getBoolean("alarm_already_set_event", true));
    }

    @Test
    public void anAppUpdateDoesTheSameWorkButWithNothingPlacedNoAlarmIsSet() {
        boot(Intent.ACTION_MY_PACKAGE_REPLACED);
        // With no widget placed and no compass flag set, only the screen service starts.
        assertEquals(List.of(".services.ScreenMonitorService"), startedServices());
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void otherBroadcastsReachingTheReceiverStartNothing() {
        // The receiver is called directly, bypassing its filters, so it must itself ignore other
        // actions and an intent with no action at all.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        new BootReceiver().onReceive(app, new Intent());
        assertEquals(List.of(), startedServices());
    }

    @Test
    public void theSystemDeliversBootOnlyToAnAppThatAsksForIt() throws Exception {
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(android.Manifest.permission.RECEIVE_BOOT_COMPLETED));
    }

    @Test
    public void aPlacedStepCounterStartsTheOneStepService() {
        placedBeforeReboot(StepCounterOvalR.class);
        // The locked-boot action must do the same work as BOOT_COMPLETED.
        boot(Intent.ACTION_LOCKED_BOOT_COMPLETED);
        assertEquals(List.of(".services.StepCounterServiceOval", ".services.ScreenMonitorService"), startedServices());
    }
}
