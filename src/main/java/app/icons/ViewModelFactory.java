package app.icons;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import viewmodels.WallpaperFilter;

/**
 * Builds the fragment's view model from the activity's Application, whatever class is asked for.
 */
public final class ViewModelFactory implements ViewModelProvider.Factory {
    public final WallpapersFragment fragment;

    public ViewModelFactory(WallpapersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final ViewModel create(Class modelClass) {
        // requireActivity throws if the fragment is not attached when the model is first created.
        return new WallpaperFilter(this.fragment.requireActivity().getApplication());
    }
}
