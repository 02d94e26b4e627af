/*
 * Parameterized tests cover five torch tiles. Each row gives the provider, the name of its public
 * static checker field, the locked view, the toggle ImageView, and the drawable shown while on.
 * Before each test the checker is nulled through reflection and the camera service is fetched.
 * Cameras are added through the CameraManager shadow with FLASH_INFO_AVAILABLE as requested. The
 * tests tap or switch the torch directly, run the main looper, then read the toggle's image
 * resource. A later placement of the same tile serves as the next update.
 */
package com.renroza.nothing.widgetspro.componants.quick_r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.rounded_system.TorchLarge;
import com.renroza.nothing.widgetspro.componants.small_system.TorchWidget;
import com.renroza.nothing.widgetspro.host.Launcher;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/**
 * The torch tiles in each size: locked, each shows the store link; unlocked (by the test's own call),
 * a tap switches the flashlight of the camera with a flash and the tile shows it on, and a torch
 * switched elsewhere is shown at the next update; without a camera that has a flash the tile stays off.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class TorchTilesTest {

    @Parameters(name = "{0}")
    public static List<Object[]> tiles() {
        return Arrays.asList(new Object[][] {
            {TorchWidget.class, "torchChecker", R.id.parent, R.id.torch, R.drawable.torch_on},
            {TorchLarge.class, "checker", R.id.clickme, R.id.torch, R.drawable.ic_baseline_highlight_24},
            {TorchLargeR.class, "torchChecker", R.id.widget_root, R.id.torchIcon, R.drawable.ic_torch_large_filled},
            {TorchOvalR.class, "torchChecker", R.id.widget_root, R.id.torchIcon, R.drawable.ic_torch_on},
            {TorchWidgetR.class, "torchChecker", R.id.widget_root, R.id.torchIcon, R.drawable.ic_flashlight_on},
        });
    }

    private final Class<?> tile;
    private final String checkerField;
    private final int lockView;
    private final int toggleView;
    private final int onIcon;
    private final Application app = RuntimeEnvironment.getApplication();
    private CameraManager cameras;

    public TorchTilesTest(Class<?> tile, String checkerField, int lockView, int toggleView, int onIcon) {
        this.tile = tile;
        this.checkerField = checkerField;
        this.lockView = lockView;
        this.toggleView = toggleView;
        this.onIcon = onIcon;
    }

    @Before
    public void setUp() throws Exception {
        // a new process for each test: the checker was made with the last test's camera service
        Field checker = tile.getField(checkerField);
        checker.set(null, null);
        cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Registers a camera under this id whose characteristics report a flash or not.
     */
    private void addCamera(String id, boolean flash) {
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadowOf(cameras).addCamera(id, camera);
    }

    private void unlock() {
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(tile.getSimpleName(), true).commit();
    }

    private int icon(WidgetHost host, int id) {
        // The cast assumes the toggle is an ImageView; imageResource gives the drawable resource
        // it was last set to.
        return Launcher.imageResource((ImageView) host.view(id).findViewById(toggleView));
    }

    @Test
    public void lockedTileOpensTheStorePage() throws Exception {
        WidgetHost host = new WidgetHost(app);
        host.view(host.place(tile)).findViewById(lockView).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.renroza.nothing.widgetspro", store.getDataString());
    }

    @Test
    public void tapSwitchesTheTorchOnAndTheTileShowsIt() throws Exception {
        addCamera("0", true);
        unlock();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(tile);
        // The tile starts off: any icon but the on icon passes.
        assertFalse(icon(host, id) == onIcon);

        host.view(id).findViewById(toggleView).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The shadow records the torch mode set on camera "0", the only camera with a flash.
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals(onIcon, icon(host, id));
    }

    @Test
    public void torchSwitchedElsewhereIsShownAtTheNextUpdate() throws Exception {
        addCamera("0", true);
        unlock();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(tile);

        // The torch is switched outside the tile, and idle lets callbacks queued on the main
        // looper run before the next placement.
        cameras.setTorchMode("0", true);
        shadowOf(Looper.getMainLooper()).idle();
        // Only this second placement's view is checked; it must already show the torch as on.
        int second = host.place(tile);

        assertEquals(onIcon, icon(host, second));
    }

    @Test
    public void afterAProcessRestartATorchSwitchedElsewhereIsShownAtTheNextUpdate() throws Exception {
        addCamera("0", true);
        unlock();
        WidgetHost host = new WidgetHost(app);
        host.place(tile);
        tile.getField(checkerField).set(null, null); // a new process: the next broadcast makes the checker again
        // This placement runs with the checker nulled, so the torch change below has to reach a
        // checker made again after the restart.
        host.place(tile);

        cameras.setTorchMode("0", true);
        shadowOf(Looper.getMainLooper()).idle();
        int third = host.place(tile);

        assertEquals(onIcon, icon(host, third));
    }

    @Test
    public void withoutACameraWithAFlashTheTapLeavesTheTileOff() throws Exception {
        // The only camera has no flash, so the tap has no torch to switch.
        addCamera("front", false);
        unlock();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(tile);

        host.view(id).findViewById(toggleView).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Passes as long as the tile shows anything but the on icon after the tap.
        assertFalse(icon(host, id) == onIcon);
    }
}
