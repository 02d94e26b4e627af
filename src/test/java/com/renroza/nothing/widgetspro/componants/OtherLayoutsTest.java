package com.renroza.nothing.widgetspro.componants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.creative.ScreenTimeWidgetMini;
import com.renroza.nothing.widgetspro.componants.creative.ScreenTimeWidgetRounded;
import com.renroza.nothing.widgetspro.componants.folder.FolderTriangle;
import com.renroza.nothing.widgetspro.componants.folder.FolderWidgetRounded;
import com.renroza.nothing.widgetspro.componants.game.SnakeControlWidget;
import com.renroza.nothing.widgetspro.componants.quick_r.WifiLargeR;
import com.renroza.nothing.widgetspro.componants.quick_r.WifiWidgetProviderR;
import com.renroza.nothing.widgetspro.componants.quick_r.WifiovalR;
import com.renroza.nothing.widgetspro.componants.quick_system_shortcut.SoundModeWidget;
import com.renroza.nothing.widgetspro.componants.quick_system_shortcut.SoundModeWidget2;
import com.renroza.nothing.widgetspro.componants.quotes_and_facts.FactsWidget;
import com.renroza.nothing.widgetspro.componants.quotes_and_facts.FactsWidgetR;
import com.renroza.nothing.widgetspro.componants.tap_counter.CounterSquare4;
import com.renroza.nothing.widgetspro.componants.tap_counter.CounterSquare5;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.Layouts;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The quick tiles, sound mode, folders, counters, screen time, facts and snake pad, unlocked by the test's own call and
 * placed at a launcher's size: each value has its place (a ring with what the code draws in it and the fact on its card
 * stay stacked; of the sound-mode strips only the current mode's overlay lies over its own base), and the controls show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = ShadowWidgetHost.class)
public class OtherLayoutsTest {
    /**
     * Resource entry names, not ids: each must match an id name in the layouts as written.
     * Layouts.faults lets these overlap one another.
     */
    private static final String[] RING = {"circularProgressBar", "rounded_this1", "rotate_this", "default_ig", "widget_screen_time", "betterypercentage"};
    /** The sound-mode strips: per mode (silent, vibrate, normal, as AudioManager numbers them) its base image and the overlay the code shows over it. */
    private static final Object[][] SOUND_MODES = {
            {SoundModeWidget.class, new int[][] {{R.id.base_imageViewDoNotDisturb, R.id.imageViewDoNotDisturb},
                    {R.id.base_imageViewBelShapeWithMuted, R.id.imageViewBelShapeWithMuted},
                    {R.id.base_imageViewBelShapeWithSoundActive, R.id.imageViewBelShapeWithSoundActive}}},
            {SoundModeWidget2.class, new int[][] {{R.id.silent_area_maind, R.id.silent_area_main},
                    {R.id.vibrate_area_maind, R.id.vibrate_area_main}, {R.id.normal_area_maind, R.id.normal_area_main}}},
    };
    /**
     * The fact text is drawn over its image, so these two may overlap.
     */
    private static final String[] FACT = {"fact_img", "widget_content_text"};

