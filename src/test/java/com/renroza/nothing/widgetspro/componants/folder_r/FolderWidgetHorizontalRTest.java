package com.renroza.nothing.widgetspro.componants.folder_r;

import static org.junit.Assert.assertEquals;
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
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.AppSelectionActivityHorizontal;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The horizontal folder: pick apps in its selection screen, the widget shows them, each icon opens its app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class FolderWidgetHorizontalRTest {
    private Application app;

    /**
     * Both apps are installed and the widget is unlocked before any test places it.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("FolderWidgetHorizontalR", true).commit();
        install("com.example.notes", "Notes");
        install("com.example.bank", "Bank");
    }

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

    @Test
    public void pickedAppsShowInTheFolderAndEachIconOpensItsApp() throws Exception {
        WidgetHost host = new WidgetHost(app);
        int id = host.place(FolderWidgetHorizontalR.class);
        View empty = host.view(id);
        // With nothing picked the overlay shows, and the whole folder_widget is the tap target.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_state_overlay).getVisibility());
        empty.findViewById(R.id.folder_widget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent config = shadowOf(app).getNextStartedActivity();
        assertEquals(AppSelectionActivityHorizontal.class.getName(), config.getComponent().getClassName());
        // The config intent must carry the placed widget's id. A missing extra would read as the
        // default 0.
        assertEquals(id, config.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        ActivityController<AppSelectionActivityHorizontal> screen = Robolectric.buildActivity(AppSelectionActivityHorizontal.class, config).setup();
        AppSelectionActivityHorizontal activity = screen.get();
        ListView list = activity.findViewById(R.id.app_list);
        assertEquals(3, list.getAdapter().getCount()); // the two installed apps and this one (MainActivity is a launcher entry)
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("ban");
        // The list is looked up again after the search text changes rather than reusing the
        // earlier reference.
        list = activity.findViewById(R.id.app_list);
        assertEquals(1, list.getAdapter().getCount());
        // A null view is enough here. Position 0 is the only match left, "Bank".
        list.performItemClick(null, 0, 0);
        // The counter shows picks against six slots: one picked gives "1/6 apps selected".
        assertEquals("1/6 apps selected", ((TextView) activity.findViewById(R.id.selection_info_text)).getText().toString());
        // The result code is read without idling the looper.
        activity.findViewById(R.id.save_fab).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        View folder = host.view(id);
        assertEquals(View.GONE, folder.findViewById(R.id.empty_state_overlay).getVisibility());
        // The first pick lands in slot 1.
        folder.findViewById(R.id.app_icon_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.bank", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }
}
