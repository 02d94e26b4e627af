package com.renroza.nothing.widgetspro.componants.photos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Photo widgets with several photos: the next one on unlock (when asked) and on the rotation alarm, wrapping. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class PhotoRotationTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("WidgetPrefsc", 0);
        // These static fields keep their value between tests, so they are reset before each one.
        PhotoCustom7.unlockReceiver = null;
        PhotoCustom10.unlockReceiver = null;
    }

    /** Places the widget, gives it these photos and the unlock choice, and updates it as its screen's save does. */
    private int place(Class<? extends android.appwidget.AppWidgetProvider> provider, String photos, boolean changeOnUnlock) throws Exception {
        int id = new WidgetHost(app).place(provider);
        // Both keys carry the widget id and go in one commit, so onUpdate below sees the list and
        // the unlock choice together.
        prefs.edit().putString("imagesc_list_" + id, photos).putBoolean("change_on_unlock_" + id, changeOnUnlock).commit();
        // The provider is built by reflection, so it needs a no-argument constructor.
        provider.getDeclaredConstructor().newInstance().onUpdate(app, android.appwidget.AppWidgetManager.getInstance(app), new int[]{id});
        return id;
    }

    private void unlock() {
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // The broadcast reaches its receiver only once the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unlockingShowsTheNextPhotoOfAWidgetThatAskedForIt() throws Exception {
        int id = place(PhotoCustom7.class, "[\"/a.jpg\",\"/b.jpg\"]", true);

        unlock();
        assertEquals(1, prefs.getInt("current_image_index_" + id, 0));
        unlock(); // wraps after the last photo
        // The default is -1 here, so the wrap has to store 0, not just leave the key absent.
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
        // Absent or 0 both pass: the widget must not have advanced.
        assertEquals(0, prefs.getInt("current_image_index_" + id, 0));
    }

    @Test
    public void theRotationAlarmAdvancesThePhotoOfThatWidget() throws Exception {
        int id = place(PhotoCustom2.class, "[\"/a.jpg\",\"/b.jpg\",\"/c.jpg\"]", false);

        // The action string and the widget id extra pick which widget advances; with three photos
        // the index goes from 0 to 1.
        new PhotoCustom2().onReceive(app, new Intent("com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE")
                .putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertEquals(1, prefs.getInt("current_image_index_" + id, 0));
    }
}
