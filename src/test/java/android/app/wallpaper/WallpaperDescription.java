package android.app.wallpaper;

/**
 * Host-side stand-in (test source only) for Android 16's android.app.wallpaper.WallpaperDescription,
 * which the SDK-35 android-all jar lacks. Robolectric's ShadowWallpaperManager names it in one method
 * signature, so WallpaperManager could not even be loaded under the host; nothing calls it.
 */
public final class WallpaperDescription {
}
