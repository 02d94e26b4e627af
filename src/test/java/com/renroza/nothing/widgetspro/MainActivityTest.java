/*
 * Drives MainActivity under Robolectric through a normal start and through each widget permission
 * request. Every test builds the activity with launch, which runs the lifecycle and drains the
 * main looper, so fragment commits and the service start have happened before any assertion. The
 * permission tests find the dialog, click its buttons and then feed results back through
 * onRequestPermissionsResult or onActivityResult. They read the outcome from the shadow
 * application's started services and broadcasts and from the latest toast. Robolectric resets
 * preferences, shadows and shown dialogs between tests, so each test begins as a first launch.
 */
package com.renroza.nothing.widgetspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renroza.nothing.widgetspro.services.ScreenMonitorService;
import com.renroza.nothing.widgetspro.services.StepCounterServiceOval;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen: start (navigation, catalogue, monitor service once, update check) and widget permission requests. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Reread in setUp for every test; its shadow records the services started and the broadcasts
     * sent during that test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The permission dialog among the shown ones (the catalogue may show its own dialogs after it). */
    private static Dialog permissionDialog() {
        // Scans every dialog shown so far instead of taking the latest one, so a dialog opened
        // later by the catalogue is not picked by mistake. Returns null when no shown dialog has
        // an allow button, and the callers then fail on their first dialog call.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.btn_allow) != null).findFirst().orElse(null);
    }

    private MainActivity launch(Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible in one
        // call.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Runs what the activity posted to the main thread while starting, such as the first
        // fragment commit; without it the container could still be empty when asserted.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void startShowsCatalogueAndStartsMonitorOnce() {
        // A plain intent without widget extras gives the normal start, with no permission dialog.
        MainActivity activity = launch(new Intent(app, MainActivity.class));
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
        assertEquals(3, nav.getMenu().size());
        assertEquals(R.id.nav_widgets, nav.getSelectedItemId());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof app.icons.WidgetPickerFragment);

        // Only the first queued start is read; on a first launch it is the screen monitor, which
        // is passed the first-launch flag while the stored flag is cleared.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ScreenMonitorService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("isFirstLaunch", false));
        assertFalse(app.getSharedPreferences("AppPrefs", 0).getBoolean("isFirstLaunch", true));
        // no store: the update check answers "no update" and no update flow starts
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Selecting the tab through the view replaces the fragment, and idling lets that
        // transaction commit.
        nav.setSelectedItemId(R.id.nav_settings);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof app.icons.SettingsFragment);

        // reopened while the service runs: not started again
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ScreenMonitorService.class);
        // "activity" is the name of the activity manager system service.
        shadowOf((ActivityManager) app.getSystemService("activity")).setServices(Collections.singletonList(running));
        launch(new Intent(app, MainActivity.class));
        // The first launch's start was already taken off the queue above, so any intent found here
        // would have to come from the second launch.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void stepPermissionAskedThenWidgetsRefreshed() {
        // createIntent takes the widget name and a permission key, here the step counter widget
        // and activity recognition.
        MainActivity activity = launch(MainActivity.createIntent(app, "StepCounterWidget", "ACTIVITY_RECOGNITION"));
        Dialog dialog = permissionDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Step Counter Permission", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // Allow hides itself and shows a progress bar while the system request is pending, and the
        // dialog stays open until the result arrives.
        dialog.findViewById(R.id.btn_allow).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_allow).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progress_bar).getVisibility());
        assertEquals("android.permission.ACTIVITY_RECOGNITION", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The result below must carry this same request code to be routed to the step counter
        // handling.
        assertEquals(2002, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Robolectric does not answer permission requests, so the grant is delivered by calling
        // the callback directly.
        activity.onRequestPermissionsResult(2002, new String[]{"android.permission.ACTIVITY_RECOGNITION"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(dialog.isShowing());
        // The list holds every broadcast sent since the test began, so only explicit update
        // broadcasts, the ones with a component, are counted.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // one update broadcast each for StepCounterWidget, StepCounterWidgetR, StepCounterOvalWidget, StepCounterOvalR
        assertEquals(4, broadcasts.stream().filter(i -> "android.appwidget.action.APPWIDGET_UPDATE".equals(i.getAction())
                && i.getComponent() != null).count());
        // lastStartedService drains the queue, which skips the monitor service started at launch;
        // the oval step service must be the last one started.
        assertEquals(StepCounterServiceOval.class.getName(), lastStartedService().getComponent().getClassName());
        assertEquals("Step counter permission granted", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bluetoothDeniedKeepsWidgetsAndSaysSo() {
        // Bluetooth requests use request code 2001, and the permission in the result is
        // BLUETOOTH_CONNECT.
        MainActivity activity = launch(MainActivity.createIntent(app, "EarBudsBattery", "BLUETOOTH"));
        Dialog dialog = permissionDialog();
        dialog.findViewById(R.id.btn_allow).performClick();
        assertEquals(2001, shadowOf(activity).getLastRequestedPermission().requestCode);
        // An empty grant array counts as a denial: the activity shows the toast and still
        // finishes.
        activity.onRequestPermissionsResult(2001, new String[]{"android.permission.BLUETOOTH_CONNECT"}, new int[0]);
        assertEquals("Bluetooth permission required for this widget", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void usageStatsAllowOpensSettingsThenChecksTheGrantOnReturn() {
        MainActivity activity = launch(MainActivity.createIntent(app, "ScreenTimeWidget", "USAGE_STATS"));
        Dialog dialog = permissionDialog();
        assertEquals("Usage Stats Permission", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // Usage stats has no runtime prompt, so allow closes the dialog at once and opens the
        // system usage access settings for a result with code 1001.
        dialog.findViewById(R.id.btn_allow).performClick();
        assertFalse(dialog.isShowing());
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", settings.intent.getAction());
        assertEquals(1001, settings.requestCode);

        // back without access: told so, the screen stays
        android.app.AppOpsManager ops = (android.app.AppOpsManager) app.getSystemService("appops");
        // The app-op mode set here decides the usage check; MODE_IGNORED makes it read as not
        // granted.
        shadowOf(ops).setMode("android:get_usage_stats", android.os.Process.myUid(), app.getPackageName(), android.app.AppOpsManager.MODE_IGNORED);
        // Delivers the cancelled result through the activity's normal result path, the way a
        // return from settings would.
        shadowOf(activity).receiveResult(settings.intent, android.app.Activity.RESULT_CANCELED, null);
        // Advancing the looper a full second lets any delayed check finish before the toast is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("Permission not granted", ShadowToast.getTextOfLatestToast());
        // Unlike cancel, a refused grant leaves the activity running, so the same screen can take
        // the second result below.
        assertFalse(activity.isFinishing());

        shadowOf(ops).setMode("android:get_usage_stats", android.os.Process.myUid(), app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        // Called directly with the same request code, now after the app-op mode has been set to
        // allowed.
        activity.onActivityResult(1001, android.app.Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("Usage stats permission granted", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationListenerAllowOpensSettingsAndGrantRefreshesMusicWidgets() {
        MainActivity activity = launch(MainActivity.createIntent(app, "MusicLarge", "NOTIFICATION_LISTENER"));
        Dialog dialog = permissionDialog();
        assertEquals("Music Control Permission", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.btn_allow).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // Notification listener access uses its own settings action and request code 1002.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.intent.getAction());
        assertEquals(1002, settings.requestCode);

        // Enabled listeners are stored in this secure setting as component names; writing this
        // package's listener component is what makes the grant check see access.
        android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.renroza.nothing.widgetspro.services.NotificationListener");
        activity.onActivityResult(1002, android.app.Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("Notification listener permission granted", ShadowToast.getTextOfLatestToast());
        // one update broadcast for each of the eight music session widgets
        assertEquals(8, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "android.appwidget.action.APPWIDGET_UPDATE".equals(i.getAction()) && i.getComponent() != null
                        && i.getComponent().getClassName().contains(".music.")).count());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelClosesTheDialogAndTheScreen() {
        // Uses the same intent as the listener test so that cancel is tested against a dialog that
        // would otherwise open settings.
        MainActivity activity = launch(MainActivity.createIntent(app, "MusicLarge", "NOTIFICATION_LISTENER"));
        Dialog dialog = permissionDialog();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel opens no settings screen, and it still finishes the activity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadedUpdateOffersARestart() {
        MainActivity activity = launch(new Intent(app, MainActivity.class));
        // installListener is reached as a field from the test. The state built here is the one the
        // listener answers with the restart snackbar, as the assertions show.
        activity.installListener.onStateUpdate(new com.google.android.play.core.install.InstallState(11));
        shadowOf(Looper.getMainLooper()).idle();
        // The snackbar's text and action are found by Material's own view ids inside the
        // activity's view tree.
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Update downloaded. Restart to install.", text.getText().toString());
        TextView restart = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("RESTART", restart.getText().toString());
        restart.performClick(); // completeUpdate: the stand-in has nothing downloaded
        // Pressing restart here does not finish the activity.
        assertFalse(activity.isFinishing());
    }

    /**
     * Drains every started-service intent still queued and returns the last one, failing when none
     * was started. Because it empties the queue, later reads see nothing.
     */
    private Intent lastStartedService() {
        Intent last = null;
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            last = i;
        }
        assertNotNull(last);
        return last;
    }

    @Test
    public void aboutAndTutorialsButtonsOfTheSettingsTabOpenThem() {
        MainActivity activity = launch(new Intent(app, MainActivity.class));
        // bottomNavigation is read as a field of the activity.
        activity.bottomNavigation.setSelectedItemId(R.id.nav_settings);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tutorials_button).performClick();
        // The tutorials dialog is checked without idling, so it is shown synchronously by the
        // click.
        assertEquals(activity.getString(R.string.tutorials_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.help_title)).getText().toString());
        activity.findViewById(R.id.about_button).performClick();
        // The about screen arrives by fragment transaction, which needs the looper idled before
        // the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof main.AboutFragment);
    }

    @Test
    public void aboutAndHelpOpenFromTheSettings() {
        MainActivity activity = launch(new Intent(app, MainActivity.class));
        // openAboutUs and showHelpFaq accept a null view.
        activity.openAboutUs(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof main.AboutFragment);
        // Back returns to the catalogue, so opening the about screen adds it to the back stack.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof app.icons.WidgetPickerFragment);
        activity.showHelpFaq(null);
        assertEquals(activity.getString(R.string.help_faq_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.help_title)).getText().toString());
    }
}
