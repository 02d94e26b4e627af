package app.icons;

import android.util.Log;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renroza.nothing.widgetspro.adapter.WallpaperAdapter;

import java.util.List;

import app.util2.DeferredScrollRunnable;

/**
 * Observes the wallpaper list and swaps it into the fragment's adapter, then hides the loading
 * view.
 */
public final class WallpaperListObserver implements Observer {
    public final RecyclerView recyclerView;
    public final WallpapersFragment fragment;

    public WallpaperListObserver(WallpapersFragment fragment, RecyclerView rv) {
        this.fragment = fragment;
        this.recyclerView = rv;
    }

    @Override
    public final void onChanged(Object wallpapers) {
        WallpapersFragment fragment = this.fragment;
        List wallpapersList = (List) wallpapers;
        Log.d("WallpapersFragment", "Received wallpapers: " + (wallpapersList != null ? wallpapersList.size() : "null"));
        SwipeRefreshLayout swipeRefreshLayout = fragment.swipeRefresh;
        // The spinner is cleared before the empty check, so a refresh that returns nothing still
        // stops spinning.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // A null or empty list leaves the loading view up and the adapter holding its previous
        // list.
        if (wallpapersList == null || wallpapersList.isEmpty()) {
            return;
        }
        fragment.loadingView.animate().alpha(0.0f).setDuration(300L).withEndAction(new ViewHideRunnable(fragment, 0)).start();
        WallpaperAdapter wallpaperAdapter = fragment.wallpaperAdapter;
        wallpaperAdapter.wallpapers = wallpapersList;
        // Resetting to -1 lets every item animate in again for the new list.
        wallpaperAdapter.lastAnimatedPosition = -1;
        wallpaperAdapter.notifyDataSetChanged();
        RecyclerView recyclerView = this.recyclerView;
        // Posted so it runs after the data change has been handed to the RecyclerView.
        recyclerView.post(new DeferredScrollRunnable(11, fragment, recyclerView));
    }
}
