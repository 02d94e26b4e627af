/*
 * Robolectric tests for the MusicDisk and MusicDiskR widgets while a song is reported as playing
 * through a shadowed media session. Each test turns on its widget's flag and lists the app's
 * NotificationListener as an enabled listener. It then adds a media controller to the
 * MediaSessionManager shadow, places widgets with WidgetHost and reads the sizes or progress of
 * their views. Two tests place a default-sized and a 250 by 250 copy of the same widget and check
 * that a tap on one leaves the other's disk size intact. The third polls the ring while playback
 * time passes.
 */
package com.renroza.nothing.widgetspro.componants.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ProgressBar;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;
import com.renroza.nothing.widgetspro.services.NotificationListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSessionManager;

/** The disk music widgets with a song playing: each widget keeps its own size, and the ring follows the song. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class MusicDiskTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The enabled_notification_listeners setting holds components in package/class form, so
        // the listener is written that way.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationListener.class.getName());
    }

    /** A 3-minute song, playing since its position 0:18 was reported the given time ago. */
    private void playing(long reportedMsAgo) {
        MediaController controller = new MediaSession(app, "test").getController();
        ShadowMediaController shadow = Shadow.extract(controller);
        shadow.setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song title")
                .putLong(MediaMetadata.METADATA_KEY_DURATION, 180000).build());
        // The position is 18,000 ms at speed 1, with an update time reportedMsAgo in the past. The
        // position now is therefore 18,000 + reportedMsAgo ms.
        shadow.setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 18000, 1f,
                SystemClock.elapsedRealtime() - reportedMsAgo).build());
        ((ShadowMediaSessionManager) Shadow.extract(app.getSystemService(Context.MEDIA_SESSION_SERVICE))).addController(controller);
    }

    @Test
    public void aTapOnOneDiskLeavesTheOtherAtItsOwnSize() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("MusicDisk", true).commit();
        WidgetHost host = new WidgetHost(app);
        playing(0);
        int small = host.place(MusicDisk.class);
        // The second copy is placed at 250 by 250, so its disk must differ in width from the
        // default-sized one.
        int large = host.place(MusicDisk.class, new int[] {250, 250});
        int largeDisk = host.view(large).findViewById(R.id.imgDisk).getLayoutParams().width;
        assertNotEquals(host.view(small).findViewById(R.id.imgDisk).getLayoutParams().width, largeDisk);

        // Tapping next on the small widget and then draining the main looper must redraw without
        // giving the large widget the small one's disk width.
        host.view(small).findViewById(R.id.imgNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(largeDisk, host.view(large).findViewById(R.id.imgDisk).getLayoutParams().width);
    }

    @Test
    public void aTapOnOneDiskRLeavesTheOtherAtItsOwnSize() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("MusicDiskR", true).commit();
        WidgetHost host = new WidgetHost(app);
        playing(0);
        int small = host.place(MusicDiskR.class);
        int large = host.place(MusicDiskR.class, new int[] {250, 250});
        int largeDisk = host.view(large).findViewById(R.id.discStrokeView).getLayoutParams().width;
        assertNotEquals(host.view(small).findViewById(R.id.discStrokeView).getLayoutParams().width, largeDisk);

        // Tapping play on the small widget must likewise leave the large widget's disk stroke at
        // its own width.
        host.view(small).findViewById(R.id.playS).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(largeDisk, host.view(large).findViewById(R.id.discStrokeView).getLayoutParams().width);
    }

    @Test
    public void theRingOfMusicDiskRMovesOnWhileTheSongPlays() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("MusicDiskR", true).commit();
        WidgetHost host = new WidgetHost(app); // sets the phone's clock first
        playing(90000); // now at 1:48 of 3:00
        int id = host.place(MusicDiskR.class);
        ProgressBar ring = host.view(id).findViewById(R.id.nothingDiskView);
        // Polls for up to three seconds of wall time, 100 ms at a time, because the ring only
        // advances as updates arrive. 18,000 + 90,000 = 108,000 ms of a 180,000 ms song is 60%.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end && ring.getProgress() != 60) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle(); // the launcher applies the partial updates on its thread
        }
        // If the ring never reaches 60 within the three seconds, the loop ends and this assertion
        // fails with the last value seen.
        assertEquals(60, ring.getProgress());
    }
}
