package viewmodels;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.renroza.nothing.widgetspro.helper.Category;
import com.renroza.nothing.widgetspro.helper.Wallpaper;
import com.renroza.nothing.widgetspro.helper.WallpaperRepository;

import java.util.List;

/**
 * View model of WallpapersFragment: the category list, the selected category id, the wallpapers
 * of that category and the last load error, all from the bundled WallpaperRepository.
 */
public final class WallpaperFilter extends AndroidViewModel {
    public final MutableLiveData<List<Wallpaper>> wallpapers = new MutableLiveData<>();
    public final MutableLiveData<List<Category>> categories = new MutableLiveData<>();
    public final MutableLiveData<Integer> selectedCategoryId = new MutableLiveData<>(0);
    public final MutableLiveData<String> errorMessage = new MutableLiveData<>();
    public final WallpaperRepository repository;

    public WallpaperFilter(Application application) {
        super(application);
        this.repository = new WallpaperRepository(application);
        // Loads during construction, so observers get data as soon as they attach.
        loadWallpapers();
    }

    /** Reloads the list (also the swipe-to-refresh action) and keeps the selected category. */
    public void loadWallpapers() {
        // Must run on the main thread, since LiveData.setValue throws on any other thread.
        try {
            repository.load();
        } catch (Exception e) {
            Log.e("WallpaperViewModel", "Error loading wallpapers", e);
            errorMessage.setValue(String.valueOf(e.getMessage()));
            // On failure the previous categories and wallpapers stay as they were; a null message
            // is stored as "null".
            return;
        }
        categories.setValue(repository.getCategories());
        Integer selected = selectedCategoryId.getValue();
        // A null selection falls back to category 0, the initial value.
        wallpapers.setValue(repository.getWallpapersByCategory(selected != null ? selected : 0));
    }
}
