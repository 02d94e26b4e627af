package com.renroza.nothing.widgetspro.componants.quick_r;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.VolumeMonitor;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The volume widgets, unlocked by the test's own call: the plus button raises the media volume one
 * step and the bar shows the new level; a volume changed elsewhere reaches the bar through VolumeMonitor.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class VolumeWidgetsTest {

    /**
     * One run per widget class; the name puts the class in the test report.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> widgets() {
        return Arrays.asList(new Object[][] {{VolumeWidgetVertical.class}, {VolumeWidgetHorizontal.class}});
    }

    private final Class<?> widget;
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioManager audio;
    private int max;

    public VolumeWidgetsTest(Class<?> widget) {
        this.widget = widget;
    }

    @Before
    public void setUp() throws Exception {
        // a new process for each test: the monitor kept the last test's application
        Field instance = VolumeMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(widget.getSimpleName(), true).commit();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Expected bar values are derived from the max the stream reports, so they hold for any
        // maximum.
        max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Starting at 4 leaves room for one plus step and fixes the expected levels, 4 then 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
    }

    private int bar(WidgetHost host, int id) {
        return ((ProgressBar) host.view(id).findViewById(R.id.progress_bar)).getProgress();
    }

    @Test
    public void plusRaisesTheMediaVolumeAndTheBarShowsIt() throws Exception {
        WidgetHost host = new WidgetHost(app);
        int id = host.place(widget);
        // The bar holds an integer percentage, truncated: with a max of 15, 4 * 100 / 15 = 26.
        assertEquals(4 * 100 / max, bar(host, id));

        host.view(id).findViewById(R.id.btn_volume_up).performClick();
        // The click's work is posted to the main looper; idling runs it before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // With a max of 15, 5 * 100 / 15 = 33.
        assertEquals(5 * 100 / max, bar(host, id));
    }

    @Test
    public void volumeChangedElsewhereMakesTheMonitorUpdateTheWidget() throws Exception {
        WidgetHost host = new WidgetHost(app);
        int id = host.place(widget);
        // Counted first so only broadcasts caused by the volume change below are checked.
        int before = shadowOf(app).getBroadcastIntents().size();

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        // Advancing the main looper clock by a second runs work the monitor posts, including
        // delayed work due within that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // (Robolectric also hands this explicit broadcast to every other provider, so the update is
        // checked as sent rather than by the bar)
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent update = sent.get(sent.size() - 1);
        // Exactly one new broadcast, addressed to this widget class and carrying only this
        // widget's id.
        assertEquals(before + 1, sent.size());
        assertEquals(widget.getName(), update.getComponent().getClassName());
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertArrayEquals(new int[] {id}, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
    }
}
