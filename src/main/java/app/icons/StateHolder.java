package app.icons;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Holds only the owning WallpapersFragment for the SwipeRefreshLayout.OnRefreshListener interface.
 */
public final class StateHolder implements SwipeRefreshLayout.OnRefreshListener {
  public final WallpapersFragment owner;

  public StateHolder(WallpapersFragment owner) {
    this.owner = owner;
  }

  // A pull reloads the wallpapers; the list observer stops the spinner.
  @Override
  public void onRefresh() {
    owner.viewModel.loadWallpapers();
  }
}
