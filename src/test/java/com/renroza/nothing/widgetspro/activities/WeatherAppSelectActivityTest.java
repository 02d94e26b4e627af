package com.renroza.nothing.widgetspro.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WeatherAppSelectActivity lists the installed weather app and saves the one tapped for the weather widgets' taps. */
@RunWith(RobolectricTestRunner.class)
public class WeatherAppSelectActivityTest {

    /**
     * Installs an app with a launcher activity labelled "Sky", opens the screen, taps that app's
     * card and expects the package saved and a toast naming the label.
     */
    @Test
    public void tappedAppIsSavedAsTheWeatherApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.weather";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // The package needs an ApplicationInfo naming itself, which the activity below shares.
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = info.packageName;
        activity.name = info.packageName + ".Main";
        activity.nonLocalizedLabel = "Sky";
        activity.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        // Without a MAIN/LAUNCHER filter the activity does not answer a query for launcher
        // activities.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(info.packageName, activity.name), filter);

        WeatherAppSelectActivity screen = Robolectric.buildActivity(WeatherAppSelectActivity.class).setup().get();
        // Waits for an empty task on the screen's executor, then drains the main looper so
        // whatever that work posted to the main thread reaches the list.
        screen.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.appsList;
        // The list gets no size on its own here and so creates no rows; 1000x3000 px leaves room
        // for several.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // Stays -1 if the package is not listed. The holder lookup then gives null and the click
        // throws.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (screen.filteredApps.get(i).packageName.equals("com.example.weather")) {
                row = i;
            }
        }
        list.scrollToPosition(row);
        // A second layout binds the row scrolled to.
        list.layout(0, 0, 1000, 3000);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(com.renroza.nothing.widgetspro.R.id.app_card).performClick();

        assertEquals("com.example.weather", PreferenceManager.getDefaultSharedPreferences(app).getString("selected_weather_app", null));
        assertEquals("Selected: Sky", ShadowToast.getTextOfLatestToast());
    }
}
