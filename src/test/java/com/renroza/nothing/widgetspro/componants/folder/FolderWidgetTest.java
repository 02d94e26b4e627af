/*
 * Installs fake launchable apps into Robolectric's package manager and places FolderWidget through
 * a WidgetHost, then follows a user's path. A tap on the ninth slot opens AppSelectionActivity,
 * searches and list clicks pick apps, apply returns RESULT_OK, and the widget then shows icons
 * whose taps start the picked apps. A second test writes a selection straight into the widget's
 * preferences and calls updateWidget to check the slot drawn for an icon with no intrinsic size.
 * After each action the main looper is idled so posted work runs before assertions.
 */
package com.renroza.nothing.widgetspro.componants.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.renroza.nothing.widgetspro.activities.AppSelectionActivity;
import com.renroza.nothing.widgetspro.host.Launcher;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The square folder: its screen's search narrows the app list, the apps picked show in order and each opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class FolderWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a package, a MainActivity labelled with the given text, and a MAIN/LAUNCHER intent
     * filter on that activity. Without the filter, a query for launcher activities would not
     * return the app.
     */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".MainActivity";
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, activity.name), filter);
    }

    /**
     * setQuery with submit false only changes the query text; idling lets filtering posted to the
     * main thread finish before counts are read.
     */
    private void search(SearchView searchView, String query) {
        searchView.setQuery(query, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchedAndPickedAppsShowInOrderAndEachIconOpensItsApp() throws Exception {
        install("com.example.bank", "Bank");
        install("com.example.chess", "Chess");
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("FolderWidget", true).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(FolderWidget.class);
        // Here the ninth icon slot is the one that opens the selection screen.
        host.view(id).findViewById(R.id.app_icon_9).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent config = shadowOf(app).getNextStartedActivity();
        assertEquals(AppSelectionActivity.class.getName(), config.getComponent().getClassName());

        // Built from the captured intent, so the screen gets whatever extras the slot's intent
        // carried.
        Activity screen = Robolectric.buildActivity(AppSelectionActivity.class, config).setup().get();
        ListView list = screen.findViewById(R.id.app_list_view);
        SearchView searchView = screen.findViewById(R.id.searchView);
        // "che" leaves only Chess, so the count is 1 and position 0 is Chess.
        search(searchView, "che");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list, 0, 0);
        // The list is narrowed again so that position 0 is now Bank.
        search(searchView, "bank");
        list.performItemClick(list, 0, 0);
        // Clearing the query brings both apps back; a checked count of 2 shows that the picks from
        // both searches survived the filtering.
        search(searchView, "");
        assertEquals(2, list.getCheckedItemCount());
        screen.findViewById(R.id.apply_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        View folder = host.view(id);
        assertNotNull(((ImageView) folder.findViewById(R.id.app_icon_2)).getDrawable());
        // Slot 1 must start Chess and slot 2 Bank, so the slots follow the order in which the apps
        // were picked.
        folder.findViewById(R.id.app_icon_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.chess", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        folder.findViewById(R.id.app_icon_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.bank", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    /** An app whose icon has no size of its own (a plain colour) gets a blank slot. */
    @Test
    public void iconWithoutIntrinsicSizeLeavesItsSlotBlank() throws Exception {
        install("com.example.bank", "Bank");
        // A ColorDrawable has no intrinsic width or height, so this is the icon case under test.
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon("com.example.bank", new ColorDrawable(Color.RED));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("FolderWidget", true).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(FolderWidget.class);
        // Writes the selection under the widget's key directly, skipping the screen, then redraws
        // with the widget's current options.
        app.getSharedPreferences("FolderWidgetPrefs", 0).edit().putString("selected_apps_" + id, "com.example.bank").commit();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        FolderWidget.updateWidget(app, manager, id, manager.getAppWidgetOptions(id));
        // imageResource reads the resource set on the slot, which must be the transparent colour
        // rather than the red drawable.
        assertEquals(android.R.color.transparent, Launcher.imageResource(host.view(id).findViewById(R.id.app_icon_1)));
    }
}
