package com.renroza.nothing.widgetspro.adapter;

import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Holds only the holder whose image is being loaded; when the thumbnail arrives or fails, the
 * holder's loading spinner (shown on every bind) is hidden and Glide draws as usual (false).
 */
public final class ThumbnailRequestListener implements RequestListener {
    public final WallpaperViewHolder holder;

    public ThumbnailRequestListener(WallpaperViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        holder.loadingAnimation.setVisibility(View.GONE);
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        holder.loadingAnimation.setVisibility(View.GONE);
        return false;
    }
}