    private Application app;
    private WidgetHost host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A new host per test, so no placed widget carries over.
        host = new WidgetHost(app);
        // observers and receivers kept in statics were registered with an earlier test's context
        SoundModeWidget.observers.clear();
        SoundModeWidget2.observers.clear();
        FactsWidget.receiver = null;
        FactsWidgetR.receiver = null;
    }

    /**
     * Sets the usage-stats app-op for this app's uid and package, which the screen time widgets
     * depend on.
     */
    private void usageAccess(int mode) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /** Places the widget unlocked (the test's own call) at w x h dp: no faults but the views the code draws one over the other. */
    private View place(Class<?> widget, int w, int h, String... stacked) throws Exception {
        // The unlock key is the class's simple name, so renaming a widget class locks it again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(widget.getSimpleName(), true).commit();
        View view = host.view(host.place(widget, new int[] {w, h}));
        // The widget name is the message, so a failure shows which widget broke.
        assertEquals(widget.getSimpleName(), Collections.emptyList(), Layouts.faults(view, w, h, stacked));
        return view;
    }

    /** A view shown inside the widget's bounds. */
    private static void assertShows(View root, View view) {
        // Starts in the view's own coordinates and adds each ancestor's offset up to root. A 40x20
        // view at (10,5) inside a parent at (100,50) gives (110,55)-(150,75).
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        // The view must lie under root: every step up must be VISIBLE, and root itself is not
        // checked.
        for (View v = view; v != root; v = (View) v.getParent()) {
            assertEquals(View.VISIBLE, v.getVisibility());
            rect.offset(v.getLeft(), v.getTop());
        }
        // A zero-size rect fails too, so a view that never got a size counts as not shown.
        assertTrue(rect + " inside the widget", !rect.isEmpty() && new Rect(0, 0, root.getWidth(), root.getHeight()).contains(rect));
    }

    /** A control the code taps that shows its word. */
    private static void assertControl(View root, int id, String word) {
        View control = root.findViewById(id);
        // The control must be a ViewGroup whose first child is the label.
        TextView label = (TextView) ((ViewGroup) control).getChildAt(0);
        assertEquals(word, label.getText().toString());
        assertShows(root, label);
    }

    @Test
    public void eachValueHasItsPlaceAtALaunchersSize() throws Exception {
        // With usage access allowed the screen time widgets draw their ring instead of the prompt.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        for (Class<?> ring : new Class<?>[] {ScreenTimeWidgetMini.class, ScreenTimeWidgetRounded.class, CounterSquare4.class, CounterSquare5.class}) {
            place(ring, 180, 180, RING);
        }
        // At 250x250 the background photo, ring and time must each show inside the widget as well.
        View rounded = place(ScreenTimeWidgetRounded.class, 250, 250, RING);
        assertShows(rounded, rounded.findViewById(R.id.bgphoto));
        assertShows(rounded, rounded.findViewById(R.id.circularProgressBar));
        assertShows(rounded, rounded.findViewById(R.id.widget_screen_time));

        for (Class<?> card : new Class<?>[] {FactsWidget.class, FactsWidgetR.class}) {
            place(card, 250, 120, FACT);
        }
    }

    /**
     * Each ringer mode in turn, both styles, at the provider's minimum (the size the host gives from its xml) and at
     * 250x250: the three modes' images show whole and apart, the current mode's overlay over its own base only.
     */
    @Test
    public void eachSoundModeShowsWholeAndApartAtItsMinimumAndAt250() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        for (Object[] strip : SOUND_MODES) {
            Class<?> widget = (Class<?>) strip[0];
            int[][] modes = (int[][]) strip[1];
            for (boolean materialYou : new boolean[] {false, true}) {
                PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(widget.getSimpleName(), true)
                        .putBoolean("material_you", materialYou).commit();
                // Runs through silent 0, vibrate 1 and normal 2.
                for (int mode = AudioManager.RINGER_MODE_SILENT; mode <= AudioManager.RINGER_MODE_NORMAL; mode++) {
                    audio.setRingerMode(mode);
                    // A null size lets the host use the provider's minimum, so the real size is
                    // read back from the options.
                    for (int[] size : new int[][] {null, {250, 250}}) {
                        int id = host.place(widget, size);
                        Bundle options = AppWidgetManager.getInstance(app).getAppWidgetOptions(id);
                        int w = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                        int h = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                        View view = host.view(id);
                        // Copied so one expected entry can be removed.
                        List<String> faults = new ArrayList<>(Layouts.faults(view, w, h));
                        // Indexed by ringer mode, so the rows of SOUND_MODES must stay in silent,
                        // vibrate, normal order.
                        int[] own = modes[mode];
                        // The one fault allowed is the current mode's overlay covering its own
                        // base, in the form "<base> covers <overlay>". Any other overlap fails.
                        faults.remove(name(own[0]) + " covers " + name(own[1]));
                        String where = widget.getSimpleName() + (materialYou ? " (material you) " : " ") + w + "x" + h + " mode " + mode;
                        assertEquals(where, Collections.emptyList(), faults);
                        // Every mode's base shows, but only the current mode's overlay is checked.
                        for (int[] pair : modes) {
                            assertShows(view, view.findViewById(pair[0]));
                        }
                        assertShows(view, view.findViewById(own[1]));
                    }
                }
            }
        }
    }

    /**
     * Resource entry names are the form the fault messages use.
     */
    private String name(int id) {
        return app.getResources().getResourceEntryName(id);
    }

    @Test
    public void controlsShowTheirWordsAndTheWifiTileItsSwitch() throws Exception {
        View pad = place(SnakeControlWidget.class, 180, 180);
        assertControl(pad, R.id.btn_up, "Up");
        assertControl(pad, R.id.btn_down, "Down");
        assertControl(pad, R.id.btn_left, "Left");
        assertControl(pad, R.id.btn_right, "Right");

        View triangle = place(FolderTriangle.class, 180, 180);
        assertControl(triangle, R.id.icon_container_9, "Edit");
        assertShows(triangle, triangle.findViewById(R.id.app_icon_9));
        // Checked at 110x110, the small size this folder is placed at here.
        View rounded = place(FolderWidgetRounded.class, 110, 110);
        assertControl(rounded, R.id.frame8, "Edit");
        assertShows(rounded, rounded.findViewById(R.id.app_icon_6));

        // the unlocked tiles: the Wi-Fi image is the control (its tap toggles and opens the Internet panel)
        for (Class<?> tile : new Class<?>[] {WifiWidgetProviderR.class, WifiLargeR.class, WifiovalR.class}) {
            // A wide, short tile.
            View wifi = place(tile, 180, 72);
            ImageView status = wifi.findViewById(R.id.status);
            assertNotNull(status.getDrawable());
            assertShows(wifi, status);
            // The tap is set on the image itself, not on a container around it.
            assertTrue(status.hasOnClickListeners());
        }
    }

    @Test
    public void withoutUsageAccessTheRoundedScreenTimeAsksForItApartFromItsStrip() throws Exception {
        // MODE_IGNORED denies usage access without raising an error.
        usageAccess(AppOpsManager.MODE_IGNORED);
        View widget = place(ScreenTimeWidgetRounded.class, 180, 180);
        TextView prompt = widget.findViewById(R.id.show_if_permission_not_granted);
        assertEquals("Allow usage access", prompt.getText().toString());
        assertShows(widget, prompt);
        // The prompt takes the ring's place: the ring is GONE, not just covered.
        assertEquals(View.GONE, widget.findViewById(R.id.circularProgressBar).getVisibility());
    }
}
