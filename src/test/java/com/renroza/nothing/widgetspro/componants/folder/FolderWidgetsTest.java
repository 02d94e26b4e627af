/*
 * Runs the same pick-and-open flow against three folder providers, each with its own config slot
 * and selection activity. A click on the slot must start that activity; the first list row is then
 * picked and saved, and the widget's first slot must show an icon that starts the picked app.
 * setUp installs one launchable app before every test. The last test reuses
 * FolderWidgetRTest.search to check that a picked app stays checked while a search filters the
 * list and then restores it.
 */
package com.renroza.nothing.widgetspro.componants.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.folder_r.FolderWidgetRTest;
import com.renroza.nothing.widgetspro.activities.AppSelectionActivityRounded;
import com.renroza.nothing.widgetspro.activities.AppSelectionActivityRoundedWave;
import com.renroza.nothing.widgetspro.activities.AppSelectionActivityTriangle;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rounded, wave and triangle folders: the config slot opens the selection screen, the picked app shows and opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class FolderWidgetsTest {
    /**
     * Assigned in setUp, so each test works with the current Robolectric application.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The app installed here is the one pickAndOpen expects to find at row 0, as its final
        // assertion checks.
        install("com.example.bank", "Bank");
    }

    /**
     * Registers the package, a labelled MainActivity and a MAIN/LAUNCHER filter, so a query for
     * launcher activities returns the app.
     */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = info.packageName;
        activity.name = info.packageName + ".MainActivity";
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(info.packageName, activity.name), filter);
    }

    /**
     * Takes the provider, the view id of its config slot and the activity that slot must start. A
     * new host and widget are made on every call, so one test can run it for several providers.
     */
    private void pickAndOpen(Class<?> provider, int configSlot, Class<? extends Activity> screenClass) throws Exception {
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(provider.getSimpleName(), true).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(provider);
        // The slot id differs per provider, for example frame8 for the rounded folder, so it comes
        // in as a parameter.
        host.view(id).findViewById(configSlot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent config = shadowOf(app).getNextStartedActivity();
        assertEquals(screenClass.getName(), config.getComponent().getClassName());

        // Built from the captured intent, so the screen saves to the widget that was just placed.
        Activity screen = Robolectric.buildActivity(screenClass, config).setup().get();
        ListView list = screen.findViewById(R.id.listApps);
        // Picks row 0; btnSave must then finish the screen with RESULT_OK.
        list.performItemClick(list, 0, 0);
        screen.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        View folder = host.view(id);
        // The drawable must be non-null even in iconWithoutIntrinsicSize, where the app's icon is
        // a ColorDrawable.
        assertNotNull(((ImageView) folder.findViewById(R.id.app_icon_1)).getDrawable());
        folder.findViewById(R.id.app_icon_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap on the first slot must start the app that was picked, identified by its package.
        assertEquals("com.example.bank", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void roundedFolder() throws Exception {
        pickAndOpen(FolderWidgetRounded.class, R.id.frame8, AppSelectionActivityRounded.class);
    }

    @Test
    public void waveFolder() throws Exception {
        pickAndOpen(FolderRoundedWave.class, R.id.app_icon_9, AppSelectionActivityRoundedWave.class);
    }

    @Test
    public void triangleFolder() throws Exception {
        pickAndOpen(FolderTriangle.class, R.id.icon_container_9, AppSelectionActivityTriangle.class);
    }

    /** An app whose icon has no size of its own (a plain colour) gets a blank slot that still opens it. */
    @Test
    public void iconWithoutIntrinsicSize() throws Exception {
        // Set before any pick, so all three providers draw the colour-only icon; each pickAndOpen
        // places a fresh widget.
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon("com.example.bank", new ColorDrawable(Color.RED));
        pickAndOpen(FolderWidgetRounded.class, R.id.frame8, AppSelectionActivityRounded.class);
        pickAndOpen(FolderRoundedWave.class, R.id.app_icon_9, AppSelectionActivityRoundedWave.class);
        pickAndOpen(FolderTriangle.class, R.id.icon_container_9, AppSelectionActivityTriangle.class);
    }

    /** In each screen a picked app stays checked on the row the search moves it to, and closing the search brings every app back. */
    @Test
    public void searchKeepsThePickedAppCheckedAndCloses() throws Exception {
        // Adds a second app so every list has a row at index 1.
        install("com.example.notes", "Notes");
        for (Class<? extends Activity> screenClass : java.util.Arrays.asList(
                AppSelectionActivityRounded.class, AppSelectionActivityRoundedWave.class, AppSelectionActivityTriangle.class)) {
            // The screens are built directly with widget id 5; no widget is placed for them.
            Intent config = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5);
            Activity screen = Robolectric.buildActivity(screenClass, config).setup().get();
            ListView list = screen.findViewById(R.id.listApps);
            SearchView searchView = screen.findViewById(R.id.searchView);
            // The full row count, taken before any search, is what the empty search must restore.
            int all = list.getAdapter().getCount();
            // The label of row 1, taken from the adapter item's toString; its lower-case form is
            // used as the query.
            String second = list.getAdapter().getItem(1).toString();
            list.performItemClick(list, 1, 0);

            FolderWidgetRTest.search(searchView, list, second.toLowerCase(), 1);
            // The picked app now sits at row 0 of the narrowed list, and its check must have moved
            // there from row 1.
            assertTrue(screenClass.getSimpleName(), list.isItemChecked(0));
            FolderWidgetRTest.search(searchView, list, "", all);
            searchView.setIconified(true); // the close button of an empty search
            assertTrue(searchView.isIconified());
            // Back on the full list, the check is on row 1 again and is the only one, so the
            // search added no stray checks.
            assertTrue(list.isItemChecked(1));
            assertEquals(1, list.getCheckedItemCount());
        }
    }
}
