package app.icons;

/**
 * Holds only the owning WallpapersFragment for the H0.j interface.
 */
public final class StateHolder implements H0.j {
  public final WallpapersFragment owner;

  public StateHolder(WallpapersFragment owner) {
    this.owner = owner;
  }
}
