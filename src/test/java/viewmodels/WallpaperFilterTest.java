package viewmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;


import org.robolectric.RuntimeEnvironment;

import com.renroza.nothing.widgetspro.helper.Category;
import com.renroza.nothing.widgetspro.helper.Wallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * WallpaperFilter fills its values in the constructor: they are read straight after construction
 * with no looper idled.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperFilterTest {

    @Test
    public void loadsBundledListAndFiltersByCategory() {
        WallpaperFilter model = new WallpaperFilter(RuntimeEnvironment.getApplication());

        assertNull(model.errorMessage.getValue());
        List<Category> categories = model.categories.getValue();
        // The first category has id 0, the all-wallpapers entry.
        assertEquals(0, categories.get(0).getCategoryId());
        List<Wallpaper> all = model.wallpapers.getValue();
        assertFalse(all.isEmpty());

        // Index 1 is taken as a real category, so the bundled list needs at least two categories.
        int categoryId = categories.get(1).getCategoryId();
        List<Wallpaper> filtered = model.repository.getWallpapersByCategory(categoryId);
        assertFalse(filtered.isEmpty());
        for (Wallpaper w : filtered) {
            assertEquals(categoryId, w.getCategoryId());
        }
        // Category 0 stands for all wallpapers.
        assertEquals(all.size(), model.repository.getWallpapersByCategory(0).size());
    }
}
