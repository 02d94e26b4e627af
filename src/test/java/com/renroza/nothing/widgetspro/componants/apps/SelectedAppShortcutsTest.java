package com.renroza.nothing.widgetspro.componants.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Calculator, gallery and clock tiles open the app saved by their select screens (the prefs those screens write). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class SelectedAppShortcutsTest {
    /**
     * Each test runs in a new process, so the application is fetched again in setUp rather than
     * kept in a static field.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The unlock and the choice go in one commit, so both are present before the widget is placed.
     * The unlock key is the provider's simple class name.
     */
    private void unlockAndChoose(String widget, String pref, String pkg) {
        // the test's own call: the unlock a purchase would set, and the choice the select screen saves
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(widget, true).putString(pref, pkg).commit();
    }

    /**
     * Installs the package with a MainActivity that has a MAIN/LAUNCHER filter, so a launch query
     * for the package resolves. Without the filter, the package exists but has nothing to open.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Each call uses a new host and places a new widget. Idling the main looper runs what the
     * click posted before the started intent is read. The result is null if nothing was started.
     */
    private Intent placeAndTap(Class<?> widget, int viewId) throws Exception {
        WidgetHost host = new WidgetHost(app);
        host.view(host.place(widget)).findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void calculatorTileOpensTheChosenCalculator() throws Exception {
        unlockAndChoose("OpenCalculator", "selected_calc_app", "com.example.calc");
        install("com.example.calc");

        assertEquals("com.example.calc", placeAndTap(OpenCalculator.class, R.id.calculator_icon).getComponent().getPackageName());
    }

    @Test
    public void galleryTileOpensTheChosenGalleryAndFallsBackToTheGalleryCategoryOnceItIsGone() throws Exception {
        unlockAndChoose("OpenGallery", "selected_gallery_app", "com.example.gallery");
        install("com.example.gallery");
        assertEquals("com.example.gallery", placeAndTap(OpenGallery.class, R.id.app_button).getComponent().getPackageName());

        // The package is removed after it was chosen. The saved pref still names it, so the next
        // tap has to fall back to the gallery category instead of the missing package.
        shadowOf(app.getPackageManager()).deletePackage("com.example.gallery");
        Intent fallback = placeAndTap(OpenGallery.class, R.id.app_button);
        assertEquals(Intent.ACTION_MAIN, fallback.getAction());
        assertTrue(fallback.hasCategory(Intent.CATEGORY_APP_GALLERY));
    }

    @Test
    public void clockTileOpensTheChosenClockApp() throws Exception {
        unlockAndChoose("ClockWidgets", "selected_clock_app", "com.example.clock");
        install("com.example.clock");

        assertEquals("com.example.clock", placeAndTap(ClockWidgets.class, R.id.card).getComponent().getPackageName());
    }
}
