package com.renroza.nothing.widgetspro.helper;

import java.util.function.Predicate;

/**
 * Predicate that matches wallpapers with the captured id. Elements that are not Wallpaper throw
 * ClassCastException.
 */
public final class WallpaperIdPredicate implements Predicate {
    public final int wallpaperId;

    public WallpaperIdPredicate(int wallpaperId) {
        this.wallpaperId = wallpaperId;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object wallpaper) {
        return WallpaperRepository.hasId(this.wallpaperId, (Wallpaper) wallpaper);
    }
}
