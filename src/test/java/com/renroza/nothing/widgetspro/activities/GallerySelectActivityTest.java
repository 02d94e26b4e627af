package com.renroza.nothing.widgetspro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The gallery tile's picker: its two fixed choices and the installed app, the search narrows them, a tap saves the choice. */
@RunWith(RobolectricTestRunner.class)
public class GallerySelectActivityTest {
    private void settle(GallerySelectActivity screen) throws Exception {
        // An empty task on the screen's worker completes after everything queued before it; idling
        // then runs what it posted to the main thread.
        screen.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchedGalleryAppIsSavedAsTheChoice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One installed package with a MAIN/LAUNCHER activity, so the picker lists exactly one app
        // next to its fixed choices.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.album";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = info.packageName;
        activity.name = info.packageName + ".MainActivity";
        // This label is what the search matches and what is saved under the "_name" key.
        activity.nonLocalizedLabel = "Snaps";
        activity.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(info.packageName, activity.name), filter);

        GallerySelectActivity screen = Robolectric.buildActivity(GallerySelectActivity.class).setup().get();
        settle(screen);
        RecyclerView list = screen.findViewById(R.id.items_rv);
        // 3 = the two fixed choices plus the installed app.
        assertEquals(3, list.getAdapter().getItemCount());
        // The list itself is shown once loading is done.
        assertTrue(list.isShown());

        ((EditText) screen.findViewById(R.id.search_input)).setText("snap");
        // Advances the clock so a search posted with a delay of up to 500 ms runs before the
        // worker is settled.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        settle(screen);
        // The lowercase query matched "Snaps", so the search ignores case; both fixed choices were
        // filtered out.
        assertEquals(1, list.getAdapter().getItemCount());

        // Without a size the list has no view holder for position 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.app_card).performClick();
        assertEquals("com.example.album", PreferenceManager.getDefaultSharedPreferences(app).getString("selected_gallery_app", null));
        assertEquals("Snaps", PreferenceManager.getDefaultSharedPreferences(app).getString("selected_gallery_app_name", null));
    }
}
