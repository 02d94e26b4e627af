package com.renroza.nothing.widgetspro.componants.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.PersonalizeNameWithAppActivity;
import com.renroza.nothing.widgetspro.activities.PersonalizeNameWithAppActivityR;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Name widgets with an app: without an app the tap opens the screen; the app picked there opens on the next tap. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class NameWidgetWithCustomAppLauncherTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the test's own calls: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("NameWidgetWithCustomAppLauncher", true).putBoolean("NameWidgetRWithAppLauncher", true).commit();
        // The same launchable Bank app as in the launcher widget tests, so the dropdown lists it
        // and the saved package resolves to an activity.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.bank";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Bank";
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = info.packageName;
        activity.name = info.packageName + ".MainActivity";
        activity.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(info.packageName, activity.name), filter);
    }

    /** Picks the dropdown entry with this label as a tap in its list would. */
    private static void pick(AutoCompleteTextView dropdown, String label) {
        // A throwaway ListView over the dropdown's adapter stands in for the parent a popup tap
        // would pass. Each entry with the label is clicked.
        ListView list = new ListView(dropdown.getContext());
        list.setAdapter(dropdown.getAdapter());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) {
                dropdown.getOnItemClickListener().onItemClick(list, null, i, i);
            }
        }
    }

    private int configure(Class<? extends Activity> screenClass, Class<?> provider) throws Exception {
        // A fresh host per call, so each test places exactly one widget.
        WidgetHost host = new WidgetHost(app);
        int id = host.place(provider);
        // With no app saved yet, this first tap must open the screen rather than an app.
        host.view(id).findViewById(R.id.widgetImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent config = shadowOf(app).getNextStartedActivity();
        assertEquals(screenClass.getName(), config.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(screenClass, config).setup().get();
        ((EditText) screen.findViewById(R.id.nameInput)).setText("Ada");
        pick(screen.findViewById(R.id.appDropdown), "Bank");
        screen.findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // After saving, the same image starts the picked app.
        host.view(id).findViewById(R.id.widgetImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.bank", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        return id;
    }

    @Test
    public void pickedAppOpensFromTheNameWidget() throws Exception {
        int id = configure(PersonalizeNameWithAppActivity.class, NameWidgetWithCustomAppLauncher.class);
        // The key carries the widget id, e.g. nametext_4 for id 4.
        assertEquals("Ada", app.getSharedPreferences("NameWithAppWidgetPrefs", 0).getString("nametext_" + id, null));
    }

    @Test
    public void pickedAppOpensFromTheRNameWidget() throws Exception {
        int id = configure(PersonalizeNameWithAppActivityR.class, NameWidgetRWithAppLauncher.class);
        // The R widget has its own preference file and key prefix, e.g. nametext_r_4 for id 4.
        assertEquals("Ada", app.getSharedPreferences("NameWidgetRWithAppPrefs", 0).getString("nametext_r_" + id, null));
    }
}
