/*
 * Checks the Do Not Disturb tile under Robolectric. Each test places DNDWidget through WidgetHost
 * and may set the "DNDWidget" unlock flag and policy access on the shadow NotificationManager. It
 * then clicks a view, idles the main looper, and inspects started activities and services, toasts,
 * the current interruption filter and the tile's icon. The cases cover a locked tile that opens
 * the store, an unlocked tile without access that opens the access settings, and an unlocked tile
 * with access that toggles DND. Two further cases cover a redraw after a rotation and a DND change
 * made outside the tile.
 */
package com.renroza.nothing.widgetspro.componants.small_system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/** The DND tile placed through its manifest receiver, locked and (by the test's own call) unlocked. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class DNDWidgetTest {
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        DNDWidget.dndObserver = null; // a new process for each test: the observer was registered with the last test's resolver
    }

    /**
     * Each call places a fresh widget. The view is fetched again after idling so the caller gets
     * the views the widget sent last, not the tree that was clicked.
     */
    private View placeAndTap(int viewId) throws Exception {
        WidgetHost host = new WidgetHost(app);
        int id = host.place(DNDWidget.class);
        View tile = host.view(id);
        tile.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return host.view(id);
    }

    @Test
    public void lockedTileLinksToTheStorePageAndHandsItsClassToThemeChecker() throws Exception {
        placeAndTap(R.id.play_market_root);

        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.renroza.nothing.widgetspro", store.getDataString());
        // The same tap also starts a service, passing the widget's simple and full class names as
        // extras.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("DNDWidget", service.getStringExtra("class_to"));
        assertEquals(DNDWidget.class.getName(), service.getStringExtra("class_toup"));
        // This flag lives in the "WidgetPrefs" file, separate from the default preferences where
        // unlock() writes the purchase flag.
        assertTrue(app.getSharedPreferences("WidgetPrefs", 0).getBoolean("DNDWidget", false));
    }

    /**
     * Writes the unlock flag into the default shared preferences under the widget's simple class
     * name.
     */
    private void unlock() {
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("DNDWidget", true).commit();
    }

    @Test
    public void tapWithoutPolicyAccessOpensTheAccessSettings() throws Exception {
        unlock();
        placeAndTap(R.id.imgDndIcon);

        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, settings.getAction());
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context
        // such as a widget receiver.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("Please allow DND access to toggle DND.", ShadowToast.getTextOfLatestToast());
        // Without policy access the filter stays at ALL, meaning DND was not touched.
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.getCurrentInterruptionFilter());
    }

    @Test
    public void tapWithPolicyAccessTogglesDndAndRedrawsTheTile() throws Exception {
        unlock();
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        View tile = placeAndTap(R.id.imgDndIcon);

        // One tap moves the filter from ALL to NONE, and the tap leaves a zen-mode observer
        // registered.
        assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, notifications.getCurrentInterruptionFilter());
        assertNotNull(DNDWidget.dndObserver);
        assertEquals(R.drawable.ic_dnd_on, Launcher.imageResource((ImageView) tile.findViewById(R.id.imgDndIcon)));
    }

    @Test
    public void afterATapAndARotationASecondTapTurnsDndOff() throws Exception {
        unlock();
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        WidgetHost host = new WidgetHost(app);
        int id = host.place(DNDWidget.class);
        ShadowWidgetHost launcher = Shadow.extract(AppWidgetManager.getInstance(app));

        // Each tap is followed by a rebuild from the last sent views. The second tap must work
        // from the rebuilt tile and take the filter ALL → NONE → ALL.
        for (int tap = 0; tap < 2; tap++) {
            host.view(id).findViewById(R.id.imgDndIcon).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // the launcher draws the widget again from the views it last got, as after a rotation
            launcher.reconstructWidgetViewAsIfPhoneWasRotated(id);
        }

        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.getCurrentInterruptionFilter());
    }

    @Test
    public void aDndChangeElsewhereRedrawsThePlacedTileThroughItsSettingsObserver() throws Exception {
        unlock();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(DNDWidget.class);
        // Access is granted after placement and the filter is changed directly, not through the
        // tile.
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);

        // Notifying the zen_mode settings URI fires the tile's observer. PRIORITY is drawn as DND
        // on, so the icon must switch to ic_dnd_on.
        app.getContentResolver().notifyChange(Settings.Global.getUriFor("zen_mode"), null);
        shadowOf(Looper.getMainLooper()).idle();

        ImageView icon = host.view(id).findViewById(R.id.imgDndIcon);
        assertEquals(R.drawable.ic_dnd_on, Launcher.imageResource(icon));
    }
}
