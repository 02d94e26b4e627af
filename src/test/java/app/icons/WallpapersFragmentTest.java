package app.icons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.nothing.widgetspro.MainActivity;
import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WallpaperDetailActivity;
import com.renroza.nothing.widgetspro.helper.Wallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The wallpaper tab: categories and the grid from the bundled list; a category filters, a tile opens the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class WallpapersFragmentTest {

    /**
     * Rows exist only after measure and layout; 4000 pixels of height gives room for several rows.
     */
    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
    }

    @Test
    public void categoryFiltersTheGridAndATileOpensTheWallpaper() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selecting the tab swaps fragments in a transaction, and idling commits it before
        // findFragmentById runs.
        main.bottomNavigation.setSelectedItemId(R.id.nav_wallpaper);
        shadowOf(Looper.getMainLooper()).idle();
        WallpapersFragment fragment = (WallpapersFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView categories = fragment.requireView().findViewById(R.id.categories_list);
        RecyclerView grid = fragment.requireView().findViewById(R.id.recycler_view);
        int all = fragment.wallpaperAdapter.getItemCount();
        assertTrue(all > 0);
        assertEquals(fragment.viewModel.categories.getValue().size(), fragment.categoryAdapter.getItemCount());

        layout(categories);
        // Position 1 is clicked because the checks below need a category that narrows the grid to
        // a non-empty strict subset.
        categories.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int solid = fragment.viewModel.categories.getValue().get(1).getCategoryId();
        assertEquals(Integer.valueOf(solid), fragment.viewModel.selectedCategoryId.getValue());
        int shown = fragment.wallpaperAdapter.getItemCount();
        // Both bounds matter: 0 means the filter matched nothing, and all means no filter was
        // applied.
        assertTrue(shown > 0 && shown < all);

        layout(grid);
        grid.getChildAt(0).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WallpaperDetailActivity.class.getName(), started.getComponent().getClassName());
        // The adapter list holds only the filtered items, so its first item is the tile clicked
        // and must carry the selected category.
        Wallpaper first = (Wallpaper) fragment.wallpaperAdapter.wallpapers.get(0);
        assertEquals(solid, first.getCategoryId());
        assertEquals(first.getImageUrl(), started.getStringExtra("wallpaper_url"));
        assertEquals(first.getName(), started.getStringExtra("wallpaper_name"));
    }
}
