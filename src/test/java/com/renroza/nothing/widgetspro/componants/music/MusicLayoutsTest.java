/*
 * Checks the music widgets' placeholder layouts at phone density with native graphics, so views
 * are really measured and placed. WIDGETS gives, per widget and size, the ids to look up by name.
 * setUp unlocks every listed widget. One test runs with listener access and a paused session, one
 * without access, one checks MusicLarge's numerically addressed views under both material_you
 * settings, and one checks that locked widgets link to the store. Layout faults from every widget
 * are gathered into one list so that a single run reports all of them.
 */
package com.renroza.nothing.widgetspro.componants.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.Layouts;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSessionManager;

/** The music widgets' placeholder layouts as a user sees them, with a session and before listener access. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = ShadowWidgetHost.class)
public class MusicLayoutsTest {
    /**
     * Widget, size (dp), its permission prompt, its controls that show a word, the views the code draws one
     * over the other (a ring round the cover, the disk under its cover and play button), and the backdrop the
     * code sizes to the whole widget (the other views sit on it). MusicLarge and MusicDisk get a size at which
     * the code's own sizes of their controls fit side by side; MusicLarge2 and MusicDiskR are placed at their
     * provider's minimum and at 250x250.
     */
    private static final Object[][] WIDGETS = {
        {MusicSmall.class, 110, 110, "permission_button", new String[] {"previous_button", "next_button"},
            new String[] {}, new String[] {"music_image", "circular_progress_bar"}},
        {MusicSmallR.class, 110, 110, "permission_button", new String[] {"previous_button", "next_button"},
            new String[] {}, new String[] {"music_image", "circular_progress_bar"}},
        {MusicBarR.class, 320, 57, "show_if_permission_not_granted", new String[] {"button_previous", "button_next", "volumn_minus", "volumn_plus"},
            new String[] {"album_art", "circularProgressImageView"}, new String[] {}},
        {MusicBarR2.class, 250, 57, "permission_prompt_text1", new String[] {"previous_button", "next_button", "vol_down_button", "vol_up_button"},
            new String[] {}, new String[] {}},
        {MusicLarge.class, 300, 250, "tv_widget_title", new String[] {"music_previous", "music_next", "volume_down", "volume_up"},
            new String[] {}, new String[] {"music_album_art"}},
        {MusicLarge2.class, 250, 145, "show_if_permission_not_granted", new String[] {"button_previous", "button_next", "volumn_minus", "volumn_plus"},
            new String[] {"album_art", "circularProgressImageView"}, new String[] {}},
        {MusicLarge2.class, 250, 250, "show_if_permission_not_granted", new String[] {"button_previous", "button_next", "volumn_minus", "volumn_plus"},
            new String[] {"album_art", "circularProgressImageView"}, new String[] {}},
        {MusicDisk.class, 320, 250, "btnGrantPermission", new String[] {"imgPrevious", "imgNext", "imgVolDwn", "imgVolUp"},
            new String[] {"progressBar", "imgDisk", "imgMusicCardPlaceHolder", "imgPlayPause"}, new String[] {}},
        {MusicDiskR.class, 160, 145, "noAccessText", new String[] {"back", "playS", "left", "right"},
            new String[] {"nothingDiskView", "discStrokeView", "albumCover", "playP"}, new String[] {}},
        {MusicDiskR.class, 250, 250, "noAccessText", new String[] {"back", "playS", "left", "right"},
            new String[] {"nothingDiskView", "discStrokeView", "albumCover", "playP"}, new String[] {}},
        {MusicSimple.class, 110, 110, "btnMusic", new String[] {"btnPrev", "btnNext"}, new String[] {}, new String[] {}},
        {MusicSimpleR.class, 110, 110, "open_permissions", new String[] {"prev", "next"}, new String[] {}, new String[] {}},
    };

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        for (Object[] widget : WIDGETS) {
            // MusicLarge2 and MusicDiskR appear twice in the table; writing their key twice does
            // no harm.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(((Class<?>) widget[0]).getSimpleName(), true).commit();
        }
    }

    /**
     * Enables the listener and adds a paused session at 1:30 of a 3:00 song with a title and
     * artist, so the widgets show values instead of their prompt.
     */
    private void grantListenerAndPlay() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + com.renroza.nothing.widgetspro.services.NotificationListener.class.getName());
        MediaSession session = new MediaSession(app, "test");
        ShadowMediaController controller = Shadow.extract(session.getController());
        controller.setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song title")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Some artist").putLong(MediaMetadata.METADATA_KEY_DURATION, 180000).build());
        controller.setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 90000, 1f).build());
        ShadowMediaSessionManager manager = Shadow.extract(app.getSystemService(Context.MEDIA_SESSION_SERVICE));
        manager.addController(session.getController());
    }

    private View find(View root, String name) {
        // The id is resolved by name at run time, which lets the table hold plain strings; the
        // assert names any id the layout lacks.
        View view = root.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
        assertNotNull(name, view);
        return view;
    }

    /** Visible, as are the views holding it, up to the widget's root. */
    private static boolean shown(View view) {
        // Walks up while the parent is a View and stops at the root, whose parent is not a View; a
        // single hidden ancestor makes the view unshown.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /** Faults of the widget at its size, less the views sitting on the backdrop the code sizes to the whole widget. */
    private List<String> faults(View root, Object[] widget) {
        List<String> backdrop = Arrays.asList((String[]) widget[6]);
        List<String> faults = new ArrayList<>();
        // Column 5 (the views drawn one over another) goes to Layouts.faults along with the size
        // in dp from columns 1 and 2.
        for (String fault : Layouts.faults(root, (Integer) widget[1], (Integer) widget[2], (String[]) widget[5])) {
            String[] pair = fault.split(" covers ");
            // A fault of the form "a covers b" is dropped when either side is a backdrop view from
            // column 6, e.g. "music_image covers previous_button" for MusicSmall; faults of any
            // other form are always kept.
            if (pair.length == 2 && (backdrop.contains(pair[0]) || backdrop.contains(pair[1]))) {
                continue;
            }
            // The class name prefix tells the widget apart in the combined list.
            faults.add(((Class<?>) widget[0]).getSimpleName() + ": " + fault);
        }
        return faults;
    }

    @Test
    public void withASessionEveryValueAndControlShowsInItsOwnPlace() throws Exception {
        grantListenerAndPlay();
        WidgetHost host = new WidgetHost(app);
        List<String> faults = new ArrayList<>();
        for (Object[] widget : WIDGETS) {
            int id = host.place((Class<?>) widget[0], new int[] {(Integer) widget[1], (Integer) widget[2]});
            View view = host.view(id);
            faults.addAll(faults(view, widget));
            // With listener access and a session, the prompt must be GONE.
            assertEquals(((Class<?>) widget[0]).getSimpleName(), View.GONE, find(view, (String) widget[3]).getVisibility());
            for (String control : (String[]) widget[4]) {
                // Each control must be shown all the way up the tree and must show text, so the
                // table's controls are expected to be TextViews.
                assertTrue(control, shown(find(view, control)) && ((TextView) find(view, control)).getText().length() > 0);
            }
        }
        // Comparing the whole list at the end reports every widget's faults at once, not just the
        // first.
        assertEquals(new ArrayList<String>(), faults);
    }

    @Test
    public void withoutListenerAccessThePanelShowsItsPromptAndTheControls() throws Exception {
        WidgetHost host = new WidgetHost(app);
        List<String> faults = new ArrayList<>();
        for (Object[] widget : WIDGETS) {
            String name = ((Class<?>) widget[0]).getSimpleName();
            int id = host.place((Class<?>) widget[0], new int[] {(Integer) widget[1], (Integer) widget[2]});
            View view = host.view(id);
            faults.addAll(faults(view, widget));
            TextView prompt = (TextView) find(view, (String) widget[3]);
            // Without access, the prompt must be shown and its text must start with "Allow".
            assertTrue(name, shown(prompt) && prompt.getText().toString().startsWith("Allow"));
            for (String control : (String[]) widget[4]) {
                assertTrue(name + " " + control, shown(find(view, control)) && ((TextView) find(view, control)).getText().length() > 0);
            }
            prompt.performClick();
            Intent ask = shadowOf(app).getNextStartedActivity();
            // The prompt's click starts an activity whose permission_type extra is
            // NOTIFICATION_LISTENER.
            assertEquals(name, "NOTIFICATION_LISTENER", ask.getStringExtra("permission_type"));
        }
        assertEquals(new ArrayList<String>(), faults);
    }

    /** MusicLarge's views whose ids the code gave as numbers are in both its layouts: shown, sized and given the placeholder art. */
    @Test
    public void musicLargeShowsAndSizesTheViewsItNamesByNumber() throws Exception {
        grantListenerAndPlay();
        for (boolean materialYou : new boolean[] {false, true}) {
            // Each pass uses a new host and placement, so the widget is built under the
            // material_you value just written.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("material_you", materialYou).commit();
            WidgetHost host = new WidgetHost(app);
            View view = host.view(host.place(MusicLarge.class, new int[] {300, 250}));
            // xxhdpi gives density 3, so 250 dp is 750 px.
            float dp = app.getResources().getDisplayMetrics().density;
            int size = 250; // min(300, 250): the side the code scales by
            // The ids are raw resource numbers, used as they stand.
            for (int shown : new int[] {2131363150, 2131362495, 2131362496}) {
                assertTrue(String.valueOf(shown), shown(view.findViewById(shown)));
            }
            assertEquals(R.drawable.music_placeholder, Launcher.imageResource((ImageView) view.findViewById(2131361885)));
            assertEquals(size * dp, view.findViewById(2131362495).getLayoutParams().width, 1);
            // 250 * 0.8982 * 3 is about 673.65 px, checked within 1 px.
            assertEquals(size * 0.8982f * dp, view.findViewById(2131362496).getLayoutParams().width, 1);
            ViewGroup.MarginLayoutParams top = (ViewGroup.MarginLayoutParams) view.findViewById(2131363144).getLayoutParams();
            // The margin is cut to whole dp before scaling: (int)(250 * 0.12) = 30 dp, which is 90
            // px, and (int)(250 * 0.08) = 20 dp, which is 60 px.
            assertEquals((int) (size * 0.12f) * dp, top.getMarginStart(), 1);
            assertEquals((int) (size * 0.08f) * dp, top.topMargin, 1);
            for (int control : new int[] {2131362877, 2131362866, 2131362774, 2131363311, 2131363308}) {
                View button = view.findViewById(control);
                assertTrue(String.valueOf(control), shown(button));
                assertEquals((int) (size * 0.12f) * dp, ((ViewGroup.MarginLayoutParams) button.getLayoutParams()).bottomMargin, 1);
            }
        }
    }

    @Test
    public void lockedWidgetsOnTheSharedLockedLayoutLinkToTheStorePage() throws Exception {
        // Each pair is a widget class and the view on the shared locked layout that should carry
        // its store link.
        Object[][] widgets = {{MusicBarR2.class, R.id.buy_widget_text}, {MusicSimple.class, R.id.world_clock_unlock},
            {com.renroza.nothing.widgetspro.componants.creative.ContactPhotoWidget.class, R.id.widget_image}};
        for (Object[] widget : widgets) {
            // Writing false locks the widget, so placing it shows the locked layout.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(((Class<?>) widget[0]).getSimpleName(), false).commit();
            WidgetHost host = new WidgetHost(app);
            View link = host.view(host.place((Class<?>) widget[0])).findViewById((Integer) widget[1]);
            assertNotNull(widget[0] + " shows no view the code binds its store link to", link);
            link.performClick();
            // The click must open the store details page for this app's own package.
            assertEquals("market://details?id=com.renroza.nothing.widgetspro", shadowOf(app).getNextStartedActivity().getDataString());
        }
    }
}
