package com.renroza.nothing.widgetspro.componants.apps_r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.AppLauncherActivity;
import com.renroza.nothing.widgetspro.componants.apps.OpenChrome;
import com.renroza.nothing.widgetspro.componants.custom.AllSocialMediaWidget;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** App-shortcut tiles placed through their manifest receivers: the app when installed, else its store page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class AppShortcutWidgetsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void unlock(String widget) {
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(widget, true).commit();
    }

    /**
     * Same setup as elsewhere: without the MAIN/LAUNCHER filter on MainActivity, the package would
     * be installed but have no launchable activity.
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
     * Checks for the view before clicking, so a layout that lacks the id fails with this message
     * rather than a NullPointerException.
     */
    private Intent placeAndTap(Class<?> widget, int viewId) throws Exception {
        WidgetHost host = new WidgetHost(app);
        int id = host.place(widget);
        View target = host.view(id).findViewById(viewId);
        assertNotNull("the layout holds the view the provider binds", target);
        target.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void telegramTileOpensTheStorePageWhenTelegramIsMissing() throws Exception {
        unlock("OpenTelegramR");
        Intent started = placeAndTap(OpenTelegramR.class, R.id.telegram_icon);

        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=org.telegram.messenger", started.getDataString());
    }

    @Test
    public void telegramTileOpensTelegramWhenInstalled() throws Exception {
        unlock("OpenTelegramR");
        install("org.telegram.messenger");
        Intent started = placeAndTap(OpenTelegramR.class, R.id.telegram_icon);

        assertEquals("org.telegram.messenger", started.getComponent().getPackageName());
    }

    @Test
    public void lockedTileShowsTheProBannerLinkingToThisAppsStorePage() throws Exception {
        // No unlock: the locked layout's get_pro banner takes the tap, and it links to this app's
        // own store page, not to the shortcut's.
        Intent started = placeAndTap(OpenTelegramR.class, R.id.get_pro);

        assertEquals("market://details?id=com.renroza.nothing.widgetspro", started.getDataString());
    }

    @Test
    public void chromeTileGoesThroughAppLauncherActivityWhichOpensChromeOrItsStorePage() throws Exception {
        unlock("OpenChrome");
        // This tile starts AppLauncherActivity rather than the app itself. The activity picks
        // between the app and the store page when it is created.
        Intent started = placeAndTap(OpenChrome.class, R.id.chrome_icon);
        assertEquals(AppLauncherActivity.class.getName(), started.getComponent().getClassName());

        // The same intent is built into two activities, one before and one after install, so each
        // choice follows the install state at its own onCreate.
        AppLauncherActivity missing = Robolectric.buildActivity(AppLauncherActivity.class, started).create().get();
        Intent store = shadowOf(missing).getNextStartedActivity();
        assertEquals("market://details?id=com.android.chrome", store.getDataString());

        install("com.android.chrome");
        AppLauncherActivity installed = Robolectric.buildActivity(AppLauncherActivity.class, started).create().get();
        assertEquals("com.android.chrome", shadowOf(installed).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void appLauncherActivityWithoutItsStoreUrlFinishesWithoutLaunching() {
        install("com.android.chrome");
        // Only app_package is set, with no store-URL extra. Even with the package installed, the
        // activity finishes and starts nothing.
        Intent onlyPackage = new Intent(app, AppLauncherActivity.class).putExtra("app_package", "com.android.chrome");
        AppLauncherActivity launcher = Robolectric.buildActivity(AppLauncherActivity.class, onlyPackage).create().get();

        assertTrue(launcher.isFinishing());
        assertEquals(null, shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void socialMediaWidgetOpensTheChosenTikTokAppAndTelegramsStorePageWhenMissing() throws Exception {
        unlock("AllSocialMediaWidget");
        // The choice the picker would save for the tic_toc view. The other view's package is never
        // installed, so that tap falls back to the store page.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("selected_tiktok_app", "com.zhiliaoapp.musically").commit();
        install("com.zhiliaoapp.musically");

        assertEquals("com.zhiliaoapp.musically", placeAndTap(AllSocialMediaWidget.class, R.id.tic_toc).getComponent().getPackageName());
        assertEquals("market://details?id=org.telegram.messenger", placeAndTap(AllSocialMediaWidget.class, R.id.telegram).getDataString());
    }

    /**
     * True if this view or any descendant has a click listener. The search is depth-first and
     * stops at the first hit.
     */
    private static boolean tappable(View view) {
        if (view.hasOnClickListeners()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tappable(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void everyAppTileLockedUnlockedAndMaterialYouHasAViewThatTakesTheTap() throws Exception {
        // All manifest receivers of this app. Only those under componants.apps, apps_r or custom
        // are checked.
        ActivityInfo[] receivers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
        int checked = 0;
        // Pass 0 is locked, pass 1 is unlocked, and pass 2 is unlocked with material_you. Unlocks
        // from pass 1 are never cleared, so they carry into pass 2.
        for (int pass = 0; pass < 3; pass++) {
            boolean unlocked = pass > 0;
            // Written on every pass, so only pass 2 sees material_you as true.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("material_you", pass == 2).commit();
            for (ActivityInfo receiver : receivers) {
                if (!receiver.name.matches(".*\\.componants\\.(apps|apps_r|custom)\\..*")) {
                    continue;
                }
                Class<?> widget = Class.forName(receiver.name);
                if (unlocked) {
                    unlock(widget.getSimpleName());
                }
                WidgetHost host = new WidgetHost(app);
                assertTrue(receiver.name + " pass " + pass, tappable(host.view(host.place(widget))));
                checked++;
            }
        }
        // Guards against the filter matching too few receivers. Over 250 checks in three passes
        // needs at least 84 matching receivers.
        assertTrue(checked > 250);
    }
}
