package com.renroza.nothing.widgetspro.componants.quick_r;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** SimpleSoundWidgetR's one button steps the ringer through normal, silent, vibrate and back to normal. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class SimpleSoundWidgetRTest {

    @Test
    public void tapsCycleNormalSilentVibrateAndBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SimpleSoundWidgetR.observers.clear(); // a new process: the observers were registered with the last test's resolver
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SimpleSoundWidgetR", true).commit();
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starting from normal makes the first tap go to silent.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        WidgetHost host = new WidgetHost(app);
        int id = host.place(SimpleSoundWidgetR.class);

        // expected[i] is the mode after tap i+1. Three taps bring the ringer back to where it
        // started.
        int[] expected = {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_NORMAL};
        String[] toasts = {"Sound mode: Silent", "Sound mode: Vibrate", "Sound mode: Normal"};
        for (int i = 0; i < expected.length; i++) {
            // The view is looked up again through the host for every tap.
            host.view(id).findViewById(R.id.widget_root).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(expected[i], audio.getRingerMode());
            // Each step's toast text differs from the others, so a tap that shows no toast leaves
            // the previous text and fails here.
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }
}
