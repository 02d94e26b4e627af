package com.renroza.nothing.widgetspro.componants.quick_r;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.quick_system_shortcut.SoundModeWidget;
import com.renroza.nothing.widgetspro.componants.quick_system_shortcut.SoundModeWidget2;
import com.renroza.nothing.widgetspro.host.Launcher;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The sound-mode widgets, unlocked by the test's own call: a tap on silent (SimpleSoundWidgetR cycles
 * normal to silent) sets the ringer mode and the widget shows it; without notification-policy access the
 * tap opens that settings screen and leaves the mode; a mode changed elsewhere reaches the widget through
 * the observer it registered.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class SoundModeTilesTest {

    @Parameters(name = "{0}")
    public static List<Object[]> tiles() {
        return Arrays.asList(new Object[][] {
            // tile, its observers, the silent (or cycle) button, the view showing silent, the image it shows (0: shown by visibility)
            {SoundModeWidget.class, SoundModeWidget.observers, R.id.buttonDoNotDisturb, R.id.imageViewDoNotDisturb, 0},
            {SoundModeWidget2.class, SoundModeWidget2.observers, R.id.silent_area, R.id.silent_area_main, 0},
            {SoundModeWidgetSquare.class, SoundModeWidgetSquare.observers, R.id.silent_area_main, R.id.silent_area_main, R.drawable.ic_silent_active},
            {SoundModeWidgetSquareR.class, SoundModeWidgetSquareR.observers, R.id.silent_area_main, R.id.silent_area_main, R.drawable.ic_silent_active},
            {SimpleSoundWidgetR.class, SimpleSoundWidgetR.observers, R.id.widget_root, R.id.image_silent, 0},
        });
    }

    private final Class<?> tile;
    /**
     * The tile's own static observer map, cleared before each test.
     */
    private final Map<Integer, ?> observers;
    private final int silentButton;
    private final int silentView;
    private final int silentImage;
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioManager audio;

    public SoundModeTilesTest(Class<?> tile, Map<Integer, ?> observers, int silentButton, int silentView, int silentImage) {
        this.tile = tile;
        this.observers = observers;
        this.silentButton = silentButton;
        this.silentView = silentView;
        this.silentImage = silentImage;
    }

    @Before
    public void setUp() {
        // a new process for each test: the observers were registered with the last test's resolver
        observers.clear();
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(tile.getSimpleName(), true).commit();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Every test starts at normal, so silent after a tap is a change, and the no-access test
        // can check that the mode was left alone.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    /**
     * Called only in the first test. The other two leave access as the shadow starts.
     */
    private void grantPolicyAccess() {
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
    }

    private void assertShowsSilent(View widget) {
        View view = widget.findViewById(silentView);
        // A 0 in the image column means silent is shown by visibility alone.
        if (silentImage == 0) {
            assertEquals(View.VISIBLE, view.getVisibility());
        } else {
            assertEquals(silentImage, Launcher.imageResource((ImageView) view));
        }
    }

    private View tap(WidgetHost host, int id) {
        host.view(id).findViewById(silentButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the view fetched after the click, not the one clicked, so the checks see the
        // widget as redrawn.
        return host.view(id);
    }

    @Test
    public void tapSetsSilentAndTheWidgetShowsIt() throws Exception {
        grantPolicyAccess();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(tile);

        View after = tap(host, id);

        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertShowsSilent(after);
    }

    @Test
    public void withoutPolicyAccessTheTapOpensItsSettingsAndLeavesTheMode() throws Exception {
        // Policy access is not granted, so the tap must fall back to opening the access screen.
        WidgetHost host = new WidgetHost(app);
        tap(host, host.place(tile));

        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // If no activity was started this is null and the next line fails.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, settings.getAction());
    }

    @Test
    public void modeChangedElsewhereReachesTheWidgetThroughItsObserver() throws Exception {
        WidgetHost host = new WidgetHost(app);
        int id = host.place(tile);

        // The mode is changed directly, not through the tile.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // The test sends the change itself, on the mode_ringer URI. A tile whose observer watches
        // another URI would not redraw.
        app.getContentResolver().notifyChange(Settings.System.getUriFor("mode_ringer"), null);
        // Runs the observer callback and the redraw it triggers.
        shadowOf(Looper.getMainLooper()).idle();

        assertShowsSilent(host.view(id));
    }
}
