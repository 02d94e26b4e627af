/*
 * Drives the R folder widget end to end under Robolectric. A WidgetHost places the provider,
 * clicks on its inflated views run through the shadowed application, and the tests read started
 * intents back from the application shadow. setUp unlocks the widget and registers two launchable
 * apps, Notes and Bank, which the selection screen lists and every test relies on. The tests
 * follow the path from the edit slot to the selection screen and back to a launchable icon, check
 * the screen's search filtering and the layout at two sizes, and check the fallback for an icon
 * without intrinsic size. After each click the main looper is idled so that posted work finishes
 * before the asserts run.
 */
package com.renroza.nothing.widgetspro.componants.folder_r;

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
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.AppSelectionActivityR;
import com.renroza.nothing.widgetspro.host.Launcher;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.Layouts;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** The R folder: its edit slot opens the selection screen, the picked app shows in the folder, its icon opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class FolderWidgetRTest {
    /**
     * The Robolectric application for the current test; preferences, package registrations and
     * recorded activity starts all go through it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("FolderWidgetR", true).commit();
        // Two apps are needed: searchKeepsThePickedAppCheckedAndCloses picks row 1 and filters
        // down to it, so the list must have at least two rows.
        install("com.example.notes", "Notes");
        install("com.example.bank", "Bank");
    }

    /**
     * Registers pkg as an installed package with one activity named pkg + ".MainActivity" and
     * labelled by label. For example, ("com.example.bank", "Bank") gives activity
     * "com.example.bank.MainActivity" with label "Bank".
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
        // Without a MAIN/LAUNCHER filter the activity is registered but is not returned by
        // package-manager queries for launcher activities, so the app would not appear in the
        // selection list.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, activity.name), filter);
    }

    @Test
    public void pickedAppShowsInTheFolderAndItsIconOpensIt() throws Exception {
        WidgetHost host = new WidgetHost(app);
        int id = host.place(FolderWidgetR.class);
        // frame8 is the slot the class comment calls the edit slot; its click is recorded as a
        // started activity only once the main looper has been idled.
        host.view(id).findViewById(R.id.frame8).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The recorded intent is passed unchanged to buildActivity below, so the selection screen
        // receives whatever extras the widget put on it.
        Intent config = shadowOf(app).getNextStartedActivity();
        assertEquals(AppSelectionActivityR.class.getName(), config.getComponent().getClassName());

        AppSelectionActivityR screen = Robolectric.buildActivity(AppSelectionActivityR.class, config).setup().get();
        ListView list = screen.findViewById(R.id.listApps);
        // Rows are matched by the adapter item's toString, so the items must print the app label;
        // Bank's row depends on the list order, which is why it is searched for rather than fixed.
        int bank = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals("Bank")) bank = i;
        }
        list.performItemClick(list, bank, 0);
        screen.findViewById(R.id.btnSave).performClick();
        // Idling lets the widget update triggered by Save reach the host before host.view is read
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // The view is fetched again after saving because the host may have applied a new
        // RemoteViews since the first fetch.
        View folder = host.view(id);
        assertNotNull(((ImageView) folder.findViewById(R.id.app_icon_1)).getDrawable());
        folder.findViewById(R.id.app_icon_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The icon's click must launch the package picked on the screen (Bank), not the other
        // installed app.
        assertEquals("com.example.bank", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    /** Waits for the filter's answer, which comes back to the main thread. */
    public static void search(SearchView searchView, ListView list, String query, int rows) throws Exception {
        // The second argument false sets the text without submitting it. The adapter's filter then
        // works off the main thread and posts its result back, so the loop sleeps 5 ms and idles
        // the main looper, up to 400 times (about 2 s), until the row count reaches rows.
        searchView.setQuery(query, false);
        for (int i = 0; i < 400 && list.getAdapter().getCount() != rows; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the count never arrives, the assert reports the last count seen.
        assertEquals(rows, list.getAdapter().getCount());
    }

    /** A picked app stays checked on the row the search moves it to, and closing the search brings every app back. */
    @Test
    public void searchKeepsThePickedAppCheckedAndCloses() throws Exception {
        // Widget id 5 is given as an extra without placing a widget; the screen only needs the
        // extra to start.
        Intent config = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5);
        AppSelectionActivityR screen = Robolectric.buildActivity(AppSelectionActivityR.class, config).setup().get();
        ListView list = screen.findViewById(R.id.listApps);
        SearchView searchView = screen.findViewById(R.id.searchView);
        int all = list.getAdapter().getCount();
        // Row 1's label is used in lowercase so the search also checks that the filter ignores
        // case; search then demands that exactly one row matches it.
        String second = list.getAdapter().getItem(1).toString();
        list.performItemClick(list, 1, 0);

        search(searchView, list, second.toLowerCase(), 1);
        // In the one-row result the picked app sits at row 0, so its check must have moved with
        // it.
        assertTrue(list.isItemChecked(0));
        // An empty query has to bring back all rows before the search can be closed.
        search(searchView, list, "", all);
        searchView.setIconified(true); // the close button of an empty search
        assertTrue(searchView.isIconified());
        // After the filter is cleared the check is back on the app's original row 1.
        assertTrue(list.isItemChecked(1));
        // A count of exactly 1 shows that the filtered row-0 check did not remain as a second
        // check.
        assertEquals(1, list.getCheckedItemCount());
    }

    /** At the provider's minimum and at 250x250 (the code sizes the slots from the options) each slot and the Edit word show whole and apart. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi") // the code pads the slots in pixels: a phone's density
    public void slotsAndEditShowApartAtTheProvidersMinimumAndAt250() throws Exception {
        WidgetHost host = new WidgetHost(app);
        // null places the widget at the provider's minimum size; {250, 250} is a size in dp.
        for (int[] size : new int[][] {null, {250, 250}}) {
            int id = host.place(FolderWidgetR.class, size);
            // The options are read back rather than assumed, so the check uses the size the
            // provider was actually told.
            Bundle options = AppWidgetManager.getInstance(app).getAppWidgetOptions(id); // the size the launcher gave
            int w = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH), h = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            View folder = host.view(id);
            // Layouts.faults returns fault strings, and an empty list means none; the message
            // prefixes the size, e.g. "250x250".
            assertEquals(w + "x" + h, Collections.emptyList(), Layouts.faults(folder, w, h));
            TextView edit = folder.findViewById(R.id.ic_edit);
            assertEquals("Edit", edit.getText().toString());
            // The rect starts in the label's own coordinates. Adding each ancestor's left and top
            // up to folder moves it into folder coordinates: a label at left 10 inside a child at
            // left 20 ends at x 30.
            Rect rect = new Rect(0, 0, edit.getWidth(), edit.getHeight());
            for (View v = edit; v != folder; v = (View) v.getParent()) {
                rect.offset(v.getLeft(), v.getTop());
            }
            // contains needs the whole rect inside, so a label clipped at any edge fails.
            assertTrue(rect + " inside " + w + "x" + h, new Rect(0, 0, folder.getWidth(), folder.getHeight()).contains(rect));
        }
    }

    @Test
    public void iconWithoutIntrinsicSizeLeavesItsSlotBlank() throws Exception {
        // A ColorDrawable reports -1 as its intrinsic width and height, which is the case this
        // test covers.
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon("com.example.bank", new ColorDrawable(Color.RED));
        WidgetHost host = new WidgetHost(app);
        int id = host.place(FolderWidgetR.class);
        // The selection is written straight to the widget's preferences under "selected_apps_" +
        // id, bypassing the selection screen; the update that ran when the widget was placed came
        // before this write.
        app.getSharedPreferences("FolderWidgetRPrefs", 0).edit().putString("selected_apps_" + id, "com.example.bank").commit();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // updateWidget is called by hand so the widget re-reads the selection just written.
        FolderWidgetR.updateWidget(app, manager, id, manager.getAppWidgetOptions(id));
        // Launcher.imageResource gives the resource the slot's image was set from; transparent
        // means the slot is left blank.
        assertEquals(android.R.color.transparent, Launcher.imageResource(host.view(id).findViewById(R.id.app_icon_1)));
    }
}
