package com.renroza.nothing.widgetspro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A wallpaper of the bundled list opens, is set on home and lock screen, and is saved to Pictures/Wallpapers. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperDetailActivityTest {

    private static WallpaperDetailActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperDetailActivity.class)
                .putExtra("wallpaper_url", url).putExtra("wallpaper_name", "Indigo");
        return Robolectric.buildActivity(WallpaperDetailActivity.class, intent).setup().get();
    }

    /** Glide and the AsyncTasks work off the main thread and answer through the main looper. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The loop waits at most 100 rounds of 50 ms, about 5 s. The sleep gives the background
        // threads time, and idling delivers what they posted to the main thread.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more, so running out of rounds fails here rather than
        // later.
        assertTrue(done.getAsBoolean());
    }

    private static String snackbarText(WallpaperDetailActivity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // The result is null while no snackbar has been shown.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void opensThenSetsAndSavesTheWallpaper() throws Exception {
        WallpaperDetailActivity activity = open("file:///android_asset/wallpapers/wallpaper_1.png");
        await(() -> activity.cachedBitmap != null);
        assertNotNull(activity.photoView.getDrawable());

        activity.findViewById(R.id.setWallpaperBtn).performClick();
        await(() -> "Wallpaper set successfully".equals(snackbarText(activity)));
        WallpaperManager manager = WallpaperManager.getInstance(activity);
        assertNotNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNotNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK));

        activity.findViewById(R.id.downloadButton).performClick();
        await(() -> "Wallpaper saved to gallery".equals(snackbarText(activity)));
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Wallpapers");
        String[] saved = dir.list();
        // Exactly one file is expected, so the directory must be empty before this test.
        assertEquals(1, saved.length);
        assertTrue(saved[0], saved[0].startsWith("IMG_") && saved[0].endsWith("_Indigo.png"));
    }

    @Test
    public void missingImageShowsTheLoadError() throws Exception {
        // This asset does not exist, so loading fails.
        WallpaperDetailActivity activity = open("file:///android_asset/wallpapers/none.png");
        await(() -> "Failed to load wallpaper".equals(snackbarText(activity)));
        // The loading indicator is hidden on failure as well as on success.
        assertEquals(android.view.View.GONE, activity.loadingIndicator.getVisibility());
    }
}
