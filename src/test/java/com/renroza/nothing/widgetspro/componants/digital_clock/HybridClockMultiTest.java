/*
 * Places HybridClockMulti and saves, under its photo key, a path inside the app's files directory
 * where no file was ever written. It then redraws the widget through onUpdate and checks that the
 * photo area still starts PhotoActivityNameClock with the widget's id. A redraw that threw on the
 * missing file would fail the test before the click is reached.
 */
package com.renroza.nothing.widgetspro.componants.digital_clock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.PhotoActivityNameClock;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** HybridClockMulti with a saved photo that is no longer on the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HybridClockMultiTest {
    @Test
    public void aSavedPhotoThatIsGoneLeavesTheClockDrawnAndItsPhotoTapWorking() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("HybridClockMulti", true).commit();
        WidgetHost host = new WidgetHost(app);
        // place returns the widget id that the photo key and the onUpdate call below both use.
        int id = host.place(HybridClockMulti.class);
        // the path the photo screen saved; the file has since been removed
        app.getSharedPreferences("WidgetPrefsPD", 0).edit()
                .putString("imagePD_" + id, new File(app.getFilesDir(), "gone.jpg").getAbsolutePath()).commit();

        // Called directly with this id only, so the redraw reads the path just saved.
        new HybridClockMulti().onUpdate(app, AppWidgetManager.getInstance(app), new int[] {id});

        // The click goes to the host's current view, so it exercises the click handling set by the
        // redraw.
        host.view(id).findViewById(R.id.photoWidget).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoActivityNameClock.class.getName(), open.getComponent().getClassName());
        // The id must travel under EXTRA_APPWIDGET_ID so the photo screen knows which widget it
        // edits.
        assertEquals(id, open.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }
}
