package com.renroza.nothing.widgetspro.componants.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaSessionManager;

/**
 * MusicSmallR when locked, without listener access, with a session, through its monitor service,
 * and as the session changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class MusicSmallRTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void unlock() {
        // The key is the simple class name; tests that skip this call see the locked layout.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("MusicSmallR", true).commit();
    }

    private void grantListener() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + com.renroza.nothing.widgetspro.services.NotificationListener.class.getName());
    }

    /**
     * The session is returned so a test can push new metadata or state through its controller; it
     * starts paused at 90 of 180 s.
     */
    private MediaSession playing(String title, String artist) {
        MediaSession session = new MediaSession(app, "test");
        MediaSessionManager manager = (MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE);
        ShadowMediaSessionManager shadow = (ShadowMediaSessionManager) org.robolectric.shadow.api.Shadow.extract(manager);
        android.media.session.MediaController controller = session.getController();
        org.robolectric.shadows.ShadowMediaController sc = (org.robolectric.shadows.ShadowMediaController) org.robolectric.shadow.api.Shadow.extract(controller);
        sc.setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, artist).putLong(MediaMetadata.METADATA_KEY_DURATION, 180000).build());
        sc.setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 90000, 1f).build());
        shadow.addController(controller);
        return session;
    }

    @Test
    public void lockedWidgetLinksToTheStorePage() throws Exception {
        WidgetHost host = new WidgetHost(app);
        int id = host.place(MusicSmallR.class);
        // There is no unlock() here, so the key is absent and the widget draws its locked layout.
        host.view(id).findViewById(R.id.widget_simple_initial_content).performClick();
        assertEquals("market://details?id=com.renroza.nothing.widgetspro", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutListenerAccessTheButtonAsksForIt() throws Exception {
        unlock();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(MusicSmallR.class);
        View v = host.view(id);
        assertEquals(View.VISIBLE, v.findViewById(R.id.permission_button).getVisibility());
        v.findViewById(R.id.permission_button).performClick();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertTrue(ask.getBooleanExtra("request_permission", false));
        assertEquals("NOTIFICATION_LISTENER", ask.getStringExtra("permission_type"));
    }

    @Test
    public void showsTheSessionAndSendsTransportControls() throws Exception {
        unlock();
        grantListener();
        MediaSession session = playing("Song title", "Some artist");
        org.robolectric.shadows.ShadowTransportControls controls = (org.robolectric.shadows.ShadowTransportControls) org.robolectric.shadow.api.Shadow.extract(session.getController().getTransportControls());
        WidgetHost host = new WidgetHost(app);
        int id = host.place(MusicSmallR.class);
        View v = host.view(id);
        assertEquals("Song title", ((TextView) v.findViewById(R.id.song_title)).getText().toString());
        assertEquals("Some artist", ((TextView) v.findViewById(R.id.artist_name)).getText().toString());
        // A paused session shows the play icon, so a click on it must send play, not pause.
        assertEquals(R.drawable.play, Launcher.imageResource((ImageView) v.findViewById(R.id.play_pause_button)));
        v.findViewById(R.id.next_button).performClick();
        // The click's transport call only lands once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackState.ACTION_SKIP_TO_NEXT, controls.getLastPerformedAction());
        v.findViewById(R.id.play_pause_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackState.ACTION_PLAY, controls.getLastPerformedAction());
    }

    @Test
    public void placingStartsItsDeclaredMonitorServiceInTheForeground() throws Exception {
        unlock();
        grantListener();
        playing("Song title", "Some artist");
        new WidgetHost(app).place(MusicSmallR.class);
        Intent started;
        // Other services may start first, so this skips to the monitor. If none matches,
        // getNextStartedService returns null and the loop throws.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().endsWith("$MediaMonitorService"));
        // Resolving shows the service is declared in the manifest; an undeclared one resolves to
        // null and fails here.
        android.content.pm.ResolveInfo declared = app.getPackageManager().resolveService(started, 0);
        assertEquals(MusicSmallR.MediaMonitorService.class.getName(), declared.serviceInfo.name);

        // flags 0, startId 1.
        MusicSmallR.MediaMonitorService service = Robolectric.buildService(MusicSmallR.MediaMonitorService.class, started).create().startCommand(0, 1).get();
        assertEquals("Monitoring media playback", shadowOf(service).getLastForegroundNotification().extras.getString("android.text"));
        // The service's last broadcast must be an update addressed to the MusicSmallR provider.
        Intent update = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(MusicSmallR.class.getName(), update.getComponent().getClassName());
    }

    @Test
    public void aNewTrackFromTheSessionRedrawsTheWidget() throws Exception {
        unlock();
        grantListener();
        MediaSession session = playing("First song", "Some artist");
        WidgetHost host = new WidgetHost(app);
        int id = host.place(MusicSmallR.class);
        org.robolectric.shadows.ShadowMediaController sc = org.robolectric.shadow.api.Shadow.extract(session.getController());
        sc.setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Second song")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Other artist").build());
        // The shadow doesn't notify callbacks when metadata is set, so this fires
        // onMetadataChanged itself.
        sc.executeOnMetadataChanged(session.getController().getMetadata());
        // Advances the main looper clock 600 ms, so redraws posted with a delay up to that run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));

        assertEquals("Second song", ((TextView) host.view(id).findViewById(R.id.song_title)).getText().toString());
    }

    private Bitmap ring(WidgetHost host, int id) {
        ImageView ring = (ImageView) host.view(id).findViewById(R.id.circular_progress_bar);
        // The copy keeps this snapshot fixed for comparison even if the widget later draws into
        // the same bitmap.
        return ((BitmapDrawable) ring.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    /** WidgetUpdateTask2's tick (kinds 6 and 7) redraws the ring of MusicSmall and MusicSmallR as the song plays on. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void whileASongPlaysTheProgressTickTurnsTheRing() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("MusicSmall", true).commit();
        unlock();
        grantListener();
        MediaSession session = playing("Song title", "Some artist");
        org.robolectric.shadows.ShadowMediaController sc = org.robolectric.shadow.api.Shadow.extract(session.getController());
        // 18000 of 180000 ms is 10%.
        sc.setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 18000, 1f).build());
        WidgetHost host = new WidgetHost(app);
        int small = host.place(MusicSmall.class, new int[] {110, 110});
        int smallR = host.place(MusicSmallR.class, new int[] {110, 110});
        Bitmap smallAt10 = ring(host, small);
        Bitmap smallRAt10 = ring(host, smallR);

        // 108000 of 180000 ms is 60%; the ring can only change through the tick, as the widgets
        // are not placed again.
        sc.setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 108000, 1f).build());
        // The tick runs on wall time, so this polls with real sleeps until both rings change or 5
        // s pass.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && (ring(host, small).sameAs(smallAt10) || ring(host, smallR).sameAs(smallRAt10))) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle(); // the launcher applies the partial updates on its thread
        }
        assertTrue("MusicSmall's ring moved from 10% to 60%", !ring(host, small).sameAs(smallAt10));
        assertTrue("MusicSmallR's ring moved from 10% to 60%", !ring(host, smallR).sameAs(smallRAt10));
    }
}
