package app.icons;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.adapter.WallpaperAdapter;
import com.renroza.nothing.widgetspro.helper.CardTransformationEffect;
import com.renroza.nothing.widgetspro.helper.GridSpacingItemDecoration;
import com.renroza.nothing.widgetspro.helper.ItemElevationEffect;
import com.renroza.nothing.widgetspro.helper.MaterialYouItemAnimator;
import com.renroza.nothing.widgetspro.helper.MaterialYouLayoutManager;
import com.renroza.nothing.widgetspro.helper.MaterialYouScrollController;

import viewmodels.WallpaperFilter;

import java.util.ArrayList;

/**
 * Grid of wallpapers with a category picker on top, driven by one view model.
 */
public class WallpapersFragment extends Fragment {
    public WallpaperFilter viewModel;
    public View loadingView;
    public SwipeRefreshLayout swipeRefresh;
    public WallpaperAdapter wallpaperAdapter;
    public PickerAdapter categoryAdapter;
    /**
     * Starts true; cleared by a ViewHideRunnable of any kind other than 0 or 1.
     */
    public boolean animating = true;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_wallpapers, viewGroup, false);
        this.loadingView = view.findViewById(R.id.loading_view);
        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        this.swipeRefresh = swipeRefreshLayout;
        swipeRefreshLayout.setOnRefreshListener(new StateHolder(this));

        RecyclerView rvCategories = view.findViewById(R.id.categories_list);
        PickerAdapter pickerAdapter = new PickerAdapter(new StateHolder(this));
        this.categoryAdapter = pickerAdapter;
        rvCategories.setAdapter(pickerAdapter);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // Two columns; the spacing decoration below must use the same span count.
        recyclerView.setLayoutManager(new MaterialYouLayoutManager(getContext(), 2));
        int dimension = getResources().getDimensionPixelSize(R.dimen.item_spacing);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dimension, true));
        recyclerView.setItemAnimator(new MaterialYouItemAnimator());
        recyclerView.addOnScrollListener(new MaterialYouScrollController());
        ItemElevationEffect.addTouchEffectToItems(recyclerView);
        CardTransformationEffect.addTransformationEffects(recyclerView);

        WallpaperAdapter wallpaperAdapter = new WallpaperAdapter();
        // The adapter starts with an empty list so it can be bound before any data arrives.
        wallpaperAdapter.wallpapers = new ArrayList();
        wallpaperAdapter.lastAnimatedPosition = -1;

        this.wallpaperAdapter = wallpaperAdapter;
        recyclerView.addOnChildAttachStateChangeListener(new AnimateOnAttachListener(this, recyclerView));
        recyclerView.setAdapter(this.wallpaperAdapter);

        // Obtains the view model from this fragment's store under the default key
        ViewModelFactory factory = new ViewModelFactory(this);
        ViewModelStore viewModelStore = getViewModelStore();
        CreationExtras defaultViewModelCreationExtras = getDefaultViewModelCreationExtras();
        ViewModelProvider provider = new ViewModelProvider(viewModelStore, factory, defaultViewModelCreationExtras);
        Class<WallpaperFilter> modelClass = WallpaperFilter.class;
        String className = modelClass.getCanonicalName();
        // A class with no qualified name cannot form the default key, so it is rejected.
        if (className == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        // The key matches the ViewModelProvider default key, so the same store returns the same
        // model across view recreation.
        this.viewModel = provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);

        // The loading view is shown before the observers attach; it is hidden only by a non-empty
        // wallpaper list or an error.
        this.loadingView.setVisibility(View.VISIBLE);

        // Observers use the view lifecycle, so they detach when the view is destroyed while the
        // fragment lives on.
        this.viewModel.wallpapers.observe(getViewLifecycleOwner(), new WallpaperListObserver(this, recyclerView));

        this.viewModel.categories.observe(getViewLifecycleOwner(), new StateObserver(this, 0));

        this.viewModel.selectedCategoryId.observe(getViewLifecycleOwner(), new StateObserver(this, 1));

        this.viewModel.errorMessage.observe(getViewLifecycleOwner(), new StateObserver(this, 2));

        return view;
    }
}
