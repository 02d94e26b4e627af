package com.renroza.nothing.widgetspro.componants.quick_r;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every quick tile (all sizes, unlocked by the test's own call) draws its material-you layout while
 * the app's material_you setting is on, and its plain one while it is off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class MaterialYouTilesTest {
    /**
     * Matches a tile receiver by its package segment plus a single class name:
     * "…componants.quick_r.DNDWidgetR" matches, but a class in a deeper package does not, because
     * \w takes no dots.
     */
    private static final String TILES = "\\.componants\\.(quick_r|small_system|rounded_system|quick_system_shortcut)\\.\\w+";

    @Test
    public void materialYouSettingPicksEachTilesOtherLayout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        WidgetHost host = new WidgetHost(app);
        // This id is looked up by name in the framework's resources, not the app's. The tag stored
        // under it is read as an app layout id (it is cast and named below).
        int layoutTag = Resources.getSystem().getIdentifier("widget_frame", "id", "android");
        List<String> wrong = new ArrayList<>();
        int tiles = 0;
        List<Class<?>> placed = new ArrayList<>();
        for (ActivityInfo receiver : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers) {
            if (!receiver.name.matches(".*" + TILES)) {
                continue;
            }
            tiles++;
            Class<?> tile = Class.forName(receiver.name);
            placed.add(tile);
            // The unlock key and the setting go in one commit before the first placement, so the
            // plain layout is drawn already unlocked.
            prefs.edit().putBoolean(tile.getSimpleName(), true).putBoolean("material_you", false).commit();
            Object plain = host.view(host.place(tile)).getTag(layoutTag);
            prefs.edit().putBoolean("material_you", true).commit();
            // This is a second placement, not an update of the first, so the layout is chosen
            // while the setting is on.
            Object you = host.view(host.place(tile)).getTag(layoutTag);
            // (a wrong unlock key would give the locked layout both times)
            if (plain.equals(you)) {
                wrong.add(tile.getSimpleName() + ": " + app.getResources().getResourceEntryName((Integer) you));
            }
        }
        // Cleared before the asserts, so a failing count or layout still leaves the statics reset.
        forgetProcessState(placed);
        // Counts the manifest receivers that match TILES; adding or removing a tile receiver
        // changes this number.
        assertEquals(57, tiles);
        // Joined so that one failure message names every tile whose two layouts matched.
        assertEquals("", String.join("\n", wrong));
    }

    /** The next test is a new process: the tiles' static "receiver registered" flags and observers start empty. */
    private static void forgetProcessState(List<Class<?>> tiles) throws Exception {
        for (Class<?> tile : tiles) {
            for (Field field : tile.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    field.setAccessible(true);
                    // Only boolean primitives get a value here. Every other matched field must be
                    // a reference type, because null cannot be set into a primitive.
                    field.set(null, field.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
    }
}
