package com.renroza.nothing.widgetspro.adapter;

/**
 * Holds only the holder whose image is being loaded.
 */
public final class ThumbnailRequestListener {
    public final WallpaperViewHolder holder;

    public ThumbnailRequestListener(WallpaperViewHolder holder) {
        this.holder = holder;
    }
}
