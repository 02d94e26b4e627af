/*
 * Tests check the photo index that photo widgets keep in the "WidgetPrefsc" preferences under
 * current_image_index_ followed by the widget id. Each test places a widget with a JSON list of
 * paths and its change_on_unlock choice, then calls onUpdate. The files never exist, because only
 * the index is read back. An unlock is the ACTION_USER_PRESENT broadcast followed by running the
 * main looper so registered receivers get it. The last test runs over every photo provider and
 * checks that a deletion cancels only the removed widget's rotation alarm.
 */
package com.renroza.nothing.widgetspro.componants.photos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.renroza.nothing.widgetspro.componants.personalization.PhotoCustomR;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.stream.Collectors;

/** Photo widgets with several photos: the next one on unlock (when asked) and on the rotation alarm, wrapping. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class PhotoRotationTest {
    private Application app;
    /**
     * The same preferences file the widgets read and write, so index changes made by the widgets
     * show up here.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("WidgetPrefsc", 0);
        // The static unlock receivers are cleared so each test starts as a new process would, with
        // no receiver left over from an earlier test.
        PhotoCustom7.unlockReceiver = null;
        PhotoCustom10.unlockReceiver = null;
    }

    /** Places the widget, gives it these photos and the unlock choice, and updates it as its screen's save does. */
    private int place(Class<? extends android.appwidget.AppWidgetProvider> provider, String photos, boolean changeOnUnlock) throws Exception {
        int id = new WidgetHost(app).place(provider);
        prefs.edit().putString("imagesc_list_" + id, photos).putBoolean("change_on_unlock_" + id, changeOnUnlock).commit();
        // A fresh instance is made through reflection, which needs a public no-argument
        // constructor, and then updated for this id only.
        provider.getDeclaredConstructor().newInstance().onUpdate(app, android.appwidget.AppWidgetManager.getInstance(app), new int[]{id});
        return id;
    }

    private void unlock() {
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // sendBroadcast only queues delivery, and idle runs it before the caller reads the index.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unlockingShowsTheNextPhotoOfAWidgetThatAskedForIt() throws Exception {
        int id = place(PhotoCustom7.class, "[\"/a.jpg\",\"/b.jpg\"]", true);

        unlock();
        // An unwritten index reads as 0, the first photo; with two photos one unlock moves it from
        // 0 to 1.
        assertEquals(1, prefs.getInt("current_image_index_" + id, 0));
        unlock(); // wraps after the last photo
        // The default of -1 makes a missing key fail instead of passing as 0; from index 1 of two
        // photos the next step wraps to 0.
        assertEquals(0, prefs.getInt("current_image_index_" + id, -1));
    }

    @Test
    public void unlockingAlsoReachesTheWidgetsServedByTimeChangeReceiver() throws Exception {
        int id = place(PhotoCustom10.class, "[\"/a.jpg\",\"/b.jpg\"]", true);

        unlock();
        assertEquals(1, prefs.getInt("current_image_index_" + id, 0));
    }

    @Test
    public void unlockingLeavesAWidgetThatDidNotAskOnItsPhoto() throws Exception {
        int id = place(PhotoCustom7.class, "[\"/a.jpg\",\"/b.jpg\"]", false);

        unlock();
        // With the choice off the index must stay at 0; a key that was never written also reads as
        // 0.
        assertEquals(0, prefs.getInt("current_image_index_" + id, 0));
    }

    @Test
    public void theRotationAlarmAdvancesThePhotoOfThatWidget() throws Exception {
        int id = place(PhotoCustom2.class, "[\"/a.jpg\",\"/b.jpg\",\"/c.jpg\"]", false);

        // The rotation broadcast is delivered straight to a provider instance with the widget id
        // as an extra; three photos make index 1 an advance, not a wrap.
        new PhotoCustom2().onReceive(app, new Intent("com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE")
                .putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertEquals(1, prefs.getInt("current_image_index_" + id, 0));
    }

    @Test
    public void removingOneOfTwoWidgetsStopsTheRotationAlarmOfThatOneOnly() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Alarms from every provider build up in the one shadow, so each round filters them by
        // target class.
        for (Class<? extends AppWidgetProvider> provider : List.of(PhotoCustom.class, PhotoCustomR.class,
                PhotoCustomRounded.class, PhotoCustomDuplicate.class, PhotoCustom2.class, PhotoCustom3.class,
                PhotoCustom4.class, PhotoCustom5.class, PhotoCustom6.class, PhotoCustom7.class, PhotoCustom8.class,
                PhotoCustom9.class, PhotoCustom10.class, PhotoCustom11.class, PhotoCustom13.class, PhotoCustom14.class,
                PhotoCustom15.class, PhotoCustom16.class, PhotoCustom17.class, PhotoCustom18.class, PhotoCustom19.class,
                PhotoCustom20.class, PhotoCustom21.class, PhotoCustom22.class, PhotoCustom23.class, PhotoCustom24.class,
                PhotoCustom25.class, PhotoCustom26.class, PhotoCustom27.class, PhotoCustom28.class)) {
            int kept = place(provider, "[\"/a.jpg\",\"/b.jpg\"]", false);
            int removed = place(provider, "[\"/a.jpg\",\"/b.jpg\"]", false);

            // the launcher's removal of the second one
            provider.getDeclaredConstructor().newInstance().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                    .setComponent(new ComponentName(app, provider)).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, removed));
            // Keeps the alarms whose pending intent targets this provider and takes their request
            // codes; expecting exactly the kept id ties each alarm to its widget id.
            List<Integer> armed = alarms.getScheduledAlarms().stream()
                    .filter(alarm -> shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(provider.getName()))
                    .map(alarm -> shadowOf(alarm.operation).getRequestCode()).collect(Collectors.toList());
            // The provider's name is the failure message, so a failure shows which widget left an
            // extra alarm or lost its own.
            assertEquals(provider.getSimpleName(), List.of(kept), armed);
        }
    }
}
