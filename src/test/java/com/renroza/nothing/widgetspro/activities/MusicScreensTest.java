package com.renroza.nothing.widgetspro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.renroza.nothing.widgetspro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** The global music app choice: MusicSettingsActivity and its picker MusicAppSelectActivity. */
@RunWith(RobolectricTestRunner.class)
public class MusicScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The activities read and write the music choice in this preferences file, so the name must
     * match theirs exactly.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("music_widget_prefs", Context.MODE_PRIVATE);
    }

    /** Registers an app that answers {@code intent} (and can be launched as a music app). */
    private void addApp(Intent intent, String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * A RecyclerView creates view holders only after measure and layout, so each call lays the
     * list out at a fixed 1080x1920 first. Without that, findViewHolderForAdapterPosition returns
     * null.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void settingsShowsTheGlobalAppAndItsCardOpensThePicker() {
        // apply() updates the in-memory preferences at once, so the activity built on the next
        // line already sees the name.
        prefs().edit().putString("global_music_app_name", "Spotify").apply();
        MusicSettingsActivity activity = Robolectric.setupActivity(MusicSettingsActivity.class);
        assertEquals("Spotify", activity.selectedMusicText.getText().toString());

        activity.findViewById(R.id.musicAppCard).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicAppSelectActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void pickerListsMusicAppsFiltersAndStoresTheGlobalChoice() throws Exception {
        // Both apps answer the same launcher query, so the single row below comes from the
        // picker's own filtering, not from which apps the query returns.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        addApp(launcher, "com.spotify.music", "Spotify");
        addApp(launcher, "com.example.notes", "Notes");
        MusicAppSelectActivity activity = Robolectric.setupActivity(MusicAppSelectActivity.class);
        // Shutting down and then awaiting the executor lets the background load finish. Only after
        // that does idling the main looper run the list update it posted.
        activity.executor.shutdown();
        assertTrue(activity.executor.awaitTermination(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        // Only the music package is listed.
        assertEquals(1, activity.filteredApps.size());
        // The count text is the literal "N apps available", even for one app.
        assertEquals("1 apps available", activity.appsCountText.getText().toString());

        // A query matching nothing shows the empty state; clearing it brings the row back.
        activity.searchField.setText("zzz");
        assertEquals(View.VISIBLE, activity.emptyStateLayout.getVisibility());
        assertEquals(View.GONE, activity.mainContent.getVisibility());
        activity.searchField.setText("spot");
        assertEquals(1, activity.filteredApps.size());
        assertEquals(View.VISIBLE, activity.mainContent.getVisibility());

        row(activity.appList, 0).performClick();
        assertEquals("com.spotify.music", prefs().getString("global_music_app", null));
        assertEquals("Spotify", prefs().getString("global_music_app_name", null));
        // The row is fetched again after the click because the check mark only appears on the
        // re-laid-out row.
        assertEquals(View.VISIBLE, row(activity.appList, 0).findViewById(R.id.musicAppRowCheck).getVisibility());
    }
}
