package com.renroza.nothing.widgetspro.activities;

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
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;

import java.time.Duration;
import java.util.concurrent.ExecutorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app pickers the clock, calculator and calendar tiles read: each lists its two fixed choices and the
 * installed app, the search narrows the list, and the tapped row is saved under the picker's key.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPickersTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A package with one MAIN/LAUNCHER activity, so each picker's launcher-app query finds
        // exactly one installed app.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.tool";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = info.packageName;
        activity.name = info.packageName + ".MainActivity";
        // This label is what the search matches and what is saved under key + "_name".
        activity.nonLocalizedLabel = "My Tool";
        activity.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(info.packageName, activity.name), filter);
    }

    /** Lets the screen's single worker thread finish what is queued, then runs what it posted to the main thread. */
    private static void settle(ExecutorService executor) throws Exception {
        // An empty task on the single worker completes only after everything queued before it; get
        // blocks until then.
        executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pick(Activity screen, ExecutorService executor, int listId, int searchId, String key) throws Exception {
        settle(executor);
        RecyclerView list = screen.findViewById(listId);
        // 3 = the picker's two fixed choices plus the one installed app.
        assertEquals(3, list.getAdapter().getItemCount());

        ((EditText) screen.findViewById(searchId)).setText("my t");
        // Advances the clock so a search posted with a delay of up to 200 ms runs; settle then
        // covers its worker part.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        settle(executor);
        // The lowercase query matched "My Tool", so the search ignores case; the fixed choices
        // were filtered out.
        assertEquals(1, list.getAdapter().getItemCount());

        // The list has no size in a test until measured and laid out; without this no view holder
        // exists for position 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // The tap goes to the card inside the row, not to the row view itself.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.app_card).performClick();
        assertEquals("com.example.tool", PreferenceManager.getDefaultSharedPreferences(app).getString(key, null));
        assertEquals("My Tool", PreferenceManager.getDefaultSharedPreferences(app).getString(key + "_name", null));
    }

    @Test
    public void calendarPicker() throws Exception {
        CalendarSelectActivity screen = Robolectric.buildActivity(CalendarSelectActivity.class).setup().get();
        pick(screen, screen.executor, R.id.picker_list, R.id.picker_search, "selected_calendar_app");
    }

    @Test
    public void calculatorPicker() throws Exception {
        CalcSelectActivity screen = Robolectric.buildActivity(CalcSelectActivity.class).setup().get();
        pick(screen, screen.executor, R.id.picker_list, R.id.picker_search, "selected_calc_app");
    }

    @Test
    public void clockPicker() throws Exception {
        AppSelectActivity screen = Robolectric.buildActivity(AppSelectActivity.class).setup().get();
        pick(screen, screen.executor, R.id.appList, R.id.searchInput, "selected_clock_app");
    }
}
